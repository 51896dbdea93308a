package com.samsung.android.sdk.camera.filter;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Range;

import com.samsung.android.sdk.camera.impl.filter.CameraFilterContextImpl;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public abstract class SCameraFilter {
    private SCameraFilterInfo mFilterInfo = null;

    protected static class FilterParameterInfo {
        public final String mParameterName;
        public final Range<Integer> mParameterRange;
        public final Integer mParameterDefault;

        /**
         * Instantiates a new SCamera filter parameter info.
         *
         * @param name         the name
         * @param range        the range
         * @param defaultValue the default value
         */
        public FilterParameterInfo(String name, Range<Integer> range, Integer defaultValue) {
            mParameterName = name;
            mParameterRange = range;
            mParameterDefault = defaultValue;
        }
    }

    /**
     * setParameter and getParameter reject any key not listed here, so an empty list rejects every
     * key.
     */
    protected ArrayList<FilterParameterInfo> mFilterParameterInfoList = new ArrayList();
    /**
     * Holds only values stored through setParameter. A declared key that was never set has no
     * entry here.
     */
    protected Hashtable<String, Number> mFilterParameterMap = new Hashtable();
    protected CameraFilterContextImpl mFilterContext = null;

    /**
     * Instantiates a new SCamera filter.
     *
     * @param filterInfo the filter info
     */
    protected SCameraFilter(SCameraFilterInfo filterInfo) {
        this.mFilterInfo = filterInfo;
    }

    /**
     * Gets filter information
     *
     * @return the information
     * @see #getInfo
     */
    public SCameraFilterInfo getInfo() {
        return mFilterInfo;
    }

    /**
     * Sets filter parameter
     *
     * @param key   paramter name
     * @param value value
     * @see #setParameter
     */
    public void setParameter(String key, Number value) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
        // Only Integer is accepted. A Long, Short or Double is rejected even when its value lies
        // inside the range.
        if ((value instanceof Integer)) {
            boolean findkey = false;
            if (mFilterParameterInfoList.size() > 0) {
                for (FilterParameterInfo info : mFilterParameterInfoList) {
                    if (info.mParameterName.equals(key)) {
                        findkey = true;
                        // Range.contains includes both bounds, so the lower and upper ends are
                        // valid values. The first entry whose name matches decides.
                        if (info.mParameterRange.contains(value.intValue())) {
                            mFilterParameterMap.put(key, value);
                        } else {
                            throw new IllegalArgumentException("invalid range of value ");
                        }
                        break;
                    }
                }
                if (!findkey) {
                    throw new IllegalArgumentException("invalid key");
                }
            } else {
                throw new IllegalArgumentException("invalid key");
            }
        } else {
            throw new IllegalArgumentException("invalid data type of value ");
        }
    }

    /**
     * Gets filter parameter
     *
     * @param key paramter name
     * @return the parameter
     * @see #getParameter
     */
    public Number getParameter(String key) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        if (mFilterParameterInfoList.size() > 0) {
            for (FilterParameterInfo info : mFilterParameterInfoList) {
                if (info.mParameterName.equals(key)) {
                    // Returns null for a declared key that has not been set yet.
                    return mFilterParameterMap.get(key);
                }
            }
        }
        throw new IllegalArgumentException("invalid key");
    }

    /**
     * Gets list of filter parameter
     *
     * @return the list of parameters
     * @see #getParameters
     */
    public String getParameters() {
        if (mFilterParameterMap.size() > 0) {
            StringBuilder builder = new StringBuilder();
            Iterator<Map.Entry<String, Number>> itr =
                    mFilterParameterMap.entrySet().iterator();
            boolean hasNext = itr.hasNext();
            while (hasNext) {
                Map.Entry<String, Number> entry = itr.next();
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue().toString());
                hasNext = itr.hasNext();
                if (hasNext) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Process image synchronous
     *
     * @param data the data
     * @return the Bitmap
     * @see #processImage
     */
    public synchronized Bitmap processImage(Bitmap data) {
        // The current parameters are pushed to the context on every call, so values changed with
        // setParameter apply to the next call. Because the method is synchronized, the setFilter
        // step and the processing step of one call do not interleave with another call on the same
        // filter. Returns null when no context is set.
        if (mFilterContext != null) {
            mFilterContext.setFilter(mFilterInfo, getParameters());
            return this.mFilterContext.processImage(data);
        }
        return null;
    }

    /**
     * Process image synchronous
     *
     * @param inputFileName  input file name
     * @param outputFileName output file name
     * @see #processImage
     */
    public synchronized void processImage(String inputFileName, String outputFileName) {
        // Does nothing when no context is set.
        if (mFilterContext != null) {
            mFilterContext.setFilter(mFilterInfo, getParameters());
            this.mFilterContext.processImage(inputFileName, outputFileName);
        }
    }

    /**
     * Process image synchronous
     *
     * @param data the image
     * @return the processed image
     * @see #processImage
     */
    public synchronized Image processImage(Image data) {
        // Same order as the Bitmap variant: the parameters are set first, then the image is
        // processed. Returns null without a context.
        if (mFilterContext != null) {
            mFilterContext.setFilter(mFilterInfo, getParameters());
            return this.mFilterContext.processImage(data);
        }
        return null;
    }

    @Override
    protected void finalize() {
        mFilterParameterMap.clear();
        mFilterParameterInfoList.clear();
    }
}
