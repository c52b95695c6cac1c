package com.ralnevio.facesdk.api;

/**
 * Receives stage changes, frames and images, each with the public key, plus a reset.
 */
public interface FrameSink {
    void onStageChanged(byte[] frame, int targetSector);
    void submitVideoFrame(byte[] frame, String publicKey);
    void submitFrame(String base64Image, byte[] frame, String publicKey);
    void submitImage(byte[] image, String publicKey);
    void reset();
}
