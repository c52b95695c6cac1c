/*
 * Builds one MatchFacesDetectionFace from an index, rotation angle, landmarks and face rect, then
 * lets a cropped thumbnail be attached to that same object.
 */
package com.ralnevio.facesdk.model.results.matchfaces;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Result builder for detected faces
 */
public final class MatchFacesDetectionFaceBuilder {
    /**
     * Instance of detected face
     */
    private MatchFacesDetectionFace detectionFace;

    public final MatchFacesDetectionFace getDetectionFace() {
        return detectionFace;
    }

    /**
     * Create instance of detected face
     */
    public final MatchFacesDetectionFaceBuilder withDetectionFace(int index,
                                                                  Double rotationAngle,
                                                                  ArrayList landmarks,
                                                                  Rect rect) {
        // Replaces any earlier face, so a thumbnail set before this call is lost.
        detectionFace = new MatchFacesDetectionFace(index, rotationAngle, landmarks, rect, 0);
        return this;
    }

    /**
     * Set detected face thumbnail
     */
    public final void setThumbnail(Bitmap croppedBitmap) {
        // Must follow withDetectionFace, since it writes into the stored face and that field is
        // null before then.
        detectionFace.thumbnail = croppedBitmap;
    }
}
