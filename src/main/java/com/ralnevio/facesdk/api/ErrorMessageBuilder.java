package com.ralnevio.facesdk.api;

public final class ErrorMessageBuilder {
    private String defaultMessage;
    private String message;
    private boolean useDefault = true;

    public ErrorMessage build() {
        ErrorMessage result = new ErrorMessage(defaultMessage, message);
        result.useDefault = useDefault;
        return result;
    }

    /**
     * A non-null message turns off the default; the default message (the reply body) is kept
     * beside it. null leaves the builder unchanged.
     */
    public ErrorMessageBuilder setMessage(String message) {
        if (message == null) {
            return this; // do nothing
        }
        this.useDefault = false;
        this.message = message;
        return this;
    }

    public ErrorMessageBuilder setDefaultMessage(String message) {
        this.defaultMessage = message;
        return this;
    }
}
