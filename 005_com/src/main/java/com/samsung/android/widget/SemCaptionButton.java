/*
 * An image button that takes its size, padding and margins from updateResources instead of its
 * content, and can hand accessibility clicks to its own listener. Until updateResources runs,
 * mSize and both extras are zero, so the button measures zero wide and zero high.
 */
package com.samsung.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class SemCaptionButton extends ImageButton {

    private OnAccessibilityActionClickListener mOnAccessibilityActionClickListener;
    private int mSize;
    private int mExtraPaddingEnd;
    private int mExtraPaddingStart;

    public interface OnAccessibilityActionClickListener {
        void onAccessibilityActionClick(final View v);
    }

    public SemCaptionButton(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.mExtraPaddingStart = 0;
        this.mExtraPaddingEnd = 0;
        this.setBackground(null);
        this.setForceDarkAllowed(false);
    }

    public int getExtraPaddingEnd() {
        return this.mExtraPaddingEnd;
    }

    public int getExtraPaddingStart() {
        return this.mExtraPaddingStart;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The measure specs are ignored. For example, size 48 with start extra 8 and end extra 4
        // gives 60 wide by 48 high.
        this.setMeasuredDimension(this.mExtraPaddingStart + this.mSize + this.mExtraPaddingEnd, this.mSize);
    }

    @Override
    public boolean performAccessibilityActionInternal(final int action, final Bundle bundle) {
        // 16 is the accessibility click action
        if (action == 16 && this.mOnAccessibilityActionClickListener != null) {
            // The click is consumed here and the superclass is skipped. With no listener set, the
            // action falls through to the default handling.
            this.mOnAccessibilityActionClickListener.onAccessibilityActionClick(this);
            return true;
        }
        return super.performAccessibilityActionInternal(action, bundle);
    }

    public void setOnAccessibilityActionClickListener(final OnAccessibilityActionClickListener mOnAccessibilityActionClickListener) {
        this.mOnAccessibilityActionClickListener = mOnAccessibilityActionClickListener;
    }

    public void updateResources(final int mSize, final int padding, final int mExtraPaddingStart, final int mExtraPaddingEnd, final int marginStart, final int marginEnd) {
        this.mSize = mSize;
        this.mExtraPaddingStart = mExtraPaddingStart;
        this.mExtraPaddingEnd = mExtraPaddingEnd;
        // The extras widen the padding on each side by the same amounts that onMeasure adds to the
        // width.
        this.setPaddingRelative(padding + mExtraPaddingStart, padding, padding + mExtraPaddingEnd, padding);
        // The view must already have margin-capable layout params, or this cast fails.
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
        marginLayoutParams.setMarginsRelative(marginStart, 0, marginEnd, 0);
        // Setting the params again makes the changed margins take effect in layout.
        this.setLayoutParams(marginLayoutParams);
    }
}
