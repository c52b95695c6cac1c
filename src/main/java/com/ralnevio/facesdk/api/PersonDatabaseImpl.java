/*
 * Builds a StatusInfo for each person and group call and hands it to the client along one of two
 * paths. Calls that return data go through PersonDbRequest, whose type number picks the parse: 0
 * one Person, 1 paged persons, 2 paged images, 3 one image, 4 paged groups, 5 one group, 6 search
 * matches, 7 raw image bytes. Update, delete and edit calls go straight to processPersonDbAsync
 * and report only success or failure through the static handlers. Operation numbers run from 1 to
 * 17, one per kind of request.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.common.utils.RegulaLog;
import com.ralnevio.facesdk.IPersonDatabase;
import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.model.results.personDb.Person;
import com.ralnevio.facesdk.model.results.personDb.PersonGroup;
import com.ralnevio.facesdk.request.personDb.EditGroupPersonsRequest;
import com.ralnevio.facesdk.request.personDb.ImageUpload;
import com.ralnevio.facesdk.request.personDb.SearchPersonRequest;

import org.json.JSONObject;

/**
 * Sends person and group database operations through the client set by setSender. operation
 * selects the operation and pathId carries the target id. body carries any JSON body. Paged
 * lookups set page and pageSize.
 */
public final class PersonDatabaseImpl implements IPersonDatabase {

    /**
     * Shared shape of the update and delete handlers below. useDefault means success, and the
     * callback gets a null payload. Otherwise the message goes to onFailure. A null callback hears
     * nothing.
     */
    private static void onDeleteGroupResult(PersonDBCallback callBack, ErrorMessage error) {
        if (callBack == null) {
            return;
        }
        if (error.useDefault) {
            callBack.onSuccess(null);
        } else {
            callBack.onFailure(error.getMessage());
        }
    }

    /**
     * Reply handler for deletePerson.
     */
    private static void onDeletePersonResult(PersonDBCallback callBack, ErrorMessage error) {
        if (callBack == null) {
            return;
        }
        if (error.useDefault) {
            callBack.onSuccess(null);
        } else {
            callBack.onFailure(error.getMessage());
        }
    }

    /**
     * Reply handler for deletePersonImage.
     */
    private static void onDeletePersonImageResult(PersonDBCallback callBack, ErrorMessage error) {
        if (callBack == null) {
            return;
        }
        if (error.useDefault) {
            callBack.onSuccess(null);
        } else {
            callBack.onFailure(error.getMessage());
        }
    }

    /**
     * Reply handler for updateGroup.
     */
    private static void onUpdateGroupResult(PersonDBCallback callback, ErrorMessage error) {
        if (callback == null) {
            return;
        }
        if (error.useDefault) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(error.getMessage());
        }
    }

    /**
     * Reply handler for updatePerson.
     */
    private static void onUpdatePersonResult(PersonDBCallback callback, ErrorMessage error) {
        if (callback == null) {
            return;
        }
        if (error.useDefault) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(error.getMessage());
        }
    }

    /**
     * Reply handler for editPersonsInGroup.
     */
    private static void onEditGroupPersonsResult(PersonDBCallback callback, ErrorMessage error) {
        if (callback == null) {
            return;
        }
        if (error.useDefault) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(error.getMessage());
        }
    }

    /**
     * Every call casts this to FaceApiClient, so calling an operation before setSender throws
     * NullPointerException.
     */
    private ResultMarker sender;

    /**
     * Operation 2 creates a person from a name-only body built by Person.RequestBuilder.
     */
    @Override
    public final void createPerson(String name, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 2;
        info.body = new Person.RequestBuilder().withName(name).build();
        // The PersonDbRequest number picks how the reply is parsed; here 0 means a single Person.
        // It is separate from operation, which picks the request.
        new PersonDbRequest(0, sender).send(info, callback);
    }

    /**
     * Same as the name-only form, with metadata added to the body.
     */
    @Override
    public final void createPerson(String name, JSONObject metadata, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 2;
        info.body = new Person.RequestBuilder().withName(name).withMetadata(metadata).build();
        new PersonDbRequest(0, sender).send(info, callback);
    }

    /**
     * Adds both metadata and group ids, chained in the order name, metadata, groups.
     */
    @Override
    public final void createPerson(String name, JSONObject metadata, String[] groups, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 2;
        info.body = new Person.RequestBuilder().withName(name).withMetadata(metadata).withGroups(groups).build();
        new PersonDbRequest(0, sender).send(info, callback);
    }

    /**
     * Name plus group ids, without metadata.
     */
    @Override
    public final void createPerson(String name, String[] groupIds, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 2;
        info.body = new Person.RequestBuilder().withName(name).withGroups(groupIds).build();
        new PersonDbRequest(0, sender).send(info, callback);
    }

    /**
     * Operation 3 sends the whole person JSON to the path id taken from person.getId(). A null
     * person throws before anything is sent, and the reply is not parsed.
     */
    @Override
    public final void updatePerson(Person person, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.pathId = person.getId();
        info.operation = 3;
        info.body = person.toJson();
        ((FaceApiClient) sender).processPersonDbAsync(info, r -> onUpdatePersonResult(callback, r));
    }

    /**
     * Operation 4 needs only the id, so no body is set.
     */
    @Override
    public final void deletePerson(String personId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.pathId = personId;
        info.operation = 4;
        ((FaceApiClient) sender).processPersonDbAsync(info, r -> onDeletePersonResult(callback, r));
    }

    /**
     * Operation 5 lists one person's images as a paged list (type 2). page and pageSize keep the
     * values StatusInfo starts with.
     */
    @Override
    public final void getPersonImages(String personId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 5;
        info.pathId = personId;
        new PersonDbRequest(2, sender).send(info, callback);
    }

    /**
     * Operation 6 posts {"image": ...} and parses the reply as one PersonImage (type 3).
     */
    @Override
    public final void addPersonImage(String personId, ImageUpload data, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 6;
        info.pathId = personId;

        if (data != null) {
            JSONObject request = new JSONObject();
            try {
                request.put("image", data.toJsonObject());
            } catch (Exception e) {
                RegulaLog.e(e);
            }
            // If the image fails to serialize, the error is logged and an object without "image"
            // is still sent. With null data, body stays unset.
            info.body = request.toString();
        }
        new PersonDbRequest(3, sender).send(info, callback);
    }

    /**
     * Operation 8 removes one image. Example: person id "p1" and image id "img9" give the path
     * "p1_img9".
     */
    @Override
    public final void deletePersonImage(String personId, String imageId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 8;
        // The person id comes first, joined by an underscore.
        info.pathId = personId + "_" + imageId;
        ((FaceApiClient) sender).processPersonDbAsync(info, r -> onDeletePersonImageResult(callback, r));
    }

    /**
     * Takes imageId first but builds the path with the person first, the same form
     * deletePersonImage uses.
     */
    @Override
    public final void getPersonImageById(String imageId, String personId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 7;
        info.pathId = personId + "_" + imageId;
        // Type 7 hands back the image bytes as the service sent them instead of parsed JSON.
        new PersonDbRequest(7, sender).send(info, callback);
    }

    /**
     * Operation 9 lists the groups a person belongs to, parsed as paged groups (type 4).
     */
    @Override
    public final void getPersonGroups(String personId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 9;
        info.pathId = personId;
        new PersonDbRequest(4, sender).send(info, callback);
    }

    /**
     * Same request with paging; page and perPage are passed on without any range check.
     */
    @Override
    public final void getPersonGroupsForPage(String personId, int page, int perPage, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 9;
        info.pathId = personId;
        info.page = page;
        info.pageSize = perPage;
        new PersonDbRequest(4, sender).send(info, callback);
    }

    /**
     * Operation 12 creates a group, and the reply parses as one PersonGroup (type 5).
     */
    @Override
    public final void createGroup(String name, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 12;
        info.body = new PersonGroup.RequestBuilder().withName(name).build();
        new PersonDbRequest(5, sender).send(info, callback);
    }

    /**
     * Same as the name-only form, with metadata added to the group body.
     */
    @Override
    public final void createGroup(String name, JSONObject metadata, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 12;
        info.body = new PersonGroup.RequestBuilder().withName(name).withMetadata(metadata).build();
        new PersonDbRequest(5, sender).send(info, callback);
    }

    /**
     * Operation 15 fetches one group, parsed as a single group the way createGroup's reply is.
     */
    @Override
    public final void getGroup(String groupId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 15;
        info.pathId = groupId;
        new PersonDbRequest(5, sender).send(info, callback);
    }

    /**
     * Operation 13 sends the group JSON to the group's own id, so group must not be null.
     */
    @Override
    public final void updateGroup(PersonGroup group, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.pathId = group.getId();
        info.operation = 13;
        info.body = group.toJson();
        ((FaceApiClient) sender).processPersonDbAsync(info, r -> onUpdateGroupResult(callback, r));
    }

    /**
     * Operation 14 needs only the group id.
     */
    @Override
    public final void deleteGroup(String groupId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.pathId = groupId;
        info.operation = 14;
        ((FaceApiClient) sender).processPersonDbAsync(info, r -> onDeleteGroupResult(callback, r));
    }

    /**
     * Operation 10 lists all groups, parsed as paged groups like getPersonGroups.
     */
    @Override
    public final void getGroups(PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 10;
        new PersonDbRequest(4, sender).send(info, callback);
    }

    /**
     * Paged form of getGroups; page and perPage go through unchanged.
     */
    @Override
    public final void getGroupsForPage(int page, int perPage, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 10;
        info.page = page;
        info.pageSize = perPage;
        new PersonDbRequest(4, sender).send(info, callback);
    }

    /**
     * Operation 11 lists a group's members as a paged Person list (type 1).
     */
    @Override
    public final void getPersonsInGroup(String groupId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 11;
        info.pathId = groupId;
        new PersonDbRequest(1, sender).send(info, callback);
    }

    /**
     * Paged form of getPersonsInGroup.
     */
    @Override
    public final void getPersonsInGroupForPage(String groupId, int page, int perPage, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 11;
        info.pathId = groupId;
        info.page = page;
        info.pageSize = perPage;
        new PersonDbRequest(1, sender).send(info, callback);
    }

    @Override
    public final void searchPerson(SearchPersonRequest searchParams, PersonDBCallback callback) {
        // A null request returns at once and the callback is not called at all.
        if (searchParams == null) {
            return;
        }

        StatusInfo info = new StatusInfo();
        info.operation = 17;
        info.body = searchParams.toJson();
        // Operation 17 posts the search JSON, and type 6 turns the reply into a list of matches.
        new PersonDbRequest(6, sender).send(info, callback);
    }

    @Override
    public final void getPerson(String personId, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.operation = 1;
        info.pathId = personId;
        // operation 1 fetches a person, and type 0 parses it as a single Person, as createPerson
        // does.
        new PersonDbRequest(0, sender).send(info, callback);
    }

    /**
     * Operation 16 sends data.toJson() for the group; a null data throws NullPointerException
     * before sending.
     */
    @Override
    public final void editPersonsInGroup(String groupId, EditGroupPersonsRequest data, PersonDBCallback callback) {
        StatusInfo info = new StatusInfo();
        info.pathId = groupId;
        info.operation = 16;
        info.body = data.toJson();
        ((FaceApiClient) sender).processPersonDbAsync(info, r -> onEditGroupPersonsResult(callback, r));
    }

    /**
     * Each PersonDbRequest copies the sender when it is built, so a later setSender does not
     * affect requests already made.
     */
    public final void setSender(FaceApiClient sender) {
        this.sender = sender;
    }
}
