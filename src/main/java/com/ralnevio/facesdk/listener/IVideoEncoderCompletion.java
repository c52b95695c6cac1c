package com.ralnevio.facesdk.listener;

public interface IVideoEncoderCompletion {
    /**
     * Called after the liveness video upload; success is true for a 2xx reply.
     */
    void onVideoRecorded(String transactionId, boolean success);
}
