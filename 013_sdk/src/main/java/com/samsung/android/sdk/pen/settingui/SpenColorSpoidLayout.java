/*
 * Reuses the colour picker's views and methods under spoid names and adds an ActionListener. A
 * touch-down on the picker handle is reported as onHandlerTapped and then passed to the picker's
 * own touch handler. hide reports onSpoidClosed only if the panel was visible before the call.
 * close clears the alias fields after the picker itself has closed.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The colour spoid (eyedropper) panel of the setting layouts: SpenColorPickerLayout under the
 * names that the pen, brush and text layouts use, with a listener for the handle and for closing.
 */
@SuppressLint("ViewConstructor")
class SpenColorSpoidLayout extends SpenColorPickerLayout {

    interface ActionListener {
        void onHandlerTapped();

        void onSpoidClosed();
    }

    View mSpoidSettings;
    View mColorSpoidExitBtn;
    View mSpoidCurrentColor;
    private ActionListener mSpoidListener;

    SpenColorSpoidLayout(Context context, RelativeLayout mainLayout, int x, int y) {
        super(context, mainLayout, x, y);
        // The alias fields point to the same view objects as the picker's fields, read once at
        // construction.
        mSpoidSettings = mSpuitSettings;
        mColorSpoidExitBtn = mColorPickerdExitBtn;
        mSpoidCurrentColor = mColorPickerCurrentColor;
        mColorPickerHandle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && mSpoidListener != null) {
                    mSpoidListener.onHandlerTapped();
                }
                // The return value comes from the inherited mSpoidSettingListener, so reporting
                // the tap never changes whether the touch is consumed.
                return mSpoidSettingListener.onTouch(view, event);
            }
        });
    }

    void setSpoidListener(ActionListener listener) {
        mSpoidListener = listener;
    }

    void setColorSpoidColor(int color) {
        setColorPickerColor(color);
    }

    int getColorSpoidSettingVisible() {
        return getColorPickerSettingVisible();
    }

    @Override
    public void hide() {
        // Read before super.hide runs, so onSpoidClosed fires only when a visible panel is hidden,
        // not on repeated hide calls.
        boolean shown = mSpuitSettings.getVisibility() == View.VISIBLE;
        super.hide();
        if (shown && mSpoidListener != null) {
            mSpoidListener.onSpoidClosed();
        }
    }

    int getPositionX() {
        // The cast requires RelativeLayout parameters; the margins are the panel's left and top
        // offsets in its parent.
        return ((RelativeLayout.LayoutParams) mSpuitSettings.getLayoutParams()).leftMargin;
    }

    int getPositionY() {
        return ((RelativeLayout.LayoutParams) mSpuitSettings.getLayoutParams()).topMargin;
    }

    void setPosition(int x, int y) {
        movePosition(x, y);
    }

    @Override
    public void close() {
        super.close();
        mSpoidSettings = null;
        mColorSpoidExitBtn = null;
        mSpoidCurrentColor = null;
        mSpoidListener = null;
    }
}
