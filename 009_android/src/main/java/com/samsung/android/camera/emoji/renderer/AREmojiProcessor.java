/*
 * Bridges a view to the native AR emoji renderer. It owns a render thread created per surface,
 * forwards surface and parameter changes to it as messages, and turns touch events into drag and
 * pinch motion codes. Each touch event goes through both detectors, so one-finger drags and
 * two-finger pinches are reported independently. Motion data goes straight to native code from the
 * caller's thread, not through the render thread's queue. initialize must run before the other
 * calls have any effect, and release ends the thread.
 */
package com.samsung.android.camera.emoji.renderer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.samsung.android.camera.emoji.gesture.DragDetector;
import com.samsung.android.camera.emoji.gesture.PinchDetector;
import com.samsung.android.camera.emoji.renderer.AREmojiRender.RenderMsg;

public class AREmojiProcessor {

    // gesture state bits returned by the detectors
    private static final int GESTURE_STATE_START = 1;
    private static final int GESTURE_STATE_MOVE = 2;
    private static final int GESTURE_STATE_END = 4;

    // motion event codes passed to the native renderer
    private static final int MOTION_DOWN = 201;
    private static final int MOTION_MOVE = 202;
    private static final int MOTION_UP = 203;
    private static final int MOTION_PINCH_ZOOM_PAN_START = 211;
    private static final int MOTION_PINCH_ZOOM_PAN_MOVE = 212;

    // parameter types passed to the native renderer
    private static class ParameterType {

        static final int AREMOJI = 101;
        static final int ANIMATION = 102;

    }

    private AssetManager assetManager;
    private AREmojiRender render;
    private PinchDetector pinchDetector;
    private DragDetector dragDetector;

    /**
     * The detectors get DisplayMetrics.density; at 2.0 their dp_factor_ becomes 160 / 2.0 = 80.
     */
    public AREmojiProcessor(Context context) {
        // initialize local data
        float densityDpi = context.getResources().getDisplayMetrics().density;
        pinchDetector = new PinchDetector(densityDpi);
        dragDetector = new DragDetector(densityDpi);
        assetManager = context.getAssets();
    }



    /**
     * The thread's constructor passes the asset manager to native code on this thread; the surface
     * is initialised later inside the thread's run.
     */
    public void initialize(SurfaceHolder surfaceHolder) {
        // create render thread
        render = new AREmojiRender(surfaceHolder, assetManager);
        render.setName("Render Thread");
        render.start();
    }

    /**
     * DESTROY makes the render thread quit its looper and release the native renderer; join waits
     * for that, so release blocks the caller until teardown ends.
     */
    public void release() {
        if (render != null) {
            render.postMessage(RenderMsg.DESTROY);
            try {
                render.join();
            } catch (InterruptedException ie) {
                throw new RuntimeException("join was interrupted", ie);
            }
            render = null;
        }

        assetManager = null;
    }

    /**
     * On the render thread this message only logs the new size.
     */
    public void surfaceChanged(int width, int height) {
        if (render != null) {
            render.postMessageWithArgs(RenderMsg.CHANGED, width, height);
        }
    }

    public void setAREmoji(String emojiPath) {
        if (render != null) {
            render.postMessageWithObject(RenderMsg.SET_PARAMETER, ParameterType.AREMOJI, 0, emojiPath);
        }
    }

    public void setAnimation(String animationName) {
        if (render != null) {
            render.postMessageWithObject(RenderMsg.SET_PARAMETER, ParameterType.ANIMATION, 0, animationName);
        }
    }

    /**
     * Always returns true, so the view consumes every event. In a two-finger sequence, the first
     * press gives drag START (MOTION_DOWN) and the second press gives pinch START. Two-finger
     * moves give pinch MOVE. Lifting one finger gives drag START again on the remaining finger,
     * and the last release gives drag END (MOTION_UP).
     */
    public boolean onTouch(View v, MotionEvent event) {

        float elt_x, elt_y, elt_x2, elt_y2;
        int draggingState = dragDetector.Detect(event);
        int pinchingState = pinchDetector.Detect(event);

        PointF first = new PointF();
        PointF snd = new PointF();

        if ((draggingState & GESTURE_STATE_START) == GESTURE_STATE_START) {
            if (render != null) {
                if (dragDetector.GetPointer(first)) {
                    elt_x = first.x;
                    elt_y = first.y;
                    render.sendMotionEvent(MOTION_DOWN, new float[]{elt_x, elt_y});
                }
            }
        } else if ((draggingState & GESTURE_STATE_MOVE) == GESTURE_STATE_MOVE) {
            if (render != null) {
                if(dragDetector.GetPointer(first)) {
                    elt_x = first.x;
                    elt_y = first.y;
                    render.sendMotionEvent(MOTION_MOVE, new float[]{elt_x, elt_y});
                }
            }

        } else if ((draggingState & GESTURE_STATE_END) == GESTURE_STATE_END) {
            if (render != null) {
                render.sendMotionEvent(MOTION_UP, null);
            }
        }

        // A pinch ACTION (5) also passes this START test. So when one of the first two of three or
        // more fingers lifts, a new PINCH_ZOOM_PAN_START is sent for the next pair.
        if ((pinchingState & GESTURE_STATE_START) == GESTURE_STATE_START) {
            if (render != null) {
                if (pinchDetector.GetPointers(first, snd)) {
                    elt_x = first.x;
                    elt_y = first.y;
                    elt_x2 = snd.x;
                    elt_y2 = snd.y;
                    render.sendMotionEvent(MOTION_PINCH_ZOOM_PAN_START, new float[]{elt_x, elt_y, elt_x2, elt_y2});
                }
            }
        } else if ((pinchingState & GESTURE_STATE_MOVE) == GESTURE_STATE_MOVE) {
            if (render != null) {
                if (pinchDetector.GetPointers(first, snd)) {
                    elt_x = first.x;
                    elt_y = first.y;
                    elt_x2 = snd.x;
                    elt_y2 = snd.y;
                    render.sendMotionEvent(MOTION_PINCH_ZOOM_PAN_MOVE, new float[]{elt_x, elt_y, elt_x2, elt_y2});
                }
            }
        }
        return true;
    }

}
