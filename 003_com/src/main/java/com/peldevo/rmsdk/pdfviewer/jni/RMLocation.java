/*
 * Wraps a native location handle. Page position and bookmark are fetched from native code on first
 * request and cached, so later calls, including calls after release, return the cached value.
 * compareTo orders two locations through native code, and release frees the native object and
 * zeroes the handle.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

public class RMLocation implements Comparable<RMLocation>
{
    private static final String TAG = "DL Reader [RMLocation] ";
    private long mHandle = 0;
    /**
     * -1 marks "not fetched yet". If the native call itself returns -1, it is fetched again on
     * every call.
     */
    private double mPagePosition = -1;
    private String mBookmark = null;

    public RMLocation(long in_RMLocationHandle) throws Exception 
    {
        if (in_RMLocationHandle == 0)
        {
            throw new Exception("No native object to attach to!");
        }

        mHandle = in_RMLocationHandle;
    }

    public double getPagePosition()
    {
        // After release the handle is zero, so this returns the cached value, or -1 if it was
        // never fetched.
        if ( mHandle != 0 && mPagePosition == -1 )
        {
            RMSDK_JNI.checkThread();
            mPagePosition = getPagePositionNative( mHandle );
        }

        return mPagePosition;
    }

    public String getBookmark()
    {
        if ( mHandle != 0 && mBookmark == null )
        {
            RMSDK_JNI.checkThread();
            mBookmark = getBookmarkNative( mHandle );
        }

        return mBookmark;
    }

    @Override
    public int compareTo(RMLocation rhs) throws AssertionFailedError
    {
        // -2 stays only when either handle is zero, which makes the assertion below throw
        // AssertionFailedError instead of returning a result.
        int rtn = -2;

        if ( mHandle != 0 && rhs.getHandle() != 0 )
        {
            RMSDK_JNI.checkThread();
            rtn = compareNative( mHandle, rhs.getHandle() );
        }

        // Any native result other than -1, 0 or 1 also throws here.
        Assert.assertTrue( rtn == -1 || rtn == 0 || rtn == 1 );
        return rtn;
    }

    public long getHandle()
    {
        return mHandle;
    }

    public void release()
    {
        RMLog.d( TAG, "RMLocation.release() called!" );
        RMSDK_JNI.checkThread();

        if ( mHandle != 0 ) {
            releaseNative( mHandle );
        }

        // Zeroing the handle even when it was already zero makes repeated release calls harmless.
        mHandle = 0;
    }

    // native code stuff

    private native double getPagePositionNative( long in_RMLocationHandle );
    private native String getBookmarkNative( long in_RMLocationHandle );

    private native int compareNative( long in_RMLocationHandle, long in_rhs_RMLocationHandle );
    
    private native void releaseNative( long in_RMLocationHandle );
}
