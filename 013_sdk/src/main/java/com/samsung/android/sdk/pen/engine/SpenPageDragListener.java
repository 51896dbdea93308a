package com.samsung.android.sdk.pen.engine;

/**
 * A listener interface for receiving notifications about page transitions.
 */
@Deprecated
public interface SpenPageDragListener {
    /**
     * Called when a page transition starts by users dragging the canvas.
     */
    public void onDrag();

    /**
     * Called when users release the canvas after dragging.
     *
     * @param direction The page transition direction
     */
    public void onRelease(int direction);

    /**
     * Called when the page transition is finished.
     *
     * @param direction The page transition direction
     */
    public void onFinish(int direction);
}
