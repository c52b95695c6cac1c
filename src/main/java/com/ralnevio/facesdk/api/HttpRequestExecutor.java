/*
 * Runs one HTTP exchange on a prepared HttpRequestBuilder. It logs the call, lets an optional
 * interceptor adjust the request and adds any extra headers. It then reads the reply body directly
 * for GET and DELETE or sends the payload for other methods, and finally logs the status before
 * disconnecting.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.http.HttpRequestBuilder;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class HttpRequestExecutor implements NativeMarker {
    /**
     * Returns a map with "statusCode" (Integer), "response" (String body) and, for GET and
     * DELETE, "bytes" (the body as received, so binary replies survive). The connection is
     * always disconnected before returning.
     */
    public final HashMap sendRequest(HttpRequestBuilder request, Map headers, byte[] payload, NetworkInterceptorListener networkInterceptorListener) {
        String url = request.url().toString();
        RegulaLog.d(String.format("Sending %s request to: %s, headers: %s, networkInterceptorListener is null: %s, \n payload: %s", request.method(), url, headers, networkInterceptorListener == null, payload == null ? "null" : new String(payload)));

        if (networkInterceptorListener != null) {
            networkInterceptorListener.onPrepareRequest(request);
        }

        // Headers are added only after onPrepareRequest has run; a null or empty map adds nothing.
        if (headers != null && !headers.isEmpty()) {
            request.headers(headers);
        }

        String json;
        byte[] bodyData = null;
        if (Objects.equals(request.method(), "GET") || Objects.equals(request.method(), "DELETE")) {
            bodyData = request.bytes();
            // Decoded with the platform default charset; for other methods bodyData stays null, so
            // the map's bytes entry is null.
            json = new String(bodyData, 0, bodyData.length);
        } else {
            json = request.send(payload).response(request);
        }

        int code = request.code();

        RegulaLog.d("Response from URL: " + url + " is code: " + code + " json: " + json);
        request.disconnect();

        HashMap<String, Object> resultMap = new HashMap<>();
        resultMap.put("statusCode", code);
        resultMap.put("response", json);
        resultMap.put("bytes", bodyData);
        return resultMap;
    }
}
