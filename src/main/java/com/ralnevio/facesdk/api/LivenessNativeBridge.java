/*
 * Loads the liveness core's native wrapper class by name at runtime and calls its Process method
 * through reflection. The constructor must succeed first: it finds the class and creates the
 * wrapper instance that process then calls on. process turns the reflected reply into a
 * DetectorResponse by copying the reply's public code, response and data fields.
 */
package com.ralnevio.facesdk.api;

import android.content.Context;

import com.ralnevio.common.references.ReferenceManager;
import com.ralnevio.common.utils.RegulaLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class LivenessNativeBridge {
    private Object nativeWrapper;

    @SuppressWarnings("unchecked")
    protected LivenessNativeBridge() {
        Class<?> nativeClass;
        try {
            // A missing class fails at once with a NullPointerException whose message names the
            // absent module.
            nativeClass = Class.forName("com.ralnevio.liveness.NativeWrapper");
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("Liveness Core is absent. You should include Liveness Core to your project.");
        }

        try {
            // Needs a public no-argument constructor, and any reflection failure here is only
            // logged.
            nativeWrapper = nativeClass.getConstructor().newInstance();
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
            RegulaLog.e(e);
        }
    }

    @SuppressWarnings("all")
    final DetectorResponse process(int action, byte[] data, String config) {
        // Looks Process up by name and by its exact parameter list: Context, int, byte[], String.
        Method method = ReferenceManager.getExecutionCallbackMethod(nativeWrapper,
                "Process",
                Context.class,
                int.class,
                byte[].class,
                String.class);
        // action is 1-based; the native side expects a 0-based value
        if (action == 0) {
            throw new NullPointerException();
        }
        // The Context slot receives null, and action is shifted down by one, so an action of 3
        // reaches native code as 2.
        Object response = ReferenceManager.executeCallback(nativeWrapper,
                method,
                null, action - 1, data, config);

        DetectorResponse result = new DetectorResponse();
        // All three getField lookups run before any value is copied, so a missing field leaves
        // every DetectorResponse field at its default. An IllegalAccessException keeps only the
        // fields already copied.
        try {
            Field codeField = response.getClass().getField("code");
            Field responseField = response.getClass().getField("response");
            Field dataField = response.getClass().getField("data");
            result.code = (Integer) codeField.get(response);
            result.response = (String) responseField.get(response);
            result.data = (byte[]) dataField.get(response);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }

        return result;
    }
}
