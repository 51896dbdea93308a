package com.samsung.android.camera.core2.vendorkey;

/**
 * Base of the classes that hold vendor metadata keys; they hold only static members.
 */
public abstract class SemCameraMetadata {
}
