/*
 * Accumulates one MatchFacesDetection for a single image: the constructor creates it at once,
 * addFace appends faces to its list in call order, and setError attaches an exception built from
 * the error code.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.model.MatchFacesImage;

public final class MatchFacesDetectionBuilder {

    /** Instance of MatchFacesDetection */
    private final MatchFacesDetection detection;

    public MatchFacesDetectionBuilder(int imageIndex, MatchFacesImage image) {
        detection = new MatchFacesDetection(imageIndex, image, 0);
    }

    /**
     * Add detected face
     */
    public final void addFace(MatchFacesDetectionFace detectedFace) {
        detection.faces.add(detectedFace);
    }

    public final MatchFacesDetection getDetection() {
        return detection;
    }

    /**
     * Set detection error
     */
    public final void setError(MatchFacesErrorCode code) {
        // A later call replaces the earlier exception; faces already added are kept.
        detection.exception = new MatchFacesException(code);
    }
}
