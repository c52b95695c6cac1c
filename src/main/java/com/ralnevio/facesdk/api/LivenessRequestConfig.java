/*
 * Holds the URL, listener and backend a LivenessBackendClient is built from.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

final class LivenessRequestConfig {
    NetworkInterceptorListener listener;
    String url;
    NativeMarker backend;

    LivenessRequestConfig(String url) {
        this.url = url;
    }
}
