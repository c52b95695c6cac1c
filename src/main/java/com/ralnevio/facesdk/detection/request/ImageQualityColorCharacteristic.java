package com.ralnevio.facesdk.detection.request;

/**
 * A quality check against a background color, sent as "quality.backgroundMatchColor".
 */
public class ImageQualityColorCharacteristic extends ImageQualityCharacteristic {
    /** ARGB color; alpha is not sent */
    private final Integer color;

    public ImageQualityColorCharacteristic(ImageQualityCharacteristicName characteristicName, ImageQualityRange recommendedRange, Integer color) {
        super(characteristicName, recommendedRange);
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
