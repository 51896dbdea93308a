/*
 * Describes a filter by its package name, name and type, and bases identity on exactly those three
 * values. Both equals and hashCode combine the same three fields, so two descriptors with equal
 * values act as the same map key even if their contexts or subclasses differ. Subclasses supply
 * the thumbnail image.
 */
package com.samsung.android.sdk.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * SCameraFilterInfo class holds the package name, name and type of a filter.
 */
public abstract class SCameraFilterInfo {

    /**
     * Type codes stored in filterType; FILTER_TYPE_NONE is the field's initial value until the
     * constructor assigns the passed type.
     */
    public static final int FILTER_TYPE_NONE = 0;
    public static final int FILTER_TYPE_EFFECT = 1;
    public static final int FILTER_TYPE_FACE_AR = 2;
    public static final int FILTER_TYPE_AR_EMOJI = 3;

    /**
     * Kept for subclasses and plays no part in equality or hashing.
     */
    protected Context mContext = null;
    private String packageName = "";
    private String filterName = "";
    private int filterType = SCameraFilterInfo.FILTER_TYPE_NONE;

    /**
     * filter 정보 생성
     *
     * @param context application context
     * @param packageName application package name
     * @param name filter name
     * @param type filter type
     */
    protected SCameraFilterInfo(Context context,
                                String packageName,
                                String name,
                                int type) {
        mContext = context;
        this.packageName = packageName;
        this.filterName = name;
        this.filterType = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return filterName;
    }

    public int getType() {
        return filterType;
    }

    public abstract Bitmap getThumbnailImage();

    @Override
    public int hashCode() {
        // Combines name, type and package with the usual multiplier of 31; a null string adds 0,
        // matching how equals treats two null fields as equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((filterName == null) ? 0 : filterName.hashCode());
        result = prime * result + filterType;
        result = prime * result + ((packageName == null) ? 0 : packageName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than comparing classes, so instances of different subclasses can
        // be equal.
        if (!(obj instanceof SCameraFilterInfo))
            return false;
        SCameraFilterInfo other = (SCameraFilterInfo) obj;
        if (filterName == null) {
            if (other.filterName != null)
                return false;
        } else if (!filterName.equals(other.filterName))
            return false;
        if (filterType != other.filterType)
            return false;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        return true;
    }
}
