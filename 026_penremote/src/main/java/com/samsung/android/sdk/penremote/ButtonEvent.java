package com.samsung.android.sdk.penremote;

/**
 * ButtonEvent provides the Button click(action) information.
 *
 * Below example shows how to perform an action using ButtonEvent class object:
 *
 * <pre><code>
 *
 *     if (buttonEvent.getAction() == ButtonEvent.ACTION_DOWN) {
 *         // Button is pressed
 *     } else {
 *         // Button is up now
 *     }
 *
 * </code></pre>
 */
public class ButtonEvent {

    /**
     * Slot 0 of the SpenEvent value array carries the action code.
     */
    private static final int ACTION = 0;

    /**
     * The action code of ButtonEvent Action.
     */
    public static final int ACTION_DOWN = 0;

    /**
     * The action code of ButtonEvent Action.
     */
    public static final int ACTION_UP = 1;

    private int mAction;
    private long mTimeStamp;

    /**
     * @hide
     */
    public ButtonEvent(SpenEvent spenEvent) {
        // The float is truncated to int, so a stored 1.0 reads as ACTION_UP. A missing slot yields
        // the sentinel cast to int, which matches neither action constant.
        mAction = (int) spenEvent.getValue(ACTION);
        mTimeStamp = spenEvent.getTimeStamp();
    }

    /**
     * Returns the button action of button event. The value can be {@link #ACTION_DOWN} or {@link #ACTION_UP}.
     *
     * @return The button action.
     */
    public int getAction() {
        return mAction;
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
