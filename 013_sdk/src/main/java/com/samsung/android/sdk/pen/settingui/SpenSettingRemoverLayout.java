/*
 * Builds a floating eraser settings panel and keeps it in step with a drawing canvas. The panel
 * has a title bar with a close button, two radio choices (line-by-line erase, type 1, or
 * touched-area erase, type 0), a size seekbar that is shown only for type 0, and a clear-all
 * button. Construction loads helpers and display-derived sizes, then builds the views in initView
 * and attaches handlers in setListener. User choices go to the canvas through the interface given
 * to setCanvasView, and are also kept in mSettingInfo and in the entry of mCutterDataList picked
 * by mCurrentCutterType. Showing the panel goes through the overridden setVisibility, which fades
 * it in and sizes it for the chosen mode; close drops every reference, so no other method can be
 * used afterwards.
 */
package com.samsung.android.sdk.pen.settingui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

/**
 * @hide
 * This class is a setting view used
 * to set an eraser option
 */
@SuppressLint("ViewConstructor")
public class SpenSettingRemoverLayout extends RelativeLayout {
    /**
     * Log tag for every message this class writes; REMOVER_VERSION is the layout resource name
     * that totalLayout inflates through mUtilLayout.
     */
    private final static String  TAG = "SpenSettingRemoverLayout";
    private static final String REMOVER_VERSION = "setting_remover_layout_v41";
    /**
     * One-shot flag: while true, the next requestLayout call is swallowed, and the flag then
     * resets to false. setViewMode saves it, clears it for its own work and restores it at the
     * end.
     */
    private boolean requestLayoutDisable = false;

    /**
     * Canvas that receives the chosen type and size. It stays null until setCanvasView gets an
     * object that implements the remover interface, and every push to it checks for null first.
     */
    private SpenSettingViewRemoverInterface mSettingViewInterface;
    private SPenUtilText mUtilText;
    private SPenUtilImage mUtilImage;

    private Context mRemoverContext;
    private SpenUtilLayout mUtilLayout;

    private static final String  mDefaultPath = "";
    /**
     * Scale handed to the image helper; it is fixed at 1.0 here.
     */
    private final float mScale = 1.0f;
    private RelativeLayout mTotalLayout;
    private TextView mTitleView;
    private TextView mCloseButton;
    private RelativeLayout mSeekbar;
    private RelativeLayout mTitleLayout;
    private RelativeLayout mBodyLayout;
    private SpenBrushSeekBarView mRemoverSeekbarLayout;
    private TextView mClearAllButton;
    private ImageView totalBg;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private Button mRadioRippleButton1;
    private Button mRadioRippleButton2;
    private RelativeLayout mRadioRippleButtonView1;
    private RelativeLayout mRadioRippleButtonView2;
    /**
     * mCanvasSize is the shorter side of the canvas. mStandardCanvasSize is its fallback, and
     * construct overwrites it with the shorter side of the display, for example 1440 on a
     * 1440x2560 screen.
     */
    private int mCanvasSize = 1080;
    private int mStandardCanvasSize = 1440;
    /**
     * Canvas sizes equal to either of these two widths are treated like a zero size and replaced
     * by mStandardCanvasSize.
     */
    private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    private static final int SCREEN_WIDTH_WQHD_TB = 1520;
    /**
     * Either 0 (touched area) or 1 (line by line). It is both the erase type and the index of that
     * type's entry in mCutterDataList.
     */
    private int mCurrentCutterType = 0;

    /**
     * These are static, yet every constructor reassigns them from resources, so all instances
     * share the values loaded by the most recent construction.
     */
    private static int LAYOUT_WIDTH;
    private static int LAYOUT_HEIGHT_REMOVER;
    private static int LAYOUT_HEIGHT_CUTTER;
    private static int RIPPLE_EFFECT_OPACITY;

    /**
     * mSettingInfo is the object getInfo returns. mCutterDataList keeps the last size for each
     * mode: index 0 for touched area and index 1 for line by line.
     */
    private SpenSettingRemoverInfo   mSettingInfo = null;
    private SpenSettingRemoverInfo[] mCutterDataList = null;
    /**
     * Read once when the class loads; every API-level branch below tests this value.
     */
    private static final int         mSdkVersion = Build.VERSION.SDK_INT;
    private SpenUtilImageLoader      mImageLoader = null;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    /**
     * Rebuilt by setTransition on each mode switch, just before TransitionManager uses it.
     */
    private TransitionSet mTransitionSet;

    /**
     * Each listener is set only through its setter, which ignores null. All of them are cleared in
     * close.
     */
    private EventListener mCutterListener = null;
    private ViewListener mVisibilityListener = null;
    private GSIMLoggingListener mGSIMLoggingListener = null;

    // The Id is reserved.
    private static final int IB_REMOVER_EXIT_ID = 12070801;
    /**
     * Only used to derive the default touched-area size in initView: 10 / 10 = 1.
     */
    private static final int ERASER_SIZE_MAX = 10;
    /**
     * Drawable and button-background names looked up through the image helper and the
     * button-background observer.
     */
    private static final String btnBgPath = "clear_all_btn_selector";
    private static final String showDialogActionPath = "dialog_action_button";
    private static final String clearAllButtonPath = "clear_all_button";

    @Deprecated
    public static final int VIEW_MODE_NORMAL = 0;
    @Deprecated
    public static final int VIEW_MODE_TYPE = 1;
    @Deprecated
    public static final int VIEW_MODE_SIZE = 2;
    @Deprecated
    public static final int VIEW_MODE_TITLE = 3;

    /**
     * Constructor to create a SpenSettingRemoverLayout instance.
     *
     * @param context          The context for this class.
     * @param customImagePath  The path used to load the images of this class.
     * @param relativeLayout   Not used.
     */
    public SpenSettingRemoverLayout(Context context, String customImagePath, RelativeLayout relativeLayout) {
        // Delegates all setup to construct; the parent layout argument is passed along but
        // construct never reads it.
        super(context);
        construct(context, customImagePath, relativeLayout);
    }

    /**
     * The ratio argument is ignored; this builds the same view as the three-argument constructor.
     */
    @Deprecated
    public SpenSettingRemoverLayout(Context context, String customImagePath, RelativeLayout relativeLayout, float ratio) {
        super(context);
        construct(context, customImagePath, relativeLayout);
    }

    /**
     * Order matters here: the helpers must exist before initView uses them, and the static sizes
     * must be read first because totalLayout uses LAYOUT_WIDTH and initRadioButton uses the two
     * heights. setListener comes last so that the views it wires already exist.
     */
    private void construct(Context context, String customImagePath, RelativeLayout relativeLayout) {
        Log.d(TAG, "construct");
        requestLayoutDisable = false;
        mUtilImage = new SPenUtilImage(context, customImagePath, mScale);
        mUtilText =  new SPenUtilText(context);
        mUtilLayout = new SpenUtilLayout(context);
        mImageLoader = new SpenUtilImageLoader(mUtilImage);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
        mRemoverContext = context;
        DisplayMetrics displayMetrics = mRemoverContext.getResources().getDisplayMetrics();
        // Takes the shorter display side, for example min(1080, 1920) = 1080.
        mStandardCanvasSize = displayMetrics.widthPixels < displayMetrics.heightPixels ?
                displayMetrics.widthPixels : displayMetrics.heightPixels;
        LAYOUT_WIDTH = mUtilLayout.getDimensionPixelSize("remover_layout_total_width");
        LAYOUT_HEIGHT_REMOVER = mUtilLayout.getDimensionPixelSize("remover_layout_height_remover");
        LAYOUT_HEIGHT_CUTTER = mUtilLayout.getDimensionPixelSize("remover_layout_height_cutter");
        RIPPLE_EFFECT_OPACITY = mUtilLayout.getInteger("common_ripple_effect_opacity");
        initView();
        setListener();
    }

    /**
     * @hide #
     */
    @Override
    public void requestLayout() {
        // Skips the parent's layout pass only while requestLayoutDisable is set. The flag is
        // cleared either way, so at most one request is swallowed.
        if (!requestLayoutDisable) {
            super.requestLayout();
        }
        requestLayoutDisable = false;
    }

    /**
     * Consumes every touch on the panel background so it does not fall through to views below, and
     * asks ancestors not to intercept the gesture. close sets this field to null, but the view
     * keeps the listener it was given.
     */
    private View.OnTouchListener mOnConsumedTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    @TargetApi(17)
    private void totalLayout() {
        RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(LAYOUT_WIDTH, RelativeLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(totalParams);

        mTotalLayout =  (RelativeLayout) mUtilLayout.getLayout(REMOVER_VERSION);

        totalBg = (ImageView) mTotalLayout.findViewById(R.id.setting_remover_bg_view);
        totalBg.setOnTouchListener(mOnConsumedTouchListener);
        totalBg.setOnHoverListener(mOnConsumedHoverListener);

        titleLayout();
        bodyLayout();
        addView(mTotalLayout);
    }

    /**
     * Gets the title and close views by child position (0 and 1), so they depend on the order in
     * the inflated layout, not on ids.
     */
    private void titleLayout() {
        mTitleLayout = (RelativeLayout) mTotalLayout.findViewById(R.id.setting_remover_view_title);

        mTitleView = (TextView) mTitleLayout.getChildAt(0);
        mTitleView.setText(mUtilText.setString("pen_string_eraser_settings"));
        mCloseButton = (TextView) mTitleLayout.getChildAt(1);
        mCloseButton.setText(mUtilText.setString("pen_string_close").toUpperCase());

        // Apply custom font
        try{
            // Reduces the flip-font path to its last segment, for example a/b/default gives
            // default. A value without a slash splits into one element and is kept whole. When the
            // name matches one of the listed names, both views get the condensed bold system font;
            // otherwise they use the default typeface.
            String selectedFont = mUtilText.getFontPathFlipFont(mRemoverContext, 1);
            String[] temp = null;
            temp = selectedFont.split("/");

            if(temp != null){
                if(temp.length - 1 > 0){
                    selectedFont = temp[temp.length - 1];
                }
            }

            if( "monotype".equalsIgnoreCase(selectedFont) ||
                    "default".equalsIgnoreCase(selectedFont) ||
                    "".equals(selectedFont)){
                mTitleView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                mCloseButton.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            }else{
                mTitleView.setTypeface(Typeface.DEFAULT);
                mCloseButton.setTypeface(Typeface.DEFAULT);
            }
        }catch(Exception e){
            e.printStackTrace();
        } catch(NoSuchMethodError e) {
            e.printStackTrace();
        }

        mTitleView.setContentDescription(mUtilText.setString("pen_string_eraser_settings"));
        mCloseButton.setContentDescription(mUtilText.setString("pen_string_close") + ","
                + mUtilText.setString("pen_string_button"));
        // Gives the close button the reserved id declared above.
        mCloseButton.setId(IB_REMOVER_EXIT_ID);

        // Shrinks both title-bar texts until they fit side by side in the panel width.
        findMinValue(mTitleView, mCloseButton, LAYOUT_WIDTH);

        // The observer-managed ripple background is added only above API 19; older versions keep
        // the layout's own background.
        if (mSdkVersion > 19) {
            mSpenSettingObserver.addButtonBackground(mCloseButton, showDialogActionPath, Color.BLACK,
                    Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void bodyLayout() {
        mBodyLayout = (RelativeLayout) mTotalLayout.findViewById(R.id.setting_remover_body_layout);
        mBodyLayout.setBackgroundColor(Color.TRANSPARENT);
        initRadioButton();
        mSeekbar = (RelativeLayout) mBodyLayout.findViewById(R.id.remover_cutter_seekbar);
        mRemoverSeekbarLayout = new SpenBrushSeekBarView(mRemoverContext, 1.0f, mImageLoader, -3);
        mRemoverSeekbarLayout.setEnableSeekbar(true);
        mSeekbar.addView(mRemoverSeekbarLayout);
        mSeekbar.setVisibility(View.GONE);

        clearAllButton();
    }

    /**
     * @hide #
     */
    public void close() {
        // Running it again returns at once, since mRemoverContext is already null. After close,
        // methods that touch views or helpers cannot be used.
        Log.d(TAG, "close");

        if (mRemoverContext == null) {
            return;
        }

        mSettingViewInterface = null;
        mOnConsumedTouchListener = null;
        // The click listeners are only set to null here; the views they were attached to keep
        // their references.
        mClearAllListener = null;
        mCloseButtonListener = null;
        mRadioBtnClickListener = null;
        mRadioRippleBtnClickListener = null;

        if (mUtilImage == null){
            return;
        }

        // The seekbar view releases its own resources before its drawables are unbound below.
        if(mRemoverSeekbarLayout != null){
            mRemoverSeekbarLayout.close();
            mRemoverSeekbarLayout = null;
        }

        mUtilImage.unbindDrawables(this);

        mUtilImage.unbindDrawables(mCloseButton);
        mCloseButton = null;
        mUtilImage.unbindDrawables(mClearAllButton);
        mClearAllButton = null;
        mUtilImage.unbindDrawables(mTitleLayout);
        mTitleLayout = null;
        mUtilImage.unbindDrawables(mBodyLayout);
        mBodyLayout = null;

        mSettingInfo = null;
        // When setRemoverInfoList supplied the array, the caller's array is emptied here too,
        // since the same reference is kept. At least two entries are assumed.
        if (mCutterDataList != null) {
            mCutterDataList[0] = null;
            mCutterDataList[1] = null;
            mCutterDataList = null;
        }
        mRadioBtnListener = null;
        mRadioGroup = null;
        mRadioButton1 = null;
        mRadioButton2 = null;
        mRadioRippleButton1 = null;
        mRadioRippleButton2 = null;
        mRadioRippleButtonView1 = null;
        mRadioRippleButtonView2 = null;
        mUtilImage.unbindDrawables(this);
        mCutterListener = null;
        mVisibilityListener = null;
        mGSIMLoggingListener = null;
        mUtilImage = null;
        mUtilText = null;
        mUtilLayout = null;

        // The image loader is closed through its own reference, after the helper fields were set
        // to null.
        mImageLoader.close();
        mImageLoader = null;

        if (mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;
        }
        mRemoverContext = null;
    }

    /**
     * Measures both views with an unspecified size (a spec of 0) and lowers both text sizes by 1
     * px per round until the two widths fit in max. Example: widths 300 + 250 = 550 with max 500,
     * so both sizes drop by 1 px and are measured again until the sum is 500 or less. The last two
     * calls set the size the loop ended on.
     */
    private void findMinValue(TextView textView1, TextView textView2, int max) {

        int width1;
        int width2;
        float textSize1 = textView1.getTextSize();
        float textSize2 = textView2.getTextSize();

        while (true) {
            textView1.measure(0, 0);
            textView2.measure(0, 0);
            width1 = textView1.getMeasuredWidth();
            width2 = textView2.getMeasuredWidth();

            if (width1 + width2 > max) {
                textSize1 -= 1;
                textSize2 -= 1;
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize1));
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize2));
            } else {
                break;
            }
        }

        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize1));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize2));
    }

    /**
     * Builds the view tree first, then creates fresh info. The default two-entry list is made only
     * if no list has been stored yet. Entry 0 is touched area with size 1; entry 1 keeps the info
     * class defaults. Hiding goes through the overridden setVisibility, so the children are hidden
     * too.
     */
    private void initView() {
        totalLayout();
        mSettingInfo = new SpenSettingRemoverInfo();
        if (mCutterDataList == null) {
            mCutterDataList = new SpenSettingRemoverInfo[2];
            mCutterDataList[0] = new SpenSettingRemoverInfo();
            mCutterDataList[0].type = 0;
            mCutterDataList[0].size = ERASER_SIZE_MAX / 10;
            mCutterDataList[1] = new SpenSettingRemoverInfo();
        }
        this.setVisibility(GONE);
    }

    /**
     * Each view is null-checked, so a view missing from the inflated layout just gets no listener.
     */
    private void setListener() {
        if(mCloseButton != null) {
            mCloseButton.setOnClickListener(mCloseButtonListener);
        }

        if(mRemoverSeekbarLayout != null) {
            mRemoverSeekbarLayout.setSPenSeekBarChangeListener(mSeekBarChangeListner);
        }

        if(mClearAllButton != null) {
            mClearAllButton.setOnClickListener(mClearAllListener);
        }

        if (mRadioButton1 != null && mRadioButton2 !=null) {
            mRadioButton1.setOnClickListener(mRadioBtnClickListener);
            mRadioButton2.setOnClickListener(mRadioBtnClickListener);
        }

        if (mRadioRippleButton1 != null && mRadioRippleButton2 != null) {
            mRadioRippleButton1.setOnClickListener(mRadioRippleBtnClickListener);
            mRadioRippleButton2.setOnClickListener(mRadioRippleBtnClickListener);
        }
    }

    /**
     * No-op: the position argument is ignored.
     */
    @Deprecated
    public void setIndicatorPosition(int ry) {
    }

    @Deprecated
    public void setIndicatorDownPosition(int ry) {

    }

    /**
     * No-op: the position is ignored.
     */
    @Deprecated
    public void setPosition(int nx, int ny) { };


    /**
     * The clear-all text view is the first child of its container. It gets its label from
     * resources, is always shown in capitals, and uses the same font-name rule as the title but
     * with the regular system font.
     */
    private void clearAllButton() {
        RelativeLayout clearAllLayout = (RelativeLayout) mBodyLayout.findViewById(R.id.remover_body_erase_all);
        mClearAllButton = (TextView) clearAllLayout.getChildAt(0);
        mClearAllButton.setText(mRemoverContext.getResources().getString(R.string.pen_string_clear_all));

        // Apply custom font

        mClearAllButton.setAllCaps(true);
        try{
            String selectedFont = mUtilText.getFontPathFlipFont(mRemoverContext, 1);
            String[] temp = null;
            temp = selectedFont.split("/");

            if(temp != null){
                if(temp.length - 1 > 0){
                    selectedFont = temp[temp.length - 1];
                }
            }

            if( "monotype".equalsIgnoreCase(selectedFont) ||
                    "default".equalsIgnoreCase(selectedFont) ||
                    "".equals(selectedFont) ) {
                mClearAllButton.setTypeface(SPenUtilText.getTyface("/system/fonts/Roboto-Regular.ttf"));
            }else{
                mClearAllButton.setTypeface(Typeface.DEFAULT);
            }
        }catch(Exception e){
            e.printStackTrace();
        } catch(NoSuchMethodError e){
            e.printStackTrace();
        }
        // On API 21 and later the pressed and default states share one color, so pressing changes
        // only the ripple background added by the observer. Older versions get a plain color and a
        // named selector drawable, and the view is brought to the front of its container.
        if(mSdkVersion >= Build.VERSION_CODES.LOLLIPOP){
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            Color.argb(255, 244, 106, 78),
                            Color.argb(255, 244, 106, 78),
                    });
            mClearAllButton.setTextColor(colorStateList);
            mSpenSettingObserver.addButtonBackground(mClearAllButton, clearAllButtonPath, Color.BLACK,
                    Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        } else {
            mClearAllButton.setTextColor(Color.argb(255, 244, 106, 78));
            mClearAllButton.bringToFront();
            mUtilImage.setViewBackground(mClearAllButton, mUtilImage.setDrawableImg(btnBgPath));
        }
    }

    /**
     * Fades the panel out over 150 ms. When the fade ends, the clear-all callback is posted to the
     * handler rather than called directly, so it runs on a later pass of the message loop, after
     * the button and the whole panel have been hidden.
     */
    private View.OnClickListener mClearAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mTotalLayout.animate().alpha(0f).setDuration(150)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCutterListener != null) {
                                        mCutterListener.onClearAll();
                                    }
                                }
                            });
                            mClearAllButton.setVisibility(View.GONE);
                            SpenSettingRemoverLayout.this.setVisibility(View.GONE);
                        }
                    });
        }
    };

    /**
     * The seekbar is zero-based while eraser sizes start at 1, so every value reported or stored
     * here is progress + 1. onUpdate and onStartTrackingTouch do nothing.
     */
    private final SpenBrushSeekBarView.SPenSeekBarChangeListner mSeekBarChangeListner = new SpenBrushSeekBarView.SPenSeekBarChangeListner() {
        @Override
        public void onUpdate(boolean single, int value) {

        }

        @Override
        public void onSizeButtonPressed(SeekBar seekbar) {
            // Size-button presses and the end of a drag both report the resulting 1-based size,
            // for example progress 4 is reported as 5.
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSeekbarChanged(seekbar.getProgress() + 1);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar, int type) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSeekbarChanged(seekbar.getProgress() + 1);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekbar, int type) {

        }

        @Override
        public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser, int type) {
            Log.d(TAG, "onProgressChanged() progress= " + progress);

            // Stores the new size for the current mode, then copies it into the canvas's current
            // info while keeping the canvas's own type, and writes that info back. Example:
            // progress 9 gives size 10 in the mode entry, in mSettingInfo and on the canvas.
            if (mCutterDataList[mCurrentCutterType] != null) {
                mCutterDataList[mCurrentCutterType].size = progress + 1;
            }

            if (mSettingViewInterface != null){
                SpenSettingRemoverInfo info = mSettingViewInterface.getRemoverSettingInfo();
                if (info != null) {
                    mSettingInfo.size = info.size = (int)progress + 1;
                    mSettingInfo.type = info.type;
                    mSettingViewInterface.setRemoverSettingInfo(info);
                }
            }
        }
    };

    private View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Fades the panel out over 150 ms and hides it when the fade ends. The close event is
            // logged right away, before the fade finishes.
            mTotalLayout.animate().alpha(0f).setDuration(150)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            SpenSettingRemoverLayout.this.setVisibility(View.GONE);
                        }
                    });

            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onClosed();
            }
        }
    };

    /**
     * Swallows hover events on the panel background so they do not reach views below.
     */
    private final View.OnHoverListener mOnConsumedHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            return true;
        }
    };

    /**
     * Checks which button is actually checked and ignores checkedId, because the ripple handler
     * calls this with 0. Nothing happens without a canvas interface, not even the panel resize. If
     * the canvas returns no info, a new object is filled and pushed instead.
     */
    private RadioGroup.OnCheckedChangeListener mRadioBtnListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Log.d(TAG, "mRadioBtnListener OnCheckedChangeListener");
            if (mSettingViewInterface != null) {
                SpenSettingRemoverInfo info = mSettingViewInterface.getRemoverSettingInfo();
                if (info == null) {
                    info = new SpenSettingRemoverInfo();
                }
                ViewGroup parentLayout = (ViewGroup) getParent();
                if (mRadioButton1.isChecked()) {
                    Log.d(TAG, "mRadioBtnListener - 1");
                    // The delayed transition is started before any visibility or size change, so
                    // ChangeBounds animates the panel from its old bounds to the new ones on the
                    // next layout pass.
                    if (mSdkVersion >= 19) {
                        setTransition(false);
                        if (parentLayout != null) {
                            TransitionManager.beginDelayedTransition(parentLayout, mTransitionSet);
                        }
                    }
                    // 1 : erase line by line, 0 : erase touched area
                    mSettingInfo.type = info.type = mCurrentCutterType = 1;
                    // Line-by-line mode sends size 0. The seekbar plays a scale-down animation,
                    // and the panel shrinks to the remover height. The accessibility texts on the
                    // ripple containers are swapped to report which option is selected.
                    mSettingInfo.size = info.size = 0;
                    mSettingViewInterface.setRemoverSettingInfo(info);
                    mSeekbar.setVisibility(View.GONE);

                    Animation scaleDown = AnimationUtils.loadAnimation(mRemoverContext, R.anim.spen_seekbar_scale_down);
                    mSeekbar.startAnimation(scaleDown);

                    RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_REMOVER);
                    mTotalLayout.setLayoutParams(totalParams);
                    mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                            + mUtilText.setString("pen_string_selected"));
                    mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                            + mUtilText.setString("pen_string_not_selected"));

                } else if (mRadioButton2.isChecked()) {
                    Log.d(TAG, "mRadioBtnListener - 2");
                    if (mSdkVersion >= 19) {
                        setTransition(true);
                        if (parentLayout != null) {
                            TransitionManager.beginDelayedTransition(parentLayout, mTransitionSet);
                        }
                    }
                    // 1 : erase line by line, 0 : erase touched area
                    mSettingInfo.type = info.type = mCurrentCutterType = 0;
                    // Touched-area mode restores the size kept in entry 0 and sets the seekbar to
                    // size - 1; size 3 sets progress 2. The scale-up waits 150 ms, and the panel
                    // grows to the cutter height.
                    mSettingInfo.size = info.size = mCutterDataList[mCurrentCutterType].size;
                    mSettingViewInterface.setRemoverSettingInfo(info);
                    mRemoverSeekbarLayout.setProgress((int) mCutterDataList[mCurrentCutterType].size - 1);
                    mSeekbar.setVisibility(View.VISIBLE);

                    Animation scaleUp = AnimationUtils.loadAnimation(mRemoverContext, R.anim.spen_seekbar_scale_up);
                    scaleUp.setStartOffset(150);
                    mSeekbar.startAnimation(scaleUp);

                    RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_CUTTER);
                    mTotalLayout.setLayoutParams(totalParams);
                    mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                            + mUtilText.setString("pen_string_not_selected"));
                    mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                            + mUtilText.setString("pen_string_selected"));

                }

            }
        }
    };

    /**
     * The radio buttons are children 0 and 1 of the group. The checked/unchecked tint is applied
     * only above API 21, and the ripple backgrounds only from API 21.
     */
    private void initRadioButton() {

        mRadioGroup = (RadioGroup) mBodyLayout.findViewById(R.id.remover_radio_group);
        mRadioButton1 = (RadioButton) mRadioGroup.getChildAt(0);
        mRadioButton2 = (RadioButton) mRadioGroup.getChildAt(1);

        if (mSdkVersion > 21) {
            int colorChecked = Color.rgb(244, 106, 78);
            int colorUnchecked = Color.rgb(115, 115, 115);

            final ColorStateList mColorStateList = new ColorStateList(new int[][]{
                    new int[] { -android.R.attr.state_checked },
                    new int[] { android.R.attr.state_checked }
            }, new int[] {
                    colorUnchecked, colorChecked
            });
            mRadioButton1.setButtonTintList(mColorStateList);
            mRadioButton2.setButtonTintList(mColorStateList);
        }

        mRadioRippleButton1 = (Button) mBodyLayout.findViewById(R.id.remover_radio_ripple_button_1);
        mRadioRippleButton2 = (Button) mBodyLayout.findViewById(R.id.remover_radio_ripple_button_2);
        mRadioRippleButtonView1 = (RelativeLayout) mBodyLayout.findViewById(R.id.remover_radio_ripple_button_view_1);
        mRadioRippleButtonView2 = (RelativeLayout) mBodyLayout.findViewById(R.id.remover_radio_ripple_button_view_2);
        if (mSdkVersion >= 21) {
            RippleDrawable drawable1 = new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)),
                    null, null);
            mRadioRippleButton1.setBackground(drawable1);
            RippleDrawable drawable2 = new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)),
                    null, null);
            mRadioRippleButton2.setBackground(drawable2);
        } else {
            mRadioRippleButton1.setBackgroundColor(Color.TRANSPARENT);
            mRadioRippleButton2.setBackgroundColor(Color.TRANSPARENT);
        }

        // The radio buttons and ripple buttons are hidden from accessibility on API 16 and later,
        // so the ripple containers' descriptions are what gets announced. Older versions give them
        // a one-character placeholder description instead.
        if (mSdkVersion >= 16) {
            mRadioButton1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mRadioButton2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mRadioRippleButton1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mRadioRippleButton2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mRadioButton1.setContentDescription("\u00A0");
            mRadioButton2.setContentDescription("\u00A0");
            mRadioRippleButton1.setContentDescription("\u00A0");
            mRadioRippleButton2.setContentDescription("\u00A0");
        }

        // The group and the radio buttons have their own click sounds turned off;
        // mRadioBtnClickListener plays the click sound for this layout instead.
        mRadioGroup.setOnCheckedChangeListener(mRadioBtnListener);
        mRadioGroup.setSoundEffectsEnabled(false);
        mRadioButton1.setFocusable(true);
        mRadioButton1.setSoundEffectsEnabled(false);
        mRadioButton1.setSingleLine(true);
        mRadioButton1.setEllipsize(TextUtils.TruncateAt.END);

        mRadioButton1.setText(this.mUtilText.setString("pen_string_erase_line_by_line"));
        // Compares with the shared default typeface instance. When they match, the regular system
        // font is loaded from its path; otherwise the default typeface is set. A missing font file
        // is caught and logged, leaving the current font.
        try{
            if(mRadioButton1.getTypeface() == Typeface.DEFAULT){
                mRadioButton1.setTypeface(SPenUtilText.getTyface("/system/fonts/Roboto-Regular.ttf"));
            }else{
                mRadioButton1.setTypeface(Typeface.DEFAULT);
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }

        mRadioButton2.setFocusable(true);
        mRadioButton2.setSoundEffectsEnabled(false);
        mRadioButton2.setSingleLine(true);
        mRadioButton2.setEllipsize(TextUtils.TruncateAt.END);
        mRadioButton2.setText(this.mUtilText.setString("pen_string_erase_touched_area"));
        try{
            if(mRadioButton2.getTypeface() == Typeface.DEFAULT){
                mRadioButton2.setTypeface(SPenUtilText.getTyface("/system/fonts/Roboto-Regular.ttf"));
            }else{
                mRadioButton2.setTypeface(Typeface.DEFAULT);
            }
        }catch(RuntimeException e){
            e.printStackTrace();
        }

        // Sizes the panel and sets the accessibility texts for whichever option the layout starts
        // with. If neither button is checked, both are left unchanged.
        if (mRadioButton1.isChecked()) {
            RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_REMOVER);
            mTotalLayout.setLayoutParams(totalParams);
            mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                    + mUtilText.setString("pen_string_selected"));
            mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                    + mUtilText.setString("pen_string_not_selected"));
        } else if (mRadioButton2.isChecked()) {
            RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_CUTTER);
            mTotalLayout.setLayoutParams(totalParams);
            mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                    + mUtilText.setString("pen_string_not_selected"));
            mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                    + mUtilText.setString("pen_string_selected"));
        }
    }

    /**
     * Plays a single click sound for a radio button tap; the mode change itself is handled by the
     * group's checked-change listener.
     */
    private View.OnClickListener mRadioBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
    };

    private View.OnClickListener mRadioRippleBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each ripple overlay switches to its own option only when the other option is
            // checked; tapping the selected option does nothing. After flipping both check states,
            // it calls the group listener directly, passing 0 as the id.
            if (mRadioButton1.isChecked() && view == mRadioRippleButton2) {
                mRadioButton1.setChecked(false);
                mRadioButton2.setChecked(true);
                mRadioBtnListener.onCheckedChanged(mRadioGroup, 0);
            } else if (mRadioButton2.isChecked() && view == mRadioRippleButton1) {
                mRadioButton1.setChecked(true);
                mRadioButton2.setChecked(false);
                mRadioBtnListener.onCheckedChanged(mRadioGroup, 0);
            }
        }
    };

    @Override
    protected void onVisibilityChanged (View changedView, int visibility) {
        // Reports only changes of this view's own visibility, not changes caused by an ancestor.
        // Any NullPointerException from the listener is printed, and the parent is still notified.
        try {
            if (changedView == this && mVisibilityListener != null) {
                mVisibilityListener.onVisibilityChanged(visibility);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * @hide #
     */
    @Deprecated
    public int getViewMode() {
        // Always returns 0.
        return 0;
    }

    /**
     * Returns the erase setting option of the eraser.
     *
     * @return The erase setting option
     * @see #setInfo(SpenSettingRemoverInfo)
     * @see SpenSettingRemoverInfo
     */
    public SpenSettingRemoverInfo getInfo() {
        // Returns the live object, not a copy, so changes the caller makes to it alter this view's
        // state.
        return mSettingInfo;
    }

    /**
     * Shows the eraser setting view in its default state when it is not shown yet.
     * The view mode argument is ignored.
     *
     * @param viewMode Not used
     * @see #getViewMode()
     */
    @Deprecated
    public void setViewMode(int viewMode) {
        // Does nothing while the panel is already on screen; isShown needs this view and all its
        // ancestors to be visible. Otherwise it fades the panel in and sets the seekbar, height
        // and accessibility texts by mode, with layout requests enabled during the work.
        if (isShown()){
            return;
        }

        boolean tempRequestLayoutDisable = requestLayoutDisable;
        requestLayoutDisable = false;

        mTotalLayout.setAlpha(0f);
        mTotalLayout.animate().alpha(1f).setDuration(150)
                .setListener(null);

        mRadioGroup.setVisibility(View.VISIBLE);
        if (mRadioButton1.isChecked()) {
            mSeekbar.setVisibility(View.GONE);
        } else {
            mSeekbar.setVisibility(View.VISIBLE);
        }
        mClearAllButton.setVisibility(View.VISIBLE);
        if (mRadioButton1.isChecked()) {
            RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_REMOVER);
            mTotalLayout.setLayoutParams(totalParams);
            mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                    + mUtilText.setString("pen_string_selected"));
            mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                    + mUtilText.setString("pen_string_not_selected"));
        } else if (mRadioButton2.isChecked()) {
            RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_CUTTER);
            mTotalLayout.setLayoutParams(totalParams);
            mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                    + mUtilText.setString("pen_string_not_selected"));
            mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                    + mUtilText.setString("pen_string_selected"));
        }
        requestLayoutDisable = tempRequestLayoutDisable;
    }

    /**
     * @hide #
     */
    @Override
    public void setVisibility(int visibility) {
        // Making the panel visible loads images once, fades in over 150 ms, and snaps the radio
        // drawables to their current state so no stale check animation plays. The panel is then
        // sized by mode; if radio 1 is not checked, the cutter height and a visible seekbar are
        // used. Any other value hides the radio group, seekbar and clear-all button. The close
        // button always gets the same visibility as the panel.
        try {
            Log.d(TAG, "setVisibility = " + visibility);
            if (visibility == View.VISIBLE) {
                if (!mImageLoader.mLoaded) {
                    mImageLoader.loadImage();
                }
                mTotalLayout.setAlpha(0f);
                mTotalLayout.animate().alpha(1f).setDuration(150)
                        .setListener(null);
                mRadioGroup.jumpDrawablesToCurrentState();
                mRadioGroup.setVisibility(View.VISIBLE);
                if (mRadioButton1.isChecked()) {
                    mSeekbar.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_REMOVER);
                    mTotalLayout.setLayoutParams(totalParams);
                    mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                            + mUtilText.setString("pen_string_selected"));
                    mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                            + mUtilText.setString("pen_string_not_selected"));
                } else {
                    mSeekbar.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_CUTTER);
                    mTotalLayout.setLayoutParams(totalParams);
                    mRadioRippleButtonView1.setContentDescription(mUtilText.setString("pen_string_erase_line_by_line") + ","
                            + mUtilText.setString("pen_string_not_selected"));
                    mRadioRippleButtonView2.setContentDescription(mUtilText.setString("pen_string_erase_touched_area") + ","
                            + mUtilText.setString("pen_string_selected"));
                }
                mClearAllButton.setVisibility(View.VISIBLE);
            } else {
                mRadioGroup.setVisibility(View.GONE);
                mSeekbar.setVisibility(View.GONE);
                mClearAllButton.setVisibility(View.GONE);
            }

            if (mCloseButton != null) {
                mCloseButton.setVisibility(visibility);
            }

            super.setVisibility(visibility);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Sets a view to which the drawing settings set by the eraser setting view are applied.
     *
     * @param canvasView A view that conforms to the {@link SpenSettingViewInterface} inteface
     */
    public void setCanvasView(SpenSettingViewInterface canvasView) {
        // Only a canvas that implements the remover interface replaces the stored interface; null
        // or another type leaves the previous one in place and resets only the canvas size.
        // Example: a 1080x1920 canvas gives 1080, while a shorter side of 0, 1520 or 1532 falls
        // back to mStandardCanvasSize.
        if (canvasView != null && canvasView instanceof SpenSettingViewRemoverInterface) {
            mSettingViewInterface = (SpenSettingViewRemoverInterface) canvasView;
            if (canvasView.getCanvasWidth() < canvasView.getCanvasHeight()) {
                mCanvasSize = canvasView.getCanvasWidth();
            } else {
                mCanvasSize = canvasView.getCanvasHeight();
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = mStandardCanvasSize;
            }

        } else {
            mCanvasSize = mStandardCanvasSize;
        }
    }

    /**
     * Sets the current erase setting option for the eraser.
     *
     * @param settingCutterInfo The erase setting option
     *            <p>A type value of 1 selects line-by-line erase, any other value selects erasing the touched area.</p>
     * @see #getInfo()
     * @see SpenSettingRemoverInfo
     */
    public void setInfo(SpenSettingRemoverInfo settingCutterInfo) {
        // Any type other than 1 selects touched-area mode. Negative sizes are raised to 0 before
        // being stored in that mode's entry. The seekbar moves only in touched-area mode, to size
        // - 1. mSettingInfo keeps the raw type, so type 2 is stored as 2 while the panel shows
        // touched area. Nothing is sent to the canvas, and the accessibility texts stay unchanged.
        if (settingCutterInfo == null) {
            return;
        }
        mCurrentCutterType = settingCutterInfo.type == 1 ? 1 : 0;

        if (settingCutterInfo.type == 1) {
            mRadioButton1.setChecked(true);
            mRadioButton2.setChecked(false);
            mSeekbar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_REMOVER);
            mTotalLayout.setLayoutParams(totalParams);
        } else {
            mRadioButton1.setChecked(false);
            mRadioButton2.setChecked(true);
            mSeekbar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams totalParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LAYOUT_HEIGHT_CUTTER);
            mTotalLayout.setLayoutParams(totalParams);
        }

        // Recomputes the canvas size with the same shorter-side and fallback rule as
        // setCanvasView.
        if (mSettingViewInterface != null) {
            if (((SpenSettingViewInterface) mSettingViewInterface).getCanvasWidth()
                    < ((SpenSettingViewInterface) mSettingViewInterface).getCanvasHeight()) {
                mCanvasSize = ((SpenSettingViewInterface) mSettingViewInterface).getCanvasWidth();
            } else {
                mCanvasSize = ((SpenSettingViewInterface) mSettingViewInterface).getCanvasHeight();
            }

            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = mStandardCanvasSize;
            }
        } else {
            mCanvasSize = mStandardCanvasSize;
        }

        if (settingCutterInfo.size < 0) {
            settingCutterInfo.size = 0;
        }

        // The type indexes mCutterDataList as 0 or 1, since every type other than 1 is treated as
        // touched-area mode, like the radio buttons.
        mCutterDataList[mCurrentCutterType].size = settingCutterInfo.size;
        if (mCurrentCutterType == 0) {
            mRemoverSeekbarLayout.setProgress((int)mCutterDataList[mCurrentCutterType].size - 1);
        }

        mSettingInfo.size = mCutterDataList[mCurrentCutterType].size;
        mSettingInfo.type = settingCutterInfo.type;
    }

    /**
     * Sets the erase setting list.
     *
     * @param list The eraser setting list
     * @see #getRemoverInfoList()
     */
    public void setRemoverInfoList(SpenSettingRemoverInfo[] list) {
        // Null is ignored. The array is stored by reference and indexed as 0 and 1, so it needs at
        // least two entries, and later size updates write into the caller's entries.
        if (list != null) {
            mCutterDataList = list;
        }
    }

    /**
     * Returns the erase setting list.
     *
     * @return The eraser setting list
     * @see #setRemoverInfoList(SpenSettingRemoverInfo[])
     */
    public SpenSettingRemoverInfo[] getRemoverInfoList() {
        // Returns the stored array itself, so callers see later size updates.
        return mCutterDataList;
    }

    /**
     * Sets an event listener.
     *
     * @param listener The event listener
     */
    public void setRemoverListener(EventListener listener) {
        // Null is ignored, so this setter cannot remove a listener; only close clears it.
        if (listener != null) {
            mCutterListener = listener;
        }
    }

    /**
     * @deprecated This method is not supported.
     * @hide #
     */
    @Deprecated
    public void setActionListener(ActionListener listener) {

    }

    /**
     * @hide #
     */
    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        // Null is ignored; the listener receives 1-based seekbar sizes and close-button events.
        if (listener != null) {
            mGSIMLoggingListener = listener;
        }
    }

    /**
     * Sets an event listener that detects a visibility change of this class.
     *
     * @param listener The event listener
     */
    public void setVisibilityChangedListener(ViewListener listener) {
        // Null is ignored; onVisibilityChanged calls this listener only for changes of this view's
        // own visibility.
        if (listener != null) {
            mVisibilityListener = listener;
        }
    }

    /**
     * @deprecated This method is not supported.
     * @hide #
     */
    @Deprecated
    public void setMovableSetting(boolean enable) {
        // Only logs the value; movement is not supported.
        Log.d(TAG, "setMovableSetting=" + enable);
    }

    /**
     * Builds the bounds animation for a mode switch. Both directions last 333 ms and run together.
     * API 21 and later use a path interpolator; older versions use a linear one. Collapsing waits
     * 150 ms, letting the seekbar scale down first, while expanding starts at once and the seekbar
     * scale-up begins after its own 150 ms offset.
     */
    private void setTransition(boolean isSeekBarExpand) {
        mTransitionSet = new TransitionSet();
        mTransitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER);

        if (isSeekBarExpand) {
            if (mSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                mTransitionSet.addTransition(new ChangeBounds().setDuration(333).setInterpolator(new PathInterpolator(0.33f, 0f, 0.3f, 1f)));
            } else {
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                linearInterpolator.getInterpolation(0.33f);
                mTransitionSet.addTransition(new ChangeBounds().setDuration(333).setInterpolator(linearInterpolator));
            }
        } else {
            if (mSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                mTransitionSet.addTransition(new ChangeBounds().setDuration(333).setInterpolator(new PathInterpolator(0.33f, 0f, 0.3f, 1f)).setStartDelay(150));
            } else {
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                linearInterpolator.getInterpolation(0.33f);
                mTransitionSet.addTransition(new ChangeBounds().setDuration(333).setInterpolator(linearInterpolator).setStartDelay(150));
            }
        }
    }

    /**
     * @hide #
     */
    public interface GSIMLoggingListener {

        /**
         * Receives the 1-based size after a size-button press or the end of a drag.
         */
        void onSeekbarChanged(int value);
        /**
         * Called as soon as the close button is tapped, before the fade-out ends.
         */
        void onClosed();

    }

    /**
     * Listener interface to monitor the visibility of the SpenSettingRemoverLayout class.
     */
    public interface ViewListener {

        /**
         * Receives this view's new visibility value, such as View.VISIBLE or View.GONE.
         */
        void onVisibilityChanged(int visible);

    }

    /**
     * @hide #
     */
    public interface EventListener {
        /**
         * Called after the clear all button has been pressed.
         */
        void onClearAll();
    }

    /**
     * @deprecated This method is not supported.
     * @hide #
     */
    @Deprecated
    public interface ActionListener {
        void onMoved();
    }
}
