package com.ralnevio.common.utils;

/**
 * Converts NV21 frames (a Y plane followed by interleaved V/U pairs) to the YUV 4:2:0 layouts
 * that video encoders take. All arrays hold width * height * 3 / 2 bytes.
 */
public final class Yuv420Util {

    private Yuv420Util() {
    }

    /**
     * NV21 to NV12 (COLOR_FormatYUV420SemiPlanar): the Y plane, then interleaved U/V pairs.
     */
    public static void Nv21ToYuv420SP(byte[] nv21, byte[] yuv420sp, int width, int height) {
        int frameSize = width * height;
        System.arraycopy(nv21, 0, yuv420sp, 0, frameSize);
        int chromaSize = frameSize / 2;
        for (int i = 0; i < chromaSize; i += 2) {
            yuv420sp[frameSize + i] = nv21[frameSize + i + 1];
            yuv420sp[frameSize + i + 1] = nv21[frameSize + i];
        }
    }

    /**
     * NV21 to I420 (COLOR_FormatYUV420Planar): the Y plane, then the U plane, then the V plane.
     */
    public static void Nv21ToI420(byte[] nv21, byte[] i420, int width, int height) {
        int frameSize = width * height;
        System.arraycopy(nv21, 0, i420, 0, frameSize);
        int quarter = frameSize / 4;
        for (int i = 0; i < quarter; i++) {
            i420[frameSize + i] = nv21[frameSize + 2 * i + 1];
            i420[frameSize + quarter + i] = nv21[frameSize + 2 * i];
        }
    }
}
