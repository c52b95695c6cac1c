package com.ralnevio.facesdk.api;

/**
 * Maps the result code of a liveness core call (0 ok, 1 invalid input, 2 not initialised, 3 the
 * session must be reset) to the numbers the SDK checks: 1 ok, 2 error, 3 not initialised, 4 reset.
 */
public abstract class ResultCodeMapper {
    /**
     * Unknown codes count as an error, so only 0 gives 1.
     */
    public static int toResultCode(int code) {
        switch (code) {
            case 0:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 2;
        }
    }
}
