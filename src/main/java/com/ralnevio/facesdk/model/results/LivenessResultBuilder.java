/*
 * Holds one LivenessResponse and replaces it on each with* call, so only the latest call's values
 * survive, and getResponse returns null before any call. withErrorResult builds on withException,
 * then adds the tag, transaction id and bitmaps, leaving the liveness status and estimated age as
 * the new object has them.
 */
package com.ralnevio.facesdk.model.results;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessErrorException;

public final class LivenessResultBuilder {
    private LivenessResponse response;

    public final LivenessResponse getResponse() {
        return response;
    }

    public final LivenessResultBuilder withException(LivenessErrorException exception) {
        response = new LivenessResponse();
        response.exception = exception;
        return this;
    }

    public final LivenessResultBuilder withErrorResult(String tag, String transactionId, LivenessErrorException exception, Bitmap[] bitmaps) {
        withException(exception);
        response.tag = tag;
        response.transactionId = transactionId;
        response.bitmaps = bitmaps;
        return this;
    }

    /**
     * Sets every field at once, including an exception that can sit beside a liveness status and
     * age.
     */
    public final LivenessResultBuilder withResult(String tag, String transactionId, LivenessStatus liveness, Integer estimatedAge, LivenessErrorException exception, Bitmap[] bitmaps) {
        response = new LivenessResponse();
        response.tag = tag;
        response.estimatedAge = estimatedAge;
        response.transactionId = transactionId;
        response.bitmaps = bitmaps;
        response.liveness = liveness;
        response.exception = exception;
        return this;
    }
}
