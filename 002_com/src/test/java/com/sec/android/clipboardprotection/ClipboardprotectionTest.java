/*
 * Checks two parts of Clipboardprotection. ssSave writes an object to a file that does not hold it
 * in plain text, and ssLoad with the same uid reads it back. isPackageAllowed lets a running
 * package use the clipboard only after storePinfo has recorded its pid, uid and name.
 */
package com.sec.android.clipboardprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClipboardprotectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedObjectsAreSealedPerUidAndLoadBack() throws Exception {
        // The file lives in a folder named after the uid, 7, which is also passed to ssSave and
        // ssLoad.
        File file = new File(folder.newFolder("7"), "state");
        assertTrue(Clipboardprotection.ssSave(file.getPath(), "secret clip", 7));
        // ISO-8859-1 maps every byte to one character, so any stored bytes can be searched as a
        // string.
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // The plain text is not in the file.
        assertFalse(stored.contains("secret clip"));
        assertEquals("secret clip", Clipboardprotection.ssLoad(file, 7));
    }

    @Test
    public void aRunningAppMayUseTheClipboardOnceItsProcessInfoIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        RunningAppProcessInfo process = new RunningAppProcessInfo("com.example.notes", 4242,
                new String[] {"com.example.notes"});
        process.uid = 10123;
        // The activity manager shadow reports this process as running.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Arrays.asList(process));
        // Running alone is not enough: without stored process info the package is refused.
        assertFalse(Clipboardprotection.isPackageAllowed(true, true, false, "com.example.notes", context));

        // The stored pid, uid and name match the running process, which turns the answer to true.
        Clipboardprotection.storePinfo(4242, 10123, "com.example.notes");
        assertTrue(Clipboardprotection.isPackageAllowed(true, true, false, "com.example.notes", context));
        // the stored entry is for that package under that uid only
        assertFalse(Clipboardprotection.checkProcessInfo(4242, 10999, "com.example.notes", "binder"));
        assertFalse(Clipboardprotection.checkProcessInfo(4242, 10123, "com.example.other", "binder"));
    }
}
