/*
 * Base for the touch gesture detectors; each subclass consumes MotionEvents in Detect and returns
 * a GESTURE_STATE_* code, using the shared timeout, slop and dp_factor_ values.
 */
package com.samsung.android.camera.emoji.gesture;

import android.view.MotionEvent;

abstract class AbsGestureDetector {

	public static final int DOUBLE_TAP_TIMEOUT = 300000000; // time * (10^-9), 300ms
	public static final int TAP_TIMEOUT = 180000000; // time * (10^-9), 180ms
	public static final int DOUBLE_TAP_SLOP = 100;
	public static final int TOUCH_SLOP = 8;
	/**
	 * START, MOVE and END are separate bits that callers test with masks; ACTION is 5, so it also
	 * carries the START bit.
	 */
	public static final int GESTURE_STATE_NONE = 0;
	public static final int GESTURE_STATE_START = 1;
	public static final int GESTURE_STATE_MOVE = 2;
	public static final int GESTURE_STATE_END = 4;
	public static final int GESTURE_STATE_ACTION = 5;

	protected float dp_factor_ = 1.0f;

	public AbsGestureDetector() {
	}

	public abstract int Detect(MotionEvent motion_event);	// returns one of the GESTURE_STATE_* values
}
