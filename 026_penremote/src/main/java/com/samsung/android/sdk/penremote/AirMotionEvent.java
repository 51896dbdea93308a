package com.samsung.android.sdk.penremote;

/**
 * AirMotionEvent provides the PointerMotion(Air Move) delta information.
 */
public class AirMotionEvent {

    /**
     * Slots in the SpenEvent value array: slot 0 holds the X delta and slot 1 the Y delta.
     */
    private static final int DELTA_X = 0;
    private static final int DELTA_Y = 1;

    private float mDeltaX;
    private float mDeltaY;
    private long mTimeStamp;

    /**
     * @hide
     */
    public AirMotionEvent(SpenEvent spenEvent) {
        // If the event carries fewer values than an index, getValue returns its out-of-range
        // sentinel instead of throwing.
        mDeltaX = spenEvent.getValue(DELTA_X);
        mDeltaY = spenEvent.getValue(DELTA_Y);
        mTimeStamp = spenEvent.getTimeStamp();
    }

    /**
     * Returns the delta(movement) of the pen pointer's position on the X-axis.
     *
     * @return The move distance on the X-axis from previous touch.
     */
    public float getDeltaX() {
        return mDeltaX;
    }

    /**
     * Returns the delta(movement) of the pen pointer's position on the Y-axis.
     *
     * @return The move distance on the Y-axis from previous touch.
     */
    public float getDeltaY() {
        return mDeltaY;
    }

    /**
     * Returns the timeStamp of the event.
     *
     * @return The timeStamp of the event.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

}
