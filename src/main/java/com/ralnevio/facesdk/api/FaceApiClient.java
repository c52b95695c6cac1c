/*
 * Sends face detection, face matching, person-database and liveness requests to a backend and
 * hands each result back asynchronously. Each public async method delegates to a private one that
 * builds a fresh config and client from baseUrl, the shared requestExecutor and any interceptor
 * listener, then runs a worker on a new thread. Detection, matching and person results go to the
 * callback passed with the call; liveness and session-start results go to the livenessCallback and
 * startCallback fields, read only when the posted result is delivered. Callbacks run on the
 * caller's looper thread, or the main thread if it has none; startLivenessAsync always uses the
 * main thread.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.exception.DetectFacesErrorException;
import com.ralnevio.facesdk.exception.LivenessBackendException;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponseBuilder;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs each backend call on a new single-thread executor, shut down once the call is done, and
 * posts the result back through a Handler.
 */
public final class FaceApiClient implements ResultMarker {

    /**
     * Read when the posted result runs, not when the call is made, so setting or clearing it in
     * between changes who receives the result; when null the result is logged as an error and
     * dropped.
     */
    protected ProcessResultCallback livenessCallback;
    /**
     * Also read at delivery time; when null the session-start result is dropped without a log.
     */
    protected SessionStartCallback startCallback;
    private final String baseUrl;
    /**
     * Copied into each new config only when non-null, so calls already submitted keep the listener
     * they were built with.
     */
    private NetworkInterceptorListener interceptorListener;
    /**
     * One executor instance shared by every client this class builds.
     */
    private HttpRequestExecutor requestExecutor;

    FaceApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        requestExecutor = new HttpRequestExecutor();
    }

    /**
     * Sends the liveness upload with requestBody as the raw body and clientKey in the headers,
     * then delivers to livenessCallback.
     */
    private void submitLiveness(Context context, String base64Image, byte[] requestBody, String clientKey, String transaction, String tag) {
        LivenessRequestConfig config = new LivenessRequestConfig(baseUrl);
        if (this.interceptorListener != null) {
            config.listener = this.interceptorListener;
        }
        config.backend = requestExecutor;
        LivenessBackendClient client = new LivenessBackendClient(config, 0);
        // Falls back to the main looper when the calling thread has no Looper, such as a plain
        // worker thread, so the Handler always has one to post to.
        Looper callbackLooper = Looper.myLooper();
        if (callbackLooper == null) {
            callbackLooper = Looper.getMainLooper();
        }
        Handler handler = new Handler(callbackLooper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runLivenessCall(base64Image, client, context, transaction, requestBody, clientKey, tag, handler));
        // shutdown lets the already queued task finish and then frees the thread; it does not stop
        // the request.
        executor.shutdown();
    }

    /**
     * Runs on the executor thread. An image decoded from base64Image, if any, is returned as the
     * only entry of images.
     */
    private void runLivenessCall(String base64Image, LivenessBackendClient client, Context context, String transaction, byte[] requestBody, String clientKey, String tag, Handler handler) {
        LivenessResult result;
        Bitmap[] images = null;
        Bitmap liveImage = null;
        if (base64Image != null) {
            // Decoded before the request is sent; the bitmap only ends up in images of the result
            // holder, and a null base64Image leaves images null.
            liveImage = BitmapUtil.decodeBase64Image(base64Image);
        }
        String endpoint = "/api/v2/liveness";
        // For baseUrl B and transaction T the URL is B/api/v2/liveness?transactionId=T, with the
        // transaction inserted as given.
        String url = String.format("%s%s?transactionId=%s", client.baseUrl, endpoint, transaction);
        // Blocks this worker thread until the response arrives; response.error decides which
        // branch builds the result.
        ResponseData response = client.sendRequest("POST", url, new ClientKeyHeaders(clientKey), requestBody, true);
        if (response.error == null) {
            result = LivenessResult.fromJsonString(response.body);
        } else {
            // Maps the error index to a LivenessErrorCode: index 1 carries a backend exception, 0
            // and 2 to 6 become API_CALL_FAILED, and any other index leaves the result's exception
            // null.
            switch (CodeUtils.toIndex(response.error.getErrorCode())) {
                case 1:
                    // Index 1 relies on the inner exception being a non-null
                    // LivenessBackendException; only NO_LICENSE keeps its meaning, and every other
                    // backend code becomes PROCESSING_FAILED.
                    LivenessBackendException innerException = (LivenessBackendException) response.error.getInnerException();
                    LivenessErrorCode errorCode;
                    if (innerException.getErrorCode() == LivenessBackendErrorCode.NO_LICENSE) {
                        errorCode = LivenessErrorCode.NO_LICENSE;
                    } else {
                        errorCode = LivenessErrorCode.PROCESSING_FAILED;
                    }
                    LivenessErrorException e = new LivenessErrorException(
                            errorCode,
                            response.error.getMessage(),
                            innerException);
                    result = new LivenessResult(e);
                    break;
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    LivenessErrorException unexpectedException = new LivenessErrorException(
                            LivenessErrorCode.API_CALL_FAILED,
                            response.error.getMessage());

                    result = new LivenessResult(unexpectedException);
                    break;
                default:
                    // The cast picks the LivenessResult constructor that takes a
                    // LivenessErrorException.
                    result = new LivenessResult((LivenessErrorException) null);
                    break;
            }
        }
        if (liveImage != null) {
            images = new Bitmap[]{liveImage};
        }
        // getAge is read from the result on this worker thread, before posting.
        LivenessResultHolder resultHolder = new LivenessResultHolder(tag, transaction, result, images, result.getAge());
        handler.post(() -> {
            if (livenessCallback == null) {
                RegulaLog.e("Cannot return livenessApiCallback to null");
                return;
            }
            livenessCallback.onResult(resultHolder);
        });
    }

    private void detectFaces(DetectFacesRequest detectFacesRequest, DetectFacesCallback callback) {
        NetworkInterceptorHolder holder = new NetworkInterceptorHolder(baseUrl);
        if (this.interceptorListener != null) {
            holder.setNetworkInterceptorListener(this.interceptorListener);
        }
        holder.setCallback(requestExecutor);
        ApiCall apiCall = new ApiResponseHandler(holder, 0);
        Looper callbackLooper = Looper.myLooper();
        if (callbackLooper == null) {
            callbackLooper = Looper.getMainLooper();
        }
        Handler handler = new Handler(callbackLooper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runDetect(apiCall, detectFacesRequest, handler, callback));
        executor.shutdown();
    }

    /**
     * The labeled block lets a serialization failure jump straight to delivery with an exception
     * response, skipping the network call, while the final result is still assigned exactly once
     * on each path.
     */
    private static void runDetect(ApiCall apiCall, DetectFacesRequest detectFacesRequest, Handler handler, DetectFacesCallback callback) {
        final DetectFacesResponse result;
        ApiResponseHandler client = (ApiResponseHandler) apiCall;
        String body;

        catchBlock:
        {
            try {
                body = DetectFacesRequestJson.toJsonString(detectFacesRequest);
            } catch (DetectFacesErrorException e) {
                result = new DetectFacesResponse.Builder().withException(e).build();
                break catchBlock;
            }
            String endpoint = "/api/detect";
            String url = client.baseUrl + endpoint;
            Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            ResponseData response = client.sendRequest("POST", url, headers, body.getBytes(), true);
            RegulaLog.d("serviceResponse = " + response.body);
            result = DetectFacesResponseParser.parseResponse(response);
        }
        // With a null callback the request still runs but its result is not delivered.
        handler.post(() -> {
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Same threading as detectFaces, with a GroupBackendClient and the MatchFacesCallback.
     */
    private void matchFaces(MatchFacesRequest matchFacesRequest, MatchFacesCallback callback) {
        GroupRequestConfig config = new GroupRequestConfig(baseUrl);
        if (this.interceptorListener != null) {
            config.listener = this.interceptorListener;
        }
        config.backend = requestExecutor;
        GroupBackendClient client = new GroupBackendClient(config, 0);
        Looper callbackLooper = Looper.myLooper();
        if (callbackLooper == null) {
            callbackLooper = Looper.getMainLooper();
        }
        Handler handler = new Handler(callbackLooper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runMatch(client, matchFacesRequest, handler, callback));
        executor.shutdown();
    }

    private static void runMatch(GroupBackendClient client, MatchFacesRequest matchFacesRequest, Handler handler, MatchFacesCallback callback) {
        final MatchFacesResponse result;
        String body;
        catchBlock:
        {
            try {
                body = MatchFacesJsonWriter.toJson(matchFacesRequest);
            } catch (MatchFacesException e) {
                result = new MatchFacesResponseBuilder().withException(e).getResponse();
                break catchBlock;
            }
            String url = client.baseUrl + "/api/match";
            Map<String, String> headers = Collections.singletonMap("Content-Type", "application/json");
            ResponseData response = client.sendRequest("POST", url, headers, body.getBytes(), true);
            result = MatchFacesResponseParser.parse(matchFacesRequest, response);
        }
        handler.post(() -> {
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Runs client.execute on the worker and posts its ErrorMessage; a null callback drops it.
     */
    private void processPersonDb(StatusInfo statusInfo, PersonResultCallback personResultApiCallback) {
        PersonRequestConfig config = new PersonRequestConfig(baseUrl);
        if (this.interceptorListener != null) {
            config.listener = this.interceptorListener;
        }
        config.backend = requestExecutor;
        PersonDbBackendClient client = new PersonDbBackendClient(config, 0);
        Looper callbackLooper = Looper.myLooper();
        if (callbackLooper == null) {
            callbackLooper = Looper.getMainLooper();
        }
        Handler handler = new Handler(callbackLooper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ErrorMessage result = client.execute(statusInfo);
            handler.post(() -> {
                if (personResultApiCallback != null) {
                    personResultApiCallback.onResult(result);
                }
            });
        });
        executor.shutdown();
    }

    /**
     * displayBrightness and batteryLevel go into the device metadata, and a null tag is sent as an empty string.
     */
    private void runLivenessStart(LivenessBackendClient client, String tag, int displayBrightness, int batteryLevel, Handler handler) {
        String endpoint = "/api/v2/liveness/start";
        String url = client.baseUrl + endpoint;
        // Device metadata is gathered on the worker thread at send time.
        JSONObject metadata = DeviceInfo.fillDeviceInfo(displayBrightness, batteryLevel, null);
        LivenessRawResponse result;
        JSONObject json = new JSONObject();
        // A JSONException is only logged; the body still goes out with whatever fields were added.
        try {
            json.put("tag", tag == null ? "" : tag);
            json.put("metadata", metadata);
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        String bodyStr = json.toString();
        ResponseData response = client.sendRequest("POST", url, Collections.singletonMap("Content-Type", "application/json"), bodyStr.getBytes(), true);

        // On error the result is an empty LivenessRawResponse whose exception carries
        // API_CALL_FAILED and the error message, so startCallback gets a non-null result either
        // way.
        if (response.error == null) {
            result = LivenessRawResponse.parse(response.body);
        } else {
            result = new LivenessRawResponse();
            result.exception = new LivenessErrorException(LivenessErrorCode.API_CALL_FAILED, response.error.getMessage());
        }

        handler.post(() -> {
            if (startCallback == null) {
                return;
            }

            startCallback.onSessionStarted(result);
        });
    }

    private void startLiveness(String tag, int displayBrightness, int batteryLevel) {
        LivenessRequestConfig config = new LivenessRequestConfig(baseUrl);
        if (this.interceptorListener != null) {
            config.listener = this.interceptorListener;
        }
        config.backend = requestExecutor;

        LivenessBackendClient client = new LivenessBackendClient(config, 0);
        // Always the main looper here, unlike the other calls, so onSessionStarted runs on the
        // main thread whatever thread calls startLivenessAsync.
        Looper callbackLooper = Looper.getMainLooper();
        Handler handler = new Handler(callbackLooper);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runLivenessStart(client, tag, displayBrightness, batteryLevel, handler));
        executor.shutdown();
    }

    /**
     * A null reference leaves the current listener; a cleared one sets it to null. The referent is
     * then held strongly and applies only to calls started afterwards.
     */
    public final void setInterceptorListener(WeakReference<NetworkInterceptorListener> networkInterceptorListenerWeakReference) {
        if (networkInterceptorListenerWeakReference != null) {
            interceptorListener = networkInterceptorListenerWeakReference.get();
        }
    }

    /**
     * Results already in flight are then dropped at delivery: liveness with an error log, session
     * start silently. Requests already sent still run.
     */
    public final void clearCallbacks() {
        livenessCallback = null;
        startCallback = null;
    }

    public final void liveness(Context context, String base64Image, byte[] requestBody, String clientKey, String transaction, String tag) {
        submitLiveness(context, base64Image, requestBody, clientKey, transaction, tag);
    }

    public final void detectFacesAsync(DetectFacesRequest detectFacesRequest, DetectFacesCallback callback) {
        detectFaces(detectFacesRequest, callback);
    }

    public final void matchFacesAsync(MatchFacesRequest matchFacesRequest, MatchFacesCallback callback) {
        matchFaces(matchFacesRequest, callback);
    }

    public final void processPersonDbAsync(StatusInfo statusInfo, PersonResultCallback personResultApiCallback) {
        processPersonDb(statusInfo, personResultApiCallback);
    }

    public final void startLivenessAsync(String tag, int displayBrightness, int batteryLevel) {
        startLiveness(tag, displayBrightness, batteryLevel);
    }

    /**
     * Dereferenced at once and held strongly; the reference itself must not be null.
     */
    public final void setLivenessCallback(WeakReference<ProcessResultCallback> callbackWeakReference) {
        livenessCallback = callbackWeakReference.get();
    }
}
