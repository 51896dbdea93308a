package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingShapeInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;

/**
 * Callbacks for shape and text changes. Every method is abstract, so implementers must supply all
 * five, including the undocumented ones.
 */
public interface SpenShapeChangeListener {


	public void onTextFocusChanged(boolean hasFocus);

	/**
	 * Notifies that the shape settings have changed.
	 * @param info
	 *            SpenSettingShapeInfo instance
	 */
	public void onChanged(SpenSettingShapeInfo info);

	/**
	 * Notifies that text has changed.
	 * 
	 * @param info
	 *            SpenSettingTextInfo instance
	 * 
	 * @param mode
	 *            The mode of change
	 * 
	 * @see #CONTROL_STATE_SELECTED
	 * @see #CONTROL_STATE_UNSELECTED
	 * @see #CONTROL_STATE_NOT_CHANGED
	 */
	public void onTextChanged(SpenSettingTextInfo info, int mode);

	/**
	 * Notifies that the selected area of text has changed.
	 * This method is invoked when the selected area of text has changed
	 * when the selected area of text is changed or the insertion point is changed.
	 * 
	 * @param start
	 *            The index of first selected character in text
	 * @param end
	 *            The index of last selected character in text
	 * @return {@code true} If you handles event,<br>
	 *         {@code false} Otherwise.
	 */

	public boolean onTextSelectionChanged(int start, int end);
	
	public void onTextMoreButtonDown(SpenObjectShape spenObjectShape);

	/**
	 * Values for the mode argument of onTextChanged. Interface fields are implicitly public,
	 * static and final.
	 */
	static final int CONTROL_STATE_SELECTED = 0;
	static final int CONTROL_STATE_UNSELECTED = 1;
	static final int CONTROL_STATE_NOT_CHANGED = 2;
}
