/*
 * Serializes a DetectFacesRequest into the JSON body sent for face detection. toJsonString wraps
 * the parameters built by toJson under processParam, then adds the base64 image and an optional
 * tag. toJson fills scenario, onlyCentralFace, attributes, quality and output image parameters
 * from the request configuration. Each put helper adds its section only when its input is present,
 * so absent settings leave their keys out. OutputImageParamsJson reuses putColor and putCrop from
 * here.
 */
package com.ralnevio.facesdk.api;

import android.graphics.Color;
import android.util.Size;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.detection.request.DetectFacesConfiguration;
import com.ralnevio.facesdk.detection.request.DetectFacesRequest;
import com.ralnevio.facesdk.detection.request.ImageQualityCharacteristic;
import com.ralnevio.facesdk.detection.request.ImageQualityColorCharacteristic;
import com.ralnevio.facesdk.detection.request.ImageQualityRange;
import com.ralnevio.facesdk.detection.request.OutputImageCrop;
import com.ralnevio.facesdk.enums.DetectFacesAttribute;
import com.ralnevio.facesdk.enums.DetectFacesErrorCode;
import com.ralnevio.facesdk.exception.DetectFacesErrorException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class DetectFacesRequestJson {
    /**
     * A JSONException is only printed, so the caller may get a partly filled object rather than an
     * error.
     */
    static JSONObject toJson(DetectFacesRequest detectFacesRequest) {
        JSONObject jsonResult = new JSONObject();

        try {
            if (detectFacesRequest.getScenario() != null) {
                jsonResult.put("scenario", detectFacesRequest.getScenario());
            }

            // Without a configuration, only the scenario can be sent.
            if (detectFacesRequest.getConfiguration() != null) {
                DetectFacesConfiguration config = detectFacesRequest.getConfiguration();

                if(config.getOnlyCentralFace() != null)
                    jsonResult.put("onlyCentralFace", config.getOnlyCentralFace());

                putAttributes(jsonResult, config.getAttributes());
                putQuality(jsonResult, config.getCustomQuality());
                OutputImageParamsJson.putOutputImageParams(jsonResult, config.getOutputImageParams());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonResult;
    }

    /**
     * A null request and any exception while building both end in the same REQUEST_FAILED
     * exception, so this never returns null.
     */
    static String toJsonString(DetectFacesRequest detectFacesRequest) throws DetectFacesErrorException {
        String jsonResult = null;
        if (detectFacesRequest != null) {
            try {
                JSONObject json = new JSONObject();

                json.put("processParam", toJson(detectFacesRequest));
                // Logged before the image is added, so the base64 payload never reaches the log.
                RegulaLog.d("detectFacesRequest = " + json);

                json.put("image", detectFacesRequest.getBase64Image());
                String tag = detectFacesRequest.getTag();
                if (tag != null) {
                    json.put("tag", tag);
                }

                jsonResult = json.toString();
            } catch (Exception e) {
                RegulaLog.d(e);
            }
        }
        if (jsonResult == null) {
            throw new DetectFacesErrorException(DetectFacesErrorCode.REQUEST_FAILED, "Input request error");
        }
        return jsonResult;
    }

    /**
     * A null or empty list writes nothing; otherwise it adds attributes.config as an array of name
     * objects, one per attribute, so two attributes give two entries.
     */
    static void putAttributes(JSONObject object, List<DetectFacesAttribute> attributes) {
        if (attributes != null && attributes.isEmpty() == false) {
            JSONObject attrObj = new JSONObject();

            try {
                JSONArray array = new JSONArray();
                for (DetectFacesAttribute attr : attributes) {
                    JSONObject obj = new JSONObject();
                    obj.put("name", attr.getValue());
                    array.put(obj);
                }
                attrObj.put("config", array);
                object.put("attributes", attrObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes quality.config with one entry per non-null characteristic; a JSONException inside one
     * entry drops only that entry.
     */
    static void putQuality(JSONObject object, List<ImageQualityCharacteristic> characteristics) {
        if (characteristics != null && characteristics.isEmpty() == false) {
            JSONObject qualityObj = new JSONObject();
            try {
                JSONArray array = new JSONArray();

                for (ImageQualityCharacteristic characteristic : characteristics) {

                    if(characteristic != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("name", characteristic.getCharacteristicName().getValue());

                            // A custom range wins over the recommended one. The range is sent as
                            // [min, max] only when both bounds are set; otherwise the entry
                            // carries its name alone.
                            ImageQualityRange range = characteristic.getCustomRange() != null
                                    ? characteristic.getCustomRange()
                                    : characteristic.getRecommendedRange();

                            if (range != null && range.getMin() != null && range.getMax() != null) {
                                try {
                                    JSONArray limits = new JSONArray();

                                    limits.put(range.getMin());
                                    limits.put(range.getMax());

                                    obj.put("range", limits);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            array.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The color goes beside config, not inside the entry; with several color
                    // characteristics, the last one's color overwrites the earlier ones.
                    if(characteristic instanceof ImageQualityColorCharacteristic) {
                        putColor(qualityObj, "backgroundMatchColor", ((ImageQualityColorCharacteristic) characteristic).getColor());
                    }
                }

                qualityObj.put("config", array);

                object.put("quality", qualityObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the color as an [r, g, b] array of 0 to 255 channels and drops alpha; for 0xFF336699
     * the array is [51, 102, 153]. A null color writes nothing.
     */
    static void putColor(JSONObject object, String name, Integer color)
    {
        if(color == null)
            return;

        try {
            JSONArray array = new JSONArray();

            array.put(Color.red(color));
            array.put(Color.green(color));
            array.put(Color.blue(color));

            object.put(name, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is written unless both the crop and its type are set, so a pad color or size on a
     * crop without a type is dropped.
     */
    static void putCrop(JSONObject object, OutputImageCrop crop) {
        if (crop == null || crop.getType() == null) {
            return;
        }

        try {
            JSONObject obj = new JSONObject();

            putColor(obj, "padColor", crop.getPadColor());

            Size cropSize = crop.getSize();
            if(cropSize != null) {
                try {
                    JSONArray sizeArray = new JSONArray();

                    // The size array is height first: a size 300 wide and 400 high is sent as
                    // [400, 300].
                    sizeArray.put(cropSize.getHeight());
                    sizeArray.put(cropSize.getWidth());

                    obj.put("size", sizeArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            obj.put("type", crop.getType().getValue());

            // returnOriginalRect is sent only when it is explicitly set, so an unset value leaves
            // the key out.
            if (crop.isReturnOriginalRect() != null) {
                obj.put("returnOriginalRect", crop.isReturnOriginalRect());
            }

            object.put("crop", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
