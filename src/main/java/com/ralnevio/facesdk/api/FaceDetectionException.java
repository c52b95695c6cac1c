/*
 * A checked exception that carries an integer error code and an optional inner exception. The
 * match-faces parser maps the code through CodeUtils.toIndex.
 */
package com.ralnevio.facesdk.api;

final class FaceDetectionException extends Exception {
    private int errorCode;
    private Exception innerException;

    public FaceDetectionException() {
        // The no-argument form defaults to code 3, which the match-faces parser reports as
        // API_CALL_FAILED.
        errorCode = 3;
    }

    public FaceDetectionException(final int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setInnerException(Exception innerException) {
        this.innerException = innerException;
    }

    public final Exception getInnerException() {
        return innerException;
    }
}
