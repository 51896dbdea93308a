/*
 * Runs as a plain program: main hands this class to JUnit so that the Robolectric runner builds
 * the Android environment, and the single test then walks the parts in a fixed order. Each entry
 * point goes through step, which prints its result or what it threw and carries on, so one failing
 * part never stops the rest. All steps share the one application context. Grants and device
 * settings made by an earlier step, such as BODY_SENSORS or the Samsung device setting of the 008
 * block, therefore hold for every later step until they are undone.
 */
package app;

import android.content.Context;

import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.spay.payloadLoader.SampleDataLoader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The start: Robolectric plays Android, creating the application from the manifest; this
 * class then does the host app's part, calling each built part's entry points and printing
 * what each returned or threw.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Robolectric sets up its sandbox only through its runner, so the test runs via JUnitCore
     * rather than being called directly; failure traces are printed, and the exit status is 0 only
     * when the run succeeded.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Catches any Throwable, errors included, and prints it with toString, so only its class and
     * message show; a result is printed through string concatenation, so a null result prints as
     * null.
     */
    static void step(String name, Callable<?> call) {
        try {
            System.out.println(name + " -> " + call.call());
        } catch (Throwable t) {
            System.out.println(name + " threw " + t);
        }
    }

    /**
     * Runs the tasks already queued on the main looper, so callbacks posted there have run before
     * the next line.
     */
    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application " + context.getPackageName() + " started");
        // As on a device, unbinding a service does not call the connection's onServiceDisconnected.
        org.robolectric.Shadows.shadowOf((android.app.Application) context).setUnbindServiceCallsOnServiceDisconnected(false);
        // 014_sdk
        step("014 SsdkVendorCheck.isSamsungDevice", SsdkVendorCheck::isSamsungDevice);
        // 037_payloadLoader
        step("037 SampleDataLoader.getDefaultVisaPayload", () -> SampleDataLoader.getDefaultVisaPayload(context));
        step("037 SampleDataLoader.getDefaultAMEXData", () -> SampleDataLoader.getDefaultAMEXData(context));
        step("037 SampleDataLoader.getDefaultMasterCardData", () -> SampleDataLoader.getDefaultMasterCardData(context));
        step("037 SampleDataLoader.getDefaultVaccinePassData", () -> SampleDataLoader.getDefaultVaccinePassData(context));
        step("037 SampleDataLoader.getDefaultMstData", () -> SampleDataLoader.getDefaultMstData(context));
        // Encrypts a sample PAN with the key ID and shared secret that the payload tests use.
        step("037 VisaDecryptedPayloadTest.createJwe", () -> com.samsung.android.sdk.spay.payloadLoader.VisaDecryptedPayloadTest.createJwe(
                "{\"pan\":\"4111111111111111\"}", com.samsung.android.sdk.spay.payloadLoader.VisaDecryptedPayloadTest.KID,
                com.samsung.android.sdk.spay.payloadLoader.VisaDecryptedPayloadTest.SHARED_SECRET));
        // 001_com: the health app's tracking service is a stand-in (stubs.health)
        stubs.health.HealthTrackingServiceStandIn health = stubs.health.HealthTrackingServiceStandIn.install(
                (android.app.Application) context, 150407000, "HEART_RATE", "SWEAT_LOSS", "PPG_ON_DEMAND");
        com.samsung.android.service.health.tracking.HealthTrackingService tracking =
                new com.samsung.android.service.health.tracking.HealthTrackingService(StartHealth.connectionListener(), context);
        // connectService only asks to connect; idle runs the queued main-looper work, so the
        // connection is settled before the capability query on the next line.
        step("001 HealthTrackingService.connectService", () -> { tracking.connectService(); idle(); return "requested"; });
        step("001 getSupportHealthTrackerTypes", () -> tracking.getTrackingCapability().getSupportHealthTrackerTypes());
        // The same heart rate call runs before and after the grant below, so the two lines show
        // the effect of the permission.
        step("001 HealthTracker HEART_RATE without BODY_SENSORS", () -> StartHealth.heartRate(tracking, health));
        org.robolectric.Shadows.shadowOf((android.app.Application) context).grantPermissions(android.Manifest.permission.BODY_SENSORS);
        step("001 HealthTracker HEART_RATE data (BODY_SENSORS granted)", () -> StartHealth.heartRate(tracking, health));
        step("001 HealthTracker PPG_ON_DEMAND GREEN+RED data", () -> StartHealth.ppgGreenRed(tracking, health));
        // Returns a fixed string so that step has something to print for a void call.
        step("001 disconnectService", () -> { tracking.disconnectService(); return "done"; });
        // 003_com
        Start003.start(context);
        // 006_matikycsdk
        step("006 Mati.init (merchant config from the KYC server stand-in)", () -> {
            com.lannenex.mati_kyc_sdk.Mati mati = Start006.init(context);
            return mati.getClientName() + ", required " + mati.getConfigurations().getValue().getRequiredDocs();
        });
        step("006 login button -> KYCActivity -> national ID front/back, liveness video -> MatiCallback", Start006::wholeFlow);
        // 013_sdk
        Start013.start(context);
        Start013Doc.start(context);
        Start013Infinity.start(context);
        Start013Composer.start(context);
        // 004_ch
        java.util.List<String> payMessages = new java.util.ArrayList<>();
        // Records each message as what and obj. This handler receives its messages on the main
        // looper, so each 004 step idles before it returns the list.
        android.os.Handler payHandler = new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                payMessages.add(msg.what + " " + msg.obj);
            }
        };
        step("004 SessionStartTask.run", () -> {
            // run() is called directly, so the task works on this thread, and the step reads its
            // results from payHandler's messages.
            new net.jalvovia.SessionStartTask(context, "http://127.0.0.1/session", payHandler).run();
            idle();
            // The same list object is returned and printed at once, so later changes to it do not
            // alter this line's output.
            return payMessages;
        });
        step("004 HttpGetTask.run", () -> {
            // Cleared first so this step prints only its own messages.
            payMessages.clear();
            new net.jalvovia.HttpGetTask("http://127.0.0.1/session", "device", "host",
                    new lib.payment.core.internal.base.AppInfo("1.0", "android"), payHandler).run();
            idle();
            return payMessages;
        });
        // 013_sdk handwriting and recognition, 024_tools
        Start013Recognition.start(context);
        // 008_android, 009_android, 017_camera (camera SDK)
        Start008.playSamsungDevice();
        // Features and a camera are set up before SCamera.initialize and the camera steps after
        // it.
        Start008.declareFeatures(context);
        Start008.addCamera(context);
        step("008 SCamera.initialize", () -> Start008.initialize(context));
        step("008 SCameraManager.getCameraCharacteristics", () -> Start008.characteristics(context));
        step("008 SCameraDevice capture session", () -> Start008.captureSession(context));
        step("008 SCameraProcessorManager processors", () -> Start008.processors(context));
        step("008 SCameraGifProcessor", () -> Start008.gif(context));
        step("008 SDngCreator", () -> Start008.dng(context));
        step("008 SCameraFilterManager filters", () -> Start008.filters(context));
        step("008 SCameraImage", () -> Start008.image(context));
        step("015 SCameraImageCore, SCameraImageMatrix", () -> Start008.imageCore(context));
        step("008 SecEffectProcessor, SecEffectThumbnailProcessor", () -> Start008.effect(context));
        step("009 AREmojiProcessor", () -> Start008.arEmoji(context));
        // Ends the device setting that began before this block; it comes after every 008, 009 and
        // 015 step and before the parts that follow.
        Start008.leaveSamsungDevice();
        // 010_hdm
        step("010 HdmManager.getHdmPolicy", () -> com.samsung.android.knox.hdm.HdmManager.class.getName());
        // 007_samsung
        Start007.start((android.app.Application) context);
        // 027_professionalaudio
        Start027.run(RuntimeEnvironment.getApplication());
        // 018_chord
        step("018 chord", () -> { Start018.run(context); return "done"; });
        // 012_remotesensor
        step("012 remote sensors", () -> { Start012.run(context); return "done"; });
        // 011_ppksig
        step("011 ppksig", () -> { Start011.run(); return "done"; });
        // 023_groupplay
        step("023 group play", () -> { Start023.run(RuntimeEnvironment.getApplication()); return "done"; });
        // 033_samsungpay
        step("033 samsung pay", () -> { Start033.run(RuntimeEnvironment.getApplication()); return "done"; });
        // 032_remotesensor
        Start032.run(context);
        // 026_penremote
        Start026.run(context);
        // 021_gesture
        Start021.run(context);
        // 035_sensorextension (+034)
        Start035.run(context);
        // 002_com
        step("002 EmojiUpdaterReceiver on PACKAGE_ADDED", () -> Start002.emojiUpdate(context));
        // Prints the value of a constant field; no method is called.
        step("002 CoreRune.SUPPORT_APPLOCK", () -> com.samsung.android.rune.CoreRune.SUPPORT_APPLOCK);
        step("002 UrspManager rules", () -> Start002.ursp(context));
        step("002 EnterpriseProxySelector.select", Start002::enterpriseProxy);
        step("002 SemCameraParameter builder", Start002::cameraParameters);
        step("002 SemCameraCharacteristics vendor keys", Start002::cameraVendorKeys);
        step("002 BluetoothPageOffload start/cancel", () -> Start002.pageOffload(context));
        step("002 SemOcfKeyServiceManager chain/sign", () -> Start002.ocfKey(context));
        step("002 image filters' setters", Start002::imageFilters);
        step("002 SemVirtualSpaceSession.createScreen", Start002::virtualSpace);
        step("002 VStorage share/remove", () -> Start002.virtualStorage(context));
        step("002 Clipboardprotection ssSave/ssLoad", Start002::clipboardStore);
        step("002 VDir file added before listing", () -> Start002.folderListing(context));
        step("002 Clipboardprotection.isPackageAllowed", () -> Start002.clipboardAccess(context));
        // 005_com
        step("005 GearVrManager listener", () -> Start005.gearVr(context));
        step("005 SemBluetoothCastAdapter discovery", () -> Start005.bluetoothCast(context));
        step("005 SkpmATCmd", () -> Start005.skpmAtCommands(context));
        step("005 DevRootKeyATCmd", () -> Start005.drkAtCommand(context));
        step("005 DevRootKeyATCmd key write/verify", () -> Start005.drkKeyWrite(context));
        step("005 MediaBuffer alloc/data", Start005::mediaBuffer);
        step("005 MediaBuffer parcel", Start005::mediaBufferParcel);
        step("005 SumeNN build/run", () -> Start005.sumeNN(context));
        step("005 SumeNN run(MediaBuffer)", () -> Start005.sumeNNBuffer(context));
        step("005 SumeNNClient build/run", () -> Start005.sumeNNClient(context));
    }
}
