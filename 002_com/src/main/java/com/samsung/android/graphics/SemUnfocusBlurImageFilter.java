/*
 * Builds a directional blur filter whose fragment shader averages texture samples along a line
 * through each pixel and blends that average toward the brightest sample to give a bokeh look.
 * Three fragment shaders come from one template and differ only in blur direction. Radius and
 * bokeh factor are clamped to 0..100 and written into slots 0 to 2 of the shared mParams array,
 * which the shader reads as filterParams. Each setter then marks the params changed and notifies
 * worker filters, and the radius also sets the downsample rate. The animation classes interpolate
 * linearly between start and end and push only their own uniform slots through the
 * ImageFilterAnimator on each frame.
 */
package com.samsung.android.graphics;

import android.animation.TimeInterpolator;
import android.util.Log;

/**
 * SemUnfocusBlurImageFilter implements unfocus blur effect.
 */
public class SemUnfocusBlurImageFilter extends SemGenericImageFilter {

    /**
     * For each i below filterParams[0], the shader samples on both sides of the pixel at
     * i/filterParams[0] * filterParams[1] texels along blurDirection, giving 2*count samples. At
     * i=0 the centre is sampled twice. The average is then mixed with the per-channel maximum by
     * weight filterParams[2].
     */
    private static final String FRAGMENT_SHADER_TEMPLATE =
            "#ifdef GL_ES\n" +
            "precision highp float;\n" +
            "#endif\n" +

            "varying vec2 outTexCoords;\n" +
            "uniform sampler2D baseSampler;\n" +
            "uniform float filterParams[16];\n" +

            "uniform float areaW;\n" +
            "uniform float areaH;\n" +

            "void main(void) {\n" +
            "    !!vec2 blurDirectionPlaceholder!!\n" +
            "    vec2 texel = vec2(1.0/areaW, 1.0/areaH);\n" +

            "    vec4 blurColor = vec4(0.0);\n"+
            "    vec4 maxColor = vec4(0.0);\n"+

            "    for(int i=0; i < int(filterParams[0]); i++) {\n"+
            "        vec4 color1 = texture2D(baseSampler, outTexCoords + (float(i))/filterParams[0] * filterParams[1] * texel * blurDirection);\n"+
            "        blurColor += color1;\n"+
            "        maxColor = max(color1, maxColor);\n"+

            "        vec4 color2 = texture2D(baseSampler, outTexCoords - (float(i))/filterParams[0] * filterParams[1] * texel * blurDirection);\n" +
            "        blurColor += color2;\n"+
            "        maxColor = max(color2, maxColor);\n"+
            "    }\n" +
            "    float normFactor = filterParams[0] * 2.0;\n"+
            "    blurColor /= normFactor;\n"+

            "    gl_FragColor = mix(blurColor, maxColor, filterParams[2]);\n"+
            "}\n\n";

    /**
     * Both fields start at -1, outside the clamped range; the constructor replaces them with 0 and
     * 0.5 before any setter runs.
     */
    private float mRadius = -1f;
    private float mBokehFactor = -1f;

    /**
     * These indices must match the filterParams slots the shader reads: step count, blur amount in
     * texels, and mix weight.
     */
    private static final int STEP_COUNT_PARAM_INDEX = 0;
    private static final int BLUR_AMOUNT_PARAM_INDEX = 1;
    private static final int BOKEH_FACTOR_PARAM_INDEX = 2;

    private static final float BOKEH_FACTOR_MIN_VALUE = 0.f;
    private static final float BOKEH_FACTOR_MAX_VALUE = 100.f;

    private static final float BLUR_AMOUNT_MIN_VALUE = 0.f;
    private static final float BLUR_AMOUNT_MAX_VALUE = 100.f;

    /**
     * Bounds the shader loop to between 1 and 10 iterations per side.
     */
    private static final float STEP_COUNT_MIN_VALUE = 1;
    private static final float STEP_COUNT_MAX_VALUE = 10;

    public SemUnfocusBlurImageFilter() {
        // The 3 matches the three fragment shaders from makeFragmentShadersCode, which share one
        // vertex shader that passes texture coordinates through and projects the position.
        super(3,
                // vertex shader
                new String[]{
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
                "}\n"},

                // fragment shader
                makeFragmentShadersCode());

        useFilterParams();

        // Radius 0 gives ceil(sqrt(0)) = 0 steps, clamped to 1. Bokeh 0.5 becomes 0.5/100*0.7 =
        // 0.0035. The sampling rate is not set here, only by setRadius.
        calculateBlurAmountParams(0f);
        calculateBokehFactorParams(.5f);

        setFilterParamsChanged();
        notifyWorkerFilters();
    }

    @Override
    public SemUnfocusBlurImageFilter clone() throws CloneNotSupportedException {
        SemUnfocusBlurImageFilter ret =  (SemUnfocusBlurImageFilter) super.clone();
        ret.mRadius = mRadius;

        return ret;
    }


    private static String[] makeFragmentShadersCode() {
        String[] ret = new String[3];

        final String dirPH= "!!vec2 blurDirectionPlaceholder!!";

        // Index 0 blurs vertically; indices 1 and 2 use slanted directions mirrored about the
        // horizontal axis.
        ret[0] = FRAGMENT_SHADER_TEMPLATE.replace(dirPH,
                "vec2 blurDirection = vec2(0.0, 1.0);");

        ret[1] = FRAGMENT_SHADER_TEMPLATE.replace(dirPH,
                "vec2 blurDirection = vec2(0.886, 0.5);");

        ret[2] = FRAGMENT_SHADER_TEMPLATE.replace(dirPH,
                "vec2 blurDirection = vec2(0.886, -0.5);");

        return ret;
    }

    /**
     * Sets blur radius. Calls are ignored if radius is same as current.
     * @param radius - blur radius
     */
    public void setRadius(float radius) {
        // Compares against the stored clamped value, so setRadius(150) stores 100, and a repeated
        // setRadius(150) still recomputes because 100 differs from 150.
        if(SemMathUtils.compare(mRadius, radius)) {
            return;
        }

        calculateBlurAmountParams(radius);

        // The params are marked changed before the sampling rate is recalculated, and worker
        // filters are notified only once at the end.
        setFilterParamsChanged();
        // Adjust sampling rate according to radius
        float rate = getOptimalDownsampleRate();
        setSamplingRate(rate, rate);

        notifyWorkerFilters();
    }

    /**
     * Returns current blur radius
     * @return radius
     */
    public float getRadius() {
        return mRadius;
    }

    private void calculateBlurAmountParams(float radius) {
        mRadius = SemMathUtils.clamp(radius, BLUR_AMOUNT_MIN_VALUE, BLUR_AMOUNT_MAX_VALUE);

        // Examples: radius 50 gives ceil(sqrt(25)) = 5 steps; radius 100 gives ceil(7.07) = 8;
        // radius 1 gives ceil(0.707) = 1.
        float stepCount = SemMathUtils.clamp((float)Math.ceil(Math.sqrt(mRadius * .5)), STEP_COUNT_MIN_VALUE, STEP_COUNT_MAX_VALUE);

        mParams[BLUR_AMOUNT_PARAM_INDEX] = mRadius;
        mParams[STEP_COUNT_PARAM_INDEX] = stepCount;
    }

    private float getOptimalDownsampleRate() {
        // The rate is sqrt(radius/2) with a floor of 1. Radius 50 gives rate 5; any radius of 2 or
        // less gives 1.
        return (float) Math.max(Math.sqrt(mRadius * .5), 1);
    }

    /**
     * Sets bokeh effect factor.
     * @param factor - bokeh factor amount
     */
    public void setBokehFactor(float factor) {
        // Same early return as setRadius: a matching stored factor skips the update and the
        // notification.
        if(SemMathUtils.compare(mBokehFactor, factor)) {
            return;
        }

        calculateBokehFactorParams(factor);

        setFilterParamsChanged();
        notifyWorkerFilters();
    }

    /**
     * Returns current bokeh factor value
     * @return bokeh factor
     */
    public float getBokehFactor() {
        return mBokehFactor;
    }

    private void calculateBokehFactorParams(float factor) {
        mBokehFactor = SemMathUtils.clamp(factor, BOKEH_FACTOR_MIN_VALUE, BOKEH_FACTOR_MAX_VALUE);

        // Maps 0..100 onto a mix weight of 0..0.7, so 50 gives 0.35. The maximum sample never
        // fully replaces the average.
        float conv = (mBokehFactor / BOKEH_FACTOR_MAX_VALUE) * .7f;

        mParams[BOKEH_FACTOR_PARAM_INDEX] = conv;
    }

    // Radius animation parameters
    private class RadiusAnimationParams extends AnimationParamsBase {
        public float mStartValue;
        public float mEndValue;

        public RadiusAnimationParams(float start, float end, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);

            mStartValue = start;
            mEndValue = end;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator filterAnimator) {

                    // Linear interpolation: start 0, end 100 at fraction 0.25 gives 25.
                    // Out-of-range results are clamped by calculateBlurAmountParams.
                    float interpoltaedValue = (fraction * (mEndValue - mStartValue) + mStartValue);


                    // Writes mRadius and mParams directly, so getRadius returns the animated value
                    // while the animation runs.
                    calculateBlurAmountParams(interpoltaedValue);

                    float rate = getOptimalDownsampleRate();

                    // set the new input parameters
                    filterAnimator.setValue(ValueIndex.FILTER_DOWN_SAMPLE_RATE_H, rate);
                    filterAnimator.setValue(ValueIndex.FILTER_DOWN_SAMPLE_RATE_V, rate);
                    // Pushes two values starting at index 0, the step count and the blur amount,
                    // and leaves the bokeh slot as it was.
                    filterAnimator.setUniformf("filterParams", mParams, 0, 0, 2);

                    // Logging happens only when the shared sLogingEnabled flag is set.
                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemUnfocusBlurImageFilter animateRadius  fraction = "+fraction); }
                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemUnfocusBlurImageFilter animateRadius radius = "+mRadius); }
                }
            };
        }
    }

    /**
     * Sets radius animation parameters
     * @param start - start value
     * @param end - end value
     * @param duration - the duration of the animation, in milliseconds.
     * @param startDelay - the amount of time, in milliseconds, to delay starting the animation after starting the animation
     * @param interpolator - The time interpolator used for rendering the animation
     */
    public void setRadiusAnimation(float start, float end, long duration, long startDelay, TimeInterpolator interpolator) {
        RadiusAnimationParams radiusAnimationParams = new RadiusAnimationParams(start, end, duration, startDelay, interpolator);
        // The start and end values are stored as given; clamping happens per frame inside animate.
        setAnimationParams(radiusAnimationParams);
    }


    // Bokeh factor animation parameters
    private class BokehFactorAnimationParams extends AnimationParamsBase {
        public float mStartValue;
        public float mEndValue;

        public BokehFactorAnimationParams(float start, float end, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);

            mStartValue = start;
            mEndValue = end;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator filterAnimator) {

                    // The interpolated value goes through the same 0..100 clamp and 0.7 scaling as
                    // setBokehFactor.
                    float interpoltaedValue = (fraction * (mEndValue - mStartValue) + mStartValue);


                    // Only slot 2 is then pushed to filterParams, so an animation of the factor
                    // leaves the step count and the blur amount untouched.
                    calculateBokehFactorParams(interpoltaedValue);


                    // set the new input parameters
                    filterAnimator.setUniformf("filterParams", mParams, 2, 2, 1);

                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemUnfocusBlurImageFilter animateBokehFactor  fraction = "+fraction); }
                    if(sLogingEnabled) { Log.d("HWUI_IMAGE_FILTER", "SemUnfocusBlurImageFilter animateBokehFactor  bokehFactor = "+mBokehFactor); }
                }
            };
        }
    }

    /**
     * Sets bokeh factor animation parameters
     * @param start - start value
     * @param end - end value
     * @param duration - the duration of the animation, in milliseconds.
     * @param startDelay - the amount of time, in milliseconds, to delay starting the animation after starting the animation
     * @param interpolator - The time interpolator used for rendering the animation
     */

    public void setBokehFactorAnimation(float start, float end, long duration, long startDelay, TimeInterpolator interpolator) {
        BokehFactorAnimationParams bokehFactorAnimationParams = new BokehFactorAnimationParams(start, end, duration, startDelay, interpolator);
        // Registers the bokeh animation with the base class through setAnimationParams, just as
        // setRadiusAnimation does.
        setAnimationParams(bokehFactorAnimationParams);
    }

    /** @inheritDoc */
    @Override
    public void clearAnimation() {
        // Delegates to the base class only and adds no behaviour of its own.
        super.clearAnimation();
    }
}
