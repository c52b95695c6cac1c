package com.ralnevio.common.references;

import com.ralnevio.common.utils.RegulaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers for calling into optional components that are loaded by class name.
 */
public final class ReferenceManager {

    private ReferenceManager() {
    }

    /**
     * Finds a public method (declared or inherited) of the target's class.
     *
     * @return the method, or null when target is null or has no such method
     */
    public static Method getExecutionCallbackMethod(Object target, String name, Class<?>... parameterTypes) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            RegulaLog.e(e);
            return null;
        }
    }

    /**
     * Invokes the method on the target.
     *
     * @return the method's result, or null when method is null or the call fails
     */
    public static Object executeCallback(Object target, Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            RegulaLog.e(e);
            return null;
        }
    }
}
