/*
 * Declares no methods beyond asBinder; Stub lets an object be registered through
 * registerUrspConnListener.
 */
package android.net;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callback that UrspManager registers with the URSP rule service. The service lives in
 * this process: asInterface hands back the local object.
 */
public interface IUrspConnectionListener extends IInterface {

    public static abstract class Stub extends Binder implements IUrspConnectionListener {
        private static final String DESCRIPTOR = "android.net.IUrspConnectionListener";

        public Stub() {
            // Attaching binds the descriptor to this object, and queryLocalInterface later matches
            // on that descriptor.
            attachInterface(this, DESCRIPTOR);
        }

        public static IUrspConnectionListener asInterface(IBinder obj) {
            // A binder from another process has no local interface, so the result is null for it.
            return obj == null ? null : (IUrspConnectionListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }
    }
}
