/*
 * Drives the face capture and liveness screens under Robolectric and checks what customization
 * does to an open screen. A live UiConfiguration recolours views in place, and a JSON layer adds
 * labels and buttons to front and back layouts. Those buttons close the screen, toggle the light
 * or swap cameras, and the localization callback swaps in strings. setUp provides two cameras, the
 * camera permission and an initialised SDK. open() walks the started intents through the
 * permission screen to the capture screen. Listener calls and results all go into one list, so
 * their order can be asserted.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnevio.common.BaseRegulaSDK;
import com.ralnevio.common.CameraPermissionsActivity;
import com.ralnevio.common.LocalizationCallbacks;
import com.ralnevio.facesdk.configuration.UiConfiguration;
import com.ralnevio.facesdk.enums.CustomizationColor;
import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.ralnevio.facesdk.FaceTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The look of the open screens: a live UiConfiguration, the JSON layer of custom views with its
 * buttons, and the localization callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared sink for click listener calls and capture or liveness results, in the order they
     * arrive.
     */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Registers camera ids 0 and 1 with facing 0 and 1, so both a back and a front camera
        // exist for opening and swapping.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CountDownLatch latch = new CountDownLatch(1);
        // The latch counts down whatever the callback reports, so setUp only waits for init to
        // finish and does not check its outcome.
        FaceSDK.Instance().init(app, (success, error) -> latch.countDown());
        await(latch);
    }

    @After
    public void tearDown() throws Exception {
        FaceSDK sdk = FaceSDK.Instance();
        // Closes any screen a test left open and idles the main looper, so the posted shutdown
        // work runs before the shared SDK state is reset.
        sdk.stopFaceCaptureActivity(app);
        sdk.stopLivenessProcessing(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Restores a default configuration, an empty layer and no click listener, because the SDK
        // instance outlives each test.
        sdk.getCustomization().getUiConfigurationLive().setValue(new UiConfiguration.Builder().build());
        sdk.getCustomization().getUiCustomizationLayer().setValue(null);
        sdk.setOnClickListener(null);
        // Clears the localization callback through reflection on BaseRegulaSDK, so a callback set
        // by one test cannot change the strings in the next.
        Field field = BaseRegulaSDK.class.getDeclaredField("localizationCallback");
        field.setAccessible(true);
        field.set(sdk, null);
        sdk.deinit();
    }

    /** Follows the screen started by the SDK through the permission screen and opens it. */
    private BaseFaceCaptureActivity open() {
        // The SDK's first started intent is the permission screen; setting it up with permission
        // already granted makes it start the capture screen, which is the next started intent.
        Intent permission = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(CameraPermissionsActivity.class, permission).setup();
        Intent screen = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<BaseFaceCaptureActivity> type = (Class<BaseFaceCaptureActivity>) screen.getSerializableExtra("camActivityType");
        BaseFaceCaptureActivity activity = Robolectric.buildActivity(type, screen).setup().get();
        // Idling lets work posted during setup run before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private BaseFaceCaptureActivity openLiveness() {
        FaceSDK.Instance().startLiveness(app, heard::add);
        return open();
    }

    private static int background(View view) {
        // Assumes a plain colour background; any other drawable throws ClassCastException and
        // fails the test.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void uiConfiguration_restylesTheOpenScreen() {
        BaseFaceCaptureActivity activity = openLiveness();
        View onboarding = activity.binding.startBinding.getRoot();
        View processing = activity.findViewById(R.id.processingLayout);

        // LiveData setValue notifies observers at once on the main thread, so the asserts below
        // need no looper idle.
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().setValue(new UiConfiguration.Builder()
                .setColor(CustomizationColor.ONBOARDING_SCREEN_BACKGROUND, Color.RED)
                .setColor(CustomizationColor.ONBOARDING_SCREEN_TITLE_LABEL_TEXT, Color.BLUE)
                .setColor(CustomizationColor.PROCESSING_SCREEN_BACKGROUND, Color.GREEN)
                .setColor(CustomizationColor.RETRY_SCREEN_BACKGROUND, Color.CYAN)
                .build());
        assertEquals(Color.RED, background(onboarding));
        assertEquals(Color.BLUE, activity.binding.startBinding.headerTextView.getCurrentTextColor());
        assertEquals(Color.GREEN, background(processing));
        // The retry colour lands on resultLayout, the view that shows the retry screen.
        assertEquals(Color.CYAN, background(activity.findViewById(R.id.resultLayout)));

        // a colour no longer set falls back to the library's own
        FaceSDK.Instance().getCustomization().getUiConfigurationLive().postValue(new UiConfiguration.Builder().build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getColor(R.color.facesdk_main_background), background(onboarding));
        assertEquals(app.getColor(R.color.facesdk_processing_background), background(processing));
    }

    @Test
    public void customLayer_closeButton_cancelsTheScreen_andTheClickListenerHearsIt() throws Exception {
        // Both the click listener and the capture result write into heard, so heard holds the
        // clicked view first and the cancel response after it.
        FaceSDK.Instance().setOnClickListener(heard::add);
        FaceSDK.Instance().presentFaceCaptureActivity(app, heard::add);
        BaseFaceCaptureActivity activity = open();

        FaceSDK.Instance().getCustomization().getUiCustomizationLayer().setValue(new JSONObject(
                "{\"objects\":[{\"button\":{\"text\":\"Close\",\"tag\":1001}}]}"));
        View close = activity.binding.uiCustomizationLayout.getChildAt(0);
        assertTrue(close instanceof Button);
        close.performClick();

        assertSame(close, heard.get(0));
        assertEquals(FaceCaptureErrorCode.CANCEL, ((FaceCaptureResponse) heard.get(1)).getException().getErrorCode());
        assertTrue(activity.isFinishing());
        assertFalse(FaceSDK.Instance().running);
    }

    @Test
    public void customLayer_views_torchAndSwapButtons_andReplacement() throws Exception {
        FaceSDK.Instance().setOnClickListener(heard::add);
        FaceSDK.Instance().presentFaceCaptureActivity(app, heard::add);
        BaseFaceCaptureActivity activity = open();
        // Four objects: a red front label, a back-layer label with tag 7, and buttons tagged 1002
        // and 1003. The front layout keeps the JSON order of its objects, so its children are
        // label, torch, swap.
        FaceSDK.Instance().getCustomization().getUiCustomizationLayer().setValue(new JSONObject("{\"objects\":["
                + "{\"label\":{\"text\":\"Look here\",\"textColor\":\"#FF0000\"}},"
                + "{\"label\":{\"text\":\"Behind\",\"layer\":\"back\",\"tag\":7}},"
                + "{\"button\":{\"text\":\"Torch\",\"tag\":1002}},"
                + "{\"button\":{\"text\":\"Swap\",\"tag\":1003}}]}"));
        ViewGroup front = activity.binding.uiCustomizationLayout;
        TextView label = (TextView) front.getChildAt(0);
        assertEquals("Look here", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        // A plain label gets no click listener, unlike the buttons and the tagged back label.
        assertFalse(label.hasOnClickListeners());
        View behind = activity.binding.uiCustomizationBackLayout.getChildAt(0);
        assertEquals(7, behind.getTag());

        // the front camera opens with the screen light on; the torch button turns it off
        assertEquals(1, activity.cameraId);
        assertTrue(activity.isFlashLightOn());
        front.getChildAt(1).performClick();
        assertFalse(activity.isFlashLightOn());
        front.getChildAt(2).performClick();
        // Swapping reopens the camera through posted work, so the looper is idled before cameraId
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.cameraId);
        // an unknown tag reaches only the listener
        behind.performClick();
        // Three clicks, three entries: torch, swap and the back label. No result was delivered and
        // the screen stays open, so tag 7 only reached the listener.
        assertEquals(3, heard.size());
        assertFalse(activity.isFinishing());

        // a new layer replaces the old one; none clears it
        FaceSDK.Instance().getCustomization().getUiCustomizationLayer().setValue(new JSONObject(
                "{\"objects\":[{\"label\":{\"text\":\"Only\"}}]}"));
        // The new layer has a single front label, and the old back label is gone too.
        assertEquals(1, front.getChildCount());
        assertEquals(0, activity.binding.uiCustomizationBackLayout.getChildCount());
        FaceSDK.Instance().getCustomization().getUiCustomizationLayer().setValue(null);
        assertEquals(0, front.getChildCount());
    }

    @Test
    public void localizationCallback_replacesTheScreensStrings() {
        // Answers only two keys and returns null for every other key.
        LocalizationCallbacks callback = key -> key.equals("livenessGuide_head") ? "Bereit?"
                : key.equals("livenessProcessing_title_processing") ? "Einen Moment" : null;
        FaceSDK.Instance().setLocalizationCallback(callback);
        BaseFaceCaptureActivity activity = openLiveness();

        assertEquals("Bereit?", activity.binding.startBinding.headerTextView.getText().toString());
        // livenessProgressTv is the processing screen's title, so the second key is shown there.
        assertEquals("Einen Moment", ((TextView) activity.findViewById(R.id.livenessProgressTv)).getText().toString());
        // a null answer keeps the SDK's own string
        assertEquals(app.getString(R.string.livenssStart_promptText_getReady),
                activity.binding.startBinding.getReadyTextView.getText().toString());
    }
}
