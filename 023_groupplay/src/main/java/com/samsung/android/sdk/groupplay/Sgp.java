package com.samsung.android.sdk.groupplay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * <p>The main class for using the Group Play.<p>
 * <p>To use other classes for the Group Play such as the {@link com.samsung.android.sdk.groupplay.SgpGroupPlay},
 * you must be done for initializing using {@link com.samsung.android.sdk.groupplay.Sgp} class.</p>
 */
public class Sgp implements SsdkInterface {

    private final String TAG = Sgp.class.getName();

    private final int SUPPORTED_MIN_GP_VERSION_CODE = 2001001;
    private final String SUPPORTED_MIN_GP_VERSION_NAME = "2.1";
    private final String GROUP_PLAY_PACKAGE_NAME = "com.samsung.groupcast";

    /**
     * Static so every Sgp and SgpGroupPlay instance shares one initialization state. It is set
     * only at the end of a fully successful initialize.
     */
    static boolean bSgpInit = false;

    /**
     * Kept for the life of the process and handed to the core singleton. This is why initialize
     * refuses an Activity context.
     */
    static Context mContext = null;

    /**
     * <p>This constructor is invoked when this {@link Sgp} class is initiated</p>
     */
    public Sgp() {
        Log.d(TAG, "[Sgp]");
    }

    /**
     * <p>Initialize this SDK using {@link Context} class.</p>
     *
     * @param context reference of {@link Context} to use context of this application
     * @throws IllegalArgumentException if this method is used with {@link Activity}'s {@link Context}
     */
    public void initialize(Context context) throws SsdkUnsupportedException {
        Log.d(TAG, "[initialize]");
        // The vendor check runs before the argument checks. On other devices even a null context
        // yields SsdkUnsupportedException with type 0, not IllegalArgumentException.
        if (!SsdkVendorCheck.isSamsungDevice()) {
            Log.e(TAG, "[initialize] this devices is not Samsung device.");
            throw new SsdkUnsupportedException("this devices is not Samsung device.", SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
        }

        if (context == null) {
            Log.e(TAG, "[initialize] illegal argument : null");
            throw new IllegalArgumentException("Illegal argument : null");
        }
        if (context instanceof Activity) {
            Log.e(TAG, "[initialize] illegal argument : Activity Context");
            throw new IllegalArgumentException("Illegal argument : Activity Context");
        }

        boolean isGpInstalled = false;
        PackageInfo pi = null;

        // A missing package surfaces as NameNotFoundException and leaves pi null, which the check
        // below turns into an unsupported error.
        try {
            pi = context.getPackageManager().getPackageInfo(GROUP_PLAY_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        if (pi != null) {
            isGpInstalled = true;
        }

        if (!isGpInstalled) {
            Log.e(TAG, "[initialize] Group Play is not installed");
            // Type 1 is shared with the version check below, so the code alone does not tell
            // callers which of the two failed.
            throw new SsdkUnsupportedException("Group play is not installed.", 1);
        }

        // Only versionCode is compared, and versionName appears only in the message. For example
        // 2000005 fails and 2001001 passes.
        if (pi.versionCode < SUPPORTED_MIN_GP_VERSION_CODE) {
            String gpVersion = pi.versionName;
            String message = "The current version of Group Play is " + gpVersion + ". "
                    + "The version must be " + SUPPORTED_MIN_GP_VERSION_NAME + " or above.";
            Log.e(TAG, "[initialize] " + message);
            throw new SsdkUnsupportedException(message, 1);
        }

        // Assigned only after every check passes, so a failed call leaves any earlier successful
        // initialization in place.
        mContext = context;
        bSgpInit = true;
    }

    /**
     * <p>Checks whether the specified IPC kind is supported or not on the devices.</p>
     * <p><b>This method is not supported in this SDK.</b></p>
     *
     * @param type type of IPC kind. The specified value MUST be one of the types which this SDK provided.
     * @return <code>true</code> if the specified type is supported
     * <code>false</code> otherwise
     */
    public boolean isFeatureEnabled(int type) {
        // Returns false for every type.
        Log.e(TAG, "[isFeatureEnabled] this method is not supported.");
        // This SGP Library supports Group Play only
        return false;
    }

    /**
     * <p>This method returns the version code of the SDK library.</p>
     *
     * @return This Library's version code
     */
    public int getVersionCode() {
        // Keep in step with getVersionName.
        Log.d(TAG, "[getVersionCode] 10100");
        return 10100;
    }

    /**
     * <p>This method returns the version name of the SDK library.</p>
     *
     * @return This Library's version name
     */
    public String getVersionName() {
        Log.d(TAG, "[getVersionName] 1.0.100");
        return "1.0.100";
    }
}
