/*
 * Resolves reflective handles once, at class load, to camera helper code and exposes them as
 * static helpers for building Image objects, creating and checking extra camera metadata keys, and
 * reading an image transform. On vendor devices the static initializer looks each handle up in a
 * system jar through a PathClassLoader on API 23 and above, or in embedded classes on API 22 and
 * below; any handle that cannot be found stays null. The public methods check their own handle and
 * then invoke it, most of them passing methodCode plus an Object[] of arguments. Separate helpers
 * read existing framework key fields by name, keep a lock-guarded usage callback and a feature
 * flag, and route logging through a nested class that filters debug, info and verbose output.
 */
package com.samsung.android.sdk.camera.internal;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.os.Build;

import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.impl.internal.NativeUtil;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.impl.internal.TypeReferenceForSDK;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

/**
 * Holds only static state; the static initializer runs when the class is initialized, so every
 * handle is already resolved or left null before any public method runs.
 */
public class SDKUtil {
    /**
     * Guards only usageLogger; imageFeatureSupported is read and written without it.
     */
    private static final Object usageLock;
    private static final String logTag;
    /**
     * Passed as the first argument to the reflective createKey, isKeyExist and ProcessorImage
     * constructor calls; it is set to 1 in the static initializer and nothing in this class
     * changes it.
     */
    private static int methodCode;
    /**
     * The parent is the loader of ProcessorImageUtil, so class lookups through it ask that parent
     * loader first and then the system jar.
     */
    private static ClassLoader sdkClassLoader;
    private static Constructor<?> processorImageConstructor;
    private static Method releaseHeapMethod;
    private static Method createKeyMethod;
    private static Method isKeyExistMethod;
    private static Method getTransformMethod;
    private static UsageLogger usageLogger;
    private static boolean imageFeatureSupported;

    /**
     * Non-vendor devices report true even though every handle is null. On vendor devices four
     * handles must be present; getTransformMethod is not checked, so true does not mean
     * getTransform will work.
     */
    public static boolean isInitialized() {
        if (!SsdkVendorCheck.isSamsungDevice())
            return true;
        return null != isKeyExistMethod && null != createKeyMethod && null != processorImageConstructor && null != releaseHeapMethod;
    }

    /**
     * Never returns null. A missing handle or any reflective failure ends in a RuntimeException,
     * and a failure is logged first. The release-heap Method object itself is handed to the
     * implementation together with the buffer and its description.
     */
    public static Image createImage(ByteBuffer data, int format, int width, int height, boolean isJpegBuffer) {
        if (null == releaseHeapMethod)
            throw new RuntimeException("Fail to find Native Heap Release.");
        if(null == processorImageConstructor) {
            throw new RuntimeException("Fail to find Image instance constructor.");
        }
        try {
            // The constructor takes (int, Object[]), so the implementation must read data, format,
            // width, height, isJpegBuffer and releaseHeapMethod from the array in exactly this
            // order.
            return (Image) processorImageConstructor.newInstance(methodCode, new Object[]{data, format, width, height, isJpegBuffer, releaseHeapMethod});
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(logTag, "Fail to create Image Instance.", e);
        }
        throw new RuntimeException("Fail to create Image Instance.");
    }

    /**
     * getDeclaredField finds only fields declared on CameraCharacteristics itself, by exact name.
     * For example, "SENSOR_ORIENTATION" returns that public static key. A missing name or an
     * inaccessible (non-public) field returns null and is logged only at verbose level. The cast
     * to Key<T> is unchecked, so a wrong T shows up later as a ClassCastException where the value
     * is used.
     */
    public static <T> CameraCharacteristics.Key<T> acquireCameraCharacteristicsKey(String keyName) {
        CameraCharacteristics.Key<T> key = null;
        Field keyField = null;
        try {
            keyField = CameraCharacteristics.class.getDeclaredField(keyName);
        } catch (NoSuchFieldException e) {
            Log.v(logTag, "No CameraCharacteristics.Key defined with name : " + keyName);
            return key;
        }
        try {
            // Passing null as the receiver works because key fields are static.
            key = (CameraCharacteristics.Key<T>) keyField.get(null);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.v(logTag, "Unable to access CameraCharacteristics.Key defined with name : " + keyName);
            return key;
        }
        return key;
    }

    /**
     * Same lookup as acquireCameraCharacteristicsKey, but against fields declared on
     * CaptureRequest; returns null when the field is absent or cannot be read.
     */
    public static <T> CaptureRequest.Key<T> acquireCaptureRequestKey(String keyName) {
        CaptureRequest.Key<T> key = null;
        Field keyField = null;
        try {
            keyField = CaptureRequest.class.getDeclaredField(keyName);
        } catch (NoSuchFieldException e) {
            Log.v(logTag, "No CaptureRequest.Key defined with name : " + keyName);
            return key;
        }
        try {
            key = (CaptureRequest.Key<T>) keyField.get(null);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.v(logTag, "Unable to access CaptureRequest.Key defined with name : " + keyName);
            return key;
        }
        return key;
    }

    /**
     * Same lookup again, against fields declared on CaptureResult; returns null when the field is
     * absent or cannot be read.
     */
    public static <T> CaptureResult.Key<T> acquireCaptureResultKey(String keyName) {
        CaptureResult.Key<T> key = null;
        Field keyField = null;
        try {
            keyField = CaptureResult.class.getDeclaredField(keyName);
        } catch (NoSuchFieldException e) {
            Log.v(logTag, "No CaptureResult.Key defined with name : " + keyName);
            return key;
        }
        try {
            key = (CaptureResult.Key<T>) keyField.get(null);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.v(logTag, "Unable to access CaptureResult.Key defined with name : " + keyName);
            return key;
        }
        return key;
    }

    /**
     * Returns null on non-vendor devices without looking at the handle. On vendor devices a
     * missing createKeyMethod throws, while a failed invocation is logged and returns null. The
     * key's value type comes from referenceType.getType().
     */
    public static <T> CameraCharacteristics.Key<T> createCameraCharacteristicsKey(String name, TypeReferenceForSDK<T> referenceType) {
        if (!SsdkVendorCheck.isSamsungDevice())
            return null;
        if (null == createKeyMethod)
            throw new RuntimeException("Fail to create key.");
        try {
            // The third array element selects the key kind: 0 here for characteristics, 1 for
            // request keys and 2 for result keys in the sibling methods.
            return (CameraCharacteristics.Key<T>) createKeyMethod.invoke(null, methodCode, new Object[]{name, referenceType.getType(), 0});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(logTag, "Fail to create Camera Key.", e);
        }
        return null;
    }

    /**
     * Same flow as createCameraCharacteristicsKey, with kind 2 so the created key is a
     * CaptureResult.Key.
     */
    public static <T> CaptureResult.Key<T> createCaptureResultKey(String name, TypeReferenceForSDK<T> referenceType) {
        if (!SsdkVendorCheck.isSamsungDevice())
            return null;
        if (null == createKeyMethod)
            throw new RuntimeException("Fail to create key.");
        try {
            return (CaptureResult.Key<T>) createKeyMethod.invoke(null, methodCode, new Object[]{name, referenceType.getType(), 2});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(logTag, "Fail to create Camera Key.", e);
        }
        return null;
    }

    /**
     * Same flow again, with kind 1 so the created key is a CaptureRequest.Key.
     */
    public static <T> CaptureRequest.Key<T> createCaptureRequestKey(String name, TypeReferenceForSDK<T> referenceType) {
        if (!SsdkVendorCheck.isSamsungDevice())
            return null;
        if (null == createKeyMethod)
            throw new RuntimeException("Fail to create key.");
        try {
            return (CaptureRequest.Key<T>) createKeyMethod.invoke(null, methodCode, new Object[]{name, referenceType.getType(), 1});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(logTag, "Fail to create Camera Key.", e);
        }
        return null;
    }

    /**
     * Never throws for a missing handle. It returns false when the handle is null, which is always
     * the case on non-vendor devices, and also when the call fails. So false can mean either that
     * the tag is absent or that the check could not be made.
     */
    public static boolean isVendorTagExist(Object key) {
        if (null == isKeyExistMethod)
            return false;
        try {
            return (boolean) isKeyExistMethod.invoke(null, methodCode, new Object[]{key});
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(logTag, "Fail to check Camera Key.", e);
        }
        return false;
    }

    /**
     * The handle exists only on vendor devices at API 28 and above, so on other devices this
     * throws. Unlike the key methods, it passes the image as the only argument, with no
     * methodCode. A failed call is logged and yields 0, which callers cannot tell apart from a
     * real result of 0.
     */
    public static int getTransform(Image image) {
        if (null == getTransformMethod)
            throw new RuntimeException("Fail to find getTransform");
        try {
            return (int) getTransformMethod.invoke(null, image);
        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Log.e(logTag, "Fail to get transform.", e);
            return 0;
        }
    }

    /**
     * Callback that logImageUsage invokes.
     */
    public interface UsageLogger {
        void logUsage();
    }

    private SDKUtil() {
    }

    /**
     * Replaces any earlier logger; passing null turns usage logging off.
     */
    public static void setUsageLogger(UsageLogger logger) {
        synchronized (usageLock) {
            usageLogger = logger;
        }
    }

    /**
     * logUsage runs while the lock is held, so a concurrent setUsageLogger waits until the
     * callback returns.
     */
    public static void logImageUsage() {
        synchronized (usageLock) {
            if (usageLogger != null) {
                usageLogger.logUsage();
            }
        }
    }

    /**
     * The flag starts false, and only callers set it; it is not derived from the reflective
     * lookups.
     */
    public static void setImageFeatureAvailability(boolean isAvailable) {
        imageFeatureSupported = isAvailable;
    }

    public static boolean isImageFeatureSupported() {
        return imageFeatureSupported;
    }

    static {
        // Yields "SEC_SDK/SDKUtil", the tag for every message this class logs.
        logTag = "SEC_SDK/" + SDKUtil.class.getSimpleName();

        methodCode = 1;
        sdkClassLoader = null;
        processorImageConstructor = null;
        releaseHeapMethod = null;
        createKeyMethod = null;
        isKeyExistMethod = null;
        getTransformMethod = null;
        usageLogger = null;
        usageLock = new Object();
        imageFeatureSupported = false;

        // Implementations come from the preloaded system jar on API 23+; embedded ones are used only on API 22 and below.
        if (SsdkVendorCheck.isSamsungDevice()) {
            // The loader is created on every vendor device, but only the API 23+ and API 28+
            // lookups below use it.
            sdkClassLoader = new PathClassLoader("/system/framework/scamera_sdk_util.jar", ProcessorImageUtil.class.getClassLoader());
            try {
                // Resolved on all API levels from the bundled NativeUtil class. getMethod finds
                // only public methods, so a non-public releaseNativeHeap would also leave this
                // null.
                releaseHeapMethod = NativeUtil.class.getMethod("releaseNativeHeap", ByteBuffer.class);
            } catch (NoSuchMethodException e) {
                Log.e(logTag, "No Native Heap Release Method,", e);
                releaseHeapMethod = null;
            }
            // Passing true to Class.forName runs the loaded class's static initialization during
            // this lookup.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Class<?> clazz
                            = Class.forName("com.samsung.android.sdk.camera.impl.internal.ProcessorImageImpl", true, sdkClassLoader);
                    processorImageConstructor
                            = clazz.getConstructor(new Class[]{int.class, Object[].class});
                    Log.v(logTag, "Processor Image Impl. from preloaded jar.");
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    Log.v(logTag, "No Processor Image Impl. Fallback to embedded one.");
                    processorImageConstructor = null;
                }
            }
            // The embedded fallback is allowed only on API 22 and below. For example, an API 23
            // device whose jar lacks ProcessorImageImpl ends with a null constructor, so
            // isInitialized is false and createImage throws.
            if (null == processorImageConstructor) {
                if (Build.VERSION.SDK_INT <= 22) {
                    try {
                        Class<?> clazz
                                = Class.forName("com.samsung.android.sdk.camera.impl.internal.ProcessorImageEmbed");
                        processorImageConstructor
                                = clazz.getConstructor(new Class[]{int.class, Object[].class});
                        Log.v(logTag, "Processor Image Impl. from embedded jar.");
                    } catch (NoSuchMethodException | ClassNotFoundException e) {
                        Log.e(logTag, "No Processor Image Embed. This should not be happend.", e);
                        processorImageConstructor = null;
                    }
                } else {
                    Log.e(logTag, "No preloaded sdk util and non-compatible embeded sdk util. (IMAGE_IMPL)");
                    processorImageConstructor = null;
                }
            }
            // KeyMaker is loaded separately for createKey and isKeyExist, so one missing method
            // leaves only its own handle null.
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Class<?> clazz
                            = Class.forName("com.samsung.android.sdk.camera.impl.internal.KeyMaker", true, sdkClassLoader);
                    createKeyMethod
                            = clazz.getMethod("createKey", new Class[]{int.class, Object[].class});
                    Log.v(logTag, "Key Maker createKey Impl. from preloaded jar.");
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    Log.v(logTag, "No Key Maker createKey Impl. Fallback to embedded one.");
                    createKeyMethod = null;
                }
            }
            // Same rule as the image constructor: the embedded KeyMakerEmbed is tried only on API
            // 22 and below.
            if (null == createKeyMethod) {
                if (Build.VERSION.SDK_INT <= 22) {
                    try {
                        Class<?> clazz
                                = Class.forName("com.samsung.android.sdk.camera.impl.internal.KeyMakerEmbed");
                        createKeyMethod
                                = clazz.getMethod("createKey", new Class[]{int.class, Object[].class});
                        Log.v(logTag, "Key Maker createKey Impl. from embedded jar.");
                    } catch (NoSuchMethodException | ClassNotFoundException e) {
                        Log.e(logTag, "No Key Maker createKey Impl Embed. This should not be happend.", e);
                        createKeyMethod = null;
                    }
                } else {
                    Log.e(logTag, "No preloaded sdk util and non-compatible embeded sdk util. (createKey)");
                    createKeyMethod = null;
                }
            }
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Class<?> clazz
                            = Class.forName("com.samsung.android.sdk.camera.impl.internal.KeyMaker", true, sdkClassLoader);
                    isKeyExistMethod
                            = clazz.getMethod("isKeyExist", new Class[]{int.class, Object[].class});
                    Log.v(logTag, "Key Maker isKeyExist Impl. from preloaded jar.");
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    Log.v(logTag, "No Key Maker isKeyExist Impl. Fallback to embedded one.");
                    isKeyExistMethod = null;
                }
            }
            // Embedded fallback for isKeyExist, again limited to API 22 and below.
            if (null == isKeyExistMethod) {
                if (Build.VERSION.SDK_INT <= 22) {
                    try {
                        Class<?> clazz
                                = Class.forName("com.samsung.android.sdk.camera.impl.internal.KeyMakerEmbed");
                        isKeyExistMethod
                                = clazz.getMethod("isKeyExist", new Class[]{int.class, Object[].class});
                        Log.v(logTag, "Key Maker isKeyExist Impl. from embedded jar.");
                    } catch (NoSuchMethodException | ClassNotFoundException e) {
                        Log.e(logTag, "No Key Maker isKeyExist Impl Embed. This should not be happend.", e);
                        isKeyExistMethod = null;
                    }
                } else {
                    Log.e(logTag, "No preloaded sdk util and non-compatible embeded sdk util. (isKeyExist)");
                    isKeyExistMethod = null;
                }
            }
            // Has no embedded fallback, and a failed lookup is not logged; getTransformMethod
            // simply stays null.
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    Class<?> clazz
                            = Class.forName("com.samsung.android.sdk.camera.impl.internal.ImageHelper", true, sdkClassLoader);
                    getTransformMethod
                            = clazz.getMethod("getTransform", new Class[]{Image.class});
                    Log.v(logTag, "Image getTransform Impl. from preloaded jar.");
                } catch (NoSuchMethodException | ClassNotFoundException e) {
                    getTransformMethod = null;
                }
            }
        }
    }

    /**
     * Error and warning messages are always emitted. Debug, info and verbose messages are emitted
     * only when isLoggable allows their level, so the verbose lookup messages above usually stay
     * hidden.
     */
    public static class Log {
        public static void d(String logTag, String strMessage) {
            if (isLoggable(android.util.Log.DEBUG))
                android.util.Log.d(logTag, strMessage);
        }

        public static void d(String logTag, String strMessage, Throwable tr) {
            if (isLoggable(android.util.Log.DEBUG))
                android.util.Log.d(logTag, strMessage, tr);
        }

        public static void e(String logTag, String strMessage) {
            android.util.Log.e(logTag, strMessage);
        }

        public static void e(String logTag, String strMessage, Throwable tr) {
            android.util.Log.e(logTag, strMessage, tr);
        }

        public static void i(String logTag, String strMessage) {
            if (isLoggable(android.util.Log.INFO))
                android.util.Log.i(logTag, strMessage);
        }

        public static void i(String logTag, String strMessage, Throwable tr) {
            if (isLoggable(android.util.Log.INFO))
                android.util.Log.i(logTag, strMessage, tr);
        }

        public static void v(String logTag, String strMessage) {
            if (isLoggable(android.util.Log.VERBOSE))
                android.util.Log.v(logTag, strMessage);
        }

        public static void v(String logTag, String strMessage, Throwable tr) {
            if (isLoggable(android.util.Log.VERBOSE))
                android.util.Log.v(logTag, strMessage, tr);
        }

        public static void w(String logTag, String strMessage) {
            android.util.Log.w(logTag, strMessage);
        }

        public static void w(String logTag, String strMessage, Throwable tr) {
            android.util.Log.w(logTag, strMessage, tr);
        }

        /**
         * Checks one fixed tag rather than the caller's logTag, so a single setting controls
         * filtering for every tag; the caller's tag only labels the output.
         */
        private static boolean isLoggable(int level) {
            return android.util.Log.isLoggable("SAMSUNG_CAMERA_SDK", level);
        }
    }
}
