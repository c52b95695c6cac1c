package com.ralnevio.facesdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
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
        int[] pixels = new int[320 * 320];
        Arrays.fill(pixels, Color.rgb(235, 235, 235));
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, 320, 0, 0, 320, 320);
        return add(bitmap, face, x, y, size);
    }

    /**
     * Draws one more face on the bitmap, pixel by pixel.
     */
    static Bitmap add(Bitmap bitmap, int face, float x, float y, float size) {
        int skin = Color.rgb(200, 150, 120), dark = Color.rgb(30, 20, 20);
        for (int py = (int) y; py < Math.min(y + size, bitmap.getHeight()); py++) {
            for (int px = (int) x; px < Math.min(x + size, bitmap.getWidth()); px++) {
                float u = (px - x) / size, v = (py - y) / size;
                int color = bitmap.getPixel(px, py);
                if (face == 0) {
                    float ox = (u - 0.4f) / 0.4f, oy = (v - 0.5f) / 0.5f;
                    if (ox * ox + oy * oy <= 1) {
                        boolean eye = Math.hypot(u - 0.25f, v - 0.38f) < 0.07f || Math.hypot(u - 0.55f, v - 0.38f) < 0.07f;
                        boolean mouth = u >= 0.25f && u < 0.55f && v >= 0.72f && v < 0.78f;
                        color = eye || mouth ? dark : skin;
                    }
                } else {
                    color = v >= 0.6f && v < 0.85f ? dark : skin;
                }
                bitmap.setPixel(px, py, color);
            }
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
