/*
 * Keeps a paused flag for face detection and logs how long each phase lasted: pause logs the time
 * since the last resume, and resume the time since the last pause. The first interval is measured
 * from construction.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;

abstract class FaceDetectionModule {
    ApiMarker core;
    // Read and written on the main thread and the detection and abort workers.
    private volatile boolean paused = false;
    /**
     * Epoch milliseconds of the last pause, resume or construction.
     */
    private long lastTimestamp = System.currentTimeMillis();

    protected FaceDetectionModule(FaceSdkBackend core) {
        this.core = core;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        RegulaLog.d("Pause face detection module");
        RegulaLog.d(String.format("Core sleep time %s ms", System.currentTimeMillis() - lastTimestamp));
        lastTimestamp = System.currentTimeMillis();
        paused = true;
    }

    public void resume() {
        RegulaLog.d("Public resume face detector module");
        RegulaLog.d(String.format("Performance: Full process time %s ms", System.currentTimeMillis() - lastTimestamp));
        lastTimestamp = System.currentTimeMillis();
        paused = false;
    }
}
