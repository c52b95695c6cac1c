package com.ralnevio.facesdk.enums;

public enum InitErrorCode {
    CONTEXT_IS_NULL,
    IN_PROGRESS_ALREADY,
    /** The liveness core could not be loaded. */
    MISSING_CORE,
    /** The core answered its init call with a failure code. */
    INTERNAL_CORE_ERROR
}
