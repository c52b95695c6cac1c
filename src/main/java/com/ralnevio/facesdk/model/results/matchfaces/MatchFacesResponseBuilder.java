/*
 * Holds one MatchFacesResponse and replaces it on each call: withResponse fills detections,
 * compared pairs, tag and exception together, while withException gives only the exception to an
 * otherwise fresh response. getResponse returns null before either call.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;

import java.util.ArrayList;

/**
 * Result builder for MatchFaces
 */
public final class MatchFacesResponseBuilder {
    /**
     * Instance of MatchFacesResponse
     */
    private MatchFacesResponse response;

    public final MatchFacesResponse getResponse() {
        return response;
    }

    /**
     * Create response with
     * @param responseMatchFaces detected faces
     * @param pairs compared pairs
     */
    public final MatchFacesResponseBuilder withResponse(ArrayList responseMatchFaces,
                                                        ArrayList pairs,
                                                        String tag,
                                                        MatchFacesException exception) {
        response = new MatchFacesResponse(responseMatchFaces, pairs, tag, exception, 0);
        return this;
    }

    /**
     * Create response with exception
     */
    public final MatchFacesResponseBuilder withException(MatchFacesException exception) {
        // Detections, pairs and tag are left as this constructor sets them; only the exception is
        // given.
        response = new MatchFacesResponse(0);
        response.exception = exception;
        return this;
    }

}
