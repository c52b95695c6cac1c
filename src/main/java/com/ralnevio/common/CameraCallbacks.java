package com.ralnevio.common;

/**
 * Implemented by the activity that hosts a {@link Camera2Fragment}.
 */
public interface CameraCallbacks {
    /**
     * Called on the main thread with every preview frame.
     *
     * @param data the frame in NV21, getFrameWidth() x getFrameHeight() of the fragment
     */
    void onFrame(byte[] data);

    /**
     * Called on the main thread once the camera was opened (or failed to open), after the preview
     * has been laid out, so the fragment's getters return the values of the open camera.
     *
     * @param success false when the camera could not be opened
     */
    void onCameraOpened(boolean success);
}
