/*
 * Creates an Image over a processor output buffer, choosing by a vendor device check between the
 * system jar's implementation and ProcessorImageEmbed and passing the same data, format and size
 * to either.
 */
package com.samsung.android.sdk.camera.impl.internal;

import android.media.Image;

import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.nio.ByteBuffer;

/**
 * Makes an Image over a processor's output buffer: the system jar's implementation on vendor
 * devices, the embedded one elsewhere.
 */
public final class ProcessorImageUtil {
    private ProcessorImageUtil() {
    }

    public static Image createInstance(ByteBuffer data, int format, int width, int height) {
        if (SsdkVendorCheck.isSamsungDevice()) {
            return SDKUtil.createImage(data, format, width, height, false);
        }
        // This path passes false in the fifth slot and a null release method, so closing the
        // returned image does not release the buffer.
        return new ProcessorImageEmbed(1, new Object[]{data, format, width, height, false, null});
    }
}
