/*
 * One callback carrying the selected text, an int type code and the text box that holds it.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

/**
 * Hears a hypertext (link, phone number, date, ...) selected in a text box.
 */
public interface SpenHyperTextListener {
    void onSelected(String hyperText, int type, SpenObjectTextBox textBox);
}
