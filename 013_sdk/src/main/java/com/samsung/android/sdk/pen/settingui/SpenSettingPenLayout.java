/*
 * Builds and runs a floating pen-settings panel laid over a canvas layout: a row of pen-type
 * buttons, a size picker, a color palette, a color-picker popup and an eyedropper (spoid) overlay.
 * Construction reads dimensions from resources, loads pen plugins, restores saved per-pen data and
 * inflates the view tree; setCanvasView then connects a canvas and selects the saved pen. Every
 * selection path (button touch or key, setInfo, loadPreferences, setPenList, removePen) ends by
 * writing color, size and advanced settings into the shared mSettingInfo, the current pen plugin
 * object and the canvas interface. Screen rectangles and rotation flags shared by the visibility,
 * configuration, layout-change and size callbacks keep the panel's recorded position inside the
 * canvas. close releases plugins, drawables and listeners and leaves most fields null, so it
 * should be the last call made on the panel.
 */
package com.samsung.android.sdk.pen.settingui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilHover;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The lint check for the standard view constructors is suppressed because every constructor here
 * needs a custom image path and a canvas layout.
 */
@SuppressLint("ViewConstructor")
public class SpenSettingPenLayout extends RelativeLayout {

    /**
     * Swallows exactly one layout request while requestLayoutDisable is true, then clears the flag
     * on every call, so the next request always passes through. Callers that set the flag to false
     * right before requestLayout make sure their own request is not the one swallowed.
     */
    @Override
    public void requestLayout() {
        if (!requestLayoutDisable) {
            super.requestLayout();
        }
        requestLayoutDisable = false;
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        // Each time the window regains focus the size preview is reloaded from mSettingInfo, so it
        // matches whatever color and size were set while the window lacked focus.
        if (hasFocus) {
            if (mSizeView != null && mSettingInfo != null) {
                mSizeView.setPenInfo(mSettingInfo);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // mPenContext is null before construct has stored it and again after close; in those
        // states only the base class handles the change.
        if (mPenContext == null) {
            super.onVisibilityChanged(changedView, visibility);
            return;
        }
        // A NullPointerException anywhere in this block, for example from a field that close has
        // already cleared, is printed and swallowed so the base call at the end still runs.
        try {
            Log.d(TAG, "visibility change  view:  " + visibility);
            // Only this panel's own visibility is reported to the listener; changes on descendant
            // views are not forwarded.
            if (changedView == this) {
                if (mVisibilityListener != null) {
                    mVisibilityListener.onVisibilityChanged(visibility);
                }
            }
            if (changedView == this && visibility == View.VISIBLE) {
                // Focus is requested from a posted runnable so it runs after the current
                // visibility dispatch has finished and the close button can actually take focus.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseButton != null) {
                            mCloseButton.setFocusable(true);
                            mCloseButton.requestFocus();
                        }
                    }
                });
                // Links the pen buttons for D-pad navigation: each button's right neighbour is the
                // next button, its left neighbour the previous one, and up leads to the close
                // button.
                for (int i = 0; i < mPenTypeView.size() - 1; i++) {
                    mPenTypeView.get(i).setNextFocusRightId(mPenTypeView.get(i + 1).getId());
                    mPenTypeView.get(i + 1).setNextFocusLeftId(mPenTypeView.get(i).getId());
                    mPenTypeView.get(i).setNextFocusUpId(mCloseButton.getId());
                }
                // The first button's left link and the last button's right link point to
                // themselves, so focus stops at the ends of the row instead of leaving it. With a
                // single button the loop does nothing and these lines alone set its links.
                mPenTypeView.get(0).setNextFocusUpId(mCloseButton.getId());
                mPenTypeView.get(0).setNextFocusLeftId(mPenTypeView.get(0).getId());
                mPenTypeView.get(mPenTypeView.size() - 1).setNextFocusUpId(mCloseButton.getId());
                mPenTypeView.get(mPenTypeView.size() - 1).setNextFocusRightId(mPenTypeView.get(mPenTypeView.size() - 1).getId());
                int[] location = new int[2];
                getLocationOnScreen(location);
                // On the first show only, the parent's margins are captured; the parent's layout
                // params must be MarginLayoutParams for this cast to succeed.
                if (mIsFirstShown) {
                    mParentParams = (ViewGroup.MarginLayoutParams) ((View) getParent())
                            .getLayoutParams();
                    mParentLeftMargin = mParentParams.leftMargin;
                    mParenTopMargin = mParentParams.topMargin;
                    Log.d(TAG, "parent margin left: " + mParentLeftMargin + ", top: " + mParenTopMargin);
                    mIsFirstShown = false;
                }
                // A configuration change while hidden toggles mNeedRecalculateRotate. Here the
                // movable rect is recomputed and, if setPosition was called within the last
                // second, that position is clamped again against the new rect before the new rect
                // becomes the old one.
                if (mNeedRecalculateRotate) {
                    mMovableRect.set(getMovableRect());
                    if (!mNeedRotateWhenSetPosition) {
                        setPosition(mLastSetPosition[0], mLastSetPosition[1]);
                    }
                    mOldMovableRect.set(getMovableRect());
                    mNeedRecalculateRotate = false;
                } else {
                    // Otherwise, on the first show only, the offset of the panel from the canvas's
                    // top-left is stored; getMovableRect adds these offsets to the canvas origin.
                    // Example: panel at screen (100, 300) over a canvas at (0, 200) gives
                    // mLeftMargin 100 and mTopMargin 100.
                    if (mNeedCalculateMargin) {
                        int[] parentLocation = new int[2];
                        mCanvasLayout.getLocationOnScreen(parentLocation);
                        mLeftMargin = location[0] - parentLocation[0];
                        mTopMargin = location[1] - parentLocation[1];
                        int[] rootLocation = new int[2];
                        getRootView().getLocationOnScreen(rootLocation);
                        mNeedCalculateMargin = false;
                    }
                    mMovableRect.set(getMovableRect());
                }
                // Showing the panel consumes any pending rotation, so the canvas layout listener
                // does not treat the next layout as a rotation.
                mIsRotated = false;
                Log.d(TAG, "onVisi-Change: mCurrentTopMargin" + mCurrentTopMargin);
            } else {
                // Any other change, this panel hidden or a descendant changing visibility, re-arms
                // the rotation handling and drops a pending recalculation.
                mNeedRotateWhenSetPosition = true;
                mNeedRecalculateRotate = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * When the orientation changes while visible, hiding and showing again replays
     * onVisibilityChanged, which rebuilds the focus links and the movable rect for the new
     * orientation.
     */
    public void setOrientation(int orientation) {
        Log.d(TAG, "setOrientation=" + orientation);
        if ((getVisibility() == View.VISIBLE) && mCurrentOrientation != orientation) {
            setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }
        mCurrentOrientation = orientation;

        // An open picker popup is told the new orientation right away; showDialog applies
        // mCurrentOrientation to popups created later unless it is still -1.
        if (mColorPickerPopup != null && mColorPickerPopup.isShowing()) {
            mColorPickerPopup.setOrientationMode(mCurrentOrientation);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfig pen " + getVisibility());
        try {
            // Until the first show has computed the margins, the tracked top margin is reset to
            // zero.
            if (mNeedCalculateMargin) {
                if (mCanvasLayout != null) {
                    mCurrentTopMargin = 0;
                }
            }
            // A copy of the previous rect is taken first so it can be put back when the movable
            // rect turns out unchanged.
            mTempMovableRect.set(mOldMovableRect.left, mOldMovableRect.top, mOldMovableRect.right,
                    mOldMovableRect.bottom);
            if (getVisibility() == View.VISIBLE) {
                // If the canvas rect has not moved, the previous rect is kept; otherwise the
                // panel's current screen location is recorded in mOldLocation.
                if (mOldMovableRect.left == mMovableRect.left
                        && mOldMovableRect.top == mMovableRect.top
                        && mOldMovableRect.right == mMovableRect.right
                        && mOldMovableRect.bottom == mMovableRect.bottom) {
                    mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top,
                            mTempMovableRect.right, mTempMovableRect.bottom);
                    Log.d(TAG, "restore old movable rect");
                } else {
                    getLocationOnScreen(mOldLocation);
                }
            } else {
                // While hidden, and only after at least one show, the recalculation flag is
                // toggled so the next show recomputes the rect. Two changes in a row while hidden,
                // such as rotating away and back, toggle it twice and cancel out.
                if (!mIsFirstShown) {
                    mNeedRecalculateRotate = !mNeedRecalculateRotate;
                    if (mOldMovableRect.left == mMovableRect.left
                            && mOldMovableRect.top == mMovableRect.top
                            && mOldMovableRect.right == mMovableRect.right
                            && mOldMovableRect.bottom == mMovableRect.bottom) {
                        mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top,
                                mTempMovableRect.right, mTempMovableRect.bottom);
                        Log.d(TAG, "restore old movable rect");
                    } else {
                        getLocationOnScreen(mOldLocation);
                    }
                }
            }
            // Marks a rotation for the canvas layout listener, which either moves the mark into
            // mIsRotated2 (when hidden) or re-applies the last position (when visible).
            mIsRotated = true;

            // The eyedropper overlay is told to re-orient as well.
            if (mColorSpoidSetting != null) {
                mColorSpoidSetting.setRotation();
            }
            super.onConfigurationChanged(newConfig);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by onConfigurationChanged while hidden and consumed by the next
     * onVisibilityChanged(VISIBLE).
     */
    private boolean mNeedRecalculateRotate = false;
    /**
     * True until the first show captures the parent margins; it also gates the hidden-rotation
     * toggle in onConfigurationChanged.
     */
    private boolean mIsFirstShown = true;
    private static final String TAG = "SpenSettingPenLayout";

    private SpenSettingViewInterface mSettingViewInterface = null;
    private SpenSettingViewPenInterface mSettingViewPenInterface = null;
    /**
     * Holds the saved per-pen data list and the current pen name; close saves to it through
     * savePreferences.
     */
    private SpenSharedPreferencesManager mPenSharedPreferencesManager;

    /**
     * Pen list type given to the preferences manager by the three-argument constructors.
     */
    private final int PEN_LIST_NORMAL = 0;
    private Context mPenContext;
    private RelativeLayout mCanvasLayout;
    private SPenUtilImage mDrawableImg = null;
    private SPenUtilText mStringUtil;
    private SpenUtilLayout mLayoutUtil;

    private ScrollView mScrollView;

    /**
     * Scale passed to the image utility and the preferences manager.
     */
    private float mScale = 1;

    /**
     * Alpha byte used for palette and picker colors on pens reporting attribute 1 other than
     * Marker and Pencil2 names; penSelection and setInfo update it from the selected pen's color.
     */
    private int mPenAlpha = 255;
    private static String mDefaultPath = "";
    /**
     * Plugin min and max settings are scaled by mCanvasSize / 360 into pixel sizes; for example a
     * setting of 2 on a 1440 canvas gives 8.
     */
    private final float SCREEN_UNIT = 360f;

    /**
     * Shorter-side sizes that construct and setCanvasView replace with SCREEN_WIDTH_WQHD, together
     * with a size of zero.
     */
    private final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    private final int SCREEN_WIDTH_WQHD_TB = 1520;
    private final int SCREEN_WIDTH_WQHD = 1440;
    /**
     * Palette index that opens the picker popup instead of applying a color; isDefinedColor also
     * compares this many palette entries.
     */
    private final int COLOR_PICKER_ITEM = 9;
    /**
     * Cap on the pen count used when spacing buttons in setPenList and removePen; it is also
     * mNumberOfPenExist's starting value.
     */
    private final int MAX_NUMBER_OF_PEN_WITHOUT_SCROLL = 7;
    /**
     * Shorter side of the real display size, used to scale plugin size settings and passed to
     * plugins as their screen resolution.
     */
    private int mCanvasSize = SCREEN_WIDTH_WQHD;

    /**
     * The *_INTEGER values, PEN_BUTTON_WIDTH and PEN_BUTTON_UNSELECTED_HEIGHT are raw integers
     * from resources used in spacing math and drawable sizes; the others are pixel dimensions. All
     * are read in initView.
     */
    private int TOTAL_LAYOUT_WIDTH;
    private int TOTAL_LAYOUT_WIDTH_INTEGER;
    private int TOTAL_HORIZONTAL_SCROLL_SIZE;

    private int PEN_TYPE_SCROLL_VIEW_SIDE_PADDING_INTEGER;

    private int PEN_TYPE_SCROLL_VIEW_HEIGHT;

    private int RIPPLE_EFFECT_OPACITY;

    private int PEN_TYPE_LAYOUT_PADDING;

    private int PEN_FOCUS_BUTTON_WIDTH;
    private int PEN_FOCUS_BUTTON_HEIGHT;

    private int PEN_TYPE_BUTTON_WIDTH;
    private int PEN_BUTTON_WIDTH;

    private int PEN_BUTTON_UNSELECTED_HEIGHT;
    private int PEN_BUTTON_SELECTED_HEIGHT;

    private int PEN_TYPE_BUTTON_LEFT_MARGIN;

    /**
     * Y positions of pen buttons; drawSelectedImage moves the selected button to the first and all
     * others to the second.
     */
    private int PEN_TYPE_BUTTON_SELECTED_Y;
    private int PEN_TYPE_BUTTON_UNSELECTED_Y;

    /**
     * mTotalLayoutScrollView wraps the whole panel; mHorizontalView is the pen button row, whose
     * scrollability decides whether touches on it block parent interception.
     */
    private HorizontalScrollView mTotalLayoutScrollView;
    private HorizontalScrollView mHorizontalView;

    private RelativeLayout mTotalLayout;
    private ImageView mTotalBg;

    private RelativeLayout mTitleLayout;
    private LinearLayout mBodyLayout;

    private RelativeLayout mSizeLayout;
    private SpenPenSizeView mSizeView;

    private TextView mCloseButton;

    private SpenPenColorView mColorPaletteView;
    private SpenColorSpoidLayout mColorSpoidSetting;

    private View mColorSpoidSettingExitButton;
    /**
     * Reported by isColorSpoidVisible; set by showColorSpoid and cleared by each path that hides
     * the eyedropper.
     */
    private boolean mColorSpoidSettingShown = false;

    /**
     * When true, the next requestLayout call is dropped; see requestLayout.
     */
    private boolean requestLayoutDisable = false;
    /**
     * close saves preferences only while this is true; construct sets it.
     */
    private boolean mEnablePresetSave = true;
    /**
     * Set when the canvas reports a non-clear background; loadPreferences then refuses to select
     * the magic pen.
     */
    private boolean mBgTransparent = false;
    private int mCurrentTopMargin = 0;
    /**
     * -1 means no orientation has been set; showDialog only forwards other values.
     */
    private int mCurrentOrientation = -1;

    private SpenPenPluginManager mPenPluginManager;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private SpenPluginManager mPluginManager;
    /**
     * Number of pen plugins, used as the loop bound in close and setInfo.
     */
    private int mPenPluginCount;
    /**
     * Pen button views in display order; indexes here are button indexes (getPenNameIndex), which
     * differ from plugin indexes into mPenPluginInfoList.
     */
    private ArrayList<View> mPenTypeView = new ArrayList<>();
    /**
     * Saved or caller-supplied per-pen data that penSelection reads the first time each pen is
     * selected.
     */
    private List<SpenSettingPenInfo> mPenDataList;
    /**
     * Size level per pen name; written on every selection and read by savePreferences.
     */
    private HashMap<String, Integer> mPenSizeLevelList = new HashMap<>();
    /**
     * Index into mPenPluginInfoList of the current pen, not a button index.
     */
    private int mPenNameIndex = 0;
    /**
     * Set by setPenInfoList; while true, setCanvasView does not load preferences over the caller's
     * data.
     */
    private boolean mIsUserDataSet = false;

    private ViewListener mVisibilityListener = null;
    private SpenPenSpuitViewListener mSpuitVisibilityListener = null;

    private GSIMLoggingListener mGSIMLoggingListener = null;

    private SpenSettingPenInfo mSettingInfo;
    private int mViewMode = VIEW_MODE_NORMAL;

    /**
     * True until the first show stores the panel's offset from the canvas.
     */
    private boolean mNeedCalculateMargin = true;
    private int mLeftMargin;
    private int mTopMargin;
    /**
     * Screen rectangle from the panel's stored offset inside the canvas to the canvas's
     * bottom-right corner, used to clamp setPosition; mOldMovableRect keeps the previous value for
     * comparison.
     */
    private Rect mMovableRect;
    private Rect mOldMovableRect;
    /**
     * Screen location last computed by setPosition or recorded after a configuration change.
     */
    private int[] mOldLocation;
    /**
     * mIsRotated marks a configuration change the canvas layout listener has not yet seen;
     * mIsRotated2 marks one it has seen, so the next onSizeChanged uses the movable rect's height.
     */
    private boolean mIsRotated = false;
    private boolean mIsRotated2 = false;
    /**
     * Canvas tool actions saved by showColorSpoid and restored when the eyedropper closes.
     */
    private int mPreCanvasPenAction;
    private int mPreCanvasFingerAction;
    private int mPreCanvasMouseAction;
    /**
     * Its mLoaded flag tells whether images have been loaded; setVisibility(VISIBLE) loads them
     * the first time.
     */
    private SpenUtilImageLoader mImageLoader;
    private SpenShowButtonBgObserver mSpenSettingObserver;

    /**
     * Height used to clamp y in setPosition; setViewMode resets it to minHeightNormal.
     */
    private int minHeight = 0;
    private int minHeightNormal = 0;
    private RelativeLayout penTypeLayout = null;
    private TextView mTitleView;

    /**
     * Container holding penTypeLayout as child 0 and the focus cursor as child 1; code reads child
     * 0 as the button group.
     */
    private RelativeLayout mPenTypeHorizontalScrollView;
    /**
     * Translucent overlay moved onto the focused or selected pen button.
     */
    private View mPenFocusedCursor;

    private static final int mSdkVersion = android.os.Build.VERSION.SDK_INT;
    private DisplayMetrics displayMetrics;
    private Display display;
    private Rect mTempMovableRect;
    private ViewGroup.MarginLayoutParams mParentParams;
    private int mParenTopMargin = 0;
    private int mParentLeftMargin = 0;
    private SpenColorPickerPopup mColorPickerPopup;
    private boolean mFullscreenModeEnabled = false;
    /**
     * Palette color table cached by isDefinedColor.
     */
    private int[][] mColorTableSet = null;

    /**
     * Order in which penTypeLayout creates the initial buttons; a button is made for a name here
     * only if a plugin with that name exists.
     */
    private static final String[] mPenNameList = {
            "com.samsung.android.sdk.pen.pen.preload.FountainPen",
            "com.samsung.android.sdk.pen.pen.preload.ObliquePen",
            "com.samsung.android.sdk.pen.pen.preload.InkPen",
            "com.samsung.android.sdk.pen.pen.preload.Pencil2",
            "com.samsung.android.sdk.pen.pen.preload.BrushPen",
            "com.samsung.android.sdk.pen.pen.preload.Marker"
    };

    /**
     * Delegates to the base class; touch handling lives in the listeners attached to child views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    private final OnFocusChangeListener mPenFocusChangeListener = new OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            // Places the cursor at the focused button's left edge minus the row padding, matches
            // its Y, and shows it; losing focus hides it again.
            if (hasFocus) {
                LayoutParams mFocusPenParams = (LayoutParams) mPenFocusedCursor.getLayoutParams();
                mFocusPenParams.leftMargin = view.getLeft() - PEN_TYPE_LAYOUT_PADDING;
                mFocusPenParams.topMargin = view.getTop();
                mPenFocusedCursor.setY(view.getY());
                mPenFocusedCursor.setLayoutParams(mFocusPenParams);
                mPenFocusedCursor.setVisibility(VISIBLE);
            } else {
                mPenFocusedCursor.setVisibility(GONE);
            }
        }
    };

    SpenPenColorView.OnColorChangedListener mOnColorPaletteChangeListener = new SpenPenColorView.OnColorChangedListener() {

        @Override
        public void colorChanged(int color, int selectedItem, String colorDescription) {
            Log.d(TAG, "colorChanged() - color : " + colorDescription);

            // Ignores the change unless the current pen name resolves to the plugin at
            // mPenNameIndex and that plugin object is loaded; the magic pen ignores palette colors
            // entirely.
            int penPluginIndex = mPenPluginManager.getPenPluginIndexByPenName(mSettingInfo.name);

            if (penPluginIndex == -1 || mPenNameIndex != penPluginIndex) {
                return;
            }

            if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
                return;
            }

            int penMagicPlugInIndex = mPenPluginManager
                    .getPenPluginIndexByPenName("com.samsung.android.sdk.pen.pen.preload.MagicPen");

            if (penPluginIndex == penMagicPlugInIndex) {
                return;
            }

            // The picker slot opens the color picker popup instead of applying a color, after
            // reporting the choice to the GSIM logging listener.
            if (selectedItem == COLOR_PICKER_ITEM) {
                if (mGSIMLoggingListener != null) {
                    mGSIMLoggingListener.onColorPickerSelected();
                }
                showDialog();
            } else {
                if (mSettingViewPenInterface != null) {

                    SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();

                    if (info != null) {
                        // For pens reporting attribute 1, the palette's RGB is combined with a
                        // fixed alpha byte: 76 for Marker names, 160 for Pencil2 names, mPenAlpha
                        // otherwise. Example: palette 0xFF2050A0 on a Marker gives 0x4C2050A0.
                        // Other pens take the palette color unchanged.
                        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().getPenAttribute(1)) {
                            if (mSettingInfo.name.contains("Marker")) {
                                info.color = 76 << 24 & 0xFF000000 | color & 0x00FFFFFF;
                            } else if (mSettingInfo.name.contains("Pencil2")) {
                                info.color = 160 << 24 & 0xFF000000 | color & 0x00FFFFFF;
                            } else {
                                info.color = mPenAlpha << 24 & 0xFF000000 | color & 0x00FFFFFF;
                            }
                        } else {
                            info.color = color;
                        }
                        Log.d(TAG, "colorChanged() - info.color : " + info.color);
                        mSettingInfo.color = info.color;
                        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(info.color);
                        // The size preview receives the canvas's info object, while the canvas
                        // receives mSettingInfo, which now carries the same new color.
                        mSizeView.setPenInfo(info);
                        mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
                    }
                }
            }
            // Clearing the flag first ensures the requestLayout at the end is not swallowed.
            requestLayoutDisable = false;

            if (mColorSpoidSetting != null) {
                // The eyedropper swatch shows the chosen color with its alpha forced to 0xFF.
                mColorSpoidSetting.setColorSpoidColor(color | 0xFF000000);
            }
            requestLayout();
        }
    };

    private SpenPenSizeView.ActionListener mSizeChangedListener = new SpenPenSizeView.ActionListener() {
        @Override
        public void onSizeChanged(int size, int sizeLevel) {
            Log.d(TAG, "mSizeChangedListener - onSizeChanged=" + size);
            mSettingInfo.size = size;
            mSettingInfo.sizeLevel = sizeLevel;
            setInfo(mSettingInfo);

            if (mSettingViewPenInterface != null) {
                SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();
                if (info != null) {
                    info.size = size;
                    info.sizeLevel = sizeLevel;
                    mSettingViewPenInterface.setPenSettingInfo(info);
                }
            }
        }
    };

    /**
     * Maps the view's tag to a button index and clamps it into range, so an unknown tag (index -1)
     * becomes 0. Indexes at or past mNumberOfPenExist are ignored; otherwise the pen is selected
     * with a click sound. Returns true only when the click was ignored.
     */
    private final boolean penTypePerformClick(View v) {

        String mSelectedPenName = v.getTag().toString();
        int index = getPenNameIndex(mSelectedPenName);

        Log.d(TAG, "selected Index: " + index);

        if (index < 0) {
            index = 0;
        } else if (index > mPenTypeView.size() - 1) {
            index = mPenTypeView.size() - 1;
        }

        if (index >= mNumberOfPenExist) {
            return true;
        }

        penSelectIndex(index);
        playSoundEffect(SoundEffectConstants.CLICK);

        return false;
    }

    private final OnTouchListener mPenTypeTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP or ACTION_CANCEL inside the view's bounds counts as a click; every event
            // is consumed. While the pen row can scroll, the row's parent is asked not to
            // intercept, so a drag along the row stays with the row.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (event.getX() > 0 && event.getX() < v.getWidth()
                        && event.getY() > 0 && event.getY() < v.getHeight()) {
                    if (penTypePerformClick(v)) {
                        return true;
                    }
                }
            }

            if (mHorizontalView != null && isScrollable(mHorizontalView)) {
                mHorizontalView.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
    };

    private final OnKeyListener mPenTypeKeyListener = new OnKeyListener() {
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Enter or D-pad center selects a focused pen button on key down; the matching key up
            // and every other key go on to default handling.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    if (view.isFocused()) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            penTypePerformClick(view);
                            return true;
                        }
                    }
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener mCloseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Fades the panel body out over 150 ms; only when the fade ends is the panel
                // hidden and its alpha put back to 1, so the next show is not invisible. A current
                // pen reporting attribute 4 hides its advanced setting first.
                mTotalLayout.animate().alpha(0.0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() != null
                                && mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                                .getPenAttribute(4)) {
                            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().hideAdvancedSetting();
                        }
                        setVisibility(View.GONE);
                        mTotalLayout.setAlpha(1.0f);
                    }
                });
                // The logging callback fires at click time, before the fade has finished.
                if (mGSIMLoggingListener != null) {
                    mGSIMLoggingListener.onClosed();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches on the panel background are consumed and parent interception is disallowed,
            // so they are not delivered to the canvas or scroll containers behind the panel.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            // Hover events on the background are consumed for the same reason.
            return true;
        }
    };

    /**
     * Uses the normal pen list type.
     */
    public SpenSettingPenLayout(Context context, String customImagePath,
                                RelativeLayout canvasLayout) {
        super(context);
        construct(context, customImagePath, canvasLayout);
    }

    /**
     * The screenRatio argument is not used; construction is the same as the three-argument form.
     */
    @Deprecated
    public SpenSettingPenLayout(Context context, String customImagePath,
                                RelativeLayout canvasLayout, float screenRatio) {
        super(context);
        construct(context, customImagePath, canvasLayout);
    }

    /**
     * The pen list type is passed on to the preferences manager that loads the saved pen data.
     */
    public SpenSettingPenLayout(Context context, String customImagePath, RelativeLayout canvasLayout, int mPenListType) {
        super(context);
        construct(context, customImagePath, canvasLayout, mPenListType);
    }

    /**
     * Order matters: utilities first, then plugins (initView reads mPenPluginInfoList and
     * mPenPluginManager), then the canvas size, then the views, then the listeners.
     * mNumberOfPenExist comes from the pen list built while initView ran.
     */
    private void construct(Context context, String customImagePath,
                           RelativeLayout canvasLayout) {
        Log.d(TAG, "construct");
        this.requestLayoutDisable = false;
        this.mEnablePresetSave = true;
        this.mBgTransparent = false;

        mDrawableImg = new SPenUtilImage(context, customImagePath, mScale);
        mStringUtil = new SPenUtilText(context);
        mLayoutUtil = new SpenUtilLayout(context);

        this.mImageLoader = new SpenUtilImageLoader(this.mDrawableImg);

        this.mSpenSettingObserver = new SpenShowButtonBgObserver(context, this.mDrawableImg);

        mPenContext = context;
        mCanvasLayout = canvasLayout;
        // Keeps the movable rect in step with the canvas bounds; close removes this listener
        // again.
        this.mCanvasLayout.addOnLayoutChangeListener(mLayoutChangeListener);

        mPluginManager = SpenPluginManager.getInstance(context);
        if (mPluginManager != null) {
            initPenPlugin(context);
        }

        displayMetrics = context.getResources().getDisplayMetrics();
        display = ((WindowManager) mPenContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // mCanvasSize becomes the shorter side of the display's real size, with 0, 1520 and 1532
        // replaced by 1440. Example: a 1080 x 2340 display gives 1080; a 1520 x 2560 display gives
        // 1440.
        if (displayMetrics != null) {
            Point screen = new Point();

            display.getRealSize(screen);
            if (screen.x < screen.y) {
                mCanvasSize = screen.x;
            } else {
                mCanvasSize = screen.y;
            }

            if ((mCanvasSize == 0) || (mCanvasSize == SCREEN_WIDTH_WQHD_TB)
                    || (mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL)) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        }

        mSettingInfo = new SpenSettingPenInfo();
        this.initView(customImagePath, PEN_LIST_NORMAL);
        setListener();

        // The rectangles are allocated after the views; the callbacks that use them guard against
        // NullPointerException.
        mMovableRect = new Rect();
        mOldMovableRect = new Rect();
        mOldLocation = new int[2];
        mTempMovableRect = new Rect();

        Log.d(TAG, "language: " + Locale.getDefault().getLanguage()
                + "&" + Locale.getDefault().getCountry());

        mNumberOfPenExist = getPenList().size();
    }

    /**
     * Same sequence as the three-argument construct, except that the caller's pen list type is
     * passed to initView.
     */
    private void construct(Context context, String customImagePath,
                           RelativeLayout canvasLayout, int mPenListType) {
        Log.d(TAG, "construct");
        this.requestLayoutDisable = false;
        this.mEnablePresetSave = true;
        this.mBgTransparent = false;

        mDrawableImg = new SPenUtilImage(context, customImagePath, mScale);
        mStringUtil = new SPenUtilText(context);
        mLayoutUtil = new SpenUtilLayout(context);

        this.mImageLoader = new SpenUtilImageLoader(this.mDrawableImg);

        this.mSpenSettingObserver = new SpenShowButtonBgObserver(context, this.mDrawableImg);

        mPenContext = context;
        mCanvasLayout = canvasLayout;
        this.mCanvasLayout.addOnLayoutChangeListener(mLayoutChangeListener);

        mPluginManager = SpenPluginManager.getInstance(context);
        if (mPluginManager != null) {
            initPenPlugin(context);
        }

        displayMetrics = context.getResources().getDisplayMetrics();
        display = ((WindowManager) mPenContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (displayMetrics != null) {
            Point screen = new Point();

            display.getRealSize(screen);
            if (screen.x < screen.y) {
                mCanvasSize = screen.x;
            } else {
                mCanvasSize = screen.y;
            }

            if ((mCanvasSize == 0) || (mCanvasSize == SCREEN_WIDTH_WQHD_TB)
                    || (mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL)) {
                mCanvasSize = SCREEN_WIDTH_WQHD;
            }
        }

        mSettingInfo = new SpenSettingPenInfo();
        this.initView(customImagePath, mPenListType);
        setListener();

        mMovableRect = new Rect();
        mOldMovableRect = new Rect();
        mOldLocation = new int[2];
        mTempMovableRect = new Rect();

        Log.d(TAG, "language: " + Locale.getDefault().getLanguage()
                + "&" + Locale.getDefault().getCountry());

        mNumberOfPenExist = getPenList().size();
    }

    private void totalLayout() {
        // The panel itself is sized to TOTAL_LAYOUT_WIDTH and wraps its content's height.
        LayoutParams totalLayoutParams = new LayoutParams(TOTAL_LAYOUT_WIDTH,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(totalLayoutParams);

        mTotalLayout = (RelativeLayout) this.mLayoutUtil
                .getLayout("setting_pen_layout");
        mTotalBg = (ImageView) mTotalLayout
                .findViewById(R.id.setting_pen_bg_view);

        // The background view consumes touch and hover so events over empty panel areas stay
        // inside the panel.
        mTotalBg.setOnTouchListener(this.mOnConsumedTouchListener);
        mTotalBg.setOnHoverListener(this.mOnConsumedHoverListener);

        // The title is built before the body; bodyLayout adds the pen row, size view and palette
        // into the inflated tree.
        titleLayout();
        bodyLayout();

        // The inflated panel sits in a HorizontalScrollView of the same width, so content wider
        // than TOTAL_LAYOUT_WIDTH can scroll sideways.
        mTotalLayoutScrollView = new HorizontalScrollView(mPenContext);
        LayoutParams totalLayoutScrollViewParams = new LayoutParams(
                TOTAL_LAYOUT_WIDTH, LayoutParams.WRAP_CONTENT);
        this.mTotalLayoutScrollView.setLayoutParams(totalLayoutScrollViewParams);
        this.mTotalLayoutScrollView.setScrollBarSize(TOTAL_HORIZONTAL_SCROLL_SIZE);
        this.mTotalLayoutScrollView.addView(mTotalLayout);

        this.addView(mTotalLayoutScrollView);
    }

    private void titleLayout() {
        mTitleLayout = (RelativeLayout) this.mTotalLayout
                .findViewById(R.id.setting_pen_title_layout);

        // The title layout's first child is used as the title text and its second as the close
        // button, so the layout resource must keep that order.
        mTitleView = (TextView) this.mTitleLayout.getChildAt(0);
        mCloseButton = (TextView) this.mTitleLayout.getChildAt(1);
        // Up, right and left from the close button lead back to itself, so D-pad focus can leave
        // it only downward.
        mCloseButton.setNextFocusUpId(mCloseButton.getId());
        mCloseButton.setNextFocusRightId(mCloseButton.getId());
        mCloseButton.setNextFocusLeftId(mCloseButton.getId());
        mCloseButton.setContentDescription(mStringUtil.setString("pen_string_close") +
                "," + mStringUtil.setString("pen_string_button"));

        try {
            // Takes the last path segment of the selected font path. For "monotype", "default" or
            // an empty name the title and close button use a condensed bold system font; any other
            // name gives Typeface.DEFAULT. Example: a path ending in "/default" selects the
            // condensed font.
            String selectedFont = mStringUtil.getFontPathFlipFont(mPenContext, 1);
            String temp[] = null;
            temp = selectedFont.split("/");
            if (temp != null) {
                if ((temp.length - 1) > 0) {
                    selectedFont = temp[temp.length - 1];
                }
            }
            if ("monotype".equalsIgnoreCase(selectedFont) || "default".equalsIgnoreCase(selectedFont) ||
                    ("".equals(selectedFont))) {
                mTitleView.setTypeface(SPenUtilText
                        .getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                mCloseButton.setTypeface(SPenUtilText
                        .getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                mTitleView.setTypeface(Typeface.DEFAULT);
                mCloseButton.setTypeface(Typeface.DEFAULT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        // Shrinks both texts until they fit side by side in the panel width.
        findMinValue(mTitleView, mCloseButton, TOTAL_LAYOUT_WIDTH);

        // Above API 19 the close button gets a black ripple background whose alpha comes from the
        // ripple opacity resource.
        if (mSdkVersion > 19) {
            this.mSpenSettingObserver.addButtonBackground(this.mCloseButton, showDialogActionPath,
                    Color.BLACK,
                    Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }
        Configuration config = getResources().getConfiguration();
        if (mSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // For right-to-left locales the close button is aligned to the end and the title row
            // is laid out right to left.
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                LayoutParams params = (LayoutParams) mCloseButton.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                mCloseButton.setLayoutParams(params);
                mTitleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

    }

    private void bodyLayout() {
        mBodyLayout = (LinearLayout) this.mLayoutUtil
                .getLayout("setting_handwriting_body_layout");
        mScrollView = (ScrollView) this.mTotalLayout.findViewById(R.id.setting_pen_scroll_view);

        // Builds the pen buttons inside the body's horizontal pen row.
        penTypeLayout();

        mColorPaletteView = new SpenPenColorView(mPenContext, "", 0);

        // mSizeView was created in initView before totalLayout ran, so it exists here.
        mSizeLayout = (RelativeLayout) this.mBodyLayout.findViewById(R.id.note_handwriting_pen_size_layout);
        mSizeLayout.addView(mSizeView);

        // The palette is appended after the inflated children, so it appears below them in the
        // body.
        mBodyLayout.addView(mColorPaletteView);

        Configuration config = getResources().getConfiguration();
        if (mSdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                mColorPaletteView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        mScrollView.addView(mBodyLayout);
    }

    /**
     * Returns the screen rectangle from the canvas origin plus the panel's stored offset to the
     * canvas's bottom-right. Example: canvas at (0, 200), 1080 x 1600, offsets (100, 100) give
     * (100, 300, 1080, 1800). Without a canvas layout the rect is empty.
     */
    private Rect getMovableRect() {
        int location[] = new int[2];

        Rect r = new Rect();
        if (mCanvasLayout != null) {
            this.mCanvasLayout.getLocationOnScreen(location);
            r.left = location[0] + mLeftMargin;
            r.top = location[1] + mTopMargin;
            r.right = location[0] + this.mCanvasLayout.getWidth();
            r.bottom = location[1] + this.mCanvasLayout.getHeight();
        }
        return r;
    }

    public void close() {
        Log.d(TAG, "close");

        // mDrawableImg is cleared near the end of close, so a second call returns here.
        if (this.mDrawableImg == null) {
            return;
        }

        this.mBgTransparent = false;

        // Preferences are saved first, while plugins are still loaded, because savePreferences
        // reads each plugin's size and color.
        if (this.mEnablePresetSave) {
            this.savePreferences();
        }

        if (mPenPluginInfoList != null) {
            if (mSettingInfo != null && mPluginManager != null) {
                // Each loaded plugin drops its bitmap and is unloaded; mSettingInfo.name is
                // overwritten on each pass, and mSettingInfo itself is cleared further down.
                for (int i = 0; i < mPenPluginCount; i++) {
                    mSettingInfo.name = mPenPluginInfoList.get(i).getPenName();
                    if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                        mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                        mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
                    }
                }
            }

            for (SpenPenPluginInfo penPluginInfo : mPenPluginInfoList) {
                penPluginInfo.close();
                penPluginInfo = null;
            }
            mPenPluginInfoList.clear();
            mPenPluginInfoList = null;
        }

        if (mPenDataList != null) {
            mPenDataList.clear();
            mPenDataList = null;
        }

        if (mPenSizeLevelList != null) {
            mPenSizeLevelList.clear();
            mPenSizeLevelList = null;
        }

        // Drawables are unbound from each subtree before the reference to it is dropped.
        this.mDrawableImg.unbindDrawables(mScrollView);
        mScrollView = null;

        if (mSizeView != null) {
            mSizeView.close();
            mSizeView = null;
        }
        mSizeLayout = null;

        this.mDrawableImg.unbindDrawables(mPenTypeHorizontalScrollView);
        mPenTypeHorizontalScrollView = null;

        if (mColorPaletteView != null) {
            mColorPaletteView.close();
            this.mDrawableImg.unbindDrawables(mColorPaletteView);
            mColorPaletteView = null;
        }

        mCloseButtonListener = null;
        mOnColorPaletteChangeListener = null;
        mSizeChangedListener = null;
        mSpuitVisibilityListener = null;

        this.mDrawableImg.unbindDrawables(mCloseButton);
        mCloseButton = null;

        this.mDrawableImg.unbindDrawables(mColorPaletteView);
        mColorPaletteView = null;

        this.mDrawableImg.unbindDrawables(mColorSpoidSettingExitButton);
        mColorSpoidSettingExitButton = null;

        if (mColorSpoidSetting != null) {
            mColorSpoidSetting.close();
            mColorSpoidSetting = null;
        }

        if (null != mPenImageStoreList) {
            for (int i = 0; i < mPenImageStoreList.size(); i++) {
                PenDrawable mDrawable = mPenImageStoreList.get(i);
                mDrawable.close();
                mDrawable = null;
            }
            mPenImageStoreList.clear();
            mPenImageStoreList = null;
        }

        if (null != mPenImages) {
            for (int i = 0; i < mPenImages.size(); i++) {
                View mImage = mPenImages.get(i);
                this.mDrawableImg.unbindDrawables(mImage);
                mImage = null;
            }
            mPenImages.clear();
            mPenImages = null;
        }
        mPenFocusedCursor = null;

        this.mDrawableImg.unbindDrawables(mTitleLayout);
        mTitleLayout = null;

        this.mDrawableImg.unbindDrawables(mTotalBg);
        mTotalBg = null;

        this.mDrawableImg.unbindDrawables(mBodyLayout);
        mBodyLayout = null;

        if (mPenTypeView != null) {
            mPenTypeView.clear();
            mPenTypeView = null;
        }
        mHorizontalView = null;

        mDefaultPath = null;

        mVisibilityListener = null;
        mGSIMLoggingListener = null;

        mSettingInfo = null;

        mMovableRect = null;
        mOldMovableRect = null;
        mOldLocation = null;
        mTempMovableRect = null;

        // The canvas layout listener is removed while mCanvasLayout is still set, before both
        // references are cleared.
        mCanvasLayout.removeOnLayoutChangeListener(mLayoutChangeListener);
        mLayoutChangeListener = null;

        mCanvasLayout = null;
        mSettingViewInterface = null;
        mSettingViewPenInterface = null;

        penTypeLayout = null;

        mTotalLayoutScrollView = null;

        this.mDrawableImg.unbindDrawables(this);
        mDrawableImg = null;

        mStringUtil = null;
        mLayoutUtil = null;

        // The image loader is closed without a null check, so it must still exist at this point.
        this.mImageLoader.close();
        this.mImageLoader = null;

        if (this.mSpenSettingObserver != null) {
            this.mSpenSettingObserver.close();
            this.mSpenSettingObserver = null;
        }

        // The picker popup is dismissed and released only if it is currently showing.
        if (mColorPickerPopup != null && mColorPickerPopup.isShowing()) {
            mColorPickerPopup.dismiss();
            mColorPickerPopup.close();
            mColorPickerPopup = null;
        }

        mPenContext = null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView(String customImagePath, int mPenListType) {
        // Reads every dimension and integer the layout code needs before any view is built;
        // minHeight starts at the normal height.
        TOTAL_LAYOUT_WIDTH = this.mLayoutUtil
                .getDimensionPixelSize("common_total_layout_width");
        TOTAL_LAYOUT_WIDTH_INTEGER = this.mLayoutUtil
                .getInteger("common_total_layout_width");
        minHeightNormal = this.mLayoutUtil
                .getDimensionPixelSize("setting_pen_total_layout_height");
        minHeight = minHeightNormal;

        TOTAL_HORIZONTAL_SCROLL_SIZE = this.mLayoutUtil
                .getInteger("handwriting_total_horizontal_scroll_size");

        // The preferences manager receives the plugin list, so initPenPlugin must already have
        // run. Each saved pen's size level is indexed by name; a later entry with the same name
        // replaces an earlier one.
        mPenSharedPreferencesManager = new SpenSharedPreferencesManager(
                mPenContext, mPenPluginInfoList, mScale, mPenListType);
        mPenDataList = mPenSharedPreferencesManager.getPenDataList();
        for (int mdataCount = 0; mdataCount < mPenDataList.size(); mdataCount++) {
            mPenSizeLevelList.put(
                    mPenDataList.get(mdataCount).name,
                    mPenDataList.get(mdataCount).sizeLevel);
        }

        RIPPLE_EFFECT_OPACITY = this.mLayoutUtil.getInteger("common_ripple_effect_opacity");
        PEN_TYPE_SCROLL_VIEW_SIDE_PADDING_INTEGER = this.mLayoutUtil.getInteger("pen_pen_type_scroll_view_side_padding");
        PEN_TYPE_SCROLL_VIEW_HEIGHT = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_layout_height");
        PEN_TYPE_BUTTON_WIDTH = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_button_width");

        PEN_BUTTON_WIDTH = this.mLayoutUtil.getInteger("handwriting_pen_type_button_width");
        PEN_BUTTON_UNSELECTED_HEIGHT = this.mLayoutUtil.getInteger("pen_pen_button_unselected_height");

        PEN_TYPE_LAYOUT_PADDING = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_layout_padding");
        PEN_FOCUS_BUTTON_WIDTH = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_focus_button_width");
        PEN_FOCUS_BUTTON_HEIGHT = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_focus_button_height");

        PEN_BUTTON_SELECTED_HEIGHT = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_button_height");

        PEN_TYPE_BUTTON_LEFT_MARGIN = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_button_margin");
        PEN_TYPE_BUTTON_SELECTED_Y = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_button_selected_y");
        PEN_TYPE_BUTTON_UNSELECTED_Y = this.mLayoutUtil.getDimensionPixelSize("handwriting_pen_type_button_unselected_y");

        // The size view is created before totalLayout because bodyLayout adds it to the inflated
        // tree.
        this.mSizeView = new SpenPenSizeView(this.mPenContext, customImagePath, this.mPenPluginManager);

        totalLayout();

        // After totalLayout, child 0 of the container is penTypeLayout, so mPenTypeView lists the
        // buttons in display order without the focus cursor.
        penTypeViewGroup = ((RelativeLayout) (mPenTypeHorizontalScrollView.getChildAt(0)));
        for (int i = 0; i < penTypeViewGroup.getChildCount(); i++) {
            mPenTypeView.add(penTypeViewGroup.getChildAt(i));
        }

        isPenImageChanged = false;
        initColorSpoidSetting();
        // The panel starts hidden; callers show it with setVisibility.
        this.setVisibility(View.GONE);

        Log.i(TAG, "initView density = " + displayMetrics.density);
        Log.i(TAG, "initView densityDpi = " + displayMetrics.densityDpi);
        Log.i(TAG, "initView widthPixels = " + displayMetrics.widthPixels);
        Log.i(TAG, "initView heightPixels = " + displayMetrics.heightPixels);
        Log.i(TAG, "initView TOTAL_LAYOUT_WIDTH = " + TOTAL_LAYOUT_WIDTH);
    }

    private void initColorSpoidSetting() {
        // The eyedropper overlay lives on the canvas layout at (0, 0); its exit button restores
        // the canvas tool actions through mExitButtonListener.
        mColorSpoidSetting = new SpenColorSpoidLayout(this.mPenContext,
                this.mCanvasLayout, 0, 0);

        mColorSpoidSettingExitButton = mColorSpoidSetting.mColorSpoidExitBtn;

        mColorSpoidSettingExitButton.setOnClickListener(mExitButtonListener);
    }

    public void loadPreferences() {
        // Does nothing after close or before the plugin manager, buttons and settings exist.
        if (mPenSharedPreferencesManager == null || mPenPluginManager == null
                || mPenTypeView == null || mSettingInfo == null) {
            return;
        }

        String currentPenName = mPenSharedPreferencesManager
                .getCurrentPenName();
        int penTypeViewIndex = getPenNameIndex(currentPenName);
        // A saved pen that has no button is remembered in mStartUpPreferencePenName so a later
        // setPenList can select it, its saved current-pen entry is removed, and the first button
        // is selected for now.
        if (penTypeViewIndex < 0) {
            mStartUpPreferencePenName = currentPenName;
            mPenSharedPreferencesManager.removeCurrentPenData();
            penTypeViewIndex = 0;
        }

        int mMagicPenIndex = getPenNameIndex("com.samsung.android.sdk.pen.pen.preload.MagicPen");
        // With a non-clear canvas background the magic pen is replaced by the first button. If the
        // magic pen has no button both indexes are -1 and a -1 saved index was already changed to
        // 0, so this check does not fire.
        if (this.mBgTransparent && penTypeViewIndex == mMagicPenIndex) {
            penTypeViewIndex = 0;
        }
        Log.i(TAG, "loadPreference: " + currentPenName + " - index: " + penTypeViewIndex + "-" + mMagicPenIndex);
        penSelection(mPenTypeView.get(penTypeViewIndex));
        // The shared saved pen data is cleared once the selection has been applied.
        mPenSharedPreferencesManager.clearSharedPenData();
    }

    /**
     * Saved pen name waiting for a setPenList call that contains it; setPenList clears it after
     * each call.
     */
    private String mStartUpPreferencePenName = "";

    public void savePreferences() {
        // Does nothing after close or before plugins are initialised.
        if (mPenSharedPreferencesManager == null || mSettingInfo == null
                || mPenPluginInfoList == null || mPenPluginManager == null) {
            return;
        }

        ArrayList<SpenSettingPenInfo> penDataList = new ArrayList<SpenSettingPenInfo>();

        // The iterator and the counter walk the plugin list together; the counter bounds the loop
        // and the iterator supplies the items.
        Iterator<SpenPenPluginInfo> iterator = mPenPluginInfoList.iterator();
        for (int penCount = 0; penCount < mPenPluginInfoList.size(); penCount++) {
            if (iterator.hasNext()) {
                SpenPenPluginInfo penPluginInfo = iterator.next();
                // The Beautify pen is never written to the saved list.
                if (BEAUTIFY_PEN_NAME
                        .equals(penPluginInfo.getPenName())) {
                    continue;
                }

                // An unloaded plugin is loaded so its size and color can be read; a plugin that
                // still cannot be loaded is left out.
                if (penPluginInfo.getPenPluginObject() == null) {
                    mPenPluginManager.loadPenPlugin(mPenContext,
                            penPluginInfo.getPenName());
                    if (penPluginInfo.getPenPluginObject() == null) {
                        continue;
                    }
                }

                SpenSettingPenInfo penData = new SpenSettingPenInfo();
                penData.name = penPluginInfo.getPenName();
                penData.size = penPluginInfo.getPenPluginObject().getSize();
                penData.color = penPluginInfo.getPenPluginObject().getColor();
                // A size level is stored only when one is known for that pen name.
                if (null != mPenSizeLevelList.get(penData.name)) {
                    penData.sizeLevel = mPenSizeLevelList.get(penData.name);
                }
                penDataList.add(penData);
            }
        }

        if (mSettingInfo != null) {
            // The whole list and the current pen name are written together.
            mPenSharedPreferencesManager.setPenDataList(penDataList);
            mPenSharedPreferencesManager.setCurrentPenName(mSettingInfo.name);
        }
    }

    private void setListener() {
        // Each listener is attached only if its view exists.
        if (mCloseButton != null) {
            this.mCloseButton.setOnClickListener(mCloseButtonListener);
        }

        if (mSizeView != null) {
            this.mSizeView.setActionListener(mSizeChangedListener);
        }

        if (mColorPaletteView != null) {
            this.mColorPaletteView.setColorChangeListener(mOnColorPaletteChangeListener);
        }

        if (this.mTitleLayout != null) {
            // After each layout of the title row, the title is re-aligned left and vertically
            // centred and the close button vertically centred.
            this.mTitleLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (v == SpenSettingPenLayout.this.mTitleLayout) {
                        if (SpenSettingPenLayout.this.mTitleView != null) {
                            SpenSettingPenLayout.this.mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            SpenSettingPenLayout.this.mTitleView.invalidate();
                        }

                        if (SpenSettingPenLayout.this.mCloseButton != null) {
                            SpenSettingPenLayout.this.mCloseButton.setGravity(Gravity.CENTER_VERTICAL);
                            SpenSettingPenLayout.this.mCloseButton.invalidate();
                        }
                    }
                }
            });
        }
    }

    /**
     * Deprecated and does nothing.
     */
    @Deprecated
    public void setIndicatorPosition(int x) {
    }

    /**
     * Deprecated; moves the eyedropper overlay exactly as setColorSpoidPosition does.
     */
    @Deprecated
    public void setColorPickerPosition(int x, int y) {
        if (mColorSpoidSetting != null) {
            mColorSpoidSetting.movePosition(x, y);
        }
    }

    public void setColorSpoidPosition(int x, int y) {
        if (mColorSpoidSetting != null) {
            mColorSpoidSetting.movePosition(x, y);
        }
    }

    /**
     * False for one second after setPosition; while false, the rotation handling in
     * onVisibilityChanged and the canvas layout listener re-applies mLastSetPosition.
     */
    private boolean mNeedRotateWhenSetPosition = true;
    private final Handler handlerRotate = new Handler();
    /**
     * Restores the flag when the one-second window after setPosition ends.
     */
    private final Runnable runnableRotate = new Runnable() {
        @Override
        public void run() {
            mNeedRotateWhenSetPosition = true;
        }
    };
    /**
     * Last (x, y) passed to setPosition, before clamping.
     */
    private final int mLastSetPosition[] = new int[2];

    @Deprecated
    public void setPosition(int x, int y) {
        // Clamps (x, y) into the movable rect and records the resulting screen location in
        // mOldLocation. Example: movable width 1000 and panel width 300 turn x = 900 into 698; a
        // movable rect no taller than minHeight forces y to 0.
        Log.i(TAG, "set Position x,y : " + x + "," + y);
        mLastSetPosition[0] = x;
        mLastSetPosition[1] = y;
        mNeedRotateWhenSetPosition = false;
        // The pending runnable is removed first, so only one timer runs and the window ends one
        // second after the latest call.
        handlerRotate.removeCallbacks(runnableRotate);
        handlerRotate.postDelayed(runnableRotate, 1000);

        ViewGroup.MarginLayoutParams params = ((MarginLayoutParams) this.getLayoutParams());
        int minWidth = TOTAL_LAYOUT_WIDTH;

        // Before the first show the movable rect is empty, so any x clamps to a negative value
        // here and then to 0 below.
        if (x > mMovableRect.width() - minWidth) {
            x = mMovableRect.width() - minWidth - 2;
        }
        if (x < 0) {
            x = 0;
        }
        if (y > mMovableRect.height() - minHeight) {
            y = mMovableRect.height() - minHeight;
        }

        if (y < 0 || mMovableRect.height() <= minHeight) {
            y = 0;
        }

        // The recorded location is relative to the current movable rect's top-left.
        mOldMovableRect.set(getMovableRect());
        mOldLocation[0] = x + mOldMovableRect.left;
        mOldLocation[1] = y + mOldMovableRect.top;
    }

    public int getIndexByPenSize(SpenSettingPenInfo info) {
        // Loads the pen's plugin if needed and rounds info.size in place.
        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(info.name);
        if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, info.name);
        }
        float min = mPenPluginInfoList.get(penIndex).getPenPluginObject()
                .getMinSettingValue();
        float max = mPenPluginInfoList.get(penIndex).getPenPluginObject()
                .getMaxSettingValue();

        // Splits the pen's pixel range into four equal steps and returns the 1-based step whose
        // bound is at least the size. Example: settings 1 and 18 on a 1440 canvas give 4 and 72,
        // diff 17 and bounds 4, 21, 38, 55, 72, so size 30 returns 3. A size above the maximum
        // returns 0.
        int minValue = Math.round(min * mCanvasSize / 360f);
        int maxValue = Math.round(max * mCanvasSize / 360f);
        int diff = (maxValue - minValue) / 4;

        info.size = Math.round(info.size);

        for (int i = 0; i < 5; i++) {
            int size = (i == 4) ? maxValue : (minValue + diff * i);
            if (info.size <= size) {
                return i + 1;
            }
        }
        return 0;
    }

    public boolean isDefinedColor(SpenSettingPenInfo info) {
        // Compares the exact ARGB value with the first nine entries of the palette table's first
        // row; without a palette view the answer is false.
        if (mColorPaletteView != null) {
            mColorTableSet = mColorPaletteView.getColorTable();
            for (int i = 0; i < COLOR_PICKER_ITEM; i++) {
                if (info.color == mColorTableSet[0][i]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Built once at class load from mDefaultPath's value then, so later assignments to
     * mDefaultPath do not change it.
     */
    private static final String showDialogActionPath = mDefaultPath + "dialog_action_button";

    /**
     * Fully qualified pen names compared against plugin names, button tags and saved data.
     */
    private static final String BEAUTIFY_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.Beautify";
    private static final String CHINESE_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
    private static final String BRUSH_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.Brush";
    private static final String MAGIC_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.MagicPen";
    private static final String HIGHRIGHT_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.Marker";
    private static final String FOUNTAIN_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.FountainPen";
    private static final String FOUNTAIN_MONTBLANC_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.MontblancFountainPen";
    private static final String OBLIQUE_MONBLANCE_PEN_NAME =
            "com.samsung.android.sdk.pen.pen.preload.MontblancCalligraphyPen";
    /**
     * State drawables from setPenImage waiting for images to be loaded; setVisibility applies them
     * the first time the panel becomes visible.
     */
    ArrayList<PenDrawable> mPenImageStoreList = new ArrayList<>();

    /**
     * Pairs a drawable with the pen name whose button should receive it; close only drops the two
     * references.
     */
    protected static class PenDrawable {
        private String mName;
        private Drawable mDrawable;

        protected PenDrawable(Drawable drawable, String name) {
            mDrawable = drawable;
            mName = name;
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

    private void findMinValue(TextView title, TextView close, int width) {
        // Shrinks both text sizes by one pixel per round, measuring each view unconstrained, until
        // the two widths together fit in width. Example: widths 200 and 150 against 300 keep
        // shrinking until their sum is 300 or less. The calls after the loop repeat the last
        // sizes.
        float minTextSize1 = title.getTextSize();
        float minTextSize2 = close.getTextSize();
        int textView1Width;
        int textView2Width;

        while (true) {
            title.measure(0, 0);
            close.measure(0, 0);
            textView1Width = title.getMeasuredWidth();
            textView2Width = close.getMeasuredWidth();

            if (textView1Width + textView2Width <= width) {
                break;
            }
            minTextSize1 -= 1;
            minTextSize2 -= 1;
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize1);
            close.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize2);
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize1);
        close.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize2);
    }

    /**
     * Deprecated; setPresetListener ignores any instance.
     */
    @Deprecated
    public interface PresetListener {

        public void onAdded(SpenSettingPenInfo info);

        public void onDeleted(int index);

        public void onChanged(int index);

        public void onSelected(int index);

    }

    /**
     * onClosed fires when the close button is clicked; onColorPickerSelected fires when the
     * palette's picker slot is chosen.
     */
    public interface GSIMLoggingListener {
        public void onClosed();

        public void onColorPickerSelected();
    }

    /**
     * Receives this panel's own visibility changes from onVisibilityChanged.
     */
    public interface ViewListener {
        public void onVisibilityChanged(int visibility);
    }

    /**
     * Told VISIBLE when the eyedropper opens and GONE when it closes through hideColorSpoid, the
     * exit button or setVisibility.
     */
    public interface SpenPenSpuitViewListener {
        public void onVisibilityChanged(int visibility);
    }

    /**
     * Deprecated and does nothing.
     */
    @Deprecated
    public void setPresetListener(PresetListener listener) {
    }

    private void penSelectIndex(int index) {
        try {
            // A Brush button is not selected unless Brush is in mPenList.
            if ((index == getPenNameIndex("com.samsung.android.sdk.pen.pen.preload.Brush"))
                    && !mPenList.contains("com.samsung.android.sdk.pen.pen.preload.Brush")) {
                return;
            }

            // The flag is cleared so the layout request after the animation is not swallowed;
            // index errors raised while animating are printed and ignored.
            this.requestLayoutDisable = false;
            penSelectAnimation(index);
            this.requestLayout();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void penSelectAnimation(int index) {
        // Finds the currently selected button; if a different one was chosen, both slide with 200
        // ms translate animations and the new selection is applied at once, while
        // mAnimationListener sets the selected states again when the new button's slide ends.
        int prevIndex = -1;
        Animation mTranslateOutAnimation;
        Animation mTranslateInAnimation;

        for (int i = 0; i < mPenTypeView.size(); i++) {
            if (mPenTypeView.get(i).isSelected()) {
                prevIndex = i;
                break;
            }
        }

        View child = penTypeViewGroup.getChildAt(index);

        // The view taken from the group must be the same object as mPenTypeView's entry, which
        // holds while both are filled from the same group.
        if (child == mPenTypeView.get(index) && prevIndex != index) {
            mAnimIndex = index;
            mPrevAnimIndex = prevIndex;

            // The new button starts 24% of its own height lower and rises into place; the
            // previously selected button starts 24% higher and drops into place. fillAfter keeps
            // each at its end position.
            mTranslateOutAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.24f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            );
            mTranslateOutAnimation.setFillAfter(true);
            mTranslateOutAnimation.setDuration(200);

            mTranslateInAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, -0.24f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            );
            mTranslateInAnimation.setFillAfter(true);
            mTranslateInAnimation.setDuration(200);

            // From API 21 a path interpolator shapes each slide; earlier versions use a linear
            // interpolator.
            if (mSdkVersion >= 21) {
                mTranslateOutAnimation.setInterpolator(new PathInterpolator(0f, 0f, 0.2f, 1f));
                mTranslateInAnimation.setInterpolator(new PathInterpolator(0.33f, 0f, 0.1f, 1f));
            } else {
                LinearInterpolator outAnimInterpolator = new LinearInterpolator();
                outAnimInterpolator.getInterpolation(0.8f);
                mTranslateOutAnimation.setInterpolator(outAnimInterpolator);

                LinearInterpolator inAnimInterpolator = new LinearInterpolator();
                inAnimInterpolator.getInterpolation(0.33f);
                mTranslateInAnimation.setInterpolator(inAnimInterpolator);
            }

            mPenTypeView.get(prevIndex).startAnimation(mTranslateInAnimation);
            mPenTypeView.get(index).startAnimation(mTranslateOutAnimation);
            mTranslateOutAnimation.setAnimationListener(mAnimationListener);
            penSelection(mPenTypeView.get(index));
        }
    }

    /**
     * Button indexes of the last animated selection, read by mAnimationListener when the slide
     * ends.
     */
    private int mAnimIndex =  -1;
    private int mPrevAnimIndex = -1;

    private final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) { }
        public void onAnimationRepeat(Animation animation) { }
        public void onAnimationEnd(Animation animation) {
            // Re-applies the selected states for the last animated pair when both indexes are
            // valid and different.
            if (mAnimIndex >= 0 && mPrevAnimIndex >= 0 && mAnimIndex != mPrevAnimIndex) {
                mPenTypeView.get(mAnimIndex).setSelected(true);
                mPenTypeView.get(mPrevAnimIndex).setSelected(false);
            }
        }
    };

    private void setPenContentDescription(String PenName, View penImage, int PenIndex,
                                          int SizeOfPen, boolean selectedTalkBack) {
        // Picks a spoken label from the last dot-separated segment of the pen name; for an unknown
        // segment the view is left unchanged. When selectedTalkBack is true the tab string is
        // formatted with PenIndex + 1 and SizeOfPen and appended after a comma. Example: index 2
        // of 6 pens formats with 3 and 6.
        String[] name = PenName.split("\\.");
        String penContentDescription = "";
        
        if (name[name.length - 1].equals("Brush")) {
            penContentDescription = mStringUtil.setString("pen_string_brush");
        } else if (name[name.length - 1].equals("ChineseBrush")) {
            penContentDescription = mStringUtil.setString("pen_string_chinese_brush");
        } else if (name[name.length - 1].equals("ChineseBrushBig")) {
            penContentDescription = "ChineseBrushBig";
        } else if (name[name.length - 1].equals("BrushPen")) {
            penContentDescription = mStringUtil.setString("pen_string_chinese_brush");
        } else if (name[name.length - 1].equals("InkPen")) {
            penContentDescription = mStringUtil.setString("pen_string_pen");
        } else if (name[name.length - 1].equals("Marker")) {
            penContentDescription = mStringUtil.setString("pen_string_highlighter_pen");
        } else if (name[name.length - 1].equals("Pencil2")) {
            penContentDescription = mStringUtil.setString("pen_string_pencil");
        } else if (name[name.length - 1].equals("Pencil3")) {
            penContentDescription = mStringUtil.setString("pen_string_pencil");
        } else if (name[name.length - 1].equals("Pencil")) {
            penContentDescription = mStringUtil.setString("pen_string_pencil");
        } else if (name[name.length - 1].equals("Crayon")) {
            penContentDescription = "Crayon";
        } else if (name[name.length - 1].equals("Crayon2")) {
            penContentDescription = "Crayon";
        }  else if (name[name.length - 1].equals("PatternPen")) {
                penContentDescription = "PatternPen";
        } else if (name[name.length - 1].equals("MagicPen")) {
            penContentDescription = mStringUtil.setString("pen_string_correction_pen");
        } else if (name[name.length - 1].equals("FountainPen")) {
            penContentDescription = mStringUtil.setString("pen_string_fountain_pen");
        } else if (name[name.length - 1].equals("ObliquePen")) {
            penContentDescription = mStringUtil.setString("pen_string_calligraphy_pen");
        }  else if (name[name.length - 1].equals("MontblancFountainPen")) {
            penContentDescription = mStringUtil.setString("pen_string_fountain_pen");
        }  else if (name[name.length - 1].equals("MontblancCalligraphyPen")) {
            penContentDescription = mStringUtil.setString("pen_string_calligraphy_pen");
        } else if (name[name.length - 1].equals("OilBrush")) {
            penContentDescription = mStringUtil.setString("pen_string_oil_brush");
        } else if (name[name.length - 1].equals("OilBrush2")) {
            penContentDescription = mStringUtil.setString("pen_string_oil_brush");
        } else if (name[name.length - 1].equals("OilBrush3")) {
            penContentDescription = mStringUtil.setString("pen_string_oil_brush");
        } else if (name[name.length - 1].equals("Eraser")) {
            penContentDescription = "Eraser";
        } else if (name[name.length - 1].equals("Marker2")) {
            penContentDescription = mStringUtil.setString("pen_string_marker_pen");
        } else if (name[name.length - 1].equals("WaterColorBrush")) {
            penContentDescription = mStringUtil.setString("pen_string_water_color_brush");
        } else if (name[name.length - 1].equals("AirBrushPen")) {
            penContentDescription = mStringUtil.setString("pen_string_air_brush");
        } else if (name[name.length - 1].equals("Smudge")) {
            penContentDescription = "Smudge";
        } else {
            return;
        }
        if (selectedTalkBack) {
            penContentDescription = penContentDescription + "," + String.format(mStringUtil.setString("pen_string_tab_selected_tts"), PenIndex + 1, SizeOfPen);
        }
        penImage.setContentDescription(penContentDescription);

    }

    private String getPenContentDescription(String PenName) {
        // Same mapping from the last name segment as setPenContentDescription, but returns the
        // label; an unknown segment gives an empty string.
        String[] name = PenName.split("\\.");

        if (name[name.length - 1].equals("Brush")) {
            return mStringUtil.setString("pen_string_brush");

        } else if (name[name.length - 1].equals("ChineseBrush")) {
            return mStringUtil.setString("pen_string_chinese_brush");

        } else if (name[name.length - 1].equals("ChineseBrushBig")) {
            return "ChineseBrushBig";

        } else if (name[name.length - 1].equals("BrushPen")) {
            return mStringUtil.setString("pen_string_chinese_brush");

        } else if (name[name.length - 1].equals("InkPen")) {
            return mStringUtil.setString("pen_string_pen");

        } else if (name[name.length - 1].equals("Marker")) {
            return mStringUtil.setString("pen_string_highlighter_pen");

        } else if (name[name.length - 1].equals("Pencil2")) {
            return mStringUtil.setString("pen_string_pencil");

        } else if (name[name.length - 1].equals("Pencil3")) {
            return mStringUtil.setString("pen_string_pencil");

        } else if (name[name.length - 1].equals("Pencil")) {
            return mStringUtil.setString("pen_string_pencil");

        } else if (name[name.length - 1].equals("Crayon")) {
            return "Crayon";

        } else if (name[name.length - 1].equals("Crayon2")) {
            return "Crayon";

        } else if (name[name.length - 1].equals("PatternPen")) {
            return "PatternPen";

        } else if (name[name.length - 1].equals("MagicPen")) {
            return mStringUtil.setString("pen_string_correction_pen");

        } else if (name[name.length - 1].equals("FountainPen")) {
            return mStringUtil.setString("pen_string_fountain_pen");

        } else if (name[name.length - 1].equals("ObliquePen")) {
            return mStringUtil.setString("pen_string_calligraphy_pen");

        } else if (name[name.length - 1].equals("MontblancFountainPen")) {
            return mStringUtil.setString("pen_string_fountain_pen");

        } else if (name[name.length - 1].equals("MontblancCalligraphyPen")) {
            return mStringUtil.setString("pen_string_calligraphy_pen");

        } else if (name[name.length - 1].equals("OilBrush")) {
            return mStringUtil.setString("pen_string_oil_brush");

        } else if (name[name.length - 1].equals("OilBrush2")) {
            return mStringUtil.setString("pen_string_oil_brush");

        } else if (name[name.length - 1].equals("OilBrush3")) {
            return mStringUtil.setString("pen_string_oil_brush");

        } else if (name[name.length - 1].equals("Eraser")) {
            return mStringUtil.setString("pen_string_oil_brush");

        } else if (name[name.length - 1].equals("Marker2")) {
            return mStringUtil.setString("pen_string_marker_pen");

        } else if (name[name.length - 1].equals("WaterColorBrush")) {
            return mStringUtil.setString("pen_string_water_color_brush");

        } else if (name[name.length - 1].equals("AirBrushPen")) {
            return mStringUtil.setString("pen_string_air_brush");

        } else if (name[name.length - 1].equals("Smudge")) {
            return "Smudge";
        } else {
            return "";
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void penTypeLayout() {
        // Creates the button row that becomes child 0 of the pen container, padded on both sides
        // by PEN_TYPE_LAYOUT_PADDING.
        penTypeLayout = new RelativeLayout(mPenContext);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, PEN_TYPE_SCROLL_VIEW_HEIGHT);
        penTypeLayout.setLayoutParams(layoutParams);
        penTypeLayout.setBackgroundColor(Color.TRANSPARENT);
        penTypeLayout.setPadding(PEN_TYPE_LAYOUT_PADDING, 0, PEN_TYPE_LAYOUT_PADDING, 0);

        mHorizontalView = (HorizontalScrollView) this.mBodyLayout
                .findViewById(R.id.note_handwriting_horizontal_pen_type_layout);
        mHorizontalView.setFadingEdgeLength(0);
        mHorizontalView.setHorizontalScrollBarEnabled(false);

        // While the row can scroll, the row's parent is asked not to intercept; returning false
        // lets the scroll view still handle the touch itself.
        mHorizontalView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mHorizontalView != null && isScrollable(mHorizontalView)) {
                    mHorizontalView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        mPenTypeHorizontalScrollView = (RelativeLayout) this.mBodyLayout
                .findViewById(R.id.note_handwriting_pen_type_layout);

        mPenImages = new ArrayList<View>();

        // The plugin list is re-read from the manager before the buttons are matched to it.
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();

        // A literal compared with the plugin's icon URI; on a match a fixed drawable name is used
        // instead of the URI.
        String unselectImage = "iconImageUri";

        int i = 0;
        int penNumber = 0;
        // Walks the fixed name order and, for each name, the plugin list; the break at the end
        // makes each name produce at most one button.
        for (String penName : mPenNameList) {
            for (SpenPenPluginInfo penPluginInfo : mPenPluginInfoList) {
                if (!penPluginInfo.getPenName().equals(penName)) {
                    continue;
                }
                // Every matched name except Beautify and Brush becomes selectable in mPenList.
                if (!(penPluginInfo.getPenName().equals(BEAUTIFY_PEN_NAME))
                        && !(penPluginInfo.getPenName().equals(BRUSH_PEN_NAME))) {
                    mPenList.add(penPluginInfo.getPenName());
                }

                // Brush and the two alternate fountain and calligraphy names are selectable but
                // get no button here.
                if (penPluginInfo.getPenName().equals(BRUSH_PEN_NAME)
                        || penPluginInfo.getPenName().equals(
                        FOUNTAIN_MONTBLANC_PEN_NAME)
                        || penPluginInfo.getPenName().equals(
                        OBLIQUE_MONBLANCE_PEN_NAME)) {
                    continue;
                }

                RelativeLayout penImage = new RelativeLayout(mPenContext);
                String iconImage = penPluginInfo.getPluginInfo().iconImageUri;
                String selectImage;

                if (unselectImage.equals(iconImage)) {
                    selectImage = "snote_popup_pensetting_chinabrush_sdk4";
                } else {
                    selectImage = iconImage;
                }

                // Only names with a listed drawable get a button; any other name skips to the next
                // plugin.
                switch (penPluginInfo.getPenName()) {
                    case FOUNTAIN_PEN_NAME:
                        selectImage = "note_handwriting_setting_pen_01_select";
                        break;
                    case "com.samsung.android.sdk.pen.pen.preload.ObliquePen":
                        selectImage = "note_handwriting_setting_pen_02_select";
                        break;
                    case "com.samsung.android.sdk.pen.pen.preload.Pencil2":
                        selectImage = "note_handwriting_setting_pen_03_select";
                        break;
                    case "com.samsung.android.sdk.pen.pen.preload.InkPen":
                        selectImage = "note_handwriting_setting_pen_04_select";
                        break;
                    case HIGHRIGHT_PEN_NAME:
                        selectImage = "note_handwriting_setting_pen_05_select";
                        break;
                    case "com.samsung.android.sdk.pen.pen.preload.BrushPen":
                        selectImage = "note_handwriting_setting_pen_06_select";
                        break;
                    default:
                        continue;
                }
                // The button background is the chosen drawable scaled to PEN_BUTTON_WIDTH by
                // PEN_BUTTON_UNSELECTED_HEIGHT.
                mDrawableImg.setViewBackground(penImage, mDrawableImg.setDrawableImg(selectImage
                        , PEN_BUTTON_WIDTH, PEN_BUTTON_UNSELECTED_HEIGHT));

                penImage.setTag(penPluginInfo.getPenName());
                penImage.setFocusable(true);
                // IDs are consecutive from 1000, so END_OF with id - 1 places each button after
                // the one created before it.
                penImage.setId(i + 1000);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                        PEN_TYPE_BUTTON_WIDTH, PEN_BUTTON_SELECTED_HEIGHT);

                penImage.setOnKeyListener(mPenTypeKeyListener);
                penImage.setOnTouchListener(mPenTypeTouchListener);
                penImage.setOnFocusChangeListener(mPenFocusChangeListener);

                // The first button aligns to the row start; each later button follows the previous
                // one after PEN_TYPE_BUTTON_LEFT_MARGIN.
                if (i > 0) {
                    relativeParams.addRule(RelativeLayout.END_OF, penImage.getId() - 1);
                    relativeParams.setMarginStart(PEN_TYPE_BUTTON_LEFT_MARGIN);
                    penTypeLayout.addView(penImage, relativeParams);
                } else {
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    penTypeLayout.addView(penImage, relativeParams);
                }

                // A transparent, non-clickable, non-focusable ImageButton covers the whole button;
                // it gets the plain label while the button gets the label with the selected-tab
                // text.
                ImageButton talkbackButton = new ImageButton(mPenContext);
                talkbackButton.setBackgroundColor(Color.TRANSPARENT);
                talkbackButton.setClickable(false);
                talkbackButton.setFocusable(false);
                talkbackButton.setFocusableInTouchMode(false);
                penImage.addView(talkbackButton, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                mPenImages.add(penImage);
                i++;
                penNumber++;
                break;
            }
        }

        // Descriptions are set after the loop so each can include the final pen count.
        for (int t = 0; t < mPenImages.size(); t++) {
            setPenContentDescription((String) mPenImages.get(t).getTag(), mPenImages.get(t), t, penNumber, true);
            setPenContentDescription((String) mPenImages.get(t).getTag(), ((RelativeLayout) mPenImages.get(t)).getChildAt(0), t, penNumber, false);
        }

        // The focus cursor starts hidden at the focus button size and is added after
        // penTypeLayout, making it child 1 of the container.
        mPenFocusedCursor = new View(mPenContext);
        RelativeLayout.LayoutParams penFocusedCursorParams = new RelativeLayout.LayoutParams(
                PEN_FOCUS_BUTTON_WIDTH, PEN_FOCUS_BUTTON_HEIGHT);
        mPenFocusedCursor.setLayoutParams(penFocusedCursorParams);
        mPenFocusedCursor.setBackgroundColor(Color.argb(20, 0, 0, 0));
        mPenFocusedCursor.setVisibility(View.GONE);

        mPenTypeHorizontalScrollView.addView(penTypeLayout);
        mPenTypeHorizontalScrollView.addView(mPenFocusedCursor);

    }

    /**
     * Names that can be selected; setPenList rebuilds it from the caller's list, and
     * penSelectIndex and setInfo consult it for Brush.
     */
    private final ArrayList<String> mPenList = new ArrayList<String>();
    /**
     * Every pen button created so far, including ones not currently shown; setPenList reuses them
     * by tag.
     */
    private ArrayList<View> mPenImages;

    /**
     * Returns a fresh copy, so changing the result does not change mPenList.
     */
    public ArrayList<String> getPenList() {
        ArrayList<String> penList = new ArrayList<String>();
        String name;
        for (int i = 0; i < mPenList.size(); i++) {
            name = mPenList.get(i);
            penList.add(name);
        }
        return penList;
    }

    private int getPenNameIndex(String penName) {
        // Linear search of the button tags; -1 when no button carries the name.
        for (int i = 0; i < mPenTypeView.size(); i++) {
            if (mPenTypeView.get(i).getTag().toString().equals(penName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only while setPenList falls back to selecting the first button.
     */
    private boolean mIsSetPenList = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("InlinedApi")
    public void setPenList(ArrayList<String> penList) {
        // A null list throws IllegalArgumentException; an empty list changes nothing.
        if (penList == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'penList' is null.");
        }
        if (penList.size() <= 0) {
            return;
        }

        // penlist1 drops duplicates while keeping first-seen order; it supplies the button count
        // only when the list has seven or fewer entries.
        ArrayList<String> penlist1 = new ArrayList<>();
        for (int i = 0; i < penList.size(); i++) {
            if (!penlist1.contains(penList.get(i))) {
                penlist1.add(penList.get(i));
            }
        }

        // Beautify is replaced in the caller's own list by the ChineseBrush name when that name is
        // absent, and removed otherwise, so the caller's list is changed either way.
        if (penList.contains(BEAUTIFY_PEN_NAME)) {
            if (!penList.contains("com.samsung.android.sdk." +
                    "pen.pen.preload.ChineseBrush")) {

                String replacePenName = "com.samsung.android.sdk." +
                        "pen.pen.preload.ChineseBrush";
                for (int i = 0; i < penList.size(); i++) {
                    if (BEAUTIFY_PEN_NAME.equals(penList.get(i))) {
                        penList.set(i, replacePenName);
                        break;
                    }
                }
            } else {
                penList.remove(BEAUTIFY_PEN_NAME);
            }
        }

        // All buttons, selectable names and cached button views are removed before the row is
        // rebuilt from the new list.
        try {
            //remove all pen
            mPenList.clear();
            penTypeLayout.removeAllViews();
            mPenTypeHorizontalScrollView.removeAllViews();
            penTypeViewGroup.removeAllViews();
            mPenTypeView.clear();
            int penCount = 0;

            // The gap between buttons spreads the free width over max - 1 gaps. Example: total
            // 360, side padding 12, button width 40 and max 6 give (360 - 24 - 240) / 5 = 19.2.
            int max = penList.size() > MAX_NUMBER_OF_PEN_WITHOUT_SCROLL
                    ? MAX_NUMBER_OF_PEN_WITHOUT_SCROLL : penlist1.size();
            penlist1 = null;
            float penTypeButtonLeftMargin = (float) (this.TOTAL_LAYOUT_WIDTH_INTEGER
                    - this.PEN_TYPE_SCROLL_VIEW_SIDE_PADDING_INTEGER * 2
                    - this.PEN_BUTTON_WIDTH * max) / (max - 1);

            for (int i = 0; i < penList.size(); i++) {
                mPenButtonExisted = false;

                // The mPenList check skips duplicates, so each name gets at most one button.
                if (!mPenList.contains(penList.get(i))) {
                    // An existing button with the same tag is reused with fresh listeners and
                    // layout params.
                    for (int j = 0; j < mPenImages.size(); j++) {
                        if (penList.get(i).equals(mPenImages.get(j).getTag().toString())) {
                            mPenButtonExisted = true;
                            View penImage = mPenImages.get(j);
                            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                                    PEN_TYPE_BUTTON_WIDTH, PEN_BUTTON_SELECTED_HEIGHT);

                            penImage.setOnKeyListener(mPenTypeKeyListener);
                            penImage.setOnTouchListener(mPenTypeTouchListener);
                            penImage.setOnFocusChangeListener(mPenFocusChangeListener);

                            // Buttons are placed by a left margin of penCount steps, each step
                            // being button width plus gap converted by getIntValueAppliedDensity,
                            // instead of by rules relative to the previous button.
                            if (penCount > 0) {
                                relativeParams.leftMargin =
                                        (this.mDrawableImg.getIntValueAppliedDensity(
                                                this.PEN_BUTTON_WIDTH + penTypeButtonLeftMargin)) * penCount;
                                penTypeLayout.addView(penImage, relativeParams);
                            } else {
                                relativeParams.addRule(ALIGN_PARENT_LEFT);
                                penTypeLayout.addView(penImage, relativeParams);
                            }
                            setPenContentDescription((String) penImage.getTag(), penImage,
                                    penCount, penList.size(), true);
                            setPenContentDescription((String) penImage.getTag(),
                                    ((RelativeLayout) penImage).getChildAt(0),
                                    penCount,
                                    penList.size(),
                                    false
                            );
                            mPenList.add(penList.get(i));
                            penCount++;
                            break;
                        }
                    }

                    // A name without an existing button gets a new one with a state drawable built
                    // from the plugin's icon and selected icon. A name the plugin manager cannot
                    // resolve yields index -1; the IndexOutOfBoundsException from get(-1) is
                    // caught below and ends the rebuild.
                    if (!mPenButtonExisted) {
                        RelativeLayout penImage = new RelativeLayout(mPenContext);
                        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penList.get(i));
                        SpenPenPluginInfo penPluginInfo = mPenPluginInfoList.get(penIndex);
                        String iconImage = penPluginInfo.getPluginInfo().iconImageUri;
                        String selectImage = penPluginInfo.getPluginInfo().selectedIconImageUri;
                        Drawable mDrawable = this.mDrawableImg.setDrawableSelectedFocusImg(iconImage,
                                selectImage, selectImage, iconImage,
                                PEN_BUTTON_WIDTH, PEN_BUTTON_UNSELECTED_HEIGHT);
                        // Before API 16 the older setBackgroundDrawable call is used.
                        if (mSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                            penImage.setBackgroundDrawable(mDrawable);
                        } else {
                            penImage.setBackground(mDrawable);
                        }

                        penImage.setTag(penPluginInfo.getPenName());
                        RelativeLayout.LayoutParams relativeParams
                                = new RelativeLayout.LayoutParams(PEN_TYPE_BUTTON_WIDTH, PEN_BUTTON_UNSELECTED_HEIGHT);
                        penImage.setOnKeyListener(mPenTypeKeyListener);
                        penImage.setOnTouchListener(mPenTypeTouchListener);
                        penImage.setOnFocusChangeListener(mPenFocusChangeListener);

                        if (penCount > 0) {
                            relativeParams.leftMargin = (this.mDrawableImg.getIntValueAppliedDensity(
                                    this.PEN_BUTTON_WIDTH + penTypeButtonLeftMargin)) * penCount;
                            penTypeLayout.addView(penImage, relativeParams);
                        } else {
                            relativeParams.addRule(ALIGN_PARENT_LEFT);
                            penTypeLayout.addView(penImage, relativeParams);
                        }

                        ImageButton talkbackButton = new ImageButton(mPenContext);
                        talkbackButton.setBackgroundColor(Color.TRANSPARENT);
                        talkbackButton.setClickable(false);
                        talkbackButton.setFocusable(false);
                        talkbackButton.setFocusableInTouchMode(false);
                        penImage.addView(talkbackButton, new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                        setPenContentDescription((String) penImage.getTag(), penImage, penCount, penList.size(), true);
                        setPenContentDescription((String) penImage.getTag(), penImage.getChildAt(0), penCount, penList.size(), false);

                        // New buttons join mPenImages so later calls reuse them.
                        mPenImages.add(penImage);
                        mPenList.add(penList.get(i));
                        penCount++;
                    }
                }
            }

            // penTypeLayout goes back in first, so it is child 0 again and the cursor child 1.
            mPenTypeHorizontalScrollView.addView(penTypeLayout);
            mPenTypeHorizontalScrollView.addView(mPenFocusedCursor);

            penTypeViewGroup = ((RelativeLayout) (mPenTypeHorizontalScrollView.getChildAt(0)));

            for (int i = 0; i < penTypeViewGroup.getChildCount(); i++) {
                mPenTypeView.add(penTypeViewGroup.getChildAt(i));
            }

            // The number of selectable pens bounds clicks in penTypePerformClick and removals in
            // removePen.
            mNumberOfPenExist = mPenList.size();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    PEN_TYPE_SCROLL_VIEW_HEIGHT);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, PEN_TYPE_SCROLL_VIEW_HEIGHT);
            // The row fills the container's width and is centred in it.
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            penTypeLayout.setLayoutParams(layoutParams2);
            mPenTypeHorizontalScrollView.setLayoutParams(layoutParams);

            mPenFoundFlag = false;
            // penSelection should be called when the current pen is included.
            if ("".equals(mStartUpPreferencePenName) && mSettingInfo != null) {
                mStartUpPreferencePenName = mSettingInfo.name;
            }
            Log.d(TAG, "setPenList - preference name: " + mStartUpPreferencePenName);

            for (int count = 0; count < mPenTypeView.size(); count++) {
                if (mPenTypeView.get(count).getTag().toString().equals(mStartUpPreferencePenName)) {
                    mPenFoundFlag = true;
                    penSelection(mPenTypeView.get(count));
                } else {
                    mPenTypeView.get(count).setSelected(false);
                }
            }

            // When neither name has a button the first button is selected.
            if (!mPenFoundFlag) {
                mIsSetPenList = true;
                penSelection(mPenTypeView.get(0));
                mPenFoundFlag = true;
            }

            // The pending saved name applies to this call only.
            mStartUpPreferencePenName = "";

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        mIsSetPenList = false;

    }  //end of setPenList()

    private boolean mPenFoundFlag = true;
    private boolean mPenButtonExisted = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setPenImage(String penType, Drawable normal, Drawable press,
                            Drawable focus, Drawable selected) {
        // Finds the button whose tag equals penType; an unknown pen type changes nothing.
        for (int i = 0; i < mPenImages.size(); i++) {
            if (!mPenImages.get(i).getTag().toString().equals(penType)) {
                continue;
            }

            // If any of the four drawables is null, the plugin's own icons are restored instead.
            if (normal == null || press == null || focus == null || selected == null) {
                int penIndex = mPenPluginManager.getPenPluginIndexByPenName(penType);
                SpenPenPluginInfo penPluginInfo = mPenPluginInfoList.get(penIndex);
                String iconImage = penPluginInfo.getPluginInfo().iconImageUri;
                String selectImage = penPluginInfo.getPluginInfo().selectedIconImageUri;
                Drawable mDrawable = this.mDrawableImg.setDrawableSelectedFocusImg(iconImage, selectImage, selectImage, iconImage, PEN_BUTTON_WIDTH, PEN_BUTTON_UNSELECTED_HEIGHT);
                if (mSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                    mPenImages.get(i).setBackgroundDrawable(mDrawable);
                } else {
                    mPenImages.get(i).setBackground(mDrawable);
                }

                break;
            }

            isPenImageChanged = true;
            // StateListDrawable uses the first matching state set, so the normal drawable applies
            // only when the button is not pressed, selected or focused; a selected button shows
            // the press drawable.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed,
                    -android.R.attr.state_selected, -android.R.attr.state_focused},
                    normal);

            stateListDrawable.addState(
                    new int[]{android.R.attr.state_pressed}, press);

            stateListDrawable.addState(
                    new int[]{android.R.attr.state_focused}, focus);

            stateListDrawable.addState(
                    new int[]{android.R.attr.state_selected}, press);

            // If images are already loaded the drawable is applied now; otherwise it is stored and
            // applied on the next show by setVisibility.
            if (mImageLoader.mLoaded) {
                if (mSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                    mPenImages.get(i).setBackgroundDrawable(stateListDrawable);
                } else {
                    mPenImages.get(i).setBackground(stateListDrawable);
                }
            } else {
                PenDrawable mPenDrawable = new PenDrawable(stateListDrawable, penType);
                mPenImageStoreList.add(mPenDrawable);
            }
            break;
        }
    }

    /**
     * Set when a drawable is stored for later; setVisibility clears it after applying the stored
     * drawables.
     */
    private boolean isPenImageChanged = false;
    /**
     * Button group read from child 0 of the pen container; setPenList and removePen refresh it.
     */
    private RelativeLayout penTypeViewGroup;

    private void drawExpendImage(String penName) {
        // Makes sure a plugin is loaded: when penName's plugin object is missing, the plugin named
        // by mSettingInfo.name is loaded. Unknown names and a missing plugin list end early.
        if (mPenPluginManager == null || mPenPluginInfoList == null) {
            return;
        }

        int penPluginIndex = mPenPluginManager
                .getPenPluginIndexByPenName(penName);
        if (penPluginIndex == -1) {
            return;
        }
        if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
            if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
                return;
            }
        }
    }

    @SuppressWarnings("static-access")
    @Deprecated
    public int getViewMode() {
        // Deprecated; returns the last mode stored by setViewMode.
        return mViewMode;
    }

    @SuppressWarnings("static-access")
    @Deprecated
    public void setViewMode(int viewMode) {
        // VIEW_MODE_EXTENSION is stored as 0 (normal); any other value is stored as given, and
        // every value leads to the same layout below.
        if (viewMode == SpenSettingPenLayout.VIEW_MODE_EXTENSION) {
            viewMode = 0;
        }
        Log.d(TAG, "setViewMode: " + viewMode);
        // The panel body fades in over 150 ms; a null listener drops the close fade's listener.
        mTotalLayout.setAlpha(0.0f);
        mTotalLayout.animate().alpha(1.0f).setDuration(150).setListener(null);
        mViewMode = viewMode;
        // The flag is cleared while the title changes so those layout requests pass, then put
        // back.
        boolean tempRequestLayoutDisable = requestLayoutDisable;
        requestLayoutDisable = false;
        mTitleView.setText(mStringUtil.setString("pen_string_pen_settings"));
        findMinValue(mTitleView, mCloseButton, TOTAL_LAYOUT_WIDTH);
        // Both branches show the title, body and palette, ensure the current pen's plugin is
        // loaded and reset minHeight to the normal height.
        switch (mViewMode) {
            case VIEW_MODE_NORMAL:
                mTitleLayout.setVisibility(View.VISIBLE);
                mBodyLayout.setVisibility(View.VISIBLE);
                mColorPaletteView.setVisibility(View.VISIBLE);

                if (mSettingInfo != null) {
                    drawExpendImage(mSettingInfo.name);
                }
                minHeight = minHeightNormal;
                break;
            default:
                mTitleLayout.setVisibility(View.VISIBLE);
                mBodyLayout.setVisibility(View.VISIBLE);
                mColorPaletteView.setVisibility(View.VISIBLE);
                if (mSettingInfo != null) {
                    drawExpendImage(mSettingInfo.name);
                }

                minHeight = minHeightNormal;
                break;
        }
        requestLayoutDisable = tempRequestLayoutDisable;
        int realIndex = -1;
        for (realIndex = 0; realIndex < mPenTypeView.size(); realIndex++) {
            if (mPenTypeView.get(realIndex).isSelected()) {
                break;
            }
        }
    }

    private void penSelection(View selectedPen) {

        Log.d(TAG, "penSelection");
        // Nothing happens after close, when mSettingInfo is null.
        if (mSettingInfo == null) {
            return;
        }

        boolean mDataFound = false;
        // Scans the buttons for the selected view; at most one matches.
        for (int i = 0; i < mPenTypeView.size(); i++) {
            if (mPenTypeView.size() > i && (mPenTypeView.get(i) != null) &&
                    mPenTypeView.size() > i && selectedPen.equals(mPenTypeView.get(i))) {
                String selectedPenName = mPenTypeView.get(i).getTag().toString();
                // An Eraser name is only stored; no plugin, color or size is applied for it.
                if (selectedPenName.contains("Eraser")) {
                    mSettingInfo.name = selectedPenName;
                    break;
                }
                // The button tag is resolved to a plugin index, which can differ from the button
                // index.
                mPenNameIndex = mPenPluginManager
                        .getPenPluginIndexByPenName(selectedPenName);
                mSettingInfo.name = mPenPluginInfoList.get(mPenNameIndex).getPenName();
                // A plugin that cannot be loaded ends the work for this button.
                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                    mPenPluginManager.loadPenPlugin(mPenContext, mSettingInfo.name);
                    if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject() == null) {
                        continue;
                    }
                }
                // Saved data is used only the first time a pen is selected: with no saved list,
                // once the plugin is marked loaded below, or for an empty name, the plugin's live
                // color and size are read instead.
                if (mPenDataList == null
                        || mPenPluginInfoList.get(mPenNameIndex).isLoaded()
                        || mPenPluginInfoList.get(mPenNameIndex).getPenName().equals("")) {

                    mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex)
                            .getPenPluginObject().getColor();
                    // For Marker and Pencil2 names the color's alpha is forced and written back to
                    // the plugin.
                    if (modifyCurrentPenColor()) {
                        mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                                .setColor(mSettingInfo.color);
                    }
                    mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex)
                            .getPenPluginObject().getSize();

                    if (null != mPenSizeLevelList.get(mSettingInfo.name)) {
                        mSettingInfo.sizeLevel
                                = mPenSizeLevelList.get(mSettingInfo.name);
                    }

                    if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                            .getPenAttribute(4)) {
                        mSettingInfo.advancedSetting
                                = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                                .getAdvancedSetting();
                    } else {
                        mSettingInfo.advancedSetting = "";
                    }

                } else {
                    // Otherwise the saved entry with the same name supplies color, curve flag,
                    // size, level and advanced setting.
                    mDataFound = false;
                    for (int mdataCount = 0; mdataCount < mPenDataList.size(); mdataCount++) {
                        if (!mSettingInfo.name.equals(mPenDataList.get(mdataCount).name)) {
                            continue;
                        }
                        mSettingInfo.color = mPenDataList.get(mdataCount).color;
                        modifyCurrentPenColor();
                        mSettingInfo.isCurvable = mPenDataList.get(mdataCount).isCurvable;
                        mSettingInfo.size = mPenDataList.get(mdataCount).size;
                        mSettingInfo.sizeLevel = mPenDataList.get(mdataCount).sizeLevel;
                        mSettingInfo.advancedSetting = mPenDataList.get(mdataCount).advancedSetting;
                        mDataFound = true;
                        break;
                    }

                    // Without a saved entry the plugin's live values are used, as in the first
                    // branch.
                    if (!mDataFound) {
                        mSettingInfo.color = mPenPluginInfoList.get(mPenNameIndex)
                                .getPenPluginObject().getColor();
                        if (modifyCurrentPenColor()) {
                            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                                    .setColor(mSettingInfo.color);
                        }
                        mSettingInfo.size = mPenPluginInfoList.get(mPenNameIndex)
                                .getPenPluginObject().getSize();

                        if (null != mPenSizeLevelList.get(mSettingInfo.name)) {
                            mSettingInfo.sizeLevel
                                    = mPenSizeLevelList.get(mSettingInfo.name);
                        }
                        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                                .getPenAttribute(4)) {
                            mSettingInfo.advancedSetting
                                    = mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                                    .getAdvancedSetting();
                        } else {
                            mSettingInfo.advancedSetting = "";
                        }
                    }
                }

                // setPenSize snaps the size and level to one of five steps before they are pushed
                // to the plugin.
                setPenSize(mSettingInfo);

                // Marks the pen as loaded, so later selections read its live values instead of
                // saved data.
                if (!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
                    mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
                }
                // The plugin receives the size, the canvas size as both screen dimensions, and the
                // color.
                mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject()
                        .setSize(mSettingInfo.size);
                mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject()
                        .setScreenResolution(mCanvasSize, mCanvasSize);
                mPenPluginInfoList.get(mPenNameIndex)
                        .getPenPluginObject()
                        .setColor(mSettingInfo.color);

                mPenSizeLevelList.put(mSettingInfo.name, mSettingInfo.sizeLevel);
                // Only pens reporting attribute 4 receive the advanced setting.
                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                        .getPenAttribute(4)) {
                    mPenPluginInfoList.get(mPenNameIndex)
                            .getPenPluginObject()
                            .setAdvancedSetting(mSettingInfo.advancedSetting);
                }

                if (mSettingViewPenInterface != null) {
                    mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
                }

                // For pens reporting attribute 1 the alpha byte is kept for later palette and
                // picker colors.
                if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                        .getPenAttribute(1)) {
                    mPenAlpha = mSettingInfo.color >> 24 & 0xFF;
                }

                // The palette switches to its alternate color set only for the alternate fountain
                // pen name, then shows the current color, and the size view shows the new
                // settings.
                if (mSettingInfo.name
                        .equals(FOUNTAIN_MONTBLANC_PEN_NAME)) {
                    mColorPaletteView.setMontblancColorPalette(true);
                } else {
                    mColorPaletteView.setMontblancColorPalette(false);
                }
                mColorPaletteView.setColor(mSettingInfo.color);
                mSizeView.setPenInfo(mSettingInfo);
            }
        }
        // The button highlight and plugin loading run even when no button matched.
        drawSelectedImage(selectedPen);
        drawExpendImage(mSettingInfo.name);
    }

    private void initPenPlugin(Context context) {
        // Wraps the plugin manager and caches the pen count and plugin list used throughout the
        // panel.
        mPenPluginManager = new SpenPenPluginManager(mPluginManager);

        mPenPluginCount = mPenPluginManager.getPenCount();
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    public void setCanvasView(SpenSettingViewInterface canvasView) {
        Log.d(TAG, "setCanvasView");

        // A null canvas is ignored; any other canvas must also implement
        // SpenSettingViewPenInterface because it is cast to it.
        if (canvasView == null) {
            return;
        }

        ((SpenSettingViewPenInterface) canvasView).setBackgroundColorChangeListener(this, new SpenSettingViewPenInterface.SpenBackgroundColorChangeListener() {
            @Override
            public void onChanged(boolean clearMode) {
                try {
                    // When the canvas reports a non-clear background, the magic pen button is
                    // removed and mBgTransparent is set, which keeps loadPreferences from
                    // selecting that pen.
                    if (!clearMode) {
                        int removePenindex = getPenNameIndex("com.samsung.android.sdk.pen.pen.preload.MagicPen");
                        removePen(removePenindex);
                        mBgTransparent = true;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // On the first canvas the interfaces are stored and the canvas size is measured again from
        // the display.
        if (mSettingViewInterface == null) {
            mSettingViewInterface = canvasView;
            mSettingViewPenInterface = (SpenSettingViewPenInterface) canvasView;

            if (displayMetrics != null) {
                Point screen = new Point();

                display.getRealSize(screen);
                if (screen.x < screen.y) {
                    mCanvasSize = screen.x;
                } else {
                    mCanvasSize = screen.y;
                }

                if ((mCanvasSize == 0) || (mCanvasSize == SCREEN_WIDTH_WQHD_TB)
                        || (mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL)) {
                    mCanvasSize = SCREEN_WIDTH_WQHD;
                }
            }
        } else {
            // A later canvas replaces the first and receives the current settings at once.
            mSettingViewInterface = canvasView;
            mSettingViewPenInterface = (SpenSettingViewPenInterface) canvasView;

            if (mSettingInfo != null) {
                modifyCurrentPenColor();
                mSettingViewPenInterface.setPenSettingInfo(
                        mSettingInfo);
            }
        }

        // Saved preferences are loaded unless setPenInfoList supplied data earlier.
        if (false == mIsUserDataSet) {
            this.loadPreferences();
        } else {
            Log.d(TAG, "user data is set - not loadPreferences");
        }

        // The canvas ends up with mSettingInfo after the Marker and Pencil2 alpha has been forced.
        if (mSettingViewPenInterface != null && mSettingInfo != null) {
            modifyCurrentPenColor();
            mSettingViewPenInterface.setPenSettingInfo(
                    mSettingInfo);
        }
    }

    public SpenSettingPenInfo getInfo() {
        // Returns the panel's own object, not a copy, so a caller's changes to it reach the
        // panel's state directly.
        return mSettingInfo;
    }

    public void setInfo(SpenSettingPenInfo settingInfo) {

        // A null info or name throws; with no plugins, or no button for the name, the call does
        // nothing.
        if (settingInfo == null || settingInfo.name == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'settingInfo' is null.");
        }

        if (mPenPluginInfoList == null || mPenPluginInfoList.size() == 0) {
            return;
        }

        if (getPenNameIndex(settingInfo.name) == -1) {
            Log.d(TAG, "Not supported in PenSetting. (name= " + settingInfo.name + ")");
            return;
        }

        // A fully transparent color is replaced: Marker and MagicPen names keep their RGB with
        // alpha 1, other pens become opaque black.
        if (((settingInfo.color >> 24) & 0xFF) == 0x00) {
            if ("com.samsung.android.sdk.pen.pen.preload.Marker".equals(settingInfo.name) ||
                    "com.samsung.android.sdk.pen.pen.preload.MagicPen".equals(settingInfo.name)) {
                settingInfo.color = Color.argb(1,
                        Color.red(settingInfo.color),
                        Color.green(settingInfo.color),
                        Color.blue(settingInfo.color));
            } else {
                settingInfo.color = Color.rgb(0, 0, 0);
            }
        }

        // Marker names get alpha 76 and Pencil2 names alpha 160. Example: 0xFF112233 on a Pencil2
        // becomes 0xA0112233.
        if (settingInfo.name.contains("Marker")) {
            settingInfo.color = 76 << 24 & 0xFF000000 | (settingInfo.color & 0x00FFFFFF);
        } else if (settingInfo.name.contains("Pencil2")) {
            settingInfo.color = 160 << 24 & 0xFF000000 | (settingInfo.color & 0x00FFFFFF);
        }

        int penIndex = mPenPluginManager.getPenPluginIndexByPenName(settingInfo.name);

        // Brush, when it is not a selectable pen, is replaced by the fountain pen, and so are the
        // two alternate fountain and calligraphy names; the caller's info.name is rewritten in
        // place.
        if (penIndex ==
                mPenPluginManager.getPenPluginIndexByPenName(BRUSH_PEN_NAME)
                && !mPenList.contains(BRUSH_PEN_NAME)) {

            penIndex = mPenPluginManager.getPenPluginIndexByPenName(FOUNTAIN_PEN_NAME);
            if (mPenPluginInfoList != null) {
                settingInfo.name = mPenPluginInfoList.get(penIndex).getPenName();
            }
        }

        if (FOUNTAIN_MONTBLANC_PEN_NAME.equals(settingInfo.name)
                || OBLIQUE_MONBLANCE_PEN_NAME.equals(settingInfo.name)) {
            penIndex = mPenPluginManager.getPenPluginIndexByPenName(FOUNTAIN_PEN_NAME);
            if (mPenPluginInfoList != null) {
                settingInfo.name = mPenPluginInfoList.get(penIndex).getPenName();
            }
        }

        // A name the plugin manager cannot resolve throws IllegalArgumentException.
        if (penIndex < 0 || mSettingInfo == null || mPenPluginInfoList == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'SettingPenInfo.name' is incorrect.");
        }

        mSettingInfo.color = settingInfo.color;
        mSettingInfo.isCurvable = settingInfo.isCurvable;
        mSettingInfo.name = settingInfo.name;
        mSettingInfo.advancedSetting = settingInfo.advancedSetting;

        mPenNameIndex = penIndex;

        // If the plugin cannot be loaded, the color and name have been stored but nothing further
        // is applied.
        if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, settingInfo.name);
            if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
                return;
            }
        }

        // setPenSize snaps the caller's size and level in place; the snapped values become the
        // panel's size.
        setPenSize(settingInfo);

        mSettingInfo.size = settingInfo.size;
        mSettingInfo.sizeLevel = settingInfo.sizeLevel;

        Log.d(TAG, "setInfo: name:" + settingInfo.name + " color:" + settingInfo.color +
                " size:" + settingInfo.size + " sizeLevel:" + settingInfo.sizeLevel);

        // The plugin receives the size, the canvas size as both screen dimensions, and the color.
        mPenPluginInfoList.get(mPenNameIndex)
                .getPenPluginObject()
                .setSize(mSettingInfo.size);
        mPenPluginInfoList.get(mPenNameIndex)
                .getPenPluginObject()
                .setScreenResolution(mCanvasSize, mCanvasSize);
        mPenPluginInfoList.get(mPenNameIndex)
                .getPenPluginObject()
                .setColor(mSettingInfo.color);

        mPenSizeLevelList.put(mSettingInfo.name, mSettingInfo.sizeLevel);
        Log.d(TAG, "name=" + mSettingInfo.name + " sizeLevel=" + mSettingInfo.sizeLevel + " size=" + mSettingInfo.size);

        // For pens reporting attribute 1 the alpha byte is taken from the color, except that
        // Marker and Pencil2 names use their fixed 76 and 160.
        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                .getPenAttribute(1)) {
            mPenAlpha = settingInfo.color >> 24 & 0xFF;

            if (mSettingInfo.name.contains("Marker")) {
                mPenAlpha = 76;
            } else if (mSettingInfo.name.contains("Pencil2")) {
                mPenAlpha = 160;
            }

            if (mSettingViewPenInterface != null) {
                modifyCurrentPenColor();
                mSettingViewPenInterface.setPenSettingInfo(
                        mSettingInfo);
            }
        }

        if (mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject()
                .getPenAttribute(4)) {
            mPenPluginInfoList.get(mPenNameIndex)
                    .getPenPluginObject()
                    .setAdvancedSetting(mSettingInfo.advancedSetting);
        }

        if (!mPenPluginInfoList.get(mPenNameIndex).isLoaded()) {
            mPenPluginInfoList.get(mPenNameIndex).setLoaded(true);
        }

        // All buttons are cleared before the matching one is highlighted; a name without a button
        // highlights the first.
        for (int i = 0; i < mPenPluginCount; i++) {
            if ((mPenTypeView.size() > i) &&
                    (mPenTypeView.get(i) != null)) {
                mPenTypeView.get(i).setSelected(false);
            }
        }

        int penTypeViewIndex = getPenNameIndex(mSettingInfo.name);

        if (penTypeViewIndex >= mPenTypeView.size() || penTypeViewIndex < 0) {
            if (mPenTypeView.size() >= 0) {
                penTypeViewIndex = 0;
                drawSelectedImage(mPenTypeView.get(penTypeViewIndex));
            }
        } else {
            drawSelectedImage(mPenTypeView.get(penTypeViewIndex));
        }

        // The palette shows the caller's color and the size view shows the panel's settings.
        mColorPaletteView.setColor(settingInfo.color);
        mSizeView.setPenInfo(mSettingInfo);

        // While the panel is hidden the canvas receives a separate copy of the settings.
        if (mSettingViewPenInterface != null && getVisibility() != View.VISIBLE) {
            SpenSettingPenInfo info = new SpenSettingPenInfo();
            if (info != null) {
                modifyCurrentPenColor();
                info.color = mSettingInfo.color;
                info.isCurvable = mSettingInfo.isCurvable;
                info.name = mSettingInfo.name;
                info.size = mSettingInfo.size;
                info.sizeLevel = mSettingInfo.sizeLevel;
                info.advancedSetting = mSettingInfo.advancedSetting;
                Log.d(TAG, "setInfo canvas: " + info.name);
                mSettingViewPenInterface.setPenSettingInfo(info);
            }
        }

        // The eyedropper swatch shows the new color fully opaque, then the plugin is confirmed
        // loaded.
        if (mColorSpoidSetting != null) {
            mColorSpoidSetting.setColorSpoidColor(mSettingInfo.color | 0xFF000000);
        }
        drawExpendImage(mSettingInfo.name);
    }

    public void setInfo(SpenSettingPenInfo settingInfo, int level) {
        // Converts a UX level from 1 to 5 into a size level, then applies the info. Example: level
        // 3 gives 50 for most pens and 24 for names containing InkPen; other levels give 0, which
        // setPenSize derives from the size.
        Log.d(TAG, "setInfo - level = " + level);
        settingInfo.sizeLevel = getPenSizeLevelByUXLevel(settingInfo.name, level);
        setInfo(settingInfo);
    }

    public int getPenSizeLevel() {
        // Without a size view, for example after close, level 1 is reported.
        if (mSizeView == null) {
            return 1;
        }

        return mSizeView.getPenSizeLevel();
    }

    private void drawSelectedImage(View selectedPen) {
        // Raises the selected button to the selected Y and lowers every other one, shifting its
        // hover popup by the difference between the two Y values.
        int chineseIndex;
        for (int pencount = 0; pencount < mPenTypeView.size(); pencount++) {
            if (mPenTypeView.get(pencount)
                    .equals(selectedPen)) {

                // A Beautify tag highlights the ChineseBrush button instead, if that button
                // exists, while the Beautify button itself is raised.
                if (BEAUTIFY_PEN_NAME.equals(selectedPen.getTag())) {
                    chineseIndex = getPenNameIndex(CHINESE_PEN_NAME);
                    if (chineseIndex >= 0
                            && chineseIndex < mPenTypeView.size()) {
                        mPenTypeView.get(chineseIndex).setSelected(true);
                        mPenTypeView.get(pencount).setY(PEN_TYPE_BUTTON_SELECTED_Y);
                        SpenUtilHover
                                .setPopupPosOffset(
                                        ((RelativeLayout) mPenTypeView.get(pencount)).getChildAt(0),
                                        0, 0);
                    }
                } else {
                    selectedPen.setSelected(true);
                    mPenTypeView.get(pencount).setY(PEN_TYPE_BUTTON_SELECTED_Y);
                    SpenUtilHover.setPopupPosOffset(((RelativeLayout) mPenTypeView.get(pencount)).getChildAt(0),
                            0, 0);
                }

                // The focus cursor follows the selected button's left edge minus the row padding
                // and its Y.
                LayoutParams mFocusPenParams = (LayoutParams) mPenFocusedCursor.getLayoutParams();
                mFocusPenParams.leftMargin = selectedPen.getLeft() - PEN_TYPE_LAYOUT_PADDING;
                mPenFocusedCursor.setY(selectedPen.getY());
                mPenFocusedCursor.setLayoutParams(mFocusPenParams);
                Log.d(TAG, "penSelection -selected pen: " + selectedPen.getTag());
            } else {
                mPenTypeView.get(pencount).setSelected(false);
                mPenTypeView.get(pencount).setY(PEN_TYPE_BUTTON_UNSELECTED_Y);
                SpenUtilHover.setPopupPosOffset(((RelativeLayout) mPenTypeView.get(pencount)).getChildAt(0), 0, PEN_TYPE_BUTTON_SELECTED_Y - PEN_TYPE_BUTTON_UNSELECTED_Y);
            }
        }
    }

    public void setPenInfoList(List<SpenSettingPenInfo> list) {
        // Replaces the saved data list with the caller's and snaps each entry's size and level in
        // place; setCanvasView then skips loading preferences.
        if (list == null) {
            return;
        }

        mPenDataList = list;
        mIsUserDataSet = true;
        for (int i = 0; i < mPenDataList.size(); i++) {
            setPenSize(mPenDataList.get(i));

            Log.i(TAG, "setPenInfoList - Pendata --- name: " + mPenDataList.get(i).name +
                    ", color: " + String.format("#%08X", (0xFFFFFFFF & mPenDataList.get(i).color)) +
                    ", size: " + mPenDataList.get(i).size);
        }
    }

    /**
     * Number of selectable pen buttons; clicks and removals at or beyond it are ignored.
     */
    int mNumberOfPenExist = MAX_NUMBER_OF_PEN_WITHOUT_SCROLL;

    public void removePen(int penIndex) {
        // Invalid indexes, a missing container and removing the last remaining pen are all
        // ignored.
        if (penIndex < 0) {
            return;
        }

        if (mPenTypeView == null) {
            return;
        }

        if (mPenTypeView.size() <= penIndex) {
            return;
        }

        String removedPenName = mPenTypeView.get(penIndex).getTag().toString();

        if (mNumberOfPenExist <= 1 || mPenTypeHorizontalScrollView == null) {
            return;
        }

        if (penIndex >= mNumberOfPenExist) {
            return;
        }

        View v;
        mNumberOfPenExist--;
        penTypeViewGroup = ((RelativeLayout) (mPenTypeHorizontalScrollView.getChildAt(0)));
        // When the first button is removed, the next one is made to align to the parent's left
        // before the removal.
        if (penIndex != 0) {
            penTypeViewGroup.removeViewAt(penIndex);
        } else {
            RelativeLayout.LayoutParams relativeParams
                    = new RelativeLayout.LayoutParams(PEN_TYPE_BUTTON_WIDTH, PEN_BUTTON_UNSELECTED_HEIGHT);

            v = penTypeViewGroup.getChildAt(penIndex + 1);
            relativeParams.addRule(ALIGN_PARENT_LEFT);
            v.setLayoutParams(relativeParams);
            penTypeViewGroup.removeViewAt(penIndex);
        }

        // The removed button is dropped from mPenTypeView by tag.
        for (int i = 0; i < mPenTypeView.size(); i++) {
            if (removedPenName.equals(mPenTypeView.get(i).getTag())) {
                mPenTypeView.remove(i);
                break;
            }
        }

        // The gap is recomputed for the remaining count. Example: total 360, side padding 12,
        // button width 40 and five pens give (360 - 24 - 200) / 4 = 34.
        int max = mNumberOfPenExist > MAX_NUMBER_OF_PEN_WITHOUT_SCROLL
                ? MAX_NUMBER_OF_PEN_WITHOUT_SCROLL : mNumberOfPenExist;
        float temp = (float) (this.TOTAL_LAYOUT_WIDTH_INTEGER
                - this.PEN_TYPE_SCROLL_VIEW_SIDE_PADDING_INTEGER * 2
                - this.PEN_BUTTON_WIDTH * max) / (max - 1);

        int penTypeButtonLeftMargin = this.mDrawableImg.getIntValueAppliedDensity(temp);

        // Every remaining button after the first sits right of its predecessor with that gap as
        // its left margin.
        for (int i = 1; i < mNumberOfPenExist; i++) {
            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) penTypeViewGroup
                    .getChildAt(i).getLayoutParams();
            relativeParams.leftMargin = penTypeButtonLeftMargin;
            relativeParams.addRule(RIGHT_OF, penTypeViewGroup.getChildAt(i - 1).getId());
            penTypeViewGroup.getChildAt(i).setLayoutParams(relativeParams);
        }

        if (mSettingInfo != null) {
            // If the current pen was removed and more than one button remains, the first button is
            // selected.
            if (removedPenName.equals(mSettingInfo.name) && penTypeViewGroup.getChildCount() > 1) {
                penSelection(penTypeViewGroup.getChildAt(0));
            }
        }
    }

    public void setGSIMLoggingListener(GSIMLoggingListener listener) {
        // A null listener is ignored, so these setters cannot clear a listener once set.
        if (listener != null) {
            mGSIMLoggingListener = listener;
        }
    }

    public void setVisibilityChangedListener(ViewListener listener) {
        if (listener != null) {
            mVisibilityListener = listener;
        }
    }

    public void setPenSpuitVisibilityChangedListener(SpenPenSpuitViewListener listener) {
        if (listener != null) {
            mSpuitVisibilityListener = listener;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setVisibility(int visibility) {
        Log.d(TAG, "setVisibility: " + visibility);
        try {
            // The first time the panel becomes visible, images are loaded and any drawables stored
            // by setPenImage are applied to their buttons by tag.
            if (visibility == View.VISIBLE && !mImageLoader.mLoaded) {
                mImageLoader.loadImage();
                if (isPenImageChanged) {
                    for (int i = 0; i < mPenImages.size(); i++) {
                        for (int j = 0; j < mPenImageStoreList.size(); j++) {
                            if (mPenImages.get(i).getTag()
                                    .equals(mPenImageStoreList.get(j).getName())) {
                                if (mSdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                                    mPenImages.get(i)
                                            .setBackgroundDrawable(mPenImageStoreList.get(j).getImageDrawable());
                                } else {
                                    mPenImages.get(i)
                                            .setBackground(mPenImageStoreList.get(j).getImageDrawable());
                                }
                            }
                        }
                    }
                    isPenImageChanged = false;
                }
            }
            // The close button's visibility follows the panel's.
            if (mCloseButton != null) {
                mCloseButton.setVisibility(visibility);
            }

            // Any visibility change while the eyedropper is on screen hides it, restores the saved
            // canvas tool actions and reports GONE.
            if (mColorSpoidSetting != null && mColorSpoidSetting.mSpoidSettings.isShown()) {
                mColorSpoidSetting.hide();
                mColorSpoidSettingShown = false;
                if (mSettingViewInterface != null) {
                    // restore the saved pen (2), finger (1) and mouse (3) actions
                    mSettingViewInterface.setToolTypeAction(2,
                            mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1,
                            mPreCanvasFingerAction);
                    mSettingViewInterface.setToolTypeAction(3,
                            mPreCanvasMouseAction);
                }

                if (mSpuitVisibilityListener != null) {
                    mSpuitVisibilityListener.onVisibilityChanged(View.GONE);
                }
            }

            // Any NullPointerException, for example after close, is printed and the change is
            // dropped.
            super.setVisibility(visibility);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setFullscreenModeEnabled(boolean enable) {
        // Passed to each picker popup that showDialog creates afterwards.
        mFullscreenModeEnabled = enable;
    }

    /**
     * Does nothing.
     */
    protected void onScroll(MotionEvent event) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {
            // Size changes while hidden are ignored.
            if (this.getVisibility() != View.VISIBLE) {
                return;
            }

            // After a rotation seen by the canvas listener, the size change is replayed once with
            // the movable rect's height; the flag is cleared first, so the replay takes the normal
            // path.
            if (mIsRotated2) {
                mIsRotated2 = false;
                onSizeChanged(w, (int) this.mMovableRect.height(), oldw, oldh);
                this.requestLayout();
                return;
            }

            // The flag is cleared and a layout pass is posted so it runs after the current size
            // change completes.
            requestLayoutDisable = false;

            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SpenSettingPenLayout.this.requestLayout();
                }
            });

            super.onSizeChanged(w, h, oldw, oldh);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int visibility;

            // Layouts that leave the canvas bounds unchanged are ignored.
            if (left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom)
                return;

            try {
                // The previous movable rect is kept before the new one is measured.
                mOldMovableRect.set(mMovableRect);

                mMovableRect.set(getMovableRect());

                visibility = SpenSettingPenLayout.this.getVisibility();

                // While hidden, a pending rotation is only moved into mIsRotated2 for the next
                // onSizeChanged.
                if (visibility == GONE) {
                    if (mIsRotated) {
                        mIsRotated = false;
                        mIsRotated2 = true;
                    }
                    return;
                }

                if (!mIsRotated && mIsRotated2) {
                    mIsRotated2 = false;
                }

                // While visible after a rotation, the last setPosition is clamped again if it lies
                // within the one-second window, and the new rect becomes the old one.
                if (mIsRotated) {
                    if (!mNeedRotateWhenSetPosition) {
                        setPosition(mLastSetPosition[0], mLastSetPosition[1]);
                    }

                    mIsRotated = false;
                    mIsRotated2 = true;

                    mOldMovableRect.set(getMovableRect());
                }

                // A layout pass is posted so it runs after the canvas layout finishes.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SpenSettingPenLayout.this.requestLayout();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
    };

    private void showDialog() {
        // Nothing opens after close or while a popup is already showing.
        if (mSettingInfo == null) {
            return;
        }

        if (mColorPickerPopup != null && mColorPickerPopup.isShowing()) {
            return;
        }

        // The popup starts at the current pen color, with orientation (when set) and fullscreen
        // mode applied before it is shown on the canvas.
        mColorPickerPopup = new SpenColorPickerPopup(
                this.mCanvasLayout.getContext(),
                mSettingInfo.color
        );
        mColorPickerPopup.setColorPickerChangeListener(mColorPickerChangedListener);
        mColorPickerPopup.setColorPickerListener(mColorPickerListener);
        if (mCurrentOrientation != -1) {
            mColorPickerPopup.setOrientationMode(mCurrentOrientation);
        }

        mColorPickerPopup.setFullscreenModeEnabled(mFullscreenModeEnabled);
        mColorPickerPopup.show(this.mCanvasLayout);
    }

    SpenColorPickerPopup.ColorPickerChangedListener mColorPickerChangedListener
            = new SpenColorPickerPopup.ColorPickerChangedListener() {
        @Override
        public void onColorChanged(int color) {

            // Ignores the color without a canvas, for unknown or unloaded pens and for the magic
            // pen.
            if (mSettingViewPenInterface == null) {
                return;
            }

            int penPluginIndex = mPenPluginManager.getPenPluginIndexByPenName(mSettingInfo.name);

            if (penPluginIndex == -1) {
                return;
            }

            if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
                return;
            }

            int penMagicPlugInIndex = mPenPluginManager.getPenPluginIndexByPenName(MAGIC_PEN_NAME);

            if (penPluginIndex == penMagicPlugInIndex) {
                return;
            }

            SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();

            if (info == null) {
                return;
            }

            // The canvas color before the change decides whether the palette marks its picker
            // slot.
            int mPreviousColor = info.color;

            // The same alpha rules as the palette listener apply: 76 for Marker names, 160 for
            // Pencil2 names, mPenAlpha for other attribute-1 pens, and the raw color otherwise.
            if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().getPenAttribute(1)) {
                if (mSettingInfo.name.contains("Marker")) {
                    info.color = 76 << 24 & 0xFF000000 | color & 0x00FFFFFF;
                } else if (mSettingInfo.name.contains("Pencil2")) {
                    info.color = 160 << 24 & 0xFF000000 | color & 0x00FFFFFF;
                } else {
                    info.color = mPenAlpha << 24 & 0xFF000000 | color & 0x00FFFFFF;
                }
            } else {
                info.color = color;
            }

            // The new color goes into mSettingInfo, the plugin at mPenNameIndex, the size preview
            // and the palette.
            mSettingInfo.color = info.color;

            mPenPluginInfoList.get(mPenNameIndex).getPenPluginObject().setColor(info.color);
            mSizeView.setPenInfo(info);
            mColorPaletteView.setColor(info.color);
            // The palette's picker slot is marked selected only when the color actually changed.
            if (info.color != mPreviousColor) {
                mColorPaletteView.setColorPickerSelected();
            }
            mSettingViewPenInterface.setPenSettingInfo(mSettingInfo);
        }
    };

    SpenColorPickerPopup.ColorPickerListener mColorPickerListener
            = new SpenColorPickerPopup.ColorPickerListener() {
        @Override
        public void onColorPickerUsage(int count) {
        }

        @Override
        public void onRecentColorSelected() {

        }

        @Override
        public void onColorPickerSpuit() {
            // The panel is hidden before the eyedropper opens; setVisibility hides an open
            // eyedropper, so the reverse order would close it again at once.
            setVisibility(GONE);
            showColorSpoid();
        }

        @Override
        public void onColorCirclePressed() {

        }

        @Override
        public void onColorSeekBarPressed() {

        }
    };

    public void showColorSpoid() {
        Log.d(TAG, "showColorSpoid");
        // Requires a canvas from setCanvasView. The pen (2), finger (1) and mouse (3) actions are
        // saved before each is switched to action 5, so closing the eyedropper can restore them.
        if (mColorSpoidSetting != null) {
            // save the pen (2), finger (1) and mouse (3) actions, then switch them to action 5
            mPreCanvasPenAction = mSettingViewInterface
                    .getToolTypeAction(2);
            mPreCanvasFingerAction = mSettingViewInterface
                    .getToolTypeAction(1);
            mPreCanvasMouseAction = mSettingViewInterface
                    .getToolTypeAction(3);
            mColorSpoidSetting.show();
            mColorSpoidSettingShown = true;
            mSettingViewInterface.setToolTypeAction(2, 5);
            mSettingViewInterface.setToolTypeAction(1, 5);
            mSettingViewInterface.setToolTypeAction(3, 5);
            if (mSpuitVisibilityListener != null) {
                mSpuitVisibilityListener.onVisibilityChanged(View.VISIBLE);
            }
        }
    }

    public void hideColorSpoid() {
        Log.d(TAG, "hideColorSpoid");
        // Restores the saved tool actions and pushes mSettingInfo's color to the canvas, but only
        // when the color is non-zero and a canvas is set; the overlay is hidden in either case.
        if (mColorSpoidSetting.getColorSpoidSettingVisible() == View.VISIBLE) {
            if (mSettingInfo != null && mSettingInfo.color != 0x00 && mSettingViewInterface != null
                    && mSettingViewPenInterface != null) {
                mSettingViewInterface.setToolTypeAction(2,
                        mPreCanvasPenAction);
                mSettingViewInterface.setToolTypeAction(1,
                        mPreCanvasFingerAction);
                mSettingViewInterface.setToolTypeAction(3,
                        mPreCanvasMouseAction);
                SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();
                info.color = mSettingInfo.color;
                mSettingViewPenInterface.setPenSettingInfo(info);
            }
            mColorSpoidSetting.hide();
            mColorSpoidSettingShown = false;
            if (mSpuitVisibilityListener != null) {
                mSpuitVisibilityListener.onVisibilityChanged(View.GONE);
            }
        }
    }

    public int getColorPickerColor() {
        // Returns -1 when no popup has been created.
        int color = -1;

        if (mColorPickerPopup != null) {
            color = mColorPickerPopup.getCurrentColor();
        }

        return color;
    }

    public void setColorPickerColor(int color) {
        // Without a popup the color is dropped.
        if (mColorPickerPopup != null) {
            mColorPickerPopup.setCurrentColor(color);
        }
    }

    public boolean isColorSpoidVisible() {
        return mColorSpoidSettingShown;
    }

    public void showColorPickerPopup() {
        showDialog();
    }

    public boolean isColorPickerPopupVisible() {
        if (mColorPickerPopup != null && mColorPickerPopup.isShowing()) {
            return true;
        }

        return false;
    }

    private boolean isScrollable(HorizontalScrollView horizontalScrollView) {
        // A row scrolls when its first child plus the horizontal padding is wider than the scroll
        // view. Example: width 360, child 500, no padding gives true; without a child the answer
        // is false.
        View child = horizontalScrollView.getChildAt(0);
        if (child != null) {
            int childWidth = child.getWidth();
            return horizontalScrollView.getWidth() < (childWidth + horizontalScrollView.getPaddingLeft() + horizontalScrollView.getPaddingRight());
        }
        return false;
    }

    private final View.OnClickListener mExitButtonListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Same handling as hideColorSpoid, triggered by the overlay's exit button.
            if (mColorSpoidSetting.getColorSpoidSettingVisible() == View.VISIBLE) {
                if (mSettingInfo != null && mSettingInfo.color != 0x00 && mSettingViewInterface != null
                        && mSettingViewPenInterface != null) {
                    mSettingViewInterface.setToolTypeAction(2,
                            mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1,
                            mPreCanvasFingerAction);
                    mSettingViewInterface.setToolTypeAction(3,
                            mPreCanvasMouseAction);
                    SpenSettingPenInfo info = mSettingViewPenInterface.getPenSettingInfo();
                    info.color = mSettingInfo.color;
                    mSettingViewPenInterface.setPenSettingInfo(info);
                }
                mColorSpoidSetting.hide();
                mColorSpoidSettingShown = false;
                if (mSpuitVisibilityListener != null) {
                    mSpuitVisibilityListener.onVisibilityChanged(View.GONE);
                }
            }
        }
    };

    /**
     * setViewMode stores VIEW_MODE_EXTENSION as VIEW_MODE_NORMAL; VIEW_MODE_FAVORITE takes the
     * default branch, which lays out the same views.
     */
    @Deprecated
    public static final int VIEW_MODE_NORMAL = 0;

    @Deprecated
    public static final int VIEW_MODE_EXTENSION = 2;

    @Deprecated
    public static final int VIEW_MODE_FAVORITE = 12;

    /**
     * Fractions of the pixel range for the five size steps; names containing InkPen use the uneven
     * table, all other pens the even one.
     */
    private static final float[] mInkSizeRatio = { 0.0f, 0.09f, 0.24f, 0.53f, 1.0f };
    private static final float[] mPenSizeRatio = { 0.0f, 0.25f, 0.5f, 0.75f, 1.0f };

    private int getPenSizeLevelByUXLevel(String penName, int uxLevel) {
        // Maps UX levels 1 to 5 onto the size-level steps setPenSize produces: 1, 25, 50, 75, 100
        // for most pens and 1, 9, 24, 53, 100 for names containing InkPen; any other level gives
        // 0.
        int sizeLevel = 0;
        if (!penName.contains("InkPen")) {
            switch (uxLevel) {
                case 1:
                    sizeLevel = 1;
                    break;
                case 2:
                    sizeLevel = 25;
                    break;
                case 3:
                    sizeLevel = 50;
                    break;
                case 4:
                    sizeLevel = 75;
                    break;
                case 5:
                    sizeLevel =  100;
                    break;
                default:
                    sizeLevel = 0;
                    break;
            }
        } else {
            switch (uxLevel) {
                case 1:
                    sizeLevel = 1;
                    break;
                case 2:
                    sizeLevel = 9;
                    break;
                case 3:
                    sizeLevel = 24;
                    break;
                case 4:
                    sizeLevel = 53;
                    break;
                case 5:
                    sizeLevel = 100;
                    break;
                default:
                    sizeLevel = 0;
                    break;
            }
        }
        return sizeLevel;
    }

    private void setPenSize(SpenSettingPenInfo info) {
        // A level outside 0 to 100 is reset to 0 so it is derived from the size below.
        if (info.sizeLevel < 0 || info.sizeLevel > 100) {
            info.sizeLevel = 0;
        }

        // Loads the pen's plugin if needed, then turns its min and max settings into pixel sizes.
        int penIndex = mPenPluginManager
                .getPenPluginIndexByPenName(info.name);

        if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mPenContext, info.name);
        }

        float min = mPenPluginInfoList.get(penIndex).getPenPluginObject()
                .getMinSettingValue();
        float max = mPenPluginInfoList.get(penIndex).getPenPluginObject()
                .getMaxSettingValue();

        int minValue = Math.round(min * mCanvasSize / SCREEN_UNIT);
        int maxValue = Math.round(max * mCanvasSize / SCREEN_UNIT);

        // Level 0 is derived from the size as a percentage of the range. Example: min 4, max 72
        // and size 40 give round(36 / 68 x 100) = 53.
        if (info.sizeLevel == 0) {
            if (info.size <= minValue) {
                info.sizeLevel = 1;
            } else if (info.size >= maxValue) {
                info.sizeLevel = 100;
            } else {
                info.sizeLevel = Math.round(((float) (info.size - minValue) / (float) (maxValue - minValue)) * 100f);
            }
        }

        // The level is then snapped to one of five steps and the size set to that step's pixel
        // value. Example: level 53 with range 4 to 72 falls below 63, giving level 50 and size 4 +
        // round(68 x 0.5) = 38.
        if (!info.name.contains("InkPen")) {
            if (info.sizeLevel < 13) {
                info.sizeLevel = 1;
                info.size = minValue + Math.round((maxValue - minValue) * mPenSizeRatio[0]);
            } else if (info.sizeLevel < 38) {
                info.sizeLevel = 25;
                info.size = minValue + Math.round((maxValue - minValue) * mPenSizeRatio[1]);
            } else if (info.sizeLevel < 63) {
                info.sizeLevel = 50;
                info.size = minValue + Math.round((maxValue - minValue) * mPenSizeRatio[2]);
            } else if (info.sizeLevel < 88) {
                info.sizeLevel = 75;
                info.size = minValue + Math.round((maxValue - minValue) * mPenSizeRatio[3]);
            } else {
                info.sizeLevel = 100;
                info.size = minValue + Math.round((maxValue - minValue) * mPenSizeRatio[4]);
            }
        } else {
            // Names containing InkPen use uneven bands. Example: level 53 with range 4 to 72 falls
            // below 77, giving level 53 and size 4 + round(68 x 0.53) = 40.
            if (info.sizeLevel < 5) {
                info.sizeLevel = 1;
                info.size = minValue + Math.round((maxValue - minValue) * mInkSizeRatio[0]);
            } else if (info.sizeLevel < 17) {
                info.sizeLevel = 9;
                info.size = minValue + Math.round((maxValue - minValue) * mInkSizeRatio[1]);
            } else if (info.sizeLevel < 39) {
                info.sizeLevel = 24;
                info.size = minValue + Math.round((maxValue - minValue) * mInkSizeRatio[2]);
            } else if (info.sizeLevel < 77) {
                info.sizeLevel = 53;
                info.size = minValue + Math.round((maxValue - minValue) * mInkSizeRatio[3]);
            } else {
                info.sizeLevel = 100;
                info.size = minValue + Math.round((maxValue - minValue) * mInkSizeRatio[4]);
            }
        }

        Log.d(TAG, "setPenSize() name=" + info.name + " size=" + info.size + " sizeLevel=" + info.sizeLevel +
                " min=" + min + " max=" + max + " minValue=" + minValue + " maxValue=" + maxValue);
    }

    public void closeColorPickerPopup() {
        // An open popup applies its current color before the reference is dropped; a closed or
        // missing popup is left alone.
        if (mColorPickerPopup != null && mColorPickerPopup.isShowing()) {
            mColorPickerPopup.apply();
            mColorPickerPopup = null;
        }
    }

    public ArrayList<Integer> getColorPickerRecentColors() {
        // Returns null when no popup has been created.
        if (mColorPickerPopup != null) {
            return mColorPickerPopup.getRecentlyUsedColors();
        }

        return null;
    }

    private boolean modifyCurrentPenColor() {
        // Forces alpha 76 on Marker names and 160 on Pencil2 names while keeping the RGB, and
        // returns whether the color was changed. Example: 0xFF112233 on a Pencil2 becomes
        // 0xA0112233.
        if (mSettingInfo.name.contains("Marker")) {
            mSettingInfo.color = 76 << 24 & 0xFF000000 | (mSettingInfo.color & 0x00FFFFFF);
        } else {
            if (mSettingInfo.name.contains("Pencil2")) {
                mSettingInfo.color = 160 << 24 & 0xFF000000 | (mSettingInfo.color & 0x00FFFFFF);
            } else {
                return false;
            }
        }
        return true;
    }
}
