/*
 * Binds BluetoothPageOffload to a PageOffloadService registered with Start002, then starts and
 * cancels paging to one device. It checks the device list, the running state and the states
 * reported to the callback. A null listener is refused before any bind.
 */
package com.samsung.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import app.Start002;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.platform.PageOffloadService;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPageOffloadTest {

    @Test
    public void startAndCancelReachTheServiceAndComeBackThroughTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        // Start002 is given the service object to answer a bind for the intent named after
        // IBluetoothPageOffload, with the package com.android.bluetooth.
        Start002.systemService(app, new Intent(IBluetoothPageOffload.class.getName()), "com.android.bluetooth",
                new PageOffloadService());
        List<BluetoothPageOffload> proxy = new ArrayList<>();
        // getBluetoothPageOffload only starts the bind and reports true; the BluetoothPageOffload
        // arrives later through onServiceConnected.
        assertTrue(BluetoothPageOffload.getBluetoothPageOffload(app, new BluetoothPageOffload.PageOffloadListener() {
            public void onServiceConnected(BluetoothPageOffload offload) {
                proxy.add(offload);
            }

            public void onServiceDisconnected() {
            }
        }));
        // Running the main looper delivers the connection; without it proxy would still be empty
        // at proxy.get(0).
        ShadowLooper.idleMainLooper();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        List<Integer> states = new ArrayList<>();

        // The lambda records, in order, each state the service reports for the device.
        assertTrue(proxy.get(0).PageOffloadStart(device, (d, state) -> states.add(state)));
        assertEquals(List.of(device), proxy.get(0).getPageOffloadDevices());
        assertTrue(proxy.get(0).PageOffloadCancel(device));
        assertFalse(proxy.get(0).isPageOffloadRunning(device));
        // Start reports STATE_ADDED and cancel reports STATE_CANCELED, once each and in that
        // order.
        assertEquals(List.of(BluetoothPageOffload.STATE_ADDED, BluetoothPageOffload.STATE_CANCELED), states);
    }

    @Test
    public void withoutAListenerNothingIsBound() {
        // Without a listener no bind is attempted and false comes back.
        assertFalse(BluetoothPageOffload.getBluetoothPageOffload(RuntimeEnvironment.getApplication(), null));
    }
}
