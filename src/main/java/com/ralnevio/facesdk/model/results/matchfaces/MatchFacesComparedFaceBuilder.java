/*
 * Wraps creation of one MatchFacesComparedFace: withComparedFace replaces the stored instance and
 * returns the builder for chaining, and getComparedFace returns null until it has been called.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.model.MatchFacesImage;

/**
 * Result builder for compared faces
 */
public final class MatchFacesComparedFaceBuilder {
    /**
     * Instance of compared face
     */
    private MatchFacesComparedFace comparedFace;

    public final MatchFacesComparedFace getComparedFace() {
        return comparedFace;
    }

    /**
     * Create compared face
     */
    public final MatchFacesComparedFaceBuilder withComparedFace(int imageIndex,
                                                                MatchFacesImage image,
                                                                Integer detectionFaceIndex,
                                                                MatchFacesDetectionFace face) {
        // Each call builds a new object from the image index, image, detection face index and
        // face, dropping any earlier one.
        comparedFace = new MatchFacesComparedFace(imageIndex, image, detectionFaceIndex, face, 0);
        return this;
    }
}
