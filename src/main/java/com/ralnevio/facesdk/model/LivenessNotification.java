package com.ralnevio.facesdk.model;

import com.ralnevio.facesdk.enums.LivenessProcessStatus;
import com.ralnevio.facesdk.model.results.LivenessResponse;

/**
 * A step of a liveness session reported to the app while the session runs.
 */
public final class LivenessNotification {
    private final LivenessProcessStatus status;
    /** The response known at that step; null before any result */
    private final LivenessResponse response;

    private LivenessNotification(Builder builder) {
        this.status = builder.status;
        this.response = builder.response;
    }

    public LivenessProcessStatus getStatus() {
        return status;
    }

    public LivenessResponse getResponse() {
        return response;
    }

    public static class Builder {
        private LivenessProcessStatus status;
        private LivenessResponse response;

        public LivenessNotification.Builder create(LivenessProcessStatus status, LivenessResponse response) {
            this.status = status;
            this.response = response;
            return this;
        }

        public LivenessNotification build() {
            return new LivenessNotification(this);
        }
    }
}
