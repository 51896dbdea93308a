/*
 * Wraps a native range handle. Its start and end locations are returned as new RMLocation wrappers
 * built from handles the native side returns, and release frees the range and zeroes the handle.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

public class RMRange
{
    private static final String TAG = "DL Reader [RMRange] ";

    private long mHandle = 0;

    public RMRange(long in_RMRangeHandle) throws IllegalArgumentException
    {
        if (in_RMRangeHandle == 0)
        {
            throw new IllegalArgumentException("No native object to attach to!");
        }

        mHandle = in_RMRangeHandle;
    }

    public void release()
    {

        RMLog.d( TAG, "RMRange.release() called!" );
        // The handle is zeroed after the native release, so a second release skips the native
        // call.
        if ( mHandle != 0 ) {
            releaseNative( mHandle );
        }
        mHandle = 0;
    }

    public RMLocation getStartLocation() throws Exception
    {
        // A new wrapper is built on every call, with no caching. If native code returns a zero
        // handle, for example after release, the RMLocation constructor throws.
        RMLocation loc = new RMLocation( getStartLocationHandle( mHandle ) );

        return loc;
    }

    public RMLocation getEndLocation() throws Exception
    {
        RMLocation loc = new RMLocation( getEndLocationHandle( mHandle ) );

        return loc;
    }
    
    // native code stuff
    
    private native void releaseNative( long in_RMRangeHandle );
    private native long getStartLocationHandle(long in_RangeHandle);
    private native long getEndLocationHandle(long in_RangeHandle);
}
