/*
 * Each native forwards to the shared JackEngine, whose events connectEvents sends back into the
 * shadowed class by reflection: a ByteBuffer payload goes to postDataEventFromNative and any other
 * payload to postEventFromNative. native_isServiceAttached and native_isAPILevelAllowed answer 0
 * for true and 1 for false. native_attachService reads startParams as an integer, so non-numeric
 * text throws NumberFormatException.
 */
package stubs.sapa;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * Stand-in for the native library apa_jni (the prebuilt professional audio framework): its
 * natives on SapaServiceInternal attach to, command and detach from the JackEngine stand-in.
 * The framework reports API level 4.
 */
@Implements(className = "com.samsung.android.sdk.professionalaudio.SapaServiceInternal", isInAndroidSdk = false)
public class ShadowSapaServiceInternal {
    static final int FRAMEWORK_API_LEVEL = 4;
    private static final String INTERNAL = "com.samsung.android.sdk.professionalaudio.SapaServiceInternal";

    /** Events go back through SapaServiceInternal's static post*FromNative entry points. */
    static void connectEvents(JackEngine engine) {
        engine.setEventSink((target, what, arg1, arg2, obj) -> {
            try {
                Class<?> internal = Class.forName(INTERNAL, false, ShadowSapaServiceInternal.class.getClassLoader());
                if (obj instanceof ByteBuffer) {
                    ReflectionHelpers.callStaticMethod(internal, "postDataEventFromNative",
                            ReflectionHelpers.ClassParameter.from(Object.class, target),
                            ReflectionHelpers.ClassParameter.from(int.class, what),
                            ReflectionHelpers.ClassParameter.from(int.class, arg1),
                            ReflectionHelpers.ClassParameter.from(int.class, arg2),
                            ReflectionHelpers.ClassParameter.from(ByteBuffer.class, obj));
                } else {
                    ReflectionHelpers.callStaticMethod(internal, "postEventFromNative",
                            ReflectionHelpers.ClassParameter.from(Object.class, target),
                            ReflectionHelpers.ClassParameter.from(int.class, what),
                            ReflectionHelpers.ClassParameter.from(int.class, arg1),
                            ReflectionHelpers.ClassParameter.from(int.class, arg2),
                            ReflectionHelpers.ClassParameter.from(Object.class, obj));
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Implementation
    protected int native_setup(Object sapaserviceRef, String clientName, int objectId) {
        JackEngine engine = JackEngine.get();
        connectEvents(engine);
        return engine.setup(sapaserviceRef, clientName, objectId);
    }

    @Implementation
    protected void native_release(int objectId) {
        JackEngine.get().release(objectId);
    }

    @Implementation
    protected static int native_isServiceAttached() {
        return JackEngine.get().isStarted() ? 0 : 1;
    }

    @Implementation
    protected static int native_attachService(String startParams) {
        JackEngine.get().start(Integer.parseInt(startParams), 1);
        return 0;
    }

    @Implementation
    protected static int native_detachService(String packageName, boolean removeClients) {
        JackEngine.get().stop(packageName, removeClients);
        return 0;
    }

    @Implementation
    protected static String native_sendControlCommand(String json) {
        return JackEngine.get().control(json);
    }

    @Implementation
    protected static int native_newClient(String clientName) {
        return JackEngine.get().newClient(clientName);
    }

    @Implementation
    protected static int native_deleteClient(String clientName) {
        return JackEngine.get().deleteClient(clientName);
    }

    @Implementation
    protected static int native_isAPILevelAllowed(int level) {
        return (level >= 1 && level <= FRAMEWORK_API_LEVEL) ? 0 : 1;
    }

    @Implementation
    protected static int native_getTargetAPILevel() {
        return FRAMEWORK_API_LEVEL;
    }
}
