/*
 * Checks two AT command handlers. SkpmATCmd's replies depend on whether the key agent holds an
 * injected key. DevRootKeyATCmd's verify and install commands fail without a key service or
 * without key data. The first comma-separated field of a command comes back at the start of most
 * replies.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.Start002;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.platform.SkpmAgentService;

@RunWith(RobolectricTestRunner.class)
public class AtCommandTest {

    @Test
    public void ocfKeyCommandsAskTheKeyAgent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SkpmAgentService agent = new SkpmAgentService();
        // Makes the stub agent reachable from the app before the handler is built.
        Start002.ocfKeyHosts(app, agent);
        SkpmATCmd handler = new SkpmATCmd(app);
        assertEquals("SOCFIOTK", handler.getCmd());
        // offMain runs the command away from the main thread and returns its reply. With no key
        // injected yet, command 0 answers NG_NONE.
        assertEquals("0,NG_NONE", Start002.offMain(() -> handler.processCmd("0,0,0")));

        // After this injection, command 0 answers OK and command 1 returns an id in UUID form.
        agent.SkpmServiceKeyInjection((byte) 1, (byte) 1, "OCF", new byte[] {1, 2}, (byte) 2);
        assertEquals("0,OK", Start002.offMain(() -> handler.processCmd("0,0,0")));
        String uid = Start002.offMain(() -> handler.processCmd("1,0,0"));
        // The reply is passed as the failure message, so a mismatch shows what actually came back.
        assertTrue(uid, uid.matches("1,OK,\\p{XDigit}{8}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{4}-\\p{XDigit}{12}"));
        // Command 7 is outside what the handler accepts, so it fails with INVALID_PARAM.
        assertEquals("7,NG_FAIL(INVALID_PARAM)", Start002.offMain(() -> handler.processCmd("7,0,0")));
    }

    @Test
    public void deviceRootKeyVerifyFailsWithoutTheKeyService() throws Exception {
        DevRootKeyATCmd handler = new DevRootKeyATCmd(RuntimeEnvironment.getApplication());
        assertEquals("DEVROOTK", handler.getCmd());
        // With no key service to connect to, the reply carries no leading command field.
        assertEquals("NG_FAIL(FAILED CONNECTION)", handler.processCmd("0,0,0"));
    }

    @Test
    public void attestationKeysVerifyOnlyOnceWritten() {
        DevRootKeyATCmd handler = new DevRootKeyATCmd(RuntimeEnvironment.getApplication());
        // Before any key is written, verifying type 4 fails with -1.
        assertEquals("0,NG_FAIL -1", handler.processCmd("0,4,0"));
        // the key arrives in numbered pieces; the last one installs it
        assertEquals("2,", handler.processCmd("2,6,01001_3082"));
        assertEquals("2,", handler.processCmd("2,6,01FFF_0122"));
        // the responses' OK text is blank in the tree
        assertEquals("0,", new DevRootKeyATCmd(RuntimeEnvironment.getApplication()).processCmd("0,4,0"));
        // Types 3 and 5 still fail after the install, so only type 4 was written.
        assertEquals("0,NG_FAIL -1", handler.processCmd("0,3,0"));
        assertEquals("0,NG_FAIL -1", handler.processCmd("0,5,0"));
        // a last piece with no key data installs nothing
        assertEquals("2,NG_FAIL -2", handler.processCmd("2,7,01FFF_"));
    }
}
