/*
 * Callback that receives the result of a detect faces call.
 */
package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.detection.response.DetectFacesResponse;

public interface DetectFacesCompletion {
    void onDetectFacesCompleted(DetectFacesResponse response);
}
