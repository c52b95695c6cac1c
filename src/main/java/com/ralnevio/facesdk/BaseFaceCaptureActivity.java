/*
 * Drives one face-capture screen: it sets up camera and UI fragments, feeds preview frames to a
 * face detector and turns detector messages into overlay animations, hint text and status reports.
 * onCreate builds the views, the camera choice, the detector and the upload client. startSession
 * then asks the detector for two ovals and lays the overlay out from them, and may start video
 * encoding. Each frame goes to the encoder, and goes to the detector only while processingDone is
 * false. Completion, close, back and swap all set processingDone or pause the detector and finish
 * the encoder. The encoder callback either uploads the video or parks its path in videoPaths.
 * Subclasses supply status reporting, timeouts and session state through the abstract methods.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Range;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.common.CameraCallbacks;
import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.common.VideoRecordingActivity;
import com.ralnevio.common.customization.CustomUiUtil;
import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.facesdk.api.SdkConfigBuilder;
import com.ralnevio.facesdk.api.LivenessVideoUploader;
import com.ralnevio.facesdk.api.FaceCaptureBinding;
import com.ralnevio.facesdk.api.OvalArea;
import com.ralnevio.facesdk.api.OvalsResult;
import com.ralnevio.facesdk.api.LivenessRawResponse;
import com.ralnevio.facesdk.api.FrameSink;
import com.ralnevio.facesdk.api.DeviceInfo;
import com.ralnevio.facesdk.api.FaceDetectorModule;
import com.ralnevio.facesdk.api.FaceMessage;
import com.ralnevio.facesdk.api.ProcessingStage;
import com.ralnevio.facesdk.callback.FaceCaptureCallback;
import com.ralnevio.facesdk.configuration.CameraConfiguration;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.fragment.FaceDefaultUiFragment;
import com.ralnevio.facesdk.fragment.FaceUiFragment;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;
import com.ralnevio.facesdk.model.results.FaceCaptureResultBuilder;
import com.ralnevio.facesdk.view.FaceAreaView;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFaceCaptureActivity extends VideoRecordingActivity implements CameraCallbacks, FaceUiFragment.FaceUiListener, FrameSink {
    /**
     * Window brightness saved in onResume and written back in onPause and by the screen-light path
     * in setTorch.
     */
    protected float screenBrightness;
    protected FaceCaptureBinding binding;
    protected Handler handler;
    FaceUiFragment uiFragment;
    /**
     * Maps a session transaction id (possibly null) to the path of an encoded video that was not
     * uploaded when encoding finished.
     */
    protected HashMap videoPaths;
    protected int cameraCount;
    /**
     * True while the screen acts as the light because no usable hardware torch exists;
     * isFlashLightOn ORs it with the hardware torch state.
     */
    protected boolean torchOn;

    /**
     * Holds the result of the last animateToMessage call; while true, onLivenessMessage skips
     * message handling and only updates progress and sector.
     */
    boolean animating;

    private LivenessVideoUploader apiClient;

    protected FaceDetectorModule faceDetector;

    protected LivenessRawResponse sessionParams;
    private final View.OnClickListener clickListener = new ButtonClickListener(this);

    /**
     * Sector set by onStageChanged or onTargetSectorChanged; FollowTheArrow animates towards it.
     */
    private int targetSector;

    /**
     * Set by finish so that onResume finishes again if the activity comes back.
     */
    protected boolean sessionFinished;

    /**
     * -1 means no camera was configured, and onCreate then picks the first front-facing camera.
     */
    protected int cameraId = -1;
    protected int videoType = 1;

    /**
     * Starts true, so onFrame only encodes frames and does not call the detector until this flag
     * is cleared.
     */
    protected boolean processingDone = true;
    /**
     * Counts frames dropped while processingDone is set, so that only the first few get logged.
     */
    protected int ignoredFrameCount = 0;
    protected CameraConfiguration cameraConfiguration;
    /**
     * Previous detector message; status events are reported only when the new message differs from
     * it.
     */
    private FaceMessage lastMessage;
    /**
     * Reapplies each UI configuration emitted by the SDK customization to the overlay; it is
     * registered in onCameraOpened and removed in removeUiObservers.
     */
    private final Observer configObserver = (Observer<UiConfiguration>) configuration ->
            binding.faceOverlayLayout.applyConfiguration(configuration);

    public BaseFaceCaptureActivity() {
        // The handler runs on the main looper, and onDestroy clears every callback still queued on
        // it.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds one JSON entry per camera from Camera2 characteristics, or returns null when there is
     * no camera service, no camera permission or any exception. A lens that is not front-facing is
     * labelled "back".
     */
    protected final JSONArray getCamerasInfo() {
        final CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                JSONArray cameraInfoArray = new JSONArray();
                for (final String cameraId : cameraManager.getCameraIdList()) {
                    final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                    if (characteristics != null) {
                        final String cameraFacing;
                        cameraFacing = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraMetadata.LENS_FACING_FRONT ? "front" : "back";
                        final int cameraOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        final int hardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        final android.util.Size[] availableSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                                .getOutputSizes(SurfaceTexture.class);
                        // Focal length, view angles and the sensitivity range stay 0 when the
                        // characteristic is missing.
                        float focalLength = 0;
                        float horizontalViewAngle = 0f;
                        float verticalViewAngle = 0f;
                        final float[] availableFocalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                        if (availableFocalLengths != null && availableFocalLengths.length > 0) {
                            final SizeF sensorPhysicalSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                            if (sensorPhysicalSize != null) {
                                final float sensorWidth = sensorPhysicalSize.getWidth();
                                final float sensorHeight = sensorPhysicalSize.getHeight();
                                // View angle is 2·atan(sensorSize / (2·focal length)), using the
                                // first focal length. For example, a 5.6 mm wide sensor with f =
                                // 4.0 mm gives 2·atan(0.7) ≈ 70°.
                                final float focalLengthEquivalent = availableFocalLengths[0] * 2;
                                horizontalViewAngle = (float) Math.toDegrees((float) (2 * Math.atan(sensorWidth / focalLengthEquivalent)));
                                verticalViewAngle = (float) Math.toDegrees((float) (2 * Math.atan(sensorHeight / focalLengthEquivalent)));
                                focalLength = availableFocalLengths[0];
                            }
                        }
                        int sensitivityLower = 0;
                        int sensitivityUpper = 0;
                        final Range<Integer> sensitivityRange = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                        if (sensitivityRange != null) {
                            sensitivityUpper = sensitivityRange.getUpper();
                            sensitivityLower = sensitivityRange.getLower();
                        }
                        DeviceInfo.addCameraInfo(
                                cameraInfoArray, cameraId, cameraFacing, cameraOrientation, hardwareLevel,
                                availableSizes, focalLength, horizontalViewAngle, verticalViewAngle, sensitivityLower, sensitivityUpper
                        );
                    }
                }
                return cameraInfoArray;
            } catch (Exception exception) {
                RegulaLog.e(exception);
            }
        }
        return null;
    }

    @Override
    public final void onFrame(byte[] data) {
        // Every frame reaches the encoder, including frames that are not sent to the detector.
        addFrameToEncoder(data);

        if (processingDone) {
            // The post-increment logs the first five ignored frames (counts 0 to 4) and none after
            // that, until a processed frame resets the count to 0.
            if (ignoredFrameCount++ < 5) {
                RegulaLog.d("onFrame: Preview frame when completed already, ignoring");
            }
            return;
        }
        ignoredFrameCount = 0;

        // Skips the frame while the detector is paused or when the camera fragment cannot wrap the
        // data. The detector then gets a buffer built from an Arrays.copyOf copy, not from the
        // array passed in.
        if (faceDetector.isPaused() || cameraFragment.getByteBuffer(data) == null) {
            return;
        }
        RegulaLog.d("onFrame: put frame to Face Detector Module");
        final ByteBuffer frameBuffer = cameraFragment.getByteBuffer(Arrays.copyOf(data, data.length));
        final Float exposureTime = cameraFragment.getSensorExposureTime();
        final Integer sensitivity = cameraFragment.getSensorSensitivity();
        final Float aperture = cameraFragment.getAperture();

        // APEX values: brightness value Bv = Av + Tv - Sv
        final Float timeValue = exposureTime != null
                ? (float) (-Math.log(exposureTime) / Math.log(2.0)) : null;
        final Float apertureValue = aperture != null
                ? (float) (Math.log(aperture) * 2.0 / Math.log(2.0)) : null;
        final Float speedValue = sensitivity != null
                ? (float) (Math.log(sensitivity / 3.125) / Math.log(2.0)) : null;
        Float brightnessValue = null;
        // Brightness is left null unless all three readings are present.
        if (exposureTime != null && aperture != null && sensitivity != null) {
            brightnessValue = apertureValue + timeValue - speedValue;
        }

        String cameraState = null;
        final JSONObject cameraStateJson = new JSONObject();
        // With org.json, putting a null value removes the key, so readings that are missing are
        // left out of the object.
        try {
            cameraStateJson.put("ExposureTime", exposureTime);
            cameraStateJson.put("ISO", sensitivity);
            cameraStateJson.put("BrightnessValue", brightnessValue);
            cameraState = cameraStateJson.toString();
        } catch (JSONException e) {
            RegulaLog.e(e);
        }

        final String deviceOrientation = getDeviceOrientationJson();
        final JSONObject frameInfo = new JSONObject();
        try {
            if (cameraState != null) {
                // The camera state string is parsed again so that it nests as an object rather
                // than as a quoted string.
                frameInfo.put("cameraState", new JSONObject(cameraState));
            }
            if (deviceOrientation != null) {
                // The subclass must return JSON object text or null. Invalid text throws here,
                // after cameraState may already have been added.
                frameInfo.put("deviceOrientation", new JSONObject(deviceOrientation));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // frameInfo becomes "{}" when neither part could be added.
        faceDetector.detect(frameBuffer, frameInfo.toString());
    }

    /**
     * Resets message tracking and starts a detector session using the frame geometry, the device
     * state and the subclass tuning values. Returns false unless exactly two ovals come back;
     * otherwise it lays out the overlay and may start recording.
     */
    protected boolean startSession() {
        lastMessage = null;
        reportLivenessStatus(LivenessProcessStatus.NEW_SESSION);

        RegulaLog.d("Called start new session");
        final Context applicationContext = getApplicationContext();
        // The system brightness setting (0–255) becomes a percentage: 128 gives 50. A missing
        // setting reads −1, which gives −0.39 and casts to 0, so only a null context yields −1.
        final int screenBrightnessPercent = applicationContext != null
                ? (int) (Settings.System.getInt(applicationContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1) / 255.0 * 100.0)
                : -1;
        final OvalsResult ovalsResult = faceDetector.startSession(
                sessionParams,
                cameraFragment.getFrameWidth(),
                cameraFragment.getFrameHeight(),
                cameraFragment.getCameraOrientation(),
                screenBrightnessPercent,
                DeviceInfo.getBatteryLevel(getApplicationContext()),
                cameraFragment.getHorizontalViewAngle(),
                cameraFragment.getFocalLength(),
                getNormalTimeout(),
                getMinBrightness(),
                getMinHoldStillFraction(),
                getMessageQueueSize(),
                getHoldStillNormalTimeout()
        );
        // Index 0 is used as the interior oval and index 1 as the exterior or target oval; nothing
        // below runs without both.
        if (ovalsResult == null || ovalsResult.ovals == null || ovalsResult.ovals.size() != 2) {
            return false;
        }

        // Preview height is paired with frame width and preview width with frame height, so the
        // frame axes are treated as turned a quarter relative to the preview. For example, a
        // 1080×1920 preview with a 1280×720 frame gives sY = 1920/1280 = 1.5 and sX = 1080/720 =
        // 1.5.
        float sY = (float) cameraFragment.getPreviewHeight() / cameraFragment.getFrameWidth();
        float sX = (float) cameraFragment.getPreviewWidth() / cameraFragment.getFrameHeight();

        binding.faceOverlayLayout.initOvalAreas(
                ovalsResult.ovals,
                sX,
                sY,
                cameraFragment.getPreviewWidth(),
                cameraFragment.getPreviewHeight()
        );
        binding.faceOverlayLayout.setStage(ProcessingStage.eFL_ProcessingStage_Normal);

        uiFragment.onFaceAreaViewPositionUpdated(binding.faceOverlayLayout.getOvalRectF());

        if (ovalsResult.ovals != null && ovalsResult.ovals.size() == 2) {
            final OvalArea targetOval = ovalsResult.ovals.get(1);
            final int numSectors = ovalsResult.numSectors;
            final ViewGroup.LayoutParams params = binding.animationSurface.getLayoutParams();
            Point axis = targetOval.axis;
            // The axis holds half-extents, so it is doubled and scaled: an axis of (200, 260) at
            // scale 1.5 gives a surface 600 wide and 780 high.
            params.height = (int) (axis.y * 2 * sY);
            params.width = (int) (axis.x * 2 * sX);
            binding.animationSurface.setLayoutParams(params);
            binding.animationSurface.setNumSectors(numSectors);
        } else {
            RegulaLog.e("Cannot set oval size for empty oval area list");
        }


        // The scale factors are recomputed with the same formula before the oval rectangles are
        // measured.
        sY = (float) cameraFragment.getPreviewHeight() / cameraFragment.getFrameWidth();
        sX = (float) cameraFragment.getPreviewWidth() / cameraFragment.getFrameHeight();
        if (ovalsResult.ovals != null && ovalsResult.ovals.size() == 2) {
            final RectF interiorOvalRect = FaceAreaView.ovalAreaToRect(binding.faceOverlayLayout, ovalsResult.ovals.get(0), sX, sY, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
            final RectF exteriorOvalRect = FaceAreaView.ovalAreaToRect(binding.faceOverlayLayout, ovalsResult.ovals.get(1), sX, sY, cameraFragment.getPreviewWidth(), cameraFragment.getPreviewHeight());
            final float maxOvalHeight = Math.max(interiorOvalRect.height(), exteriorOvalRect.height());
            // The offset is half the vertical space left beside the taller oval, less a fixed
            // dimension. For example, an overlay 1600 high with a largest oval of 800 and a shift
            // of 50 gives 350. The camera layout then moves to y = −350 and the back customization
            // layout to y = +350.
            final float ovalsOffset = (binding.faceOverlayLayout.getHeight() - maxOvalHeight) / 2.0F
                    - getResources().getDimension(R.dimen.facesdk_camera_constraint_layout_shift);
            binding.cameraConstraintLayout.setY(-(float) Math.floor(ovalsOffset));
            binding.uiCustomizationBackLayout.setY((float) Math.floor(ovalsOffset));
        } else {
            RegulaLog.e("Cannot shift camera layout for empty oval area list");
        }

        final int numSectorRings = ovalsResult.numSectors;
        final int numSectors = ovalsResult.numSectors;
        binding.faceOverlayLayout.setSectorRingCount(numSectorRings);
        binding.faceOverlayLayout.setNumSectors(numSectors);
        // The camera orientation is passed as quarter turns; for example, 270 degrees gives 3.
        binding.faceOverlayLayout.setRotation(cameraFragment.getCameraOrientation() / 90);

        // Without recording requested, the session still counts as started; it just has no
        // encoder.
        if(!isStartRecording) {
            RegulaLog.d("Video encoder is not initialized");
            return true;
        }
        // A new encoder is created for each session, writing under the app's files directory in
        // "FaceVideo".
        final File videosDir = new File(getFilesDir(), "FaceVideo");
        videoEncoder = new VideoEncoder(this, isSessionCompleted(), videosDir.getPath());
        setupVideoEncoderSettings();
        startVideoEncoding();

        return true;
    }

    /**
     * Removes UI observers first, then delivers the response to the registered callback if there
     * is one. It clears the callback and the running flag before finishing, and finish in turn
     * sets sessionFinished.
     */
    protected final void finishWithResult(FaceCaptureResponse response) {
        RegulaLog.d("Notify client and finish activity");

        removeUiObservers();

        FaceSdkBase sdk = FaceSDK.Instance();
        FaceCaptureCallback callback = sdk.faceCaptureCallback;
        if (callback != null) {
            callback.onFaceCaptured(response);
        }

        sdk.faceCaptureCallback = null;
        sdk.running = false;
        finish();
    }

    @Override
    public void submitVideoFrame(final byte[] frame, final String publicKey) {
        // Stops the detector core and finalizes the recording; the frame and key arguments are not
        // read here.
        resetSession();
        completeVideoEncoder();
    }

    /**
     * A hardware torch is used only when one exists and the camera is not front-facing. Otherwise
     * the screen acts as the light: it records torchOn, applies the saved brightness and paints
     * the background with the overlay colour.
     */
    private void setTorch(boolean enable) {
        if (cameraFragment.checkIfTorchAvailable() && cameraFragment.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFragment.flashLight(enable);
        } else {
            torchOn = enable;
            uiFragment.setScreenBrightness(this.screenBrightness);
            binding.faceOverlayLayout.setLightState(enable);
            binding.mainLayout.setBackgroundColor(binding.faceOverlayLayout.getOverlayColor());
        }
    }

    @Override
    public void submitFrame(final String base64Image, final byte[] frame, final String publicKey) {
        // On detection completion the oval and animation are torn down and the session is reset,
        // then the custom layout replaces the UI and camera layers before the encoder finishes.
        RegulaLog.d("Face detection completed");
        binding.faceOverlayLayout.hideOval();
        binding.animationSurface.stopAnimation();
        binding.faceOverlayLayout.setFaceHoldStill(false);
        resetSession();
        binding.uiFrameLayout.setVisibility(View.INVISIBLE);
        binding.cameraFrameLayout.setVisibility(View.INVISIBLE);
        binding.uiCustomLayout.setVisibility(View.VISIBLE);
        completeVideoEncoder();
    }

    /**
     * Turns a detector message into hint text, status reports and overlay changes, unless an oval
     * animation is running, in which case only progress and sector are updated. The first switch
     * chooses text, arrow sector and direction; the second drives the overlay. A null message
     * clears the hint text and lastMessage.
     */
    public final void onLivenessMessage(FaceMessage message, float progress, int sectorNumber, RectF ovalRect, ProcessingStage processingStage) {
        String statusReason = "";
        boolean clockwise = false;

        if (!animating) {
            int sectorId = 0;
            if (message != null) {
                // Leaving lowBrightness hides the oval target that lowBrightness showed.
                if (lastMessage != message && lastMessage == FaceMessage.eFL_Message_lowBrightness) {
                    binding.faceOverlayLayout.hideOval();
                }
                // Moving away from any of these five messages reports PROGRESS. For example, the
                // sequence FitFaceIntoOval, FitFaceIntoOval, HoldStill reports FIT_FACE once and
                // then PROGRESS.
                if (lastMessage != message && (
                        lastMessage == FaceMessage.eFL_Message_FitFaceIntoOval ||
                                lastMessage == FaceMessage.eFL_Message_FollowTheArrow ||
                                lastMessage == FaceMessage.eFL_Message_MoveAway ||
                                lastMessage == FaceMessage.eFL_Message_MoveCloser ||
                                lastMessage == FaceMessage.eFL_Message_lowBrightness
                )) {
                    reportLivenessStatus(LivenessProcessStatus.PROGRESS);
                }
                switch (message) {
                    case eFL_Message_FitFaceIntoOval:
                        clockwise = false;
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_fit2);
                        break;

                    case eFL_Message_MoveAway:
                        if(lastMessage != message) {
                            reportLivenessStatus(LivenessProcessStatus.MOVE_AWAY);
                        }
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_moveAway);
                        break;

                    case eFL_Message_MoveCloser:
                        if(lastMessage != message) {
                            reportLivenessStatus(LivenessProcessStatus.MOVE_CLOSER);
                        }
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_moveCloser);
                        break;

                    case eFL_Message_ShowOnlyOneFace:
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.faceLivenessShowOnlyOneFace);
                        break;

                    case eFL_Message_HoldStill:
                        clockwise = false;
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_stayStill);
                        break;

                    case eFL_Message_FollowTheArrow:
                        if(lastMessage != message) {
                            reportLivenessStatus(LivenessProcessStatus.TURN_HEAD);
                        }
                        clockwise = false;
                        // The arrow points to the stored target sector, while LookStraight below
                        // animates towards the current sector with clockwise set.
                        sectorId = targetSector;
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_turnHead);
                        break;

                    case eFL_Message_LookStraight:
                        clockwise = true;
                        sectorId = sectorNumber;
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_lookStraight);
                        break;

                    case eFL_Message_lowBrightness:
                        statusReason = FaceSDK.Instance().getRegString(getApplicationContext(), localizationCallback, R.string.hint_addIllumination);
                        break;
                }
                switch (message) {
                    case eFL_Message_FollowTheArrow:
                    case eFL_Message_LookStraight:
                        binding.faceOverlayLayout.lockOverlay();
                        binding.animationSurface.startAnimation(sectorId, clockwise);
                        break;

                    case eFL_Message_FitFaceIntoOval:
                        if(lastMessage != message) {
                            reportLivenessStatus(LivenessProcessStatus.FIT_FACE);
                        }
                        // The oval animation runs only in the Normal stage, and sets animating
                        // until that animation ends.
                        if (ovalRect != null && processingStage == ProcessingStage.eFL_ProcessingStage_Normal) {
                            showOvalMessage(ovalRect, message);
                        }
                        break;

                    case eFL_Message_MoveCloser:
                    case eFL_Message_MoveAway:
                        if (processingStage == ProcessingStage.eFL_ProcessingStage_Normal) {
                            showOvalMessage(ovalRect, message);
                        }
                        break;

                    case eFL_Message_lowBrightness:
                        if(lastMessage != message) {
                            reportLivenessStatus(LivenessProcessStatus.LOW_BRIGHTNESS);
                        }
                        binding.faceOverlayLayout.showOvalTarget();
                        break;

                    default:
                        // This branch also handles ShowOnlyOneFace and any other message: the
                        // hold-still hint appears only for HoldStill, and the overlay is unlocked
                        // while the arrow animation hides.
                        if (message == FaceMessage.eFL_Message_HoldStill) {
                            binding.faceOverlayLayout.showHoldStill();
                        } else {
                            binding.faceOverlayLayout.hideHoldStill();
                        }
                        binding.faceOverlayLayout.unlockOverlay();
                        binding.animationSurface.hideAfterAnimation();
                        break;
                }
            }
            lastMessage = message;
            uiFragment.setNotificationStatusText(statusReason);
        }
        // These two updates run on every call, including calls made while animating.
        binding.faceOverlayLayout.setProgress(progress);
        binding.faceOverlayLayout.setCurrSector(sectorNumber);
    }

    @Override
    public void onStageChanged(byte[] frame, int sector) {
        RegulaLog.d("Processing state changed");
        binding.faceOverlayLayout.setFaceHoldStill(false);
        // sector becomes the target sector; frame is not used.
        targetSector = sector;
        binding.faceOverlayLayout.setTargetSector(sector);
    }

    /**
     * Clears the overlay lock and arrow and stores the new target. It resets lastMessage, so the
     * next message reports its status again and does not trigger PROGRESS.
     */
    public final void onTargetSectorChanged(int sector) {
        binding.faceOverlayLayout.unlockOverlay();
        binding.animationSurface.hideAfterAnimation();
        RegulaLog.d("Target sectore changed from " + targetSector +
                " to " + sector);
        targetSector = sector;
        binding.faceOverlayLayout.setTargetSector(sector);
        lastMessage = null;
        reportLivenessStatus(LivenessProcessStatus.SECTOR_CHANGED);
    }

    /**
     * Does nothing if the encoded file is missing. Otherwise it starts an asynchronous upload
     * tagged with the transaction id (null without session parameters), the subclass session id
     * and the video type.
     */
    protected final void sendLivenessVideo(int videoType, String videoPath) {
        RegulaLog.d("Send liveness video");
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }
        String livenessTransactionId = sessionParams != null ? sessionParams.transactionId : null;
        String sessionId = getSessionId();
        apiClient.uploadVideoAsync(file, videoEncoder.getCurrentVideoStatus(), videoEncoder.getIsFixedVideoSize(), livenessTransactionId, sessionId, videoType);
    }

    /**
     * Null data clears both customization layers; otherwise views are added from the JSON, and
     * clicks are routed through clickListener.
     */
    private void addCustomViews(@Nullable JSONObject data) {
        if (data == null) {
            binding.uiCustomizationLayout.removeAllViews();
            binding.uiCustomizationBackLayout.removeAllViews();
        } else {
            CustomUiUtil.addViewObjects(binding.uiCustomizationLayout, binding.uiCustomizationBackLayout, data, clickListener);
        }
    }

    /**
     * Shows the unavailable panel with localized texts, and its exit button behaves like the close
     * button.
     */
    protected void showCameraError(CameraErrorCode errorCode) {
        binding.unavailableBinding.unavailableTitle.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.noCameraPermission_title_unavailable));
        binding.unavailableBinding.unavailableDetails.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.statusCameraUnavailableSubtitle));
        binding.unavailableBinding.getRoot().setVisibility(View.VISIBLE);
        binding.unavailableBinding.exitButton.setOnClickListener(view -> BaseFaceCaptureActivity.this.onCloseClicked());
    }

    private void showOvalMessage(RectF ovalRect, FaceMessage message) {
        // Keeps the value returned by animateToMessage, which gates later messages in
        // onLivenessMessage.
        animating = binding.faceOverlayLayout.animateToMessage(ovalRect, message, new AnimationEndListener(this));
    }

    private void observeUiCustomization() {
        MutableLiveData<JSONObject> uiCustomizationLayer = FaceSDK.Instance().getCustomization().getUiCustomizationLayer();
        if (uiCustomizationLayer != null) {
            // The observer is bound to this activity's lifecycle, and each JSON emitted rebuilds
            // the custom views.
            uiCustomizationLayer.observe(this, this::addCustomViews);
        }
    }

    private void startVideoEncoding() {
        RegulaLog.d("Start encoding video");
        // The video type and transaction id are captured when encoding starts, so later changes do
        // not affect the completion callback.
        int videoType = this.videoType;
        String traceId = sessionParams != null ? sessionParams.transactionId : null;
        videoEncoder.startEncode((resultCode, path) -> {
            RegulaLog.d("Encoding finished, output file: " + path);
            String videoPath = (String) videoPaths.get(traceId);
            // The video is uploaded at once if the session is completed, or if the entry under the
            // trace id equals the trace id itself. Otherwise the output path is stored under the
            // trace id; a null trace id is a valid HashMap key.
            if (isSessionCompleted() || ((videoPath != null) && (videoPath.equals(traceId)))) {
                sendLivenessVideo(videoType, path);
            }
            else {
                RegulaLog.d("Put video to queue");
                videoPaths.put(traceId, path);
            }
        });
    }

    protected abstract void reportLivenessStatus(LivenessProcessStatus status);

    /**
     * Must return JSON object text or null; onFrame nests it under "deviceOrientation".
     */
    protected abstract String getDeviceOrientationJson();

    protected abstract String getSessionId();

    /**
     * This value and the four getters below it are passed unchanged to the detector's
     * startSession.
     */
    protected abstract Float getHoldStillNormalTimeout();

    protected abstract Integer getMessageQueueSize();

    @Override
    public final void finish() {
        // sessionFinished is set after the framework finish call, so a later onResume finishes
        // again.
        super.finish();
        sessionFinished = true;
    }

    protected abstract Integer getMinBrightness();

    protected abstract Float getMinHoldStillFraction();

    protected abstract Float getNormalTimeout();

    @Override
    public final boolean isFlashLightOn() {
        return torchOn || cameraFragment.isFlashLightOn();
    }

    protected abstract boolean isSessionCompleted();

    protected abstract boolean isLightHidden();

    /**
     * Setting processingDone stops onFrame from calling the detector, and clearing
     * isStartRecording stops a later startSession from creating an encoder.
     */
    protected final void resetSession() {
        processingDone = true;
        faceDetector.stopCore();
        isStartRecording = false;
    }


    protected void removeUiObservers() {
        if (uiFragment != null) {
            uiFragment.removeObserver();
        }
        // The configuration observer is removed even when no UI fragment exists.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().removeObserver(configObserver);
    }

    @Override
    public void onBackPressed() {
        // The SDK handles the back press first. Then the detector is paused and the encoder
        // finished with videoStatus set to 1, the same as onCloseClicked.
        FaceSDK.Instance().handleBackPressed(this);

        FaceDetectorModule faceDetector = this.faceDetector;
        if (faceDetector != null) {
            faceDetector.pause();
        }

        videoStatus = 1;
        completeVideoEncoder();
    }

    @Override
    public void onCameraOpened(boolean success) {
        // A failed open delivers a CAMERA_NO_PERMISSION response and pauses the detector; the
        // button setup below still runs.
        if (!success) {
            finishWithResult(
                    new FaceCaptureResultBuilder()
                            .withException(new FaceCaptureException(FaceCaptureErrorCode.CAMERA_NO_PERMISSION))
                            .getResponse()
            );
            faceDetector.pause();
            uiFragment.setNotificationStatusText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.noCameraPermission_title_unavailable));
        }

        // A front camera starts with the screen light on and a back camera with a torch gets the
        // button as configured; both respect isLightHidden. A back camera without a torch hides
        // the button entirely.
        if (cameraFragment.getCameraFacing() != Camera.CameraInfo.CAMERA_FACING_BACK || cameraFragment.checkIfTorchAvailable()) {
            if (cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                uiFragment.onLightButtonClicked(true);
                if (isLightHidden()) {
                    uiFragment.setLightVisibility(View.INVISIBLE);
                }
            }
            if (!isLightHidden()) {
                uiFragment.setLightVisibility(cameraConfiguration.isTorchButtonEnabled() ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            uiFragment.setLightVisibility(View.GONE);
        }
        uiFragment.setCloseButtonVisibility(cameraConfiguration.isCloseButtonEnabled() ? View.VISIBLE : View.INVISIBLE);
        // The observer is tied to this activity's lifecycle and is removed explicitly in
        // removeUiObservers.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().observe(this, configObserver);
    }

    @Override
    public final void onCameraSwapClicked() {
        RegulaLog.d("Click on swap button in parent activity");
        // The light is switched off first so that no torch or screen-light state carries over to
        // the other camera.
        uiFragment.onLightButtonClicked(false);
        setTorch(false);
        // Cycles downward and wraps: with two cameras, id 0 becomes −1 and then 1. processingDone
        // stops detection during the switch.
        cameraId--;
        if (cameraId < 0) {
            cameraId = cameraCount - 1;
        }
        processingDone = true;
        cameraFragment.switchCamera(cameraId);
    }

    @Override
    public void onCloseClicked() {
        RegulaLog.d("Called click on close button in parent activity");
        videoStatus = 1;

        FaceDetectorModule faceDetector = this.faceDetector;
        if (faceDetector != null) {
            faceDetector.pause();
        }
        completeVideoEncoder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RegulaLog.d("onCreate in parent activity");

        super.onCreate(savedInstanceState);

        // The binding must exist before setContentView and before any error panel is shown.
        binding = FaceCaptureBinding.inflate(getLayoutInflater());

        videoPaths = new HashMap();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().getDecorView().getRootView().setForceDarkAllowed(false);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(binding.getRootLayout());
        final Intent intent = getIntent();
        if (intent != null) {
            // Falls back on a default built for the subclass: a liveness configuration for
            // LivenessCaptureActivity, otherwise a face-capture configuration.
            cameraConfiguration = intent.getParcelableExtra("configuration");
            if (cameraConfiguration == null) {
                // Without the extra the screen runs with its default configuration.
                cameraConfiguration = this instanceof LivenessCaptureActivity ? new LivenessConfiguration.Builder().build() : new FaceCaptureConfiguration.Builder().build();
            }
            if (cameraConfiguration != null) {
                cameraId = cameraConfiguration.getCameraId();
                if (!cameraConfiguration.hasCopyright()) {
                    binding.copyrightLayout.setVisibility(View.GONE);
                }
            }
            // Either missing flag defaults to true. A false value shows the error panel and
            // returns before the fragments, detector and API client are created.
            if (!intent.getBooleanExtra("PermissionGranted", true)) {
                showCameraError(CameraErrorCode.CAMERA_NO_PERMISSION);
                return;
            } else if (!intent.getBooleanExtra("AnyCameraAvailable", true)) {
                showCameraError(CameraErrorCode.CAMERA_NOT_AVAILABLE);
                return;
            }
        }

        cameraCount = Camera.getNumberOfCameras();

        // When no camera was configured, the first camera with front facing is picked; if none is
        // found, cameraId stays −1.
        if (cameraId == -1) {
            // search for front camera by default
            for (int i = 0; i < cameraCount; ++i) {
                final Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
        }

        binding.faceOverlayLayout.setBackgroundOverlayTransparent(false);
        final FragmentManager fm = getSupportFragmentManager();
        // Fragments found by tag after a recreation are reused instead of being added again.
        cameraFragment = (Camera2Fragment) fm.findFragmentByTag("cameraFragmentTag");
        uiFragment = (FaceUiFragment) fm.findFragmentByTag("uiTag");
        if (cameraFragment == null) {
            cameraFragment = new Camera2Fragment();
            DeviceInfo.cameraId = String.valueOf(cameraId);
            final Bundle bundle = new Bundle();
            bundle.putInt("cameraID", cameraId);
            cameraFragment.setArguments(bundle);
            fm.beginTransaction()
                    .add(R.id.cameraFrameLayout, cameraFragment, "cameraFragmentTag")
                    .commit();
        }

        if (uiFragment == null) {
            Class<?> registeredUiFragmentClass = cameraConfiguration.getRegisteredUiFragmentClass();
            if (registeredUiFragmentClass != null) {
                // A registered UI fragment class must have a public no-argument constructor; any
                // reflection failure is logged and falls back to the default fragment.
                try {
                    uiFragment = (FaceUiFragment) registeredUiFragmentClass.getConstructor().newInstance();
                } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                         InvocationTargetException e) {
                    RegulaLog.e(e);
                }
            }
            if (uiFragment == null) {
                uiFragment = new FaceDefaultUiFragment();
            }

            fm.beginTransaction()
                    .add(R.id.uiFrameLayout, uiFragment, "uiTag")
                    .commit();
        }

        faceDetector = new FaceDetectorModule(getApplicationContext(), this);
        startVideoOrientation = 0;
        cameraFragment.setFixedFps(true);
        // Asks for a 1280×720 preview and accepts the nearest size supported.
        cameraFragment.setPreviewSize(1280, 720);
        cameraFragment.setPreviewSizeType(Camera2Fragment.PREVIEW_SIZE_NEAREST);

        if (FaceSDK.Instance().getLocalizationCallback() != null) {
            localizationCallback = (LocalizationCallbacks) FaceSDK.Instance().getLocalizationCallback().get();
        }

        // start screen UI
        binding.startBinding.headerTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenessGuide_head));
        binding.startBinding.getReadyTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_getReady));
        binding.startBinding.illuminationTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_illumination));
        binding.startBinding.accessoriesTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_noAccessories));
        binding.startBinding.cameraLevelTextView.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenssStart_promptText_cameraLevel));
        binding.startBinding.startButton.setText(FaceSDK.Instance().getRegString(this, localizationCallback, R.string.livenessGuide_button));

        binding.animationSurface.setZOrderOnTop(true);

        String serviceUrl = FaceSDK.Instance().serviceUrl;
        // The service URL comes from the intent extra if present, else from the SDK field, else
        // from a built-in default.
        if(intent != null && intent.hasExtra("serviceUrl"))
            serviceUrl = intent.getStringExtra("serviceUrl");
        if(serviceUrl == null)
            serviceUrl = "https://faceapi.example";

        SdkConfigBuilder clientBuilder = new SdkConfigBuilder(serviceUrl);

        Reference<NetworkInterceptorListener> interceptor = FaceSDK.Instance().networkInterceptorRef;
        // The interceptor and encoder callbacks come through references whose get may return null,
        // and that null is passed to the builder as is.
        if(interceptor != null)
            clientBuilder.setInterceptorListener(interceptor.get());

        Reference<IVideoEncoderCompletion> videoEncoderCallback = FaceSDK.Instance().videoEncoderCompletionRef;
        if(videoEncoderCallback != null)
            clientBuilder.setVideoEncoderCallback(videoEncoderCallback.get());

        apiClient = clientBuilder.build();

        observeUiCustomization();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending callback on the main-thread handler so that none runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        FaceDetectorModule faceDetector = this.faceDetector;
        if (faceDetector != null) {
            faceDetector.pause();
        }
    }

    @Override
    public final void onLightClicked(boolean enable) {
        setTorch(enable);
    }

    @Override
    protected void onPause() {
        RegulaLog.d("onPause in base activity");
        super.onPause();

        binding.animationSurface.stopAnimation();
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Writes back the brightness captured in onResume.
        params.screenBrightness = this.screenBrightness;
        getWindow().setAttributes(params);
    }

    @Override
    protected void onResume() {
        RegulaLog.d("onResume in base activity");

        super.onResume();
        // A session that has already ended finishes the activity again instead of resuming the
        // capture.
        if (sessionFinished) {
            finish();
            return;
        }

        RegulaLog.d("screen brightness");
        // −1 here is the window default (no override) and is restored the same way in onPause.
        screenBrightness = getWindow().getAttributes().screenBrightness;
    }
}
