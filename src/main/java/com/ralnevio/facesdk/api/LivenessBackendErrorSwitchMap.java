/*
 * Builds a static table that turns LivenessBackendErrorCode ordinals into the case numbers 1 to 19
 * for switch statements. The array is as long as the enum. Any constant not listed here, such as
 * UNDEFINED, keeps 0, which a switch on this table treats as no matching case. Each store sits in
 * its own try, so a NoSuchFieldError for one constant skips only that entry and leaves the rest of
 * the table intact.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.enums.LivenessBackendErrorCode;

abstract class LivenessBackendErrorSwitchMap {
    //region [Static Fields]
    static final int[] caseNumbers = new int[LivenessBackendErrorCode.values().length];

    static {
        // Numbers follow the listing order, not the enum's ordinals, so LOW_QUALITY gets 1
        // whatever its ordinal is.
        try {
            caseNumbers[LivenessBackendErrorCode.LOW_QUALITY.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.TRACK_BREAK.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.CLOSED_EYES_DETECTED.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.HIGH_ASYMMETRY.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.FACE_OVER_EMOTIONAL.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.SUNGLASSES_DETECTED.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.SMALL_AGE.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.HEADDRESS_DETECTED.ordinal()] = 8;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.MEDICINE_MASK_DETECTED.ordinal()] = 9;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.OCCLUSION_DETECTED.ordinal()] = 10;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.FOREHEAD_GLASSES_DETECTED.ordinal()] = 11;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.MOUTH_OPENED.ordinal()] = 12;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.ART_MASK_DETECTED.ordinal()] = 13;
        } catch (NoSuchFieldError unused) {
        }
        // NOT_MATCHED through WRONG_VIEW take 14 to 19; LivenessResultHolder gives all six the
        // same pair of retry hints.
        try {
            caseNumbers[LivenessBackendErrorCode.NOT_MATCHED.ordinal()] = 14;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.IMAGES_COUNT_LIMIT_EXCEEDED.ordinal()] = 15;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.ELECTRONIC_DEVICE_DETECTED.ordinal()] = 16;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.WRONG_GEO.ordinal()] = 17;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[LivenessBackendErrorCode.WRONG_OF.ordinal()] = 18;
        } catch (NoSuchFieldError unused) {
        }
        try {
            // WRONG_VIEW closes the table with 19; a constant added to the enum without its own
            // store here reads 0.
            caseNumbers[LivenessBackendErrorCode.WRONG_VIEW.ordinal()] = 19;
        } catch (NoSuchFieldError unused) {
        }
    }
    //endregion
}
