/*
 * Recognises a double tap from single-pointer events. An inner TapDetector confirms each completed
 * tap, and that tap's time and position are stored on release. A later press that is close enough
 * in time and place returns GESTURE_STATE_ACTION.
 */
package com.samsung.android.camera.emoji.gesture;

import android.view.MotionEvent;

public class DoubletapDetector extends AbsGestureDetector {

	TapDetector tapDetector;
	double lastTapTime = 0.0;
	float lastTapX = 0.0f, lastTapY = 0.0f;

	public DoubletapDetector(float density) {
		dp_factor_ = 160f / density;
		tapDetector = new TapDetector(density);
	}

	@Override
	public int Detect(MotionEvent motion_event) {

		int pointerCount = motion_event.getPointerCount();
		// Multi-pointer events return before the TapDetector sees them, so it only tracks
		// single-finger presses and releases.
		if (pointerCount > 1) {
			return GESTURE_STATE_NONE;
		}
		boolean tapDetected = tapDetector.Detect(motion_event) != 0;

		int action = (motion_event.getAction() & MotionEvent.ACTION_MASK);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Event times are in ms and are scaled to ns; a press 250 ms after the stored tap
			// gives 250000000, which is within the 300000000 limit.
			if ((motion_event.getEventTime() - lastTapTime) * 1000000 <= DOUBLE_TAP_TIMEOUT) {
				float diffX = motion_event.getX(0) - lastTapX;
				float diffY = motion_event.getY(0) - lastTapY;
				// The squared distance is compared with the squared slop times dp_factor_; at
				// density 2.0 the factor is 80, so the limit is 800000, about 894 px.
				if ((diffX * diffX + diffY * diffY) < (DOUBLE_TAP_SLOP * DOUBLE_TAP_SLOP * dp_factor_)) {
					return GESTURE_STATE_ACTION;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tapDetected) {
				lastTapTime = motion_event.getEventTime();
				lastTapX = motion_event.getX(0);
				lastTapY = motion_event.getY(0);
			}
			break;
		}
		return GESTURE_STATE_NONE;
	}
}
