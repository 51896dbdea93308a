package com.lannenex.mati_kyc_sdk.camera;

/**
 * Picks the camera fragment for this device.
 */
public class CameraFragmentFactory {

    public static BaseCameraFragment createNewFragment(boolean pFrontCamera) {
        return CameraFragment.newInstance(pFrontCamera);
    }
}
