package com.samsung.android.spr.drawable.animation.interpolator;

import android.view.animation.PathInterpolator;

/**
 * Stand-in for the device platform's sine ease-in-out interpolator (33% control points), as a
 * cubic Bezier curve.
 */
public class SineInOut33 extends PathInterpolator {
    public SineInOut33() {
        super(0.33f, 0f, 0.67f, 1f);
    }
}
