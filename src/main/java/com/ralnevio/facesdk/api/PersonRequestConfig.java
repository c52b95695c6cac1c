/*
 * Holds the URL, listener and backend a PersonDbBackendClient is built from.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

final class PersonRequestConfig {
    NetworkInterceptorListener listener;
    String url;
    NativeMarker backend;

    PersonRequestConfig(String url) {
        this.url = url;
    }
}
