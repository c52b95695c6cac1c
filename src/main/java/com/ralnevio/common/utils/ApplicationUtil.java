package com.ralnevio.common.utils;

import android.content.Context;

import java.lang.reflect.Method;

public final class ApplicationUtil {

    private ApplicationUtil() {
    }

    /**
     * Returns the context of the running app, so calls that are given no Context still have one.
     * The current Application is taken from the framework's ActivityThread, which holds it from the
     * moment the process starts.
     *
     * @return the Application, or null if it cannot be found
     */
    public static Context getApplicationContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            return (Context) currentApplication.invoke(null);
        } catch (Exception e) {
            RegulaLog.e(e);
            return null;
        }
    }
}
