/*
 * Forwards accessory attach and detach broadcasts to each service endpoint class that the
 * configuration utility lists. For either action it re-targets the received intent at each class
 * in turn and starts it as a service.
 */
package com.samsung.android.sdk.accessory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public final class DeviceAttachedBroadcastReceiver extends BroadcastReceiver {
  private String TAG = DeviceAttachedBroadcastReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.i(TAG, "Intent action is " + intent.getAction());
    Iterator<String> uIterator = null;
    SAConfigUtil uConfigUtils = SAConfigUtil.getDefultInstance(context);
    List<String> uServiceEndpointList =
        uConfigUtils.getListOfServiceEndPoints();
    uIterator = uServiceEndpointList.iterator();
    // The attached action is compared ignoring case, but the detached action is compared exactly.
    // Any other action starts no service.
    if (intent.getAction().equalsIgnoreCase(SAAccessoryManager.ACTION_ACCESSORY_ATTACHED)) {
      while (uIterator.hasNext()) {
        String uClassNameInstantiated = uIterator.next();
        Log.v(TAG, "Consumer IntentService class: " + uClassNameInstantiated);
        // The same intent object is reused, so each pass overwrites its component before starting
        // the next class.
        intent.setClassName(context, uClassNameInstantiated);
        context.startService(intent);
      }
    } else if (intent.getAction().equals(SAAccessoryManager.ACTION_ACCESSORY_DETACHED)) {
      while (uIterator.hasNext()) {
        String uClassNameInstantiated = uIterator.next();
        Log.v(TAG, "IntentService class: " + uClassNameInstantiated);
        intent.setClassName(context, uClassNameInstantiated);
        context.startService(intent);
      }
    }
  }

}
