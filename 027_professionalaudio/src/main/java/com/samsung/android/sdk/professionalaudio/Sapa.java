/*
 * Chooses and loads the professional audio framework for the process and answers feature queries
 * against it. initialize checks the context and the RECORD_AUDIO permission and may request a
 * feature survey. It then resolves a preference from a settings provider and from package
 * meta-data, and loads either the native prebuilt library or the installable service, falling back
 * between them as the preference allows. The outcome lives in static fields shared by every
 * instance: hasJni marks the prebuilt path, mIsInitialized the success, mFeature the feature table
 * and mContext the context. getFrameworkVersion and isFeatureEnabled read these fields, so their
 * answers depend on a prior initialize.
 */
package com.samsung.android.sdk.professionalaudio;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

import java.io.File;
import java.lang.ref.WeakReference;

import junit.framework.Assert;

public final class Sapa implements SsdkInterface
{
    /**
     * Set once System.loadLibrary succeeds and stays true for the process; while it is true,
     * loadInstallable refuses to run.
     */
    static boolean hasJni = false;
    /**
     * Result of the last framework selection; it also decides whether the survey is requested and
     * whether getFrameworkVersion returns 0.
     */
    static boolean mIsInitialized = false;
    /**
     * Weak, so the SDK does not keep the application's context alive.
     */
    private static WeakReference<Context> mContext = null;
    /**
     * Feature table of the loaded framework, built from the native API level or from the service's
     * meta-data; null until a load succeeds.
     */
    private static ApiLevelChecker mFeature = null;

    final static String TAG = "SAPA";

    enum FrameworkPreference
    {
        DEFAULT,
        PREBUILT_PREFER,
        INSTALLABLE_PREFER,
        INSTALLABLE_ONLY
    }
    /**
     * Last preference resolved by initialize; isFeatureEnabled reports the installable feature as
     * on for any value other than DEFAULT.
     */
    static FrameworkPreference mFrameworkPrefer = FrameworkPreference.DEFAULT;

    /**
     * Feature codes passed to isFeatureEnabled; every code except SUPPORT_INSTALLABLE_FRAMEWORK is
     * answered by mFeature.
     */
    final static int SUPPORT_RESERVED = 0;
    public final static int SUPPORT_LOW_LATENCY = 1;
    public final static int SUPPORT_MID_LATENCY = 2;
    public final static int SUPPORT_HIGH_LATENCY = 3;
    public final static int SUPPORT_CAPTURE_DEVICE = 4;
    public final static int SUPPORT_DUMMY = 5;
    public final static int SUPPORT_PLAYBACK_DEVICE = 6;
    public final static int SUPPORT_BOOST_MODE = 7;
    public final static int SUPPORT_SAMPLE_RATE_48000 = 8;
    public final static int SUPPORT_SAMPLE_RATE_44100 = 9;
    public final static int SUPPORT_IN_OUT_PORTS = 10;
    public final static int SUPPORT_IDLE_POWER_SAVING_MODE = 11;
    public final static int SUPPORT_INTERNAL_CLIENT = 12;
    public final static int SUPPORT_INSTALLABLE_FRAMEWORK = 13;

    /**
     * Gets the version code of the SDK.
     */
    @Override
    public int getVersionCode()
    {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * Gets the version name of the SDK.
     */
    @Override
    public String getVersionName()
    {
        return BuildConfig.VERSION_NAME;
    }

    int getFrameworkVersion()
    {
        // Before a successful initialize this returns 0; afterwards the prebuilt path reports its
        // allowed API level and the installable path its framework version code.
        if (!mIsInitialized) return 0;

        return ((hasJni) ? SapaServicePrebuilt.getAllowedApiLevel() : SapaServiceInstallable.getFrameworkVersionCode());
    }

    int getFrameworkType()
    {
        // 0 means the native prebuilt framework and 1 the installable one; because hasJni starts
        // false, this reports 1 before initialize as well.
        return ((hasJni) ? 0 : 1);
    }

    private static boolean isJackdInstalled(Context context)
    {
        // Only the file's existence is checked; the context is not used.
        return new File("/system/bin/jackd").exists();
    }

    private static boolean isInstallableSupported(Context context)
    {
        try
        {
            // Reads a boolean flag from the calling app's own manifest meta-data; a missing flag
            // reads false, and any exception, including absent meta-data, also gives false.
            if(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("supportinstallableprofessionalaudio"))
                return true;
        }
        catch (Exception e)
        {

        }
        return false;
    }

    private static boolean isInstallableOnly(Context context)
    {
        // Decided in two steps: the settings content provider is asked first, then the service
        // package's meta-data flag.
        Cursor c = null;

        if(context == null)
            return false;

        try
        {
            Uri _uri = Uri.parse("content://com.samsung.sprofessionalaudioservice.settingprovider/installableOnly");
            c = context.getContentResolver().query(_uri, null, null, null, null);
            // Only the first column of the first row counts, and only the value 1 forces
            // installable-only; any other value falls through to the meta-data check.
            if((null != c) && (c.getCount() > 0))
            {
                c.moveToFirst();
                int installableOnlyModeValue = c.getInt(0);
                c.close();
                Log.i("SAPA", "installableOnlyModeValue " + installableOnlyModeValue);
                if(installableOnlyModeValue == 1)
                    return true;
            }
            if(null != c)
            {
                c.close();
                c = null;
            }
        }
        catch (Exception e)
        {
        }

        // Reached when the provider is absent, empty or not 1; a missing service package or absent
        // meta-data gives false.
        try
        {
            if(context.getPackageManager() != null)
            {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.samsung.sprofessionalaudioservice", PackageManager.GET_META_DATA);
                if(ai != null)
                {
                    Bundle b = ai.metaData;
                    if(b == null)
                        return false;
                    return b.getBoolean("useinstallableprofessionalaudioonly");
                }
            }
        }
        catch(Exception e)
        {
        }

        return false;
    }

    /**
     * Uses the same lookup as isInstallablePreferred but reads the prebuilt flag; both return
     * false on a null context or on any exception.
     */
    private static boolean isPrebuiltPreferred(Context context)
    {
        try
        {
            if(context == null)
                return false;
            if(context.getPackageManager() != null)
            {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.samsung.sprofessionalaudioservice", PackageManager.GET_META_DATA);
                if(ai != null)
                {
                    Bundle b = ai.metaData;
                    if(b == null)
                        return false;
                    return b.getBoolean("preferprebuiltprofessionalaudio");
                }
            }
        }
        catch(Exception e)
        {
        }

        return false;
    }

    private static boolean isInstallablePreferred(Context context)
    {
        try
        {
            if(context == null)
                return false;
            if(context.getPackageManager() != null)
            {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo("com.samsung.sprofessionalaudioservice", PackageManager.GET_META_DATA);
                if (ai != null)
                {
                    Bundle b = ai.metaData;
                    if(b == null)
                        return false;
                    return b.getBoolean("preferinstallableprofessionalaudio");
                }
            }
        }
        catch(Exception e)
        {
        }

        return false;
    }

    // When failSilently is true, a missing framework returns false instead of throwing.
    private boolean loadPrebuilt(Context context, boolean failSilently) throws SsdkUnsupportedException, IllegalArgumentException
    {
        Log.i("SAPA", "Searching the prebult professional audio");

        try
        {
            // Loading the native library is the test for a prebuilt framework; every kind of
            // failure leads to the same unsupported exception, or to false when failSilently is
            // set.
            System.loadLibrary("apa_jni");
            hasJni = true;
        }
        catch (UnsatisfiedLinkError e)
        {
            if(!failSilently)
            {
                throw new SsdkUnsupportedException("Not support Professional Audio", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
            }

            return false;
        }
        catch (Exception e)
        {
            if(!failSilently)
            {
                throw new SsdkUnsupportedException("Not support Professional Audio", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
            }

            return false;
        }
        catch (Throwable e)
        {
            if(!failSilently)
            {
                throw new SsdkUnsupportedException("Not support Professional Audio", SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
            }

            return false;
        }

        if(hasJni)
        {
            // This API-level check throws even when failSilently is true, so a caller trying a
            // fallback gets an exception here, not false.
            if (SapaServicePrebuilt.isApiLevelAllowed(1) == false) {
                throw new SsdkUnsupportedException("Your sdk version is NOT allowed", 1);
            }
        }

        // On this path, feature queries are answered from the native allowed API level.
        mFeature = new XmlFeatureSet(SapaServicePrebuilt.getAllowedApiLevel());

        return true;
    }

    private boolean isApiLevelCompatible(int apiLevel)
    {
        // Only a positive level passes; a missing APILEVEL meta-data entry reads as 0 and is
        // rejected.
        if (apiLevel > 0)
        {
            return true;
        }

        return false;
    }

    // When failSilently is true, a missing framework returns false instead of throwing.
    private boolean loadInstallable(Context context, boolean failSilently) throws SsdkUnsupportedException, IllegalArgumentException
    {
        Log.i("SAPA", "Searching the installable professional audio");

        // Once the native library is loaded into this process it cannot be swapped for the
        // installable framework, so the call is refused whatever failSilently says.
        if(hasJni)
        {
            throw  new IllegalArgumentException(
                    "Your app process is not vaild anymore. Please restart the process.");
        }
        // The app must opt in through its own meta-data; without the flag this returns false even
        // when failSilently is false, and initialize then finishes with mIsInitialized false.
        if(isInstallableSupported(context) == false)
        {
            Log.e(TAG, "The app [" + context.getPackageName() + "] is NOT support the installable framework.");
            return false;
        }

        try
        {
            String paServiceName = "com.samsung.sprofessionalaudioservice";
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(paServiceName, PackageManager.GET_META_DATA);
            // Example: a service declaring APILEVEL 3 passes; one declaring 0, or none at all,
            // gives an exception or false depending on failSilently.
            int apiLevel = ai.metaData.getInt("APILEVEL");
            if (!isApiLevelCompatible(apiLevel))
            {
                if (!failSilently)
                {
                    throw new SsdkUnsupportedException("ProfessionalAudioService Api Level[" + apiLevel + "] is not compatible with the SDK. Please update the ProfessionalAudioService apk from the store or use the suitable SDK with the installed service.", 1);
                }
                return false;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            if(!failSilently)
            {
                throw new SsdkUnsupportedException("ProfessionalAudioService is not installed. Please install the package from the store.", 1);
            }
            return false;
        }

        // On this path, feature queries are answered from the service's meta-data.
        mFeature = new MetaDataFeatureSet(context);
        return true;
    }

    /**
     * Initializes the application to use Professional Audio feature.
     * <p>
     * This function should be called before use during initialization of the
     * application by passing context information.
     * </p>
     * The Initializing will search the available Professional Audio
     * service based on the framework preference.
     * 
     * @param context Context instance of the application
     * @throws SsdkUnsupportedException If the device does not support Professional Audio.
     * @throws IllegalArgumentException if the context parameter is null
     */
    public void initialize(Context context) throws SsdkUnsupportedException, IllegalArgumentException
    {
        if (context == null)
        {
            throw new IllegalArgumentException(
                    "The context is not vaild parameter");
        }

        // The permission is checked before any framework is touched; a missing grant throws
        // SecurityException.
        int permchk = context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO);
        if(permchk != PackageManager.PERMISSION_GRANTED)
        {
            Log.e(TAG, "RECORD_AUDIO permission required. Please add or enable it.");
            throw  new SecurityException("android.permission.RECORD_AUDIO permission is required.");
        }

        // Runs before selectFramework, so on a first call mIsInitialized is still false and the
        // survey is requested; a repeat call after a successful initialize skips it.
        checkFeatureSurvey(context);
        selectFramework(context);
        // Reached only when selectFramework did not throw; an exception there leaves the earlier
        // context reference in place.
        mContext = new WeakReference(context);
        // The monitor service is started only for the native prebuilt framework.
        if(hasJni) startJamMonitor(context);
    }

    private static FrameworkPreference resolvePreference(Context context)
    {
        // Checks run top to bottom: the installable-only setting overrides both preference flags,
        // and if both flags are set, INSTALLABLE_PREFER wins.
        if(isInstallableOnly(context))
            return FrameworkPreference.INSTALLABLE_ONLY;
        else if(isInstallablePreferred(context))
            return FrameworkPreference.INSTALLABLE_PREFER;
        else if(isPrebuiltPreferred(context))
            return FrameworkPreference.PREBUILT_PREFER;
        else
            return FrameworkPreference.DEFAULT;
    }

    private void selectFramework(Context context) throws SsdkUnsupportedException, IllegalArgumentException
    {
        mFrameworkPrefer = resolvePreference(context);
        // Each preferred mode tries one framework silently and the other one loudly, so an
        // exception can only come from the fallback; INSTALLABLE_ONLY and DEFAULT try a single
        // framework and throw on failure.
        switch (mFrameworkPrefer)
        {
            case PREBUILT_PREFER:
                mIsInitialized = loadPrebuilt(context, true);
                if(mIsInitialized == false)
                {
                    Log.i("SAPA","The device doesn't have prebuilt professional audio. As your app setting, Try to search the installable professional audio.");
                    // Example: the native library is missing, so loadPrebuilt returns false with
                    // hasJni still false, and the installable check can proceed.
                    mIsInitialized = loadInstallable(context, false);
                }
                break;
            case INSTALLABLE_PREFER:
                mIsInitialized = loadInstallable(context, true);
                if(mIsInitialized == false)
                {
                    Log.i("SAPA","The device doesn't have installalbe professional audio. As your app setting, Try to search the prebuilt professional audio.");
                    // If the installable attempt failed, this load throws when the native library
                    // is also missing.
                    mIsInitialized = loadPrebuilt(context, false);
                }
                break;
            case INSTALLABLE_ONLY:
                mIsInitialized = loadInstallable(context, false);
                break;
            case DEFAULT:
            default:
                mIsInitialized = loadPrebuilt(context, false);
                break;
        }
    }

    private void checkFeatureSurvey(Context context) throws SecurityException
    {
        // The survey is requested only on devices that pass the vendor check; a SecurityException
        // from it is rethrown with the name of the permission the request needs.
        if(SsdkVendorCheck.isSamsungDevice())
        {
            try
            {
                if(mIsInitialized == false)
                {
                    SurveyRequester.request(this, context, null);
                }
            }
            catch (SecurityException e)
            {
                throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
            }
        }
    }

    private void startJamMonitor(Context context)
    {
        // Any failure to start the monitor is swallowed, so initialize still succeeds without it.
        try
        {
            Intent intent = new Intent()
                    .setComponent(new ComponentName("com.samsung.android.sdk.professionalaudio.utility.jammonitor",
                            "com.samsung.android.sdk.professionalaudio.utility.jammonitor.JamMonitorService"))
                    .setAction("com.samsung.android.sdk.professionalaudio.action.START_MONITOR");
            context.startService(intent);
        }
        catch (Exception e)
        {
        }catch (Throwable e){
        }
    }

    static Context getContext()
    {
        // Null before initialize, and also once the context has been garbage-collected.
        if(mContext != null)
            return mContext.get();
        else
            return null;
    }

    /**
     * Checks whether the feature is enabled or not.
     *
     * @return true if the feature is enabled, otherwise false.
     */
    public boolean isFeatureEnabled(int type)
    {
        // The installable-framework query is answered from the resolved preference, not from
        // mFeature; Assert.fail throws when this is called before a successful initialize.
        if (type == SUPPORT_INSTALLABLE_FRAMEWORK)
        {
            if (mIsInitialized == false)
            {
                Assert.fail("Please call Sapa.isFeatureEnabled() after calling Sapa.initialize().");
            }

            // Any preference other than DEFAULT counts as enabled, PREBUILT_PREFER included.
            if (mFrameworkPrefer != FrameworkPreference.DEFAULT)
            {
                return true;
            }
            return false;
        }

        // All other codes go to the loaded framework's feature table; before any load they report
        // false.
        if (mFeature != null)
        {
            return mFeature.isApiLevelAllowed(type);
        }

        return false;
    }

}
