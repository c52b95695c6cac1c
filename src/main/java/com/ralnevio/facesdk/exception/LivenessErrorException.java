/*
 * Checked exception carried by LivenessResponse, holding a LivenessErrorCode, an optional message
 * and an optional LivenessBackendException.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.LivenessErrorCode;

/**
 * The underlying exception is the backend error the liveness call failed with, if there was one.
 */
public class LivenessErrorException extends Exception {
    private final LivenessErrorCode errorCode;
    private final LivenessBackendException underlyingException;

    /**
     * Both shorter constructors pass null for what they leave out, so getMessage and
     * getUnderlyingException can return null.
     */
    public LivenessErrorException(LivenessErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public LivenessErrorException(LivenessErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    /**
     * The backend exception is kept in a field rather than passed as the cause, so getCause stays
     * null.
     */
    public LivenessErrorException(LivenessErrorCode errorCode, String message, LivenessBackendException underlyingException) {
        super(message);
        this.errorCode = errorCode;
        this.underlyingException = underlyingException;
    }

    public LivenessErrorCode getErrorCode() {
        return errorCode;
    }

    public LivenessBackendException getUnderlyingException() {
        return underlyingException;
    }
}
