package com.ralnevio.facesdk.model.results.matchfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * One face found in an image.
 */
public final class MatchFacesDetectionFace {
    private final int faceIndex;
    /** Null when the reply has no angle */
    private final Double rotationAngle;
    private final List<Point> landmarks;
    /** Face area in image pixels; null when the reply has none */
    private final Rect faceRect;
    /** Set only when thumbnails were requested */
    Bitmap thumbnail;

    MatchFacesDetectionFace(int faceIndex, Double rotationAngle, List<Point> landmarks, Rect faceRect, int unused) {
        this.faceIndex = faceIndex;
        this.rotationAngle = rotationAngle;
        this.landmarks = landmarks;
        this.faceRect = faceRect;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public Double getRotationAngle() {
        return rotationAngle;
    }

    public List<Point> getLandmarks() {
        return landmarks;
    }

    public Rect getFaceRect() {
        return faceRect;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }
}
