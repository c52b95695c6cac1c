package com.ralnevio.facesdk.detection.request;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Request to detect the faces of one image, by a named scenario of the service or by an explicit
 * configuration.
 */
public class DetectFacesRequest {
    private final Bitmap image;

    /** Name of a processing scenario of the service */
    private final String scenario;

    private final DetectFacesConfiguration configuration;

    /** A custom value identifying the request */
    private String tag;

    public DetectFacesRequest(Bitmap image, String scenario) {
        this.image = image;
        this.scenario = scenario;
        this.configuration = null;
    }

    public DetectFacesRequest(Bitmap image, DetectFacesConfiguration configuration) {
        this.image = image;
        this.scenario = null;
        this.configuration = configuration;
    }

    /**
     * The image as JPEG bytes in one line of base64; null without an image.
     */
    public String getBase64Image() {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public String getScenario() {
        return scenario;
    }

    public DetectFacesConfiguration getConfiguration() {
        return configuration;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
