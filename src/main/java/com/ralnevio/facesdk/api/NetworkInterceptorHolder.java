/*
 * Holds a named network interceptor. The name is fixed at construction. The callback and the
 * listener are set afterwards through the package-private setters, and either can be replaced or
 * left null.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

final class NetworkInterceptorHolder {
    NativeMarker callback;
    NetworkInterceptorListener networkInterceptorListener;
    final String name;

    final void setCallback(HttpRequestExecutor callback) {
        this.callback = callback;
    }

    final void setNetworkInterceptorListener(NetworkInterceptorListener networkInterceptorListener) {
        this.networkInterceptorListener = networkInterceptorListener;
    }

    NetworkInterceptorHolder(String interceptorName) {
        this.name = interceptorName;
    }
}
