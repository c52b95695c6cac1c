package com.ralnevio.facesdk.request.personDb;

import android.util.Base64;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload image request
 */
public class ImageUpload {
    /** Image with the content field set to binary data */
    private byte[] imageData;

    /** Image with the content field set to binary data */
    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public JSONObject toJsonObject() {
        // NO_WRAP keeps the Base64 text on one line, so it fits as a single JSON string value.
        String encoded = Base64.encodeToString(this.imageData, Base64.NO_WRAP);
        JSONObject image = new JSONObject();
        try {
            image.put("content", encoded);
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        return image;
    }
}
