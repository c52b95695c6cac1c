package com.ralnevio.facesdk.model.results.personDb;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person of the database: {"id", "name", "metadata": {...}, "groups": ["groupId", ...]}.
 */
public class Person {
    /** Identifier given by the service */
    private String id;

    private String name;

    /** Custom data of the person */
    private JSONObject metadata;

    /** IDs of the groups the person belongs to */
    private String[] groups;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public String[] getGroups() {
        return groups;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public void setGroups(String[] groups) {
        this.groups = groups;
    }

    /**
     * Reads a person from the service's JSON. A null object gives null; missing keys stay null.
     */
    public static Person fromJSONObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        Person person = new Person();
        person.read(json);
        return person;
    }

    void read(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
        metadata = json.optJSONObject("metadata");
        JSONArray groupsJson = json.optJSONArray("groups");
        if (groupsJson != null) {
            groups = new String[groupsJson.length()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = groupsJson.optString(i);
            }
        }
    }

    /**
     * The body of an update: name, metadata and groups. The id goes in the request path.
     */
    public String toJson() {
        return new RequestBuilder().withName(name).withMetadata(metadata).withGroups(groups).build();
    }

    /**
     * Builds the JSON body that creates or updates a person. Null values are left out.
     */
    public static class RequestBuilder {
        private final JSONObject json = new JSONObject();

        public RequestBuilder withName(String name) {
            try {
                json.put("name", name);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
            return this;
        }

        public RequestBuilder withMetadata(JSONObject metadata) {
            try {
                json.put("metadata", metadata);
            } catch (JSONException e) {
                RegulaLog.e(e);
            }
            return this;
        }

        public RequestBuilder withGroups(String[] groups) {
            if (groups != null) {
                JSONArray array = new JSONArray();
                for (String group : groups) {
                    array.put(group);
                }
                try {
                    json.put("groups", array);
                } catch (JSONException e) {
                    RegulaLog.e(e);
                }
            }
            return this;
        }

        public String build() {
            return json.toString();
        }
    }
}
