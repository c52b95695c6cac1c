package com.ralnevio.facesdk.request.personDb;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.api.OutputImageParamsJson;
import com.ralnevio.facesdk.detection.request.OutputImageParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search person request
 */
public class SearchPersonRequest {
    /** Image with the content field set to binary data */
    private ImageUpload imageUpload;

    /** Limit the number of persons in the search result */
    private Integer limit;

    /** Confidence threshold */
    private Float threshold;

    /** IDs of groups for search */
    private String[] groupIdsForSearch;

    /** Detect all faces */
    private boolean detectAll = false;

    /** Output image params */
    private OutputImageParams outputImageParams;

    /** Image with the content field set to binary data */
    public ImageUpload getImageUpload() {
        return imageUpload;
    }

    public Integer getLimit() {
        return limit;
    }

    /** Confidence threshold */
    public Float getThreshold() {
        return threshold;
    }

    /** IDs of groups for search */
    public String[] getGroupIdsForSearch() {
        return groupIdsForSearch;
    }

    /** Detect all faces */
    public boolean isDetectAll() {
        return detectAll;
    }

    /** Output image params */
    public OutputImageParams getOutputImageParams() {
        return outputImageParams;
    }

    public void setDetectAll(boolean detectAll) {
        this.detectAll = detectAll;
    }

    public void setGroupIdsForSearch(String[] groupIdsForSearch) {
        this.groupIdsForSearch = groupIdsForSearch;
    }

    public void setImageUpload(ImageUpload imageUpload) {
        this.imageUpload = imageUpload;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setOutputImageParams(OutputImageParams outputImageParams) {
        this.outputImageParams = outputImageParams;
    }

    public void setThreshold(Float threshold) {
        this.threshold = threshold;
    }

    /** Converts instance of the <code>SearchPersonRequest</code> to JSON */
    public String toJson(){
        // Group IDs are written only when set. An empty array gives "groupIds": [].
        JSONObject json = new JSONObject();

        if (groupIdsForSearch != null){
            JSONArray groupIds = new JSONArray();
            for (String groupId : groupIdsForSearch){
                groupIds.put(groupId);
            }

            try {
                json.put("groupIds", groupIds);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
        }

        // Android's JSONObject.put removes the key when the value is null, so an unset threshold
        // or limit is left out. detectAll is always written.
        try {
            json.put("detectAll", detectAll);
            json.put("threshold", threshold);
            json.put("limit", limit);

            if (imageUpload != null){
                json.put("image", imageUpload.toJsonObject());
            }

            if (outputImageParams != null){
                OutputImageParamsJson.putOutputImageParams(json, outputImageParams);
            }
        } catch (JSONException e) {
            RegulaLog.e(e);
        }
        return json.toString();
    }
}
