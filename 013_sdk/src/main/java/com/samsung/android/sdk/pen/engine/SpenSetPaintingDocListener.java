/*
 * One callback returning nothing; it receives the painting document once setting completes.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenPaintingDoc;

/**
 * Hears a painting document set on a canvas.
 */
public interface SpenSetPaintingDocListener {
    void onCompleted(SpenPaintingDoc paintingDoc);
}
