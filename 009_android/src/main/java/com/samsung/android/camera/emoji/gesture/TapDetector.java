package com.samsung.android.camera.emoji.gesture;

import android.view.MotionEvent;

public class TapDetector extends AbsGestureDetector {

	private float downX = 0, downY = 0;
	private int pointerId;

	public TapDetector(float density) {
		dp_factor_ = 160f / density;
	}

	@Override
	public int Detect(MotionEvent motion_event) {
		int actionCode = motion_event.getAction();

		switch (actionCode & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pointerId = motion_event.getPointerId(0);
			downX = motion_event.getX(0);
			downY = motion_event.getY(0);
			break;
		case MotionEvent.ACTION_UP:
			// A tap needs the same pointer that went down, released within TAP_TIMEOUT of
			// getDownTime(); the event times are in ms, the timeout in ns.
			if (((motion_event.getEventTime() - motion_event.getDownTime()) * 1000000L <= TAP_TIMEOUT) && pointerId == motion_event.getPointerId(0)) {
				float diffX = motion_event.getX(0) - downX;
				float diffY = motion_event.getY(0) - downY;
				// For example, density 2.0 gives dp_factor_ 80, so the squared limit is 8*8*80 =
				// 5120, about 71.6 px.
				if ((diffX * diffX + diffY * diffY) < (TOUCH_SLOP * TOUCH_SLOP * dp_factor_)) {
					return GESTURE_STATE_ACTION;
				}
			}
			break;
		}
		return GESTURE_STATE_NONE;
	}

}
