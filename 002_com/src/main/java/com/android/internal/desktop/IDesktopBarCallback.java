/*
 * Marker binder callback that declares no methods beyond IInterface.asBinder. asInterface returns
 * the local object when the binder lives in this process and otherwise wraps the binder.
 */
package com.android.internal.desktop;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback handed to IDesktopBar.setDesktopBarCallback. A binder from another process is
 * wrapped in a Proxy that only carries it.
 */
public interface IDesktopBarCallback extends IInterface {

    public static abstract class Stub extends Binder implements IDesktopBarCallback {
        private static final String DESCRIPTOR = "com.android.internal.desktop.IDesktopBarCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDesktopBarCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder in this process returns the object attached in the Stub constructor.
            if (iin instanceof IDesktopBarCallback) {
                return (IDesktopBarCallback) iin;
            }
            // The interface's only method is asBinder, so a lambda returning obj is a complete
            // wrapper.
            return () -> obj;
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
