package com.ralnevio.facesdk.detection.request;

/**
 * Accepted range of a quality check. It is sent as [min, max] only when both ends are set.
 */
public final class ImageQualityRange {
    private final Double min;
    private final Double max;

    public ImageQualityRange(Double min, Double max) {
        this.min = min;
        this.max = max;
    }

    public Double getMin() {
        return min;
    }

    public Double getMax() {
        return max;
    }
}
