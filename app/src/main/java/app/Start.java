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
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void step(String name, Callable<?> call) {
        try {
            System.out.println(name + " -> " + call.call());
        } catch (Throwable t) {
            System.out.println(name + " threw " + t);
        }
    }

    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application " + context.getPackageName() + " started");
        // 014_sdk
        step("014 SsdkVendorCheck.isSamsungDevice", SsdkVendorCheck::isSamsungDevice);
        // 037_payloadLoader
        step("037 SampleDataLoader.getDefaultVisaPayload", () -> SampleDataLoader.getDefaultVisaPayload(context));
        // 001_com: the health app's tracking service is a stand-in (stubs.health)
        stubs.health.HealthTrackingServiceStandIn health = stubs.health.HealthTrackingServiceStandIn.install(
                (android.app.Application) context, 150407000, "HEART_RATE", "SWEAT_LOSS");
        com.samsung.android.service.health.tracking.HealthTrackingService tracking =
                new com.samsung.android.service.health.tracking.HealthTrackingService(StartHealth.connectionListener(), context);
        step("001 HealthTrackingService.connectService", () -> { tracking.connectService(); idle(); return "requested"; });
        step("001 getSupportHealthTrackerTypes", () -> tracking.getTrackingCapability().getSupportHealthTrackerTypes());
        step("001 HealthTracker HEART_RATE data", () -> StartHealth.heartRate(tracking, health));
        step("001 disconnectService", () -> { tracking.disconnectService(); return "done"; });
        // 003_com
        com.peldevo.rmsdk.pdfviewer.RMSDKUtil rmsdk = new com.peldevo.rmsdk.pdfviewer.RMSDKUtil(context);
        step("003 RMSDKUtil.initializeRMSDK", () -> { rmsdk.initializeRMSDK(); return "done"; });
        step("003 RMBookAdapter.load", () -> {
            com.peldevo.rmsdk.pdfviewer.jni.RMBook book = com.peldevo.rmsdk.pdfviewer.RMSDKUtil.submitRMSDKOperation(
                    () -> new com.peldevo.rmsdk.pdfviewer.jni.RMBook(new java.io.ByteArrayInputStream("%PDF-1.4".getBytes()), 72f)).get();
            com.peldevo.rmsdk.pdfviewer.RMBookAdapter adapter = new com.peldevo.rmsdk.pdfviewer.RMBookAdapter(book);
            adapter.load();
            return "loaded " + book.isLoaded() + ", renderer " + adapter.createRenderer() + ", pages " + adapter.getPageCount();
        });
        step("003 RMSDKUtil.getMostSevereError", () -> rmsdk.getMostSevereError(java.util.Arrays.asList("W_A", "E_B")));
        step("003 XMLimpressionParser.parse", () -> {
            za.co.brivitor.XMLimpressionParser parser = new za.co.brivitor.XMLimpressionParser("<xml><sign otp=\"true\"/></xml>");
            parser.parse();
            return parser.getSignoptions();
        });
        step("003 SignatureBiometric.GetBiometrics", () -> new za.co.brivitor.SignatureBiometric().GetBiometrics(
                new za.co.brivitor.ImpressionPoint[] {new za.co.brivitor.ImpressionPoint(0.1f, 0.2f, 0.5f, 1)}, "signer"));
        // 010_hdm
        step("010 HdmManager.getHdmPolicy", () -> com.samsung.android.knox.hdm.HdmManager.class.getName());
        // 002_com
        step("002 EmojiUpdaterReceiver on PACKAGE_ADDED", () -> Start002.emojiUpdate(context));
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
        // 005_com
        step("005 GearVrManager listener", () -> Start005.gearVr(context));
        step("005 SemBluetoothCastAdapter discovery", () -> Start005.bluetoothCast(context));
        step("005 SkpmATCmd", () -> Start005.skpmAtCommands(context));
        step("005 DevRootKeyATCmd", () -> Start005.drkAtCommand(context));
        step("005 MediaBuffer alloc/data", Start005::mediaBuffer);
    }
}
