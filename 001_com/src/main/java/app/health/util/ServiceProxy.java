package app.health.util;

import android.os.IBinder;

/**
 * Wraps a remote binder; asBinder returns it unchanged and nothing else is added.
 */
public final class ServiceProxy implements ClientEventListener {
    public final IBinder binder;

    public ServiceProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    public final IBinder asBinder() {
        return this.binder;
    }
}
