/*
 * Builds a pen color palette from one inflated layout. The palette has nine preset color swatches
 * and a tenth custom button, with previous and next arrow buttons, a selection ring and a focus
 * ring, all picked out of the layout by child index. The constructor wires the views in initView,
 * loads colors and names in initColorTable, attaches the input listeners, and then marks the
 * starting color through setColor. Touch, Enter or D-pad center, focus and TalkBack hover move the
 * focus ring. A click on a swatch moves the selection ring and reports the color, index and name
 * to an OnColorChangedListener. Accessibility labels are rebuilt after each selection, and close
 * releases the drawables and tables.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.sdk.pen.util.SpenUtilTypedArray;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
class SpenPenColorView extends RelativeLayout {
    
    /* consts */
    private static final String COLOR_PALETTE_LAYOUT_VERSION = "setting_handwriting_color_selection_view";

    /**
     * There is one color table of nine preset colors. Button index 9 (COLOR_BUTTON_MAX - 1) is the
     * custom button: it has a name and a description slot but no preset color.
     */
    private static final int COLOR_TABLE_NUM = 1;
    private static final int COLOR_ITEM_NUM_MAX = 9;
    private static final int COLOR_BUTTON_MAX = COLOR_ITEM_NUM_MAX + 1;

    /**
     * index is 0 to 8 for a preset swatch and 9 for the custom button. For the custom button,
     * color is the color last set and description is the name from the last preset click, which
     * stays empty until such a click.
     */
    interface OnColorChangedListener {
        void colorChanged(int color, int index, String description);
    }

    /* context data */
    private RelativeLayout mTotalLayout;
    private final String mCustom_imagepath;
    private SPenUtilImage mUtilImage;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilText mUtilText;
    private SpenUtilTypedArray mUtilTypedArray;
    /**
     * Indexed as [table][item]. Filled from typed-array resources whose keys end in the table
     * number, starting at 1.
     */
    private int[][] mColorTableSet = null;
    private String[][] mColorTableSetStringName = null;
    /**
     * The entries stay unset until setColorContentDescritionTableSet builds "name selected" or
     * "name not selected" for each button.
     */
    protected String[][] mColorContentDescritionTableSet = null;
    /**
     * Maps each preset color to its localized name. If two presets share a color, the later item's
     * name is kept.
     */
    private HashMap<Integer, String> mColorDescriptionMap;
    private RelativeLayout[] mColorButtons;
    private Button mBackButton, mNextButton;
    private ImageView mBackButtonImage, mNextButtonImage;
    private ImageView mColorSelectedCursor;
    private View mColorFocusedCursor;
    /**
     * mCurrentTable is the table shown on the swatches, and mSelectedTable is the table that holds
     * the selection. mSelectedItemIndex runs from 0 to 9, where 9 means the custom button.
     */
    private int mCurrentTable = 0;
    private int mSelectedTable = 0;
    private int mSelectedItemIndex = 0;
    /**
     * Always stored with an opaque alpha, because setColor ORs in 0xff000000 before storing.
     */
    private int mCurrentColor = 0xff000000;
    private String mCurrentColorDescrition = "";
    private OnColorChangedListener mColorChangedListener;

    private static final int BUTTON_COLOR_NORMAL = 0xff888888;
    private static final int BUTTON_COLOR_DIM = 0x4d888888;
    private static final int COLOR_SELECTOR = 0xfffafafa;
    private static final int EXCEPT_COLOR_SELECTOR = 0xfffafafa;
    /**
     * The color buttons take the consecutive IDs 12071003 through 12071012. This lets the focus
     * links in initView and setNextFocus be computed as IB_COLOR_BUTTON_ID plus an index.
     */
    private static final int IB_PREVIOUS_COLOR_BUTTON_ID = 12071001;
    private static final int IB_NEXT_COLOR_BUTTON_ID = 12071002;
    private static final int IB_COLOR_BUTTON_ID = 12071003;
    /**
     * Read from an integer layout resource and used as both the width and the height of the arrow
     * images.
     */
    private int ARROW_SIZE;
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private static final String mPreviousStringPath = "snote_color_palette_arrow_previous";
    private static final String mNextStringPath = "snote_color_palette_arrow_next";
    private static final String mColorGradientStringPath = "note_handwriting_setting_color_selected_custmize";
    // Add for TalkBack
    private boolean isTalkbackEnable = false;

    /**
     * The order of calls matters. initView must create the buttons and cursors before setListener
     * attaches to them, and before setColor reads the table and moves the ring.
     */
    public SpenPenColorView(Context context, String custom_imagepath, int color) {
        super(context);
        mCustom_imagepath = custom_imagepath;
        mUtilImage = new SPenUtilImage(context,
                mCustom_imagepath, 1.0f);
        mUtilLayout = new SpenUtilLayout(context);
        mUtilText = new SPenUtilText(context);
        mUtilTypedArray = new SpenUtilTypedArray(context);
        ARROW_SIZE = mUtilLayout.getInteger("handwriting_color_setting_arrow_size");
        initView();
        setListener();
        setColor(color);
    }
    
    /**
     * Returns the field itself, so callers share the live array. It is null after close.
     */
    protected int[][] getColorTable() {
        return mColorTableSet;
    }
    
    /**
     * Read only by mColorButtonHoverListener, which moves the focus ring on hover only while this
     * flag is true.
     */
    protected void setColorFocusOnTalkback(boolean isTalkback) {
        isTalkbackEnable = isTalkback;
    }
    
    /**
     * Loads the colors and names, builds the color-to-name map, and then paints the swatches. It
     * needs mColorButtons and mColorSelectedCursor to be set up already.
     */
    private void initColorTable() {

        mColorTableSet = new int[COLOR_TABLE_NUM][COLOR_ITEM_NUM_MAX];
        for (int i = 0; i < mColorTableSet.length; i++) {
            mUtilTypedArray.setColorArray(
                    mColorTableSet[i],
                    "spen_setting_handwriting_color_table_" + Integer.valueOf(i + 1).toString());
        }

        mColorTableSetStringName = new String[COLOR_TABLE_NUM][COLOR_BUTTON_MAX];
        mColorContentDescritionTableSet = new String[COLOR_TABLE_NUM][COLOR_BUTTON_MAX];
        for (int i = 0; i < mColorTableSetStringName.length; i++) {
            mUtilTypedArray.setStringArray(
                    mColorTableSetStringName[i],
                    "spen_setting_handwriting_color_table_string_" + Integer.valueOf(i + 1).toString());
        }

        mColorDescriptionMap = new HashMap<Integer, String>();
        for (int i = 0; i < COLOR_TABLE_NUM; i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                // The key is the color int exactly as loaded, so a lookup must match it bit for
                // bit, alpha included.
                mColorDescriptionMap.put(mColorTableSet[i][j], mUtilText.setString(mColorTableSetStringName[i][j]));
            }
        }

        // The content descriptions applied here are filled later, when the constructor's setColor
        // call reaches setColorContentDescritionTableSet.
        setColorTable();

    }

    /**
     * Replays the scale-and-fade pop-in on the selection ring without changing the selection.
     */
    protected void setColorPickerSelected() {
        colorSelectAnimation(mColorSelectedCursor);
    }

    /**
     * Repaints the nine swatches with the colors of mCurrentTable and applies that table's content
     * descriptions to all ten buttons.
     */
    private void setColorTable() {
        GradientDrawable mGradient;
        // The ring is hidden only when the selection is a preset swatch on a table other than the
        // one shown. A custom selection (index 9) keeps the ring visible.
        if (mSelectedItemIndex < COLOR_ITEM_NUM_MAX && mSelectedTable != mCurrentTable) {
            mColorSelectedCursor.setVisibility(View.GONE);
        } else {
            mColorSelectedCursor.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < COLOR_ITEM_NUM_MAX; i++) {

            // On API 21 and above, initView wrapped the circle in a RippleDrawable as its content,
            // layer 0, so it has to be unwrapped here. On older versions the circle is the
            // background itself. Either way, the cast needs "color_circle_shape" to load as a
            // GradientDrawable.
            if (SDK_VERSION > 19) {
                mGradient = (GradientDrawable) (((RippleDrawable) mColorButtons[i].getChildAt(0).getBackground())
                        .getDrawable(0));
            } else {
                mGradient = (GradientDrawable) mColorButtons[i].getChildAt(0).getBackground();
            }
            mGradient.setColor(mColorTableSet[mCurrentTable][i]);
        }
        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            mColorButtons[i].setContentDescription(mColorContentDescritionTableSet[mCurrentTable][i]);
        }
    }

    /**
     * Used only while TalkBack is enabled. On hover enter it copies the hovered button's left and
     * top margins onto the focus ring and shows it; on hover exit it hides the ring.
     */
    private final OnHoverListener mColorButtonHoverListener = new OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            if (isTalkbackEnable) {
                if (mColorFocusedCursor == null) {
                    return false;
                }

                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    LayoutParams mLayoutParams = (LayoutParams) v.getLayoutParams();
                    LayoutParams mFocusColorParams = (LayoutParams) mColorFocusedCursor.getLayoutParams();
                    mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
                    mFocusColorParams.topMargin = mLayoutParams.topMargin;
                    mColorFocusedCursor.setVisibility(View.VISIBLE);
                    mColorFocusedCursor.setLayoutParams(mFocusColorParams);
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    mColorFocusedCursor.setVisibility(View.GONE);
                }

            }
            // Returns false so the view's default hover handling, which TalkBack relies on, still
            // runs.
            return false;
        }
    };

    /**
     * Only the ten color buttons get the key, touch, focus and hover listeners. The arrows get
     * click listeners only.
     */
    private void setListener() {
        if (mNextButton != null)
            mNextButton.setOnClickListener(mNextPalletButtonClickListenter);
        if (mBackButton != null)
            mBackButton.setOnClickListener(mBackPalletButtonClickListenter);
        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            if (mColorButtons[i] != null) {
                mColorButtons[i].setOnKeyListener(mColorKeyListener);
                mColorButtons[i].setOnTouchListener(mColorTouchListener);
                mColorButtons[i].setOnFocusChangeListener(mColorFocusChangeListener);
                mColorButtons[i].setOnHoverListener(mColorButtonHoverListener);
            }
        }
    }

    /**
     * Relies on a fixed child order in the inflated layout: 0 is the back arrow, 1 to 10 are the
     * color buttons, 11 is the next arrow, 12 is the selection ring and 13 is the focus ring.
     */
    private void initView() {
        mTotalLayout = (RelativeLayout) mUtilLayout.getLayout(COLOR_PALETTE_LAYOUT_VERSION);
        mTotalLayout.setBackgroundColor(Color.TRANSPARENT);
        if (SDK_VERSION >= 17) {
            // Forces left-to-right layout so that the left margins copied between buttons and
            // cursors line up in every locale.
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        mColorButtons = new RelativeLayout[COLOR_BUTTON_MAX];

        // One transparent oval is shared as the background of both arrow layouts.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(Color.TRANSPARENT);

        // Previous Button
        RelativeLayout mBackButtonLayout = (RelativeLayout) mTotalLayout.getChildAt(0);
        mBackButtonImage = (ImageView) mBackButtonLayout.getChildAt(0);
        mBackButton = (Button) mBackButtonLayout.getChildAt(1);
        // The back arrow starts disabled and dimmed because the first table, 0, is shown first.
        mBackButton.setEnabled(false);
        mBackButtonImage.setImageDrawable(mUtilImage.setDrawableImg(mPreviousStringPath, ARROW_SIZE, ARROW_SIZE));
        if (SDK_VERSION > 19) {
            mBackButton.setBackground(new RippleDrawable(
					mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                    null,
                    null
                    ));
            mBackButtonLayout.setBackground(shapeDrawable);
        }
		mBackButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);

		Locale locale = getResources().getConfiguration().locale;

	    // In right-to-left locales the three words are joined in reverse order, so the spoken
	    // label follows the reading direction.
	    if(SDK_VERSION > 17) {
	    	 if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL)
                 mBackButton.setContentDescription(mUtilText.setString("pen_string_color_set") + " "
                                 + mUtilText.setString("pen_string_color") + " "
                                 + mUtilText.setString("pen_string_previous"));
             else
              mBackButton.setContentDescription(mUtilText.setString("pen_string_previous") + " "
                              + mUtilText.setString("pen_string_color") + " "
                              + mUtilText.setString("pen_string_color_set"));
	    } else {
	    	mBackButton.setContentDescription(mUtilText.setString("pen_string_previous") + " "
                    + mUtilText.setString("pen_string_color") + " "
                    + mUtilText.setString("pen_string_color_set"));
	    }
        mBackButton.setId(IB_PREVIOUS_COLOR_BUTTON_ID);
        // Moving right from the back arrow goes to the first swatch, index 0.
        mBackButton.setNextFocusRightId(IB_COLOR_BUTTON_ID);

        // Next Button
        RelativeLayout mNextButtonLayout = (RelativeLayout) mTotalLayout.getChildAt(11);
        mNextButtonImage = (ImageView) mNextButtonLayout.getChildAt(0);
        mNextButton = (Button) mNextButtonLayout.getChildAt(1);
        mNextButtonImage.setImageDrawable(mUtilImage.setDrawableImg(mNextStringPath, ARROW_SIZE, ARROW_SIZE));
        if (SDK_VERSION > 19) {
            mNextButton.setBackground(new RippleDrawable(
					mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                    null,
                    null
                    ));
            mNextButtonLayout.setBackground(shapeDrawable);
        }
        mNextButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
        if(SDK_VERSION > 17) {
			if (TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL)
 			 mNextButton.setContentDescription(mUtilText.setString("pen_string_color_set") + " "
 					 + mUtilText.setString("pen_string_color") + " "
 					 + mUtilText.setString("pen_string_next"));
 			else
 			 mNextButton.setContentDescription(mUtilText.setString("pen_string_next") + " "
 					 + mUtilText.setString("pen_string_color") + " "
 					 + mUtilText.setString("pen_string_color_set"));
		} else {
			mNextButton.setContentDescription(mUtilText.setString("pen_string_next") + " "
					+ mUtilText.setString("pen_string_color") + " "
					+ mUtilText.setString("pen_string_color_set"));
		}
        mNextButton.setId(IB_NEXT_COLOR_BUTTON_ID);
        mNextButton.setNextFocusLeftId(IB_COLOR_BUTTON_ID + 4);

        // Color Cursor
        mColorSelectedCursor = (ImageView) mTotalLayout.getChildAt(12);
        // The ring is tinted with COLOR_SELECTOR. setColor and performColorClick may change the
        // tint later for table 0 item 2.
        mColorSelectedCursor.setImageDrawable(mUtilImage.setDrawableImg("note_handwriting_setting_color_selected"));
        mColorSelectedCursor.setColorFilter(COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);

        // Color Focused Cursor
        mColorFocusedCursor = mTotalLayout.getChildAt(13);

        // Each Color Button
        RelativeLayout mButton;
        // Focus treats the buttons as two rows of five, with 0 to 4 on top and 5 to 9 below. Row
        // ends point to themselves to stop focus at the edges. For example, i = 5 gets left =
        // itself, right = 6, up = 0 and down = itself.
        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            mButton = (RelativeLayout) mTotalLayout.getChildAt(i + 1);
            mButton.setId(IB_COLOR_BUTTON_ID + i);
            // Set Next Focus in left, right
            if (i == 0 || i == 5) {
                mButton.setNextFocusLeftId(mButton.getId());
                mButton.setNextFocusRightId(IB_COLOR_BUTTON_ID + i + 1);
            } else if (i == 4 || i == 9) {
                mButton.setNextFocusLeftId(IB_COLOR_BUTTON_ID + i - 1);
                mButton.setNextFocusRightId(mButton.getId());
            } else {
                mButton.setNextFocusLeftId(IB_COLOR_BUTTON_ID + i - 1);
                mButton.setNextFocusRightId(IB_COLOR_BUTTON_ID + i + 1);
            }
            // Set Next Focus in up, down
            if (i < COLOR_BUTTON_MAX / 2) {
                mButton.setNextFocusDownId(IB_COLOR_BUTTON_ID + i + 5); // 5 =
                                                                        // COLOR_BUTTON_MAX
                                                                        // /
                                                                        // 2
            } else {
                // A bottom-row button moves up to the same column in the top row and points down
                // to itself. Top-row buttons set no up target.
                mButton.setNextFocusUpId(IB_COLOR_BUTTON_ID + i - 5);
                mButton.setNextFocusDownId(mButton.getId());
            }
            // The outer button gets a ripple masked to an oval. Its child 0 gets a ripple whose
            // content layer is the circle, or the custom gradient image for the last button.
            if (SDK_VERSION > 19) {
                mButton.setBackground(new RippleDrawable(
						mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                        null,
                        new ShapeDrawable(new OvalShape())));

                // The custom button shows the gradient image. setColorTable never paints it,
                // because it only loops over the nine preset slots.
                if (i == COLOR_BUTTON_MAX - 1) {
                    mButton.getChildAt(0).setBackground(new RippleDrawable(
							mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
                            mUtilImage.setDrawableImg(mColorGradientStringPath),
                            null));
                } else {
                    mButton.getChildAt(0).setBackground(new RippleDrawable(
							mUtilImage.getColorStateList(Color.argb(41, 0, 0, 0)),
							mUtilImage.setDrawableImg("color_circle_shape"),
                            null));
                }
            } else {
                if (i == COLOR_BUTTON_MAX - 1) {
                    mUtilImage.setViewBackground(mButton.getChildAt(0),
                            mUtilImage.setDrawableImg(mColorGradientStringPath));
                } else {
                    mUtilImage.setViewBackground(mButton.getChildAt(0),
							mUtilImage.setDrawableImg("color_circle_shape"));
                }
            }
            mColorButtons[i] = mButton;

        }
        // This must come after the loop, because initColorTable ends in setColorTable, which reads
        // every entry of mColorButtons and the selection ring.
        initColorTable();
        addView(mTotalLayout);
    }

    /**
     * Moves the selection to the swatch whose color equals the given color with alpha forced
     * opaque. If no swatch matches, the selection moves to the custom button.
     */
    public void setColor(int color) {
        // Calculate table by color
        int selectedItemIndex = -1;
        // For example, 0x00123456 becomes 0xff123456, so a transparent input still matches an
        // opaque table entry.
        color = color | 0xff000000;

        mCurrentColor = color;

        control: for (int i = 0; i < COLOR_TABLE_NUM; i++) {
            for (int j = 0; j < COLOR_ITEM_NUM_MAX; j++) {
                if (color == mColorTableSet[i][j]) {
                    mCurrentTable = i;
                    selectedItemIndex = j;
                    // Table 0 item 2 is tinted with EXCEPT_COLOR_SELECTOR. Both constants hold
                    // 0xfffafafa, so the ring looks the same either way.
                    if (mCurrentTable == 0 && j == 2) {
						mColorSelectedCursor.setColorFilter(EXCEPT_COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);
					} else {
						mColorSelectedCursor.setColorFilter(COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);
					}
                    break control;
                }
            }
        }
        // No preset matched. The ring moves to the custom button, index 9, while mSelectedTable
        // and the painted swatches stay as they were.
        if (selectedItemIndex == -1) {
            selectedItemIndex = COLOR_BUTTON_MAX - 1;
            setColorSelected(selectedItemIndex);
        } else {
            setColorSelected(selectedItemIndex);
            mSelectedTable = mCurrentTable;
            setColorTable();
        }
        // Rebuilds the "selected" and "not selected" labels so that they follow the new
        // mSelectedItemIndex.
        setColorContentDescritionTableSet();
    }

    /**
     * @param id
     *            (viewId)
     * @return (MaxId)
     */
    public int setNextFocus(int id) {
        // Points right and down from the custom button to an outside view, replacing its
        // self-links, and returns the custom button's ID (12071012) for the caller's own focus
        // links. Returns -1 once close has nulled the buttons.
        Log.d("SpenPenColorView", "setNextFocus id=" + id);
        if (mColorButtons == null)
            return -1;

        mColorButtons[COLOR_BUTTON_MAX - 1].setNextFocusRightId(id);
        mColorButtons[COLOR_BUTTON_MAX - 1].setNextFocusDownId(id);
        return mColorButtons[COLOR_BUTTON_MAX - 1].getId();
    }

    /**
     * Records the index and moves the selection ring onto that button by copying its start (or
     * left) and top margins.
     */
    private void setColorSelected(int itemIndex) {
        mSelectedItemIndex = itemIndex;
        LayoutParams mLayoutParams = (LayoutParams) mColorButtons[itemIndex].getLayoutParams();
        LayoutParams mFocusColorParams = (LayoutParams) mColorSelectedCursor.getLayoutParams();
		// The selected cursor copies the start margin (the left margin below API 17), while the
		// focus cursor copies the left margin; the two agree because direction is forced LTR.
		if (SDK_VERSION >= 17) {
			mFocusColorParams.setMarginStart(mLayoutParams.getMarginStart());
		} else {
			mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
		}
        mFocusColorParams.topMargin = mLayoutParams.topMargin;
        mColorSelectedCursor.setVisibility(View.VISIBLE);
        mColorSelectedCursor.setLayoutParams(mFocusColorParams);

    }

    /**
     * Pops the view in from 10% to full size around its center over 300 ms, while fading it in
     * over 200 ms. The pivot is computed from the view's current size.
     */
    private void colorSelectAnimation(View v) {
        AnimationSet mAnimationSet;
        Animation mScaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, v.getWidth() / 2.0f,
                v.getHeight() / 2.0f);
        mScaleAnimation.setDuration(300);
        Animation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(200);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            mScaleAnimation.setInterpolator(
                    new PathInterpolator(0.09f, 0.91f, .46f, 1.34f));
        } else {
            LinearInterpolator mLinearInterpolator = new LinearInterpolator();
            mLinearInterpolator.getInterpolation(0.09f);
            mScaleAnimation.setInterpolator(mLinearInterpolator);
        }
        mAnimationSet = new AnimationSet(true);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mAlphaAnimation);
        v.startAnimation(mAnimationSet);

    }

    /**
     * Plays a click sound, finds which color button v is, and updates the selection before
     * notifying the listener.
     */
    private void performColorClick(View v) {
        Log.d("SpenPenColorView", "performColorClick()");
        v.playSoundEffect(SoundEffectConstants.CLICK);
        int mColorButtonId;
        control: for (int i = 0; i < mColorButtons.length; i++) {
            if (v.equals(mColorButtons[i])) {
                mColorButtonId = i;
                // Preset swatches (0 to 8) update the selection, color and name. The custom button
                // (9) skips this block, so the listener gets the previous color and name with
                // index 9.
                if (mColorButtonId < COLOR_ITEM_NUM_MAX) {
                    mSelectedTable = mCurrentTable;
                    mCurrentColor = mColorTableSet[mCurrentTable][mColorButtonId];
                    if (mColorTableSetStringName != null)
                        mCurrentColorDescrition = mUtilText
                                .setString(mColorTableSetStringName[mCurrentTable][mColorButtonId]);
                    setColorSelected(mColorButtonId);
                    colorSelectAnimation(mColorSelectedCursor);
                }
                if (mCurrentTable == 0 && mColorButtonId == 2) {
					mColorSelectedCursor.setColorFilter(EXCEPT_COLOR_SELECTOR, PorterDuff.Mode.SRC_ATOP);
				}
                if (mColorChangedListener != null)
                    mColorChangedListener.colorChanged(mCurrentColor, mColorButtonId, mCurrentColorDescrition);
                break control;
            }
        }
        // Runs whether or not v was found, so the labels always reflect mSelectedItemIndex.
        setColorContentDescritionTableSet();

    }

    /**
     * Treats D-pad center and Enter key-down as a click and consumes them. All other keys fall
     * through to default focus navigation.
     */
    private final OnKeyListener mColorKeyListener = new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    performColorClick(v);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Handles touch in place of a normal click. It always returns true, so performColorClick is
     * the only way a touch selects a color.
     */
    private final OnTouchListener mColorTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // On press, the focus ring is moved under the touched button, but its visibility
                // is not changed here.
                LayoutParams mLayoutParams = (LayoutParams) v.getLayoutParams();
				LayoutParams mFocusColorParams = (LayoutParams) mColorFocusedCursor.getLayoutParams();
                mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
				mFocusColorParams.topMargin = mLayoutParams.topMargin;
				mColorFocusedCursor.setLayoutParams(mFocusColorParams);

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Dragging outside the button hides the focus ring. A later release inside the
				// bounds can still click.
				if (event.getX() < 0 || event.getX() > v.getWidth()
						|| event.getY() < 0 || event.getY() > v.getHeight()) {
					mColorFocusedCursor.setVisibility(View.GONE);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				mColorFocusedCursor.setVisibility(View.GONE);
                // The bounds test is strict, so a release exactly on an edge, such as x == 0, does
                // not click.
                if (event.getX() > 0 && event.getX() < v.getWidth()
                        && event.getY() > 0
                        && event.getY() < v.getHeight()) {
                    performColorClick(v);
					// Clearing and then re-sending accessibility focus makes TalkBack announce the
					// updated "selected" label.
					v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
                    v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

                }
            }
            return true;
        }
    };

    /**
     * Gaining focus moves the focus ring onto the button without changing its visibility. Losing
     * focus hides the ring.
     */
    private final OnFocusChangeListener mColorFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mColorFocusedCursor == null)
                return;
            if (hasFocus) {
                LayoutParams mLayoutParams = (LayoutParams) v.getLayoutParams();
                LayoutParams mFocusColorParams = (LayoutParams) mColorFocusedCursor.getLayoutParams();
                mFocusColorParams.leftMargin = mLayoutParams.leftMargin;
                mFocusColorParams.topMargin = mLayoutParams.topMargin;
                mColorFocusedCursor.setLayoutParams(mFocusColorParams);
            } else {
                mColorFocusedCursor.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Acts only while mCurrentTable is below zero. In that case it steps to the next table and
     * repaints the swatches, and it disables and dims the next arrow when stepping from -1.
     */
    private final OnClickListener mNextPalletButtonClickListenter = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentTable < 0) {
                if (mCurrentTable == 0) {
                    mBackButton.setEnabled(true);
                    mBackButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
                }
                if (mCurrentTable == -1) {
                    mNextButton.setEnabled(false);
                    mNextButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);
                }
                mCurrentTable++;
                setColorTable();
            }
        }
    };

    /**
     * Acts only while mCurrentTable is above zero. In that case it steps back one table and
     * repaints the swatches.
     */
    private final OnClickListener mBackPalletButtonClickListenter = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCurrentTable > 0) {
                if (mCurrentTable == 0) {
                    mNextButton.setEnabled(true);
                    mNextButtonImage.setColorFilter(BUTTON_COLOR_NORMAL, PorterDuff.Mode.SRC_ATOP);
                }
                // Stepping back from table 1 lands on table 0, the first one, so the back arrow is
                // disabled and dimmed.
                if (mCurrentTable == 1) {
                    mBackButton.setEnabled(false);
                    mBackButtonImage.setColorFilter(BUTTON_COLOR_DIM, PorterDuff.Mode.SRC_ATOP);
                }
                mCurrentTable--;
                setColorTable();
            }
        }
    };

    public void setColorChangeListener(OnColorChangedListener colorChangedListener) {
        mColorChangedListener = colorChangedListener;
    }

    /**
     * Releases drawables, tables and helpers. A second call returns early because mUtilImage is
     * already null.
     */
    protected void close() {

        if (mUtilImage == null) {
            return;
        }
        mColorTableSet = null;
        mColorTableSetStringName = null;
        mColorContentDescritionTableSet = null;

        if (mColorButtons != null) {
            for (int i = 0; i < mColorButtons.length; i++) {
                mUtilImage.unbindDrawables(mColorButtons[i]);
                mColorButtons[i] = null;
            }
            mColorButtons = null;
        }

        // After this, setColor and getColorDescription must not be called, because they read the
        // tables and the map that close sets to null.
        mColorDescriptionMap.clear();
        mColorDescriptionMap = null;
        mUtilLayout = null;
        mUtilText = null;
        mUtilTypedArray = null;
        mColorChangedListener = null;
        mUtilImage.unbindDrawables(this);
        mUtilImage = null;

    }

    public void setMontblancColorPalette(boolean isEnabled) {

    }

    /**
     * Returns null for any color not in the preset table, such as a custom color, or for a color
     * whose alpha differs from the table entry.
     */
    public String getColorDescription(int color) {
        return mColorDescriptionMap.get(color);
    }

    /**
     * Builds each button's label as its localized name followed by "selected" or "not selected".
     * It then applies the shown table's labels to the ten buttons.
     */
    private void setColorContentDescritionTableSet() {
        if (mUtilText == null || mColorContentDescritionTableSet == null || mColorTableSetStringName == null)
            return;

        String string_color_selected = mUtilText.setString("pen_string_selected");
        String string_color_not_selected = mUtilText.setString("pen_string_not_selected");

        for (int i = 0; i < mColorContentDescritionTableSet.length; i++) {
            for (int j = 0; j < COLOR_BUTTON_MAX; j++) {
                // The same index is marked as selected in every table, not only in mSelectedTable.
                // For example, with index 3, button 3 reads "<name> <selected>" and the others
                // read "<name> <not selected>".
                if (j == mSelectedItemIndex) {
                    mColorContentDescritionTableSet[i][j] = mUtilText.setString(mColorTableSetStringName[i][j]) + " "
                            + string_color_selected;
                } else {
                    mColorContentDescritionTableSet[i][j] = mUtilText.setString(mColorTableSetStringName[i][j]) + " "
                            + string_color_not_selected;
                }
            }
        }

        for (int i = 0; i < COLOR_BUTTON_MAX; i++) {
            mColorButtons[i].setContentDescription(mColorContentDescritionTableSet[mCurrentTable][i]);
        }
    }
}
