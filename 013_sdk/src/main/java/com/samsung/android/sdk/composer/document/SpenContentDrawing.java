package com.samsung.android.sdk.composer.document;

import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

/**
 * Spen Drawing Content
 */
public class SpenContentDrawing extends SpenContentBase{

	/**
	 * Repeated here because the base class's version is private; only the exception message
	 * differs.
	 */
	private void throwUncheckedException(int errno) {
		// 19: the content is already closed
		if (errno == 19) {
			throw new SpenAlreadyClosedException("SpenContentDrawing(" + this + ") is already closed");
		}
		SpenError.ThrowUncheckedException(errno);
	}
	
	public SpenContentDrawing() {
		// Fixes the type to TYPE_DRAWING (4); copy accepts only sources whose getType returns this
		// value.
		super(SpenContentBase.TYPE_DRAWING);
	}
	
	
	/**
	 * Sets the object's rectangle
	 * 
 	 * @param rect The object's rectangle
     */
	public void setObjectRect(RectF rect) {
		boolean rnt = ContentDrawing_setObjectRect(rect);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * Gets the object's rectangle
	 * 
	 * @return The object's rectangle
     */
	public RectF getObjectRect() {
		return ContentDrawing_getObjectRect();
	}
	
	/**
	 * Attaches the content file path
	 * 
	 * @param path The content path
     */
	public void attachFile(String path) {
		boolean rnt = ContentDrawing_attachFile(path);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * @exclude
	 */
	@Override
	public void copy(SpenContentBase source) {
		// 7: invalid parameter
		if (source == null || source.getType() != SpenContentBase.TYPE_DRAWING) {
			SpenError.ThrowUncheckedException(7);
		}
		
		boolean rnt = ContentDrawing_copy(source);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * Sets the ratio of Content View to original pdf document. 
	 * 
	 * @param ratio the scale to user view. original document's scale is 1.0f.
	 */
	public void setRatio(float ratio) {
		// A ratio of 1.0 means the original document scale; a false native result throws.
		boolean rnt = ContentDrawing_setRatio(ratio);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * Gets the ratio of Content View to original pdf document.
	 * 
	 * @return The ratio of Content View to original pdf document. 
	 */
	public float getRatio() {
		return ContentDrawing_getRatio();
	}

	/**
	 * Gets the content file path
	 * 
	 * @return The content path.
     */
	public String getAttachedFile(){
		return ContentDrawing_getAttachedFile();
	}
	
	private native boolean ContentDrawing_init();
	private native boolean ContentDrawing_setObjectRect(RectF rect);
	private native RectF ContentDrawing_getObjectRect();
	private native boolean ContentDrawing_attachFile(String path);
	private native String ContentDrawing_getAttachedFile();
	private native boolean ContentDrawing_copy(SpenContentBase source);
	private native boolean ContentDrawing_setRatio(float ratio);
	private native float ContentDrawing_getRatio();
}
