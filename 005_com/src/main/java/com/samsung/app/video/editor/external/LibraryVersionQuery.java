/*
 * Reports the editor library's version by returning the version constant from VideoEditor through
 * the implemented query interface.
 */
package com.samsung.app.video.editor.external;

public class LibraryVersionQuery implements com.samsung.android.util.LibraryVersionQuery {

    @Override
    public String getLibraryVersion() {
        return VideoEditor.VERSION;
    }

}
