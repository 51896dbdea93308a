/*
 * Copies an Android MotionEvent into plain fields at construction, so its values stay readable
 * independently of the MotionEvent object. The current sample's position, pressure, tilt and
 * orientation go into eventInfo, and each batched historical sample goes into historicalEvent in
 * the order the event stores it.
 */
package com.samsung.android.sdk.pen.engine;

import android.view.MotionEvent;

class SpenPenEvent {
	static class EventInfo {
		long eventTime;
		float x;
		float y;
		float x1;
		float y1;
		float pressure;
		float tilt;
		float orientation;
	}
	EventInfo eventInfo;
	EventInfo[] historicalEvent;
	
	int action;
	int actionIndex;
	int source;
	int toolType;
	long downTime;
	int historySize;
	
	public SpenPenEvent(MotionEvent event) {
		eventInfo = new EventInfo();
		action = event.getActionMasked();
		actionIndex = event.getPointerCount();
		source = event.getSource();
		// The tool type is read for pointer index 0 only.
		toolType = event.getToolType(0);
		downTime = event.getDownTime();
		eventInfo.eventTime = event.getEventTime();
		eventInfo.x = event.getX();
		eventInfo.y = event.getY();
		// actionIndex holds the pointer count here, so second-pointer coordinates are copied only
		// when two or more pointers are down; otherwise x1 and y1 keep Java's default 0.
		if(actionIndex > 1) {
			eventInfo.x1 = event.getX(1);
			eventInfo.y1 = event.getY(1);
		}
		eventInfo.pressure = event.getPressure();
		eventInfo.tilt = event.getAxisValue(MotionEvent.AXIS_TILT);
		eventInfo.orientation = event.getAxisValue(MotionEvent.AXIS_ORIENTATION);
		
		historySize = event.getHistorySize();
		// One entry per historical sample, starting at index 0. With no history the array is
		// empty, not null, and historical entries always leave x1 and y1 at 0.
		historicalEvent = new EventInfo[historySize];		
		for(int pos=0; pos<historySize; pos++) {
			EventInfo eventInfo = new EventInfo();
			eventInfo.eventTime = event.getHistoricalEventTime(pos);
			eventInfo.x = event.getHistoricalX(pos);
			eventInfo.y = event.getHistoricalY(pos);
			eventInfo.pressure = event.getHistoricalPressure(pos);
			eventInfo.tilt = event.getHistoricalAxisValue(MotionEvent.AXIS_TILT, pos);
			eventInfo.orientation = event.getHistoricalAxisValue(MotionEvent.AXIS_ORIENTATION, pos);
			
			historicalEvent[pos] = eventInfo;
		}		
	}
}
