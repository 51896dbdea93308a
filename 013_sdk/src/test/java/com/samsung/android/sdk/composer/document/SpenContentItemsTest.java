/*
 * Robolectric tests of the web, drawing and PDF note items: what survives a save and reopen of an
 * SpenSDoc, what copy carries over, and how a PDF item's SpenPdfDoc and attached files are
 * created, checked and removed. Helpers write small UTF-8 files into the app's files directory and
 * round-trip one item through a saved note. The error cases show the rules: missing or null files
 * are refused with IllegalArgumentException, a note whose attached file was deleted fails to save
 * with IOException, and creating and deleting a PDF doc must alternate.
 */
package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.SpenPdfDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpenContentItemsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Files.write replaces any existing file of that name, so tests can reuse names.
     */
    private File file(String name, String content) throws IOException {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** Saves a note holding the item and reopens it; the note stays open. */
    private SpenContentBase reopened(SpenContentBase item, String name) throws Exception {
        String path = new File(context.getFilesDir(), name).getPath();
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        doc.appendContent(item);
        doc.save(path, null);
        doc.close();
        // The note holds just this one item, so index 0 is the item after its round trip.
        return new SpenSDoc(context, path, null, 0).getContent(0);
    }

    @Test
    public void webItemKeepsItsPageThroughSaveAndReopen() throws Exception {
        SpenContentWeb web = new SpenContentWeb();
        web.setTitle("Kestrel Reserve");
        web.setUri("https://reserve.example/visit");
        web.setBody("Opening hours and trails");
        web.setImageTypeId(2);

        // Reopening yields a new object, so the cast also checks that the item comes back as a web
        // item.
        web = (SpenContentWeb) reopened(web, "web.sdoc");
        assertEquals(SpenContentBase.TYPE_WEB, web.getType());
        assertEquals("Kestrel Reserve", web.getTitle());
        assertEquals("https://reserve.example/visit", web.getUri());
        assertEquals("Opening hours and trails", web.getBody());
        assertEquals(2, web.getImageTypeId());
    }

    @Test
    public void drawingItemKeepsItsFileInTheNote() throws Exception {
        File sketch = file("sketch.spd", "sketch strokes");
        SpenContentDrawing drawing = new SpenContentDrawing();
        drawing.setObjectRect(new RectF(0, 0, 640, 480));
        drawing.attachFile(sketch.getPath());
        drawing.setRatio(0.5f);
        String path = new File(context.getFilesDir(), "drawing.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        doc.appendContent(drawing);
        doc.save(path, null);
        doc.close();
        // The source is deleted after saving, so the reopened item can only be reading the note's
        // own copy.
        sketch.delete();

        doc = new SpenSDoc(context, path, null, 0);
        drawing = (SpenContentDrawing) doc.getContent(0);
        assertEquals(new RectF(0, 0, 640, 480), drawing.getObjectRect());
        // A zero delta: the ratio must come back exactly.
        assertEquals(0.5f, drawing.getRatio(), 0f);
        File kept = new File(drawing.getAttachedFile());
        assertEquals("sketch.spd", kept.getName());
        // Same name and bytes but another path: the note holds a copy of the attached file rather
        // than pointing at the source.
        assertNotEquals(sketch.getPath(), kept.getPath());
        assertEquals("sketch strokes", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
        doc.close();
    }

    @Test
    public void pdfItemKeepsItsFilesAndPenNote() throws Exception {
        SpenContentPdf pdf = new SpenContentPdf();
        pdf.setObjectRect(new RectF(0, 0, 300, 400));
        pdf.attachPdfFile(file("guide.pdf", "%PDF-1.4 guide").getPath());
        pdf.attachSpdFile(file("guide.spd", "guide strokes").getPath());
        // Only the thumbnail path and count are stored; no image file is written for them.
        pdf.setThumbnailPath(new File(context.getFilesDir(), "guide_1.png").getPath());
        pdf.setThumbnailCount(2);
        SpenPdfDoc pdfDoc = pdf.createPdfDoc(context, 300, 400);
        // Pages are attached by index out of order, 1 then 0, and only page 0 gets an object.
        pdfDoc.attachPage(1, 300, 400);
        pdfDoc.attachPage(0, 300, 400).appendObject(new SpenObjectImage());

        pdf = (SpenContentPdf) reopened(pdf, "pdf.sdoc");
        assertEquals(new RectF(0, 0, 300, 400), pdf.getObjectRect());
        byte[] kept = Files.readAllBytes(new File(pdf.getAttachedPdfFile()).toPath());
        assertEquals("%PDF-1.4 guide", new String(kept, "UTF-8"));
        assertEquals("guide.spd", new File(pdf.getAttachedSpdFile()).getName());
        assertEquals("guide_1.png", new File(pdf.getThumbnailPath()).getName());
        assertEquals(2, pdf.getThumbnailCount());
        pdfDoc = pdf.getPdfDoc();
        assertEquals(300, pdfDoc.getWidth());
        // Page contents follow their indices after reopen: one object on page 0, none on page 1.
        // The image object on a page is what makes isImageIncluded true.
        assertEquals(1, pdfDoc.getPage(0).getObjectList().size());
        assertEquals(0, pdfDoc.getPage(1).getObjectList().size());
        assertTrue(pdf.isImageIncluded());
    }

    @Test
    public void copyTakesWhatWasSetOnAnItemOfTheSameKind() throws Exception {
        SpenContentWeb web = new SpenContentWeb();
        web.setTitle("Kestrel Reserve");
        web.setUri("https://reserve.example/visit");
        SpenContentWeb webCopy = new SpenContentWeb();
        // copy fills the target from the source's fields; only an item of the same kind is
        // accepted.
        webCopy.copy(web);
        assertEquals("Kestrel Reserve", webCopy.getTitle());
        assertEquals("https://reserve.example/visit", webCopy.getUri());

        SpenContentDrawing drawing = new SpenContentDrawing();
        drawing.setObjectRect(new RectF(0, 0, 640, 480));
        drawing.attachFile(file("copied.spd", "strokes").getPath());
        SpenContentDrawing drawingCopy = new SpenContentDrawing();
        drawingCopy.copy(drawing);
        assertEquals(new RectF(0, 0, 640, 480), drawingCopy.getObjectRect());
        // The copy refers to the same attached path as the source.
        assertEquals(drawing.getAttachedFile(), drawingCopy.getAttachedFile());

        SpenContentPdf pdf = new SpenContentPdf();
        pdf.attachPdfFile(file("copied.pdf", "%PDF-1.4").getPath());
        pdf.setThumbnailPath("/memo/page_1.png");
        pdf.setThumbnailCount(3);
        pdf.createPdfDoc(context, 300, 400);
        SpenContentPdf pdfCopy = new SpenContentPdf();
        pdfCopy.copy(pdf);
        assertEquals(pdf.getAttachedPdfFile(), pdfCopy.getAttachedPdfFile());
        assertEquals("/memo/page_1.png", pdfCopy.getThumbnailPath());
        assertEquals(3, pdfCopy.getThumbnailCount());
        // The source's SpenPdfDoc is not carried over, so the copy starts without one.
        assertNull(pdfCopy.getPdfDoc());
    }

    @Test
    public void pdfDocIsCreatedAttachedAndDeleted() throws Exception {
        SpenContentPdf pdf = new SpenContentPdf();
        SpenPdfDoc pdfDoc = pdf.createPdfDoc(context, 300, 400);
        assertEquals(400, pdfDoc.getHeight());
        assertSame(pdfDoc, pdf.getPdfDoc());
        assertNotNull(pdfDoc.attachPage(0, 300, 400));
        try {
            // Index 0 is already attached, so attaching it again throws IllegalArgumentException.
            pdfDoc.attachPage(0, 300, 400);
            fail("a page was attached twice");
        } catch (IllegalArgumentException expected) {
        }
        // An empty page does not count as an included image.
        assertFalse(pdf.isImageIncluded());
        try {
            // Only one PDF doc may exist per item: a second create throws IllegalStateException
            // until deletePdfDoc runs, after which creating works again.
            pdf.createPdfDoc(context, 300, 400);
            fail("a second PDF doc was created");
        } catch (IllegalStateException expected) {
        }

        pdf.deletePdfDoc();
        assertNull(pdf.getPdfDoc());
        try {
            // Deleting when no doc is present throws IllegalStateException.
            pdf.deletePdfDoc();
            fail("a PDF doc was deleted twice");
        } catch (IllegalStateException expected) {
        }
        assertNotNull(pdf.createPdfDoc(context, 300, 400));
    }

    @Test
    public void pdfDocPagesKeepTheirAppIndicesWhenAnEarlierOneIsRemoved() throws Exception {
        SpenPdfDoc pdfDoc = new SpenContentPdf().createPdfDoc(context, 300, 400);
        // Pages are keyed by the index the app gives, not by position: removing 5 leaves page 6
        // under index 6, and the last edited index reads 6.
        pdfDoc.attachPage(5, 300, 400);
        SpenPageDoc six = pdfDoc.attachPage(6, 300, 400);
        pdfDoc.removePage(5);
        assertSame(six, pdfDoc.getPage(6));
        six.appendObject(new SpenObjectImage());
        assertEquals(6, pdfDoc.getLastEditedPageIndex());
    }

    @Test
    public void pdfDocOfNoSizeIsNotMade() throws Exception {
        SpenContentPdf pdf = new SpenContentPdf();
        try {
            // A width of 0 throws IllegalArgumentException and leaves no partly made doc behind.
            pdf.createPdfDoc(context, 0, 400);
            fail("a PDF doc of no width was made");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(pdf.getPdfDoc());
    }

    @Test
    public void aMissingFileIsNotAttached() throws Exception {
        String missing = new File(context.getFilesDir(), "missing.pdf").getPath();
        SpenContentPdf pdf = new SpenContentPdf();
        try {
            // The path must name an existing file; after the throw nothing is attached.
            pdf.attachPdfFile(missing);
            fail("a missing PDF was attached");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(pdf.getAttachedPdfFile());
        SpenContentDrawing drawing = new SpenContentDrawing();
        try {
            // A null path is refused the same way.
            drawing.attachFile(null);
            fail("no file was attached");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void aNoteWhoseAttachedFileIsGoneIsNotSaved() throws Exception {
        File sketch = file("gone.spd", "strokes");
        SpenContentDrawing drawing = new SpenContentDrawing();
        drawing.attachFile(sketch.getPath());
        String path = new File(context.getFilesDir(), "gone.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        doc.appendContent(drawing);
        // Deleting the source after attaching but before saving makes save throw IOException; the
        // note is still closed afterwards.
        sketch.delete();
        try {
            doc.save(path, null);
            fail("the note was saved without its drawing");
        } catch (IOException expected) {
        }
        doc.close();
    }

    @Test
    public void itemsCopyOnlyFromTheirOwnKind() {
        SpenContentWeb web = new SpenContentWeb();
        try {
            // A drawing is another kind of item, and null is refused as well; both throw
            // IllegalArgumentException.
            web.copy(new SpenContentDrawing());
            fail("a web item copied a drawing");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new SpenContentPdf().copy(null);
            fail("a PDF item copied nothing");
        } catch (IllegalArgumentException expected) {
        }
    }
}
