/*
 * Builds the JSON request body for face matching from a MatchFacesRequest. The body holds an
 * indexed images array with an age for each image and the similarity threshold. It also holds a
 * thumbnails flag, metadata and tag when these are set. Any exception during building is logged
 * and ends as a MatchFacesException with API_CALL_FAILED.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.enums.ImageType;
import com.ralnevio.facesdk.enums.MatchFacesErrorCode;
import com.ralnevio.facesdk.exception.MatchFacesException;
import com.ralnevio.facesdk.model.MatchFacesImage;
import com.ralnevio.facesdk.request.MatchFacesRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MatchFacesJsonWriter {
    private final MatchFacesRequest request;

    MatchFacesJsonWriter(MatchFacesRequest request) {
        this.request = request;
    }

    static String toJson(MatchFacesRequest request) throws MatchFacesException {
        final MatchFacesJsonWriter matchFacesJsonWriter = new MatchFacesJsonWriter(request);

        String requestString = null;
        try {
            final JSONObject requestJson = new JSONObject();
            final JSONArray imagesJson = new JSONArray();
            final List<MatchFacesImage> images = request.getImages();
            final JSONObject metadata = request.getCustomMetadata();
            final float threshold = request.getSimilarityThreshold();

            // With no image list, the request still carries an empty images array.
            if (images != null) {
                // Indices count only the images written; for example, with [a, null, b], b gets
                // index 1.
                int i = 0;
                for (MatchFacesImage image : images) {
                    if (image == null) continue;

                    // Both ages are read from the same metadata object, which applies to the whole
                    // request.
                    final Object optCustomMetadataAge = metadata != null ? metadata.opt("age") : null;
                    final Object optMetadataAgeAtIssue = metadata != null ? metadata.opt("ageAtIssue") : null;
                    final Object age;

                    // Document images use the age at issue instead of the current age
                    if (image.getImageType() == ImageType.RFID || image.getImageType() == ImageType.PRINTED) {
                        age = optMetadataAgeAtIssue;
                    } else {
                        // Other images take the metadata age, or carry no age when it is absent.
                        age = optCustomMetadataAge != null ? optCustomMetadataAge : null;
                    }
                    // A null from the builder makes put throw, and the catch below turns that into
                    // the API_CALL_FAILED exception.
                    JSONObject imageJson = new ImageJsonBuilder(image).toJson();
                    imageJson.put("index", i++);
                    if (age != null) imageJson.put("age", age);
                    imagesJson.put(imageJson);
                }
            }
            requestJson.put("images", imagesJson);
            // The thumbnails key is written only when the flag is true.
            if (matchFacesJsonWriter.request.isThumbnails()) {
                requestJson.put("thumbnails", true);
            }
            requestJson.put("similarityThreshold", threshold);
            if (metadata != null) {
                requestJson.put("metadata", metadata);
            }

            String tag = matchFacesJsonWriter.request.getTag();
            if (tag != null) {
                requestJson.put("tag", tag);
            }

            requestString = requestJson.toString();
        } catch (Exception e) {
            RegulaLog.d(e);
        }

        // A caught exception and a null toString result both end here as API_CALL_FAILED.
        if (requestString == null) throw new MatchFacesException(MatchFacesErrorCode.API_CALL_FAILED);
        return requestString;
    }
}
