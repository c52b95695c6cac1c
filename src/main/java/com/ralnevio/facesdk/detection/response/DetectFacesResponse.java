package com.ralnevio.facesdk.detection.response;

import android.graphics.Rect;

import com.ralnevio.facesdk.exception.DetectFacesErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a detect faces request: the faces found, or the exception that stopped the request.
 */
public final class DetectFacesResponse {
    /** Scenario the service ran; null when the reply names none */
    private final String scenario;
    private final List<Detection> detections;
    private final DetectFacesErrorException error;

    private DetectFacesResponse(Builder builder) {
        this.scenario = builder.scenario;
        this.detections = builder.detections;
        this.error = builder.error;
    }

    public String getScenario() {
        return scenario;
    }

    public List<Detection> getDetections() {
        return detections;
    }

    public DetectFacesErrorException getError() {
        return error;
    }

    /**
     * One face found in the image.
     */
    public static final class Detection {
        /** Face area in image pixels; null when the reply does not carry it */
        private final Rect faceRect;

        public Detection(Rect faceRect) {
            this.faceRect = faceRect;
        }

        public Rect getFaceRect() {
            return faceRect;
        }
    }

    public static class Builder {
        private String scenario;
        private List<Detection> detections = new ArrayList<>();
        private DetectFacesErrorException error;

        public DetectFacesResponse build() {
            return new DetectFacesResponse(this);
        }

        public DetectFacesResponse.Builder withDetections(List<Detection> detections) {
            this.detections = detections;
            return this;
        }

        public DetectFacesResponse.Builder withException(DetectFacesErrorException error) {
            this.error = error;
            return this;
        }

        public DetectFacesResponse.Builder withScenario(String scenario) {
            this.scenario = scenario;
            return this;
        }
    }
}
