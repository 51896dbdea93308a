/*
 * One callback that hands the implementer the selection settings after each change.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;

/**
 * Hears the selection settings of a canvas after they change.
 */
public interface SpenSelectionChangeListener {
    void onChanged(SpenSettingSelectionInfo info);
}
