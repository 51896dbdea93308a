/*
 * Stand-in for the device root key library behind DevRootKeyATCmd (_nativeJni.dk.samsung, a native
 * host): the keys and certificates installed through its natives are kept per key type, in memory,
 * for the device (all handlers). validateDeviceKey answers 0 for a type with an installed key and
 * NO_KEY (-1) otherwise; an install with an empty blob is refused with EMPTY_BLOB (-2). The other
 * natives keep Robolectric's defaults.
 */
package stubs.platform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.android.server.DevRootKeyATCmd", isInAndroidSdk = false)
public class ShadowDevRootKeyATCmd {
    private static final int NO_ERROR = 0;
    private static final int NO_KEY = -1;
    private static final int EMPTY_BLOB = -2;
    private static final Map<Integer, byte[]> keys = new HashMap<>();

    private static synchronized int install(int type, byte[] blob) {
        if (blob == null || blob.length == 0) {
            return EMPTY_BLOB;
        }
        keys.put(type, blob.clone());
        return NO_ERROR;
    }

    @Implementation
    protected int validateDeviceKey(int type) {
        synchronized (ShadowDevRootKeyATCmd.class) {
            return keys.containsKey(type) ? NO_ERROR : NO_KEY;
        }
    }

    @Implementation
    protected int installDeviceUnboundKey(int type, byte[] keyBlob) {
        return install(type, keyBlob);
    }

    @Implementation
    protected int installDeviceBoundCertificate(int type, byte[] certBlob) {
        return install(type, certBlob);
    }

    @Resetter
    public static synchronized void reset() {
        keys.clear();
    }
}
