/*
 * Binds this process to a system cast service over AIDL, exposes its discovery and device lookups,
 * and follows Bluetooth on/off state. getProxy builds an adapter whose constructor registers a
 * state callback and then binds; turning Bluetooth on binds and turning it off unbinds.
 * mCastService is the shared link: the connection callback sets it and the unbind paths clear it,
 * with binding and unbinding serialized on mConnection. Callers learn of readiness through the
 * listener, and public calls made before a connection quietly do nothing or return fallbacks.
 */
package com.samsung.android.bluetooth;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.hidden.HiddenApi;

public class SemBluetoothCastAdapter {
    public static final String ACTION_BLUETOOTH_CAST_DISCOVERY_FINISHED = "com.samsung.android.bluetooth.cast.action.DISCOVERY_FINISHED";
    public static final String ACTION_BLUETOOTH_CAST_DISCOVERY_STARTED = "com.samsung.android.bluetooth.cast.action.DISCOVERY_STARTED";
    /**
     * Holds the adapter built by the most recent successful getProxy call; only a closeProxy whose
     * unbind succeeds sets it back to null.
     */
    private static SemBluetoothCastAdapter mBluetoothCastAdapter;
    private final String TAG = getClass().getSimpleName();
    private BluetoothCastAdapterListener mBluetoothCastListener;
    /**
     * Passed to HiddenApi.get in the constructor under the name registerStateChangedCallback, and
     * under unregisterStateChangedCallback in closeProxy, so Bluetooth state drives binding.
     */
    private BluetoothStateChangedCallback mBluetoothStateChangeCallback = new BluetoothStateChangedCallback() {
        public void onBluetoothStateChange(boolean on) {
            StringBuilder sb = new StringBuilder();
            sb.append("onBluetoothStateChange : ");
            sb.append(String.valueOf(on));
            Log.d(SemBluetoothCastAdapter.this.TAG, sb.toString());
            if (on) {
                SemBluetoothCastAdapter.this.doBind();
            } else {
                SemBluetoothCastAdapter.this.doUnbind();
            }
        }
    };
    /**
     * Written from the connection callbacks and read from caller threads, so it is volatile; each
     * public method reads it once into a local so a concurrent unbind cannot null it between the
     * check and the call.
     */
    private volatile IBluetoothCast mCastService;
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(SemBluetoothCastAdapter.this.TAG, "Service Connected");
            // allowBlocking marks the binder so that synchronous calls through it are allowed from
            // this process.
            SemBluetoothCastAdapter.this.mCastService = IBluetoothCast.Stub.asInterface(Binder.allowBlocking(service));
            if (SemBluetoothCastAdapter.this.mCastService != null) {
                try {
                    // Registers mToken with the service under this package name (flag true);
                    // doUnbind sends the same token with false before unbinding.
                    SemBluetoothCastAdapter.this.mCastService.updateClientDeathRecipient(SemBluetoothCastAdapter.this.mToken, true, SemBluetoothCastAdapter.this.mPackageName);
                } catch (RemoteException re) {
                    Log.e(SemBluetoothCastAdapter.this.TAG, "", re);
                }
            }
            // The listener is told of the connection even when asInterface returned null, so it
            // must not assume every later call reaches the service.
            if (SemBluetoothCastAdapter.this.mBluetoothCastListener != null) {
                SemBluetoothCastAdapter.this.mBluetoothCastListener.onServiceConnected(SemBluetoothCastAdapter.this);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(SemBluetoothCastAdapter.this.TAG, "Service Disconnected");
            if (SemBluetoothCastAdapter.this.mBluetoothCastListener != null) {
                SemBluetoothCastAdapter.this.mBluetoothCastListener.onServiceDisconnected();
            }
            // If the remote call in doUnbind fails, its RemoteException is logged and
            // unbindService in the same try is skipped, but the finally block still clears
            // mCastService.
            SemBluetoothCastAdapter.this.doUnbind();
        }
    };
    private Context mContext;
    private String mPackageName = null;
    /**
     * A fresh Binder per adapter, used only as this client's identity in
     * updateClientDeathRecipient.
     */
    private final IBinder mToken;

    public interface BluetoothCastAdapterListener {
        void onServiceConnected(SemBluetoothCastAdapter semBluetoothCastAdapter);

        void onServiceDisconnected();
    }

    /**
     * Reached through getProxy; the callback is registered before binding so later state changes
     * are not missed.
     */
    SemBluetoothCastAdapter(Context context, BluetoothCastAdapterListener bluetoothCastAdapterListener) {
        this.mContext = context;
        this.mBluetoothCastListener = bluetoothCastAdapterListener;
        this.mToken = new Binder();
        this.mPackageName = ActivityThread.currentPackageName();
        HiddenApi.get(BluetoothAdapter.getDefaultAdapter(), "registerStateChangedCallback", null, this.mBluetoothStateChangeCallback);
        doBind();
    }

    /**
     * Returns whether a bind was started or a connection already exists; neither the constructor
     * nor the state callback reads the result.
     */
    private boolean doBind() {
        synchronized (this.mConnection) {
            StringBuilder stringBuilder;
            // mCastService stays null until onServiceConnected runs, so a second call while a bind
            // is still pending binds again.
            if (this.mCastService == null) {
                try {
                    if (!isBluetoothCastSupported()) {
                        return false;
                    }
                    Intent intent;
                    Log.d(this.TAG, "Binding to BluetoothCastAdapterService");
                    intent = new Intent(IBluetoothCast.class.getName());
                    // Yields null when no system service resolves for the interface name, and the
                    // null case is handled by the check below.
                    ComponentName comp = intent.resolveSystemService(this.mContext.getPackageManager(), 0);
                    intent.setComponent(comp);
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("comp : null ");
                    stringBuilder3.append(String.valueOf(comp == null));
                    Log.d(this.TAG, stringBuilder3.toString());
                    // Flags 0 omits BIND_AUTO_CREATE, so the bind does not create the service
                    // itself; a null component or a refused bind both end in false.
                    if (comp == null || !this.mContext.bindServiceAsUser(intent, this.mConnection, 0, UserHandle.CURRENT_OR_SELF)) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append("Could not bind to BluetoothCastAdapterService with ");
                        stringBuilder.append(intent);
                        Log.e(this.TAG, stringBuilder.toString());
                        return false;
                    }
                    return true;
                } catch (SecurityException e) {
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("Failed to bind service. ");
                    stringBuilder.append(e);
                    Log.e(this.TAG, stringBuilder.toString());
                    return false;
                }
            }
            return true;
        }
    }

    private void doUnbind() {
        synchronized (this.mConnection) {
            // Does nothing while only a bind is pending, because the field is still null.
            if (this.mCastService != null) {
                Log.d(this.TAG, "Unbinding service...");
                try {
                    this.mCastService.updateClientDeathRecipient(this.mToken, false, this.mPackageName);
                    this.mContext.unbindService(this.mConnection);
                } catch (IllegalArgumentException e) {
                    Log.e(this.TAG, "", e);
                } catch (RemoteException re) {
                    Log.e(this.TAG, "", re);
                } finally {
                    // Cleared even when deregistration or unbinding fails, so the next doBind
                    // tries a fresh bind.
                    this.mCastService = null;
                }
            }
        }
    }

    /**
     * Each successful call builds a new adapter and replaces the static one; true means only that
     * it was built, not that it is connected. A null context or listener returns false and builds
     * nothing.
     */
    public static boolean getProxy(Context context, BluetoothCastAdapterListener bluetoothCastAdapterListener) {
        if (context != null && bluetoothCastAdapterListener != null) {
            mBluetoothCastAdapter = new SemBluetoothCastAdapter(context, bluetoothCastAdapterListener);
            return true;
        }
        return false;
    }

    public static boolean isBluetoothCastSupported() {
        boolean supported = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_MCF_SUPPORT_FRAMEWORK");
        // Two different string literals never compare equal, so the result rests on the floating
        // feature flag alone.
        return !"jdm".equals("in_house") && supported;
    }

    public static SemBluetoothCastDevice makeBluetoothCastDevice(String macAddress, String deviceName) {
        return new SemBluetoothCastDevice(macAddress, deviceName);
    }

    public void cancelDiscovery() {
        // Without a connection the request is dropped with a warning; a remote failure logs the
        // current stack, not the exception.
        IBluetoothCast service = this.mCastService;
        if (service != null) {
            try {
                service.cancelDiscovery();
            } catch (RemoteException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Stack:");
                stringBuilder.append(Log.getStackTraceString(new Throwable()));
                Log.e(this.TAG, stringBuilder.toString());
            }
        }
        if (service == null) {
            Log.w(this.TAG, "Proxy not attached to service");
        }
    }

    /**
     * Unlike doUnbind, this does not deregister the token. A bind that has not connected yet is
     * unbound too; when nothing is bound, the unbind fails and the static reference stays set.
     */
    public void closeProxy() {
        Log.e(this.TAG, "closeProxy for SemBluetoothCastAdapter Service");
        synchronized (this.mConnection) {
            HiddenApi.get(BluetoothAdapter.getDefaultAdapter(), "unregisterStateChangedCallback", null, this.mBluetoothStateChangeCallback);
            // Also unbinds a bind that is still waiting for its connection.
            this.mCastService = null;
            try {
                this.mContext.unbindService(this.mConnection);
                mBluetoothCastAdapter = null;
            } catch (IllegalArgumentException e) {
                Log.e(this.TAG, "close: could not unbind SemBluetoothCastAdapter service: ", e);
            }
        }
        // Cleared outside the lock; a connection callback that arrives afterwards finds it null
        // and notifies no one.
        this.mBluetoothCastListener = null;
    }

    public SemBluetoothCastDevice getBluetoothCastDevice(String macAddress, String deviceName) {
        IBluetoothCast service = this.mCastService;
        if (service != null) {
            try {
                SemBluetoothCastDevice result = service.getBluetoothCastDevice(macAddress, deviceName);
                // A null reply from the service falls back to a locally built device, as do a
                // missing connection and a remote failure below.
                return result == null ? makeBluetoothCastDevice(macAddress, deviceName) : result;
            } catch (RemoteException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Stack:");
                stringBuilder.append(Log.getStackTraceString(new Throwable()));
                Log.e("SemBluetoothCastAdapter", stringBuilder.toString());
            }
        }
        return makeBluetoothCastDevice(macAddress, deviceName);
    }

    public long getLastConnectedTime(SemBluetoothCastDevice device) {
        IBluetoothCast service = this.mCastService;
        if (service != null) {
            try {
                return service.getLastConnectedTime(device);
            } catch (RemoteException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Stack:");
                stringBuilder.append(Log.getStackTraceString(new Throwable()));
                Log.e(this.TAG, stringBuilder.toString());
            }
        }
        // Zero is returned both when unbound and on a remote failure, so callers cannot tell those
        // apart from a stored value of zero.
        return 0;
    }

    public void startDiscovery() {
        // Same pattern as cancelDiscovery: one volatile read, the remote call if connected,
        // otherwise a warning.
        IBluetoothCast service = this.mCastService;
        if (service != null) {
            try {
                service.startDiscovery();
            } catch (RemoteException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Stack:");
                stringBuilder.append(Log.getStackTraceString(new Throwable()));
                Log.e(this.TAG, stringBuilder.toString());
            }
        }
        if (service == null) {
            Log.w(this.TAG, "Proxy not attached to service");
        }
    }

    public void suspendDiscovery() {
        // Follows the same single-read pattern; nothing here records that discovery is suspended,
        // so any resumption rests with the service.
        IBluetoothCast service = this.mCastService;
        if (service != null) {
            try {
                service.suspendDiscovery();
            } catch (RemoteException e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Stack:");
                stringBuilder.append(Log.getStackTraceString(new Throwable()));
                Log.e(this.TAG, stringBuilder.toString());
            }
        }
        if (service == null) {
            Log.w(this.TAG, "Proxy not attached to service");
        }
    }
}
