/*
 * Static helpers that answer device and system questions: free internal storage, whether
 * Build.VERSION has a SEM_INT field, whether the device lacks telephony, a pointer icon id, the
 * visible input method window height and shop demo status. Several answers are cached in static
 * fields after the first successful lookup: SEM_INT in the static initializer, mIsWifiOnlyModel,
 * HOVERING_SPENICON_CURSOR and the reflected Method. Later calls then skip the PackageManager or
 * reflection work. isShopDemoDevice combines a secure setting with isLDUModel, which reads
 * floating features and the sales code only when isSemDevice is true.
 */
package com.samsung.android.sdk.composer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.icu.text.BreakIterator;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sdk.composer.document.SpenContentText;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("boxing")
public class ComposerUtil {

    private static final String TAG = "ComposerUtil";

	/**
	 * Stays null when Build.VERSION has no readable public SEM_INT field; it is set once by the
	 * static initializer and read by isSemDevice.
	 */
	private static Integer SEM_INT = null;

    @SuppressWarnings("boxing")
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Free bytes are available blocks times block size, for example 1,000,000 blocks of 4096
        // bytes gives 4,096,000,000, which is why both factors are long.
        return availableBlocks * blockSize;
	}

	@SuppressWarnings("boxing")
    private static int[] getWord(SpenContentText contentText, int offset) {
	    int[] word = null;
	    if (Build.VERSION.SDK_INT >= 24) {
            BreakIterator breakIterator = BreakIterator.getWordInstance();
            CharSequence text = contentText.getText();
            breakIterator.setText(text);
            // following moves to the first boundary after offset, then previous steps back to the
            // segment start and next returns to its end; in "hello world" with offset 2 this gives
            // 5, then 0, then 5, so the result is {0, 5}.
            breakIterator.following(offset);
            word = new int[2];
            word[0] = breakIterator.previous(); // startOffset
            word[1] = breakIterator.next(); // endOffset
	    }
		return word;
	}

	private static String toLowerCase(String string) {
		// Uses the default locale's lowercasing rules.
		return string.toLowerCase();
	}

    static {
        // Runs once at class load; a missing or inaccessible field leaves SEM_INT null, so
        // isSemDevice reports false.
        try {
            Field semInt = Build.VERSION.class.getField("SEM_INT");
            SEM_INT = semInt.getInt(Build.VERSION.class);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            SEM_INT = null;
        }
    }

    public static final boolean isSemDevice() {
        return SEM_INT != null;
    }

    /**
     * Three-state cache: -1 not yet checked, 0 telephony present, 1 telephony absent.
     */
    private static int mIsWifiOnlyModel = -1;
    public static boolean isWifiOnlyModel(Context context) {

        if (mIsWifiOnlyModel == -1) {
            PackageManager packageManager = context.getPackageManager();
            // With no PackageManager the cache stays -1, so this call returns false and the next
            // call checks again.
            if (packageManager != null) {
                boolean telephony = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                mIsWifiOnlyModel = telephony ? 0 : 1;
            }
        }
        return mIsWifiOnlyModel == 1;
    }

    /**
     * -1 means not resolved yet; a successful reflective read is cached for all later calls.
     */
    private static int HOVERING_SPENICON_CURSOR = -1;

    public static int getTextIconType() {
        if (HOVERING_SPENICON_CURSOR != -1) {
            return HOVERING_SPENICON_CURSOR;
        }
        try {
            Class pointerIconClass = Class.forName("android.view.PointerIcon");
            Field hoveringSpenIconCursor = pointerIconClass.getField("HOVERING_SPENICON_CURSOR");
            HOVERING_SPENICON_CURSOR = hoveringSpenIconCursor.getInt(pointerIconClass);
            return HOVERING_SPENICON_CURSOR;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // The fallback value is not cached, so each later call retries the reflection.
        return 20002;
    }

    /**
     * Resolved lazily by initMethod and shared by all later height queries.
     */
    private static Method getInputMethodWindowVisibleHeight = null;

    public static int getInputMethodWindowVisibleHeight(Context context) {
        int height = 0;
        if (context == null) {
            return height;
        }

        if (getInputMethodWindowVisibleHeight == null) {
            initMethod(context);
        }

        try {
            // If initMethod could not find the method, the field is still null and invoke throws
            // NullPointerException, which is caught below so the result is 0.
            height = (int) getInputMethodWindowVisibleHeight.invoke(context.getSystemService(Context.INPUT_METHOD_SERVICE));
        }
        catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage());
        }
        catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage());
        }
        catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        }

        return height;
    }

    /**
     * Looks up a public no-argument method on the runtime class of the input method service.
     */
    private static void initMethod(Context context) {
        Log.d(TAG, "initMethod");
        try {
            getInputMethodWindowVisibleHeight =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE).getClass()
                            .getMethod("getInputMethodWindowVisibleHeight");
        }
        catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Outside SEM devices this is always false; on SEM devices it is true when the unpack floating
     * feature is set, or else when the sales code is PAP, FOP or LDU, with an empty or null code
     * giving false.
     */
    static boolean isLDUModel() {
        if (isSemDevice()) {
            boolean ldu;
            if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_UNPACK")) {
                ldu = true;
            } else {
                String shopDemoSalesCode = SemSystemProperties.getSalesCode();
                if (!TextUtils.isEmpty(shopDemoSalesCode)) {
                    ldu = "PAP".equals(shopDemoSalesCode) || "FOP".equals(shopDemoSalesCode) || "LDU".equals(shopDemoSalesCode);
                } else {
                    ldu = false;
                }
            }
            return ldu;
        }
        return false;
    }

    static boolean isShopDemo(Context context) {
        // A missing "shopdemo" setting counts as 0, so only an explicit 1 enables demo mode.
        return Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1;
    }

    public static boolean isShopDemoDevice(Context context) {
        boolean shopDemoMode = isLDUModel() || isShopDemo(context);
        Log.d(TAG, "isShopDemoDevice : " + shopDemoMode);
        return shopDemoMode;
    }
}
