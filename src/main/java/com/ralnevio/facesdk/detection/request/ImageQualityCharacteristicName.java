package com.ralnevio.facesdk.detection.request;

/**
 * A quality check to run on a detected face. The value is the "name" sent in "quality.config".
 */
public enum ImageQualityCharacteristicName {
    ;

    private final String value;

    ImageQualityCharacteristicName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
