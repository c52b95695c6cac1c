/*
 * Callback with one method that takes an ErrorMessage result.
 */
package com.ralnevio.facesdk.api;

public interface PersonResultCallback {
    void onResult(ErrorMessage errorMessage);
}
