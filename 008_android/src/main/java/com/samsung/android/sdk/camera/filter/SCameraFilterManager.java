/*
 * Abstract catalogue of filters. The four getAvailableFilters overloads list filters, optionally
 * narrowed by package name, filter type or both, and the two createFilter methods make a filter
 * from a listed SCameraFilterInfo or from a package and filter name.
 */
package com.samsung.android.sdk.camera.filter;

import android.content.Context;

import java.util.List;

/**
 * Lists the filters installed on the device and creates them. Obtained from
 * {@link com.samsung.android.sdk.camera.SCamera#getSCameraFilterManager()}.
 */
public abstract class SCameraFilterManager {
    protected final Context mContext;

    protected SCameraFilterManager(Context context) {
        this.mContext = context;
    }

    public abstract List<SCameraFilterInfo> getAvailableFilters();

    public abstract List<SCameraFilterInfo> getAvailableFilters(String packageName);

    public abstract List<SCameraFilterInfo> getAvailableFilters(int filterType);

    public abstract List<SCameraFilterInfo> getAvailableFilters(String packageName, int filterType);

    public abstract SCameraFilter createFilter(SCameraFilterInfo filterInfo);

    public abstract SCameraFilter createFilter(String packageName, String filterName);
}
