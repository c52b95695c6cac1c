package com.ralnevio.facesdk.model.results.personDb;

import org.json.JSONObject;

/**
 * An image of a person: {"id"}. Images of a search reply also carry "similarity".
 */
public class PersonImage {
    /** Identifier given by the service */
    private String id;

    /** Similarity to the searched face; null outside a search reply */
    private Float similarity;

    public String getId() {
        return id;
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
        image.similarity = json.has("similarity") ? (float) json.optDouble("similarity") : null;
        return image;
    }
}
