package com.peldevo.rmsdk.pdfviewer.jni;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

import za.co.brivitor.ImpConfig;

/**
 * Singleton entry point to the native SDK. It keeps the application context in a static field
 * shared by every helper below.
 */
public final class RMSDK_JNI
{
    private static final String TAG="DL Reader [RMSDK_JNI]";
    private static final String ANDROID_ID = "AndroidID";
    private static RMSDK_JNI ourInstance = null;

    /**
     * Diagnostic only. It walks the whole current stack on each call, and if no frame's class name
     * contains "ThreadPoolExecutor", it logs and dumps the stack, then returns normally.
     */
    static void checkThread()
    {
        // checkThread : call from any RMSDK JNI context that requires execution on RMSDK thread (i.e, through the ThreadPoolExecutor).
        // Here, we examine the stack from the current thread and determine if it is running through a ThreadPoolExecutor. The thread
        // executed directly from JNI layers does not contain a ThreadPoolExecutor in the stack trace.
        boolean fromTPE = false;
        for (StackTraceElement elem : Thread.currentThread().getStackTrace())
        {
            if (elem.getClassName().contains("ThreadPoolExecutor"))
            {
                fromTPE = true;
                break;
            }
        }

        if(!fromTPE)
        {
            RMLog.d(TAG, "^^^^^^^^^^^^^^^ THIS THREAD DID NOT COME FROM THE ThreadPoolExecutor ^^^^^^^^^^^^^^^");
            Thread.dumpStack();
        }
    }

    /**
     * This initialiser runs before the static block below, so the first library load always sees a
     * null context.
     */
    private static Context m_context = null;

    static
    {
        try
        {
            // A failure here is only logged. getRMSDK_JNI loads the library again with a real
            // context.
            SharedLibraryLoader.loadLibrary("dlpdfviewer-jni", m_context);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private RMSDK_JNI(Context context)
    {
        m_context = context;
    }

    /**
     * synchronized, so creation and initRMSDK happen only once. A null context is just logged.
     * Only the first caller's context is stored; later ones are ignored unless setCurrentContext
     * is used.
     */
    public static synchronized RMSDK_JNI getRMSDK_JNI(Context context)
    {
        if (context != null)
        {
            Log.e("getRMSDK_JNI", "getRMSDK_JNI - context NOT null here");
        }
        else
        {
            Log.e("getRMSDK_JNI", "getRMSDK_JNI - context IS null here");
        }

        // First call only: load the library, build the instance, then pass app name, client
        // version, client OS and the language code of the default locale (for example "en").
        if (ourInstance == null)
        {
            Log.e("getRMSDK_JNI", "ourInstance IS null here");

            // Load the native library using the given context
            SharedLibraryLoader.loadLibrary("dlpdfviewer-jni", context);

            // Here, construct the singleton instance
            ourInstance = new RMSDK_JNI(context);

            // Now, tell the instance what application we are
            ourInstance.initRMSDK( ImpConfig.getAppName(), ImpConfig.getClientVersion(), ImpConfig.getClientOS(), Locale.getDefault().getLanguage());
        }

        return ourInstance;
    }


    // Don't allow cloning of singleton
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public static Context getContext()
    {
        return m_context;
    }

    /**
     * Replaces the shared context that getAssetBytes, getAndroidID and
     * getAndroidAppPrivateStoragePath read.
     */
    public static void setCurrentContext(Context aContext)
    {
        m_context = aContext;
    }
    // JNI Methods

    public native void initRMSDK(String in_bundleidentifier, String in_version, String in_platform, String in_language);

    // Helpers for Android - included in this JNI file for convenience

    // { BEGIN Asset Resource Handling

    // Convert an Android inputstream to a byte[]
    //
    public static byte[] streamToBytes(InputStream is)
    {
        // Copies the stream in 1024-byte chunks until read() returns -1. On IOException the bytes
        // read so far are returned, possibly none. The input stream is not closed here.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        byte[] returnBuf = null;
        boolean dropOutputStream = false;

        try
        {
            int len;
            while ((len = is.read(buf)) != -1)
            {
                os.write(buf, 0, len);
            }
        }
        catch (IOException ex)
        {
            RMLog.e(TAG, "streamToBytes IOException: ", ex);
        } catch (OutOfMemoryError oom)
        {
            RMLog.e(TAG, "streamToBytes OutOfMemoryError: ", oom);
            // Nulling os makes the method return null; an OutOfMemoryError is the only way to get
            // null.
            dropOutputStream = true;
        } finally
        {
            try
            {
                os.close();

                if (dropOutputStream)
                    os = null;
            } catch (IOException e)

            {
            }

        }

        if (os != null)
            returnBuf = os.toByteArray();

        return returnBuf;
    }

    // Fetch the bytes of an asset
    //
    public byte[] getAssetBytes(String assetName)
    {
        // Needs the static context set by getRMSDK_JNI or setCurrentContext.
        Resources res = m_context.getResources();
        AssetManager assets = res.getAssets();
        InputStream asset = null;

        try {
            asset = assets.open(assetName);
            if (asset == null) {
                RMLog.e(TAG, "Cannot locate asset: " + assetName);
                return null;
            } else {
                byte[] ret = streamToBytes(asset);
                RMLog.d(TAG, "getAssetBytes( " + assetName + " ) returned " + Integer.toString(ret.length) + " bytes");
                return ret;
            }
        } catch (IOException ex) {
            RMLog.e(TAG, "getAssetBytes IOException: ", ex);
        } finally {
            try {
                // The asset stream is closed on every path, and close errors are ignored.
                if (asset != null) asset.close();
            } catch (IOException e) {
            }
        }

        // Failed
        return null;
    }

    // } END Asset Resource Handling

    /*
     * C++ JNI LAYER NATIVE LIBRARY SHOULD CALL THIS FUNCTION TO RETRIEVE A CONSISTENT ANDROID ID
     */
    private String getAndroidID()
    {
        String androidID = Settings.System.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if ((androidID == null) || androidID.equals(""))
        {
            // Not able to retrieve from the Settings.System.
            SharedPreferences prefs = getContext().getSharedPreferences("viewerPreferences", 0);
            // An empty default means no ID has been stored yet.
            androidID = prefs.getString(ANDROID_ID, "");
            if (androidID.equals(""))
            {
                //generate a random ID and store this for the application
                UUID uid = UUID.randomUUID();
                // A random UUID string, 36 characters, is kept in "viewerPreferences" so later
                // calls return the same value.
                androidID = uid.toString();
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString(ANDROID_ID, androidID);
                // commit writes synchronously, so the ID is stored before it is returned.
                prefsEditor.commit();
            }
        }
        return androidID;
    }

    private String getAndroidDeviceName()
    {
        // Falls back to a fixed placeholder when the model string is null or empty.
        String androidDeviceName = Build.MODEL;
        if ((androidDeviceName == null) || androidDeviceName.equals(""))
        {
            androidDeviceName = "MyAndroidDevice";
        }
        return androidDeviceName;
    }

    private String getAndroidAppPrivateStoragePath()
    {
        // Absolute path of the app's private files directory. It needs the static context set.
        return getContext().getFilesDir().toString();
    }
}
