/*
 * Initializes and tears down the core through CoreSessionManager, raising the static initializing
 * flag only while the blocking call runs. Initialization reports through the callback, and
 * teardown returns whether it succeeded.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import com.ralnevio.facesdk.callback.InitCallback;
import com.ralnevio.facesdk.enums.InitErrorCode;
import com.ralnevio.facesdk.exception.InitException;

public abstract class FaceSdk {
    public static boolean initializing;

    public static void initialize(Context context, InitCallback callback) {
        initializing = true;
        final DetectorResponse response = CoreSessionManager.initSession(ResourceLoader.loadResourceBytes(context));
        initializing = false;

        // No reply at all is reported as a missing core. A reply whose mapped code is not 1 is
        // reported as an internal core error.
        if (response == null) {
            callback.onInitCompleted(false, new InitException(InitErrorCode.MISSING_CORE));
            return;
        }

        boolean success = ResultCodeMapper.toResultCode(response.code) == 1;
        callback.onInitCompleted(success, success ? null : new InitException(InitErrorCode.INTERNAL_CORE_ERROR));
    }

    public static boolean deinitialize() {
        initializing = true;
        DetectorResponse response = CoreSessionManager.deinitSession();
        initializing = false;
        return response != null && ResultCodeMapper.toResultCode(response.code) == 1;
    }
}
