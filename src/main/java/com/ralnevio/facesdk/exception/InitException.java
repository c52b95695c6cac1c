/*
 * Checked exception for a failed initialization that holds only an InitErrorCode and no message.
 */
package com.ralnevio.facesdk.exception;

import com.ralnevio.facesdk.enums.InitErrorCode;

public class InitException extends Exception {
    private final InitErrorCode errorCode;

    public InitException(InitErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public InitErrorCode getErrorCode() {
        return errorCode;
    }
}
