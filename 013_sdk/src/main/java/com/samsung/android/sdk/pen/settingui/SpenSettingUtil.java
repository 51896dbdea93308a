/*
 * Static helpers for the pen setting panels: a frame-by-frame morphing animation that swaps in a
 * final image when it ends, a copy of a touch event with given orientation and tilt values,
 * theme-aware drawable loading, and a tablet check. setMorphingAnimation builds a
 * CallbackAnimationDrawable from numbered drawable resources. It relies on that drawable's
 * one-time end callback to replace the view background with the final image. The other helpers are
 * independent of each other and keep no state.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.res.ResourcesCompat;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

class SpenSettingUtil {

    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    private static final int SMALLEST_WIDTH_TABLET = 768;
    /**
     * Animation that reports, once, when its last frame is shown. The finished flag is never
     * reset, so starting the same instance again does not report a second time.
     */
    private static class CallbackAnimationDrawable extends AnimationDrawable {
        private IAnimationFinishListener animationFinishListener;

        private boolean finished = false;

        public IAnimationFinishListener getAnimationFinishListener() {
            return animationFinishListener;
        }

        public void setAnimationFinishListener(IAnimationFinishListener animationFinishListener) {
            this.animationFinishListener = animationFinishListener;
        }

        /**
         * Index 0 is excluded so the callback cannot fire on the initial frame; as a result a
         * single-frame animation, whose last index is 0, never calls the listener. With 12 frames
         * the callback runs when index 11 is selected.
         */
        @Override
        public boolean selectDrawable(int idx) {
            boolean ret = super.selectDrawable(idx);

            if (idx != 0) {
                if (idx == getNumberOfFrames() - 1 && !finished) {
                    finished = true;
                    if (animationFinishListener != null) {
                        animationFinishListener.onAnimationFinished();
                    }
                }
            }

            return ret;
        }

        public interface IAnimationFinishListener {
            void onAnimationFinished();
        }
    }
    /**
     * Frame names are animationResName plus the index padded to two digits: prefix "pen_morph_"
     * gives "pen_morph_07" for i=7 and "pen_morph_12" for i=12. Names with no matching drawable in
     * the app package are skipped, so the animation may hold fewer than numberOfFrames frames.
     * Playing backward adds the same frames from numberOfFrames down to 1. A null context returns
     * without touching imageView.
     */
    public static void setMorphingAnimation(final ImageView imageView, boolean playForward, final int endResId,
            String animationResName, int numberOfFrames, int duration, final Context context) {
        if (context == null) {
            return;
        }
        CallbackAnimationDrawable drawable = new CallbackAnimationDrawable();
        if (playForward) {
            for (int i = 1; i <= numberOfFrames; i++) {
                String resName = animationResName;
                if (i < 10) {
                    resName += '0';
                }
                resName += Integer.toString(i);
                int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                if (id != 0) {
                    Drawable d = Spr.getDrawable(context.getResources(), id, null);
                    drawable.addFrame(d, duration);
                }
            }
        } else {
            for (int i = numberOfFrames; i >= 1; i--) {
                String resName = animationResName;
                if (i < 10) {
                    resName += '0';
                }
                resName += Integer.toString(i);
                int id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
                if (id != 0) {
                    Drawable d = Spr.getDrawable(context.getResources(), id, null);
                    drawable.addFrame(d, duration);
                }
            }
        }
        // The end callback replaces the animation with the endResId image, so the view ends on
        // that static drawable rather than on the last animation frame.
        drawable.setAnimationFinishListener(new CallbackAnimationDrawable.IAnimationFinishListener() {
            @Override
            public void onAnimationFinished() {
                Drawable d = Spr.getDrawable(context.getResources(), endResId, null);
                imageView.setBackground(d);
            }
        });

        imageView.setBackground(drawable);
        // One-shot playback stops on the last frame, and selecting that frame is what triggers the
        // end callback a single time.
        drawable.setOneShot(true);
        drawable.start();
    }

    /**
     * Returns a new single-pointer event that carries over only pointer 0's tool type, x, y and
     * pressure. Orientation and tilt take the given values, other axes stay at their PointerCoords
     * defaults, and further pointers are dropped. The action code is copied unmasked. The caller
     * owns the returned event and must recycle it.
     */
    @SuppressLint("Recycle")
    public static MotionEvent createEvent(MotionEvent motionEvent, float orientation, float tilt) {
        MotionEvent cloneEvent = null;

        long downTime = motionEvent.getDownTime();
        long eventTime = motionEvent.getEventTime();
        int metaState = motionEvent.getMetaState();
        int buttonState = motionEvent.getButtonState();
        float xPrecision = motionEvent.getXPrecision();
        float yPrecision = motionEvent.getYPrecision();
        int deviceId = motionEvent.getDeviceId();
        int edgeFlags = motionEvent.getEdgeFlags();
        int source = motionEvent.getSource();
        int flags = motionEvent.getFlags();
        int toolType = motionEvent.getToolType(0);

        MotionEvent.PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[1];
        pointerProperties[0] = new MotionEvent.PointerProperties();
        pointerProperties[0].toolType = toolType;

        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[1];
        pointerCoords[0] = new MotionEvent.PointerCoords();
        pointerCoords[0].setAxisValue(MotionEvent.AXIS_ORIENTATION, orientation);
        pointerCoords[0].setAxisValue(MotionEvent.AXIS_TILT, tilt);

        pointerCoords[0].x = motionEvent.getX();
        pointerCoords[0].y = motionEvent.getY();
        pointerCoords[0].pressure = motionEvent.getPressure();

        // pointerCount is 1 to match the one-element property and coordinate arrays built above.
        cloneEvent = MotionEvent.obtain(downTime, eventTime, motionEvent.getAction(), 1, pointerProperties,
                pointerCoords, metaState, buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source, flags);
        return cloneEvent;
    }

    /**
     * Loads rippleResId resolved against the context's theme, so theme attributes inside the
     * drawable resolve, and returns it. No view state is changed here.
     */
    public static Drawable setRippleSelected(Context context, int rippleResId) {
        return ResourcesCompat.getDrawable(context.getResources(), rippleResId, context.getTheme());
    }

    /**
     * A model name containing "SM-P" or "SM-T" counts as a tablet without reading resources.
     * Otherwise the resource integer common_device_type decides: 1 returns true and any other
     * value returns false.
     */
    public static boolean isTablet(Context context) {
        if(android.os.Build.MODEL.contains("SM-P") || android.os.Build.MODEL.contains("SM-T")) {
            return true;
        } else {
            if (context.getResources().getInteger(R.integer.common_device_type) == 1) {
                return true;
            } else {
                return false;
            }
        }
    }
}
