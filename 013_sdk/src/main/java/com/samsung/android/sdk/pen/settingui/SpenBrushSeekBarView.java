/*
 * Builds one slider row with plus and minus buttons that edits a single pen setting: size,
 * opacity, or an eraser or remover size, chosen by the type code given at construction.
 * Construction reads dimension resources, inflates a row layout whose children are picked by
 * index, builds custom thumb and track drawables, then attaches listeners, and the type code sets
 * the progress range and which labels show. Callers push values in through setPenInfo, setProgress
 * and setColor. Progress changes the SeekBar reports, whether from dragging, arrow keys, button
 * taps or the repeating runnable a long press starts, go through one change listener. That
 * listener refreshes the value label, its position and the spoken description, dims the buttons at
 * either end, and forwards the change to the single registered SPenSeekBarChangeListner. close()
 * detaches listeners and nulls the views, after which the row must not be used.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.spen.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SpenBrushSeekBarView extends RelativeLayout {
    private final static String TAG = "SpenBrushSeekBarView";
    protected Context mContext;
    private ImageView mPlusButtonImage;
    private Button mPlusButton;
    /**
     * Type code that picks range, labels and colouring; codes matching none of the
     * SPEN_SEEKBAR_TYPE constants keep the SeekBar's default maximum and a blank attribute label.
     */
    private int mSeekbarType = 0;
    private ImageView mMinusButtonImage;
    private Button mMinusButton;
    private TextView mPenAttributeTextView;
    protected SeekBar mSeekBar;
    private TextView mPenSeekbarTextView;
    /**
     * Fill of the clipped progress layer; setColor tints it together with the thumb, and it starts
     * transparent until the first setColor.
     */
    private GradientDrawable mSeekBarColor;
    private RelativeLayout mDividerLineLayout1;
    /**
     * The single receiver of forwarded events; it may be null, and every call site checks for
     * that.
     */
    private SPenSeekBarChangeListner mSPenSeekBarChangeListner;
    /**
     * Coloured inner layer of the thumb, kept so setColor can tint it without touching the outline
     * layer drawn above it.
     */
    private InsetDrawable thumbColorDrawable;
    /**
     * Milliseconds between repeat steps while a button is held, so a long press moves at most
     * about fifty steps per second.
     */
    private static final int REP_DELAY = 20;
    /**
     * Track background behind the fill; setAlpha fades only this layer, not the thumb or fill.
     */
    private Drawable bgDrawable;
    private SPenUtilImage mUtilImage;
    protected SPenUtilText mStringUtil;
    /**
     * Track height in unscaled units; penSeekbar density-scales it before writing it into the
     * SeekBar.
     */
    private int mSeekbarHeight;
    /**
     * Negative codes and zero name the four known modes; any other value falls through every type
     * check.
     */
    protected static final int SPEN_SEEKBAR_TYPE_SIZE = -1;
    protected static final int SPEN_SEEKBAR_TYPE_ALPHA = 0;
    protected static final int SPEN_SEEKBAR_TYPE_REMOVER = -3;
    protected static final int SPEN_SEEKBAR_TYPE_ERASER = -4;
    private static final int BUTTON_COLOR_NORMAL = 0xff888888;
    private static final int BUTTON_COLOR_DIM = 0x66888888;
    private static final int SEEKBAR_COLOR = 0xfff46a4e;
    private static final int SEEKBAR_COLOR_DIM = 0xffd6d6d6;
    /**
     * Top progress for size and opacity bars, so progress 0..99 is shown to the user as 1..100.
     */
    private static final int PEN_ALPHA_MAX = 99;
    /**
     * Pen sizes are normalised to a canvas SCREEN_UNIT wide before being mapped onto the bar.
     */
    private static final float SCREEN_UNIT = 360.0f;
    private String mPenName = "";
    private static final String MAGIC_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.MagicPen";
    /**
     * Opacity on the 0..255 scale, taken from the colour's top byte in setPenInfo and recomputed
     * from progress on each change.
     */
    private int mPenAlpha = 100;
    /**
     * Remover bars run 0..9 and eraser bars 0..99; the eraser overload of setPenInfo can replace
     * either maximum.
     */
    private static final int REMOVER_PROGRESS_MAX = 9;
    private static final int ERASER_PROGRESS_MAX = 99;
    /**
     * Set by a long press and cleared on release; while either flag is set RptUpdater keeps
     * stepping and onUpdate reports non-final values.
     */
    private boolean mAutoDecrement = false;
    private boolean mAutoIncrement = false;
    /**
     * Typeface file used for the attribute label when the flip-font name is monotype, default or
     * blank.
     */
    private static final String SEKBER_REX_SYSTEM_FONT = "/system/fonts/Roboto-Medium.ttf";
    // Resource
    private int SEEKBAR_LAYOUT_HEIGHT;
    private int RIPPLE_EFFECT_OPACITY;
    /**
     * Read as a plain integer, not a dimension; it is handed unscaled to setSprImageViewDrawable
     * for both button images.
     */
    private int BUTTON_SIZE;
    private int SEEKBAR_HEIGHT;
    private int SEEKBAR_PADDING_SIDE;
    private int SEEKBAR_PADDING_TOP;
    private int SEEKBAR_PADDING_BOTTOM;
    private int SEEKBAR_THUMB_INSET;
    private int SEEKBAR_THUMB_OFFSET;
    /**
     * Width and height are plain integers that penSeekbar scales with getIntValueAppliedDensity
     * before use.
     */
    private int SEEKBAR_PROGRESS_WIDTH;
    private int SEEKBAR_PROGRESS_HEIGHT_SIZE;
    private int REMOVER_SEEKBAR_MARGIN_TOP;

    /**
     * Both helpers must exist before initView, because seekbarLayout and penSeekbar use them to
     * load images and fonts.
     */
    public SpenBrushSeekBarView(Context context, float scaleRatio, SpenUtilImageLoader mSpenUtilImageLoader,
            int mSeekbarType) {
        super(context);
        mContext = context;
        mUtilImage = new SPenUtilImage(mContext, "", scaleRatio);
        mStringUtil = new SPenUtilText(mContext);
        this.mSeekbarType = mSeekbarType;
        initView();
    }

    /**
     * Image path for the opacity track; null makes penSeekbar fall back to a default image and
     * store that path here.
     */
    private String progressBgPath = null;

    /**
     * The path is assigned before initView so penSeekbar can read it while building the track.
     */
    public SpenBrushSeekBarView(Context context, float scaleRatio, SpenUtilImageLoader mSpenUtilImageLoader,
            int mSeekbarType, String progressBgPath) {
        super(context);
        mContext = context;
        mUtilImage = new SPenUtilImage(mContext, "", scaleRatio);
        mStringUtil = new SPenUtilText(mContext);
        this.mSeekbarType = mSeekbarType;
        this.progressBgPath = progressBgPath;
        initView();
    }

    /**
     * Resources are read first because seekbarLayout and penSeekbar size everything from them; the
     * views are then built, listeners attached once the views exist, and finally the range set per
     * type.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void initView() {

        SEEKBAR_LAYOUT_HEIGHT = mContext.getResources().getDimensionPixelSize(
                R.dimen.drawing_seekbar_layout_height2);
        RIPPLE_EFFECT_OPACITY = mContext.getResources().getInteger(
                R.integer.common_ripple_effect_opacity);
        BUTTON_SIZE = mContext.getResources().getInteger(R.integer.seekbar_button_size);
        SEEKBAR_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.seekbar_height);
        SEEKBAR_PADDING_SIDE = mContext.getResources().getDimensionPixelSize(
                R.dimen.seekbar_padding_side);
        SEEKBAR_PADDING_TOP = mContext.getResources().getDimensionPixelSize(
                R.dimen.seekbar_padding_top);
        SEEKBAR_PADDING_BOTTOM = mContext.getResources().getDimensionPixelSize(
                R.dimen.seekbar_padding_bottom);
        SEEKBAR_THUMB_INSET = mContext.getResources().getDimensionPixelSize(
                R.dimen.seekbar_thumb_inset);
        SEEKBAR_THUMB_OFFSET = mContext.getResources().getDimensionPixelSize(
                R.dimen.seekbar_thumb_offset);
        SEEKBAR_PROGRESS_WIDTH = mContext.getResources().getInteger(
                R.integer.seekbar_progress_width);
        SEEKBAR_PROGRESS_HEIGHT_SIZE = mContext.getResources().getInteger(
                R.integer.seekbar_progress_height_size);
        REMOVER_SEEKBAR_MARGIN_TOP = mContext.getResources().getDimensionPixelSize(
                R.dimen.seekbar_margin_top);

        // Reset before building so penSeekbar always starts from the resource height.
        mSeekbarHeight = SEEKBAR_PROGRESS_HEIGHT_SIZE;
        seekbarLayout();
        // Must follow seekbarLayout, since it only attaches listeners to views that are already
        // non-null.
        setSeekbarListener();
        // Size and opacity both use 0..99, remover 0..9, eraser 0..99; the eraser bar is also
        // coloured at once, while the others wait for setPenInfo.
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA || mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
            mSeekBar.setMax(PEN_ALPHA_MAX);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER) {
            mSeekBar.setMax(REMOVER_PROGRESS_MAX);
            mDividerLineLayout1.setVisibility(View.GONE);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ERASER) {
            mSeekBar.setMax(ERASER_PROGRESS_MAX);
            setColor(SEEKBAR_COLOR);
            mDividerLineLayout1.setVisibility(View.GONE);
        }

        // Copies the resource configuration's direction onto this view so the key listener's RTL
        // check swaps left and right.
        Configuration config = this.getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            this.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Maps the pen's size or colour onto the bar depending on type, then rewrites the label and
     * spoken description.
     */
    public void setPenInfo(SpenSettingPenInfo mInfo, float penSizeLevelMax, float minPenSizeLevel, int canvasRectWidth) {
        mPenName = mInfo.name;
        float pensize = mInfo.size;
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
            // Size is converted to canvas-relative units, then placed between the min and max
            // levels as a percentage; e.g. size 10 on a 720-wide canvas gives 10*360/720 = 5, and
            // with levels 0..20 that is 25, shown as 26. Results outside 0..max are clamped by the
            // SeekBar.
            int progress = Math.round((((pensize * SCREEN_UNIT / canvasRectWidth) - minPenSizeLevel)
                    / (penSizeLevelMax - minPenSizeLevel)) * 100);
            mSeekBar.setProgress(progress);
            // Substring match, so any pen whose name contains Eraser gets the fixed accent colour
            // instead of its own.
            if (mPenName.contains("Eraser")) {
                setColor(SEEKBAR_COLOR);
            }
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            // Opacity comes from the top byte: alpha 128 gives round(128/255*99) = 50, shown as
            // 51%.
            mPenAlpha = (mInfo.color >> 24) & 0xFF;
            mSeekBar.setProgress(Math.round((((float) mPenAlpha / 255) * PEN_ALPHA_MAX)));
            if (mPenName.contains("Eraser")) {
                setColor(SEEKBAR_COLOR);
            } else {
                setColor(mInfo.color);
            }

            // The pen named by MAGIC_PEN_NAME hides the divider child picked up in seekbarLayout.
            if (MAGIC_PEN_NAME.equals(mPenName)) {
                mDividerLineLayout1.setVisibility(View.GONE);
            }
        }
        // The label is rewritten here because the change listener only runs when the progress
        // actually changes, so an unchanged value would otherwise keep stale text.
        if (mSeekbarType ==  SPEN_SEEKBAR_TYPE_SIZE) {
            mPenSeekbarTextView
                    .setText(String.format("%d", mSeekBar.getProgress() + 1));
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            mPenSeekbarTextView
                    .setText(String.format("%d", mSeekBar.getProgress() + 1) + "%");
        }
        // The row's spoken description joins the attribute label, the seek-control string and the
        // current value.
        seekbarLayout.setContentDescription(
                mPenAttributeTextView.getText() + ", " +
                        mContext.getResources().getString(R.string.pen_string_seek_control) + ", "
                        + mPenSeekbarTextView.getText());
    }

    /**
     * Eraser settings supply their own maximum; size is truncated to int and the bar's colour is
     * set fully transparent.
     */
    public void setPenInfo(SpenSettingEraserInfo mInfo, int progressMax) {
        mPenName = "Eraser";
        mSeekBar.setMax(progressMax);
        int progress = (int) mInfo.size;
        mSeekBar.setProgress(progress);
        setColor(0x00FFFFFF);
        // Written after setProgress, so this unshifted value replaces whatever the change listener
        // wrote for the same progress.
        mPenSeekbarTextView.setText(String.format("%d", mSeekBar.getProgress()));
        seekbarLayout.setContentDescription(
                mPenAttributeTextView.getText() + ", " +
                        mContext.getResources().getString(R.string.pen_string_seek_control) + ", "
                        + mPenSeekbarTextView.getText());
    }

    protected void setAlpha(int val) {
        bgDrawable.setAlpha(val);
    }

    public void setProgress(int val) {
        mSeekBar.setProgress(val);
    }

    /**
     * mutate gives the thumb layer its own state so the colour filter does not spread to other
     * drawables loaded from the same resource; SRC_ATOP tints only the thumb's opaque pixels,
     * while the fill takes the colour with its alpha unchanged.
     */
    protected void setColor(int color) {
        thumbColorDrawable.mutate();
        thumbColorDrawable
                .setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        mSeekBarColor.setColor(color);
    }

    /**
     * Keeps the spoken description in step with the label text each time it is set.
     */
    protected void setText(String text) {
        mPenSeekbarTextView.setText(text);
        seekbarLayout.setContentDescription(
                mPenAttributeTextView.getText() + ", " +
                        mContext.getResources().getString(R.string.pen_string_seek_control) + ", "
                        + mPenSeekbarTextView.getText());
    }
    /**
     * Read by the change listener so a progress change while disabled does not switch the buttons
     * back on.
     */
    private boolean isSeekbarEnable = true;

    /**
     * Enabling recolours the bar to the accent colour whatever the pen colour was, shows the
     * label, and disables whichever button sits at a limit; disabling dims everything and hides
     * the label.
     */
    protected void setEnableSeekbar(boolean enable) {
        if (enable) {
            setColor(SEEKBAR_COLOR);
            mSeekBar.setEnabled(true);
            mPenSeekbarTextView.setVisibility(View.VISIBLE);
            updatePenSeekBarTextViewPos();
            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                mPlusButton.setSelected(false);
                mPlusButtonImage.setSelected(false);
                mPlusButton.setEnabled(false);
                mPlusButton.setAlpha(0.4f);
                setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
                // Clearing the flag here makes a running RptUpdater chain stop at its next tick.
                if (mAutoIncrement) {
                    mAutoIncrement = false;
                }

            } else {
                mPlusButton.setEnabled(true);
                setButtonColorState(mPlusButtonImage, BUTTON_COLOR_NORMAL);
            }
            if (mSeekBar.getProgress() == 0) {
                mMinusButtonImage.setSelected(false);
                mMinusButton.setSelected(false);
                mMinusButton.setEnabled(false);
                mMinusButton.setAlpha(0.4f);
                setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                if (mAutoDecrement) {
                    mAutoDecrement = false;
                }
            } else {
                mMinusButton.setEnabled(true);
                setButtonColorState(mMinusButtonImage, BUTTON_COLOR_NORMAL);
            }
        } else {
            setColor(SEEKBAR_COLOR_DIM);
            mSeekBar.setEnabled(false);
            mPlusButton.setEnabled(false);
            setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
            mMinusButton.setEnabled(false);
            setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
            mPenSeekbarTextView.setVisibility(View.GONE);
        }
        isSeekbarEnable = enable;
    }

    /**
     * Tints the button glyph: normal grey when usable, translucent grey when at a limit or
     * disabled.
     */
    private void setButtonColorState(ImageView mImageView, int color) {
        mImageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Each view is checked for null, so this is a no-op for views seekbarLayout failed to find.
     */
    private void setSeekbarListener() {
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
            mSeekBar.setOnKeyListener(mSeekbarKeyListner);
        }
        if (mPlusButton != null) {
            mPlusButton.setOnClickListener(mPlusButtonClickListener);
            mPlusButton.setOnLongClickListener(mPlusButtonLongClickListener);
            mPlusButton.setOnTouchListener(mPlusButtonOnTouchListener);
            mPlusButton.setOnKeyListener(mPlusButtonOnKeyListener);
        }
        if (mMinusButton != null) {
            mMinusButton.setOnClickListener(mMinusButtonClickListener);
            mMinusButton.setOnLongClickListener(mMinusButtonLongClickListener);
            mMinusButton.setOnTouchListener(mMinusButtonOnTouchListener);
            mMinusButton.setOnKeyListener(mMinusButtonOnKeyListener);
        }
    }

    /**
     * Central handler for every progress change the SeekBar reports: label text, label position,
     * spoken text, forwarding, eraser tint and button limits, in that order.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Re-running onProgressChanged with fromUser false makes it send onUpdate(true, ...), the
        // final value, when no auto-repeat is active, before the stop event is forwarded.
        public void onStopTrackingTouch(SeekBar seekbar) {
            if (mSeekBar != null) {
                mSeekBarChangeListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
                if (mSPenSeekBarChangeListner != null) {
                    mSPenSeekBarChangeListner.onStopTrackingTouch(seekbar,
                            mSeekbarType);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekbar) {
            if (mSPenSeekBarChangeListner != null) {
                mSPenSeekBarChangeListner.onStartTrackingTouch(seekbar,
                        mSeekbarType);
            }
        }

        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            // Size and opacity labels are 1-based; opacity adds a percent sign, e.g. progress 49
            // shows 50%.
            if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA || mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
                if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
                    mPenSeekbarTextView
                            .setText(String.format("%d", progress + 1));
                } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
                    mPenSeekbarTextView
                            .setText(String.format("%d", progress + 1) + "%");
                }
                seekbarLayout.setContentDescription(
                        mPenAttributeTextView.getText() + ", " +
                                mContext.getResources().getString(R.string.pen_string_seek_control) + ", "
                                + mPenSeekbarTextView.getText());

            } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ERASER) {
                mPenSeekbarTextView
                        .setText(String.format("%d", progress + 1));
            } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER) {
                mPenSeekbarTextView
                        .setText(String.format("%d", progress + 1));
                seekbarLayout.setContentDescription(
                        mPenAttributeTextView.getText() + ", " +
                                mContext.getResources().getString(R.string.pen_string_seek_control) + ", "
                                + mPenSeekbarTextView.getText());
            }
            // Moves the label to follow the thumb, whose bounds the SeekBar has just updated.
            updatePenSeekBarTextViewPos();

            // The SeekBar's own description is just the attribute name; the value is spoken
            // through the row's description.
            if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
                mSeekBar.setContentDescription(mContext.getResources().getString(
                        R.string.pen_string_thickness) + ",");
            } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
                mSeekBar.setContentDescription(mContext.getResources().getString(
                        R.string.pen_string_transparency) + ",");
            } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER) {
                mSeekBar.setContentDescription(mContext.getResources().getString(
                        R.string.pen_string_thickness) + ",");
            } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ERASER) {
                mSeekBar.setContentDescription(mContext.getResources().getString(
                        R.string.pen_string_thickness) + ",");
            } else {
                mSeekBar.setContentDescription(mPenSeekbarTextView.getText().toString() + "\0");
            }

            if (mSPenSeekBarChangeListner != null) {
                mSPenSeekBarChangeListner.onProgressChanged(seekbar, progress, fromUser,
                        mSeekbarType);
                // Drags and auto-repeat steps are reported as intermediate (false); programmatic
                // changes and the stop-tracking re-run are reported as final (true).
                if (fromUser || mAutoDecrement || mAutoIncrement) {
                    mSPenSeekBarChangeListner.onUpdate(false, mSeekBar.getProgress());
                } else {
                    mSPenSeekBarChangeListner.onUpdate(true, mSeekBar.getProgress());
                }
            }
            // Maps progress back to 0..255 and puts it in the accent colour's alpha byte; e.g.
            // progress 49 gives round(126.2) = 126, colour 0x7EF46A4E.
            mPenAlpha = Math.round(progress * 255.0f / PEN_ALPHA_MAX);
            int color = SEEKBAR_COLOR & 0x00FFFFFF;
            color |= mPenAlpha << 24 & 0xFF000000;
            // Only an eraser-named pen on the opacity bar shows this live tint; other pens keep
            // the colour set in setPenInfo.
            if (mPenName.contains("Eraser") && mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
                setColor(color);
            }

            // At the top the plus glyph dims, but during auto-increment the button stays enabled
            // so it still gets the touch that ends the repeat; the touch listener finishes the
            // dimming on release.
            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                mPlusButtonImage.setSelected(false);
                mPlusButton.setSelected(false);
                mPlusButtonImage.setAlpha(0.4f);
                if (!mAutoIncrement) {
                    mPlusButton.setEnabled(false);
                    setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
                } else {
                    mPlusButtonImage.setAlpha(0.4f);
                }
            } else {
                // Only restored while enabled, so programmatic changes on a disabled bar leave the
                // buttons dim.
                if (isSeekbarEnable) {
                    mPlusButtonImage.setAlpha(1.0f);
                    mPlusButton.setEnabled(true);
                    setButtonColorState(mPlusButtonImage, BUTTON_COLOR_NORMAL);
                }
            }
            // Mirror of the plus case for the bottom limit and auto-decrement.
            if (mSeekBar.getProgress() == 0) {
                mMinusButtonImage.setSelected(false);
                mMinusButton.setSelected(false);
                mMinusButtonImage.setAlpha(0.4f);
                if (!mAutoDecrement) {
                    mMinusButton.setEnabled(false);
                    setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                } else {
                    mMinusButtonImage.setAlpha(0.4f);
                }
            } else {
                if (isSeekbarEnable) {
                    mMinusButtonImage.setAlpha(1.0f);
                    mMinusButton.setEnabled(true);
                    setButtonColorState(mMinusButtonImage, BUTTON_COLOR_NORMAL);
                }
            }
        }
    };
    /**
     * The SeekBar clamps the step at its maximum; the press is forwarded even when nothing moved.
     */
    private final View.OnClickListener mPlusButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            mSeekBar.incrementProgressBy(1);

            if (mSPenSeekBarChangeListner != null) {
                mSPenSeekBarChangeListner.onSizeButtonPressed(
                        mSeekBar);
            }
        }
    };

    private final View.OnClickListener mMinusButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            mSeekBar.incrementProgressBy(-1);

            if (mSPenSeekBarChangeListner != null) {
                mSPenSeekBarChangeListner.onSizeButtonPressed(
                        mSeekBar);
            }
        }
    };

    /**
     * Starts auto-increment: marks the button pressed and posts the first RptUpdater step on the
     * SeekBar's queue.
     */
    private final View.OnLongClickListener mPlusButtonLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            mAutoIncrement = true;
            mPlusButtonImage.setSelected(true);
            mPlusButton.setSelected(true);
            mSeekBar.post(new RptUpdater());
            return false;
        }
    };

    /**
     * Each run steps once and re-posts a new instance after REP_DELAY while a flag is set;
     * clearing both flags ends the chain at the next tick. If both were set, increment wins.
     */
    class RptUpdater implements Runnable {
        public void run() {
            try {
                // After close nulls mSeekBar, a pending run simply does nothing.
                if (mSeekBar != null) {
                    if (mAutoIncrement) {
                        mSeekBar.incrementProgressBy(1);
                        mSeekBar.postDelayed(new RptUpdater(), REP_DELAY);
                    } else if (mAutoDecrement) {
                        mSeekBar.incrementProgressBy(-1);
                        mSeekBar.postDelayed(new RptUpdater(), REP_DELAY);
                    }
                }
            } catch (NullPointerException nPException) {
                nPException.printStackTrace();
            }
        }
    }

    /**
     * Starts auto-decrement the same way the plus long press starts auto-increment.
     */
    private final View.OnLongClickListener mMinusButtonLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            mAutoDecrement = true;
            mMinusButtonImage.setSelected(true);
            mMinusButton.setSelected(true);
            mSeekBar.post(new RptUpdater());
            return false;
        }
    };

    /**
     * Ends auto-increment on release, cancel, or as soon as the pointer leaves the button's own
     * bounds (coordinates are view-relative, so below 0 or past width/height is outside).
     */
    private final View.OnTouchListener mPlusButtonOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)
                    || (event.getX() < 0F) || (event.getY() < 0F)
                    || (event.getX() > mPlusButton.getWidth())
                    || (event.getY() > mPlusButton.getHeight())) {
                if (mAutoIncrement) {
                    mPlusButtonImage.setSelected(false);
                    mPlusButton.setSelected(false);
                    mAutoIncrement = false;
                    // Sends the final value first, then the button-press event, matching the order
                    // used when keys end a repeat.
                    if (mSPenSeekBarChangeListner != null) {
                        mSPenSeekBarChangeListner.onUpdate(true, mSeekBar.getProgress());
                        mSPenSeekBarChangeListner.onSizeButtonPressed(mSeekBar);
                    }

                    // Finishes the dimming that the change listener put off while the repeat was
                    // running.
                    if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                        mPlusButtonImage.setAlpha(0.4f);
                        mPlusButton.setEnabled(false);
                        setButtonColorState(mPlusButtonImage, BUTTON_COLOR_DIM);
                    }
                    mPlusButton.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            // Returning false lets the Button's normal touch handling run after this check.
            return false;
        }
    };

    /**
     * Mirror of the plus touch handler for auto-decrement and the zero limit.
     */
    private final View.OnTouchListener mMinusButtonOnTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)
                    || (event.getX() < 0F) || (event.getY() < 0F)
                    || (event.getX() > mMinusButton.getWidth())
                    || (event.getY() > mMinusButton.getHeight())) {
                if (mAutoDecrement) {
                    mMinusButtonImage.setSelected(false);
                    mMinusButton.setSelected(false);
                    mAutoDecrement = false;
                    if (mSPenSeekBarChangeListner != null) {
                        mSPenSeekBarChangeListner.onUpdate(true, mSeekBar.getProgress());
                        mSPenSeekBarChangeListner.onSizeButtonPressed(mSeekBar);
                    }
                    if (mSeekBar.getProgress() == 0) {
                        mMinusButtonImage.setAlpha(0.4f);
                        mMinusButton.setEnabled(false);
                        setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                    }
                    mMinusButton.playSoundEffect(SoundEffectConstants.CLICK);
                }
            }
            return false;
        }
    };

    /**
     * Releasing Enter ends a repeat started by a keyboard long press, with the same final update
     * and limit handling as the touch path; the key is never consumed.
     */
    private final View.OnKeyListener mPlusButtonOnKeyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mAutoIncrement) {
                            mPlusButtonImage.setSelected(false);
                            mPlusButton.setSelected(false);
                            mAutoIncrement = false;
                            if (mSPenSeekBarChangeListner != null) {
                                mSPenSeekBarChangeListner.onUpdate(true,
                                        mSeekBar.getProgress());
                                mSPenSeekBarChangeListner.onSizeButtonPressed(
                                        mSeekBar);
                            }
                            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                                mPlusButtonImage.setAlpha(0.4f);
                                mPlusButton.setEnabled(false);
                                setButtonColorState(mPlusButtonImage,BUTTON_COLOR_DIM);
                            }
                        }
                    }
                    break;
            }
            return false;
        }

    };

    /**
     * Mirror of the plus key handler for auto-decrement.
     */
    private final View.OnKeyListener mMinusButtonOnKeyListener = new View.OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mAutoDecrement) {
                            mMinusButtonImage.setSelected(false);
                            mMinusButton.setSelected(false);
                            mAutoDecrement = false;
                            if (mSPenSeekBarChangeListner != null) {
                                mSPenSeekBarChangeListner.onUpdate(true,
                                        mSeekBar.getProgress());
                                mSPenSeekBarChangeListner.onSizeButtonPressed(
                                        mSeekBar);
                            }

                            if (mSeekBar.getProgress() == 0) {
                                mMinusButtonImage.setAlpha(0.4f);
                                mMinusButton.setEnabled(false);
                                setButtonColorState(mMinusButtonImage, BUTTON_COLOR_DIM);
                            }
                        }
                    }
                    break;
            }
            return false;
        }

    };

    /**
     * Takes the SeekBar from child 4 of the inflated row, so reordering the layout breaks this
     * cast; it then builds the thumb, a two-layer track and a ripple background.
     */
    private SeekBar penSeekbar(GradientDrawable penSeekbarColor) {
        SeekBar seekBar;
        seekBar = (SeekBar) seekbarLayout.getChildAt(4);
        seekBar.setMinimumHeight(SEEKBAR_HEIGHT);
        seekBar.setPadding(SEEKBAR_PADDING_SIDE, SEEKBAR_PADDING_TOP,
                SEEKBAR_PADDING_SIDE, SEEKBAR_PADDING_BOTTOM);
        // Remover bars sit lower by a resource margin; seekbarLayout shifts both buttons by the
        // same amount.
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER) {
            RelativeLayout.LayoutParams lp_seekbar = (RelativeLayout.LayoutParams)
                    seekBar.getLayoutParams();
            lp_seekbar.topMargin = REMOVER_SEEKBAR_MARGIN_TOP;
            seekBar.setLayoutParams(lp_seekbar);
        }

        thumbColorDrawable = new InsetDrawable(
                mContext.getResources().getDrawable(R.drawable.snote_popup_progress_handler),
                SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET);
        InsetDrawable thumbBgDrawable = new InsetDrawable(
                mContext.getResources().getDrawable(R.drawable.snote_popup_progress_handler_line),
                SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET);
        LayerDrawable thumbDrawable = null;

        // The thumbColorDrawable built just above is replaced by one without inset, and the inset
        // is applied to that layer through setLayerInset instead, so the coloured fill sits inside
        // the outline layer.
        thumbColorDrawable = new InsetDrawable(
                mContext.getResources().getDrawable(R.drawable.snote_popup_progress_handler), 0, 0,
                0, 0);
        thumbDrawable = new LayerDrawable(new Drawable[] {thumbColorDrawable, thumbBgDrawable});
        thumbDrawable.setLayerInset(0, SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET,
                SEEKBAR_THUMB_INSET, SEEKBAR_THUMB_INSET);

        seekBar.setThumb(thumbDrawable);
        seekBar.setThumbOffset(SEEKBAR_THUMB_OFFSET);

        // The fill starts transparent; ProgressBar sets a level on the whole layer list that
        // reaches this clip layer, so only the part left of the progress point is drawn.
        penSeekbarColor.setColor(Color.TRANSPARENT);
        ClipDrawable clipDrawable = new ClipDrawable(penSeekbarColor, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        mSeekbarHeight = SEEKBAR_PROGRESS_HEIGHT_SIZE;
        // Only the opacity bar gets an image track: the caller's path if given, otherwise a
        // default sprite drawn into a bitmap at its own size (1x1 if it reports none) and scaled
        // to the density-applied track size.
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            if (progressBgPath != null) {
                bgDrawable = mUtilImage.setDrawableImg(progressBgPath, SEEKBAR_PROGRESS_WIDTH,
                        SEEKBAR_PROGRESS_HEIGHT_SIZE);
            } else {
                progressBgPath = mDefaultPath + "drawing_popup_eraser_bg";
                Drawable drawable = mUtilImage.getSprDrawable(progressBgPath);
                Bitmap scaledBitmap = null;
                if (drawable != null) {
                    Bitmap image = null;

                    if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                        image = Bitmap.createBitmap(
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888);

                    } else {
                        image = Bitmap.createBitmap(
                                1,
                                1,
                                Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(image);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    scaledBitmap = Bitmap.createScaledBitmap(image,
                            mUtilImage.getIntValueAppliedDensity(SEEKBAR_PROGRESS_WIDTH),
                            mUtilImage.getIntValueAppliedDensity(SEEKBAR_PROGRESS_HEIGHT_SIZE),
                            true);
                    image.recycle();
                    bgDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                } else {
                    bgDrawable = mContext.getResources()
                            .getDrawable(R.drawable.pen_seekbar_bg_shape);
                }
            }
        } else {
            bgDrawable = mContext.getResources()
                    .getDrawable(R.drawable.pen_seekbar_bg_shape);
        }
        InsetDrawable bgInsetDrawable = new InsetDrawable(bgDrawable, 0, 0, 0, 0);

        // Force the track height through ProgressBar's private height fields
        try {
            Field minHeightField = ProgressBar.class.getDeclaredField("mMinHeight");
            // Lookup or write failures are only printed, leaving the SeekBar with its default
            // track height.
            minHeightField.setAccessible(true);

            Field maxHeightField = ProgressBar.class.getDeclaredField("mMaxHeight");
            maxHeightField.setAccessible(true);

            try {
                minHeightField.setInt(seekBar,
                        mUtilImage.getIntValueAppliedDensity(mSeekbarHeight));
                maxHeightField.setInt(seekBar,
                        mUtilImage.getIntValueAppliedDensity(mSeekbarHeight));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Background first, then the fill, so the fill draws on top.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
                bgInsetDrawable, clipDrawable
        });
        seekBar.setProgressDrawable(layerDrawable);
        try {
            // Looked up by name at run time, so a platform without setSplitTrack only prints the
            // exception; passing false draws the track continuously under the thumb.
            Method setSplitTrackMethod = AbsSeekBar.class.getMethod(
                    "setSplitTrack", new Class[] {
                            boolean.class
                    });
            try {
                setSplitTrackMethod.invoke(seekBar, new Object[] {
                        false
                });
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException invocationTargetException) {
                invocationTargetException.printStackTrace();
            }
        } catch (NoSuchMethodException noSuchMethodException) {
            noSuchMethodException.printStackTrace();
        }

        // Ripple in black at the resource opacity, with no content or mask, as the press feedback.
        seekBar.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(
                RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, null));
        seekBar.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true on down consumes that event here, so the SeekBar's own
                // onTouchEvent sees only later events; the selected state marks the press from
                // down until up or cancel.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        seekBar.setSelected(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        seekBar.setSelected(false);
                        break;
                    case MotionEvent.ACTION_HOVER_ENTER:
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        break;
                    case MotionEvent.ACTION_HOVER_MOVE:
                        break;
                    case MotionEvent.ACTION_SCROLL:
                        break;
                }
                return false;
            }
        });
        return seekBar;
    }

    /**
     * A null mUtilImage marks the row as already closed, so a second call returns at once.
     * Listeners are detached before the views are nulled so no callback arrives mid-teardown.
     */
    protected void close() {
        if (mUtilImage == null) {
            return;
        }
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setOnKeyListener(null);
        }
        if (mPlusButton != null) {
            mPlusButton.setOnClickListener(null);
            mPlusButton.setOnLongClickListener(null);
            mPlusButton.setOnTouchListener(null);
            mPlusButton.setOnKeyListener(null);
        }
        if (mMinusButton != null) {
            mMinusButton.setOnClickListener(null);
            mMinusButton.setOnLongClickListener(null);
            mMinusButton.setOnTouchListener(null);
            mMinusButton.setOnKeyListener(null);
        }

        mUtilImage.unbindDrawables(mPenSeekbarTextView);
        mPenSeekbarTextView = null;
        mUtilImage.unbindDrawables(mMinusButtonImage);
        mMinusButtonImage.setImageDrawable(null);
        mMinusButtonImage = null;
        mUtilImage.unbindDrawables(mMinusButton);
        mMinusButton = null;
        mUtilImage.unbindDrawables(mPlusButtonImage);
        mPlusButtonImage.setImageDrawable(null);
        mPlusButtonImage = null;
        mUtilImage.unbindDrawables(mPlusButton);
        mPlusButton = null;
        // The progress drawable is dropped before unbinding so the SeekBar no longer holds the
        // track layers.
        mSeekBar.setProgressDrawable(null);
        mUtilImage.unbindDrawables(mSeekBar);
        mSeekBar = null;
        bgDrawable = null;
        mSeekBarColor = null;
        mStringUtil = null;
        mUtilImage = null;
        mContext = null;
    }

    /**
     * Prefix for sprite image names; instance fields read it when each row is constructed, so
     * changing it only affects rows built afterwards.
     */
    protected static String mDefaultPath = "";
    private final String plusCtrlPath = mDefaultPath + "drawing_popup_eraser_setting_plus";
    private final String minusCtrlPath = mDefaultPath + "drawing_popup_eraser_setting_minus";

    /**
     * Inflated row; children used by index are 0 attribute label, 1 value label, 2 minus group, 3
     * plus group, 4 SeekBar, 5 and 6 divider groups.
     */
    private RelativeLayout seekbarLayout;

    /**
     * Inflates the row with no parent, so its layout params are set here, then finds the children
     * by position, loads button glyphs and ripples, sets fonts, texts and accessibility, builds
     * the SeekBar and adds the row to this view.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void seekbarLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        seekbarLayout = (RelativeLayout) inflater.inflate(
                R.layout.drawing_seekbar_layout2, null);
        RelativeLayout.LayoutParams sizeDisplayLayoutParam =
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        SEEKBAR_LAYOUT_HEIGHT);
        seekbarLayout.setLayoutParams(sizeDisplayLayoutParam);

        RelativeLayout plusButtonLayout = (RelativeLayout) seekbarLayout.getChildAt(3);
        mPlusButtonImage = (ImageView) plusButtonLayout.getChildAt(0);
        mPlusButton = (Button) plusButtonLayout.getChildAt(1);
        // One transparent oval shape serves as the background of both button groups.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
        mUtilImage.setSprImageViewDrawable(mPlusButtonImage, plusCtrlPath, BUTTON_SIZE,
                BUTTON_SIZE);
        mPlusButton.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(
                RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, null));
        plusButtonLayout.setBackground(shapeDrawable);
        setButtonColorState(mPlusButtonImage, BUTTON_COLOR_NORMAL);
        RelativeLayout minusButtonLayout = (RelativeLayout) seekbarLayout.getChildAt(2);
        mMinusButtonImage = (ImageView) minusButtonLayout.getChildAt(0);
        mMinusButton = (Button) minusButtonLayout.getChildAt(1);

        mPenAttributeTextView = (TextView) seekbarLayout.getChildAt(0);
        mPenAttributeTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        try {
            // Keeps only the last segment of the flip-font path, e.g. a path ending in /default
            // yields default, which picks the bundled font file; a path with no slash is used
            // whole.
            String fontPath = mStringUtil.getFontPathFlipFont(mContext, 1);
            String[] temp = null;
            temp = fontPath.split("/");
            if (temp != null && (temp.length - 1) > 0) {
                fontPath = temp[temp.length - 1];
            }
            if ("monotype".equalsIgnoreCase(fontPath) || "default".equalsIgnoreCase(fontPath)
                    || "".equals(fontPath)) {
                mPenAttributeTextView.setTypeface(SPenUtilText
                        .getTyface(SEKBER_REX_SYSTEM_FONT));
            } else {
                mPenAttributeTextView.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (java.lang.NoSuchMethodError e) {
            e.printStackTrace();
        }

        // The opacity bar uses opacity-specific spoken names for its buttons; every other type
        // uses the generic increase and decrease strings.
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            mPlusButton.setContentDescription(mContext.getResources().getString(
                    R.string.pen_string_opacity_increase));
            mMinusButton.setContentDescription(mContext.getResources().getString(
                    R.string.pen_string_opacity_decrease));
        } else {
            mPlusButton.setContentDescription(mContext.getResources().getString(
                    R.string.pen_string_increase));
            mMinusButton.setContentDescription(mContext.getResources().getString(
                    R.string.pen_string_decrease));
        }

        if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
            mPenAttributeTextView.setText(mContext.getResources().getString(R.string.pen_string_size));
            mPenAttributeTextView.setVisibility(View.VISIBLE);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            mPenAttributeTextView.setText(mContext.getResources().getString(R.string.pen_string_opacity));
            mPenAttributeTextView.setVisibility(View.VISIBLE);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER
                || mSeekbarType == SPEN_SEEKBAR_TYPE_ERASER) {
            mPenAttributeTextView.setText(
                    mContext.getResources().getString(R.string.pen_string_size));
            mPenAttributeTextView.setVisibility(View.GONE);
        } else {
            mPenAttributeTextView.setText("");
            mPenAttributeTextView.setVisibility(View.GONE);
        }

        mUtilImage.setSprImageViewDrawable(mMinusButtonImage, minusCtrlPath, BUTTON_SIZE,
                BUTTON_SIZE);
        mMinusButton.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(
                RIPPLE_EFFECT_OPACITY, 0, 0, 0)), null, null));
        minusButtonLayout.setBackground(shapeDrawable);
        setButtonColorState(mMinusButtonImage, BUTTON_COLOR_NORMAL);

        // Created before penSeekbar, which makes it transparent and wraps it in the clip layer.
        mSeekBarColor = new GradientDrawable();
        mSeekBar = penSeekbar(mSeekBarColor);
        mSeekBar.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mPenSeekbarTextView = (TextView) seekbarLayout.getChildAt(1);
        mPenSeekbarTextView.setTypeface(Typeface.DEFAULT);
        mPenSeekbarTextView.setTextColor(Color.rgb(0x19, 0x19, 0x19));
        mPenSeekbarTextView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Starts invisible; onVisibilityChanged or setEnableSeekbar shows it once its position has
        // been computed.
        mPenSeekbarTextView.setVisibility(View.INVISIBLE);

        // Positive codes change nothing here; the size bar also hides child 6.
        if (mSeekbarType > 0) {
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
            RelativeLayout dividerLineLayout = (RelativeLayout) seekbarLayout.getChildAt(6);
            dividerLineLayout.setVisibility(View.GONE);
        }
        // Child 5 is hidden for every type; setPenInfo and initView may hide it again later.
        mDividerLineLayout1 = (RelativeLayout) seekbarLayout.getChildAt(5);
        mDividerLineLayout1.setVisibility(View.GONE);

        mPenSeekbarTextView.setIncludeFontPadding(false);
        // Raising both button groups draws them above any sibling they overlap, so they also
        // receive touches first.
        plusButtonLayout.bringToFront();
        minusButtonLayout.bringToFront();

        // Moves both buttons down by the same margin penSeekbar gave the remover SeekBar, keeping
        // them level.
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_REMOVER) {
            RelativeLayout.LayoutParams lp_button = (RelativeLayout.LayoutParams)
                    plusButtonLayout.getLayoutParams();
            lp_button.topMargin = REMOVER_SEEKBAR_MARGIN_TOP;
            plusButtonLayout.setLayoutParams(lp_button);

            lp_button = (RelativeLayout.LayoutParams)
                    minusButtonLayout.getLayoutParams();
            lp_button.topMargin = REMOVER_SEEKBAR_MARGIN_TOP;
            minusButtonLayout.setLayoutParams(lp_button);
        }
        addView(seekbarLayout);
    }

    /**
     * Places the value label over the thumb: thumb centre minus track centre minus thumb offset;
     * e.g. thumb 150, track 200, offset 10 gives -60, moving the label 60 px left. Before layout
     * the bounds can still be empty.
     */
    private void updatePenSeekBarTextViewPos() {
        if (mSeekBar == null) {
            return;
        }
        int x_pos = (int) (mSeekBar.getThumb().getBounds().exactCenterX()
                - mSeekBar.getProgressDrawable().getBounds().exactCenterX() - mSeekBar
                        .getThumbOffset());
        mPenSeekbarTextView.setTranslationX(x_pos);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Posting waits until layout has given the thumb real bounds; the runnable re-checks the
        // fields because close may run before it does.
        try {
            if (visibility == View.VISIBLE && mPenSeekbarTextView != null && mSeekBar != null) {
                mPenSeekbarTextView.post(new Runnable() {
                    public void run() {
                        if (mUtilImage != null && mPenSeekbarTextView != null) {
                            updatePenSeekBarTextViewPos();
                            mPenSeekbarTextView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (NullPointerException nPException) {
            nPException.printStackTrace();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Returns the 1-based value the label shows for size and opacity bars, and an empty string for
     * every other type.
     */
    public String getCurrentProgress() {
        if (mSeekbarType == SPEN_SEEKBAR_TYPE_SIZE) {
            return String.valueOf(mSeekBar.getProgress() + 1);
        } else if (mSeekbarType == SPEN_SEEKBAR_TYPE_ALPHA) {
            return String.valueOf(mSeekBar.getProgress() + 1);
        }
        return "";
    }


    /**
     * Events forwarded to the owner; onUpdate marks with finalUpdate whether the value is settled
     * (true) or still moving during a drag or repeat (false).
     */
    interface SPenSeekBarChangeListner {
        public void onStartTrackingTouch(SeekBar seekbar, int type);

        public void onStopTrackingTouch(SeekBar seekbar, int type);

        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser, int type);

        public void onUpdate(boolean finalUpdate, int progress);

        public void onSizeButtonPressed(SeekBar seekbar);
    }


    /**
     * Replaces any earlier receiver; null stops all forwarding.
     */
    protected void setSPenSeekBarChangeListener(SPenSeekBarChangeListner mListener) {
        mSPenSeekBarChangeListner = mListener;
    }

    /**
     * Arrow keys step the bar by one, swapped when the layout is right-to-left. At a limit the key
     * is left unconsumed so focus can move on; otherwise both the press and release are consumed,
     * even when nothing moved.
     */
    private final View.OnKeyListener mSeekbarKeyListner = new View.OnKeyListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean result = false;
            boolean isReverse = mSeekBar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (mSeekBar.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // In right-to-left layouts left means increase, so the top limit is
                        // checked instead of zero.
                        if (isReverse) {
                            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                                return false;
                            }
                            mSeekBar.incrementProgressBy(1);
                        } else {
                            if (mSeekBar.getProgress() == 0) {
                                return false;
                            }
                            mSeekBar.incrementProgressBy(-1);
                        }

                        if (mSPenSeekBarChangeListner != null) {
                            mSPenSeekBarChangeListner.onSizeButtonPressed(mSeekBar);
                        }
                    }
                    result = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mSeekBar.isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (isReverse) {
                            if (mSeekBar.getProgress() == 0) {
                                return false;
                            }
                            mSeekBar.incrementProgressBy(-1);
                        } else {
                            if (mSeekBar.getProgress() == mSeekBar.getMax()) {
                                return false;
                            }
                            mSeekBar.incrementProgressBy(1);
                        }

                        if (mSPenSeekBarChangeListner != null) {
                            mSPenSeekBarChangeListner.onSizeButtonPressed(mSeekBar);
                        }
                    }
                    result = true;
                    break;
                default:
                    break;
            }
            return result;
        }
    };
}
