/*
 * Drives a SpenInputManager the way an input method would. The manager is given a document, a text
 * item in it and a cursor, and the InputConnection it creates then edits that item's text.
 * Document, content and selection are set before onCreateInputConnection, and the manager is
 * closed before the document.
 */
package com.samsung.android.sdk.composer.input;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SpenInputManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typedTextReachesTheTextContent() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, new File(context.getFilesDir(), "input.sdoc").getPath(), null, 0);
        SpenContentText text = new SpenContentText();
        text.setText("Hello");
        doc.appendContent(text);
        SpenInputManager input = new SpenInputManager(new View(context));
        input.setDocument(doc);
        input.setContent(text, false);
        // Selection 5,5 is a collapsed cursor after "Hello", so committing " world" appends and
        // gives "Hello world".
        input.setSelection(5, 5);

        InputConnection connection = input.onCreateInputConnection(new EditorInfo());
        connection.commitText(" world", 1);
        assertEquals("Hello world", text.getText());

        // Deleting the 6 characters before the cursor at 11 removes " world" and leaves "Hello".
        connection.deleteSurroundingText(6, 0);
        assertEquals("Hello", text.getText());
        input.close();
        doc.close();
    }
}
