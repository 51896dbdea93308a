/*
 * Checks that a WritingTextBox edits the SpenObjectTextBox it is given through the InputConnection
 * it creates, keeping the object's text and cursor in step.
 */
package com.samsung.android.sdk.composer.writing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WritingTextBoxTest {
    @Test
    public void typingAndDeletingInTheBoxEditTheTextObject() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WritingTextBox box = new WritingTextBox(activity);
        activity.setContentView(box);
        SpenObjectTextBox object = new SpenObjectTextBox("Hello");
        box.setObjectText(object);
        InputConnection connection = box.onCreateInputConnection(new EditorInfo());

        // The commit appends to "Hello", so the cursor starts at 5 and moves forward by the 6
        // committed characters to 11.
        connection.commitText(" world", 1);
        assertEquals("Hello world", object.getText());
        assertEquals(11, object.getCursorPosition());
        // Deleting the 6 characters before cursor 11 removes " world" and puts the cursor back at
        // 5.
        connection.deleteSurroundingText(6, 0);
        assertEquals("Hello", object.getText());
        assertEquals(5, object.getCursorPosition());
        box.close();
    }
}
