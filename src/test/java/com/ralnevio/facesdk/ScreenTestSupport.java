package com.ralnevio.facesdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.Looper;

import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.common.CameraPermissionsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A front camera (turned by 270 degrees, as on most phones), the screens started the way the SDK
 * starts them, and NV21 preview frames with an oval "face" on a grey background.
 */
final class ScreenTestSupport {
    /** Mid-grey background and a brighter face. */
    static final int BACKGROUND = 100, FACE = 200;

    private ScreenTestSupport() {
    }

    static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** An H.264 encoder taking NV12; Robolectric's stand-in codec copies each frame's first bytes out. */
    static void addVideoEncoder() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 640);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
    }

    static void initSdk() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        FaceSDK.Instance().init(RuntimeEnvironment.getApplication(), (success, error) -> latch.countDown());
        assertTrue(latch.await(15, TimeUnit.SECONDS));
        assertTrue(FaceSDK.Instance().isInitialized());
    }

    /** The next activity the app started, created and resumed. */
    static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Refuses the camera at the permission screen the SDK started and follows to the next screen. */
    static <T extends Activity> T refuseCamera(Class<T> type) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity permissions = follow(CameraPermissionsActivity.class).get();
        int request = shadowOf(permissions).getLastRequestedPermission().requestCode;
        permissions.onRequestPermissionsResult(request, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        return follow(type).get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the clock the screens and the liveness core read. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work done on other threads included). */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // read before the look: it fails only when a look begun after the deadline finds
            // nothing, however long this thread was held up between looks
            boolean late = System.currentTimeMillis() >= end;
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting: " + what, !late);
            Thread.sleep(5);
        }
    }

    static Camera2Fragment cameraFragment(BaseFaceCaptureActivity activity) {
        return (Camera2Fragment) activity.getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
    }

    /**
     * Hands a frame to the preview callback the fragment registered on its open camera, then waits
     * until the detector has taken it up and answered (it resumes, or the screen stopped feeding it).
     */
    static void deliver(BaseFaceCaptureActivity activity, byte[] frame) throws InterruptedException {
        Camera camera = ReflectionHelpers.getField(cameraFragment(activity), "camera");
        assertNotNull("camera not open", camera);
        shadowOf(camera).invokePreviewCallback(frame);
        until("detector answer", () -> !activity.faceDetector.isPaused() || activity.processingDone);
        // the answer was posted before the detector resumed
        idle();
    }

    /**
     * An NV21 frame of the fragment's frame size holding an oval face, placed in the upright
     * picture (the one shown on screen): centre cx, cy and half axes rx, ry; rx 0 leaves no face.
     */
    static byte[] frame(BaseFaceCaptureActivity activity, float cx, float cy, float rx, float ry) {
        Camera2Fragment fragment = cameraFragment(activity);
        int width = fragment.getFrameWidth(), height = fragment.getFrameHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // turned by 270 degrees: frame row y is upright column y, frame column x upright row width - x
                float ux = y, uy = width - x;
                boolean inside = rx > 0 && sq((ux - cx) / rx) + sq((uy - cy) / ry) <= 1;
                nv21[y * width + x] = (byte) (inside ? FACE : BACKGROUND);
            }
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        return nv21;
    }

    private static float sq(float value) {
        return value * value;
    }
}
