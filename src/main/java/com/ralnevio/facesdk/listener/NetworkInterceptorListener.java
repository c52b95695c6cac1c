package com.ralnevio.facesdk.listener;

import com.ralnevio.common.http.HttpRequestBuilder;

public interface NetworkInterceptorListener {
    /**
     * Called with each backend request before it is sent, so it can be changed, e.g. given extra
     * headers.
     */
    void onPrepareRequest(HttpRequestBuilder requestBuilder);
}
