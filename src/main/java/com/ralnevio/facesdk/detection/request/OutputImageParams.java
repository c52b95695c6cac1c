package com.ralnevio.facesdk.detection.request;

/**
 * Images the service returns with its reply.
 */
public class OutputImageParams {
    /** ARGB color that replaces the background; alpha is not sent */
    private Integer backgroundColor;

    /** Crop of each detected face */
    private OutputImageCrop imageCropParams;

    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public OutputImageCrop getImageCropParams() {
        return imageCropParams;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setImageCropParams(OutputImageCrop imageCropParams) {
        this.imageCropParams = imageCropParams;
    }
}
