/*
 * Ways a detect faces request can fail, carried by DetectFacesErrorException.
 */
package com.ralnevio.facesdk.enums;

public enum DetectFacesErrorCode {
    REQUEST_FAILED,
    API_CALL_FAILED,
    FACE_NOT_DETECTED,
    NO_LICENSE,
    IS_NOT_INITIALIZED,
    COMMAND_IS_NOT_SUPPORTED,
    COMMAND_PARAMS_READ_ERROR,
    PROCESSING_FAILED
}
