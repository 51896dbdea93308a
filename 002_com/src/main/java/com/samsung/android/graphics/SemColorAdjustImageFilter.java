/*
 * Adjusts saturation, brightness and contrast with one GLSL pass that multiplies each texel's RGBA
 * by a 4x4 matrix. The three levels are each clamped to -100..100, with 0 meaning no change.
 * calculateColorTransformMatrix combines them into the 16 inherited mParams slots, which the
 * shader reads as that matrix. The setters recompute the matrix and then call
 * setFilterParamsChanged and notifyWorkerFilters. The animation classes instead change one level
 * per frame and upload the matrix through ImageFilterAnimator.
 */
package com.samsung.android.graphics;

import android.animation.TimeInterpolator;
import android.util.Log;

public class SemColorAdjustImageFilter extends SemGenericImageFilter {
    /**
     * GLSL's mat4 constructor fills columns first, so filterParams[0..3] is the column multiplied
     * by red, [4..7] by green, [8..11] by blue and [12..15] by alpha. Each output channel is
     * therefore a weighted sum of all four input channels.
     */
    private static final String FRAGMENT_SHADER_CODE = "#ifdef GL_ES\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "varying vec2 outTexCoords;\n" +
            "uniform sampler2D baseSampler;\n" +
            "uniform float filterParams[16];\n" +
            "void main(void) {\n" +
            "    vec4 texColor = texture2D(baseSampler, outTexCoords);\n" +
            "    mat4 colorTransformMatrix = mat4(filterParams[0], filterParams[1], filterParams[2], filterParams[3]," +
            "filterParams[4], filterParams[5], filterParams[6], filterParams[7]," +
            "filterParams[8], filterParams[9], filterParams[10], filterParams[11]," +
            "filterParams[12], filterParams[13], filterParams[14], filterParams[15]);\n" +
            "    gl_FragColor = colorTransformMatrix * texColor;" +
            "}\n\n";

    /**
     * Levels as last set or animated, always stored clamped; when all three are zero the matrix is
     * the identity.
     */
    private float mSaturationLevel = 0f;
    private float mBrightnessLevel = 0f;
    private float mContrastLevel = 0f;

    private static final float MIN_LEVEL_VALUE = -100f;
    private static final float MAX_LEVEL_VALUE = 100f;

    /**
     * Builds the matrix from the zero levels and pushes it, so the filter starts as a
     * pass-through.
     */
    public SemColorAdjustImageFilter() {
        super(RENDER_NODE_VERTEX_SHADER_CODE, FRAGMENT_SHADER_CODE);
        useFilterParams();
        calculateColorTransformMatrix();
        setFilterParamsChanged();
        notifyWorkerFilters();
    }

    @Override
    public SemColorAdjustImageFilter clone() throws CloneNotSupportedException {
        SemColorAdjustImageFilter imageFilter = (SemColorAdjustImageFilter) super.clone();
        imageFilter.mSaturationLevel = mSaturationLevel;
        imageFilter.mBrightnessLevel = mBrightnessLevel;
        imageFilter.mContrastLevel = mContrastLevel;
        return imageFilter;
    }

    public void setSaturationLevel(float level) {
        // Compares the raw request with the stored clamped level, so the change check happens
        // before clamping; the brightness and contrast setters follow the same pattern.
        if(!SemMathUtils.compare(mSaturationLevel, level)) {
            mSaturationLevel = SemMathUtils.clamp(level, MIN_LEVEL_VALUE, MAX_LEVEL_VALUE);
            calculateColorTransformMatrix();
            setFilterParamsChanged();
            notifyWorkerFilters();
        }
    }

    public float getSaturationLevel() {
        return mSaturationLevel;
    }

    public void setBrightnessLevel(float level) {
        if(!SemMathUtils.compare(mBrightnessLevel, level)) {
            mBrightnessLevel = SemMathUtils.clamp(level, MIN_LEVEL_VALUE, MAX_LEVEL_VALUE);
            calculateColorTransformMatrix();
            setFilterParamsChanged();
            notifyWorkerFilters();
        }
    }

    public float getBrightnessLevel() {
        return mBrightnessLevel;
    }

    public void setContrastLevel(float level) {
        if(!SemMathUtils.compare(mContrastLevel, level)) {
            mContrastLevel = SemMathUtils.clamp(level, MIN_LEVEL_VALUE, MAX_LEVEL_VALUE);
            calculateColorTransformMatrix();
            setFilterParamsChanged();
            notifyWorkerFilters();
        }
    }

    public float getContrastLevel() {
        return mContrastLevel;
    }

    /**
     * Contrast c = 1 + level/100 scales the RGB coefficients and adds (1 - c)/2, which keeps 0.5
     * fixed. Level 50 gives c=1.5 and an offset of -0.25, mapping 0.5 to 0.5, 1 to 1.25 and 0 to
     * -0.25. Brightness level/100 is added to the same offset, so level 20 adds 0.2.
     */
    private void calculateColorTransformMatrix() {
        final float brightness = mBrightnessLevel/100.0f;

        float contrast = mContrastLevel/100.0f;
        contrast += 1.0f;
        float contrastOffset = (1.0f - contrast) / 2.0f;

        // Saturation s = 1 + level/100 blends each pixel with a gray built from the three weights,
        // which sum to 1. s=1 leaves colors alone, s=0 (level -100) gives every channel the same
        // gray, and s=2 pushes colors away from that gray. Because the weights sum to 1, a pixel
        // with equal r, g and b is unchanged by saturation.
        float saturation = mSaturationLevel/100.0f;
        saturation += 1.0f;
        float st_red = (1.0f - saturation) * 0.2125f;
        float st_green = (1.0f - saturation) * 0.7154f;
        float st_blue = (1.0f - saturation) * 0.0721f;

        // Each output channel is contrast times the sum of the shared gray term and s times that
        // channel's own input; the diagonal entries carry the extra s.
        mParams[0] = contrast * (st_red + saturation);
        mParams[1] = contrast * st_red;
        mParams[2] = contrast * st_red;
        mParams[3] = 0.0f;
        mParams[4] = contrast * st_green;
        mParams[5] = contrast * (st_green + saturation);
        mParams[6] = contrast * st_green;
        mParams[7] = 0.0f;
        mParams[8] = contrast * st_blue;
        mParams[9] = contrast * st_blue;
        mParams[10] = contrast * (st_blue + saturation);
        mParams[11] = 0.0f;
        // This translation column is multiplied by input alpha, so the brightness and contrast
        // offsets scale with it. Alpha itself passes through, because entries 3, 7 and 11 are zero
        // and entry 15 is one.
        mParams[12] = contrastOffset + brightness;
        mParams[13] = contrastOffset + brightness;
        mParams[14] = contrastOffset + brightness;
        mParams[15] = 1.0f;
    }

    /**
     * Each frame sets the outer mSaturationLevel, so the level keeps the last animated value, and
     * the current brightness and contrast feed into the same matrix.
     */
    private class SaturationLevelAnimationParams extends AnimationParamsBase {
        public float mStartSaturationLevel;
        public float mEndSaturationLevel;

        public SaturationLevelAnimationParams(float startSaturationLevel, float endSaturationLevel, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);
            mStartSaturationLevel = startSaturationLevel;
            mEndSaturationLevel = endSaturationLevel;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator imageFilterAnimator) {
                    // Interpolates linearly, then clamps; for example, -100 to 100 at fraction
                    // 0.75 gives 50.
                    mSaturationLevel = (mEndSaturationLevel - mStartSaturationLevel) * fraction + mStartSaturationLevel;
                    mSaturationLevel = SemMathUtils.clamp(mSaturationLevel, MIN_LEVEL_VALUE, MAX_LEVEL_VALUE);

                    calculateColorTransformMatrix();

                    // Uploads the full 16-entry matrix through the animator; unlike the setters,
                    // nothing here calls setFilterParamsChanged or notifyWorkerFilters.
                    imageFilterAnimator.setUniformf("filterParams", mParams, 0);

                    if(sLogingEnabled) {
                        Log.d(TAG, "SemColorAdjustImageFilter animateSaturationLevel fraction = " + fraction);
                        Log.d(TAG, "SemColorAdjustImageFilter animateSaturationLevel level = " + mSaturationLevel);
                    }
                }
            };
        }
    }

    /**
     * Replaces the current animation parameters; start and end may lie outside -100..100 because
     * clamping happens per frame.
     */
    public void setSaturationLevelAnimation(float startSaturationLevel, float endSaturationLevel, long duration, long delay, TimeInterpolator interpolator) {
        SaturationLevelAnimationParams animationParams = new SaturationLevelAnimationParams(startSaturationLevel, endSaturationLevel, duration, delay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Same per-frame pattern as the saturation animation, applied to mBrightnessLevel, which
     * shifts the translation column.
     */
    private class BrightnessLevelAnimationParams extends AnimationParamsBase {
        public float mStartBrightnessLevel;
        public float mEndBrightnessLevel;

        public BrightnessLevelAnimationParams(float startBrightnessLevel, float endBrightnessLevel, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);
            mStartBrightnessLevel = startBrightnessLevel;
            mEndBrightnessLevel = endBrightnessLevel;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator imageFilterAnimator) {
                    mBrightnessLevel = (mEndBrightnessLevel - mStartBrightnessLevel) * fraction + mStartBrightnessLevel;
                    mBrightnessLevel = SemMathUtils.clamp(mBrightnessLevel, MIN_LEVEL_VALUE, MAX_LEVEL_VALUE);

                    calculateColorTransformMatrix();

                    imageFilterAnimator.setUniformf("filterParams", mParams, 0);

                    if(sLogingEnabled) {
                        Log.d(TAG, "SemColorAdjustImageFilter animateBrightnessLevel fraction = " + fraction);
                        Log.d(TAG, "SemColorAdjustImageFilter animateBrightnessLevel level = " + mBrightnessLevel);
                    }
                }
            };
        }
    }

    public void setBrightnessLevelAnimation(float startBrightnessLevel, float endBrightnessLevel, long duration, long delay, TimeInterpolator interpolator) {
        BrightnessLevelAnimationParams animationParams = new BrightnessLevelAnimationParams(startBrightnessLevel, endBrightnessLevel, duration, delay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Same per-frame pattern, applied to mContrastLevel. Because the contrast factor scales every
     * RGB coefficient, animating it also rescales the saturation terms.
     */
    private class ContrastLevelAnimationParams extends AnimationParamsBase {
        public float mStartContrastLevel;
        public float mEndContrastLevel;

        public ContrastLevelAnimationParams(float startContrastLevel, float endContrastLevel, long duration, long delay, TimeInterpolator interpolator) {
            super(duration, delay, interpolator);
            mStartContrastLevel = startContrastLevel;
            mEndContrastLevel = endContrastLevel;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {

                @Override
                public void animate(float fraction, ImageFilterAnimator imageFilterAnimator) {
                    mContrastLevel = (mEndContrastLevel - mStartContrastLevel) * fraction + mStartContrastLevel;
                    mContrastLevel = SemMathUtils.clamp(mContrastLevel, MIN_LEVEL_VALUE, MAX_LEVEL_VALUE);

                    calculateColorTransformMatrix();

                    imageFilterAnimator.setUniformf("filterParams", mParams, 0);

                    if(sLogingEnabled) {
                        Log.d(TAG, "SemColorAdjustImageFilter animateContrastLevel fraction = " + fraction);
                        Log.d(TAG, "SemColorAdjustImageFilter animateContrastLevel level = " + mContrastLevel);
                    }
                }
            };
        }
    }

    public void setContrastLevelAnimation(float startContrastLevel, float endContrastLevel, long duration, long delay, TimeInterpolator interpolator) {
        ContrastLevelAnimationParams animationParams = new ContrastLevelAnimationParams(startContrastLevel, endContrastLevel, duration, delay, interpolator);
        setAnimationParams(animationParams);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }
}
