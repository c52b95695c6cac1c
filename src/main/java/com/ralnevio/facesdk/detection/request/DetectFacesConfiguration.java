package com.ralnevio.facesdk.detection.request;

import com.ralnevio.facesdk.enums.DetectFacesAttribute;

import java.util.List;

/**
 * Processing settings of a detect faces request. Null settings are not sent.
 */
public class DetectFacesConfiguration {
    /** Attributes to estimate for each face */
    private List<DetectFacesAttribute> attributes;

    /** Quality checks to run on each face */
    private List<ImageQualityCharacteristic> customQuality;

    private OutputImageParams outputImageParams;

    /** Whether only the face closest to the image center is processed */
    private Boolean onlyCentralFace;

    public List<DetectFacesAttribute> getAttributes() {
        return attributes;
    }

    public List<ImageQualityCharacteristic> getCustomQuality() {
        return customQuality;
    }

    public OutputImageParams getOutputImageParams() {
        return outputImageParams;
    }

    public Boolean getOnlyCentralFace() {
        return onlyCentralFace;
    }

    public void setAttributes(List<DetectFacesAttribute> attributes) {
        this.attributes = attributes;
    }

    public void setCustomQuality(List<ImageQualityCharacteristic> customQuality) {
        this.customQuality = customQuality;
    }

    public void setOutputImageParams(OutputImageParams outputImageParams) {
        this.outputImageParams = outputImageParams;
    }

    public void setOnlyCentralFace(Boolean onlyCentralFace) {
        this.onlyCentralFace = onlyCentralFace;
    }
}
