/*
 * Singleton front for face operations. Detection, matching and the person database go through
 * RequestFactory, using the custom service URL or the built-in default. Capture and liveness
 * launch CameraPermissionsActivity and pass it the screen class to show. State kept in FaceSdkBase
 * links these calls: initialized, running, the stored callbacks and serviceUrl. init must succeed
 * before either screen can start, and running blocks a second screen. Entry points that take a
 * callback check their arguments first and report problems through it; a null callback ends the
 * call with nothing done.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.api.FaceSdk;
import com.ralnevio.facesdk.api.PersonDatabaseImpl;
import com.ralnevio.facesdk.api.RequestFactory;
import com.ralnevio.facesdk.callback.DetectFacesCompletion;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;
import com.ralnevio.facesdk.callback.InitCallback;
import com.ralnevio.facesdk.callback.LivenessCallback;
import com.ralnevio.facesdk.callback.MatchFaceCallback;
import com.ralnevio.facesdk.callback.NotificationCallback;
import com.ralnevio.facesdk.configuration.Customization;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.MatchFaceConfiguration;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.enums.DetectFacesErrorCode;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.InitErrorCode;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.exception.DetectFacesErrorException;
import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.exception.InitException;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.FaceCaptureResultBuilder;
import com.ralnevio.facesdk.model.results.LivenessResultBuilder;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponseBuilder;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton entry point. serviceUrl holds a custom service URL, or null to use the built-in
 * default.
 */
public final class FaceSDK extends FaceSdkBase {
    /**
     * Created lazily by Instance() and package-visible.
     */
    static FaceSDK instance;
    /**
     * Held weakly so the SDK does not keep the interceptor listener alive; it is passed to every
     * request created here.
     */
    WeakReference networkInterceptorRef;

    /**
     * One client for the SDK's lifetime; personDatabase() replaces its sender on each call.
     */
    private final PersonDatabaseImpl personDatabaseClient = new PersonDatabaseImpl();

    public void detectFaces(DetectFacesRequest request, DetectFacesCompletion completion) {
        // Checks run in order: a null completion is only logged, then a null request, a null
        // base64 image, and a request with neither scenario nor configuration each complete with
        // REQUEST_FAILED.
        if (completion == null) {
            RegulaLog.d("Completion is null");
            return;
        }
        if (request == null) {
            completion.onDetectFacesCompleted(new DetectFacesResponse.Builder()
                    .withException(new DetectFacesErrorException(DetectFacesErrorCode.REQUEST_FAILED, "Input request cannot be null"))
                    .build());
            return;
        }
        if (request.getBase64Image() == null) {
            completion.onDetectFacesCompleted(new DetectFacesResponse.Builder()
                    .withException(new DetectFacesErrorException(DetectFacesErrorCode.REQUEST_FAILED, "Image cannot be null"))
                    .build());
            return;
        }
        // Either scenario or configuration alone is enough to pass.
        if (request.getScenario() == null && request.getConfiguration() == null) {
            completion.onDetectFacesCompleted(new DetectFacesResponse.Builder()
                    .withException(new DetectFacesErrorException(DetectFacesErrorCode.REQUEST_FAILED, "Configuration and scenario cannot be null both"))
                    .build());
            return;
        }

        // Builds a new request object per call, aimed at serviceUrl, or at the default when none
        // is set.
        RequestFactory.createRequest(serviceUrl != null ? serviceUrl : "https://api.service.example", networkInterceptorRef, null)
                .detectFacesAsync(request, completion::onDetectFacesCompleted);
    }

    public void matchFaces(MatchFacesRequest request, MatchFaceConfiguration configuration, MatchFaceCallback callback) {
        // Only a null callback (logged) and a null request (PROCESSING_FAILED) are checked before
        // sending.
        if (callback == null) {
            RegulaLog.d("Completion is null");
            return;
        }
        if (request == null) {
            callback.onFaceMatched(new MatchFacesResponseBuilder()
                    .withException(new MatchFacesException(MatchFacesErrorCode.PROCESSING_FAILED, "Input request cannot be null"))
                    .getResponse());
            return;
        }

        RequestFactory.createRequest(serviceUrl != null ? serviceUrl : "https://api.service.example", networkInterceptorRef, null)
                .matchFacesAsync(request, callback::onFaceMatched);
    }

    public void matchFaces(MatchFacesRequest request, MatchFaceCallback callback) {
        // Uses a configuration from an empty builder.
        matchFaces(request, new MatchFaceConfiguration.Builder().build(), callback);
    }

    public IPersonDatabase personDatabase() {
        // The sender is rebuilt on each call, so a service URL or interceptor set later reaches
        // the returned client, which is the same shared instance every time.
        personDatabaseClient.setSender(RequestFactory.createRequest(serviceUrl != null ? serviceUrl : "https://api.service.example", networkInterceptorRef, null));
        return personDatabaseClient;
    }

    public void presentFaceCaptureActivity(Context context, FaceCaptureCallback completion) {
        FaceCaptureConfiguration configuration = new FaceCaptureConfiguration.Builder()
                .setCameraId(-1)
                .build();

        presentFaceCaptureActivity(context, configuration, completion);
    }

    public void presentFaceCaptureActivity(Context context, FaceCaptureConfiguration configuration, FaceCaptureCallback completion) {
        FaceCaptureResultBuilder builder;
        FaceCaptureException exception;

        if (completion == null) {
            RegulaLog.d("Completion is null");
            return;
        }

        // Checks run in order: null completion, null context, not initialized, already running;
        // each one after the first reports its own error code through completion.
        if (context == null) {
            RegulaLog.d("Context is null");

            builder = new FaceCaptureResultBuilder();
            exception = new FaceCaptureException(FaceCaptureErrorCode.CONTEXT_IS_NULL);
            completion.onFaceCaptured(builder.withException(exception).getResponse());
            return;
        }

        if (!initialized) {
            RegulaLog.d("FaceSDK core is not initialized");

            builder = new FaceCaptureResultBuilder();
            exception = new FaceCaptureException(FaceCaptureErrorCode.NOT_INITIALIZED);
            completion.onFaceCaptured(builder.withException(exception).getResponse());
            return;
        }

        if (running) {
            RegulaLog.d("Is detecting face already");

            builder = new FaceCaptureResultBuilder();
            exception = new FaceCaptureException(FaceCaptureErrorCode.IN_PROGRESS_ALREADY);
            completion.onFaceCaptured(builder.withException(exception).getResponse());
            return;
        }

        // The callback is kept on the shared base so the result can be delivered after this method
        // has returned.
        faceCaptureCallback = completion;
        Intent startIntent = new Intent(context, CameraPermissionsActivity.class);
        startIntent.putExtra("configuration", configuration);
        // The screen class goes along as the camActivityType extra.
        startIntent.putExtra("camActivityType", FaceCaptureActivity.class);
        // DoRecordLiveness is true only when serviceUrl is set and equals the default string; a
        // null serviceUrl gives false even though requests then use the default.
        startIntent.putExtra("DoRecordLiveness", (serviceUrl != null && serviceUrl.equals("https://api.service.example")));
        startIntent.putExtra("serviceUrl", serviceUrl != null ? serviceUrl : "https://api.service.example");
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when context is not an Activity, such as
        // an application context.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
        // Set only after startActivity returns, so an exception from that call leaves running
        // false.
        running = true;
    }

    public void startLiveness(Context context, LivenessCallback completion) {
        startLiveness(context, completion, null);
    }

    public void startLiveness(Context context, LivenessCallback completion, NotificationCallback notificationCompletion) {
        // Uses a default configuration from an empty builder and no notification callback.
        startLiveness(context, new LivenessConfiguration.Builder().build(), completion, notificationCompletion);
    }

    public void startLiveness(Context context, LivenessConfiguration configuration, LivenessCallback completion) {
        startLiveness(context, configuration, completion, null);
    }

    public void startLiveness(Context context, LivenessConfiguration configuration, LivenessCallback completion, NotificationCallback notificationCompletion) {
        LivenessResultBuilder builder;
        LivenessErrorException exception;

        if (completion == null) {
            RegulaLog.d("Completion is null");
            return;
        }

        if (context == null) {
            RegulaLog.d("Context is null");

            builder = new LivenessResultBuilder();
            exception = new LivenessErrorException(LivenessErrorCode.CONTEXT_IS_NULL);
            completion.onLivenessCompete(builder.withException(exception).getResponse());
            return;
        }

        if (!initialized) {
            RegulaLog.d("FaceSDK core is not initialized");

            builder = new LivenessResultBuilder();
            exception = new LivenessErrorException(LivenessErrorCode.NOT_INITIALIZED);
            completion.onLivenessCompete(builder.withException(exception).getResponse());
            return;
        }

        if (running) {
            RegulaLog.d("Is detecting face already");

            builder = new LivenessResultBuilder();
            exception = new LivenessErrorException(LivenessErrorCode.IN_PROGRESS_ALREADY);
            completion.onLivenessCompete(builder.withException(exception).getResponse());
            return;
        }

        // Both callbacks and the configuration are kept on the shared base; notificationCallback
        // may be null.
        livenessCallback = completion;
        notificationCallback = notificationCompletion;
        livenessConfiguration = configuration;
        Intent startIntent = new Intent(context, CameraPermissionsActivity.class);
        startIntent.putExtra("configuration", configuration);
        startIntent.putExtra("camActivityType", LivenessCaptureActivity.class);
        startIntent.putExtra("DoRecordLiveness", (serviceUrl != null && serviceUrl.equals("https://api.service.example")));
        startIntent.putExtra("serviceUrl", serviceUrl != null ? serviceUrl : "https://api.service.example");
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
        // Set only after startActivity returns, as in presentFaceCaptureActivity.
        running = true;
    }

    private FaceSDK() {
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static FaceSDK Instance() {
        if (instance == null) {
            instance = new FaceSDK();
        }
        return instance;
    }

    /**
     * Returns false if init has not succeeded. Otherwise it returns whether the core session was
     * torn down and clears the initialized flag only then.
     */
    public boolean deinit() {
        if (!initialized) {
            return false;
        } else {
            boolean deinitialized = FaceSdk.deinitialize();
            if (deinitialized) {
                initialized = false;
            }
            return deinitialized;
        }
    }

    public Customization getCustomization() {
        // Created on first request, then reused.
        if (customization == null) {
            customization = new Customization();
        }
        return customization;
    }

    public String getFaceSdkVersion() {
        return "5.2.2864";
    }

    public String getServiceUrl() {
        // Returns null both when no URL is set and when the stored URL equals the default string,
        // so a caller who set the default reads back null.
        return serviceUrl != null && !serviceUrl.equals("https://api.service.example") ? serviceUrl : null;
    }

    public void init(Context context, InitCallback completion) {
        // Steps: a null completion returns, a null context fails with CONTEXT_IS_NULL, an
        // initialized SDK reports success at once, FaceSdk.initializing gives IN_PROGRESS_ALREADY,
        // and otherwise initialization runs on a background thread.
        if (completion == null) {
            return;
        }
        if (context == null) {
            completion.onInitCompleted(false, new InitException(InitErrorCode.CONTEXT_IS_NULL));
            return;
        }
        if (initialized) {
            completion.onInitCompleted(true, null);
        } else if (FaceSdk.initializing) {
            completion.onInitCompleted(false, new InitException(InitErrorCode.IN_PROGRESS_ALREADY));
        } else {
            // Calling shutdown right after execute lets the queued initialize run to completion,
            // and then the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> FaceSdk.initialize(context,
                    (success, e) -> {
                        if (success) {
                            // initialized is set before completion runs, so isInitialized already
                            // returns true inside the callback.
                            initialized = true;
                        }
                        completion.onInitCompleted(success, e);
                    }));
            executor.shutdown();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setNetworkInterceptorListener(NetworkInterceptorListener networkInterceptorListener) {
        // Replaces any earlier listener; only a weak reference is kept.
        this.networkInterceptorRef = new WeakReference(networkInterceptorListener);
    }

    public void setOnClickListener(View.OnClickListener callback) {
        this.externalClickListener = callback;
    }

    public void setServiceUrl(String serviceUrl) {
        // A null value or one failing Patterns.WEB_URL clears the URL, and requests then fall back
        // to the default.
        if (serviceUrl == null || !Patterns.WEB_URL.matcher(serviceUrl).matches()) {
            this.serviceUrl = null;
        } else {
            // Only one trailing slash is removed: a value ending in "//" keeps one.
            if (serviceUrl.endsWith("/")) {
                serviceUrl = serviceUrl.substring(0, serviceUrl.length() - 1);
            }
            this.serviceUrl = serviceUrl;
        }
    }

    public void setVideoEncoderCompletion(IVideoEncoderCompletion videoEncoderCompletion) {
        // Held weakly, like the interceptor, so the SDK does not keep the completion alive.
        videoEncoderCompletionRef = new WeakReference(videoEncoderCompletion);
    }

    public void stopFaceCaptureActivity(Context context) {
        // Sends the finish broadcast first, then drops the callback so the SDK no longer holds it.
        sendFinishBroadcast(context);
        faceCaptureCallback = null;
    }

    /**
     * Ends the screen on back. The activity itself then hands its result (CANCEL, or a stored
     * camera error) to the callback and clears running.
     */
    void handleBackPressed(BaseFaceCaptureActivity activity) {
        activity.finish();
    }

    public void stopLivenessProcessing(Context context) {
        // Both liveness callbacks are dropped; the stored liveness configuration is kept.
        sendFinishBroadcast(context);
        livenessCallback = null;
        notificationCallback = null;
    }
}
