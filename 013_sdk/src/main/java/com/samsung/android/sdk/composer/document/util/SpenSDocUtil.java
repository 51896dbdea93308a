/*
 * Wraps a native document-editing object identified by the handle in mHandle. The constructor
 * creates that object, setDocument binds it to a document, and the insert, remove, style and split
 * calls each forward their arguments with the handle to a matching native method and return its
 * boolean. close, or finalization if close was never called, releases the native object and zeroes
 * the handle. It also carries its own copy of the engineer-build path masking used by LogUtil.
 */
package com.samsung.android.sdk.composer.document.util;

import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import java.util.ArrayList;

public class SpenSDocUtil {
	
	private static final String TAG = "SpenSDocUtil";
	
    /**
     * Evaluated once at class load from the build type, so the masking choice is fixed for the
     * life of the process.
     */
    private static final boolean mIsEngineerMode = "eng".equals(Build.TYPE);
    private static final String STR_USER_MODE = "[##### User mode]";

    public static String logPath(final String path) {
        return mIsEngineerMode ? path : STR_USER_MODE;
    }
	
	/**
	 * Zero means no native object is held. Both release paths test it and reset it, so a second
	 * close or a later finalize doesn't release the same object again.
	 */
	private long mHandle = 0;
	
    public void close() {
        if (mHandle != 0) {
            Native_finalize(mHandle);
            mHandle = 0;
        }
    }

    /**
     * This is a fallback for instances that were never closed. An explicit close zeroes the
     * handle, so nothing is released twice here.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mHandle != 0) {
            Native_finalize(mHandle);
            mHandle = 0;
        }

        super.finalize();
    }
    public SpenSDocUtil() {
        mHandle = Native_init();
    }
    
    /**
     * A null document is rejected before it reaches native code.
     */
    public void setDocument(SpenSDoc sDoc) {
    	if( sDoc == null ) throw new IllegalArgumentException( "doc can not be null." );
    	Native_setDocument(mHandle, sDoc);
    }
    
    /**
     * A null list returns false without a native call. Otherwise the list and its current size are
     * passed together to the native side.
     */
    public boolean insertContents(ArrayList<SpenContentBase> rData) {
    	Log.d(TAG, "insertContents()");
    	if( rData == null ) return false;
    	
    	return Native_insertContents(mHandle, rData, rData.size());
    }
    
    public boolean insertContentUnit(ArrayList<SpenContentBase> rData) {
    	Log.d(TAG, "insertContentUnit()");
    	if( rData == null ) return false;
    	
    	return Native_insertContentUnit(mHandle, rData, rData.size());
    }
    
    /**
     * This follows the same null and size handling as insertContents, with the list forwarded
     * unchanged.
     */
    public boolean insertContentUnitNext(ArrayList<SpenContentBase> rData) {
    	Log.d(TAG, "insertContentUnitNext()");
    	if( rData == null ) return false;
    	
    	return Native_insertContentUnitNext(mHandle, rData, rData.size());
    }
    
    /**
     * This takes no content and passes only the handle to native code.
     */
    public boolean insertContentUnitEnd() {
    	Log.d(TAG, "insertContentUnitEnd()");
    	return Native_insertContentUnitEnd(mHandle);
    }
    
    /**
     * The four range values are passed to the native side unchanged, with no checks on this side;
     * the same holds for the bold, italic, underline and colour calls.
     */
    public boolean removeContents(int startIndex, int begin, int endIndex,
			int end) {
    	return Native_removeContents(mHandle, startIndex, begin, endIndex, end);
	}
    
    public boolean setTaskStyle(int style) {
    	return Native_setTaskStyle(mHandle, style);
	}
    public boolean setBold(boolean bEnable, int startIndex, int begin, int endIndex,
			int end) {
    	return Native_setBold(mHandle, bEnable, startIndex, begin, endIndex, end);
    }
    
    public boolean setItalic(boolean bEnable, int startIndex, int begin, int endIndex,
			int end) {
    	return Native_setItalic(mHandle, bEnable, startIndex, begin, endIndex, end);
    }
    
    public boolean setUnderline(boolean bEnable, int startIndex, int begin, int endIndex,
			int end) {
    	return Native_setUnderline(mHandle, bEnable, startIndex, begin, endIndex, end);
    }
    
    public boolean setTextColor(int color, int startIndex, int begin, int endIndex,
			int end) {
    	return Native_setTextColor(mHandle, color, startIndex, begin, endIndex, end);
    }
	
    /**
     * The two typeface indices are forwarded unchanged and the result is the native call's
     * boolean.
     */
    public boolean divideTextContentByEnter(int srcTypeFaceIndex, int newTypeFaceIndex) {
    	return Native_DivideTextContentByEnter(mHandle, srcTypeFaceIndex, newTypeFaceIndex);
    }
    
    
	/**
	 * Every native method except Native_init takes the handle as its first argument. Native_init's
	 * return value becomes mHandle.
	 */
	private static native long Native_init();
	private static native void Native_finalize(long handle);
	
	private static native void Native_setDocument(long handle, SpenSDoc sDoc);
	
	private static native boolean Native_insertContents(long handle, ArrayList<SpenContentBase> rData, int dataSize);
	private static native boolean Native_removeContents(long handle, int startIndex, int begin, int endIndex,
			int end);

	private static native boolean Native_setTaskStyle(long handle, int style);
	private static native boolean Native_setBold(long handle, boolean bEnable, int startIndex, int begin, int endIndex,
			int end);
	private static native boolean Native_setItalic(long handle, boolean bEnable, int startIndex, int begin, int endIndex,
			int end);
	private static native boolean Native_setUnderline(long handle, boolean bEnable, int startIndex, int begin, int endIndex,
			int end);
	private static native boolean Native_setTextColor(long handle, int color, int startIndex, int begin, int endIndex,
			int end);
    private static native boolean Native_insertContentUnit(long handle, ArrayList<SpenContentBase> rData, int dataSize);
    private static native boolean Native_insertContentUnitNext(long handle, ArrayList<SpenContentBase> rData, int dataSize);
    private static native boolean Native_insertContentUnitEnd(long handle);
	
	private static native boolean Native_DivideTextContentByEnter(long handle, int srcTypeFaceIndex, int newTypeFaceIndex);
	
}
