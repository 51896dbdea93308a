/*
 * A TextView that takes itself off the screen shortly after it appears. When attached to a window
 * it schedules its own removal one second later. Each hover event moves that removal to 200 ms
 * after the event. A nested Handler holds only a weak reference to the view and calls close() when
 * it fires. close() detaches the view from its parent and cancels any pending removal.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SpenFloatingTextView extends TextView {
    private static final String TAG = "SpenFloatingTextView";
    /**
     * Created on the first attach and reused on later attaches. close() sets it back to null, so
     * hover events after close() no longer schedule anything.
     */
    private RemoveHandler mRemoveHandler = null;

    /**
     * Closes the owning text view when run.
     */
    private static class RemoveHandler extends Handler implements Runnable {
        /**
         * A weak reference lets the view be garbage-collected even while a removal callback is
         * still queued.
         */
        private final WeakReference<SpenFloatingTextView> mTextView;

        /**
         * The no-argument Handler constructor binds to the Looper of the constructing thread, here
         * the UI thread that attaches the view.
         */
        RemoveHandler(final SpenFloatingTextView textView) {
            super();
            mTextView = new WeakReference<SpenFloatingTextView>(textView);
        }

        @Override
        public void run() {
            Log.d(TAG, "RemoveHandler run!!");
            if (mTextView == null) {
                return;
            }

            final SpenFloatingTextView textView = mTextView.get();
            if (textView == null) {
                return;
            }

            textView.close();
            // close() has already cancelled callbacks on this handler, so this second removal has
            // nothing left to cancel.
            removeCallbacks(this);
        }
    }

    public SpenFloatingTextView(final Context context) {
        super(context);
    }

    /**
     * close() Remove this view from the screen
     */
    public void close() {
        Log.d(TAG, "close()");
        final ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }

        if (mRemoveHandler != null) {
            mRemoveHandler.removeCallbacks(mRemoveHandler);
            mRemoveHandler = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow()");
        if (mRemoveHandler == null) {
            mRemoveHandler = new RemoveHandler(this);
        }
        // Cancelling first means a detach and reattach restarts the one-second timer rather than
        // queuing a second removal.
        mRemoveHandler.removeCallbacks(mRemoveHandler);
        mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis() + 1000);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        Log.d(TAG, "onDraw()");
    }

    @Override
    protected void onFocusChanged(final boolean gainFocus, final int direction,
            final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Log.d(TAG, "onFocusChanged() " + gainFocus);
    }

    @Override
    public boolean onHoverEvent(final MotionEvent event) {
        super.onHoverEvent(event);
        final int action = event.getAction();
        Log.d(TAG, "onHoverEvent() : " + action);
        if (mRemoveHandler != null) {
            mRemoveHandler.removeCallbacks(mRemoveHandler);
            // The hover deadline replaces the attach deadline, so it can shorten the wait. For
            // example, attached at t=0 the removal is due at 1000 ms; a hover at t=300 moves it to
            // 500 ms.
            mRemoveHandler.postAtTime(mRemoveHandler, SystemClock.uptimeMillis() + 200);
        }

        // The hover is always reported as unhandled, whatever the superclass returned.
        return false;
    }
}
