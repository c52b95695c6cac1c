package com.ralnevio.facesdk.api;

public final class ErrorMessage {
    boolean useDefault = true;
    String defaultMessage;
    String message;
    /**
     * The reply body as received, for replies that are not text.
     */
    byte[] bytes;

    ErrorMessage(String defaultMessage, String message) {
        this.defaultMessage = defaultMessage;
        this.message = message;
    }

    /**
     * Falls back to fixed text when message is null. defaultMessage is not consulted.
     */
    public String getMessage() {
        return message != null ? message : "Something went wrong!";
    }
}
