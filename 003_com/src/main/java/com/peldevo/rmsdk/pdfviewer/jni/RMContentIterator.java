/*
 * Wraps a native content-iterator handle that walks document text one item at a time, forward with
 * next or backward with previous, and reports its current position. next, previous and
 * getCurrentLocation each run the thread check and then hand the handle to a native method. The
 * two NChars helpers build their text from repeated next or previous calls, skip runs of
 * single-whitespace items, and then collapse any remaining whitespace into single spaces.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

import android.text.TextUtils;

/**
 * Wraps a native content-iterator handle. Every call passes the handle to native code; release
 * clears it, so a second release does nothing.
 */
public class RMContentIterator
{
    private long mHandle = 0;

    /**
     * A zero handle is rejected, so every instance starts attached to a native object.
     */
    public RMContentIterator( long in_RMContentIteratorHandle) throws IllegalArgumentException
    {
        if (in_RMContentIteratorHandle == 0)
        {
            throw new IllegalArgumentException("No native object to attach to!");
        }

        mHandle = in_RMContentIteratorHandle;
    }

    public void release()
    {
        RMSDK_JNI.checkThread();
        if ( mHandle != 0 ) {
            releaseNative( mHandle );
            mHandle = 0;
        }
    }

    /**
     * The NChars helpers treat a null or empty return as the end of content.
     */
    public String next(int flags)
    {
        RMSDK_JNI.checkThread();
        return nextNative( mHandle, flags );
    }

    /**
     * n_chars counts appended items, not characters, and an item may be longer than one character.
     * For example, with items "a", " ", " ", "b" and n_chars 3, the method appends "a", then " ",
     * skips the second " ", appends "b", and returns "a b".
     */
    public String getNextNCharsAndCollapseWhitespace(int n_chars)
    {
        RMLog.d( "[DLReader]", "Entered RMContentIterator.getNextNChars" );
        int cntr = 0;
        StringBuilder strb = new StringBuilder();
        String current = next(RMContentIteratorFlags.NONE);
        // Because previous starts equal to the first item, a leading whitespace item makes the
        // loop skip the whole leading whitespace run. A start of " ", "x" therefore yields "x".
        String previous = current;

        while ( cntr < n_chars ) {
            // matches needs the whole item to be exactly one whitespace character. Longer items
            // that contain spaces are not skipped here; the replaceAll at the end collapses them.
            if (previous != null && previous.matches( "\\s" )) // After a whitespace char...
            {
                // ...skip any further whitespace
                while ( current != null && current.matches( "\\s" ) ) {
                    current = next(RMContentIteratorFlags.NONE);
                }
            }

            // isEmpty covers both null and "", so the loop can stop early and return fewer than
            // n_chars items.
            if ( TextUtils.isEmpty( current ) ) {
                break;
            }

            strb.append( current );
            previous = current;
            cntr++;

            current = next(RMContentIteratorFlags.NONE);
        }

        RMLog.d( "[DLReader]", "Leaving RMContentIterator.getNextNChars" );

        String nextNChars = strb.toString().replaceAll("\\s+", " ");   // collapse whitespace
        return  nextNChars;
    }

    public String previous(int flags)
    {
        RMSDK_JNI.checkThread();
        return previousNative( mHandle, flags );
    }

    /**
     * Same walk as the forward version, run backward. Here previous starts as null, so the item
     * just before the position is kept even if it is whitespace; the regex at the end strips that
     * leading space instead. For example, reading back "b", " ", "a" with n_chars 3 gives "a b".
     */
    public String getPreviousNCharsAndCollapseWhitespace(int n_chars)
    {
        RMLog.d( "[DLReader]", "Entered RMContentIterator.getPreviousNChars" );
        int cntr = 0;
        StringBuilder strb = new StringBuilder();
        String current = previous(RMContentIteratorFlags.NONE);
        String previous = null;

        while ( cntr < n_chars ) {
            if ( previous != null && previous.matches( "\\s" ) ) 	// After a whitespace char...
            {
                // ...skip any further whitespace
                while ( current != null && current.matches( "\\s" ) ) {
                    current = previous(RMContentIteratorFlags.NONE);
                }
            }

            if ( TextUtils.isEmpty( current ) ) {
                break;
            }

            // Inserting at the front keeps the result in document order even though the items
            // arrive in reverse.
            strb.insert( 0, current );
            previous = current;
            cntr++;

            current = previous(RMContentIteratorFlags.NONE);
        }

        RMLog.d( "[DLReader]", "Leaving RMContentIterator.getPreviousNChars" );

        // collapse whitespace and strip a leading space
        String prevNChars = strb.toString().replaceAll("\\s+", " ").replaceAll("^\\s", "");
        return  prevNChars;
    }

    public RMLocation getCurrentLocation()
    {
        RMSDK_JNI.checkThread();
        return getCurrentLocationNative( mHandle );
    }

    // native code stuff

    private native void releaseNative( long in_RMContentIteratorHandle);
    private native String nextNative( long in_RMContentIteratorHandle, int in_flags );
    private native String previousNative( long in_RMContentIteratorHandle, int in_flags );
    private native RMLocation getCurrentLocationNative( long in_RMContentIteratorHandle);
}
