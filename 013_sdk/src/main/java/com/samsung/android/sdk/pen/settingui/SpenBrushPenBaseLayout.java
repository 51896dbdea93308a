/*
 * Builds a vertical white panel whose first child is the title row; subclasses add their controls
 * below it. The caller sets a listener and calls setPenInfo, which keeps a private copy of the pen
 * info. Subclasses edit that copy and call notifyChanged, which hands the listener a further copy,
 * so the listener cannot alter the panel's state. close drops every reference, after which
 * notifyChanged and the close button report nothing.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.spen.R;

/**
 * The popup of the brush panel for one pen: a title row with the pen's name and a close button,
 * above the controls of the subclass. A change made in it goes to the listener as a copy of the
 * pen's info.
 */
@SuppressLint("ViewConstructor")
class SpenBrushPenBaseLayout extends LinearLayout {

    interface ActionListener {
        void onChanged(SpenSettingPenInfo info);

        void onSeekbarChanged(int seekbarType, int progressValue);

        void onSettingClose(int seekbarType);
    }

    protected final Context mContext;
    protected SpenSettingViewPenInterface mSettingViewPenInterface;
    protected SpenPenPluginManager mPenPluginManager;
    protected SpenSettingPenInfo mSettingInfo;
    protected int mPenNameIndex;
    protected float mMaxPenSize;
    protected float mMinPenSize;
    protected int mCanvasSize;
    protected int mOrientation;
    protected ActionListener mListener;
    protected final TextView mTitleView;
    private final TextView mCloseButton;
    /**
     * Which bar the user last moved, starting as the size bar; the close button reports this
     * value.
     */
    protected int mSeekbarType = SpenBrushSeekBarView.SPEN_SEEKBAR_TYPE_SIZE;

    SpenBrushPenBaseLayout(Context context, SpenSettingViewPenInterface settingViewPenInterface,
            SpenPenPluginManager penPluginManager) {
        super(context);
        mContext = context;
        mSettingViewPenInterface = settingViewPenInterface;
        mPenPluginManager = penPluginManager;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Clickable, so touches on the panel's empty areas are consumed instead of reaching the
        // views behind it.
        setClickable(true);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.BLACK);
        // Zero width with weight 1 lets the title take all the space that the close button leaves.
        titleLayout.addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCloseButton = new TextView(context);
        mCloseButton.setText(context.getResources().getString(R.string.pen_string_done));
        mCloseButton.setTextColor(Color.BLACK);
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSettingClose(mSeekbarType);
                }
            }
        });
        titleLayout.addView(mCloseButton);
        addView(titleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    void setOnChangedListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Shows the pen; sizes are pen sizes on a 360-unit screen, canvasSize the real width.
     */
    void setPenInfo(SpenSettingPenInfo info, int penNameIndex, float maxPenSize, float minPenSize, int canvasSize) {
        // Copied, so the panel's edits never touch the caller's object.
        mSettingInfo = new SpenSettingPenInfo(info);
        mPenNameIndex = penNameIndex;
        mMaxPenSize = maxPenSize;
        mMinPenSize = minPenSize;
        mCanvasSize = canvasSize;
        // Shows only the part after the last dot, e.g. "a.b.InkPen" gives "InkPen"; a name without
        // a dot shows whole, because lastIndexOf returns -1.
        String name = info.name == null ? "" : info.name.substring(info.name.lastIndexOf('.') + 1);
        mTitleView.setText(name);
    }

    void setOrientationMode(int orientation) {
        mOrientation = orientation;
    }

    protected void notifyChanged() {
        if (mListener != null && mSettingInfo != null) {
            mListener.onChanged(new SpenSettingPenInfo(mSettingInfo));
        }
    }

    /**
     * Turns seekbar progress 0..99 back into a pen size, the inverse of SpenBrushSeekBarView's
     * size bar.
     */
    protected float progressToSize(int progress) {
        // Linear between min and max, then scaled from the 360-unit width to the canvas width. For
        // example, min 1, max 11 and progress 50 give level 1 + 10 * 50 / 100 = 6, and a canvas of
        // 720 gives 6 * 720 / 360 = 12. Progress 99 stays just below max.
        float level = mMinPenSize + (mMaxPenSize - mMinPenSize) * progress / 100f;
        return level * mCanvasSize / 360f;
    }

    void close() {
        mListener = null;
        mSettingViewPenInterface = null;
        mPenPluginManager = null;
        mSettingInfo = null;
    }
}
