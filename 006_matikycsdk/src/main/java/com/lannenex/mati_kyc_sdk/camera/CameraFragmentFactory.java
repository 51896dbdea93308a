/*
 * Chooses the camera fragment at runtime: the vendor SDK one when the vendor check reports a
 * matching device, otherwise the camera2 CameraFragment.
 */
package com.lannenex.mati_kyc_sdk.camera;

import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * Picks the camera fragment for this device: the vendor camera SDK's on the vendor's devices, the
 * platform camera2 one elsewhere.
 */
public class CameraFragmentFactory {

    public static BaseCameraFragment createNewFragment(boolean pFrontCamera) {
        if (SsdkVendorCheck.isSamsungDevice()) {
            return SCameraFragment.newInstance(pFrontCamera);
        }
        return CameraFragment.newInstance(pFrontCamera);
    }
}
