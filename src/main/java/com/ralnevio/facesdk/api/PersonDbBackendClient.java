/*
 * Builds one request on the person and group database from a StatusInfo, sends it through
 * sendRequest, and packs the reply body, any error message and the raw bytes into an ErrorMessage.
 * parseError turns a status_code field into a PersonDBBackendException; parseResult never reports
 * one, so any JSON object without status_code counts as success.
 */
package com.ralnevio.facesdk.api;

import com.ralnevio.facesdk.exception.PersonDBBackendException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Person and group database client. StatusInfo fields carry the request: the operation, the path
 * id, the JSON body, and the page and page size.
 */
final class PersonDbBackendClient extends BackendRequestHandler implements PersonDbSupport {

    private PersonDbBackendClient(PersonRequestConfig config) {
        super(config.url, config.listener, config.backend);
    }

    PersonDbBackendClient(PersonRequestConfig config, int marker) {
        this(config);
    }

    @Override
    protected final Exception parseError(JSONObject json) {
        // The presence of the key, not its value, marks an error; status_code 0 still yields an
        // exception.
        if (!json.has("status_code")) {
            return null;
        }
        int statusCode = json.optInt("status_code");
        String message = json.optString("msg");
        return new PersonDBBackendException(statusCode, message);
    }

    @Override
    protected final FaceDetectionException parseResult(JSONObject json) {
        return null;
    }

    public final ErrorMessage execute(StatusInfo statusInfo) {
        byte[] body;
        String requestUrl;
        String url = this.baseUrl;
        boolean requireJson = true;
        int operation = statusInfo.operation;
        String method = "POST";
        // Method stays POST for operations 2, 6, 12 and 17; an unknown operation posts to the bare
        // base URL with no body.
        switch (operation) {
            case 0:
                url = url + "/api/persons";
                body = null;
                method = "GET";
                break;
            case 1:
                url = url + "/api/persons/" + statusInfo.pathId;
                body = null;
                method = "GET";
                break;
            case 2:
                url = url + "/api/persons";
                // Body operations need a non-null body, or getBytes throws.
                body = statusInfo.body.getBytes(StandardCharsets.UTF_8);
                break;
            case 3:
                url = url + "/api/persons/" + statusInfo.pathId;
                body = statusInfo.body.getBytes(StandardCharsets.UTF_8);
                method = "PUT";
                break;
            case 4:
                url = url + "/api/persons/" + statusInfo.pathId;
                body = null;
                method = "DELETE";
                break;
            case 5:
                url = url + "/api/persons/" + statusInfo.pathId + "/images";
                body = null;
                method = "GET";
                break;
            case 6:
                url = url + "/api/persons/" + statusInfo.pathId + "/images";
                body = statusInfo.body.getBytes(StandardCharsets.UTF_8);
                break;
            case 7:
                // description holds "<personId>_<imageId>"
                String[] imageIds = statusInfo.pathId.split("_");
                // Example: pathId 12_34 gives /api/persons/12/images/34; parts after a second
                // underscore are ignored, and with no underscore imageIds[1] throws out of
                // execute.
                url = url + "/api/persons/" + imageIds[0] + "/images/" + imageIds[1];
                body = null;
                method = "GET";
                // The image comes back as raw bytes, so a non-JSON body is accepted instead of
                // being reported as error 1.
                requireJson = false;
                break;
            case 8:
                String[] deletedImageIds = statusInfo.pathId.split("_");
                url = url + "/api/persons/" + deletedImageIds[0] + "/images/" + deletedImageIds[1];
                body = null;
                method = "DELETE";
                break;
            case 9:
                url = url + "/api/persons/" + statusInfo.pathId + "/groups";
                body = null;
                method = "GET";
                break;
            case 10:
                url = url + "/api/groups";
                body = null;
                method = "GET";
                break;
            case 11:
                url = url + "/api/groups/" + statusInfo.pathId + "/persons";
                body = null;
                method = "GET";
                break;
            case 12:
                url = url + "/api/groups";
                body = statusInfo.body.getBytes(StandardCharsets.UTF_8);
                break;
            case 13:
                url = url + "/api/groups/" + statusInfo.pathId;
                body = statusInfo.body.getBytes(StandardCharsets.UTF_8);
                method = "PUT";
                break;
            case 14:
                url = url + "/api/groups/" + statusInfo.pathId;
                body = null;
                method = "DELETE";
                break;
            case 15:
                url = url + "/api/groups/" + statusInfo.pathId;
                body = null;
                method = "GET";
                break;
            case 16:
                url = url + "/api/groups/" + statusInfo.pathId + "/persons";
                body = statusInfo.body.getBytes(StandardCharsets.UTF_8);
                method = "PUT";
                break;
            case 17:
                url = url + "/api/search";
                body = statusInfo.body.getBytes(StandardCharsets.UTF_8);
                method = "POST";
                break;
            default:
                method = "POST";
                body = null;
                break;
        }
        // Both values are needed; page 2 and size 20 append ?page=2&size=20, and with only one set
        // no query is added.
        if (statusInfo.page != null && statusInfo.pageSize != null) {
            requestUrl = url + String.format("?page=%1$d&size=%2$d", statusInfo.page, statusInfo.pageSize);
        } else {
            requestUrl = url;
        }
        // Content-Type is JSON for every operation, even a GET or DELETE with no body.
        ResponseData responseData = sendRequest(method, requestUrl, Collections.singletonMap("Content-Type", "application/json"), body, requireJson);

        // setMessage gets null when the request succeeded, and the error text otherwise.
        ErrorMessage message = new ErrorMessageBuilder()
                .setDefaultMessage(responseData.body)
                .setMessage(responseData.error != null ? responseData.error.getMessage() : null)
                .build();
        // Raw response bytes are passed through, which operation 7 needs for its image.
        message.bytes = responseData.bytes;
        return message;
    }

}
