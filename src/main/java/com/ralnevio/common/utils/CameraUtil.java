package com.ralnevio.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Helpers for NV21 camera frames. The rotations turn the picture clockwise; a rotation by 90 or
 * 270 degrees of a width x height frame gives a height x width frame.
 */
public final class CameraUtil {

    private CameraUtil() {
    }

    /**
     * Decodes an NV21 frame into a bitmap, pixel by pixel (BT.601 colours).
     */
    public static Bitmap nv21toBitmap(byte[] nv21, int width, int height) {
        int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xFF;
                // V then U for each 2x2 block after the Y plane
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[chroma] & 0xFF) - 128, u = (nv21[chroma + 1] & 0xFF) - 128;
                colors[y * width + x] = Color.rgb(clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    public static byte[] rotateYUV420Degree90(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        // Output row r, column c takes the source pixel at row (height - 1 - c), column r.
        int i = 0;
        for (int r = 0; r < width; r++) {
            for (int c = 0; c < height; c++) {
                out[i++] = data[(height - 1 - c) * width + r];
            }
        }
        // The V/U pairs turn the same way on the half-size chroma grid.
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        for (int r = 0; r < halfWidth; r++) {
            for (int c = 0; c < halfHeight; c++) {
                int src = frameSize + (halfHeight - 1 - c) * width + 2 * r;
                out[i++] = data[src];
                out[i++] = data[src + 1];
            }
        }
        return out;
    }

    public static byte[] rotateYUV420Degree180(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        for (int i = 0; i < frameSize; i++) {
            out[i] = data[frameSize - 1 - i];
        }
        // The pairs are reversed in order, each keeping its V, U byte order.
        int pairs = frameSize / 4;
        for (int k = 0; k < pairs; k++) {
            int src = frameSize + 2 * (pairs - 1 - k);
            out[frameSize + 2 * k] = data[src];
            out[frameSize + 2 * k + 1] = data[src + 1];
        }
        return out;
    }

    public static byte[] rotateYUV420Degree270(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        // Output row r, column c takes the source pixel at row c, column (width - 1 - r).
        int i = 0;
        for (int r = 0; r < width; r++) {
            for (int c = 0; c < height; c++) {
                out[i++] = data[c * width + (width - 1 - r)];
            }
        }
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        for (int r = 0; r < halfWidth; r++) {
            for (int c = 0; c < halfHeight; c++) {
                int src = frameSize + c * width + 2 * (halfWidth - 1 - r);
                out[i++] = data[src];
                out[i++] = data[src + 1];
            }
        }
        return out;
    }
}
