/*
 * Keeps each existing file's lock signature in a static in-memory map: locking a file fails if it
 * is already locked or the signature is null, and unlocking needs the same signature.
 */
package stubs.handwriting;

import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.composer.ShadowSpenError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the pen engine's note-file signature lock (natives of SpenNoteFileSignature, a
 * native host that can't be had): it keeps, for each existing file, the signature model the file
 * was locked with, in memory. Unlocking needs that same model. A missing file is an I/O error.
 */
@Implements(className = "com.samsung.android.sdk.pen.document.SpenNoteFileSignature", isInAndroidSdk = false)
public class ShadowSpenNoteFileSignature {
    private static final Map<String, String> locks = new HashMap<>();

    @Implementation
    protected static synchronized boolean NoteFileSignature_lock(String cachePath, String filePath, String signature) {
        if (!new File(filePath).isFile()) {
            ShadowSpenError.setError(SpenError.E_IO);
            return false;
        }
        if (signature == null || locks.containsKey(filePath)) {
            return false;
        }
        locks.put(filePath, signature);
        return true;
    }

    @Implementation
    protected static synchronized boolean NoteFileSignature_unlock(String cachePath, String filePath, String signature) {
        if (signature == null || !signature.equals(locks.get(filePath))) {
            return false;
        }
        locks.remove(filePath);
        return true;
    }

    @Implementation
    protected static synchronized boolean NoteFileSignature_isLocked(String filePath) {
        return locks.containsKey(filePath);
    }

    @Implementation
    protected static synchronized String NoteFileSignature_getSignatureData(String cachePath, String filePath) {
        return locks.get(filePath);
    }
}
