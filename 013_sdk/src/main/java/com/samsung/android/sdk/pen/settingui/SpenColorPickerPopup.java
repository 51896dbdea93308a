/*
 * Shows a modal color picker dialog with four parts: a hue/saturation wheel drawn by the inner
 * GradientView, a brightness seek bar, a pair of old/new color previews, and a row of six recent
 * colors kept in shared preferences. The chosen color is held twice, as mCurrentColor and in HSV
 * form in mHsv. The wheel touch handler, the seek bar listener, the recent-color buttons and
 * setColorForGradient each update these values and refresh the new-color preview. The constructor
 * reads sizes from resources, builds the view tree with initView, then calls setColorForGradient
 * and setListener; an orientation change runs the same sequence again to rebuild the view tree.
 * Done or apply reports the color to the listeners, saves it as the most recent entry, and
 * dismisses; close then drops the view and listener references.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsSeekBar;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

@TargetApi(17)
public class SpenColorPickerPopup extends Dialog {
    private static String TAG = "SpenColorPickerPopup";

    /**
     * Name of the layout that initView loads through SpenUtilLayout. initView reaches its parts by
     * child index, so the child order inside that layout must stay as initView expects.
     */
    private static final String COLOR_PICKER_LAYOUT_VERSION = "setting_color_picker_layout_v41";
    private RelativeLayout pickerRound;
    private RelativeLayout mParentlayout;
    private TextView mCurrentColorTextView;
    private TextView mNewColorTextView;
    private TextView doneTextView;
    private ViewGroup totalLayout;
    private SpenShowButtonBgObserver mSpenSettingObserver;
    /**
     * Sets the size of the recent-color table, the number of palette buttons, and how many tokens
     * are saved and loaded. The recent-color layout must hold this many buttons right after its
     * header text.
     */
    private static int RECENT_COLOR_BUTTON_MAX = 6;
    private RelativeLayout mRecentColorLayout;
    private Context mContext;
    private View mColorFocusedCursor;
    private SeekBar mColorSeekBar;
    /**
     * Half the width of the picker container, in pixels. initView sets it before it creates
     * GradientView, because that view's shaders, center and layout size are all based on it.
     */
    private int mRadius;
    private View[] mColorButtons;
    /**
     * These static sizes are filled from resources in the constructor. Because they are static,
     * every instance shares them, and the most recently constructed popup sets their values.
     */
    private static int SEEKBAR_OFFSET;
    private static int TRACK_SEEK_HEIHT;
    private View pickedColorView;
    /**
     * Radius of the circle the cursor may move on. It is mRadius minus half the content point
     * size, so a cursor drawn at full saturation still sits inside the wheel.
     */
    private int ORBITAL_RADIUS;
    /**
     * The color that is currently picked and shown in the new-color preview. Done, apply and
     * saveRecentColors report or store this value.
     */
    private int mCurrentColor = 0xFFFFFFFF;
    private GradientDrawable progressDrawable;
    /**
     * Two stops for the brightness track gradient. Entry 0 stays black; entry 1 is the current hue
     * and saturation at full value. initColorSeekBar creates the array, and it must exist before
     * setColorForGradient or the wheel writes entry 1.
     */
    private int[] mColors;
    /**
     * Set to RTL the first time an RTL-direction button gains focus, and never set back. Later
     * focus moves then keep placing the cursor with right margins.
     */
    private int mCurrenLayoutDirection = View.LAYOUT_DIRECTION_LTR;
    private static int COLOR_FOCUS_WHEEL_THICKNESS;
    private static int PORTRAIT_POINT_SIZE;
    private static int PORTRAIT_POINT_SIZE_DP;
    protected static int CONTENT_POINT_SIZE;
    /**
     * Pixel nudge added to the cursor bitmap position in GradientView.onDraw. The constructor may
     * override the resource value depending on screen density.
     */
    protected static int PICKER_POINT_CORRECTION_VALUE;
    private ImageView mSpuitButtonView;
    private static int TOTAL_LAYOUT_WIDTH;
    private int mCurrentOrientation = Configuration.ORIENTATION_PORTRAIT;

    private float[] mHsv = new float[3]; //hsv[0] is Hue [0 .. 360) hsv[1] is Saturation [0...1] hsv[2] is Value [0...1]
    private ColorPickerChangedListener mColorPickerChangedListener;
    private ColorPickerListener mColorPickerListener = null;
    private DisplayMetrics mDisplayMetrics;

    private final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Recent colors, most recent first. A zero entry means an empty slot. close sets this to null.
     */
    private int[] mColorTableSet;

    /**
     * A private preferences file named from the package name plus RECENT_COLORS. It stores one
     * space-separated string under the RECENT_COLORS key.
     */
    private final SharedPreferences mSharedPreferences;
    private static final String RECENT_COLORS = "RECENT_COLORS";

    private GradientView mGradientView;

    private Display mDisplay;
    /**
     * Records whether this class added FLAG_FORCE_NOT_FULLSCREEN, so the flag is only added once
     * and only cleared when it is set.
     */
    private boolean isFlagAdded = false;

    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;

    private SpenUtilLayout mUtilLayout;

    /**
     * Fill color for recent-color slots that have no saved color.
     */
    private static final int DEFAULT_COLOR = 0xFFE6E6E6;

    /**
     * Values passed to onColorPickerUsage: TYPE_RECENT when the last pick came from the recent
     * row, otherwise TYPE_CUSTOMIZE.
     */
    private static final int TYPE_CUSTOMIZE = 0;
    private static final int TYPE_RECENT = 1;

    /**
     * Once setOrientationMode has run, this stays true, so the parent layout-change listener stops
     * rebuilding the views.
     */
    private boolean mDisableOnLayoutChanged = false;

    /**
     * Rebuilds the whole dialog content when the device orientation differs from the one last
     * seen. It keeps the focus on the Done text or on a recent-color button across the rebuild.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener =
            new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                        int oldRight, int oldBottom) {

                    // close sets mContext to null, so any layout pass after closing ends here.
                    if(mContext == null) { // Do not apply any after close.
                        return;
                    }
                    if (mDisableOnLayoutChanged) {
                        return;
                    }

                    // Layout changes happen often; only a real orientation change rebuilds the
                    // views. Updating mCurrentOrientation first stops the rebuild's own layout
                    // pass from triggering again.
                    int orientation = mContext.getResources().getConfiguration().orientation;
                    if (orientation == mCurrentOrientation){
                        return;
                    }

                    mCurrentOrientation = orientation;
                    Log.d(TAG, "mLayoutChangeListener orientation changed to = " + orientation);

                    if (mParentlayout == null) {
                        return;
                    }

                    // The focus state must be read before removeAllViews, because the old views
                    // lose focus once they are detached.
                    boolean isTextFocus = doneTextView.isFocused();
                    final int  colorBtnFocused = getFocusedRecentColorIndex();

                    // The order matters: initView creates the new views and replaces doneTextView
                    // and mColorButtons, setContentView installs them, setListener attaches
                    // handlers to the new Done text and seek bar, and setColorForGradient moves
                    // the fresh cursor and track to the kept color.
                    mParentlayout.removeAllViews();
                    initView();
                    setContentView(mParentlayout);
                    setListener();
                    setColorForGradient(mCurrentColor);

                    if (isTextFocus) {
                        doneTextView.requestFocus();
                    }
                    if (!isTextFocus && colorBtnFocused != -1) {
                        mColorButtons[colorBtnFocused].requestFocus();
                    }
                }
            };

    /**
     * Returns the index of the recent-color button that holds focus itself or in a child, or -1
     * when none does or the array is null.
     */
    private int getFocusedRecentColorIndex() {

        for (int i = 0; mColorButtons != null && i < mColorButtons.length; i++) {
            View button = mColorButtons[i];
            if (button != null && button.hasFocus()) {
                return i;
            }

        }
        return  -1;
    }

    /**
     * Releases the popup's resources and drops its references. It can run more than once: Done and
     * apply call it after dismiss, and dismiss already calls it.
     */
    protected void close() {
        Log.d(TAG, "Color picker close!");
        // mUtilImage is cleared at the end of the first call, so any later call returns here
        // without doing anything.
        if(mUtilImage == null) {
            return;
        }

        // Cleared first, because the layout-change listener and GradientView.onTouchEvent test
        // mContext for null to ignore events after closing.
        mContext = null;

        if (isFlagAdded) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            isFlagAdded = false;
        }

        if(mSpenSettingObserver != null) {
            mSpenSettingObserver.close();
            mSpenSettingObserver = null;

        }
        if (mColorFocusChangeListener != null) {
            mColorFocusChangeListener = null;
        }
        if (mDoneButtonClickListener != null) {
            mDoneButtonClickListener = null;

        }
        if (mColorPickerChangedListener != null) {
            mColorPickerChangedListener = null;

        }
        if (mColorPickerListener != null) {
            mColorPickerListener = null;

        }
        if (mRecentColorClickListener != null) {
            mRecentColorClickListener = null;

        }
        if (mColorSeekBarOnTouchListener != null) {
            mColorSeekBarOnTouchListener = null;

        }
        if (mOnColorSeekBarChangeListener != null) {
            mOnColorSeekBarChangeListener = null;
        }

        // Each view's drawables are unbound through SPenUtilImage before its reference is dropped.
        mUtilImage.unbindDrawables(mSpuitButtonView);
        mSpuitButtonView = null;

        mUtilImage.unbindDrawables(pickedColorView);
        pickedColorView = null;

        mUtilImage.unbindDrawables(doneTextView);
        doneTextView = null;

        mUtilImage.unbindDrawables(mRecentColorLayout);
        mRecentColorLayout = null;

        mUtilImage.unbindDrawables(pickerRound);
        pickerRound = null;

        mUtilImage.unbindDrawables(totalLayout);
        totalLayout = null;

        mUtilImage.unbindDrawables(mParentlayout);
        mParentlayout = null;

        // GradientView.close also recycles the cursor bitmap, so the wheel must not be drawn again
        // after this point.
        if (mGradientView != null) {
            mGradientView.close();
            mGradientView = null;
        }

        if (mColorButtons != null) {
            for (int i = 0; i < mColorButtons.length; i++) {
                mUtilImage.unbindDrawables(mColorButtons[i]);
                mColorButtons[i] = null;
            }
            mColorButtons = null;
        }

        progressDrawable = null;
        mColorFocusedCursor = null;

        mColors = null;

        // After this, mHsv, mColors and mColorTableSet are null. Any path that still reads them
        // must first check mContext, as the touch and layout handlers do.
        mHsv = null;

        mColorTableSet = null;

        mUtilLayout = null;
        mUtilText = null;
        mUtilImage = null;
    }

    private static final String showDialogActionPath = "dialog_action_button";
    private static final String pointCircle = "color_picker_point_circle";

    /**
     * The constructor is passed a theme resource id. It also needs mContext set before the
     * resource reads below, because initView uses it.
     */
    public SpenColorPickerPopup(Context context, int color) {
        super(context, 16973841);
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(context.getPackageName() + RECENT_COLORS, context.MODE_PRIVATE);

        mUtilImage = new SPenUtilImage(context, "", 1.0f);
        mUtilText = new SPenUtilText(context);

        mUtilLayout = new SpenUtilLayout(context);

        mSpenSettingObserver = new SpenShowButtonBgObserver(context, mUtilImage);
        // Forces the alpha to full, so a color like 0x00336699 becomes 0xFF336699. The old preview
        // and the saved recent colors are therefore opaque.
        color |= 0xff000000;
        mCurrentColor = color;
        // mOldColor is final and fills the old-color preview in every initView, including
        // rebuilds.
        mOldColor = color;

        // Keeps the starting orientation so that the layout-change listener only reacts when it
        // changes.
        mCurrentOrientation = context.getResources().getConfiguration().orientation;

        PORTRAIT_POINT_SIZE_DP = mContext.getResources().getInteger(R.integer.color_picker_popup_point_circle_size);
        Log.i(TAG, "SpenColorPickerPopup - PORTRAIT_POINT_SIZE_DP=" + PORTRAIT_POINT_SIZE_DP);
        RIPPLE_EFFECT_OPACITY = mContext.getResources().getInteger(R.integer.common_ripple_effect_opacity);

        PICKER_POINT_CORRECTION_VALUE = mContext.getResources().getInteger(R.integer.color_picker_popup_content_point_correction_value);
        Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=" + PICKER_POINT_CORRECTION_VALUE);

        // The correction is turned off for densities below 2.5 or at 4.5 and above. At exactly 540
        // dpi, a correction of 0 from resources is replaced by 5. For example, density 3.0 at 480
        // dpi keeps the resource value.
        float density = context.getResources().getDisplayMetrics().density;
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        if(density >= 4.5f || density < 2.5 ) {
            PICKER_POINT_CORRECTION_VALUE = 0;
            Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=" + 0);
        }else if(densityDpi == 540 && PICKER_POINT_CORRECTION_VALUE == 0){
            PICKER_POINT_CORRECTION_VALUE = 5;
            Log.i(TAG, "SpenColorPickerPopup - PICKER_POINT_CORRECTION_VALUE=" + 5 + "  densityDpi=" + densityDpi);
        }

        SEEKBAR_OFFSET = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_seekbar_offset);
        TRACK_SEEK_HEIHT = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_seekbar_track_height);

        PORTRAIT_POINT_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_point_size_v41);
        Log.d(TAG, "SpenColorPickerPopup - PORTRAIT_POINT_SIZE=" + PORTRAIT_POINT_SIZE);

        COLOR_FOCUS_WHEEL_THICKNESS = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_color_focus_wheel_thickness);

        CONTENT_POINT_SIZE = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_content_point_size_v41_2);
        Log.i(TAG, "SpenColorPickerPopup - CONTENT_POINT_SIZE=" + CONTENT_POINT_SIZE);

        // initView must run before setColorForGradient, because that method uses mColorSeekBar,
        // mColors, progressDrawable and mGradientView, all of which initView creates.
        initView();

        setContentView(mParentlayout);
        setColorForGradient(color);
        setListener();

        mDisplayMetrics = context.getResources().getDisplayMetrics();

        mDisplay = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();

        // getRotation returns 0, 1, 2 or 3, so even values are the 0° and 180° rotations. Those
        // add FLAG_FORCE_NOT_FULLSCREEN; 90° and 270° clear it.
        if (mDisplay.getRotation() % 2 == 0) {
            if (isFlagAdded  == false) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                isFlagAdded = true;
            }
        } else {
            if (isFlagAdded) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                isFlagAdded = false;
            }
        }
        // Makes the navigation bar drawn by the window and transparent. setOrientationMode applies
        // the same three flags again after a rebuild.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().getAttributes().windowAnimations = R.style.ColorPickerDialogAnimation;
    }


    /**
     * Returns the picked color, which may differ from the one passed to the constructor.
     */
    public int getCurrentColor() {
        return mCurrentColor;
    }

    /**
     * Unlike the constructor, this does not force the alpha channel. It redraws both the wheel
     * cursor and the preview.
     */
    public void setCurrentColor(int color) {
        mCurrentColor = color;
        setColorForGradient(mCurrentColor);
        pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns true without adding any text, so the dialog's child texts are not put into the
     * window accessibility event.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * Shows the dialog and sets up a rebuild when the parent's layout reports a change in
     * orientation.
     */
    @SuppressLint("InlinedApi")
    public void show(View parent) {
        // Only one of the two appears in the last slot of the recent row: the spuit button or the
        // last recent color.
        if(mIsColorPickerSpuitEnabled) {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            mSpuitButtonView.setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            mSpuitButtonView.setVisibility(View.GONE);
        }

        // The value is reset to 0.85 on every show while hue and saturation are kept. The seek bar
        // moves to (int)(0.85 × 255) = 216.
        mHsv[2] = 0.85f;
        mCurrentColor = Color.HSVToColor(new float[]{mHsv[0],mHsv[1],mHsv[2]});
        mColorSeekBar.setProgress((int) (mHsv[2] * 255f));

        pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
        show();
        // The listener is added to the parent each time show(View) is called; after close it
        // returns at once because mContext is null.
        parent.addOnLayoutChangeListener(mLayoutChangeListener);

    }

    /**
     * Read only by initView and show(View), so a change is applied on the next show or rebuild.
     */
    private boolean mIsColorPickerSpuitEnabled = true;
    /**
     * Enables or disables the spuit button of SpenColorPickerPopup.
     *
     * @param enable Set to true to show the spuit button instead of the last recent color
     */
    public void setColorPickerSpuitEnable(boolean enable) {
        mIsColorPickerSpuitEnabled = enable;
    }

    public interface ColorPickerChangedListener {
        void onColorChanged(int color);
    }


    /**
     * Draws the hue/saturation wheel and the cursor, and turns touches into hue and saturation in
     * mHsv. It reads the outer popup's radii, so the outer class must set them before
     * construction.
     */
    public class GradientView extends View {
        private Paint mCursorPaint;
        private int[] mHueColors;
        private Paint mHuePaint;
        private Paint mSaturationPaint;
        private Paint mBorderPaint;
        private Bitmap mCursorBitmap;
        /**
         * Cursor center in this view's pixel coordinates. The wheel center is (mRadius, mRadius).
         */
        private float mCurX, mCurY;

        public GradientView(Context context) {
            super(context);

            mCursorPaint = new Paint();
            mCursorPaint.setAntiAlias(true);
            mCursorPaint.setFilterBitmap(true);
            mCursorPaint.setDither(true);


            // A sweep gradient runs clockwise on screen from the right. Putting the colors in
            // falling hue order (red, magenta, blue, and so on) matches the counter-clockwise hue
            // angle used by updateCursorPosition and onTouchEvent.
            mHueColors = new int[] {
                    0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
                    0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
            };

            Shader hueShader = new SweepGradient(mRadius, mRadius, mHueColors, null);
            mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            mHuePaint.setShader(hueShader);
            mHuePaint.setStyle(Style.FILL);

            // Blends from opaque white at the center to transparent at ORBITAL_RADIUS, so drawing
            // it over the hue sweep lowers the saturation toward the center.
            Shader saturationShader = new RadialGradient(mRadius, mRadius, ORBITAL_RADIUS,
                    0xFFFFFFFF, 0x00000000, TileMode.CLAMP);
            mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mSaturationPaint.setShader(saturationShader);

            mBorderPaint = new Paint();
            mBorderPaint.setColor(0xff8d8d8d);
            mBorderPaint.setStyle(Style.STROKE);
            mBorderPaint.setStrokeWidth(1);
            mBorderPaint.setAntiAlias(true);

            // The cursor image is loaded at the size given by the point-size integer resource.
            mCursorBitmap = ((BitmapDrawable) mUtilImage.setDrawableImg(pointCircle, PORTRAIT_POINT_SIZE_DP, PORTRAIT_POINT_SIZE_DP))
                    .getBitmap();

            // The view is a square of side 2 × mRadius, so the wheel fills it edge to edge.
            LayoutParams layoutParams = new RelativeLayout.LayoutParams(2 * mRadius, 2 * mRadius);
            setLayoutParams(layoutParams);

        }


        /**
         * Drops the paints and recycles the cursor bitmap. onDraw must not run after this.
         */
        public void close()
        {

            mCursorPaint = null;
            mHueColors = null;
            mHuePaint = null;
            mSaturationPaint = null;
            mBorderPaint = null;

            mUtilImage.unbindDrawables(this);

            if (mCursorBitmap != null) {
                mCursorBitmap.recycle();
                mCursorBitmap = null;
            }
        }

        protected void updateCursorPosition() {
            // Turns mHsv into a cursor position: the distance from the center is saturation ×
            // ORBITAL_RADIUS, at an angle of hue degrees, with y subtracted because screen y
            // points down. For example, hue 90 and saturation 1 put the cursor straight above the
            // center at ORBITAL_RADIUS.
            float len = ORBITAL_RADIUS * mHsv[1];
            double degree = mHsv[0] * Math.PI / 180;

            // update cursor position with X-Y coordinate system
            mCurX = (int)(mRadius + len * Math.cos(degree));
            mCurY = (int)(mRadius - len * Math.sin(degree));

            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing order: the hue disc, then the white saturation overlay, then the cursor,
            // then a thin grey border on top.
            super.onDraw(canvas);

            canvas.drawCircle(mRadius, mRadius, mRadius, mHuePaint);
            canvas.drawCircle(mRadius, mRadius, ORBITAL_RADIUS, mSaturationPaint);

            // The bitmap's top-left corner is moved back by half the point size so its center sits
            // on (mCurX, mCurY), then shifted by the density correction.
            canvas.drawBitmap(mCursorBitmap, (mCurX - PORTRAIT_POINT_SIZE/2f) + PICKER_POINT_CORRECTION_VALUE,
                    (mCurY - PORTRAIT_POINT_SIZE/2f) + PICKER_POINT_CORRECTION_VALUE, mCursorPaint);
            canvas.drawCircle(mRadius, mRadius, mRadius, mBorderPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            if(mContext == null){ // Do not apply any after close.
                return true;
            }
            // Distance from the touch point to the wheel center. It decides whether a press
            // starts, whether to clamp, and the saturation.
            float dist = (float) Math.sqrt(Math.pow(event.getX() - mRadius, 2) + Math.pow(event.getY() - mRadius, 2));
            // A press that starts outside the disc is not handled. Moves that began inside keep
            // being handled even outside the disc, where the cursor is clamped.
            if (event.getAction() == MotionEvent.ACTION_DOWN && dist > mRadius) {
                return false;
            }

            mCurX = event.getX();
            mCurY = event.getY();

            // Stops the enclosing scroll views from taking over the drag while the wheel is
            // tracking it.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            mColorSeekBar.setProgress((int) (mHsv[2] * 255f));
            // Beyond ORBITAL_RADIUS, the cursor is pulled back onto that circle along the same
            // direction. For example, with ORBITAL_RADIUS 140, a touch 200 px right of center puts
            // the cursor 140 px right of center.
            if (dist > ORBITAL_RADIUS) {
                mCurX = mRadius + ORBITAL_RADIUS * (event.getX() - mRadius) / dist;
                mCurY = mRadius + ORBITAL_RADIUS * (event.getY() - mRadius) / dist;
            }
            // Hue is the counter-clockwise screen angle, shifted into a positive range. Directly
            // above the center, atan2(-d, 0) gives -90°, so the hue is 90. Directly left, atan2(0,
            // d) gives 0°, so the hue is 180. These match updateCursorPosition.
            mHsv[0] = (float) (Math.atan2(mCurY - mRadius, mRadius - mCurX) * 180 / Math.PI) + 180;
            // The value in mHsv[2] is kept, so only hue and saturation follow the finger.
            mHsv[1] = dist / ORBITAL_RADIUS;

            mCurrentColor = Color.HSVToColor(mHsv);
            // The right end of the brightness track shows the new hue and saturation at full
            // value.
            mColors[1] = Color.HSVToColor(new float[] {mHsv[0],mHsv[1],1f});

            // Below API 16, GradientDrawable has no setColors, so a new drawable is built and
            // inset 6 px top and bottom inside a LayerDrawable.
            if (SDK_VERSION < 16) {
                progressDrawable = initProgressDrawable();
                LayerDrawable thumbDrawable = new LayerDrawable(new Drawable[]{progressDrawable});
                thumbDrawable.setLayerInset(0, 0, 6, 0, 6);
                mColorSeekBar.setProgressDrawable(thumbDrawable);
            } else {
                progressDrawable.mutate();
                progressDrawable.setColors(mColors);
                mColorSeekBar.setProgressDrawable(progressDrawable);
            }
            pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
            pickedColorView.invalidate();

            // The click sound and onColorCirclePressed happen only on the initial press, not on
            // every move.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pickerRound.playSoundEffect(AudioManager.FX_KEY_CLICK);
                if(mColorPickerListener != null) {
                    mColorPickerListener.onColorCirclePressed();
                }
            }

            // A wheel touch means the color no longer comes from the recent row, so Done reports
            // TYPE_CUSTOMIZE.
            mIsRecentColorSelected = false;
            invalidate();

            return true;
        }

    }

    /**
     * Builds the brightness track: a left-to-right gradient over mColors, rounded by the track
     * height, twice the track height tall, with a 1 px grey outline.
     */
    private GradientDrawable initProgressDrawable(){
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,mColors);
        gradientDrawable.setCornerRadius(TRACK_SEEK_HEIHT);
        gradientDrawable.setSize(0,TRACK_SEEK_HEIHT*2);
        gradientDrawable.setStroke(1, 0xff8d8d8d);
        return gradientDrawable;
    }
    /**
     * Sets mHsv, the seek bar, the track gradient and the wheel cursor from one ARGB color. For
     * opaque white, the HSV is (0, 0, 1): the seek bar goes to 255 and the cursor goes to the
     * center.
     */
    private void setColorForGradient(int color) {
        Color.colorToHSV(color, mHsv);
        mColorSeekBar.setProgress((int) (mHsv[2] * 255f));

        int colorIgnoreV = Color.HSVToColor(new float[] {mHsv[0],mHsv[1],1f});
        mColors[1] = colorIgnoreV;

        // Below API 16, the inset wrapper is used only while the seek bar is on screen; otherwise
        // the plain drawable is set.
        if(SDK_VERSION < 16){
            progressDrawable = initProgressDrawable();
            if(mColorSeekBar.isShown()){
                LayerDrawable thumbDrawable = new LayerDrawable(new Drawable[]{progressDrawable});
                thumbDrawable.setLayerInset(0, 0, 6, 0, 6);
                mColorSeekBar.setProgressDrawable(thumbDrawable);
            }else{
                mColorSeekBar.setProgressDrawable(progressDrawable);
            }

        }else{
            progressDrawable.mutate();
            progressDrawable.setColors(mColors);
            mColorSeekBar.setProgressDrawable(progressDrawable);
        }

        // Requires mGradientView to exist, so this method can only run after initView.
        mGradientView.updateCursorPosition();
    }


    /**
     * The color passed to the constructor, with alpha forced. It is shown unchanged in the
     * old-color preview.
     */
    private final int mOldColor;

    /**
     * Callbacks for usage reporting and user actions. onColorPickerSpuit comes just before the
     * popup dismisses itself.
     */
    public interface ColorPickerListener {
        void onColorPickerUsage(int type);
        void onRecentColorSelected();
        void onColorPickerSpuit();
        void onColorCirclePressed();
        void onColorSeekBarPressed();

    }

    /**
     * Attaches the Done and seek bar handlers to the views initView just created. It must run
     * after every initView, because a rebuild makes new views.
     */
    private void setListener() {
        if (doneTextView != null) {
            doneTextView.setOnClickListener(mDoneButtonClickListener);
        }

        if (mColorSeekBar != null) {
            mColorSeekBar.setOnSeekBarChangeListener(mOnColorSeekBarChangeListener);
        }
    }

    /**
     * Builds the view tree and stores references to its parts in fields. totalLayout children are
     * reached by index: 0 title bar, 1 preview bar, 2 wheel container, 3 seek bar row, 4 recent
     * colors.
     */
    @TargetApi(17)
    private void initView() {

        ViewGroup layout = null;

        layout = (ViewGroup) mUtilLayout.getLayout(COLOR_PICKER_LAYOUT_VERSION);

        TOTAL_LAYOUT_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_width);

        totalLayout = (ViewGroup) layout.getChildAt(0);
        totalLayout.setBackgroundResource(R.drawable.color_picker_dialog_bg_shape);

        if(SDK_VERSION >= 16) {
            totalLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            totalLayout.setContentDescription("\u00A0");//a non-breaking space
        }

        // Example: if the wheel container is 300 px wide and CONTENT_POINT_SIZE is 20, mRadius is
        // 150 and ORBITAL_RADIUS is 140.
        mRadius = totalLayout.getChildAt(2).getLayoutParams().width / 2;
        ORBITAL_RADIUS = mRadius - CONTENT_POINT_SIZE / 2;

        // Nesting a HorizontalScrollView inside a ScrollView lets the content scroll both ways
        // when it is larger than the window.
        HorizontalScrollView hScroll = new HorizontalScrollView(mContext);
        hScroll.addView(layout);
        hScroll.setScrollBarSize(20);

        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(hScroll);
        scrollView.setScrollBarSize(20);

        LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        scrollViewParams.alignWithParent = true;
        scrollView.setLayoutParams(scrollViewParams);

        mParentlayout = new RelativeLayout(mContext);
        // A mostly transparent black fill (alpha 33 of 255) covers the area around the dialog
        // content.
        mParentlayout.setBackgroundColor(Color.argb(33, 0, 0, 0));
        mParentlayout.addView(scrollView);

        /** Set titlebar - Color picker text / Done button */
        RelativeLayout temp = (RelativeLayout) totalLayout.getChildAt(0);
        mUtilImage.setViewBackground(temp, mUtilImage.setDrawableImg("note_close_button_ripple_bg"));

        final TextView titleTextView = (TextView) temp.getChildAt(0);
        titleTextView.setText(mContext.getResources().getString(R.string.pen_string_color_picker));

        doneTextView = (TextView) temp.getChildAt(1);
        // The Done label is made upper case and padded with one space on each side before
        // measuring, so the padding counts toward the width that findMinValue fits.
        String done = " " + mContext.getString(R.string.pen_string_done).toUpperCase() + " ";
        doneTextView.setText(done);


        // The font fallback reads the font path, keeps only its last path segment, and picks the
        // bold condensed Roboto file for the listed names or an empty name; otherwise it uses the
        // default typeface. Errors are only printed.
        try {
            String selectedFont = mUtilText.getFontPathFlipFont(mContext, 1);
            String[] temp1 = null;
            temp1 = selectedFont.split("/");
            if (temp1 != null && (temp1.length - 1) > 0) {
                selectedFont = temp1[temp1.length - 1];
            }
            if("monotype".equalsIgnoreCase(selectedFont) || "default".equalsIgnoreCase(selectedFont) ||
                    "".equals(selectedFont)) {
                titleTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
                doneTextView.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                titleTextView.setTypeface(Typeface.DEFAULT);
                doneTextView.setTypeface(Typeface.DEFAULT);
            }

        } catch(Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        doneTextView.setFocusable(true);
        doneTextView.setContentDescription(mContext.getResources().getString(R.string.pen_string_done) + " " +
                mContext.getResources().getString(R.string.pen_string_button));

        // From API 21, the settings observer gives the Done text a background with a black ripple
        // at the configured opacity.
        if (SDK_VERSION >= 21) {
            mSpenSettingObserver.addButtonBackground(doneTextView, showDialogActionPath,
                    Color.BLACK, Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0));
        }

        // Shrinks the title and Done text together until both fit side by side within the popup
        // width.
        findMinValue(titleTextView, doneTextView, TOTAL_LAYOUT_WIDTH);

        /** Set current, new color bar */
        RelativeLayout colorBar = (RelativeLayout) totalLayout.getChildAt(1);
        // The preview bar holds the two preview swatches in a LinearLayout as child 0, followed by
        // the two labels.
        LinearLayout previewLayout = (LinearLayout) colorBar.getChildAt(0);

        mCurrentColorTextView = (TextView)colorBar.getChildAt(1);
        mCurrentColorTextView.setText(mContext.getResources().getString(R.string.pen_string_color_current));
        mCurrentColorTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        mNewColorTextView = (TextView)colorBar.getChildAt(2);
        mNewColorTextView.setText(mContext.getResources().getString(R.string.pen_string_color_new));
        mNewColorTextView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        View currentColorView = previewLayout.getChildAt(0);
        pickedColorView = previewLayout.getChildAt(1);

        // In RTL, the two swatches swap background shapes, so each keeps the shape that fits its
        // on-screen side.
        if (mContext.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL) {
            currentColorView.setBackgroundResource(R.drawable.note_color_picker_new_color_preview_bg);
            pickedColorView.setBackgroundResource(R.drawable.note_color_picker_current_color_preview_bg);
        }

        // The old-color preview is tinted with the constructor color, and the new-color preview
        // with the current pick.
        currentColorView.getBackground().setColorFilter(mOldColor, PorterDuff.Mode.SRC_ATOP);
        pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);

        /** Init Color Picker */
        temp = (RelativeLayout) totalLayout.getChildAt(2);
        pickerRound = (RelativeLayout) temp.getChildAt(0);
        pickerRound.setSoundEffectsEnabled(true);
        pickerRound.setContentDescription(mContext.getResources().getString(R.string.pen_string_select_color) + " " +
                mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));

        // The wheel is created here, after mRadius and ORBITAL_RADIUS are set, because its
        // constructor uses both. It is added after the existing point layout, which stays at child
        // 0.
        mGradientView = new GradientView(mContext);
        pickerRound.addView(mGradientView);

        FrameLayout  pointRound = (FrameLayout) pickerRound.getChildAt(0);
        // Keep the point position in the gradient view left-to-right regardless of layout direction
        if (SDK_VERSION >= 17) {
            pointRound.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        }

        /** Init ColorSeekBar */
        initColorSeekBar();

        /** Init Color Palette */
        initColorPalette();

        // Same toggle as in show(View), repeated here so a rebuild keeps the spuit setting.
        if(mIsColorPickerSpuitEnabled) {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.GONE);
            mSpuitButtonView.setVisibility(View.VISIBLE);
        } else {
            mRecentColorLayout.findViewById(R.id.color_picker_recent_color_last).setVisibility(View.VISIBLE);
            mSpuitButtonView.setVisibility(View.GONE);
        }

    }

    private static int RIPPLE_EFFECT_OPACITY;

    /**
     * Lowers both text sizes by 1 px per pass until their summed measured widths fit within width.
     * For example, widths 180 + 150 against 300 shrink both sizes step by step until the sum is
     * 300 or less.
     */
    private void findMinValue(TextView t1, TextView t2, int width) {
        float currentFloat1 = t1.getTextSize();
        float currentFloat2 = t2.getTextSize();

        int compareValue;

        while(true) {
            t1.measure(0, 0);
            t2.measure(0, 0);

            int width1 = t1.getMeasuredWidth();
            int width2 = t2.getMeasuredWidth();

            compareValue = width1 + width2;

            if (compareValue > width) {
                currentFloat1 -= 1f;
                currentFloat2 -= 1f;

                t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
                t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);
                continue;
            }
            break;
        }
        t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
        t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat2);
    }

    /**
     * Single-view form of findMinValue: lowers the text size by 1 px until the measured width fits
     * actualWidth.
     */
    private void findTextSize(TextView t1, int actualWidth) {
        float currentFloat1 = t1.getTextSize();

        while(true) {
            t1.measure(0, 0);
            int width1 = t1.getMeasuredWidth();
            if (width1 > actualWidth) {
                currentFloat1-=1f;
                t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
                continue;
            }
            break;
        }
        t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFloat1);
    }

    /**
     * Sets up the brightness seek bar inside child 3 of totalLayout. Child 0 of that row holds the
     * accessibility description and child 1 is the SeekBar.
     */
    @TargetApi(21)
    private void initColorSeekBar() {
        ViewGroup v = (ViewGroup) totalLayout.getChildAt(3);
        v.setClickable(true);
        v.getChildAt(0).setContentDescription(mContext.getResources().getString(R.string.pen_string_select_color) + " " +
                mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));

        mColorSeekBar = (SeekBar) v.getChildAt(1);

        // setSplitTrack(false) is called by reflection so the track is not split around the thumb.
        // Any failure is only printed.
        if (SDK_VERSION >= 21) {
            try {
                java.lang.reflect.Method method = AbsSeekBar.class.getMethod("setSplitTrack", boolean.class);
                try {
                    method.invoke(mColorSeekBar, false);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        // Black to white until setColorForGradient writes entry 1. The array must exist before
        // initProgressDrawable reads it.
        mColors = new int[] { Color.BLACK, Color.WHITE };
        progressDrawable = initProgressDrawable();
        mUtilImage.setViewBackground(mColorSeekBar, null);
        mColorSeekBar.setProgressDrawable(progressDrawable);
        mColorSeekBar.setThumb(mContext.getDrawable(R.drawable.color_picker_point_circle_2));
        mColorSeekBar.setThumbOffset(SEEKBAR_OFFSET);
        mColorSeekBar.setOnTouchListener(mColorSeekBarOnTouchListener);
        if (SDK_VERSION >= 21) {
            mColorSeekBar.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(RIPPLE_EFFECT_OPACITY, 0, 0, 0)) , null, null));
        }

        if(SDK_VERSION >= 16) {
            mColorSeekBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mColorSeekBar.setContentDescription("\u00A0");//a non-breaking space
        }
    }

    /**
     * Stops scroll parents from taking the seek bar drag. Returning true for ACTION_DOWN consumes
     * that event here, so the SeekBar's own handler does not see it; later events return false and
     * reach the SeekBar.
     */
    private View.OnTouchListener mColorSeekBarOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }

            return false;
        }
    };

    /**
     * onStopTrackingTouch reports onColorSeekBarPressed when the drag ends. onProgressChanged
     * turns the progress into the HSV value.
     */
    private SeekBar.OnSeekBarChangeListener mOnColorSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(mColorPickerListener != null) {
                mColorPickerListener.onColorSeekBarPressed();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves change mHsv[2]. Programmatic setProgress calls from the wheel and
            // setColorForGradient just refresh the preview. For example, progress 128 gives value
            // 128 / 255 ≈ 0.502.
            if (fromUser) {
                mHsv[2] = progress / 255.0f;
                mCurrentColor = Color.HSVToColor(mHsv);
            }
            pickedColorView.getBackground().setColorFilter(mCurrentColor, PorterDuff.Mode.SRC_ATOP);
            pickedColorView.invalidate();
        }
    };

    /**
     * Fills the recent-color row from saved preferences. Child 0 of that row is the header text,
     * children 1 to 6 are the color buttons, and a spuit button is found by id.
     */
    private void initColorPalette() {
        mColorTableSet = loadRecentColors();

        mRecentColorLayout =  (RelativeLayout) totalLayout.getChildAt(4);
        mColorFocusedCursor = new View(mContext);
        // The focus ring is the size of the first color button plus COLOR_FOCUS_WHEEL_THICKNESS on
        // every side.
        LayoutParams layoutParams = new LayoutParams(
                mRecentColorLayout.getChildAt(1).getLayoutParams().width + COLOR_FOCUS_WHEEL_THICKNESS * 2,
                mRecentColorLayout.getChildAt(1).getLayoutParams().height + COLOR_FOCUS_WHEEL_THICKNESS * 2
        );

        mColorFocusedCursor.setLayoutParams(layoutParams);
        mColorFocusedCursor.setBackgroundResource(R.drawable.snote_popup_color_picker_focused);

        mColorFocusedCursor.setVisibility(View.GONE);
        mRecentColorLayout.addView(mColorFocusedCursor);

        TextView recentColorText = (TextView) mRecentColorLayout.getChildAt(0);
        recentColorText.setText(mContext.getResources().getString(R.string.pen_string_recent_color));
        recentColorText.setSingleLine(true);
        recentColorText.setContentDescription(mContext.getResources().getString(R.string.pen_string_recent_color)+
                ", "+mContext.getResources().getString(R.string.pen_string_header));

        // Shrinks the header text until it fits the recent-color text width resource.
        findTextSize(recentColorText, mContext.getResources().getDimensionPixelSize(R.dimen.color_picker_popup_recent_color_text_width));

        try {
            String selectedFont = mUtilText.getFontPathFlipFont(mContext, 1);
            String[] temp = null;
            temp = selectedFont.split("/");
            if (temp != null && (temp.length - 1) > 0) {
                selectedFont = temp[temp.length - 1];
            }
            if ("monotype".equalsIgnoreCase(selectedFont) || "default".equalsIgnoreCase(selectedFont) ||
                    "".equals(selectedFont)) {
                recentColorText.setTypeface(SPenUtilText.getTyface("/system/fonts/RobotoCondensed-Bold.ttf"));
            } else {
                recentColorText.setTypeface(Typeface.DEFAULT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        mRecentColorLayout.setVisibility(View.VISIBLE);

        /** Set color palette contents */
        mColorButtons = new View[RECENT_COLOR_BUTTON_MAX];
        for (int i = 0 ; i < RECENT_COLOR_BUTTON_MAX ; i++) {
            View temp = mRecentColorLayout.getChildAt(i+1);
            GradientDrawable gradient;
            // Above API 19, the circle shape is wrapped in a ripple, and layer 0 of the ripple
            // gives back the GradientDrawable to tint.
            if (SDK_VERSION > 19) {
                temp.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)),
                        mUtilImage.setDrawableImg("color_circle_shape"), null));
                gradient = (GradientDrawable) ((RippleDrawable)temp.getBackground()).getDrawable(0);

            } else {
                mUtilImage.setViewBackground(temp, mUtilImage.setDrawableImg("color_circle_shape"));
                gradient = (GradientDrawable) temp.getBackground();
            }
            // A saved color of zero, or no saved list, leaves the slot grey, disabled and
            // unfocusable. Only filled slots get click and focus handlers.
            if(mColorTableSet != null && mColorTableSet[i] != 0) {
                gradient.setColor(mColorTableSet[i]);

                temp.setOnClickListener(mRecentColorClickListener);
                temp.setFocusable(true);
                temp.setOnFocusChangeListener(mColorFocusChangeListener);
                temp.setContentDescription(mContext.getResources().getString(R.string.pen_string_color)+" "+
                        mContext.getResources().getString(R.string.pen_string_color_double_tap_to_apply));
            } else {
                gradient.setColor(DEFAULT_COLOR);

                temp.setEnabled(false);
                temp.setFocusable(false);
                if(SDK_VERSION >= 16) {
                    temp.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                } else {
                    temp.setContentDescription("\u00A0");//a non-breaking space
                }
            }
            mColorButtons[i] = temp;
        }

        // The spuit button uses the same circle background in near-white and shares the focus ring
        // handler with the color buttons.
        GradientDrawable gradient;
        mSpuitButtonView = (ImageView) mRecentColorLayout.findViewById(R.id.color_picker_spuitBtn_view);
        if (SDK_VERSION > 19) {
            mSpuitButtonView.setBackground(new RippleDrawable(mUtilImage.getColorStateList(Color.argb(61, 0, 0, 0)),
                    mUtilImage.setDrawableImg("color_circle_shape"), null));
            gradient = (GradientDrawable) ((RippleDrawable)mSpuitButtonView.getBackground()).getDrawable(0);

        } else {
            mUtilImage.setViewBackground(mSpuitButtonView, mUtilImage.setDrawableImg("color_circle_shape"));
            gradient = (GradientDrawable) mSpuitButtonView.getBackground();
        }
        gradient.setColor(0xffFAFAFA);

        mSpuitButtonView.setFocusable(true);
        mSpuitButtonView.setContentDescription(mContext.getResources().getString(R.string.pen_string_color_spuit));
        mSpuitButtonView.setOnFocusChangeListener(mColorFocusChangeListener);
        mSpuitButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a ColorPickerListener, tapping the spuit button does nothing; with one,
                // the callback runs and then the dialog dismisses.
                if(mColorPickerListener != null){
                    mColorPickerListener.onColorPickerSpuit();
                    dismiss();
                    close();
                }
            }
        });

        mUtilImage.setSprImageViewDrawable(mSpuitButtonView, "drawing_color_setting_ic_spoid");
    }

    /**
     * Moves the shared focus ring over whichever recent button or spuit button gains focus, and
     * hides it when focus leaves.
     */
    private View.OnFocusChangeListener mColorFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mColorFocusedCursor == null) {
                return;
            }

            if (hasFocus) {
                LayoutParams layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
                LayoutParams cursorParams = (RelativeLayout.LayoutParams)mColorFocusedCursor.getLayoutParams();
                // The ring's top margin is the button's top margin less the ring thickness, so the
                // ring is centered vertically over the button.
                cursorParams.topMargin = layoutParams.topMargin - COLOR_FOCUS_WHEEL_THICKNESS;

                // In RTL, the button's right margin places the ring. After the first RTL focus,
                // the else-if branch below uses the button's left margin as the ring's right
                // margin.
                if (SDK_VERSION >= 17 && v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    mCurrenLayoutDirection = View.LAYOUT_DIRECTION_RTL;
                    cursorParams.rightMargin = layoutParams.rightMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    cursorParams.leftMargin = 0;
                } else if (mCurrenLayoutDirection == View.LAYOUT_DIRECTION_RTL){
                    cursorParams.rightMargin = layoutParams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    cursorParams.leftMargin = 0;
                } else {
                    cursorParams.leftMargin = layoutParams.leftMargin - COLOR_FOCUS_WHEEL_THICKNESS;
                    cursorParams.rightMargin = 0 ;
                }

                mColorFocusedCursor.setLayoutParams(cursorParams);
                mColorFocusedCursor.setVisibility(View.VISIBLE);
            } else {
                mColorFocusedCursor.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Matches the clicked view against mColorButtons to find its index, then loads that saved
     * color into the wheel, the seek bar and the preview.
     */
    private View.OnClickListener mRecentColorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            for (int i = 0; i < RECENT_COLOR_BUTTON_MAX; i++) {
                if (v.equals(mColorButtons[i])) {
                    if (mColorPickerListener != null) {
                        mColorPickerListener.onRecentColorSelected();
                    }
                    mIsRecentColorSelected = true;
                    // setColorForGradient runs before mCurrentColor is set, because it only reads
                    // the color it is given and recomputes mHsv from it.
                    setColorForGradient(mColorTableSet[i]);
                    pickedColorView.getBackground().setColorFilter(mColorTableSet[i], PorterDuff.Mode.SRC_ATOP);
                    mCurrentColor = mColorTableSet[i];
                    break;
                }
            }
        }
    };

    /**
     * Confirms the pick. It reports the color and the usage type, stores it as the newest recent
     * color, then dismisses. dismiss already calls close, so the second close returns early.
     */
    private View.OnClickListener mDoneButtonClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            if (mColorPickerChangedListener != null) {
                mColorPickerChangedListener.onColorChanged(mCurrentColor);
            }

            if (mColorPickerListener != null){
                if (mIsRecentColorSelected) {
                    mColorPickerListener.onColorPickerUsage(TYPE_RECENT);
                } else {
                    mColorPickerListener.onColorPickerUsage(TYPE_CUSTOMIZE);
                }

                mIsRecentColorSelected = false;
           }

            // Must run before dismiss, because close sets mColorTableSet to null.
            saveRecentColors();
            dismiss();
            close();
        }
    };

    private boolean mIsRecentColorSelected = false;

    /**
     * Moves mCurrentColor to the front of the recent list. If it is already listed, it moves up
     * from its old slot; otherwise every entry shifts down one and the last one drops off. Then
     * the list is written to preferences.
     */
    private void saveRecentColors() {
        // make Color Array as history
        if (mColorTableSet == null) {
            mColorTableSet = new int[RECENT_COLOR_BUTTON_MAX];
            Arrays.fill(mColorTableSet, 0);

        } else {
            int i = 0;
            // Example: [A,B,C,D,E,F] with C current stops at i = 2, shifts to [A,A,B,D,E,F], then
            // becomes [C,A,B,D,E,F]. A new X stops at i = 5 and gives [X,A,B,C,D,E].
            for (i = 0; i < RECENT_COLOR_BUTTON_MAX-1; i++) {
                if (mCurrentColor == mColorTableSet[i]) {
                    break;
                }
            }
            for (int j = i ; j > 0; j--) {
                mColorTableSet[j] = mColorTableSet[j-1];
            }
        }
        mColorTableSet[0] = mCurrentColor;

        // Stored as signed decimal ints, each followed by a space. For example, opaque black is
        // written as -16777216.
        StringBuffer colorListString = new StringBuffer();
        for (int i = 0 ; i < RECENT_COLOR_BUTTON_MAX ; i++) {
            colorListString.append(mColorTableSet[i]).append(" ");
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(RECENT_COLORS, colorListString.toString());
        // commit writes synchronously, so the list is stored before the dialog closes.
        editor.commit();
    }

    /**
     * Returns null when nothing has been saved yet. Otherwise it returns exactly
     * RECENT_COLOR_BUTTON_MAX ints: fewer tokens are padded with zeros, and extra tokens are
     * ignored.
     */
    private int[] loadRecentColors() {
        int[] colorList = null;

        if (mSharedPreferences.contains(RECENT_COLORS)) {
            final String savedString = mSharedPreferences.getString(RECENT_COLORS, "");
            final String[] token = savedString.split(" ");
            colorList = new int[RECENT_COLOR_BUTTON_MAX];

            if (token.length < RECENT_COLOR_BUTTON_MAX) {
                for (int i = 0; i < token.length ; i++) {
                    colorList[i] = Integer.parseInt(token[i]);
                }

                for (int j = token.length ; j < RECENT_COLOR_BUTTON_MAX ; j++) {
                    colorList[j] = 0;
                }

            } else {
                for (int i = 0 ; i < RECENT_COLOR_BUTTON_MAX ; i++) {
                    colorList[i] = Integer.parseInt(token[i]);
                }
            }

        }
        return colorList;
    }

    /**
     * Each dismissal also runs close, so the popup cannot be shown again after being dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        Log.d(TAG, "dismiss");
        close();
    }

    public void setColorPickerListener(ColorPickerListener mListener) {
        mColorPickerListener = mListener;
    }

    public void setColorPickerChangeListener(ColorPickerChangedListener mListener) {
        mColorPickerChangedListener = mListener;
    }

    /**
     * Only true does anything: it clears FLAG_FORCE_NOT_FULLSCREEN. Passing false leaves the
     * window flags as they are.
     */
    public void setFullscreenModeEnabled(boolean Enable){
        Log.d(TAG, "setFullscreenModeEnabled=" + Enable);
        if (Enable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            isFlagAdded = false;
        }
    }

    /**
     * This method will set orientaion of Color picker.
     * And color picker UI will rotated.
     * @param orientation can set LANDSCAPE or PORTRAIT
     */
    public void setOrientationMode(int orientation){
        Log.d(TAG, "setOrientationMode = " + orientation);
        // From here on, the parent layout-change listener no longer rebuilds the views; the caller
        // drives orientation through this method instead.
        mDisableOnLayoutChanged = true;

        mCurrentOrientation = orientation;
        boolean isTextFocus = doneTextView.isFocused();
        final int  colorBtnFocused = getFocusedRecentColorIndex();

        mParentlayout.removeAllViews();
        initView();
        setContentView(mParentlayout);
        setListener();
        setColorForGradient(mCurrentColor);

        if (isTextFocus) {
            doneTextView.requestFocus();
        }
        if (!isTextFocus && colorBtnFocused != -1) {
            mColorButtons[colorBtnFocused].requestFocus();
        }

        mParentlayout.invalidate();
        // The window flag changes are posted to this thread's looper, so they run after the
        // current rebuild and layout work. Portrait adds FLAG_FORCE_NOT_FULLSCREEN and any other
        // orientation clears it.
        android.os.Handler handler = new android.os.Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (isFlagAdded  == false) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        isFlagAdded = true;
                        Log.d(TAG, "setOrientationMode - isFlagAdded=" + isFlagAdded);
                    }
                } else {
                    if (isFlagAdded) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        isFlagAdded = false;
                        Log.d(TAG, "setOrientationMode - isFlagAdded=" + isFlagAdded);
                    }
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            }
        });
    }

    /**
     * Public form of the Done action, with the same reporting, saving and closing.
     */
    public void apply(){
        if (mColorPickerChangedListener != null) {
            mColorPickerChangedListener.onColorChanged(mCurrentColor);
        }

        if (mColorPickerListener != null){
            if (mIsRecentColorSelected) {
                mColorPickerListener.onColorPickerUsage(TYPE_RECENT);
            } else {
                mColorPickerListener.onColorPickerUsage(TYPE_CUSTOMIZE);
            }

            mIsRecentColorSelected = false;
        }

        saveRecentColors();
        dismiss();
        close();
    }

    @Override
    public void onBackPressed() {
        // The base class dismisses the dialog, which already calls close, so the extra close
        // returns early.
        super.onBackPressed();
        close();
    }

    /**
     * This method will get that recently used colors which are saved in shared preferences.
     * @return List<Integer> recent color
     */

    public ArrayList<Integer> getRecentlyUsedColors() {
        // Lists the non-zero entries of the in-memory table in order, most recent first. After
        // close the table is null, so this returns an empty list.
        ArrayList<Integer> recentlyColors = new ArrayList<Integer>();
        if (mColorTableSet != null) {
            for (int i = 0; i < mColorTableSet.length; i++) {
                if (!(mColorTableSet[i] == 0)) {
                    recentlyColors.add(mColorTableSet[i]);
                }
            }
        }
        return recentlyColors;
    }
}
