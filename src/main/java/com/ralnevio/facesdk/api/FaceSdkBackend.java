package com.ralnevio.facesdk.api;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Backend entry point. Building it starts a core session from resources loaded through the
 * context.
 */
public final class FaceSdkBackend implements ApiMarker {
    //region [Constructors]
    public FaceSdkBackend(Context context) {
        CoreSessionManager.initSession(ResourceLoader.loadResourceBytes(context));
    }
    //endregion

    //region [Fields]
    private boolean initialized;
    //endregion

    //region [Getters]
    public final boolean isInitialized() {
        return initialized;
    }
    //endregion

    //region [Setters]
    public final void markInitialized() {
        initialized = true;
    }
    //endregion

    //region [Methods]
    public final DetectorResponse createSession() {
        // Delegates to CoreSessionManager.abortSession.
        return CoreSessionManager.abortSession();
    }

    public final DetectorResponse createSessionFromBuffer(ByteBuffer buffer, String tag) {
        // ByteBuffer.array() needs an array-backed buffer, because direct and read-only buffers
        // throw. The whole backing array is passed, ignoring position and limit.
        return CoreSessionManager.processFrame(buffer.array(), tag);
    }

    /**
     * Passes all arguments through unchanged to CoreSessionManager.startSession. The boxed
     * thresholds may be null.
     */
    public final DetectorResponse createSessionWithParams(LivenessRawResponse rawResponse,
                                        int numFrames,
                                        int width,
                                        int height,
                                        int requestNum,
                                        int desiredNum,
                                        float iouThr,
                                        float videoClipMatchLimit,
                                        Float livenessStableScoreThr,
                                        Integer frameSequenceThr,
                                        Float matchingScoreThr,
                                        Integer minValidFaces,
                                        Float sameUserCertitudeThr)
    {
        // A new session lifts the stop that markInitialized set on the previous one, so a retry
        // is fed frames again.
        initialized = false;
        return CoreSessionManager.startSession(
            rawResponse,
            numFrames,
            width,
            height,
            requestNum,
            desiredNum,
            iouThr,
            videoClipMatchLimit,
            livenessStableScoreThr,
            frameSequenceThr,
            matchingScoreThr,
            minValidFaces,
            sameUserCertitudeThr);
    }
    //endregion
    
}
