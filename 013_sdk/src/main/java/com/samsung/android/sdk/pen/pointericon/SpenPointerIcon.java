/*
 * Shows a custom pen hover pointer icon over one view and restores the platform default when the
 * pen leaves it. A non-null drawable installs a hover listener that switches icons on hover enter
 * and hover exit. A null drawable removes that listener and restores the default at once. If the
 * wrapper cannot be created in the constructor, every later setPointerIcon call does nothing.
 */
package com.samsung.android.sdk.pen.pointericon;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.samsung.android.spen.libwrapper.PointerIconWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * This is class to control the pointer icon.
 */
public class SpenPointerIcon {

    private Context mContext;
    private View mView = null;
    private Drawable mDrawable = null;
    /**
     * Stays null when PointerIconWrapper.create throws, which turns setPointerIcon into a silent
     * no-op.
     */
    private PointerIconWrapper mPointerIconWrapper = null;

    /**
     * Constructor
     * @param context
     * @param view
     */
    public SpenPointerIcon(@NonNull Context context, @NonNull View view) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }

        if (view == null) {
            throw new IllegalArgumentException("view is null.");
        }
        this.mContext = context;
        this.mView = view;
        try {
            mPointerIconWrapper = PointerIconWrapper.create(mContext);
        } catch (PlatformException e) {
            // Creation failure is only printed, so the object is still built, with no wrapper.
            e.printStackTrace();
        }
        return;
    }

    /**
     * set a customized pointer icon to the UI element.
     * @param drawable
     */
    public void setPointerIcon(Drawable drawable) {
        // Returns before the null-drawable path too, so the default icon is not restored without a
        // wrapper.
        if (mPointerIconWrapper == null) {
            return;
        }

        if (this.mView == null) {
            throw new IllegalArgumentException("view is null.");
        } else if (drawable == null){
            mDrawable = null;
            // Drops the listener first so later hover events cannot reapply the old drawable.
            this.mView.setOnHoverListener(null);
            try {
                mPointerIconWrapper.setHoveringSpenIcon(mContext, this.mView, PointerIconWrapper.HOVERING_SPENICON_DEFAULT);
            } catch (PlatformException e) {
                e.printStackTrace();
            }
            return;
        } else {
            mDrawable = drawable;
        }

        // Replaces any listener set by an earlier call, because a view keeps a single hover
        // listener.
        this.mView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Hover moves and any other actions fall through without changing the icon.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        try {
                            mPointerIconWrapper.setHoveringSpenIcon(
                                mView, mDrawable, new Point(0, 0));
                        } catch (PlatformException e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        try {
                            mPointerIconWrapper.setHoveringSpenIcon(mContext, mView,
                                PointerIconWrapper.HOVERING_SPENICON_DEFAULT);
                        } catch (PlatformException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Leaves the event unconsumed, so the view's own hover handling still runs.
                return false;
            }
        });
    }
}
