package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.model.LivenessNotification;

/**
 * Receives the steps of a running liveness session.
 */
public interface NotificationCallback {
    void onLivenessNotification(LivenessNotification notification);
}
