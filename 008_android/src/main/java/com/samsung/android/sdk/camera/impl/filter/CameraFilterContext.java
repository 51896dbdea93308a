/*
 * Contract for the engine that runs one filter. initialize and deinitialize set up and release it,
 * and setFilter chooses a filter along with its parameter string. The processImage overloads
 * filter a Bitmap, a file named by path into another path, or a media Image.
 */
package com.samsung.android.sdk.camera.impl.filter;

import android.graphics.Bitmap;
import android.media.Image;

import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;

/**
 * The engine a filter runs on: CameraFilterContextImpl28 on P and later, CameraFilterContextImpl
 * before.
 */
public interface CameraFilterContext {
    void initialize();

    void deinitialize();

    void setFilter(SCameraFilterInfo filterInfo, String parameters);

    Bitmap processImage(Bitmap data);

    void processImage(String inputFileName, String outputFileName);

    Image processImage(Image data);
}
