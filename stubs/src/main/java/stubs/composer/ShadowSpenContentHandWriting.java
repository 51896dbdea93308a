package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Stand-in for the composer engine's handwriting item (native, absent here): it holds the pen
 * note document (the pen part's SpenNoteDoc) that the item draws, one at a time.
 */
@Implements(value = SpenContentHandWriting.class, isInAndroidSdk = false)
public class ShadowSpenContentHandWriting extends ShadowSpenContentBase {
    private SpenNoteDoc noteDoc;

    @Implementation
    protected SpenNoteDoc ContentHandWriting_createNoteDoc(String dir, int width, int height) {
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

    @Implementation
    protected SpenNoteDoc ContentHandWriting_getNoteDoc() {
        return noteDoc;
    }

    @Implementation
    protected boolean ContentHandWriting_deleteNoteDoc() {
        if (noteDoc == null) {
            return fail(SpenError.E_INVALID_STATE);
        }
        noteDoc.discard();
        noteDoc = null;
        changed = true;
        return true;
    }
}
