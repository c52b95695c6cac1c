package com.ralnevio.facesdk.model;

import android.graphics.Bitmap;

import com.ralnevio.facesdk.enums.ImageType;

/**
 * An image with the kind of source it came from.
 */
public final class Image {
    private final ImageType imageType;
    private final Bitmap bitmap;

    public Image(ImageType imageType, Bitmap bitmap) {
        this.imageType = imageType;
        this.bitmap = bitmap;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
