package com.ralnevio.facesdk.detection.request;

/**
 * Width to height ratio of a face crop. The value is the "type" sent in "outputImageParams.crop".
 */
public enum OutputImageCropAspectRatio {
    ;

    private final int value;

    OutputImageCropAspectRatio(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
