/*
 * Checks, under Robolectric, that SDK initialization depends on the device maker and the installed
 * pay app, and that EnrollmentManager relays the pay app service's answers to its listeners. Both
 * listeners append to one list, so each test asserts the exact order and number of callbacks after
 * idling the main looper.
 */
package com.samsung.android.sdk.samsungpay.enrollment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.samsungpay.SSamsungPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import app.Start033;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentManagerTest {
    /**
     * A fresh list for each test, since JUnit builds a new instance for every test method.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    private final EnrollmentManager.StatusListener status = new EnrollmentManager.StatusListener() {
        public void onReady(JSONObject result) {
            events.add("ready " + result.optString("pid") + " " + result.optString("sdkVersion"));
        }

        public void onFailed(int errCode, String errMessage) {
            events.add("failed " + errCode);
        }
    };

    private final EnrollmentManager.CardRegistrationListener cards = new EnrollmentManager.CardRegistrationListener() {
        public void onRegistered() {
            events.add("registered");
        }

        public void onFailed(int errCode) {
            events.add("card failed " + errCode);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks queued on the main looper, so callbacks delivered there have arrived before
     * the assertions.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A non-Samsung maker throws with type 0, and a Samsung maker without the pay app throws with
     * type 1; initialize succeeds only after the pay app is installed.
     */
    @Test
    public void initializeChecksVendorAndPayApp() throws Exception {
        ShadowBuild.setManufacturer("other");
        assertEquals(0, assertThrows(SsdkUnsupportedException.class, () -> new SSamsungPay().initialize(app)).getType());
        ShadowBuild.setManufacturer("samsung");
        assertEquals(1, assertThrows(SsdkUnsupportedException.class, () -> new SSamsungPay().initialize(app)).getType());
        Start033.installPayApp(app);
        new SSamsungPay().initialize(app);
        assertTrue(SSamsungPay.isInitialized());
    }

    @Test
    public void enrollmentRunsThroughThePayAppService() {
        Start033.installPayApp(app);
        EnrollmentManager manager = new EnrollmentManager(app, "p1", cards, status);
        manager.start();
        idle();
        manager.registerCard("{\"last4\":\"1234\"}");
        // Text that is not JSON adds no event at all, neither registered nor card failed, as the
        // expected list below shows.
        manager.registerCard("not a card");
        idle();
        manager.finish();
        // The pid p1 comes back in onReady together with an sdkVersion of 1.0.03.
        assertEquals(List.of("ready p1 1.0.03", "registered"), events);
    }

    @Test
    public void failedInitiationReachesTheStatusListener() {
        Start033.installPayApp(app);
        // An empty pid makes the session start fail, and the failure reaches only the status
        // listener, as ERROR_INITIATION_FAIL.
        new EnrollmentManager(app, "", cards, status).start();
        idle();
        assertEquals(List.of("failed " + SSamsungPay.ERROR_INITIATION_FAIL), events);
    }
}
