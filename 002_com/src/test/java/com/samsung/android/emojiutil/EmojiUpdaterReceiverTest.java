/*
 * Sends a package-added broadcast for the emoji updater package, installed with a signature that
 * checkSignature refuses. It checks that the receiver ran, refused the signature and copied
 * nothing into the font folder. System properties point the font paths at a fresh temporary
 * folder.
 */
package com.samsung.android.emojiutil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EmojiUpdaterReceiverTest {

    @Test
    public void updaterSignedWithAnotherKeyIsRefusedAndNothingIsCopied() throws Exception {
        // nanoTime makes the folder name unique, so files from an earlier run cannot decide the
        // final exists check.
        File root = new File(System.getProperty("java.io.tmpdir"), "emoji-test-" + System.nanoTime());
        System.setProperty("emoji.font.path", new File(root, "emojioverlay").getPath());
        // The app font path keeps a trailing slash.
        System.setProperty("emoji.app_font.path", new File(root, "app_fonts").getPath() + "/");
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = EmojiUpdaterReceiver.PACKAGE_NAME;
        // The package's only signature is one that checkSignature does not accept, as the
        // assertion further down shows.
        info.signatures = new Signature[] {new Signature("3082")};
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + EmojiUpdaterReceiver.PACKAGE_NAME));

        // Robolectric registers manifest receivers by action only; the package: data needs the full filter
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        app.registerReceiver(new EmojiUpdaterReceiver(), filter);
        // The intent's package: data is what the filter's data scheme matches.
        app.sendBroadcast(added);
        // Idling the main looper delivers the broadcast to onReceive.
        ShadowLooper.idleMainLooper();
        // The pause comes before the checks, so a copy that ran late after onReceive would still
        // be seen.
        Thread.sleep(300);

        boolean received = false;
        // The log line from onReceive is the proof that the broadcast reached the receiver.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EmojiUpdaterReceiver")) {
            received |= item.msg.equals("onReceive packageName=" + EmojiUpdaterReceiver.PACKAGE_NAME);
        }
        assertTrue(received);
        assertFalse(EmojiUpdaterReceiver.checkSignature(app, EmojiUpdaterReceiver.PACKAGE_NAME));
        // No overlay folder means nothing was copied.
        assertFalse(new File(root, "emojioverlay").exists());
    }
}
