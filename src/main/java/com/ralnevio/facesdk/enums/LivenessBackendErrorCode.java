package com.ralnevio.facesdk.enums;

/**
 * Errors the liveness backend reports in the non-zero "code" of its reply. The codes it shares with
 * the match backend keep the match numbers (6 no license, 10 images count limit exceeded); the
 * liveness checks count from 101.
 */
public enum LivenessBackendErrorCode {
    UNDEFINED(-1),
    NO_LICENSE(6),
    LOW_QUALITY(101),
    TRACK_BREAK(102),
    CLOSED_EYES_DETECTED(103),
    HIGH_ASYMMETRY(104),
    FACE_OVER_EMOTIONAL(105),
    SUNGLASSES_DETECTED(106),
    SMALL_AGE(107),
    HEADDRESS_DETECTED(108),
    MEDICINE_MASK_DETECTED(109),
    OCCLUSION_DETECTED(110),
    FOREHEAD_GLASSES_DETECTED(111),
    MOUTH_OPENED(112),
    ART_MASK_DETECTED(113),
    NOT_MATCHED(114),
    IMAGES_COUNT_LIMIT_EXCEEDED(10),
    ELECTRONIC_DEVICE_DETECTED(115),
    WRONG_GEO(116),
    WRONG_OF(117),
    WRONG_VIEW(118);

    private final int value;

    LivenessBackendErrorCode(int value) {
        this.value = value;
    }

    /**
     * A code that no constant carries gives UNDEFINED, never null.
     */
    public static LivenessBackendErrorCode createValue(int value) {
        for (LivenessBackendErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return UNDEFINED;
    }
}
