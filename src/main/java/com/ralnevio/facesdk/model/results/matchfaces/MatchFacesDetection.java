package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.model.MatchFacesImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Faces found in one image of the request, or the error that stopped detection in it.
 */
public final class MatchFacesDetection {
    private final int imageIndex;
    private final MatchFacesImage image;
    final List<MatchFacesDetectionFace> faces = new ArrayList<>();
    MatchFacesException exception;

    MatchFacesDetection(int imageIndex, MatchFacesImage image, int unused) {
        this.imageIndex = imageIndex;
        this.image = image;
    }

    /**
     * Index of the image in the request.
     */
    public int getImageIndex() {
        return imageIndex;
    }

    public MatchFacesImage getImage() {
        return image;
    }

    public List<MatchFacesDetectionFace> getFaces() {
        return faces;
    }

    public MatchFacesException getException() {
        return exception;
    }
}
