/*
 * Callback that receives the result of a face capture.
 */
package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.FaceCaptureResponse;

public interface FaceCaptureCallback {
    void onFaceCaptured(FaceCaptureResponse response);
}
