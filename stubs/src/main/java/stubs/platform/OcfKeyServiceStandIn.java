/*
 * Stand-in for the device's OCF key service (ServiceManager "OcfKeyService", a trusted-app client),
 * which this machine lacks. The certificate chain installed into it is kept in memory, and an
 * EC P-256 key made when the chain is installed signs messages (SHA256withECDSA). Results: 0 on
 * success or the length written, -1 on failure.
 */
package stubs.platform;

import com.samsung.android.service.OcfKeyService.IOcfKeyService;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

public class OcfKeyServiceStandIn extends IOcfKeyService.Stub {
    private static final int FAILED = -1;
    private boolean mTaOpen;
    private byte[] mChain;
    private KeyPair mKey;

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
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            mKey = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            return FAILED;
        }
        mChain = certificateChain.clone();
        return 0;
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
            signer.initSign(mKey.getPrivate());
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
