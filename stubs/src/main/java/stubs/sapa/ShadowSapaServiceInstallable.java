/*
 * Each static native forwards to the one shared JackEngine, and native_setup first routes that
 * engine's events through ShadowSapaServiceInternal.connectEvents; native_request and
 * native_getJackClientName pass on only some of their arguments.
 */
package stubs.sapa;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the SDK's client glue over libjack (the natives of SapaServiceInstallable): it
 * "loads" any libjack.so path and drives the clients of the JackEngine stand-in.
 */
@Implements(className = "com.samsung.android.sdk.professionalaudio.SapaServiceInstallable", isInAndroidSdk = false)
public class ShadowSapaServiceInstallable {
    @Implementation
    protected int nativeLoadJackLib(String libPath) {
        return (libPath != null && libPath.endsWith("/libjack.so")) ? 1 : 0;
    }

    @Implementation
    protected static int native_newClient(String clientName) {
        return JackEngine.get().newClient(clientName);
    }

    @Implementation
    protected static int native_setup(Object sapaserviceRef, String clientName, int objectId) {
        JackEngine engine = JackEngine.get();
        ShadowSapaServiceInternal.connectEvents(engine);
        return engine.setup(sapaserviceRef, clientName, objectId);
    }

    @Implementation
    protected static int native_release(int objectId) {
        return JackEngine.get().release(objectId);
    }

    @Implementation
    protected static int native_deleteClient(String clientName) {
        return JackEngine.get().deleteClient(clientName);
    }

    @Implementation
    protected static int native_sendCommand(int objectId, String command) {
        return JackEngine.get().sendCommand(objectId, command);
    }

    @Implementation
    protected static ByteBuffer native_request(int objectId, String command, long argument, long dataSize) {
        return JackEngine.get().request(objectId, argument);
    }

    @Implementation
    protected static int native_sendStream(int objectId, String command, ByteBuffer data, int dataSize) {
        return JackEngine.get().sendStream(objectId, data, dataSize);
    }

    @Implementation
    protected static String native_getJackClientName(String clientName, String processorType, int objectId) {
        return JackEngine.get().getJackClientName(clientName);
    }
}
