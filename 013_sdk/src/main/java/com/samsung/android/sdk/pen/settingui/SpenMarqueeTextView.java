/*
 * Overrides isFocused to return the selection state, so any TextView logic that checks focus, such
 * as the marquee, follows selection instead.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view of the font name list whose marquee runs while it is selected, without focus.
 */
class SpenMarqueeTextView extends TextView {

    public SpenMarqueeTextView(Context context) {
        super(context);
    }

    public SpenMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return isSelected();
    }
}
