/*
 * Background task that returns nothing; its only work is to make classes load.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Loads the bitmap decoding classes (and the codecs they bring in) off the UI thread, once, so
 * that the first image the composer decodes does not pay for it.
 */
public class SpenBitmapLoader extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        // Touching BitmapFactory.Options and Bitmap.Config loads them on this worker thread; the
        // object itself is thrown away.
        new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            // Class.forName also runs SpenBitmapFactory's static initializers here rather than at
            // first use.
            Class.forName(SpenBitmapFactory.class.getName());
        } catch (ClassNotFoundException e) {
            // the factory is in this package; it is always there
        }
        return null;
    }
}
