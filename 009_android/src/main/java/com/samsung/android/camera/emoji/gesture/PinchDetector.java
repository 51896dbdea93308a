/*
 * Tracks a two-finger pinch. Detect keeps pointerIds in press order and remembers the last event,
 * and GetPointers reads the positions of the two oldest listed pointers from that event. START
 * fires when a second finger lands, and MOVE on any move with two or more pointers. ACTION fires
 * when one of the first two fingers lifts while at least two others remain.
 */
package com.samsung.android.camera.emoji.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Vector;

public class PinchDetector extends AbsGestureDetector {
	
	MotionEvent lastEvent = null;
	Vector<Integer> pointerIds = new Vector<Integer>();

	public PinchDetector(float density) {
		dp_factor_ = 160f / density;
	}

	/**
	 * Linear search for the index of a pointer id in an event; returns -1 if the id is absent.
	 */
	int findPointerIndex(MotionEvent event, int pointer_id) {
		int event_pointers = event.getPointerCount();

		int i;
		for (i = 0; i < event_pointers; i++) {
			if (pointer_id == event.getPointerId(i)) {
				break;
			}
		}
		if (i == event_pointers) {
			// pointer id not found
			return -1;
		} else {
			return i;
		}
	}

	@Override
	public int Detect(MotionEvent motion_event) {
		int ret = GESTURE_STATE_NONE;
		int actionMasked = motion_event.getAction() & MotionEvent.ACTION_MASK;
		int pointerCount = motion_event.getPointerCount();
		int actionIndex = (motion_event.getAction()
				& MotionEvent.ACTION_POINTER_INDEX_MASK)
				>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int actionId = 0;
		// Stored for GetPointers, which reads coordinates from this same event.
		lastEvent = motion_event;

		switch (actionMasked) {
		case MotionEvent.ACTION_POINTER_DOWN:
			actionId = motion_event.getPointerId(actionIndex);
			pointerIds.add(actionId);
			// pointerCount includes the new finger, so 2 means the pair has just formed; a third
			// finger gives no START.
			if (pointerCount == 2) {
				ret = GESTURE_STATE_START;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			actionId = motion_event.getPointerId(actionIndex);
			int i;
			for (i = 0; i < pointerIds.size(); i++) {
				if (pointerIds.get(i) == actionId) {
					pointerIds.remove(i);
					break;
				}
			}

			// i is the lifted id's former position in pointerIds. With 3 pointers and index 0
			// lifting, two remain and ACTION lets the caller restart on the new first pair. With 2
			// pointers one remains, so no result is given.
			if (i <= 1 && pointerCount != 2) {
				ret = GESTURE_STATE_ACTION;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (pointerCount) {
			case 1:
				break;
			default:
				ret = GESTURE_STATE_MOVE;
				break;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			pointerIds.add(motion_event.getPointerId(0));
			break;
		case MotionEvent.ACTION_UP:
			if (pointerIds.size() > 0) {
				pointerIds.remove(pointerIds.size() - 1);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			pointerIds.clear();
			break;
		}

		return ret;
	}

	/**
	 * Writes both points only if both listed ids are found in lastEvent; otherwise neither PointF
	 * is touched.
	 */
	public boolean GetPointers(PointF first_pointer, PointF pointer2) {
		if (pointerIds.size() < 2) {
			return false;
		}
		if (lastEvent == null) {
			return false;
		}

		float x1, y1, x2, y2;
		int first_pointer_index;

		first_pointer_index = findPointerIndex(lastEvent, pointerIds.get(0));
		if (first_pointer_index == -1) {
			return false;
		}
		x1 = lastEvent.getX(first_pointer_index);
		y1 = lastEvent.getY(first_pointer_index);

		first_pointer_index = findPointerIndex(lastEvent, pointerIds.get(1));
		if (first_pointer_index == -1) {
			return false;
		}
		x2 = lastEvent.getX(first_pointer_index);
		y2 = lastEvent.getY(first_pointer_index);

		first_pointer.x = x1;
		first_pointer.y = y1;
		pointer2.x = x2;
		pointer2.y = y2;
		return true;
	}
}
