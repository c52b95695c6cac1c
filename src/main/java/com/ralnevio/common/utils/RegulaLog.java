package com.ralnevio.common.utils;

import android.util.Log;

/**
 * The SDK's log, written to logcat under the tag "FaceSDK".
 */
public final class RegulaLog {
    private static final String TAG = "FaceSDK";

    private RegulaLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(Throwable throwable) {
        Log.d(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
