/*
 * Checks two cases. With AccessoryFrameworkStandIn installed, SA.initialize records its version
 * code; without it, initialize throws SsdkUnsupportedException and the version getter reports -1.
 */
package com.samsung.android.sdk.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.samsung.accessory.api.AccessoryFrameworkStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SATest {
    @Test
    public void initializeTakesTheInstalledFrameworkVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installing first is what lets initialize find a framework; the next test leaves it out
        // to get the failure.
        AccessoryFrameworkStandIn.install(app);
        new SA().initialize(app);
        assertEquals(AccessoryFrameworkStandIn.VERSION_CODE, SA.getAccessoryFrameworkVersion());
    }

    @Test
    public void initializeWithoutFrameworkThrows() {
        assertThrows(SsdkUnsupportedException.class, () -> new SA().initialize(RuntimeEnvironment.getApplication()));
        assertEquals(-1, SA.getAccessoryFrameworkVersion());
    }
}
