package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;

/**
 * A liveness backend error; it carries the code and no message.
 */
public class LivenessBackendException extends Exception {
    private final LivenessBackendErrorCode errorCode;

    public LivenessBackendException(LivenessBackendErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public LivenessBackendErrorCode getErrorCode() {
        return errorCode;
    }
}
