/*
 * Text box control that reuses all of SpenControlShape and only narrows the object type to
 * SpenObjectTextBox.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/**
 * The control of a text box: a shape control whose object is all text, editable in place.
 */
public class SpenControlTextBox extends SpenControlShape {
    public SpenControlTextBox(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(SpenObjectTextBox textBox) {
        super.setObject(textBox);
    }

    /**
     * The override narrows the return type; the cast throws ClassCastException if the base holds
     * anything other than a text box.
     */
    @Override
    public SpenObjectTextBox getObject() {
        return (SpenObjectTextBox) getObjectBase();
    }
}
