/*
 * Builds two static lookup tables that turn enum ordinals into small case numbers for switch
 * statements. caseNumbers gives five DetectFacesBackendErrorCode constants the numbers 1 to 5,
 * placed by ordinal, and every other ordinal stays 0. Each store sits in its own try, so a
 * NoSuchFieldError for one constant skips only that entry.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.enums.DetectFacesBackendErrorCode;

abstract class DetectFacesBackendErrorSwitchMap {
    // region [Static Fields]
    static final int[] caseNumbers = new int[DetectFacesBackendErrorCode.values().length];
    // Lookup table for switches over the unboxed enum values
    static final int[] ordinalSwitchMap;

    static {
        try {
            caseNumbers[DetectFacesBackendErrorCode.FR_FACE_NOT_DETECTED.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[DetectFacesBackendErrorCode.FACER_NO_LICENSE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[DetectFacesBackendErrorCode.FACER_IS_NOT_INITIALIZED.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[DetectFacesBackendErrorCode.FACER_COMMAND_IS_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            caseNumbers[DetectFacesBackendErrorCode.FACER_COMMAND_PARAMS_READ_ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        // Sized by the length of the array CodeUtils.copyCodes(7) returns, and filled by fixed
        // index rather than by ordinal; for example index 6 holds 5 and index 1 holds 7.
        ordinalSwitchMap = new int[CodeUtils.copyCodes(7).length];
        try {
            ordinalSwitchMap[0] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalSwitchMap[2] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalSwitchMap[3] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalSwitchMap[4] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalSwitchMap[6] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalSwitchMap[5] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            ordinalSwitchMap[1] = 7;
        } catch (NoSuchFieldError unused) {
        }
    }
    // endregion
}
