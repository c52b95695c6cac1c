/*
 * Checked exception that carries only an integer error code, read back with getErrorCode.
 */
package com.ralnevio.facesdk.api;

final class ErrorCodeException extends Exception {
    public ErrorCodeException(int errorCode) {
        this.errorCode = errorCode;
    }

    private final int errorCode;

    public final int getErrorCode()
    {
        return errorCode;
    }
}
