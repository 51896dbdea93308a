/*
 * Wraps a native table-of-contents node. The constructor fetches the title and location right away
 * and caches them, so they stay readable after release. Child nodes and the child count are asked
 * of native code on each call, and release frees the handle and zeroes it.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

public class RMTocItem
{
	private long handle = 0;
    private String title = null;
    private String location = null;

	public RMTocItem(long handle) throws Exception
	{
        if (handle == 0)
        {
            throw new Exception("No native object to attach to!");
        }

		this.handle = handle;

        // Calling the getters here caches both strings while the handle is still valid.
        getTitle();
        getLocation();
	}
	
	public String getLocation()
	{
        // The value is fetched only while the handle is live and nothing is cached. A native null
        // leaves room for setLocation to fill it.
        if (handle != 0 && location == null)
        {
            location = getLocationNative(handle);
        }

		return location;
	}

    public void setLocation(String location)
    {
        // Only fills a missing value. A cached or native-supplied location is never overwritten,
        // and null is ignored.
        if ( this.location == null && location != null )
        {
            this.location = location;
        }
    }
	
	public String getTitle()
	{
        if (handle != 0 && title == null)
        {
            title = getTitleNative(handle);
        }

		return title;
	}

    public void setTitle(String title)
    {
        // Same rule as setLocation: it only replaces a null title.
        if ( this.title == null && title != null )
        {
            this.title = title;
        }
    }
	
	/**
	 * Returns null after release, without calling native code.
	 */
	public RMTocItem getChild(int index)
	{
        RMTocItem temp = null;

        if (handle != 0)
        {
            temp = getChildNative(handle, index);
        }
        return temp;
	}
	
	/**
	 * Returns 0 after release, so loops that use it as the bound make no getChild calls.
	 */
	public int getChildCount()
	{
        int childCount = 0;

        if(handle != 0)
        {
            childCount = getChildCountNative(handle);
        }

		return childCount;
	}

	public void release()
	{
        if(handle != 0)
        {
            releaseNative(handle);
        }

		// Zeroing the handle makes the other methods return cached values, null or 0 instead of
		// touching freed native memory.
		handle = 0;
	}

	// native code stuff

    private native String getLocationNative(long handle);
    private native String getTitleNative(long handle);
    private native RMTocItem getChildNative(long handle, int index);
    private native int getChildCountNative(long handle);
    private native void releaseNative( long handle );
}
