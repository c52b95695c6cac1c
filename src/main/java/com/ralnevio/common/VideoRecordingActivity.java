package com.ralnevio.common;

import android.hardware.Camera;

import com.ralnevio.common.video.VideoEncoder;
import com.ralnevio.common.video.VideoFrame;

/**
 * A camera screen that can record its preview frames into a video.
 * <p>
 * The subclass opens the camera through {@link #cameraFragment}, creates {@link #videoEncoder}
 * when it wants a recording (typically when {@link #isStartRecording} is set), calls
 * {@link #setupVideoEncoderSettings()} and starts the encoder with its own completion callback.
 * Every frame it passes to {@link #addFrameToEncoder(byte[])} is then recorded until
 * {@link #completeVideoEncoder()}, which finishes the file and so calls that callback with the
 * video's path. A recording still running when the screen pauses is completed then, as the camera
 * closes.
 */
public abstract class VideoRecordingActivity extends CommonBaseActivity {
    protected Camera2Fragment cameraFragment;
    protected LocalizationCallbacks localizationCallback;
    protected VideoEncoder videoEncoder;
    /**
     * Why the recording ended, reported with the video: 0 default, 1 aborted (closed by the user),
     * 2 timeout, 3 inactive (the screen went to the background).
     */
    protected int videoStatus = 0;
    protected boolean isStartRecording;
    /**
     * The VideoFrame orientation of recorded frames: 0 turns the landscape camera frames upright
     * for a portrait screen (by 90 degrees for the back camera, 270 for the front one), 1 turns
     * them by 180 degrees, any other value keeps them as captured.
     */
    protected int startVideoOrientation;

    public int getVideoStatus() {
        return videoStatus;
    }

    /**
     * Sizes the video after the open camera's frames and {@link #startVideoOrientation}.
     */
    protected void setupVideoEncoderSettings() {
        videoEncoder.setVideoSettings(cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight(), startVideoOrientation);
    }

    /**
     * Records one NV21 preview frame while the encoder runs; otherwise does nothing.
     */
    protected void addFrameToEncoder(byte[] data) {
        VideoEncoder encoder = videoEncoder;
        if (encoder == null || !encoder.isEncoding() || data == null) {
            return;
        }
        boolean frontCamera = cameraFragment.getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        encoder.addFrame(new VideoFrame(data, System.nanoTime() / 1000, startVideoOrientation, frontCamera,
                cameraFragment.getFrameWidth(), cameraFragment.getFrameHeight(), encoder.getColorFormat()));
    }

    /**
     * Ends the running recording; the encoder's callback then gets the video. Does nothing when
     * nothing is being recorded.
     */
    protected void completeVideoEncoder() {
        VideoEncoder encoder = videoEncoder;
        if (encoder != null) {
            encoder.stopEncode();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        completeVideoEncoder();
    }
}
