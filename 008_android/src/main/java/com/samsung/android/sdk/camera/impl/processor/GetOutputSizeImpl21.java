/*
 * Returns a camera's standard output sizes for one image format as a list, or an empty list when
 * the configuration reports none.
 */
package com.samsung.android.sdk.camera.impl.processor;

import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class GetOutputSizeImpl21 {
    public static List<Size> getOutputSizeList(StreamConfigurationMap streamConfigurationMap, int format) {
        if(null != streamConfigurationMap.getOutputSizes(format)) {
            // Arrays.asList gives a fixed-size view over the returned array.
            return Arrays.asList(streamConfigurationMap.getOutputSizes(format));
        }
        return new ArrayList<Size>();
    }
}
