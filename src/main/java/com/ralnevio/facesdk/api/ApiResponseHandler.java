/*
 * Backend handler for face detection: errors are parsed by DetectFacesResponseParser, and a result
 * counts as failed when its JSON lacks a "code" key.
 */
package com.ralnevio.facesdk.api;

import org.json.JSONObject;

final class ApiResponseHandler extends BackendRequestHandler implements ApiCall {
    private ApiResponseHandler(NetworkInterceptorHolder holder) {
        super(holder.name, holder.networkInterceptorListener, holder.callback);
    }

    @Override
    protected final Exception parseError(JSONObject object) {
        return DetectFacesResponseParser.parseError(object);
    }

    /**
     * The int only selects this package-visible overload and is ignored.
     */
    ApiResponseHandler(NetworkInterceptorHolder holder, int unused) {
        this(holder);
    }

    @Override
    protected final FaceDetectionException parseResult(JSONObject object) {
        // Returns null, meaning no error, whenever "code" is present, whatever its value.
        if (!object.has("code")) {
            return new FaceDetectionException(7, object.toString());
        }
        return null;
    }
}
