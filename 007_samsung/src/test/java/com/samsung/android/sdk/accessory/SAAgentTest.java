package com.samsung.android.sdk.accessory;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.samsung.accessory.api.AccessoryFrameworkStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Start007;

@RunWith(RobolectricTestRunner.class)
public class SAAgentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installFramework() {
        AccessoryFrameworkStandIn.install(app);
    }

    @Test
    public void blobOfSeveralFragmentsTravelsToThePeerAndBack() throws Exception {
        Start007.sign(app);
        assertEquals("authenticated by and connected to EchoProvider of "
                + app.getPackageName() + ", sent 2500 bytes, echo equal", Start007.echo(2500));
    }

    @Test
    public void refusedPeerGetsNoConnection() throws Exception {
        // Unsigned, the echo service's authentication fails and it rejects the request.
        assertEquals("connection failed " + SAAgent.CONNECTION_FAILURE_NETWORK, Start007.echo(10));
    }
}
