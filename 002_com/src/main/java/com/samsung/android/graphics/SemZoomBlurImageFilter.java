package com.samsung.android.graphics;

import android.animation.TimeInterpolator;
import android.util.Log;

/**
 * SemZoomBlurImageFilter implements zoom blur effect.
 */
public class SemZoomBlurImageFilter extends SemGenericImageFilter {

    /**
     * Radial blur toward the zoom center. Each pixel starts one offset beyond itself and steps
     * filterParams[1] times toward the center, where one offset is (pixel - center) * 0.6 *
     * filterParams[0] / filterParams[1]. Weights follow p - p*p with p falling from 1. The first
     * sample, the pixel itself, therefore weighs 0 and the middle samples weigh most. Dividing by
     * totalWeight normalizes the sum.
     */
    private static String mFragmentShaderCode =
            "#ifdef GL_ES\n" +
            "precision highp float;\n" +
            "#endif\n" +

            "uniform sampler2D baseSampler;\n" +
            "varying vec2 outTexCoords;\n" +
            "uniform float filterParams[16];\n" +

            "void main() {\n" +
            "    vec2 texCoord = outTexCoords;\n" +
            "    float blurStrength = 0.6 * filterParams[0];\n" +
            "    vec2 center = vec2(filterParams[2], filterParams[3]);\n" +
            "    vec2 offset = (texCoord - center) * blurStrength / filterParams[1];\n" +
            "    float totalWeight = 0.0;\n" +
            "    vec4 color = vec4(0.0);\n" +

            "    texCoord += offset;\n" +
            "    for (float t = 0.0; t < filterParams[1] ; t++) {\n" +
            "        float percent = (filterParams[1] - t) / filterParams[1];\n" +
            "        float weight = 1.0 * (percent - percent * percent);\n" +
            "        texCoord -= offset;\n" +
            "        color += texture2D(baseSampler, texCoord) * weight;\n" +
            "        totalWeight += weight;\n" +
            "    }\n" +
            "    gl_FragColor = vec4(color / totalWeight);\n" +
            "}\n";

    /**
     * -1 lies outside every clamped range, so the constructor's first setZoomCenter and
     * setZoomRatio calls are never skipped as repeats.
     */
    private float mZoomRatio = -1;
    private float mZoomCenterX = -1;
    private float mZoomCenterY = -1;

    private static final int ZOOM_RATIO_INDEX = 0;
    private static final int BLUR_STEP_COUNT_PARAM_INDEX = 1;
    private static final int ZOOM_CENTER_X_INDEX = 2;
    private static final int ZOOM_CENTER_Y_INDEX = 3;

    private static final float MAX_STEPS_COUNT = 100.0f;
    private static final float MIN_STEPS_COUNT = 12.0f;

    private static final float MAX_ZOOM_RATIO = 100.0f;
    private static final float MIN_ZOOM_RATIO = 0.0f;

    private static final float MAX_CENTER_COORD = 1.0f;
    private static final float MIN_CENTER_COORD = 0.0f;


    public SemZoomBlurImageFilter() {
        super(
                // vertex shader
                "#ifdef GL_ES\n" +
                "precision mediump float;\n" +
                "#endif\n" +
                "attribute vec2 texCoords;\n" +
                "attribute vec4 position;\n" +
                "varying vec2 outTexCoords;\n" +
                "uniform mat4 projection;\n" +

                "void main() {\n" +
                "   outTexCoords = texCoords;\n" +
                "   gl_Position = projection * position;\n" +
                "}\n"
                , mFragmentShaderCode);

        useFilterParams();

        // Starts at the middle of the area with no blur. Center coordinates share the 0..1 range
        // of the shader's texture coordinates.
        setZoomCenter(.5f, .5f);
        setZoomRatio(0);
    }

    @Override
    public SemZoomBlurImageFilter clone() throws CloneNotSupportedException {
        SemZoomBlurImageFilter ret =  (SemZoomBlurImageFilter) super.clone();
        ret.mZoomRatio = mZoomRatio;
        ret.mZoomCenterX = mZoomCenterX;
        ret.mZoomCenterY = mZoomCenterY;

        return ret;
    }

    /**
     * Sets zoom center in area coordinate system
     * @param x horizontal coordinate of the center of the zoom
     * @param y vertical coordinate of the center of the zoom
     */
    public void setZoomCenter(float x, float y) {
        // Returns early only when both coordinates match. If either one changes, both are
        // rewritten.
        if(SemMathUtils.compare(mZoomCenterX, x) && SemMathUtils.compare(mZoomCenterY, y)) {
            return;
        }

        mZoomCenterX = SemMathUtils.clamp(x, MIN_CENTER_COORD, MAX_CENTER_COORD);
        mZoomCenterY = SemMathUtils.clamp(y, MIN_CENTER_COORD, MAX_CENTER_COORD);

        setParam(ZOOM_CENTER_X_INDEX, mZoomCenterX);
        setParam(ZOOM_CENTER_Y_INDEX, mZoomCenterY);
        setFilterParamsChanged();

        notifyWorkerFilters();
    }

    /**
     * Returns current center of the zoom
     * @return center X and Y coordinate of the center
     */
    public float[] getZoomCenter(float x, float y) {
        return new float [] {mZoomCenterX, mZoomCenterY};
    }

    /** Sets zoom ratio of blur effect.
     * @param ratio - zoom ratio percent
     */
    public void setZoomRatio(float ratio) {
        // Compared against the stored, clamped ratio, so repeating an out-of-range value
        // recomputes instead of returning early.
        if(SemMathUtils.compare(mZoomRatio, ratio)) {
            return;
        }

        calculateBlurAmountParams(ratio);

        setFilterParamsChanged();
        // Adjust sampling rate according to the ratio
        float rate = getOptimalDownsampleRate();

        // The rate is derived from the clamped mZoomRatio, so calculateBlurAmountParams must run
        // before this.
        setSamplingRate(rate, rate);

        notifyWorkerFilters();
    }

    /**
     * Returns current blur ratio
     * @return ratio
     */
    public float getZoomRatio() {
        return mZoomRatio;
    }

    private void calculateBlurAmountParams(float aZoomRatio) {
        mZoomRatio = SemMathUtils.clamp(aZoomRatio, MIN_ZOOM_RATIO, MAX_ZOOM_RATIO);

        // Normalized to 0..1 for the shader, which scales it by 0.6. Ratio 50 gives 0.5, and the
        // samples then reach just under 30% of the way to the center.
        mParams[ZOOM_RATIO_INDEX] = mZoomRatio / MAX_ZOOM_RATIO;

        // Step count is the ratio plus 12, capped at 100. Ratio 0 gives 12, ratio 30.4 gives 43
        // after ceil, and any ratio from 88 up gives 100. The floor of 12 keeps totalWeight above
        // zero in the shader, since only the first sample weighs 0.
        float stepCount = SemMathUtils.clamp(mZoomRatio + MIN_STEPS_COUNT, MIN_STEPS_COUNT, MAX_STEPS_COUNT);

        stepCount = (float) Math.ceil(stepCount);
        mParams[BLUR_STEP_COUNT_PARAM_INDEX] = stepCount;
    }

    private float getOptimalDownsampleRate() {
        // Ratio 24 samples at rate 2 and ratio 100 at about 4.08. Any ratio at or below 6 keeps
        // rate 1.
        return  (float) Math.max(Math.sqrt(mZoomRatio / 6.0), 1);
    }


    // Zoom ratio animation parameters
    private class ZoomRatioAnimationParams extends AnimationParamsBase {
        public float mStartValue;
        public float mEndValue;

        public ZoomRatioAnimationParams(float start, float end, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);

            mStartValue = start;
            mEndValue = end;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator filterAnimator) {

                    // Linear between start and end. Clamping and the mZoomRatio update happen in
                    // calculateBlurAmountParams, so getZoomRatio follows the animation.
                    float interpoltaedValue = (fraction * (mEndValue - mStartValue) + mStartValue);


                    // Only slots 0 and 1, ratio and step count, are pushed after this. The center
                    // slots keep their values.
                    calculateBlurAmountParams(interpoltaedValue);

                    // set the new input parameters
                    filterAnimator.setUniformf("filterParams", mParams, 0, 0, 2);

                    float rate = getOptimalDownsampleRate();

                    // set the new input parameters
                    filterAnimator.setValue(ValueIndex.FILTER_DOWN_SAMPLE_RATE_H, rate);
                    filterAnimator.setValue(ValueIndex.FILTER_DOWN_SAMPLE_RATE_V, rate);

                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemZoomBlurImageFilter animateZoomRatio fraction = "+fraction); }
                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemZoomBlurImageFilter animateZoomRatio mZoomRatio = "+mZoomRatio); }
                }
            };
        }
    }

    /**
     * Sets animation parameters for zoom ratio animation
     * @param start - start value
     * @param end - end value
     * @param duration - the duration of the animation, in milliseconds.
     * @param startDelay - the amount of time, in milliseconds, to delay starting the animation after starting the animation
     * @param interpolator - The time interpolator used for rendering the animation
     */
    public void setZoomRatioAnimation(float start, float end, long duration, long startDelay, TimeInterpolator interpolator) {
        ZoomRatioAnimationParams zoomRatioAnimationParams = new ZoomRatioAnimationParams(start, end, duration, startDelay, interpolator);
        setAnimationParams(zoomRatioAnimationParams);
    }


    // ZoomCenterX animation parameters
    private class ZoomCenterXAnimationParams extends AnimationParamsBase {
        public float mStartValue;
        public float mEndValue;

        public ZoomCenterXAnimationParams(float start, float end, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);

            mStartValue = start;
            mEndValue = end;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator filterAnimator) {

                    float interpoltaedValue = (fraction * (mEndValue - mStartValue) + mStartValue);


                    mZoomCenterX = SemMathUtils.clamp(interpoltaedValue, MIN_CENTER_COORD, MAX_CENTER_COORD);

                    // Only slot 2 is pushed below, so the Y center in slot 3 keeps its value.
                    // Unlike setZoomCenter, there is no early return on an unchanged value.
                    mParams[ZOOM_CENTER_X_INDEX] = mZoomCenterX;


                    // set the new input parameters
                    filterAnimator.setUniformf("filterParams", mParams, 2, 2, 1);

                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemZoomBlurImageFilter animateZoomRatio fraction = "+fraction); }
                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemZoomBlurImageFilter animateZoomRatio mZoomCenterX = "+mZoomCenterX); }
                }
            };
        }
    }

    /**
     * Sets animation parameters for X coordinate of the center of zoom blur
     * @param start - start value
     * @param end - end value
     * @param duration - the duration of the animation, in milliseconds.
     * @param startDelay - the amount of time, in milliseconds, to delay starting the animation after starting the animation
     * @param interpolator - The time interpolator used for rendering the animation
     */
    public void setZoomCenterXAnimation(float start, float end, long duration, long startDelay, TimeInterpolator interpolator) {
        ZoomCenterXAnimationParams zoomRatioAnimationParams = new ZoomCenterXAnimationParams(start, end, duration, startDelay, interpolator);
        setAnimationParams(zoomRatioAnimationParams);
    }


    // ZoomCenterY animation parameters
    private class ZoomCenterYAnimationParams extends AnimationParamsBase {
        public float mStartValue;
        public float mEndValue;

        public ZoomCenterYAnimationParams(float start, float end, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);

            mStartValue = start;
            mEndValue = end;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator filterAnimator) {

                    float interpoltaedValue = (fraction * (mEndValue - mStartValue) + mStartValue);

                    mZoomCenterY = SemMathUtils.clamp(interpoltaedValue, MIN_CENTER_COORD, MAX_CENTER_COORD);

                    // Only slot 3 is pushed below, so the X center in slot 2 keeps its value.
                    mParams[ZOOM_CENTER_Y_INDEX] = mZoomCenterY;


                    // set the new input parameters
                    filterAnimator.setUniformf("filterParams", mParams, 3, 3, 1);

                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemZoomBlurImageFilter animateZoomRatio fraction = "+fraction); }
                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemZoomBlurImageFilter animateZoomRatio mZoomCenterY = "+mZoomCenterY); }
                }
            };
        }
    }

    /**
     * Sets animation parameters for Y coordinate of the center of zoom blur
     * @param start - start value
     * @param end - end value
     * @param duration - the duration of the animation, in milliseconds.
     * @param startDelay - the amount of time, in milliseconds, to delay starting the animation after starting the animation
     * @param interpolator - The time interpolator used for rendering the animation
     */
    public void setZoomCenterYAnimation(float start, float end, long duration, long startDelay, TimeInterpolator interpolator) {
        ZoomCenterYAnimationParams zoomRatioAnimationParams = new ZoomCenterYAnimationParams(start, end, duration, startDelay, interpolator);
        setAnimationParams(zoomRatioAnimationParams);
    }

    /** @inheritDoc */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }
}
