/*
 * Entry point of the camera SDK. initialize checks the context, the platform level and the native
 * engine, records usage, and sets initialized only at the end, which every getter and
 * isFeatureEnabled check first. The three managers live in static fields guarded by a static lock,
 * so all SCamera instances in a process share them, and each is created lazily on first request,
 * the filter and processor managers only when the device reports the needed system features. Each
 * getter sends a usage record at most once per instance, tracked by its own flag, and ignores a
 * SecurityException from that step.
 */
package com.samsung.android.sdk.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.impl.filter.CameraFilterManagerImpl;
import com.samsung.android.sdk.camera.impl.filter.CameraFilterManagerImpl28;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.processor.CameraProcessorManagerImpl;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

public final class SCamera implements SsdkInterface {
    /**
     * Guards the three static manager fields; the getters read and create them only while holding
     * it.
     */
    private static final Object lock = new Object();
    private static final String tag = ("SEC_SDK/" + SCamera.class.getSimpleName());
    private static SCameraManager cameraManager = null;
    /**
     * filterManager and processorManager stay null while the required features are missing, and
     * the getters then return null; each later call checks again.
     */
    private static SCameraFilterManager filterManager = null;
    private static SCameraProcessorManager processorManager = null;
    public static final int SCAMERA_FILTER = 1;
    public static final int SCAMERA_PROCESSOR = 2;
    @Deprecated
    public static final int SCAMERA_IMAGE = 3;
    private Context context = null;
    /**
     * Per-instance flags, so each getter sends its usage record only on its first call for this
     * SCamera.
     */
    private boolean cameraManagerChecked = false;
    private boolean filterManagerChecked = false;
    private boolean processorManagerChecked = false;
    private static String versionName = "1.3.2";
    private static int versionCode = 8;
    private boolean initialized = false;

    public void initialize(Context context) throws SsdkUnsupportedException {
        Precondition.checkNotNull(context, "context must not be null");
        // Touching the package manager and package name turns a context whose internals are not
        // set up into an IllegalArgumentException here, rather than a NullPointerException later.
        try {
            context.getPackageManager();
            context.getPackageName();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context must valid");
        }
        // Below API 21 the SDK refuses with DEVICE_NOT_SUPPORTED before any native library is
        // loaded.
        if (Build.VERSION.SDK_INT < 21) {
            throw new SsdkUnsupportedException("Android 5.0 (Lollipop) or above supports the Camera SDK", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
        }
        // The native library is loaded only when the processor or ipx feature is present; every
        // kind of load failure, including errors that are not exceptions, becomes an
        // SsdkUnsupportedException.
        if (context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.processor") || context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.ipx")) {
            try {
                System.loadLibrary("scamera_jni");
            } catch (UnsatisfiedLinkError e) {
                throw new SsdkUnsupportedException("Fail to load native engine", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
            } catch (Exception ex) {
                throw new SsdkUnsupportedException("Fail to load native engine", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
            } catch (Throwable th) {
                throw new SsdkUnsupportedException("Fail to load native engine", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
            }
        }
        // The check follows the optional library load; failing it leaves initialized false.
        if (!SDKUtil.isInitialized()) {
            throw new SsdkUnsupportedException("Fail to initialize SDK utility.", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
        }
        if (SsdkVendorCheck.isSamsungDevice()) {
            try {
                // The usage logger is registered before the first survey so SDKUtil can report
                // image feature use through logUsage; a SecurityException from either call is
                // dropped and initialization continues.
                SDKUtil.setUsageLogger(this.usageLogger);
                sendUsageSurvey(context, null);
            } catch (SecurityException e) {
            }
        }
        // Image features are marked available exactly when the ipx feature is present.
        SDKUtil.setImageFeatureAvailability(context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.ipx"));
        // context and initialized are set last, so any exception above leaves this object unusable
        // and checkInitialized keeps throwing.
        this.context = context;
        this.initialized = true;
    }

    /**
     * Answers from system features at call time: the filter needs both secimaging and processor,
     * the processor needs processor, and image also needs the native core base loaded; any other
     * value throws.
     */
    public boolean isFeatureEnabled(int featureType) {
        checkInitialized();
        switch (featureType) {
            case SCAMERA_FILTER:
                return this.context.getPackageManager().hasSystemFeature("com.sec.android.secimaging") && this.context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.processor");
            case SCAMERA_PROCESSOR:
                return this.context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.processor");
            case SCAMERA_IMAGE:
                return NativeProcessor.checkCoreBaseLoaded() && this.context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.ipx");
            default:
                throw new IllegalArgumentException("Invalid feature type.");
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Deprecated
    public SCameraManager getSCameraManager() {
        checkInitialized();
        if (!this.cameraManagerChecked) {
            this.cameraManagerChecked = true;
            if (SsdkVendorCheck.isSamsungDevice()) {
                try {
                    sendUsageSurvey(this.context, "SCameraManager");
                } catch (SecurityException e) {
                }
            }
        }
        SCameraManager sCameraManager;
        synchronized (lock) {
            // createInstance runs at most once per process while it returns non-null; later calls
            // from any SCamera instance get the same object.
            if (cameraManager == null) {
                cameraManager = SCameraManager.createInstance(this.context);
            }
            sCameraManager = cameraManager;
        }
        return sCameraManager;
    }

    public SCameraFilterManager getSCameraFilterManager() {
        checkInitialized();
        if (!this.filterManagerChecked) {
            this.filterManagerChecked = true;
            if (SsdkVendorCheck.isSamsungDevice()) {
                try {
                    sendUsageSurvey(this.context, "SCameraFilterManager");
                } catch (SecurityException e) {
                }
            }
        }
        SCameraFilterManager sCameraFilterManager;
        synchronized (lock) {
            // API 28 and above get CameraFilterManagerImpl28, lower levels
            // CameraFilterManagerImpl; once stored, the same manager is returned regardless of
            // later feature checks.
            if (filterManager == null && this.context.getPackageManager().hasSystemFeature("com.sec.android.secimaging") && this.context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.processor")) {
                if (Build.VERSION.SDK_INT >= 28) {
                    filterManager = new CameraFilterManagerImpl28(this.context);
                } else {
                    filterManager = new CameraFilterManagerImpl(this.context);
                }
            }
            sCameraFilterManager = filterManager;
        }
        return sCameraFilterManager;
    }

    public SCameraProcessorManager getSCameraProcessorManager() {
        checkInitialized();
        if (!this.processorManagerChecked) {
            this.processorManagerChecked = true;
            if (SsdkVendorCheck.isSamsungDevice()) {
                try {
                    sendUsageSurvey(this.context, "SCameraProcessorManager");
                } catch (SecurityException e) {
                }
            }
        }
        // The CAMERA permission is checked on every call, after usage logging and before the
        // manager is created or returned.
        if (this.context.checkCallingOrSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("android.permission.CAMERA permission is required.");
        }
        SCameraProcessorManager sCameraProcessorManager;
        synchronized (lock) {
            if (processorManager == null && this.context.getPackageManager().hasSystemFeature("com.samsung.android.sdk.camera.processor")) {
                processorManager = new CameraProcessorManagerImpl(this.context);
            }
            sCameraProcessorManager = processorManager;
        }
        return sCameraProcessorManager;
    }

    private void checkInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("Call initialize() first.");
        }
    }

    /**
     * Sends one usage record as a broadcast to the context provider package. A provider version
     * code above 1 is required, and -1 means the package was not found. Nothing is sent without
     * the write permission or when survey mode is off. The record carries this SDK's package as
     * app_id and caller package plus "#" plus the SDK version code as feature, for example
     * "com.example.app#8", with subFeature as extra when not null.
     */
    private void sendUsageSurvey(Context context, String subFeature) {
        int versionCode2 = -1;
        try {
            versionCode2 = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("SM_SDK", "Could not find ContextProvider");
        }
        Log.d("SM_SDK", "versionCode: " + versionCode2);
        if (versionCode2 > 1) {
            if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                Log.d("SM_SDK", " com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY is not allowed ");
            } else if (isSurveyModeEnabled()) {
                ContentValues values = new ContentValues();
                String appId = getClass().getPackage().getName();
                String feature = context.getPackageName() + "#" + getVersionCode();
                values.put("app_id", appId);
                values.put("feature", feature);
                if (subFeature != null) {
                    values.put("extra", subFeature);
                }
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                intent.putExtra("data", values);
                intent.setPackage("com.samsung.android.providers.context");
                context.sendBroadcast(intent);
            }
        } else {
            Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
        }
    }

    /**
     * Reads the survey-mode flag through reflection so the code runs on devices without these
     * classes: first FloatingFeature.getEnableStatus, then SemFloatingFeature.getBoolean, and
     * false when both lookups or calls throw.
     */
    private boolean isSurveyModeEnabled() {
        boolean ret = false;
        try {
            Class<?> featureClazz = Class.forName("com.samsung.android.feature.FloatingFeature");
            ret = ((Boolean) featureClazz.getMethod("getEnableStatus", String.class).invoke(featureClazz.getMethod("getInstance", (Class[]) null).invoke(null, new Object[0]), "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")).booleanValue();
            Log.d("SecFloating", "floating feature : " + ret);
            return ret;
        } catch (Exception e) {
            Log.d("SecFloating", "Floating feature is not supported (non-samsung device)");
            try {
                Class<?> featureClazz2 = Class.forName("com.samsung.android.feature.SemFloatingFeature");
                ret = ((Boolean) featureClazz2.getMethod("getBoolean", String.class).invoke(featureClazz2.getMethod("getInstance", (Class[]) null).invoke(null, new Object[0]), "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")).booleanValue();
                Log.d("SecFloating", "Sem floating feature : " + ret);
                return ret;
            } catch (Exception ex) {
                Log.d("SecFloating", "SemFloating feature is not supported this device (non-samsung device)");
                return false;
            }
        }
    }

    /**
     * Handed to SDKUtil in initialize. usageLogged is set before sending, so the image usage
     * record is attempted at most once per SCamera even if sending throws SecurityException.
     */
    private SDKUtil.UsageLogger usageLogger = new SDKUtil.UsageLogger() {
        private boolean usageLogged = false;

        @Override
        public void logUsage() {
            try {
                if (!this.usageLogged) {
                    this.usageLogged = true;
                    if (SsdkVendorCheck.isSamsungDevice()) {
                        SCamera.this.sendUsageSurvey(SCamera.this.context, "SCameraImage");
                    }
                }
            } catch (SecurityException e) {
            }
        }
    };
}
