package com.samsung.android.sdk.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Contains information of each filters
 */
public abstract class SCameraFilterInfo {
    /**
     * Filter without a specific type
     */
    public static final int FILTER_TYPE_NONE = 0;

    /**
     * Effect filter
     */
    public static final int FILTER_TYPE_EFFECT = 1;

    /**
     * Face AR filter
     */
    public static final int FILTER_TYPE_FACE_AR = 2;


    /**
     * The constructor overwrites this with whatever it is given, including null.
     */
    private String mPackageName = "";
    private String mFilterName = "";
    /**
     * Stored as passed. The constructor does not check it against the FILTER_TYPE constants.
     */
    private int mFilterType;
    /**
     * Kept for subclasses, for example to load the thumbnail.
     */
    protected Context mContext;

    /**
     * No argument is validated. Each value is stored unchanged and returned by its getter.
     */
    protected SCameraFilterInfo(Context context, String packageName, String filterName, int filterType) {
        mContext = context;
        mPackageName = packageName;
        mFilterName = filterName;
        mFilterType = filterType;
    }

    /**
     * Returns package name of this filter
     *
     * @return package name of this filter
     */
    public String getPackageName() { return mPackageName; }

    /**
     * Returns name of this filter
     *
     * @return name of this filter
     */
    public String getName() { return mFilterName; }

    /**
     * Returns filter type
     *
     * @return type of filter. shall be one of {@link #FILTER_TYPE_NONE},
     *         {@link #FILTER_TYPE_EFFECT} and {@link #FILTER_TYPE_FACE_AR}
     */
    public int getType() { return mFilterType; }

    /**
     * Returns a thumbnailImage associated with this filter
     *
     * @return a thumbnailImage representing this filter
     */
    public abstract Bitmap getThumbnailImage();

}
