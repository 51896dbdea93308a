/*
 * Reports this SDK's version and checks whether the payment service can be used on this device.
 * isInitialized returns true only after initialize passes three checks in order: a vendor device,
 * then a non-null context, then an installed service package. The flag is static, so one
 * successful initialize on any instance is seen by every caller, and nothing here clears it. The
 * ERROR_ constants are the codes that listeners receive, grouped by the ranges in their comments.
 */
package com.samsung.android.sdk.samsungpay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

@Deprecated
public class SSamsungPay implements SsdkInterface {
    /**
     * Package that initialize looks up; if it is absent, the service is not installed.
     */
    private static final String SERVICE_PACKAGE = "com.samsung.android.spay";
    private static boolean mIsInitialized = false;

    public static final int ERROR_NONE = 0;

    // Common error
    public static final int ERROR_OLD_VERSION_PLATFORM = -101;
    public static final int ERROR_OLD_VERSION_SDK = -102;
    public static final int ERROR_INITIATION_FAIL = -103;
    public static final int ERROR_USER_CANCELED = -105;
    public static final int ERROR_NETWORK_PROBLEM = -107;
    public static final int ERROR_NOT_READY_PAYMENT = -108;
    public static final int ERROR_SESSION_LOCKED = -109;
    public static final int ERROR_SESSION_TIMED_OUT = -110;
    public static final int ERROR_TRANSACTION_TIMED_OUT = -111;
    public static final int ERROR_TRANSACTION_CLOSED = -112;

    // Address Error
    public static final int ERROR_ADDRESS_INVALID = -201;
    public static final int ERROR_ADDRESS_UNABLE_TO_SHIP = -202;
    public static final int ERROR_ADDRESS_NOT_EXIST = -203;

    /* Start :
     Details of partner callback error with corresponding meaning
     */
    public static final int ERROR_SDK_NOT_SUPPORTED_FOR_THIS_REGION = -300;
    public static final int ERROR_PRODUCT_ID_INVALID = -301;
    public static final int ERROR_PRODUCT_UNAVAILABLE_FOR_THIS_REGION = -302;
    public static final int ERROR_PRODUCT_NOT_VERIFIED_WITH_PARTNER = -303;
    public static final int ERROR_PRODUCT_VERSION_NOT_SUPPORTED = -304;
    public static final int ERROR_PRODUCT_BLOCKED = -305;
    public static final int ERROR_USER_NOT_REGISTERED_FOR_DEBUG = -306;
    public static final int ERROR_PRODUCT_NOT_APPROVED_FOR_RELEASE = -307;
    public static final int ERROR_PARTNER_NOT_APPROVED = -308;
    public static final int ERROR_UNAUTHORIZED_REQUEST_TYPE = -309;
    public static final int ERROR_EXPIRED_OR_INVALID_DEBUG_KEY = -310;
    public static final int ERROR_SERVER_INTERNAL = -311;
    /* End : Details of partner callback error */

    // 4xx(Payment) Error
    public static final int ERROR_PAYMENT_PROTOCOL_NOT_SUPPORTED = -401;
    public static final int ERROR_CARD_NOT_SUPPORTED_IN_LATEST_SPAY = -402;

    public static final int ERROR_UNKNOWN = -999;


    /**
     * Returned as the version code and kept separate from the name that getVersionName builds.
     */
    private static final int SDK_VERSION = 4099;


    @Override
    public int getVersionCode() {
        return SDK_VERSION;
    }

    @Override
    public String getVersionName() {
        int major = 1;
        int minor = 0;
        int revision = 3;

        // With these values the format yields "1.0.03", since %02d pads the revision to two
        // digits; EnrollmentManager sends this string when it opens a session.
        return String.format("%d.%d.%02d", major, minor, revision);
    }

    @Override
    public boolean isFeatureEnabled(int i) {
        // No feature ids are recognised, so every id reports false.
        return false;
    }

    @Override
    public void initialize(Context context) throws SsdkUnsupportedException, NullPointerException {

        if (!SsdkVendorCheck.isSamsungDevice()) {
            throw new SsdkUnsupportedException("This is not Samsung device.", 0);
        }

        if (null == context) {
            throw new NullPointerException("You should set context.");
        }

        PackageManager pm = context.getPackageManager();

        try {
            // Only the package's existence matters and the returned info is discarded; a missing
            // package becomes an unsupported exception with code 1, while code 0 marks a
            // non-vendor device.
            pm.getPackageInfo(SERVICE_PACKAGE, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException nNFE) {
            throw new SsdkUnsupportedException("This device does not provide Samsung Pay.", 1);
        }

        mIsInitialized = true;

    }

    public static boolean isInitialized() {
        return mIsInitialized;
    }
}
