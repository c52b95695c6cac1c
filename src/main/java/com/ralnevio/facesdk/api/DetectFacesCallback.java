/*
 * Receives detection results; FaceApiClient calls it on the Handler's looper thread.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.detection.response.DetectFacesResponse;

public interface DetectFacesCallback {
    void onResult(DetectFacesResponse detectFacesResponse);
}
