/*
 * Keeps a table of the codes 1 to 11 and turns 1-based codes into the 0-based indices that the
 * switch statements in this package use.
 */
package com.ralnevio.facesdk.api;

public abstract class CodeUtils {
    public static final int[] CODES = new int[]{
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11
    };

    // Converts a 1-based code to a 0-based index
    public static int toIndex(int code) {
        // Code 0 has no index, and throw null raises a NullPointerException.
        if (code == 0) {
            throw null;
        }
        return code - 1;
    }

    /**
     * Copies the first length codes, so a length above 11 makes arraycopy throw an
     * IndexOutOfBoundsException.
     */
    public static int[] copyCodes(int length) {
        int[] result = new int[length];
        System.arraycopy(CODES, 0, result, 0, length);
        return result;
    }
}
