/*
 * Checked exception for a failed match faces request that holds a MatchFacesErrorCode; the
 * one-argument constructor leaves the message null.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.MatchFacesErrorCode;

public class MatchFacesException extends Exception {
    private final MatchFacesErrorCode errorCode;

    public MatchFacesException(MatchFacesErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public MatchFacesException(MatchFacesErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MatchFacesErrorCode getErrorCode() {
        return errorCode;
    }
}
