package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

import java.util.ArrayList;

/**
 * This class shows the simple brush pen effect option setting menu.
 * <p>The results can be identified by the following interface.<br>
 * {@link BeautifyStyleButtonClickListener#onCheckChange(boolean)}
 */
class SpenPenBeautifyOptionView extends RelativeLayout{
	// Debugging
	private static String TAG = "SpenPenBeautifyOptionView";

	private final int mSdkVersion = Build.VERSION.SDK_INT;
	private final Context mBeautifylayoutContext;
	private SpenUtilLayout mLayoutUtil;
	private SPenUtilImage mDrawableImage;
	private SPenUtilText mSPenTextUtil;

	private LinearLayout mTotallayout;
	private Switch mSwitch;
	private BeautifyStyleButtonClickListener mStyleButtonClickListener;

	private RelativeLayout mBeautifyStyleButtonLayout;
	private ArrayList<ImageButton> mBeautifyStyleBtnViews;
	protected String mCustom_imagepath;

	private static final int BEAUTIFY_MAX_STYLEID_COUNT = 6;

	private static final String popupBtnBgNomalPath = "snote_beautify_brush_normal";
	private static final String popupBtnBgFocusPath = "snote_beautify_brush_focus";
	private static final String popupBtnBgPressPath = "snote_beautify_brush_select";

	protected static final int BEAUTIFY_STYLEID_CURSIVE_LM = 0;
	protected static final int BEAUTIFY_STYLEID_RUNNING_HAND_S = 1;
	protected static final int BEAUTIFY_STYLEID_HUI = 2;
	protected static final int BEAUTIFY_STYLEID_HUANG = 3;
	protected static final int BEAUTIFY_STYLEID_HUAI = 4;
	protected static final int BEAUTIFY_STYLEID_WANG = 5;

	/**
	 * This interface is called when the button for selecting the style or the on/off button for the simple brush pen effect is clicked.
	 */
	public interface BeautifyStyleButtonClickListener {
		/**
		 * It will be called when the button for selecting the style is clicked.
		 * @param style The style of the simple brush pen effect
		 */
		void onClick(int style);

		/**
		 * It will be called when the on/off button for the simple brush pen effect is clicked.
		 * @param isChecked On/off value of the simple brush pen effect
		 */
		void onCheckChange(boolean isChecked);
	}

	/**
	 * Constructor method for the SpenPenBeautifyOptionView class
	 * @param context Context of the application
	 * @param custom_img_path Path of the custom images
	 */
	public SpenPenBeautifyOptionView(Context context, String custom_img_path) {
		super(context);

		mBeautifylayoutContext = context;
		mCustom_imagepath = custom_img_path;
		mDrawableImage = new SPenUtilImage(mBeautifylayoutContext, mCustom_imagepath, 1.0f);
		mSPenTextUtil = new SPenUtilText(mBeautifylayoutContext);
		mLayoutUtil = new SpenUtilLayout(mBeautifylayoutContext);

		new SPenUtilText(mBeautifylayoutContext);

		// initLayout() must run before setListener(), because setListener() attaches listeners to
		// the switch and style buttons that initLayout() creates. In the other order both null
		// checks skip and no listener is ever attached.
		initLayout();
		setListener();
	}

	private void setListener() {
		if (mSwitch != null) {
			mSwitch.setOnCheckedChangeListener(mSwithChangeListener);
		}
		if (mBeautifyStyleBtnViews != null) {
			for (int i = 0; i < mBeautifyStyleBtnViews.size(); i++) {
				mBeautifyStyleBtnViews.get(i).setOnClickListener(mBeautifyStyleButtonClickListener);
			}
		}
	}

	/**
	 * Keeps the style row's visibility in step with the switch, then tells the client.
	 * CompoundButton also calls this when setChecked() changes the state from code.
	 */
	private CompoundButton.OnCheckedChangeListener mSwithChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.d(TAG, "checked change: " + isChecked);
			showBeautifyStyleButtonLayout(isChecked);
			if (mStyleButtonClickListener != null) {
				mStyleButtonClickListener.onCheckChange(isChecked);
			}
		}
	};

	private OnClickListener mBeautifyStyleButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mStyleButtonClickListener != null) {
				// Relies on the tag set in initBeautifyStyleButtons(), which is the 0-based index
				// as a string ("0" to "5"). Without a client listener, a click does not change the
				// highlight either.
				int tag = Integer.parseInt((String) view.getTag());

				mStyleButtonClickListener.onClick(tag);
				setSelectedButton(tag);
			}
		}
	};

	private void initLayout() {
		// Expects a fixed child order. Child 0 is the switch row, with the label at index 1 and
		// the Switch at index 2. Child 1 is the style row, whose first child is a LinearLayout
		// holding at least six ImageButtons.
		mTotallayout = (LinearLayout) mLayoutUtil.getLayout("setting_beautify_option_view_v41");

		RelativeLayout mSwitchLayout = (RelativeLayout) mTotallayout.getChildAt(0);
		mSwitchLayout.setBackgroundColor(0x00000000);
		TextView mBeautifyTextView = (TextView) mSwitchLayout.getChildAt(1);
		mBeautifyTextView.setText(mSPenTextUtil.setString("string_beutify"));

		mSwitch = (Switch) (Object) mSwitchLayout.getChildAt(2);

		mBeautifyStyleButtonLayout = (RelativeLayout) mTotallayout.getChildAt(1);
		// The style row starts hidden and is shown only when the switch turns on.
		mBeautifyStyleButtonLayout.setVisibility(View.GONE);
		initBeautifyStyleButtons();

		addView(mTotallayout);
	}

	private void initBeautifyStyleButtons() {
		if (mBeautifyStyleBtnViews == null) {
			mBeautifyStyleBtnViews = new ArrayList<ImageButton>();
		}
		LinearLayout mStyleButtonList = (LinearLayout) mBeautifyStyleButtonLayout.getChildAt(0);

		// Fills the list only when it is empty, so calling this again does not add the same
		// buttons twice.
		if (mBeautifyStyleBtnViews.size() <= 0) {
			for (int i = 0; i < BEAUTIFY_MAX_STYLEID_COUNT; i++) {
				// Image names use the 1-based index while tags are 0-based. For example, i = 0
				// gives "snote_beautify_chinabrush_mode_01" with tag "0".
				String defaultStyleImgPath = "snote_beautify_chinabrush_mode_0" + (i+1);
				String pressStyleImgPath= "snote_beautify_chinabrush_press_0" + (i+1);

				ImageButton styleBtn = (ImageButton) mStyleButtonList.getChildAt(i);
				styleBtn.setTag(i+"");
				styleBtn.setImageDrawable( mDrawableImage.setDrawableSelectImg(defaultStyleImgPath, pressStyleImgPath, pressStyleImgPath) );
				mDrawableImage.setViewBackground(styleBtn, mDrawableImage.setDrawableSelectImg(popupBtnBgNomalPath, popupBtnBgPressPath, popupBtnBgFocusPath));
				styleBtn.setSelected(false);

				mBeautifyStyleBtnViews.add(styleBtn);
			}
		}
	}

	/**
	 * Selects only the button whose index equals tag and clears the rest. A tag outside 0 to 5
	 * leaves no button selected.
	 */
	protected void setSelectedButton(int tag) {
		if (mBeautifyStyleBtnViews != null) {
			for (int i = 0; i < mBeautifyStyleBtnViews.size(); i++) {
				if (i == tag) {
					mBeautifyStyleBtnViews.get(i).setSelected(true);
				}else {
					mBeautifyStyleBtnViews.get(i).setSelected(false);
				}
			}
		}
	}

	/**
	 * Gets the On/Off value of the simple brush pen effect.
	 * @return On/Off value of the simple brush pen effect. The value <b>true</b> indicates that the value of the On/Off button for the simple brush pen effect is 'on'.
	 * <p>The value <b>false</b> indicates that the value of the On/Off button for the simple brush pen effect is 'off'.
	 */
	public boolean isSwitchChecked() {
		if (mSwitch != null) {
			return mSwitch.isChecked();
		}
		// Reports off when no switch exists.
		return false;
	}

	/**
	 * Shows or hides the style menu for the simple brush pen effect.
	 * @param visibility The value <b>true</b> shows the style menu, <b>false</b> hides it.
	 */
	public void showBeautifyStyleButtonLayout(boolean visibility) {
		if (visibility) {
			mBeautifyStyleButtonLayout.setVisibility(VISIBLE);
		}else {
			mBeautifyStyleButtonLayout.setVisibility(GONE);
		}
	}

	/**
	 * Gets whether the style menu for the simple brush pen effect is visible.
	 * @return {@link View#VISIBLE} or {@link View#GONE}
	 */
	public int getBeautifyStyleButtonVisibility() {
		if (mBeautifyStyleButtonLayout != null) {
			return mBeautifyStyleButtonLayout.getVisibility();
		}
		// Reports hidden when no style row exists.
		return GONE;
	}

	/**
	 * Sets the On/Off value of the On/Off button for the simple brush effect.
	 * @param isChecked On/Off value of the simple brush pen effect. The value <b>true</b> indicates that the value of the On/Off button for the simple brush pen effect is 'on'.
	 * <p>The value <b>false</b> indicates that the value of the On/Off button for the simple brush pen effect is 'off'.
	 */
	public void setChecked(boolean isChecked) {
		// If the state changes, this also runs mSwithChangeListener, which shows or hides the
		// style row and calls onCheckChange().
		if (mSwitch != null) {
			mSwitch.setChecked(isChecked);
		}
	}

	/**
	 * Sets the click event listener for events related to the simple brush effect button.
	 * @param listener The click event listener for the simple brush effect button
	 */
	public void setBeautifyStyleButtonClickListener(BeautifyStyleButtonClickListener listener) {
		mStyleButtonClickListener = listener;
	}

	/**
	 * Closes the class.
	 */
	public void close() {
		mStyleButtonClickListener = null;
		mBeautifyStyleButtonClickListener = null;
		mSwithChangeListener = null;

		// mDrawableImage is set to null below, so a second close() stops here after clearing the
		// listener fields.
		if (mDrawableImage == null) {
			return;
		}

		// Drawables are unbound while mTotallayout is still referenced, before the reference is
		// dropped.
		mDrawableImage.unbindDrawables(mTotallayout);

		mTotallayout = null;
		mSPenTextUtil = null;
		mDrawableImage = null;
		mLayoutUtil = null;
	}
}
