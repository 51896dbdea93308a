/*
 * Abstract Binder base for local ClientEventListener implementations, holding a static version
 * field.
 */
package app.health.util;

import android.os.Binder;

public abstract class ClientEventListenerStub extends Binder implements ClientEventListener {
    public static int interfaceVersion;
}
