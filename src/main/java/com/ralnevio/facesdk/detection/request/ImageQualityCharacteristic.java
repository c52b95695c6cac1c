package com.ralnevio.facesdk.detection.request;

/**
 * One quality check of a detect faces request, with the range that passes it.
 */
public class ImageQualityCharacteristic {
    private final ImageQualityCharacteristicName characteristicName;
    /** Range used when no custom range is set; may be null */
    private final ImageQualityRange recommendedRange;
    /** Takes priority over the recommended range */
    private ImageQualityRange customRange;

    public ImageQualityCharacteristic(ImageQualityCharacteristicName characteristicName, ImageQualityRange recommendedRange) {
        this.characteristicName = characteristicName;
        this.recommendedRange = recommendedRange;
    }

    public ImageQualityCharacteristicName getCharacteristicName() {
        return characteristicName;
    }

    public ImageQualityRange getRecommendedRange() {
        return recommendedRange;
    }

    public ImageQualityRange getCustomRange() {
        return customRange;
    }

    public void setCustomRange(ImageQualityRange customRange) {
        this.customRange = customRange;
    }
}
