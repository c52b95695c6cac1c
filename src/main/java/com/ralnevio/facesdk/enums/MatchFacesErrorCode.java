/*
 * Ways a match faces request can fail, carried by MatchFacesException.
 */
package com.ralnevio.facesdk.enums;

public enum MatchFacesErrorCode {
    IMAGE_EMPTY,
    FACE_NOT_DETECTED,
    LANDMARKS_NOT_DETECTED,
    FACE_ALIGNER_FAILED,
    NO_LICENSE,
    IMAGES_COUNT_LIMIT_EXCEEDED,
    PROCESSING_FAILED,
    API_CALL_FAILED
}
