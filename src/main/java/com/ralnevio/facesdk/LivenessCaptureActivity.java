/*
 * Runs one face liveness check as an Android screen: an onboarding panel, a camera capture phase,
 * upload of captured data to a remote service, and then a processing, retry or success panel.
 * Pressing start, or skipping onboarding, asks the service for a session. Capture begins once both
 * that reply and the open camera are in hand, whichever arrives last. Stage changes, frame
 * submission and core timeouts drive uploads whose reply lands in onResultReceived, which either
 * finishes or shows retry hints while attempts remain. Finishing paths pass the shared response
 * field, or a newly built response, to the SDK-wide livenessCallback and clear the SDK's callbacks
 * and running flag.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.api.FaceApiClient;
import com.ralnevio.facesdk.api.ProcessResultCallback;
import com.ralnevio.facesdk.api.SessionStartCallback;
import com.ralnevio.facesdk.api.RequestFactory;
import com.ralnevio.facesdk.api.LivenessResultHolder;
import com.ralnevio.facesdk.api.LivenessRawResponse;
import com.ralnevio.facesdk.api.DeviceInfo;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.callback.LivenessCallback;
import com.ralnevio.facesdk.callback.NotificationCallback;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.CustomizationFont;
import com.ralnevio.facesdk.enums.CustomizationImage;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.fragment.BaseFaceLivenessProcessingFragment;
import com.ralnevio.facesdk.fragment.DefaultLivenessProcessingFragment;
import com.ralnevio.facesdk.fragment.LivenessUiListener;
import com.ralnevio.facesdk.model.LivenessNotification;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.facesdk.model.results.LivenessResultBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class LivenessCaptureActivity extends BaseFaceCaptureActivity implements SensorEventListener, LivenessUiListener {

	/**
	 * Latest raw accelerometer and magnetometer readings, and the azimuth, pitch and roll in
	 * radians that onSensorChanged derives from them for getDeviceOrientationJson.
	 */
	private final float[] accelerometerValues = new float[3];
	private final float[] magnetometerValues = new float[3];
	private final float[] orientationAngles = new float[3];
	/**
	 * NV21 camera frame saved at the last stage change. buildErrorResponse turns it into the image
	 * attached to timeout and cancel responses, and setUpDefaults clears it for each attempt.
	 */
	private byte[] lastFrame;
	/**
	 * awaitingResult is set in submitFrame and cleared by cancels and the retry panel, so a late
	 * reply is dropped. cameraOpened is reset in onPause. livenessRunning marks an active capture
	 * from session start to its end.
	 */
	private boolean awaitingResult, cameraOpened, livenessRunning;
	/**
	 * Latest response for the current attempt, shared by the result, error, cancel and
	 * notification paths; setUpDefaults sets it back to null at each session start.
	 */
	private LivenessResponse response;
	private SensorManager sensorManager;
	/**
	 * Network client built in onCreate; it stays null when onCreate returns early for missing
	 * permission or camera.
	 */
	FaceApiClient livenessApi;
	/**
	 * Panel in uiCustomLayout for processing, retry hints and success, built from the configured
	 * class or the default one.
	 */
	private BaseFaceLivenessProcessingFragment processingFragment;

	/**
	 * Does nothing unless a session is running, so callers must call it before clearing
	 * livenessRunning. It reports PROCESSING_TIMEOUT with the last stage frame, if one exists, and
	 * clears livenessRunning, so a pause on the retry screen that follows reports nothing again.
	 */
	private void stopLiveness() {
		if (!livenessRunning) {
			return;
		}
		livenessRunning = false;
		RegulaLog.d("Stop liveness");
		binding.faceOverlayLayout.hideOval();
		binding.animationSurface.stopAnimation();
		// The timeout response is built off the main thread; showTimeoutResults then picks between
		// the retry panel and finishing.
		finishWithErrorAsync(LivenessErrorCode.PROCESSING_TIMEOUT, this::showTimeoutResults);
	}

	/**
	 * With a stored response, hands it to the SDK callback at once; otherwise it first builds a
	 * CANCELLED response off the main thread. Neither branch calls finish().
	 */
	private void cancelByBackButton() {
		RegulaLog.d("Cancel process by back button");
		awaitingResult = false;
		livenessRunning = false;
		if (response != null) {
			FaceSdkBase sdk = FaceSDK.Instance();
			LivenessCallback callback = sdk.livenessCallback;
			if (callback != null) {
				callback.onLivenessCompete(response);
			}
			sdk.livenessCallback = null;
			sdk.notificationCallback = null;
			sdk.running = false;
			sdk.livenessConfiguration = null;
		} else {
			finishWithErrorAsync(LivenessErrorCode.CANCELLED, this::finishWithCurrentResponse);
		}
	}

	/**
	 * Delivers the field as it stands when run, so after finishWithErrorAsync it is the error
	 * response just built.
	 */
	private void finishWithCurrentResponse() {
		FaceSdkBase sdk = FaceSDK.Instance();
		LivenessCallback callback = sdk.livenessCallback;
		if (callback != null) {
			callback.onLivenessCompete(response);
		}
		sdk.livenessCallback = null;
		sdk.notificationCallback = null;
		sdk.running = false;
		sdk.livenessConfiguration = null;
	}

	/**
	 * Runs on the handler after the timeout response is built. canRetry consumes an attempt. With
	 * attempts left, the retry panel shows two fixed hint strings instead of server hints;
	 * otherwise the timeout response is delivered and the screen finishes.
	 */
	private void showTimeoutResults() {
		int[] result;
		if (canRetry()) {
			RegulaLog.d("Show result by timeout");
			result = new int[] { R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject };
		} else {
			notifyResults(response);
			return;
		}
		if (sessionFinished) {
			RegulaLog.d("Skip show liveness results when activity has finished");
		} else {
			notifyClient(LivenessProcessStatus.FAILED, response);
			awaitingResult = false;
			processingFragment.showResults(result);
			binding.cameraFrameLayout.setVisibility(View.INVISIBLE);
			binding.uiFrameLayout.setVisibility(View.INVISIBLE);
			binding.uiCustomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected String getDeviceOrientationJson() {
		// Angles are radians from SensorManager.getOrientation. Yaw and roll are converted
		// directly, and pitch has its sign flipped, so orientationAngles[1] = -0.5 gives a pitch
		// of about 28.6. A JSONException is logged and null is returned.
		if (orientationAngles == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		String result = null;
		try {
			jsonObject.put("yaw",Math.toDegrees(orientationAngles[0]));
			jsonObject.put("pitch",-Math.toDegrees(orientationAngles[1]));
			jsonObject.put("roll",Math.toDegrees(orientationAngles[2]));
			result = jsonObject.toString();
		} catch (JSONException e) {
			RegulaLog.e(e);
		}
		return result;
	}

	@Override
	public void onCameraOpened(boolean success) {
		super.onCameraOpened(success);
		cameraOpened = true;
		uiFragment.setCameraSwapButtonVisibility(View.INVISIBLE);
		// The counterpart to onSessionStarted: whichever of the camera opening and the session
		// reply comes second starts the session. Unlike that path, a camera that reopens after
		// the attempt has ended (retry, processing or success screen up) starts nothing.
		if (sessionParams != null && binding.cameraFrameLayout.getVisibility() == View.VISIBLE) {
			setUpDefaults();
			// A failed start ends the screen with SESSION_START_FAILED sent to the SDK callback.
			if (!super.startSession()) {
				LivenessResponse failedResponse = new LivenessResultBuilder().withException(new LivenessErrorException(LivenessErrorCode.SESSION_START_FAILED)).getResponse();
				removeUiObservers();
				FaceSdkBase sdk = FaceSDK.Instance();
				LivenessCallback callback = sdk.livenessCallback;
				if (callback != null) {
					callback.onLivenessCompete(failedResponse);
				}
				sdk.livenessCallback = null;
				sdk.notificationCallback = null;
				sdk.running = false;
				sdk.livenessConfiguration = null;
				finish();
			} else {
				// On success, processingDone is cleared and the capture is marked running, so
				// onPause and core timeouts now act on it.
				processingDone = false;
				livenessRunning = true;
				uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_fit2));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String serviceUrl = FaceSDK.Instance().serviceUrl;
		if (intent != null) {
			// The intent's extra, when given, replaces serviceUrl. The default below covers a null.
			if (intent.hasExtra("serviceUrl")) {
				serviceUrl = intent.getStringExtra("serviceUrl");
			}
			// Without camera permission or a camera, setup stops here, leaving sensorManager,
			// livenessApi and processingFragment null; onResume, onDestroy and removeUiObservers
			// check for that.
			if (!intent.getBooleanExtra("PermissionGranted", true) || !intent.getBooleanExtra("AnyCameraAvailable", true)) {
				return;
			}
		}
		if (serviceUrl == null) {
			serviceUrl = "https://api.example";
		}
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Session replies reach onSessionStarted through this client.
		livenessApi = RequestFactory.createRequest(serviceUrl, FaceSDK.Instance().networkInterceptorRef, new WeakReference<>((SessionStartCallback) this::onSessionStarted));
		cameraFragment.setPreviewSize(1280, 960);
		Context context = getApplicationContext();
		PackageManager manager = context.getPackageManager();
		// The host app version is stored as "versionName (versionCode)", for example "2.1 (45)". A
		// lookup failure only prints the stack trace and leaves those DeviceInfo fields as they
		// were.
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String versionName = info.versionName;
			String versionCode = String.valueOf(info.versionCode);
			DeviceInfo.hostAppId = context.getPackageName();
			DeviceInfo.hostAppVersion = versionName + " (" + versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DeviceInfo.cameraInfo = getCamerasInfo();
		DeviceInfo.userId = DeviceInfo.getUserId(context);
		// Location is read only when tracking is enabled, a provider exists and either location
		// permission is granted. Only the last known fix is used, and a null fix keeps any earlier
		// value.
		if (((LivenessConfiguration) cameraConfiguration).isLocationTrackingEnabled()) {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			String provider = locationManager.getBestProvider(criteria, false);
			if (provider != null && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				@SuppressLint("MissingPermission") Location location = locationManager.getLastKnownLocation(provider);
				if (location != null) {
					DeviceInfo.location = location;
				}
			}
		}
		// Onboarding is set up before the processing fragment exists; when the onboarding step is
		// skipped, this call already sends the session request.
		setUpOnboarding();
		// A custom fragment class needs a public no-argument constructor. Any reflection failure
		// is logged, and the default fragment is used instead.
		if (((LivenessConfiguration) cameraConfiguration).getProcessingFragment() != null) {
			try {
				processingFragment = ((LivenessConfiguration) cameraConfiguration).getProcessingFragment().getConstructor().newInstance();
			} catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
				RegulaLog.e(e);
			}
		}
		if (processingFragment == null) {
			processingFragment = new DefaultLivenessProcessingFragment();
		}
		// commitAllowingStateLoss lets the transaction commit even after instance state has been
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.uiCustomLayout, processingFragment).commitAllowingStateLoss();
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// Each event updates only its own sensor's array, then recomputes orientation from both
		// arrays, so the angles mix the latest reading of each sensor.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(event.values, 0, accelerometerValues, 0, accelerometerValues.length);
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, magnetometerValues, 0, magnetometerValues.length);
		}
		float[] rotationMatrix = new float[9];
		SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues);
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
	}

	/**
	 * Starts a fresh attempt from the retry panel. Clearing sessionParams makes a camera reopen
	 * wait for the new session reply. It then requests that session and shows the camera layers
	 * again.
	 */
	public void restartSession() {
		notifyClient(LivenessProcessStatus.RETRY, response);
		RegulaLog.d("Restart liveness session");
		videoStatus = 0;
		uiFragment.setCameraSwapButtonEnable(true);
		binding.faceOverlayLayout.resetView();
		sessionParams = null;
		notifyClient(LivenessProcessStatus.PREPARING, response);
		// With sessionParams cleared, the session id here is only the configured tag or null. A
		// brightness of 128 out of 255 is sent as 50.
		String sessionId = getSessionId();
		Context context = getApplicationContext();
		// Screen brightness is passed as a percentage, or -1 when unknown (floor keeps the -1)
		livenessApi.startLivenessAsync(sessionId, context != null ? (int) Math.floor(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255.0 * 100.0) : -1, DeviceInfo.getBatteryLevel(getApplicationContext()));
		binding.cameraFrameLayout.setVisibility(View.VISIBLE);
		binding.uiFrameLayout.setVisibility(View.VISIBLE);
		binding.uiCustomLayout.setVisibility(View.INVISIBLE);
		binding.faceOverlayLayout.invalidate();
	}

	/**
	 * Sends START and then PREPARING, hides onboarding and stops restyling it, then requests the
	 * session; the reply arrives in onSessionStarted.
	 */
	private void onStartButtonClicked(Observer<UiConfiguration> callback, View e) {
		notifyClient(LivenessProcessStatus.START, response);
		binding.startBinding.getRoot().setVisibility(View.INVISIBLE);
		FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(callback);
		notifyClient(LivenessProcessStatus.PREPARING, response);
		String sessionId = getSessionId();
		Context context = getApplicationContext();
		// Screen brightness is passed as a percentage, or -1 when unknown (floor keeps the -1)
		livenessApi.startLivenessAsync(sessionId, context != null ? (int) Math.floor(Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255.0 * 100.0) : -1, DeviceInfo.getBatteryLevel(getApplicationContext()));
	}

	/**
	 * A session error finishes the screen with that error. Otherwise the reply is kept, and
	 * capture starts only if the camera is already open; if not, onCameraOpened starts it later.
	 */
	private void onSessionStarted(LivenessRawResponse response) {
		LivenessErrorException exception = response.exception;
		if (exception != null) {
			notifyResults(new LivenessResultBuilder().withException(exception).getResponse());
			return;
		}
		sessionParams = response;
		if (!cameraOpened) {
			return;
		}
		setUpDefaults();
		if (!super.startSession()) {
			LivenessResponse failedResponse = new LivenessResultBuilder().withException(new LivenessErrorException(LivenessErrorCode.SESSION_START_FAILED)).getResponse();
			removeUiObservers();
			FaceSdkBase sdk = FaceSDK.Instance();
			LivenessCallback callback = sdk.livenessCallback;
			if (callback != null) {
				callback.onLivenessCompete(failedResponse);
			}
			sdk.livenessCallback = null;
			sdk.notificationCallback = null;
			sdk.running = false;
			sdk.livenessConfiguration = null;
			finish();
		} else {
			processingDone = false;
			livenessRunning = true;
			uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_fit2));
		}
	}

	/**
	 * Runs one second after a PASSED result so the verified panel stays visible, then delivers the
	 * response, clears the SDK state and finishes.
	 */
	private void finishWithResponse(LivenessResponse response) {
		removeUiObservers();
		FaceSdkBase sdk = FaceSDK.Instance();
		LivenessCallback callback = sdk.livenessCallback;
		if (callback != null) {
			callback.onLivenessCompete(response);
		}
		sdk.livenessCallback = null;
		sdk.notificationCallback = null;
		sdk.running = false;
		sdk.livenessConfiguration = null;
		finish();
	}

	/**
	 * Does nothing once sessionFinished is set. A PASSED result shows the verified panel unless
	 * SUCCESS_STEP is among the skip steps. Any other status, or a skipped success step, is
	 * delivered at once and the screen finishes.
	 */
	private void notifyResults(LivenessResponse response) {
		if (sessionFinished) {
			RegulaLog.d("Notify with results to already finished activity");
			return;
		}
		RegulaLog.d("Notify with results, liveness: " + response.getLiveness() + ", error: " + (response.getException() == null ? "no error" : response.getException().getErrorCode()));
		if (response.getLiveness() == LivenessStatus.PASSED && !Arrays.asList(((LivenessConfiguration) cameraConfiguration).getSkipStep()).contains(LivenessSkipStep.SUCCESS_STEP)) {
			processingFragment.showVerified();
			notifyClient(LivenessProcessStatus.SUCCESS, response);
			// The no-argument Handler uses the calling thread's looper, so the delayed finish runs
			// on that thread.
			new Handler().postDelayed(() -> finishWithResponse(response), 1000);
		} else {
			removeUiObservers();
			FaceSdkBase sdk = FaceSDK.Instance();
			LivenessCallback callback = sdk.livenessCallback;
			if (callback != null) {
				callback.onLivenessCompete(response);
			}
			sdk.livenessCallback = null;
			sdk.notificationCallback = null;
			sdk.running = false;
			sdk.livenessConfiguration = null;
			finish();
		}
	}

	/**
	 * Clears livenessRunning in every case, so a pause after the reply reports no timeout. Drops
	 * the reply when the attempt was cancelled or has already moved to the retry panel.
	 */
	private void onResultReceived(LivenessResultHolder result) {
		livenessRunning = false;
		if (!awaitingResult) {
			return;
		}
		String id = result.getResponse().getTransactionId();
		// Either uploads the stored video for this transaction, or records the id as both key and
		// value in videoPaths.
		String path = (String) videoPaths.get(id);
		if (path != null) {
			sendLivenessVideo(videoType, path);
		} else {
			videoPaths.put(id, id);
		}
		LivenessResponse response;
		if (sessionFinished) {
			RegulaLog.d("Activity has already finished");
			return;
		} else {
			response = result.getResponse();
		}
		this.response = response;
		// Because of the short-circuit, canRetry only runs for an inconclusive result, so a
		// conclusive result never consumes an attempt.
		if (result.isConclusive() || !canRetry()) {
			notifyResults(response);
		} else {
			// Server hints go to the retry panel, and awaitingResult is cleared so a duplicate
			// reply is ignored.
			int[] hints = result.getRetryHints();
			if (sessionFinished) {
				RegulaLog.d("Skip show liveness results when activity has finished");
			} else {
				notifyClient(LivenessProcessStatus.FAILED, response);
				awaitingResult = false;
				processingFragment.showResults(hints);
				binding.cameraFrameLayout.setVisibility(View.INVISIBLE);
				binding.uiFrameLayout.setVisibility(View.INVISIBLE);
				binding.uiCustomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Called on the core's timeout: videoStatus becomes 2, stopLiveness reports PROCESSING_TIMEOUT
	 * if capture is running, then the request body is uploaded without an image.
	 */
	@Override
	public void submitVideoFrame(byte[] requestBody, String token) {
		super.submitVideoFrame(requestBody, token);
		RegulaLog.d("timeout from Core");
		videoStatus = 2;
		stopLiveness();
		submitImage(requestBody, token);
	}

	/**
	 * Each call creates a single-thread executor for one task; shutdown lets that task finish and
	 * then frees the thread.
	 */
	private void finishWithErrorAsync(LivenessErrorCode code, Runnable callback) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> buildErrorResponse(code, callback));
		executor.shutdown();
	}

	/**
	 * Runs on the executor thread. A stage frame's NV21 bytes become a bitmap rotated by the
	 * camera orientation, so a 1280x960 frame at 90 degrees gives a 960x1280 image. Without a
	 * frame, the response carries no image.
	 */
	private void buildErrorResponse(LivenessErrorCode code, Runnable callback) {
		LivenessResultBuilder builder = new LivenessResultBuilder();
		Bitmap[] images = null;
		if (lastFrame != null) {
			int width = cameraFragment.getFrameWidth(), height = cameraFragment.getFrameHeight(), rotation = cameraFragment.getCameraOrientation();
			Bitmap frame = CameraUtil.nv21toBitmap(lastFrame, width, height);
			Matrix orientation = new Matrix();
			orientation.postRotate(rotation);
			images = new Bitmap[]{Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), orientation, true)};
		}
		// The transaction id is included only when a session reply exists. The callback is posted
		// after the field is written, so it reads this response.
		response = builder.withErrorResult(getSessionId(), sessionParams == null ? null : sessionParams.transactionId, new LivenessErrorException(code), images).getResponse();
		handler.post(callback);
	}

	@Override
	protected void reportLivenessStatus(LivenessProcessStatus status) {
		notifyClient(status, response);
	}

	/**
	 * Reads the SDK-wide notification callback on every call; when none is set, the notification
	 * is built and dropped.
	 */
	protected static void notifyClient(LivenessProcessStatus status, LivenessResponse response) {
		RegulaLog.d("NotifyClient " + status);
		LivenessNotification notification = new LivenessNotification.Builder().create(status, response).build();
		NotificationCallback callback = FaceSDK.Instance().notificationCallback;
		if (callback != null) {
			callback.onLivenessNotification(notification);
		}
	}

	/**
	 * Hides the overlay and animation even when it then returns early on a null body or token. It
	 * reads sessionParams without a check, so a session reply must exist first.
	 */
	@Override
	public void submitImage(byte[] requestBody, String token) {
		RegulaLog.d("Abort operation called");
		binding.faceOverlayLayout.hideOval();
		binding.animationSurface.stopAnimation();
		if (requestBody == null || token == null) {
			RegulaLog.e("Request body or public key is null");
			return;
		}
		String id = sessionParams.transactionId;
		String path = (String) videoPaths.get(id);
		if (path != null) {
			sendLivenessVideo(videoType, path);
		} else {
			videoPaths.put(id, id);
		}
		// Uploads with a null image. Unlike submitFrame, no result callback is set here.
		livenessApi.setInterceptorListener(FaceSDK.Instance().networkInterceptorRef);
		livenessApi.liveness(getApplicationContext(), null, requestBody, token, sessionParams.transactionId, sessionParams.tag);
	}

	@Override
	public void submitFrame(String base64Image, byte[] requestBody, String publicKey) {
		// After face capture: shows processing, sets awaitingResult so onResultReceived accepts
		// the reply, and uploads the image with the session's transaction id and tag.
		super.submitFrame(base64Image, requestBody, publicKey);
		RegulaLog.d("face detection complete");
		uiFragment.clearNotificationStatus();
		notifyClient(LivenessProcessStatus.PROCESSING, response);
		processingFragment.showProcessing();
		awaitingResult = true;
		livenessApi.setInterceptorListener(FaceSDK.Instance().networkInterceptorRef);
		livenessApi.setLivenessCallback(new WeakReference<>((ProcessResultCallback) this::onResultReceived));
		livenessApi.liveness(getApplicationContext(), base64Image, requestBody, publicKey, sessionParams.transactionId, sessionParams.tag);
	}

	@Override
	public void reset() {
		// A frame processing failure reports PROCESSING_FRAME_FAILED and finishes through
		// notifyResults.
		notifyResults(new LivenessResultBuilder().withException(new LivenessErrorException(LivenessErrorCode.PROCESSING_FRAME_FAILED)).getResponse());
	}

	@Override
	public void onStageChanged(byte[] frame, int sector) {
		// Keeps the stage frame for error responses, locks the camera swap, and pauses processing
		// for one second through processingDone before the detector resumes on the handler.
		super.onStageChanged(frame, sector);
		RegulaLog.d("Moved to new stage");
		notifyClient(LivenessProcessStatus.NEXT_STAGE, response);
		lastFrame = frame;
		binding.faceOverlayLayout.setStage(ProcessingStage.eFL_ProcessingStage_Near);
		uiFragment.clearNotificationStatus();
		uiFragment.setCameraSwapButtonEnable(false);
		processingDone = true;
		handler.postDelayed(() -> {
			processingDone = false;
			faceDetector.resume();
		}, 1000);
	}

	@Override
	protected void showCameraError(CameraErrorCode errorCode) {
		super.showCameraError(errorCode);
		// CAMERA_NOT_AVAILABLE maps to its liveness code, and every other camera error becomes
		// CAMERA_NO_PERMISSION. The response is only stored, for a later cancel or back press to
		// deliver.
		LivenessErrorCode cameraError = errorCode == CameraErrorCode.CAMERA_NOT_AVAILABLE ? LivenessErrorCode.CAMERA_NOT_AVAILABLE : LivenessErrorCode.CAMERA_NO_PERMISSION;
		response = new LivenessResultBuilder().withException(new LivenessErrorException(cameraError)).getResponse();
	}

	/**
	 * Called just before each session start, so the previous attempt's response and frame cannot
	 * end up in this attempt's timeout or cancel results. isStartRecording makes later cancels and
	 * pauses abort the detector.
	 */
	private void setUpDefaults() {
		RegulaLog.d("Set up default values");
		isStartRecording = true;
		faceDetector.reset();
		response = null;
		lastFrame = null;
	}

	/**
	 * With no stored response, the lambda reads the response field when it runs, and by then the
	 * field holds the CANCELLED response from buildErrorResponse. The detector is aborted only
	 * once recording has started.
	 */
	private void cancelProcess()
	{
		RegulaLog.d("Cancel process");
		awaitingResult = false;
		livenessRunning = false;
		if (response != null) {
			notifyResults(response);
		} else {
			finishWithErrorAsync(LivenessErrorCode.CANCELLED, () -> notifyResults(response));
		}
		if (isStartRecording) {
			faceDetector.abort();
		}
	}

	private void setUpOnboarding() {
		boolean skipOnboarding = Arrays.asList(((LivenessConfiguration) cameraConfiguration).getSkipStep()).contains(LivenessSkipStep.ONBOARDING_STEP);
		SharedPreferences preferences = getSharedPreferences("FaceSDK", MODE_PRIVATE);
		// go_button_state is set to true on the first run and left as is afterwards.
		if (!preferences.getBoolean("go_button_state", false)) {
			preferences.edit().putBoolean("go_button_state", true).apply();
		}
		// Reapplies onboarding colors, images and fonts each time the live UI configuration emits;
		// the start and exit buttons remove it.
		Observer<UiConfiguration> callback = configuration -> {
			binding.startBinding.getRoot().setBackgroundColor(configuration.getColor(CustomizationColor.ONBOARDING_SCREEN_BACKGROUND, getResources()));
			configuration.setImageDrawable(binding.startBinding.exitButton, getResources(), CustomizationImage.ONBOARDING_SCREEN_CLOSE_BUTTON);
			configuration.setButtonBackground(binding.startBinding.startButton, getResources(), CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_BACKGROUND);
			binding.startBinding.startButton.setTextColor(configuration.getColor(CustomizationColor.ONBOARDING_SCREEN_START_BUTTON_TITLE, getResources()));
			configuration.setButtonTextFont(CustomizationFont.ONBOARDING_SCREEN_START_BUTTON, this, binding.startBinding.startButton);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_TITLE_LABEL, this, binding.startBinding.headerTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABEL, this, binding.startBinding.getReadyTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABEL, this, binding.startBinding.illuminationTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABEL, this, binding.startBinding.accessoriesTextView);
			configuration.setTextFont(CustomizationFont.ONBOARDING_SCREEN_MESSAGE_LABEL, this, binding.startBinding.cameraLevelTextView);
			binding.startBinding.headerTextView.setTextColor(configuration.getColor(CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, getResources()));
			int color = configuration.getColor(CustomizationColor.ONBOARDING_SCREEN_MESSAGE_LABEL_TEXT, getResources());
			binding.startBinding.getReadyTextView.setTextColor(color);
			binding.startBinding.illuminationTextView.setTextColor(color);
			binding.startBinding.accessoriesTextView.setTextColor(color);
			binding.startBinding.cameraLevelTextView.setTextColor(color);
			configuration.setImageDrawable(binding.startBinding.illuminationImageView, getResources(), CustomizationImage.ONBOARDING_SCREEN_ILLUMINATION);
			configuration.setImageDrawable(binding.startBinding.accessoriesImageView, getResources(), CustomizationImage.ONBOARDING_SCREEN_ACCESSORIES);
			configuration.setImageDrawable(binding.startBinding.cameraLevelImageView, getResources(), CustomizationImage.ONBOARDING_SCREEN_CAMERA_LEVEL);
		};
		FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, callback);
		binding.startBinding.getRoot().setVisibility(View.VISIBLE);
		// An empty click listener makes the panel clickable, so taps do not reach the views under
		// it.
		binding.startBinding.getRoot().setOnClickListener(e -> {});
		binding.startBinding.exitButton.setOnClickListener(e -> {
			FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(callback);
			onCloseClicked();
		});
		binding.startBinding.startButton.setOnClickListener(e -> onStartButtonClicked(callback, e));
		// Skipping onboarding runs the same start path programmatically, during onCreate.
		if (skipOnboarding) {
			binding.startBinding.startButton.performClick();
		}
	}

	/**
	 * Every call consumes an attempt by incrementing videoType. A count of zero or less means
	 * unlimited retries. With 2 attempts, videoType going from 1 to 2 allows a retry, and from 2
	 * to 3 does not.
	 */
	private boolean canRetry() {
		videoType++;
		int maxAttempts = ((LivenessConfiguration) cameraConfiguration).getAttemptsCount();
		boolean result = maxAttempts <= 0 || videoType <= maxAttempts;
		RegulaLog.d("Do user has ability to retry: " + result);
		return result;
	}

	@Override
	protected String getSessionId() {
		// The configured tag wins; otherwise the session reply's tag is used, or null before any
		// reply.
		return ((LivenessConfiguration) cameraConfiguration).getTag() == null ? sessionParams == null ? null : sessionParams.tag : ((LivenessConfiguration) cameraConfiguration).getTag();
	}

	@Override
	protected Float getHoldStillNormalTimeout() {
		return null;
	}

	@Override
	protected Integer getMessageQueueSize() {
		return null;
	}

	@Override
	protected Integer getMinBrightness() {
		return null;
	}

	@Override
	protected Float getMinHoldStillFraction() {
		return null;
	}

	@Override
	protected Float getNormalTimeout() {
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed runs first, then the cancel, then observer removal.
		super.onBackPressed();
		cancelByBackButton();
		removeUiObservers();
	}

	@Override
	public void onCloseClicked() {
		RegulaLog.d("Click on close button in liveness activity");
		cancelProcess();
		super.onCloseClicked();
	}

	/**
	 * Same steps as onCloseClicked, but not an override.
	 */
	public void onCancelClicked() {
		RegulaLog.d("Click on cancel button in liveness activity");
		cancelProcess();
		super.onCloseClicked();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guarded because onCreate can return before livenessApi is built.
		if (livenessApi != null) {
			livenessApi.clearCallbacks();
		}
	}

	@Override
	protected boolean isSessionCompleted() {
		return false;
	}

	@Override
	protected boolean isLightHidden() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// cameraOpened is reset so a session reply after resuming waits for the camera again.
		// Sensor listeners are removed on every pause. The rest runs only during an active
		// capture: abort the detector if recording started, else reset the session; then set
		// videoStatus 3, report the timeout and complete the video encoder.
		cameraOpened = false;
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		if (!livenessRunning) {
			return;
		}
		RegulaLog.d("Stop liveness by timeout");
		if (isStartRecording) {
			RegulaLog.d("Abort face detector module");
			faceDetector.abort();
		} else {
			resetSession();
		}
		videoStatus = 3;
		stopLiveness();
		completeVideoEncoder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause. Missing sensors are skipped, and onCreate's early return leaves
		// sensorManager null. The fourth argument is the maximum report latency.
		if (sensorManager == null) {
			return;
		}
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
		}
		Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (magnetometer != null) {
			sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void removeUiObservers() {
		super.removeUiObservers();
		// processingFragment is null when onCreate returned early.
		if (processingFragment != null) {
			processingFragment.removeObserver();
		}
	}

	// Sessions are started through the base implementation only
	@Override
	protected final boolean startSession() {
		// throw null raises a NullPointerException on every call; onCameraOpened and
		// onSessionStarted call super.startSession() directly instead.
		throw null;
	}
}
