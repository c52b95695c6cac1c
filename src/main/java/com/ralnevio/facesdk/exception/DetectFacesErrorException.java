/*
 * Checked exception for a failed detect faces request that pairs a DetectFacesErrorCode with a
 * message; DetectFacesResponse carries it as its error.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.DetectFacesErrorCode;

public class DetectFacesErrorException extends Exception {
    private final DetectFacesErrorCode errorCode;

    public DetectFacesErrorException(DetectFacesErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DetectFacesErrorCode getErrorCode() {
        return errorCode;
    }
}
