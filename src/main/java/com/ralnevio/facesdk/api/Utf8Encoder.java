/*
 * Encodes a string as UTF-8 bytes; a null value throws NullPointerException.
 */
package com.ralnevio.facesdk.api;

import java.nio.charset.StandardCharsets;

public abstract class Utf8Encoder {
    public static byte[] toUtf8Bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
