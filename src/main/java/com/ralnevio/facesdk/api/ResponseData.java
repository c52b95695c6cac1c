package com.ralnevio.facesdk.api;

final class ResponseData {
    final String body;
    final int status;
    final FaceDetectionException error;
    /**
     * The reply body as received, for replies that are not text. Null when not read.
     */
    byte[] bytes;

    ResponseData(String body, FaceDetectionException error, int status) {
        this.body = body;
        this.error = error;
        this.status = status;
    }

    /**
     * Error-only response with a null body and status 0.
     */
    ResponseData(FaceDetectionException error) {
        this.body = null;
        this.error = error;
        this.status = 0;
    }
}
