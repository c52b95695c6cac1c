package com.ralnevio.facesdk.enums;

/**
 * Errors the face detection backend reports, by the "code" of its reply.
 */
public enum DetectFacesBackendErrorCode {
    FR_FACE_NOT_DETECTED(2),
    FACER_NO_LICENSE(6),
    FACER_IS_NOT_INITIALIZED(7),
    FACER_COMMAND_IS_NOT_SUPPORTED(8),
    FACER_COMMAND_PARAMS_READ_ERROR(9);

    private final int value;

    DetectFacesBackendErrorCode(int value) {
        this.value = value;
    }

    /**
     * @return the constant for a backend code, or null for a code no constant carries
     */
    public static DetectFacesBackendErrorCode createValue(int value) {
        for (DetectFacesBackendErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
