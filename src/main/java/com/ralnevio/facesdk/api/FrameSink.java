package com.ralnevio.facesdk.api;

/**
 * Receives camera rotation, frames and images, each tagged, plus a reset.
 */
public interface FrameSink {
    void setRotation(byte[] rotation, int cameraRotation);
    void submitVideoFrame(byte[] frame, String tag);
    void submitFrame(String tag, byte[] frame, String livenessApiResponse);
    void submitImage(byte[] image, String tag);
    void reset();
}
