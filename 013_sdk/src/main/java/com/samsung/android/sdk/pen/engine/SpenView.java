/*
 * Delegates everything to one SpenHwuiInView created in the constructor: each public call, touch
 * and hover event and lifecycle callback is forwarded to it. The delegate can be null, either
 * after construct was given no context and the error call returned, or after close. Every method
 * therefore checks it first and then does nothing or returns false, 0 or null. Where forwarding
 * happens relative to the super call matters for attach, detach and visibility.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * The main drawing view: a page set with setPageDoc is drawn on and edited by touch with the pen
 * settings given. The work is done by the hardware-drawn canvas SpenHwuiInView; this View hands
 * it its events and calls.
 */
public class SpenView extends View implements SpenSettingViewInterface, SpenSettingViewPenInterface {
    private static final String TAG = "SpenView";

    /**
     * Set once by construct and cleared only by close; nothing creates it again, so a closed view
     * stays inert.
     */
    private SpenInViewHWUIInterface mSpenInView = null;

    public SpenView(Context context) {
        super(context);
        construct(context);
    }

    public SpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Shared by all three constructors; the delegate receives this view as well as the context.
     */
    private void construct(Context context) {
        if (context == null) {
            // The return below keeps mSpenInView null if the error call does not throw, and the
            // null checks elsewhere rely on that.
            SpenError.ThrowUncheckedException(8, " : context must not be null");
            return;
        }
        mSpenInView = new SpenHwuiInView(context, this);
    }

    /**
     * Releases the delegate and drops the reference, so a second close returns at once and later
     * calls become no-ops.
     */
    public void close() {
        if (mSpenInView == null) {
            return;
        }
        mSpenInView.close();
        mSpenInView = null;
    }

    public boolean setPageDoc(SpenPageDoc pageDoc, boolean isUpdate) {
        // False both when the view is closed and when the delegate rejects the page.
        return mSpenInView != null && mSpenInView.setPageDoc(pageDoc, isUpdate);
    }

    public void update() {
        if (mSpenInView != null) {
            mSpenInView.update();
        }
    }

    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] info) {
        if (mSpenInView != null) {
            mSpenInView.updateUndo(info);
        }
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] info) {
        if (mSpenInView != null) {
            mSpenInView.updateRedo(info);
        }
    }

    public void setZoomable(boolean zoomable) {
        if (mSpenInView != null) {
            mSpenInView.setZoomable(zoomable);
        }
    }

    public void setDoubleTapZoomable(boolean zoomable) {
        if (mSpenInView != null) {
            mSpenInView.setDoubleTapZoomable(zoomable);
        }
    }

    public void setToolTipEnabled(boolean enabled) {
        if (mSpenInView != null) {
            mSpenInView.setToolTipEnabled(enabled);
        }
    }

    public void setHyperTextViewEnabled(boolean enabled) {
        if (mSpenInView != null) {
            mSpenInView.setHyperTextViewEnabled(enabled);
        }
    }

    public void setHyperTextListener(SpenHyperTextListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setHyperTextListener(listener);
        }
    }

    public void startZoomPad() {
        if (mSpenInView != null) {
            mSpenInView.startZoomPad();
        }
    }

    public void stopZoomPad() {
        if (mSpenInView != null) {
            mSpenInView.stopZoomPad();
        }
    }

    public boolean isZoomPadEnabled() {
        return mSpenInView != null && mSpenInView.isZoomPadEnabled();
    }

    public Bitmap capturePage(float ratio, boolean forceToKeepRatio) {
        return mSpenInView == null ? null : mSpenInView.capturePage(ratio, forceToKeepRatio);
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        if (mSpenInView != null) {
            mSpenInView.setToolTypeAction(toolType, action);
        }
    }

    @Override
    public int getToolTypeAction(int toolType) {
        // Gives 0 for every tool type once the view has no delegate.
        return mSpenInView == null ? 0 : mSpenInView.getToolTypeAction(toolType);
    }

    @Override
    public int getCanvasWidth() {
        return mSpenInView == null ? 0 : mSpenInView.getCanvasWidth();
    }

    @Override
    public int getCanvasHeight() {
        return mSpenInView == null ? 0 : mSpenInView.getCanvasHeight();
    }

    @Override
    public void closeControl() {
        if (mSpenInView != null) {
            mSpenInView.closeControl();
        }
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (mSpenInView != null) {
            mSpenInView.setPenSettingInfo(info);
        }
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return mSpenInView == null ? null : mSpenInView.getPenSettingInfo();
    }

    @Override
    public void setBackgroundColorChangeListener(Object object, SpenBackgroundColorChangeListener listener) {
        if (mSpenInView != null) {
            mSpenInView.setBackgroundColorChangeListener(object, listener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is reported as consumed, so it goes no further and the delegate never sees
        // it.
        if (event == null) {
            return true;
        }
        // With no delegate the touch is reported as not consumed, so the framework can pass it on.
        return mSpenInView != null && mSpenInView.onTouchEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Unlike onTouchEvent, a null event is not filtered here and goes straight to the
        // delegate.
        return mSpenInView != null && mSpenInView.onHoverEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mSpenInView != null) {
            mSpenInView.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The delegate hears the new size only after the base view has recorded it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSpenInView != null) {
            mSpenInView.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Here the delegate is told before super, the reverse of the layout and size callbacks.
        if (mSpenInView != null) {
            mSpenInView.onVisibilityChanged(changedView, visibility);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (mSpenInView != null) {
            mSpenInView.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The parent is handed over before super and before the delegate's own attach call, so the
        // delegate already knows its ViewGroup when it attaches; a parent that is not a ViewGroup
        // is not passed.
        if (mSpenInView != null && getParent() instanceof ViewGroup) {
            mSpenInView.setParent((ViewGroup) getParent());
        }
        super.onAttachedToWindow();
        if (mSpenInView != null) {
            mSpenInView.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mSpenInView != null) {
            // Mirror of attach: the parent reference is cleared before detaching, so the delegate
            // does not keep the old ViewGroup once the view leaves the window.
            mSpenInView.setParent(null);
        }
        super.onDetachedFromWindow();
        if (mSpenInView != null) {
            mSpenInView.onDetachedFromWindow();
        }
    }
}
