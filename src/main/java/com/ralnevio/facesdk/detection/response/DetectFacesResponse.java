package com.ralnevio.facesdk.detection.response;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.ralnevio.facesdk.exception.DetectFacesErrorException;

import org.json.JSONArray;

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
     * One face found in the image. Values the reply does not carry are null.
     */
    public static final class Detection {
        /** Face area in image pixels */
        private final Rect faceRect;
        /** Area of the crop in the original image, when it was requested */
        private final Rect originalRect;
        private final List<Point> landmarks;
        /** Cropped face, when a crop was requested */
        private final Bitmap crop;
        /** Estimated attributes as the service sends them */
        private final JSONArray attributes;
        /** Quality check results as the service sends them */
        private final JSONArray quality;

        public Detection(Rect faceRect, Rect originalRect, List<Point> landmarks, Bitmap crop, JSONArray attributes, JSONArray quality) {
            this.faceRect = faceRect;
            this.originalRect = originalRect;
            this.landmarks = landmarks;
            this.crop = crop;
            this.attributes = attributes;
            this.quality = quality;
        }

        public Rect getFaceRect() {
            return faceRect;
        }

        public Rect getOriginalRect() {
            return originalRect;
        }

        public List<Point> getLandmarks() {
            return landmarks;
        }

        public Bitmap getCrop() {
            return crop;
        }

        public JSONArray getAttributes() {
            return attributes;
        }

        public JSONArray getQuality() {
            return quality;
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
