/*
 * Painting canvas subclass that adds only a static check, answered by native code, of whether
 * hardware rendering is available; all painting is inherited unchanged.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.view.View;

/**
 * The painting canvas drawn by the hardware renderer where the engine supports it
 * (isSupported); it paints as SpenInPaintingView does.
 */
class SpenHwuiInPaintingView extends SpenInPaintingView {
    SpenHwuiInPaintingView(Context context, View view) {
        super(context, view);
    }

    static boolean isSupported() {
        return Native_isSupported();
    }

    private static native boolean Native_isSupported();
}
