package app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;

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
}
