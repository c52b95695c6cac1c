package com.ralnevio.facesdk.model;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ralnevio.facesdk.enums.ImageType;

import java.io.ByteArrayOutputStream;

/**
 * One image of a match faces request.
 */
public final class MatchFacesImage {
    private final Bitmap image;
    private final ImageType imageType;
    /** Whether every face of the image is detected, not only the central one */
    private final boolean detectAll;

    public MatchFacesImage(Bitmap image, ImageType imageType, boolean detectAll) {
        this.image = image;
        this.imageType = imageType;
        this.detectAll = detectAll;
    }

    public MatchFacesImage(Bitmap image, ImageType imageType) {
        this(image, imageType, false);
    }

    public Bitmap getImage() {
        return image;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public boolean isDetectAll() {
        return detectAll;
    }

    /**
     * The image as JPEG bytes in one line of base64, as the request sends it.
     */
    public String getBase64Image() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
