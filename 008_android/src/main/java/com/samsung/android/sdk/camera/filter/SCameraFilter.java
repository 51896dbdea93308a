package com.samsung.android.sdk.camera.filter;

import android.graphics.Bitmap;
import android.media.Image;
import android.util.Range;

import com.samsung.android.sdk.camera.impl.filter.CameraFilterContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class of a camera filter. Holds the filter parameters and
 * applies the filter to images through the filter context.
 */
public abstract class SCameraFilter {

    /**
     * One entry per parameter a subclass supports. setParameter and getParameter accept only keys
     * listed here, and setParameter accepts only values inside the listed range.
     */
    protected static class FilterParameterInfo {

        public final String mParameterName;
        public final Range<Integer> mParameterRange;
        public final Integer mParameterDefault;

        /**
         * Generates all information about one specific parameter in a filter.
         *
         * @param parameterName 파라미터의 이름
         * @param parameterRange 파라미터의 범위 최대 최소치
         * @param parameterDefault 이 파라미터 값의 디폴트 값
         *
         */
        public FilterParameterInfo(String parameterName,
                                   Range<Integer> parameterRange,
                                   Integer parameterDefault) {
            this.mParameterName = parameterName;
            this.mParameterRange = parameterRange;
            this.mParameterDefault = parameterDefault;
        }
    }

    private SCameraFilterInfo filterInfo = null;
    /**
     * Holds only values stored through setParameter. A listed key that has never been set has no
     * entry here.
     */
    protected Hashtable<String, Number> mFilterParameterMap =
            new Hashtable<String, Number>();
    /**
     * Subclasses fill this list. While it is empty, every key is rejected.
     */
    protected ArrayList<FilterParameterInfo> mFilterParameterInfoList =
            new ArrayList<FilterParameterInfo>();
    protected CameraFilterContext mFilterContext = null;

    /**
     * filter를 생성한다.
     *
     * @param info filter information
     */
    protected SCameraFilter(SCameraFilterInfo info) {
        this.filterInfo = info;
    }

    public SCameraFilterInfo getInfo() {
        return filterInfo;
    }

    /**
     * filter parameter를 설정한다.
     *
     * @param key parameter key
     * @param value parameter value
     */
    public void setParameter(String key, Number value) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }
        if (value == null) {
            throw new NullPointerException("value must not be null");
        }
        // Only Integer is accepted. A Long or Double with the same numeric value is still
        // rejected, so callers must pass an Integer.
        if (value instanceof Integer) {
            boolean keyMatched = false;
            if (mFilterParameterInfoList.size() > 0) {
                for(FilterParameterInfo element : mFilterParameterInfoList) {
                    if (element.mParameterName.equals(key) == true) {
                        keyMatched = true;
                        // Range.contains includes both ends, so for range [0, 100] both 0 and 100
                        // are stored and 101 throws.
                        if (element.mParameterRange.contains(value.intValue())
                                == true) {
                            mFilterParameterMap.put(key, value);
                            // The loop stops at the first entry with this name, so if two entries
                            // share a name only the first range applies.
                            break;
                        } else {
                            throw new IllegalArgumentException
                                    ("invalid range of value ");
                        }
                    }
                }
                if (keyMatched == false) {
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
     * filter가 지원하는 parameter의 리스트를 제공한다.
     *
     * @return parameter list
     */
    public List<String> getAvailableParameters () {
        List<String> list = new ArrayList<String>();

        for(FilterParameterInfo element : mFilterParameterInfoList) {
            list.add(element.mParameterName);
        }

        // A new snapshot is built on each call. Later changes to the list don't show in it, and
        // callers can't modify it.
        return Collections.unmodifiableList(list);
    }

    /**
     * filter parameter의 값을 제공한다.
     *
     * @param key parameter key
     */
    public Number getParameter(String key) {
        if (key == null) {
            throw new NullPointerException("key must not be null");
        }

        if (mFilterParameterInfoList.size() > 0) {
            for(FilterParameterInfo element : mFilterParameterInfoList) {
                if (element.mParameterName.equals(key) == true) {
                    // A listed key that was never set returns null here, not mParameterDefault.
                    return mFilterParameterMap.get(key);
                }
            }
        }
        throw new IllegalArgumentException("invalid key");
    }

    /**
     * 설정된 parameter들을 "key=value" 형태로 ","로 이어 만들어 준다.
     *
     * @return parameter string, 설정된 parameter가 없으면 null
     */
    public String getParameters() {
        // An empty map returns null rather than an empty string, and setFilter receives that null
        // when nothing was set.
        if (mFilterParameterMap.size() > 0) {
            StringBuilder sb = new StringBuilder();
            Iterator<Map.Entry<String, Number>> iter =
                    mFilterParameterMap.entrySet().iterator();

            // Pairs come in Hashtable iteration order, not list order. For example, two set values
            // give either "a=3,b=7" or "b=7,a=3".
            while (iter.hasNext()) {
                Map.Entry<String, Number> entry = iter.next();

                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue().toString());
                if (iter.hasNext()) {
                    sb.append(",");
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * captured된 image에 대해 연산하고 다음 image로 넘긴다.
     *
     * @param bitmap 입력 buffer로 bitmap
     *
     * @return 결과 data를 bitmap 형태로 리턴
     */
    public synchronized Bitmap processImage(Bitmap bitmap) {
        if (mFilterContext != null) {
            // setFilter runs before every processing call, so the context uses the parameters set
            // at that moment. synchronized keeps other processImage calls on this object from
            // running between the two calls.
            mFilterContext.setFilter(filterInfo, getParameters());
            return mFilterContext.processImage(bitmap);
        } else {
            // Without a filter context, nothing is processed and null is returned.
            return null;
        }
    }

    /**
     * captured된 image에 대해 연산하고 다음 image로 넘긴다.
     *
     * @param inputFileName 입력 buffer로 file
     * @param outputFileName 출력 file
     *
     */
    public synchronized void processImage(
            String inputFileName, String outputFileName) {
        // Without a filter context, this call does nothing and writes no output file.
        if (mFilterContext != null) {
            mFilterContext.setFilter(filterInfo, getParameters());
            mFilterContext.processImage(inputFileName, outputFileName);
        }
    }

    /**
     * captured된 image에 대해 연산하고 다음 image로 넘긴다.
     *
     * @param image 입력 buffer로 image
     *
     * @return 결과 data를 image 형태로 리턴
     */
    public synchronized Image processImage(Image image) {
        if (mFilterContext != null) {
            mFilterContext.setFilter(filterInfo, getParameters());
            return mFilterContext.processImage(image);
        } else {
            return null;
        }
    }

    @Override
    @SuppressWarnings("RedundantThrows")
    protected void finalize() throws Throwable {
        try {
            // The finally block makes super.finalize run even if clearing throws.
            mFilterParameterMap.clear();
            mFilterParameterInfoList.clear();
        } finally {
            super.finalize();
        }
    }
}
