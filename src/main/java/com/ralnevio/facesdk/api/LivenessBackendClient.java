/*
 * Backend client for liveness replies: a body with config or code passes parseResult, and a
 * non-zero code becomes a LivenessBackendException.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;
import com.ralnevio.facesdk.exception.LivenessBackendException;

import org.json.JSONObject;

final class LivenessBackendClient extends BackendRequestHandler {
    private LivenessBackendClient(LivenessRequestConfig livenessRequestConfig) {
        super(livenessRequestConfig.url, livenessRequestConfig.listener, livenessRequestConfig.backend);
    }

    LivenessBackendClient(LivenessRequestConfig livenessRequestConfig, int marker) {
        this(livenessRequestConfig);
    }

    @Override
    protected final Exception parseError(JSONObject json) {
        // optInt gives 0 for a missing code, so no error is reported.
        int code = json.optInt("code");
        if (code == 0) {
            return null;
        }
        return new LivenessBackendException(LivenessBackendErrorCode.createValue(code));
    }

    @Override
    protected final FaceDetectionException parseResult(JSONObject json) {
        if (json.has("config")) {
            return null;
        }
        if (json.has("code")) {
            return null;
        }
        // A body with neither key is returned as error 7 carrying the whole JSON text.
        return new FaceDetectionException(7, json.toString());
    }
}
