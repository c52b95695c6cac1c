package com.ralnevio.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.ralnevio.common.Camera2Fragment;
import com.ralnevio.face.core.RNFaceCorePackage;
import com.ralnevio.facesdk.FaceSDK;
import com.ralnevio.facesdk.IPersonDatabase;
import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.model.results.FaceCaptureResponse;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.model.results.personDb.Person;
import com.ralnevio.facesdk.model.results.personDb.PersonGroup;
import com.ralnevio.facesdk.model.results.personDb.PersonImage;
import com.ralnevio.facesdk.model.results.personDb.SearchPerson;
import com.ralnevio.facesdk.request.MatchFacesRequest;
import com.ralnevio.facesdk.request.personDb.ImageUpload;
import com.ralnevio.facesdk.request.personDb.SearchPersonRequest;
import com.ralnevio.stubs.FaceServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app does with the SDK, and no more, printing what comes back. The device is Robolectric's:
 * a front camera whose preview callback gets the frames a person in front of it would give, the
 * liveness core and the face service are the stand-ins of stubs/. Run it with
 * {@code mvn -B test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.CAMERA);
        FaceServiceStub service = new FaceServiceStub(0).start();

        FaceSDK sdk = FaceSDK.Instance();
        sdk.setServiceUrl(service.url());
        System.out.println("init: " + await(done -> sdk.init(app, (ok, error) -> done.accept(ok ? "ok" : error.getErrorCode()))));

        MatchFacesResponse match = await(done -> sdk.matchFaces(new MatchFacesRequest(Arrays.asList(
                new MatchFacesImage(face(40, 40, 200), ImageType.PRINTED),
                new MatchFacesImage(face(100, 80, 150), ImageType.LIVE))), done::accept));
        System.out.println("match: similarity " + match.getResults().get(0).getSimilarity());

        DetectFacesResponse detect = await(done -> sdk.detectFaces(new DetectFacesRequest(face(40, 60, 200), "QualityFull"), done::accept));
        System.out.println("detect: face at " + detect.getDetections().get(0).getFaceRect().toShortString());

        IPersonDatabase db = sdk.personDatabase();
        PersonGroup group = await(done -> db.createGroup("staff", callback(done)));
        Person ann = await(done -> db.createPerson("Ann", new String[]{group.getId()}, callback(done)));
        PersonImage image = await(done -> db.addPersonImage(ann.getId(), upload(face(40, 40, 200)), callback(done)));
        SearchPersonRequest search = new SearchPersonRequest();
        search.setImageUpload(upload(face(110, 80, 160)));
        search.setGroupIdsForSearch(new String[]{group.getId()});
        List<SearchPerson> found = await(done -> db.searchPerson(search, callback(done)));
        System.out.println("person database: " + found.get(0).getName() + " found in " + group.getName()
                + " by another picture, image " + image.getId() + ", similarity " + found.get(0).getImages().get(0).getSimilarity());

        FaceCaptureResponse capture = await(done -> {
            sdk.presentFaceCaptureActivity(app, done::accept);
            Activity screen = openScreen();
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                showFace(screen, 0, 0);
            }
        });
        System.out.println("capture: " + (capture.getException() == null ? "face image "
                + capture.getImage().getBitmap().getWidth() + "x" + capture.getImage().getBitmap().getHeight()
                : capture.getException().getErrorCode()));

        AtomicReference<LivenessProcessStatus> status = new AtomicReference<>();
        LivenessResponse liveness = await(done -> {
            sdk.startLiveness(app, done::accept, notification -> {
                status.set(notification.getStatus());
                System.out.println("liveness: " + notification.getStatus());
            });
            Activity screen = openScreen();
            screen.findViewById(R.id.startBtn).performClick();
            // the person holds still in the oval, turns the head where the screen's arrow points
            // when asked to (the stand-in service tells which sector that is), and looks back
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                boolean turn = status.get() == LivenessProcessStatus.TURN_HEAD;
                double angle = turn ? Math.toRadians(service.targetSectors(service.lastTransactionId())[0] * 45) : 0;
                showFace(screen, turn ? (float) Math.cos(angle) * 0.16f : 0, turn ? (float) -Math.sin(angle) * 0.16f : 0);
            }
        });
        System.out.println("liveness: " + liveness.getLiveness() + (liveness.getException() == null ? ""
                : " " + liveness.getException().getErrorCode()));

        // a React Native host registers the package, which creates the module
        RNFaceCorePackage reactPackage = new RNFaceCorePackage();
        System.out.println("React Native module: " + reactPackage.createNativeModules(new ReactApplicationContext(app)).get(0).getName());

        sdk.deinit();
        sdk.setServiceUrl(null);
        service.stop();
    }

    /** Something the host waits for: the value the SDK hands to done. */
    private interface Call<T> {
        void start(Consumer<T> done) throws Exception;
    }

    /** Starts the call, runs the app's main thread until the SDK answers, and returns the answer. */
    private static <T> T await(Call<T> call) throws Exception {
        AtomicReference<T> answer = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        call.start(value -> {
            answer.set(value);
            latch.countDown();
        });
        long end = System.currentTimeMillis() + 20000;
        while (!latch.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer");
            }
        }
        return answer.get();
    }

    private static <T> PersonDBCallback<T> callback(Consumer<T> done) {
        return new PersonDBCallback<T>() {
            @Override
            public void onSuccess(T response) {
                done.accept(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        };
    }

    /**
     * Follows the SDK through the permission screen to its camera screen, as Android would. The
     * device has a front camera turned by 270 degrees, set up anew for each screen: Robolectric's
     * camera keeps the display orientation a screen set as the sensor's.
     */
    private Activity openScreen() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = null;
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Gives the camera's preview callback one NV21 frame: a bright oval face on grey, in the middle
     * of the upright picture shifted by dx, dy (shares of its width and height), then lets 100 ms
     * pass.
     */
    private static void showFace(Activity screen, float dx, float dy) throws InterruptedException {
        Camera2Fragment fragment = (Camera2Fragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("cameraFragmentTag");
        int width = fragment.getFrameWidth(), height = fragment.getFrameHeight();
        // the front camera's frame is turned by 270 degrees: upright x is its row, y its column from the right
        float cx = height * (0.5f + dx), cy = width * (0.5f + dy), rx = height * 0.27f, ry = width * 0.28f;
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float ux = (y - cx) / rx, uy = (width - x - cy) / ry;
                nv21[y * width + x] = (byte) (ux * ux + uy * uy <= 1 ? 200 : 100);
            }
        }
        Camera camera = ReflectionHelpers.getField(fragment, "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A picture of a face: an oval with two eyes and a mouth, drawn pixel by pixel. */
    private static Bitmap face(float x, float y, float size) {
        int[] pixels = new int[320 * 320];
        for (int py = 0; py < 320; py++) {
            for (int px = 0; px < 320; px++) {
                float u = (px - x) / size, v = (py - y) / size;
                float ox = (u - 0.4f) / 0.4f, oy = (v - 0.5f) / 0.5f;
                boolean eye = Math.hypot(u - 0.25f, v - 0.38f) < 0.07f || Math.hypot(u - 0.55f, v - 0.38f) < 0.07f;
                boolean mouth = u >= 0.25f && u < 0.55f && v >= 0.72f && v < 0.78f;
                pixels[py * 320 + px] = ox * ox + oy * oy > 1 ? Color.rgb(235, 235, 235)
                        : eye || mouth ? Color.rgb(30, 20, 20) : Color.rgb(200, 150, 120);
            }
        }
        return Bitmap.createBitmap(pixels, 320, 320, Bitmap.Config.ARGB_8888);
    }

    private static ImageUpload upload(Bitmap picture) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        ImageUpload upload = new ImageUpload();
        upload.setImageData(jpeg.toByteArray());
        return upload;
    }
}
