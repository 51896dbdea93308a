package com.samsung.android.sdk.penremote;

/**
 * The listener that receives the events of a {@link SpenUnit} registered through
 * {@link SpenUnitManager#registerSpenEventListener(SpenEventListener, SpenUnit)}.
 * <p>Read the event through {@link ButtonEvent} or {@link AirMotionEvent}, as the unit type says.</p>
 */
public interface SpenEventListener {
    /**
     * Called when the unit reports an event.
     *
     * @param event the event of the unit
     */
    void onEvent(SpenEvent event);
}
