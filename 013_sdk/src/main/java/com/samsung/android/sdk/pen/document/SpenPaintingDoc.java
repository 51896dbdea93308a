/*
 * Keeps one ARGB_8888 bitmap of fixed size plus an undo stack and a redo stack of earlier bitmaps.
 * setImage pushes the current bitmap onto undo, empties redo and keeps a private mutable copy of
 * the new image. undo and redo move the current bitmap onto the other stack, take the top of their
 * own, and report the whole width x height rect. The first undo after construction brings back the
 * blank bitmap made in the constructor.
 */
package com.samsung.android.sdk.pen.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A painting: one bitmap of the given size that the painting view draws into. Each image set is
 * one history step; undo and redo give back the whole area to redraw.
 */
public class SpenPaintingDoc {
    public static class HistoryUpdateInfo {
        public Rect rect;

        HistoryUpdateInfo(Rect rect) {
            this.rect = rect;
        }
    }

    private final int mWidth;
    private final int mHeight;
    private Bitmap mImage;
    private boolean mValid = true;
    private final ArrayList<Bitmap> mUndo = new ArrayList<Bitmap>();
    private final ArrayList<Bitmap> mRedo = new ArrayList<Bitmap>();

    public SpenPaintingDoc(Context context, int width, int height) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("width or height is invalid.");
        }
        mWidth = width;
        mHeight = height;
        mImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isValid() {
        return mValid;
    }

    /**
     * Returns the held bitmap itself, not a copy, so drawing into it changes the document without
     * adding a history step.
     */
    public Bitmap getImage() {
        return mImage;
    }

    public void setImage(Bitmap image) {
        mUndo.add(mImage);
        mRedo.clear();
        mImage = image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public boolean isUndoable() {
        return !mUndo.isEmpty();
    }

    public boolean isRedoable() {
        return !mRedo.isEmpty();
    }

    /**
     * Precondition: isUndoable() must be true. On an empty undo stack, remove(-1) throws
     * IndexOutOfBoundsException after the current image has already been pushed onto redo.
     */
    public HistoryUpdateInfo[] undo() {
        mRedo.add(mImage);
        mImage = mUndo.remove(mUndo.size() - 1);
        return new HistoryUpdateInfo[] { new HistoryUpdateInfo(new Rect(0, 0, mWidth, mHeight)) };
    }

    /**
     * Mirror of undo; call it only when isRedoable() is true.
     */
    public HistoryUpdateInfo[] redo() {
        mUndo.add(mImage);
        mImage = mRedo.remove(mRedo.size() - 1);
        return new HistoryUpdateInfo[] { new HistoryUpdateInfo(new Rect(0, 0, mWidth, mHeight)) };
    }

    /**
     * Only marks the document invalid; the bitmaps and both stacks stay as they are.
     */
    public void close() {
        mValid = false;
    }
}
