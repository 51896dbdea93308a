/*
 * Two callbacks, one for each outcome; both hand back the container the frame worked on.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;

/**
 * Hears the end of a stroke frame: completed with its type, or cancelled with a state code.
 */
public interface SpenStrokeFrameListener {
    void onCompleted(int type, SpenObjectContainer container);

    void onCanceled(int state, SpenObjectContainer container);
}
