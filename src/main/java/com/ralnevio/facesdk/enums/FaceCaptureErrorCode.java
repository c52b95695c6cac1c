/*
 * Reasons FaceCaptureException carries when a face capture fails or is cancelled.
 */
package com.ralnevio.facesdk.enums;

public enum FaceCaptureErrorCode {
    CANCEL,
    CAMERA_NOT_AVAILABLE,
    CAMERA_NO_PERMISSION,
    IN_PROGRESS_ALREADY,
    CONTEXT_IS_NULL,
    TIMEOUT,
    NOT_INITIALIZED,
    SESSION_START_FAILED
}
