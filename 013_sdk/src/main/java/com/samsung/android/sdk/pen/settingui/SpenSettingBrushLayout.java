/*
 * Builds and runs a brush palette: a row of pen-type buttons beside a color view, plus pen-setting
 * and eraser panels and an eyedropper color picker, all added to a canvas layout the caller
 * supplies. The current pen lives in one shared SpenSettingPenInfo, mSettingInfo. penSelection,
 * setAdditionalPen and setInfo fill it from saved per-pen data or from the pen plugin, clamp its
 * size to a range scaled by canvas size, and push it to the plugin object and to the canvas
 * through mSettingViewPenInterface. The expected order is construct, then setCanvasView, which
 * loads preferences unless setPenInfoList already supplied data. Callbacks from the panels and the
 * color view feed back into setInfo. close() saves preferences and then releases views, plugins
 * and contexts, leaving most fields null.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The palette is built in code from a context and the caller's canvas layout, so it has no
 * XML-inflation constructor. Views inflate with the application context, and the popup panels use
 * the canvas layout's context.
 */
@SuppressLint("ViewConstructor")
public class SpenSettingBrushLayout extends RelativeLayout {

    // constants
    private static final String TAG           = "SpenSettingBrushLayout";
    private static final boolean mIsEraserModeEnable = false;
    /**
     * Static, so its value is shared by every instance. While it is false, onVisibilityChanged
     * returns right after its focus step and mLayoutChangeListener ignores canvas layout changes,
     * so the movable-rect bookkeeping is skipped.
     */
    private static boolean mIsMovable = false;
    public static final int TYPE_COLOR_SELECTOR = 0;
    public static final int TYPE_COLOR_PICKER  = 1;
    public static final int SETTING_POPUP_CLOSE_BUTTON = 0;
    public static final int SETTING_POPUP_TOUCH_CANVAS = 1; // for touch canvas
    public static final int SETTING_POPUP_CLOSE_OTHER = 2;
    /**
     * Divisor used for the pen size range: a plugin's min and max are multiplied by canvas size /
     * 360. For example, max 20 on a 1440-pixel canvas allows round(1440 * 20 / 360) = 80.
     */
    private static final float SCREEN_UNIT = 360.0f;
    /**
     * When canvas size is derived from display metrics, a shorter side equal to one of these two
     * widths, or to zero, is replaced by SCREEN_WIDTH_WQHD.
     */
    private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    private static final int SCREEN_WIDTH_WQHD_TB = 1520;
    private static final int SCREEN_WIDTH_WQHD = 1440;

    private static final int SMALLEST_WIDTH_TABLET = 768;
    /**
     * Alpha forced onto any pen whose name contains "Pencil2": the color becomes 50 << 24 | (color
     * & 0x00FFFFFF). For example, 0xFF112233 becomes 0x32112233, because & binds tighter than |.
     */
    private static final int PENCIL2_ALPHA_VALUE = 50;

    private static final String CHINESE_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
    /**
     * The brush pen is kept out of mPenList. When setInfo is given this name and it is not in that
     * list, it substitutes the fountain pen below.
     */
    private static final String BRUSH_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Brush";
    private static final String HIGHRIGHT_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Marker";
    private static final String FOUNTAIN_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.FountainPen";

    /**
     * Read from the common_device_type integer resource in initView and compared with
     * DEVICE_TYPE_PHONE (0) and DEVICE_TYPE_TABLET (1).
     */
    private int DEVICE_TYPE;

    /**
     * Pixel sizes looked up by resource name in initView. The pen-type row is sized to layout
     * width minus the closed start margin, with that margin applied as its start margin.
     */
    private int PALETTE_PEN_TYPE_LAYOUT_WIDTH;
    private int PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
    private int PALETTE_PEN_TYPE_BUTTON_WIDTH;
    private int DEVICE_TYPE_PHONE = 0;
    private int DEVICE_TYPE_TABLET = 1;
    /**
     * Set by close() and cleared by construct and initialize. The pen focus listener ignores focus
     * events while it is set.
     */
    private boolean mIsClose = false;

    /**
     * Set when dismissBrushPenSettingPopup hides a visible panel. After that, tapping the current
     * pen in penSelectByName no longer reopens the setting dialog until construct or initialize
     * clears it.
     */
    private boolean mIsDismissPopupCalled = false;

    private String mPalettePenTypeButtonWidthPath = "drawing_brush_type_button_width";
    private String mPalettePenTypeLayoutWidthPath = "drawing_brush_type_view_width";
    private String mPalettePenTypeLayoutMarginStartClosePath = "drawing_brush_type_view_margin_start_close";

    private Rect mTempMovableRect;
    /**
     * Toggled by onConfigurationChanged while the palette is hidden. The next time it is shown,
     * onVisibilityChanged then rebuilds both movable rects from the canvas position instead of
     * measuring margins.
     */
    private boolean mNeedRecalculateRotate = false;
    private boolean mIsFirstShown = true;

    /**
     * One-shot suppression: when requestLayoutDisable is set, only the next call is dropped. The
     * flag is cleared on every call, so later requests go through.
     */
    @Override
    public void requestLayout() {
        if (!requestLayoutDisable) {
            super.requestLayout();
        }
        requestLayoutDisable = false;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Each time it becomes visible, the focus links between the pen row and the color view are
     * rewired. The remaining work applies only to movable layouts. It records this view's offset
     * inside the canvas and refreshes the movable rect. On hiding, it rolls the pen info back to
     * the last applied backup.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            setFocusForBrushLayout(mOrientation);
        }
        if (!mIsMovable) {
            return;
        }
        try {
            Log.d(TAG, "visibility change  view:  " + visibility);
            // Only this view's own visibility change counts; a change on an ancestor arrives with
            // a different changedView.
            if (changedView == (View) this && visibility == VISIBLE) {
                int location[] = new int[2];
                getLocationOnScreen(location);
                if (mIsFirstShown) {
                    // The parent's layout params are cast to MarginLayoutParams, so the parent
                    // must use margin-capable params. The margins are only logged, once, on the
                    // first show.
                    MarginLayoutParams params = (MarginLayoutParams) ((View) getParent()).getLayoutParams();
                    int parentLeftMargin = params.leftMargin;
                    int parenTopMargin = params.topMargin;
                    Log.d(TAG, "parent margin left: " + parentLeftMargin
                            + ", top: " + parenTopMargin);
                    mIsFirstShown = false;
                }
                // After rotations while hidden, both the current and old rects are rebuilt from
                // the canvas position. They start out equal, which is the case
                // onConfigurationChanged treats as "nothing moved".
                if (mNeedRecalculateRotate) {
                    mMovableRect.set(getMovableRect());
                    mOldMovableRect.set(getMovableRect());
                    mNeedRecalculateRotate = false;
                } else {
                    // The first measured show records this view's offset inside the canvas, and
                    // getMovableRect adds it to the canvas origin. For example, this view at
                    // screen (100, 300) over a canvas at (0, 200) gives margins 100 and 100.
                    if (mNeedCalculateMargin) {
                        int canvas_location[] = new int[2];
                        mCanvasLayout.getLocationOnScreen(canvas_location);
                        mLeftMargin = location[0] - canvas_location[0];
                        mTopMargin = location[1] - canvas_location[1];

                        int rootLocation[] = new int[2];
                        getRootView().getLocationOnScreen(rootLocation);

                        mNeedCalculateMargin = false;
                    }
                    mMovableRect.set(getMovableRect());
                }
                Log.d(TAG, "onVisi-Change: mCurrentTopMargin" + mCurrentTopMargin);
            } else {
                mNeedRecalculateRotate = false;
            }
            // mTempSettingInfo is refreshed by every setInfo call, so hiding re-applies the last
            // applied name, color, size, curve and eraser flags. advancedSetting is not part of
            // this copy.
            if (changedView == (View) this && visibility != VISIBLE) {
                if (mSettingInfo != null && mTempSettingInfo != null) {
                    mSettingInfo.name = mTempSettingInfo.name;
                    mSettingInfo.color = mTempSettingInfo.color;
                    mSettingInfo.size = mTempSettingInfo.size;
                    mSettingInfo.isCurvable = mTempSettingInfo.isCurvable;
                    mSettingInfo.isEraserEnabled = mTempSettingInfo.isEraserEnabled;
                    setInfo(mSettingInfo);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Asks the pen row for its focus view in the current orientation and hands it to the color
     * view with the expanded flag, so directional focus links the two halves of the palette.
     */
    private void setFocusForBrushLayout(int orientationMode) {
        Log.d(TAG, "setFocusForBrushLayout : " + orientationMode);
        View focusView = mPenTypeLayout.getFocusView(mOrientation);
        mBrushColorView.setBrushColorFocusWhenExpand(focusView, mIsPenExpanded, mOrientation);
    }

    /**
     * Keeps the old and current movable rects consistent across rotation. When the two rects still
     * match, the old rect is rewritten from its own copy. Otherwise the current screen location is
     * stored in mOldLocation. The color picker is then asked to re-lay out for the new rotation.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfig pen " + getVisibility());
        try {
            // Before the first margin measurement has happened, the cached top margin is reset to
            // zero.
            if (mNeedCalculateMargin && mCanvasLayout != null) {
                mCurrentTopMargin = 0;
            }

            mTempMovableRect.set(mOldMovableRect.left, mOldMovableRect.top, mOldMovableRect.right, mOldMovableRect.bottom);
            if (getVisibility() == View.VISIBLE) {
                if (mOldMovableRect.left == mMovableRect.left
                        && mOldMovableRect.top == mMovableRect.top
                        && mOldMovableRect.right == mMovableRect.right
                        && mOldMovableRect.bottom == mMovableRect.bottom) {
                    mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top, mTempMovableRect.right, mTempMovableRect.bottom);
                    Log.d(TAG, "resote old moveable rect");
                } else {
                    getLocationOnScreen(mOldLocation);
                }
            } else {
                if (!mIsFirstShown) {
                    // This is toggled, not set. Two configuration changes while hidden, such as
                    // rotating and rotating back, cancel out, and the next show keeps the
                    // measured-margin path.
                    mNeedRecalculateRotate = !mNeedRecalculateRotate;
                    if (mOldMovableRect.left == mMovableRect.left
                            && mOldMovableRect.top == mMovableRect.top
                            && mOldMovableRect.right == mMovableRect.right
                            && mOldMovableRect.bottom == mMovableRect.bottom) {
                        mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top, mTempMovableRect.right, mTempMovableRect.bottom);
                        Log.d(TAG, "resote old moveable rect");
                    } else {
                        getLocationOnScreen(mOldLocation);
                    }
                }
            }
            if (mColorPickerSetting != null) {
                mColorPickerSetting.setRotation();
            }
            super.onConfigurationChanged(newConfig);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides whichever panel is current. A setting or eraser panel is also closed, removed from the
     * canvas and dropped, so showBrushSettingDialog builds a new one next time. Returns true only
     * if a panel reference existed.
     */
    public boolean closeSettingPopup() {
        if (mBrushPenSettingPopup != null) {
            mBrushPenSettingPopup.setVisibility(View.GONE);
            if (mBrushPenSettingPopup == mBrushPenSettingLayout) {
                mBrushPenSettingLayout.close();
                mCanvasLayout.removeView(mBrushPenSettingLayout);
                mBrushPenSettingLayout = null;
            } else if (mBrushPenSettingPopup == mBrushPenEraserLayout) {
                mBrushPenEraserLayout.close();
                mCanvasLayout.removeView(mBrushPenEraserLayout);
                mBrushPenEraserLayout = null;
            }
            mBrushPenSettingPopup = null;
            return true;
        }
        return false;
    }

    /**
     * A touch outside the pen row hides a visible panel, but only the reference is cleared. The
     * panel stays attached to the canvas and held in mBrushPenSettingLayout or
     * mBrushPenEraserLayout, so the next show reuses it. Touches inside the row are left for
     * onPenClicked, and the event itself is never consumed here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mBrushPenSettingPopup != null) {
            if ((mBrushPenSettingPopup.getVisibility() == VISIBLE ) && !isPenTypeLayoutArea(ev)) {
                mBrushPenSettingPopup.setVisibility(GONE);
                mBrushPenSettingPopup = null;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Reuses mPenTypeLayoutArea so no Rect is allocated per touch. It returns false once close()
     * has nulled the row.
     */
    private boolean isPenTypeLayoutArea(MotionEvent event) {
        if (mPenTypeLayout != null) {
            mPenTypeLayout.getGlobalVisibleRect(mPenTypeLayoutArea);
            if (mPenTypeLayoutArea.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the third child of a focused pen button a translucent black background (alpha 0x20)
     * and clears it on focus loss. The view must be a RelativeLayout with at least three children.
     */
    private final OnFocusChangeListener mPenFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (mIsClose)  return;
            if (view == null) return;

            if (hasFocus) {
                ((RelativeLayout)view).getChildAt(2).setBackgroundColor(0x20000000);
            } else {
                ((RelativeLayout)view).getChildAt(2).setBackgroundColor(0);
            }
        }
    };
    /**
     * Routes taps and long presses on the pen row. An open panel is closed first and remembered,
     * so a long press that only closed a panel does not reopen it. While an eraser-type pen is
     * current, any tap returns to a drawing pen. A long press opens the setting dialog, and a
     * plain tap selects the pen and refreshes the row's icon and color.
     */
    private final SpenBrushPenTypeLayout.OnPenClickListener mPenTypeLayoutClickListenter = new SpenBrushPenTypeLayout.OnPenClickListener() {

        @Override
        public void onPenClicked(String name, boolean isLong) {
            Log.d(TAG, "onPenClicked() Name=" + name + " selected=" + isLong);
            boolean isClosePopup = false;
            if (mBrushPenSettingPopup != null) {
                closeSettingPopup();
                isClosePopup = true;
            }

            // Matches any pen whose name contains "Eraser", not only ERASER_PEN_NAME. Tapping the
            // pen used before the eraser goes through penSelectByName, which also puts the row
            // into eraser mode before selecting.
            if (((String)mSettingInfo.name).contains("Eraser")) {
                if (mPreviousSelectedPenName.equals(name)) {
                    Log.d(TAG, "restorePen : " + name);
                    penSelectByName(name);
                }
                else {
                    Log.d(TAG, "onPenSelected : " + name);
                    penSelection(name);
                    setInfo(mSettingInfo);
                    mPenTypeLayout.setPenInfo(mSettingInfo.name, (int) (mSettingInfo.color));
                }

            } else if (isLong && !isClosePopup) {
                showBrushSettingDialog();
            } else if (!isLong) {
                Log.d(TAG, "onPenSelected : " + name);
                penSelection(name);
                setInfo(mSettingInfo);
                mPenTypeLayout.setPenInfo(mSettingInfo.name, (int) (mSettingInfo.color));
            }
        }
    };
    /**
     * Unscaled plugin min and max, stored by penSelection and setInfo. They are handed to the
     * panels together with mCanvasSize, which the panels use to scale them.
     */
    private float mMinPensize = (float) 0.0;
    private float mMaxPensize = (float) 0.0;
    /**
     * Attached to the body layout. It consumes every touch and stops ancestors from intercepting
     * the rest of the gesture, so touches on the palette body end here.
     */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };
    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * Same as the three-argument constructor with an empty custom image path.
     */
    public SpenSettingBrushLayout(Context context, RelativeLayout layout) {
        super(context);
        construct(context, "", layout);
    }

    public SpenSettingBrushLayout(Context context, String customImagePath, RelativeLayout layout) {
        super(context);
        construct(context, customImagePath, layout);
    }

    /**
     * Order matters here. The image helper and contexts come first because the builders read
     * mPenContext. The plugin list is cached before initView because penTypeLayout reads it.
     * setListener needs the color view and spoid layout that initView creates. The transition is
     * built last, after the views exist.
     */
    private void construct(Context context, String customImagePath, RelativeLayout layout) {
        Log.d(TAG, "construct 1");
        mIsClose = false;
        mIsDismissPopupCalled = false;
        requestLayoutDisable = false;

        mDrawableImg = new SPenUtilImage(context, customImagePath, (float) 1.0);
        mImageLoader = new SpenUtilImageLoader(mDrawableImg);
        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mDrawableImg);
        // Whichever context is passed, mPenContext ends up as the application context.
        // mActivityContext becomes the other context: the canvas layout's own context when an
        // application context was given.
        if (context.equals(context.getApplicationContext())) {
            Log.d(TAG, "Input context is application context.");
            mPenContext = context;
            mActivityContext = layout.getContext();
        } else {
            Log.d(TAG, "Input context is activity context.");
            mActivityContext = context;
            mPenContext = context.getApplicationContext();
        }
        mCanvasLayout = layout;
        // Registered on the caller's canvas; mLayoutChangeListener updates the movable rects when
        // the canvas moves or resizes.
        mCanvasLayout.addOnLayoutChangeListener(mLayoutChangeListener);

        mPluginManager = SpenPluginManager.getInstance(context);
        if (mPluginManager != null) {
            // initPenPlugin wraps the shared plugin manager and caches its pen plugin list.
            // penTypeLayout and every selection method index into that list.
            initPenPlugin(context);
        }

        // Application display metrics; the shorter side becomes the canvas size whenever no
        // explicit display size has been set.
        mDisplayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        Log.d(TAG, "dpi: " + mDisplayMetrics.density);
        mConfig = getResources().getConfiguration();
        mSettingInfo = new SpenSettingPenInfo();
        mTempSettingInfo = new SpenSettingPenInfo();
        initView(customImagePath);
        setListener();

        // On phones the row is narrowed by the closed start margin and the TalkBack overlay is
        // shown. loadPreferences repeats the same step.
        if (DEVICE_TYPE == DEVICE_TYPE_PHONE) {
            Log.d(TAG, "construct - pen is not expanded");
            ViewGroup.LayoutParams params = mPenTypeLayout
                    .getLayoutParams();
            params = (RelativeLayout.LayoutParams) params;
            ((RelativeLayout.LayoutParams) params).width = PALETTE_PEN_TYPE_LAYOUT_WIDTH
                    - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
            ((LayoutParams) params)
                    .setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
            mPenTypeLayout.setLayoutParams(params);
            if (mPenTypeSettingLayoutTalkback != null) {
                mPenTypeSettingLayoutTalkback
                        .setVisibility(View.VISIBLE);
            }
        }
        mMovableRect = new Rect();
        mOldMovableRect = new Rect();
        mOldLocation = new int[2];
        mTempMovableRect = new Rect();

        Log.d(TAG, "language: " + Locale.getDefault().getLanguage() + "&"
                + Locale.getDefault().getCountry());

        // Replaces the default of 7 with the number of preset pens actually found among the
        // plugins, excluding the brush pen.
        mNumberOfPenExist = getPenList().size();
        setTransition();
        mPenTypeLayoutArea = new Rect();
    }

    /**
     * Inflates the palette layout, fills its body, and attaches it as this view's child. This view
     * spans the parent's width and wraps its height.
     */
    @SuppressLint("RtlHardcoded")
    private void totalLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        mDisplay = ((WindowManager) mPenContext
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) mPenContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTotalLayout = (RelativeLayout) inflater.inflate(
                R.layout.drawing_setting_brush_layout, null);

        bodyLayout();
        this.addView(mTotalLayout);
    }

    /**
     * The body swallows touches and hovers. The consume layout gets an empty click listener so it
     * is clickable and absorbs taps. Then the pen row is built, and the color view is placed at
     * its end side.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bodyLayout() {
        mBodyLayout = (mTotalLayout
                .findViewById(R.id.drawing_brush_body_layout));
        mBodyLayout.setOnTouchListener(mOnConsumedTouchListener);
        mBodyLayout.setOnHoverListener(mOnConsumedHoverListener);
        RelativeLayout consumeLayout = mTotalLayout.findViewById(R.id.drawing_brush_consume_layout);
        consumeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        consumeLayout.setOnHoverListener(mOnConsumedHoverListener);

        penTypeLayout();

        LayoutParams handlerParams = (LayoutParams) mBrushColorView
                .getLayoutParams();

        // END_OF needs the row's id, which penTypeLayout assigns with View.generateViewId before
        // this point.
        handlerParams.addRule(RelativeLayout.END_OF, mPenTypeLayout.getId());

        mBodyLayout.addView(mPenTypeLayout);
        mBodyLayout.addView(mBrushColorView);
    }

    /**
     * Left and top are the canvas screen origin plus the margins measured in onVisibilityChanged;
     * right and bottom are the canvas's far edges. For example, a canvas at (0, 200) of 1080x1600
     * with margins (100, 100) gives (100, 300, 1080, 1800). The rect is empty if there is no
     * canvas.
     */
    private Rect getMovableRect() {
        int[] location = new int[2];
        Rect r = new Rect();
        if (mCanvasLayout != null) {
            mCanvasLayout.getLocationOnScreen(location);
            r.left = location[0] + mLeftMargin;
            r.top = location[1] + mTopMargin;
            r.right = location[0] + mCanvasLayout.getWidth();
            r.bottom = location[1] + mCanvasLayout.getHeight();
        }
        return r;
    }

    /**
     * Clears the close, dismiss and layout-suppression flags, as construct does. It does not
     * rebuild anything close() released.
     */
    public void initialize() {
        Log.d(TAG, "initialize");
        mIsClose = false;
        mIsDismissPopupCalled = false;
        requestLayoutDisable = false;
    }

    /**
     * True only while a panel reference is held and visible. After a touch-outside hide or a
     * dismiss the reference is null, so this returns false.
     */
    public boolean isBrushPenSettingPopupShowing() {
        if ((this.mBrushPenSettingPopup != null)
                && (this.mBrushPenSettingPopup.getVisibility() == View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * A null listener is ignored, and the previous one is kept. The eraser panel's clear-all
     * action is forwarded to this listener.
     */
    public void setEraserListener(EventListener listener) {
        if (listener != null)
            mEraserListener = listener;
    }

    /**
     * Saves preferences first, while the pen info and plugin lists still exist. It then unloads
     * each plugin object after clearing its bitmap and releases every view before closing the
     * image helper. A second call saves nothing, because mSettingInfo is null, and returns at the
     * mDrawableImg check.
     */
    public void close() {
        Log.d(TAG, "close");
        mIsClose = true;
        savePreferences();
        if (mDrawableImg == null) return;
        if (this.mPenPluginInfoList != null) {
            if (this.mSettingInfo != null && mPluginManager != null) {
                // Each plugin's name is written into mSettingInfo.name while iterating, which
                // leaves the last plugin's name there. mSettingInfo is set to null further down.
                for (int penInfoCount = 0; penInfoCount < mPenPluginInfoList.size(); penInfoCount++) {
                    mSettingInfo.name = mPenPluginInfoList.get(penInfoCount).getPenName();
                    if (mPenPluginInfoList.get(penInfoCount).getPenPluginObject() != null) {
                        mPenPluginInfoList.get(penInfoCount).getPenPluginObject().setBitmap(null);
                        mPluginManager.unloadPlugin(mPenPluginInfoList.get(penInfoCount).getPenPluginObject());
                    }
                }
            }
            for (SpenPenPluginInfo penInfo : mPenPluginInfoList) {
                (penInfo).close();
            }
            this.mPenPluginInfoList.clear();
            this.mPenPluginInfoList = null;
        }

        if (mPenDataList != null) {
            mPenDataList.clear();
            mPenDataList = null;
        }
        if (mPenTypeLayout != null) {
            mPenTypeLayout.setOnPenClickListener(null);
            mPenTypeLayout.close();
            mDrawableImg.unbindDrawables(mPenTypeLayout);
            mPenTypeLayout = null;
        }

        if (mBrushColorView != null) {
            mBrushColorView.setColorChangedListener(null);
            mBrushColorView.clearAnimation();
            mBrushColorView.close();
            mDrawableImg.unbindDrawables(mBrushColorView);
            mBrushColorView = null;
        }

        // The spoid exit button is unbound before the spoid layout that owns it is closed.
        mDrawableImg.unbindDrawables(mColorPickerSettingExitButton);
        mColorPickerSettingExitButton = null;
        if (mColorPickerSetting != null) {
            mColorPickerSetting.close();
            mColorPickerSetting = null;
        }


        if (null != mPenImageStoreList) {
            for (int penCount = 0; penCount < mPenImageStoreList.size(); penCount++) {
                PenDrawable mDrawable = mPenImageStoreList.get(penCount);
                mDrawable.close();
            }
            mPenImageStoreList.clear();
            mPenImageStoreList = null;
        }
        mDrawableImg.unbindDrawables(mColorPickerColorImage);
        mColorPickerColorImage = null;

        mDrawableImg.unbindDrawables(mColorPickerCurrentColor);
        mColorPickerCurrentColor = null;

        // Unbinding the body can fail on partially built views; the failure is logged so the rest
        // of the teardown continues.
        try {
            mDrawableImg.unbindDrawables(mBodyLayout);
            mBodyLayout = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mEraserListener = null;
        mGSIMLoggingListener = null;

        mSettingInfo = null;
        mCanvasLayout = null;
        this.mSettingViewInterface = null;
        this.mSettingViewPenInterface = null;
        mSettingLayoutParams = null;
        mEraserLayoutParams = null;
        mPenTypeLayoutArea = null;
        mBrushPenSettingPopup = null;

        if (mBrushPenSettingLayout != null) {
            mBrushPenSettingLayout.close();
            mBrushPenSettingLayout = null;
        }
        if (mBrushPenEraserLayout != null) {
            mBrushPenEraserLayout.close();
            mBrushPenEraserLayout = null;
        }
        if (mPenListView != null) {
            mPenListView.close();
            mPenListView = null;
        }
        // Release this layout and all child views containing bitmap objects.
        try {
            // Unbinding this view covers any children still attached. The image helper is closed
            // only after every unbind that needs it.
            mDrawableImg.unbindDrawables(this);
            mDrawableImg.close();
            mDrawableImg = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSpenSettingObserver != null) {
                mSpenSettingObserver.close();
                mSpenSettingObserver = null;
        }
        // The image loader is closed last, after the helper it was built on, and dereferenced
        // without a null check.
        mImageLoader.close();
        mImageLoader = null;

        mPenContext = null;
        mActivityContext = null;
    }

    /**
     * Reads the device type and palette dimensions, opens two preference stores and loads the
     * saved per-pen data. It then builds the color view with the saved palette page status,
     * inflates the layout and creates the spoid picker. Finally it hides the palette and syncs the
     * row with the still-empty pen info. Tablets start with the pen row expanded, phones
     * collapsed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView(String customImagePath) {

        DEVICE_TYPE = mPenContext.getResources().getInteger(R.integer.common_device_type);
        mDisplay = ((WindowManager) mPenContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (DEVICE_TYPE == DEVICE_TYPE_PHONE) {
            mIsPenExpanded = false;
        } else {
            mIsPenExpanded = true;
        }
        Log.d(TAG, "initView() - isTabletMode=" + mIsTabletMode + " DEVICE_TYPE="
                + DEVICE_TYPE + "mIsPenExpended=" + mIsPenExpanded);

        Resources res = mPenContext.getResources();
        String packageName = mPenContext.getPackageName();
        // Dimensions are resolved by name at run time. A name missing from the package gives id 0,
        // which makes getDimensionPixelSize throw Resources.NotFoundException.
        PALETTE_PEN_TYPE_BUTTON_WIDTH = res.getDimensionPixelSize(res.getIdentifier(
                mPalettePenTypeButtonWidthPath, "dimen", packageName));
        PALETTE_PEN_TYPE_LAYOUT_WIDTH = res.getDimensionPixelSize(res.getIdentifier(
                mPalettePenTypeLayoutWidthPath, "dimen", packageName));
        PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE = res.getDimensionPixelSize(res.getIdentifier(
                mPalettePenTypeLayoutMarginStartClosePath, "dimen", packageName));

        // Two managers over the same plugin list. Code 2 serves per-pen data and the current pen
        // name (savePreferences, loadPreferences). Code 3 serves palette status values such as the
        // page and color status.
        mPenSharedPreferencesManager = new SpenSharedPreferencesManager(mPenContext,
                mPenPluginInfoList, (float) 1.00, 2);
        mSettingStatusSharedPreferencesManager = new SpenSharedPreferencesManager(
                mPenContext, mPenPluginInfoList, (float) 1.00,
                3);
        // Saved per-pen values; penSelection and setAdditionalPen consult this list for pens not
        // yet marked loaded.
        this.mPenDataList = mPenSharedPreferencesManager.getPenDataList();

        mBrushColorView = new SpenBrushColorView(
                mPenContext, customImagePath, mCanvasLayout, mSettingStatusSharedPreferencesManager
                .getSettingStatusData(PALETTE_PAGE_STATUS_KEY));

        totalLayout();
        isPenImageChanged = false;
        initColorPickerSetting();
        // Goes through the overridden setVisibility, which also dismisses the color picker before
        // hiding.
        this.setVisibility(View.GONE);
        updatePenMenu();
        // Starts as whatever name the fresh SpenSettingPenInfo holds. It is replaced the first
        // time a non-eraser pen is selected or applied.
        this.mPreviousSelectedPenName = this.mSettingInfo.name;
        this.mBrushPenSettingPopup = null;
        this.mBrushPenSettingLayout = null;
        this.mBrushPenEraserLayout = null;
    }

    /**
     * Creates the eyedropper picker at position (0, 0) over the canvas and wires its exit button.
     * showColorPicker recreates it through this method each time, keeping the last position.
     */
    private void initColorPickerSetting() {
        mColorPickerSetting = new SpenColorSpoidLayout(mPenContext,
                mCanvasLayout, 0, 0);
        mColorPickerSettingExitButton = mColorPickerSetting.mColorSpoidExitBtn;
        mColorPickerSettingExitButton.setOnClickListener(mExitButtonListener);
    }

    /**
     * Works as a toggle. When the eraser is already current, it opens the eraser panel if none is
     * held, otherwise closes it. For any other pen it closes a held panel and switches to the
     * eraser through setAdditionalPen, which does not open a panel because the names differ on
     * entry.
     */
    public void setEraserPen() {
        dismissColorPicker();

        if (this.mSettingInfo == null) {
            return;
        }

        if (this.mSettingInfo.name
                .equals(ERASER_PEN_NAME)) {
            if (mBrushPenSettingPopup == null) {
                showBrushPenSettingPopup();
            } else
                closeSettingPopup();
            return;
        } else {
            if (mBrushPenSettingPopup != null)
                closeSettingPopup();
            setAdditionalPen(ERASER_PEN_NAME);
        }
    }

    /**
     * Restores the pen saved as current, or the first preset name when none is stored, in which
     * case stored current-pen data is removed. Selection goes through penSelection, then setInfo,
     * then the color view. Afterwards the manager clears its shared pen data. It returns early,
     * skipping the phone row sizing below, when a manager or the pen info is missing.
     */
    public void loadPreferences() {
        Log.d(TAG, "loadPreferences");
        if (mPenSharedPreferencesManager == null || mPenPluginManager == null
                || mSettingInfo == null) {
            return;
        } else {
            ArrayList<SpenSettingPenInfo> penlist = mPenSharedPreferencesManager
                    .getPenDataList();
            for (SpenSettingPenInfo info : penlist) {
                this.getPenNameIndex((String) info.name);
            }

            String currentPenName = mPenSharedPreferencesManager
                    .getCurrentPenName();
            if (currentPenName == null) {
                currentPenName = mPenNameList[0];
                mPenSharedPreferencesManager.removeCurrentPenData();
            }
            Log.i(TAG, "loadPreference current pen: " + currentPenName);
            this.penSelection(currentPenName);
            this.setInfo(this.mSettingInfo);
            mBrushColorView.setColor((int) this.mSettingInfo.color);
            this.mPenSharedPreferencesManager.clearSharedPenData();
        }
        // The phone row sizing from construct is repeated here; it dereferences the TalkBack
        // overlay without a null check.
        if (DEVICE_TYPE == DEVICE_TYPE_PHONE) {
            ViewGroup.LayoutParams params = mPenTypeLayout
                    .getLayoutParams();
            params = (RelativeLayout.LayoutParams) params;
            ((RelativeLayout.LayoutParams) params).width = PALETTE_PEN_TYPE_LAYOUT_WIDTH
                    - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
            ((LayoutParams) params)
                    .setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
            mPenTypeLayout.setLayoutParams(params);
            mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes a size and color snapshot of every plugin pen, loading unloaded plugins first and
     * skipping any that still fail to load. An eraser-type current pen is never stored as current;
     * the pen used before it is stored instead. The palette page status is saved as 1 when the
     * color table index is 1, otherwise 0.
     */
    public void savePreferences() {
        Log.d(TAG, "savePreferences");
        int penCount;
        if (this.mPenSharedPreferencesManager == null
                || this.mSettingInfo == null || this.mPenPluginInfoList == null
                || this.mPenPluginManager == null) {
            return;
        } else {
            ArrayList<SpenSettingPenInfo> penDataList = new ArrayList<SpenSettingPenInfo>();

            Iterator<SpenPenPluginInfo> penIterator = this.mPenPluginInfoList.iterator();
            SpenSettingPenInfo penData;
            // Bounded by both the list size and the iterator, so the loop ends at whichever runs
            // out first.
            for (penCount = 0; penCount < mPenPluginInfoList.size() && penIterator.hasNext(); penCount++) {
                SpenPenPluginInfo penPluginInfo = penIterator.next();
                if (penPluginInfo.getPenPluginObject() == null) {
                    this.mPenPluginManager.loadPenPlugin(this.mPenContext,
                            penPluginInfo.getPenName());
                    if (penPluginInfo.getPenPluginObject() == null) {
                        continue;
                    }
                }
                penData = new SpenSettingPenInfo();
                penData.name = penPluginInfo.getPenName();
                penData.size = penPluginInfo.getPenPluginObject().getSize();
                penData.color = penPluginInfo.getPenPluginObject().getColor();
                penDataList.add(penData);
            }

            if (this.mSettingInfo != null) {
                mPenSharedPreferencesManager.setPenDataList(penDataList);
                if (!((String) this.mSettingInfo.name).contains("Eraser")) {
                    mPenSharedPreferencesManager
                            .setCurrentPenName((String) this.mSettingInfo.name);
                } else {
                    mPenSharedPreferencesManager.setCurrentPenName(this.mPreviousSelectedPenName);
                }
            }

            if (null != mSettingStatusSharedPreferencesManager) {
                int tableIndexFlag = 0;
                if (this.mBrushColorView.getColorTableIndex() == 1) {
                    tableIndexFlag = 1;
                }
                mSettingStatusSharedPreferencesManager.setSettingStatusData(
                        tableIndexFlag, PALETTE_PAGE_STATUS_KEY);
            }
        }
    }

    /**
     * Selects a pen that lives outside the row, which is the eraser in setEraserPen. If it is
     * already current and no panel is held, the panel opens instead. Values come from the plugin
     * when there is no saved list, when the pen is already marked loaded, or when its name is
     * empty. Otherwise they come from the first saved entry with the same name, with the plugin as
     * fallback. The size is then clamped, and the result is applied through setInfo.
     */
    private void setAdditionalPen(String penName) {
        boolean mDataFound;
        int mdataCount;
        float min, max;
        if (this.mSettingInfo == null) {
            return;
        }
        if (this.mSettingInfo.name.equals(penName) && this.mBrushPenSettingPopup == null) {
            showBrushPenSettingPopup();
            return;
        }

        mPenNameIndex = this.mPenPluginManager.getPenPluginIndexByPenName(penName);
        mSettingInfo.name = this.mPenPluginInfoList.get(this.mPenNameIndex).getPenName();
        if (this.mPenPluginInfoList.get(this.mPenNameIndex)
                .getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, this.mSettingInfo.name);
        }

        // This is the reverse of penSelection's test: here a loaded pen takes the plugin's live
        // values, and only a pen on its first use looks in the saved list.
        if (this.mPenDataList == null
                || this.mPenPluginInfoList.get(this.mPenNameIndex).isLoaded()
                || this.mPenPluginInfoList.get(this.mPenNameIndex).getPenName()
                        .equals("")) {
            mSettingInfo.color = this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject().getColor();
            if (((String)mSettingInfo.name).contains("Pencil2")) {
                // Pencil2 keeps its RGB under the fixed alpha. For example, a plugin color of
                // 0xFF0000FF becomes 0x320000FF.
                mSettingInfo.color =  PENCIL2_ALPHA_VALUE << 24 | mSettingInfo.color & 0x00FFFFFF;
            }
            mSettingInfo.size = this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject().getSize();
            mSettingInfo.isEraserEnabled =
                    this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                            .isEraserEnabled();
            if (this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .getPenAttribute(4)) {
                mSettingInfo.advancedSetting = this.mPenPluginInfoList.get(this.mPenNameIndex)
                        .getPenPluginObject().getAdvancedSetting();
            } else {
                mSettingInfo.advancedSetting = "";
            }
        } else {
            mDataFound = false;
            mdataCount = 0;
            while(mdataCount < mPenDataList.size()) {
                if (this.mSettingInfo.name
                        .equals(mPenDataList.get(mdataCount).name)) {
                    mSettingInfo.color = mPenDataList.get(mdataCount).color;
                    if (((String) mSettingInfo.name).contains("Pencil2")) {
                         mSettingInfo.color =
                                 PENCIL2_ALPHA_VALUE << 24 | mSettingInfo.color & 0x00FFFFFF;
                    }
                    mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                    mSettingInfo.size = mPenDataList.get(mdataCount).size;
                    mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                    mSettingInfo.isEraserEnabled = mPenDataList.get(mdataCount).isEraserEnabled;
                    mDataFound = true;
                    break;
                }
                mdataCount++;
            }
            if (!mDataFound) {
                mSettingInfo.color = this.mPenPluginInfoList.get(this.mPenNameIndex)
                        .getPenPluginObject().getColor();
                if (((String)mSettingInfo.name).contains("Pencil2")) {
                    mSettingInfo.color = PENCIL2_ALPHA_VALUE << 24 | mSettingInfo.color & 0x00FFFFFF;
                }
                mSettingInfo.size = this.mPenPluginInfoList.get(this.mPenNameIndex)
                        .getPenPluginObject().getSize();
                mSettingInfo.isEraserEnabled = this.mPenPluginInfoList.get(this.mPenNameIndex)
                        .getPenPluginObject().isEraserEnabled();
                if (this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                        .getPenAttribute(4)) {
                    mSettingInfo.advancedSetting = this.mPenPluginInfoList.get(this.mPenNameIndex)
                            .getPenPluginObject().getAdvancedSetting();
                } else {
                    mSettingInfo.advancedSetting = "";
                }
            }
        }
        // Marking the pen loaded makes later selections read the plugin's live values instead of
        // the saved list.
        if (!this.mPenPluginInfoList.get(this.mPenNameIndex).isLoaded()) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).setLoaded(true);
        }
        // Canvas size precedence: an explicit setDisplaySize value wins. Next comes the shorter
        // display side once a canvas is bound, with 0, 1520 or 1532 mapped to 1440. Otherwise it
        // is 1440. For example, a 1080x2220 display gives 1080.
        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }
            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        Log.i(TAG, "setAdditionalPen canvas width = " + mCanvasSize);
        min = this.mPenPluginInfoList.get(this.mPenNameIndex)
                .getPenPluginObject().getMinSettingValue();
        max = this.mPenPluginInfoList.get(this.mPenNameIndex)
                .getPenPluginObject().getMaxSettingValue();
        // Clamp to the scaled maximum. For example, a canvas of 1080 with max 10 allows round(1080
        // * 10 / 360) = 30, so a saved size of 45 becomes 30. The plugin's size and resolution are
        // updated only when a clamp happens here.
        if (Math.round((mCanvasSize * max) / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((mCanvasSize * max) / SCREEN_UNIT);
            this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject().setSize(mSettingInfo.size);

            this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject()
                    .setScreenResolution(mCanvasSize, mCanvasSize);
        }
        // Clamp to the scaled minimum. For example, min 1 on a 1440 canvas gives 4, so a size of 2
        // becomes 4.
        if (Math.round((mCanvasSize * min) / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            mSettingInfo.size = Math.round((mCanvasSize * min) / SCREEN_UNIT);
            this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject().setSize(mSettingInfo.size);

            this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject()
                    .setScreenResolution(mCanvasSize, mCanvasSize);
        }

        this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                .setColor((int) mSettingInfo.color);
        if (!((String) mSettingInfo.name).contains("Eraser")) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setEraserEnabled(mSettingInfo.isEraserEnabled);
        }

        if (this.mSettingViewPenInterface != null)
            this.mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
        if (mSettingInfo.name.equals(ERASER_PEN_NAME)) {

        } else if (mSettingInfo.name
                .equals(SMUDGE_PEN_NAME)){

        }
        // setInfo re-applies mSettingInfo to itself. It clamps again, refreshes the backup copy
        // and, for the eraser, switches the row to eraser mode.
        setInfo(this.mSettingInfo);
    }

    /**
     * Builds a separate eraser info the same way setAdditionalPen does and sends it to the canvas
     * without touching mSettingInfo. setCanvasView calls it so the canvas has eraser settings
     * before the current pen is sent. Unlike setAdditionalPen, this always sets the plugin size
     * and resolution.
     */
    private void setEraserInfoToCanvas() {
        Log.d(TAG, "setEraserInfoToCanvas");
        boolean mDataFound;
        int mdataCount;
        float min, max;
        SpenSettingPenInfo eraserInfo = new SpenSettingPenInfo();
        int penNameIndex = this.mPenPluginManager.getPenPluginIndexByPenName(ERASER_PEN_NAME);
        eraserInfo.name = this.mPenPluginInfoList.get(penNameIndex).getPenName();
        if (this.mPenPluginInfoList.get(penNameIndex)
                .getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, eraserInfo.name);
        }

        if (this.mPenDataList == null
                || this.mPenPluginInfoList.get(penNameIndex).isLoaded()
                || this.mPenPluginInfoList.get(penNameIndex).getPenName()
                .equals("")) {
            eraserInfo.color = this.mPenPluginInfoList.get(penNameIndex)
                    .getPenPluginObject().getColor();
            eraserInfo.size = this.mPenPluginInfoList.get(penNameIndex)
                    .getPenPluginObject().getSize();
            eraserInfo.isEraserEnabled =
                    this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                            .isEraserEnabled();
            if (this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                    .getPenAttribute(4)) {
                eraserInfo.advancedSetting = this.mPenPluginInfoList.get(penNameIndex)
                        .getPenPluginObject().getAdvancedSetting();
            } else {
                eraserInfo.advancedSetting = "";
            }
        } else {
            mDataFound = false;
            mdataCount = 0;
            while(mdataCount < mPenDataList.size()) {
                if (eraserInfo.name.equals(mPenDataList.get(mdataCount).name)) {
                    eraserInfo.color = mPenDataList.get(mdataCount).color;
                    eraserInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                    eraserInfo.size = mPenDataList.get(mdataCount).size;
                    eraserInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                    eraserInfo.isEraserEnabled = mPenDataList.get(mdataCount).isEraserEnabled;
                    mDataFound = true;
                    break;
                }
                mdataCount++;
            }
            if (!mDataFound) {
                eraserInfo.color = this.mPenPluginInfoList.get(penNameIndex)
                        .getPenPluginObject().getColor();
                eraserInfo.size = this.mPenPluginInfoList.get(penNameIndex)
                        .getPenPluginObject().getSize();
                eraserInfo.isEraserEnabled =
                        this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                                .isEraserEnabled();
                if (this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                        .getPenAttribute(4)) {
                    eraserInfo.advancedSetting = this.mPenPluginInfoList.get(penNameIndex)
                            .getPenPluginObject().getAdvancedSetting();
                } else {
                    eraserInfo.advancedSetting = "";
                }
            }
        }
        if  (!this.mPenPluginInfoList.get(penNameIndex).isLoaded()) {
            this.mPenPluginInfoList.get(penNameIndex).setLoaded(true);
        }
        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }
            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }
        min = this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject().getMinSettingValue();
        max = this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject().getMaxSettingValue();
        // Checked as an if/else chain: a size above the maximum is never compared with the
        // minimum, and in every branch the plugin receives the final size.
        if (Math.round((mCanvasSize * max) / SCREEN_UNIT) < Math.round(eraserInfo.size)) {
            eraserInfo.size = Math.round((mCanvasSize * max) / SCREEN_UNIT);
            this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject().setSize(eraserInfo.size);
        } else {
            if (Math.round((mCanvasSize * min) / SCREEN_UNIT) > Math.round(eraserInfo.size)) {
                eraserInfo.size = Math.round((mCanvasSize * min) / SCREEN_UNIT);
                this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject().setSize(eraserInfo.size);
            } else {
                this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject().setSize(eraserInfo.size);
            }
        }
        this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                .setScreenResolution(mCanvasSize, mCanvasSize);
        this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                .setColor((int) eraserInfo.color);
        if  (!((String) eraserInfo.name).contains("Eraser")) {
            this.mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                    .setEraserEnabled(eraserInfo.isEraserEnabled);
        }
        if (this.mSettingViewPenInterface != null) {
            this.mSettingViewPenInterface.setPenSettingInfo(eraserInfo);
        }
    }

    /**
     *  Registering the listener for color changed and etc
     */
    private void setListener() {
        // Both targets may be null before initView has built them, so each registration is
        // guarded.
        if (mBrushColorView != null) {
            mBrushColorView.setColorChangedListener(mBrushColorViewChangedListener);
        }
        if (mColorPickerSetting != null) {
            mColorPickerSetting.setSpoidListener(mSpuitListener);
        }
    }

    /**
     * Public entry point; it shows the setting or eraser panel for the current pen unless one is
     * already visible.
     */
    public void showBrushPenSettingPopup() {
        this.showBrushSettingDialog();
    }

    public void dismissBrushPenSettingPopup() {
        Log.d(TAG, "dismissBrushPenSettingPopup");
        // Only a visible panel is hidden, and it stays attached to the canvas for reuse. The
        // dismissal is remembered so penSelectByName will not reopen the dialog. A color-gradation
        // dialog open in the color view is closed too.
        if (this.mBrushPenSettingPopup != null
                && this.mBrushPenSettingPopup.getVisibility() == View.VISIBLE) {
            mIsDismissPopupCalled = true;
            this.mBrushPenSettingPopup.setVisibility(View.GONE);
            this.mBrushPenSettingPopup = null;
        }
        if (mBrushColorView != null && mBrushColorView.isDialogShowing())
            mBrushColorView.dismissDialog();
    }

    /**
     * When an eraser or smudge pen is current, the row is put into eraser mode and the named pen
     * is selected. Otherwise the brush pen is ignored unless it is in the row list. Tapping the
     * current pen opens the setting dialog when the row is collapsed and no transition is running,
     * or always on tablets, unless a dismiss was recorded.
     */
    private void penSelectByName(String name) {
        Log.d(TAG, "penSelectByName name=" + name);
        if (this.mSettingInfo.name.equals(ERASER_PEN_NAME) ||
                this.mSettingInfo.name.equals(SMUDGE_PEN_NAME)){
            requestLayoutDisable = false;
            mPenTypeLayout.setEraserMode();
            penSelection(name);
            requestLayout();
            return;
        }
        try {
            if (name.equals(BRUSH_PEN_NAME)
                    && !mPenList.contains(BRUSH_PEN_NAME))
                return;

            if (name.equals(this.mSettingInfo.name)) {
                // Parsed as (!mIsPenExpanded && !isTransitionStart) || tablet, so on tablets the
                // expanded state and transitions do not matter.
                if (!mIsPenExpanded && !isTransitionStart || DEVICE_TYPE == DEVICE_TYPE_TABLET) {
                    if (mIsDismissPopupCalled) {
                        Log.d(TAG, "penSelectIndex - Not show mBrushPenSettingPopup");
                        return;
                    }
                    Log.d(TAG, "penSelectIndex - show mBrushPenSettingPopup visible");
                    showBrushSettingDialog();
                }
            }

            requestLayoutDisable = false;
            penSelection(name);
            requestLayout();
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * Both branches build the same shape, differing only in the tooltip text: tooltip alone, or
     * tooltip, toggle hint and double-tap hint joined by ", " when isTalkback is set.
     */
    private void setBrushHandleContentDescription(View handleImage, boolean isExpanded, boolean isTalkback) {
        String title = "";
        if (isExpanded) {
            String tooltip = mPenContext.getResources().getString(
                    R.string.pen_string_handler_show_color);

            String switchStr = mPenContext.getResources().getString(
                    R.string.pen_string_handler_toggle_switch);

            String clickStr = mPenContext.getResources().getString(
                    R.string.pen_string_handler_show_color_double_tap);

            title = title + tooltip;

            if (isTalkback) {
                title = title + ", " + switchStr + ", " + clickStr;
            }
        } else {
            String tooltip = mPenContext.getResources().getString(
                    R.string.pen_string_handler_show_brush);

            String switchStr = mPenContext.getResources().getString(
                    R.string.pen_string_handler_toggle_switch);

            String clickStr = mPenContext.getResources().getString(
                    R.string.pen_string_handler_show_color_double_tap);

            title = title + tooltip;

            if (isTalkback) {
                title = title + ", " + switchStr + ", " + clickStr;
            }
        }

        Log.d(TAG, "setBrushHandleContentDescription = " + title + ", isTalkback=" + isTalkback);
        handleImage.setContentDescription(title);
    }

    /**
     * Walks the preset names in order and collects matching plugin names into mPenList, leaving
     * out the brush pen. Any other unloaded plugin is loaded up front. It then creates the row
     * with a generated id and click listener, picks layout 1 on phones and 2 otherwise, and
     * applies the same width and start margin as construct. The air-view button is hidden from
     * accessibility and made inert, and the TalkBack overlay is brought to the front.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private void penTypeLayout() {
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();

        for (String penName : mPenNameList) {
            for (SpenPenPluginInfo penPluginInfo : mPenPluginInfoList) {
                if (!penPluginInfo.getPenName().equals(penName)) {
                    continue;
                }
                if (!penPluginInfo.getPenName()
                        .equals(BRUSH_PEN_NAME)) {
                    mPenList.add(penPluginInfo
                            .getPenName());
                }
                if (penPluginInfo.getPenName().equals(BRUSH_PEN_NAME)) {
                } else if (penPluginInfo.getPenPluginObject() == null) {
                    int maskColor;
                    Log.i(TAG, "pen is not loaded : " + penPluginInfo.getPenName());
                    mPenPluginManager.loadPenPlugin(mPenContext, penPluginInfo.getPenName());

                    if (penPluginInfo.getPenPluginObject() != null) {
                        maskColor = penPluginInfo.getPenPluginObject().getColor();
                        Log.i(TAG, "color=" + maskColor + " : " + penPluginInfo.getPenName());

                        Log.d(TAG, "penTypeLayout setColorFilter=" + maskColor + ", name="
                                + penPluginInfo.getPenName());
                    }
                }
            }
        }
        View penFocusedCursor = new View(mPenContext);
        LayoutParams penFocusedCursorParams = new LayoutParams(
                PALETTE_PEN_TYPE_BUTTON_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        penFocusedCursor.setLayoutParams(penFocusedCursorParams);
        penFocusedCursor.setBackgroundResource(R.drawable.snote_popup_pensetting_focused);
        penFocusedCursor.setVisibility(View.GONE);
        LayoutParams params;
        LayoutInflater inflater = (LayoutInflater) mPenContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mPenTypeLayout = new SpenBrushPenTypeLayout(mPenContext);
        mPenTypeLayout.setId(View.generateViewId());
        mPenTypeLayout.setPlugInManager(mPenPluginManager);

        mPenTypeLayout.setOnPenClickListener(mPenTypeLayoutClickListenter);

        if (DEVICE_TYPE == DEVICE_TYPE_PHONE) {
            mPenTypeLayout.setLayout(1);
        } else {
            mPenTypeLayout.setLayout(2);
        }

        int PEN_TYPE_LAYOUT_WIDTH = PALETTE_PEN_TYPE_LAYOUT_WIDTH  - PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE;
        params = new LayoutParams(PEN_TYPE_LAYOUT_WIDTH, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMarginStart(PALETTE_PEN_TYPE_LAYOUT_MARGIN_START_CLOSE);
        mPenTypeLayout.setLayoutParams(params);
        mPenTypeSettingLayoutTalkback = mPenTypeLayout.findViewById(R.id.drawing_brush_type_setting_layout_talkback);

        ImageButton mPenTypeSettingLayoutAirView = mPenTypeLayout
                .findViewById(R.id.drawing_brush_type_setting_layout_airview);

        mPenTypeSettingLayoutAirView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        mPenTypeSettingLayoutAirView.setFocusable(false);
        mPenTypeSettingLayoutAirView.setFocusableInTouchMode(false);
        mPenTypeSettingLayoutAirView.setClickable(false);
        //only for TalkBack
        mPenTypeSettingLayoutTalkback.setClickable(false);
        mPenTypeSettingLayoutTalkback.bringToFront();
        // Phones start collapsed (set in initView), so at this point the overlay is visible on
        // every device type.
        if (mIsPenExpanded && DEVICE_TYPE == DEVICE_TYPE_PHONE) {
            mPenTypeSettingLayoutTalkback.setVisibility(View.GONE);
        } else {
            mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
        }

    }



    /**
     * Names of the pens shown in the row, in preset order and without the brush pen. setInfo and
     * penSelectByName consult it to decide whether the brush pen may be used.
     */
    private final ArrayList<String> mPenList = new ArrayList<String>();

    /**
     * Returns a new list, so callers cannot change mPenList through it.
     */
    public ArrayList<String> getPenList() {
        ArrayList<String> penList = new ArrayList<String>();
        for (int i = 0; i < mPenList.size(); i++) {
            String name = mPenList.get(i);
            penList.add(name);
        }
        return penList;
    }

    private int getPenNameIndex(String name) {
        return -1;
    }

    private boolean mIsSetPenList = false;
    private boolean isPenImageChanged = false;

    private boolean isChinesePen(String penName) {
        boolean isChinesePen = false;
        if (null != penName && CHINESE_PEN_NAME.equals(penName)) {
            isChinesePen = true;
        }
        return isChinesePen;
    }

    /**
     * Refreshes the row only when the named pen has a plugin object, loading it by the current
     * pen's name if needed. It returns silently when the manager, the list or the index is
     * missing, or when loading fails.
     */
    private void drawExpendImage(String penName) {
        if (this.mPenPluginManager == null || this.mPenPluginInfoList == null) {
            return;
        }
        int penPluginIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        if (penPluginIndex == -1) {
            return;
        }
        if (this.mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
            this.mPenPluginManager.loadPenPlugin(this.mPenContext, this.mSettingInfo.name);
            if (this.mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
                return;
            }
        }
        updatePenMenu();
    }

    /**
     * Update penTypeLayout.
     */
    private void updatePenMenu() {
        // Sends the whole current pen info to the row, which redraws the selected pen's icon and
        // color from it.
        this.mPenTypeLayout.setPenInfo(mSettingInfo);
    }
    /**
     * Main selection path. It resolves the plugin by name, loading its object if needed, and quits
     * if that fails. A pen not yet marked loaded takes its values from the first saved entry with
     * its name, or from the plugin. The size is clamped and always written to the plugin, together
     * with the color. Drawing pens pick up a color chosen while the eraser was active and become
     * the "previous" pen. Finally the canvas, alpha, spoid color and row are updated.
     */
    private void penSelection(String name) {
        Log.d(TAG, "penSelection " + name);
        boolean mDataFound;
        int mdataCount;
        float min, max;
        boolean isSizeSet = false;
        if (this.mSettingInfo == null) {
            return;
        }

        this.mPenNameIndex = this.mPenPluginManager.getPenPluginIndexByPenName(name);

        mSettingInfo.name = this.mPenPluginInfoList.get(this.mPenNameIndex).getPenName();
        if (this.mPenPluginInfoList.get(this.mPenNameIndex)
                .getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, this.mSettingInfo.name);
            if (this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject() == null) {
                return;
            }
        }

        // Saved data is used only on a pen's first selection. After setLoaded(true) below, the
        // plugin's live values win.
        if (this.mPenDataList != null
                && !this.mPenPluginInfoList.get(this.mPenNameIndex).isLoaded()
                && !this.mPenPluginInfoList.get(this.mPenNameIndex).getPenName()
                .equals("")) {
            mDataFound = false;
            mdataCount = 0;
            while(mdataCount < mPenDataList.size()) {
                if (this.mSettingInfo.name
                        .equals(mPenDataList.get(mdataCount).name)) {
                    this.mSettingInfo.color = mPenDataList.get(mdataCount).color;
                    if (((String)mSettingInfo.name).contains("Pencil2")) {
                        this.mSettingInfo.color =
                                PENCIL2_ALPHA_VALUE << 24 | this.mSettingInfo.color & 0x00FFFFFF;
                    }
                    this.mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                    this.mSettingInfo.size = mPenDataList.get(mdataCount).size;
                    this.mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                    this.mSettingInfo.isEraserEnabled = mPenDataList.get(mdataCount).isEraserEnabled;
                    mDataFound = true;
                    break;
                }
                mdataCount++;
            }
            if (!mDataFound) {
                this.mSettingInfo.color = this.mPenPluginInfoList.get(this.mPenNameIndex)
                        .getPenPluginObject().getColor();
                if (((String)mSettingInfo.name).contains("Pencil2")) {
                    this.mSettingInfo.color =
                            PENCIL2_ALPHA_VALUE << 24 | this.mSettingInfo.color & 0x00FFFFFF;
                    // In the plugin-value branches, the Pencil2 alpha is also written back into
                    // the plugin at once, not only into mSettingInfo.
                    this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                            .setColor((int) this.mSettingInfo.color);
                }
                this.mSettingInfo.size = this.mPenPluginInfoList.get(this.mPenNameIndex)
                        .getPenPluginObject().getSize();
                this.mSettingInfo.isEraserEnabled =
                        this.mPenPluginInfoList.get(this.mPenNameIndex)
                                .getPenPluginObject().isEraserEnabled();

                if (this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                        .getPenAttribute(4)) {
                    this.mSettingInfo.advancedSetting = this.mPenPluginInfoList.get(this.mPenNameIndex)
                            .getPenPluginObject().getAdvancedSetting();
                } else {
                    this.mSettingInfo.advancedSetting = "";
                }
            }
        } else {
            this.mSettingInfo.color = this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject().getColor();
            if (((String)mSettingInfo.name).contains("Pencil2")) {
                this.mSettingInfo.color =
                        PENCIL2_ALPHA_VALUE << 24 | this.mSettingInfo.color & 0x00FFFFFF;
                this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                        .setColor((int) this.mSettingInfo.color);
            }
            this.mSettingInfo.size = this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject().getSize();
            this.mSettingInfo.isEraserEnabled =
                    this.mPenPluginInfoList.get(this.mPenNameIndex)
                            .getPenPluginObject().isEraserEnabled();
            if (this.mPenPluginInfoList.get(this.mPenNameIndex)
                    .getPenPluginObject()
                    .getPenAttribute(4)) {
                this.mSettingInfo.advancedSetting = this.mPenPluginInfoList.get(this.mPenNameIndex)
                        .getPenPluginObject().getAdvancedSetting();
            } else {
                this.mSettingInfo.advancedSetting = "";
            }
        }
        if  (!this.mPenPluginInfoList.get(this.mPenNameIndex).isLoaded()) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).setLoaded(true);
        }

        // Same canvas-size precedence as in setAdditionalPen.
        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }
            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }
        min = this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject().getMinSettingValue();
        max = this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject().getMaxSettingValue();
        // Kept unscaled for the panels, which receive mCanvasSize alongside and scale them
        // themselves.
        mMinPensize = min;
        mMaxPensize = max;
        Log.i(TAG, "penSelection canvas width = " + mCanvasSize
                + " : min / max = " + min + " / " + max);
        if (Math.round((mCanvasSize * max) / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            this.mSettingInfo.size = Math.round((mCanvasSize * max) / SCREEN_UNIT);
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setSize(this.mSettingInfo.size);
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setScreenResolution(mCanvasSize, mCanvasSize);
            isSizeSet = true;
        }
        if (Math.round((mCanvasSize * min) / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            this.mSettingInfo.size = Math.round((mCanvasSize * min) / SCREEN_UNIT);
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setSize(this.mSettingInfo.size);
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setScreenResolution(mCanvasSize, mCanvasSize);
            isSizeSet = true;
        }
        // When neither clamp fired, the plugin still receives the current size and resolution, so
        // it always matches mSettingInfo after selection.
        if (!isSizeSet) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setSize(this.mSettingInfo.size);
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setScreenResolution(mCanvasSize, mCanvasSize);
        }
        if  (!((String) mSettingInfo.name).contains("Eraser")) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setEraserEnabled(mSettingInfo.isEraserEnabled);

            // A color picked in the color view while an eraser was current was stashed by
            // onColorChanged. It is applied to the next drawing pen selected here, once, and then
            // the flag is cleared.
            if (isColorChangedWithEraser) {
                isColorChangedWithEraser = false;
                mSettingInfo.color = mChangedColorWithEraser;
            }
            if (!((String) mSettingInfo.name).contains("Eraser")) {
                Log.e(TAG, "backup previous selected pen name " + name);
                this.mPreviousSelectedPenName = name;
            }
        }
        this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                .setColor((int) this.mSettingInfo.color);
        if (this.mSettingViewPenInterface != null) {
            if (mSettingInfo != null && mTempSettingInfo != null) {
                // The backup copy is refreshed here only when mIsSetPenList is set; setInfo
                // refreshes it unconditionally.
                if (mIsSetPenList) {
                    mTempSettingInfo.name = mSettingInfo.name;
                    mTempSettingInfo.color = mSettingInfo.color;
                    mTempSettingInfo.size = mSettingInfo.size;
                    mTempSettingInfo.isCurvable = mSettingInfo.isCurvable;
                    mTempSettingInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
                }
            }
            this.mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
        }
        // For pens reporting attribute 1, the alpha byte is remembered so onColorChanged can keep
        // it while changing only the RGB. For example, a color of 0x80FF0000 gives mPenAlpha 128,
        // while Pencil2 always gives 50.
        if (this.mPenPluginInfoList
                .get(this.mPenNameIndex)
                .getPenPluginObject()
                .getPenAttribute(1)) {

            if (((String) mSettingInfo.name).contains("Pencil2")) {
                mPenAlpha = PENCIL2_ALPHA_VALUE;
            } else {
                mPenAlpha = ((int) mSettingInfo.color >> 24) & 0xff;
            }
        }
        if (this.mColorPickerSetting != null && mColorPickerSettingShown) {
            // The eyedropper always shows the color fully opaque by OR-ing in 0xFF000000.
            this.mColorPickerSetting.setColorSpoidColor((int) this.mSettingInfo.color | 0xFF000000);
        }
        drawExpendImage((String) this.mSettingInfo.name);
    }

    /**
     * The wrapper manager and its plugin list replace any earlier ones; every later index lookup
     * refers to this list.
     */
    private void initPenPlugin(Context context) {
        this.mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        this.mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    /**
     * Binds the canvas. The canvas must also implement SpenSettingViewPenInterface because it is
     * cast to that type at once. The first binding derives the canvas size; a rebinding instead
     * re-sends the current pen with the Pencil2 alpha enforced. Unless setPenInfoList supplied
     * data, saved preferences are then loaded. Finally the eraser settings are sent, followed by
     * the current pen.
     */
    public void setCanvasView(SpenSettingViewInterface canvasView) {
        Log.d(TAG, "setCanvasView");
        if (canvasView == null) {
            return;
        }
        ((SpenSettingViewPenInterface) canvasView)
                .setBackgroundColorChangeListener(this,
                        new SpenSettingViewPenInterface.SpenBackgroundColorChangeListener() {
                            @Override
                            public void onChanged(boolean isColorWhite) {
                            }
                        });
        if (this.mSettingViewInterface == null) {
            this.mSettingViewInterface = canvasView;
            this.mSettingViewPenInterface = (SpenSettingViewPenInterface) canvasView;

            // Unlike the selection methods, this derivation does not require a bound canvas,
            // because the canvas is being bound now.
            if (mIsUsedDisplaySize != -1) {
                mCanvasSize = mIsUsedDisplaySize;
            } else if (mDisplayMetrics != null) {
                if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                    mCanvasSize = mDisplayMetrics.widthPixels;
                } else {
                    mCanvasSize = mDisplayMetrics.heightPixels;
                }
                if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                        || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                    mCanvasSize = SCREEN_WIDTH_WQHD;
                }
            } else {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
            Log.i(TAG, "setCanvasView canvas width = " + mCanvasSize);

        } else {
            this.mSettingViewInterface = canvasView;
            this.mSettingViewPenInterface = (SpenSettingViewPenInterface) canvasView;
            if (mSettingInfo != null) {
                if (((String)mSettingInfo.name).contains("Pencil2")) {
                    mSettingInfo.color = PENCIL2_ALPHA_VALUE << 24 | mSettingInfo.color & 0x00FFFFFF;
                }
                this.mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
            }
        }
        // setPenInfoList sets mIsUserDataSet, so caller-provided data is not overwritten by saved
        // preferences.
        if (!mIsUserDataSet) {
            this.loadPreferences();
        } else {
            Log.d(TAG, "user data is set - not loadPreferences");
        }
        // The eraser info is sent first and the current pen last, so the current pen is the most
        // recent info the canvas received.
        if (this.mSettingViewPenInterface != null && this.mSettingInfo != null) {
            setEraserInfoToCanvas();
            this.mSettingViewPenInterface.setPenSettingInfo(this.mSettingInfo);
            SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
            if (null != mSettingStatusSharedPreferencesManager
                    && mSettingStatusSharedPreferencesManager.getSettingStatusData(
                    PALETTE_COLOR_STATUS_KEY) != -1) {
                penInfo.color = mSettingStatusSharedPreferencesManager.getSettingStatusData(
                        PALETTE_COLOR_STATUS_KEY);
            } else {
                penInfo.color = 0xffED0000;
            }
        }
    }

    public void setDisplaySize(int size) {
        Log.d(TAG, "setDisplaySize =" + size);
        // Fixes the canvas size for every later derivation. Passing -1 returns later calls to the
        // display-metrics path, while mCanvasSize itself holds -1 until then.
        mCanvasSize = size;
        mIsUsedDisplaySize = size;
    }

    public int getDisplaySize() {
        Log.d(TAG, "getDisplaySize =" + mCanvasSize);
        return mCanvasSize;
    }

    /**
     * Returns the live object, not a copy; changes the caller makes to it affect this palette
     * directly.
     */
    public SpenSettingPenInfo getInfo() {
        return this.mSettingInfo;
    }

    /**
     * Validates and normalizes the info, copies it into mSettingInfo and the backup, then applies
     * it to the plugin, the canvas and the row. It throws IllegalArgumentException for a null info
     * or name, or an unknown name, and returns silently when there are no plugins. The normalized
     * color and name are written back into the caller's object.
     */
    public void setInfo(SpenSettingPenInfo settingInfo) {
        boolean isSizeSet = false;
        if (settingInfo == null || settingInfo.name == null) {
            throw new IllegalArgumentException(
                    "E_INVALID_ARG : parameter 'settingInfo' is null.");
        }
        if (this.mPenPluginInfoList == null || this.mPenPluginInfoList.size() == 0) {
            return;
        }
        // A fully transparent color is replaced. The marker keeps its RGB with alpha 1, so
        // 0x00FF0000 becomes 0x01FF0000; any other pen becomes opaque black, 0xFF000000.
        if ((((int) settingInfo.color >> 24) & 0xff) == 0) {
            if (HIGHRIGHT_PEN_NAME.equals(settingInfo.name)) {
                settingInfo.color = Color.argb(1, Color.red((int) settingInfo.color),
                        Color.green((int) settingInfo.color), Color.blue((int) settingInfo.color));
            } else {
                settingInfo.color = Color.rgb(0, 0, 0);
            }
        }
        if (((String)settingInfo.name).contains("Pencil2")) {
            settingInfo.color = PENCIL2_ALPHA_VALUE << 24 | settingInfo.color & 0x00FFFFFF;
        }
        int penIndex = this.mPenPluginManager.getPenPluginIndexByPenName(settingInfo.name);
        // A brush-pen request is redirected to the fountain pen whenever the brush pen is not in
        // the row list, and the caller's name is rewritten to match.
        if (penIndex == this.mPenPluginManager.getPenPluginIndexByPenName(BRUSH_PEN_NAME)
                && !this.mPenList.contains(BRUSH_PEN_NAME)) {
            penIndex = this.mPenPluginManager.getPenPluginIndexByPenName(FOUNTAIN_PEN_NAME);
            if (this.mPenPluginInfoList != null) {
                settingInfo.name = this.mPenPluginInfoList.get(penIndex).getPenName();
            }
        }
        // This also rejects calls made after close(), which sets mSettingInfo to null.
        if (penIndex < 0 || this.mSettingInfo == null || this.mPenPluginInfoList == null) {
            throw new IllegalArgumentException(
                    "E_INVALID_ARG : parameter 'SettingPenInfo.name' is incorrect.");
        }
        this.mSettingInfo.color = settingInfo.color;
        this.mSettingInfo.isCurvable = settingInfo.isCurvable;
        this.mSettingInfo.name = settingInfo.name;
        this.mSettingInfo.size = settingInfo.size;
        this.mSettingInfo.advancedSetting = settingInfo.advancedSetting;
        this.mSettingInfo.isEraserEnabled = settingInfo.isEraserEnabled;
        Log.d(TAG, "setInfo: name:" + settingInfo.name + " color:" + settingInfo.color
                + " size:" + settingInfo.size + ", isEraserMode:" + settingInfo.isEraserEnabled);

        if (mTempSettingInfo != null) {
            mTempSettingInfo.name = mSettingInfo.name;
            mTempSettingInfo.color = mSettingInfo.color;
            mTempSettingInfo.size = mSettingInfo.size;
            mTempSettingInfo.isCurvable = mSettingInfo.isCurvable;
            mTempSettingInfo.isEraserEnabled = mSettingInfo.isEraserEnabled;
        }
        this.mPenNameIndex = penIndex;
        if (this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject() == null) {
            this.mPenPluginManager.loadPenPlugin(this.mPenContext, settingInfo.name);
            if (this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject() == null) {
                return;
            }
        }
        float min = this.mPenPluginInfoList.get(this.mPenNameIndex)
                .getPenPluginObject().getMinSettingValue();
        float max = this.mPenPluginInfoList.get(this.mPenNameIndex)
                .getPenPluginObject().getMaxSettingValue();
        mMinPensize = min;
        mMaxPensize = max;
        if (mIsUsedDisplaySize != -1) {
            mCanvasSize = mIsUsedDisplaySize;
        } else if (mSettingViewInterface != null && mDisplayMetrics != null) {
            if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
                mCanvasSize = mDisplayMetrics.widthPixels;
            } else {
                mCanvasSize = mDisplayMetrics.heightPixels;
            }
            if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB
                    || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        } else {
            mCanvasSize = SCREEN_WIDTH_WQHD;
        }

        Log.i(TAG, "setInfo canvas width = " + mCanvasSize);
        // Same clamping as in penSelection. For example, a canvas of 1440 with max 25 caps the
        // size at 100.
        if (Math.round((mCanvasSize * max) / SCREEN_UNIT) < Math.round(mSettingInfo.size)) {
            this.mSettingInfo.size = Math.round((mCanvasSize * max) / SCREEN_UNIT);
            isSizeSet = true;
        }
        if (Math.round((mCanvasSize * min) / SCREEN_UNIT) > Math.round(mSettingInfo.size)) {
            this.mSettingInfo.size = Math.round((mCanvasSize * min) / SCREEN_UNIT);
            isSizeSet = true;
        }
        if (isSizeSet) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setSize(this.mSettingInfo.size);
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setScreenResolution(mCanvasSize, mCanvasSize);
        } else {
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setSize(this.mSettingInfo.size);
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setScreenResolution(mCanvasSize, mCanvasSize);
        }

        this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                .setColor((int) this.mSettingInfo.color);
        if  (!((String) mSettingInfo.name).contains("Eraser")) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setEraserEnabled(mSettingInfo.isEraserEnabled);
        }
        if (this.mPenPluginInfoList
                .get(this.mPenNameIndex)
                .getPenPluginObject()
                .getPenAttribute(1)) {
            // Read from the caller's color after normalization, so Pencil2 yields 50 either way
            // and a transparent input has already been replaced.
            this.mPenAlpha = (settingInfo.color >> 24) & 0xff;
            if (((String)mSettingInfo.name).contains("Pencil2")) {
                this.mPenAlpha = PENCIL2_ALPHA_VALUE;
            }
        }
        if (this.mPenPluginInfoList.get(this.mPenNameIndex)
                .getPenPluginObject()
                .getPenAttribute(4)) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).getPenPluginObject()
                    .setAdvancedSetting(mSettingInfo.advancedSetting);
        }
        if (!this.mPenPluginInfoList.get(this.mPenNameIndex).isLoaded()) {
            this.mPenPluginInfoList.get(this.mPenNameIndex).setLoaded(true);
        }
        // For eraser and smudge pens the row switches to eraser mode and a copy is sent to the
        // canvas. mPreviousSelectedPenName is left alone, so a later tap can return to the pen
        // used before.
        if (mSettingInfo.name.equals(ERASER_PEN_NAME) ||
                mSettingInfo.name.equals(SMUDGE_PEN_NAME)){
            mPenTypeLayout.setEraserMode();
            if (this.mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = new SpenSettingPenInfo();
                if (info != null) {
                    info.color = mSettingInfo.color;
                    info.isCurvable = mSettingInfo.isCurvable;
                    info.name = mSettingInfo.name;
                    info.size = mSettingInfo.size;
                    info.isEraserEnabled = mSettingInfo.isEraserEnabled;
                    info.advancedSetting = mSettingInfo.advancedSetting;
                    this.mSettingViewPenInterface.setPenSettingInfo(info);
                }
            }
        } else {
            if  (!((String) mSettingInfo.name).contains("Eraser")) {
                this.mPreviousSelectedPenName = this.mSettingInfo.name;
            }
            // After this, mSettingInfo is the object the canvas returned from getPenSettingInfo,
            // not the one created in construct, and later writes go to that object.
            if (this.mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = new SpenSettingPenInfo();
                if (info != null) {
                    info.color = mSettingInfo.color;
                    info.isCurvable = mSettingInfo.isCurvable;
                    info.name = mSettingInfo.name;
                    info.size = mSettingInfo.size;
                    info.isEraserEnabled = mSettingInfo.isEraserEnabled;
                    info.advancedSetting = mSettingInfo.advancedSetting;
                    this.mSettingViewPenInterface.setPenSettingInfo(info);
                    this.mSettingInfo = this.mSettingViewPenInterface.getPenSettingInfo();
                }
            }
            updatePenMenu();
            // The color view is updated only when its color differs, so re-applying the same info
            // does not redraw it.
            if (this.mBrushColorView.getColor() != (int) this.mSettingInfo.color) {
                this.mBrushColorView.setColor((int) this.mSettingInfo.color);
            }
        }

        if (this.mColorPickerSetting != null) {
            this.mColorPickerSetting.setColorSpoidColor(((int) this.mSettingInfo.color) | 0xFF000000
            );
        }

    }


    /**
     * Adopts the caller's list itself as mPenDataList and marks user data as set, so setCanvasView
     * skips loadPreferences. Each known pen whose plugin is already loaded receives its color
     * (with the Pencil2 alpha forced), size and resolution. Advanced setting (attribute 4), curve
     * (attribute 3) and the eraser flag follow. Unknown names are skipped, unloaded plugins are
     * not loaded, and failures are logged per pen.
     */
    public void setPenInfoList(List<SpenSettingPenInfo> list) {
        Log.d(TAG, "setPenInfoList");
        if (list != null) {
            this.mPenDataList = list;
            mIsUserDataSet = true;
            for (int i = 0; i < this.mPenDataList.size(); i++) {
                int penNameIndex = this.mPenPluginManager
                        .getPenPluginIndexByPenName(mPenDataList
                                .get(i).name);
                if (penNameIndex < 0) {
                    continue;
                }
                SpenPenInterface spenPenInterface = mPenPluginInfoList.get(penNameIndex)
                        .getPenPluginObject();
                if (spenPenInterface != null) {
                    try {
                        if (mPenDataList.get(i).name.contains("Pencil2")) {
                            int color = (int) mPenDataList.get(i).color;
                            color = PENCIL2_ALPHA_VALUE << 24 | color & 0x00FFFFFF;
                            spenPenInterface.setColor(color);
                        } else {
                            spenPenInterface.setColor((int) mPenDataList.get(i).color);
                        }
                        spenPenInterface.setSize(mPenDataList.get(i).size);
                        // Uses the current mCanvasSize: 1440 by default, or the derived value if
                        // setDisplaySize or setCanvasView ran earlier.
                        spenPenInterface.setScreenResolution(mCanvasSize, mCanvasSize);
                        if (spenPenInterface
                                .getPenAttribute(4))
                            spenPenInterface.setAdvancedSetting(mPenDataList.get(i).advancedSetting);

                        if (spenPenInterface
                                .getPenAttribute(3))
                            spenPenInterface.setCurveEnabled((boolean) mPenDataList.get(i).isCurvable);
                        if  (!mPenDataList.get(i).name.contains("Eraser")) {
                            spenPenInterface.setEraserEnabled((boolean) mPenDataList.get(i).isEraserEnabled);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.i(TAG, "setPenInfoList Pendata --- name: "
                        + mPenDataList.get(i).name + ", color: "
                        + mPenDataList.get(i).color + ", size: "
                        + mPenDataList.get(i).size+", isEraserMode="+ mPenDataList.get(i).isEraserEnabled);
            }
        }
    }

    /**
     * Default count, replaced in construct by the number of preset pens actually found.
     */
    int mNumberOfPenExist = 7;

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        // A null listener is ignored; every logging callback checks for null before forwarding.
        if (listener != null) {
            mGSIMLoggingListener = listener;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The first show loads the palette images through the image loader. Every call dismisses
        // the color picker before changing visibility. Showing after close() hits the nulled
        // loader; the exception is logged, and visibility is left unchanged.
        Log.d(TAG, "setVisibility: " + visibility);
        try {
            if (visibility == VISIBLE && !mImageLoader.mLoaded) {
                mImageLoader.loadImage();
                if (isPenImageChanged) {
                    isPenImageChanged = false;
                }
            }
            dismissColorPicker();
            super.setVisibility(visibility);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the rotation angle of penTypeLayout.
     *
     * @param degree The rotation angle
     * @return true on success, otherwise false on error
     */
    public boolean setPenDegree(int degree) {
        if (this.mPenTypeLayout == null) {
            return false;
        }

        // Only 0 and 180 are accepted, applied as rotationX, which flips the row about its
        // horizontal axis; any other value returns false.
        if (degree == 0 || degree == 180) {
            this.mPenTypeLayout.setRotationX(degree);
            return true;
        }
        return false;
    }

    /**
     * Sets the rotation angle of selectorLayout.
     *
     * @param degree the rotation angle.
     * @return true on success, otherwise false on error
     */
    public boolean setSelectorDegree(int degree) {
        if (mBrushColorView == null) {
            return false;
        }

        // 0 selects portrait and 90 selects landscape for the color view; any other value returns
        // false.
        if (degree == 0 || degree == 90) {
            mBrushColorView.setOrientationMode(degree == 0 ? ORIENTATION_MODE_PORTRAIT : ORIENTATION_MODE_LANDSCAPE);
            return true;
        }
        return false;
    }

    /**
     * Holds ORIENTATION_MODE_PORTRAIT (1) or ORIENTATION_MODE_LANDSCAPE (2); used for focus
     * lookups and passed to the panels when they open.
     */
    private int mOrientation = ORIENTATION_MODE_PORTRAIT;
    /**
     * Type codes accepted by setChildLayoutParams.
     */
    public static final int CHILD_TYPE_SETTINGS = 1;
    public static final int CHILD_TYPE_ERASER = 2;
    private RelativeLayout.LayoutParams mSettingLayoutParams = null;
    private RelativeLayout.LayoutParams mEraserLayoutParams = null;

    /**
     * Sets the orientation mode
     *
     * @param orientation The orientation mode
     */
    public void setOrientationMode(int orientation) {
        // Stores the orientation and rewires row focus using the down-focus id from
        // setNextDownFocus. Landscape flips the row 180 degrees about the X axis and portrait
        // restores it; any other value leaves the rotation unchanged. The row must exist, so this
        // is not usable after close().
        Log.d(TAG, "setOrientationMode=" + orientation);
        mOrientation = orientation;
        mPenTypeLayout.setPenTypeLayoutFocus(mOrientation, -1, mNextDownFocusId);
        if (mBrushColorView != null) {
            mBrushColorView.setOrientationMode(orientation);
            mBrushColorView.setBrushColorFocusWhenExpand(mPenTypeLayout.getFocusView(mOrientation), mIsPenExpanded, orientation);
        }
        if (this.mOrientation == ORIENTATION_MODE_PORTRAIT) {
            mPenTypeLayout.setRotationX(0);
        } else if (this.mOrientation == ORIENTATION_MODE_LANDSCAPE) {
            mPenTypeLayout.setRotationX(180);
        }
        setFocusForBrushLayout(orientation);

    }

    private boolean mIsRotated2 = false;

    /**
     * Size changes while hidden are ignored, including the super call. When visible, layout
     * suppression is cleared and a requestLayout is posted to the next message-loop turn, so it
     * runs after the current layout pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        try {
            if (this.getVisibility() != View.VISIBLE) {
                return;
            } else {
                // The flag is cleared before recursing, so the call repeats once, with the movable
                // rect's height, and then stops.
                if (mIsRotated2) {
                    mIsRotated2 = false;
                    onSizeChanged(w, mMovableRect.height(), oldw, oldh);
                    this.requestLayout();
                } else {
                    requestLayoutDisable = false;
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SpenSettingBrushLayout.this.requestLayout();
                        }
                    });
                    super.onSizeChanged(w, h, oldw, oldh);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores layout passes that left the canvas bounds unchanged, and all of them when the layout
     * is not movable. Otherwise the current rect becomes the old one, the current rect is
     * recomputed, and a relayout is posted.
     */
    OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom) {
            if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom)
                return;
            if (!mIsMovable) return;
            try {
                mOldMovableRect.set(mMovableRect);
                mMovableRect.set(getMovableRect());

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SpenSettingBrushLayout.this.requestLayout();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Suppresses exactly one requestLayout; see the requestLayout override.
     */
    private boolean requestLayoutDisable = false;
    // for moving layout
    private Rect mMovableRect;
    /**
     * Screen rects built by getMovableRect. The old rect keeps the previous value, so
     * onConfigurationChanged can tell whether the canvas moved.
     */
    private Rect mOldMovableRect;
    private int[] mOldLocation;
    private int mCurrentTopMargin = 0;
    private int mLeftMargin;
    private int mTopMargin;

    private boolean mNeedCalculateMargin = true;

    private SpenPenPluginManager mPenPluginManager;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private SpenPluginManager mPluginManager;
    private int mPenNameIndex = 0;
    private boolean mIsUserDataSet = false;
    /**
     * Whichever panel is currently shown, or null; always the same object as one of the two fields
     * below.
     */
    private SpenBrushPenBaseLayout mBrushPenSettingPopup;
    private SpenBrushPenSettingLayout mBrushPenSettingLayout;

    private SpenBrushPenEraserLayout mBrushPenEraserLayout;
    private RelativeLayout mPenTypeSettingLayoutTalkback;

    private DisplayMetrics mDisplayMetrics;
    private Display mDisplay;
    private RelativeLayout mCanvasLayout;
    private RelativeLayout mBodyLayout;
    private SPenUtilImage mDrawableImg;
    private SpenSharedPreferencesManager mPenSharedPreferencesManager;
    private SpenSharedPreferencesManager mSettingStatusSharedPreferencesManager;

    private boolean mIsTabletMode = false;
    private List<SpenSettingPenInfo> mPenDataList;
    private Configuration mConfig;
    /**
     * -1 means no explicit display size; any other value overrides the display-metrics derivation
     * everywhere.
     */
    private int mIsUsedDisplaySize = -1;

    private RelativeLayout mTotalLayout;
    private SpenBrushPenTypeLayout mPenTypeLayout;
    private SpenBrushColorView mBrushColorView;
    private boolean mIsPenExpanded = false;
    private SpenColorSpoidLayout mColorPickerSetting;
    private View mColorPickerSettingExitButton;

    /**
     * True from showColorPicker until it is hidden, dismissed or exited; it gates spoid color
     * updates and re-entry into showColorPicker.
     */
    private boolean mColorPickerSettingShown = false;

    private SpenSettingPenInfo mSettingInfo;

    /**
     * Backup of the last applied pen info; onVisibilityChanged copies it back when the palette
     * hides.
     */
    private SpenSettingPenInfo mTempSettingInfo;
    /**
     * Canvas actions for tool types 2, 1 and 3 saved before the picker sets them all to 5; they
     * are restored when it closes.
     */
    private int mPreCanvasPenAction;
    private int mPreCanvasFingerAction;
    private int mPreCanvasMouseAction;
    private SpenUtilImageLoader mImageLoader;
    private SpenShowButtonBgObserver mSpenSettingObserver;

    private Rect mPenTypeLayoutArea;
    private GSIMLoggingListener mGSIMLoggingListener = null;
    /**
     * Both names are compared exactly, while other checks use contains("Eraser"), which also
     * matches other pens with that word in their name.
     */
    private static final String ERASER_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Eraser";
    private static final String SMUDGE_PEN_NAME = "com.samsung.android.sdk.pen.pen.preload.Smudge";

    private SpenSettingViewInterface mSettingViewInterface = null;
    private SpenSettingViewPenInterface mSettingViewPenInterface = null;
    private View mColorPickerCurrentColor;
    private View mColorPickerColorImage;

    private static final String PALETTE_PEN_VIEW_STATUS_KEY = "pen_view_status";
    private static final String PALETTE_PAGE_STATUS_KEY = "page_status";
    private static final String PALETTE_COLOR_STATUS_KEY = "color_status";
    private Context mActivityContext;
    private Context mPenContext;

    private int mEraserPopupIndicatorPositionX = 0;
    private int mEraserPopupIndicatorPositionY = 0;

    /**
     * Built once in setTransition and reused for every collapse or expand of the pen row.
     */
    private TransitionSet mTransitionSet;
    private boolean isTransitionStart = false;

    /**
     * Order sets the row order and the default pen: loadPreferences falls back to index 0 when no
     * current pen was saved.
     */
    private static final String[] mPenNameList = new String[] {
            "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush",
            "com.samsung.android.sdk.pen.pen.preload.OilBrush3",
            "com.samsung.android.sdk.pen.pen.preload.BrushPen",
            "com.samsung.android.sdk.pen.pen.preload.Pencil3",
            "com.samsung.android.sdk.pen.pen.preload.Crayon2",
            "com.samsung.android.sdk.pen.pen.preload.AirBrushPen",
            "com.samsung.android.sdk.pen.pen.preload.Marker",
    };

    /**
     * The last drawing pen selected. Leaving an eraser returns to it, and savePreferences stores
     * it as current while an eraser is active.
     */
    private String mPreviousSelectedPenName = "";

    private int mChangedColorWithEraser = 0;
    /**
     * Set when a color is chosen while an eraser is current; penSelection applies
     * mChangedColorWithEraser to the next drawing pen and clears the flag.
     */
    private boolean isColorChangedWithEraser = false;

    /**
     * Pairs a pen name with its drawable. close() only drops both references, and the palette's
     * close() calls it for each stored entry.
     */
    protected static class PenDrawable {
        private String mName = null;
        private Drawable mDrawable = null;

        protected PenDrawable(Drawable drawable, String name) {
            this.mDrawable = drawable;
            this.mName = name;
        }

        protected String getName() {
            return mName;
        }

        protected Drawable getImageDrawable() {
            return mDrawable;
        }

        protected void close() {
            mDrawable = null;
            mName = null;
        }
    }
    ArrayList<PenDrawable> mPenImageStoreList = new ArrayList<PenDrawable>();
    /**
     * Listener for clearpens.
     */
    private EventListener mEraserListener = null;

    /**
     * Interface definition for a callback to be invoked when the clearpens button is pressed.
     */
    public interface EventListener {

        /**
         * Called when the clearpens button is pressed.
         */
        void onClearAll();
    }

    /**
     * Interface definition for a callback to be invoked when log GSIM.
     */
    public interface GSIMLoggingListener {
        /**
         * Usage events forwarded from the panels, the color view and the eyedropper; each is sent
         * only when a listener is set.
         */
        void onBrushSettingOpen();
        void onSettingClose(int whatClose);
        void onSeekbarChanged(int seekbarType, int progressValue);
        void onColorPickerUsage(int colorType);
        void onRecentColorSelected();
        void onToolbarArrow(int buttonType);
        void onSpuitClosed();
        void onHandlerTapped();
        void onColorCirclePressed();
        void onColorSeekBarPressed();
        void onColorSwipe();
        void onColorPickerSpuit();
        void onColorSelected(int color);
        void onColorSelectType(int colorType);
        void onColorPickerSelected();
    }

    /**
     * Does nothing if a panel is already visible. Eraser gets the eraser panel, and every other
     * pen, smudge included, gets the setting panel. Each panel is created on first use with its
     * listeners and any stored layout params. On phones the setting panel also hosts the pen list
     * view, which is created once and detached from its old parent before reuse. The panel then
     * receives the pen info, index, range, canvas size and orientation, is attached if detached,
     * and shown.
     */
    private void showBrushSettingDialog() {

        if (this.mSettingInfo == null) {
            return;
        }

        if (this.mBrushPenSettingPopup == null || this.mBrushPenSettingPopup.getVisibility() != View.VISIBLE) {
            dismissColorPicker();
            if (this.mSettingInfo.name
                    .equals(ERASER_PEN_NAME)) {
                if (mBrushPenEraserLayout == null) {

                    mBrushPenEraserLayout = new SpenBrushPenEraserLayout(
                            mCanvasLayout.getContext(), this.mSettingViewPenInterface, this.mPenPluginManager);
                    mBrushPenEraserLayout.setOnChangedListener(mBrushPenSettingChangedListener);
                    mBrushPenEraserLayout.setEraserListener(mBrushPenSettingClearAllListener);
                    if (mEraserLayoutParams != null) {
                        mBrushPenEraserLayout.setLayoutParams(mEraserLayoutParams);
                    }
                }
                this.mBrushPenSettingPopup = this.mBrushPenEraserLayout;
            } else {
                if (mBrushPenSettingLayout == null) {
                    mBrushPenSettingLayout = new SpenBrushPenSettingLayout(
                            mCanvasLayout.getContext(), this.mSettingViewPenInterface, this.mPenPluginManager);
                    mBrushPenSettingLayout.setOnChangedListener(mBrushPenSettingChangedListener);
                    if (mSettingLayoutParams != null) {
                        mBrushPenSettingLayout.setLayoutParams(mSettingLayoutParams);
                    }
                    if (DEVICE_TYPE == DEVICE_TYPE_PHONE) {
                        if (mPenListView == null) {
                            mPenListView = new SpenBrushPenTypeListView(
                                    mCanvasLayout.getContext(), this.mPenPluginManager);

                            // Selecting in the list runs the same path as a row tap, then
                            // refreshes the list and any open panel with the new pen and size
                            // range.
                            mPenListView.addOnPenSelectionListener(new SpenBrushPenTypeListView.OnPenSelectionListener() {
                                @Override
                                public void onPenSelected(String name, int penIndex) {
                                    Log.d(TAG, "onPenSelected : " + name);
                                    penSelection(name);
                                    setInfo(mSettingInfo);
                                    mPenListView.setPenType(mSettingInfo.name, (int) mSettingInfo.color );
                                    if (mBrushPenSettingPopup != null) {
                                        mBrushPenSettingPopup.
                                                setPenInfo(mSettingInfo, mPenNameIndex, mMaxPensize, mMinPensize, mCanvasSize);
                                    }
                                }
                            });
                        } else if (mPenListView.getParent() != null) {
                            // remove previous parent
                            ((ViewGroup)mPenListView.getParent()).removeView(mPenListView);
                        }
                        mBrushPenSettingLayout.addPenListView(mPenListView);
                    }
                }
                this.mBrushPenSettingPopup = this.mBrushPenSettingLayout;
            }
            mBrushPenSettingPopup.setPenInfo(mSettingInfo, mPenNameIndex, mMaxPensize, mMinPensize, mCanvasSize);
            if (DEVICE_TYPE == DEVICE_TYPE_PHONE && mBrushPenSettingPopup == mBrushPenSettingLayout) {
                if (mPenListView != null) {
                    mPenListView.setPenType(mSettingInfo.name, (int) mSettingInfo.color );
                }
            }
            mBrushPenSettingPopup.setOrientationMode(mOrientation);
            // A panel hidden by a touch outside or by a dismiss is still attached, so it is added
            // only when detached.
            if (this.mBrushPenSettingPopup.getParent() == null) {
                mCanvasLayout.addView(mBrushPenSettingPopup);
            }
            this.mBrushPenSettingPopup.setVisibility(View.VISIBLE);
            if (!((String)this.mSettingInfo.name).contains("Eraser")
                    && mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onBrushSettingOpen();
            }
        }
    }

    /**
     * onChanged forces the Pencil2 alpha and applies the edited info through setInfo.
     * onSettingClose logs, then closes and removes the panel.
     */
    SpenBrushPenBaseLayout.ActionListener mBrushPenSettingChangedListener = new SpenBrushPenBaseLayout.ActionListener() {

        @Override
        public void onChanged(SpenSettingPenInfo info) {
            if (((String)info.name).contains("Pencil2")) {
                info.color = PENCIL2_ALPHA_VALUE << 24 | info.color & 0x00FFFFFF;
            }
            setInfo(info);

        }

        @Override
        public void onSeekbarChanged(int seekbarType, int progressValue) {
            if (mGSIMLoggingListener != null)
                mGSIMLoggingListener.onSeekbarChanged(seekbarType, progressValue);
        }

        @Override
        public void onSettingClose(int seekbarType) {
            if (mGSIMLoggingListener != null)
                mGSIMLoggingListener.onSettingClose(seekbarType);
            closeSettingPopup();
        }
    };

    /**
     * Passes the eraser panel's clear-all request on to the listener set with setEraserListener,
     * if there is one.
     */
    SpenBrushPenEraserLayout.EventListener mBrushPenSettingClearAllListener = new SpenBrushPenEraserLayout.EventListener() {

        @Override
        public void onClearAll() {
            if(mEraserListener != null){
                mEraserListener.onClearAll();
            }
        }
    };

    /*
     * SPUIT event listener from SpenColorSpoidLayout
     */
    SpenColorSpoidLayout.ActionListener mSpuitListener = new SpenColorSpoidLayout.ActionListener() {

        // Eyedropper callbacks; both are only logged.
        @Override
        public void onHandlerTapped() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onHandlerTapped();
            }
        }

        @Override
        public void onSpoidClosed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onSpuitClosed();
            }
        }
    };

    /**
     * Handles the color view's events. Most are forwarded to the logging listener; the ones that
     * change state are palette resizing, color changes, the eraser toggle and opening the
     * eyedropper.
     */
    SpenBrushColorView.ActionListener mBrushColorViewChangedListener = new SpenBrushColorView.ActionListener() {

        // Both the shrink and grow paths start a delayed transition on the pen row.
        // isTransitionStart stays true until onTransitionEnd, which stops penSelectByName from
        // opening the dialog on phones in the meantime.
        @Override
        public void onPalleteChanged(boolean isIncreased) {
            if (mColorPickerSetting != null && mColorPickerSettingShown) {
                mColorPickerSetting.setColorSpoidColor((int) mSettingInfo.color | 0xFF000000);
            }
            isTransitionStart = true;
            boolean isDexPhone = false;
            if (!isIncreased) {
                if (!isDexPhone) {
                    TransitionManager.beginDelayedTransition(mPenTypeLayout, mTransitionSet);
                } else {
                    mBrushColorView.setBrushColorFocusWhenExpand(mPenTypeLayout.getFocusView(mOrientation), mIsPenExpanded, mOrientation);
                    setFocusForBrushLayout(mOrientation);
                    isTransitionStart = false;
                }
            } else if (!isDexPhone) {
                TransitionManager.beginDelayedTransition(mPenTypeLayout, mTransitionSet);
            } else {
                mPenTypeSettingLayoutTalkback.setVisibility(View.VISIBLE);
                mIsPenExpanded = false;
                mBrushColorView.setBrushColorFocusWhenExpand(mPenTypeLayout.getFocusView(mOrientation), mIsPenExpanded, mOrientation);
                setFocusForBrushLayout(mOrientation);
                isTransitionStart = false;
            }
        }

        // Closes any panel and ignores the change unless the current pen matches mPenNameIndex and
        // has a plugin object. Eraser and smudge first switch back to the previous pen. For
        // attribute-1 pens the stored alpha is kept and only the RGB changes. For example,
        // mPenAlpha 128 and 0xFF00FF00 give 0x8000FF00. The color then goes to the plugin, the
        // canvas, the row and the eyedropper.
        @Override
        public void onColorChanged(int color) {
            if (SpenSettingBrushLayout.this.mSettingInfo == null) {
                return;
            }
            closeSettingPopup();
            int penPluginIndex = mPenPluginManager.getPenPluginIndexByPenName(SpenSettingBrushLayout.this.mSettingInfo.name);
            if (penPluginIndex == -1 || mPenNameIndex != penPluginIndex) {
                return;
            }
            if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
                return;
            }
            if (((String)SpenSettingBrushLayout.this.mSettingInfo.name).contains("Pencil2")) {
                color = PENCIL2_ALPHA_VALUE << 24 | color & 0x00FFFFFF;
            }

            if (((String) SpenSettingBrushLayout.this.mSettingInfo.name).contains("Eraser") ||
                    ((String) SpenSettingBrushLayout.this.mSettingInfo.name).contains("Smudge")) {
                penSelectByName(mPreviousSelectedPenName);
            }
            if (SpenSettingBrushLayout.this.mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = SpenSettingBrushLayout.this.mSettingViewPenInterface
                        .getPenSettingInfo();

                if (info != null) {
                    if (mPenPluginInfoList
                            .get(mPenNameIndex)
                            .getPenPluginObject()
                            .getPenAttribute(1)) {
                        if (((String) info.name).contains("Pencil2")) {
                            info.color = PENCIL2_ALPHA_VALUE << 24 | color & 0x00FFFFFF;
                        } else {
                        info.color = ((SpenSettingBrushLayout.this.mPenAlpha << 24) & 0xff000000) | (color & 0x00ffffff);
                        }
                    } else {
                        info.color = color;
                    }

                    SpenSettingBrushLayout.this.mSettingInfo.color = info.color;
                    if  (!((String) SpenSettingBrushLayout.this.mSettingInfo.name).contains("Eraser")) {
                        SpenSettingBrushLayout.this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                                .setEraserEnabled(info.isEraserEnabled);
                    } else {
                        // If an eraser is still current here, the color is stashed so penSelection
                        // applies it to the next drawing pen.
                        isColorChangedWithEraser = true;
                        mChangedColorWithEraser = info.color;
                    }

                    SpenSettingBrushLayout.this.mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                            .setColor(info.color);
                    SpenSettingBrushLayout.this.mSettingViewPenInterface.setPenSettingInfo(info);
                    info = SpenSettingBrushLayout.this.mSettingViewPenInterface
                            .getPenSettingInfo();
                    SpenSettingBrushLayout.this.mSettingViewPenInterface.setPenSettingInfo(info);
                }
            }
            requestLayoutDisable = false;
            // The row is left alone for eraser pens; it shows the drawing pens.
            if (!((String)SpenSettingBrushLayout.this.mSettingInfo.name).contains("Eraser"))
                updatePenMenu();
            if (SpenSettingBrushLayout.this.mColorPickerSetting != null) {
                SpenSettingBrushLayout.this.mColorPickerSetting
                        .setColorSpoidColor(color | 0xFF000000);
            }
            requestLayout();
        }
        @Override
        public void onMixerChanged() {
        }

        // Ignored while an eraser-type pen is current. Otherwise the plugin is loaded if needed,
        // and the flag is set on mSettingInfo, the plugin object and the canvas info.
        @Override
        public void onEraserEnabled(boolean isChecked) {
            Log.d(TAG, "onEraserEnabled=" + isChecked);
            if  (((String) SpenSettingBrushLayout.this.mSettingInfo.name).contains("Eraser")){
                return;
            }
            int penNameIndex = mPenPluginManager
                    .getPenPluginIndexByPenName(mSettingInfo.name);
            if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
                mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
                if (mPenPluginInfoList.get(penNameIndex).getPenPluginObject() == null) {
                    return;
                }
            }
            if (isChecked) {
                mSettingInfo.isEraserEnabled = true;
            } else {
                mSettingInfo.isEraserEnabled = false;
            }
            mPenPluginInfoList.get(penNameIndex).getPenPluginObject()
                    .setEraserEnabled(mSettingInfo.isEraserEnabled);
            Log.d(TAG, "onEraserMode pen name="+SpenSettingBrushLayout.this.mSettingInfo.name);
            if (SpenSettingBrushLayout.this.mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = SpenSettingBrushLayout.this.mSettingViewPenInterface
                        .getPenSettingInfo();

                if (info != null) {
                    if (isChecked) {
                        Log.d(TAG, "onEraserEnabled - enable Eraser mode !!!!!!");
                        info.isEraserEnabled = true;
                        SpenSettingBrushLayout.this.mSettingViewPenInterface.setPenSettingInfo(info);
                        info = SpenSettingBrushLayout.this.mSettingViewPenInterface
                                .getPenSettingInfo();
                        SpenSettingBrushLayout.this.mSettingViewPenInterface.setPenSettingInfo(info);
                    } else {
                        Log.d(TAG, "onEraserEnabled - disable Eraser mode !!!!!!");
                        info.isEraserEnabled = false;
                        mSettingInfo.isEraserEnabled = false;
                        SpenSettingBrushLayout.this.mSettingViewPenInterface.setPenSettingInfo(info);
                        info = SpenSettingBrushLayout.this.mSettingViewPenInterface
                                .getPenSettingInfo();
                        SpenSettingBrushLayout.this.mSettingViewPenInterface.setPenSettingInfo(info);
                    }
                }
            }
        }

        @Override
        public void onColorPickerUsage(int menuIndex) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerUsage(menuIndex);
            }
        }

        @Override
        public void onRecentColorSelected() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onRecentColorSelected();
            }
        }

        // The eyedropper picks a drawing color, so an active eraser is first switched back to the
        // previous pen before the picker opens.
        @Override
        public void onColorPickerSpuit() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerSpuit();
            }
            if (((String) SpenSettingBrushLayout.this.mSettingInfo.name).contains("Eraser")) {
                penSelectByName(mPreviousSelectedPenName);
            }
            showColorPicker();
        }

        @Override
        public void onDismissColorPickerSpuit() {
            dismissColorPicker();
        }

        @Override
        public void onColorSelected(int color) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSelected(color);
            }
        }

        @Override
        public void onColorSelectType(int menuIndex) {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSelectType(menuIndex);
            }
        }

        @Override
        public void onColorSwipe() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSwipe();
            }
        }

        @Override
        public void onColorPickerSelected() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorPickerSelected();
            }
        }

        @Override
        public void onColorCirclePressed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorCirclePressed();
            }
        }

        @Override
        public void onColorSeekBarPressed() {
            if (mGSIMLoggingListener != null) {
                mGSIMLoggingListener.onColorSeekBarPressed();
            }
        }
    };

    /**
     * Returns null when there is no plugin manager or the name is unknown; otherwise the entry
     * from the cached plugin list.
     */
    private SpenPenPluginInfo getDrawingPenPluginInfo(String penName) {
        if (this.mPenPluginManager == null) {
            return null;
        }

        int penPluginIndex = this.mPenPluginManager.getPenPluginIndexByPenName(penName);
        if (penPluginIndex < 0) {
            return null;
        }

        return this.mPenPluginInfoList.get(penPluginIndex);
    }

    private int mNextDownFocusId = -1;
    /**
     * Sets NextDownFocus.
     *
     * @param id NextDownFocus ID
     */
    public void setNextDownFocus(int id) {
        // Also stored, so setOrientationMode can rewire row focus with the same id later.
        Log.d(TAG, "setNextDownFocus id=" + id);
        mNextDownFocusId = id;
        mBrushColorView.setBrushColorDownFocus(id);
    }

    /**
     * Sets NextFocus.
     *
     * @param id NextFocus ID
     */
    public void setNextFocus(int id) {
        Log.d(TAG, "setNextFocus id=" + id);
        mBrushColorView.setNextFocus(id);
    }

    /**
     * Returns the ID of first focus view.
     *
     * @return the ID of first focus view
     */
    public int getFirstFocusId() {
        // Returns -1 when the row or its first focus view is missing.
        View firstView = mPenTypeLayout != null ? mPenTypeLayout.getFirstFocusView() : null;
        return firstView != null ? firstView.getId() : -1;
    }

    /**
     * Returns the ID of last focus view.
     *
     * @return the ID of last focus view
     */
    public int getLastFocusId() {
        // Returns -1 after close(), once the color view has been released.
        return mBrushColorView != null ? mBrushColorView.getPickerButtonId() : -1;
    }

    /**
     * Shows the color picker.
     */
    public void showColorPicker() {
        // Does nothing if the picker is already shown. Each show closes and recreates the spoid
        // layout at its last position. With a canvas bound, it saves the actions of tool types 2,
        // 1 and 3, sets all three to action 5, and seeds the picker with the opaque pen color.
        // Without a canvas it returns after the recreate, leaving the picker hidden and the flag
        // false.
        Log.d(TAG, "showColorPicker");

        if (this.mColorPickerSetting != null && !mColorPickerSettingShown) {
            int x = this.mColorPickerSetting.getPositionX();
            int y = this.mColorPickerSetting.getPositionY();
            mDrawableImg.unbindDrawables(mColorPickerSettingExitButton);
            mColorPickerSettingExitButton = null;
            mColorPickerSetting.close();
            initColorPickerSetting();
            mColorPickerSetting.setSpoidListener(mSpuitListener);
            mColorPickerSetting.setPosition(x, y);
            if (mSettingViewInterface == null) {
                return;
            }
            mPreCanvasPenAction = mSettingViewInterface.getToolTypeAction(2);
            mPreCanvasFingerAction = mSettingViewInterface.getToolTypeAction(1);
            mPreCanvasMouseAction = mSettingViewInterface.getToolTypeAction(3);
            mColorPickerSetting.show();
            mColorPickerSettingShown = true;
            mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
            mSettingViewInterface.setToolTypeAction(2, 5);
            mSettingViewInterface.setToolTypeAction(1, 5);
            mSettingViewInterface.setToolTypeAction(3, 5);
            mColorPickerSetting.setColorSpoidColor((int) mSettingInfo.color | 0xFF000000);
        }
    }

    /**
     * Hides ColorPicker.
     */
    public void hideColorPicker() {
        // Checks the spoid layout's own visibility rather than the flag. The saved actions are
        // restored, and the pen color re-sent to the canvas, only when the color is not
        // transparent (0) and a canvas is bound. The color view is not told the picker closed.
        Log.d(TAG, "hideColorPicker");
        if (mColorPickerSetting.getColorSpoidSettingVisible() == View.VISIBLE) {
            if (mSettingInfo != null && mSettingInfo.color != Color.TRANSPARENT){
                if (mSettingViewInterface != null && mSettingViewPenInterface != null) {
                    mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                    mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);
                    SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();
                    info.color = mSettingInfo.color;
                    mSettingViewPenInterface.setPenSettingInfo(info);
                }
            }

            mColorPickerSetting.hide();
            mColorPickerSettingShown = false;
        }
    }

    /**
     *
     * check colorPicker visibility
     *
     */
    public boolean isColorPickerVisible() {
        // Reflects the flag set by showColorPicker, not the spoid layout's actual visibility.
        return mColorPickerSettingShown;
    }

    /**
     * Sets the color picker invisible.
     */
    public void dismissColorPicker() {
        // Driven by the flag. It restores the saved tool-type actions without re-sending the color
        // and tells the color view the picker closed. setVisibility and showBrushSettingDialog
        // call it first.
        Log.d(TAG, "dismissColorPicker");
        if (mColorPickerSetting != null && mColorPickerSettingShown) {
            if (mSettingViewInterface != null) {
                mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);
            }
            mColorPickerSetting.hide();
            mColorPickerSettingShown = false;
            mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
        }
    }

    /**
     * Shows ColorGradationPopup.
     **/
    public void showColorGradationPopup() {
        Log.d(TAG, "showColorGradationPopup");
        if (mBrushColorView != null) {
            mBrushColorView.showDialog();
        }
    }

    /**
     * mPenAlpha starts fully opaque. mCanvasSize holds 1440 until setCanvasView, a selection or
     * setDisplaySize replaces it.
     */
    private int mPenAlpha = 255;
    private int mCanvasSize = SCREEN_WIDTH_WQHD;

    private void setPenMaskColor(String penName, int maskColor) {

    }

    /**
     * A 400 ms transition with bounds change, fade out and fade in, all on the same cubic path
     * curve. When it ends, an expanded row is marked collapsed, and its TalkBack overlay is shown
     * unless an eraser is current. In both cases focus is rewired and isTransitionStart is
     * cleared.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTransition() {
        final long duration = 400;
        mTransitionSet = new TransitionSet();
        mTransitionSet.addTransition(new ChangeBounds().setDuration(duration).setInterpolator(new PathInterpolator(0.33f,0.0f,0.2f,1.0f)));
        mTransitionSet.addTransition(new Fade(Fade.OUT).setDuration(duration).setInterpolator(new PathInterpolator(0.33f,0.0f,0.2f,1.0f)));
        mTransitionSet.addTransition(new Fade(Fade.IN).setDuration(duration).setInterpolator(new PathInterpolator(0.33f,0.0f,0.2f,1.0f)));

        mTransitionSet.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionResume(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition arg0) {
                if (mBrushColorView == null)
                    return;
                if (mIsPenExpanded) {
                    if (!mSettingInfo.name.contains("Eraser")) {
                        mPenTypeSettingLayoutTalkback.setVisibility(VISIBLE);
                    }
                    mIsPenExpanded = false;
                    mBrushColorView.setBrushColorFocusWhenExpand(mPenTypeLayout.getFocusView(mOrientation), mIsPenExpanded, mOrientation);
                } else {
                    mBrushColorView.setBrushColorFocusWhenExpand(mPenTypeLayout.getFocusView(mOrientation), mIsPenExpanded, mOrientation);
                    setFocusForBrushLayout(mOrientation);
                }
                isTransitionStart = false;
            }

            @Override
            public void onTransitionStart(Transition transition) {
            }
        });
    }

    private SpenBrushPenTypeListView mPenListView = null;

    private static final int ORIENTATION_MODE_PORTRAIT = 1;
    private static final int ORIENTATION_MODE_LANDSCAPE = 2;

    /**
     * Same restore rules as hideColorPicker, and it also tells the color view the picker closed.
     */
    private final OnClickListener mExitButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // hide color picker layout
            if (mColorPickerSetting.getColorSpoidSettingVisible() == View.VISIBLE) {
                if (mSettingInfo.color != Color.TRANSPARENT){
                    if (mSettingViewInterface != null && mSettingViewPenInterface != null) {
                        mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                        mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                        mSettingViewInterface.setToolTypeAction(3, mPreCanvasMouseAction);
                        SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();
                        info.color = mSettingInfo.color;
                        mSettingViewPenInterface.setPenSettingInfo(info);
                    }
                }
                mColorPickerSetting.hide();
                mColorPickerSettingShown = false;
                mBrushColorView.setColorPickerSettingShown(mColorPickerSettingShown);
            }
        }
    };

    /**
     * set layoutParams to child view. this layoutParams apply to next opened view
     * this method should be called once before showing the child view(setting or eraser)
     *
     * @param type CHILD_TYPE_SETTINGS : pen setting layout , CHILD_TYPE_ERASER : eraser setting layout
     * @param layoutParams : layoutParams of child view. width, height is changed to WRAP_CONTENT
     */
    public void setChildLayoutParams(int type, RelativeLayout.LayoutParams layoutParams) {
        // The params object must be non-null, because the logging reads it first. Width and height
        // are forced to WRAP_CONTENT on the caller's own object. The params are stored for panels
        // created later and applied to an existing one. An unknown type is only logged.
        Log.d(TAG, "setChildLayoutParams() type=" + (type == CHILD_TYPE_SETTINGS ? "SETTING" : "ERASER"));
        Log.d(TAG, "layoutParams[" + layoutParams.width + "," + layoutParams.height + "," +
                (layoutParams.isMarginRelative() ? " MARGIN_RELATIVE" : " NOT_MARGIN_RELATIVE"));
        Log.d(TAG, "layoutParams[ start=" + layoutParams.getMarginStart() + ", end=" + layoutParams.getMarginEnd()
                + ", top=" + layoutParams.topMargin + ", bottom=" + layoutParams.bottomMargin + "]");

        if (layoutParams.width != LayoutParams.WRAP_CONTENT) {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
        }

        if (layoutParams.height != LayoutParams.WRAP_CONTENT) {
            layoutParams.height = LayoutParams.WRAP_CONTENT;
        }

        if (type == CHILD_TYPE_SETTINGS) {
            mSettingLayoutParams = layoutParams;
            if (mBrushPenSettingLayout != null) {
                mBrushPenSettingLayout.setLayoutParams(layoutParams);
            }
        } else if (type == CHILD_TYPE_ERASER) {
            mEraserLayoutParams = layoutParams;
            if (mBrushPenEraserLayout != null) {
                mBrushPenEraserLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The percent argument is scaled by 0.001 against the shorter display side. For example, 500
     * on a 1080x2220 display gives (int) (1080 * 500 * 0.001) = 540. It returns 0 without metrics.
     */
    private int getLayoutWidth(float percent) {
        int pixels = 0;
        if (mDisplayMetrics != null) {
            pixels = mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels ?
                    mDisplayMetrics.widthPixels : mDisplayMetrics.heightPixels;
        }
        return (int) (pixels * percent * 0.001);
    }

    /**
     * True only when the application resources report a phone while the activity's resources
     * report a tablet; every other combination is false.
     */
    private boolean isDexModeInPhone() {
        int display_type = mActivityContext.getResources().getInteger(R.integer.common_device_type);
        int device_type = mPenContext.getResources().getInteger(R.integer.common_device_type);
        Log.d(TAG, "display_type = " + display_type + " device_type=" + device_type);
        if  (device_type == DEVICE_TYPE_PHONE && display_type == DEVICE_TYPE_TABLET) {
            return true;
        } else {
            return false;
        }
    }
}
