package com.ralnevio.facesdk.model.results.matchfaces;

import com.ralnevio.facesdk.model.MatchFacesImage;

/**
 * One side of a compared pair: the image and the face in it.
 */
public final class MatchFacesComparedFace {
    private final int imageIndex;
    private final MatchFacesImage image;
    private final Integer faceIndex;
    /** Null when no detection of the image has this face index */
    private final MatchFacesDetectionFace face;

    MatchFacesComparedFace(int imageIndex, MatchFacesImage image, Integer faceIndex, MatchFacesDetectionFace face, int unused) {
        this.imageIndex = imageIndex;
        this.image = image;
        this.faceIndex = faceIndex;
        this.face = face;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public MatchFacesImage getImage() {
        return image;
    }

    public Integer getFaceIndex() {
        return faceIndex;
    }

    public MatchFacesDetectionFace getFace() {
        return face;
    }
}
