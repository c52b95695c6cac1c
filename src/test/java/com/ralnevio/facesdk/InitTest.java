/*
 * Robolectric tests of FaceSDK init and deinit. The init helper registers a callback that stores
 * success and error in the shared result array and counts down a latch. It returns the latch, so a
 * test can either wait on it or check whether the callback already ran. tearDown deinitializes so
 * each test starts uninitialized.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.ralnevio.facesdk.enums.InitErrorCode;
import com.ralnevio.facesdk.exception.InitException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.ralnevio.facesdk.FaceTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Index 0 holds the success flag and index 1 the error; each callback overwrites both, so a
     * test reads them right after the call it checks.
     */
    private final Object[] result = new Object[2];

    @After
    public void tearDown() {
        FaceSDK.Instance().deinit();
    }

    private CountDownLatch init(Context context) {
        CountDownLatch latch = new CountDownLatch(1);
        FaceSDK.Instance().init(context, (success, error) -> {
            result[0] = success;
            result[1] = error;
            latch.countDown();
        });
        return latch;
    }

    @Test
    public void init_startsTheCore_deinitTearsItDown() throws Exception {
        await(init(RuntimeEnvironment.getApplication()));
        assertEquals(true, result[0]);
        assertNull(result[1]);
        assertTrue(FaceSDK.Instance().isInitialized());
        // once initialized, init reports success without starting the core again
        result[0] = null;
        // A count of 0 straight after init returns shows the callback ran synchronously, without
        // starting the core again.
        assertEquals(0, init(RuntimeEnvironment.getApplication()).getCount());
        assertEquals(true, result[0]);

        assertTrue(FaceSDK.Instance().deinit());
        assertFalse(FaceSDK.Instance().isInitialized());
        // deinit reports true only when it tore something down, and false on the second call.
        assertFalse(FaceSDK.Instance().deinit());

        // the core session was released, so the core starts again
        await(init(RuntimeEnvironment.getApplication()));
        assertEquals(true, result[0]);
    }

    @Test
    public void init_errors() throws Exception {
        // A null context fails through the callback instead of throwing.
        await(init(null));
        assertEquals(false, result[0]);
        assertEquals(InitErrorCode.CONTEXT_IS_NULL, ((InitException) result[1]).getErrorCode());

        // the first init is held while it reads the resource; a second one meanwhile is refused
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The wrapper's getAssets signals the test, then blocks for up to 10 s until released, and
        // only then delegates to the real assets.
        Context slow = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                reading.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.getAssets();
            }
        };
        CountDownLatch first = init(slow);
        // Waiting until the first init is inside getAssets makes sure the second call overlaps it.
        assertTrue(reading.await(10, TimeUnit.SECONDS));
        // The refused second call's callback fills result before the first init completes.
        await(init(RuntimeEnvironment.getApplication()));
        assertEquals(false, result[0]);
        assertEquals(InitErrorCode.IN_PROGRESS_ALREADY, ((InitException) result[1]).getErrorCode());
        // Releasing the first init lets it finish, and its callback then overwrites result with
        // success.
        release.countDown();
        await(first);
        assertEquals(true, result[0]);
        assertTrue(FaceSDK.Instance().isInitialized());
    }
}
