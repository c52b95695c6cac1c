/*
 * A single-shot face capture screen built on BaseFaceCaptureActivity, whose outcomes all end in
 * finishWithResult with a FaceCaptureResponse. A submitted frame stops the detector core, decodes
 * the base64 image on a worker thread and posts a LIVE image result through handler. Camera errors
 * are stored in captureResponse instead of closing the screen, so a later back press or close
 * returns that error rather than CANCEL. Reset and video-frame submission end the capture with
 * TIMEOUT, and a failed session start ends it with SESSION_START_FAILED.
 */
package com.ralnevio.facesdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.api.BitmapUtil;
import com.ralnevio.facesdk.api.ProcessingFragment;
import com.ralnevio.facesdk.configuration.FaceCaptureConfiguration;
import com.ralnevio.facesdk.enums.CameraErrorCode;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.model.Image;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;
import com.ralnevio.facesdk.model.results.FaceCaptureResultBuilder;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FaceCaptureActivity extends BaseFaceCaptureActivity {
    /**
     * Set only by showCameraError; while it is null, back and close report CANCEL.
     */
    private FaceCaptureResponse captureResponse;

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        FaceCaptureResponse response = captureResponse;
        if (response == null) {
            response = new FaceCaptureResultBuilder().withException(new FaceCaptureException(FaceCaptureErrorCode.CANCEL)).getResponse();
        }
        finishWithResult(response);
    }

    @Override
    public final void onCloseClicked() {
        super.onCloseClicked();
        FaceCaptureResponse response = captureResponse;
        if (response == null) {
            response = new FaceCaptureResultBuilder().withException(new FaceCaptureException(FaceCaptureErrorCode.CANCEL)).getResponse();
        }
        finishWithResult(response);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Recording defaults to on when the intent lacks the DoRecordLiveness extra; with no
            // intent the inherited value stays.
            isStartRecording = intent.getBooleanExtra("DoRecordLiveness", true);
        }
        // commitAllowingStateLoss lets the fragment be placed even if the activity state has
        // already been saved, where a plain commit would throw.
        ProcessingFragment fragment = new ProcessingFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.uiCustomLayout, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Runs on the executor thread started by submitFrame; decoding happens there, and only the
     * finishing step is posted to handler.
     */
    private void notifyClientWithImage(final String base64Image) {
        Bitmap bitmap = BitmapUtil.decodeBase64Image(base64Image);
        Image image = new Image(ImageType.LIVE, bitmap);
        
        handler.post(() -> {
            RegulaLog.d("Notify client with face results");
            finishWithResult(new FaceCaptureResultBuilder().withImage(image).getResponse());
        });
    }

    @Override
    public final void submitFrame(final String base64Image, final byte[] data, final String publicKey) {
        super.submitFrame(base64Image, data, publicKey);

        faceDetector.stopCore();

        // Each frame gets a fresh single-thread executor; calling shutdown right after execute
        // still lets the queued task run, and then the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> notifyClientWithImage(base64Image));
        executor.shutdown();
    }

    @Override
    public final void submitImage(byte[] data, String publicKey) {
        // ignore
    }

    @Override
    public final void submitVideoFrame(byte[] data, String publicKey) {
        // A video frame that reaches this screen ends the capture as a timeout.
        FaceCaptureResponse response = new FaceCaptureResultBuilder()
                .withException(new FaceCaptureException(FaceCaptureErrorCode.TIMEOUT))
                .getResponse();

        finishWithResult(response);
    }

    @Override
    protected final void reportLivenessStatus(LivenessProcessStatus status) {
        // ignore
    }

    @Override
    public final void reset() {
        FaceCaptureResponse response = new FaceCaptureResultBuilder()
                .withException(new FaceCaptureException(FaceCaptureErrorCode.TIMEOUT))
                .getResponse();

        finishWithResult(response);
    }

    @Override
    protected final String getDeviceOrientationJson() {
        return null;
    }

    @Override
    protected final String getSessionId() {
        // Returns a new random id on every call, so a caller that needs one id per session must
        // keep the first value.
        return UUID.randomUUID().toString();
    }

    @Override
    protected final Integer getMessageQueueSize() {
        return 1;
    }

    @Override
    protected final Integer getMinBrightness() {
        return -100000;
    }

    @Override
    protected final Float getHoldStillNormalTimeout() {
        // The configured hold-still duration wins; 1.5 is used only when it is null.
        Float holdStillDuration = ((FaceCaptureConfiguration) cameraConfiguration).getHoldStillDuration();
        if (holdStillDuration != null) {
            return holdStillDuration;
        }
        return 1.5f;
    }

    @Override
    protected final Float getMinHoldStillFraction() {
        return 2.0f;
    }

    @Override
    protected final Float getNormalTimeout() {
        return ((FaceCaptureConfiguration)cameraConfiguration).getTimeout();
    }

    @Override
    protected final boolean isSessionCompleted() {
        return true;
    }

    @Override
    protected final boolean isLightHidden() {
        return false;
    }

    @Override
    protected final void showCameraError(CameraErrorCode error) {
        super.showCameraError(error);
        // Any code other than CAMERA_NOT_AVAILABLE, null included, maps to CAMERA_NO_PERMISSION.
        FaceCaptureErrorCode errorCode = FaceCaptureErrorCode.CAMERA_NO_PERMISSION;
        if (error == CameraErrorCode.CAMERA_NOT_AVAILABLE) {
            errorCode = FaceCaptureErrorCode.CAMERA_NOT_AVAILABLE;
        }

        // The error is stored rather than delivered, so the screen stays open until back or close
        // hands it over.
        captureResponse = new FaceCaptureResultBuilder()
                .withException(new FaceCaptureException(errorCode))
                .getResponse();
    }

    @Override
    public final void onCameraOpened(boolean success) {
        super.onCameraOpened(success);

        // If the session cannot start, the screen ends with SESSION_START_FAILED, and
        // processingDone and the swap button are left untouched.
        if (!startSession()) {
            FaceCaptureResponse response = new FaceCaptureResultBuilder()
                    .withException(new FaceCaptureException(FaceCaptureErrorCode.SESSION_START_FAILED))
                    .getResponse();

            finishWithResult(response);
            return;
        }
        processingDone = false;
        // When switching is disabled the swap button keeps its place in the layout but is hidden
        // (INVISIBLE, not GONE).
        uiFragment.setCameraSwapButtonVisibility(((FaceCaptureConfiguration)cameraConfiguration).isCameraSwitchEnabled() == false ? View.INVISIBLE : View.VISIBLE);
    }
}
