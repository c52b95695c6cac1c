package com.ralnevio.facesdk.api;

/**
 * Receives stage changes, frames and images, each tagged, plus a reset.
 */
public interface FrameSink {
    void onStageChanged(byte[] frame, int targetSector);
    void submitVideoFrame(byte[] frame, String tag);
    void submitFrame(String base64Image, byte[] frame, String publicKey);
    void submitImage(byte[] image, String tag);
    void reset();
}
