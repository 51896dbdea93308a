/*
 * Applies a box blur as a two-pass GLSL image filter: the first fragment shader averages samples
 * along the horizontal texture axis, and the second does the same along the vertical axis. A
 * radius, either set directly or animated, is clamped and turned by calculateFilterParams into
 * three shader values kept in the inherited mParams array: weight, sample count and sample
 * spacing. The same radius also gives a downsample rate. setRadius sends the result through the
 * base class's change and notify calls, while the animator uploads the parameters and rates
 * through ImageFilterAnimator on each frame.
 */
package com.samsung.android.graphics;

import android.animation.TimeInterpolator;
import android.util.Log;

public class SemBoxBlurImageFilter extends SemGenericImageFilter {

    /**
     * Horizontal pass: adds the center texel plus pairs at plus and minus i*step texels along s,
     * for i from 1 to count-1, so a count of n gives 2n-1 samples, then scales the sum by the
     * weight. Dividing by areaW turns texel offsets into texture coordinates.
     */
    private static final String BOX_BLUR_FRAGMENT_SHADER_CODE_H = "#ifdef GL_ES\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "varying vec2 outTexCoords;\n" +
            "uniform sampler2D baseSampler;\n" +
            "uniform float filterParams[16];\n" +
            "uniform float areaW;\n" +
            "void main(void) {\n" +
            "    vec2 texPos = vec2(outTexCoords);\n" +
            "    float weight = filterParams[" + SemBoxBlurImageFilter.WEIGHT_PARAM_INDEX + "];\n" +
            "    float texelSize = 1.0 / areaW ;\n" +
            "    float scaledStep = 0.0;\n" +
            "    vec4 fragColorBlur = texture2D(baseSampler, texPos);\n" +
            "    for (int i = 1; i < int(filterParams[" + SemBoxBlurImageFilter.STEP_COUNT_INDEX + "]); i++) {\n" +
            "        scaledStep = float(i) * filterParams[" + SemBoxBlurImageFilter.INTERPOLATION_STEP_INDEX + "] * texelSize;\n" +
            "        texPos.s = outTexCoords.s + scaledStep;\n" +
            "        fragColorBlur += texture2D(baseSampler, texPos);\n" +
            "        texPos.s = outTexCoords.s - scaledStep;\n" +
            "        fragColorBlur += texture2D(baseSampler, texPos);\n" +
            "    }\n" +
            "    gl_FragColor = fragColorBlur * weight;\n" +
            "}\n\n";

    /**
     * Vertical counterpart of the horizontal shader, identical except that offsets move along t
     * and are divided by areaH.
     */
    private static final String BOX_BLUR_FRAGMENT_SHADER_CODE_V = "#ifdef GL_ES\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "varying vec2 outTexCoords;\n" +
            "uniform sampler2D baseSampler;\n" +
            "uniform float filterParams[16];\n" +
            "uniform float areaH;\n" +
            "void main(void) {\n" +
            "    vec2 texPos = vec2(outTexCoords);\n" +
            "    float weight = filterParams[" + SemBoxBlurImageFilter.WEIGHT_PARAM_INDEX + "];\n" +
            "    float texelSize = 1.0 / areaH;\n" +
            "    float scaledStep = 0.0;\n" +
            "    vec4 fragColorBlur = texture2D(baseSampler, texPos);\n" +
            "    for(int i = 1; i < int(filterParams[" + SemBoxBlurImageFilter.STEP_COUNT_INDEX + "]); i++) {\n" +
            "        scaledStep = float(i) * filterParams[" + SemBoxBlurImageFilter.INTERPOLATION_STEP_INDEX + "] * texelSize;\n" +
            "        texPos.t = outTexCoords.t + scaledStep;\n" +
            "        fragColorBlur += texture2D(baseSampler, texPos);\n" +
            "        texPos.t = outTexCoords.t - scaledStep;\n" +
            "        fragColorBlur += texture2D(baseSampler, texPos);\n" +
            "    }\n" +
            "    gl_FragColor = fragColorBlur * weight;\n" +
            "}\n\n";

    private static final String[] FRAGMENT_SHADER_CODE;
    /**
     * Starts at -1, below the clamped range, so the constructor's setRadius(0f) counts as a change
     * and fills mParams and the sampling rate.
     */
    private float mRadius = -1.0f;

    private static final float MIN_RADIUS = 0.0f;
    private static final float MAX_RADIUS = 250.0f;
    private static final int MAX_KERNEL_SIZE = 32;

    /**
     * Indices into mParams that are also spliced into both shader sources, so the Java writes and
     * the GLSL reads stay matched; only slots 0 to 2 are used.
     */
    private static final int WEIGHT_PARAM_INDEX = 0;
    private static final int STEP_COUNT_INDEX = 1;
    private static final int INTERPOLATION_STEP_INDEX = 2;

    public SemBoxBlurImageFilter() {
        super(2, new String[]{
                RENDER_NODE_VERTEX_SHADER_CODE
        }, FRAGMENT_SHADER_CODE);
        useFilterParams();
        setRadius(0f);
    }

    @Override
    public SemBoxBlurImageFilter clone() throws CloneNotSupportedException {
        SemBoxBlurImageFilter imageFilter = (SemBoxBlurImageFilter) super.clone();
        imageFilter.mRadius = mRadius;
        return imageFilter;
    }

    public void setRadius(float radius) {
        // Skips all work when SemMathUtils.compare reports the requested radius equal to the
        // stored one. The stored value is already clamped, so a repeated out-of-range request such
        // as 300 against a stored 250 is recomputed.
        if(!SemMathUtils.compare(radius, mRadius)) {
            updateFilterParams(radius);

            // Read after updateFilterParams because the rate comes from the newly clamped mRadius.
            final float sampleRate = getOptimalDownsampleRate();
            setSamplingRate(sampleRate, sampleRate);
        }
    }

    public float getRadius() {
        return mRadius;
    }

    /**
     * Twice the floor of the square root of the radius, but at least 1: radius 16 gives 8, radius
     * 250 gives 30, and any radius below 1 gives 0, which is raised to 1.
     */
    private float getOptimalDownsampleRate() {
        final int downsampleRate = ((int)Math.sqrt(mRadius)) * 2;
        return Math.max(downsampleRate, 1);
    }

    private void updateFilterParams(float radius) {
        calculateFilterParams(radius);
        setFilterParamsChanged();
        notifyWorkerFilters();
    }

    /**
     * Picks n as the floor of sqrt(radius) clamped to 1..32 and spaces taps radius/n texels apart,
     * so the 2n-1 taps reach (n-1)/n of the radius on each side. The weight reduces to 1/(2n-1), a
     * plain average. Example: radius 16 gives n=4, step 4, and weight 1/33 divided by 7/33 = 1/7,
     * so 7 taps at 0, ±4, ±8 and ±12 each weigh 1/7. Radius 0 gives n=1, step 0 and weight 1, so
     * the shader loop never runs and the image passes through unchanged.
     */
    private void calculateFilterParams(float radius) {
        mRadius = SemMathUtils.clamp(radius, MIN_RADIUS, MAX_RADIUS);
        final int interFactor =  SemMathUtils.clamp((int)Math.sqrt(mRadius), 1, MAX_KERNEL_SIZE);

        final float interpolationStep = mRadius / (float)interFactor;
        float weight = 1.f / (2.0f * mRadius + 1.f);
        float normalizeFactor = 2.0f * (float)(interFactor - 1) * weight + weight;
        weight /= normalizeFactor;

        mParams[STEP_COUNT_INDEX] = (float)interFactor;
        mParams[WEIGHT_PARAM_INDEX] = weight;
        mParams[INTERPOLATION_STEP_INDEX] = interpolationStep;
    }

    /**
     * Animates the radius between two values. Each frame rewrites the outer filter's mRadius and
     * mParams, so getRadius returns the animated value.
     */
    private class RadiusAnimationParams extends AnimationParamsBase {
        public float mStartValue;
        public float mEndValue;


        public RadiusAnimationParams(float startValue, float endValue, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);
            mStartValue = startValue;
            mEndValue = endValue;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator imageFilterAnimator) {
                    // Interpolates linearly before clamping. For example, 0 to 100 at fraction
                    // 0.25 gives radius 25, n=5, step 5 and a downsample rate of 10.
                    calculateFilterParams((mEndValue - mStartValue) * fraction + mStartValue);

                    // Sends the refreshed parameters straight through the animator instead of
                    // through setFilterParamsChanged, as setRadius does.
                    imageFilterAnimator.setUniformf("filterParams", mParams, 0, 0, 3);

                    // The animated radius drives the horizontal and vertical downsample rates
                    // through animator values as well.
                    final float sampleRate = getOptimalDownsampleRate();
                    imageFilterAnimator.setValue(ValueIndex.FILTER_DOWN_SAMPLE_RATE_H, sampleRate);
                    imageFilterAnimator.setValue(ValueIndex.FILTER_DOWN_SAMPLE_RATE_V, sampleRate);

                    if(sLogingEnabled) {
                        Log.d(TAG, "SemBoxBlurImageFilter animateRadius fraction = " + fraction);
                        Log.d(TAG, "SemBoxBlurImageFilter animateRadius radius = " + mRadius);
                    }
                }
            };
        }
    }

    /**
     * Replaces the animation parameters with a radius animation; start and end are clamped only
     * per frame, after interpolation.
     */
    public void setRadiusAnimation(float startValue, float endValue, long duration, long delay, TimeInterpolator interpolator) {
        RadiusAnimationParams animationParams = new RadiusAnimationParams(startValue, endValue, duration, delay, interpolator);
        setAnimationParams(animationParams);
    }


    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }

    static {
        // Holds the horizontal shader first and the vertical one second; the constructor passes
        // this array to the base class with a single vertex shader.
        FRAGMENT_SHADER_CODE = new String[] {
                BOX_BLUR_FRAGMENT_SHADER_CODE_H,
                BOX_BLUR_FRAGMENT_SHADER_CODE_V,
        };
    }
}
