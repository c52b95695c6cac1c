/*
 * Turns a LivenessResult into a LivenessResponse and derives two follow-ups from it: which retry
 * hints to show, and whether the outcome is conclusive. getRetryHints maps the backend error code
 * under the response's exception to string resource IDs. isConclusive checks the status and the
 * top-level error code.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.R;
import com.ralnevio.facesdk.enums.LivenessErrorCode;
import com.ralnevio.facesdk.enums.LivenessStatus;
import com.ralnevio.facesdk.exception.LivenessBackendException;
import com.ralnevio.facesdk.exception.LivenessErrorException;
import com.ralnevio.facesdk.model.results.LivenessResponse;
import com.ralnevio.facesdk.model.results.LivenessResultBuilder;

public final class LivenessResultHolder {
    //region [Constructors]
    public LivenessResultHolder(String transactionId, String tag, LivenessResult result, Bitmap[] resultConfidenceMask, Integer resultInterocularDistance) {
        // result must not be null, since its status and error are read directly.
        response = new LivenessResultBuilder().withResult(transactionId, tag, result.getStatus(), resultInterocularDistance, result.getError(), resultConfidenceMask).getResponse();
    }
    //endregion

    //region [Fields]
    private final LivenessResponse response;
    //endregion

    //region [Getters]
    public final LivenessResponse getResponse() {
        return response;
    }
    //endregion

    //region [Methods]
    public final int[] getRetryHints() {
        // Returns null when there is no exception, no backend error beneath it, or a code outside
        // the listed cases.
        LivenessErrorException exception = response.getException();
        if (exception == null)
            return null;

        LivenessBackendException backendError = exception.getUnderlyingException();
        if (backendError == null)
            return null;

        int[] result;
        // Each case yields environment hint IDs, subject hint IDs, or both; for example
        // TRACK_BREAK gives the environment hint alone, while UNDEFINED or WRONG_GEO give both,
        // environment first.
        switch (backendError.getErrorCode()) {
            case UNDEFINED:
                result = new int[] { R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject };
                break;

            case NOT_MATCHED:
            case IMAGES_COUNT_LIMIT_EXCEEDED:
            case ELECTRONIC_DEVICE_DETECTED:
            case WRONG_GEO:
            case WRONG_OF:
            case WRONG_VIEW:
                result = new int[] { R.string.livenessRetry_text_environment, R.string.livenessRetry_text_subject };
                break;

            case SMALL_AGE:
                result = new int[] { R.string.livenessRetry_text_subject };
                break;

            case TRACK_BREAK:
            case LOW_QUALITY:
                result = new int[] { R.string.livenessRetry_text_environment };
                break;

            // Attributes of the face itself, such as masks, glasses or closed eyes, point only to
            // the subject hint.
            case MEDICINE_MASK_DETECTED:
            case HEADDRESS_DETECTED:
            case FOREHEAD_GLASSES_DETECTED:
            case OCCLUSION_DETECTED:
            case MOUTH_OPENED:
            case ART_MASK_DETECTED:
            case SUNGLASSES_DETECTED:
            case FACE_OVER_EMOTIONAL:
            case CLOSED_EYES_DETECTED:
            case HIGH_ASYMMETRY:
                result = new int[] { R.string.livenessRetry_text_subject };
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    public final boolean isConclusive() {
        // True when liveness passed, or when the call failed with API_CALL_FAILED or NO_LICENSE;
        // any other exception, including a backend rejection, is not conclusive.
        return response.getLiveness() == LivenessStatus.PASSED
                || (response.getException() != null
                 && (response.getException().getErrorCode() == LivenessErrorCode.API_CALL_FAILED
                  || response.getException().getErrorCode() == LivenessErrorCode.NO_LICENSE));
    }
    //endregion
}
