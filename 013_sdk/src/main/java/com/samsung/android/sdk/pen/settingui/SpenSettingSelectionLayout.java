/*
 * Builds the whole panel in the constructor from plain views: a vertical layout holding a title
 * row with a label and a close text, then a radio group of two buttons. Checking a button, by the
 * user or through setInfo, records the type in mSettingInfo and, when a canvas is set, sends that
 * canvas a new SpenSettingSelectionInfo with the type. The close text reports to the GSIM listener
 * first and then hides the panel, and every visibility change, that one included, reaches the view
 * listener. close drops the canvas and both listeners and removes the child views.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.util.SPenUtilText;

/**
 * The selection setting panel: a title with a close button and the choice between lasso and
 * rectangle selection. A choice goes to the canvas set with setCanvasView.
 */
public class SpenSettingSelectionLayout extends RelativeLayout {
    /** Selects by a freehand outline. */
    public static final int SELECTION_TYPE_LASSO = 0;
    /** Selects by a rectangle. */
    public static final int SELECTION_TYPE_RECTANGLE = 1;

    public interface GSIMLoggingListener {
        void onClosed();
    }

    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Holds only the last chosen type; until a button is checked, it keeps whatever type the
     * SpenSettingSelectionInfo constructor gives it.
     */
    private final SpenSettingSelectionInfo mSettingInfo = new SpenSettingSelectionInfo();
    private SpenSettingViewSelectionInterface mSettingViewInterface;
    private GSIMLoggingListener mGSIMLoggingListener;
    private ViewListener mVisibilityListener;
    private RadioGroup mRadioGroup;
    private RadioButton mLassoButton;
    private RadioButton mRectangleButton;

    /**
     * All texts come from the SDK's string resources by name, through SPenUtilText.
     */
    public SpenSettingSelectionLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        super(context);
        SPenUtilText utilText = new SPenUtilText(context);
        LinearLayout totalLayout = new LinearLayout(context);
        totalLayout.setOrientation(LinearLayout.VERTICAL);
        totalLayout.setBackgroundColor(0xFFFAFAFA);
        // Clickable, so touches on the panel's background are consumed by it and do not pass to
        // the views behind it.
        totalLayout.setClickable(true);

        RelativeLayout titleLayout = new RelativeLayout(context);
        TextView title = new TextView(context);
        title.setText(utilText.setString("pen_string_selection_settings"));
        title.setTextColor(Color.BLACK);
        titleLayout.addView(title);
        TextView closeButton = new TextView(context);
        // Upper-cased in the default locale.
        closeButton.setText(utilText.setString("pen_string_close").toUpperCase());
        closeButton.setTextColor(0xFF1E5BB4);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGSIMLoggingListener != null) {
                    mGSIMLoggingListener.onClosed();
                }
                // Goes through the overridden setVisibility, so the view listener also hears of
                // the close.
                setVisibility(View.GONE);
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligned to the end edge, so in right-to-left layouts the close text sits on the left.
        closeParams.addRule(ALIGN_PARENT_END);
        titleLayout.addView(closeButton, closeParams);
        totalLayout.addView(titleLayout);

        mRadioGroup = new RadioGroup(context);
        mLassoButton = new RadioButton(context);
        // The check listener and setInfo tell the two buttons apart by these ids.
        mLassoButton.setId(View.generateViewId());
        mLassoButton.setText(utilText.setString("pen_string_lasso"));
        mRadioGroup.addView(mLassoButton);
        mRectangleButton = new RadioButton(context);
        mRectangleButton.setId(View.generateViewId());
        mRectangleButton.setText(utilText.setString("pen_string_rectangle"));
        mRadioGroup.addView(mRectangleButton);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the rectangle button's counts as lasso, including -1 when the
                // group is cleared.
                mSettingInfo.type = checkedId == mRectangleButton.getId() ? SELECTION_TYPE_RECTANGLE
                        : SELECTION_TYPE_LASSO;
                if (mSettingViewInterface != null) {
                    // The canvas gets a new object, so it never holds a reference to mSettingInfo.
                    SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
                    info.type = mSettingInfo.type;
                    mSettingViewInterface.setSelectionSettingInfo(info);
                }
            }
        });
        totalLayout.addView(mRadioGroup);
        addView(totalLayout);
    }

    /**
     * Sets the canvas the chosen selection type goes to; a canvas that takes no selection settings
     * is ignored.
     */
    public void setCanvasView(SpenSettingViewInterface canvasView) {
        if (canvasView instanceof SpenSettingViewSelectionInterface) {
            mSettingViewInterface = (SpenSettingViewSelectionInterface) canvasView;
        }
    }

    public void setInfo(SpenSettingSelectionInfo settingInfo) {
        if (settingInfo == null) {
            return;
        }
        // Any type other than rectangle checks lasso. RadioGroup raises no change when that button
        // is already checked, so in that case the canvas is not told again.
        mRadioGroup.check(settingInfo.type == SELECTION_TYPE_RECTANGLE ? mRectangleButton.getId()
                : mLassoButton.getId());
    }

    /**
     * Returns a copy, so changes to the result do not reach the panel.
     */
    public SpenSettingSelectionInfo getInfo() {
        SpenSettingSelectionInfo info = new SpenSettingSelectionInfo();
        info.type = mSettingInfo.type;
        return info;
    }

    public void setIndicatorPosition(int position) {
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        mGSIMLoggingListener = listener;
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        mVisibilityListener = listener;
    }

    /**
     * Every call is reported, even when the visibility stays the same.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * mRadioGroup and the buttons stay referenced by their fields after the views are removed.
     */
    public void close() {
        mSettingViewInterface = null;
        mGSIMLoggingListener = null;
        mVisibilityListener = null;
        removeAllViews();
    }
}
