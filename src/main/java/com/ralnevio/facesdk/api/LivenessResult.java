/*
 * Holds the outcome of a liveness check: a status, an optional error and an optional age value.
 * fromJsonString reports empty or invalid text as an API_CALL_FAILED error and passes valid JSON
 * to fromJson, which reads status and age. Instances are built only by these factories or around a
 * given error, and nothing changes them afterwards.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LivenessResult {
    private LivenessStatus status = LivenessStatus.UNKNOWN;
    private LivenessErrorException error;
    private Integer age;

    private LivenessResult() {
    }

    /**
     * For callers that already hold an error; status stays UNKNOWN and age stays null.
     */
    public LivenessResult(LivenessErrorException error) {
        this.error = error;
    }

    public static LivenessResult fromJsonString(String response) {
        LivenessResult result = new LivenessResult();
        if (response == null || response.isEmpty()) {
            result.error = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED);
            return result;
        }

        try {
            result = fromJson(new JSONObject(response));
        } catch (Exception e) {
            result.error = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED, e.getMessage());
            RegulaLog.d(e);
        }

        return result;
    }

    public static LivenessResult fromJson(JSONObject jsonObject) {
        LivenessResult result = new LivenessResult();
        // A missing status defaults to 1, so only an explicit 0 gives PASSED. Example:
        // {"status":0,"age":[{"pred":31}]} yields PASSED with age 31.
        int statusCode = jsonObject.optInt("status", 1);

        JSONArray age = jsonObject.optJSONArray("age");

        // Age stays null unless the array's first element is an object; inside it a missing pred
        // reads as 0.
        if (age != null && age.length() > 0) {
            JSONObject ageObj = age.optJSONObject(0);
            if (ageObj != null) {
                result.age = ageObj.optInt("pred");
            }
        }

        result.status = statusCode == 0 ? LivenessStatus.PASSED : LivenessStatus.UNKNOWN;
        return result;
    }

    public LivenessErrorException getError() {
        return error;
    }

    public LivenessStatus getStatus() {
        return status;
    }

    public Integer getAge() {
        return age;
    }
}
