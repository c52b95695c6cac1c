package com.ralnevio.facesdk.request.personDb;

import com.ralnevio.common.utils.RegulaLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edit group persons request
 */
public class EditGroupPersonsRequest {
    /** IDs of persons to add */
    private String[] personIdsToAdd;

    /** IDs of persons to remove */
    private String[] personIdsToRemove;

    /** Persons to add */
    public String[] getPersonIdsToAdd() {
        return personIdsToAdd;
    }

    public String[] getPersonIdsToRemove() {
        return personIdsToRemove;
    }

    public void setPersonIdsToAdd(String[] personIdsToAdd) {
        this.personIdsToAdd = personIdsToAdd;
    }

    public void setPersonIdsToRemove(String[] personIdsToRemove) {
        this.personIdsToRemove = personIdsToRemove;
    }

    /**
     * Converts <code>EditGroupPersonsRequest</code> instance to JSON
     *
     * @return jsonString the serialized JSON object as a String value
     */
    public String toJson(){
        // Null arrays are left out. Empty arrays are written as [].
        JSONObject object = new JSONObject();

        try {
            if (personIdsToAdd != null){
                JSONArray addItems = new JSONArray();
                for (String id : personIdsToAdd){
                    addItems.put(id);
                }
                object.put("addItems", addItems);
            }

            if (personIdsToRemove != null){
                JSONArray removeItems = new JSONArray();
                for (String id : personIdsToRemove){
                    removeItems.put(id);
                }
                object.put("removeItems", removeItems);
            }
        } catch (Exception e) {
            RegulaLog.e(e);
        }

        return object.toString();
    }
}
