/*
 * Receives result codes from an Android ResultReceiver and ignores every one of them.
 */
package com.samsung.accessory.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class AccessoryServiceConnectionResultReceiver extends ResultReceiver {
    private static final String TAG = "AccessoryServiceConnectionResultReceiver" ;

    AccessoryServiceConnectionResultReceiver(Handler handler, Context context) {
        // Results are delivered on this handler's thread; with a null handler they run on the
        // sender's thread.
        super(handler) ;
        return ;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultBundle) {
        // With only a default branch, no result code or bundle has any effect.
        switch (resultCode) {
            default:
            break ;
        }
    }
}
