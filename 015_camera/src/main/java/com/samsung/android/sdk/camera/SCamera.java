/*
 * Sets up the SDK and hands out its managers. initialize() checks the context and the platform
 * level, loads the native library when the processor or ipx system feature is present, and may
 * send a usage broadcast; only then does it mark the instance ready. Every other public getter
 * except the version getters first calls checkInitialized(). The three manager fields are static,
 * so one set is shared by all SCamera instances. Each is built lazily under sLock with the context
 * of whichever initialized instance asks first.
 */
package com.samsung.android.sdk.camera;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.impl.filter.CameraFilterManagerImpl;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.processor.CameraProcessorManagerImpl;
import com.samsung.android.sdk.camera.internal.SDKLog;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

/**
 * Entry point of Samsung Camera SDK
 */
public final class SCamera implements SsdkInterface {

    private static final String TAG = SCamera.class.getSimpleName();

    /**
     * Static and shared by every SCamera instance; each stays null until its getter first builds
     * it.
     */
    private static SCameraManager mManager = null;
    private static SCameraFilterManager mFilterManager = null;
    private static SCameraProcessorManager mProcessorManager = null;
    private static final Object sLock = new Object();
    /**
     * Set only at the very end of a successful initialize(), so the getters can rely on it once
     * checkInitialized() passes.
     */
    private Context mContext = null;

    /**
     * Feature type of {@link com.samsung.android.sdk.camera.filter}
     */
    public static final int SCAMERA_FILTER = 1;

    /**
     * Feature type of {@link com.samsung.android.sdk.camera.processor}
     */
    public static final int SCAMERA_PROCESSOR = 2;

    /**
     * Feature type of {@link com.samsung.android.sdk.camera.image}
     */
    public static final int SCAMERA_IMAGE = 3;

    /**
     * Camera SDK Version Name.
     */
    private static String SDK_VERSION_NAME = "1.0.0";

    /**
     * Camera SDK Version Code.
     */
    private static int SDK_VERSION_CODE = 1;

    /* If SDK is initialized already, true */
    private boolean mIsInitialized = false;

    /* system feature type for filter and processor */
    private static final String FILTER_FEATURE = "com.sec.android.secimaging";
    /**
     * System feature names checked through PackageManager.hasSystemFeature; they decide library
     * loading, feature support and which managers can be built.
     */
    private static final String PROCESSOR_FEATURE = "com.samsung.android.sdk.camera.processor";
    private static final String IPX_FEATURE = "com.samsung.android.sdk.camera.ipx";

    /**
     * Initialize SCamera SDK
     *
     * @param context application context
     * @throws SsdkUnsupportedException if Ssdk cannot be used in this device
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        Precondition.checkNotNull(context, "context must not be null");

        // A context whose getPackageManager() or getPackageName() throws NullPointerException is
        // rejected as an IllegalArgumentException instead.
        try {
            context.getPackageManager();
            context.getPackageName();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context must valid");
        }

        // API level 21 is Android 5.0, matching the message.
        if (Build.VERSION.SDK_INT < 21) {
            throw new SsdkUnsupportedException("Android 5.0 (Lollipop) or above supports the Camera SDK", 1);
        }

        /* check processor feature and load library */
        if (context.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE) || context.getPackageManager().hasSystemFeature(IPX_FEATURE)) {
            try {
                // Any failure to load the library, including errors, becomes
                // SsdkUnsupportedException with code 1. The catches run in order:
                // UnsatisfiedLinkError, then Exception, then Throwable.
                System.loadLibrary("scamera_jni");
            } catch (UnsatisfiedLinkError e) {
                throw new SsdkUnsupportedException("Fail to load native engine", 1);
            } catch ( Exception e ) {
                throw new SsdkUnsupportedException("Fail to load native engine", 1);
            } catch ( Throwable t ) {
                throw new SsdkUnsupportedException("Fail to load native engine", 1);
            }
        }

        if (SsdkVendorCheck.isSamsungDevice()) {
            try{
                // insertLog signals a missing survey permission with a bare SecurityException; it
                // is rethrown here with a message naming that permission.
                insertLog(context);
            } catch (SecurityException e){
                throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
            }
        }

        // Reached only after every check passes, so a throwing initialize() leaves the instance
        // uninitialized.
        mContext = context;
        mIsInitialized = true;
    }

    /**
     * Check it is feature type can be used on this device.
     *
     * @param type feature type
     * @return true, if it can be used on this device
     */
    public boolean isFeatureEnabled(int type) {
        checkInitialized();

        switch (type) {
            // The filter feature counts as enabled only when both the filter and processor
            // features exist. A device with FILTER_FEATURE but without PROCESSOR_FEATURE returns
            // false.
            case SCAMERA_FILTER : {
                return (mContext.getPackageManager().hasSystemFeature(FILTER_FEATURE)
                        && mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE));
            }
            case SCAMERA_PROCESSOR : {
                return mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE);
            }
            case SCAMERA_IMAGE : {
                return mContext.getPackageManager().hasSystemFeature(IPX_FEATURE);
            }
            default :
                throw new IllegalArgumentException("Invalid feature type.");
        }
    }

    /**
     * Get Samsung Camera SDK Version Code
     *
     * @return SDK Version Code
     */
    public int getVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * Get Samsung Camera SDK Version Name
     *
     * @return SDK Version Name
     */
    public String getVersionName() {
        return SDK_VERSION_NAME;
    }

    /**
     * Get {@link SCameraManager}
     *
     * @return SCameraManager instance
     */
    public SCameraManager getSCameraManager() {
        checkInitialized();

        // The lock keeps concurrent callers from each building their own manager.
        synchronized (sLock) {
            if (mManager == null) {
                mManager = new SCameraManager(mContext);
            }
            return mManager;
        }
    }

    /**
     * Get {@link SCameraFilterManager}
     *
     * @return SCameraFilterManager instance
     */
    public SCameraFilterManager getSCameraFilterManager() {
        checkInitialized();

        synchronized (sLock) {
            // Returns null when either feature is missing. Because the null test runs on every
            // call, a later call tries to build the manager again.
            if (mFilterManager == null && mContext.getPackageManager().hasSystemFeature(FILTER_FEATURE)
                    && mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE)) {
                mFilterManager = new CameraFilterManagerImpl(mContext);
            }
            return mFilterManager;
        }
    }

    /**
     * Get {@link SCameraProcessorManager}
     *
     * @return SCameraProcessorManager instance
     */
    public SCameraProcessorManager getSCameraProcessorManager() {
        checkInitialized();
        // The CAMERA permission is checked on every call, even when the manager already exists.
        if (mContext.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(android.Manifest.permission.CAMERA + " permission is required.");
        }
        synchronized(sLock) {
            // Returns null on devices without the processor feature.
            if(mProcessorManager == null && mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE)){
                mProcessorManager = new CameraProcessorManagerImpl(mContext);
            }
            return mProcessorManager;
        }
    }

    /**
     * Check whether SCamera has been initialized
     */
    private void checkInitialized() {
        if (!mIsInitialized) {
            throw new IllegalStateException("Call initialize() first.");
        }
    }

    /**
     * Send usage log broadcast to context provider
     *
     * @param context application context
     */
    private void insertLog(Context context) {
        // Stays -1 when the provider package is not installed, which makes the version > 1 test
        // below fail, so nothing is sent.
        int version = -1;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            SDKLog.d("SM_SDK", "Could not find ContextProvider");
        }
        SDKLog.d("SM_SDK", "versionCode: " + version);

        // The broadcast is sent only for provider versionCode 2 or above. With versionCode 1, only
        // a debug line is logged.
        if (version > 1) {
            if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                // A bare exception; initialize() catches it and adds the permission name.
                throw new SecurityException();
            }

            ContentValues cv = new ContentValues();
            // app_id is this SDK class's package name. feature joins the calling app's package,
            // "#", and the SDK version code; with code 1 it reads, for example,
            // "com.example.app#1".
            String appId = getClass().getPackage().getName();
            String feature = context.getPackageName() + "#" + getVersionCode();

            cv.put("app_id", appId);
            cv.put("feature", feature);

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            broadcastIntent.putExtra("data", cv);
            // Limits delivery of the broadcast to the provider package alone.
            broadcastIntent.setPackage("com.samsung.android.providers.context");
            context.sendBroadcast(broadcastIntent);
        } else {
            SDKLog.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
        }
    }
}
