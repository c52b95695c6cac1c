/*
 * Callback that receives the result of a liveness session.
 */
package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.results.LivenessResponse;

public interface LivenessCallback {
    void onLivenessCompete(LivenessResponse response);
}
