/*
 * Robolectric tests of face detection and matching against a local FaceServiceStub. setUp starts a
 * fresh stub and points the SDK's service URL at it; tearDown clears the URL and the interceptor
 * and stops the stub. detect and match turn the SDK's callbacks into a return value by waiting on
 * a one-count latch through FaceTestSupport.await, which also idles the main looper and fails
 * after 15 s. Pictures come from FaceTestSupport.draw, where x, y and size place a face, so one
 * face can appear in several pictures.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ralnevio.facesdk.detection.request.DetectFacesConfiguration;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.response.DetectFacesResponse;
import com.ralnevio.facesdk.enums.DetectFacesErrorCode;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.listener.NetworkInterceptorListener;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesComparedFacesPair;
import com.ralnevio.facesdk.model.results.matchfaces.MatchFacesResponse;
import com.ralnevio.facesdk.request.MatchFacesRequest;
import com.ralnevio.stubs.FaceServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static com.ralnevio.facesdk.FaceTestSupport.add;
import static com.ralnevio.facesdk.FaceTestSupport.await;
import static com.ralnevio.facesdk.FaceTestSupport.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceMatchingTest {
    /**
     * A new stub per test, so the transactions and failures of one test do not reach the next.
     */
    private FaceServiceStub service;

    @Before
    public void setUp() throws Exception {
        // an installed app holds the INTERNET permission its manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        service = new FaceServiceStub(0).start();
        FaceSDK.Instance().setServiceUrl(service.url());
    }

    @After
    public void tearDown() {
        // Clearing the URL and interceptor keeps the singleton's settings from leaking into other
        // test classes.
        FaceSDK.Instance().setServiceUrl(null);
        FaceSDK.Instance().setNetworkInterceptorListener(null);
        service.stop();
    }

    private DetectFacesResponse detect(DetectFacesRequest request) throws InterruptedException {
        // The one-element array lets the lambda hand the response out; the latch makes the test
        // wait until it is set.
        DetectFacesResponse[] result = new DetectFacesResponse[1];
        CountDownLatch latch = new CountDownLatch(1);
        FaceSDK.Instance().detectFaces(request, response -> {
            result[0] = response;
            latch.countDown();
        });
        await(latch);
        return result[0];
    }

    private MatchFacesResponse match(MatchFacesRequest request) throws InterruptedException {
        MatchFacesResponse[] result = new MatchFacesResponse[1];
        CountDownLatch latch = new CountDownLatch(1);
        FaceSDK.Instance().matchFaces(request, response -> {
            result[0] = response;
            latch.countDown();
        });
        await(latch);
        return result[0];
    }

    /**
     * Looks for the pair by image index in the given order; if no pair matches it returns null,
     * and unboxing that in a comparison throws a NullPointerException.
     */
    private static Float similarity(MatchFacesResponse response, int first, int second) {
        for (MatchFacesComparedFacesPair pair : response.getResults()) {
            if (pair.getFirst().getImageIndex() == first && pair.getSecond().getImageIndex() == second) {
                return pair.getSimilarity();
            }
        }
        return null;
    }

    @Test
    public void matchFaces_sameFaceHighSimilarity_otherFaceLow() throws Exception {
        List<String> requests = Collections.synchronizedList(new ArrayList<>());
        // Records the method and path of each outgoing request; the list is synchronized because
        // the callback writes to it while the test reads it.
        NetworkInterceptorListener interceptor = builder -> requests.add(builder.method() + " " + builder.url().getPath());
        FaceSDK.Instance().setNetworkInterceptorListener(interceptor);

        // Face 0 twice at different places and sizes, plus face 1, gives 3 × 2 / 2 = 3 compared
        // pairs.
        MatchFacesResponse response = match(new MatchFacesRequest(Arrays.asList(
                new MatchFacesImage(draw(0, 40, 40, 200), ImageType.PRINTED),
                new MatchFacesImage(draw(0, 120, 90, 150), ImageType.LIVE),
                new MatchFacesImage(draw(1, 60, 60, 180), ImageType.LIVE))));

        assertNull(response.getException());
        assertEquals(3, response.getDetections().size());
        assertEquals(1, response.getDetections().get(1).getFaces().size());
        assertEquals(3, response.getResults().size());
        // The same drawn face must score above 0.9 against itself, and different faces below 0.5.
        assertTrue(similarity(response, 0, 1) > 0.9f);
        assertTrue(similarity(response, 0, 2) < 0.5f);
        assertTrue(similarity(response, 1, 2) < 0.5f);
        // Detections and similarities all come from one POST, with no separate detect call.
        assertEquals(Collections.singletonList("POST /api/match"), requests);
    }

    @Test
    public void detectFaces_findsTheFace() throws Exception {
        // one trailing slash of the service URL is dropped
        FaceSDK.Instance().setServiceUrl(service.url() + "/");
        DetectFacesResponse response = detect(new DetectFacesRequest(draw(0, 40, 60, 200), "QualityFull"));

        assertNull(response.getError());
        assertEquals("QualityFull", response.getScenario());
        assertEquals(1, response.getDetections().size());
        // the oval spans x 40..200 and y 60..260
        assertRect(40, 60, 200, 260, response.getDetections().get(0).getFaceRect());
    }

    @Test
    public void detectFaces_byConfiguration_onlyCentralFace() throws Exception {
        // Face 0 at x 10, size 100 (centre x 50), and a second face 0 at x 150, size 120 (centre x
        // 198); in the 320-wide picture the second is 38 px from the centre and the first 110 px,
        // so only it is kept.
        Bitmap twoFaces = add(draw(0, 10, 100, 100), 0, 150, 100, 120);
        DetectFacesConfiguration configuration = new DetectFacesConfiguration();
        configuration.setOnlyCentralFace(true);
        DetectFacesResponse response = detect(new DetectFacesRequest(twoFaces, configuration));

        assertNull(response.getError());
        assertEquals(1, response.getDetections().size());
        assertRect(150, 100, 246, 220, response.getDetections().get(0).getFaceRect());
    }

    private static void assertRect(int left, int top, int right, int bottom, Rect face) {
        // Each edge may be off by up to 4 px; the message shows the rectangle that was found.
        assertTrue(face.toShortString(), Math.abs(face.left - left) <= 4 && Math.abs(face.right - right) <= 4
                && Math.abs(face.top - top) <= 4 && Math.abs(face.bottom - bottom) <= 4);
    }

    @Test
    public void detectFaces_refusedRequestsAndServiceError() throws Exception {
        // A null request, a null image and a null scenario are each refused before any network
        // call.
        assertEquals(DetectFacesErrorCode.REQUEST_FAILED, detect(null).getError().getErrorCode());
        assertEquals(DetectFacesErrorCode.REQUEST_FAILED, detect(new DetectFacesRequest(null, "QualityFull")).getError().getErrorCode());
        // The cast picks the scenario constructor rather than the configuration one.
        assertEquals(DetectFacesErrorCode.REQUEST_FAILED, detect(new DetectFacesRequest(draw(0, 40, 40, 200), (String) null)).getError().getErrorCode());

        // Size 0 draws nothing, because the pixel loops never run, so the picture is plain
        // background.
        DetectFacesResponse noFace = detect(new DetectFacesRequest(draw(0, 0, 0, 0), "QualityFull"));
        assertNotNull(noFace.getError());
        assertEquals(DetectFacesErrorCode.FACE_NOT_DETECTED, noFace.getError().getErrorCode());

        service.stop();
        // With the stub stopped, the call cannot reach the service.
        assertEquals(DetectFacesErrorCode.API_CALL_FAILED,
                detect(new DetectFacesRequest(draw(0, 40, 40, 200), "QualityFull")).getError().getErrorCode());
    }

    @Test
    public void matchFaces_refusedRequestAndImageWithoutFace() throws Exception {
        // A null match request fails as a whole, reported on the response's own exception.
        assertEquals(MatchFacesErrorCode.PROCESSING_FAILED, match(null).getException().getErrorCode());

        MatchFacesResponse response = match(new MatchFacesRequest(Arrays.asList(
                new MatchFacesImage(draw(0, 40, 40, 200), ImageType.PRINTED),
                new MatchFacesImage(draw(0, 0, 0, 0), ImageType.LIVE))));
        // An image without a face fails only its own detection entry, while the other image's
        // entry has no error.
        assertEquals(MatchFacesErrorCode.FACE_NOT_DETECTED, response.getDetections().get(1).getException().getErrorCode());
        assertNull(response.getDetections().get(0).getException());

        service.stop();
        response = match(new MatchFacesRequest(Arrays.asList(new MatchFacesImage(draw(0, 40, 40, 200), ImageType.LIVE))));
        // With the service down, the failure is on the response itself rather than on a detection.
        assertEquals(MatchFacesErrorCode.API_CALL_FAILED, response.getException().getErrorCode());
    }
}
