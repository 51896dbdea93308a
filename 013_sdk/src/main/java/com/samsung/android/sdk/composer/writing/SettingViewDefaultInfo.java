/*
 * Holds default pen settings as constants, with one entry per pen in each array.
 */
package com.samsung.android.sdk.composer.writing;

public class SettingViewDefaultInfo {
/* Default Pen Setting Information */
	public final static int penInfoSize = 6;
	
	/**
	 * Each pen array has penInfoSize (6) entries, so an index from 0 to 5 is valid in every one of
	 * them.
	 */
	public final static String[] penName = {
		"com.samsung.android.sdk.pen.pen.preload.FountainPen",
		"com.samsung.android.sdk.pen.pen.preload.ObliquePen",
		"com.samsung.android.sdk.pen.pen.preload.InkPen",
		"com.samsung.android.sdk.pen.pen.preload.Pencil2",
		"com.samsung.android.sdk.pen.pen.preload.Marker",
		"com.samsung.android.sdk.pen.pen.preload.BrushPen"
	};
	
	public final static String[] penDrawableName = {
		"note_handwriting_toolbar_ic_fountain_pen",
		"note_handwriting_toolbar_ic_calligraphy_pen",
		"note_handwriting_toolbar_ic_pen",
		"note_handwriting_toolbar_ic_pencil",
		"note_handwriting_toolbar_ic_marker_pen",
		"note_handwriting_toolbar_ic_calligraphy_brush"
	};
	
	/**
	 * penSize, penSizeLevel and penColor are instance fields, so reading them needs an object,
	 * unlike the static arrays.
	 */
	public final float[] penSize = {
		40.0f,
	    16.0f,
	    10.0f,
	    10.0f,
	    40.0f,
	    20.0f
		
	};
	
	public final int[] penSizeLevel = {
		50,		
		25,
		50,
		50,
		1,
		50
	};
	
	/**
	 * Colors are given as signed int values.
	 */
	public final int[] penColor = {
		-16566064,
		-14342875,
		-14342875,
		-14342875,
		2133140773,
		-14342875
	};
	
	public final static String penAdvancedSetting = "";
	public final static boolean penIsCurvable = true;
	
	public final static float removerSize = 0;
	public final static int selectionType = 0;
	/**
	 * Selects index 0, the first entry in each pen array.
	 */
	public final static int penSelectedIndex = 0;
	/**
	 * Remover index kept apart from the pen index.
	 */
	public final static int removerSelectedIndex = 1;
}
