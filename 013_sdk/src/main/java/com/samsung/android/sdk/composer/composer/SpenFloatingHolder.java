/*
 * Keeps what the composer needs about one floating holder: the native handle, its content, the
 * view that stands in for it, and its last size. setSize raises a change flag that
 * clearSizeChanged resets, and close detaches the view and resets the handle to 0.
 */
package com.samsung.android.sdk.composer.composer;

import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.composer.document.SpenContentBase;

/**
 * One native holder shown through a floating view: the holder id, its content, the view and the
 * size it was last given.
 */
class SpenFloatingHolder {
    private long mHolder;
    private SpenContentBase mContent;
    private View mView;
    private int mWidth;
    private int mHeight;
    private boolean mSizeChanged = false;

    SpenFloatingHolder(long holder, SpenContentBase content) {
        mHolder = holder;
        mContent = content;
    }

    long getHolder() {
        return mHolder;
    }

    View getView() {
        return mView;
    }

    void setView(View view) {
        mView = view;
    }

    void setSize(int width, int height) {
        // The flag is only raised here, never lowered: 0x0 on a fresh holder leaves it false,
        // while 100x50 followed by 100x60 sets it, and it stays set until clearSizeChanged.
        if (width != mWidth || height != mHeight) {
            mSizeChanged = true;
        }
        mWidth = width;
        mHeight = height;
    }

    void clearSizeChanged() {
        mSizeChanged = false;
    }

    /**
     * Takes the view out of its parent and forgets the holder.
     */
    void close() {
        // The view is removed only when its parent is a ViewGroup; a detached view is simply
        // dropped.
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
        mContent = null;
        mHolder = 0;
    }
}
