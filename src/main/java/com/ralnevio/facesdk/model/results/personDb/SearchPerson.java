package com.ralnevio.facesdk.model.results.personDb;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A person found by a search: the person's fields plus "images", each with its "similarity" to
 * the searched face.
 */
public class SearchPerson extends Person {
    private final List<PersonImage> images = new ArrayList<>();

    public List<PersonImage> getImages() {
        return images;
    }

    /**
     * Reads a found person from the search reply. A null object gives null.
     */
    public static SearchPerson fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        SearchPerson person = new SearchPerson();
        person.read(json);
        JSONArray imagesJson = json.optJSONArray("images");
        if (imagesJson != null) {
            for (int i = 0; i < imagesJson.length(); i++) {
                PersonImage image = PersonImage.fromJSONObject(imagesJson.optJSONObject(i));
                if (image != null) {
                    person.images.add(image);
                }
            }
        }
        return person;
    }
}
