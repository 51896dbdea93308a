/*
 * Tests the touch gesture detectors on hand-built MotionEvents, and the processor that feeds the
 * renderer, against the ShadowAREmojiJNI stub. The detector tests feed a down and up, or a down,
 * move and cancel sequence, and check the value Detect returns. The processor test waits for the
 * stub's initialized flag and sets a model path. It then sends a one-finger and then a two-finger
 * gesture through onTouch and reads what the stub recorded.
 */
package com.samsung.android.camera.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.samsung.android.camera.emoji.gesture.DoubletapDetector;
import com.samsung.android.camera.emoji.gesture.DragDetector;
import com.samsung.android.camera.emoji.gesture.PinchDetector;
import com.samsung.android.camera.emoji.gesture.TapDetector;
import com.samsung.android.camera.emoji.renderer.AREmojiProcessor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.camera.ShadowAREmojiJNI;

@RunWith(RobolectricTestRunner.class)
public class AREmojiTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static MotionEvent event(long down, long time, int action, float[]... points) {
        // Pointer i gets id i. Meta state, button state, device, edge flags, source and flags are
        // 0, and both precisions are 1.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        return MotionEvent.obtain(down, time, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void tapsAreShortAndDoubleTapsClose() {
        TapDetector tap = new TapDetector(2f);
        tap.Detect(event(1000, 1000, MotionEvent.ACTION_DOWN, new float[] {10, 10}));
        // Released 100 ms after the down and 1 pixel away, the up counts as a tap and Detect
        // returns 5.
        assertEquals(5, tap.Detect(event(1000, 1100, MotionEvent.ACTION_UP, new float[] {11, 10})));
        // Held for a second: a press, not a tap.
        tap.Detect(event(2000, 2000, MotionEvent.ACTION_DOWN, new float[] {10, 10}));
        assertEquals(0, tap.Detect(event(2000, 3000, MotionEvent.ACTION_UP, new float[] {10, 10})));

        DoubletapDetector doubleTap = new DoubletapDetector(2f);
        doubleTap.Detect(event(5000, 5000, MotionEvent.ACTION_DOWN, new float[] {50, 50}));
        doubleTap.Detect(event(5000, 5050, MotionEvent.ACTION_UP, new float[] {50, 50}));
        // The second down comes 150 ms after the first up and 2 pixels away, close enough in time
        // and place to complete the double tap.
        assertEquals(5, doubleTap.Detect(event(5200, 5200, MotionEvent.ACTION_DOWN, new float[] {52, 50})));
        doubleTap.Detect(event(5200, 5250, MotionEvent.ACTION_UP, new float[] {52, 50}));
        // Two seconds later: a new first tap.
        assertEquals(0, doubleTap.Detect(event(7250, 7250, MotionEvent.ACTION_DOWN, new float[] {52, 50})));
    }

    @Test
    public void aDragCancelledByTheParentEnds() {
        DragDetector drag = new DragDetector(2f);
        drag.Detect(event(0, 0, MotionEvent.ACTION_DOWN, new float[] {10, 20}));
        drag.Detect(event(0, 10, MotionEvent.ACTION_MOVE, new float[] {15, 20}));
        // A cancel ends the drag as a release would, and afterwards GetPointer has no pointer to
        // report.
        assertEquals(DragDetector.GESTURE_STATE_END, drag.Detect(event(0, 20, MotionEvent.ACTION_CANCEL, new float[] {15, 20})));
        assertFalse(drag.GetPointer(new PointF()));
    }

    @Test
    public void processorSendsDragsAndPinchesToTheRenderer() throws Exception {
        AREmojiProcessor processor = new AREmojiProcessor(context);
        processor.initialize(new SurfaceView(context).getHolder());
        // The flag is set asynchronously; this waits up to about 1 second for it, then 50 ms more
        // before the first call.
        for (int i = 0; i < 200 && !ShadowAREmojiJNI.initialized; i++) {
            Thread.sleep(5);
        }
        Thread.sleep(50);
        processor.setAREmoji("/sdcard/emoji/bear");
        SurfaceView view = new SurfaceView(context);
        processor.onTouch(view, event(0, 0, MotionEvent.ACTION_DOWN, new float[] {10, 20}));
        processor.onTouch(view, event(0, 10, MotionEvent.ACTION_MOVE, new float[] {15, 20}));
        // The second finger's pointer-down carries its index, 1, in the action bits above
        // ACTION_POINTER_INDEX_SHIFT.
        processor.onTouch(view, event(0, 20, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[] {15, 20}, new float[] {40, 60}));
        processor.onTouch(view, event(0, 30, MotionEvent.ACTION_MOVE, new float[] {15, 20}, new float[] {50, 70}));
        processor.onTouch(view, event(0, 40, MotionEvent.ACTION_UP, new float[] {15, 20}));
        // release runs before the checks, and afterwards the stub reports initialized as false.
        processor.release();
        assertEquals("/sdcard/emoji/bear", ShadowAREmojiJNI.parameters.get(101));
        // One entry per event in send order, each a code followed by the coordinates of all
        // pointers; the up event records no coordinates.
        assertEquals(Arrays.asList("201[10.0, 20.0]", "202[15.0, 20.0]", "211[15.0, 20.0, 40.0, 60.0]",
                "212[15.0, 20.0, 50.0, 70.0]", "203"), ShadowAREmojiJNI.motionEvents);
        assertTrue(!ShadowAREmojiJNI.initialized);
    }
}
