/*
 * Holds one camera frame with its capture metadata and turns it into a buffer an encoder can take.
 * getVideoData first rotates the bytes according to orientation and the front-camera flag. It then
 * repacks them with the Yuv420Util helper that matches colorFormat. The fields are read only when
 * getVideoData runs, so the constructor or the setters must fill them before that call.
 */
package com.ralnevio.common.video;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import com.ralnevio.common.utils.CameraUtil;
import com.ralnevio.common.utils.Yuv420Util;

public class VideoFrame {
    private byte[] data;
    private long presentationTime;
    private int orientation;
    private boolean isFrontCamera;
    private int width;
    private int height;
    /**
     * Compared against the MediaCodecInfo.CodecCapabilities color constants; a value matching none
     * of the four handled ones leaves the output unconverted.
     */
    private int colorFormat;

    public VideoFrame() {
    }

    public VideoFrame(byte[] data, long presentationTime, int orientation, boolean isFrontCamera, int width, int height, int colorFormat) {
        this.data = data;
        this.presentationTime = presentationTime;
        this.orientation = orientation;
        this.isFrontCamera = isFrontCamera;
        this.width = width;
        this.height = height;
        this.colorFormat = colorFormat;
    }

    public long getPresentationTime() {
        return presentationTime;
    }

    /**
     * A null presentation time is stored as 0 instead of failing when it is unboxed.
     */
    public void setPresentationTime(Long presentationTime) {
        this.presentationTime = presentationTime != null ? presentationTime : 0;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        isFrontCamera = frontCamera;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public byte[] getVideoData() {
        byte[] tmp = this.data;

        // Orientation 0 rotates by 270 degrees for the front camera and by 90 for the back camera,
        // 1 rotates by 180, and any other value keeps the original buffer.
        switch (orientation) {
            case 0:
                if (isFrontCamera) {
                    tmp = CameraUtil.rotateYUV420Degree270(data, getWidth(), getHeight());
                } else {
                    tmp = CameraUtil.rotateYUV420Degree90(data, getWidth(), getHeight());
                }
                break;
            case 1:
                tmp = CameraUtil.rotateYUV420Degree180(data, getWidth(), getHeight());
                break;
        }

        // NV21 uses 12 bits per pixel, so a 640x480 frame gives 640 * 480 * 12 / 8 = 460800 bytes.
        int size = this.width * this.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        final byte[] result = new byte[size];

        // Semi-planar and flexible formats go through Nv21ToYuv420SP; planar and packed-planar go
        // through Nv21ToI420.
        if (this.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            Yuv420Util.Nv21ToYuv420SP(tmp, result, width, height);
            tmp = result;
        } else if (this.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
            Yuv420Util.Nv21ToI420(tmp, result, width, height);
            tmp = result;
        } else if (this.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible) {
            // flexible format: fed as semi-planar, the layout encoders commonly read from a buffer
            Yuv420Util.Nv21ToYuv420SP(tmp, result, width, height);
            tmp = result;
        } else if (this.colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
            Yuv420Util.Nv21ToI420(tmp, result, width, height);
            tmp = result;
        }
        // When colorFormat matched no branch, this returns the rotated buffer, or the original
        // data for unrotated orientations, not the newly allocated array.
        return tmp;
    }
}
