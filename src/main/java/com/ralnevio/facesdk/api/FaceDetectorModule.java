/*
 * Runs liveness detection one frame at a time through a backend core and reports each outcome to a
 * FrameSink on the main thread. detect pauses the module and runs one frame on a background
 * executor. It then parses the core's reply and posts a callback, and depending on the result it
 * either resumes or stays paused until resume or reset is called. startSession opens a session and
 * returns parsed ovals. abort waits through detectionLatch for a frame in flight before asking the
 * core to abort. The stage and target sector last seen persist across frames until reset.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.BaseFaceCaptureActivity;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FaceDetectorModule extends FaceDetectionModule {
    /**
     * Receives every result, but the sector branches cast it to BaseFaceCaptureActivity, so those
     * paths need an instance of that class.
     */
    private final FrameSink callback;

    public FaceDetectorModule(Context context, final FrameSink callback) {
        super(FaceSdkBackendFactory.create(context));
        this.callback = callback;
    }

    /**
     * Created by abort and counted down by resume. It is volatile because abort's thread writes it
     * while other threads read it.
     */
    private volatile CountDownLatch detectionLatch;
    /**
     * The last stage reported by the core; a frame with a different stage triggers onStageChanged.
     */
    private ProcessingStage processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
    private int targetSector = 0;

    public final boolean isCoreStopped() {
        return ((FaceSdkBackend) core).isStopped();
    }

    /**
     * Once this is called, detect drops frames for as long as the backend's isStopped() is true.
     */
    public final void stopCore() {
        ((FaceSdkBackend) core).markStopped();
    }

    public final void detect(final ByteBuffer buffer, final String frameParams) {
        // Paused means a frame is still in flight or waiting on the callback, so new frames are
        // dropped rather than queued.
        if (isPaused() || core == null || ((FaceSdkBackend) core).isStopped()) {
            RegulaLog.d("Face detector skipped frame");
            return;
        }

        RegulaLog.d("Set detector on pause before detection");
        // Pausing on the caller's thread before the handoff makes the next detect call skip until
        // this frame's outcome is known.
        pause();

        // A new executor is created for each frame and shut down once its detection is done. Only
        // the pause keeps detections in order.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            RegulaLog.d("Run face detection");

            final DetectorResponse response = ((FaceSdkBackend) core).processFrame(buffer, frameParams);
            // When the core gives no reply, detection resumes so the next frame is processed.
            if (response == null) {
                resume();
                return;
            }

            final int resultCode = ResultCodeMapper.toResultCode(response.code);
            // Mapped code 4 resets the sink and leaves the module paused.
            if (resultCode == 4) {
                handler.post(callback::reset);
                return;
            }

            final FaceData faceData = ResponseParser.parseLiveness(response.response);
            if (faceData == null) {
                handler.post(callback::reset);
                return;
            }

            // Only the sector-tracking branch resumes detection; the others wait for the callback
            switch (CodeUtils.toIndex(faceData.status)) {
                case 1:
                    // A stage change records the new stage and sector and posts the change. The
                    // module stays paused until the callback resumes it.
                    if (faceData.processingStage != processingStage) {
                        processingStage = faceData.processingStage;
                        targetSector = faceData.targetSector;
                        handler.post(() -> callback.onStageChanged(buffer.array(), faceData.targetSector));
                        return;
                    }

                    // A sector change is posted and ends the frame, but the break still resumes
                    // detection.
                    if (faceData.targetSector != targetSector) {
                        RegulaLog.d("Module, set new target sector to: " + targetSector);
                        targetSector = faceData.targetSector;
                        handler.post(() -> ((BaseFaceCaptureActivity) callback).onTargetSectorChanged(targetSector));
                        break;
                    }

                    ApiConstants mesh = null;
                    final MeshGroup meshGroup = faceData.meshGroup;
                    if (meshGroup != null && meshGroup.parts != null && meshGroup.parts.length > 0) {
                        final MeshPart part = meshGroup.parts[0];
                        mesh = part.mesh;
                    }
                    // A plain guidance frame sends the message, readiness, current sector, face
                    // box and stage to the activity.
                    handler.post(() -> ((BaseFaceCaptureActivity) callback).onLivenessMessage(faceData.message, faceData.readiness, faceData.currentSector, faceData.faceBox, faceData.processingStage));
                    break;
                case 0:
                    // A capture status that comes without images resets the sink instead of
                    // submitting.
                    if (faceData.images == null || faceData.images.length == 0) {
                        handler.post(callback::reset);
                        return;
                    }
                    // Only the first image is submitted, with the raw reply data and the public
                    // key, and the module stays paused.
                    handler.post(() -> callback.submitFrame(faceData.images[0], response.data, faceData.publicKey));
                    return;
                case 2:
                    handler.post(() -> callback.submitVideoFrame(response.data, faceData.publicKey));
                    return;
            }

            resume();
        });
        executor.shutdown();
    }

    /**
     * Posts to the main looper, so every sink callback runs on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    public final OvalsResult startSession(LivenessRawResponse livenessRawResponse, int bufferWidth, int bufferHeight, int imageOrientation, int displayBrightness, int batteryLevel, float fov, float deviceFocalLength, Float normalTimeout, Integer minBrightness, Float minHoldStillFraction, Integer messageQueueSize, Float holdStillNormalTimeout) {
        // Folds angles outside -180..180 into that range: 270 becomes -90, -270 becomes 90 and
        // -180 becomes 180. Other values pass unchanged.
        int modifiedOrientation = imageOrientation;
        if (modifiedOrientation == -270) {
            modifiedOrientation = 90;
        } else if (modifiedOrientation == 270) {
            modifiedOrientation = -90;
        } else if (modifiedOrientation == -180) {
            modifiedOrientation = 180;
        }

        final DetectorResponse result = ((FaceSdkBackend) core).startSession(
                livenessRawResponse,
                bufferWidth,
                bufferHeight,
                modifiedOrientation,
                displayBrightness,
                batteryLevel,
                fov,
                deviceFocalLength,
                normalTimeout,
                minBrightness,
                minHoldStillFraction,
                messageQueueSize,
                holdStillNormalTimeout);

        RegulaLog.d("Start new session core response: " + result);

        // No result at all means no core session was initialised.
        if (result == null || result.response == null) {
            RegulaLog.e("Empty response body after start new session");
            return null;
        }

        // Only mapped code 1 counts as success; any other code returns null, the same as an empty
        // reply.
        if (ResultCodeMapper.toResultCode(result.code) != 1) {
            RegulaLog.e("Got failed result to start new session, code: " + result.code + ", response: " + result.response);
            return null;
        }

        return ResponseParser.parseOvals(result.response);
    }

    @Override
    public final void resume() {
        RegulaLog.d("Resume face detection module");
        // Counting down after resuming releases an abort that is waiting for the frame in flight.
        super.resume();
        if (detectionLatch != null) {
            detectionLatch.countDown();
        }
    }

    public final void reset() {
        RegulaLog.d("Reset face detection module");
        RegulaLog.d("Public reset face detector module");
        resume();
        // Because the stage and sector are cleared, the next frame is compared against the initial
        // Normal stage and sector 0.
        processingStage = ProcessingStage.eFL_ProcessingStage_Normal;
        targetSector = 0;
    }

    public final void abort() {
        RegulaLog.d("Called abort process");
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // Waits only when paused. It blocks until something calls resume() or reset(). The
            // latch exists before the check, so a resume() right after the check still releases it.
            detectionLatch = new CountDownLatch(1);
            if (FaceDetectorModule.super.isPaused()) {
                try {
                    RegulaLog.d("Waiting when frame detection complete...");
                    detectionLatch.await();
                } catch (InterruptedException e) {
                    RegulaLog.e(e);
                }
            }

            RegulaLog.d("Set detector on pause before abort operation");
            // Pausing makes detect drop new frames while the abort runs.
            pause();

            RegulaLog.d("Run abourt operation");
            final DetectorResponse response = ((FaceSdkBackend) core).abortSession();
            // A null reply ends the abort with the module still paused and no callback.
            if (response == null) return;

            final FaceData faceData = ResponseParser.parseLiveness(response.response);
            if (faceData == null) {
                handler.post(callback::reset);
                return;
            }

            handler.post(() -> callback.submitImage(response.data, faceData.publicKey));
        });
        executor.shutdown();
    }
}
