package com.sec.android.clipboardprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ClipboardprotectionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedObjectsAreSealedPerUidAndLoadBack() throws Exception {
        File file = new File(folder.newFolder("7"), "state");
        assertTrue(Clipboardprotection.ssSave(file.getPath(), "secret clip", 7));
        String stored = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("secret clip"));
        assertEquals("secret clip", Clipboardprotection.ssLoad(file, 7));
    }
}
