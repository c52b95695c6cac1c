package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a match faces request: the faces found in each image and the compared pairs.
 */
public final class MatchFacesResponse {
    private final List<MatchFacesDetection> detections;
    private final List<MatchFacesComparedFacesPair> results;
    private final String tag;
    MatchFacesException exception;

    /**
     * The int argument is ignored and only selects this constructor.
     */
    MatchFacesResponse(List<MatchFacesDetection> detections, List<MatchFacesComparedFacesPair> results, String tag, MatchFacesException exception, int unused) {
        this.detections = detections;
        this.results = results;
        this.tag = tag;
        this.exception = exception;
    }

    /**
     * Empty detections and pairs, no tag and no exception.
     */
    MatchFacesResponse(int unused) {
        this(new ArrayList<>(), new ArrayList<>(), null, null, unused);
    }

    public List<MatchFacesDetection> getDetections() {
        return detections;
    }

    public List<MatchFacesComparedFacesPair> getResults() {
        return results;
    }

    public String getTag() {
        return tag;
    }

    public MatchFacesException getException() {
        return exception;
    }
}
