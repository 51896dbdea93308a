/*
 * Robolectric tests of the data an SpenSDoc stores next to its items, each checked by reading it
 * back after a save and reopen or through the doc's own queries. All tests share one note path in
 * the app's files directory, write source files there as UTF-8 and close each note they open. The
 * rules shown include counting binds of a file by id or path, backups that restore as copies
 * without changing the note, and voice names that get a numbered suffix when taken.
 */
package com.samsung.android.sdk.composer.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** What a note keeps besides its items: text spans, bound files, backups, search data, voice names. */
@RunWith(RobolectricTestRunner.class)
public class SpenSDocDataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String path = new File(context.getFilesDir(), "data.sdoc").getPath();

    /**
     * Saves to the shared path, closes the doc and opens a new one; callers must switch to the
     * returned doc, because the old one is closed.
     */
    private SpenSDoc saveAndReopen(SpenSDoc doc) throws Exception {
        doc.save(path, null);
        doc.close();
        return new SpenSDoc(context, path, null, 0);
    }

    private String writeFile(String name, String text) throws IOException {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * Builds a voice item attached to the given path, which the tests below use only as a name to
     * compare.
     */
    private static SpenContentVoice voice(String file) {
        SpenContentVoice voice = new SpenContentVoice();
        voice.attachFile(file);
        return voice;
    }

    @Test
    public void spansAreKeptThroughSaveAndReopen() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        SpenContentText text = new SpenContentText();
        text.setText("see www.example.com at 10:30");
        // Offsets into the text: 0..3 covers the first word, 4..19 the 15-character address, and
        // 23..28 the five-character time.
        SpenTextSpan bold = new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 3, SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpenTextSpan colour = new SpenTextSpan(SpenTextSpan.TYPE_FOREGROUND_COLOR, 4, 19, SpenTextSpan.SPAN_INCLUSIVE_INCLUSIVE);
        colour.setForegroundColor(Color.BLUE);
        // A span can also be made from its type alone and positioned afterwards; it reads back
        // like the others.
        SpenTextSpan size = new SpenTextSpan(SpenTextSpan.TYPE_FONT_SIZE);
        size.setPosition(4, 19);
        size.setFontSize(14.5f);
        SpenTextSpan time = new SpenTextSpan(SpenTextSpan.TYPE_HYPERTEXT, 23, 28, SpenTextSpan.SPAN_INCLUSIVE_EXCLUSIVE);
        time.setHypertextType(SpenTextSpan.HYPERTEXT_TYPE_DATETIME);
        time.setDateTimeType(SpenTextSpan.DATETIME_TYPE_STANDARD_TIME);
        // Custom data is keyed by an int; key 1 is read back below.
        time.setCustomData(1, "alarm");
        text.setSpan(new ArrayList<>(Arrays.asList(bold, colour, size, time)));
        doc.appendContent(text);

        doc = saveAndReopen(doc);
        ArrayList<SpenTextSpan> spans = ((SpenContentText) doc.getContent(0)).getSpan();
        // Spans come back in the order they were set, so each is checked by its index.
        assertEquals(4, spans.size());
        assertEquals(SpenTextSpan.TYPE_BOLD, spans.get(0).getType());
        assertEquals(3, spans.get(0).getEnd());
        assertEquals(SpenTextSpan.SPAN_EXCLUSIVE_EXCLUSIVE, spans.get(0).getExpansion());
        // The enabled property is never set here, yet it reads true after reopening.
        assertTrue(spans.get(0).isPropertyEnabled());
        assertEquals(Color.BLUE, spans.get(1).getForegroundColor());
        assertEquals(4, spans.get(2).getStart());
        assertEquals(14.5f, spans.get(2).getFontSize(), 0f);
        assertEquals(SpenTextSpan.HYPERTEXT_TYPE_DATETIME, spans.get(3).getHypertextType());
        assertEquals(SpenTextSpan.DATETIME_TYPE_STANDARD_TIME, spans.get(3).getDateTimeType());
        assertEquals("alarm", spans.get(3).getCustomData(1));
        doc.close();
    }

    @Test
    public void boundFileIsKeptWithTheNote() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        File source = new File(writeFile("receipt.txt", "12.50 EUR"));
        int id = doc.bindFile(source.getPath());
        // The source is deleted before saving, so what is read back is the note's own copy.
        source.delete();

        doc = saveAndReopen(doc);
        File bound = new File(doc.getBoundFilePath(id));
        assertEquals("receipt.txt", bound.getName());
        assertArrayEquals("12.50 EUR".getBytes("UTF-8"), Files.readAllBytes(bound.toPath()));
        // Clearing bound files deletes the kept copy from disk.
        doc.clearAllBoundFiles();
        assertFalse(bound.exists());
        doc.close();
    }

    @Test
    public void backupIsRestoredAsNewItems() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        SpenContentText text = new SpenContentText();
        text.setText("bold");
        text.setSpan(new ArrayList<>(Arrays.asList(new SpenTextSpan(SpenTextSpan.TYPE_BOLD, 0, 4,
                SpenTextSpan.SPAN_EXCLUSIVE_INCLUSIVE))));
        doc.appendContent(text);
        doc.appendContent(voice("/memo/voice.m4a"));
        String backup = new File(context.getFilesDir(), "items.bak").getPath();

        // Backup writes the given items to a separate file; restore reads them back as new objects
        // with their text, spans and voice path intact.
        doc.backupContentList(doc.getContentList(), backup);
        ArrayList<SpenContentBase> restored = doc.restoreContentList(backup);
        assertEquals(2, restored.size());
        assertNotSame(text, restored.get(0));
        assertEquals("bold", restored.get(0).getText());
        assertEquals(SpenTextSpan.TYPE_BOLD, restored.get(0).getSpan().get(0).getType());
        assertEquals("/memo/voice.m4a", ((SpenContentVoice) restored.get(1)).getAttachedFile());
        // Restoring does not add items to the doc: it still holds two.
        assertEquals(2, doc.getContentCount());
        doc.close();
    }

    @Test
    public void searchDataIsKeptThroughSaveAndReopen() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        SpenSDoc.SearchData data = new SpenSDoc.SearchData();
        data.text = "milk";
        data.rect = new Rect(10, 20, 110, 60);
        data.pageWidth = 800;
        data.customData = new HashMap<>();
        // The custom map is stored too; its content type entry is read back after reopening.
        data.customData.put(SpenSDoc.SearchData.CONTENT_TYPE, SpenSDoc.SearchData.CONTENT_TYPE_STROKE);
        doc.setSearchData(new ArrayList<>(Arrays.asList(data)));

        doc = saveAndReopen(doc);
        SpenSDoc.SearchData read = doc.getSearchData().get(0);
        assertEquals("milk", read.text);
        assertEquals(new Rect(10, 20, 110, 60), read.rect);
        assertEquals(800, read.pageWidth);
        assertEquals(SpenSDoc.SearchData.CONTENT_TYPE_STROKE, read.customData.get(SpenSDoc.SearchData.CONTENT_TYPE));
        doc.close();
    }

    @Test
    public void aNewVoiceNameIsOneNoItemUses() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        doc.appendContent(voice("/memo/voice.m4a"));

        // Only voice.m4a is in use, so memo.m4a is free and returned unchanged.
        assertFalse(doc.findVoiceName("memo.m4a"));
        assertEquals("memo.m4a", doc.getNewVoiceName("memo.m4a"));
        doc.close();
    }

    @Test
    public void aVoiceNameAlreadyUsedGetsANumber() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        doc.appendContent(voice("/memo/voice.m4a"));
        doc.appendContent(voice("/memo/voice_1.m4a"));

        // Items hold full paths, yet the bare name is found. With voice.m4a and voice_1.m4a taken,
        // the new name is voice_2.m4a in the same directory.
        assertTrue(doc.findVoiceName("voice.m4a"));
        assertEquals("/memo/voice_2.m4a", doc.getNewVoiceName("/memo/voice.m4a"));
        doc.close();
    }

    @Test(expected = IOException.class)
    public void bindingAMissingFileIsAnIOException() throws Exception {
        // A path with no file behind it is refused with IOException rather than bound.
        new SpenSDoc(context, path, null, 0).bindFile(new File(context.getFilesDir(), "gone.txt").getPath());
    }

    @Test
    public void aFileBoundTwiceIsLetGoAfterTwoReleasesByIdOrPath() throws Exception {
        SpenSDoc doc = new SpenSDoc(context, path, null, 0);
        String source = writeFile("list.txt", "eggs");
        int id = doc.bindFile(source);
        // Binding again by id returns the same id and adds a second hold on the file.
        assertEquals(id, doc.bindFile(id));

        doc.releaseFile(id);
        // Read between the releases: after the first one a hold remains, so the path is still
        // known; the second release, by path, deletes the kept copy.
        String bound = doc.getBoundFilePath(id);
        doc.releaseFile(source);
        assertFalse(new File(bound).exists());
        try {
            // With no holds left, releasing by path throws IOException and releasing by id throws
            // IllegalArgumentException.
            doc.releaseFile(source);
            fail("a released path was released again");
        } catch (IOException expected) {
        }
        try {
            doc.releaseFile(id);
            fail("a released id was released again");
        } catch (IllegalArgumentException expected) {
        }
        doc.close();
    }

    @Test(expected = IOException.class)
    public void restoringAMissingBackupIsAnIOException() throws Exception {
        // A backup path with no file behind it throws IOException.
        new SpenSDoc(context, path, null, 0).restoreContentList(new File(context.getFilesDir(), "none.bak").getPath());
    }
}
