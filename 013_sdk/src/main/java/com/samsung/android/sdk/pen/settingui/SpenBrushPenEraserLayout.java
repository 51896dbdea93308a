/*
 * Adds a size bar and a clear-all text button under the base title row. Dragging the bar rewrites
 * the size in the base's copy of the pen info and reports it through the base listener; releasing
 * the bar reports the raw progress. The button goes to a separate EventListener, set with
 * setEraserListener. setPenInfo must run before the bar changes anything, since the copy starts
 * null.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.spen.R;

/**
 * The brush popup of the eraser pen: its size bar and a button that clears the page.
 */
@SuppressLint("ViewConstructor")
class SpenBrushPenEraserLayout extends SpenBrushPenBaseLayout {

    interface EventListener {
        void onClearAll();
    }

    private final SpenBrushSeekBarView mSizeSeekBar;
    private EventListener mEraserListener;

    SpenBrushPenEraserLayout(Context context, SpenSettingViewPenInterface settingViewPenInterface,
            SpenPenPluginManager penPluginManager) {
        super(context, settingViewPenInterface, penPluginManager);
        mSizeSeekBar = new SpenBrushSeekBarView(context, 1.0f, new SpenUtilImageLoader(new SPenUtilImage(context, "", 1.0f)),
                SpenBrushSeekBarView.SPEN_SEEKBAR_TYPE_SIZE);
        mSizeSeekBar.setSPenSeekBarChangeListener(new SpenBrushSeekBarView.SPenSeekBarChangeListner() {
            @Override
            public void onStartTrackingTouch(SeekBar seekbar, int type) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar, int type) {
                // Reported only on release, so the listener sees one final value per drag instead
                // of every step.
                if (mListener != null) {
                    mListener.onSeekbarChanged(type, seekbar.getProgress());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser, int type) {
                // Only user drags count; progress set from code is ignored, so it is not reported
                // back as a user change.
                if (mSettingInfo != null && fromUser) {
                    mSettingInfo.size = progressToSize(progress);
                    notifyChanged();
                }
            }

            @Override
            public void onUpdate(boolean finalUpdate, int progress) {
            }

            @Override
            public void onSizeButtonPressed(SeekBar seekbar) {
            }
        });
        // Added after the title row and before the button, so the order is title, size bar, clear
        // all.
        addView(mSizeSeekBar);
        TextView clearAll = new TextView(context);
        clearAll.setText(context.getResources().getString(R.string.pen_string_clear_all));
        clearAll.setTextColor(Color.BLACK);
        clearAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEraserListener != null) {
                    mEraserListener.onClearAll();
                }
            }
        });
        addView(clearAll);
    }

    void setEraserListener(EventListener listener) {
        mEraserListener = listener;
    }

    @Override
    void setPenInfo(SpenSettingPenInfo info, int penNameIndex, float maxPenSize, float minPenSize, int canvasSize) {
        super.setPenInfo(info, penNameIndex, maxPenSize, minPenSize, canvasSize);
        // Passes the base's copy, not the caller's info, so the bar and the panel work on the same
        // object.
        mSizeSeekBar.setPenInfo(mSettingInfo, maxPenSize, minPenSize, canvasSize);
    }

    @Override
    void close() {
        // The bar and the eraser listener are released first; super.close then drops the shared
        // listener and the pen info.
        mSizeSeekBar.close();
        mEraserListener = null;
        super.close();
    }
}
