/*
 * A Robolectric test that puts a handwriting item with one 800 by 600 page into a note, focuses it
 * in edit mode on a SpenComposerView and drives the view's SpenWritingControl. Text objects
 * appended through the control land on the focused handwriting's page, and undo and redo move that
 * page's object count between one and two.
 */
package com.samsung.android.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpenWritingControlTest {
    @Test
    public void appendedTextObjectsGoToTheFocusedHandwritingAndUndoRedo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenComposerView view = new SpenComposerView(activity);
        activity.setContentView(view);
        SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "writing.sdoc").getPath(), null, 0);
        SpenContentHandWriting handwriting = new SpenContentHandWriting();
        SpenPageDoc page = handwriting.createNoteDoc(activity, 800, 600).appendPage();
        doc.appendContent(handwriting);
        view.setDocument(doc);
        view.setMode(SpenComposerView.MODE_EDIT);
        view.setFocus(handwriting);
        SpenWritingControl control = view.getWritingControl();

        control.appendTextObject("first");
        control.appendTextObject("second");
        // Objects are appended in call order, so the second call's text sits at index 1.
        assertEquals("second", ((SpenObjectTextBox) page.getObject(1)).getText());
        control.Undo();
        assertEquals(1, page.getObjectCount(true));
        // After one undo a redo is available; redoing uses it up, so isRedoable turns false.
        assertTrue(control.isRedoable());
        control.Redo();
        assertEquals(2, page.getObjectCount(true));
        assertFalse(control.isRedoable());

        view.close();
        doc.close();
    }
}
