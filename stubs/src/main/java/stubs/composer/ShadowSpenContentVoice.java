/*
 * Keeps the voice item's four strings in fields and streams them after the base fields, with read
 * taking them in the order write puts them; only attaching a file rejects null and marks the item
 * changed.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentVoice;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the composer engine's voice item (native, absent here): the recorded file it
 * holds, its play time, hash code and bookmark.
 */
@Implements(value = SpenContentVoice.class, isInAndroidSdk = false)
public class ShadowSpenContentVoice extends ShadowSpenContentBase {
    private String attachedFile;
    private String playTime;
    private String hashCode;
    private String bookmarkId;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        writeString(out, attachedFile);
        writeString(out, playTime);
        writeString(out, hashCode);
        writeString(out, bookmarkId);
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        attachedFile = readString(in);
        playTime = readString(in);
        hashCode = readString(in);
        bookmarkId = readString(in);
    }

    @Implementation
    protected boolean ContentVoice_attachFile(String path) {
        if (path == null) {
            return fail(SpenError.E_INVALID_ARG);
        }
        attachedFile = path;
        changed = true;
        return true;
    }

    @Implementation
    protected String ContentVoice_getAttachedFile() {
        return attachedFile;
    }

    @Implementation
    protected boolean ContentVoice_setPlayTime(String time) {
        playTime = time;
        return true;
    }

    @Implementation
    protected String ContentVoice_getPlayTime() {
        return playTime;
    }

    @Implementation
    protected boolean ContentVoice_setHashCode(String code) {
        hashCode = code;
        return true;
    }

    @Implementation
    protected String ContentVoice_getHashCode() {
        return hashCode;
    }

    @Implementation
    protected boolean ContentVoice_setBookmarkID(String id) {
        bookmarkId = id;
        return true;
    }

    @Implementation
    protected String ContentVoice_getBookmarkID() {
        return bookmarkId;
    }
}
