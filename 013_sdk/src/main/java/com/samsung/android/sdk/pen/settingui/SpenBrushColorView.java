/*
 * Builds a brush color panel with two pages of eight color circles in a ViewFlipper, plus a color
 * picker button that opens a SpenColorPickerPopup. The constructor inflates the layout, loads both
 * color tables and wires every button. From then on, palette clicks, swipes, setColor and popup
 * callbacks keep three things in step: the current page index mTableIndex, the color mColor, and
 * the selection cursor with the two page indicator colors. D-pad and Tab focus links between the
 * buttons, the picker button and an outside view are rebuilt after page or orientation changes.
 * User actions reach the host through ActionListener, and close() releases everything once.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilTypedArray;
import com.samsung.android.spen.R;
import com.samsung.android.spen.libwrapper.InputMethodManagerWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Holds two palettes of COLOR_ITEM_NUM_MAX buttons each in one flat array, where index k*8 + r*4 +
 * c means page k, row r, column c. For example, page 2, row 2, column 4 is 8 + 4 + 3 = 15.
 */
class SpenBrushColorView extends RelativeLayout {
    private static final String TAG = "SpenBrushColorView";

    private Context mContext;
    private RelativeLayout mTotalLayout = null;

    /**
     * Shared by all instances. When true, the last button (index COLOR_NUM_MAX) uses the eraser
     * drawable and gets no tint, and clicking it enables eraser mode instead of only reporting a
     * color.
     */
    private static boolean isEraserPenMode = false;
   
    private static final int COLOR_TABLE_NUM = 2;
    private static final int COLOR_ITEM_NUM_MAX = 8;
    private static final int COLOR_ITEM_ROW_MAX = 2;
    /**
     * COLOR_NUM_MAX is the last flat index, not a count: 2 * 8 - 1 = 15. Loops that visit every
     * button therefore run to COLOR_NUM_MAX + 1 = 16.
     */
    private static final int COLOR_NUM_MAX = COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX - 1;
    /**
     * Pixel sizes read from dimension resources in the constructor: the circle size used by the
     * selection cursors, the focus ring size, and how far the ring is shifted up and toward the
     * start relative to the focused button.
     */
    private int COLOR_SIZE;
    private int FOCUS_SIZE;
    private int FOCUS_MARGIN;

    /**
     * Fill colors for the two page indicator dots; the dot of the shown page gets ACTIVATION_COLOR
     * and the other gets DEACTIVATION_COLOR.
     */
    private static final int ACTIVATION_COLOR = 0xff436076;
    private static final int DEACTIVATION_COLOR = 0xffaab4b9;

    /**
     * These values double as page numbers: mTableIndex is compared with them, TYPE_COLOR_SELECTOR
     * meaning the first palette page and TYPE_COLOR_PICKER the second. They are also passed to
     * onColorSelectType to tell a palette pick from a picker pick.
     */
    private static final int TYPE_COLOR_SELECTOR = 0;
    private static final int TYPE_COLOR_PICKER = 1;

    /**
     * Selection markers, one per palette page plus one centered in the picker container. After
     * setColor, a palette click or a picker change, exactly one of them is left visible.
     */
    private View mColorSelectedCursor1;
    private View mColorSelectedCursor2;
    private View mPickerSelectedCursor;

    /**
     * Focus rings, one per page; only the ring on the current page is shown while a palette button
     * holds focus.
     */
    private View mColorFocusedCursor1;
    private View mColorFocusedCursor2;

    private View mPickerButton;
    private ImageView mPickerButtonFocus;
    private SpenColorPickerPopup mColorGradationPopup = null;

    private boolean mIsTabletMode = false;
    private static final int SMALLEST_WIDTH_TABLET = 768;
    private ViewFlipper mPalleteflipper;
    private SpenSwipeDetector mPalleteSwipeDetector;
    private RelativeLayout mPallete1;
    private RelativeLayout mPallete2;
    /**
     * All 16 palette buttons in flat order: entries 0-7 are the first children of mPallete1 and
     * entries 8-15 the first children of mPallete2.
     */
    private RelativeLayout[] mColorButton = null;

    private SPenUtilImage mUtilImage;

    private GradientDrawable mIndicatorGradient1;
    private GradientDrawable mIndicatorGradient2;

    /**
     * Palette colors by [page][item], loaded from typed array resources. A given color is matched
     * to a button by exact int equality against these values.
     */
    private int[][] mColorTableSet = null; //2*8
    private String[][] mColorTableSetStringName = null;

    /** Content descriptions for A11Y TalkBack */
    protected String[][] mColorContentDescritionTableSet = null;

    /**
     * Flat index (0-15) of the selected palette button, or -1 when the current color matches no
     * palette entry and the picker is marked instead. It decides which button's TalkBack text gets
     * the selected suffix.
     */
    private int mSelectedItemIndex = 0;

    /**
     * Current palette page, 0 or 1. Kept in step with the flipper's displayed child and with the
     * indicator colors.
     */
    private int mTableIndex = 0;
    private ActionListener mActionListener = null;

    private RelativeLayout mCanvasLayout;

    /**
     * Outside view whose focus links join the palette edge; set by setBrushColorFocusWhenExpand.
     * Until then mBtFocusLeftViewId stays -1, and setFocusColorButtonsViews skips every link to
     * it.
     */
    private View mBtFocusLeftView = null; 

    private int mBtFocusLeftViewId = -1; 

    /**
     * Set by dismissDialog; while true, showDialog returns without opening the popup. In this
     * class only the constructor sets it back to false.
     */
    private boolean mIsDismissCalled = false;

    /**
     * Set through setColorPickerSettingShown. When true, showDialog asks the listener to dismiss
     * the spuit before opening the popup.
     */
    private boolean mColorPickerSettingShown = false;

    private SPenUtilText mUtilText;

    private SpenUtilTypedArray mUtilTypedArray;

    /**
     * Color name strings for each page, read in the constructor. Each array needs at least
     * COLOR_ITEM_NUM_MAX entries, because setColorTable and setColorContentDescritionTableSet
     * index 0-7 into them.
     */
    String [] mColorArray1;
    String [] mColorArray2;

    /**
     * Focus target for leaving the palette past its last row (down in portrait, right in
     * landscape) and the forward target of the last buttons in portrait. At -1 those keys keep
     * focus on the button.
     */
    private int mNextFocusId = -1;

    /**
     * Same value as getColorTableIndex: 0 for the first palette page, 1 for the second.
     */
    public int getPageIndex() {
        return mTableIndex;
    }

    /**
     * Prepares the helpers, fixes the start page and builds the whole view tree. A negative
     * tabletIndex starts on page 0; any other value is stored as is, and 1 makes initView open on
     * the second page without animation.
     */
    public SpenBrushColorView(Context context, String custom_imagepath,
            RelativeLayout canvasLayout, int tabletIndex) {
        super(context);
        this.mContext = context;

        /** CreateUtilImageinstance */
        mUtilImage = new SPenUtilImage(context, custom_imagepath, 1.0f);
        mUtilText = new SPenUtilText(context);
        mUtilTypedArray = new SpenUtilTypedArray(context);

        mCanvasLayout = canvasLayout;
        
        Log.d(TAG, "create DrawingBrushColorView : tabletIndex = " + tabletIndex);

        if (tabletIndex < 0) {
            mTableIndex = 0;
        } else {
            mTableIndex = tabletIndex;
        }

        mIsDismissCalled = false;

        Resources res = getResources();

        // These sizes must be read before initView, which uses them for the cursor layout params
        // and the focus ring offset.
        COLOR_SIZE = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_size);
        FOCUS_SIZE = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_focus_size);
        FOCUS_MARGIN = res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_circle_focus_margin);
        mColorArray1 = getResources().getStringArray(R.array.spen_setting_brush_color_table_string_1);
        mColorArray2 = getResources().getStringArray(R.array.spen_setting_brush_color_table_string_2);

        // Instance field initializers declared further down (the listeners, mOrientation, mColor,
        // mColorPickerNextFocusId) have already run by this point, so initView can rely on them.
        initView();
    }

    /**
     * Inflates the panel and runs the setup steps in dependency order. The picker button and
     * palette containers come first, because setColorTable reads the palette children and attaches
     * the swipe detector. The indicators must exist before the page check recolors them, and focus
     * linking comes last, once all buttons exist.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = getResources();

        // add views
        mTotalLayout = (RelativeLayout) inflater.inflate(
                R.layout.setting_brush_color_setting, null);

        // Fixes this view to the panel width and height from resources, whatever size the parent
        // offers.
        LayoutParams param = new LayoutParams(
                res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_width),
                res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_height));
        Log.d(TAG, "initView() - width=" + res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_width)
                + " height=" + res.getDimensionPixelSize(R.dimen.drawing_brush_color_setting_height));
        this.setLayoutParams(param);

        // Touch and hover on the panel background are consumed, so they do not fall through to
        // views behind it.
        mTotalLayout.setOnTouchListener(mOnConsumedTouchListener);
        mTotalLayout.setOnHoverListener(mOnConsumedHoverListener);

        setColorPickerButton();
        setPalleteSwipe();
        setColorTable();
        setColorTableIndicator();
        setSelectedCursor();
        setFocusCursor();
        // Starting on the second page: the animations are cleared first so the flip to page 1 is
        // instant, then the indicator colors swap.
        if (mTableIndex == TYPE_COLOR_PICKER) {
            mPalleteflipper.setInAnimation(null);
            mPalleteflipper.setOutAnimation(null);
            mPalleteflipper.showNext();
            mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
            mIndicatorGradient2.setColor(ACTIVATION_COLOR);
        }
        // mOrientation is still ORIENTATION_PORTRAIT here, because setOrientationMode can only run
        // after construction, so the first links use the horizontal layout.
        setFocusColorButtonsViews(mOrientation);

        // The picker button starts with right, up and down pointing at itself, so those D-pad keys
        // keep focus there. setFocusColorButtonsViews and setBrushColorFocusWhenExpand later
        // replace some of these links.
        mPickerButton.setNextFocusRightId(mPickerButton.getId());
        mPickerButton.setNextFocusUpId(mPickerButton.getId());
        mPickerButton.setNextFocusDownId(mPickerButton.getId());

        addView(mTotalLayout);
    }

    /** Set Focus of Color Buttons */
    private void setFocusColorButtonsViews(int mode) {
        // Rebuilds D-pad links for all 16 buttons from their grid position, index = i*4 + j + k*8.
        // In landscape a row runs vertically, so up/down move along it (index+1/index-1) and
        // right/left jump rows (index+4/index-4). In portrait, right/left move along a row and
        // down/up change row. Example: page 2, row 2, column 3 in portrait is 8+4+2 = 14, with
        // right 15, left 13 and up 10.
        Log.d(TAG, "setFocusColorButtonsViews :" + mode);
        Log.d(TAG, "setFocusColorButtonsViews mTableIndex:" + mTableIndex);
        Log.d(TAG, "setFocusColorButtonsViews mLeftView=" + mBtFocusLeftViewId);
        // k walks both pages even though only one is displayed, so the hidden page's links are
        // ready when the flipper changes page.
        for (int k = 0; k < 2; k++) {
            for (int i = 0; i < COLOR_ITEM_ROW_MAX; i++) {
                for (int j = 0; j < COLOR_ITEM_NUM_MAX / COLOR_ITEM_ROW_MAX; j++) {
                    int index = i * (COLOR_ITEM_NUM_MAX / COLOR_ITEM_ROW_MAX) + j + k
                            * COLOR_ITEM_NUM_MAX;

                    if (mode == Configuration.ORIENTATION_LANDSCAPE) {
                        if (i == 0) {
                            // First button of a row: down leaves toward the outside view once one
                            // is registered. In the top row, that view's up key also points back
                            // here. Both pages run through this, so the up link ends on index 8;
                            // callers that follow with setBrushColorFocusWhenExpand reset it to
                            // the shown page.
                            if (j == 0) {
                                mColorButton[index].setNextFocusUpId(mColorButton[index + 1].getId());
                                if (mBtFocusLeftViewId != -1) {
                                    mColorButton[index].setNextFocusDownId(mBtFocusLeftViewId);
                                    mBtFocusLeftView.setNextFocusUpId(mColorButton[index].getId());
                                }
                            } else if (j == 3) {
                                mColorButton[index].setNextFocusDownId(mColorButton[index - 1].getId());
                                if (mTableIndex == TYPE_COLOR_SELECTOR && index < 8 || mTableIndex == TYPE_COLOR_PICKER && index >= 8) {
                                    mColorButton[index].setNextFocusUpId(mPickerButton.getId());
                                    mPickerButton.setNextFocusDownId(mColorButton[index].getId());
                                }
                            } else {
                                mColorButton[index].setNextFocusUpId(mColorButton[index + 1].getId());
                                mColorButton[index].setNextFocusDownId(mColorButton[index - 1].getId());
                            }
                            // Top row: left stays on the button itself, and right goes to the same
                            // column in the bottom row (index+4).
                            mColorButton[index].setNextFocusLeftId(mColorButton[index].getId());
                            mColorButton[index].setNextFocusRightId(mColorButton[index + 4].getId());
                        } else if (i == 1) {
                            if (j == 0) {
                                mColorButton[index].setNextFocusUpId(mColorButton[index + 1].getId());
                                if (mBtFocusLeftViewId != -1) {
                                    mColorButton[index].setNextFocusDownId(mBtFocusLeftViewId);
                                }
                            } else if (j == 3) {
                                mColorButton[index].setNextFocusDownId(mColorButton[index - 1].getId());
                                if (mTableIndex == TYPE_COLOR_SELECTOR && index < 8 || mTableIndex == TYPE_COLOR_PICKER && index >= 8) {
                                    mColorButton[index].setNextFocusUpId(mPickerButton.getId());
                                }
                            } else {
                                mColorButton[index].setNextFocusUpId(mColorButton[index + 1].getId());
                                mColorButton[index].setNextFocusDownId(mColorButton[index - 1].getId());
                            }
                            // Bottom row: left returns to the top row. Right exits to mNextFocusId
                            // when set, otherwise focus stays on the button.
                            mColorButton[index].setNextFocusLeftId(mColorButton[index - 4].getId());
                            if (mNextFocusId == -1) {
                                mColorButton[index].setNextFocusRightId(mColorButton[index].getId());
                            } else {
                                mColorButton[index].setNextFocusRightId(mNextFocusId);
                            }
                        }
                    } else {
                        // Portrait mirrors the landscape block with the directions turned:
                        // left/right walk a row, up/down change row, and the outside view sits to
                        // the left.
                        if (i == 0) {
                            if (j == 0) {
                                mColorButton[index].setNextFocusRightId(mColorButton[index + 1].getId());
                                if (mBtFocusLeftViewId != -1) {
                                    mColorButton[index].setNextFocusLeftId(mBtFocusLeftViewId);
                                    mBtFocusLeftView.setNextFocusRightId(mColorButton[index].getId());
                                }
                            } else if (j == 3) {
                                // Last column: left goes back one button, and right reaches the
                                // picker on the displayed page. The picker's left key returns to
                                // button 3 or 11, since row 0 is processed first.
                                mColorButton[index].setNextFocusLeftId(mColorButton[index - 1].getId());
                                if (mTableIndex == TYPE_COLOR_SELECTOR && index < 8 || mTableIndex == TYPE_COLOR_PICKER && index >= 8) {
                                    mColorButton[index].setNextFocusRightId(mPickerButton.getId());
                                    mPickerButton.setNextFocusLeftId(mColorButton[index].getId());
                                }
                            } else {
                                mColorButton[index].setNextFocusRightId(mColorButton[index + 1].getId());
                                mColorButton[index].setNextFocusLeftId(mColorButton[index - 1].getId());
                            }
                            // Top row: up stays on the button itself, and down goes to the same
                            // column in the bottom row.
                            mColorButton[index].setNextFocusUpId(mColorButton[index].getId());
                            mColorButton[index].setNextFocusDownId(mColorButton[index + 4].getId());
                        } else if (i == 1) {
                            if (j == 0) {
                                mColorButton[index].setNextFocusRightId(mColorButton[index + 1].getId());
                                if (mBtFocusLeftViewId != -1) {
                                    mColorButton[index].setNextFocusLeftId(mBtFocusLeftViewId);
                                }
                            } else if (j == 3) {
                                mColorButton[index].setNextFocusLeftId(mColorButton[index - 1].getId());
                                if (mTableIndex == TYPE_COLOR_SELECTOR && index < 8 || mTableIndex == TYPE_COLOR_PICKER && index >= 8) {
                                    mColorButton[index].setNextFocusRightId(mPickerButton.getId());
                                }
                            } else {
                                mColorButton[index].setNextFocusRightId(mColorButton[index + 1].getId());
                                mColorButton[index].setNextFocusLeftId(mColorButton[index - 1].getId());
                            }
                            // Bottom row: up returns to the top row (index-4). Down exits to
                            // mNextFocusId, or stays on the button when that is -1.
                            mColorButton[index].setNextFocusUpId(mColorButton[index - 4].getId());
                            if (mNextFocusId == -1) {
                                mColorButton[index].setNextFocusDownId(mColorButton[index].getId());
                            } else {
                                mColorButton[index].setNextFocusDownId(mNextFocusId); 
                            }
                        }
                    }
                }
            }
        }
    }

    /** Show Focus of Color Buttons */
    private void showNextFocus() {
        // Debug dump: logs each button's view id and its forward focus id, page by page.
        for (int k = 0; k < 2; k++) {
            Log.d(TAG, "TableNo=" + (k+1));
            for (int i=0; i<8; i++) {
                Log.d(TAG, "Palette No" + (k+1) + "["+(i+1)+"] CurrentId = " + mColorButton[k * 8 + i].getId() + " NextId=" + mColorButton[k * 8 + i].getNextFocusForwardId());
            }
        }
    }

    protected void setBrushColorDownFocus(int id) {
        // Only stores the exit target; it takes effect the next time setFocusColorButtonsViews or
        // setBrushColorFocusWhenExpand runs.
        mNextFocusId = id; 
    }

    /** Links focus between the color buttons, the picker button and the given view */
    protected void setBrushColorFocusWhenExpand(View view, boolean isExpanded, int mode) {
        // Records the outside view so later relinking after setColor or a swipe can repeat this
        // step. It then points the first-column buttons (0, 4, 8, 12) toward that view and the
        // last-column buttons (3, 7, 11, 15) toward the picker, on both pages.
        Log.d(TAG, "setBrushColorFocusWhenExpand() " + isExpanded + ", " + mode);

        // view must not be null, since its id is read at once and reused for every link below.
        mBtFocusLeftView = view; 
        mBtFocusLeftViewId = view.getId(); 

        Log.d(TAG, "setBrushColorFocusWhenExpand Left=" + mBtFocusLeftViewId + " Next=" + mColorPickerNextFocusId);

        if (mode == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: the palette is navigated vertically
            {
                mColorButton[0].setNextFocusDownId(view.getId());
                mColorButton[4].setNextFocusDownId(view.getId());

                mColorButton[3].setNextFocusUpId(mPickerButton.getId());
                mColorButton[7].setNextFocusUpId(mPickerButton.getId());

                mColorButton[8].setNextFocusDownId(view.getId());
                mColorButton[12].setNextFocusDownId(view.getId());

                mColorButton[11].setNextFocusUpId(mPickerButton.getId());
                mColorButton[15].setNextFocusUpId(mPickerButton.getId());
              
                // Forward (Tab) order runs from the picker into the displayed page's first button,
                // 0 or 8. The last button of the first row then goes forward to the first button
                // of the second row.
                if (mTableIndex == TYPE_COLOR_SELECTOR) {
                    mPickerButton.setNextFocusForwardId(mColorButton[0].getId());
                    mColorButton[3].setNextFocusForwardId(mColorButton[4].getId());
                } else if (mTableIndex == TYPE_COLOR_PICKER) {
                    mPickerButton.setNextFocusForwardId(mColorButton[8].getId());
                    mColorButton[11].setNextFocusForwardId(mColorButton[12].getId());
                }
                
                // Forward from the last button of either page returns to the outside view, closing
                // the Tab cycle.
                mColorButton[7].setNextFocusForwardId(view.getId());
                mColorButton[15].setNextFocusForwardId(view.getId());

                // The outside view's up key and the picker's down key link to the shown page's
                // top-row buttons: 0 and 3 on page 1, 8 and 11 on page 2.
                if (mTableIndex == TYPE_COLOR_SELECTOR) {
                    view.setNextFocusUpId(mColorButton[0].getId());
                    mPickerButton.setNextFocusDownId(mColorButton[3].getId());
                } else {
                    view.setNextFocusUpId(mColorButton[8].getId());
                    mPickerButton.setNextFocusDownId(mColorButton[11].getId());
                }
                // A target set through setNextFocus becomes the picker's up key in landscape; at
                // -1 the existing up link is kept.
                if (mColorPickerNextFocusId != -1) {
                    mPickerButton.setNextFocusUpId(mColorPickerNextFocusId);
                }
                mPickerButton.setNextFocusLeftId(mPickerButton.getId());
                // The picker's right key exits to mNextFocusId, or stays on the picker when none
                // is set.
                if (mNextFocusId == -1) {
                    mPickerButton.setNextFocusRightId(mPickerButton.getId());
                } else {
                    mPickerButton.setNextFocusRightId(mNextFocusId);
                }
            }
        } else {
            // Portrait: the palette is navigated horizontally
            {
                mColorButton[0].setNextFocusLeftId(view.getId());
                mColorButton[4].setNextFocusLeftId(view.getId());

                mColorButton[3].setNextFocusRightId(mPickerButton.getId());
                mColorButton[7].setNextFocusRightId(mPickerButton.getId());

                mColorButton[8].setNextFocusLeftId(view.getId());
                mColorButton[12].setNextFocusLeftId(view.getId());

                mColorButton[11].setNextFocusRightId(mPickerButton.getId());
                mColorButton[15].setNextFocusRightId(mPickerButton.getId());

                // Forward from the picker enters the second row of the displayed page, button 4 or
                // 12.
                if (mTableIndex == TYPE_COLOR_SELECTOR) {
                    mPickerButton
                            .setNextFocusForwardId(mColorButton[4].getId());
                } else if (mTableIndex == TYPE_COLOR_PICKER) {
                    mPickerButton
                            .setNextFocusForwardId(mColorButton[12].getId());
                }
                // When mNextFocusId is -1 this passes View.NO_ID, which leaves forward navigation
                // from buttons 7 and 15 to the framework's default search.
                mColorButton[7].setNextFocusForwardId(mNextFocusId);
                mColorButton[15].setNextFocusForwardId(mNextFocusId);

                // Only page 1's button 3 is given a forward link to the picker here; button 11
                // keeps whatever forward link it already had.
                mColorButton[3].setNextFocusForwardId(mPickerButton.getId());

                if (mTableIndex == TYPE_COLOR_SELECTOR) {
                    view.setNextFocusRightId(mColorButton[0].getId());
                    // Forward from the outside view goes to the first button of the shown page,
                    // referenced by its layout id rather than through mColorButton.
                    view.setNextFocusForwardId(R.id.brush_color_1_1_1);
                    mPickerButton.setNextFocusLeftId(mColorButton[3].getId());
                } else {
                    view.setNextFocusRightId(mColorButton[8].getId());
                    view.setNextFocusForwardId(R.id.brush_color_2_1_1);
                    mPickerButton.setNextFocusLeftId(mColorButton[11].getId());
                }
                // In portrait, a target from setNextFocus takes the picker's right key.
                if (mColorPickerNextFocusId != -1) {
                    mPickerButton.setNextFocusRightId(mColorPickerNextFocusId);
                }

                // Up stays on the picker. Down exits to mNextFocusId, or stays on the picker when
                // that is -1.
                mPickerButton.setNextFocusUpId(mPickerButton.getId());
                if (mNextFocusId == -1) {
                    mPickerButton.setNextFocusDownId(mPickerButton.getId());
                } else {
                    mPickerButton.setNextFocusDownId(mNextFocusId); 
                }
            }
        }
    }

    /**
     * Plays a pop-in on a selection cursor: a scale from 10% to full size over 300 ms together
     * with a fade from transparent to opaque over 200 ms. The view is measured first so the pivot
     * can be taken from its measured width before layout; a null view is ignored.
     */
    private void colorSelectAnimation(View view) {
        if(view == null) {
            return;
        }
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Animation mScaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                view.getMeasuredWidth() / 2f, view.getMeasuredWidth() / 2f);
        mScaleAnimation.setDuration(300);
        
        Animation mAlphaAnimation = new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(200);
        
        mScaleAnimation.setInterpolator(new PathInterpolator(0.09f, 0.91f, 0.46f, 1.34f));
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mAlphaAnimation);

        view.startAnimation(mAnimationSet);
    }

    /** Set ColorPicker Button */
    private void setColorPickerButton() {

        // Wires the picker button: its focus listener toggles a separate focus image, a click
        // opens the popup, and the air-view overlay is taken out of focus order. A hidden
        // selection cursor the size of a palette circle is centered in the picker container.
        FrameLayout pickerView = (FrameLayout) mTotalLayout.findViewById(R.id.brush_color_picker_view);

        mPickerButton = (View) mTotalLayout
                .findViewById(R.id.brush_color_picker_btn);
        mPickerButtonFocus = (ImageView)mTotalLayout
                .findViewById(R.id.brush_color_picker_btn_focus);
        mPickerButton.setOnFocusChangeListener(mPickerBtnFocusChangeListener);

        mPickerButton.setOnClickListener(mColorPickerClickListenter);

        ImageButton mPickerAirView = (ImageButton)mTotalLayout
                .findViewById(R.id.brush_color_picker_btn_air_view);
 
        // TalkBack reads the picker as its name plus the word for button. setColor and the change
        // handlers swap that suffix for the selected word when the picker holds the color.
        String picker = mContext.getResources().getString(R.string.pen_string_color_picker);
        mPickerButton.setContentDescription(picker + " " + mContext.getResources().getString(R.string.pen_string_button));
        mPickerAirView.setContentDescription(picker);
        mPickerAirView.setFocusable(false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(COLOR_SIZE, COLOR_SIZE);
        mPickerSelectedCursor = new View(mContext);
        layoutParams.gravity = Gravity.CENTER;
        mPickerSelectedCursor.setLayoutParams(layoutParams);
        mUtilImage.setSprViewBackground(mPickerSelectedCursor,"note_drawing_setting_color_selected");
        mPickerSelectedCursor.setVisibility(View.GONE);
        pickerView.addView(mPickerSelectedCursor);
    }

    private void setPalleteSwipe() {
        // Looks up the flipper and both palette pages, and attaches one shared swipe detector to
        // each page. setColorTable attaches the same detector to every button, so a swipe that
        // starts on a circle still flips the page.
        mPalleteflipper = (android.widget.ViewFlipper) mTotalLayout
                .findViewById(R.id.brush_color_pallete_flipper);

        mPalleteSwipeDetector = new SpenSwipeDetector();
        mPalleteSwipeDetector
                .setSwipeDetectListener(mPalleteSwipeListener);

        mPallete1 = (RelativeLayout) mTotalLayout
                .findViewById(R.id.brush_color_pallete_1);
        mPallete2 = (RelativeLayout) mTotalLayout
                .findViewById(R.id.brush_color_pallete_2);
        mPallete1.setOnTouchListener(mPalleteSwipeDetector);
        mPallete2.setOnTouchListener(mPalleteSwipeDetector);
    }

    /**
     * Shows the picker's focus image only while the picker button holds focus.
     */
    private OnFocusChangeListener mPickerBtnFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mPickerButtonFocus.setVisibility(View.VISIBLE);
            } else {
                mPickerButtonFocus.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Loads both color tables and binds the 16 buttons to the first eight children of each palette
     * page. Each button gets a ripple background whose content layer is tinted with its table
     * color. Must run after setPalleteSwipe, because it reads mPallete1, mPallete2 and
     * mPalleteSwipeDetector.
     */
    private void setColorTable() {

        mColorTableSet = new int[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        for (int i = 0; i < mColorTableSet.length; i++) {
            // Table i fills its 8-slot row in place from the typed array whose name ends in i + 1,
            // so row 0 reads table 1 and row 1 reads table 2.
            mUtilTypedArray.setColorArray(mColorTableSet[i],
                    "spen_setting_brush_color_table_" + Integer.valueOf(i + 1).toString());
        }

        mColorTableSetStringName = new String[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        mColorContentDescritionTableSet = new String[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];

        for (int i = 0; i < COLOR_TABLE_NUM; i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                if(i == 0) {
                    mColorTableSetStringName[i][j] = mColorArray1[j];
                } else {
                    mColorTableSetStringName[i][j] = mColorArray2[j];
                }
            }
        }

        mColorButton = new RelativeLayout[COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX];

        for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {
            // Children 0-7 of each page must be the color buttons and must be RelativeLayouts; the
            // cursors are appended after them later.
            mColorButton[i] = (RelativeLayout) mPallete1.getChildAt(i);
            mColorButton[i].setOnFocusChangeListener(mColorFocusChangeListener);

            mColorButton[i + COLOR_ITEM_NUM_MAX] = (RelativeLayout) mPallete2
                    .getChildAt(i);
            mColorButton[i + COLOR_ITEM_NUM_MAX]
                    .setOnFocusChangeListener(mColorFocusChangeListener);

            mColorButton[i].setBackground(new RippleDrawable(
                    mUtilImage.getColorStateList(0x29000000),
                    mContext.getResources()
                            .getDrawable(R.drawable.brush_color_circle_shape, null),
                    null));

            // Picks the page-2 drawable. With i from 0 to 7, i + 8 reaches COLOR_NUM_MAX only at i
            // = 7, and that button gets the eraser drawable only in eraser mode. Example: at i = 7
            // in pen mode, 15 >= 15 holds, but 15 != 15 is false and the mode is false, so the
            // shape drawable is used.
            if ((i + COLOR_ITEM_NUM_MAX) >= COLOR_NUM_MAX
                    && (((i + COLOR_ITEM_NUM_MAX) != COLOR_NUM_MAX) || (isEraserPenMode))) {
                mColorButton[i + COLOR_ITEM_NUM_MAX].setBackground(new RippleDrawable(
                        mUtilImage.getColorStateList(0x29000000), mContext
                                .getResources()
                                .getDrawable(R.drawable.brush_color_circle_eraser, null), null));
            } else {
                mColorButton[i + COLOR_ITEM_NUM_MAX].setBackground(new RippleDrawable(
                        mUtilImage.getColorStateList(0x29000000), mContext
                                .getResources()
                                .getDrawable(R.drawable.brush_color_circle_shape, null), null));
            }

            GradientDrawable mGradient2 = null;
            // Layer 0 of a RippleDrawable is the content drawable passed to its constructor. That
            // resource must be a shape for this cast to GradientDrawable to succeed.
            GradientDrawable mGradient = (GradientDrawable) ((RippleDrawable) mColorButton[i]
                    .getBackground()).getDrawable(0);
            // mGradient2 stays null for the eraser button. The check before tinting repeats the
            // same condition and adds a null test.
            if (((i + COLOR_ITEM_NUM_MAX) < COLOR_NUM_MAX)
                    || (((i + COLOR_ITEM_NUM_MAX) == COLOR_NUM_MAX) && (!isEraserPenMode))) {
                // The eraser button has no color shape to tint
                mGradient2 = (GradientDrawable) ((RippleDrawable) mColorButton[i
                        + COLOR_ITEM_NUM_MAX].getBackground()).getDrawable(0);
            }

            mGradient.setColor(mColorTableSet[0][i]);

            if ((((i + COLOR_ITEM_NUM_MAX) < COLOR_NUM_MAX)
                    || (((i + COLOR_ITEM_NUM_MAX) == COLOR_NUM_MAX) && (!isEraserPenMode)))
                    && mGradient2 != null) {
                mGradient2.setColor(mColorTableSet[1][i]);
            }
            mColorButton[i].setOnClickListener(mColorClickListenter);
            mColorButton[i + COLOR_ITEM_NUM_MAX].setOnClickListener(mColorClickListenter);
            // Buttons also get the swipe detector, so horizontal drags on a circle are seen as
            // page swipes.
            mColorButton[i].setOnTouchListener(mPalleteSwipeDetector);
            mColorButton[i + COLOR_ITEM_NUM_MAX].setOnTouchListener(mPalleteSwipeDetector);
        }

    }

    /** Content Description Array Initialize */
    private void setColorContentDescritionTableSet() {
        // Rebuilds the TalkBack text of all 16 buttons as the color name plus a selected or
        // not-selected word, marking only the button at mSelectedItemIndex. Returns early when the
        // tables are not built yet or have been cleared by close().
        if (mUtilText == null || mColorContentDescritionTableSet == null
                || mColorTableSetStringName == null)
            return;

        String string_color_selected = mContext.getResources().getString(
                R.string.drawing_string_selected);
        String string_color_not_selected = mContext.getResources().getString(
                R.string.drawing_string_not_selected);

        // i / 8 picks the page and its name array, and i % 8 picks the item. For example, i = 10
        // with mSelectedItemIndex 10 gives mColorArray2[2] plus the selected word; with
        // mSelectedItemIndex -1 every button reads not selected.
        for (int i = 0; i < COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX; i++) {
            if (i / COLOR_ITEM_NUM_MAX == 0) {
                if (i == mSelectedItemIndex) {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                        % COLOR_ITEM_NUM_MAX] = mColorArray1[i % COLOR_ITEM_NUM_MAX]
                            + " " + string_color_selected;
                } else {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                        % COLOR_ITEM_NUM_MAX] = mColorArray1[i % COLOR_ITEM_NUM_MAX]
                            + " " + string_color_not_selected;
                }
            } else {
                if (i == mSelectedItemIndex) {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                        % COLOR_ITEM_NUM_MAX] = mColorArray2[i % COLOR_ITEM_NUM_MAX]
                            + " " + string_color_selected;
                } else {
                    mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i
                        % COLOR_ITEM_NUM_MAX] = mColorArray2[i % COLOR_ITEM_NUM_MAX]
                            + " " + string_color_not_selected;
                }
            }
        }
        for (int i = 0; i < COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX; i++) {
            mColorButton[i].setContentDescription(mColorContentDescritionTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX]);
        }
    }

    private void setColorTableIndicator() {
        // Gives both page indicator dots a ripple background and keeps their content layers, so
        // page changes can recolor them. Page 1 starts active; initView swaps the colors
        // afterwards when starting on page 2.
        ImageView indicator1 = (ImageView) mTotalLayout
                .findViewById(R.id.brush_color_pallete_activation1);

        ImageView indicator2 = (ImageView) mTotalLayout
                .findViewById(R.id.brush_color_pallete_activation2);

        indicator1.setBackground(new RippleDrawable(
                mUtilImage.getColorStateList(0x29000000), mContext
                        .getResources()
                        .getDrawable(R.drawable.brush_color_pallete_activation_shape,getContext().getTheme()),
                null));
        indicator2.setBackground(new RippleDrawable(
                mUtilImage.getColorStateList(0x29000000), mContext
                        .getResources()
                        .getDrawable(R.drawable.brush_color_pallete_activation_shape,getContext().getTheme()),
                null));

        mIndicatorGradient1 = (GradientDrawable) ((RippleDrawable) indicator1.getBackground())
                .getDrawable(0);
        mIndicatorGradient2 = (GradientDrawable) ((RippleDrawable) indicator2.getBackground())
                .getDrawable(0);
        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
    }

    private void setSelectedCursor() {
        // Adds one hidden selection cursor to each palette page, sized like a circle. The
        // selection code later hands each cursor the chosen button's own LayoutParams, so the
        // cursor takes that button's size, margins and rules and sits over it.
        LayoutParams params = new LayoutParams(COLOR_SIZE, COLOR_SIZE);
        mColorSelectedCursor1 = new View(mContext);

        mColorSelectedCursor1.setLayoutParams(params);
        mUtilImage.setSprViewBackground(mColorSelectedCursor1,"note_drawing_setting_color_selected");
        mColorSelectedCursor1.setVisibility(View.GONE);
        mPallete1.addView(mColorSelectedCursor1);

        mColorSelectedCursor2 = new View(mContext);
        mColorSelectedCursor2.setLayoutParams(params);
        mUtilImage.setSprViewBackground(mColorSelectedCursor2,"note_drawing_setting_color_selected");
        mColorSelectedCursor2.setVisibility(View.GONE);
        mPallete2.addView(mColorSelectedCursor2);
    }

    private void setFocusCursor() {

        // Adds a hidden focus ring to each page. Both rings share one LayoutParams object and one
        // ShapeDrawable, so a margin change made through either ring's params moves both.
        LayoutParams focusParams = new LayoutParams(FOCUS_SIZE, FOCUS_SIZE);

        mColorFocusedCursor1 = new View(mContext);

        mColorFocusedCursor1.setLayoutParams(focusParams);
        ShapeDrawable mFocusCircle = new ShapeDrawable(new OvalShape());
        mFocusCircle.getPaint().setColor(0x20000000);
        mColorFocusedCursor1.setBackground(mFocusCircle);
        mColorFocusedCursor1.setVisibility(View.GONE);
        mPallete1.addView(mColorFocusedCursor1);

        mColorFocusedCursor2 = new View(mContext);

        mColorFocusedCursor2.setLayoutParams(focusParams);
        mColorFocusedCursor2.setBackground(mFocusCircle);
        mColorFocusedCursor2.setVisibility(View.GONE);
        mPallete2.addView(mColorFocusedCursor2);
    }

    /**
     * Marks the given color as selected. If it equals a palette entry, that page's cursor moves
     * over the button and the flipper animates to that page if it is not shown. Otherwise the
     * picker cursor is shown and mSelectedItemIndex becomes -1. Focus links and content
     * descriptions are then rebuilt for the possibly new page.
     */
    public void setColor(int color) {
        Log.d(TAG, "setColor = " + color);

        // Alpha is forced to full before matching, so 0x80FF0000 is stored and compared as
        // 0xFFFF0000.
        this.mColor = (color | 0xFF000000);

        RelativeLayout.LayoutParams mLayoutParams;

        mColorSelectedCursor1.setVisibility(View.GONE);
        mColorSelectedCursor2.setVisibility(View.GONE);
        mPickerSelectedCursor.setVisibility(View.GONE);
        String picker = getResources().getString(R.string.pen_string_color_picker);
        String button = getResources().getString(R.string.pen_string_button);
        
        // Scans flat indices 0-15: the first eight compare against table 0, the rest against table
        // 1 at i - 8. A match breaks out with its state set; every miss sets the picker state,
        // which survives only if nothing matches. A color present in both tables selects the
        // page-1 entry.
        for (int i = 0; i < COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX; i++) {
            if(i < COLOR_ITEM_NUM_MAX) {
                if (mColor == mColorTableSet[0][i]) {
                    mLayoutParams = (RelativeLayout.LayoutParams) mColorButton[i].getLayoutParams();
                    mColorSelectedCursor1.setVisibility(View.VISIBLE);
                    mColorSelectedCursor2.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mPickerButton.setContentDescription(picker + " " + button);
                    mColorSelectedCursor1.setLayoutParams(mLayoutParams);

                    // Match on page 1 while page 2 is shown: slide back with left-to-right
                    // animations and make indicator 1 active.
                    if (mTableIndex == TYPE_COLOR_PICKER) {
                        Animation animation = AnimationUtils.loadAnimation(mContext,
                                R.anim.brush_color_slide_in_left_to_right);
                        mPalleteflipper.setInAnimation(animation);

                        mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_left_to_right);
                        mPalleteflipper.showPrevious();

                        mTableIndex = TYPE_COLOR_SELECTOR;
                        mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                    }
                    mSelectedItemIndex = i;

                    break;
                }
            } else {
                if (mColor == mColorTableSet[1][i - COLOR_ITEM_NUM_MAX]) {
                    mLayoutParams = (LayoutParams) mColorButton[i].getLayoutParams();
                    mColorSelectedCursor2.setVisibility(View.VISIBLE);
                    mColorSelectedCursor1.setVisibility(View.GONE);
                    mPickerSelectedCursor.setVisibility(View.GONE);
                    mPickerButton.setContentDescription(picker + " " + button);
                    mColorSelectedCursor2.setLayoutParams(mLayoutParams);
                    // Match on page 2 while page 1 is shown: slide forward with right-to-left
                    // animations and make indicator 2 active.
                    if (mTableIndex == TYPE_COLOR_SELECTOR) {
                        Animation animation = AnimationUtils.loadAnimation(mContext,
                                R.anim.brush_color_slide_in_right_to_left);
                        mPalleteflipper.setInAnimation(animation);

                        mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_right_to_left);
                        mPalleteflipper.showNext();

                        mTableIndex = TYPE_COLOR_PICKER;
                        mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                        mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                    }
                    mSelectedItemIndex = i;

                    break;
                }
            }
            mColorSelectedCursor1.setVisibility(View.GONE);
            mColorSelectedCursor2.setVisibility(View.GONE);
            mPickerSelectedCursor.setVisibility(View.VISIBLE);
            mPickerButton.setContentDescription(picker + " " + getResources().getString(R.string.drawing_string_selected));
            mSelectedItemIndex = -1;
        }

        // Relinking after a possible page change keeps the picker and exit links on the shown
        // page. The outside view's links are redone too once one has been registered.
        setFocusColorButtonsViews(mOrientation);
        
        //  mBtFocusLeftView -> Id Reset
        if (mBtFocusLeftView != null) {
            setBrushColorFocusWhenExpand(mBtFocusLeftView, false, mOrientation);
        }

        setColorContentDescritionTableSet();
    }

    /**
     * Releases the popup, listeners, drawables and references held by the panel. The whole body is
     * guarded by mContext, which is cleared last, so a second call does nothing.
     */
    public void close() {
        Log.d(TAG, "close");

        if (mContext != null) {
            if (mColorGradationPopup != null) {
                mColorGradationPopup.dismiss();
                mColorGradationPopup = null;
            }

            // Each button loses its click, touch and focus listeners before its drawables are
            // unbound and its slot is cleared.
            for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {
                if (mColorButton[i] != null) {
                    mColorButton[i].setOnClickListener(null);
                    mColorButton[i].setOnTouchListener(null);
                    mColorButton[i].setOnFocusChangeListener(null);
                    mUtilImage.unbindDrawables(mColorButton[i]);
                    mColorButton[i] = null;
                }
            }

            mUtilImage.unbindDrawables(mColorFocusedCursor1);
            mColorFocusedCursor1 = null;

            mUtilImage.unbindDrawables(mColorFocusedCursor2);
            mColorFocusedCursor2 = null;

            mUtilImage.unbindDrawables(mColorSelectedCursor1);
            mColorSelectedCursor1 = null;

            mUtilImage.unbindDrawables(mColorSelectedCursor2);
            mColorSelectedCursor2 = null;
            
            mUtilImage.unbindDrawables(mPickerSelectedCursor);
            mPickerSelectedCursor = null;

            mUtilImage.unbindDrawables(mPickerButtonFocus);
            mPickerButtonFocus = null;

            if (mPickerButton != null) {
                mPickerButton.setOnFocusChangeListener(null);
            }
            mUtilImage.unbindDrawables(mPickerButton);
            mPickerButton = null;

            if (mPalleteSwipeDetector != null) {
                mPalleteSwipeDetector.setSwipeDetectListener(null);
                mPalleteSwipeDetector = null;
            }

            mColorTableSet = null;
            mColorTableSetStringName = null;
            mColorContentDescritionTableSet = null;

            mColorButton = null;

            mColorArray1 = null;
            mColorArray2 = null;

            mUtilText = null;
            mUtilTypedArray = null;
            mBtFocusLeftView = null; 
            mIndicatorGradient1 = null;
            mIndicatorGradient2 = null;

            if (mPalleteflipper != null) {
                mPalleteflipper.setInAnimation(null);
                mPalleteflipper.setOutAnimation(null);
                mPalleteflipper = null;
            }

            if (mPallete1 != null) {
                mPallete1.setOnTouchListener(null);
                mUtilImage.unbindDrawables(mPallete1);
                mPallete1 = null;
            }

            if (mPallete2 != null) {
                mPallete2.setOnTouchListener(null);
                mUtilImage.unbindDrawables(mPallete2);
                mPallete2 = null;
            }

            if (mTotalLayout != null) {
                mTotalLayout.setOnTouchListener(null);
                mTotalLayout.setOnHoverListener(null);  
            }
            mUtilImage.unbindDrawables(mTotalLayout);
            mTotalLayout = null;

            mCanvasLayout = null;
            // Drawables are unbound from this view as well before the image helper is closed.
            // mContext goes last because the guard above reads it.
            mUtilImage.unbindDrawables(this);
            mUtilImage.close();
            mUtilImage = null;
            mContext = null;
        }
    }

    /**
     * Holds one listener at a time. Passing null silences all callbacks, since every call site
     * checks for null first.
     */
    public void setColorChangedListener(ActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Callbacks the host implements to follow this panel. A palette pick reports onColorSelected
     * with a one-based index and onColorSelectType, color changes go through onColorChanged,
     * swipes through onColorSwipe, and popup events are forwarded one to one.
     */
    public interface ActionListener {
        public void onPalleteChanged(boolean isSecond);

        public void onColorChanged(int color);

        public void onMixerChanged();

        public void onEraserEnabled(boolean enable);

        public void onColorPickerUsage(int type);

        public void onRecentColorSelected();

        public void onColorPickerSpuit();

        public void onDismissColorPickerSpuit();

        public void onColorSelected(int index);

        public void onColorSelectType(int type);

        public void onColorSwipe();

        public void onColorPickerSelected();

        public void onColorCirclePressed();     

        public void onColorSeekBarPressed();
    }

    /**
     * Portrait until setOrientationMode is called. It is used by every focus relink and passed to
     * each new popup.
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Stores the orientation and passes it to an open popup. It rotates the selection cursors by 0
     * degrees in portrait and by 90 in landscape (-90 in right-to-left layouts), then relinks
     * focus along the new axis.
     */
    public void setOrientationMode(int mode) {
        mOrientation = mode;
        Log.d(TAG, "setOrientationMode =" + mode);

        if (mColorGradationPopup != null && mColorGradationPopup.isShowing()) {
            mColorGradationPopup.setOrientationMode(mode);
        }

        if (mColorSelectedCursor1 != null && mColorSelectedCursor2 != null) {
            if (mode == Configuration.ORIENTATION_PORTRAIT) {
                mColorSelectedCursor1.setRotation(0);
                mColorSelectedCursor2.setRotation(0);
                mPickerSelectedCursor.setRotation(0);
            } else {
               if (mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    mColorSelectedCursor1.setRotation(-90);
                    mColorSelectedCursor2.setRotation(-90);
                    mPickerSelectedCursor.setRotation(-90);
               } else {
                    mColorSelectedCursor1.setRotation(90);
                    mColorSelectedCursor2.setRotation(90);
                    mPickerSelectedCursor.setRotation(90);
               }
            }
        }
        setFocusColorButtonsViews(mode);
    }

    /**
     * Closes the popup only when it is showing, then drops the reference. A popup that exists but
     * is not showing is left as it is.
     */
    public void dismissDialog() {
        Log.d(TAG, "dismissDialog");
        if (mColorGradationPopup != null) {
            if (mColorGradationPopup.isShowing()) {

                mIsDismissCalled = true;

                mColorGradationPopup.dismiss();
                mColorGradationPopup = null;

            }
        }
    }

    /**
     * True only while a popup exists and reports that it is showing.
     */
    public boolean isDialogShowing() {
        return mColorGradationPopup != null && mColorGradationPopup.isShowing();
    }

    /**
     * Opens a new color picker popup seeded with mColor, unless one is already showing or
     * dismissDialog has run. A fresh popup is created on each call. It is hooked to this view's
     * listeners, given the current orientation before show, and given a dismiss listener that
     * returns focus to the picker button.
     */
    public void showDialog() {
        if ((mColorGradationPopup != null && mColorGradationPopup.isShowing()) || mIsDismissCalled) {
            return;
        }

        // An open spuit is closed through the listener before the popup appears.
        if (mColorPickerSettingShown && mActionListener != null) {
            mActionListener.onDismissColorPickerSpuit();
        }

        mColorGradationPopup = new SpenColorPickerPopup(mCanvasLayout.getContext(),mColor);
        mColorGradationPopup.setColorPickerChangeListener(mColorPickerGradientChangedListener);
        mColorGradationPopup.setColorPickerListener(mColorPickerListener);

        mColorGradationPopup.setOrientationMode(mOrientation);
        mColorGradationPopup.show(mCanvasLayout);

        mColorGradationPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                //keep Focus of PickerButton
                if (mPickerButton != null) { 
                    // Posting defers the focus request until after this dismiss callback returns.
                    // The inner null check covers close() running in the meantime.
                    mPickerButton.post(new Runnable() {
                        public void run() {
                            if(mPickerButton != null) {
                                mPickerButton.requestFocus();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Picker button click: reports the selection to the host first, then opens the popup.
     */
    private final OnClickListener mColorPickerClickListenter = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick colorPicker");

            if (mActionListener != null) {
                mActionListener.onColorPickerSelected();
            }

            showDialog();
        }

    };

    /**
     * Handles a palette click. It finds the clicked button's flat index by scanning all 16 and
     * reports it, then moves the current page's selection cursor over the button with the pop-in
     * animation. Finally it refreshes TalkBack text and reports the color or eraser change.
     */
    private final OnClickListener mColorClickListenter = new OnClickListener() {
        @Override
        public void onClick(View view) {
            RelativeLayout.LayoutParams mLayoutParams;
            
            String picker = getResources().getString(R.string.pen_string_color_picker);
            String button = getResources().getString(R.string.pen_string_button);
            for (int i = 0; i < COLOR_NUM_MAX + 1; i++) {
                // Identity match against the button array; a view that is not in it changes
                // nothing.
                if (((Object)view).equals(mColorButton[i])) {

                    if (mActionListener != null) {
                        // The index passed to onColorSelected is one-based: button 0 reports 1 and
                        // button 15 reports 16.
                        mActionListener.onColorSelected(i+1);
                        mActionListener.onColorSelectType(TYPE_COLOR_SELECTOR);
                    }

                    mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // The cursor moved is the one for the shown page, taken from mTableIndex, not
                    // from the clicked index.
                    if (mTableIndex == TYPE_COLOR_SELECTOR) {
                        mColorSelectedCursor1.setVisibility(View.VISIBLE);
                        mColorSelectedCursor2.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.GONE);
                        mPickerButton.setContentDescription(picker + " " + button);
                        mColorSelectedCursor1.setLayoutParams(mLayoutParams);
                        
                        colorSelectAnimation(mColorSelectedCursor1);
                    } else if (mTableIndex == TYPE_COLOR_PICKER) { // 2nd table
                        mColorSelectedCursor2.setVisibility(View.VISIBLE);
                        mColorSelectedCursor1.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.GONE);
                        mPickerButton.setContentDescription(picker + " " + button);
                        mColorSelectedCursor2.setLayoutParams(mLayoutParams);

                        colorSelectAnimation(mColorSelectedCursor2);
                    } else {
                        mColorSelectedCursor1.setVisibility(View.GONE);
                        mColorSelectedCursor2.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.VISIBLE);
                        mPickerButton.setContentDescription(picker + " " + getResources().getString(R.string.drawing_string_selected));
                    }
                    
                    mSelectedItemIndex = i;
                    
                    setColorContentDescritionTableSet();
                    // Clearing and then setting accessibility focus makes TalkBack read the
                    // clicked button's updated description.
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    //added for A11Y Tolkback
                    view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

                    Log.d(TAG,"color click index="+i);
                    // Flat index to table entry: for example, i = 10 gives mColorTableSet[1][2].
                    mColor = mColorTableSet[i / COLOR_ITEM_NUM_MAX][i % COLOR_ITEM_NUM_MAX];

                    // onColorChanged fires for buttons 0-14 always, and for button 15 only outside
                    // eraser mode. In eraser mode, buttons 0-14 also turn the eraser off and
                    // report the color again, while button 15 turns the eraser on.
                    if (i < (COLOR_NUM_MAX)
                            || (i == (COLOR_NUM_MAX) && (!isEraserPenMode))) {
                        Log.d(TAG, "onClick color=" + mColor);

                        if (mActionListener != null) {
                            mActionListener.onColorChanged(mColor);
                        }
                    }

                    if (isEraserPenMode) {
                        if (i < COLOR_NUM_MAX) {
                            Log.d(TAG, "color click - change to color mode");
                            Log.d(TAG, "onClick color=" + mColor);

                            if (mActionListener != null) {
                                mActionListener.onEraserEnabled(false);
                                mActionListener.onColorChanged(mColor);
                            }
                        } else {
                            Log.d(TAG, "color click - change to eraser mode");

                            if (mActionListener != null) {
                                mActionListener.onEraserEnabled(true);
                            }
                        }

                    }
                    break;
                }
            }

        }
    };

    /**
     * Handles a color chosen in the popup. It reports the picker as the source, leaves eraser mode
     * if active and reports the color. Then, as setColor does, it marks the equal palette entry or
     * the picker.
     */
    private final SpenColorPickerPopup.ColorPickerChangedListener mColorPickerGradientChangedListener = new SpenColorPickerPopup.ColorPickerChangedListener() {

        @Override
        
        public void onColorChanged(int color) {
            if (mActionListener != null) {
                mActionListener.onColorSelectType(TYPE_COLOR_PICKER);
            }

            Animation animation = null;

            Log.d(TAG, "color picker changed color=" + color);

            // Stored as given: unlike setColor, the alpha is not forced here, so a palette match
            // needs identical alpha bits as well.
            mColor = color;

            if (isEraserPenMode) {
                Log.d(TAG, "color picker - change to color mode");
                if (mActionListener != null) {
                    mActionListener.onEraserEnabled(false);
                    mActionListener.onColorChanged(color);
                }
            } else {
                if (mActionListener != null) {
                    mActionListener.onColorChanged(color);
                }
            }

            // All three cursors are hidden before the scan, which then shows exactly one.
            mColorSelectedCursor1.setVisibility(View.GONE);
            mColorSelectedCursor2.setVisibility(View.GONE);
            mPickerSelectedCursor.setVisibility(View.GONE);
            String picker = getResources().getString(R.string.pen_string_color_picker);
            String button = getResources().getString(R.string.pen_string_button);

            RelativeLayout.LayoutParams mLayoutParams;

            // Same scan as setColor: the first matching entry wins and may flip the page. No match
            // leaves the picker cursor shown and the index at -1.
            for (int i = 0; i < COLOR_TABLE_NUM * COLOR_ITEM_NUM_MAX; i++) {
                if(i < COLOR_ITEM_NUM_MAX) {
                    if (mColor == mColorTableSet[0][i]) {
                        mLayoutParams = (RelativeLayout.LayoutParams) mColorButton[i].getLayoutParams();
                        mColorSelectedCursor1.setVisibility(View.VISIBLE);
                        mColorSelectedCursor2.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.GONE);
                        mPickerButton.setContentDescription(picker + " " + button);
                        mColorSelectedCursor1.setLayoutParams(mLayoutParams);
                        if (mTableIndex == TYPE_COLOR_PICKER) {
                            animation = AnimationUtils.loadAnimation(mContext,
                                    R.anim.brush_color_slide_in_left_to_right);
                            mPalleteflipper.setInAnimation(animation);

                            mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_left_to_right);
                            mPalleteflipper.showPrevious();

                            mTableIndex = TYPE_COLOR_SELECTOR;
                            mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                            mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                        }
                        mSelectedItemIndex = i;
                        break;
                    }
                } else {
                    if (mColor == mColorTableSet[1][i - COLOR_ITEM_NUM_MAX]) {
                        mLayoutParams = (RelativeLayout.LayoutParams) mColorButton[i].getLayoutParams();
                        mColorSelectedCursor2.setVisibility(View.VISIBLE);
                        mColorSelectedCursor1.setVisibility(View.GONE);
                        mPickerSelectedCursor.setVisibility(View.GONE);
                        mPickerButton.setContentDescription(picker + " " + button);
                        mColorSelectedCursor2.setLayoutParams(mLayoutParams);
                        if (mTableIndex == TYPE_COLOR_SELECTOR) {
                            animation = AnimationUtils.loadAnimation(mContext,
                                    R.anim.brush_color_slide_in_right_to_left);
                            mPalleteflipper.setInAnimation(animation);

                            mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_right_to_left);
                            mPalleteflipper.showNext();

                            mTableIndex = TYPE_COLOR_PICKER;
                            mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                            mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                        }

                        mSelectedItemIndex = i;
                        break;
                    }
                }
                mColorSelectedCursor1.setVisibility(View.GONE);
                mColorSelectedCursor2.setVisibility(View.GONE);
                mPickerSelectedCursor.setVisibility(View.VISIBLE);
                mPickerButton.setContentDescription(picker + " " + getResources().getString(R.string.drawing_string_selected));
                mSelectedItemIndex = -1;
            }

            setColorContentDescritionTableSet();
        }
    };

    /**
     * Forwards popup events to the host listener unchanged, and drops them when no listener is
     * set.
     */
    SpenColorPickerPopup.ColorPickerListener mColorPickerListener = new SpenColorPickerPopup.ColorPickerListener() {

        @Override
        public void onColorPickerUsage(int type) {
            if (mActionListener != null) {
                mActionListener.onColorPickerUsage(type);
            }
        }

        @Override
        public void onRecentColorSelected() {
            if (mActionListener != null) {
                mActionListener.onRecentColorSelected();
            }

        }

        @Override
        public void onColorPickerSpuit() {
            if (mActionListener != null) {
                mActionListener.onColorPickerSpuit();
            }

        }

        @Override
        public void onColorCirclePressed() {
            if (mActionListener != null) {
                mActionListener.onColorCirclePressed();
            }
        }

        @Override
        public void onColorSeekBarPressed() {
            if (mActionListener != null) {
                mActionListener.onColorSeekBarPressed();
            }
        }

    };

    /**
     * Flips the palette on a swipe. Direction 0 shows the previous page with left-to-right slides,
     * direction 1 shows the next with right-to-left slides, and other values are ignored. With two
     * pages the flipper wraps around, so either direction lands on the other page and mTableIndex
     * simply toggles.
     */
    private final SpenSwipeDetector.SwipeDetectListener mPalleteSwipeListener = new     
            SpenSwipeDetector.SwipeDetectListener() {
        @Override
        public void onSwipe(int direction) {

            switch (direction) {
            case 0:
                if (mActionListener != null) {
                    mActionListener.onColorSwipe();
                }
                Animation animation = AnimationUtils.loadAnimation(mContext,
                        R.anim.brush_color_slide_in_left_to_right);
                mPalleteflipper.setInAnimation(animation);

                mPalleteflipper.setOutAnimation(mContext, R.anim.brush_color_slide_out_left_to_right);
                mPalleteflipper.showPrevious();

                if (mTableIndex == TYPE_COLOR_PICKER) {
                    Log.d(TAG,"mPalleteSwipeListener setFocus table 0");
                    mTableIndex = TYPE_COLOR_SELECTOR;
                    mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(DEACTIVATION_COLOR);
                } else {
                    Log.d(TAG,"mPalleteSwipeListener setFocus table 1");
                    mTableIndex = TYPE_COLOR_PICKER;
                    mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                }

                //ColorPicker Focus Check
                setFocusColorButtonsViews(mOrientation);
                // Relinking for the new page, including the outside view once one is registered,
                // keeps the picker and exit links on the visible buttons.
                if (mBtFocusLeftView != null) {
                    setBrushColorFocusWhenExpand(mBtFocusLeftView,false,mOrientation);
                }

                // With an accessory keyboard attached, or on a device whose Build.MODEL contains
                // the listed string, focus moves to the new page's first button (0 or 8), even in
                // touch mode.
                if (isAccessoryKeyboardState() != 0 || Build.MODEL.contains("SM-W201")) {
                    if (mTableIndex == TYPE_COLOR_SELECTOR) {
                        mColorButton[0].requestFocusFromTouch();
                    } else {
                        mColorButton[8].requestFocusFromTouch();
                    }
                }

                break;
            case 1:
                if (mActionListener != null) {
                    mActionListener.onColorSwipe();
                }
                // Reuses the animation variable declared under case 0, because all switch cases
                // share one scope.
                animation = AnimationUtils.loadAnimation(mContext,
                        R.anim.brush_color_slide_in_right_to_left);
                mPalleteflipper.setInAnimation(animation);

                mPalleteflipper
                          .setOutAnimation(mContext, R.anim.brush_color_slide_out_right_to_left);
                mPalleteflipper.showNext();

                if (mTableIndex == TYPE_COLOR_PICKER) {
                    Log.d(TAG,"mPalleteSwipeListener setFocus table 0");
                    mTableIndex = TYPE_COLOR_SELECTOR;
                    mIndicatorGradient1.setColor(ACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(DEACTIVATION_COLOR);

                } else {
                    Log.d(TAG,"mPalleteSwipeListener setFocus table 1");
                    mTableIndex = TYPE_COLOR_PICKER;
                    mIndicatorGradient1.setColor(DEACTIVATION_COLOR);
                    mIndicatorGradient2.setColor(ACTIVATION_COLOR);
                }

                setFocusColorButtonsViews(mOrientation);
                if (mBtFocusLeftView != null) {
                    setBrushColorFocusWhenExpand(mBtFocusLeftView,false,mOrientation);
                }

                if (isAccessoryKeyboardState() != 0 || Build.MODEL.contains("SM-W201")) {
                    if (mTableIndex == TYPE_COLOR_SELECTOR) {
                        mColorButton[0].requestFocusFromTouch();
                    } else {
                        
                        mColorButton[8].requestFocusFromTouch();
                    }
                }
                break;
            }

        }
    };

    /** onConsumed TouchEvent(Pen, Touch) */
    private final OnTouchListener mOnConsumedTouchListener = new OnTouchListener() {

        // The unqualified call reaches this panel, which passes the request to its ancestors so
        // they do not intercept the gesture. Returning true consumes the event.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //Consume TouchEvent
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        
    };

    /** onConsumed HoverEvent (Pen, Hand...) */
    private final OnHoverListener mOnConsumedHoverListener = new OnHoverListener() {

        // Returning true marks every hover on the panel background as handled.
        @Override
        public boolean onHover(View v, MotionEvent event) {
            //Consume HoverEvent
            return true;
        }
    };

    /** ColorPicker Focus ID Member */
    private int mColorPickerNextFocusId = -1;

    /** Sets the focus target next to the picker button */
    protected void setNextFocus(int id) {
        // Used as the picker's up target in landscape and its right target in portrait; -1 keeps
        // the existing links. It takes effect on the next relink.
        mColorPickerNextFocusId = id;
    }

    /** Access mPickerButton Id */
    protected int getPickerButtonId() {
        // Needs the picker button, which close() clears.
        return mPickerButton.getId();
    }

    /** Access mTableIndex(Page) */
    protected int getColorTableIndex() {
        return mTableIndex;
    }

    /**
     * Current color: white until setColor, a palette click or the popup changes it. Each new popup
     * is seeded with it.
     */
    private int mColor = Color.WHITE;
    protected int getColor() {
        return mColor;
    }

    protected void setColorPickerSettingShown(boolean show) {
        // Read by showDialog when deciding whether to dismiss the spuit before opening the popup.
        mColorPickerSettingShown = show;
    }
    
    /**
     * Places the current page's focus ring around a focused button, at the button's start and top
     * margins minus FOCUS_MARGIN. For example, a button at start 40 px and top 10 px with
     * FOCUS_MARGIN 6 puts the ring at 34 and 4. Losing focus hides the current page's ring, and
     * after close() the listener returns at once.
     */
    private View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focusOn) {
            if(mColorFocusedCursor1 == null || mColorFocusedCursor2 == null) {
                return ;
            }
            if(focusOn) {
                RelativeLayout.LayoutParams mLayoutParams;
                mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                RelativeLayout.LayoutParams layoutParams;
                if(mTableIndex == TYPE_COLOR_SELECTOR) {
                    layoutParams = (RelativeLayout.LayoutParams) mColorFocusedCursor1.getLayoutParams();
                }
                else {
                    layoutParams = (RelativeLayout.LayoutParams) mColorFocusedCursor2.getLayoutParams();
                }
                // Only the start and top margins are copied; the button's relative rules are not,
                // so the ring is positioned by margins alone.
                layoutParams.setMarginStart(mLayoutParams.getMarginStart() - FOCUS_MARGIN);
                layoutParams.topMargin = mLayoutParams.topMargin - FOCUS_MARGIN;

                if(mTableIndex == TYPE_COLOR_SELECTOR) {
                    mColorFocusedCursor1.setVisibility(View.VISIBLE);
                    mColorFocusedCursor2.setVisibility(View.GONE);
                    mColorFocusedCursor1.setLayoutParams(layoutParams);
                }
                else {
                    mColorFocusedCursor2.setVisibility(View.VISIBLE);
                    mColorFocusedCursor1.setVisibility(View.GONE);
                    mColorFocusedCursor2.setLayoutParams(layoutParams);
                }
            } else {
                if(mTableIndex == TYPE_COLOR_SELECTOR) {
                    mColorFocusedCursor1.setVisibility(View.GONE);
                } else {
                    mColorFocusedCursor2.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Asks the platform wrapper whether an accessory keyboard is attached and returns 1 or 0. A
     * PlatformException is printed and counts as 0.
     */
    private int isAccessoryKeyboardState() {
        Log.d(TAG, "isAccessoryKeyboardState()");

        int result = 0;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        try {
            InputMethodManagerWrapper wrapper = InputMethodManagerWrapper.create(getContext(), imm);
            result = wrapper.isAccessoryKeyboardState() ? 1 : 0;
        } catch (PlatformException e) {
            e.printStackTrace();
        }
        return result;
    }
}
