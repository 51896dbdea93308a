/*
 * Stacks a stroke preview, a size bar and an opacity bar under the title row; all of them share
 * one image loader and one listener. A user drag on either bar rewrites the base's copy of the pen
 * info, redraws the preview from it and reports a copy through the base listener. Releasing a bar
 * reports its raw progress. setPenInfo must run before any drag has effect, and it also draws the
 * first preview.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.spen.R;

/**
 * The brush popup of a drawing pen: a preview of the stroke, a size bar and an opacity bar. On a
 * phone the pen list sits under the title.
 */
@SuppressLint("ViewConstructor")
class SpenBrushPenSettingLayout extends SpenBrushPenBaseLayout {
    private final SpenBrushPreview mPreview;
    private final SpenBrushSeekBarView mSizeSeekBar;
    private final SpenBrushSeekBarView mAlphaSeekBar;

    SpenBrushPenSettingLayout(Context context, SpenSettingViewPenInterface settingViewPenInterface,
            SpenPenPluginManager penPluginManager) {
        super(context, settingViewPenInterface, penPluginManager);
        SpenUtilImageLoader imageLoader = new SpenUtilImageLoader(new SPenUtilImage(context, "", 1.0f));
        mPreview = new SpenBrushPreview(context);
        mPreview.setPenPlugin(penPluginManager);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.drawing_brush_setting_penlist_height)));
        mSizeSeekBar = new SpenBrushSeekBarView(context, 1.0f, imageLoader, SpenBrushSeekBarView.SPEN_SEEKBAR_TYPE_SIZE);
        mSizeSeekBar.setSPenSeekBarChangeListener(mSeekBarListener);
        addView(mSizeSeekBar);
        mAlphaSeekBar = new SpenBrushSeekBarView(context, 1.0f, imageLoader, SpenBrushSeekBarView.SPEN_SEEKBAR_TYPE_ALPHA);
        mAlphaSeekBar.setSPenSeekBarChangeListener(mSeekBarListener);
        addView(mAlphaSeekBar);
    }

    void addPenListView(SpenBrushPenTypeListView penListView) {
        // Index 1 puts the list right after the title row, at index 0, and above the preview.
        addView(penListView, 1);
    }

    @Override
    void setPenInfo(SpenSettingPenInfo info, int penNameIndex, float maxPenSize, float minPenSize, int canvasSize) {
        super.setPenInfo(info, penNameIndex, maxPenSize, minPenSize, canvasSize);
        // Both bars take the same shared copy, so a change made through one bar is also in the
        // other bar's info.
        mSizeSeekBar.setPenInfo(mSettingInfo, maxPenSize, minPenSize, canvasSize);
        mAlphaSeekBar.setPenInfo(mSettingInfo, maxPenSize, minPenSize, canvasSize);
        updatePreview();
    }

    private void updatePreview() {
        // mSettingInfo must be set before this runs; the seek bar listener checks it first.
        mPreview.setPenType(mSettingInfo.name);
        mPreview.setStrokeColor(mSettingInfo.color);
        mPreview.setStrokeSize(mSettingInfo.size);
        mPreview.setStrokeAdvancedSetting(mSettingInfo.advancedSetting);
        mPreview.invalidate();
    }

    /**
     * A field initializer runs before the constructor body, so the listener already exists when
     * the constructor passes it to the bars.
     */
    private final SpenBrushSeekBarView.SPenSeekBarChangeListner mSeekBarListener = new SpenBrushSeekBarView.SPenSeekBarChangeListner() {
        @Override
        public void onStartTrackingTouch(SeekBar seekbar, int type) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar, int type) {
            if (mListener != null) {
                mListener.onSeekbarChanged(type, seekbar.getProgress());
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser, int type) {
            if (mSettingInfo == null || !fromUser) {
                return;
            }
            if (type == SpenBrushSeekBarView.SPEN_SEEKBAR_TYPE_SIZE) {
                mSettingInfo.size = progressToSize(progress);
            } else if (type == SpenBrushSeekBarView.SPEN_SEEKBAR_TYPE_ALPHA) {
                // Scales the progress to 0..255 using the bar's own max. For example, 50 of 100
                // gives round(127.5) = 128, and progress 0 makes the colour fully transparent.
                int alpha = Math.round(progress * 255.0f / seekbar.getMax());
                // Replaces only the top byte: 0xFF3366CC with alpha 128 becomes 0x803366CC, and
                // the RGB part stays the same.
                mSettingInfo.color = (alpha << 24) | (mSettingInfo.color & 0x00FFFFFF);
            }
            // Remembered so the close button reports the bar that was changed last.
            mSeekbarType = type;
            updatePreview();
            notifyChanged();
        }

        @Override
        public void onUpdate(boolean finalUpdate, int progress) {
        }

        @Override
        public void onSizeButtonPressed(SeekBar seekbar) {
        }
    };

    @Override
    void close() {
        // The children close first; super.close then nulls mSettingInfo, and the listener's null
        // check depends on that if a callback arrives later.
        mSizeSeekBar.close();
        mAlphaSeekBar.close();
        mPreview.close();
        super.close();
    }
}
