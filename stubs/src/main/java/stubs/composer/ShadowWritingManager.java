package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.writing.WritingManager;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashMap;

/**
 * Stand-in for the composer's native writing engine (absent here): it writes on the first page of
 * the pen note of the handwriting item that the composer view has in focus, and its undo and redo
 * are that page's history. When a text object on that page gains or loses focus (see
 * ShadowSpenComposerView), it tells the writing manager, as the engine does.
 */
@Implements(value = WritingManager.class, isInAndroidSdk = false)
public class ShadowWritingManager {
    private static final HashMap<Long, WritingManager> MANAGERS = new HashMap<>();

    @Implementation
    protected static void Native_init(WritingManager manager, long handle) {
        MANAGERS.put(handle, manager);
    }

    @Implementation
    protected static void Native_finalize(long handle) {
        MANAGERS.remove(handle);
    }

    /** The engine's report that a text object on the page gained or lost focus. */
    static void textBoxFocusChanged(long handle, SpenObjectShape object, boolean gainFocus) {
        WritingManager manager = MANAGERS.get(handle);
        if (manager != null) {
            ReflectionHelpers.callInstanceMethod(manager, "onTextBoxFocusChanged",
                    ClassParameter.from(SpenObjectShape.class, object), ClassParameter.from(boolean.class, gainFocus));
        }
    }

    @Implementation
    protected static SpenPageDoc Native_getPageDoc(long handle) {
        ShadowSpenComposerView.Canvas canvas = ShadowSpenComposerView.ofWriting(handle);
        if (canvas == null || !(canvas.focus instanceof SpenContentHandWriting)) {
            return null;
        }
        SpenNoteDoc note = ((SpenContentHandWriting) canvas.focus).getNoteDoc();
        return note == null || note.getPageCount() == 0 ? null : note.getPage(0);
    }

    @Implementation
    protected static void Native_appendTextObject(long handle, String text) {
        SpenPageDoc page = Native_getPageDoc(handle);
        if (page != null) {
            page.appendObject(new SpenObjectTextBox(text));
        }
    }

    @Implementation
    protected static void Native_appendImageObject(long handle, String filepath) {
        SpenPageDoc page = Native_getPageDoc(handle);
        if (page != null) {
            SpenObjectImage image = new SpenObjectImage();
            image.setImage(filepath);
            page.appendObject(image);
        }
    }

    @Implementation
    protected static void Native_undo(long handle) {
        SpenPageDoc page = Native_getPageDoc(handle);
        if (page != null && page.isUndoable()) {
            page.undo();
        }
    }

    @Implementation
    protected static void Native_redo(long handle) {
        SpenPageDoc page = Native_getPageDoc(handle);
        if (page != null && page.isRedoable()) {
            page.redo();
        }
    }

    @Implementation
    protected static boolean Native_isUndoable(long handle) {
        SpenPageDoc page = Native_getPageDoc(handle);
        return page != null && page.isUndoable();
    }

    @Implementation
    protected static boolean Native_isRedoable(long handle) {
        SpenPageDoc page = Native_getPageDoc(handle);
        return page != null && page.isRedoable();
    }
}
