/*
 * Adds the outputImageParams section of a detection request, built from a background color and
 * crop settings through the DetectFacesRequestJson helpers.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.detection.request.OutputImageParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OutputImageParamsJson {
    public static void putOutputImageParams(JSONObject requestJson, OutputImageParams params) {
        if (params == null) {
            return;
        }
        try {
            JSONObject paramsJson = new JSONObject();

            DetectFacesRequestJson.putColor(paramsJson, "backgroundColor", params.getBackgroundColor());
            DetectFacesRequestJson.putCrop(paramsJson, params.getImageCropParams());

            // The section is added only if a helper wrote something, so params with neither a
            // color nor a typed crop leave it out.
            if (paramsJson.length() != 0) {
                requestJson.put("outputImageParams", paramsJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
