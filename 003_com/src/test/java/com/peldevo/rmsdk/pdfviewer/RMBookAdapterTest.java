package com.peldevo.rmsdk.pdfviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.peldevo.rmsdk.pdfviewer.jni.RMBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RMBookAdapterTest {

    @Test
    public void opensABookOnTheRmsdkThreadAndNavigates() throws Exception {
        new RMSDKUtil(RuntimeEnvironment.getApplication()).initializeRMSDK();
        byte[] pdf = "%PDF-1.4 test".getBytes();
        RMBook book = RMSDKUtil.submitRMSDKOperation(() -> new RMBook(new ByteArrayInputStream(pdf), 72f)).get();
        boolean[] loaded = new boolean[1];
        book.registerCallbacks((success, stateErrors, processErrors) -> loaded[0] = success);
        RMBookAdapter adapter = new RMBookAdapter(book);

        adapter.load();
        assertTrue(loaded[0]);
        assertTrue(book.isLoaded());
        assertTrue(adapter.createRenderer());
        // The engine stand-in keeps default answers: not on the last screen, no TOC, no hit.
        assertTrue(adapter.laterPagesAvailable());
        adapter.moveToNextLocation();
        adapter.jumpToPage(2);
        assertNull(adapter.getRootOfToc());
        assertNull(adapter.hitTest(10, 10, 0));
        assertEquals("", adapter.getTextAtLocation(null, "x"));
        assertNull(book.search("a", "b", 0, "word"));
        assertArrayEquals(pdf, book.getPDFByteArray());
    }

    @Test
    public void errorMessagesAreRankedAndMessageLevelIsDropped() {
        RMSDKUtil util = new RMSDKUtil(RuntimeEnvironment.getApplication());
        assertEquals("E_C", util.getMostSevereError(Arrays.asList("W_A", "E_B", "xx", "Q_Z", "E_C", "M_D")));
        assertEquals("F_X", util.getMostSevereError(Arrays.asList("F_X", "E_Y")));
        assertNull(util.getMostSevereError(Arrays.asList("E", "Z_Z")));
        assertNull(util.formatErrorMessage("M_MESSAGE E_ONE"));
        assertNull(util.formatErrorMessage(""));
    }
}
