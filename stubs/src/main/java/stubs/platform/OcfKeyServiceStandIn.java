/*
 * Stand-in for the device's OCF key service (ServiceManager "OcfKeyService", a trusted-app client),
 * which this machine lacks. The key blob installed into it is the chain's EC private key (PKCS#8,
 * the blob's first DER element) followed by the certificate chain; both are kept in memory, and the
 * key signs messages (SHA256withECDSA). Results: 0 on success or the length written, -1 on failure.
 */
package stubs.platform;

import com.samsung.android.service.OcfKeyService.IOcfKeyService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

public class OcfKeyServiceStandIn extends IOcfKeyService.Stub {
    private static final int FAILED = -1;
    private boolean mTaOpen;
    private byte[] mChain;
    private PrivateKey mKey;

    public synchronized int initializeTA() {
        mTaOpen = true;
        return 0;
    }

    public synchronized int finalizeTA() {
        mTaOpen = false;
        return 0;
    }

    public synchronized int installCertificateChain(byte[] certificateChain) {
        if (!mTaOpen || certificateChain == null || certificateChain.length == 0) {
            return FAILED;
        }
        int keyLength = derLength(certificateChain);
        if (keyLength < 0 || keyLength == certificateChain.length) {
            return FAILED;
        }
        try {
            mKey = KeyFactory.getInstance("EC").generatePrivate(
                    new PKCS8EncodedKeySpec(Arrays.copyOf(certificateChain, keyLength)));
        } catch (GeneralSecurityException e) {
            return FAILED;
        }
        mChain = Arrays.copyOfRange(certificateChain, keyLength, certificateChain.length);
        return 0;
    }

    /** The length of the DER element at the start of the blob, or -1. */
    private static int derLength(byte[] blob) {
        if (blob.length < 2) {
            return -1;
        }
        int length = blob[1] & 0xff;
        int header = 2;
        if (length >= 0x80) {
            int count = length & 0x7f;
            if (count == 0 || count > 3 || blob.length < 2 + count) {
                return -1;
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = length << 8 | blob[2 + i] & 0xff;
            }
            header += count;
        }
        return header + length <= blob.length ? header + length : -1;
    }

    public synchronized int getInstalledKeyStatus(int keyType) {
        return mChain != null ? 0 : FAILED;
    }

    public synchronized int getCertificateChain(int keyType, byte[] certificateChain) {
        if (mChain == null || certificateChain == null || certificateChain.length < mChain.length) {
            return FAILED;
        }
        System.arraycopy(mChain, 0, certificateChain, 0, mChain.length);
        return mChain.length;
    }

    public synchronized int sign(int keyType, int hash, byte[] message, byte[] signature) {
        if (mKey == null || message == null || signature == null) {
            return FAILED;
        }
        try {
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(mKey);
            signer.update(message);
            byte[] result = signer.sign();
            if (result.length > signature.length) {
                return FAILED;
            }
            System.arraycopy(result, 0, signature, 0, result.length);
            return result.length;
        } catch (GeneralSecurityException e) {
            return FAILED;
        }
    }
}
