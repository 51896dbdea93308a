/*
 * Renders an image through a GLSL filter that tints the base texture with a color wherever a mask
 * bitmap is opaque, then blends a two-color linear gradient over the result. A pass-through vertex
 * shader and the fragment shader go to the base filter, and every tunable value reaches the GPU in
 * one 16-float uniform array, filterParams, whose slots the index constants name. The setters
 * write slots with setParam, then flag the parameters as changed and notify worker filters. The
 * animation parameter classes instead return Animator objects that rewrite their own slots each
 * frame and push just that range through the ImageFilterAnimator. The constructor writes neutral
 * values, so an unconfigured filter leaves the image unchanged.
 */
package com.samsung.android.graphics;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public class SemBitmapColorMaskImageFilter extends SemGenericImageFilter {

    /**
     * Per pixel, the overlay is the filter color times the base texel, with its alpha further
     * scaled by the mask's alpha, then premultiplied and blended over the texel. The gradient
     * position is the dot product of the pixel's offset with the start-to-end vector, divided by
     * that vector's squared length, then eased by smoothstep, which also clamps it to 0..1. The
     * premultiplied gradient color is blended over everything. Example: start (0,0), end (1,0) and
     * pixel (0.5,0.3) give step 0.5/1 = 0.5, smoothstep 0.5, an even mix of both colors.
     */
    private static final String FRAGMENT_SHADER_CODE =

              "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec2 outTexCoords;\n"
            + "uniform sampler2D baseSampler;\n"
            + "uniform sampler2D maskSampler;\n"
            + "uniform float filterParams[16];\n"
            + "void main(void) {\n"
            + "    vec4 resColor = vec4(1.0);\n"
            + "    vec4 texColor = texture2D(baseSampler, outTexCoords);\n"
            + "    vec4 maskColor = texture2D(maskSampler, outTexCoords);\n"
            + "    vec4 maskOverlayColor = vec4(filterParams[0], filterParams[1], filterParams[2], filterParams[3]) * texColor;\n"
            + "    float maskOverlayAlpha = maskOverlayColor.a * maskColor.a;\n"
            + "    maskOverlayColor.rgb *= maskOverlayAlpha;\n"
            + "    maskOverlayColor.a = maskOverlayAlpha;\n"
            + "    resColor = maskOverlayColor + texColor * (1.0 - maskOverlayAlpha);\n"
            + "    vec4 gradStartColor = vec4(filterParams[4], filterParams[5], filterParams[6], filterParams[7]);\n"
            + "    vec4 gradEndColor = vec4(filterParams[8], filterParams[9], filterParams[10], filterParams[11]);\n"
            + "    vec2 gradStartPoint = vec2(filterParams[12], filterParams[13]);\n"
            + "    vec2 gradEndPoint = vec2(filterParams[14], filterParams[15]);\n"
            + "    vec2 gradVector = gradEndPoint - gradStartPoint;\n"
            + "    vec2 gradOffset = outTexCoords - gradStartPoint;\n"
            + "    float step = dot(gradVector, gradOffset) / dot(gradVector, gradVector);\n"
            + "    vec4 gradMaskColor = mix(gradStartColor, gradEndColor, smoothstep(0.0, 1.0, step));\n"
            + "    gradMaskColor.rgb *= gradMaskColor.a;\n"
            + "    gl_FragColor = gradMaskColor + resColor * (1.0 - gradMaskColor.a);\n"
            + "}\n\n";

    /**
     * Slots 0 to 3 hold the overlay color as straight (not premultiplied) RGBA in 0..1; the shader
     * does the premultiplying.
     */
    private static final int BITMAP_COLOR_RED_PARAM_INDEX = 0;
    private static final int BITMAP_COLOR_GREEN_PARAM_INDEX = 1;
    private static final int BITMAP_COLOR_BLUE_PARAM_INDEX = 2;
    private static final int BITMAP_COLOR_ALPHA_PARAM_INDEX = 3;

    /**
     * Slots 4 to 7 hold the gradient start color in the same RGBA order and range.
     */
    private static final int GRADIENT_START_RED_PARAM_INDEX = 4;
    private static final int GRADIENT_START_GREEN_PARAM_INDEX = 5;
    private static final int GRADIENT_START_BLUE_PARAM_INDEX = 6;
    private static final int GRADIENT_START_ALPHA_PARAM_INDEX = 7;

    /**
     * Slots 8 to 11 hold the gradient end color, laid out like the start color.
     */
    private static final int GRADIENT_END_RED_PARAM_INDEX = 8;
    private static final int GRADIENT_END_GREEN_PARAM_INDEX = 9;
    private static final int GRADIENT_END_BLUE_PARAM_INDEX = 10;
    private static final int GRADIENT_END_ALPHA_PARAM_INDEX = 11;

    /**
     * Slots 12 to 15 hold the gradient endpoints in the shader's texture coordinates; the y slots
     * hold 1 - y of the value passed to setGradient.
     */
    private static final int GRADIENT_START_X_PARAM_INDEX = 12;
    private static final int GRADIENT_START_Y_PARAM_INDEX = 13;
    private static final int GRADIENT_END_X_PARAM_INDEX = 14;
    private static final int GRADIENT_END_Y_PARAM_INDEX = 15;

    public SemBitmapColorMaskImageFilter() {
        // The vertex shader copies texCoords into outTexCoords, the varying that the fragment
        // shader samples both textures with, and transforms position by the projection matrix.
        super("#ifdef GL_ES\n"
                + "precision mediump float;\n"
                + "#endif\n"
                + "attribute vec2 texCoords;\n"
                + "attribute vec4 position;\n"
                + "varying vec2 outTexCoords;\n"
                + "uniform mat4 projection;\n"
                + "void main() {\n"
                + "   outTexCoords = texCoords;\n"
                + "   gl_Position = projection * position;\n"
                + "}\n",
                FRAGMENT_SHADER_CODE);

        // Runs before the setters below, which write into the filter parameters and signal their
        // change.
        useFilterParams();

        resetGradient();

        // Color.TRANSPARENT is 0, so all four color slots become 0; the overlay alpha is then 0
        // and resColor equals the base texel whatever the mask holds.
        setColor(Color.TRANSPARENT);

        // Binds no bitmap to maskSampler; with the transparent color above, the mask has no effect
        // on the output.
        setBitmap(null);
    }

    /**
     * Narrows the return type only; the class declares no instance fields of its own, so all
     * copying is left to the base clone.
     */
    @Override
    public SemBitmapColorMaskImageFilter clone() throws CloneNotSupportedException {
        return (SemBitmapColorMaskImageFilter) super.clone();
    }

    /**
     * Only the mask's alpha channel enters the shader math (maskColor.a), so the bitmap's RGB
     * values do not change the output.
     */
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap("maskSampler", bitmap);
    }

    /**
     * Splits a packed ARGB int into 0..1 floats; e.g. 0x80FF0000 gives red 1.0, green 0, blue 0
     * and alpha 128/255, about 0.502.
     */
    public void setColor(int color) {
        float red = Color.red(color) / 255.0f;
        float green = Color.green(color) / 255.0f;
        float blue = Color.blue(color) / 255.0f;
        float alpha = Color.alpha(color) / 255.0f;
        setColor(red, green, blue, alpha);
    }

    /**
     * Each channel is clamped to 0..1, since float callers can pass any value; e.g. red 1.4 is
     * stored as 1.0. The change is signalled once, after all four slots are written.
     */
    public void setColor(float red, float green, float blue, float alpha) {
        setParam(BITMAP_COLOR_RED_PARAM_INDEX, SemMathUtils.clamp(red, 0.0f, 1.0f));
        setParam(BITMAP_COLOR_GREEN_PARAM_INDEX, SemMathUtils.clamp(green, 0.0f, 1.0f));
        setParam(BITMAP_COLOR_BLUE_PARAM_INDEX, SemMathUtils.clamp(blue, 0.0f, 1.0f));
        setParam(BITMAP_COLOR_ALPHA_PARAM_INDEX, SemMathUtils.clamp(alpha, 0.0f, 1.0f));
        setFilterParamsChanged();
        notifyWorkerFilters();
    }

    /**
     * Returns a fresh array in RGBA order read straight from slots 0 to 3, so changing it does not
     * affect the filter.
     */
    public float[] getColor() {
        final float[] color = new float[4];

        color[0] = mParams[BITMAP_COLOR_RED_PARAM_INDEX];
        color[1] = mParams[BITMAP_COLOR_GREEN_PARAM_INDEX];
        color[2] = mParams[BITMAP_COLOR_BLUE_PARAM_INDEX];
        color[3] = mParams[BITMAP_COLOR_ALPHA_PARAM_INDEX];

        return color;
    }

    /**
     * Sets both gradient colors and both endpoints, writing slots 4 to 15 and then signalling the
     * change once.
     */
    public void setGradient(float gradientStartX,
                            float gradientStartY,
                            int gradientColorStart,
                            float gradientEndX,
                            float gradientEndY,
                            int gradientColorEnd) {
        // Color.red and its siblings return 0..255, so each divided value already lies in 0..1;
        // the clamp keeps that range.
        float gradientRedColorStart = SemMathUtils.clamp(Color.red(gradientColorStart) / 255.0f, 0.0f, 1.0f);
        float gradientGreenColorStart = SemMathUtils.clamp(Color.green(gradientColorStart) / 255.0f, 0.0f, 1.0f);
        float gradientBlueColorStart = SemMathUtils.clamp(Color.blue(gradientColorStart) / 255.0f, 0.0f, 1.0f);
        float gradientAlphaColorStart = SemMathUtils.clamp(Color.alpha(gradientColorStart) / 255.0f, 0.0f, 1.0f);
        setParam(GRADIENT_START_RED_PARAM_INDEX, gradientRedColorStart);
        setParam(GRADIENT_START_GREEN_PARAM_INDEX, gradientGreenColorStart);
        setParam(GRADIENT_START_BLUE_PARAM_INDEX, gradientBlueColorStart);
        setParam(GRADIENT_START_ALPHA_PARAM_INDEX, gradientAlphaColorStart);

        float gradientRedColorEnd = SemMathUtils.clamp(Color.red(gradientColorEnd) / 255.0f, 0.0f, 1.0f);
        float gradientGreenColorEnd = SemMathUtils.clamp(Color.green(gradientColorEnd) / 255.0f, 0.0f, 1.0f);
        float gradientBlueColorEnd = SemMathUtils.clamp(Color.blue(gradientColorEnd) / 255.0f, 0.0f, 1.0f);
        float gradientAlphaColorEnd = SemMathUtils.clamp(Color.alpha(gradientColorEnd) / 255.0f, 0.0f, 1.0f);
        setParam(GRADIENT_END_RED_PARAM_INDEX, gradientRedColorEnd);
        setParam(GRADIENT_END_GREEN_PARAM_INDEX, gradientGreenColorEnd);
        setParam(GRADIENT_END_BLUE_PARAM_INDEX, gradientBlueColorEnd);
        setParam(GRADIENT_END_ALPHA_PARAM_INDEX, gradientAlphaColorEnd);

        // Positions are stored without clamping, and y is stored as 1 - y; e.g. gradientStartY
        // 0.25 is stored as 0.75.
        setParam(GRADIENT_START_X_PARAM_INDEX, gradientStartX);
        setParam(GRADIENT_START_Y_PARAM_INDEX, 1.0f - gradientStartY);
        setParam(GRADIENT_END_X_PARAM_INDEX, gradientEndX);
        setParam(GRADIENT_END_Y_PARAM_INDEX, 1.0f - gradientEndY);
        setFilterParamsChanged();
        notifyWorkerFilters();
    }

    /**
     * Returns twelve floats laid out per endpoint as x, y, R, G, B, A, start first and end second,
     * which differs from the slot order in mParams.
     */
    public float[] getGradient() {
        final float[] gradient = new float[3 * 4];

        gradient[0] = mParams[GRADIENT_START_X_PARAM_INDEX];
        // Subtracting from 1 again undoes the flip made in setGradient, so a stored 0.75 is
        // reported as 0.25.
        gradient[1] = 1.0f - mParams[GRADIENT_START_Y_PARAM_INDEX];
        gradient[2] = mParams[GRADIENT_START_RED_PARAM_INDEX];
        gradient[3] = mParams[GRADIENT_START_GREEN_PARAM_INDEX];
        gradient[4] = mParams[GRADIENT_START_BLUE_PARAM_INDEX];
        gradient[5] = mParams[GRADIENT_START_ALPHA_PARAM_INDEX];

        gradient[6] = mParams[GRADIENT_END_X_PARAM_INDEX];
        gradient[7] = 1.0f - mParams[GRADIENT_END_Y_PARAM_INDEX];
        gradient[8] = mParams[GRADIENT_END_RED_PARAM_INDEX];
        gradient[9] = mParams[GRADIENT_END_GREEN_PARAM_INDEX];
        gradient[10] = mParams[GRADIENT_END_BLUE_PARAM_INDEX];
        gradient[11] = mParams[GRADIENT_END_ALPHA_PARAM_INDEX];

        return gradient;
    }

    /**
     * The endpoints (0,0) and (1,1) are stored as (0,1) and (1,0). With alpha 0 at both ends,
     * gradMaskColor is 0 and gl_FragColor equals resColor.
     */
    public void resetGradient() {
        // Fully transparent white at both ends, so the gradient has no visible effect
        setGradient(0.0f, 0.0f, 0x00FFFFFF, 1.0f, 1.0f, 0x00FFFFFF);
    }

    /**
     * Non-static inner class, so its animator writes the enclosing filter's mParams; it animates
     * slots 4 to 7 between two packed colors.
     */
    private class GradientStartColorAnimationParams extends AnimationParamsBase {

        /**
         * The first and last colors are held as 0..1 floats, decoded once in the constructor
         * rather than on each frame.
         */
        public float mFirstRed;
        public float mFirstGreen;
        public float mFirstBlue;
        public float mFirstAlpha;

        public float mLastRed;
        public float mLastGreen;
        public float mLastBlue;
        public float mLastAlpha;

        /**
         * Timing and interpolator go to the base class; both colors are split into channels
         * divided by 255.
         */
        public GradientStartColorAnimationParams(int firstColor, int lastColor, long duration, long startDelay, TimeInterpolator interpolator) {
            super(duration, startDelay, interpolator);
            mFirstRed = Color.red(firstColor) / 255.0f;
            mFirstGreen = Color.green(firstColor) / 255.0f;
            mFirstBlue = Color.blue(firstColor) / 255.0f;
            mFirstAlpha = Color.alpha(firstColor) / 255.0f;

            mLastRed = Color.red(lastColor) / 255.0f;
            mLastGreen = Color.green(lastColor) / 255.0f;
            mLastBlue = Color.blue(lastColor) / 255.0f;
            mLastAlpha = Color.alpha(lastColor) / 255.0f;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {
                @Override
                public void animate(float fraction, ImageFilterAnimator animator) {
                    // Linear interpolation per channel, clamped to 0..1; e.g. red from 0 to 1 at
                    // fraction 1.2 (an overshooting interpolator) gives 1.2, stored as 1.0.
                    mParams[GRADIENT_START_RED_PARAM_INDEX] = SemMathUtils.clamp((mLastRed - mFirstRed) * fraction + mFirstRed, 0.0f, 1.0f);
                    mParams[GRADIENT_START_GREEN_PARAM_INDEX] = SemMathUtils.clamp((mLastGreen - mFirstGreen) * fraction + mFirstGreen, 0.0f, 1.0f);
                    mParams[GRADIENT_START_BLUE_PARAM_INDEX] = SemMathUtils.clamp((mLastBlue - mFirstBlue) * fraction + mFirstBlue, 0.0f, 1.0f);
                    mParams[GRADIENT_START_ALPHA_PARAM_INDEX] = SemMathUtils.clamp((mLastAlpha - mFirstAlpha) * fraction + mFirstAlpha, 0.0f, 1.0f);

                    // Writes mParams directly and hands the changed range to the animator instead
                    // of calling setParam. The arguments name slot 4 and a count of 4, matching
                    // the four slots written above.
                    animator.setUniformf("filterParams", mParams, GRADIENT_START_RED_PARAM_INDEX, 4, 4);

                    // Runs on every animation frame when logging is on, printing the fraction and
                    // each resulting channel.
                    if (sLogingEnabled) {
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateColor fraction = " + fraction);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateColor redColor = " + mParams[GRADIENT_START_RED_PARAM_INDEX]);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateColor greenColor = " + mParams[GRADIENT_START_GREEN_PARAM_INDEX]);
                        Log.e("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateColor blueColor = " + mParams[GRADIENT_START_BLUE_PARAM_INDEX]);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateColor alphaColor = " + mParams[GRADIENT_START_ALPHA_PARAM_INDEX]);
                    }
                }
            };
        }
    }

    /**
     * Wraps the colors and timing in a params object and passes it to the base class through
     * setAnimationParams.
     */
    public void setGradientStartColorAnimation(int firstColor, int lastColor, long duration, long startDelay, TimeInterpolator interpolator) {
        final GradientStartColorAnimationParams animationParams = new GradientStartColorAnimationParams(firstColor, lastColor, duration, startDelay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Same scheme as the start-color animation, but it drives the end-color slots 8 to 11.
     */
    private class GradientEndColorAnimationParams extends AnimationParamsBase {

        public float mFirstRed;
        public float mFirstGreen;
        public float mFirstBlue;
        public float mFirstAlpha;

        public float mLastRed;
        public float mLastGreen;
        public float mLastBlue;
        public float mLastAlpha;

        /**
         * Decodes both packed colors into 0..1 channels, as the start-color variant does.
         */
        public GradientEndColorAnimationParams(int firstColor, int lastColor, long duration, long startDelay, TimeInterpolator interpolator) {
            super(duration, startDelay, interpolator);
            mFirstRed = Color.red(firstColor) / 255.0f;
            mFirstGreen = Color.green(firstColor) / 255.0f;
            mFirstBlue = Color.blue(firstColor) / 255.0f;
            mFirstAlpha = Color.alpha(firstColor) / 255.0f;

            mLastRed = Color.red(lastColor) / 255.0f;
            mLastGreen = Color.green(lastColor) / 255.0f;
            mLastBlue = Color.blue(lastColor) / 255.0f;
            mLastAlpha = Color.alpha(lastColor) / 255.0f;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {
                @Override
                public void animate(float fraction, ImageFilterAnimator animator) {
                    // Interpolated and clamped like the start color; e.g. alpha from 0 to 1 at
                    // fraction 0.25 gives 0.25.
                    mParams[GRADIENT_END_RED_PARAM_INDEX] = SemMathUtils.clamp((mLastRed - mFirstRed) * fraction + mFirstRed, 0.0f, 1.0f);
                    mParams[GRADIENT_END_GREEN_PARAM_INDEX] = SemMathUtils.clamp((mLastGreen - mFirstGreen) * fraction + mFirstGreen, 0.0f, 1.0f);
                    mParams[GRADIENT_END_BLUE_PARAM_INDEX] = SemMathUtils.clamp((mLastBlue - mFirstBlue) * fraction + mFirstBlue, 0.0f, 1.0f);
                    mParams[GRADIENT_END_ALPHA_PARAM_INDEX] = SemMathUtils.clamp((mLastAlpha - mFirstAlpha) * fraction + mFirstAlpha, 0.0f, 1.0f);

                    // Passes the range beginning at slot 8 with a count of 4, matching the
                    // end-color slots written above.
                    animator.setUniformf("filterParams", mParams, GRADIENT_END_RED_PARAM_INDEX, 8, 4);

                    if (sLogingEnabled) {
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientColor fraction = " + fraction);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientColor redColor = " + mParams[GRADIENT_END_RED_PARAM_INDEX]);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientColor greenColor = " + mParams[GRADIENT_END_GREEN_PARAM_INDEX]);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientColor blueColor = " + mParams[GRADIENT_END_BLUE_PARAM_INDEX]);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientColor alphaColor = " + mParams[GRADIENT_END_ALPHA_PARAM_INDEX]);
                    }
                }
            };
        }
    }

    /**
     * Builds the end-color params and passes them to the base class through setAnimationParams.
     */
    public void setGradientEndColorAnimation(int firstColor, int lastColor, long duration, long startDelay, TimeInterpolator interpolator) {
        final GradientEndColorAnimationParams animationParams = new GradientEndColorAnimationParams(firstColor, lastColor, duration, startDelay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Animates the single start-x slot 12 between two floats.
     */
    private class GradientStartXAnimationParams extends AnimationParamsBase {

        public float mStartValue;
        public float mEndValue;

        public GradientStartXAnimationParams(float firstValue, float lastValue, long duration, long startDelay, TimeInterpolator interpolator) {
            super(duration, startDelay, interpolator);
            mStartValue = firstValue;
            mEndValue = lastValue;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {
                @Override
                public void animate(float fraction, ImageFilterAnimator animator) {
                    // The result is clamped to 0..1; e.g. from -0.5 to 1.5, fraction 0.5 gives
                    // 0.5, while fraction 0 gives -0.5, stored as 0.
                    mParams[GRADIENT_START_X_PARAM_INDEX] = SemMathUtils.clamp((mEndValue - mStartValue) * fraction + mStartValue, 0.0f, 1.0f);

                    // Passes slot 12 with a count of 1, so only this position is sent.
                    animator.setUniformf("filterParams", mParams, GRADIENT_START_X_PARAM_INDEX, 12, 1);

                    if (sLogingEnabled) {
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientStartX fraction = " + fraction);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientStartX startX = " + mParams[GRADIENT_START_X_PARAM_INDEX]);
                    }
                }
            };
        }
    }

    /**
     * Builds the start-x params and passes them to the base class through setAnimationParams.
     */
    public void setGradientStartXAnimation(float startValue, float endValue, long duration, long startDelay, TimeInterpolator interpolator) {
        final GradientStartXAnimationParams animationParams = new GradientStartXAnimationParams(startValue, endValue, duration, startDelay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Animates the single start-y slot 13 between two floats.
     */
    private class GradientStartYAnimationParams extends AnimationParamsBase {

        public float mStartValue;
        public float mEndValue;

        public GradientStartYAnimationParams(float firstValue, float lastValue, long duration, long startDelay, TimeInterpolator interpolator) {
            super(duration, startDelay, interpolator);
            mStartValue = firstValue;
            mEndValue = lastValue;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {
                @Override
                public void animate(float fraction, ImageFilterAnimator animator) {
                    // The interpolated value is clamped to 0..1 and written to slot 13 as
                    // computed.
                    mParams[GRADIENT_START_Y_PARAM_INDEX] = SemMathUtils.clamp((mEndValue - mStartValue) * fraction + mStartValue, 0.0f, 1.0f);

                    // Passes slot 13 with a count of 1.
                    animator.setUniformf("filterParams", mParams, GRADIENT_START_Y_PARAM_INDEX, 13, 1);

                    if (sLogingEnabled) {
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientStartY fraction = " + fraction);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientStartY startY = " + mParams[GRADIENT_START_Y_PARAM_INDEX]);
                    }
                }
            };
        }
    }

    /**
     * Builds the start-y params and passes them to the base class through setAnimationParams.
     */
    public void setGradientStartYAnimation(float startValue, float endValue, long duration, long startDelay, TimeInterpolator interpolator) {
        final GradientStartYAnimationParams animationParams = new GradientStartYAnimationParams(startValue, endValue, duration, startDelay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Animates the single end-x slot 14 between two floats.
     */
    private class GradientEndXAnimationParams extends AnimationParamsBase {

        public float mStartValue;
        public float mEndValue;

        public GradientEndXAnimationParams(float firstValue, float lastValue, long duration, long startDelay, TimeInterpolator interpolator) {
            super(duration, startDelay, interpolator);
            mStartValue = firstValue;
            mEndValue = lastValue;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {
                @Override
                public void animate(float fraction, ImageFilterAnimator animator) {
                    // The interpolated value is clamped to 0..1; e.g. from 0.2 to 0.8 at fraction
                    // 0.5 gives 0.5.
                    mParams[GRADIENT_END_X_PARAM_INDEX] = SemMathUtils.clamp((mEndValue - mStartValue) * fraction + mStartValue, 0.0f, 1.0f);

                    // Passes slot 14 with a count of 1.
                    animator.setUniformf("filterParams", mParams, GRADIENT_END_X_PARAM_INDEX, 14, 1);

                    if (sLogingEnabled) {
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientEndX fraction = " + fraction);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientEndX endX = " + mParams[GRADIENT_END_X_PARAM_INDEX]);
                    }
                }
            };
        }
    }

    /**
     * Builds the end-x params and passes them to the base class through setAnimationParams.
     */
    public void setGradientEndXAnimation(float startValue, float endValue, long duration, long startDelay, TimeInterpolator interpolator) {
        final GradientEndXAnimationParams animationParams = new GradientEndXAnimationParams(startValue, endValue, duration, startDelay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Animates the single end-y slot 15 between two floats.
     */
    private class GradientEndYAnimationParams extends AnimationParamsBase {

        public float mStartValue;
        public float mEndValue;

        public GradientEndYAnimationParams(float firstValue, float lastValue, long duration, long startDelay, TimeInterpolator interpolator) {
            super(duration, startDelay, interpolator);
            mStartValue = firstValue;
            mEndValue = lastValue;
        }

        @Override
        public Animator getAnimator() {
            return new Animator() {
                @Override
                public void animate(float fraction, ImageFilterAnimator animator) {
                    // The interpolated value is clamped to 0..1 and written to slot 15 as
                    // computed.
                    mParams[GRADIENT_END_Y_PARAM_INDEX] = SemMathUtils.clamp((mEndValue - mStartValue) * fraction + mStartValue, 0.0f, 1.0f);

                    // Passes slot 15 with a count of 1.
                    animator.setUniformf("filterParams", mParams, GRADIENT_END_Y_PARAM_INDEX, 15, 1);

                    if (sLogingEnabled) {
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientEndY aFraction = " + fraction);
                        Log.d("HWUI_IMAGE_FILTER", SemBitmapColorMaskImageFilter.class.getSimpleName() +" animateGradientEndY endY = " + mParams[GRADIENT_END_Y_PARAM_INDEX]);
                    }
                }
            };
        }
    }

    /**
     * Builds the end-y params and passes them to the base class through setAnimationParams.
     */
    public void setGradientEndYAnimation(float startValue, float endValue, long duration, long startDelay, TimeInterpolator interpolator) {
        final GradientEndYAnimationParams animationParams = new GradientEndYAnimationParams(startValue, endValue, duration, startDelay, interpolator);
        setAnimationParams(animationParams);
    }

    /**
     * Adds nothing to the base implementation.
     */
    @Override
    public void clearAnimation() {
        super.clearAnimation();
    }
}
