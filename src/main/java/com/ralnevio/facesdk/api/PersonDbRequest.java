/*
 * Wraps one person database request. send hands the StatusInfo to FaceApiClient and routes the
 * reply to onResponse, which checks the outcome and, on success, builds the object that
 * responseType asks for. Failures and parse errors both reach the callback's onFailure, and with a
 * null callback the reply is dropped. Each call site makes a new instance, and nothing changes its
 * two final fields after construction.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.model.results.personDb.PageableItemList;
import com.ralnevio.facesdk.model.results.personDb.Person;
import com.ralnevio.facesdk.model.results.personDb.PersonGroup;
import com.ralnevio.facesdk.model.results.personDb.PersonImage;
import com.ralnevio.facesdk.model.results.personDb.SearchPerson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonDbRequest {
    /**
     * Chooses the parse in parseBody, from 0 to 7; any other value hands null to onSuccess.
     */
    final int responseType;
    /**
     * Must be a FaceApiClient, since send casts it to one.
     */
    final ResultMarker sender;

    public PersonDbRequest(int responseType, ResultMarker sender) {
        this.responseType = responseType;
        this.sender = sender;
    }

    /**
     * useDefault marks success, and the reply text then sits in defaultMessage. A failure with no
     * defaultMessage gets a fixed text; any other failure passes getMessage() on.
     */
    private void onResponse(PersonDBCallback callBack, ErrorMessage error) {
        boolean success;
        if (error.useDefault) {
            success = true;
        } else if (error.defaultMessage == null) {
            String failureMsg = "Response json in null";
            if (callBack != null) {
                callBack.onFailure(failureMsg);
            }
            success = false;
        } else {
            String failureMsg = error.getMessage();
            if (callBack != null) {
                callBack.onFailure(failureMsg);
            }
            success = false;
        }

        // Without a callback nobody takes the parsed reply.
        if (!success || callBack == null) {
            return;
        }

        // onSuccess runs inside the try, so an exception thrown by the callback itself is also
        // logged and reported through onFailure.
        try {
            // Type 7 (an image) takes the bytes as received; text would corrupt them.
            Object data = responseType == 7 ? error.bytes : parseBody(error.defaultMessage);
            callBack.onSuccess(data);
        } catch (Exception exception) {
            RegulaLog.e(exception);
            callBack.onFailure(exception.getMessage());
        }
    }

    /**
     * A null body gives null. Malformed JSON throws JSONException, which onResponse reports as a
     * failure.
     */
    protected Object parseBody(String body) throws JSONException {
        if (body == null) {
            return null;
        }
        switch (responseType) {
            case 7: {
                return Utf8Encoder.toUtf8Bytes(body);
            }
            // Search matches sit under "persons" rather than "items". A missing array yields an
            // empty list, and entries that parse to null are dropped.
            case 6: {
                List<SearchPerson> searchResults = new ArrayList<>();
                JSONObject searchResultsResponse = new JSONObject(body);
                JSONArray searchResultsArray = searchResultsResponse.optJSONArray("persons");
                if (searchResultsArray != null) {
                    for (int idx = 0; idx < searchResultsArray.length(); idx++) {
                        SearchPerson parsed = SearchPerson.fromJSONObject(searchResultsArray.optJSONObject(idx));
                        if (parsed != null) {
                            searchResults.add(parsed);
                        }
                    }
                }
                return searchResults;
            }
            case 5: {
                return PersonGroup.fromJSONObject(new JSONObject(body));
            }
            // Paged replies share one shape: "items", "page" and "totalPages". Example:
            // {"items":[g1,g2],"page":1,"totalPages":3} gives two groups on page 1 of 3. Missing
            // numbers read as 0, and a missing items array gives an empty list.
            case 4: {
                PageableItemList<PersonGroup> paged = new PageableItemList<PersonGroup>();
                List<PersonGroup> personGroups = new ArrayList<>();
                JSONObject serverResponse = new JSONObject(body);
                JSONArray items = serverResponse.optJSONArray("items");
                if (items != null) {
                    for (int idx = 0; idx < items.length(); idx++) {
                        PersonGroup group = PersonGroup.fromJSONObject(items.optJSONObject(idx));
                        if (group == null) {
                            continue;
                        }
                        personGroups.add(group);
                    }
                }
                paged.setItemsList(personGroups);
                paged.setTotalPages(serverResponse.optInt("totalPages"));
                paged.setPage(serverResponse.optInt("page"));
                return paged;
            }
            case 3: {
                return PersonImage.fromJSONObject(new JSONObject(body));
            }
            // Same paged shape as case 4, holding PersonImage entries.
            case 2: {
                PageableItemList<PersonImage> paged = new PageableItemList<PersonImage>();
                List<PersonImage> personImages = new ArrayList<>();
                JSONObject serverResponse = new JSONObject(body);
                JSONArray items = serverResponse.optJSONArray("items");
                if (items != null) {
                    for (int idx = 0; idx < items.length(); idx++) {
                        PersonImage image = PersonImage.fromJSONObject(items.optJSONObject(idx));
                        if (image != null) {
                            personImages.add(image);
                        }
                    }
                }
                paged.setItemsList(personImages);
                paged.setTotalPages(serverResponse.optInt("totalPages"));
                paged.setPage(serverResponse.optInt("page"));
                return paged;
            }
            // Same paged shape again, holding Person entries.
            case 1: {
                PageableItemList<Person> paged = new PageableItemList<Person>();
                List<Person> persons = new ArrayList<>();
                JSONObject serverResponse = new JSONObject(body);
                JSONArray items = serverResponse.optJSONArray("items");
                if (items != null) {
                    for (int idx = 0; idx < items.length(); idx++) {
                        Person person = Person.fromJSONObject(items.optJSONObject(idx));
                        if (person != null) {
                            persons.add(person);
                        }
                    }
                }
                paged.setItemsList(persons);
                paged.setTotalPages(serverResponse.optInt("totalPages"));
                paged.setPage(serverResponse.optInt("page"));
                return paged;
            }
            case 0: {
                return Person.fromJSONObject(new JSONObject(body));
            }
        }
        // An unknown responseType gives null, which onResponse passes on to onSuccess.
        return null;
    }

    /**
     * The callback lives only in this lambda, which receives the client's result.
     */
    public final void send(StatusInfo info, PersonDBCallback callBack) {
        ((FaceApiClient) sender).processPersonDbAsync(info, r -> onResponse(callBack, r));
    }
}
