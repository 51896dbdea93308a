package com.samsung.android.sdk.composer.document;

import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.document.SpenAlreadyClosedException;
import com.samsung.android.sdk.pen.util.SpenError;

import java.util.ArrayList;

/**
 * Const values for SpenContent...
 */
public class SpenContentBase {
	
	 /** The unknow type value. */
    public static final int TYPE_NONE = 0;
	 /** The text type value. */
    public static final int TYPE_TEXT =  1;
	 /** The image type value. */
    public static final int TYPE_IMAGE = 2;
	 /** The handwriting type value. */
    public static final int TYPE_HANDWRITING = 3;
	 /** The drawing type value. */
    public static final int TYPE_DRAWING = 4;
	 /** The link card type value. */
    public static final int TYPE_WEB = 5;
	 /** The map type value. */
    public static final int TYPE_MAP = 6;
	 /** The voice type value. */
    public static final int TYPE_VOICE = 7;
	 /** The pdf type value. */
    public static final int TYPE_PDF = 8;
    
	 /** The unknow task type value. */
    public static final int TASK_NONE = 0;
	 /** The todo task value. */
    public static final int TASK_TODO = 1;
	 /** The done task value. */
    public static final int TASK_DONE = 2;
	 /** The bullet task value. */
    public static final int TASK_BULLET = 3;
    /** The number task value. */
     public static final int TASK_NUMBER = 4;

	/** The unknow task state value. */
	public static final int STATE_NONE = 0; // state of todo, done : None
	public static final int STATE_INIT = 1; // state of todo, done : init
	public static final int STATE_READY = 2; // state of todo, done : ready
	public static final int STATE_RUNNING = 3; // state of todo, done : running
	public static final int STATE_DONE = 4; // state of todo, done : done
	public static final int STATE_FAIL = 5; // state of todo, done : fail
	public static final int STATE_EXCEPTION = 6; // state of todo, done : exception
	public static final int STATE_CANCELED = 7; // state of todo, done : canceled

	private final int mType;
	/**
	 * Set to -1 in the constructor and in finalize; equals compares only this value.
	 */
	private int mHandle;
	
    @Override
    protected void finalize() throws Throwable {
    	try {
    		// Native cleanup runs first. The finally block ensures super.finalize still runs if
    		// the native call throws.
    		ContentBase_finalize();
    	} finally {
    		super.finalize();
    	}
    	mHandle = -1;
    }
    
    /**
     * Instantiates a new spen content.
     *
     * @param type the content type
     */
    protected SpenContentBase(int type) {
        mType = type;
        mHandle = -1;
    }
    
	/**
	 * Code 19 becomes the more specific SpenAlreadyClosedException naming this instance; every
	 * other code goes to SpenError's generic mapping.
	 */
	private void throwUncheckedException(int errno) {
		// 19: the content is already closed
		if (errno == 19) {
			throw new SpenAlreadyClosedException("SpenContentBase(" + this + ") is already closed");
		}
		SpenError.ThrowUncheckedException(errno);
	}
	
	/**
	 * Gets the content type
	 * 
	 * @return The content type
     */
    public int getType() {
        // Reads the type from the native side rather than returning mType.
        return ContentBase_getType();
    }
	
	/**
	 * Sets the thumbnail path
	 * 
	 * @param path The thundnail path
     */
	public void setThumbnailPath(String path) {
		boolean rnt = ContentBase_setThumbnailPath(path);
		if (!rnt) {
			// SpenError.getError must be read straight after the failed native call, before any
			// other native call can replace the code.
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * Gets the thumbnail path
	 * 
	 * @return The thundnail path
     */
	public String getThumbnailPath() {
		return ContentBase_getThumbnailPath();
	}
	
	/**
	 * Set Task ID
	 * 
	 * @param id TaskId ( 0 : None )
     */
	public void setTaskId(int id) {
		boolean rnt = ContentBase_setTaskId(id);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * Get Task ID
	 * 
	 * @return TaskId ( 0 : None )
     */
	public int getTaskId() {
		return ContentBase_getTaskId();
	}

	/**
	 * Set Task Line Number
	 * 
	 * @param number The Task Child Number (0 : parents task)
     */
	public void setTaskNumber(int number) {
		boolean rnt = ContentBase_setTaskNumber(number);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}

	/**
	 * Get Task Line Number
	 * 
	 * @return The Task Child Number (0 : parents task)
     */
	public int getTaskNumber() {
		return ContentBase_getTaskNumber();
	}
	
	/**
	 * Sets the paragraph style
	 * 
	 * @param style The paragraph style
     */
	public void setTaskStyle(int style) {
		boolean rnt = ContentBase_setTaskStyle(style);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * Gets the paragraph style
	 * 
	 * @return The paragraph style
     */
	public int getTaskStyle() {
		return ContentBase_getTaskStyle();
	}

	/**
	 * Sets the Task State ( TODO, DONE )
	 *
	 * @param state The state
     */
	public void setState(int state) {
		boolean rnt = ContentBase_setState(state);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}

	/**
	 * Get The Task State ( TODO, DONE )
	 *
	 * @return The state
     */
	public int getState() {
		return ContentBase_getState();
	}

	/**
	 * Sets the text data
	 * 
	 * @param text The text
     */
	public void setText(String text) {
		boolean rnt = ContentBase_setText(text);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	
	/**
	 * Gets the text data
	 * 
	 * @return The text
     */
	public String getText() {
		return ContentBase_getText();
	}

	/**
	 * Set the height of this content
	 *
	 * @param height The height
     */
	public void setItemHeight(int height) {
		boolean rnt = ContentBase_setItemHeight(height);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}

	/**
	 * Get the height of this content
	 *
	 * @return The height
     */
	public int getItemHeight() {
		return ContentBase_getItemHeight();
	}

	/**
	 * @exclude
     */
	@Override
	public boolean equals(Object o) {
		// Two contents are equal when their handles match; type, text and spans are not compared.
		if (o instanceof SpenContentBase && mHandle == ((SpenContentBase)o).mHandle) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing here; subclasses such as the drawing content override it with a type-checked
	 * native copy.
	 */
	public void copy(SpenContentBase source) {
	}

	/**
	 * Sets the text style information (ArrayList<SpenTextSpan>) of the content.
	 * @param spanList The text style information (ArrayList<SpenTextSpan>)
	 * @see com.samsung.android.sdk.composer.document.textspan.SpenTextSpan
     */
	public void setSpan(ArrayList<SpenTextSpan> spanList) {
		boolean rnt = ContentBase_setSpan(spanList);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}

	/**
	 * Gets the text style information (ArrayList<SpenTextSpan>) of the content.
	 * @return The text style information (ArrayList<SpenTextSpan>)
	 * @see com.samsung.android.sdk.composer.document.textspan.SpenTextSpan
     */
	public ArrayList<SpenTextSpan> getSpan() {
		return ContentBase_getSpan();
	}

	/**
	 * Gets the text style information of the text section.
	 * @param[in] startIndex Start index of the current text section.
	 * @param[in] endIndex End index of the current text section.
	 * @return  The text style information (ArrayList<SpenTextSpan>). <p>
	 *          The text style information in the desired section. If the start index and end index are the same, the function returns text style information at the desired index.
	 * @see com.samsung.android.sdk.composer.document.textspan.SpenTextSpan
     */
	public ArrayList<SpenTextSpan> findSpan(int startIndex, int endIndex) {
		return ContentBase_findSpan(startIndex, endIndex);
	}

	/**
	 * Remove the matched SpenTextSpan in data.
	 * @param span The text style information (SpenTextSpan)
	 * @see com.samsung.android.sdk.composer.document.textspan.SpenTextSpan
     */
	public void removeSpan(SpenTextSpan span) {
		boolean rnt = ContentBase_removeSpan(span);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}

	/**
	 * Append the SpenTextSpan in data.
	 * @param span The text style information (SpenTextSpan)
	 * @see com.samsung.android.sdk.composer.document.textspan.SpenTextSpan
     */
	public void appendSpan(SpenTextSpan span) {
		boolean rnt = ContentBase_appendSpan(span);
		if (!rnt) {
			throwUncheckedException(SpenError.getError());
		}
	}
	/**
	 * Verifies whether or not the content has been modified.
	 * 
	 * <p>
	 * It is used when you display changed contents or refresh information items based on whether or not the contents have been updated.
	 * </p> 
	 * 
	 * @return True when the content has modified, false when the content has not modified.
	 */
	public boolean isChanged() {
		// The flag stays set until clearChangedFlag is called.
		return ContentBase_isChanged();
	}
	
	/**
	 * Clears the flag indicating that the content has been modified.
	 * <p>
	 * It is used after you display the modified contents.
	 * </p>
     */
	public void clearChangedFlag() {
		ContentBase_clearChangedFlag();
	}

	/**
	 * Gets the length of this content.
	 * @return the current length
     */
	public int getLength() {
		return ContentBase_getLength();
	}

    private native void ContentBase_finalize();
	private native int ContentBase_getType();
	private native boolean ContentBase_setThumbnailPath(String path);
	private native String ContentBase_getThumbnailPath();
	private native boolean ContentBase_setTaskId(int id);
	private native int ContentBase_getTaskId();
	private native boolean ContentBase_setTaskStyle(int style);
	private native int ContentBase_getTaskStyle();
	private native boolean ContentBase_setText(String text);
	private native String ContentBase_getText();
	private native boolean ContentBase_setItemHeight(int height);
	private native int ContentBase_getItemHeight();
	private native boolean ContentBase_setState(int state);
	private native int ContentBase_getState();
	private native boolean ContentBase_setTaskNumber(int number);
	private native int ContentBase_getTaskNumber();
	private native int ContentBase_getLength();
	private native boolean ContentBase_isChanged();
	private native void ContentBase_clearChangedFlag();
	private native boolean ContentBase_setSpan(ArrayList<SpenTextSpan> span);
	private native ArrayList<SpenTextSpan> ContentBase_getSpan();
	private native ArrayList<SpenTextSpan> ContentBase_findSpan(int startIndex, int endIndex);
	private native boolean ContentBase_removeSpan(SpenTextSpan span);
	private native boolean ContentBase_appendSpan(SpenTextSpan span);
}
