/*
 * Pairs a caller-supplied bitmap with a page tag and an orientation. The constructors accept only
 * a non-null bitmap in ARGB_8888 format and throw IOException otherwise.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

import android.graphics.Bitmap;

import java.io.IOException;

public class RMSurface
{
    private Bitmap m_bitmapSurface;

    /**
     * Four bytes per pixel matches the ARGB_8888 format the constructor requires.
     */
    public static final int BYTES_PER_PIXEL = 4;
    public String m_pageTagID = "";
    public int m_orientation = 0;

    public RMSurface(Bitmap bm) throws IOException
    {
        // Uses an empty tag and orientation 0.
        this(bm, "", 0);
    }

    public RMSurface(Bitmap bm, String pageTagID, int orientation) throws IOException
    {
        if (bm != null)
        {
            // A null pageTagID throws NullPointerException here.
            m_pageTagID = new String(pageTagID);
            m_orientation = orientation;
            m_bitmapSurface = bm;

            // Enum compareTo compares ordinals, so any result other than zero means the config is
            // not ARGB_8888.
            if (m_bitmapSurface.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0)
            {
                throw new IOException("Incompatible bitmap format when constructing RMSurface");
            }
        }
        else
        {
            throw new IOException("No bitmap available when constructing RMSurface");
        }
    }

    public Bitmap getBitmap()
    {
        return m_bitmapSurface;
    }
}
