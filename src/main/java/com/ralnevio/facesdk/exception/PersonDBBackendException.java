package com.ralnevio.facesdk.exception;

/**
 * A person database error: the reply's "status_code", with its "msg" as the message.
 */
public class PersonDBBackendException extends Exception {
    private final int errorCode;

    public PersonDBBackendException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
