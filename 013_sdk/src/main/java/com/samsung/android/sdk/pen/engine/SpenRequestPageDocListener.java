package com.samsung.android.sdk.pen.engine;

/**
 * Registered on canvases that request page documents.
 */
public interface SpenRequestPageDocListener {
}
