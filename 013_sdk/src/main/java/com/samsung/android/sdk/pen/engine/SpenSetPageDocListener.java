/*
 * One callback returning nothing; it receives the page document once setting completes.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * Hears a page document set on a canvas.
 */
public interface SpenSetPageDocListener {
    void onCompleted(SpenPageDoc pageDoc);
}
