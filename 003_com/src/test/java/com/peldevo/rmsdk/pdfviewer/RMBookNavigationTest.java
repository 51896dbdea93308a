/*
 * Opens GuidePdf's two-page guide through RMBook and RMBookAdapter, with or without a user
 * password and at 72 or 144 dpi. It checks moving by screen, locations of the form page=N;char=M,
 * links with their boxes, the password steps and the view settings: font size, navigation matrix,
 * viewport and margins. Book calls that must run on the RMSDK thread go through
 * submitRMSDKOperation. inked draws the current page to find where it is not white.
 */
package com.peldevo.rmsdk.pdfviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.peldevo.rmsdk.pdfviewer.jni.RMBook;
import com.peldevo.rmsdk.pdfviewer.jni.RMLinkInfo;
import com.peldevo.rmsdk.pdfviewer.jni.RMLocation;
import com.peldevo.rmsdk.pdfviewer.jni.RMSurface;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import app.GuidePdf;

/** Screens, locations, links, password and view settings of GuidePdf's two-page guide. */
@RunWith(RobolectricTestRunner.class)
public class RMBookNavigationTest {
    /**
     * Each finished load appends its success flag and then its list of process errors.
     */
    private final List<Object> loads = new ArrayList<>();

    @Before
    public void initialize() {
        new RMSDKUtil(RuntimeEnvironment.getApplication()).initializeRMSDK();
    }

    /** Opens and loads a book on the RMSDK thread, as a reader does; loads records each outcome. */
    private RMBookAdapter open(byte[] bytes, float dpi) throws Exception {
        // dpi sets the pixels per point of drawing and link boxes: 72 gives one pixel a point, 144
        // gives two.
        RMBook book = RMSDKUtil.submitRMSDKOperation(() -> new RMBook(new ByteArrayInputStream(bytes), dpi)).get();
        book.registerCallbacks((success, stateErrors, processErrors) -> {
            loads.add(success);
            loads.add(processErrors);
        });
        RMBookAdapter adapter = new RMBookAdapter(book);
        adapter.load();
        return adapter;
    }

    private static RMLinkInfo[] links(RMBookAdapter adapter) throws Exception {
        // The page links are read on the RMSDK thread.
        return RMSDKUtil.submitRMSDKOperation(adapter.getBook()::getPageLinks).get();
    }

    /** Draws the current page on a 300 x 400 surface; the bounds (last pixels included) of what is not white. */
    private static Rect inked(RMBookAdapter adapter) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        RMSurface surface = new RMSurface(bitmap);
        assertTrue(RMSDKUtil.submitRMSDKOperation(() -> adapter.getBook().draw(surface)).get());
        // The bounds start inverted, so the first non-white pixel sets all four sides; if nothing
        // is inked they stay that way.
        Rect bounds = new Rect(300, 400, -1, -1);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 300; x++) {
                if (bitmap.getPixel(x, y) != Color.WHITE) {
                    // right and bottom grow to the last inked column and row, not one past them.
                    bounds.set(Math.min(bounds.left, x), Math.min(bounds.top, y), Math.max(bounds.right, x),
                            Math.max(bounds.bottom, y));
                }
            }
        }
        return bounds;
    }

    private static void assertRects(RectF expected, RectF[] rects) {
        // Exactly one box is expected; its sides may differ from the expected ones by up to 0.01.
        assertEquals(1, rects.length);
        assertArrayEquals(new float[] {expected.left, expected.top, expected.right, expected.bottom},
                new float[] {rects[0].left, rects[0].top, rects[0].right, rects[0].bottom}, 0.01f);
    }

    /** The last line's width in points, which the page's link covers. */
    private static float linkWidth(int page) throws Exception {
        String[] lines = GuidePdf.LINES[page];
        // Helvetica widths are in thousandths of the font size, so the width is divided by 1000
        // and multiplied by the 12-point size: 5000 units would be 60 points.
        return new PDType1Font(Standard14Fonts.FontName.HELVETICA).getStringWidth(lines[lines.length - 1]) / 1000 * 12;
    }

    @Test
    public void movesScreenByScreenThroughThePages() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        // On the first page there is nothing earlier, and a later page remains.
        assertFalse(adapter.earlierPagesAvailable());
        assertTrue(adapter.laterPagesAvailable());

        // One screen holds one page here, so the next screen is page 1, the last.
        adapter.moveToNextLocation();
        assertEquals(1, adapter.getCurrentPageNumber());
        assertTrue(adapter.earlierPagesAvailable());
        assertFalse(adapter.laterPagesAvailable());

        adapter.moveToPreviousLocation();
        assertEquals(0, adapter.getCurrentPageNumber());
    }

    @Test
    public void theScreensStopAtTheBooksEnds() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        RMBook book = adapter.getBook();
        // previousScreen at the first screen returns false and leaves the page as it was.
        assertFalse(RMSDKUtil.submitRMSDKOperation(book::previousScreen).get());
        assertEquals(0, adapter.getCurrentPageNumber());

        adapter.jumpToPage(1);
        // nextScreen at the last page fails the same way.
        assertFalse(RMSDKUtil.submitRMSDKOperation(book::nextScreen).get());
        assertEquals(1, adapter.getCurrentPageNumber());
    }

    @Test
    public void locationsRunFromTheBeginningToTheEndAndCanBeJumpedTo() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        // The end location counts every character of the last page's lines, each followed by a
        // newline, so it sits one past the last character.
        int lastPageText = (String.join("\n", GuidePdf.LINES[1]) + "\n").length();
        String beginning = adapter.getBeginningLocation();
        String end = adapter.getEndLocation();
        assertEquals("page=0;char=0", beginning);
        assertEquals("page=1;char=" + lastPageText, end);
        assertEquals(beginning, adapter.getCurrentLocation());
        // compareLocations returns -1, 1 or 0 for before, after and equal.
        assertEquals(-1, adapter.compareLocations(beginning, end));
        assertEquals(1, adapter.compareLocations(end, beginning));
        assertEquals(0, adapter.compareLocations(end, end));

        adapter.jumpToLocation("page=1;char=12");
        assertEquals(1, adapter.getCurrentPageNumber());
        assertEquals("page=1;char=12", adapter.getCurrentLocation());
        // Characters 12 to 25 of page 1 are the 13 characters of Kestrels nest.
        assertEquals("Kestrels nest", adapter.getTextAtLocation(adapter.getCurrentLocation(), "page=1;char=25"));

        RMLocation location = adapter.getLocationFromBookmark("page=1;char=12");
        RMLocation first = adapter.getLocationFromBookmark(beginning);
        // Reading an RMLocation runs on the RMSDK thread.
        List<Object> read = RMSDKUtil.submitRMSDKOperation(() -> Arrays.<Object>asList(location.getBookmark(),
                location.getPagePosition(), location.compareTo(first), first.compareTo(location))).get();
        // The bookmark comes back unchanged, page 1 has position 1.0, and compareTo orders the two
        // as the adapter's compareLocations does.
        assertEquals(Arrays.asList("page=1;char=12", 1.0, 1, -1), read);
    }

    @Test
    public void bookmarksThatAreNotTheBooksFindNoLocation() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        // The end of page 0's text is itself a valid location; one past it is not.
        String pastTheText = "page=0;char=" + ((String.join("\n", GuidePdf.LINES[0]) + "\n").length() + 1);
        // A page past the last, a char past the page's text and a string not of the page=;char=
        // form all give null.
        assertNull(adapter.getLocationFromBookmark("page=2;char=0"));
        assertNull(adapter.getLocationFromBookmark(pastTheText));
        assertNull(adapter.getLocationFromBookmark("chapter two"));

        adapter.jumpToLocation("page=2;char=0");
        // Jumping to a location the book lacks leaves the current location at the beginning.
        assertEquals("page=0;char=0", adapter.getCurrentLocation());
        try {
            RMSDKUtil.submitRMSDKOperation(
                    () -> adapter.getBook().compareLocations("page=0;char=0", "page=2;char=0")).get();
            throw new AssertionError("compared a location the book does not have");
        } catch (ExecutionException e) {
            // The book's IllegalArgumentException reaches the test wrapped in the future's
            // ExecutionException.
            assertEquals(IllegalArgumentException.class, e.getCause().getClass());
        }
    }

    @Test
    public void linksOfTheCurrentPageGoToAPageOrTheWebOverTheirDrawnText() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 144f);
        RMLinkInfo[] links = links(adapter);
        assertEquals(1, links.length);
        assertEquals(RMLinkInfo.RMLinkInfoTypes.INTERNAL, links[0].getType());
        assertEquals("page=1;char=0", links[0].getData());
        // At 144 dpi two pixels a point; the link's box is 287 to 302 points up a 400-point page.
        assertRects(new RectF(40, 196, (20 + linkWidth(0)) * 2, 226), links[0].getRects());

        // An internal link's data is a location that jumpToLocation takes directly.
        adapter.jumpToLocation(links[0].getData());
        links = links(adapter);
        assertEquals(1, adapter.getCurrentPageNumber());
        assertEquals(1, links.length);
        assertEquals(RMLinkInfo.RMLinkInfoTypes.URI, links[0].getType());
        assertEquals(GuidePdf.WEB_LINK, links[0].getData());
        assertRects(new RectF(40, 196, (20 + linkWidth(1)) * 2, 226), links[0].getRects());
    }

    @Test
    public void aUserPasswordIsAskedForAndTheRightOneOpensTheBook() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make("kestrel"), 72f);
        RMBook book = adapter.getBook();
        // A protected book still loads without error.
        assertEquals(Arrays.asList(true, Arrays.asList()), loads);
        assertTrue(book.isPasswordProtected());
        // No pages are open until the password is given.
        assertEquals(0, adapter.getPageCount());

        RMSDKUtil.submitRMSDKOperation(() -> book.setPassword("kestrel")).get();
        assertEquals(2, adapter.getPageCount());
        // page=0;char=12 is just past the newline after the first line, so the text is that line
        // and its newline.
        assertEquals(GuidePdf.LINES[0][0] + "\n", adapter.getTextAtLocation("page=0;char=0", "page=0;char=12"));
    }

    @Test
    public void aWrongPasswordLeavesTheBookClosed() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make("kestrel"), 72f);
        RMBook book = adapter.getBook();
        RMSDKUtil.submitRMSDKOperation(() -> book.setPassword("falcon")).get();

        // With the wrong password the book stays as it was before the password: no pages, no
        // beginning location, no text, no links and no renderer.
        assertEquals(0, adapter.getPageCount());
        assertNull(adapter.getBeginningLocation());
        assertNull(adapter.getTextAtLocation("page=0;char=0", "page=0;char=12"));
        assertEquals(0, links(adapter).length);
        assertFalse(adapter.createRenderer());
    }

    @Test
    public void viewSettingsAreKeptAndTheNavigationMatrixZoomsAndPansTheDrawing() throws Exception {
        RMBookAdapter adapter = open(GuidePdf.make(null), 72f);
        assertTrue(adapter.createRenderer());
        adapter.setFontSize(14);
        // The font size is kept and returned as a double.
        assertEquals(14.0, adapter.getFontSize(), 0);
        // The unzoomed bounds are the reference for the zoomed ones.
        Rect page = inked(adapter);

        Matrix zoom = new Matrix();
        zoom.setScale(1.5f, 1.5f);
        // postTranslate applies after the scale, so a point x, y is drawn at 1.5x - 10, 1.5y - 20.
        zoom.postTranslate(-10, -20);
        adapter.setNavigationMatrix(zoom);
        float[] values = new float[9];
        adapter.getNavigationMatrix().getValues(values);
        // getValues gives the matrix row by row: scale and translation in the first two rows, 0,
        // 0, 1 in the last.
        assertArrayEquals(new float[] {1.5f, 0, -10, 0, 1.5f, -20, 0, 0, 1}, values, 0);
        Rect zoomed = inked(adapter);
        // A few pixels of slack cover rounding of the scaled text; the bottom gets one more.
        assertEquals(page.left * 1.5 - 10, zoomed.left, 2);
        assertEquals(page.top * 1.5 - 20, zoomed.top, 2);
        assertEquals(page.bottom * 1.5 - 20, zoomed.bottom, 3);
        // The link's box, 98 to 113 pixels down at 72 dpi, goes through the same matrix.
        assertRects(new RectF(20, 127, (20 + linkWidth(0)) * 1.5f - 10, 149.5f), links(adapter)[0].getRects());

        // Resetting to the identity matrix isolates the effect of the viewport and margins.
        adapter.setNavigationMatrix(new Matrix());
        adapter.setViewport(200, 300);
        adapter.setMargins(10, 10, 10, 10);
        // The 200-pixel viewport less a 10-pixel right margin leaves 189 as the last inked column,
        // so the text is cut there; the other sides match the page as first drawn.
        assertEquals(new Rect(page.left, page.top, 189, page.bottom), inked(adapter));
    }
}
