/*
 * Drives the SDK's person database against a stub service that is started fresh for each test:
 * groups and people are created, pictures are uploaded and searched, and members are paged,
 * renamed and deleted. Each SDK method takes a callback, so call hands it an Outcome and blocks on
 * that Outcome's latch until onSuccess or onFailure fires. success adds the check that no failure
 * message came back. Calls made with a null callback have no latch to wait on, so replied watches
 * the main looper for their posted replies instead.
 */
package com.ralnevio.facesdk;

import android.Manifest;
import android.os.Looper;

import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.model.results.personDb.PageableItemList;
import com.ralnevio.facesdk.model.results.personDb.Person;
import com.ralnevio.facesdk.model.results.personDb.PersonGroup;
import com.ralnevio.facesdk.model.results.personDb.PersonImage;
import com.ralnevio.facesdk.model.results.personDb.SearchPerson;
import com.ralnevio.facesdk.request.personDb.EditGroupPersonsRequest;
import com.ralnevio.facesdk.request.personDb.ImageUpload;
import com.ralnevio.facesdk.request.personDb.SearchPersonRequest;
import com.ralnevio.stubs.FaceServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import static com.ralnevio.facesdk.FaceTestSupport.await;
import static com.ralnevio.facesdk.FaceTestSupport.draw;
import static com.ralnevio.facesdk.FaceTestSupport.jpeg;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonDatabaseTest {
    /**
     * Started in setUp and stopped in tearDown, so no test sees another test's groups or people.
     */
    private FaceServiceStub service;

    /**
     * Waits for one call's callback: the payload of onSuccess, or the message of onFailure.
     */
    private static final class Outcome<T> implements PersonDBCallback<T> {
        /**
         * Counted down by whichever callback fires, so await returns after a success or a failure.
         */
        final CountDownLatch latch = new CountDownLatch(1);
        T response;
        String failure;

        @Override
        public void onSuccess(T response) {
            this.response = response;
            latch.countDown();
        }

        @Override
        public void onFailure(String errorMessage) {
            failure = errorMessage;
            latch.countDown();
        }
    }

    /**
     * Makes no assertion on the outcome, which lets a test inspect an expected failure, as the
     * deleted-person lookup does.
     */
    private static <T> Outcome<T> call(Consumer<PersonDBCallback<T>> call) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        call.accept(outcome);
        await(outcome.latch);
        return outcome;
    }

    private static <T> T success(Consumer<PersonDBCallback<T>> call) throws InterruptedException {
        Outcome<T> outcome = call(call);
        assertNull(outcome.failure);
        return outcome.response;
    }

    private static ImageUpload upload(byte[] bytes) {
        ImageUpload upload = new ImageUpload();
        upload.setImageData(bytes);
        return upload;
    }

    @Before
    public void setUp() throws Exception {
        // Grants INTERNET on Robolectric's application shadow before the SDK makes any request to
        // the stub.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        service = new FaceServiceStub(0).start();
        FaceSDK.Instance().setServiceUrl(service.url());
    }

    @After
    public void tearDown() {
        // Clears the singleton's URL before the stub stops, so the SDK is not left pointing at a
        // stopped service.
        FaceSDK.Instance().setServiceUrl(null);
        service.stop();
    }

    @Test
    public void personInGroup_isFoundByAnotherPictureOfTheFace() throws Exception {
        IPersonDatabase db = FaceSDK.Instance().personDatabase();
        PersonGroup group = success(cb -> db.createGroup("staff", cb));
        Person ann = success(cb -> db.createPerson("Ann", new String[]{group.getId()}, cb));
        Person bob = success(cb -> db.createPerson("Bob", new String[]{group.getId()}, cb));
        assertEquals("Ann", ann.getName());
        assertArrayEquals(new String[]{group.getId()}, ann.getGroups());

        // The search picture below also uses 0 as draw's first argument, while Bob's picture uses
        // 1. At threshold 0.8 the test expects exactly one hit, and that hit is Ann.
        byte[] annPicture = jpeg(draw(0, 40, 40, 200));
        PersonImage image = success(cb -> db.addPersonImage(ann.getId(), upload(annPicture), cb));
        PersonDatabaseTest.<PersonImage>success(cb -> db.addPersonImage(bob.getId(), upload(jpeg(draw(1, 60, 60, 180))), cb));
        // Fetching the image by its id and the person's id must return exactly the uploaded JPEG
        // bytes.
        byte[] stored = success(cb -> db.getPersonImageById(image.getId(), ann.getId(), cb));
        assertArrayEquals(annPicture, stored);

        SearchPersonRequest search = new SearchPersonRequest();
        search.setImageUpload(upload(jpeg(draw(0, 110, 80, 160))));
        search.setGroupIdsForSearch(new String[]{group.getId()});
        search.setThreshold(0.8f);
        List<SearchPerson> found = success(cb -> db.searchPerson(search, cb));
        assertEquals(1, found.size());
        assertEquals(ann.getId(), found.get(0).getId());
        assertEquals(image.getId(), found.get(0).getImages().get(0).getId());
        assertTrue(found.get(0).getImages().get(0).getSimilarity() > 0.9f);
    }

    @Test
    public void groupMembers_pages_update_delete() throws Exception {
        IPersonDatabase db = FaceSDK.Instance().personDatabase();
        PersonGroup group = success(cb -> db.createGroup("visitors", cb));
        Person cy = success(cb -> db.createPerson("Cy", cb));
        Person di = success(cb -> db.createPerson("Di", cb));
        EditGroupPersonsRequest edit = new EditGroupPersonsRequest();
        edit.setPersonIdsToAdd(new String[]{cy.getId(), di.getId()});
        assertNull(PersonDatabaseTest.<Void>success(cb -> db.editPersonsInGroup(group.getId(), edit, cb)));

        // Two members at one per page give two pages. Page 2 therefore holds Di, who was added
        // second.
        PageableItemList<Person> second = success(cb -> db.getPersonsInGroupForPage(group.getId(), 2, 1, cb));
        assertEquals(2, second.getTotalPages());
        assertEquals(di.getId(), second.getItemsList().get(0).getId());

        cy.setName("Cyd");
        assertNull(PersonDatabaseTest.<Void>success(cb -> db.updatePerson(cy, cb)));
        assertEquals("Cyd", PersonDatabaseTest.<Person>success(cb -> db.getPerson(cy.getId(), cb)).getName());
        assertNull(PersonDatabaseTest.<Void>success(cb -> db.deletePerson(cy.getId(), cb)));
        // Uses call rather than success, because a lookup of the deleted person is expected to
        // fail with a message that names the person's id.
        Outcome<Person> deleted = call(cb -> db.getPerson(cy.getId(), cb));
        assertNull(deleted.response);
        assertEquals("person " + cy.getId() + " not found", deleted.failure);

        // without a callback the calls still go through, and their replies are dropped quietly
        db.createPerson("Ed", null);
        // Runs the dropped reply on the main thread before the next step, so a null callback must
        // not throw there.
        replied();
        db.deletePerson(di.getId(), null);
        replied();
        // The group ends empty: Cy was deleted earlier, Di has just been deleted, and Ed was
        // created without being added to any group.
        PageableItemList<Person> left = success(cb -> db.getPersonsInGroupForPage(group.getId(), 1, 10, cb));
        assertEquals(0, left.getItemsList().size());
    }

    /** Waits for a call's reply to be posted to the main thread, then runs it there. */
    private static void replied() throws InterruptedException {
        // Allows a reply up to 15 seconds to be posted before the test fails.
        long end = System.currentTimeMillis() + 15000;
        // An idle looper means nothing has been posted yet, so the loop sleeps and looks again.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // Runs the posted reply, and any callback it invokes, on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
