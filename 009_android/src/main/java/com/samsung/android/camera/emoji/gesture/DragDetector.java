/*
 * Tracks a single-finger drag. Detect keeps pointerIds in press order and remembers the last
 * event, and GetPointer reads the position of the oldest listed pointer from that event. START is
 * returned on the first press and again when a second finger lifts and leaves one. MOVE is
 * returned only for one-pointer moves, and END on the final release or a cancel.
 */
package com.samsung.android.camera.emoji.gesture;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Vector;

public class DragDetector extends AbsGestureDetector {
	
	MotionEvent lastEvent = null;
	/**
	 * Pointer ids in the order they went down; index 0 is the one GetPointer reports.
	 */
	Vector<Integer> pointerIds = new Vector<Integer>();

	public DragDetector(float density) {
		dp_factor_ = 160f / density;
	}

	/**
	 * Linear search for the event index of a pointer id; returns -1 when the event no longer
	 * carries that id.
	 */
	int findPointerIndex(MotionEvent event, int pointer_id) {
		int event_pointers = event.getPointerCount();

		int i;
		for (i = 0; i < event_pointers; i++) {
			if(pointer_id == event.getPointerId(i)) {
				break;
			}
		}
		if( i == event_pointers ) {
			// pointer id not found
			return -1;
		} else {
			return i;
		}
	}

	@Override
	public int Detect(MotionEvent motion_event) {
		int ret = GESTURE_STATE_NONE;
		int actionCode = motion_event.getAction();
		int actionPointerIndex = (actionCode & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int actionPointerId = 0;
		int actionMasked = actionCode & MotionEvent.ACTION_MASK;
		// Kept so that GetPointer, called right after Detect, reads coordinates from this same
		// event.
		lastEvent = motion_event;

		int pointerCount = motion_event.getPointerCount();
		switch (actionMasked) {
		case MotionEvent.ACTION_DOWN:
			pointerIds.add(motion_event.getPointerId(0));
			ret = GESTURE_STATE_START;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			actionPointerId = motion_event.getPointerId(actionPointerIndex);
			pointerIds.add(actionPointerId);
			break;
		case MotionEvent.ACTION_MOVE:
			switch (pointerCount) {
			case 1:
				ret = GESTURE_STATE_MOVE;
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			ret = GESTURE_STATE_END;
			if(pointerIds.size() > 0) {
				pointerIds.remove(pointerIds.size() - 1);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			ret = GESTURE_STATE_END;
			pointerIds.clear();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			actionPointerId = motion_event.getPointerId(actionPointerIndex);
			int i;
			for(i = 0; i < pointerIds.size(); i++) {
				if(pointerIds.get(i) == actionPointerId) {
					pointerIds.remove(i);
					break;
				}
			}
			// pointerCount still includes the lifting finger, so 2 means one finger remains. If
			// the lifted id was one of the first two, START restarts the drag on the remaining
			// pointer, whose index is still found in this event.
			if(pointerCount == 2 && i <= 1) {
				ret = GESTURE_STATE_START;
			}
			break;
		}
		return ret;
	}

	public boolean GetPointer(PointF pointer) {
		if(pointerIds.size() < 1) {
			return false;
		}
		if(lastEvent == null) {
			return false;
		}

		int first_pointer_index;
		first_pointer_index = findPointerIndex(lastEvent, pointerIds.get(0));
		if(first_pointer_index == -1) {
			return false;
		}

		pointer.x = lastEvent.getX(first_pointer_index);
		pointer.y = lastEvent.getY(first_pointer_index);
		return true;
	}
}
