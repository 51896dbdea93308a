/*
 * Pen settings pass in and out as SpenSettingPenInfo; a caller can also register, along with an
 * object, a listener told as a boolean when background colour handling changes.
 */
package com.samsung.android.sdk.pen;

/**
 * A canvas that takes pen settings.
 */
public interface SpenSettingViewPenInterface {
    void setPenSettingInfo(SpenSettingPenInfo info);

    SpenSettingPenInfo getPenSettingInfo();

    void setBackgroundColorChangeListener(Object object, SpenBackgroundColorChangeListener listener);

    interface SpenBackgroundColorChangeListener {
        void onChanged(boolean enable);
    }
}
