/*
 * Drives a native draw loop that renders either through an HWUI functor tied to a View (HWUI_TYPE)
 * or into a SurfaceHolder surface (SURFACE_TYPE), passing surface callbacks on to native code.
 * init creates the loop, and for HWUI also a functor and a SpenHwuiHandler, then gives these and
 * this object to Native_construct. The functor can outlive the loop: close() destroys it only if
 * the view is already detached, and otherwise onViewDetachedFromWindow destroys it later.
 */
package com.samsung.android.sdk.composer.composer;

import android.annotation.TargetApi;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

public class SpenDrawLoop implements SurfaceHolder.Callback {
	public final static int HWUI_TYPE = 0;
	public final static int SURFACE_TYPE = 1;

	private long nativeDrawLoop = 0;

	private final int mType;
	private View mParent = null;

	private long mNativeHwuiFunctor = 0;
	private SpenHwuiHandler mHwuiHandler = null;
	/**
	 * Thread that built the loop, used by requestInvalidate to choose between invalidate and
	 * postInvalidateDelayed.
	 */
	private long mThreadId = 0;

	public SpenDrawLoop(int type, View parent) {
		mType = type;

		mParent = parent;
		init();
	}

	private void init() {
		// The functor needs this handle, and Native_construct needs both, so the order matters.
		// For SURFACE_TYPE the handler passed is null.
		nativeDrawLoop = Native_init(mType);
		mThreadId = Thread.currentThread().getId();

		if (mType == HWUI_TYPE) {
			mNativeHwuiFunctor = Native_createHwuiFunctor(nativeDrawLoop);
			mHwuiHandler = new SpenHwuiHandler();
			mHwuiHandler.construct(mParent, mNativeHwuiFunctor);
		}

		Native_construct(nativeDrawLoop, this, mHwuiHandler);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void close() {
		if (nativeDrawLoop != 0) {
			Native_finalize(nativeDrawLoop, mNativeHwuiFunctor);
			nativeDrawLoop = 0;

			// While the view is still attached, the functor is kept and later freed in
			// onViewDetachedFromWindow, which checks for nativeDrawLoop being 0.
			if (mNativeHwuiFunctor != 0 && !mParent.isAttachedToWindow()) {
				postDestroyHwuiFunctor(mNativeHwuiFunctor);
				mNativeHwuiFunctor = 0;
			}
		}

		mParent = null;
		if (mHwuiHandler != null) mHwuiHandler.close();
		mHwuiHandler = null;
	}

	public void onViewDetachedFromWindow() {
		if (nativeDrawLoop == 0 && mNativeHwuiFunctor != 0) {
			postDestroyHwuiFunctor(mNativeHwuiFunctor);
			mNativeHwuiFunctor = 0;
		}
	}

	/**
	 * Destruction is posted to the main looper instead of running on the calling thread.
	 */
	private void postDestroyHwuiFunctor(final long nativeFunctor) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Native_destroyHwuiFunctor(nativeFunctor);
			}
		});
	}

	/**
	 * Only HWUI type has a handler. After close() the handler is null, so nothing runs.
	 */
	public void onDraw(Canvas canvas) {
		if (mHwuiHandler != null) {
			if (nativeDrawLoop != 0) Native_onDraw(nativeDrawLoop);
			mHwuiHandler.setGLDrawCallback(canvas);
		}
	}

	private void requestInvalidate(int delayed) {
		if (mParent == null) return;

		// On the creating thread with no delay, invalidates immediately.
		if (mThreadId == Thread.currentThread().getId() && delayed == 0) {
			mParent.invalidate();
		} else {
			// Calls from other threads, or with a delay in milliseconds, go through
			// postInvalidateDelayed, which may be called from any thread.
			mParent.postInvalidateDelayed(delayed);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Native_surfaceChanged(nativeDrawLoop, holder.getSurface(), width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Native_surfaceCreated(nativeDrawLoop, holder.getSurface());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Native_surfaceDestroyed(nativeDrawLoop);
	}

	private static native long Native_init(int type);

	private static native boolean Native_construct(long nativeDrawLoop, SpenDrawLoop drawLoop, SpenHwuiHandler hwuiHandler);

	private static native void Native_finalize(long nativeDrawLoop, long nativeFunctor);

	private static native long Native_createHwuiFunctor(long nativeDrawLoop);

	private static native void Native_destroyHwuiFunctor(long nativeFunctor);

	private static native void Native_onDraw(long nativeDrawLoop);

	private static native boolean Native_surfaceCreated(long nativeDrawLoop, Surface surface);

	private static native void Native_surfaceDestroyed(long nativeDrawLoop);

	private static native boolean Native_surfaceChanged(long nativeDrawLoop, Surface surface, int width, int height);
}
