package app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import android.hardware.camera2.CameraCharacteristics;
import android.net.EnterpriseProxySelector;
import android.net.UrspManager;
import android.util.Pair;

import com.android.server.UrspService;
import com.samsung.android.camera.core2.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.vendorkey.SemCameraCharacteristics;

import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URI;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for 002_com: what the device platform does around these classes. */
public class Start002 {

    /** Points the emoji updater's folders at this machine's temp dir (before the class loads). */
    static File emojiDirs() {
        File root = new File(System.getProperty("java.io.tmpdir"), "emoji-" + System.nanoTime());
        System.setProperty("emoji.font.path", new File(root, "emojioverlay").getPath());
        System.setProperty("emoji.app_font.path", new File(root, "app_fonts").getPath() + "/");
        new File(root, "app_fonts").mkdirs();
        return root;
    }

    /** Installs an emoji updater signed with a key of this machine's and announces it. */
    static String emojiUpdate(Context context) throws Exception {
        File root = emojiDirs();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.samsung.android.emojiupdater";
        info.versionName = "1.0.0.1";
        info.signatures = new Signature[] {new Signature("3082")};
        shadowOf(context.getPackageManager()).installPackage(info);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:com.samsung.android.emojiupdater")));
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        return "font copied: " + new File(root, "emojioverlay/SamsungColorEmoji.ttf").exists()
                + ", version file: " + new File(root, "app_fonts/em.ver").exists();
    }

    /** The platform's service registry makes "urspservice" from the URSP rule service. */
    static String ursp(Context context) {
        UrspManager manager = new UrspManager(context, new UrspService());
        manager.setUrspMode(UrspManager.URSP_RULE_MDO, true);
        manager.setUrspRules(UrspManager.URSP_RULE_MDO, true, new int[] {10042, 10007});
        manager.setUrspRule(UrspManager.URSP_RULE_MDO, false, 10042);
        return UrspManager.getRuleName(UrspManager.URSP_RULE_MDO) + " mode "
                + manager.getUrspMode(UrspManager.URSP_RULE_MDO) + " uids "
                + Arrays.toString(manager.getAllUrspRule(UrspManager.URSP_RULE_MDO));
    }

    static Object enterpriseProxy() {
        return new EnterpriseProxySelector().select(URI.create("http://localhost/"));
    }

    static String cameraParameters() {
        SemCameraParameter.Builder builder = SemCameraParameter.createBuilder();
        builder.setParameter(SemCameraParameter.CONTROL_SHOOTING_MODE, 3);
        builder.setParameter(SemCameraParameter.CONTROL_DEVICE_SWITCHING, Pair.create(0, 2));
        return builder.build().toString();
    }

    /** A camera whose characteristics carry one vendor key. */
    static String cameraVendorKeys() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(SemCameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, new int[] {0, 1, 3});
        return "ae modes " + Arrays.toString(SemCameraCharacteristics.get(characteristics,
                SemCameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)) + ", session keys "
                + SemCameraCharacteristics.getAvailableSessionKeys(characteristics);
    }
}
