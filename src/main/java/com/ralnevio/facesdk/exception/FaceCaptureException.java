/*
 * Checked exception that ends a face capture and holds only a FaceCaptureErrorCode;
 * FaceCaptureResponse carries it, and its message is null.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.FaceCaptureErrorCode;

public class FaceCaptureException extends Exception {
    private final FaceCaptureErrorCode errorCode;

    public FaceCaptureException(FaceCaptureErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public FaceCaptureErrorCode getErrorCode() {
        return errorCode;
    }
}
