/*
 * One callback that hands the implementer the changed pen settings object.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;

/**
 * Hears the pen settings of a canvas after they change.
 */
public interface SpenPenChangeListener {
    void onChanged(SpenSettingPenInfo info);
}
