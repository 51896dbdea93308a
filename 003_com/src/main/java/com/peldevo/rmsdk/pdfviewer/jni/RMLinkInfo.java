/*
 * Describes one link: a type code, a target string and the rectangles covering the link on the
 * page. The constructor fills all three and the getters return them unchanged.
 */
package com.peldevo.rmsdk.pdfviewer.jni;

import android.graphics.RectF;

public class RMLinkInfo {
    private static final String TAG = "DL Reader [RMLinkInfo] ";

    public interface RMLinkInfoTypes {
        public static final int INTERNAL = 1;
        public static final int URI      = 2;
    }

    /**
     * The constructor always overwrites this; callers compare it against the RMLinkInfoTypes
     * constants.
     */
    private int type = 0;
    private String data = null;
    private RectF[] rects = null;

    public RMLinkInfo(int in_type, String in_data, RectF[] in_rects)
    {
        type = in_type;
        data = in_data;
        rects = in_rects;
    }

    public int getType() {
        return type;
    }

    public String getData() 
    {
        return data;
    }
    
    public RectF[] getRects() 
    {
        return rects; // warning, internal array, not a copy
    }

}
