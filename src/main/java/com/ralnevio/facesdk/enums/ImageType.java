package com.ralnevio.facesdk.enums;

/**
 * The value is the image "type" sent in a match request.
 */
public enum ImageType {
    PRINTED(1),
    RFID(2),
    LIVE(3);

    private final int value;

    ImageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
