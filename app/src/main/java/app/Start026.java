/*
 * Sets up what the pen remote SDK needs and drives it from connect to disconnect. asSamsungDevice
 * sets the Build values. bleSpenFeatures writes a floating-feature properties file and points a
 * system property at it. bindStandIn installs the air command package and routes the SDK's bind to
 * a RemoteSpenBindingService. The steps then connect, register button and air-motion listeners,
 * and push events through the service's pressButton and moveInAir, collecting every callback in
 * the seen list.
 */
package app;

import static app.Start.step;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.samsung.android.sdk.penremote.AirMotionEvent;
import com.samsung.android.sdk.penremote.ButtonEvent;
import com.samsung.android.sdk.penremote.SpenRemote;
import com.samsung.android.sdk.penremote.SpenUnit;
import com.samsung.android.sdk.penremote.SpenUnitManager;
import com.samsung.android.service.aircommand.remotespen.external.RemoteSpenBindingService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 026_penremote in the start: a Samsung device with a BLE S Pen, its air command service, the SDK's jobs. */
public class Start026 {
    /** The device's Build values, as a Samsung device reports them. */
    public static void asSamsungDevice() {
        // Start021 calls this too, before its sensor hub setup.
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("samsung");
    }

    /** The device's floating features: a BLE S Pen with button and air motion. */
    public static void bleSpenFeatures() throws Exception {
        // A temporary file that is deleted when the JVM exits; its path is published through the
        // sem.floating_feature system property.
        File file = File.createTempFile("floating_feature", ".properties");
        file.deleteOnExit();
        // Two KEY=VALUE lines: BLE S Pen support set to TRUE, and a spec that lists button and
        // airmotion.
        Files.write(file.toPath(), List.of("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BLE_SPEN=TRUE",
                "SEC_FLOATING_FEATURE_COMMON_CONFIG_BLE_SPEN_SPEC=button,airmotion"));
        // A system property holds for the whole process, so every later reader of
        // sem.floating_feature gets this file.
        System.setProperty("sem.floating_feature", file.getPath());
    }

    /** The air command service app installed, its binding service answering the SDK's bind. */
    public static RemoteSpenBindingService bindStandIn(Context context) {
        Start032.installPackage(context, "com.samsung.android.service.aircommand");
        RemoteSpenBindingService service = Robolectric.setupService(RemoteSpenBindingService.class);
        ComponentName name = new ComponentName("com.samsung.android.service.aircommand",
                "com.samsung.android.service.aircommand.remotespen.external.RemoteSpenBindingService");
        // A bind whose intent equals one carrying only this component receives the service's
        // binder; onBind itself is called with no intent.
        shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.onBind(null));
        return service;
    }

    static void run(Context context) throws Exception {
        asSamsungDevice();
        bleSpenFeatures();
        RemoteSpenBindingService service = bindStandIn(context);
        // An activity taken through create, start and resume, used for both connect and
        // disconnect.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenRemote spenRemote = SpenRemote.getInstance();
        step("026 SpenRemote.isFeatureEnabled(BUTTON, AIR_MOTION)", () -> spenRemote.isFeatureEnabled(SpenRemote.FEATURE_TYPE_BUTTON) + ", " + spenRemote.isFeatureEnabled(SpenRemote.FEATURE_TYPE_AIR_MOTION));
        List<String> seen = new ArrayList<>();
        // A one-slot holder filled by onSuccess; the next step reads it.
        SpenUnitManager[] manager = new SpenUnitManager[1];
        // The listener is registered before connect, so the state changes during connecting are
        // recorded in seen.
        spenRemote.setConnectionStateChangeListener(state -> seen.add("state " + state));
        step("026 SpenRemote.connect", () -> {
            spenRemote.connect(activity, new SpenRemote.ConnectionResultCallback() {
                public void onSuccess(SpenUnitManager spenUnitManager) { manager[0] = spenUnitManager; seen.add("connected"); }
                public void onFailure(int error) { seen.add("failure " + error); }
            });
            // Idling lets the bind and its callbacks run before seen and isConnected are read.
            shadowOf(Looper.getMainLooper()).idle();
            return seen + ", isConnected " + spenRemote.isConnected();
        });
        step("026 register button and air motion listeners, pen pressed and moved", () -> {
            // manager[0] stays null if onSuccess never ran, and this step then fails on that call.
            SpenUnit button = manager[0].getUnit(SpenUnit.TYPE_BUTTON);
            SpenUnit air = manager[0].getUnit(SpenUnit.TYPE_AIR_MOTION);
            manager[0].registerSpenEventListener(e -> seen.add("button action " + new ButtonEvent(e).getAction()), button);
            manager[0].registerSpenEventListener(e -> {
                AirMotionEvent motion = new AirMotionEvent(e);
                seen.add("air motion " + motion.getDeltaX() + "," + motion.getDeltaY());
            }, air);
            // Down, then up, then a move; the button listener is then unregistered before a second
            // down, so the last press shows whether unregistering stops delivery.
            service.pressButton(ButtonEvent.ACTION_DOWN);
            service.pressButton(ButtonEvent.ACTION_UP);
            service.moveInAir(0.5f, -0.25f);
            manager[0].unregisterSpenEventListener(button);
            service.pressButton(ButtonEvent.ACTION_DOWN);
            return seen;
        });
        step("026 SpenRemote.disconnect", () -> {
            // seen is cleared so this step reports only what disconnect triggers.
            seen.clear();
            spenRemote.disconnect(activity);
            shadowOf(Looper.getMainLooper()).idle();
            return seen + ", isConnected " + spenRemote.isConnected();
        });
    }
}
