package com.ralnevio.facesdk.model.results;

import com.ralnevio.facesdk.exception.FaceCaptureException;
import com.ralnevio.facesdk.model.Image;

/**
 * Encapsulates result of the camera face capture screen
 */
public final class FaceCaptureResultBuilder {

    /**
     * Response instance
     */
    private FaceCaptureResponse response;

    /**
     * Null until withException or withImage has been called.
     */
    public final FaceCaptureResponse getResponse() {
        return response;
    }

    /**
     * Create result with face capture exception
     */
    public final FaceCaptureResultBuilder withException(FaceCaptureException exception) {
        // Every call creates a new response, so chained calls do not merge: only the last image or
        // exception is kept.
        response = new FaceCaptureResponse(0);
        response.exception = exception;
        return this;
    }

    /**
     * Create result with face image
     */
    public final FaceCaptureResultBuilder withImage(Image image) {
        response = new FaceCaptureResponse(0);
        response.image = image;
        return this;
    }

}
