/*
 * Serializes one match-faces image to JSON with its type value, detect-all flag and base64 data,
 * always labeled as JPG.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.model.MatchFacesImage;

import org.json.JSONObject;

final class ImageJsonBuilder {
    private final MatchFacesImage image;

    ImageJsonBuilder(MatchFacesImage image) {
        this.image = image;
    }

    public final JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("format", ".JPG");
            json.put("type", image.getImageType().getValue());
            json.put("detectAll", image.isDetectAll());
            json.put("data", image.getBase64Image());
        } catch (Exception e) {
            RegulaLog.d(e);
            json = null;
        }

        return json;
    }
}
