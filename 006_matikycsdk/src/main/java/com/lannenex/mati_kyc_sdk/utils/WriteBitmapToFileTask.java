/*
 * Runs the PNG write in doInBackground on a worker thread and delivers the result in onPostExecute
 * on the main thread. The bitmap and listener are held strongly until the task ends, and the
 * listener is called only while the activity is still alive.
 */
package com.lannenex.mati_kyc_sdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Writes a bitmap as PNG to the given path (creating its folder) off the main thread, then reports
 * the path, or null when writing failed, together with the bitmap.
 */
public class WriteBitmapToFileTask extends AsyncTask<Void, Void, String> {

    public interface OnResultListener {
        void onBitmapSavedResult(String pPath, Bitmap pBitmap);
    }

    private final WeakReference<Activity> mActivityReference;
    private final Bitmap mBitmap;
    private final String mPath;
    private final OnResultListener mListener;

    public WriteBitmapToFileTask(Activity pActivity, Bitmap pBitmap, String pPath, OnResultListener pListener) {
        // Only a weak reference is kept, so a task that is still running does not hold a closed
        // activity in memory.
        mActivityReference = new WeakReference<>(pActivity);
        mBitmap = pBitmap;
        mPath = pPath;
        mListener = pListener;
    }

    @Override
    protected String doInBackground(Void... pVoids) {
        File file = new File(mPath);
        File dir = file.getParentFile();
        // Missing parent folders are created first; without them FileOutputStream would throw.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect; a false result from compress also
            // reports null.
            return mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? mPath : null;
        } catch (IOException pE) {
            pE.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String pPath) {
        // Nothing is reported to an activity that is already gone.
        Activity activity = mActivityReference.get();
        if (activity != null && !activity.isDestroyed() && mListener != null) {
            mListener.onBitmapSavedResult(pPath, mBitmap);
        }
    }
}
