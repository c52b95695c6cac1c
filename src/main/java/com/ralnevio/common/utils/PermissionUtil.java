package com.ralnevio.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * @return true if the app holds the permission; false also when context is null
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
