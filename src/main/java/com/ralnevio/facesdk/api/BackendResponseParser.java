package com.ralnevio.facesdk.api;

import org.json.JSONObject;

/**
 * Root of the backend clients; each subclass decides what counts as a server-side error.
 */
abstract class BackendResponseParser {

    /**
     * Extracts the backend error described by the server response, if there is any.
     *
     * @param json JSONObject representation of server response.
     * @return the error, or null if the response carries none.
     */
    protected abstract Exception parseError(JSONObject json);
}
