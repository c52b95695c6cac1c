package com.ralnevio.facesdk.enums;

/**
 * A face attribute to evaluate in a detect-faces request. The value is the attribute "name" sent to
 * the backend.
 */
public enum DetectFacesAttribute {
    ;

    private final String value;

    DetectFacesAttribute(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
