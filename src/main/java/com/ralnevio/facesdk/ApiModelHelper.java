/*
 * Static helpers that wrap framework calls: one forwards a receiver registration with explicit
 * flags to the given activity, and the others build java.nio.file exceptions and return them to
 * the caller without throwing them. The three no-argument methods have empty bodies.
 */
package com.ralnevio.facesdk;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralnevio.common.CommonBaseActivity;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final class ApiModelHelper {

    public static void noOp() {
    }

    public static void noOp2() {
    }

    public static void noOp3() {
    }

    /**
     * Returns whatever the activity's own registerReceiver returns for the same receiver, filter
     * and flags.
     */
    public static Intent registerReceiver(
            CommonBaseActivity activity,
            BroadcastReceiver receiver,
            IntentFilter filter,
            int flags
    ) {
        return activity.registerReceiver(receiver, filter, flags);
    }

    /**
     * Only constructs the exception; the caller decides whether to throw it.
     */
    public static FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    public static FileSystemException newFileSystemException(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    public static FileSystemLoopException newFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    public static NoSuchFileException newNoSuchFileException(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
