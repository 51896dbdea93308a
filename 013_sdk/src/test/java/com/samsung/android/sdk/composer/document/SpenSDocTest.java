/*
 * Checks the composer document end to end on Robolectric. A note is built in memory, saved to the
 * app files directory, and then read back in one of two ways: through the static SpenSDocFile
 * helpers, which read the saved file without opening a document, or by constructing a new SpenSDoc
 * on the same path. newNote builds the shared fixture, so each test that uses it starts from a
 * saved file titled "Shopping" that holds one text item. Every SpenSDoc is closed after use, and
 * in each test the writer is closed before a reader opens the same path.
 */
package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.RectF;

import com.samsung.android.sdk.composer.document.exception.SpenExceedTextLimitException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocInvalidPasswordException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpenSDocTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds, saves and closes the fixture note and returns its path. With locked set, the
     * document type is switched to 1 before saving, and the tests then expect that file to report
     * both locked and encrypted. The unlocked callers pass a null password.
     */
    private String newNote(String name, boolean locked, String password) throws Exception {
        String path = new File(context.getFilesDir(), name).getPath();
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        doc.getTitle().setText("Shopping");
        SpenContentText text = new SpenContentText();
        text.setText("milk");
        // Position 4 is the end of "milk", so inserting ", eggs" there gives "milk, eggs", the
        // text every reopening test expects.
        text.setCursorPosition(4);
        text.insertTextAtCursor(", eggs");
        doc.appendContent(text);
        if (locked) {
            doc.setDocumentType(1);
        }
        // Saving writes the file that later readers open, and close follows so that the next
        // SpenSDoc on this path reads the saved state.
        doc.save(path, password);
        doc.close();
        return path;
    }

    @Test
    public void savedNoteReopensWithItsTitleAndText() throws Exception {
        String path = newNote("plain.sdoc", false, null);

        // Title and lock state are read statically from the file, with no document opened.
        assertEquals("Shopping", SpenSDocFile.getTitle(path));
        assertFalse(SpenSDocFile.isLocked(path));
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        assertEquals(1, doc.getContentCount());
        assertEquals("milk, eggs", doc.getContent(0).getText());
        doc.close();
    }

    @Test
    public void lockedNoteOpensOnlyWithItsPassword() throws Exception {
        String path = newNote("locked.sdoc", true, "s3cret");
        assertTrue(SpenSDocFile.isLocked(path));
        assertTrue(SpenSDocFile.isEncrypted(path));

        try {
            // A wrong password must fail inside the constructor with
            // SpenSDocInvalidPasswordException; reaching fail means the note opened anyway.
            new SpenSDoc(context, path, "wrong", 0);
            fail("a wrong password opened the note");
        } catch (SpenSDocInvalidPasswordException expected) {
        }
        SpenSDoc doc = new SpenSDoc(context, path, "s3cret", 0);
        assertEquals("milk, eggs", doc.getContent(0).getText());
        doc.close();

        // unlock takes the current password and rewrites the file so that it is neither locked nor
        // encrypted, and the title stays readable afterwards.
        SpenSDocFile.unlock(path, "s3cret");
        assertFalse(SpenSDocFile.isLocked(path));
        assertFalse(SpenSDocFile.isEncrypted(path));
        assertEquals("Shopping", SpenSDocFile.getTitle(path));
    }

    @Test
    public void lockedNoteResavedWithANewPasswordReplacesTheFile() throws Exception {
        String path = newNote("resaved.sdoc", true, "s3cret");
        SpenSDoc doc = new SpenSDoc(context, path, "s3cret", 0);
        SpenContentText text = new SpenContentText();
        text.setText("bread");
        doc.appendContent(text);
        // Saving to the same path with a new password replaces the old file, so "s3cret" must now
        // be refused and only "n3w" opens it.
        doc.save(path, "n3w");
        doc.close();

        try {
            new SpenSDoc(context, path, "s3cret", 0);
            fail("the old password opened the re-saved note");
        } catch (SpenSDocInvalidPasswordException expected) {
        }
        doc = new SpenSDoc(context, path, "n3w", 0);
        // There are two items: the original "milk, eggs" text at index 0 and the appended "bread"
        // at index 1.
        assertEquals(2, doc.getContentCount());
        assertEquals("bread", doc.getContent(1).getText());
        doc.close();
    }

    @Test
    public void itemsKeepWhatWasSetAfterSaveAndReopen() throws Exception {
        String path = new File(context.getFilesDir(), "items.sdoc").getPath();
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        SpenContentHandWriting handwriting = new SpenContentHandWriting();
        // The handwriting item owns an 800 by 600 pen note with one page, and after reopening its
        // page count and width are compared against these values.
        handwriting.createNoteDoc(context, 800, 600).appendPage();
        handwriting.setBackgroundPattern(SpenContentHandWriting.BACKGROUND_PATTERN_LINE_SPACING_2);
        handwriting.setObjectRect(new RectF(0, 0, 800, 600));
        SpenContentHandWriting.ActionLinkData link = new SpenContentHandWriting.ActionLinkData();
        link.linkType = SpenContentHandWriting.ActionLinkData.ACTIONLINK_TYPE_URL;
        link.linkStr = "www.example.com";
        handwriting.setActionLinkData(new ArrayList<>(Collections.singletonList(link)));
        doc.appendContent(handwriting);
        SpenContentVoice voice = new SpenContentVoice();
        voice.attachFile("/memo/voice_1.m4a");
        voice.setPlayTime("00:42");
        doc.appendContent(voice);
        SpenContentImage image = new SpenContentImage();
        image.setThumbnailPath("/memo/photo.jpg");
        image.setRatio(1.5f);
        image.setParagraphNumber(2);
        doc.appendContent(image);
        // A null password saves this note unencrypted, so it is reopened below with a null
        // password too.
        doc.save(path, null);
        doc.close();

        doc = new SpenSDoc(context, path, null, 0);
        // Items come back in append order, so indices 0, 1 and 2 are the handwriting, voice and
        // image items, and the casts depend on that order.
        handwriting = (SpenContentHandWriting) doc.getContent(0);
        assertEquals(1, handwriting.getNoteDoc().getPageCount());
        assertEquals(800, handwriting.getNoteDoc().getWidth());
        assertEquals(SpenContentHandWriting.BACKGROUND_PATTERN_LINE_SPACING_2, handwriting.getBackgroundPattern());
        assertEquals(new RectF(0, 0, 800, 600), handwriting.getObjectRect());
        assertEquals("www.example.com", handwriting.getActionLinkData().get(0).linkStr);
        voice = (SpenContentVoice) doc.getContent(1);
        assertEquals("/memo/voice_1.m4a", voice.getAttachedFile());
        assertEquals("00:42", voice.getPlayTime());
        image = (SpenContentImage) doc.getContent(2);
        assertEquals("/memo/photo.jpg", image.getThumbnailPath());
        // A delta of 0 demands exact equality, which holds because 1.5 is exactly representable as
        // a float.
        assertEquals(1.5f, image.getRatio(), 0f);
        assertEquals(2, image.getParagraphNumber());
        doc.close();
    }

    @Test
    public void textPastTheLimitIsRefused() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, new File(context.getFilesDir(), "limit.sdoc").getPath(), null, 0);
        // With a limit of 5, "too long" (8 characters) is over it, so appendContent throws
        // SpenExceedTextLimitException.
        doc.setTextMaxCount(5);
        SpenContentText text = new SpenContentText();
        text.setText("too long");
        try {
            doc.appendContent(text);
            fail("text past the limit was added");
        } catch (SpenExceedTextLimitException expected) {
        }
        // The refused append must leave the document empty, so a failed append adds nothing.
        assertEquals(0, doc.getContentCount());
        doc.close();
    }

    @Test
    public void handwritingItemHoldsOnePenNote() throws Exception {
        SpenContentHandWriting handwriting = new SpenContentHandWriting();
        SpenNoteDoc note = handwriting.createNoteDoc(context, 800, 600);
        note.appendPage();
        // getNoteDoc returns the very instance that createNoteDoc made.
        assertSame(note, handwriting.getNoteDoc());
        try {
            // A handwriting item holds at most one pen note: a second createNoteDoc throws
            // IllegalStateException, and deleteNoteDoc then clears the one it holds.
            handwriting.createNoteDoc(context, 800, 600);
            fail("a second note was created");
        } catch (IllegalStateException expected) {
        }
        handwriting.deleteNoteDoc();
        assertNull(handwriting.getNoteDoc());
    }

    @Test(expected = SpenSDocUnsupportedFileException.class)
    public void aFileWithoutEndTagIsNoNote() throws Exception {
        File file = new File(context.getFilesDir(), "other.sdoc");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes plain text with none of the note file structure, so reading its modified time
            // must throw SpenSDocUnsupportedFileException, as the annotation expects.
            out.write("just some text, no note at all".getBytes("UTF-8"));
        }
        SpenSDocFile.getModifiedTime(file.getPath());
    }
}
