/*
 * Shows five pen-size buttons, each with a stroke preview, and a selector ring that marks the
 * current size. setPenInfo takes a pen's name, size and colour and snaps the size to one of five
 * steps. It scales the plugin's min/max settings to screen pixels and fills mPenSizeList and
 * mPenSizeLevelList, which the click listener later reads to report a choice to the two listener
 * interfaces. setPenInfo must run before any click, or clicks report zeros. close releases
 * previews, listeners and, when this view created it, the plugin manager's loaded plugins.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;
import com.samsung.android.spen.R;

import java.util.ArrayList;

public class SpenPenSizeView extends RelativeLayout {
	private static final String TAG = "SpenPenSizeView";
	private static final int SDK_VERSION = Build.VERSION.SDK_INT;
	
	private Context mContext;
	/**
	 * Shorter side of the real display in pixels, used to turn a plugin's min/max setting values
	 * into pen sizes.
	 */
	int mCanvasSize = 0;
	
	private SpenPluginManager mPluginManager;
	private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
	private SpenPenPluginManager mPenPluginManager;
	private SPenUtilImage mUtilImage;
	private SpenUtilLayout mUtilLayout;
	private SPenUtilText mUtilText;
	private RelativeLayout mSizeButton[];
	private SpenPenPreview mPenPreview[];
	private ImageView mSizeSelector;
	private int mPenSizeList[];
	private int mPenSizeLevelList[];
	/**
	 * Static but assigned in every constructor, so all instances share the values resolved by the
	 * most recently constructed view.
	 */
	private static int PREVIEW_STROKE_END_MARGIN;

	private RelativeLayout mTotalLayout;
	private String mCustom_imagepath;
	private ActionListener mActionListener;
	private GSIMLoggingListener mGSIMLoggingListener = null;
	
	/**
	 * One-based position (1..5) of the selected button, not the 1..100 level; only setPenInfo
	 * changes it.
	 */
	private int mCurrentSizeLevel = 1;

	private static int FOCUS_CIRCLE_PADDING_SMALL;
	private static int FOCUS_CIRCLE_PADDING_MIDDLE;
	private static int FOCUS_CIRCLE_PADDING_BIG;
	
	private static int DEVICE_TYPE;
	
	private static final float SCREEN_UNIT = 360.0f;
	
	private static final int SCREEN_WIDTH_WQHD_TB_SPECIAL = 1532;
	private static final int SCREEN_WIDTH_WQHD_TB = 1520;
	private static final int SCREEN_WIDTH_WQHD = 1440;
	
	/**
	 * Decides whether close unloads the plugins in mPenPluginInfoList; a manager passed in by the
	 * caller is left untouched.
	 */
	private boolean mIsOwnerOfPluginManager = false;

	/**
	 * @param context
	 * @param custom_imagepath
	 * @param penPluginManager shared pen plugin manager, or null to create an own one
	 */
	public SpenPenSizeView(Context context, String custom_imagepath, SpenPenPluginManager penPluginManager) {
		super(context);
		mContext = context;
		mCustom_imagepath = custom_imagepath;
		mUtilImage = new SPenUtilImage(mContext, mCustom_imagepath, 1.0f);
		mUtilLayout = new SpenUtilLayout(mContext);
		mUtilText = new SPenUtilText(mContext);
		
		// A caller-supplied manager is shared, so mPluginManager stays null and must not be used
		// unless this view owns the manager.
		if(penPluginManager != null){
			mIsOwnerOfPluginManager = false;
			mPluginManager = null;
			mPenPluginManager = penPluginManager;
		} else{
			mIsOwnerOfPluginManager = true;
			mPluginManager = SpenPluginManager.getInstance(context);
			mPenPluginManager = new SpenPenPluginManager(mPluginManager);
		}
		
		// Indices returned by getPenPluginIndexByPenName are used directly as positions in this
		// list.
		mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
		
		mPenSizeList = new int[5];
		mPenSizeLevelList = new int[5];
		
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screen = new Point();
		display.getRealSize(screen);
		
		// Orientation-independent: the smaller of width and height is used, e.g. 2560x1600 gives
		// 1600.
		if(screen.x < screen.y){
			mCanvasSize = screen.x;
		} else {
			mCanvasSize = screen.y;
		}
		
		Log.i(TAG, "canvas size: " + mCanvasSize);
		// A zero size and the two wide-tablet widths are all treated as 1440, so those panels
		// produce the same pen sizes as a 1440 screen.
		if (mCanvasSize == 0 || mCanvasSize == SCREEN_WIDTH_WQHD_TB || mCanvasSize == SCREEN_WIDTH_WQHD_TB_SPECIAL) {
			mCanvasSize = SCREEN_WIDTH_WQHD;
		}
		
		PREVIEW_STROKE_END_MARGIN = mUtilLayout.getDimensionPixelSize("handwriting_size_setting_preview_end_margin");
		
		FOCUS_CIRCLE_PADDING_SMALL = mUtilLayout.getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_small");
		FOCUS_CIRCLE_PADDING_MIDDLE = mUtilLayout.getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_middle");
		FOCUS_CIRCLE_PADDING_BIG = mUtilLayout.getDimensionPixelSize("handwriting_color_setting_focus_circle_padding_big");
		DEVICE_TYPE = mUtilLayout.getInteger("common_device_type");
		
		initView();
	}

	private void initView() {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				mUtilLayout.getDimensionPixelSize("common_total_layout_width"),
				mUtilLayout.getDimensionPixelSize("handwriting_size_setting_height"));

		setLayoutParams(param);

		mTotalLayout = (RelativeLayout)mUtilLayout.getLayout("setting_handwriting_size_view");
		
		mSizeButton = new RelativeLayout[5];
		mSizeButton[0] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_1);
		// Pointing the first button's left focus at itself (and the last button's right focus
		// below) keeps directional focus from leaving the row at either end.
		mSizeButton[0].setNextFocusLeftId(mSizeButton[0].getId());
		mSizeButton[1] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_2);
		mSizeButton[2] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_3);
		mSizeButton[3] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_4);
		mSizeButton[4] = (RelativeLayout)mTotalLayout.findViewById(R.id.handwriting_size_button_5);
		mSizeButton[4].setNextFocusRightId(mSizeButton[4].getId());
		
		for(RelativeLayout btn: mSizeButton){
			btn.setOnClickListener(mSizeClickListenter);
			// On API levels above 19 each button gets an oval ripple whose colour is translucent
			// black (alpha 41) while focused and transparent otherwise.
			if (SDK_VERSION > 19) {
				int[][] states = new int[][] { {android.R.attr.state_focused}, {-android.R.attr.state_focused} };
				int[] colors = new int[] { Color.argb(41, 0, 0, 0), Color.TRANSPARENT,  };
				btn.setBackground(new RippleDrawable(new ColorStateList(states, colors), null,
						new ShapeDrawable(new OvalShape())));
			}
		}
		
		mPenPreview = new SpenPenPreview[5];
		mPenPreview[0] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_1);
		mPenPreview[1] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_2);
		mPenPreview[2] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_3);
		mPenPreview[3] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_4);
		mPenPreview[4] = (SpenPenPreview)mTotalLayout.findViewById(R.id.handwriting_size_button_preview_5);
		
		int i = 0;
		for(SpenPenPreview preview: mPenPreview){
			preview.setPenPlugin(mPenPluginManager);
			preview.setTag(Integer.toString(i));
			i++;
		}

		mSizeSelector = (ImageView)mTotalLayout.findViewById(R.id.handwriting_size_selector);
		mSizeSelector.setImageDrawable(mUtilImage.setDrawableImg("note_handwriting_selected_circle"));
		
		// Until setPenInfo runs, the selector sits on the first button by copying its margins.
		RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams)mSizeButton[0].getLayoutParams();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSizeSelector.getLayoutParams();
		params.topMargin = buttonParam.topMargin;
		params.leftMargin = buttonParam.leftMargin;
		mSizeSelector.setLayoutParams(params);
		
		addView(mTotalLayout);
	}
	
	int mSelectedIndex = 0;
	String mSelectedPenName = "";
	
	/**
	 * Ink-pen steps grow unevenly, while other pens use equal quarters; index i is the ratio for
	 * button i between the scaled min and max.
	 */
	private static final float[] mInkSizeRatio = {0.0f, 0.09f, 0.24f, 0.53f, 1.0f};
	private static final float[] mPenSizeRatio = {0.0f, 0.25f, 0.5f, 0.75f, 1.0f};
	
	public void setPenInfo(SpenSettingPenInfo info) {
		// An out-of-range level becomes 0, which forces it to be derived from info.size below.
		if(info.sizeLevel < 0 || info.sizeLevel > 100) {
			info.sizeLevel = 0;
		}
		int penIndex = mPenPluginManager.getPenPluginIndexByPenName(info.name);
		mSelectedPenName = info.name;
		
		// Loads the plugin on demand so that its min/max values can be read.
		if (mPenPluginInfoList.get(penIndex).getPenPluginObject() == null) {
			mPenPluginManager.loadPenPlugin(mContext, info.name);
		}
		
		float min = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMinSettingValue();
		float max = mPenPluginInfoList.get(penIndex).getPenPluginObject().getMaxSettingValue();
		String advSetting = mPenPluginInfoList.get(penIndex).getPenPluginObject().getAdvancedSetting();
		// Example: min 1, max 36 on a 1440 canvas gives minValue round(1*1440/360)=4 and maxValue
		// 144.
		int minValue = Math.round(min * mCanvasSize / SCREEN_UNIT);
		int maxValue = Math.round(max * mCanvasSize / SCREEN_UNIT);
		int diff = (maxValue - minValue) / 4;
		// Level 0 means derive the level from the size, e.g. size 74 in 4..144 gives
		// round(70/140*100)=50.
		if(info.sizeLevel == 0) {
			if (info.size <= minValue) {
				info.sizeLevel = 1;
			} else if (info.size >= maxValue) {
				info.sizeLevel = 100;
			} else {
				info.sizeLevel = Math.round(((float) (info.size - minValue) / (float) (maxValue - minValue)) * 100.0f); 
			}
		}
		// Thresholds sit midway between the five step levels (ink 1,9,24,53,100; others
		// 1,25,50,75,100). For example, a non-ink level 50 falls in 38..62, stays 50, and size
		// becomes 4+round(140*0.5)=74. Both info fields are overwritten.
		if (info.name.contains("InkPen")) {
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
		} else {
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
		}
		// Preview strokes use their own scale: the smaller display side, capped at 800 times
		// density, so previews stop growing on very large screens.
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		
		int displaysize = 0;
		if(displayMetrics.widthPixels < displayMetrics.heightPixels) {
			displaysize = displayMetrics.widthPixels;
		} else {
			displaysize = displayMetrics.heightPixels;
		}
		
		if (displaysize > (displayMetrics.density * 800)) {
			displaysize = (int)(displayMetrics.density * 800);
		}
		
		// Example: density 3 and a 1440 px side stay under the 2400 cap, so min 1 gives
		// strokeMinValue 4.
		int strokeMinValue = Math.round(min * displaysize / SCREEN_UNIT);
		int strokeMaxValue = Math.round(max * displaysize / SCREEN_UNIT);
		int strokeDiff = (strokeMaxValue - strokeMinValue) / 4;

		Log.d(TAG, "setPenInfo name=" + info.name);
		Log.d(TAG, "setPenInfo size="+ info.size);
		Log.d(TAG, "setPenInfo sizeLevel=" + info.sizeLevel);
		Log.d(TAG, "setPenInfo minValue=" + minValue);
		Log.d(TAG, "setPenInfo maxValue=" + maxValue);

		boolean isFound = false;

		// Guards calls made after close, which nulls the preview array.
		if(mPenPreview == null) {
			Log.e(TAG, "setPenInfo mPenPreview is null");
			return;
		}
		int i = 0;
		for (i = 0; i < 5; ++i) {
			mPenPreview[i].setPenType(info.name);
			mPenPreview[i].setStrokeColor(info.color);
			mPenPreview[i].setStrokeAlpha((info.color & 0xFF000000) >> 24);
			if (advSetting != null) {
				mPenPreview[i].setStrokeAdvancedSetting(advSetting);
			}
			
			int size = 0;
			int strokeSize = 0;
			int currentLevel = 0;
			if (info.name.contains("InkPen")) {
				size = minValue + Math.round((maxValue - minValue) * mInkSizeRatio[i]);
				strokeSize = strokeMinValue + Math.round((strokeMaxValue - strokeMinValue) * mInkSizeRatio[i]);
				// A zero ratio maps to level 1, not 0, so the first button matches the snapped
				// level 1; e.g. ink ratio 0.09 gives 9.
				currentLevel = (mInkSizeRatio[i] == 0.0f) ? 1 : Math.round(100.0f * mInkSizeRatio[i]); 
			} else {
				size = minValue + Math.round((maxValue - minValue) * mPenSizeRatio[i]);
				strokeSize = strokeMinValue + Math.round((strokeMaxValue - strokeMinValue) * mPenSizeRatio[i]);
				currentLevel = (mPenSizeRatio[i] == 0.0f) ? 1 : Math.round(mPenSizeRatio[i] * 100.0f);
			}
		
					// Every preview gets the snapped size of the current pen, while its drawn
					// stroke width comes from strokeSize.
					mPenPreview[i].setOriginalStrokeSize(info.size);
					mPenPreview[i].setStrokeSize(strokeSize);
					mPenSizeList[i] = size;
					mPenSizeLevelList[i] = currentLevel;
					
					Log.d(TAG, "setPenInfo i=" + i + " : size=" + size + " level=" + mPenSizeLevelList[i]);
					
					// Point count of the preview stroke depends on the pen name: 4 for Marker, 8
					// for BrushPen, 10 otherwise.
					if(info.name.contains("Marker")) {
						mPenPreview[i].setStrokePointNum(4);
					} else if(info.name.contains("BrushPen")) {
						mPenPreview[i].setStrokePointNum(8);
						
						int previewSize = getResources().getDimensionPixelSize(
														R.dimen.handwriting_size_setting_preview_width);
						// For BrushPen, only the largest button is checked. If its stroke is wider
						// than the preview, the stroke becomes the average of the preview width
						// and strokeMinValue + 3*strokeDiff.
						if(previewSize < strokeSize
								&& i == 4) {
							Log.d(TAG, "stroke size changed because preview size is too small.");
							mPenPreview[i].setStrokeSize((previewSize + (strokeMinValue + (strokeDiff * (i - 1)))) / 2);
						}
					} else {
						mPenPreview[i].setStrokePointNum(10);
					}
						
					mPenPreview[i].setStrokeEndMargin(PREVIEW_STROKE_END_MARGIN);

					// Because snapping leaves info.sizeLevel equal to exactly one button's level,
					// at most one button matches; isFound keeps it to the first.
					if (info.sizeLevel == currentLevel && !isFound) {
						Log.d(TAG, "setPenInfo - found !! index=" + i);
						isFound = true;
						mSelectedIndex = i;
						mCurrentSizeLevel = i + 1;
						
						// The selector reuses the button's own LayoutParams object, so it takes
						// the button's position and size.
						RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams)mSizeButton[i].getLayoutParams();
						mSizeSelector.setLayoutParams(buttonParam);

						// On device type 1 the selector ring is padded per pen and button (Marker
						// 3 and 4, ObliquePen 4, BrushPen 4 get larger padding), presumably to fit
						// the wider preview strokes.
						if(DEVICE_TYPE == 1) {
							// Selector padding depends on the pen type and the size index.
							if((mSelectedPenName.contains("Marker") && i == 3)
									|| (mSelectedPenName.contains("ObliquePen") && i == 4)) {
								mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE,
														FOCUS_CIRCLE_PADDING_MIDDLE,
														FOCUS_CIRCLE_PADDING_MIDDLE,
														FOCUS_CIRCLE_PADDING_MIDDLE);
							} else if(mSelectedPenName.contains("Marker") && i == 4) {
								mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_BIG,
														FOCUS_CIRCLE_PADDING_BIG,
														FOCUS_CIRCLE_PADDING_BIG,
														FOCUS_CIRCLE_PADDING_BIG);
							} else if(mSelectedPenName.contains("BrushPen") && i == 4) {
								mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE,
														FOCUS_CIRCLE_PADDING_MIDDLE,
														FOCUS_CIRCLE_PADDING_MIDDLE,
														FOCUS_CIRCLE_PADDING_MIDDLE);
							}
							else {
								mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_SMALL,
														FOCUS_CIRCLE_PADDING_SMALL,
														FOCUS_CIRCLE_PADDING_SMALL,
														FOCUS_CIRCLE_PADDING_SMALL);
							}
						}

						if (info.size != size && mActionListener != null) {
							Log.d(TAG, "setPenInfo, onSizeChanged=" + mPenSizeList[i]);
							mActionListener.onSizeChanged(mPenSizeList[i], mPenSizeLevelList[i]);
						}
						// Accessibility text "size N selected" built from string resources, with N
						// the one-based button position.
						String string_size_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i+1) + " " + mUtilText.setString("pen_string_selected");
						mSizeButton[i].setContentDescription(string_size_selected);
					} else {
						// Unselected previews redraw now; the selected one is redrawn by the
						// posted runnable below.
						mPenPreview[i].invalidate();
						String string_size_not_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i+1) + " " + mUtilText.setString("pen_string_not_selected");
						mSizeButton[i].setContentDescription(string_size_not_selected);
					}
				}
				
		// The Handler binds to the calling thread's looper, and a zero delay still defers the
		// redraw of the selected preview until the current message finishes. The null check covers
		// a close that ran in between.
		Handler mHandler = new Handler ();  
		mHandler.postDelayed (new Runnable () {      
			@Override  
			public void run () {           
				if (mPenPreview != null){
					mPenPreview[mSelectedIndex].invalidate();
				}          
			}      
		},0);
	}
	
	/**
	 * Returns the one-based button position, not the 1..100 level passed to the listeners.
	 */
	public int getPenSizeLevel(){
		Log.d(TAG, "getPenSizeLevel =" + mCurrentSizeLevel);
		return mCurrentSizeLevel;
	}

	public void setSelectorColor(int color) {
		// SRC_ATOP tints only the opaque pixels of the selector image with the given colour.
		mSizeSelector.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
	
	public void setActionListener(ActionListener listener) {
		mActionListener = listener;
	}

	public void setGSIMLoggingListener(GSIMLoggingListener listener) {
		// A null listener is ignored, so this method cannot clear a listener; close does that.
		if (listener != null) {
			mGSIMLoggingListener = listener;
		}
	}

	public void close() {
		Log.d(TAG, "close");
		// A second close returns here, because mContext is nulled at the end of the first.
		if(mContext == null) return;
		
		// Plugins are unloaded only when this view created the manager; a shared manager keeps
		// them for its owner.
		if(mIsOwnerOfPluginManager && mPenPluginInfoList != null) {
			for(int i=0; i<mPenPluginInfoList.size(); i++){
				if (mPenPluginInfoList.get(i).getPenPluginObject() != null) {
					// The plugin's bitmap is cleared before the plugin manager unloads it.
					mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
					mPluginManager.unloadPlugin(mPenPluginInfoList.get(i).getPenPluginObject());
				}
				mPenPluginInfoList.get(i).close();
			}
			mPenPluginInfoList.clear();
			mPenPluginInfoList = null;
			mPenPluginManager = null;
		}
		mActionListener = null;
		mGSIMLoggingListener = null;

		// Previews are closed before their array is dropped, releasing each one's own resources.
		for (int i = 0; i < 5; ++i) {
			mPenPreview[i].close();
			mPenPreview[i] = null;
		}
		
		if (mPenSizeList != null) {
			mPenSizeList = null;
		}
		
		if (mPenSizeLevelList != null) {
			mPenSizeLevelList = null;
		}
		
		mPenPreview = null;

		mUtilLayout = null;
		mUtilText = null;
		// Drawables are unbound from this view tree before mUtilImage is released.
		mUtilImage.unbindDrawables(this);
		
		if (mSizeButton != null) {
			for (int i = 0; i < 5; ++i) {
				mSizeButton[i] = null;
			}
			mSizeButton = null;
		}
		mUtilImage = null;
		mContext = null;
	}
	
	/**
	 * Receives a size in the canvas-scaled pixels computed by setPenInfo and a level between 1 and
	 * 100.
	 */
	public interface ActionListener {
		public abstract void onSizeChanged(int size, int sizeLevel);
	}

	/**
	 * Receives the same size as ActionListener, but with the zero-based button index instead of
	 * the level.
	 */
	public interface GSIMLoggingListener {
		public abstract void onSizeChanged(int size, int arrayIndex);
	}
	
	/**
	 * Finds the clicked button by scanning all five and reports its entry from the lists filled by
	 * setPenInfo. It moves and pads the selector and rewrites every button's accessibility text.
	 * mSelectedIndex and mCurrentSizeLevel stay as setPenInfo left them.
	 */
	private final View.OnClickListener mSizeClickListenter = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			for (int i = 0; i < 5; ++i) {
				if (mSizeButton[i].equals(view)) {
					if (mActionListener != null) {
						Log.d(TAG, "onClick, size=" + mPenSizeList[i] + " level=" + mPenSizeLevelList[i]);
						mActionListener.onSizeChanged(mPenSizeList[i],
												mPenSizeLevelList[i]);
					}

					if (mGSIMLoggingListener != null) {
						mGSIMLoggingListener.onSizeChanged(mPenSizeList[i], i);
					}
						
					RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams)mSizeButton[i].getLayoutParams();
					mSizeSelector.setLayoutParams(buttonParam);

					if(DEVICE_TYPE == 1) {
						// Selector padding depends on the pen type and the size index.
						if((mSelectedPenName.contains("Marker") && i == 3)
								|| (mSelectedPenName.contains("ObliquePen") && i == 4)) {
							mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE,
													FOCUS_CIRCLE_PADDING_MIDDLE,
													FOCUS_CIRCLE_PADDING_MIDDLE,
													FOCUS_CIRCLE_PADDING_MIDDLE);
						} else if(mSelectedPenName.contains("Marker") && i == 4) {
							mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_BIG,
													FOCUS_CIRCLE_PADDING_BIG,
													FOCUS_CIRCLE_PADDING_BIG,
													FOCUS_CIRCLE_PADDING_BIG);
						} else if(mSelectedPenName.contains("BrushPen") && i == 4) {
							mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_MIDDLE,
													FOCUS_CIRCLE_PADDING_MIDDLE,
													FOCUS_CIRCLE_PADDING_MIDDLE,
													FOCUS_CIRCLE_PADDING_MIDDLE);
						}
						else {
							mSizeSelector.setPadding(FOCUS_CIRCLE_PADDING_SMALL,
													FOCUS_CIRCLE_PADDING_SMALL,
													FOCUS_CIRCLE_PADDING_SMALL,
													FOCUS_CIRCLE_PADDING_SMALL);
						}
					}
					String string_size_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i+1) + " " + mUtilText.setString("pen_string_selected");
					mSizeButton[i].setContentDescription(string_size_selected);
				} else {
					String string_size_not_selected = mUtilText.setString("pen_string_size") + " " + Integer.toString(i+1) + " " + mUtilText.setString("pen_string_not_selected");
					mSizeButton[i].setContentDescription(string_size_not_selected);
				}
			}
		}
	};
}
