/*
 * Declares the backend database operations on persons, their images and groups: create, read,
 * update and delete, moving persons between groups, and search. Every call is asynchronous and
 * reports through a PersonDBCallback typed by its parsed result. The list calls return a
 * PageableItemList, and the ForPage variants take an explicit page and page size.
 */
package com.ralnevio.facesdk;

import com.ralnevio.facesdk.callback.PersonDBCallback;
import com.ralnevio.facesdk.model.results.personDb.PageableItemList;
import com.ralnevio.facesdk.model.results.personDb.Person;
import com.ralnevio.facesdk.model.results.personDb.PersonGroup;
import com.ralnevio.facesdk.model.results.personDb.PersonImage;
import com.ralnevio.facesdk.model.results.personDb.SearchPerson;
import com.ralnevio.facesdk.request.personDb.EditGroupPersonsRequest;
import com.ralnevio.facesdk.request.personDb.ImageUpload;
import com.ralnevio.facesdk.request.personDb.SearchPersonRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * Person and group database of the backend, from FaceSDK.personDatabase(). Results arrive on the
 * caller's looper; calls that only change data pass null to onSuccess.
 */
public interface IPersonDatabase {
    /**
     * Four overloads of one call: the name alone, or the name with metadata, with group ids, or
     * with both.
     */
    void createPerson(String name, PersonDBCallback<Person> callback);

    void createPerson(String name, JSONObject metadata, PersonDBCallback<Person> callback);

    void createPerson(String name, JSONObject metadata, String[] groupIds, PersonDBCallback<Person> callback);

    void createPerson(String name, String[] groupIds, PersonDBCallback<Person> callback);

    void updatePerson(Person person, PersonDBCallback<Void> callback);

    void deletePerson(String personId, PersonDBCallback<Void> callback);

    void getPerson(String personId, PersonDBCallback<Person> callback);

    void getPersonImages(String personId, PersonDBCallback<PageableItemList<PersonImage>> callback);

    /**
     * The image to add comes as an ImageUpload, and the callback gets the stored PersonImage.
     */
    void addPersonImage(String personId, ImageUpload data, PersonDBCallback<PersonImage> callback);

    void deletePersonImage(String personId, String imageId, PersonDBCallback<Void> callback);

    /**
     * Hands back the reply body as bytes.
     */
    void getPersonImageById(String imageId, String personId, PersonDBCallback<byte[]> callback);

    /**
     * Groups of one person, unlike getGroups, which is not limited to a person;
     * getPersonGroupsForPage adds explicit paging.
     */
    void getPersonGroups(String personId, PersonDBCallback<PageableItemList<PersonGroup>> callback);

    void getPersonGroupsForPage(String personId, int page, int perPage, PersonDBCallback<PageableItemList<PersonGroup>> callback);

    /**
     * Two overloads, with or without metadata, as for persons.
     */
    void createGroup(String name, PersonDBCallback<PersonGroup> callback);

    void createGroup(String name, JSONObject metadata, PersonDBCallback<PersonGroup> callback);

    void getGroup(String groupId, PersonDBCallback<PersonGroup> callback);

    void updateGroup(PersonGroup group, PersonDBCallback<Void> callback);

    void deleteGroup(String groupId, PersonDBCallback<Void> callback);

    void getGroups(PersonDBCallback<PageableItemList<PersonGroup>> callback);

    void getGroupsForPage(int page, int perPage, PersonDBCallback<PageableItemList<PersonGroup>> callback);

    /**
     * Members of one group, paged like the other list calls.
     */
    void getPersonsInGroup(String groupId, PersonDBCallback<PageableItemList<Person>> callback);

    void getPersonsInGroupForPage(String groupId, int page, int perPage, PersonDBCallback<PageableItemList<Person>> callback);

    void editPersonsInGroup(String groupId, EditGroupPersonsRequest data, PersonDBCallback<Void> callback);

    /**
     * Unlike the other list calls, the matches come as a plain List, not a PageableItemList.
     */
    void searchPerson(SearchPersonRequest searchParams, PersonDBCallback<List<SearchPerson>> callback);
}
