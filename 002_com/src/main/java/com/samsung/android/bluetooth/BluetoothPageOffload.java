/*
 * Binds to a system service found by resolving an intent named after IBluetoothPageOffload, and
 * exposes its page offload operations as blocking calls. getBluetoothPageOffload only creates an
 * instance, which starts binding at once; the instance reaches the caller through
 * PageOffloadListener.onServiceConnected, fired by mConnection when the binder arrives. Each
 * operation forwards to mService and turns a RemoteException into false, -1 or an empty list, so
 * callers need the connected callback before using them. closeBluetoothPageOffload drops the
 * service under the mConnection lock, unbinds and clears the listener.
 */
package com.samsung.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BluetoothPageOffload {
    private static final String TAG = "BluetoothPageOffload";

    /**
     * Status codes; 11 and 12 have the same values as ERROR_CONNECTION_EXISTS and
     * ERROR_COMMAND_DISALLOWED below.
     */
    public static final int PAGEOFFLOAD_STATUS_FOUND = 0;
    public static final int PAGEOFFLOAD_STATUS_TIMEOUT = 8;
    public static final int PAGEOFFLOAD_STATUS_CONNECTION_EXISTS = 11;
    public static final int PAGEOFFLOAD_STATUS_COMMAND_DISALLOWED = 12;

    /**
     * Action name and extra keys for a state-change broadcast; nothing in this class sends or
     * reads them, so their values must match whatever code does.
     */
    public static final String ACTION_PAGEOFFLOAD_STATE_CHANGED =
        "com.samsung.bluetooth.pageoffload.state_changed";

    public static final String EXTRA_STATE = "page_state";
    public static final String EXTRA_ERROR_TYPE = "page_err_type";

    /**
     * States numbered 0 to 4 in the order added, canceled, found, timeout, failed.
     */
    public static final int STATE_ADDED = 0;
    public static final int STATE_CANCELED = 1;
    public static final int STATE_FOUND = 2;
    public static final int STATE_TIMEOUT = 3;
    public static final int STATE_FAILED = 4;

    public static final int ERROR_CONNECTION_EXISTS = 11;
    public static final int ERROR_COMMAND_DISALLOWED = 12;

    private Context mContext;
    private PageOffloadListener mPageOffloadListener;
    /**
     * Null until onServiceConnected runs; set back to null on disconnect or close.
     */
    private IBluetoothPageOffload mService;
    private BluetoothAdapter mAdapter;

    public interface PageOffloadListener {
        void onServiceConnected(BluetoothPageOffload proxy);
        void onServiceDisconnected();
    }

    /**
     * Adapts a client callback to a binder stub so the service process can call it; the service
     * only ever sees the wrapper.
     */
    public static class PageOffloadCallbackWrapper extends IBluetoothPageOffloadCallback.Stub {
        private BluetoothPageOffloadCallback mCallBack;
        public PageOffloadCallbackWrapper(BluetoothPageOffloadCallback callBack) {
            mCallBack = callBack;
        }

        /**
         * Invoked by the service through binder, so it normally runs on a binder thread and not
         * the caller's main thread.
         */
        public void onPageOffloadCallback(BluetoothDevice device, int pageState) {
            mCallBack.onPageOffloadCallback(device, pageState);
        }
    }

    /**
     * Binding starts here and the doBind result is dropped, so a failed bind shows up only as a
     * listener that is never called.
     */
    BluetoothPageOffload(Context context, PageOffloadListener listener) {
        mContext = context;
        mPageOffloadListener = listener;
        doBind();
    }

    public static boolean getBluetoothPageOffload(Context context,
            PageOffloadListener listener) {
        Log.e(TAG, "getBluetoothPageOffload");

        // False only for null arguments; true means binding was tried, not that it worked.
        if (context == null || listener == null) {
            return false;
        }

        // The instance is delivered to the listener once the service connects
        new BluetoothPageOffload(context, listener);

        return true;
    }

    public void closeBluetoothPageOffload() {
        Log.e(TAG, "closeBluetoothPageOffload");

        // mConnection is the lock so clearing mService and unbinding happen as one step.
        synchronized (mConnection) {
            if (mService != null) {
                mService = null;
                try {
                    // unbindService throws IllegalArgumentException for a connection that is not
                    // bound; that case is logged and ignored.
                    mContext.unbindService(mConnection);
                 } catch (IllegalArgumentException e) {
                     Log.e(TAG, "close: could not unbind PageOffload service: ", e);
                 }
            }
        }
        // Cleared after unbinding so any later connection callback skips the caller.
        mPageOffloadListener = null;
    }

    boolean doBind() {
        Log.d(TAG, "Binding to PageOffloadService");
        Intent intent = new Intent(IBluetoothPageOffload.class.getName());
        // Returns null when no system component handles the action, which makes doBind fail before
        // any bind attempt.
        ComponentName comp = intent.resolveSystemService(mContext.getPackageManager(), 0);
        intent.setComponent(comp);
        Log.d(TAG, "comp : null " + (comp == null));
        // Binds with no flags as the calling process's user.
        if (comp == null || !mContext.bindServiceAsUser(intent, mConnection, 0,
                android.os.Process.myUserHandle())) {
            Log.e(TAG, "Could not bind to Bluetooth PageOffload Service with " + intent);
            return false;
        }
        return true;
    }

    public boolean SetPageOffloadConfig(
            int window, int interval, int repeat_cnt) {

        try {
            // Values are passed to the service unchanged; no range checks happen on this side.
            return mService.SetPageOffloadConfig(window, interval, repeat_cnt);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not set config for PageOffload : "+e.toString());
            return false;
        }
    }

    public boolean PageOffloadStart(BluetoothDevice device, BluetoothPageOffloadCallback callback) {
        try {
            // A new wrapper is made per call, so each start hands the service a distinct binder
            // object.
            PageOffloadCallbackWrapper mcallbackWrapper = new PageOffloadCallbackWrapper(callback);
            return mService.PageOffloadStart(device,
                    mcallbackWrapper);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not start PageOffload : "+e.toString());
            return false;
        }
    }

    public boolean PageOffloadCancel(BluetoothDevice device) {
        try {
            return mService.PageOffloadCancel(device);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not cancel PageOffload : "+e.toString());
            return false;
        }
    }

    public boolean PageOffloadResume(BluetoothDevice device) {
        try {
            return mService.PageOffloadResume(device);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not resume PageOffload : "+e.toString());
            return false;
        }
    }

    public boolean PageOffloadPause(BluetoothDevice device) {
        try {
            return mService.PageOffloadPause(device);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not pause PageOffload : "+e.toString());
            return false;
        }
    }

    public boolean isPageOffloadRunning(BluetoothDevice device) {
        try {
            return mService.isPageOffloadRunning(device);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not get the status of PageOffload : "+e.toString());
            return false;
        }
    }

    public List<BluetoothDevice> getPageOffloadDevices() {
        try {
            return mService.getPageOffloadDevices();
        } catch (RemoteException e) {
            Log.e(TAG, "Could not get the list of PageOffload devices: "+e.toString());
            // An empty list on failure looks the same as having no devices.
            return new ArrayList<BluetoothDevice>();
        }
    }

    public int getPageOffloadPriority(BluetoothDevice device) {
        try {
            return mService.getPageOffloadPriority(device);
        } catch (RemoteException e) {
            Log.e(TAG, "Could not get the priority of PageOffload device: "+e.toString());
            // -1 marks a failed call, not a priority from the service.
            return -1;
        }
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // allowBlocking lets the proxy make synchronous calls without the platform's
            // blocking-call warnings.
            mService = IBluetoothPageOffload.Stub.asInterface(Binder.allowBlocking(service));
            if (mPageOffloadListener != null) {
                mPageOffloadListener.onServiceConnected(BluetoothPageOffload.this);
            }
        }
        public void onServiceDisconnected(ComponentName className) {
            // Operation calls see null until the system reconnects and onServiceConnected runs
            // again.
            mService = null;
            if (mPageOffloadListener != null) {
                mPageOffloadListener.onServiceDisconnected();
            }
        }
    };
}
