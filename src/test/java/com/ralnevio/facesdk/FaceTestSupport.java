package com.ralnevio.facesdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Simple faces drawn on a plain background for the face service stand-in, and a wait for
 * callbacks that come from a background thread or through the main looper.
 */
final class FaceTestSupport {
    private FaceTestSupport() {
    }

    /**
     * Face 0 is an oval with two eyes and a mouth; face 1 a square with one wide eye band low down.
     * x, y and size place the face, so one face can be shown in several pictures.
     */
    static Bitmap draw(int face, float x, float y, float size) {
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(235, 235, 235));
        return add(bitmap, face, x, y, size);
    }

    /**
     * Draws one more face on the bitmap.
     */
    static Bitmap add(Bitmap bitmap, int face, float x, float y, float size) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 150, 120));
        Paint dark = new Paint(Paint.ANTI_ALIAS_FLAG);
        dark.setColor(Color.rgb(30, 20, 20));
        if (face == 0) {
            canvas.drawOval(new RectF(x, y, x + size * 0.8f, y + size), paint);
            canvas.drawCircle(x + size * 0.25f, y + size * 0.38f, size * 0.07f, dark);
            canvas.drawCircle(x + size * 0.55f, y + size * 0.38f, size * 0.07f, dark);
            canvas.drawRect(x + size * 0.25f, y + size * 0.72f, x + size * 0.55f, y + size * 0.78f, dark);
        } else {
            canvas.drawRect(x, y, x + size, y + size, paint);
            canvas.drawRect(x, y + size * 0.6f, x + size, y + size * 0.85f, dark);
        }
        return bitmap;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!latch.await(50, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no callback in time", System.currentTimeMillis() < end);
        }
    }
}
