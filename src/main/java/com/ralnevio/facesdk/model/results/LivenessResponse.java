package com.ralnevio.facesdk.model.results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

/**
 * Result of a liveness session. LivenessResultBuilder fills the fields.
 */
public final class LivenessResponse {
    String tag;
    String transactionId;
    /** Age estimated by the service; null when the reply has none */
    Integer estimatedAge;
    Bitmap[] bitmaps;
    LivenessStatus liveness = LivenessStatus.UNKNOWN;
    LivenessErrorException exception;

    LivenessResponse() {
    }

    public String getTag() {
        return tag;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Integer getEstimatedAge() {
        return estimatedAge;
    }

    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    public LivenessStatus getLiveness() {
        return liveness;
    }

    public LivenessErrorException getException() {
        return exception;
    }
}
