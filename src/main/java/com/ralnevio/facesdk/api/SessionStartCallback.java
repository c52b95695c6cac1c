/*
 * Callback whose onSessionStarted method receives a LivenessRawResponse.
 */
package com.ralnevio.facesdk.api;

public interface SessionStartCallback {
    void onSessionStarted(LivenessRawResponse livenessRawResponse);
}
