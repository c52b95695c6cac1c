/*
 * Robolectric tests of the face capture screen. Each test starts a capture through the FaceSDK
 * singleton, follows the permission screen to the capture activity and feeds it synthetic camera
 * frames. It then checks the hint text, whether the screen is finishing, and the responses the
 * completion callback collected. setUp registers a front camera and initializes the SDK before
 * every test, and tearDown stops the screen and deinitializes so the next test starts from
 * scratch. All responses build up in one list per test, so its size shows whether a later call
 * reported again.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.ralnevio.facesdk.ScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceCaptureScreenTest {
    /**
     * Robolectric application used as the context for every SDK call and for granting permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every response handed to the completion callback, in order of arrival; tests compare its
     * size to prove a capture reports once.
     */
    private final List<FaceCaptureResponse> responses = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        addFrontCamera();
        initSdk();
    }

    @After
    public void tearDown() {
        // The screen is stopped before deinit so no capture is left running against a torn-down
        // SDK.
        FaceSDK.Instance().stopFaceCaptureActivity(app);
        FaceSDK.Instance().deinit();
    }

    /** Starts the capture the way an app does and follows it to the capture screen. */
    private FaceCaptureActivity present() {
        // The completion callback is responses::add; follow is then called once for the permission
        // screen and once for the capture screen it leads to.
        FaceSDK.Instance().presentFaceCaptureActivity(app, responses::add);
        follow(CameraPermissionsActivity.class);
        return follow(FaceCaptureActivity.class).get();
    }

    private static String hint(BaseFaceCaptureActivity screen) {
        // Reads the hint from the UI fragment's view, so the screen must already be created and
        // its fragment attached.
        return ((TextView) screen.uiFragment.getView().findViewById(R.id.notificationTv)).getText().toString();
    }

    private FaceCaptureErrorCode lastError() {
        // Fails with an exception if no response has arrived yet, or if the latest response
        // carries no exception.
        return responses.get(responses.size() - 1).getException().getErrorCode();
    }

    @Test
    public void cameraFramesReachTheDetectorAndHintsComeBack_framesWithoutFaceNeverComplete() throws Exception {
        // Granting the camera permission first lets the permission screen pass straight through to
        // capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FaceCaptureActivity screen = present();
        // With the permission granted, the camera-unavailable view stays hidden.
        assertNotEquals(View.VISIBLE, screen.binding.unavailableBinding.getRoot().getVisibility());

        // a face too small for the oval: the hint comes back with an oval animation
        deliver(screen, frame(screen, 240, 320, 60, 80));
        assertEquals(screen.getString(R.string.hint_moveCloser), hint(screen));
        advance(1000);
        deliver(screen, frame(screen, 240, 320, 130, 180));
        assertEquals(screen.getString(R.string.hint_stayStill), hint(screen));

        // Thirty empty frames 100 ms apart give 3 s without a face: the hint falls back to the fit
        // prompt, nothing is reported and the screen stays open.
        for (int i = 0; i < 30; i++) {
            deliver(screen, frame(screen, 0, 0, 0, 0));
            advance(100);
        }
        assertEquals(screen.getString(R.string.hint_fit2), hint(screen));
        assertTrue(responses.isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void faceCompletesWithItsImage_thenAnotherCaptureCanStart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FaceCaptureActivity screen = present();
        // the face has to be held still for 1.5 s
        for (int i = 0; i < 30 && responses.isEmpty(); i++) {
            deliver(screen, frame(screen, 240, 320, 130, 180));
            advance(100);
        }
        // The result can arrive after the last frame, so the test polls for it rather than
        // checking at once.
        until("capture result", () -> !responses.isEmpty());
        assertTrue(screen.isFinishing());
        assertNull(responses.get(0).getException());
        Bitmap face = responses.get(0).getImage().getBitmap();
        // the face with a margin, upright: bright in the middle, background in the corner
        assertTrue(face.getWidth() + "x" + face.getHeight(), face.getHeight() > face.getWidth() && face.getWidth() > 260);
        // The red channel may differ from the drawn face and background colours by at most 8.
        assertEquals(FACE, Color.red(face.getPixel(face.getWidth() / 2, face.getHeight() / 2)), 8);
        assertEquals(BACKGROUND, Color.red(face.getPixel(2, 2)), 8);

        // A new capture right after one completes reports nothing at once (the count stays 1) and
        // reaches the permission screen again.
        FaceSDK.Instance().presentFaceCaptureActivity(app, responses::add);
        assertEquals(1, responses.size());
        follow(CameraPermissionsActivity.class);
    }

    @Test
    public void closeAndBackCancel_andEachEndLetsTheNextCaptureStart() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FaceSDK.Instance().presentFaceCaptureActivity(app, responses::add);
        follow(CameraPermissionsActivity.class);
        // The controller is kept so the lifecycle can be driven after the screen is closed.
        ActivityController<FaceCaptureActivity> closed = follow(FaceCaptureActivity.class);
        FaceCaptureActivity screen = closed.get();
        // A face frame goes in first, so the close happens while detection is running.
        deliver(screen, frame(screen, 240, 320, 130, 180));
        screen.uiFragment.getView().findViewById(R.id.exitBtn).performClick();
        assertEquals(FaceCaptureErrorCode.CANCEL, lastError());
        assertTrue(screen.isFinishing());
        // away and back on the closed screen: it finishes again and reports nothing more
        closed.pause().resume();
        assertEquals(1, responses.size());

        screen = present();
        // The back key cancels a second run, giving the second response.
        screen.onBackPressed();
        assertEquals(2, responses.size());
        assertEquals(FaceCaptureErrorCode.CANCEL, lastError());
        assertTrue(screen.isFinishing());

        // A third capture starts without any extra report, which shows the earlier cancel released
        // the screen.
        present();
        assertEquals(2, responses.size());
    }

    @Test
    public void refusedCameraPermission_showsUnavailableView() throws Exception {
        FaceSDK.Instance().presentFaceCaptureActivity(app, responses::add);
        // No camera permission is granted here; refuseCamera follows the refusal through to the
        // capture screen.
        FaceCaptureActivity screen = refuseCamera(FaceCaptureActivity.class);

        assertEquals(View.VISIBLE, screen.binding.unavailableBinding.getRoot().getVisibility());
        // The refusal is not reported until the user leaves through the unavailable view.
        assertTrue(responses.isEmpty());
        screen.binding.unavailableBinding.exitButton.performClick();
        assertEquals(FaceCaptureErrorCode.CAMERA_NO_PERMISSION, lastError());
        assertTrue(screen.isFinishing());
    }
}
