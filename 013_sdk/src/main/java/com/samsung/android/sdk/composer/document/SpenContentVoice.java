package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentVoice extends SpenContentBase {
    /**
     * Error 19 becomes a SpenAlreadyClosedException naming this object. Every other code is passed
     * on to SpenError.ThrowUncheckedException.
     */
    private void throwUncheckedException(int errno) {
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenContentVoice(" + SpenContentVoice.this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errno);
        }
    }

    /**
     * Initialize SpenContentVoice.
     */
    public SpenContentVoice() {
        // Type 7 marks voice content. copy() accepts only sources whose getType() returns the same
        // value, so the two must change together.
        super(TYPE_VOICE);
    }

    /**
     * Set playing time
     * @param time playing time
     */
    public void setPlayTime(String time) {
        boolean rnt = ContentVoice_setPlayTime(time);
        // A false result is turned into an exception for the error code the native layer last
        // recorded. The other setters follow the same rule.
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    /**
     * Gets playing time
     * @return the playing time
     */
    public String getPlayTime() {
        // Getters return the native value directly and never consult SpenError.
        return ContentVoice_getPlayTime();
    }

    /**
     * Set the hash code, which is being used to compare voice.
     * @param code hash code
     */
    public void setHashCode(String code) {
        boolean rnt = ContentVoice_setHashCode(code);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    /**
     * Get the hash code, which is being used to compare voice.
     * @return the hash code
     */
    public String getHashCode() {
        return ContentVoice_getHashCode();
    }

    /**
     * Set the bookmark id.
     * @param id bookmark id
     */
    public void setBookmarkID(String id) {
        boolean rnt = ContentVoice_setBookmarkID(id);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    /**
     * Gets bookmark id
     * @return the bookmark id
     */
    public String getBookmarkID() {
        return ContentVoice_getBookmarkID();
    }

    /**
     * Attach a voice file by copying it into the object
     *
     * @param path
     *        The full path of the external file to be attached
     */
    public void attachFile(String path) {
        // The file is copied into the object, so the path passed in is not kept as the attachment.
        boolean rnt = ContentVoice_attachFile(path);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }
    /**
     * Returns the native result as is. Unlike attachFile(), no error code is checked.
     */
    public String getAttachedFile() {
        return ContentVoice_getAttachedFile();
    }

    /**
     * Copies SpenContentVoice object by gets SpenContentVoice which is same type.
     * @param source is the instance has same type of this object.
     */
    @Override
    public void copy(SpenContentBase source) {
        // Null sources and sources of any other content type are rejected with error 7 before the
        // native copy runs.
        if (source == null || source.getType() != 7) {
            SpenError.ThrowUncheckedException(7);
        }
        boolean rnt = ContentVoice_copy(source);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    // Native functions
    private native boolean ContentVoice_init();
    private native boolean ContentVoice_setPlayTime(String time);
    private native String ContentVoice_getPlayTime();
    private native boolean ContentVoice_setHashCode(String code);
    private native String ContentVoice_getHashCode();
    private native boolean ContentVoice_setBookmarkID(String id);
    private native String ContentVoice_getBookmarkID();
    private native boolean ContentVoice_attachFile(String path);
    private native String ContentVoice_getAttachedFile();
    private native boolean ContentVoice_copy(SpenContentBase source);
}
