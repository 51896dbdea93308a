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
        // 006_matikycsdk
        step("006 Mati.init (merchant config from the KYC server stand-in)", () -> {
            com.lannenex.mati_kyc_sdk.Mati mati = Start006.init(context);
            return mati.getClientName() + ", required " + mati.getConfigurations().getValue().getRequiredDocs();
        });
        step("006 login button -> KYCActivity -> national ID front/back, liveness video -> MatiCallback", Start006::wholeFlow);
        // 008_android, 009_android, 017_camera (camera SDK)
        Start008.declareFeatures(context);
        Start008.addCamera(context);
        step("008 SCamera.initialize", () -> Start008.initialize(context));
        step("008 SCameraManager.getCameraCharacteristics", () -> Start008.characteristics(context));
        step("008 SCameraDevice capture session", () -> Start008.captureSession(context));
        step("008 SCameraProcessorManager processors", () -> Start008.processors(context));
        step("008 SCameraGifProcessor", () -> Start008.gif(context));
        // 010_hdm
        step("010 HdmManager.getHdmPolicy", () -> com.samsung.android.knox.hdm.HdmManager.class.getName());
    }
}
