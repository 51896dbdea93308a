/*
 * Runs SemOcfKeyServiceManager against an SkpmAgentService set up through Start002. Reading the
 * certificate chain installs the agent's injected key, and a message signed through the manager
 * verifies with the public key read from that chain. A second test checks that isSupported follows
 * the UKS floating feature.
 */
package com.samsung.android.service.OcfKeyService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.Start002;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import stubs.platform.SkpmAgentService;

@RunWith(RobolectricTestRunner.class)
public class SemOcfKeyServiceManagerTest {

    @Test
    public void aMissingKeyIsInjectedThroughTheAgentThenTheChainIsReadAndMessagesSigned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkpmAgentService agent = new SkpmAgentService();
        Start002.ocfKeyHosts(app, agent);
        SemOcfKeyServiceManager manager = new SemOcfKeyServiceManager(app);
        // The buffers are filled from the start; the calls return how many bytes they wrote.
        byte[] chain = new byte[4096];
        byte[] signature = new byte[128];

        // Start002.offMain runs the call and hands back its result.
        int length = Start002.offMain(() -> manager.getCertificateChain(chain));
        // A positive length means chain holds that many bytes of data.
        assertTrue(length > 0);
        // the agent's injected key is what got installed
        assertEquals(0, agent.SkpmServiceInjectedKeyVerification((byte) 1, (byte) 2, "OCF"));
        int signed = Start002.offMain(() -> manager.sign("message".getBytes(), signature));
        assertTrue(signed > 0);
        // the signature is made with the key of the installed chain
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        // The first length bytes of chain are parsed as an X.509-encoded EC public key; the bytes
        // after length are ignored.
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Arrays.copyOf(chain, length))));
        verifier.update("message".getBytes());
        // Only the signed bytes of the 128-byte buffer are passed to verify.
        assertTrue(verifier.verify(Arrays.copyOf(signature, signed)));
    }

    @Test
    public void supportFollowsTheFloatingFeature() throws Exception {
        // Each manager is built after the feature is set, and isSupported reflects the value then
        // in force.
        Start002.floatingFeatures("SEC_FLOATING_FEATURE_KNOX_SUPPORT_UKS=false");
        assertFalse(new SemOcfKeyServiceManager(RuntimeEnvironment.getApplication()).isSupported());
        Start002.floatingFeatures("SEC_FLOATING_FEATURE_KNOX_SUPPORT_UKS=true");
        assertTrue(new SemOcfKeyServiceManager(RuntimeEnvironment.getApplication()).isSupported());
    }
}
