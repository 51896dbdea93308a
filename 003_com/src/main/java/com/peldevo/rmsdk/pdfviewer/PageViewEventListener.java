/*
 * Implementers hear when each of the four page edges becomes visible or hidden, when scale or pan
 * changes, and about single taps passed on as unhandled.
 */
package com.peldevo.rmsdk.pdfviewer;

import android.view.MotionEvent;

// Callback interface for events reported by the PageView
public interface PageViewEventListener {
    public void onPageLeftEdgeVisible(boolean visible);
    public void onPageRightEdgeVisible(boolean visible);
    public void onPageTopEdgeVisible(boolean visible);
    public void onPageBottomEdgeVisible(boolean visible);
    public void onScaleChanged(float currentScale);
    public void onPanChanged(float x, float y);
    public boolean onUnhandledSingleTap(MotionEvent event);
};
