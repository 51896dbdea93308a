/*
 * An exception that carries an error code and a `PackageManager`, so a caller can send the user to
 * an app store to install or update the health service package. `errorCode` starts at -1 until a
 * subclass calls `setErrorCode`; only codes 0 and 1 can be resolved. `hasResolution` reports
 * whether either known store package is enabled, and `resolve` opens the store page with a VIEW
 * intent.
 */
package com.samsung.android.service.health.tracking;

import app.health.util.TrackerUtil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class HealthTrackerException extends Exception {
    public static final int PACKAGE_NOT_INSTALLED = 0;
    public static final int OLD_PLATFORM_VERSION = 1;
    private int errorCode = -1;
    private PackageManager packageManager;


    public HealthTrackerException(String message) {
        super(message);
    }

    /**
     * This constructor sets no message; the message constructor leaves `packageManager` null.
     */
    public HealthTrackerException(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    protected final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns the error Code
     * @return
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * checks if is any resolution available
     * @return
     */
    public boolean hasResolution() {
        // Example: `errorCode` 1 with only the second store enabled gives true; `errorCode` -1
        // gives false whichever stores are present.
        return (errorCode == 0 || errorCode == 1) && (TrackerUtil.isPackageEnabled(this.packageManager, "com.android.vending") || TrackerUtil.isPackageEnabled(packageManager, "com.sec.android.app.samsungapps"));
    }

    /**
     * redirects the user to download the required  SDK app
     * @param activity
     */
    public void resolve(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("The input argument is null");
        } else if (activity.getBaseContext() == null) {
            throw new IllegalArgumentException("The input activity is wrong");
        } else {
            String storeURL;
            // Any other code only logs and returns, without opening anything.
            if ((errorCode == 0 || errorCode == 1)) {
                // The store order is: the second store when `TrackerUtil.isChinaCountry()` holds,
                // then the first store, then the second store; an empty URL means neither store is
                // enabled.
                if (TrackerUtil.isChinaCountry() && TrackerUtil.isPackageEnabled(packageManager, "com.sec.android.app.samsungapps")) {
                    storeURL = "samsungapps://ProductDetail/com.samsung.android.service.health";
                } else if (TrackerUtil.isPackageEnabled(packageManager, "com.android.vending")) {
                    storeURL = "https://play.google.com/store/apps/details?id=com.samsung.android.service.health";
                } else if (TrackerUtil.isPackageEnabled(packageManager, "com.sec.android.app.samsungapps")) {
                    storeURL = "samsungapps://ProductDetail/com.samsung.android.service.health";
                } else {
                    storeURL = "";
                }
            } else {
                Log.i("HealthTrackerException", "Error Code " + errorCode);
                return;
            }

            // With no enabled store this throws instead of starting an intent that nothing could
            // handle.
            if (storeURL.equals("")) {
                throw new IllegalStateException("No app store found , cannot resolve");
            } else {
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(storeURL)));
            }
        }
    }
}
