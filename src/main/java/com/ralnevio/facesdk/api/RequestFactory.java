/*
 * Creates a FaceApiClient for a URL, passes it the interceptor reference, and sets its start
 * callback from the second reference when one is given; a cleared reference leaves the callback
 * null.
 */
package com.ralnevio.facesdk.api;

import java.lang.ref.WeakReference;

public abstract class RequestFactory {
    public static FaceApiClient createRequest(String url, WeakReference interceptorReference, WeakReference startCallbackReference) {
        FaceApiClient faceApiClient = new FaceApiClient(url);
        faceApiClient.setInterceptorListener(interceptorReference);
        if (startCallbackReference != null) {
            faceApiClient.startCallback = (SessionStartCallback) startCallbackReference.get();
        }
        return faceApiClient;
    }
}
