/*
 * Exercises an infinity-canvas pen view inside Robolectric through four Start.step checks, each
 * returning a string or list that records what it saw. The checks cover drawing a finger stroke at
 * zoom 2 and capturing the page, a selection tap on a stroke followed by a tap on a hyperlink,
 * selecting a text box that carries a colour span and an alignment paragraph, and date and time
 * detection in plain text. Each view check builds its own activity, view and 400 by 300 note page,
 * so nothing carries over between steps. Each one attaches the view with Start013Doc.attach before
 * setting the page, feeds synthetic touches through tap, and closes the view after its result is
 * built.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.SpannableString;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph;
import com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan;
import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;
import com.samsung.android.sdk.pen.engine.SpenInfinityView;
import com.samsung.android.sdk.pen.engine.hyperlink.DateTimeLinkify;
import com.samsung.android.sdk.pen.engine.hyperlink.SpenTextSpan;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * The host app's part for 013's SpenInfinityView (pen packages, part 2).
 */
class Start013Infinity {
    static void start(Context context) {
        Start.step("013 SpenInfinityView: page, pen, zoom 2, finger stroke, capture", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenInfinityView view = new SpenInfinityView(activity);
            Start013Doc.attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            view.setPageDoc(page, true);
            view.setPenSettingInfo(Start013Doc.bluePen());
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
            view.setZoom(0, 0, 2.0f);
            // The pieces join left to right, so the zoom ratio is read first, then the stroke is
            // drawn and described, and only then is the page captured, so the capture includes the
            // stroke.
            String result = "zoom " + view.getZoomRatio() + ", " + Start013Doc.strokeAndDescribe(view, page)
                    + ", capture " + view.capturePage(1.0f);
            // Closing comes after the result string is built, because every read above needs a
            // live view.
            view.close();
            return result;
        });
        Start.step("013 SpenInfinityView: selection tap on a stroke, tap on a link", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenInfinityView view = new SpenInfinityView(activity);
            Start013Doc.attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            // The stroke runs from (100,100) to (160,140), so its bounding box spans x 100 to 160
            // and y 100 to 140.
            SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
            stroke.addPoint(new PointF(100, 100), 1, 0);
            stroke.addPoint(new PointF(160, 140), 1, 1);
            page.appendObject(stroke);
            SpenObjectTextBox text = new SpenObjectTextBox("www.example.com");
            // The box's band of y 200 to 260 contains the link tap's y of 220.
            text.setRect(new RectF(0, 200, 400, 260), false);
            // Parsing runs before the box is appended, so the page gets a box whose link spans
            // already exist.
            text.parseHyperText();
            page.appendObject(text);
            view.setPageDoc(page, true);
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
            // The point (120,120) lies inside the stroke's bounding box and within about 7 units
            // of the line, which passes y 113.3 at x 120.
            tap(view, 120, 120);
            // The control's simple class name is kept, or null when the tap selected nothing, and
            // the control is then closed so the link tap lands on the canvas and not on it.
            String control = view.getControl() == null ? null : view.getControl().getClass().getSimpleName();
            view.closeControl();
            StringBuilder link = new StringBuilder();
            // The listener appends the link text and its type to one builder, so an empty "link"
            // in the result means no hypertext callback fired.
            view.setHyperTextListener((hyperText, type, textBox) -> link.append(hyperText).append(" type ").append(type));
            view.setHyperTextViewEnabled(true);
            // The finger action returns from 6, used for the selection tap, to 2 before the link
            // tap.
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
            // Tap inside the link: after "www.e" at the text size the canvas lays the text out with.
            android.text.TextPaint paint = new android.text.TextPaint();
            paint.setTextSize(36);
            tap(view, android.text.Layout.getDesiredWidth("www.e", paint), 220);
            view.close();
            return "control " + control + ", link " + link;
        });
        Start.step("013 SpenInfinityView: select a formatted text box, its formatting stays", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenInfinityView view = new SpenInfinityView(activity);
            Start013Doc.attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            SpenObjectTextBox text = new SpenObjectTextBox("red and centred");
            text.setRect(new RectF(100, 100, 300, 160), false);
            // The span covers characters 0 to 3, the word "red", while the paragraph at 0 to 15
            // covers all 15 characters of "red and centred".
            text.appendTextSpan(new SpenForegroundColorSpan(0, 3, 0, 0xffff0000));
            text.appendTextParagraph(new SpenAlignmentParagraph(0, 15, SpenAlignmentParagraph.ALIGN_CENTER));
            page.appendObject(text);
            view.setPageDoc(page, true);
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
            // The point (150,130) lies inside the box's rectangle of 100 to 300 by 100 to 160.
            tap(view, 150, 130);
            StringBuilder result = new StringBuilder("control " + view.getControl().getClass().getSimpleName() + ";");
            // Spans and paragraphs are read back from the text box itself after selection, to show
            // the control left them in place.
            for (SpenTextSpanBase span : text.getTextSpan()) {
                if (span instanceof SpenForegroundColorSpan) {
                    // The colour prints as eight hex digits, so 0xffff0000 appears as #FFFF0000,
                    // followed by the span's start and end.
                    result.append(String.format(" colour #%08X %d-%d;", ((SpenForegroundColorSpan) span).getColor(),
                            span.getStart(), span.getEnd()));
                }
            }
            for (SpenTextParagraphBase paragraph : text.getTextParagraph()) {
                if (paragraph instanceof SpenAlignmentParagraph) {
                    result.append(" alignment ").append(((SpenAlignmentParagraph) paragraph).getAlignment()).append(';');
                }
            }
            view.close();
            return result;
        });
        Start.step("013 hyperlink.DateTimeLinkify: dates and times in a line of text", () -> {
            String text = "call on March 3rd 2025 at 10:30";
            ArrayList<SpenTextSpan> spans = new ArrayList<SpenTextSpan>();
            // Matches are collected into the caller's list, not read back from the
            // SpannableString.
            DateTimeLinkify.addLinks(new SpannableString(text), DateTimeLinkify.DATE_TIME, context, spans);
            ArrayList<String> found = new ArrayList<String>();
            for (SpenTextSpan span : spans) {
                // Each span's start and end index into the original string, so the matched words
                // print together with their date-time type.
                found.add(text.substring(span.getStart(), span.getEnd()) + " (type " + span.getDateTimeType() + ")");
            }
            return found;
        });
    }

    /**
     * Sends a down event and an up event with the same timestamp and position, which makes a tap
     * of zero length and zero duration. It works on any View, and dispatching goes through the
     * view's normal touch handling.
     */
    static void tap(android.view.View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(Start013Doc.finger(MotionEvent.ACTION_DOWN, now, x, y, 1));
        view.dispatchTouchEvent(Start013Doc.finger(MotionEvent.ACTION_UP, now, x, y, 1));
    }
}
