package com.ralnevio.facesdk.api;

/**
 * Maps the "status" of a liveness core frame reply (0 in progress, 1 done, 2 timeout) to the
 * 1-based numbers FaceDetectorModule switches on: 1 done, 2 in progress, 3 timeout.
 */
public abstract class StatusCodeMapper {
    /**
     * Never returns 0. An unknown status counts as in progress, so detection goes on.
     */
    public static int fromCode(int status) {
        switch (status) {
            case 1:
                return 1;
            case 2:
                return 3;
            default:
                return 2;
        }
    }
}
