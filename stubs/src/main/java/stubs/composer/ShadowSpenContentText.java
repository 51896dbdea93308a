/*
 * Sends every text edit through replaceText: insert, remove and insert-at-cursor all call it.
 * replaceText checks the range, splices the string and pulls the cursor back if the text has
 * shrunk below it, but it does not shift the spans. The span methods forward to the base ones. The
 * file record stores each span's fields, including private ones read and set by reflection, in the
 * order read expects. The paragraph, cursor and hint setters do not mark the item changed.
 */
package stubs.composer;

import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;
import com.samsung.android.sdk.pen.util.SpenError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the composer engine's text item (native, absent here): edits the item's text at
 * positions or at the cursor, and keeps its paragraph number, cursor and hint. In the document's
 * file it keeps its spans: type, range, expansion and the values their setters hold (flag,
 * colour, hypertext and date-time kind, font size, custom data), read from the span's fields as
 * the engine does.
 */
@Implements(value = SpenContentText.class, isInAndroidSdk = false)
public class ShadowSpenContentText extends ShadowSpenContentBase {
    private int paragraphNumber;
    private int cursor;
    private String hintText;
    private int hintTextColor;
    private int hintTextStyle;
    private float hintTextSize;
    private boolean hintTextEnabled;

    @Override
    void write(DataOutputStream out, File dir) throws IOException {
        super.write(out, dir);
        out.writeInt(paragraphNumber);
        out.writeInt(spans.size());
        for (SpenTextSpan span : spans) {
            out.writeInt(span.getType());
            out.writeInt(span.getStart());
            out.writeInt(span.getEnd());
            out.writeInt(span.getExpansion());
            out.writeInt((Integer) ReflectionHelpers.getField(span, "mArg1"));
            out.writeInt((Integer) ReflectionHelpers.getField(span, "mArg2"));
            out.writeFloat((Float) ReflectionHelpers.getField(span, "mFontSize"));
            HashMap<Integer, String> data = ReflectionHelpers.getField(span, "mCustomData");
            out.writeInt(data.size());
            for (Map.Entry<Integer, String> entry : data.entrySet()) {
                out.writeInt(entry.getKey());
                writeString(out, entry.getValue());
            }
        }
    }

    @Override
    void read(DataInputStream in, File dir) throws Exception {
        super.read(in, dir);
        paragraphNumber = in.readInt();
        spans.clear();
        for (int n = in.readInt(); n > 0; n--) {
            SpenTextSpan span = new SpenTextSpan(in.readInt(), in.readInt(), in.readInt(), in.readInt());
            ReflectionHelpers.setField(span, "mArg1", in.readInt());
            ReflectionHelpers.setField(span, "mArg2", in.readInt());
            ReflectionHelpers.setField(span, "mFontSize", in.readFloat());
            for (int m = in.readInt(); m > 0; m--) {
                span.setCustomData(in.readInt(), readString(in));
            }
            spans.add(span);
        }
    }

    @Implementation
    protected boolean ContentText_setParagraphNumber(int number) {
        paragraphNumber = number;
        return true;
    }

    @Implementation
    protected int ContentText_getParagraphNumber() {
        return paragraphNumber;
    }

    @Implementation
    protected boolean ContentText_setSpan(ArrayList<SpenTextSpan> list) {
        return ContentBase_setSpan(list);
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentText_getSpan() {
        return ContentBase_getSpan();
    }

    @Implementation
    protected ArrayList<SpenTextSpan> ContentText_findSpan(int start, int end) {
        return ContentBase_findSpan(start, end);
    }

    @Implementation
    protected boolean ContentText_removeSpan(SpenTextSpan span) {
        return ContentBase_removeSpan(span);
    }

    @Implementation
    protected boolean ContentText_appendSpan(SpenTextSpan span) {
        return ContentBase_appendSpan(span);
    }

    @Implementation
    protected boolean ContentText_insertText(String value, int position) {
        return ContentText_replaceText(value, position, 0);
    }

    @Implementation
    protected boolean ContentText_insertTextAtCursor(String value) {
        int at = cursor;
        if (!ContentText_replaceText(value, at, 0)) {
            return false;
        }
        cursor = at + value.length();
        return true;
    }

    @Implementation
    protected boolean ContentText_removeText(int position, int length) {
        return ContentText_replaceText("", position, length);
    }

    @Implementation
    protected boolean ContentText_replaceText(String value, int position, int length) {
        if (value == null || position < 0 || length < 0 || position + length > text.length()) {
            return fail(SpenError.E_OUT_OF_RANGE);
        }
        text = text.substring(0, position) + value + text.substring(position + length);
        if (cursor > text.length()) {
            cursor = text.length();
        }
        changed = true;
        return true;
    }

    @Implementation
    protected boolean ContentText_removeAllText() {
        text = "";
        cursor = 0;
        changed = true;
        return true;
    }

    @Implementation
    protected boolean ContentText_setCursorPosition(int position) {
        if (position < 0 || position > text.length()) {
            return fail(SpenError.E_OUT_OF_RANGE);
        }
        cursor = position;
        return true;
    }

    @Implementation
    protected int ContentText_getCursorPosition() {
        return cursor;
    }

    @Implementation
    protected boolean ContentText_setHintText(String hint) {
        hintText = hint;
        return true;
    }

    @Implementation
    protected String ContentText_getHintText() {
        return hintText;
    }

    @Implementation
    protected boolean ContentText_setHintTextColor(int color) {
        hintTextColor = color;
        return true;
    }

    @Implementation
    protected int ContentText_getHintTextColor() {
        return hintTextColor;
    }

    @Implementation
    protected boolean ContentText_setHintTextStyle(int style) {
        hintTextStyle = style;
        return true;
    }

    @Implementation
    protected int ContentText_getHintTextStyle() {
        return hintTextStyle;
    }

    @Implementation
    protected boolean ContentText_setHintTextSize(float size) {
        hintTextSize = size;
        return true;
    }

    @Implementation
    protected float ContentText_getHintTextSize() {
        return hintTextSize;
    }

    @Implementation
    protected boolean ContentText_setHintTextEnabled(boolean enable) {
        hintTextEnabled = enable;
        return true;
    }

    @Implementation
    protected boolean ContentText_isHintTextEnabled() {
        return hintTextEnabled;
    }
}
