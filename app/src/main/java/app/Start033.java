/*
 * Runs SSamsungPay initialization three ways: on whatever manufacturer Robolectric reports, then
 * with the manufacturer set to samsung but no pay app, then with the pay app installed and its
 * enrollment service bound. With the app in place it drives an EnrollmentManager through start,
 * two card registrations and finish. It then starts a second manager with an empty partner id. The
 * manufacturer is changed globally through ShadowBuild and is put back at the end.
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

import com.samsung.android.sdk.samsungpay.SSamsungPay;
import com.samsung.android.sdk.samsungpay.enrollment.EnrollmentManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import stubs.samsungpay.EnrollmentService;

/**
 * 033_samsungpay from the start: first on Robolectric's own device, then on a Samsung device with
 * the pay app installed, whose enrollment service (the stand-in) is handed to the bind.
 */
public class Start033 {
    static final String SPAY = "com.samsung.android.spay";

    /** Reports the pay app installed and hands a fresh enrollment service to the bind. */
    public static void installPayApp(Application app) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = SPAY;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // The action is "com.samsung.android.spay.sdk.service.AppToAppService", limited to the pay
        // package; a bind from the SDK must match it to receive the binder below.
        Intent bind = new Intent(SPAY + ".sdk.service.AppToAppService").setPackage(SPAY);
        // Each call sets up a new EnrollmentService and maps its binder to this intent under the
        // pay package's component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(SPAY, EnrollmentService.class.getName()),
                Robolectric.setupService(EnrollmentService.class).onBind(bind));
    }

    static void run(Application app) {
        // Saved so the finally block can restore Build.MANUFACTURER; later starts would otherwise
        // see samsung.
        String manufacturer = Build.MANUFACTURER;
        step("033 SSamsungPay.initialize on " + manufacturer, () -> { new SSamsungPay().initialize(app); return "ok"; });
        ShadowBuild.setManufacturer("samsung");
        try {
            step("033 SSamsungPay.initialize on samsung, no pay app", () -> { new SSamsungPay().initialize(app); return "ok"; });
            installPayApp(app);
            // Only this third call has the package and the bind in place; the two calls before it
            // run against the same app without them.
            step("033 SSamsungPay.initialize with the pay app", () -> { new SSamsungPay().initialize(app); return SSamsungPay.isInitialized(); });
            EnrollmentManager.CardRegistrationListener cards = printing(EnrollmentManager.CardRegistrationListener.class);
            EnrollmentManager.StatusListener status = printing(EnrollmentManager.StatusListener.class);
            EnrollmentManager manager = new EnrollmentManager(app, "partner-1", cards, status);
            step("033 EnrollmentManager.start", () -> { manager.start(); idle(); return "started"; });
            step("033 registerCard", () -> { manager.registerCard("{\"last4\":\"1234\"}"); idle(); return "sent"; });
            // A plain-text card string goes through the same path as the JSON one above.
            step("033 registerCard not JSON", () -> { manager.registerCard("card 1234"); idle(); return "sent"; });
            step("033 finish", () -> { manager.finish(); return "finished"; });
            // Uses the same listeners but an empty partner id. It is a separate manager from the
            // one finished above.
            EnrollmentManager noPid = new EnrollmentManager(app, "", cards, status);
            step("033 EnrollmentManager.start without partner id", () -> { noPid.start(); idle(); return "started"; });
        } finally {
            // Runs even if a step throws, so Build.MANUFACTURER is never left as samsung.
            ShadowBuild.setManufacturer(manufacturer);
        }
    }
}
