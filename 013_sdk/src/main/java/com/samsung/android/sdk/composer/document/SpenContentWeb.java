package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

public class SpenContentWeb extends SpenContentBase {
    private void throwUncheckedException(int errno) {
        // Error 19 becomes a SpenAlreadyClosedException naming this object. Other codes go to
        // SpenError.ThrowUncheckedException.
        if (errno == 19) {
            throw new SpenAlreadyClosedException("SpenContentWeb(" + SpenContentWeb.this + ") is already closed");
        } else {
            SpenError.ThrowUncheckedException(errno);
        }
    }

    /**
     * Initialize SpenContentWeb.
     */
    public SpenContentWeb() {
        // Type 5 marks web content. copy() compares the source's getType() against this same
        // value, so both must change together.
        super(TYPE_WEB);
    }

    /**
     * Set title
     * @param title title to set
     */
    public void setTitle(String title) {
        boolean rnt = ContentWeb_setTitle(title);
        // A false result is turned into an exception for the error code the native layer last
        // recorded. The other setters here do the same.
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    /**
     * Get title
     * @return the title
     */
    public String getTitle() {
        return ContentWeb_getTitle();
    }

    /**
     * Set body
     * @param body body to set
     */
    public void setBody(String body) {
        boolean rnt = ContentWeb_setBody(body);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    /**
     * Get body
     * @return the body
     */
    public String getBody() {
        return ContentWeb_getBody();
    }

    /**
     * Set URL
     * @param uri URL to set
     */
    public void setUri(String uri) {
        boolean rnt = ContentWeb_setUri(uri);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    /**
     * Get URL
     * @return the URI
     */
    public String getUri() {
        return ContentWeb_getUri();
    }

    /**
     * Set image type id
     * @param typeId image type id to set
     */
    public void setImageTypeId(int typeId) {
        boolean rnt = ContentWeb_setImageTypeId(typeId);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    /**
     * Get image type id
     * @return the image type id
     */
    public int getImageTypeId() {
        // The value comes straight from native code. No failure value is checked.
        return ContentWeb_getImageTypeId();
    }

    /**
     * Copies SpenContentWeb object by gets SpenContentWeb which is same type.
     * @param source is the instance has same type of this object.
     */
    @Override
    public void copy(SpenContentBase source) {
        // Null sources and sources of any other content type are rejected with error 7 before the
        // native copy is attempted.
        if (source == null || source.getType() != 5) {
            SpenError.ThrowUncheckedException(7);
        }
        boolean rnt = ContentWeb_copy(source);
        if (!rnt) { throwUncheckedException(SpenError.getError()); }
    }

    // Native functions
    private native boolean ContentWeb_init();
    private native boolean ContentWeb_setTitle(String title);
    private native String ContentWeb_getTitle();
    private native boolean ContentWeb_setBody(String body);
    private native String ContentWeb_getBody();
    private native boolean ContentWeb_setUri(String uri);
    private native String ContentWeb_getUri();
    private native boolean ContentWeb_setImageTypeId(int typeId);
    private native int ContentWeb_getImageTypeId();
    private native boolean ContentWeb_copy(SpenContentBase source);
}
