package com.samsung.android.sdk.penremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.samsung.android.service.aircommand.remotespen.external.RemoteSpenBindingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.Start026;

@RunWith(RobolectricTestRunner.class)
public class SpenRemoteTest {
    private final List<String> seen = new ArrayList<>();
    /**
     * A one-element array, so the anonymous callback can store the manager it receives.
     */
    private final SpenUnitManager[] manager = new SpenUnitManager[1];
    private final SpenRemote.ConnectionResultCallback callback = new SpenRemote.ConnectionResultCallback() {
        public void onSuccess(SpenUnitManager spenUnitManager) { manager[0] = spenUnitManager; seen.add("connected"); }
        public void onFailure(int error) { seen.add("failure " + error); }
    };

    @Test
    public void connectOnAnotherVendorsDeviceFailsOnce() throws Exception {
        // Without asSamsungDevice the connect fails, and the callback must report
        // UNSUPPORTED_DEVICE exactly once.
        Start026.bleSpenFeatures();
        Start026.bindStandIn(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenRemote.getInstance().connect(activity, callback);
        // Connection results are posted to the main looper and arrive only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failure " + SpenRemote.Error.UNSUPPORTED_DEVICE), seen);
        assertFalse(SpenRemote.getInstance().isConnected());
    }

    @Test
    public void penEventsReachTheRegisteredUnitsListeners() throws Exception {
        Start026.asSamsungDevice();
        Start026.bleSpenFeatures();
        RemoteSpenBindingService service = Start026.bindStandIn(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenRemote spenRemote = SpenRemote.getInstance();
        assertTrue(spenRemote.isFeatureEnabled(SpenRemote.FEATURE_TYPE_BUTTON));
        assertTrue(spenRemote.isFeatureEnabled(SpenRemote.FEATURE_TYPE_AIR_MOTION));
        spenRemote.setConnectionStateChangeListener(state -> seen.add("state " + state));
        spenRemote.connect(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // onSuccess runs before the state listener hears CONNECTED.
        assertEquals(List.of("connected", "state " + SpenRemote.State.CONNECTED), seen);

        seen.clear();
        SpenUnit button = manager[0].getUnit(SpenUnit.TYPE_BUTTON);
        manager[0].registerSpenEventListener(e -> seen.add("button " + new ButtonEvent(e).getAction()), button);
        manager[0].registerSpenEventListener(e -> {
            AirMotionEvent motion = new AirMotionEvent(e);
            seen.add("air " + motion.getDeltaX() + " " + motion.getDeltaY());
        }, manager[0].getUnit(SpenUnit.TYPE_AIR_MOTION));
        // The assertion below follows without idling the looper, so these events reach the
        // listeners directly; ACTION_UP shows up as action 1.
        service.pressButton(ButtonEvent.ACTION_UP);
        service.moveInAir(2f, -1f);
        // After this the button listener is gone, so the ACTION_DOWN below is not recorded, while
        // the air-motion listener stays registered.
        manager[0].unregisterSpenEventListener(button);
        service.pressButton(ButtonEvent.ACTION_DOWN);
        assertEquals(List.of("button 1", "air 2.0 -1.0"), seen);

        seen.clear();
        spenRemote.disconnect(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // The DISCONNECTED state arrives as the first entry once the looper is idled.
        assertEquals("state " + SpenRemote.State.DISCONNECTED, seen.get(0));
        assertFalse(spenRemote.isConnected());
        service.moveInAir(1f, 1f);
        // After disconnect, the air-motion listener registered earlier no longer receives moves.
        assertEquals(-1, seen.indexOf("air 1.0 1.0"));
    }

    @Test
    public void unitsTakenAfterReconnectingReachTheNewService() throws Exception {
        Start026.asSamsungDevice();
        Start026.bleSpenFeatures();
        Start026.bindStandIn(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenRemote spenRemote = SpenRemote.getInstance();
        spenRemote.connect(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        manager[0].getUnit(SpenUnit.TYPE_BUTTON);
        spenRemote.disconnect(activity);

        RemoteSpenBindingService service = Start026.bindStandIn(RuntimeEnvironment.getApplication());
        spenRemote.connect(activity, callback);
        shadowOf(Looper.getMainLooper()).idle();
        seen.clear();
        manager[0].registerSpenEventListener(e -> seen.add("button " + new ButtonEvent(e).getAction()),
                manager[0].getUnit(SpenUnit.TYPE_BUTTON));
        service.pressButton(ButtonEvent.ACTION_DOWN);
        assertEquals(List.of("button " + ButtonEvent.ACTION_DOWN), seen);
        spenRemote.disconnect(activity);
    }
}
