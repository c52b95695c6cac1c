/*
 * Callback with one method that takes a LivenessResultHolder result.
 */
package com.ralnevio.facesdk.api;

public interface ProcessResultCallback {
    void onResult(LivenessResultHolder livenessResultHolder);
}
