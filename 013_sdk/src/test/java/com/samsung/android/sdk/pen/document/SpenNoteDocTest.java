/*
 * Robolectric tests that build notes in memory, save them to the app's files directory, reopen
 * them through the path constructor and check what came back. The checks cover page size and
 * background, ruled-line effects, stroke points, text, text spans and paragraphs, bitmap pixels,
 * line geometry and style, and object flags and size limits. One test stays in memory to exercise
 * hit tests, rect searches, selection, removal and undo and redo on a page, and another covers
 * layers. savedAndReopened bundles the save, close and reopen order that several tests share.
 */
package com.samsung.android.sdk.pen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SpenNoteDocTest {
    @Test
    public void savedNoteReopensWithItsPagesAndStrokes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpenNoteDoc note = new SpenNoteDoc(context, 800, 600);
        note.appendPage();
        // The second page, index 1, is 400 by 300 and receives all the edits, so the test expects
        // it to be the last edited page.
        SpenPageDoc page = note.appendPage(400, 300);
        page.setBackgroundColor(0xffffffff);
        SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
        stroke.setPenSize(4);
        stroke.addPoint(new PointF(10, 20), 0.5f, 1);
        stroke.addPoint(new PointF(30, 40), 0.7f, 2);
        page.appendObject(stroke);
        SpenObjectTextBox text = new SpenObjectTextBox("hello");
        text.setRect(new RectF(50, 50, 150, 80), false);
        page.appendObject(text);
        assertTrue(note.isChanged());
        assertEquals(1, note.getLastEditedPageIndex());

        File file = new File(context.getFilesDir(), "note.spd");
        // Saving clears the note's changed flag, as the next assertion checks.
        note.save(file.getPath());
        assertFalse(note.isChanged());
        note.close();

        // Reopens the file read and write; the page index and object order must match those used
        // before saving.
        SpenNoteDoc reopened = new SpenNoteDoc(context, file.getPath(), 800, SpenNoteDoc.MODE_WRITABLE);
        assertEquals(2, reopened.getPageCount());
        SpenPageDoc back = reopened.getPage(1);
        assertEquals(400, back.getWidth());
        assertEquals(0xffffffff, back.getBackgroundColor());
        assertEquals(2, back.getObjectCount(true));
        SpenObjectStroke s = (SpenObjectStroke) back.getObjectList().get(0);
        assertEquals(2, s.getPoints().length);
        assertEquals(30f, s.getPoints()[1].x, 0f);
        // Matches the points' bounds, 10..30 by 20..40, grown by 2 on each side, half the pen size
        // of 4.
        assertEquals(new RectF(8, 18, 32, 42), s.getRect());
        assertEquals("hello", ((SpenObjectTextBox) back.getObjectList().get(1)).getText());
        reopened.close();
    }

    @Test
    public void pageObjectsAreFoundSelectedRemovedAndRestoredByUndoRedo() throws Exception {
        SpenPageDoc page = new SpenNoteDoc(RuntimeEnvironment.getApplication(), 500, 500).appendPage();
        SpenObjectShape shape = new SpenObjectShape();
        shape.setRect(new RectF(0, 0, 100, 100), false);
        SpenObjectTextBox text = new SpenObjectTextBox("a");
        text.setRect(new RectF(50, 50, 200, 200), false);
        page.appendObject(shape);
        page.appendObject(text);

        // Filters are one bit per type: 64 shape, 2 text box.
        assertSame(text, page.findTopObjectAtPosition(66, 60, 60));
        // With only the shape bit set, the text box on top at 60,60 is skipped and the shape below
        // it is found.
        assertSame(shape, page.findTopObjectAtPosition(64, 60, 60));
        // Filter 1 selects strokes only, and there are none.
        assertNull(page.findTopObjectAtPosition(1, 60, 60));
        // The rect -1..101 holds the shape 0..100 wholly but only overlaps the text 50..200, so
        // one object is found in containment mode and two in intersect mode.
        assertEquals(1, page.findObjectInRect(66, new RectF(-1, -1, 101, 101), false).size());
        assertEquals(2, page.findObjectInRect(66, new RectF(-1, -1, 101, 101), true).size());
        assertSame(shape, page.getObjectByRuntimeHandle(shape.getRuntimeHandle()));

        page.selectObject(text);
        // Removing the selected text box also drops it from the selection.
        page.removeObject(text);
        assertEquals(0, page.getSelectedObjectCount());
        assertFalse(page.isObjectContained(text));

        // Undoing the removal reports the text box's rect and puts it back at index 1, above the
        // shape.
        SpenPageDoc.HistoryUpdateInfo[] info = page.undo();
        assertEquals(new RectF(50, 50, 200, 200), info[0].rect);
        assertTrue(page.isObjectContained(text));
        assertEquals(1, page.getObjectList().indexOf(text));
        // These two undos remove the text box and then the shape, which empties the page and the
        // undo stack.
        page.undo();
        page.undo();
        assertEquals(0, page.getObjectCount(true));
        assertFalse(page.isUndoable());
        // Redo replays the oldest undone step, the shape's append, so one object is back.
        page.redo();
        assertEquals(1, page.getObjectCount(true));
        // A new edit clears the redo stack.
        page.appendObject(new SpenObjectStroke("pen"));
        assertFalse(page.isRedoable());
    }

    @Test
    public void removingALayerDropsItsObjectsFromTheSelection() throws Exception {
        SpenPageDoc page = new SpenNoteDoc(RuntimeEnvironment.getApplication(), 500, 500).appendPage();
        SpenObjectStroke kept = new SpenObjectStroke("pen");
        // kept goes on the default layer 0 and onLayer on layer 1, and both are then selected.
        page.appendObject(kept);
        page.appendLayer(1);
        page.setCurrentLayer(1);
        SpenObjectStroke onLayer = new SpenObjectStroke("pen");
        page.appendObject(onLayer);
        ArrayList<SpenObjectBase> both = new ArrayList<>();
        both.add(kept);
        both.add(onLayer);
        page.selectObject(both);

        // Removing layer 1 takes onLayer out of the selection as well, leaving only kept selected.
        page.removeLayer(1);
        assertEquals(1, page.getSelectedObjectCount());
        // Removing kept leaves no objects, since layer 1 and its object are already gone.
        page.removeSelectedObject();
        assertEquals(0, page.getObjectCount(true));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedTextFormattingAndBitmapImageReopen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpenNoteDoc note = new SpenNoteDoc(context, 400, 300);
        SpenPageDoc page = note.appendPage();
        SpenObjectTextBox text = new SpenObjectTextBox("mail a@b.com or www.example.com");
        // Parsing adds hyperlink spans for the email address and the web address.
        text.parseHyperText();
        text.appendTextSpan(new SpenForegroundColorSpan(0, 4, 0, 0xffff0000));
        ArrayList<com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase> paragraphs = new ArrayList<>();
        // 31 is the full length of the text, so the centre alignment covers the whole box.
        paragraphs.add(new SpenAlignmentParagraph(0, 31, SpenAlignmentParagraph.ALIGN_CENTER));
        text.setTextParagraph(paragraphs);
        page.appendObject(text);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff00ff00);
        SpenObjectImage image = new SpenObjectImage();
        image.setImage(bitmap);
        page.appendObject(image);
        File file = new File(context.getFilesDir(), "formatted.spd");
        note.save(file.getPath());
        note.close();

        SpenNoteDoc reopened = new SpenNoteDoc(context, file.getPath(), 400, SpenNoteDoc.MODE_WRITABLE);
        SpenObjectTextBox back = (SpenObjectTextBox) reopened.getPage(0).getObjectList().get(0);
        ArrayList<SpenTextSpanBase> spans = back.getTextSpan();
        // The two hyperlink spans come first and the colour span last; the email span starts at 5,
        // just after "mail ".
        assertEquals(3, spans.size());
        assertEquals(SpenHyperTextSpan.HYPER_TEXT_EMAIL, ((SpenHyperTextSpan) spans.get(0)).getHyperTextType());
        assertEquals(5, spans.get(0).getStart());
        assertEquals(SpenHyperTextSpan.HYPER_TEXT_URL, ((SpenHyperTextSpan) spans.get(1)).getHyperTextType());
        assertEquals(0xffff0000, ((SpenForegroundColorSpan) spans.get(2)).getColor());
        assertEquals(4, spans.get(2).getEnd());
        assertEquals(SpenAlignmentParagraph.ALIGN_CENTER,
                ((SpenAlignmentParagraph) back.getTextParagraph().get(0)).getAlignment());
        Bitmap backImage = ((SpenObjectImage) reopened.getPage(0).getObjectList().get(1)).getImage();
        assertEquals(8, backImage.getWidth());
        // Reading a pixel checks that the image's contents survived the save, not just its size.
        assertEquals(0xff00ff00, backImage.getPixel(3, 3));
        reopened.close();
    }

    @Test
    public void lineObjectsKeepTypePointsAndStyleAndAreSavedWithThePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpenNoteDoc note = new SpenNoteDoc(context, 400, 300);
        SpenPageDoc page = note.appendPage();
        SpenObjectLine line = new SpenObjectLine(SpenObjectLine.TYPE_ELBOW, new PointF(10, 20), new PointF(110, 80));
        // The elbow's bend moves to x 30; the endpoints stay at 10,20 and 110,80.
        line.moveControlPoint(0, new PointF(30, 50));
        com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect style =
                new com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect();
        style.setWidth(3);
        style.setColor(0xff0000ff);
        line.setLineStyleEffect(style);
        // The rect is the box of the two endpoints; the control point at x 30 lies inside it.
        assertEquals(new RectF(10, 20, 110, 80), line.getRect());
        // The elbow runs along y 20 to the control point's x, down to y 80, on to the end.
        assertEquals(30f, line.getPath().getSegment()[1].x, 0f);
        assertEquals(80f, line.getPath().getSegment()[2].y, 0f);
        page.appendObject(line);
        // Type 8 is the line type in the page's filter numbering, so the factory result is cast to
        // SpenObjectLine.
        SpenObjectLine made = (SpenObjectLine) SpenObjectFactory.createObject(8);
        made.setConnectorPosition(SpenObjectLine.CONNECTOR_END, new PointF(40, 40));
        page.appendObject(made);
        File file = new File(context.getFilesDir(), "lines.spd");
        note.save(file.getPath());
        note.close();

        SpenNoteDoc reopened = new SpenNoteDoc(context, file.getPath(), 400, SpenNoteDoc.MODE_WRITABLE);
        SpenObjectLine back = (SpenObjectLine) reopened.getPage(0).getObjectList().get(0);
        assertEquals(SpenObjectLine.TYPE_ELBOW, back.getLineType());
        assertEquals(new PointF(110, 80), back.getConnectorPosition(SpenObjectLine.CONNECTOR_END));
        assertEquals(new PointF(30, 50), back.getControlPoint(0));
        com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect backStyle =
                new com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect();
        back.getLineStyleEffect(backStyle);
        assertEquals(3f, backStyle.getWidth(), 0f);
        assertEquals(0xff0000ff, backStyle.getColor());
        // Moving the line's rect moves its points.
        back.setRect(new RectF(20, 20, 120, 80), false);
        assertEquals(new PointF(20, 20), back.getConnectorPosition(SpenObjectLine.CONNECTOR_BEGIN));
        SpenObjectLine backMade = (SpenObjectLine) reopened.getPage(0).getObjectList().get(1);
        assertEquals(new PointF(40, 40), backMade.getConnectorPosition(SpenObjectLine.CONNECTOR_END));
        reopened.close();
    }

    /**
     * Saves the note under the given name, closes it and reopens it writable with the note's
     * width; callers must close the returned note.
     */
    private static SpenNoteDoc savedAndReopened(SpenNoteDoc note, String name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), name);
        note.save(file.getPath());
        note.close();
        return new SpenNoteDoc(context, file.getPath(), note.getWidth(), SpenNoteDoc.MODE_WRITABLE);
    }

    @Test
    public void anObjectSavedNotSelectableNorRotatableReopensWithItsFlagsAndSizeLimits() throws Exception {
        SpenNoteDoc note = new SpenNoteDoc(RuntimeEnvironment.getApplication(), 400, 300);
        SpenObjectShape shape = new SpenObjectShape();
        // Each flag and limit here is set away from what the test expects a new shape to have, so
        // the reopened object shows each one was stored.
        shape.setSelectable(false);
        shape.setRotatable(false);
        shape.setOutOfViewEnabled(true);
        shape.setMinSize(20, 10);
        shape.setMaxSize(200, 100);
        note.appendPage().appendObject(shape);

        SpenNoteDoc reopened = savedAndReopened(note, "flags.spd");
        SpenObjectBase back = reopened.getPage(0).getObject(0);
        assertFalse(back.isSelectable());
        assertFalse(back.isRotatable());
        assertTrue(back.isOutOfViewEnabled());
        assertEquals(20f, back.getMinWidth(), 0f);
        assertEquals(10f, back.getMinHeight(), 0f);
        assertEquals(200f, back.getMaxWidth(), 0f);
        assertEquals(100f, back.getMaxHeight(), 0f);
        reopened.close();
    }

    @Test
    public void aStrokeSavedWithCurveOffReopensWithCurveOff() throws Exception {
        SpenNoteDoc note = new SpenNoteDoc(RuntimeEnvironment.getApplication(), 400, 300);
        SpenObjectStroke stroke = new SpenObjectStroke("pen");
        // Curve drawing is switched off before saving, so reopening must keep it off.
        stroke.setCurveEnabled(false);
        note.appendPage().appendObject(stroke);

        SpenNoteDoc reopened = savedAndReopened(note, "curve.spd");
        assertFalse(((SpenObjectStroke) reopened.getPage(0).getObject(0)).isCurveEnabled());
        reopened.close();
    }

    @Test
    public void aPageSavedWithRuledLinesReopensWithThem() throws Exception {
        SpenNoteDoc note = new SpenNoteDoc(RuntimeEnvironment.getApplication(), 400, 300);
        SpenPageDoc.BackgroundEffect effect = new SpenPageDoc.BackgroundEffect();
        // Each of the four effect values is set to a distinct number, so a value stored in the
        // wrong field would fail its own assertion.
        effect.color = 0xff0000ff;
        effect.width = 1.5f;
        effect.space = 24;
        effect.margin = 40;
        note.appendPage().setBackgroundEffect(effect);

        SpenNoteDoc reopened = savedAndReopened(note, "ruled.spd");
        SpenPageDoc.BackgroundEffect back = reopened.getPage(0).getBackgroundEffect();
        assertEquals(0xff0000ff, back.color);
        assertEquals(1.5f, back.width, 0f);
        assertEquals(24f, back.space, 0f);
        assertEquals(40f, back.margin, 0f);
        reopened.close();
    }
}
