/*
 * Collects a camera's standard and then high-resolution output sizes for one image format into one
 * growable list, which is empty when both queries return null.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GetOutputSizeImpl23 {
    public static List<Size> getOutputSizeList(StreamConfigurationMap streamConfigurationMap, int format) {
        List<Size> sizeList = new ArrayList<Size>();
        if (null != streamConfigurationMap.getOutputSizes(format)) {
            sizeList.addAll(Arrays.asList(streamConfigurationMap.getOutputSizes(format)));
        }
        // getHighResolutionOutputSizes is an API 23 method, and CameraProcessorManagerImpl routes
        // here only on M or later.
        if (null != streamConfigurationMap.getHighResolutionOutputSizes(format)) {
            sizeList.addAll(Arrays.asList(streamConfigurationMap.getHighResolutionOutputSizes(format)));
        }
        return sizeList;
    }
}
