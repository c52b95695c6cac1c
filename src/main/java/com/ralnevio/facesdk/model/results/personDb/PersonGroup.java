package com.ralnevio.facesdk.model.results.personDb;

import org.json.JSONObject;

/**
 * A group of persons: {"id", "name", "metadata": {...}}.
 */
public class PersonGroup {
    /** Identifier given by the service */
    private String id;

    private String name;

    /** Custom data of the group */
    private JSONObject metadata;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    /**
     * Reads a group from the service's JSON. A null object gives null; missing keys stay null.
     */
    public static PersonGroup fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        PersonGroup group = new PersonGroup();
        group.id = json.optString("id", null);
        group.name = json.optString("name", null);
        group.metadata = json.optJSONObject("metadata");
        return group;
    }

    /**
     * The body of an update: name and metadata. The id goes in the request path.
     */
    public String toJson() {
        return new RequestBuilder().withName(name).withMetadata(metadata).build();
    }

    /**
     * Builds the JSON body that creates or updates a group, as a person's body without groups.
     */
    public static class RequestBuilder extends Person.RequestBuilder {
    }
}
