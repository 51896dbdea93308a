/*
 * Runs the Group Play SDK's initialize three ways: under Robolectric's own manufacturer, as
 * "samsung" without the Group Play app, and with the app installed at a given version code.
 * installGroupPlay records the package and routes the bind intent to a GroupPlayStateService built
 * by Robolectric. The later steps start SgpGroupPlay, flip that service's session with openSession
 * and closeSession, and read back the activities and broadcasts that were sent. The manufacturer
 * is swapped through ShadowBuild and restored in finally.
 */
package app;

import static app.Start.step;
import static app.Start018.idle;
import static app.Start018.printing;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.samsung.android.sdk.groupplay.Sgp;
import com.samsung.android.sdk.groupplay.SgpGroupPlay;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import stubs.groupplay.GroupPlayStateService;

/**
 * 023_groupplay from the start: first on Robolectric's own device, then on a Samsung device with
 * the Group Play app (2.1) installed, whose state service (the stand-in) is handed to the bind.
 */
public class Start023 {
    /**
     * The package name for the installed package, and also the prefix of the bind intent's action
     * and its target package.
     */
    static final String GP = "com.samsung.groupcast";

    /** Reports the Group Play app installed and hands its state service to the bind. */
    public static void installGroupPlay(Application app, int versionCode) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = GP;
        pi.versionCode = versionCode;
        pi.versionName = "2.1";
        // This only updates package manager state; the bind is wired separately below.
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Robolectric hands the binder below to a bind whose intent matches this one: action GP +
        // ".service.GroupPlayState", aimed at package GP.
        Intent bind = new Intent(GP + ".service.GroupPlayState").setPackage(GP);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(GP, GroupPlayStateService.class.getName()),
                Robolectric.setupService(GroupPlayStateService.class).onBind(bind));
    }

    static void run(Application app) {
        // Saved for the restore in finally, and used in the first step's label.
        String manufacturer = Build.MANUFACTURER;
        step("023 Sgp.initialize on " + manufacturer, () -> { new Sgp().initialize(app); return "ok"; });
        ShadowBuild.setManufacturer("samsung");
        try {
            step("023 Sgp.initialize on samsung, no Group Play", () -> { new Sgp().initialize(app); return "ok"; });
            installGroupPlay(app, 2001001);
            step("023 Sgp.initialize with Group Play 2.1", () -> { new Sgp().initialize(app); return "ok"; });
            // The listener is a printing proxy, so every connection status callback is printed.
            SgpGroupPlay gp = new SgpGroupPlay(printing(SgpGroupPlay.SgpConnectionStatusListener.class));
            step("023 SgpGroupPlay.start", () -> { gp.start(); idle(); return "started"; });
            step("023 hasSession, getGroupPlayStatus", () -> gp.hasSession() + ", " + gp.getGroupPlayStatus());
            GroupPlayStateService.openSession();
            step("023 (group opened) hasSession, getGroupPlayStatus", () -> gp.hasSession() + ", " + gp.getGroupPlayStatus());
            // Reports runGroupPlay's result and the action of the next activity started from the
            // application; getNextStartedActivity also removes that activity from Robolectric's
            // queue.
            step("023 runGroupPlay", () -> gp.runGroupPlay() + " " + shadowOf(app).getNextStartedActivity().getAction());
            step("023 setParticipantInfo(true)", () -> gp.setParticipantInfo(true) + " "
                    + shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
            // Closes the session opened above, inside the try block.
            GroupPlayStateService.closeSession();
        } finally {
            ShadowBuild.setManufacturer(manufacturer);
        }
    }
}
