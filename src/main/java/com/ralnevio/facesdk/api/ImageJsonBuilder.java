package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.model.MatchFacesImage;

import org.json.JSONObject;

final class ImageJsonBuilder {
    private final MatchFacesImage image;

    ImageJsonBuilder(MatchFacesImage image) {
        this.image = image;
    }

    /**
     * Format is always ".JPG". Any failure is logged and null is returned, so callers must handle
     * null.
     */
    public final JSONObject toJson() {
        JSONObject localJsonObject;
        try {
            localJsonObject = new JSONObject();
            localJsonObject.put("format", ".JPG");
            localJsonObject.put("type", image.getImageType().getValue());
            localJsonObject.put("detectAll", image.isDetectAll());
            localJsonObject.put("data", image.getBase64Image());
        } catch (Exception localException) {
            RegulaLog.d(localException);
            localJsonObject = null;
        }

        return localJsonObject;
    }
}
