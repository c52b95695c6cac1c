/*
 * Collects the settings for a liveness video uploader: the base URL, an HttpRequestExecutor made
 * at construction, and an optional interceptor listener and video-encoder completion callback.
 * Each build call passes this builder to a new LivenessVideoUploader.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

public final class SdkConfigBuilder{

    String baseUrl;
    HttpRequestExecutor requestExecutor;
    NetworkInterceptorListener interceptorListener;
    IVideoEncoderCompletion videoEncoderCompletion;

    public SdkConfigBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
        this.requestExecutor = new HttpRequestExecutor();
    }

    public final void setInterceptorListener(NetworkInterceptorListener networkInterceptorListener) {
        this.interceptorListener = networkInterceptorListener;
    }

    public final void setVideoEncoderCallback(IVideoEncoderCompletion completion) {
        this.videoEncoderCompletion = completion;
    }

    public final LivenessVideoUploader build() {
        return new LivenessVideoUploader(this, 0);
    }
}
