/*
 * Opens PDFs built in memory with OpenPDF through RMBook and RMBookAdapter. It checks loading,
 * page count, title, page size, jumping, drawing and the text of the current screen, plus how
 * RMSDKUtil ranks and formats error strings. RMSDK is initialised before each test, and calls to
 * the book that must run on its thread go through submitRMSDKOperation. Each load's outcome is
 * recorded in loads by the callback that open registers.
 */
package com.peldevo.rmsdk.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMSurface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RMBookAdapterTest {
    /**
     * Each finished load appends two items: its success flag, then its list of process errors.
     */
    private final List<Object> loads = new ArrayList<>();

    @Before
    public void initialize() {
        new RMSDKUtil(RuntimeEnvironment.getApplication()).initializeRMSDK();
    }

    /**
     * Three paragraphs with two newPage calls between them give a three-page PDF with a title in
     * its metadata.
     */
    private static byte[] lease() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.addTitle("Kestrel Lease Agreement");
        document.open();
        document.add(new Paragraph("The parties"));
        document.newPage();
        document.add(new Paragraph("The rent"));
        document.newPage();
        document.add(new Paragraph("Signed by the tenant."));
        document.close();
        return out.toByteArray();
    }

    /** Opens and loads a book on the RMSDK thread, as a reader does; loads records each outcome. */
    private RMBookAdapter open(byte[] bytes) throws Exception {
        // get() waits for the book to be built on the RMSDK thread before the callbacks are
        // registered.
        RMBook book = RMSDKUtil.submitRMSDKOperation(() -> new RMBook(new ByteArrayInputStream(bytes), 72f)).get();
        // The callback is registered before load(), so the load's outcome cannot be missed.
        book.registerCallbacks((success, stateErrors, processErrors) -> {
            loads.add(success);
            loads.add(processErrors);
        });
        RMBookAdapter adapter = new RMBookAdapter(book);
        adapter.load();
        return adapter;
    }

    @Test
    public void opensAPdfWithItsPagesTitleAndSize() throws Exception {
        RMBookAdapter adapter = open(lease());
        RMBook book = adapter.getBook();

        // One load, successful, with no process errors.
        assertEquals(Arrays.asList(true, Arrays.asList()), loads);
        assertTrue(book.isLoaded());
        assertEquals(3, adapter.getPageCount());
        // The metadata is fetched on the RMSDK thread before getTitle is read.
        RMSDKUtil.submitRMSDKOperation(book::getMetadata).get();
        assertEquals("Kestrel Lease Agreement", book.getTitle());
        // OpenPDF's default page is A4, 595 x 842 points.
        assertEquals(new RectF(0, 0, 595, 842), adapter.getNaturalSize());
    }

    @Test
    public void jumpsToAPageAndDrawsIt() throws Exception {
        RMBookAdapter adapter = open(lease());
        // Pages count from 0, so page 2 is the third, with the tenant's line.
        adapter.jumpToPage(2);
        assertEquals(2, adapter.getCurrentPageNumber());

        // A renderer must exist before draw; a later test shows it is refused for a book that
        // failed to load.
        assertTrue(adapter.createRenderer());
        Bitmap bitmap = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        // Red marks any area draw leaves untouched; the white corner checked at the end proves the
        // page background was painted over it.
        bitmap.eraseColor(Color.RED);
        RMSurface surface = new RMSurface(bitmap);
        assertTrue(RMSDKUtil.submitRMSDKOperation(() -> adapter.getBook().draw(surface)).get());
        int[] pixels = new int[595 * 842];
        bitmap.getPixels(pixels, 0, 595, 0, 0, 595, 842);
        int inked = 0;
        for (int pixel : pixels) {
            if (pixel != Color.WHITE) inked++;
        }
        // More than 100 non-white pixels show that the text was drawn, not just the background.
        assertTrue("the page's text is drawn", inked > 100);
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
    }

    @Test
    public void readsTheTextOfTheCurrentScreen() throws Exception {
        RMBookAdapter adapter = open(lease());
        adapter.jumpToPage(2);
        String start = adapter.getStartOfCurrentScreen();
        String end = adapter.getEndOfCurrentScreen();

        // From the start to the end of the current screen is the whole text of the third page;
        // trim drops surrounding whitespace such as a line break.
        assertEquals("Signed by the tenant.", adapter.getTextAtLocation(start, end).trim());
        // A null end gives an empty string rather than null.
        assertEquals("", adapter.getTextAtLocation(start, null));
    }

    @Test
    public void aStreamThatIsNoPdfFailsItsLoadWithItsError() throws Exception {
        RMBookAdapter adapter = open("milk\neggs\nbread\n".getBytes());

        // The load reports failure with one process error: E_PDF_LOAD_FAILED followed by
        // RMBook.USE_STREAM, the book having been opened from a stream.
        assertEquals(Arrays.asList(false, Arrays.asList("E_PDF_LOAD_FAILED " + RMBook.USE_STREAM)), loads);
        assertFalse(adapter.getBook().isLoaded());
        // No renderer can be made for a book that did not load.
        assertFalse(adapter.createRenderer());
    }

    @Test
    public void errorMessagesAreRankedAndMessageLevelIsDropped() {
        RMSDKUtil util = new RMSDKUtil(RuntimeEnvironment.getApplication());
        // E outranks W, and xx, Q_Z and M_D count for nothing; of the two E entries, E_C is the
        // one returned.
        assertEquals("E_C", util.getMostSevereError(Arrays.asList("W_A", "E_B", "xx", "Q_Z", "E_C", "M_D")));
        // F outranks E.
        assertEquals("F_X", util.getMostSevereError(Arrays.asList("F_X", "E_Y")));
        // E with no underscore and Z_Z, an unknown letter, give no error at all.
        assertNull(util.getMostSevereError(Arrays.asList("E", "Z_Z")));
        // A message at the M level is dropped, and so is an empty string.
        assertNull(util.formatErrorMessage("M_MESSAGE E_ONE"));
        assertNull(util.formatErrorMessage(""));
    }

    @Test
    public void errorMessagesShowTheAppsStringForTheirIdentifierElseTheIdentifier() {
        Context app = RuntimeEnvironment.getApplication();
        Resources strings = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                // This Resources knows just one identifier, for the string PDF_FONT_MISSING in the
                // app's package; every other lookup gets 0, meaning no resource.
                return name.equals("PDF_FONT_MISSING") && defType.equals("string")
                        && defPackage.equals(app.getPackageName()) ? 0x7f7f0001 : 0;
            }

            @Override
            public String getString(int id) {
                // The string for that id is a format with one argument.
                return id == 0x7f7f0001 ? "The font %1$s is missing" : super.getString(id);
            }
        };
        RMSDKUtil util = new RMSDKUtil(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return strings;
            }
        });

        // The W_ level is stripped, PDF_FONT_MISSING finds the string, and the rest of the
        // message, Arial, fills %1$s.
        assertEquals("The font Arial is missing", util.formatErrorMessage("W_PDF_FONT_MISSING Arial"));
        // STREAM_ERROR has no string, so the identifier itself is shown and the URL after it is
        // dropped.
        assertEquals("STREAM_ERROR", util.formatErrorMessage("E_STREAM_ERROR http://files.example/lease.pdf"));
    }
}
