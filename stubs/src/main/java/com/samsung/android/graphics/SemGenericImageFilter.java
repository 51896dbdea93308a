/*
 * Stand-in for the device platform's image filter engine base class
 * com.samsung.android.graphics.SemGenericImageFilter (framework.jar, drawn by the platform's
 * renderer), which this machine lacks; only the members the 002 filters use. It holds what a
 * filter hands the renderer: its shader passes, the "filterParams" uniform array, the sampling
 * rate, bitmaps by sampler name and the current animation. This machine has no such renderer,
 * so nothing is drawn.
 */
package com.samsung.android.graphics;

import android.animation.TimeInterpolator;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class SemGenericImageFilter implements Cloneable {
    protected static final String TAG = "HWUI_IMAGE_FILTER";
    protected static boolean sLogingEnabled = false;
    protected static final String RENDER_NODE_VERTEX_SHADER_CODE =
            "attribute vec4 position;\n"
            + "attribute vec2 texCoords;\n"
            + "varying vec2 outTexCoords;\n"
            + "void main() {\n"
            + "    outTexCoords = texCoords;\n"
            + "    gl_Position = position;\n"
            + "}\n";
    private static final int MAX_FILTER_PARAMS = 16;

    protected float[] mParams;
    private final String[] mVertexShaders;
    private final String[] mFragmentShaders;
    private final int mPassCount;
    private float mSamplingRateH = 1.0f;
    private float mSamplingRateV = 1.0f;
    private boolean mFilterParamsChanged;
    private int mParamsGeneration;
    private Map<String, Bitmap> mBitmaps = new HashMap<>();
    private AnimationParamsBase mAnimationParams;

    protected SemGenericImageFilter(int passCount, String[] vertexShaders, String[] fragmentShaders) {
        mPassCount = passCount;
        mVertexShaders = vertexShaders;
        mFragmentShaders = fragmentShaders;
    }

    protected SemGenericImageFilter(String vertexShader, String fragmentShader) {
        this(1, new String[] {vertexShader}, new String[] {fragmentShader});
    }

    /** The filter passes its parameters to its shaders in the "filterParams" uniform array. */
    protected void useFilterParams() {
        if (mParams == null) {
            mParams = new float[MAX_FILTER_PARAMS];
        }
    }

    protected void setParam(int index, float value) {
        mParams[index] = value;
        setFilterParamsChanged();
    }

    protected void setFilterParamsChanged() {
        mFilterParamsChanged = true;
    }

    /** Hands the changed parameters on to the copies the renderer draws with. */
    protected void notifyWorkerFilters() {
        if (mFilterParamsChanged) {
            mParamsGeneration++;
            mFilterParamsChanged = false;
        }
    }

    public void setSamplingRate(float rateH, float rateV) {
        mSamplingRateH = rateH;
        mSamplingRateV = rateV;
    }

    protected void setBitmap(String samplerName, Bitmap bitmap) {
        if (bitmap == null) {
            mBitmaps.remove(samplerName);
        } else {
            mBitmaps.put(samplerName, bitmap);
        }
    }

    protected void setAnimationParams(AnimationParamsBase animationParams) {
        mAnimationParams = animationParams;
    }

    public void clearAnimation() {
        mAnimationParams = null;
    }

    @Override
    public SemGenericImageFilter clone() throws CloneNotSupportedException {
        SemGenericImageFilter filter = (SemGenericImageFilter) super.clone();
        if (mParams != null) {
            filter.mParams = mParams.clone();
        }
        filter.mBitmaps = new HashMap<>(mBitmaps);
        return filter;
    }

    /** Indexes of the renderer's own values that an animation may set. */
    public static final class ValueIndex {
        public static final int FILTER_DOWN_SAMPLE_RATE_H = 0;
        public static final int FILTER_DOWN_SAMPLE_RATE_V = 1;
    }

    /** What an animation step sets on the renderer's copy of the filter. */
    public static class ImageFilterAnimator {
        private final Map<String, float[]> mUniforms = new HashMap<>();
        private final float[] mValues = new float[2];

        public void setUniformf(String name, float[] values, int offset) {
            setUniformf(name, values, offset, offset, values.length - offset);
        }

        public void setUniformf(String name, float[] values, int srcOffset, int dstOffset, int count) {
            float[] uniform = mUniforms.computeIfAbsent(name, n -> new float[values.length]);
            System.arraycopy(values, srcOffset, uniform, dstOffset, count);
        }

        public void setValue(int index, float value) {
            mValues[index] = value;
        }
    }

    /** One animation step: the fraction of the animation done, applied through the animator. */
    public abstract static class Animator {
        public abstract void animate(float fraction, ImageFilterAnimator imageFilterAnimator);
    }

    /** Timing of a filter animation and the step it runs. */
    public abstract static class AnimationParamsBase {
        protected final long mDuration;
        protected final long mDelay;
        protected final TimeInterpolator mInterpolator;

        public AnimationParamsBase(long duration, long delay, TimeInterpolator interpolator) {
            mDuration = duration;
            mDelay = delay;
            mInterpolator = interpolator;
        }

        public abstract Animator getAnimator();
    }
}
