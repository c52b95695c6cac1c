/*
 * Request headers for the liveness upload: the client key and a raw binary body type.
 */
package com.ralnevio.facesdk.api;

import java.util.HashMap;

final class ClientKeyHeaders
        extends HashMap<String, String> {
    ClientKeyHeaders(String clientKey) {
        put("X-CLIENT-KEY", clientKey);
        put("Content-Type", "application/octet-stream");
    }
}
