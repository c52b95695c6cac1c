/*
 * Backend client whose replies count as valid only when they carry a code field; a non-zero code
 * becomes an ErrorCodeException mapped through ErrorIndexMapper.
 */
package com.ralnevio.facesdk.api;

import org.json.JSONObject;

final class GroupBackendClient extends BackendRequestHandler {
    private GroupBackendClient(GroupRequestConfig groupRequestConfig) {
        super(groupRequestConfig.url, groupRequestConfig.listener, groupRequestConfig.backend);
    }

    GroupBackendClient(GroupRequestConfig groupRequestConfig, int marker) {
        this(groupRequestConfig);
    }

    @Override
    protected final Exception parseError(JSONObject json) {
        // With code 0, a missing results array yields error 11 and a present one yields none.
        ErrorCodeException errorCodeException = json.optJSONArray("results") == null ? new ErrorCodeException(11) : null;
        int code = json.optInt("code");
        if (code == 0) {
            return errorCodeException;
        }
        return new ErrorCodeException(ErrorIndexMapper.toCode(code));
    }

    @Override
    protected final FaceDetectionException parseResult(JSONObject json) {
        if (json.has("code")) {
            return null;
        }
        return new FaceDetectionException(7, json.toString());
    }
}
