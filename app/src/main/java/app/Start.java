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

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application " + context.getPackageName() + " started");
        // 014_sdk
        step("014 SsdkVendorCheck.isSamsungDevice", SsdkVendorCheck::isSamsungDevice);
        // 037_payloadLoader
        step("037 SampleDataLoader.getDefaultVisaPayload", () -> SampleDataLoader.getDefaultVisaPayload(context));
        // 010_hdm
        step("010 HdmManager.getHdmPolicy", () -> com.samsung.android.knox.hdm.HdmManager.class.getName());
        // 002_com
        step("002 EmojiUpdaterReceiver on PACKAGE_ADDED", () -> Start002.emojiUpdate(context));
        step("002 CoreRune.SUPPORT_APPLOCK", () -> com.samsung.android.rune.CoreRune.SUPPORT_APPLOCK);
        step("002 UrspManager rules", () -> Start002.ursp(context));
        step("002 EnterpriseProxySelector.select", Start002::enterpriseProxy);
        step("002 SemCameraParameter builder", Start002::cameraParameters);
        step("002 SemCameraCharacteristics vendor keys", Start002::cameraVendorKeys);
    }
}
