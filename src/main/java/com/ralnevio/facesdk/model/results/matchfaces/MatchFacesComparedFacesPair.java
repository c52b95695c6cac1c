/*
 * Holds the outcome of comparing two detected faces: both faces, an exception, and a similarity
 * and score as boxed Floats that may be null. All five values are fixed at construction and read
 * only through getters.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;

/**
 * Two compared faces with their similarity, or the error of this comparison.
 */
public final class MatchFacesComparedFacesPair {
    private final MatchFacesComparedFace first;
    private final MatchFacesComparedFace second;
    private final MatchFacesException exception;
    /**
     * Boxed rather than a primitive float, so null can stand for a missing value.
     */
    private final Float similarity;
    private final Float score;

    /**
     * Package-private, so only code in this package can build a pair. The trailing int is neither
     * stored nor read; it only sets the constructor's signature.
     */
    MatchFacesComparedFacesPair(MatchFacesComparedFace first, MatchFacesComparedFace second, MatchFacesException exception, Float similarity, Float score, int unused) {
        this.first = first;
        this.second = second;
        this.exception = exception;
        this.similarity = similarity;
        this.score = score;
    }

    public MatchFacesComparedFace getFirst() {
        return first;
    }

    public MatchFacesComparedFace getSecond() {
        return second;
    }

    public MatchFacesException getException() {
        return exception;
    }

    public Float getSimilarity() {
        return similarity;
    }

    public Float getScore() {
        return score;
    }
}
