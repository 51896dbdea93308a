package com.samsung.android.sdk.pen.settingui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenFont;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.sdk.pen.util.SpenUtilTypedArray;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class SpenSettingTextLayout extends LinearLayout {
	/**
	 * Reference to this view kept only so close can cancel its view property animation before
	 * dropping it.
	 */
	private LinearLayout mMyself = this;
	private Context mTextContext = null;
    private SPenUtilImage mUtilImage = null;
    private SPenUtilText mUtilText = null;
    private SpenUtilLayout mUtilLayout = null;
    private SpenUtilImageLoader mImageLoader = null;
    private SpenShowButtonBgObserver mSpenSettingObserver = null;
    private SpenSettingViewInterface mSettingViewInterface = null;
    private SpenSettingViewTextInterface mSettingViewTextInterface = null;
    /**
     * The three dropdowns are created anew on every open; these fields hold the latest instance so
     * other listeners, updatePopup, onVisibilityChanged and close can dismiss or reposition it.
     */
    private SPenDropdownFontSize mFontSizeDropdown = null;
    private SPenDropdownFontName mFontNameDropdown = null;
    private SPenDropdownAlign mTextAlignDropdown = null;
    private TextView mFontTypeButton = null;
    private ImageView mFontTypeButtonImage = null;
    private TextView mFontSizeButton = null;
    private ImageView mFontSizeButtonImage = null;
    private RelativeLayout mBodyLayout = null;
    private HorizontalScrollView mHorizontalScrollView = null;
    private RelativeLayout mFontTypeView = null;
    private ViewGroup mFontTypeSpinnerView = null;
    private RelativeLayout mFontSizeView = null;
    private ViewGroup mFontSizeSpinnerView = null;
    private RelativeLayout mBoldView = null;
    private ImageButton mBoldBtn = null;
    private RelativeLayout mItalicView = null;
    private ImageButton mItalicBtn = null;
    private RelativeLayout mUnderlineView = null;
    private ImageButton mUnderlineBtn = null;
    private RelativeLayout mTextColorView = null;
    private ImageButton mTextColorTTSView = null;
    private ImageView mTextColorBtn = null;
    private ImageView mTextColorBar = null;
    /**
     * Font color palette popup, rebuilt each time showColorPalletDialog opens it, and dismissed
     * when a dropdown opens or the bar becomes GONE.
     */
    private SpenTextFontColorPopup mTextColorPalletDialog = null;
    private RelativeLayout mBulletView = null;
    private ImageButton mBulletBtn = null;
    private RelativeLayout mAlignView = null;
    private RelativeLayout mAlignBtnLayout = null;
    private ImageView mAlignBtn = null;
    private ImageView mAlignBtnImage = null;
    /**
     * Color spoid layout placed on the canvas layout; colorSpoidSettingInit attaches listeners to
     * its exit button and current-color view.
     */
    private SpenColorSpoidLayout mColorSpoidSetting = null;
    private View mSpoidColor = null;
    private View mColorSpoidSettingExitButton = null;
    private SpenColorPickerPopup mColorPickerPopup = null;
    /**
     * Full-size transparent child of the canvas layout, made visible and brought to front while a
     * dropdown or palette is open; any touch on it hides it and is consumed.
     */
    private RelativeLayout mConsumeTouchLayout = null;
    /**
     * White strip of the bar's height at the bottom of this view's parent. It exists only if the
     * view already had a parent when initView ran; it is raised when the bar is shown and hidden
     * when the bar's fade-in ends or is cancelled.
     */
    private RelativeLayout mTextCoverLayout = null;
    private ViewListener mVisibilityListener = null;
    private SpenTextSpuitViewListener mSpuitVisibilityListener = null;
    /**
     * Highlight color handed to every dropdown for its selected entry; replaced through
     * setSelectedItemColor.
     */
    private int mSelectedItemColor = 0xFFFE4702;
    private String mCurrentFontName = "Roboto";
    /**
     * Point size shown on the size button, as a string taken from mTextFontSizeList or computed
     * from the stored pixel size; an empty string when that size rounds to zero points.
     */
    private String mCurrentFontSize = "10";
    private String mCurrentFontColorDescription = "Black";
    /**
     * Holds one of the four alignment image names from mTextAlignList; it both draws the align
     * button icon and is passed to the align dropdown. initialize sets it to the left entry.
     */
    private String mCurrentTextAlign = null;
    private RelativeLayout mCanvasLayout = null;
    /**
     * Local copy of the text settings; getInfo hands out this same object, and each control
     * listener writes its field here as well as into the canvas info.
     */
    private SpenSettingTextInfo mSettingInfo = null;
    /**
     * Canvas tool-type actions for types 2 and 1, saved before the spoid layout is shown and
     * written back whenever it is hidden.
     */
    private int mPreCanvasPenAction = 0;
    private int mPreCanvasFingerAction = 0;
    /**
     * Point sizes offered by the size dropdown, filled once in initialize; each open passes the
     * dropdown a clone, so adding or removing entries there leaves this list unchanged.
     */
    private ArrayList<String> mTextFontSizeList = new ArrayList<String>();
    private ArrayList<String> mTextAlignList = new ArrayList<String>();
    /**
     * True until the bar is first shown without a pending rotation; then mLeftMargin and
     * mTopMargin are measured once and kept.
     */
    private boolean mNeedCalculateMargin = true;
    /**
     * Offset of the bar from the canvas layout's top-left corner on screen at that first showing;
     * getMovableRect adds it to the canvas's left and top edges.
     */
    private int mLeftMargin = 0;
    private int mTopMargin = 0;
    /**
     * Area of the canvas, in window coordinates, that the bar may occupy, from getMovableRect;
     * refreshed on every canvas layout change and when the bar is shown.
     */
    private Rect mMovableRect = null;
    /**
     * Movable rect as it was before the latest rotation, paired with mOldLocation; rotatePosition
     * reads both to keep the bar's relative placement.
     */
    private Rect mOldMovableRect = null;
    /**
     * Scratch copy used by onConfigurationChanged to put mOldMovableRect back when the recomputed
     * rect equals mMovableRect.
     */
    private Rect mTempMovableRect = null;
    /**
     * Screen position of the bar that rotatePosition and checkPosition start from; both rewrite it
     * with the margins they apply plus the movable rect's corner.
     */
    private int[] mOldLocation = null;
    /**
     * Set by every configuration change; the next canvas layout change either runs rotatePosition
     * (bar not GONE) or turns it into mIsRotated2 (bar GONE).
     */
    private boolean mIsRotated = false;
    /**
     * Marks a rotation already handled by the layout listener or one that arrived while the bar
     * was GONE; onSizeChanged consumes it by rerunning itself with the movable rect's height.
     */
    private boolean mIsRotated2 = false;
    /**
     * Toggled by each configuration change that arrives while the bar is hidden after having been
     * shown, so two such changes cancel out (false, true, false). When still true at the next
     * showing, onVisibilityChanged repositions the bar with rotatePosition instead of the margin
     * check.
     */
    private boolean mNeedRecalculateRotate = false;
    /**
     * True until the bar is first shown; configuration changes before then leave
     * mNeedRecalculateRotate and mOldMovableRect alone.
     */
    private boolean mIsFrirstShown = true;
    /**
     * Whether the spoid layout counts as open for this bar; onWindowVisibilityChanged uses it to
     * hide or reshow the layout as the window's visibility changes.
     */
    private boolean mColorSpoidSettingShown = false;
    /**
     * Starts true and is only ever set to true in this class, so the rotatePosition calls it
     * guards always run.
     */
    private boolean mNeedRotateWhenSetPosition = true;
    /**
     * Last on-screen position seen by the layout listener.
     */
    private int[] mCurrentLocation = null;
    private ObjectAnimator mAnimator = null;
    private DisplayMetrics mLocalDisplayMetrics = null;
    /**
     * Shorter display side in pixels, recomputed before each point/pixel conversion; zero, 1520
     * and 1532 become 1440, and without a canvas view 1440 is used.
     */
    private int mCanvasWidth = SCREEN_WIDTH_WQHD;
    private int mTextViewHeight = 0;
    /**
     * Replaced in initialize by the longer display side; checkPosition uses it as the width the
     * bar needs to the right of its position.
     */
    private int MAX_LAYOUT_WIDTH = 2560;
    /**
     * Static, so shared by every instance; initView sets it to 0 and nothing here raises it, which
     * makes the bottom check in checkPosition fire only when the bar's top lies below the movable
     * rect.
     */
    private static int mMinHeight = 0;
    private static final float mScale = 1f;
    /**
     * Number of points spanning mCanvasWidth: pixels per point is mCanvasWidth / 360, so a
     * 1440-pixel side gives 4 pixels per point.
     */
    private static final float SCREEN_UNIT = 360;
    /**
     * Measured shorter sides that are treated as 1440 when computing pixels per point.
     */
    private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
    private static final int SCREEN_WIDTH_WQHD_TB = 1520;
    private static final int SCREEN_WIDTH_WQHD = 1440;
    /**
     * Two color tables of eight colors feed the color description map; the name arrays get
     * COLOR_BUTTON_MAX slots, but only the first eight of each table are read.
     */
    private int COLOR_TABLE_NUM = 2;
    private int COLOR_ITEM_NUM_MAX = 8;
    private int COLOR_BUTTON_MAX = 10;
    /**
     * Dropdown sizes and offsets in pixels, zero until initialize reads them from dimension
     * resources.
     */
    private int DROPDOWN_FONT_NAME_WIDTH = 0;
    private int DROPDOWN_FONT_SIZE_WIDTH = 0;
    private int DROPDOWN_ALIGN_WIDTH = 0;
    private int DROPDOWN_HEIGHT = 0;
    private int SCROLLVIEW_VI_START_X = 0;
    private int FONT_NAME_ELLIP_SIZE_END = 0;
    private int ICON_IMAGE_WIDTH = 0;
    private int ICON_IMAGE_HEIGHT = 0;
    /**
     * Timing defaults in milliseconds, replaced by integer resources in initialize.
     */
    private int SET_VISIBLE_DELAY_TIME = 700;
    private int UPWARD_ANIMATION_DURATION = 300;
    private int SCROLL_ANIMATION_DURATION = 300;
    private int COVER_ANIMATION_DURATION = 50;
    private int COVER_ANIMATION_START_DELAY = 200;
    private int RIPPLE_EFFECT_OPACITY = 0;
    /**
     * Used only as loop counters in setInfo to visit the bold, italic and underline cases in turn.
     */
    private static final int TEXT_SETTING_BOLD = 0x00000002;
    private static final int TEXT_SETTING_ITALIC = 0x00000003;
    private static final int TEXT_SETTING_UNDERLINE = 0x00000004;
    private static final int BULLET_TYPE = 0x00000008;
    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
    private SpenUtilTypedArray mUtilTypedArray;
    /**
     * Maps an opaque ARGB color to its spoken name; built by initContentDescriptionMap and read by
     * findContentDescriptionFromColor.
     */
    private HashMap<Integer, String> mColorDescriptionMap;
    private static final String TAG = "SpenSettingTextLayout";
    private static final String mDefaultPath = "";
    /**
     * Image names resolved by SPenUtilImage.setDrawableImg for the spinner arrow and the style
     * buttons.
     */
    private static final String mTextSpinnerPath = "text_setting_spinner";
    private static final String mTextListPath = "text_setting_list";
    private static final String mTextBoldPath = "text_setting_bold";
    private static final String mTextItalicPath = "text_setting_italic";
    private static final String mTextUnderlinePath = "text_setting_underline";
    private static final String mTextColorPath = "text_setting_textcolor";
    /**
     * The four alignment image names also serve as the entries of mTextAlignList, in dropdown
     * order left, center, right, all.
     */
    private static final String mTextAlignLeftPath = "text_setting_align_left";
    private static final String mTextAlignCenterPath = "text_setting_align_center";
    private static final String mTextAlignRightPath = "text_setting_align_right";
    private static final String mTextAlignAllPath = "text_setting_align_allcenter";
    /**
     * Layout name inflated by bodyLayout; its view tree must have the child order bodyLayout
     * indexes into.
     */
    private static final String TEXT_LAYOUT_VERSION = "setting_text_body_layout_v40";
    private static final String mShowCommonBgPath = "tw_btn_show_common_bg_mtrl";
    /**
     * Kept for callers only; getViewMode always returns 0 and setViewMode ignores its argument.
     */
    @Deprecated
    public static final int VIEW_MODE_NORMAL = 0;
    @Deprecated
    public static final int VIEW_MODE_MINIMUM = 1;
    @Deprecated
    public static final int VIEW_MODE_MINIMUM_WITHOUT_PREVIEW = 2;
    @Deprecated
    public static final int VIEW_MODE_STYLE = 3;
    @Deprecated
    public static final int VIEW_MODE_COLOR = 4;
    @Deprecated
    public static final int VIEW_MODE_PARAGRAPH = 5;
    @Deprecated
    public static final int VIEW_MODE_TITLE = 6;
    /**
     * Records where the bar stood relative to the canvas before a rotation, so the next canvas
     * layout change can reposition it. If getMovableRect returns the same rect as mMovableRect,
     * the earlier old rect is put back from mTempMovableRect; otherwise the new rect is kept and
     * the current screen position goes into mOldLocation. Setting mIsRotated hands the rest to
     * mLayoutChangeListener. A NullPointerException, for example before initialize, is printed and
     * skips the remaining steps, including the super call.
     */
    @Override
	protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG , "onConfig text "+getVisibility());
        try{
	        Log.i("SpenSettingTextLayout", "old" + " = " + mOldMovableRect.left + ", " + mOldMovableRect.top + ", " + mOldMovableRect.right + ", " + mOldMovableRect.bottom);
	        // Snapshot taken before mOldMovableRect is overwritten below.
	        mTempMovableRect.set(mOldMovableRect.left, mOldMovableRect.top, mOldMovableRect.right, mOldMovableRect.bottom);
	        if (getVisibility() == VISIBLE) {
	            mOldMovableRect.set(getMovableRect());
	            if(mOldMovableRect.left == mMovableRect.left && mOldMovableRect.top == mMovableRect.top &&
	            		mOldMovableRect.right == mMovableRect.right && mOldMovableRect.bottom == mMovableRect.bottom) {
	            	mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top, mTempMovableRect.right, mTempMovableRect.bottom);
	            	Log.d(TAG , "Resote old moveable rect ");
	            }else {
	            	getLocationOnScreen(mOldLocation);
	            }
	            // Open dropdowns are moved to the current mMovableRect.
	            updatePopup();
	        } else if (!mIsFrirstShown) {
	        	// Toggled rather than set, so two configuration changes while hidden leave it
	        	// false again and onVisibilityChanged skips rotatePosition.
	        	mNeedRecalculateRotate = !mNeedRecalculateRotate;
	            mOldMovableRect.set(getMovableRect());
	            if(mOldMovableRect.left == mMovableRect.left && mOldMovableRect.top == mMovableRect.top &&
	            		mOldMovableRect.right == mMovableRect.right && mOldMovableRect.bottom == mMovableRect.bottom) {
	            	mOldMovableRect.set(mTempMovableRect.left, mTempMovableRect.top, mTempMovableRect.right, mTempMovableRect.bottom);
	            	Log.d(TAG , "Resote old moveable rect ");
	            }else {
	            	getLocationOnScreen(mOldLocation);
	            }
	        }
	        // Consumed by the next canvas layout change.
	        mIsRotated = true;
	        if (null != mColorSpoidSetting) {
	            mColorSpoidSetting.setRotation();
	        }
	        super.onConfigurationChanged(newConfig);
	    }catch(NullPointerException e){
	    	e.printStackTrace();
	    }
    }

	/**
	 * Opens the font size dropdown anchored to the tapped view. Other dropdowns and the palette
	 * are closed first, and a tap while the size dropdown is already up does nothing. A selection
	 * converts the chosen point size to pixels and writes it to mSettingInfo and, if present, the
	 * canvas info.
	 */
	private OnClickListener mFontSizeOnClickListener = new OnClickListener() {
        @Override
		public void onClick(View v) {
            if (mFontNameDropdown != null && mFontNameDropdown.isShowing()) {
                mFontNameDropdown.dismiss();
            }
            if (mTextAlignDropdown != null && mTextAlignDropdown.isShowing()) {
                mTextAlignDropdown.dismiss();
            }
            if(mTextColorPalletDialog != null&& mTextColorPalletDialog.isShowing()){
            	mTextColorPalletDialog.dismiss();
            }
            if (mFontSizeDropdown != null && mFontSizeDropdown.isShowing()) {
                return;
            }
            // The overlay is raised before the dropdown appears so canvas touches are swallowed
            // while it is open; mOnPopupDismissListener lowers it again.
            mConsumeTouchLayout.setVisibility(VISIBLE);
            mConsumeTouchLayout.bringToFront();
            @SuppressWarnings("unchecked")
            ArrayList<String> fontSizeList = (ArrayList<String>) mTextFontSizeList.clone();
            mFontSizeDropdown = new SPenDropdownFontSize(v, fontSizeList, DROPDOWN_FONT_SIZE_WIDTH, DROPDOWN_HEIGHT, mMovableRect,mSelectedItemColor);
            mFontSizeDropdown.setOnItemSelectListner(new SPenDropdownFontSize.SizeDropdownSelectListner() {
                @Override
                public void onSelectItem(int position) {
                    // Pixels per point come from the shorter display side, and only when a canvas
                    // view has been set; otherwise 1440 is used.
                    if (mSettingViewInterface != null && mLocalDisplayMetrics != null) {
                        if (mLocalDisplayMetrics.widthPixels < mLocalDisplayMetrics.heightPixels) {
                        	mCanvasWidth = mLocalDisplayMetrics.widthPixels;
                        } else {
                        	mCanvasWidth = mLocalDisplayMetrics.heightPixels;
                        }
                        if (mCanvasWidth == 0 || mCanvasWidth == SCREEN_WIDTH_WQHD_TB || mCanvasWidth == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
                        	mCanvasWidth = SCREEN_WIDTH_WQHD;
                        }
                    } else {
                    	mCanvasWidth = SCREEN_WIDTH_WQHD;
                    }
                    mConsumeTouchLayout.setVisibility(GONE);
                    // SCREEN_UNIT is a float, so this is float division. Example: a 1080 by 1920
                    // display gives 1080 / 360 = 3.0, and picking "12" stores size 36.0; on a
                    // 1440-wide display the same pick stores 48.0.
                    float fontPointPixel = mCanvasWidth / SCREEN_UNIT;
                    mSettingInfo.size = fontPointPixel * Integer.valueOf(mTextFontSizeList.get(position));
                    mCurrentFontSize = mTextFontSizeList.get(position);
                    Log.d(TAG, "FontSizeOnClickListener - CurrentFontSize=" + mCurrentFontSize);
                    mFontSizeButton.setText(String.format("%d", Integer.parseInt(mCurrentFontSize)));
                    if (mSettingViewTextInterface != null) {
                        // The canvas info is fetched, edited and written back, so the new size
                        // reaches the canvas and not only the local copy.
                        SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
                        info.size = mSettingInfo.size;
                        mSettingViewTextInterface.setTextSettingInfo(info);
                    }
                }
            });
            mFontSizeDropdown.show(mCanvasLayout, mCurrentFontSize);
            mFontSizeDropdown.setOnDismissListener(mOnPopupDismissListener);
        }
    };

    /**
     * Opens the font name dropdown over SpenFont's font list, with the same dismissal and
     * repeat-tap rules as the size dropdown. A selection records the name, pushes the matching
     * font into the canvas info and mSettingInfo (only when a canvas view exists), and shows the
     * name on the button in its own typeface.
     */
    private OnClickListener mFontTypeOnClickListener = new OnClickListener() {
        @Override
		public void onClick(View v) {
            if (mFontSizeDropdown != null && mFontSizeDropdown.isShowing()) {
                mFontSizeDropdown.dismiss();
            }
            if (mTextAlignDropdown != null && mTextAlignDropdown.isShowing()) {
                mTextAlignDropdown.dismiss();

            }
            if(mTextColorPalletDialog != null&& mTextColorPalletDialog.isShowing()){
            	mTextColorPalletDialog.dismiss();
            }
            if (mFontNameDropdown != null && mFontNameDropdown.isShowing()) {
                return;
            }
            mConsumeTouchLayout.setVisibility(VISIBLE);
            mConsumeTouchLayout.bringToFront();
            mFontNameDropdown = new SPenDropdownFontName(v, (ArrayList<String>) SpenFont.getFontList(), DROPDOWN_FONT_NAME_WIDTH, DROPDOWN_HEIGHT, mMovableRect,mSelectedItemColor);
            mFontNameDropdown.setOnItemSelectListner(new SPenDropdownFontName.NameDropdownSelectListner() {
                @Override
                public void onSelectItem(int position) {
                    mConsumeTouchLayout.setVisibility(GONE);
                    // The dropdown position indexes SpenFont.getFontList, the same list the
                    // dropdown was built from.
                    mCurrentFontName = SpenFont.getFontList().get(position);
                    
                    if (mSettingViewTextInterface != null) {
                        SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
                        // The name is turned back into an index with indexOf, so with duplicate
                        // names the first match wins; getFontName then gives the value stored in
                        // info.font.
                        info.font = SpenFont.getFontName(SpenFont.getFontList().indexOf(mCurrentFontName));
                        mSettingViewTextInterface.setTextSettingInfo(info);
                        mSettingInfo.font = info.font;
                    }
                    
                    // Below Jelly Bean the name is shortened by hand: characters are removed from
                    // the end one at a time and the width is remeasured with "..." appended until
                    // it fits within the button width minus FONT_NAME_ELLIP_SIZE_END. Newer
                    // versions set the full name.
                    if (SDK_VERSION < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        String trimmedFontName = mCurrentFontName;
                        Paint paint = new Paint();
                        int textWidth = mUtilImage.getIntValueAppliedDensity(paint.measureText(trimmedFontName));
                        if (mCurrentFontName != null && textWidth >= (mFontTypeButton.getWidth() - FONT_NAME_ELLIP_SIZE_END)) {
                            while (textWidth > (mFontTypeButton.getWidth() - FONT_NAME_ELLIP_SIZE_END)) {
                                trimmedFontName = trimmedFontName.substring(0, trimmedFontName.length() - 1);
                                textWidth = mUtilImage.getIntValueAppliedDensity(paint.measureText(trimmedFontName) + paint.measureText("..."));
                            }
                            mFontTypeButton.setText(trimmedFontName + "...");
                        } else {
                            mFontTypeButton.setText(mCurrentFontName);
                        }
                    } else {
                        mFontTypeButton.setText(mCurrentFontName);
                    }
                    // The typeface is looked up by dropdown position, not by the stored font
                    // value.
                    mFontTypeButton.setTypeface(SpenFont.getTypeFace(position));
                }
            });
            mFontNameDropdown.show(mCanvasLayout, mCurrentFontName);
            mFontNameDropdown.setOnDismissListener(mOnPopupDismissListener);
        }
    };

    /**
     * Shared by the bold, italic and underline buttons: flips the tapped button's selected state
     * and ripple background, then rebuilds the whole style mask from all three buttons, so the
     * stored style always matches the buttons.
     */
    OnClickListener mTextStyleListener = new OnClickListener() {
        @Override
		public void onClick(View v) {
            Log.d(TAG, "mTextStyleListener - onClick");
            if (v.equals(mBoldBtn)) {
                if (mBoldBtn.isSelected()) {
                    mBoldBtn.setSelected(false);
                    setRippleSelected(mBoldBtn, false);
                } else {
                    mBoldBtn.setSelected(true);
                    setRippleSelected(mBoldBtn, true);
                }
            } else if (v.equals(mItalicBtn)) {
                if (mItalicBtn.isSelected()) {
                    mItalicBtn.setSelected(false);
                    setRippleSelected(mItalicBtn, false);
                } else {
                    mItalicBtn.setSelected(true);
                    setRippleSelected(mItalicBtn, true);
                }
            } else if (v.equals(mUnderlineBtn)) {
                if (mUnderlineBtn.isSelected()) {
                    mUnderlineBtn.setSelected(false);
                    setRippleSelected(mUnderlineBtn, false);
                } else {
                    mUnderlineBtn.setSelected(true);
                    setRippleSelected(mUnderlineBtn, true);
                }
            }
            // style bits: 1 = bold, 2 = italic, 4 = underline
            char textType = '\0';
            if (mBoldBtn.isSelected()) {
                textType |= 1;
            }
            if (mItalicBtn.isSelected()) {
                textType |= 2;
            }
            if (mUnderlineBtn.isSelected()) {
                textType |= 4;
            }
            // Example: bold and underline selected give 5; the mask replaces the previous style
            // instead of being merged with it.
            mSettingInfo.style = textType;

            if (mSettingViewTextInterface != null) {
                SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
                info.style = textType;
                mSettingViewTextInterface.setTextSettingInfo(info);
            }
        }
    };

    /**
     * Color button tap; the work is done in showColorPalletDialog.
     */
    OnClickListener mTextColorButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "mTextColorButtonListener - onClick");
            showColorPalletDialog();
        }
    };
    
    /**
     * Opens the font color palette. Dropdowns are dismissed, and a palette already showing makes
     * this return. A visible spoid layout is hidden first, the canvas tool-type actions saved for
     * types 2 and 1 are restored and the spuit listener is told GONE. A new palette is then built
     * around the current color, or black when there is no info, with the overlay raised beneath
     * it.
     */
    private void showColorPalletDialog() {
		if (mFontSizeDropdown != null && mFontSizeDropdown.isShowing()) {
		    mFontSizeDropdown.dismiss();
		}
		if (mFontNameDropdown != null && mFontNameDropdown.isShowing()) {
		    mFontNameDropdown.dismiss();
		}
		if (mTextAlignDropdown != null && mTextAlignDropdown.isShowing()) {
		    mTextAlignDropdown.dismiss();
		}
		if(mTextColorPalletDialog != null && mTextColorPalletDialog.isShowing()) {
			return;
		}  
		
		if (mColorSpoidSetting.getColorSpoidSettingVisible() == VISIBLE) {
			mColorSpoidSetting.hide();
			mColorSpoidSettingShown = false;
			if (mSettingViewInterface != null) {
			    mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
			    mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
			}
            if (mSpuitVisibilityListener != null) {
                mSpuitVisibilityListener.onVisibilityChanged(GONE);
            }
		}
    	// The palette is anchored to the color button and reports picks to mColorChangedListener.
    	mTextColorPalletDialog = new SpenTextFontColorPopup(mTextContext, mTextColorTTSView, 
    			mSettingInfo != null ? mSettingInfo.color : Color.BLACK);
    	mTextColorPalletDialog.setColorChangeListener(mColorChangedListener);
	    mConsumeTouchLayout.setVisibility(VISIBLE);
	    mConsumeTouchLayout.bringToFront();
	    mTextColorPalletDialog.setOnDismissListener(mOnPopupDismissListener);
	    mTextColorPalletDialog.show(mCanvasLayout);
	}
    
    /**
     * Handles a palette pick. Item 9 opens the color picker and leaves the color unchanged until
     * the picker reports one; any other item applies the color to mSettingInfo, the color bar
     * under the button and, if present, the canvas info and spoid color. The button's spoken
     * description is rebuilt in both cases.
     */
    private SpenTextFontColorPopup.ColorChangedListener mColorChangedListener = new SpenTextFontColorPopup.ColorChangedListener() {
        @Override
        public void onColorChanged(int color, int selectedItem, String colorDescrition) {

            if(selectedItem == 9) { //Custom color selected
        		showColorPickerPopup();
        		mCurrentFontColorDescription = findContentDescriptionFromColor(color);
            	
    		} else {
	     		mSettingInfo.color= color;
	    		mTextColorBar.setBackgroundColor(color);
	
	            if (mSettingViewTextInterface != null) {
	                SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
	                info.color = color;
	                mSettingViewTextInterface.setTextSettingInfo(info);
	                // The spoid color is synced only when a canvas text interface exists.
	                mColorSpoidSetting.setColorSpoidColor(mSettingInfo.color);
	            }
	            
	            mCurrentFontColorDescription =  colorDescrition;
    		}
    		
    		mTextColorTTSView.setContentDescription(mUtilText.setString("pen_string_font_color") + ","+mCurrentFontColorDescription);
        }
    };

    /**
     * Opens the color picker at the current color unless there is no info or a picker is already
     * showing; the picker's own spuit is turned off and its changes go to
     * mColorPickerPopopChangedListener.
     */
    private void showColorPickerPopup() {
		if (mSettingInfo != null 
    			&& (mColorPickerPopup == null || !mColorPickerPopup.isShowing())) {
			mColorPickerPopup = new SpenColorPickerPopup(mCanvasLayout.getContext(), mSettingInfo.color);
			mColorPickerPopup.setColorPickerSpuitEnable(false);
			mColorPickerPopup.setColorPickerChangeListener(mColorPickerPopopChangedListener);
			mColorPickerPopup.show(mCanvasLayout);
		}
    }
	
    /**
     * Lowers the touch overlay 100 ms after any dropdown or palette closes, through a Handler on
     * the thread running the callback; the overlay is checked for null when the delay expires
     * because close may have dropped it by then.
     */
    private PopupWindow.OnDismissListener mOnPopupDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    		    @Override
    		    public void run() {
    		    	if(mConsumeTouchLayout != null) {
    		    		mConsumeTouchLayout.setVisibility(GONE);
    		    	}
    		    }
    		}, 100 );
        }
    };


    /**
     * Applies a color from the picker the way a palette pick does, derives its spoken name from
     * the color map, and moves the palette's selection to the new color. It expects
     * mTextColorPalletDialog to be set, which holds because the picker is opened only from a
     * palette pick.
     */
    private SpenColorPickerPopup.ColorPickerChangedListener mColorPickerPopopChangedListener = new SpenColorPickerPopup.ColorPickerChangedListener() {
        @Override
        public void onColorChanged(int color) {
    		mSettingInfo.color= color;
    		mTextColorBar.setBackgroundColor(color);
    		mCurrentFontColorDescription = findContentDescriptionFromColor(color);
    		mTextColorTTSView.setContentDescription(mUtilText.setString("pen_string_font_color") + ","+mCurrentFontColorDescription);

            if (mSettingViewTextInterface != null) {
                SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
                info.color = color;
                mSettingViewTextInterface.setTextSettingInfo(info);
                mColorSpoidSetting.setColorSpoidColor(mSettingInfo.color);
            }
            mTextColorPalletDialog.setColorPalette(color);
        }
    };

  
    /**
     * Toggles the bullet button; a selected button means bulletType 8, otherwise 0. The new type
     * reaches mSettingInfo only together with the canvas info, so without a canvas view only the
     * button changes.
     */
    OnClickListener mBulletButtonListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "mBulletButtonListener - onClick");
            if (mBulletBtn.isSelected()) {
                mBulletBtn.setSelected(false);
                setRippleSelected(mBulletBtn, false);
            } else {
                mBulletBtn.setSelected(true);
                setRippleSelected(mBulletBtn, true);
            }

            if (mSettingViewTextInterface != null) {
                SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
                if (mBulletBtn.isSelected()) {
                    info.bulletType = 8;
                } else {
                    info.bulletType = 0;
                }
                mSettingInfo.bulletType = info.bulletType;
                mSettingViewTextInterface.setTextSettingInfo(info);
            }
        }
    };

    /**
     * Opens the alignment dropdown, except in RTL mode, where taps are ignored and setInfo shades
     * the align cell. Dismissal and repeat-tap rules match the other dropdowns. The dropdown is
     * anchored to mAlignBtn rather than to the tapped view.
     */
    OnClickListener mTextAlignButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "mTextAlignButtonListener - onClick");
            if(mSettingInfo.isRTLmode) {
            	Log.d(TAG, "mTextAlignButtonListener - RTL mode");        	
            	return;
            }
            if (mFontSizeDropdown != null && mFontSizeDropdown.isShowing()) {
                mFontSizeDropdown.dismiss();
            }
            if (mFontNameDropdown != null && mFontNameDropdown.isShowing()) {
                mFontNameDropdown.dismiss();
            }
            if(mTextColorPalletDialog != null&& mTextColorPalletDialog.isShowing()){
            	mTextColorPalletDialog.dismiss();
            }
            if (mTextAlignDropdown != null && mTextAlignDropdown.isShowing()) {
                return;
            }
            mConsumeTouchLayout.setVisibility(VISIBLE);
            mConsumeTouchLayout.bringToFront();
            @SuppressWarnings("unchecked")
            ArrayList<String> alignList = (ArrayList<String>) mTextAlignList.clone();
            mTextAlignDropdown = new SPenDropdownAlign(mAlignBtn, alignList, DROPDOWN_ALIGN_WIDTH, DROPDOWN_HEIGHT, mCurrentTextAlign, mMovableRect,mSelectedItemColor);
            mTextAlignDropdown.setOnItemSelectListner(new SPenDropdownAlign.TextDropdownSelectListner() {
                @Override
                public void onSelectItem(int position) {
                    Log.d(TAG, "mTextAlignButtonListener - onSelectItem position=" + position);
                    mConsumeTouchLayout.setVisibility(GONE);
                    mCurrentTextAlign = mTextAlignList.get(position);
                    SpenSettingTextInfo info;
                    // Dropdown order is left, center, right, justify, but the stored align codes
                    // are 0, 2, 1, 3; setInfo applies the inverse mapping. The code is written
                    // only when a canvas view exists.
                    switch (position) {
                    case 0: // align type - left
                        if (mSettingViewTextInterface != null) {
                            info = mSettingViewTextInterface.getTextSettingInfo();
                            info.align = 0;
                            mSettingInfo.align = info.align;
                            mSettingViewTextInterface.setTextSettingInfo(info);
                        }
                        break;
                    case 1: // align type - center 
                        if (mSettingViewTextInterface != null) {
                            info = mSettingViewTextInterface.getTextSettingInfo();
                            info.align = 2;
                            mSettingInfo.align = info.align;
                            mSettingViewTextInterface.setTextSettingInfo(info);
                        }
                        break;
                    case 2: // align type - right
                        if (mSettingViewTextInterface != null) {
                            info = mSettingViewTextInterface.getTextSettingInfo();
                            info.align = 1;
                            mSettingInfo.align = info.align;
                            mSettingViewTextInterface.setTextSettingInfo(info);
                        }
                        break;
                    case 3: // align type - justify 
                        if (mSettingViewTextInterface != null) {
                            info = mSettingViewTextInterface.getTextSettingInfo();
                            info.align = 3;
                            mSettingInfo.align = info.align;
                            mSettingViewTextInterface.setTextSettingInfo(info);
                        }
                        break;
                    }
                    // The button icon follows mCurrentTextAlign whether or not a canvas view
                    // exists.
                    mAlignBtn.setImageDrawable(mUtilImage.setDrawableImg(mCurrentTextAlign, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
                    mImageLoader.loadImage();
                    mAlignBtn.invalidate();
                }
            });
            mTextAlignDropdown.show(mCanvasLayout, mCurrentTextAlign);
            mTextAlignDropdown.setOnDismissListener(mOnPopupDismissListener);
        }
    };

    /**
     * Exit button of the spoid layout: when the layout is visible, restores the saved tool-type
     * actions and pushes mSettingInfo.color into the canvas info (only for a non-zero color and
     * with both canvas interfaces set), then hides the layout and reports GONE.
     */
    private final OnClickListener mExitButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mColorSpoidSetting.getColorSpoidSettingVisible() == VISIBLE) {
                if (mSettingInfo.color != 0 && mSettingViewInterface != null && mSettingViewTextInterface != null) {
                    mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                    SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
                    info.color = mSettingInfo.color;
                    mSettingViewTextInterface.setTextSettingInfo(info);
                }
                mColorSpoidSetting.hide();
                mColorSpoidSettingShown = false;
                if (mSpuitVisibilityListener != null) {
                    mSpuitVisibilityListener.onVisibilityChanged(GONE);
                }
            }
        }
    };

    /**
     * Tapping the spoid layout's current-color view does what the exit button does, without the
     * non-zero color check, and then reopens the color palette.
     */
    private OnClickListener mSpoidColorListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mColorSpoidSetting.getColorSpoidSettingVisible() == VISIBLE) {
                if (mSettingViewInterface != null && mSettingViewTextInterface != null) {
                    mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
                    mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
                    SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
                    info.color = mSettingInfo.color;
                    mSettingViewTextInterface.setTextSettingInfo(info);
                }
                if (mSpuitVisibilityListener != null) {
                    mSpuitVisibilityListener.onVisibilityChanged(GONE);
                }
                mColorSpoidSetting.hide();
                mColorSpoidSettingShown = false;
                showColorPalletDialog();
            }
        }
    };

    /**
     * The three standard view constructors only keep the context; initialize must still be called
     * before the bar is used.
     */
    public SpenSettingTextLayout(Context context) {
        super(context);
        mTextContext = context;
    }

    public SpenSettingTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextContext = context;
    }

    public SpenSettingTextLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextContext = context;
    }

    /**
     * Builds the bar fully by running initialize with the given image path, font map and canvas
     * layout.
     */
    public SpenSettingTextLayout(Context context, String customImagePath, HashMap<String, String> fontName, RelativeLayout relativeLayout) {
    	super(context);
    	Log.d(TAG, "SpenSettingTextLayout 1");
        mTextContext = context;
        initialize(customImagePath, fontName, relativeLayout);
    }

    /**
     * @deprecated
     */
    public SpenSettingTextLayout(Context context, String customImagePath, HashMap<String, String> fontName, RelativeLayout relativeLayout, float ratio) {
        // The ratio argument is not used; this behaves like the four-argument constructor.
        super(context);
        Log.d(TAG, "SpenSettingTextLayout 2");
    	mTextContext = context;
        initialize(customImagePath, fontName, relativeLayout);
    }

    /**
     * @deprecated
     */
    public void construct(Context context, String customImagePath, HashMap<String, String> fontName, RelativeLayout relativeLayout) {
        // The context argument is ignored; the one given to the constructor stays in use.
        initialize(customImagePath, fontName, relativeLayout);
    }

    /**
     * Sets up everything the bar needs, in an order later steps rely on: utility helpers first
     * (bodyLayout uses them), then the canvas layout and its layout-change listener, sizes and
     * timings from resources, the font and alignment lists, the color description map and finally
     * the views. A second call appends the size and alignment entries again and inflates a second
     * body.
     */
    public void initialize(String customImagePath, HashMap<String, String> fontName, RelativeLayout relativeLayout) {
        Log.d(TAG, "initialize");
    	mUtilImage = new SPenUtilImage(mTextContext, customImagePath, mScale);
        mUtilText = new SPenUtilText(mTextContext);
        mUtilTypedArray = new SpenUtilTypedArray(mTextContext);
        mImageLoader = new SpenUtilImageLoader(mUtilImage);
        mSpenSettingObserver = new SpenShowButtonBgObserver(mTextContext, mUtilImage);
        mUtilLayout= new SpenUtilLayout(mTextContext);
        
        mCanvasLayout = relativeLayout; 
        // From here on every layout pass of the canvas runs mLayoutChangeListener.
        mCanvasLayout.addOnLayoutChangeListener(mLayoutChangeListener);
        mTextViewHeight = mUtilLayout.getDimensionPixelSize("text_body_layout_height");
        SCROLLVIEW_VI_START_X = mUtilLayout.getDimensionPixelSize("text_scrollview_vi_start_x");
        DROPDOWN_FONT_NAME_WIDTH = mUtilLayout.getDimensionPixelSize("text_dropdown_font_name_width");
        DROPDOWN_FONT_SIZE_WIDTH = mUtilLayout.getDimensionPixelSize("text_dropdown_font_size_width");
        DROPDOWN_ALIGN_WIDTH = mUtilLayout.getDimensionPixelSize("text_dropdown_align_width");
        DROPDOWN_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_height");
        FONT_NAME_ELLIP_SIZE_END = mUtilLayout.getDimensionPixelSize("text_dropdown_font_name_end_size");
        ICON_IMAGE_WIDTH = mUtilLayout.getInteger("text_icon_image_width");
        SET_VISIBLE_DELAY_TIME = mUtilLayout.getInteger("text_visible_delay_time");
        ICON_IMAGE_HEIGHT = mUtilLayout.getInteger("text_icon_image_height");
        UPWARD_ANIMATION_DURATION = mUtilLayout.getInteger("text_upward_animation_duration");
        SCROLL_ANIMATION_DURATION = mUtilLayout.getInteger("text_scroll_animation_duration");
        COVER_ANIMATION_DURATION = mUtilLayout.getInteger("text_cover_animation_duration");
        COVER_ANIMATION_START_DELAY = mUtilLayout.getInteger("text_cover_animation_start_delay");
        RIPPLE_EFFECT_OPACITY = mUtilLayout.getInteger("common_ripple_effect_opacity");
        
        // The SpenFont instance is not kept; later code only calls SpenFont's static methods.
        new SpenFont(mTextContext, fontName);
        // Sizes 8 to 20 in steps of 1, 22 to 32 in steps of 2 and 36 to 64 in steps of 4: 13 + 6 +
        // 8 = 27 entries in ascending order.
        for (int mTextSize = 8; mTextSize < 21; mTextSize++) {
            mTextFontSizeList.add(Integer.toString(mTextSize));
        }
        for (int mTextSize = 22; mTextSize < 33; mTextSize += 2) {
            mTextFontSizeList.add(Integer.toString(mTextSize));
        }
        for (int mTextSize = 36; mTextSize < 65; mTextSize += 4) {
            mTextFontSizeList.add(Integer.toString(mTextSize));
        }

        // This order fixes the dropdown positions that mTextAlignButtonListener and setInfo
        // translate to align codes.
        mTextAlignList.add(mTextAlignLeftPath);
        mTextAlignList.add(mTextAlignCenterPath);
        mTextAlignList.add(mTextAlignRightPath);
        mTextAlignList.add(mTextAlignAllPath);
        mCurrentTextAlign = mTextAlignLeftPath;
        mLocalDisplayMetrics = mTextContext.getResources().getDisplayMetrics();
        // Example: a 1080 by 1920 display gives 1920.
        MAX_LAYOUT_WIDTH = Math.max(mLocalDisplayMetrics.widthPixels, mLocalDisplayMetrics.heightPixels);

        initContentDescriptionMap();
        initView();
        // Created after initView, so initView and the calls it makes run before these exist.
        mMovableRect = new Rect();
        mOldMovableRect = new Rect();
        mOldLocation = new int[2];
        mCurrentLocation = new int[2];
        mTempMovableRect = new Rect();
    }

    /**
     * Stacks the inflated body vertically and, on API 17 and later, sets this layout's direction
     * to left-to-right regardless of locale.
     */
    @SuppressLint("NewApi")
	private void totalLayout() {
    setOrientation(LinearLayout.VERTICAL);
    if (SDK_VERSION >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
    }
    bodyLayout();
    addView(mBodyLayout);
    }

    /**
     * Inflates the body and finds every control by child index rather than id, so the layout tree
     * must keep this shape: a HorizontalScrollView whose LinearLayout holds eight RelativeLayouts
     * in the order font name, font size, bold, italic, underline, color, bullet, align. Another
     * order or view type makes the casts throw ClassCastException.
     */
    private void bodyLayout() {
    mBodyLayout = (RelativeLayout) mUtilLayout.getLayout(TEXT_LAYOUT_VERSION);
    
    mHorizontalScrollView = (HorizontalScrollView) mBodyLayout.getChildAt(0);
    mHorizontalScrollView.setHorizontalScrollBarEnabled(true);
    LinearLayout layout = (LinearLayout) mHorizontalScrollView.getChildAt(0);

    // Each spinner cell holds a layout with a label, an arrow image and a click target at children
    // 0, 1 and 2, and beside it at child 1 an ImageButton that carries the spoken description and
    // is not focusable.
    mFontTypeView = (RelativeLayout) layout.getChildAt(0);
    mFontTypeSpinnerView = (RelativeLayout) mFontTypeView.getChildAt(0);
    mFontTypeButton = (TextView) mFontTypeSpinnerView.getChildAt(0);
    mFontTypeButtonImage = (ImageView) mFontTypeSpinnerView.getChildAt(1);
    mFontTypeButtonImage.setImageDrawable(mUtilImage.setDrawableImg(mTextSpinnerPath));
    mFontTypeButton.setText(mCurrentFontName);
    ImageButton btnFontType = (ImageButton) mFontTypeView.getChildAt(1);
    btnFontType.setContentDescription(mUtilText.setString("pen_string_font_type") + "," + mUtilText.setString("pen_string_dropdown_list"));
    btnFontType.setFocusable(false);
    // The click target is hidden from accessibility on API 16 and later, leaving the description
    // button as the spoken element; before Lollipop its background is cleared.
    View fontTypeButton = mFontTypeSpinnerView.getChildAt(2);
    if(SDK_VERSION >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    	fontTypeButton.setImportantForAccessibility(ImageButton.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
    fontTypeButton.setOnClickListener(mFontTypeOnClickListener);
    if(SDK_VERSION < android.os.Build.VERSION_CODES.LOLLIPOP) {
    	fontTypeButton.setBackgroundColor(Color.TRANSPARENT);
	}

    mFontSizeView = (RelativeLayout) layout.getChildAt(1);
    mFontSizeSpinnerView = (RelativeLayout) mFontSizeView.getChildAt(0);
    mFontSizeButton = (TextView) mFontSizeSpinnerView.getChildAt(0);
    mFontSizeButtonImage = (ImageView) mFontSizeSpinnerView.getChildAt(1);
    mFontSizeButtonImage.setImageDrawable(mUtilImage.setDrawableImg(mTextSpinnerPath));
    mFontSizeButton.setText(String.format("%d", Integer.parseInt(mCurrentFontSize)));
    ImageButton btnFontSize = (ImageButton) mFontSizeView.getChildAt(1);
    btnFontSize.setContentDescription(mUtilText.setString("pen_string_font_size") + "," + mUtilText.setString("pen_string_dropdown_list"));
    btnFontSize.setFocusable(false);
    View fontSizeButton = mFontSizeSpinnerView.getChildAt(2);
    if(SDK_VERSION >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    	fontSizeButton.setImportantForAccessibility(ImageButton.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
    fontSizeButton.setOnClickListener(mFontSizeOnClickListener);
    if(SDK_VERSION < android.os.Build.VERSION_CODES.LOLLIPOP) {
    	fontSizeButton.setBackgroundColor(Color.TRANSPARENT);
	}

    // Style buttons start unselected; the shared mTextStyleListener tells them apart by identity.
    mBoldView = (RelativeLayout) layout.getChildAt(2);
    mBoldBtn = (ImageButton) mBoldView.getChildAt(0);
    mBoldBtn.setContentDescription(mUtilText.setString("pen_string_bold"));
    mBoldBtn.setImageDrawable(mUtilImage.setDrawableImg(mTextBoldPath, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
    mBoldBtn.setSelected(false);
    mBoldBtn.setOnClickListener(mTextStyleListener);

    mItalicView = (RelativeLayout) layout.getChildAt(3);
    mItalicBtn = (ImageButton) mItalicView.getChildAt(0);
    mItalicBtn.setContentDescription(mUtilText.setString("pen_string_italic"));
    mItalicBtn.setImageDrawable(mUtilImage.setDrawableImg(mTextItalicPath, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
    mItalicBtn.setSelected(false);
    mItalicBtn.setOnClickListener(mTextStyleListener);

    mUnderlineView = (RelativeLayout) layout.getChildAt(4);
    mUnderlineBtn = (ImageButton) mUnderlineView.getChildAt(0);
    mUnderlineBtn.setContentDescription(mUtilText.setString("pen_string_underline"));
    mUnderlineBtn.setImageDrawable(mUtilImage.setDrawableImg(mTextUnderlinePath, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
    mUnderlineBtn.setSelected(false);
    mUnderlineBtn.setOnClickListener(mTextStyleListener);

    // The color cell: child 0 is the button that is tapped and spoken, child 1 the icon, and child
    // 2 a layout whose first child is the bar painted with the current color.
    mTextColorView = (RelativeLayout) layout.getChildAt(5);
    mTextColorTTSView= (ImageButton) mTextColorView.getChildAt(0);
    mTextColorTTSView.setContentDescription(mUtilText.setString("pen_string_font_color") + "," + mCurrentFontColorDescription);
    mTextColorBtn = (ImageView) mTextColorView.getChildAt(1);
    mTextColorBtn.setImageDrawable(mUtilImage.setDrawableImg(mTextColorPath, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
    mTextColorTTSView.setOnClickListener(mTextColorButtonListener);
    RelativeLayout textColorView = (RelativeLayout)mTextColorView.getChildAt(2);
    mTextColorBar = (ImageView) textColorView.getChildAt(0);

    mBulletView = (RelativeLayout) layout.getChildAt(6);
    mBulletBtn = (ImageButton) mBulletView.getChildAt(0);
    mBulletBtn.setContentDescription(mUtilText.setString("pen_string_bullet"));
    mBulletBtn.setImageDrawable(mUtilImage.setDrawableImg(mTextListPath, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
    mBulletBtn.setSelected(false);
    mBulletBtn.setOnClickListener(mBulletButtonListener);

    // The align cell nests the icon, arrow and click target inside child 0, like the spinners,
    // with the description button at child 1.
    mAlignView = (RelativeLayout) layout.getChildAt(7);
    mAlignBtnLayout = (RelativeLayout) mAlignView.getChildAt(0);
    mAlignBtn = (ImageView) mAlignBtnLayout.getChildAt(0);
    mAlignBtn.setImageDrawable(mUtilImage.setDrawableImg(mTextAlignLeftPath, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
    mAlignBtnImage = (ImageView) mAlignBtnLayout.getChildAt(1);
    mAlignBtnImage.setImageDrawable(mUtilImage.setDrawableImg(mTextSpinnerPath));
    ImageButton btnAlign = (ImageButton) mAlignView.getChildAt(1);
    btnAlign.setContentDescription(mUtilText.setString("pen_string_paragraph") + " " + mUtilText.setString("pen_string_setting") + "," + mUtilText.setString("pen_string_dropdown_list"));
    btnAlign.setFocusable(false);
    View imgButton = mAlignBtnLayout.getChildAt(2);
    if(SDK_VERSION >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
    	imgButton.setImportantForAccessibility(ImageButton.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
    imgButton.setOnClickListener(mTextAlignButtonListener);
    if(SDK_VERSION < android.os.Build.VERSION_CODES.LOLLIPOP) {
    	imgButton.setBackgroundColor(Color.TRANSPARENT);
	}

    // Above API 19 the two spinner click targets get the common button background through the
    // observer; the align target gets its ripple from setRippleSelected below.
    if (SDK_VERSION > 19) {
        mSpenSettingObserver.addButtonBackground(fontTypeButton, mShowCommonBgPath, Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        mSpenSettingObserver.addButtonBackground(fontSizeButton, mShowCommonBgPath, Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
    }

    // Every toggle-like control starts with the unselected background.
    setRippleSelected(mBoldBtn, false);
    setRippleSelected(mItalicBtn, false);
    setRippleSelected(mUnderlineBtn, false);
    setRippleSelected(mTextColorTTSView, false);
    setRippleSelected(mBulletBtn, false);
    setRippleSelected(imgButton, false);
    
    }

    /**
     * Paints the selected or unselected background. Before Lollipop it is a flat light grey when
     * selected and transparent otherwise. From Lollipop on both states use a RippleDrawable with a
     * 31-alpha black ripple: selected adds a grey GradientDrawable as content, unselected has no
     * content and a ShapeDrawable mask, which bounds the ripple to the view.
     */
    @SuppressWarnings("deprecation")
	private void setRippleSelected(View view,boolean flag) {
        if(SDK_VERSION < android.os.Build.VERSION_CODES.LOLLIPOP) {
        	if (flag) {
        		view.setBackgroundColor(Color.argb(255,225,225,229));
        	} else {
        		view.setBackgroundColor(Color.TRANSPARENT);
        	}
        }else {
        	if(flag) {
        		GradientDrawable drawable = new GradientDrawable();
        		drawable.setColor(Color.argb(255,225,225,229));	
        		view.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(31, 0,0,0)), drawable, null));
        	} else {
        		view.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(31, 0,0,0)), null, new ShapeDrawable()));
        	}
        }
    }
    
    /**
     * Tears the bar down: dismisses the dropdowns after detaching their selection listeners so no
     * late selection runs, unbinds drawables of the body and controls, closes the spoid layout,
     * palette, picker, image loader and observer, drops view, helper and listener references and
     * cancels animations. Returns at once when initialize never ran.
     */
    public void close() {
        Log.d(TAG, "close");
        if (mUtilImage == null) {
        	return;
        }
        
        if (mFontSizeDropdown != null) {
        	mFontSizeDropdown.setOnItemSelectListner(null);
        	mFontSizeDropdown.dismiss();
        	mFontSizeDropdown = null;
        }

        if (mFontNameDropdown != null) {
        	mFontNameDropdown.setOnItemSelectListner(null);
        	mFontNameDropdown.dismiss();
        	mFontNameDropdown =null;
        }

        if (mTextAlignDropdown != null) {
        	mTextAlignDropdown.setOnItemSelectListner(null);
        	mTextAlignDropdown.dismiss();
        	mTextAlignDropdown = null;
        }
        
        // Drawables under the whole bar are released first, then each control's separately before
        // its reference is dropped.
        mUtilImage.unbindDrawables(this);
        mUtilImage.unbindDrawables(mFontTypeSpinnerView);
        mFontTypeSpinnerView = null;

        mUtilImage.unbindDrawables(mFontSizeSpinnerView);
        mFontSizeSpinnerView = null;

        mUtilImage.unbindDrawables(mFontTypeButtonImage);
        mFontTypeButtonImage = null;

        mUtilImage.unbindDrawables(mFontSizeButtonImage);
        mFontSizeButtonImage = null;

        mUtilImage.unbindDrawables(mBoldBtn);
        mBoldBtn = null;

        mUtilImage.unbindDrawables(mItalicBtn);
        mItalicBtn = null;

        mUtilImage.unbindDrawables(mUnderlineBtn);
        mUnderlineBtn = null;

        mUtilImage.unbindDrawables(mTextColorBtn);
        mTextColorBtn = null;
        mTextColorBar = null;

        mUtilImage.unbindDrawables(mBulletBtn);
        mBulletBtn = null;

        mUtilImage.unbindDrawables(mAlignBtn);
        mAlignBtn = null;
        
        mUtilImage.unbindDrawables(mAlignBtnImage);
        mAlignBtnImage = null;

        mUtilImage.unbindDrawables(mFontSizeButton);
        mFontSizeButton = null;

        mUtilImage.unbindDrawables(mFontTypeButton);
        mFontTypeButton = null;

        mUtilImage.unbindDrawables(mSpoidColor);
        mSpoidColor = null;

        mUtilImage.unbindDrawables(mColorSpoidSettingExitButton);
        mColorSpoidSettingExitButton = null;

        mUtilImage.unbindDrawables(mBodyLayout);
        mBodyLayout = null;

        if (mColorSpoidSetting != null) {
            mColorSpoidSetting.close();
            mColorSpoidSetting = null;
        }
        
        mFontTypeView = null;
        mFontSizeView = null;
        mBoldView = null;
        mItalicView = null;
        mUnderlineView= null;
        mTextColorView= null;
        mBulletView= null;
        mAlignView = null;
        mAlignBtnLayout = null;
        
        mSettingViewInterface = null;
        mSettingViewTextInterface = null;
        mTextContext = null;

        mSettingInfo = null;

        if (mTextFontSizeList != null) {
            mTextFontSizeList.clear();
            mTextFontSizeList = null;
        }

        if (mTextAlignList != null) {
           mTextAlignList.clear();
           mTextAlignList= null;
        }
        
        if (mTextColorPalletDialog != null) {
        	if(mTextColorPalletDialog.isShowing()) {
        		mTextColorPalletDialog.dismiss();
        	}
        	mTextColorPalletDialog = null;
        }

        mColorChangedListener = null;

        if (mColorPickerPopup != null) {
            mColorPickerPopup.close();
            mColorPickerPopup = null;
        }
        mVisibilityListener = null;
        mFontSizeOnClickListener = null;
        mFontTypeOnClickListener = null;
        mTextStyleListener = null;
        mBulletButtonListener = null;
        mTextAlignButtonListener = null;
        mTextColorButtonListener = null;
        mOnPopupDismissListener = null;
        mColorPickerPopopChangedListener = null;
        mSpoidColorListener = null;
        mCanvasLayout = null;
        
        // No null check is needed here, since initialize creates mImageLoader together with
        // mUtilImage, which was checked at the top.
        mImageLoader.close();
        mImageLoader = null;

        if (mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;
        }

        mTextCoverLayout = null;
        mMovableRect = null;
        mOldMovableRect = null;
        mOldLocation = null;
        mCurrentLocation = null;
        mTempMovableRect = null;
        mConsumeTouchLayout = null;
        
        mUtilText = null;
        mUtilLayout = null;
        
        // A last unbind of the whole view precedes clearing mUtilImage, after which the early
        // return at the top makes a second close do nothing.
        mUtilImage.unbindDrawables(this);
        mUtilImage = null;
        // Cancels the stored scroll animator and any property animation running on this view.
        if (mAnimator != null) {
        	mAnimator.cancel();
        	mAnimator = null;
        }
        
        if (mMyself != null) {
        	mMyself.animate().cancel();
        	mMyself = null;
        }
    }

    /**
     * @deprecated
     */
    public void setIndicatorPosition(int position) {

    }

    /**
     * Builds the views and their helpers and leaves the bar hidden. The touch overlay is added
     * hidden to the canvas layout; the white cover is added to this view's parent only if one
     * exists at this point. mSettingInfo is created fresh, and the spoid layout is set up before
     * the final setVisibility call, which reads it.
     */
    private void initView() {
        // Reset on every initialize; being static, this also resets it for other instances.
        mMinHeight = 0;
        totalLayout();
        mConsumeTouchLayout = new RelativeLayout(mTextContext);
        RelativeLayout.LayoutParams mConsumeParans = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mConsumeTouchLayout.setLayoutParams(mConsumeParans);
        mConsumeTouchLayout.setBackgroundColor(Color.TRANSPARENT);
        mCanvasLayout.addView(mConsumeTouchLayout);
        mConsumeTouchLayout.setOnTouchListener(mConsumeTouchevent);
        mConsumeTouchLayout.setVisibility(GONE);
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
        	mTextCoverLayout = new RelativeLayout(mTextContext);
            RelativeLayout.LayoutParams textBgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mTextViewHeight);
            textBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mTextCoverLayout.setLayoutParams(textBgParams);
            mTextCoverLayout.setBackgroundColor(Color.WHITE);
            viewGroup.addView(mTextCoverLayout);
            mTextCoverLayout.setVisibility(View.GONE);
        }
        
        mSettingInfo = new SpenSettingTextInfo();
        colorSpoidSettingInit();
        setVisibility(View.GONE);
    }

    /**
     * Any touch on the overlay hides it and returns true, so the touch is not passed on to the
     * canvas below.
     */
    private final OnTouchListener mConsumeTouchevent = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (mConsumeTouchLayout != null) {
                mConsumeTouchLayout.setVisibility(GONE);
            }
            return true;
        }
    };

    /**
     * Creates the spoid layout on the canvas at 0, 0 and hooks its exit button and current-color
     * view, read directly from its fields.
     */
    private void colorSpoidSettingInit() {
        mColorSpoidSetting = new SpenColorSpoidLayout(mTextContext, mCanvasLayout, 0, 0);
        mColorSpoidSettingExitButton = mColorSpoidSetting.mColorSpoidExitBtn;
        mColorSpoidSettingExitButton.setOnClickListener(mExitButtonListener);
        mSpoidColor = mColorSpoidSetting.mSpoidCurrentColor;
        mSpoidColor.setOnClickListener(mSpoidColorListener);
    }

    /**
     * @deprecated
     */
    public void setPosition(int x, int y) {
        Log.d(TAG, "setPosition x=" + x + ", y=" + y+" - ignore");
    }

    /**
     * Moves the spoid layout; does nothing before it exists or after close.
     */
    public void setColorSpoidPosition(int x, int y) {
        if (mColorSpoidSetting != null) {
            mColorSpoidSetting.movePosition(x, y);
        }
    }

    /**
     * @deprecated
     */
    public int getViewMode() {
        // Always 0, the VIEW_MODE_NORMAL value.
        return 0;
    }

    /**
     * @deprecated
     */
    public void setViewMode(int viewMode) {

    }

    /**
     * Places the bar in the new movable rect at the same relative position it had in the old one.
     * Free space left of and above the old location, each divided by the total free space on its
     * axis, gives ratios clamped to 0..1 (above 0.99 snaps to 1), which are applied to the new
     * free space. Example: old rect 0..1000 with a 600-wide bar at 200 leaves 200 on each side,
     * ratio 0.5; in an 1800-wide rect the left margin is round(1200 * 0.5) = 600.
     */
    private void rotatePosition() {
        Log.v(TAG, "==== SettingText ====");
        Log.i(TAG, "old" + " = " + mOldMovableRect.left + ", " + mOldMovableRect.top + ", " + mOldMovableRect.right + ", " + mOldMovableRect.bottom);
        Log.e(TAG, "new" + " = " + mMovableRect.left + ", " + mMovableRect.top + ", " + mMovableRect.right + ", " + mMovableRect.bottom);
        // The bar's old rectangle uses the stored location and the current size.
        Rect r = new Rect();
        r.left = mOldLocation[0];
        r.top = mOldLocation[1];
        r.right = r.left + this.getWidth();
        r.bottom = r.top + this.getHeight();

        Log.d(TAG, "view" + " = " + r.left + ", " + r.top + ", " + r.right + ", " + r.bottom);
        float left = (r.left - mOldMovableRect.left);
        float right = (mOldMovableRect.right - r.right);
        float top = (r.top - mOldMovableRect.top);
        float bottom = (mOldMovableRect.bottom - r.bottom);
        // When both distances on an axis are 0 the ratio is 0/0 = NaN; neither clamp matches, and
        // Math.round of a NaN product gives 0.
        float hRatio = (left / (left + right));
        float vRatio = (top / (top + bottom));
        Log.w(TAG, "left :" + left + ", " + "right :" + right);
        Log.w(TAG, "top :" + top + ", " + "bottom :" + bottom);
        Log.v(TAG, "hRatio = " + hRatio + ", vRatio = " + vRatio);
        if (hRatio > 0.99f) {
            hRatio = 1.0f;
        } else if (hRatio < 0.0f) {
            hRatio = 0.0f;
        }
        if (vRatio > 0.99f) {
            vRatio = 1.0f;
        } else if (vRatio < 0.0f) {
            vRatio = 0.0f;
        }
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        // A bar as wide as the rect or wider is pinned to the left edge; the same rule applies
        // vertically.
        if (r.width() < mMovableRect.width()) {
            params.leftMargin = Math.round((mMovableRect.width() - r.width()) * hRatio);
        } else {
            params.leftMargin = 0;
        }
        if (r.height() < mMovableRect.height()) {
            params.topMargin = Math.round((mMovableRect.height() - r.height()) * vRatio);
        } else {
            params.topMargin = 0;
        }

        // mOldLocation is updated so a later rotation or checkPosition starts from the new spot.
        mOldLocation[0] = params.leftMargin + mMovableRect.left;
        mOldLocation[1] = params.topMargin + mMovableRect.top;

        Log.e(TAG, "lMargin = " + params.leftMargin + ", tMargin = " + params.topMargin);
        // The bar is stretched to the canvas width.
        params.width = mCanvasLayout.getWidth();
        setLayoutParams(params);
    }

    /**
     * Pulls the bar back inside the movable rect. Starting from mOldLocation, a position left of
     * or above the rect resets that margin to 0; too little room to the right for MAX_LAYOUT_WIDTH
     * pixels sets the left margin to rect width minus that width minus 2, floored at 0. Example: a
     * 1080-wide rect with a 1920 maximum gives 1080 - 1920 - 2, which is negative, so the margin
     * becomes 0.
     */
    private void checkPosition() {
        int[] location = new int[2];
        int minWidth = MAX_LAYOUT_WIDTH;
        location[0] = mOldLocation[0];
        location[1] = mOldLocation[1];
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        // Check the x position of the setting view
        if (location[0] < mMovableRect.left) {
            // Left space is not enough to open.
            params.leftMargin = 0;
        }

        // Check the y position of the setting view
        if (location[1] < mMovableRect.top) {
            params.topMargin = 0;
        }

        // Check the size of the setting view
        if (mMovableRect.right - location[0] < minWidth) {
            // Right space is not enough to open.
            params.leftMargin = mMovableRect.width() - minWidth - 2;
            if (params.leftMargin < 0) {
                params.leftMargin = 0;
            }
        }
        // With mMinHeight at 0 this fires only when the bar's top lies below the rect's bottom,
        // and then puts the bar's top on that bottom edge.
        if (mMovableRect.bottom - location[1] < mMinHeight) {
            params.topMargin = mMovableRect.height() - mMinHeight;
            if (params.topMargin < 0) {
                params.topMargin = 0;
            }
        }

        // The adjusted spot becomes the reference for later rotations and checks.
        mOldLocation[0] = params.leftMargin + mMovableRect.left;
        mOldLocation[1] = params.topMargin + mMovableRect.top;
        setLayoutParams(params);
    }

    /**
     * Acts on visibility changes of this view itself; the listener hears only those. On showing, a
     * pending rotation is applied through rotatePosition; otherwise the margins to the canvas are
     * measured the first time only, and checkPosition runs if the bar sticks out of the movable
     * rect. Any other call, ancestor changes included, clears the pending rotation and dismisses
     * all dropdowns. A NullPointerException is printed and the super call still runs.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    	try {
	        if (changedView == this && null != mVisibilityListener) {
	            mVisibilityListener.onVisibilityChanged(visibility);
	        }
	        if (changedView == this && visibility == VISIBLE) {
	            int[] location = new int[2];
	            this.getLocationOnScreen(location);
	            if (mIsFrirstShown) {
	                mIsFrirstShown = false;
	            }
	            if (mNeedRecalculateRotate) {
	                mMovableRect.set(this.getMovableRect());
	                if (mNeedRotateWhenSetPosition) {
	                    rotatePosition();
	                    mOldMovableRect.set(this.getMovableRect());
	                }
	                mNeedRecalculateRotate = false;
	            } else {
	                // Margins are measured once from the canvas layout's on-screen corner to the
	                // bar's; getMovableRect then insets the rect by them.
	                if (mNeedCalculateMargin && mCanvasLayout != null) {
	                    int[] parentLocation = new int[2];
	                    mCanvasLayout.getLocationOnScreen(parentLocation);
	                    mLeftMargin = location[0] - parentLocation[0];
	                    mTopMargin = location[1] - parentLocation[1];
	                    
	                    int[] rootLocation = new int[2];
	                    this.getRootView().getLocationOnScreen(rootLocation);
	                    
	                    mNeedCalculateMargin = false;
	                }
	                if (mCanvasLayout != null) {
	                    mMovableRect.set(this.getMovableRect());
	                }
	                // checkPosition runs only when the bar's on-screen rectangle is not fully
	                // inside mMovableRect.
	                if (!mMovableRect.contains(new Rect(location[0], location[1], location[0] + this.getWidth(), location[1] + this.getHeight()))) {
	                    checkPosition();
	                }
	            }
	        } else {
	        	mNeedRotateWhenSetPosition = true;
	            mNeedRecalculateRotate = false;
	            if (mFontSizeDropdown != null) {
	                mFontSizeDropdown.dismiss();
	            }
	            if (mFontNameDropdown != null) {
	                mFontNameDropdown.dismiss();
	            }
	            if (mTextAlignDropdown != null) {
	                mTextAlignDropdown.dismiss();
	            }
	        }
        } catch(NullPointerException e){
        	e.printStackTrace();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Returns the internal settings object itself, so a caller's edits change this bar's state
     * directly, but not the canvas or the controls.
     */
    public SpenSettingTextInfo getInfo() {
        return mSettingInfo;
    }

    /**
     * Loads a full settings set: copies its twelve fields into mSettingInfo and, with a canvas
     * view set, into the canvas info, then refreshes the spoken color name, font label and
     * typeface, size label, align icon, color bar, bullet and style buttons. Null is ignored.
     * Views from initialize are used without null checks, so it must not run before initialize or
     * after close.
     */
    public void setInfo(final SpenSettingTextInfo settingInfo) {
        if (settingInfo == null) {
            return;
        }
        Log.i(TAG, "setInfo font=" + settingInfo.font);
        Log.i(TAG, "setInfo size=" + settingInfo.size);
        Log.i(TAG, "setInfo style=" + settingInfo.style);
        Log.i(TAG, "setInfo color=" + settingInfo.color);
        Log.i(TAG, "setInfo bgColor=" + settingInfo.bgColor);
        Log.i(TAG, "setInfo align=" + settingInfo.align);
        Log.i(TAG, "setInfo lineSpacing=" + settingInfo.lineSpacing);
        Log.i(TAG, "setInfo lineSpacingType=" + settingInfo.lineSpacingType);
        Log.i(TAG, "setInfo bulletType=" + settingInfo.bulletType);
        Log.i(TAG, "setInfo lineIndent=" + settingInfo.lineIndent);
        Log.i(TAG, "setInfo direction=" + settingInfo.direction);
        Log.i(TAG, "setInfo isRTLmode=" + settingInfo.isRTLmode);        
        
        mSettingInfo.font = settingInfo.font;
        mSettingInfo.align = settingInfo.align;
        mSettingInfo.color = settingInfo.color;
        mSettingInfo.bgColor = settingInfo.bgColor;
        mSettingInfo.size = settingInfo.size;
        mSettingInfo.style = settingInfo.style;
        mSettingInfo.lineIndent = settingInfo.lineIndent;
        mSettingInfo.lineSpacing = settingInfo.lineSpacing;
        mSettingInfo.lineSpacingType = settingInfo.lineSpacingType;
        mSettingInfo.direction = settingInfo.direction;
        mSettingInfo.bulletType = settingInfo.bulletType;
        mSettingInfo.isRTLmode = settingInfo.isRTLmode;
        if (mSettingViewTextInterface != null) {
            SpenSettingTextInfo info = mSettingViewTextInterface.getTextSettingInfo();
            info.font = settingInfo.font;
            info.align = settingInfo.align;
            info.color = settingInfo.color;
            info.bgColor = settingInfo.bgColor;
            info.size = settingInfo.size;
            info.style = settingInfo.style;
            info.lineIndent = settingInfo.lineIndent;
            info.lineSpacing = settingInfo.lineSpacing;
            info.lineSpacingType = settingInfo.lineSpacingType;
            info.direction = settingInfo.direction;
            info.bulletType = settingInfo.bulletType;
            info.isRTLmode = settingInfo.isRTLmode;
            mSettingViewTextInterface.setTextSettingInfo(info);
        }
        
        mColorSpoidSetting.setColorSpoidColor(mSettingInfo.color);
        mCurrentFontColorDescription = findContentDescriptionFromColor(settingInfo.color);
        mTextColorTTSView.setContentDescription(mUtilText.setString("pen_string_font_color") + "," + mCurrentFontColorDescription);
        // Same pixels-per-point derivation as the size dropdown, so point and pixel sizes convert
        // consistently.
        if (mSettingViewInterface != null && mLocalDisplayMetrics != null) {
            if (mLocalDisplayMetrics.widthPixels < mLocalDisplayMetrics.heightPixels) {
            	mCanvasWidth = mLocalDisplayMetrics.widthPixels;
            } else {
            	mCanvasWidth = mLocalDisplayMetrics.heightPixels;
            }
            if (mCanvasWidth == 0 || mCanvasWidth == SCREEN_WIDTH_WQHD_TB || mCanvasWidth == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
            	mCanvasWidth = SCREEN_WIDTH_WQHD;
            }
        } else {
        	mCanvasWidth = SCREEN_WIDTH_WQHD;
        }
        mCurrentFontName = SpenFont.getFontName(mSettingInfo.font);
        // Hand truncation below Jelly Bean runs only once the button has a width; a null font name
        // shows an empty label.
        if (SDK_VERSION < android.os.Build.VERSION_CODES.JELLY_BEAN && mFontTypeButton.getWidth() > 0) {
            String trimmedFontName = mCurrentFontName;
            Paint paint = new Paint();
            if (mCurrentFontName != null) {
                int textWidth = mUtilImage.getIntValueAppliedDensity(paint.measureText(trimmedFontName));
                if (textWidth >= (mFontTypeButton.getWidth() - FONT_NAME_ELLIP_SIZE_END)) {
                    while (textWidth > (mFontTypeButton.getWidth() - FONT_NAME_ELLIP_SIZE_END)) {
                        trimmedFontName = trimmedFontName.substring(0, trimmedFontName.length() - 1);
                        textWidth = mUtilImage.getIntValueAppliedDensity(paint.measureText(trimmedFontName) + paint.measureText("..."));
                    }
                    mFontTypeButton.setText(trimmedFontName + "...");
                } else {
                	mFontTypeButton.setText(mCurrentFontName);
                }
            } else {
            	mFontTypeButton.setText("");
            }
        } else {
        	mFontTypeButton.setText(mCurrentFontName);
        }
        mFontTypeButton.setTypeface(SpenFont.getTypeFace(mSettingInfo.font));
        // The point size is the stored pixel size divided by pixels per point; sizes that round to
        // 0 show an empty label.
        if (Math.round(mSettingInfo.size / (mCanvasWidth / SCREEN_UNIT)) <= 0) {
        	mCurrentFontSize = "";
            mFontSizeButton.setText(mCurrentFontSize);
        } else {
        	// round(x - 0.5) equals floor(x), so the size is truncated: at 4 pixels per point, 48
        	// gives 12, and 50 (12.5 points) also gives 12.
        	mCurrentFontSize = String.valueOf(Math.round(mSettingInfo.size / ((float)mCanvasWidth / SCREEN_UNIT) - 0.5f));
            mFontSizeButton.setText(String.format("%d", Integer.parseInt(mCurrentFontSize)));
        }
        Log.d(TAG, "setInfo - CurrentFontSize=" + mCurrentFontSize);
        if (mAlignBtn != null) {
            // Inverse of the dropdown mapping: align code 0, 2, 1 or 3 selects entry 0, 1, 2 or 3;
            // any other code keeps the previous icon.
            if (mSettingInfo.align == 0) {
                mCurrentTextAlign = mTextAlignList.get(0);
            } else if (mSettingInfo.align == 2) {
                mCurrentTextAlign = mTextAlignList.get(1);
            } else if (mSettingInfo.align == 1) {
                mCurrentTextAlign = mTextAlignList.get(2);
            } else if (mSettingInfo.align == 3) {
                mCurrentTextAlign = mTextAlignList.get(3);
            }
            mAlignBtn.setImageDrawable(mUtilImage.setDrawableImg(mCurrentTextAlign, ICON_IMAGE_WIDTH, ICON_IMAGE_HEIGHT));
            mImageLoader.loadImage();
            mAlignBtn.invalidate();
            
            // In RTL mode the align cell is shaded and its dropdown refuses to open.
            if(settingInfo.isRTLmode) {
            	mAlignBtnLayout.setBackgroundColor(Color.argb(31,0,0,0));
            }else {
            	mAlignBtnLayout.setBackgroundColor(Color.TRANSPARENT);
            }           
        }
        mTextColorBar.setBackgroundColor(settingInfo.color);

        if (mBulletBtn != null) {
            // Only types 0 and 8 change the bullet button; other values leave it as it was.
            if (mSettingInfo.bulletType == 0) {
                mBulletBtn.setSelected(false);
                setRippleSelected(mBulletBtn, false);
            } else if (mSettingInfo.bulletType == 8) {
                mBulletBtn.setSelected(true);
                setRippleSelected(mBulletBtn, true);
            }
        }
        
        int mStyleButton = 0;
        // Walks the three style constants to set each button from its bit of the mask; for example
        // style 3 selects bold and italic and clears underline.
        for (mStyleButton = TEXT_SETTING_BOLD; mStyleButton <= TEXT_SETTING_UNDERLINE; mStyleButton++) {
            switch (mStyleButton) {
                case TEXT_SETTING_BOLD:
                    if ((mSettingInfo.style & 1) == 1) {
                        mBoldBtn.setSelected(true);
                        setRippleSelected(mBoldBtn, true);
                    } else {
                        mBoldBtn.setSelected(false);
                        setRippleSelected(mBoldBtn, false);
                    }
                    break;
                case TEXT_SETTING_ITALIC:
                    if ((mSettingInfo.style & 2) == 2) {
                        mItalicBtn.setSelected(true);
                        setRippleSelected(mItalicBtn, true);
                    } else {
                        mItalicBtn.setSelected(false);
                        setRippleSelected(mItalicBtn, false);
                    }
                    break;
                case TEXT_SETTING_UNDERLINE:
                    if ((mSettingInfo.style & 4) == 4) {
                        mUnderlineBtn.setSelected(true);
                        setRippleSelected(mUnderlineBtn, true);
                    } else {
                        mUnderlineBtn.setSelected(false);
                        setRippleSelected(mUnderlineBtn, false);
                    }
                    break;
            }
        }
    }

    /**
     * @deprecated
     */
    public interface ActionListener {

        /**
         * @deprecated
         */
        void onResized();

        /**
         * @deprecated
         */
        void onMoved();
    }

    /**
     * @deprecated
     */
    public void setActionListener(ActionListener listener) {
    }

    /**
     * Receives this view's own visibility changes from onVisibilityChanged.
     */
    public interface ViewListener {
        void onVisibilityChanged(int visibility);
    }
    /**
     * Null is ignored, so an installed listener cannot be removed this way.
     */
    public void setVisibilityChangedListener(ViewListener listener) {
        if (null != listener) {
            mVisibilityListener = listener;
        }
    }
    
    /**
     * Told VISIBLE or GONE as this class shows or hides the spoid layout.
     */
    public interface SpenTextSpuitViewListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * The argument must also implement SpenSettingViewTextInterface, or the cast throws
     * ClassCastException; null is ignored.
     */
    public void setCanvasView(SpenSettingViewInterface canvasView) {
        if (null != canvasView) {
            mSettingViewInterface = canvasView;
            mSettingViewTextInterface = (SpenSettingViewTextInterface) canvasView;
        }
    }

    protected void scroll(float scrollYPosition) {
        if(scrollYPosition<0) scrollYPosition = 0;
    }

    protected void onScroll(MotionEvent e) {
    }

    /**
     * Shows or hides the bar. VISIBLE is stored in mVisibility and applied later by the posted
     * mVisibilityRunable, after SET_VISIBLE_DELAY_TIME and with the entry animation; other values
     * are applied at once after the pending post, overlay and animations are cancelled. An open
     * spoid layout is closed and its tool-type actions restored, and GONE also closes the palette.
     */
    @Override
    public void setVisibility(int visibility) {
        Log.d(TAG, "setVisibility=" + visibility);
        try{
	        mVisibility = visibility;
	        // Runs only while the image loader reports its images not loaded; it also matches the
	        // bar width to the canvas and refreshes the font name and size labels from
	        // mSettingInfo.
	        if (visibility == VISIBLE && !mImageLoader.mLoaded) {
	            mImageLoader.loadImage();
	            this.getLayoutParams().width = mCanvasLayout.getWidth();
	            boolean mIsInit = true;
	            if (mIsInit) {
	                if (mSettingViewInterface != null && mLocalDisplayMetrics != null) {
	                    if (mLocalDisplayMetrics.widthPixels < mLocalDisplayMetrics.heightPixels) {
	                    	mCanvasWidth = mLocalDisplayMetrics.widthPixels;
	                    } else {
	                    	mCanvasWidth = mLocalDisplayMetrics.heightPixels;
	                    }
	                    if (mCanvasWidth == 0 || mCanvasWidth == SCREEN_WIDTH_WQHD_TB || mCanvasWidth == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
	                        Log.i(TAG, "canvas size: " + mCanvasWidth);
	                    	mCanvasWidth = SCREEN_WIDTH_WQHD;
	                    }
	                } else {
	                	mCanvasWidth = SCREEN_WIDTH_WQHD;
	                }
	                mCurrentFontName = SpenFont.getFontName(mSettingInfo.font);
	                mFontTypeButton.setText(mCurrentFontName);
	                mFontTypeButton.setTypeface(SpenFont.getTypeFace(mSettingInfo.font));
	                if (Math.round(mSettingInfo.size / (mCanvasWidth / SCREEN_UNIT)) <= 0) {
	                	mCurrentFontSize = "";
	                    mFontSizeButton.setText(mCurrentFontSize);
	                } else {
	                	mCurrentFontSize = String.valueOf(Math.round(mSettingInfo.size / ((float)mCanvasWidth / SCREEN_UNIT) - 0.5f));
	                    mFontSizeButton.setText(String.format("%d", Integer.parseInt(mCurrentFontSize)));
	                }
	            }
	        }
	        // Before the spoid layout and its settings view exist, the method stops here, before
	        // any visibility is applied.
	        if (mColorSpoidSetting == null) {
	            return;
	        }
	        if (mColorSpoidSetting.mSpoidSettings == null) {
	            return;
	        }
	        if (mColorSpoidSetting.mSpoidSettings.isShown()) {
	            mColorSpoidSetting.hide();
	            mColorSpoidSettingShown = false;
	            if (mSettingViewInterface != null) {
	                mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
	                mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
	            }
	            if (mSpuitVisibilityListener != null) {
	                mSpuitVisibilityListener.onVisibilityChanged(GONE);
	            }
	        }
	        if (visibility == GONE && mTextColorPalletDialog != null && mTextColorPalletDialog.isShowing()){
	        	mTextColorPalletDialog.dismiss();
	        }
	        // The cover follows the bar; on VISIBLE it is raised, its alpha set to 0 and an alpha
	        // animation started after COVER_ANIMATION_START_DELAY.
	        if (mTextCoverLayout != null) {
	            mTextCoverLayout.setVisibility(visibility);
	            if (visibility == VISIBLE) {
	            	mTextCoverLayout.setVisibility(visibility);
	            	mTextCoverLayout.setAlpha(0.f);
	                mTextCoverLayout.bringToFront();
	                ObjectAnimator mCoverAnimator = ObjectAnimator.ofFloat(mTextCoverLayout, "alpha", 0.9f, 1f);
	                mCoverAnimator.setDuration(COVER_ANIMATION_DURATION);
	                mCoverAnimator.setStartDelay(COVER_ANIMATION_START_DELAY);
	                mCoverAnimator.start();
	            }
	        }
	        // Removing before posting leaves only one pending runnable after repeated VISIBLE
	        // calls, and it applies the latest stored value.
	        if (visibility == VISIBLE) {
	        	if (mPostVisibilityHandler != null && mVisibilityRunable != null) {
	        		mPostVisibilityHandler.removeCallbacks(mVisibilityRunable);
	        		mPostVisibilityHandler.postDelayed(mVisibilityRunable, SET_VISIBLE_DELAY_TIME);
	        	}
	        } else {
	        	// A pending delayed show is dropped so it cannot undo this hide.
	        	if (mPostVisibilityHandler != null && mVisibilityRunable != null) {
	        		mPostVisibilityHandler.removeCallbacks(mVisibilityRunable);
	        	}   
	            if (mConsumeTouchLayout != null) {
	            	mConsumeTouchLayout.setVisibility(GONE);
	            }
	            if(mAnimator != null) {
	            	mAnimator.cancel();
	            }
	            // Calls the LinearLayout implementation directly, so this override is not
	            // re-entered.
	            super.animate().cancel();
	       		super.setVisibility(visibility);
	        }
        } catch(NullPointerException e){
        	e.printStackTrace();
        }
    }

    /**
     * Created when the view is constructed, so the delayed show runs on that thread's looper.
     */
    private final Handler mPostVisibilityHandler = new Handler();
    /**
     * Last value passed to setVisibility, read by mVisibilityRunable when it fires.
     */
    private int mVisibility = View.GONE;

    private final Runnable mVisibilityRunable = new Runnable() {
		@Override
		public void run() {
			postVisibility(mVisibility);
		}
	};
    
    /**
     * Applies the deferred visibility with an entry animation: the scroll view jumps to
     * SCROLLVIEW_VI_START_X, the bar fades from alpha 0 to 1, and after the fade the content
     * scrolls back to 0. After close the animation is skipped, but the visibility is still
     * applied.
     */
    private void postVisibility(int visibility) {
        if (mHorizontalScrollView != null && mUtilImage != null) {
            mHorizontalScrollView.scrollTo(SCROLLVIEW_VI_START_X, 0);
            final Animator mTranslateAnim = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            mTranslateAnim.setDuration(UPWARD_ANIMATION_DURATION);
            mTranslateAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                // The white cover is removed once the fade ends or is cancelled.
                @Override
                public void onAnimationEnd(Animator animation) {
                	if (mTextCoverLayout != null) {
                		mTextCoverLayout.setVisibility(View.GONE);
                	}
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                	if (mTextCoverLayout != null) {
                		mTextCoverLayout.setVisibility(View.GONE);
                	}
                }
            });
            // Stored in mAnimator so setVisibility and close can cancel the scroll.
            mAnimator = ObjectAnimator.ofInt(mHorizontalScrollView, "scrollX", SCROLLVIEW_VI_START_X, 0);
            // From Lollipop a PathInterpolator(0, 0, 0.2, 1) eases the scroll out; earlier
            // versions scroll linearly.
            if(SDK_VERSION >= android.os.Build.VERSION_CODES.LOLLIPOP) {
	            PathInterpolator mInterpolator = new PathInterpolator(0, 0, 0.2f, 1);
	            mAnimator.setInterpolator(mInterpolator);
            } else {
            	LinearInterpolator mLinearInterpolator = new LinearInterpolator();
            	mLinearInterpolator.getInterpolation(0.8f);
            	mAnimator.setInterpolator(mLinearInterpolator);
            }
            mAnimator.setDuration(SCROLL_ANIMATION_DURATION);
            // play(mAnimator).after(mTranslateAnim) starts the scroll only after the fade
            // finishes.
            AnimatorSet mAnimatorSet = new AnimatorSet();
            mAnimatorSet.play(mAnimator).after(mTranslateAnim);
            mAnimatorSet.start();
        }
        super.setVisibility(visibility);
    }

    /**
     * Keeps the spoid layout in step with the window. If it is on screen but the window stops
     * being visible or the bar does not count it as open, it is hidden and the saved tool-type
     * actions restored. If it is off screen, counts as open and the window becomes visible, the
     * current actions for types 2 and 1 are saved, both set to 5 and the layout shown. Both paths
     * notify the spuit listener.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    	try {
	        if (mColorSpoidSetting == null) {
	            return;
	        }
	        if (mColorSpoidSetting.mSpoidSettings == null) {
	            return;
	        }
	
	        // mColorSpoidSettingShown is not cleared here, so when the window is visible again the
	        // second branch shows the layout once more.
	        if (mColorSpoidSetting.mSpoidSettings.isShown() && (!mColorSpoidSettingShown || visibility != VISIBLE)) {
	            mColorSpoidSetting.hide();
	            if (mSettingViewInterface != null) {
	                mSettingViewInterface.setToolTypeAction(2, mPreCanvasPenAction);
	                mSettingViewInterface.setToolTypeAction(1, mPreCanvasFingerAction);
	            }
	            if (mSpuitVisibilityListener != null) {
	                mSpuitVisibilityListener.onVisibilityChanged(GONE);
	            }
	        } else if (!mColorSpoidSetting.mSpoidSettings.isShown() && mColorSpoidSettingShown && visibility == VISIBLE) {
	            if (mSettingViewInterface != null) {
	                // Saving before overwriting lets every hide path restore the canvas's previous
	                // actions.
	                mPreCanvasPenAction = mSettingViewInterface.getToolTypeAction(2);
	                mPreCanvasFingerAction = mSettingViewInterface.getToolTypeAction(1);
	                mSettingViewInterface.setToolTypeAction(2, 5);
	                mSettingViewInterface.setToolTypeAction(1, 5);
	            }
	            if (mSpuitVisibilityListener != null) {
	                mSpuitVisibilityListener.onVisibilityChanged(VISIBLE);
	            }
	            mColorSpoidSetting.show();
	        }
	    }catch(NullPointerException e){
	    	e.printStackTrace();
	    }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Ignored while the bar is not VISIBLE, in which case super is not called either. After a
     * rotation marked by mIsRotated2 the method calls itself once with the movable rect's height
     * in place of h and requests layout; otherwise a layout request is posted for after the
     * current pass.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	try{
	        if (getVisibility() != VISIBLE) {
	            return;
	        }
	        if (mIsRotated2) {
	            mIsRotated2 = false;
	            onSizeChanged(w, mMovableRect.height(), oldw, oldh);
	            requestLayout();
	            return;
	        }
	        Handler handler = new Handler();
	        handler.post(new Runnable() {
	            @Override
	            public void run() {
	                requestLayout();
	            }
	        });
	        super.onSizeChanged(w, h, oldw, oldh);
	    }catch(NullPointerException e){
	    	e.printStackTrace();
	    }
    }

    /**
     * Runs on every layout of the canvas layout. It refreshes mMovableRect and, while the bar is
     * GONE, only turns a pending rotation into mIsRotated2. Otherwise a pending rotation
     * repositions the bar with rotatePosition and records the new rect as mOldMovableRect; without
     * one, a changed canvas frame resizes the bar to the canvas width with wrap-content height,
     * and checkPosition runs if a hidden-time rotation is still pending. Open dropdowns then
     * follow the new rect.
     */
    OnLayoutChangeListener mLayoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        	try{
	            if(mCanvasLayout == null){
	            	return;
	            }
	            mMovableRect.set(getMovableRect());
	            if (getVisibility() == View.GONE) {
	                if (mIsRotated) {
	                    mIsRotated = false;
	                    mIsRotated2 = true;
	                }
	                return;
	            } else {
	                // A leftover mIsRotated2 without a new rotation is cleared once the bar is not
	                // GONE.
	                if (!mIsRotated && mIsRotated2) {
	                    mIsRotated2 = false;
	                }
	            }
	
	            int[] location = new int[2];
	            SpenSettingTextLayout.this.getLocationOnScreen(location);
	            if (mCurrentLocation[0] != location[0] || mCurrentLocation[1] != location[1]) {
	                mCurrentLocation[0] = location[0];
	                mCurrentLocation[1] = location[1];
	            }
	            if (mIsRotated) {
	                Log.d(TAG, "mNeedRotateWhenSetPosition: " + mNeedRotateWhenSetPosition);
	                if (mNeedRotateWhenSetPosition) {
	                    rotatePosition();
	                }
	                mIsRotated = false;
	                mIsRotated2 = true;
	                mOldMovableRect.set(getMovableRect());
	            } else {
	                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
	                    MarginLayoutParams mTotalLayoutParams = (MarginLayoutParams) SpenSettingTextLayout.this.getLayoutParams();
	                    mTotalLayoutParams.width = right - left;
	                    mTotalLayoutParams.height = LayoutParams.WRAP_CONTENT;
	                    SpenSettingTextLayout.this.setLayoutParams(mTotalLayoutParams);
	                    
	                    Log.d(TAG, "onLayoutChange - update layout, width=" + mTotalLayoutParams.width);
	                }
	                if (mNeedRecalculateRotate) {
	                    checkPosition();
	                }
	            }
	            // The layout request is posted so it runs after this layout pass finishes.
	            Handler handler = new Handler();
	            handler.post(new Runnable() {
	                @Override
	                public void run() {
	                    requestLayout();
	                }
	            });
	            updatePopup();
        	 }catch(NullPointerException e){
        		 e.printStackTrace();
        	 }
        }
    };

    /**
     * Repositions open dropdowns to the current mMovableRect. The align dropdown is updated from a
     * runnable posted to the scroll view and checked again when it runs, since it may have closed,
     * or close may have cleared the fields, by then.
     */
    private void updatePopup() {
        if (mFontNameDropdown != null && mFontNameDropdown.isShowing()) {
        	mFontNameDropdown.update(mMovableRect, true);
        }
        if (mFontSizeDropdown != null && mFontSizeDropdown.isShowing()) {
            mFontSizeDropdown.update(mMovableRect, true);
        }
        if (mTextAlignDropdown != null && mTextAlignDropdown.isShowing()) {
        	mHorizontalScrollView.post(new Runnable() {
				@Override
				public void run() {
					if (mHorizontalScrollView != null && mTextAlignDropdown != null && mTextAlignDropdown.isShowing()) {
						mTextAlignDropdown.update(mMovableRect, true);
					}
				}
        	});
        }
    }

    /**
     * Returns the canvas layout's area in window coordinates, inset on the left and top by the
     * margins measured when the bar was first shown (zero until then). Example: a canvas at (0,
     * 200), 1080 by 1500, with margins 0 and 1300 gives (0, 1500, 1080, 1700). It needs
     * mCanvasLayout, so it throws after close.
     */
    private Rect getMovableRect() {
        int[] location = new int[2];
        Rect r = new Rect();
        mCanvasLayout.getLocationInWindow(location);
        r.left = location[0] + mLeftMargin;
        r.top = location[1] + mTopMargin;
        r.right = location[0] + mCanvasLayout.getWidth();
        r.bottom = location[1] + mCanvasLayout.getHeight();
        return r;
    }

    /**
     * Fills mColorDescriptionMap from two color arrays and two matching name arrays in resources,
     * keyed by color. Entries go in table by table, so a color present in both tables keeps the
     * second table's name.
     */
    private void initContentDescriptionMap(){
    	int[][] mColorTableSet = new int[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
    	
    	for(int i=0; i < mColorTableSet.length; i++){
    		// Resource names are the prefix followed by 1 or 2.
    		mUtilTypedArray.setColorArray(mColorTableSet[i], "spen_setting_v40_color_table_".concat(Integer.valueOf(i+1).toString()));
    	}
    	
        String[][] mColorTableSetStringName = new String[COLOR_TABLE_NUM][COLOR_BUTTON_MAX];
    	for(int i=0; i < mColorTableSetStringName.length; i++){
    		mUtilTypedArray.setStringArray(mColorTableSetStringName[i], "spen_setting_v40_color_table_string_".concat(Integer.valueOf(i+1).toString()));
    	}
    	
    	mColorDescriptionMap = new HashMap<Integer, String>();
    	
    	for(int i=0 ; i<COLOR_TABLE_NUM ; i++){
    		for(int j=0 ; j<COLOR_ITEM_NUM_MAX ; j++){
    			mColorDescriptionMap.put(mColorTableSet[i][j], mUtilText.setString(mColorTableSetStringName[i][j]));
    		}
    	}
    }
    
    /**
     * Looks a color up as fully opaque: OR-ing with 0xFF000000 turns 0x80123456 into 0xFF123456
     * before the lookup. Colors not in the tables get the generic palette string.
     */
    private String findContentDescriptionFromColor(int color){
    	color |= 0xFF000000;
    	String contentDescription = mColorDescriptionMap.get(color);
    	if(contentDescription == null){
    		contentDescription = mUtilText.setString("pen_string_color_palette");
    	}
    	return contentDescription;
    }

    /**
     * @deprecated
     */
    public void setColorPickerEnable(boolean enable) {
    }
    
    /**
     * Used by dropdowns opened after this call; an open one keeps its color.
     */
    public void setSelectedItemColor(int color){
    	mSelectedItemColor = color;
    }
}
