/*
 * Shows one brush type button in a pen palette. setPenInfo maps one of seven preloaded pen class
 * names to an icon and a color mask, sizes the mask, loads the pen plugin if it is missing and
 * tints the mask with the pen's color. onFinishInflate must run before setPenInfo, because the
 * icon view it finds gets the background image and the spoken description. Selecting the view
 * animates it upward and deselecting animates it back; focus adds a faint dark background. close
 * releases the image helper, after which no image call can be made.
 */
package com.samsung.android.sdk.pen.settingui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.spen.R;

class SpenBrushPenView extends RelativeLayout {

	private static final String TAG = "SpenBrushPenView";

	/**
	 * Sets sprite images on the icon and the mask; close nulls it, so setPenInfo must not be
	 * called after close.
	 */
	private SPenUtilImage mUtilImage;

	/**
	 * Kept so that a running slide can be cancelled before a new one starts.
	 */
	private ValueAnimator mSelectionAnimation;
	private ImageView mIconView;
	/**
	 * Found in setPenInfo, so setPenColor and enablePenMask do nothing until setPenInfo has run.
	 */
	private ImageView mColorMask;
	/**
	 * Pixel sizes read once in initialize from dimension resources.
	 */
	private int PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
	private int PALETTE_PEN_TYPE_MASK_HEIGHT;
	private int PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
	/**
	 * Negative so that selection moves the button up.
	 */
	private float PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y;

    public SpenBrushPenView(Context context) {
		super(context);
        // Both constructors build the helper before initialize.
        this.mUtilImage = new SPenUtilImage(context, "", 1);
        initialize();
	}

	public SpenBrushPenView(Context context, AttributeSet attrs) {
		super(context, attrs);

        this.mUtilImage = new SPenUtilImage(context, "", 1);
        initialize();
	}

    public void close() {
        mColorMask = null;
        mIconView = null;
        mSelectionAnimation = null;

        this.mUtilImage.close();
        this.mUtilImage = null;
    }

    private void initialize() {
        Resources res = getResources();
        this.PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP = res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_airbrush_mask_margin_top);
        this.PALETTE_PEN_TYPE_MASK_HEIGHT = res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_height);
        this.PALETTE_PEN_TYPE_MASK_CALI_HEIGHT = res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_mask_cali_height);
        // For example, a 100 px button height gives -24 px, so the selected button rises 24 px.
        this.PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y = (-0.24f * res.getDimensionPixelSize(R.dimen.drawing_brush_type_button_height));
    }

    public boolean setPenInfo(@NonNull SpenPenPluginInfo penPluginInfo, @NonNull SpenPenPluginManager penPluginManager) {
        String penName = penPluginInfo.getPenName();
        String iconPath = penPluginInfo.getPluginInfo().iconImageUri;
        String maskPath = null;
        if (iconPath.equals("iconImageUri")) {
            iconPath = "note_brush_cali";
        }

        // Any class name outside these seven cases is logged and returns false, and the view is
        // left unchanged.
        switch (penName) {
            case "com.samsung.android.sdk.pen.pen.preload.WaterColorBrush":
                iconPath = "note_brush_water";
                maskPath = "note_brush_water_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.OilBrush3":
                iconPath = "note_brush_oil";
                maskPath = "note_brush_oil_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.BrushPen":
                iconPath = "note_brush_cali";
                maskPath = "note_brush_cali_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Pencil3":
                iconPath = "note_brush_pencil";
                maskPath = "note_brush_pencil_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Crayon2":
                iconPath = "note_brush_color_pencil";
                maskPath = "note_brush_color_pencil_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.Marker2":
                iconPath = "note_brush_maker";
                maskPath = "note_brush_maker_mask";
                break;
            case "com.samsung.android.sdk.pen.pen.preload.AirBrushPen":
                iconPath = "note_brush_airbrush";
                maskPath = "note_brush_airbrush_mask";
                break;
            default:
                Log.d(TAG, "not supported pen! " + penName);
                return false;
        }

        // mIconView comes from onFinishInflate, so this needs an inflated layout.
        mUtilImage.setSprViewBackground(mIconView, iconPath);

        // The tag holds the full pen class name.
        setTag(penPluginInfo.getPenName());
        setPenContentDescription(penPluginInfo.getPenName());

        // Looked up again on each call, which also sets the field used by setPenColor.
        mColorMask = findViewById(R.id.color_mask);
        if (mColorMask != null && maskPath != null) {
            LayoutParams params = (LayoutParams)mColorMask.getLayoutParams();
            // Margin and height are reset on each call so that values from an earlier pen do not
            // carry over when the view is reused.
            params.topMargin = 0;
            params.height = this.PALETTE_PEN_TYPE_MASK_HEIGHT;
            // Order matters: "AirBrushPen" also contains "BrushPen", so the air brush test must
            // come first. The air brush gets a top margin and keeps the standard height, while
            // BrushPen gets the calligraphy height.
            if (penPluginInfo.getPenName().contains("AirBrushPen")) {
                params.topMargin = this.PALETTE_PEN_TYPE_AIR_BRUSH_MASK_MARGIN_TOP;
            } else if (penPluginInfo.getPenName().contains("BrushPen")) {
                params.height = this.PALETTE_PEN_TYPE_MASK_CALI_HEIGHT;
            }
            mColorMask.setLayoutParams(params);
            mUtilImage.setSprImageViewDrawable(mColorMask, maskPath);

            // If the plugin object is missing it is loaded and then checked again; if it is still
            // null, the mask stays untinted and the method still returns true.
            if (penPluginInfo.getPenPluginObject() == null) {
                Log.i(TAG, "pen is not loaded : " + penPluginInfo.getPenName());
                penPluginManager.loadPenPlugin(getContext(), penPluginInfo.getPenName());
            }
            if (penPluginInfo.getPenPluginObject() != null) {
                int color = penPluginInfo.getPenPluginObject().getColor();
                Log.i(TAG, "color=" + color + " : " + penPluginInfo.getPenName());
                setPenColor(color);

                Log.d(TAG,"mPenTypeLayout setColorFilter=" + color + ", name=" + penPluginInfo.getPenName() +
                        " mask height " + params.height);
            }
        }

        return true;
    }

    public void setPenColor(int color) {
        if (mColorMask != null) {
            // ORing with 0xFF000000 forces full alpha, so 0x00FF0000 tints as opaque red; SRC_ATOP
            // paints only over the mask's own opaque pixels.
            mColorMask.setColorFilter(color | 0xFF000000, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void enablePenMask(boolean enable) {
        if (mColorMask != null) {
            if (enable) {
                mColorMask.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the mask's space in the layout, unlike INVISIBLE.
                mColorMask.setVisibility(View.GONE);
            }
        }
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The layout must contain pen_hover_info, or the next line throws.
		mIconView = findViewById(R.id.pen_hover_info);
		mIconView.setFocusable(false);
	}

    /**
     * Stops a running slide so that two animators do not drive translationY at the same time.
     */
    private void clearSelectionAnimation(){
        if( mSelectionAnimation != null && mSelectionAnimation.isRunning() ){
            mSelectionAnimation.cancel();
        }
    }

	@Override
	public void setSelected(boolean selected) {
		// Only a real state change animates. isSelected still reports the old state here, which is
		// why super.setSelected is called last. With a single target value, ofFloat starts from
		// the current translation, so reversing mid-slide continues smoothly.
		if( selected && !isSelected() ){
            clearSelectionAnimation();
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY", PALETTE_PEN_TYPE_BUTTON_TRANSLATION_Y);
            // Entering uses a curve that eases out to the raised position; leaving uses a slightly
            // different curve back to zero.
            mSelectionAnimation.setInterpolator( new PathInterpolator(0.0f, 0.0f, 0.20f, 1.0f) );
            mSelectionAnimation.setDuration(200);
            mSelectionAnimation.start();
        }else if( !selected && isSelected() ){
            clearSelectionAnimation();
            mSelectionAnimation = ObjectAnimator.ofFloat(this, "translationY", 0.0f);
            mSelectionAnimation.setInterpolator( new PathInterpolator(0.33f, 0.00f, 0.10f, 1.0f) );
            mSelectionAnimation.setDuration(200);
            mSelectionAnimation.start();
		}

        super.setSelected(selected);
	}

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if(gainFocus) {
            // Black at alpha 0x20 gives a light shade while the button has focus; losing focus
            // makes it fully transparent.
            setBackgroundColor(0x20000000);
        }
        else {
            setBackgroundColor(0x00000000);
        }
    }

	private void setPenContentDescription(String penName) {
		Context context = this.getContext();
		// Splits on a literal dot and keeps the last segment. For example,
		// "com.samsung.android.sdk.pen.pen.preload.Marker2" gives "Marker2", which maps to the
		// marker pen string.
		String[] name = penName.split("\\." );
		String penContentDescription = "";
		String typeName = name[name.length - 1];

		switch (typeName) {
			case "Crayon":
			case "Crayon2":
				penContentDescription = context.getResources().getString(R.string.pen_string_crayon);
				break;
			case "BrushPen":
			case "ChineseBrush":
				penContentDescription = context.getResources().getString(R.string.pen_string_chinese_brush);
				break;
			case "ChineseBrushBig":
				// Some types have no string resource, so the raw type name is used.
				penContentDescription = typeName;
				break;
			case "ChineseBrushSmall":
				penContentDescription = typeName;
				break;
			case "InkPen":
				penContentDescription = context.getResources().getString(R.string.pen_string_pen);
				break;
			case "Marker":
				penContentDescription = context.getResources().getString(R.string.pen_string_highlighter_pen);
				break;
			case "OilBrush":
			case "OilBrush2":
			case "OilBrush3":
				penContentDescription = context.getResources().getString(R.string.pen_string_oil_brush);
				break;
			case "Pencil":
			case "Pencil2":
			case "Pencil3":
				penContentDescription = context.getResources().getString(R.string.pen_string_pencil);
				break;
			case "ArtPencil":
				penContentDescription = typeName;
				break;
			case "Eraser":
				penContentDescription = typeName;
				break;
			case "PatternPen":
				penContentDescription = typeName;
				break;
			case "Brush":
				penContentDescription = context.getResources().getString(R.string.pen_string_brush);
				break;
			case "Pencil501":
				penContentDescription = typeName;
				break;
			case "Pencil502":
				penContentDescription = typeName;
				break;
			case "Pencil503":
				penContentDescription = typeName;
				break;
			case "Pastel":
				penContentDescription = typeName;
				break;
			case "OilPastel":
				penContentDescription = typeName;
				break;
			case "Smudge":
				penContentDescription = typeName;
				break;
			case "FountainPen":
				penContentDescription = context.getResources().getString(R.string.pen_string_fountain_pen);
				break;
			case "MagicPen":
				penContentDescription = context.getResources().getString(R.string.pen_string_correction_pen);
				break;
			case "MontblancFountainPen":
				penContentDescription = context.getResources().getString(R.string.pen_string_fountain_pen);
				break;
			case "ObliquePen":
				penContentDescription = context.getResources().getString(R.string.pen_string_calligraphy_pen);
				break;
			case "MontblancCalligraphyPen":
				penContentDescription = context.getResources().getString(R.string.pen_string_calligraphy_pen);
				break;
			case "Marker2":
				penContentDescription = context.getResources().getString(R.string.pen_string_marker_pen);
				break;
			case "WaterColorBrush":
				penContentDescription = context.getResources().getString(R.string.pen_string_water_color_brush);
				break;
			case "AirBrushPen":
				penContentDescription = context.getResources().getString(R.string.pen_string_air_brush);
				break;
			// An unknown type returns early and leaves the icon's current description unchanged.
			default:
				return;
		}
        // Skipped while a fixed description is in force.
        if(this.mAutoDescriptionUpdate) mIconView.setContentDescription(penContentDescription);
	}

	public void setPenListContentDescription(int curSelectedPos, int totalSize) {

		// Needs the icon to already have a description, set through setPenInfo or
		// setFixedContentDescription.
		String penImageContentDescription = mIconView.getContentDescription().toString();
		if(totalSize > 0 && curSelectedPos >= 0){
			String tabSelected = getContext().getResources().getString(R.string.pen_string_tab_selected_tts);
			String doubleTab = getContext().getResources().getString(R.string.pen_string_color_double_tap_to_apply);
			// For example, curSelectedPos 0 and totalSize 5 pass 1 and 5 into the format string.
			// The result is set on this layout, not on the icon.
			String newContentDescription =
					penImageContentDescription + ","
							+ String.format(tabSelected, curSelectedPos+1, totalSize)
							+ ", "
							+ doubleTab;

			setContentDescription(newContentDescription);
		}
	}

	// While false, the icon keeps the description given to setFixedContentDescription
	private boolean mAutoDescriptionUpdate = true;
    /**
     * A non-null value is applied and freezes automatic updates. Null only re-enables them and
     * keeps the current text until the next setPenInfo.
     */
    public void setFixedContentDescription(String description) {
        if(description != null) {
            this.mIconView.setContentDescription(description);
            this.mAutoDescriptionUpdate = false;
        }
        else {
            this.mAutoDescriptionUpdate = true;
        }
    }
}
