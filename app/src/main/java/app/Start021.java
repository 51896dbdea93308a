/*
 * Runs the gesture SDK on a device set up to report a sensor hub. asSamsungDevice sets the Build
 * values, and sensorHub adds the feature flag, an air-motion feature level and an "scontext"
 * system service. Sgesture is then initialized, and a hand listener is started, fed one air
 * motion, stopped and fed another. Motions are posted through SContextManager and delivered by
 * idling the main looper, and the listener's output collects in a list.
 */
package app;

import static app.Start.step;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.scontext.SContextManager;
import android.os.Looper;

import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.List;

/** 021_gesture in the start: a Samsung device whose sensor hub sees air motion, the SDK's jobs. */
public class Start021 {
    /** The device's sensor hub: the system feature, its air-motion level, and its "scontext" service. */
    public static void sensorHub(Context context, int airMotionLevel) {
        // Set on the package manager's shadow, so a hasSystemFeature check for this name answers
        // true.
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.sensorhub", true);
        SContextManager.setFeatureLevel(SContextManager.TYPE_AIR_MOTION, airMotionLevel);
        // The service is registered on the shadow of the application's base ContextImpl, so
        // getSystemService("scontext") on the application's context returns this manager.
        ShadowContextImpl contextImpl = Shadow.extract(((Application) context.getApplicationContext()).getBaseContext());
        contextImpl.setSystemService("scontext", new SContextManager(Looper.getMainLooper()));
    }

    static void run(Context context) {
        Start026.asSamsungDevice();
        sensorHub(context, 3);
        Sgesture sgesture = new Sgesture();
        step("021 Sgesture.initialize, isFeatureEnabled(TYPE_HAND_PRIMITIVE)", () -> { sgesture.initialize(context); return sgesture.isFeatureEnabled(Sgesture.TYPE_HAND_PRIMITIVE); });
        List<String> seen = new ArrayList<>();
        step("021 SgestureHand.start, a hand moves over the device, stop", () -> {
            SgestureHand hand = new SgestureHand(Looper.getMainLooper(), sgesture);
            hand.start(Sgesture.TYPE_HAND_PRIMITIVE, info -> seen.add("angle " + info.getAngle() + " speed " + info.getSpeed()));
            // One motion arrives while the hand is listening and one after stop, so the returned
            // list shows whether a stopped hand still reports.
            SContextManager.airMotion(135, 4);
            shadowOf(Looper.getMainLooper()).idle();
            hand.stop();
            SContextManager.airMotion(45, 1);
            shadowOf(Looper.getMainLooper()).idle();
            return seen;
        });
    }
}
