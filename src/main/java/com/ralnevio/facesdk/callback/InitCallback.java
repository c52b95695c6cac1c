package com.ralnevio.facesdk.callback;

import com.ralnevio.facesdk.exception.InitException;

public interface InitCallback {
    /**
     * The exception is null on success.
     */
    void onInitCompleted(boolean success, InitException error);
}
