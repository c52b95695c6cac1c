/*
 * Holds a reply's integer code, text and raw bytes in public mutable fields; toString prints all
 * three, listing the bytes element by element.
 */
package com.ralnevio.facesdk.api;

import java.util.Arrays;

public final class DetectorResponse {
    public int code;
    public String response;

    public byte[] data;

        @Override
        public String toString() {
            return "DetectorResponse{" +
                    "code=" + code +
                    ", response='" + response + '\'' +
                    ", data=" + Arrays.toString(data) +
                    '}';
        }
}
