package com.ralnevio.facesdk.api;

/**
 * Maps a non-zero match backend code (a detection "status", a pair "errorCode" or the reply "code")
 * to the 1..11 codes MatchFacesResponseParser turns into MatchFacesErrorCode. The backend codes 1 to
 * 10 are those codes already: 1 image empty, 2 face not detected, 3 landmarks not detected, 4 face
 * aligner failed, 6 no license, 10 images count limit exceeded; 5, 7, 8 and 9 are processing
 * failures. Any other code gives 11, also a processing failure.
 */
abstract class ErrorIndexMapper {
    static int toCode(int backendCode) {
        if (backendCode >= 1 && backendCode <= 10) {
            return backendCode;
        }
        return 11;
    }
}
