/*
 * Sends HTTP requests for the backend clients and turns each reply into either null or a
 * FaceDetectionException. sendRequest checks the INTERNET permission, picks a request builder from
 * the method name, hands it to the backend cast as an HttpRequestExecutor, and reads statusCode,
 * response and bytes from the map it returns. handleResponse then classifies the reply and calls
 * the subclass hooks parseResult and parseError on JSON bodies. The three fields are set once in
 * the constructor and shared by every request a subclass sends.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.http.HttpRequestBuilder;
import com.ralnevio.common.utils.ApplicationUtil;
import com.ralnevio.common.utils.PermissionUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class BackendRequestHandler extends BackendResponseParser {
    protected final String baseUrl;
    protected final NetworkInterceptorListener listener;
    /**
     * Must be an HttpRequestExecutor when a request is sent, because sendRequest casts it; a
     * failed cast is caught by the generic catch and reported as code 5.
     */
    protected final NativeMarker backend;

    protected BackendRequestHandler(String baseUrl, NetworkInterceptorListener networkInterceptorListener, NativeMarker backend) {
        this.baseUrl = baseUrl;
        this.listener = networkInterceptorListener;
        this.backend = backend;
    }

    /**
     * Runs first on a parsed body; a non-null result is returned as it is and parseError is
     * skipped.
     */
    protected abstract FaceDetectionException parseResult(JSONObject json);

    /**
     * Checks run in order: empty body, status, JSON parse, parseResult, parseError. An empty body
     * fails, except for 204, which has none.
     */
    final FaceDetectionException handleResponse(int statusCode, String body, boolean requireJson) {
        if ((body == null || body.isEmpty()) && statusCode != 204) {
            return new FaceDetectionException();
        }
        // Only 200, 201 and 400 are parsed, so a 400 error body still reaches parseError. 204 is
        // success, and any other status is code 4 with the body.
        if (statusCode != 200 && statusCode != 201 && statusCode != 400) {
            if (statusCode == 204) {
                return null;
            }
            return new FaceDetectionException(4, body);
        }
        JSONObject json = null;
        // A parse failure counts only when requireJson is set; otherwise json stays null and the
        // reply is taken as success, which the person image request relies on.
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            if (requireJson) {
                RegulaLog.d(e);
                return new FaceDetectionException(1, e.getMessage());
            }
        }
        if (json == null) {
            return null;
        }
        FaceDetectionException parseResult = parseResult(json);
        if (parseResult != null) {
            return parseResult;
        }
        // Reached only when parseResult found nothing; the error is wrapped as code 2 and the
        // original is kept as the inner exception.
        Exception parseError = parseError(json);
        if (parseError != null) {
            FaceDetectionException faceDetectionException = new FaceDetectionException(2, parseError.getMessage());
            faceDetectionException.setInnerException(parseError);
            return faceDetectionException;
        }
        return null;
    }

    /**
     * Request failures are not thrown: each outcome is packed into ResponseData with the raw body,
     * the error from handleResponse or a catch block, and the status, which stays 0 when no reply
     * was read.
     */
    final ResponseData sendRequest(String method, String url, Map<String, String> headers, byte[] body, boolean requireJson) {
        FaceDetectionException faceDetectionException;
        int statusCode = 0;
        // Checked before any I/O, so a missing permission returns code 6 with no body and status
        // 0.
        if (!PermissionUtil.isPermissionGranted(ApplicationUtil.getApplicationContext(), "android.permission.INTERNET")) {
            return new ResponseData(new FaceDetectionException(6, "Permission denied (missing INTERNET permission?)"));
        }
        String response = null;
        byte[] bytes = null;
        try {
            char methodIndex;
            // Each case value is the hash code of the name its equals check confirms, giving 0, 1
            // or 2 for GET, PUT and DELETE. Any other name, including POST, gets 65535 and falls
            // to the POST builder below.
            switch (method.hashCode()) {
                case 70454:
                    if (method.equals("GET")) {
                        methodIndex = 0;
                        break;
                    } else {
                        methodIndex = 65535;
                        break;
                    }
                case 79599:
                    if (method.equals("PUT")) {
                        methodIndex = 1;
                        break;
                    } else {
                        methodIndex = 65535;
                        break;
                    }
                case 2012838315:
                    if (method.equals("DELETE")) {
                        methodIndex = 2;
                        break;
                    } else {
                        methodIndex = 65535;
                        break;
                    }
                default:
                    methodIndex = 65535;
                    break;
            }
            HashMap result;
            HttpRequestBuilder request = methodIndex != 0 ? methodIndex != 1 ? methodIndex != 2 ? HttpRequestBuilder.post(url) : HttpRequestBuilder.delete(url) : HttpRequestBuilder.put(url) : HttpRequestBuilder.get(url);

            result = ((HttpRequestExecutor) this.backend).sendRequest(request, headers, body, this.listener);

            // A reply map without statusCode goes to the first catch as code 5 instead of failing
            // on the unboxing below.
            if (!result.containsKey("statusCode"))
                throw new HttpRequestBuilder.HttpRequestException(new IOException("Invalid response"));

            statusCode = (Integer) result.get("statusCode");
            String responseBody = (String) result.get("response");
            response = responseBody;
            bytes = (byte[]) result.get("bytes");
            faceDetectionException = handleResponse(statusCode, responseBody, requireJson);
        } catch (HttpRequestBuilder.HttpRequestException e) {
            e.printStackTrace();
            RegulaLog.d("Http error from URL: " + method + " " + url + " is " + e.getMessage());
            faceDetectionException = new FaceDetectionException(5, e.getMessage());
            faceDetectionException.setInnerException(e);
        } catch (Exception e2) {
            RegulaLog.e(e2);
            // Any other failure is reported like a transport failure, never as success; toString
            // keeps the message non-null, which the person database reads as the failure mark.
            faceDetectionException = new FaceDetectionException(5, e2.toString());
            faceDetectionException.setInnerException(e2);
        }
        ResponseData responseData = new ResponseData(response, faceDetectionException, statusCode);
        responseData.bytes = bytes;
        return responseData;
    }
}
