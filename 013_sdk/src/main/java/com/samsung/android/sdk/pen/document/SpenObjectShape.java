/*
 * Models a shape that carries editable text, formatted through lists of span and paragraph
 * objects, plus control points tied to its geometry. Text edits all go through replaceText, which
 * checks the range and moves the cursor to the end of the inserted text. parseHyperText rebuilds
 * the hyper text spans from the current text with three patterns. Control points follow the rect
 * when setRect rescales, and they are rotated on demand when read with a degree. Storage writes
 * the shape type, text, points, spans and paragraphs before the base fields, and read mirrors that
 * order.
 */
package com.samsung.android.sdk.pen.document;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenBackgroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBoldSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenBulletParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenComposingSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontNameSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenFontSizeSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenHyperTextSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenItalicSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenLineSpacingParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.document.textspan.SpenUnderlineSpan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A shape (rectangle by default) that may hold text with spans and paragraphs. Its control points
 * are handles whose positions callers move; they turn with the shape's rotation.
 */
public class SpenObjectShape extends SpenObjectShapeBase {
    /**
     * This is the only shape constant defined; mShapeType accepts any int.
     */
    public static final int TYPE_RECTANGLE = 0;

    private int mShapeType = TYPE_RECTANGLE;
    private String mText = null;
    private int mCursorPosition = 0;
    private boolean mTextReadOnly = false;
    /**
     * Not final, because setTextSpan, setTextParagraph, copy and parseHyperText replace the whole
     * list.
     */
    private ArrayList<SpenTextSpanBase> mSpans = new ArrayList<SpenTextSpanBase>();
    private ArrayList<SpenTextParagraphBase> mParagraphs = new ArrayList<SpenTextParagraphBase>();
    /**
     * Final, and the points in it are private copies that moveControlPoint and setRect change in
     * place.
     */
    private final ArrayList<PointF> mControlPoints = new ArrayList<PointF>();

    public SpenObjectShape() {
        super(7);
    }

    public SpenObjectShape(int shapeType) {
        super(7);
        mShapeType = shapeType;
    }

    public SpenObjectShape(int shapeType, boolean isTemplateObject) {
        super(7, isTemplateObject);
        mShapeType = shapeType;
    }

    /**
     * Package-private, so a type code other than 7 can be passed on while keeping the shape
     * fields.
     */
    SpenObjectShape(int type, int shapeType, boolean isTemplateObject) {
        super(type, isTemplateObject);
        mShapeType = shapeType;
    }

    public int getShapeType() {
        return mShapeType;
    }

    public void setShapeType(int shapeType) {
        mShapeType = shapeType;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
        // Puts the cursor after the last char, e.g. 3 for "abc" and 0 for null.
        mCursorPosition = text == null ? 0 : text.length();
    }

    public int getCursorPosition() {
        return mCursorPosition;
    }

    public void setCursorPosition(int position) {
        // No range check here; insertTextAtCursor checks the position later, through replaceText.
        mCursorPosition = position;
    }

    public boolean isTextReadOnlyEnabled() {
        return mTextReadOnly;
    }

    public void setTextReadOnlyEnabled(boolean readOnly) {
        mTextReadOnly = readOnly;
    }

    public ArrayList<SpenTextSpanBase> getTextSpan() {
        // A new list holding the same span objects, so changes to the list do not reach the shape
        // but changes to a span do.
        return new ArrayList<SpenTextSpanBase>(mSpans);
    }

    public void setTextSpan(ArrayList<SpenTextSpanBase> spans) {
        mSpans = spans == null ? new ArrayList<SpenTextSpanBase>() : new ArrayList<SpenTextSpanBase>(spans);
    }

    public void appendTextSpan(SpenTextSpanBase span) {
        mSpans.add(span);
    }

    public ArrayList<SpenTextParagraphBase> getTextParagraph() {
        return new ArrayList<SpenTextParagraphBase>(mParagraphs);
    }

    public void setTextParagraph(ArrayList<SpenTextParagraphBase> paragraphs) {
        mParagraphs = paragraphs == null ? new ArrayList<SpenTextParagraphBase>()
                : new ArrayList<SpenTextParagraphBase>(paragraphs);
    }

    public void appendTextParagraph(SpenTextParagraphBase paragraph) {
        mParagraphs.add(paragraph);
    }

    /** The default input type (0, plain text) and IME action (0, unspecified). */
    public int getTextInputType() {
        // Both values are fixed constants and do not depend on the text or the shape type.
        return 0;
    }

    public int getIMEActionType() {
        return 0;
    }

    /**
     * Replaces length chars from start with str; the cursor goes to the end of str.
     */
    public void replaceText(String str, int start, int length) {
        // Null text counts as empty, so on a shape with no text only start 0 with length 0 is
        // valid.
        String text = mText == null ? "" : mText;
        if (start < 0 || length < 0 || start + length > text.length()) {
            throw new IndexOutOfBoundsException("start(" + start + ") and length(" + length + ") are invalid.");
        }
        String added = str == null ? "" : str;
        // Example: "hello" with replaceText("J", 0, 1) becomes "Jello" and the cursor ends at 1. A
        // null str deletes the range.
        mText = text.substring(0, start) + added + text.substring(start + length);
        mCursorPosition = start + added.length();
    }

    public void insertText(String str, int position) {
        // Position may equal the text length, which appends at the end.
        replaceText(str, position, 0);
    }

    public void insertTextAtCursor(String str) {
        replaceText(str, mCursorPosition, 0);
    }

    public void removeText(int start, int length) {
        replaceText(null, start, length);
    }

    public void removeTextSpan(SpenTextSpanBase span) {
        mSpans.remove(span);
    }

    /**
     * The spans that overlap [start, end).
     */
    public ArrayList<SpenTextSpanBase> findTextSpan(int start, int end) {
        ArrayList<SpenTextSpanBase> found = new ArrayList<SpenTextSpanBase>();
        for (SpenTextSpanBase span : mSpans) {
            // && binds tighter than ||, so a span counts if it overlaps [start, end) or begins
            // exactly at start. Example: span [5,8) is found by the empty query (5,5) through the
            // second test. Span [3,5) is not found for [5,7), because its end is not past 5.
            if (span.getStart() < end && span.getEnd() > start || span.getStart() == start) {
                found.add(span);
            }
        }
        return found;
    }

    /**
     * Index 0 matches e-mail, 1 phone and 2 web; the span type stored is index + 1. The phone
     * pattern needs at least seven chars, such as "1234567".
     */
    private static final Pattern[] HYPER_TEXT = {
        Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"),
        Pattern.compile("\\+?\\d[\\d -]{5,}\\d"),
        Pattern.compile("(https?://|www\\.)[\\w./?=&%#~-]+"),
    };

    /**
     * Finds e-mail addresses, phone numbers and web addresses in the text and marks each with a
     * hyper text span (types 1, 2 and 3), replacing the hyper text spans found before.
     */
    public void parseHyperText() {
        // Spans that are not hyper text keep their order; the old hyper text spans are dropped and
        // rebuilt below.
        ArrayList<SpenTextSpanBase> spans = new ArrayList<SpenTextSpanBase>();
        for (SpenTextSpanBase span : mSpans) {
            if (!(span instanceof SpenHyperTextSpan)) {
                spans.add(span);
            }
        }
        if (mText != null) {
            boolean[] taken = new boolean[mText.length() + 1];
            // Web addresses are taken before phone numbers, so digits in an address stay in its link.
            for (int type : new int[] {0, 2, 1}) {
                Matcher m = HYPER_TEXT[type].matcher(mText);
                while (m.find()) {
                    if (isTaken(taken, m.start(), m.end())) {
                        continue;
                    }
                    for (int i = m.start(); i < m.end(); i++) {
                        taken[i] = true;
                    }
                    // Matcher.end is exclusive, so the span covers [start, end) of the match.
                    spans.add(new SpenHyperTextSpan(m.start(), m.end(), 0, type + 1));
                }
            }
        }
        mSpans = spans;
    }

    /**
     * True if any index in [start, end) is marked; an empty range gives false.
     */
    private static boolean isTaken(boolean[] taken, int start, int end) {
        for (int i = start; i < end; i++) {
            if (taken[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills path with the outline of the rect.
     */
    public void getPath(SpenPath path) {
        if (path == null) {
            throw new IllegalArgumentException("path is null.");
        }
        // The outline is the unrotated rect, traced clockwise from the top-left corner. path is
        // reset first, so whatever it held before is dropped.
        RectF rect = getRect();
        path.reset();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.close();
    }

    public int getControlPointCount() {
        return mControlPoints.size();
    }

    public void appendControlPoint(PointF point) {
        // Copies the coordinates, so later changes to the caller's PointF do not move the stored
        // point.
        mControlPoints.add(new PointF(point.x, point.y));
    }

    public PointF getControlPoint(int index) {
        return getControlPoint(index, 0);
    }

    public PointF getControlPoint(int index, float degree) {
        if (index < 0 || index >= getControlPointCount()) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range.");
        }
        PointF point = mControlPoints.get(index);
        float[] xy = {point.x, point.y};
        if (degree != 0) {
            RectF rect = getRect();
            Matrix matrix = new Matrix();
            // Turns the point around the centre of the unrotated rect. Example: rect
            // (0,0,100,100), point (100,50) and degree 90 give (50,100).
            matrix.setRotate(degree, rect.centerX(), rect.centerY());
            matrix.mapPoints(xy);
        }
        // A new PointF is returned, so callers cannot move the stored point through it.
        return new PointF(xy[0], xy[1]);
    }

    public void moveControlPoint(int index, PointF point) {
        if (index < 0 || index >= getControlPointCount()) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range.");
        }
        if (point == null) {
            throw new IllegalArgumentException("point is null.");
        }
        // The point is updated in place, and it is not limited to the rect.
        mControlPoints.get(index).set(point.x, point.y);
    }

    /**
     * Without regionOnly the control points move and scale with the rect.
     */
    @Override
    public void setRect(RectF rect, boolean regionOnly) {
        // Points are mapped relative to the old top-left corner. Example: old (0,0,100,100) and
        // new (0,0,200,50) move point (50,50) to (100,25). A zero-sized old side keeps a factor of
        // 1, so points along it are only shifted.
        RectF old = getRect();
        super.setRect(rect, regionOnly);
        if (regionOnly) {
            return;
        }
        float sx = old.width() != 0 ? rect.width() / old.width() : 1;
        float sy = old.height() != 0 ? rect.height() / old.height() : 1;
        for (PointF point : mControlPoints) {
            point.set(rect.left + (point.x - old.left) * sx, rect.top + (point.y - old.top) * sy);
        }
    }

    public void copy(SpenObjectShape source) {
        // The cast picks the overload that takes SpenObjectBase, which runs the override below
        // instead of calling this method again.
        copy((SpenObjectBase) source);
    }

    @Override
    public void copy(SpenObjectBase source) {
        super.copy(source);
        if (source instanceof SpenObjectShape) {
            SpenObjectShape shape = (SpenObjectShape) source;
            mShapeType = shape.mShapeType;
            mText = shape.mText;
            mCursorPosition = shape.mCursorPosition;
            mTextReadOnly = shape.mTextReadOnly;
            // The lists are new, but they hold the same span and paragraph objects as source.
            // Control points, in contrast, are copied one by one through appendControlPoint.
            mSpans = new ArrayList<SpenTextSpanBase>(shape.mSpans);
            mParagraphs = new ArrayList<SpenTextParagraphBase>(shape.mParagraphs);
            // Clearing first means the points of source replace the existing ones instead of being
            // added after them.
            mControlPoints.clear();
            for (PointF point : shape.mControlPoints) {
                appendControlPoint(point);
            }
        }
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeInt(mShapeType);
        // The flag keeps null text apart from empty text when it is read back.
        out.writeBoolean(mText != null);
        if (mText != null) {
            out.writeUTF(mText);
        }
        out.writeInt(mControlPoints.size());
        for (PointF point : mControlPoints) {
            out.writeFloat(point.x);
            out.writeFloat(point.y);
        }
        out.writeInt(mSpans.size());
        for (SpenTextSpanBase span : mSpans) {
            writeSpan(out, span);
        }
        out.writeInt(mParagraphs.size());
        for (SpenTextParagraphBase paragraph : mParagraphs) {
            writeParagraph(out, paragraph);
        }
        super.write(out);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        mShapeType = in.readInt();
        if (in.readBoolean()) {
            // setText also puts the cursor at the end of the text, because the cursor position is
            // not stored.
            setText(in.readUTF());
        }
        for (int n = in.readInt(); n > 0; n--) {
            // Points are added without rescaling, because super.read sets the rect only after
            // them.
            appendControlPoint(new PointF(in.readFloat(), in.readFloat()));
        }
        for (int n = in.readInt(); n > 0; n--) {
            // readSpan throws on an unknown type, which stops reading the whole object.
            mSpans.add(readSpan(in));
        }
        for (int n = in.readInt(); n > 0; n--) {
            mParagraphs.add(readParagraph(in));
        }
        super.read(in);
    }

    /*
     * A span as its type, range, expansion and the value of its kind.
     */
    private static void writeSpan(DataOutputStream out, SpenTextSpanBase span) throws IOException {
        // readSpan chooses the class from this type and then reads one value in the format used
        // here: an int for colors and hyper text, a float for size, a string for the font name and
        // a boolean for the style flags. A kind with no branch here, such as type 9, stores only
        // the header, and readSpan reads nothing more for it.
        out.writeInt(span.getType());
        out.writeInt(span.getStart());
        out.writeInt(span.getEnd());
        out.writeInt(span.getExpansion());
        if (span instanceof SpenForegroundColorSpan) {
            out.writeInt(((SpenForegroundColorSpan) span).getColor());
        } else if (span instanceof SpenBackgroundColorSpan) {
            out.writeInt(((SpenBackgroundColorSpan) span).getColor());
        } else if (span instanceof SpenFontSizeSpan) {
            out.writeFloat(((SpenFontSizeSpan) span).getSize());
        } else if (span instanceof SpenFontNameSpan) {
            String name = ((SpenFontNameSpan) span).getName();
            // A null font name is stored as an empty string and readSpan turns it back into null.
            out.writeUTF(name == null ? "" : name);
        } else if (span instanceof SpenBoldSpan) {
            out.writeBoolean(((SpenBoldSpan) span).isBoldStyleEnabled());
        } else if (span instanceof SpenItalicSpan) {
            out.writeBoolean(((SpenItalicSpan) span).isItalicStyleEnabled());
        } else if (span instanceof SpenUnderlineSpan) {
            out.writeBoolean(((SpenUnderlineSpan) span).isUnderlineStyleEnabled());
        } else if (span instanceof SpenHyperTextSpan) {
            out.writeInt(((SpenHyperTextSpan) span).getHyperTextType());
        }
    }

    private static SpenTextSpanBase readSpan(DataInputStream in) throws IOException {
        int type = in.readInt();
        SpenTextSpanBase span;
        // Codes 1 to 9 each choose a span class; any other code throws before the range is read.
        switch (type) {
            case 1: span = new SpenForegroundColorSpan(); break;
            case 2: span = new SpenBackgroundColorSpan(); break;
            case 3: span = new SpenFontSizeSpan(); break;
            case 4: span = new SpenFontNameSpan(); break;
            case 5: span = new SpenBoldSpan(); break;
            case 6: span = new SpenItalicSpan(); break;
            case 7: span = new SpenUnderlineSpan(); break;
            case 8: span = new SpenHyperTextSpan(); break;
            case 9: span = new SpenComposingSpan(); break;
            default: throw new IOException("unknown text span type " + type);
        }
        // Arguments are evaluated left to right, so start is read before end, in the order
        // writeSpan stored them.
        span.setPosition(in.readInt(), in.readInt());
        span.setExpansion(in.readInt());
        switch (type) {
            case 1: ((SpenForegroundColorSpan) span).setColor(in.readInt()); break;
            case 2: ((SpenBackgroundColorSpan) span).setColor(in.readInt()); break;
            case 3: ((SpenFontSizeSpan) span).setSize(in.readFloat()); break;
            case 4: {
                String name = in.readUTF();
                ((SpenFontNameSpan) span).setName(name.isEmpty() ? null : name);
            } break;
            case 5: ((SpenBoldSpan) span).setBoldStyleEnabled(in.readBoolean()); break;
            case 6: ((SpenItalicSpan) span).setItalicStyleEnabled(in.readBoolean()); break;
            case 7: ((SpenUnderlineSpan) span).setUnderlineStyleEnabled(in.readBoolean()); break;
            case 8: ((SpenHyperTextSpan) span).setHyperTextType(in.readInt()); break;
            default: break;
        }
        return span;
    }

    /*
     * A paragraph as its type, range and the values of its kind.
     */
    private static void writeParagraph(DataOutputStream out, SpenTextParagraphBase paragraph) throws IOException {
        // Only the alignment, line spacing and bullet kinds write a value after the range;
        // readParagraph accepts codes 3, 4 and 5 for them.
        out.writeInt(paragraph.getType());
        out.writeInt(paragraph.getStart());
        out.writeInt(paragraph.getEnd());
        if (paragraph instanceof SpenAlignmentParagraph) {
            out.writeInt(((SpenAlignmentParagraph) paragraph).getAlignment());
        } else if (paragraph instanceof SpenLineSpacingParagraph) {
            out.writeInt(((SpenLineSpacingParagraph) paragraph).getLineSpacingType());
            out.writeFloat(((SpenLineSpacingParagraph) paragraph).getLineSpacing());
        } else if (paragraph instanceof SpenBulletParagraph) {
            out.writeInt(((SpenBulletParagraph) paragraph).getBulletType());
        }
    }

    private static SpenTextParagraphBase readParagraph(DataInputStream in) throws IOException {
        int type = in.readInt();
        int start = in.readInt();
        int end = in.readInt();
        switch (type) {
            case 3: return new SpenAlignmentParagraph(start, end, in.readInt());
            // The spacing type int is read before the spacing float, in the order writeParagraph
            // stored them.
            case 4: return new SpenLineSpacingParagraph(start, end, in.readInt(), in.readFloat());
            case 5: return new SpenBulletParagraph(start, end, in.readInt());
            // Any other code throws, because its value length is unknown and the rest of the
            // stream could not be read.
            default: throw new IOException("unknown text paragraph type " + type);
        }
    }
}
