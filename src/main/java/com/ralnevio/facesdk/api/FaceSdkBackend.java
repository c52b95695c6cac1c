/*
 * Wraps the core liveness session. Construction loads resource bytes and initializes the session;
 * after that, startSession, processFrame and abortSession forward to CoreSessionManager. The
 * stopped flag is set by markStopped and cleared by each startSession, and callers can poll
 * isStopped to stop feeding frames.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import java.nio.ByteBuffer;

public final class FaceSdkBackend implements ApiMarker {
    //region [Constructors]
    public FaceSdkBackend(Context context) {
        // Resources are loaded and the core session is initialized once per backend instance,
        // before any session call.
        CoreSessionManager.initSession(ResourceLoader.loadResourceBytes(context));
    }
    //endregion

    //region [Fields]
    private boolean stopped;
    //endregion

    //region [Getters]
    public final boolean isStopped() {
        return stopped;
    }
    //endregion

    //region [Setters]
    public final void markStopped() {
        stopped = true;
    }
    //endregion

    //region [Methods]
    public final DetectorResponse abortSession() {
        return CoreSessionManager.abortSession();
    }

    public final DetectorResponse processFrame(ByteBuffer buffer, String params) {
        // buffer.array() needs an array-backed buffer, so a direct ByteBuffer throws
        // UnsupportedOperationException; the whole backing array is passed, ignoring position and
        // limit.
        return CoreSessionManager.processFrame(buffer.array(), params);
    }

    public final DetectorResponse startSession(LivenessRawResponse rawResponse,
                                        int frameWidth,
                                        int frameHeight,
                                        int rotationAngle,
                                        int displayBrightness,
                                        int batteryLevel,
                                        float fov,
                                        float focalLength,
                                        Float normalTimeout,
                                        Integer minBrightness,
                                        Float minHoldStillFraction,
                                        Integer messageQueueSize,
                                        Float holdStillNormalTimeout)
    {
        // A new session lifts the stop that markStopped set on the previous one, so a retry
        // is fed frames again.
        stopped = false;
        return CoreSessionManager.startSession(
            rawResponse,
            frameWidth,
            frameHeight,
            rotationAngle,
            displayBrightness,
            batteryLevel,
            fov,
            focalLength,
            normalTimeout,
            minBrightness,
            minHoldStillFraction,
            messageQueueSize,
            holdStillNormalTimeout);
    }
    //endregion
    
}
