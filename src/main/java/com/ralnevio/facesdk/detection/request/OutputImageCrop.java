package com.ralnevio.facesdk.detection.request;

import android.util.Size;

/**
 * How the service crops each detected face. Without a type no crop is requested.
 */
public class OutputImageCrop {
    private final OutputImageCropAspectRatio type;

    /** Size of the crop in pixels */
    private Size size;

    /** ARGB color that fills the crop where it goes past the image; alpha is not sent */
    private Integer padColor;

    /** Whether the reply also carries the crop's rectangle in the original image */
    private Boolean returnOriginalRect;

    public OutputImageCrop(OutputImageCropAspectRatio type) {
        this.type = type;
    }

    public OutputImageCropAspectRatio getType() {
        return type;
    }

    public Size getSize() {
        return size;
    }

    public Integer getPadColor() {
        return padColor;
    }

    public Boolean isReturnOriginalRect() {
        return returnOriginalRect;
    }

    public void setSize(Size size) {
        this.size = size;
    }

    public void setPadColor(Integer padColor) {
        this.padColor = padColor;
    }

    public void setReturnOriginalRect(Boolean returnOriginalRect) {
        this.returnOriginalRect = returnOriginalRect;
    }
}
