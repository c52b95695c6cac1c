package com.ralnevio.facesdk.model.results;

import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.model.Image;

/**
 * Result of the face capture screen: the captured image, or the exception that ended it.
 */
public final class FaceCaptureResponse {
    Image image;
    FaceCaptureException exception;

    /**
     * The int argument is ignored. FaceCaptureResultBuilder fills the fields.
     */
    FaceCaptureResponse(int unused) {
    }

    public Image getImage() {
        return image;
    }

    public FaceCaptureException getException() {
        return exception;
    }
}
