package com.samsung.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.Start002;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.platform.BluetoothCastService;

@RunWith(RobolectricTestRunner.class)
public class SemBluetoothCastAdapterTest {
    /**
     * Filled by onServiceConnected; stays empty when no binding happens.
     */
    private final List<SemBluetoothCastAdapter> connected = new ArrayList<>();

    private BluetoothCastService bind(String feature) throws Exception {
        Start002.floatingFeatures(feature);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothCastService service = new BluetoothCastService();
        Start002.systemService(app, new Intent(IBluetoothCast.class.getName()), "com.android.bluetooth", service);
        SemBluetoothCastAdapter.getProxy(app, new SemBluetoothCastAdapter.BluetoothCastAdapterListener() {
            public void onServiceConnected(SemBluetoothCastAdapter adapter) {
                connected.add(adapter);
            }

            public void onServiceDisconnected() {
            }
        });
        // Lets the bind complete and onServiceConnected run before the caller reads connected.
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void discoveryIsDrivenThroughTheBoundService() throws Exception {
        BluetoothCastService service = bind("SEC_FLOATING_FEATURE_MCF_SUPPORT_FRAMEWORK=true");
        connected.get(0).startDiscovery();
        assertTrue(service.isDiscovering());
        connected.get(0).suspendDiscovery();
        assertFalse(service.isDiscovering());
        // A cast device prints as its name followed by its address in brackets.
        assertEquals("TV (00:11:22:33:44:66)", connected.get(0).getBluetoothCastDevice("00:11:22:33:44:66", "TV").toString());
    }

    @Test
    public void withoutTheFeatureNothingIsBound() throws Exception {
        bind("SEC_FLOATING_FEATURE_MCF_SUPPORT_FRAMEWORK=false");
        assertTrue(connected.isEmpty());
    }

    @Test
    public void closingWhileBluetoothIsBackOnButNotYetConnectedUnbinds() throws Exception {
        bind("SEC_FLOATING_FEATURE_MCF_SUPPORT_FRAMEWORK=true");
        SemBluetoothCastAdapter adapter = connected.get(0);
        // The private state callback is taken by reflection to report Bluetooth going off and back
        // on, so closeProxy runs while the adapter is back on but not yet reconnected.
        BluetoothStateChangedCallback bluetooth = ReflectionHelpers.getField(adapter, "mBluetoothStateChangeCallback");
        bluetooth.onBluetoothStateChange(false);
        bluetooth.onBluetoothStateChange(true);
        adapter.closeProxy();
        // Processes the unbind before checking that no service connection is left bound.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
