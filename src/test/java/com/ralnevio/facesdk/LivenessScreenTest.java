/*
 * Robolectric tests of the liveness screen against a FaceServiceStub. setUp grants internet and
 * camera permissions, registers a front camera, starts the stub, points the SDK at it and
 * initializes; tearDown stops the screen, deinitializes and clears the URL, the video completion
 * and the stub. start launches liveness with callbacks that collect responses and each
 * notification's status, follows the permission screen and returns the controller. Tests drive the
 * screen with synthetic frames and compare what the stub recorded (transaction ids, target
 * sectors, liveness status, video) with what the screen reported.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.view.View;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.video.VideoFrame;
import com.ralnevio.facesdk.configuration.LivenessConfiguration;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.enums.LivenessSkipStep;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.listener.IVideoEncoderCompletion;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.stubs.FaceServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ralnevio.facesdk.ScreenTestSupport.*;
import static com.ralnevio.facesdk.enums.LivenessProcessStatus.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivenessScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The lists are synchronized because the tests read them while the callbacks add to them.
     */
    private final List<LivenessResponse> responses = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every process status in order of notification; tests count and search it.
     */
    private final List<LivenessProcessStatus> statuses = Collections.synchronizedList(new ArrayList<>());
    /**
     * One entry per video completion, written as the transaction id, a space and the success flag.
     */
    private final List<String> videos = Collections.synchronizedList(new ArrayList<>());
    /** Held here: the SDK holds it weakly. */
    private final IVideoEncoderCompletion videoCompletion = (transactionId, success) -> videos.add(transactionId + " " + success);
    /**
     * A new stub per test, so transaction ids and recorded results start empty.
     */
    private FaceServiceStub service;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        addFrontCamera();
        service = new FaceServiceStub(0).start();
        FaceSDK.Instance().setServiceUrl(service.url());
        initSdk();
    }

    @After
    public void tearDown() {
        FaceSDK.Instance().stopLivenessProcessing(app);
        FaceSDK.Instance().deinit();
        FaceSDK.Instance().setServiceUrl(null);
        // Clearing the completion keeps the SDK from calling into a finished test.
        FaceSDK.Instance().setVideoEncoderCompletion(null);
        service.stop();
    }

    private ActivityController<LivenessCaptureActivity> start(LivenessConfiguration configuration) {
        // The response callback and the status callback feed the lists above.
        FaceSDK.Instance().startLiveness(app, configuration, responses::add, notification -> statuses.add(notification.getStatus()));
        follow(CameraPermissionsActivity.class);
        return follow(LivenessCaptureActivity.class);
    }

    /** The face centred, or moved from the centre toward a sector (0 right, counter-clockwise, 8 sectors). */
    private static byte[] face(LivenessCaptureActivity screen, int sector) {
        // Sector 2 gives 90°, so x stays 240 and y = 320 − 0.4 × 250 = 220, moving the face up;
        // sector 0 gives x = 240 + 0.4 × 192 ≈ 317. A negative sector gives no shift, so the face
        // stays at the centre.
        double angle = Math.toRadians(sector * 45);
        float shift = sector < 0 ? 0 : 0.4f;
        // the liveness core's outer oval has half axes 192 x 250 in the upright 480 x 640 picture
        return frame(screen, 240 + (float) (shift * Math.cos(angle) * 192), 320 - (float) (shift * Math.sin(angle) * 250), 130, 180);
    }

    private boolean retryShown(LivenessCaptureActivity screen) {
        // The retry screen counts as shown only when the custom layout and its result layout are
        // both visible.
        return screen.binding.uiCustomLayout.getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.resultLayout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void onboardingHoldStillTurnTowardSectors_passesWithImage() throws Exception {
        service.setLivenessChallenge(8, 2);
        addVideoEncoder();
        FaceSDK.Instance().setVideoEncoderCompletion(videoCompletion);
        LivenessCaptureActivity screen = start(new LivenessConfiguration.Builder().build()).get();
        assertEquals(View.VISIBLE, screen.binding.startBinding.getRoot().getVisibility());
        // No session exists until the onboarding start button is pressed.
        assertNull(service.lastTransactionId());
        screen.binding.startBinding.startButton.performClick();
        until("session start", () -> !screen.processingDone);
        String transactionId = service.lastTransactionId();

        // normal stage: hold the face still in the oval until the near stage begins
        for (int i = 0; i < 30 && !statuses.contains(NEXT_STAGE); i++) {
            deliver(screen, face(screen, -1));
            advance(100);
        }
        advance(1000);
        // near stage: toward each target sector and back
        int[] targets = service.targetSectors(transactionId);
        for (int target : targets) {
            deliver(screen, face(screen, -1));
            deliver(screen, face(screen, target));
            deliver(screen, face(screen, -1));
        }
        until("success screen", () -> statuses.contains(SUCCESS));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.verifiedLayout).getVisibility());
        // The success screen shows before any response arrives; only after a further second does
        // the verdict come.
        assertTrue(responses.isEmpty());
        advance(1000);
        until("verdict", () -> !responses.isEmpty());

        LivenessResponse response = responses.get(0);
        assertNull(response.getException());
        assertEquals(LivenessStatus.PASSED, response.getLiveness());
        assertEquals(transactionId, response.getTransactionId());
        // The stub records 0 for this session; the abandoned attempts in the next test record 1.
        assertEquals(Integer.valueOf(0), service.livenessStatus(transactionId));
        Bitmap image = response.getBitmaps()[0];
        // The red channel at the image centre must be within 8 of the drawn face colour.
        assertEquals(FACE, Color.red(image.getPixel(image.getWidth() / 2, image.getHeight() / 2)), 8);
        assertTrue(screen.isFinishing());
        // SECTOR_CHANGED is expected only when the two targets differ; for example, targets 2 and
        // 2 give none.
        assertEquals(targets[0] != targets[1], statuses.contains(SECTOR_CHANGED));
        List<LivenessProcessStatus> expected = Arrays.asList(START, PREPARING, NEW_SESSION, NEXT_STAGE, TURN_HEAD, PROCESSING, SUCCESS);
        // containsAll checks which statuses appeared but not their order; the next line requires
        // SUCCESS to come last.
        assertTrue(statuses.toString(), statuses.containsAll(expected));
        assertEquals(SUCCESS, statuses.get(statuses.size() - 1));
        // the session's video reaches the service and the completion hears of it
        until("video upload", () -> !videos.isEmpty());
        // Exactly one upload completion, for this transaction, and it succeeded.
        assertEquals(Collections.singletonList(transactionId + " true"), videos);
        assertTrue(service.video(transactionId).length > 0);
    }

    @Test
    public void noFaceUntilTimeoutThenLeft_retryScreenThenTimeoutVerdict() throws Exception {
        // Onboarding is skipped, so the session starts at once, and two attempts are allowed.
        ActivityController<LivenessCaptureActivity> controller = start(new LivenessConfiguration.Builder()
                .setSkipStep(LivenessSkipStep.ONBOARDING_STEP).setAttemptsCount(2).build());
        LivenessCaptureActivity screen = controller.get();
        assertNotEquals(View.VISIBLE, screen.binding.startBinding.getRoot().getVisibility());
        for (int attempt = 1; attempt <= 2; attempt++) {
            // An effectively final copy of the loop counter for the lambda.
            int sessions = attempt;
            // Waits until as many NEW_SESSION statuses as the attempt number have been reported.
            until("session start", () -> Collections.frequency(statuses, NEW_SESSION) == sessions);
            String transactionId = service.lastTransactionId();
            // Ten empty frames over 1 s must bring the fit-face status.
            for (int i = 0; i < 10; i++) {
                deliver(screen, frame(screen, 0, 0, 0, 0));
                advance(100);
            }
            assertTrue(statuses.contains(FIT_FACE));
            if (attempt == 1) {
                // nobody comes: the core's default timeout (15 s, Regula/faceSdkResource.dat) ends the attempt
                advance(15000);
                deliver(screen, frame(screen, 0, 0, 0, 0));
            } else {
                // the app goes to the background in the middle of the session
                controller.pause();
            }
            // Each ended attempt is sent to the stub and recorded as 1.
            until("package judged", () -> service.livenessStatus(transactionId) != null);
            assertEquals(Integer.valueOf(1), service.livenessStatus(transactionId));
            if (attempt == 1) {
                until("retry screen", () -> retryShown(screen));
                // away and back on the retry screen: the ended attempt neither ends the check nor starts again
                controller.pause();
                controller.resume();
                idle();
                // Exactly one FAILED so far, and nothing after it.
                assertEquals(1, Collections.frequency(statuses, FAILED));
                assertEquals(FAILED, statuses.get(statuses.size() - 1));
                assertTrue(responses.isEmpty());
                // Retry reports RETRY and opens a new transaction at the stub.
                screen.findViewById(R.id.retryBtn).performClick();
                assertTrue(statuses.contains(RETRY));
                until("new transaction", () -> !transactionId.equals(service.lastTransactionId()));
            }
        }
        until("verdict", () -> !responses.isEmpty());
        // After the second attempt is abandoned, the single verdict is PROCESSING_TIMEOUT.
        assertEquals(LivenessErrorCode.PROCESSING_TIMEOUT, responses.get(0).getException().getErrorCode());
        assertTrue(screen.isFinishing());
        // A new start after the verdict does not report again straight away; the count stays 1.
        FaceSDK.Instance().startLiveness(app, responses::add);
        assertEquals(1, responses.size());
    }

    @Test
    public void startedWithoutConfigurationOrServiceUrl_runsWithDefaultsAgainstTheSdksService() throws Exception {
        // The screen is built straight from a plain intent, bypassing startLiveness, so it has no
        // configuration or callbacks.
        LivenessCaptureActivity screen = Robolectric.buildActivity(LivenessCaptureActivity.class,
                new Intent(app, LivenessCaptureActivity.class)).setup().get();
        idle();
        // the default configuration shows the onboarding
        assertEquals(View.VISIBLE, screen.binding.startBinding.getRoot().getVisibility());
        screen.binding.startBinding.startButton.performClick();
        // The session reaches the stub because setUp set the service URL on the SDK.
        until("session started at the service set in the SDK", () -> service.lastTransactionId() != null);
    }

    @Test
    public void videoFrames_takeTheEncodersLayout() {
        // a 4 x 2 NV21 frame kept as captured (orientation 2): luma, then V/U pairs
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11};
        byte[] nv12 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21};
        byte[] i420 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 20, 21};
        assertArrayEquals(nv12, new VideoFrame(nv21, 0, 2, false, 4, 2, CodecCapabilities.COLOR_FormatYUV420Flexible).getVideoData());
        assertArrayEquals(i420, new VideoFrame(nv21, 0, 2, false, 4, 2, CodecCapabilities.COLOR_FormatYUV420PackedPlanar).getVideoData());
    }

    @Test
    public void refusedCameraPermission_closeReportsIt() throws Exception {
        // Started without a configuration or status callback, and with no camera permission
        // granted in this test.
        FaceSDK.Instance().startLiveness(app, responses::add);
        LivenessCaptureActivity screen = refuseCamera(LivenessCaptureActivity.class);
        assertEquals(View.VISIBLE, screen.binding.unavailableBinding.getRoot().getVisibility());
        screen.binding.unavailableBinding.exitButton.performClick();
        // Idling lets any posted callback run before the response list is read.
        idle();
        assertEquals(LivenessErrorCode.CAMERA_NO_PERMISSION, responses.get(0).getException().getErrorCode());
        assertTrue(screen.isFinishing());
    }
}
