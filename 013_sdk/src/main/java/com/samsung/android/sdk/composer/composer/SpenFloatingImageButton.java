/*
 * An ImageButton that removes itself from its parent shortly after it appears, unless hovered by a
 * mouse. On attach it schedules RemoveHandler to call close() after 1000 ms. A non-mouse hover
 * moves removal to 200 ms after that event, and a mouse hover cancels it. Touch and hover events
 * reach super but are always reported as not consumed.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;

public class SpenFloatingImageButton extends ImageButton {
	private static final String TAG = "SpenFloatingImageButton";

	/**
	 * Null before the first attach and after close() or a mouse hover. While it is null, no
	 * removal is pending.
	 */
	private RemoveHandler mRemoveHandler;

	public SpenFloatingImageButton(Context context) {
		super(context);
	}

	public void close() {
		Log.d(TAG, "close()");
		ViewGroup parent = (ViewGroup) getParent();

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

		// Clears any earlier pending run so that attaching again leaves only one.
		mRemoveHandler.removeCallbacks(mRemoveHandler);
		mRemoveHandler.postAtTime(mRemoveHandler, (SystemClock.uptimeMillis() + 1000));
	}

	@Override
	public boolean onHoverEvent(MotionEvent event) {
		super.onHoverEvent(event);
		int toolType = event.getToolType(0);
		int action = event.getAction();

		Log.d(TAG, "onHoverEvent() : toolType : " + toolType + ", action : " + action);
		if (toolType == MotionEvent.TOOL_TYPE_MOUSE) {
			// Cancels removal for good on this handler. A later attach creates a new one.
			if (mRemoveHandler != null) {
				mRemoveHandler.removeCallbacks(mRemoveHandler);
				mRemoveHandler = null;
			}
		} else {
			if (mRemoveHandler != null) {
				mRemoveHandler.removeCallbacks(mRemoveHandler);
				mRemoveHandler.postAtTime(mRemoveHandler, (SystemClock.uptimeMillis() + 200));
			}
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return false;
	}

	/**
	 * Holds the button weakly, so a pending removal does not keep a discarded button alive. It is
	 * built in onAttachedToWindow and so uses that thread's looper.
	 */
	private static class RemoveHandler extends Handler implements Runnable {
		private final WeakReference<SpenFloatingImageButton> mImageButton;

		RemoveHandler(SpenFloatingImageButton imageButton) {
			mImageButton = new WeakReference<SpenFloatingImageButton>(imageButton);
		}

		@Override
		public void run() {
			Log.d("SpenFloatingImageButton", "RemoveHandler run!!");
			if (mImageButton == null)
				return;

			SpenFloatingImageButton imageButton = mImageButton.get();

			if (imageButton == null)
				return;

			// close() also cancels and drops the handler; removeCallbacks then clears any run
			// posted again meanwhile.
			imageButton.close();
			removeCallbacks(this);
		}
	}

}
