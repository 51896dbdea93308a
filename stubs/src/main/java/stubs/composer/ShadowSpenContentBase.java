/*
 * Keeps a content item's text, spans, task fields, item height, state and changed flag in plain
 * Java fields, so the SDK class's native methods read and write these fields instead. The text and
 * span setters mark the item changed; the thumbnail, task, height and state setters leave the flag
 * alone. Failures go through fail, which records the error code with ShadowSpenError and returns
 * false. The kind shadows build on copy, on the object-rect and pen-note helpers, and on the
 * write/read pair. That pair must read fields back in the order they were written, with a presence
 * boolean before each nullable string, file or rect.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the composer engine's content item (native, absent here): keeps the item's text,
 * spans, task and layout values in Java, and writes them into the document's file (a text item's
 * spans with ShadowSpenContentText).
 */
@Implements(value = SpenContentBase.class, isInAndroidSdk = false)
public class ShadowSpenContentBase {
    @RealObject
    private SpenContentBase realObject;
    String text = "";
    final ArrayList<SpenTextSpan> spans = new ArrayList<>();
    private String thumbnailPath;
    private int taskId;
    private int taskStyle;
    private int itemHeight;
    private int state;
    private int taskNumber;
    boolean changed;
    /** The drawn kinds' (handwriting, drawing, PDF) object rect, and the pen note of those that hold one. */
    RectF objectRect;
    SpenNoteDoc noteDoc;

    @Implementation
    protected int ContentBase_getType() {
        return ReflectionHelpers.getField(realObject, "mType");
    }

    @Implementation
    protected boolean ContentBase_setText(String value) {
        text = value == null ? "" : value;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentBase_getText() {
        return text;
    }

    @Implementation
    protected int ContentBase_getLength() {
        return text.length();
    }

    @Implementation
    protected boolean ContentBase_setThumbnailPath(String path) {
        thumbnailPath = path;
        return true;
    }

    @Implementation
    protected String ContentBase_getThumbnailPath() {
        return thumbnailPath;
    }

    @Implementation
    protected boolean ContentBase_setTaskId(int id) {
        taskId = id;
        return true;
    }

    @Implementation
    protected int ContentBase_getTaskId() {
        return taskId;
    }

    @Implementation
    protected boolean ContentBase_setTaskStyle(int style) {
        taskStyle = style;
        return true;
    }

    @Implementation
    protected int ContentBase_getTaskStyle() {
        return taskStyle;
    }

    @Implementation
    protected boolean ContentBase_setItemHeight(int height) {
        itemHeight = height;
        return true;
    }

    @Implementation
    protected int ContentBase_getItemHeight() {
        return itemHeight;
    }

    @Implementation
    protected boolean ContentBase_setState(int value) {
        state = value;
        return true;
    }

    @Implementation
    protected int ContentBase_getState() {
        return state;
    }

    @Implementation
    protected boolean ContentBase_setTaskNumber(int number) {
        taskNumber = number;
        return true;
    }

    @Implementation
    protected int ContentBase_getTaskNumber() {
        return taskNumber;
    }

    /** What the base item holds, for the copy natives of the kinds. */
    void copy(ShadowSpenContentBase source) {
        text = source.text;
        spans.clear();
        spans.addAll(source.spans);
        thumbnailPath = source.thumbnailPath;
        taskId = source.taskId;
        taskStyle = source.taskStyle;
        itemHeight = source.itemHeight;
        state = source.state;
        taskNumber = source.taskNumber;
        objectRect = source.objectRect == null ? null : new RectF(source.objectRect);
        changed = true;
    }

    boolean setObjectRect(RectF rect) {
        if (rect == null) {
            return fail(SpenError.E_INVALID_ARG);
        }
        objectRect = new RectF(rect);
        changed = true;
        return true;
    }

    RectF getObjectRect() {
        return objectRect == null ? null : new RectF(objectRect);
    }

    /** A new pen note of width x height, one at a time. */
    SpenNoteDoc createNoteDoc(int width, int height) {
        if (noteDoc != null) {
            fail(SpenError.E_ALREADY);
            return null;
        }
        try {
            noteDoc = new SpenNoteDoc(RuntimeEnvironment.getApplication(), width, height);
        } catch (IOException e) {
            fail(SpenError.E_IO);
            return null;
        }
        changed = true;
        return noteDoc;
    }

    boolean deleteNoteDoc() {
        if (noteDoc == null) {
            return fail(SpenError.E_INVALID_STATE);
        }
        noteDoc.discard();
        noteDoc = null;
        changed = true;
        return true;
    }

    /** Saves the pen note into the note file at path; a kind that wraps it saves through its wrapper. */
    void saveNoteDoc(String path) throws IOException {
        noteDoc.save(path);
    }

    /** Writes the pen note (width, then the bytes of the note file it saves) into the document's file. */
    void writeNoteDoc(DataOutputStream out, File dir) throws IOException {
        out.writeBoolean(noteDoc != null);
        if (noteDoc != null) {
            File note = File.createTempFile("note", ".spd", dir);
            try {
                saveNoteDoc(note.getPath());
                byte[] bytes = Files.readAllBytes(note.toPath());
                out.writeInt(noteDoc.getWidth());
                out.writeInt(bytes.length);
                out.write(bytes);
            } finally {
                note.delete();
            }
        }
    }

    void readNoteDoc(DataInputStream in, File dir) throws Exception {
        if (in.readBoolean()) {
            int width = in.readInt();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            File note = File.createTempFile("note", ".spd", dir);
            try {
                Files.write(note.toPath(), bytes);
                noteDoc = new SpenNoteDoc(RuntimeEnvironment.getApplication(), note.getPath(), width,
                        SpenNoteDoc.MODE_WRITABLE);
            } finally {
                note.delete();
            }
        }
    }

    @Implementation
    protected boolean ContentBase_isChanged() {
        return changed;
    }

    @Implementation
    protected void ContentBase_clearChangedFlag() {
        changed = false;
    }

    @Implementation
    protected boolean ContentBase_setSpan(ArrayList<SpenTextSpan> list) {
        spans.clear();
        if (list != null) {
            spans.addAll(list);
        }
        changed = true;
        return true;
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentBase_getSpan() {
        return new ArrayList<>(spans);
    }

    /** Spans that touch [start, end]; with start == end, the spans over that index. */
    @Implementation
    protected ArrayList<SpenTextSpan> ContentBase_findSpan(int start, int end) {
        ArrayList<SpenTextSpan> found = new ArrayList<>();
        for (SpenTextSpan span : spans) {
            if (span.getStart() <= end && start <= span.getEnd()) {
                found.add(span);
            }
        }
        return found;
    }

    @Implementation
    protected boolean ContentBase_removeSpan(SpenTextSpan span) {
        changed = true;
        return spans.remove(span) || fail(SpenError.E_INVALID_ARG);
    }

    @Implementation
    protected boolean ContentBase_appendSpan(SpenTextSpan span) {
        if (span == null) {
            return fail(SpenError.E_INVALID_ARG);
        }
        spans.add(span);
        changed = true;
        return true;
    }

    @Implementation
    protected void ContentBase_finalize() {
    }

    /**
     * Writes what callers set on the item into the document's file; read takes it back. dir is the
     * document engine's working folder.
     */
    void write(DataOutputStream out, File dir) throws IOException {
        out.writeUTF(text);
        writeString(out, thumbnailPath);
        out.writeInt(taskId);
        out.writeInt(taskStyle);
        out.writeInt(itemHeight);
        out.writeInt(state);
        out.writeInt(taskNumber);
    }

    void read(DataInputStream in, File dir) throws Exception {
        text = in.readUTF();
        thumbnailPath = readString(in);
        taskId = in.readInt();
        taskStyle = in.readInt();
        itemHeight = in.readInt();
        state = in.readInt();
        taskNumber = in.readInt();
    }

    static void writeString(DataOutputStream out, String value) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeUTF(value);
        }
    }

    static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    /** Writes the file at path (name and bytes) into the document's file; readFile puts it back in dir. */
    static void writeFile(DataOutputStream out, String path) throws IOException {
        out.writeBoolean(path != null);
        if (path != null) {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            out.writeUTF(new File(path).getName());
            out.writeInt(bytes.length);
            out.write(bytes);
        }
    }

    /** The path of the file's copy, in a folder of its own under dir. */
    static String readFile(DataInputStream in, File dir) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        File file = new File(Files.createTempDirectory(dir.toPath(), "item").toFile(), in.readUTF());
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        Files.write(file.toPath(), bytes);
        return file.getPath();
    }

    static void writeRect(DataOutputStream out, Rect rect) throws IOException {
        out.writeBoolean(rect != null);
        if (rect != null) {
            out.writeInt(rect.left);
            out.writeInt(rect.top);
            out.writeInt(rect.right);
            out.writeInt(rect.bottom);
        }
    }

    static Rect readRect(DataInputStream in) throws IOException {
        return in.readBoolean() ? new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt()) : null;
    }

    static void writeRectF(DataOutputStream out, RectF rect) throws IOException {
        out.writeBoolean(rect != null);
        if (rect != null) {
            out.writeFloat(rect.left);
            out.writeFloat(rect.top);
            out.writeFloat(rect.right);
            out.writeFloat(rect.bottom);
        }
    }

    static RectF readRectF(DataInputStream in) throws IOException {
        return in.readBoolean() ? new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()) : null;
    }

    static boolean fail(int errno) {
        ShadowSpenError.setError(errno);
        return false;
    }
}
