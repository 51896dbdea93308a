/*
 * One callback that hands the implementer the remover settings as changed.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

/**
 * Hears the remover settings of a canvas after they change.
 */
public interface SpenRemoverChangeListener {
    void onChanged(SpenSettingRemoverInfo info);
}
