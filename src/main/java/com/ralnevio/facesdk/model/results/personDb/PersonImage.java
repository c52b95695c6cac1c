package com.ralnevio.facesdk.model.results.personDb;

import org.json.JSONObject;

/**
 * An image of a person: {"id", "contentType", "path", "url", "metadata": {...}}. Images of a
 * search reply also carry "similarity".
 */
public class PersonImage {
    /** Identifier given by the service */
    private String id;

    /** MIME type of the stored image */
    private String contentType;

    /** Storage path of the image in the service */
    private String path;

    /** Address the image can be downloaded from */
    private String url;

    /** Custom data of the image */
    private JSONObject metadata;

    /** Similarity to the searched face; null outside a search reply */
    private Float similarity;

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public Float getSimilarity() {
        return similarity;
    }

    /**
     * Reads an image from the service's JSON. A null object gives null; missing keys stay null.
     */
    public static PersonImage fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        PersonImage image = new PersonImage();
        image.id = json.optString("id", null);
        image.contentType = json.optString("contentType", null);
        image.path = json.optString("path", null);
        image.url = json.optString("url", null);
        image.metadata = json.optJSONObject("metadata");
        image.similarity = json.has("similarity") ? (float) json.optDouble("similarity") : null;
        return image;
    }
}
