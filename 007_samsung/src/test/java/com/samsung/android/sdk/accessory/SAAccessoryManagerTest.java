/*
 * Tests SAAccessoryManager against AccessoryFrameworkStandIn installed in the Robolectric
 * application. With the admin permission granted, disconnecting and then connecting must report a
 * detach and then an attach. Without the permission, disconnect must fail with SecurityException,
 * and connect must reject a malformed address.
 */
package com.samsung.android.sdk.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.samsung.accessory.api.AccessoryFrameworkStandIn;

import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Start007;

@RunWith(RobolectricTestRunner.class)
public class SAAccessoryManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void disconnectAndConnectReportDetachAndAttach() throws Exception {
        AccessoryFrameworkStandIn framework = AccessoryFrameworkStandIn.install(app);
        // The permission must be granted before the calls in Start007.accessoryManager run.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(SAAccessoryManager.ACCESSORY_ADMIN_PERMISSION);
        assertEquals("detached Peer accessory 0x101, connected 0, attached Peer accessory, connected 1",
                Start007.accessoryManager(app, framework));
    }

    @Test
    public void disconnectWithoutAdminPermissionIsRefused() throws Exception {
        AccessoryFrameworkStandIn framework = AccessoryFrameworkStandIn.install(app);
        SAAccessoryManager manager = SAAccessoryManager.getDefaultInstance(app,
                new SAAccessoryManager.AccessoryEventListener() {
            public void onError(SAPeerAccessory accessory, int errCode) {
            }

            public void onAccessoryConnected(SAPeerAccessory accessory) {
            }

            public void onAccessoryDisconnected(SAPeerAccessory accessory, int errCode) {
            }
        });
        // Waits until the framework has seen the manager register before disconnect is tried.
        Start007.awaitRegistration(framework);
        try {
            // disconnect runs through offMain on another thread, so its SecurityException arrives
            // as the cause of an ExecutionException.
            ExecutionException e = assertThrows(ExecutionException.class, () -> Start007.offMain(() -> {
                manager.disconnect(Start007.ACCESSORY_ADDRESS, SAAccessoryManager.TRANSPORT_BT);
                return null;
            }));
            assertTrue(e.getCause() instanceof SecurityException);
            // connect is called on the test thread, so the address check must throw directly
            // rather than inside an ExecutionException.
            assertThrows(IllegalArgumentException.class,
                    () -> manager.connect("00:11:22:33:44:5g", SAAccessoryManager.TRANSPORT_BT));
        } finally {
            // release runs in finally, off the main thread like disconnect, even when an assertion
            // fails.
            Start007.offMain(() -> { manager.release(); return null; });
        }
    }
}
