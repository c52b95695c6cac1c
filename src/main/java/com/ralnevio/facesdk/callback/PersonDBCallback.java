package com.ralnevio.facesdk.callback;

/**
 * Result of a person database call: the parsed reply, or the error message.
 */
public interface PersonDBCallback<T> {
    void onSuccess(T response);

    void onFailure(String errorMessage);
}
