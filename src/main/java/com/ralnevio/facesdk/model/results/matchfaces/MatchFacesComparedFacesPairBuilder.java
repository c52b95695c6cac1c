/*
 * Holds one MatchFacesComparedFacesPair built from two compared faces, an exception and the
 * similarity and score values; getFacesPair returns null until withFacesPair runs.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;

/**
 * Result builder for compared faces pair
 */
public final class MatchFacesComparedFacesPairBuilder {
    /**
     * Instance of builder
     */
    private MatchFacesComparedFacesPair facesPair;

    public final MatchFacesComparedFacesPair getFacesPair() {
        return facesPair;
    }

    /**
     * Generate compared faces pair
     */
    public final MatchFacesComparedFacesPairBuilder withFacesPair(MatchFacesComparedFace face1,
                                                                  MatchFacesComparedFace face2,
                                                                  MatchFacesException exception,
                                                                  Float similarity, Float score) {
        // Every call replaces the pair, so a builder reused for a second pair no longer returns
        // the first.
        facesPair = new MatchFacesComparedFacesPair(face1, face2, exception, similarity, score, 0);
        return this;
    }
}
