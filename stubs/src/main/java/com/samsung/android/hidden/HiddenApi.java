/*
 * Stand-in for members that the device platform adds to AOSP classes (Debug.semIsProductDev,
 * IConnectivityManager.retrieveEnterpriseProxy, CameraDevice.setParameters, ...) and that
 * android-all lacks, so javac can't see them. Callers reach each such member through here: it is
 * called by reflection (by name and argument count) where the running platform has it; where it
 * doesn't, the caller's fallback is returned.
 */
package com.samsung.android.hidden;

import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class HiddenApi {
    private HiddenApi() {
    }

    /** Calls {@code name} on {@code target} (a Class for a static member). */
    @SuppressWarnings("unchecked")
    public static <T> T call(Object target, String name, T fallback, Object... args)
            throws RemoteException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    return (T) method.invoke(target instanceof Class ? null : target, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RemoteException) {
                        throw (RemoteException) e.getCause();
                    }
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return fallback;
    }

    /** {@link #call} for members that throw nothing checked. */
    public static <T> T get(Object target, String name, T fallback, Object... args) {
        try {
            return call(target, name, fallback, args);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        }
    }
}
