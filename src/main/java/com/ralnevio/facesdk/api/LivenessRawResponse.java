/*
 * Parses the raw text of a liveness API response into transactionId, tag and the original JSON.
 * When the text is missing or not a JSON object, it records an API_CALL_FAILED exception instead.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.exception.LivenessErrorException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessRawResponse {
    public String transactionId;
    public String tag;
    public String responseJson;
    public LivenessErrorException exception = null;

    public static LivenessRawResponse parse(String livenessApiResponse) {
        LivenessRawResponse result = new LivenessRawResponse();

        if (livenessApiResponse != null && livenessApiResponse.isEmpty() == false) {
            JSONObject json;
            try {
                json = new JSONObject(livenessApiResponse);

                // optString returns an empty string for a missing key, so these fields are never
                // null on success.
                result.transactionId = json.optString("transactionId");
                result.tag = json.optString("tag");
                result.responseJson = livenessApiResponse;
            } catch (JSONException e) {
                RegulaLog.e(e);
                result.exception = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED);
            }
        } else {
            // On this path responseJson holds a message, not JSON; after a parse failure it stays
            // null.
            result.exception = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED);
            result.responseJson = "Response json is null or empty";
        }

        return result;
    }
}
