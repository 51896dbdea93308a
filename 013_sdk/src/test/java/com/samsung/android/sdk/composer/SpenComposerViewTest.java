/*
 * Robolectric tests that drive SpenComposerView as an app would and check the effects through the
 * composer shadows, the layout's children and the document items. Each test opens an SpenSDoc in
 * the app's files directory, gives it to the view, sets edit mode and focus where needed, then
 * sends touches or keys. Helpers attach the view to a laid-out RelativeLayout, send a full tap and
 * count a layout's direct children of one type; view and document are closed at the end.
 */
package com.samsung.android.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.composer.voice.VoiceManager;
import com.samsung.android.sdk.composer.writing.WritingTextBox;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.composer.ShadowSpenComposerView;
import stubs.composer.ShadowVoiceManager;

@RunWith(RobolectricTestRunner.class)
public class SpenComposerViewTest {
    @Test
    public void editModeFocusTouchAndKeyTypeIntoTheFocusedText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenComposerView view = new SpenComposerView(activity);
        activity.setContentView(view);
        StringBuilder heard = new StringBuilder();
        // Both listeners append to one buffer, so the final string proves order and count: one
        // cursor change, then one text change.
        view.setCursorChangedListener(() -> heard.append("cursor "));
        view.setActionListner(new SpenActionListener() {
            @Override
            public void onTextChanged() {
                heard.append("text");
            }
        });
        SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "view.sdoc").getPath(), null, 0);
        SpenContentText text = new SpenContentText();
        text.setText("Milk");
        doc.appendContent(text);

        assertTrue(view.setDocument(doc));
        view.setMode(SpenComposerView.MODE_EDIT);
        view.setFocus(text);
        // The shadow records touches per native handle; this single ACTION_DOWN is the one entry
        // checked below.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The key types into the focused text at its cursor: Milk becomes Milks, so the cursor
        // starts at the end of the text.
        view.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));

        // The handle must be read before close, which removes its entry from the shadow.
        long handle = ShadowSpenComposerView.last();
        assertEquals(SpenComposerView.MODE_EDIT, view.getMode());
        assertSame(text, view.getFocusItem());
        assertEquals(1, ShadowSpenComposerView.get(handle).touches.size());
        assertEquals("Milks", text.getText());
        assertEquals("cursor text", heard.toString());

        view.close();
        assertNull(ShadowSpenComposerView.get(handle));
        doc.close();
    }

    private static SpenComposerView viewInLayout(RelativeLayout layout) {
        SpenComposerView view = new SpenComposerView(layout.getContext());
        // A fixed 400 by 800 size gives the view real bounds; idling the main looper runs the
        // pending layout work before any tap is sent.
        layout.addView(view, new RelativeLayout.LayoutParams(400, 800));
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void tap(SpenComposerView view, float x, float y) {
        // Down then up at one point, so the view sees a complete tap rather than a gesture left
        // open.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int count(RelativeLayout layout, Class<?> type) {
        // Only direct children are counted; views nested inside another child are not.
        int n = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            n += type.isInstance(layout.getChildAt(i)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void tapOnATextObjectOfTheFocusedHandwritingOpensItsTextBox() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        SpenComposerView view = viewInLayout(layout);
        SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "tap.sdoc").getPath(), null, 0);
        SpenContentHandWriting handwriting = new SpenContentHandWriting();
        SpenObjectTextBox object = new SpenObjectTextBox("call Kim");
        // The text box spans x 20..200 and y 20..60 in a 400 by 300 note, and the handwriting is
        // shown at y 100..400 in the view, a 1:1 scale.
        object.setRect(new RectF(20, 20, 200, 60), false);
        handwriting.createNoteDoc(activity, 400, 300).appendPage().appendObject(object);
        handwriting.setObjectRect(new RectF(0, 100, 400, 400));
        doc.appendContent(handwriting);
        view.setDocument(doc);
        view.setMode(SpenComposerView.MODE_EDIT);
        view.setFocus(handwriting);

        // (50,130) maps to (50,30) in the note, inside the text box, so one WritingTextBox is
        // added; (50,300) maps to (50,200), outside it, and the box is removed again.
        tap(view, 50, 130);
        assertEquals(1, count(layout, WritingTextBox.class));
        tap(view, 50, 300);
        assertEquals(0, count(layout, WritingTextBox.class));

        view.close();
        doc.close();
    }

    @Test
    public void aGifImageInTheDocumentShowsAsAFloatingView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        SpenComposerView view = viewInLayout(layout);
        SpenSDoc doc = new SpenSDoc(activity, new File(activity.getFilesDir(), "gif.sdoc").getPath(), null, 0);
        SpenContentImage gif = new SpenContentImage();
        // Only the item whose thumbnail path ends in .gif should become a floating view; the .jpg
        // item adds nothing, so one ImageView is expected among the layout's children.
        gif.setThumbnailPath(new File(activity.getFilesDir(), "cat.gif").getPath());
        doc.appendContent(gif);
        SpenContentImage photo = new SpenContentImage();
        photo.setThumbnailPath(new File(activity.getFilesDir(), "cat.jpg").getPath());
        doc.appendContent(photo);

        view.setDocument(doc);
        assertEquals(1, count(layout, ImageView.class));

        view.close();
        doc.close();
    }

    @Test
    public void aViewOutsideAnActivityFollowsAVoiceRecording() {
        Context context = RuntimeEnvironment.getApplication();
        // VoiceManager is given the application context first; the view here is built on that
        // context, not on an Activity.
        VoiceManager.setContext(context);
        SpenComposerView view = new SpenComposerView(context);
        SpenContentVoice voice = new SpenContentVoice();

        // The shadow starts a recording for the item; the attached file is checked only after
        // stopRecording has ended it.
        assertTrue(ShadowVoiceManager.record(voice));
        VoiceManager.stopRecording();
        assertNotNull(voice.getAttachedFile());

        view.close();
    }
}
