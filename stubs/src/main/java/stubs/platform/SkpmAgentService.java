/*
 * Stand-in for the key-provisioning agent app's service (com.skms.android.agent, action
 * com.skms.android.agent.SkpmService), which this machine lacks. It keeps the keys injected into
 * it by name, in memory. A factory injection carries its key blob; an over-the-air injection
 * (no blob) gets a fresh EC P-256 key made here, whose blob is the private key (PKCS#8) followed by
 * the public key (X.509 encoding) as its chain. There is no provisioning server here.
 */
package stubs.platform;

import com.skms.android.agent.ISkpmService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SkpmAgentService extends ISkpmService.Stub {
    static final int NO_ERROR = 0;
    static final int KEY_NOT_EXISTED = -20;
    static final int OPERATION_FAILED = -1;

    private final Map<String, byte[]> mKeys = new HashMap<>();
    private final Map<String, String> mUids = new HashMap<>();
    private String mSessionKey;

    public synchronized int SkpmServiceCreateGetKeySession(byte keyType, String keyName, byte[] keyBlob,
            byte encodingType) {
        byte[] key = mKeys.get(keyName);
        if (key == null) {
            return KEY_NOT_EXISTED;
        }
        if (key.length > keyBlob.length) {
            return OPERATION_FAILED;
        }
        System.arraycopy(key, 0, keyBlob, 0, key.length);
        mSessionKey = keyName;
        return key.length;
    }

    public synchronized int SkpmServiceKeyInjection(byte injectionType, byte keyType, String keyName,
            byte[] keyBlob, byte encodingType) {
        if (keyBlob == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair key = generator.generateKeyPair();
                byte[] privateKey = key.getPrivate().getEncoded();
                byte[] chain = key.getPublic().getEncoded();
                keyBlob = Arrays.copyOf(privateKey, privateKey.length + chain.length);
                System.arraycopy(chain, 0, keyBlob, privateKey.length, chain.length);
            } catch (GeneralSecurityException e) {
                return OPERATION_FAILED;
            }
        }
        mKeys.put(keyName, keyBlob.clone());
        mUids.put(keyName, UUID.randomUUID().toString());
        return NO_ERROR;
    }

    public synchronized int SkpmServiceReleaseGetKeySession() {
        if (mSessionKey == null) {
            return OPERATION_FAILED;
        }
        mSessionKey = null;
        return NO_ERROR;
    }

    public synchronized int SkpmServiceInjectedKeyVerification(byte keyType, byte injectionType, String keyName) {
        return mKeys.containsKey(keyName) ? NO_ERROR : KEY_NOT_EXISTED;
    }

    public synchronized int SkpmReadInjectedKeyUID(byte keyType, byte injectionType, String keyName, byte[] uid) {
        String value = mUids.get(keyName);
        if (value == null) {
            return KEY_NOT_EXISTED;
        }
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, uid, 0, Math.min(bytes.length, uid.length));
        return bytes.length;
    }
}
