package com.samsung.android.sdk.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.composer.ShadowSpenComposerView;

@RunWith(RobolectricTestRunner.class)
public class SpenComposerViewTest {
    @Test
    public void editModeFocusTouchAndKeyTypeIntoTheFocusedText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenComposerView view = new SpenComposerView(activity);
        activity.setContentView(view);
        StringBuilder heard = new StringBuilder();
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
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));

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
}
