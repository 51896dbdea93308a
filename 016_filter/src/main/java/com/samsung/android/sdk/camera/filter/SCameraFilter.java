package com.samsung.android.sdk.camera.filter;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Range;

import com.samsung.android.sdk.camera.impl.filter.CameraFilterContextImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Super class of Camera Filter.
 */
public abstract class SCameraFilter {
    /**
     * Set once by the constructor and passed to the filter context before every processImage call.
     */
    private SCameraFilterInfo mFilterInfo = null;
    /**
     * Holds only Integer values that passed the range check in setParameter. Hashtable rejects
     * null keys and values.
     */
    protected Hashtable<String, Number> mFilterParameterMap = new Hashtable<>();

    /**
     * One declared parameter. Its range is inclusive at both ends, as android.util.Range.contains
     * is.
     */
    protected static class FilterParameterInfo {
        public final String mParameterName;
        public final Range<Integer> mParameterRange;
        public final Integer mParameterDefault;

        public FilterParameterInfo(String name, Range<Integer> range, Integer defaultValue) {
            mParameterName = name;
            mParameterRange = range;
            mParameterDefault = defaultValue;
        }
    }

    /**
     * Subclasses fill this list. While it is empty, setParameter and getParameter reject every
     * key.
     */
    protected ArrayList<FilterParameterInfo> mFilterParameterInfoList = new ArrayList<>();
    /**
     * While this is null, the processImage methods do no work.
     */
    protected CameraFilterContextImpl mFilterContext = null;

    protected SCameraFilter(SCameraFilterInfo filterInfo) {
        mFilterInfo = filterInfo;
    }

    /**
     * Returns information of this filter.
     *
     * @return SCameraFilterInfo corresponding to this filter
     */
    public SCameraFilterInfo getInfo() {
        return mFilterInfo;
    }

    /**
     * Sets parameter as key and value pair after initiation of the SCameraFilter.
     *
     * @param key name of the parameter
     * @param value a value of the parameter
     * @throws NullPointerException when either key or value is {@code null}
     * @throws IllegalArgumentException when the key is unknown, the value is not an
     *         {@code Integer} or the value is out of the parameter's range
     */
    public void setParameter(String key, Number value) {
        // The null checks run before the type check, so a null gives NullPointerException, not
        // IllegalArgumentException.
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }

        // Only Integer is accepted. A Long 5 or a Double 5.0 is still rejected.
        if (value instanceof Integer) {
            if (mFilterParameterInfoList.size() > 0) {
                boolean findkey = false;
                for (FilterParameterInfo info : mFilterParameterInfoList) {
                    // The first entry with a matching name decides. Later entries with the same
                    // name are never reached.
                    if (info.mParameterName.equals(key)) {
                        findkey = true;
                        // For a range of 0 to 255, both 0 and 255 are stored and 256 throws. A
                        // rejected value leaves any earlier stored value in place.
                        if (info.mParameterRange.contains((Integer) value)) {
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
     * Returns names of parameter of this filter
     *
     * @return List of parameter names
     */
    public List<String> getAvailableParameters() {
        // A new list is built on each call, in declaration order, and callers cannot modify it.
        List<String> availableKeyList = new ArrayList<>();

        for (FilterParameterInfo info : mFilterParameterInfoList) {
            availableKeyList.add(info.mParameterName);
        }

        return Collections.unmodifiableList(availableKeyList);
    }

    /**
     * Returns value of the parameter
     *
     * @param key name of the parameter
     * @return parameter value
     */
    public Number getParameter(String key) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }

        if (mFilterParameterInfoList.size() > 0) {
            for (FilterParameterInfo info : mFilterParameterInfoList) {
                if (info.mParameterName.equals(key)) {
                    // A declared key that was never set returns null. The declared default is not
                    // substituted.
                    return mFilterParameterMap.get(key);
                }
            }
        }

        throw new IllegalArgumentException("invalid key");
    }

    /**
     * Returns a parameter string of this filter.
     * The returned string is a comma separated list of "key=value" pairs.
     *
     * @return parameter string of this filter, or null when no parameter is set
     */
    public String getParameters() {
        // An empty map yields null, not an empty string. Pair order follows Hashtable iteration,
        // not insertion, so "a=1,b=2" may come out as "b=2,a=1".
        if (mFilterParameterMap.size() > 0) {
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, Number>> entrySet = mFilterParameterMap.entrySet();
            Iterator<Map.Entry<String, Number>> itr =  entrySet.iterator();
            boolean hasNext = itr.hasNext();
            while (hasNext) {
                Map.Entry<String, Number> entry = itr.next();
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue().toString());
                hasNext = itr.hasNext();
                // The comma goes only between pairs, so the result has no trailing comma.
                if (hasNext) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

        return null;
    }

    /**
     * Apply the filter to an image. The filter is applied to black box
     * implementation in the lower layer and renders the image. Filtered images
     * are returned as a Bitmap.
     *
     * @param data A bitmap to be applied this filter.
     * @return The rendered filtered bitmap, or null when no filter context is set.
     */

    public synchronized Bitmap processImage(Bitmap data) {
        if (mFilterContext != null) {
            // The current parameters are pushed before every call. Synchronization keeps each
            // setFilter and process pair together for this instance.
            mFilterContext.setFilter(mFilterInfo, getParameters());
            return mFilterContext.processImage(data);
        } else {
            return null;
        }
    }

    /**
     * Apply the filter to an image. The filter is applied to black box implementation in the lower layer and
     * renders the image.
     * Filtered image would be saved in outputFileName.
     * @param inputFileName Given file path of the image data to be applied this filter.
     * @param outputFileName output path of the filtered image data.
     */
    public synchronized void processImage(String inputFileName, String outputFileName) {
        // Without a context, this returns silently and no output file is written.
        if (mFilterContext != null) {
            mFilterContext.setFilter(mFilterInfo, getParameters());
            mFilterContext.processImage(inputFileName, outputFileName);
        }
    }

    /**
     * Applies the filter to an image. The filter is applied to black box
     * implementation in the lower layer and renders the image. Filtered image
     * are returned as an Image.
     *
     * @param data An image to be applied this filter.
     * @return The rendered filtered Image, or null when no filter context is set.
     */
    public synchronized Image processImage(Image data) {
        if (mFilterContext != null) {
            mFilterContext.setFilter(mFilterInfo, getParameters());
            return mFilterContext.processImage(data);
        } else {
            return null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // The finally block makes super.finalize run even if clearing throws.
        try {
            mFilterParameterMap.clear();
            mFilterParameterInfoList.clear();
        } finally {
            super.finalize();
        }
    }
}
