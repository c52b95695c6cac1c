/*
 * Holds the URL, listener and backend a GroupBackendClient is built from.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

final class GroupRequestConfig {
    NetworkInterceptorListener listener;
    String url;
    NativeMarker backend;

    GroupRequestConfig(String url) {
        this.url = url;
    }
}
