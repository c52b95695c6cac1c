package com.ralnevio.facesdk.api;

import android.graphics.Rect;

import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.enums.DetectFacesBackendErrorCode;
import com.ralnevio.facesdk.enums.DetectFacesErrorCode;
import com.ralnevio.facesdk.exception.DetectFacesErrorException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the detect-faces reply {"code": 0, "scenario", "detections": [{"roi"}]} into a
 * DetectFacesResponse. A non-zero "code" is a backend error.
 */
abstract class DetectFacesResponseParser {

    /**
     * A missing or zero "code" means no error. Any other value is kept as the backend code.
     */
    static Exception parseError(JSONObject json) {
        int code = json.optInt("code");
        if (code == 0) {
            return null;
        }
        return new ErrorCodeException(code);
    }

    static DetectFacesResponse parseResponse(ResponseData response) {
        DetectFacesResponse.Builder builder = new DetectFacesResponse.Builder();
        if (response.error != null) {
            return builder.withException(toException(response.error)).build();
        }
        try {
            JSONObject json = new JSONObject(response.body);
            builder.withScenario(json.optString("scenario", null));
            List<DetectFacesResponse.Detection> detections = new ArrayList<>();
            JSONArray detectionsJson = json.optJSONArray("detections");
            if (detectionsJson != null) {
                for (int i = 0; i < detectionsJson.length(); i++) {
                    JSONObject item = detectionsJson.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    detections.add(new DetectFacesResponse.Detection(toRect(item.optJSONArray("roi"))));
                }
            }
            builder.withDetections(detections);
        } catch (JSONException e) {
            builder.withException(new DetectFacesErrorException(DetectFacesErrorCode.API_CALL_FAILED, e.getMessage()));
        }
        return builder.build();
    }

    /**
     * Failures of the call itself (invalid JSON, empty body, unexpected status, transport, a
     * reply without "code", no INTERNET permission) are API_CALL_FAILED; a backend code is
     * mapped through its own table.
     */
    private static DetectFacesErrorException toException(FaceDetectionException error) {
        if (DetectFacesBackendErrorSwitchMap.ordinalSwitchMap[CodeUtils.toIndex(error.getErrorCode())] == 7) {
            int backendCode = ((ErrorCodeException) error.getInnerException()).getErrorCode();
            return new DetectFacesErrorException(toErrorCode(DetectFacesBackendErrorCode.createValue(backendCode)), error.getMessage());
        }
        return new DetectFacesErrorException(DetectFacesErrorCode.API_CALL_FAILED, error.getMessage());
    }

    /**
     * A code no backend constant carries (null) is PROCESSING_FAILED.
     */
    private static DetectFacesErrorCode toErrorCode(DetectFacesBackendErrorCode code) {
        switch (code == null ? 0 : DetectFacesBackendErrorSwitchMap.caseNumbers[code.ordinal()]) {
            case 1:
                return DetectFacesErrorCode.FACE_NOT_DETECTED;
            case 2:
                return DetectFacesErrorCode.NO_LICENSE;
            case 3:
                return DetectFacesErrorCode.IS_NOT_INITIALIZED;
            case 4:
                return DetectFacesErrorCode.COMMAND_IS_NOT_SUPPORTED;
            case 5:
                return DetectFacesErrorCode.COMMAND_PARAMS_READ_ERROR;
            default:
                return DetectFacesErrorCode.PROCESSING_FAILED;
        }
    }

    /**
     * [left, top, width, height] as in the match reply; anything else gives null.
     */
    private static Rect toRect(JSONArray json) {
        if (json == null || json.length() != 4) {
            return null;
        }
        int left = json.optInt(0);
        int top = json.optInt(1);
        return new Rect(left, top, left + json.optInt(2), top + json.optInt(3));
    }
}
