/*
 * Exercises the pen SDK under Robolectric, one labelled step per feature, each handing Start.step
 * a lambda whose return value is a text summary of what came back. The document steps build a
 * SpenNoteDoc, add strokes, formatted text, images or lines, save to the app files directory,
 * reopen the file and read the objects back. The view steps attach a pen view to a fresh activity,
 * feed it synthetic finger events from finger and read the resulting page or control. The shared
 * helpers bluePen, attach, strokeAndDescribe, findSpenView and finger tie these steps together,
 * and start is the single entry point that runs them all in order.
 */
package app;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.engine.SpenView;

import org.robolectric.Robolectric;

/**
 * The host app's part for 013 (pen packages, part 2: document model, views and controls).
 */
class Start013Doc {
    /**
     * Runs the document steps first, then the view steps in views and linkAndZoomPad, then the
     * signature dialog step, so step output appears in that order.
     */
    static void start(Context context) {
        Start.step("013 SpenNoteDoc: create, append page, save, reopen, close", () -> {
            // The page content goes only through save and the later reopen, so every figure in the
            // result is read back from the file rather than from the in-memory objects.
            SpenNoteDoc note = new SpenNoteDoc(context, 1080, 1920);
            SpenPageDoc page = note.appendPage();
            SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
            // Two points make the stroke span from (100, 100) to (300, 200), so the reported rect
            // after reopening should enclose that box.
            stroke.addPoint(new PointF(100, 100), 0.5f, 0);
            stroke.addPoint(new PointF(300, 200), 0.8f, 16);
            page.appendObject(stroke);
            String path = new File(context.getFilesDir(), "start.spd").getPath();
            note.save(path);
            note.close();
            // Reopens from the saved path in writable mode with the same 1080 width the note was
            // created with.
            SpenNoteDoc reopened = new SpenNoteDoc(context, path, 1080, SpenNoteDoc.MODE_WRITABLE);
            SpenPageDoc back = reopened.getPage(0);
            // getObjectCount(true) and the first entry of getObjectList describe the same page, so
            // a count of 1 and a stroke rect show the stroke survived the round trip.
            String result = reopened.getPageCount() + " page(s), " + back.getObjectCount(true) + " object(s), stroke rect "
                    + back.getObjectList().get(0).getRect();
            reopened.close();
            return result;
        });
        Start.step("013 SpenNoteDoc: text spans, paragraphs and a bitmap image saved and reopened", () -> {
            SpenNoteDoc note = new SpenNoteDoc(context, 400, 300);
            SpenPageDoc page = note.appendPage();
            com.samsung.android.sdk.pen.document.SpenObjectTextBox text =
                    new com.samsung.android.sdk.pen.document.SpenObjectTextBox("red: a@b.com, www.example.com");
            text.parseHyperText();
            // Covers characters 0 to 3, the word "red", with an opaque red foreground colour.
            text.appendTextSpan(new com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan(0, 3, 0, 0xffff0000));
            // The range 0 to 29 is the whole text, so the single centred paragraph applies to
            // every line.
            text.appendTextParagraph(new com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph(0, 29,
                    com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph.ALIGN_CENTER));
            page.appendObject(text);
            com.samsung.android.sdk.pen.document.SpenObjectImage image = new com.samsung.android.sdk.pen.document.SpenObjectImage();
            // A blank 40 by 30 bitmap is enough because only the reopened image's width and height
            // are checked.
            image.setImage(android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
            page.appendObject(image);
            String path = new File(context.getFilesDir(), "formatted.spd").getPath();
            note.save(path);
            note.close();
            SpenNoteDoc reopened = new SpenNoteDoc(context, path, 400, SpenNoteDoc.MODE_WRITABLE);
            com.samsung.android.sdk.pen.document.SpenObjectTextBox back =
                    (com.samsung.android.sdk.pen.document.SpenObjectTextBox) reopened.getPage(0).getObjectList().get(0);
            StringBuilder spans = new StringBuilder();
            // Lists each span's class and range, so spans added by parseHyperText appear next to
            // the colour span added by hand.
            for (com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase span : back.getTextSpan()) {
                spans.append(span.getClass().getSimpleName()).append(' ').append(span.getStart()).append('-')
                        .append(span.getEnd()).append(", ");
            }
            android.graphics.Bitmap backImage = ((com.samsung.android.sdk.pen.document.SpenObjectImage)
                    reopened.getPage(0).getObjectList().get(1)).getImage();
            String result = back.getTextSpan().size() + " spans (" + spans + "), " + back.getTextParagraph().size()
                    + " paragraph(s), alignment " + ((com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph)
                    back.getTextParagraph().get(0)).getAlignment() + ", image "
                    + (backImage == null ? null : backImage.getWidth() + "x" + backImage.getHeight());
            reopened.close();
            return result;
        });
        Start.step("013 SpenObjectLine: curve line with a style, saved with the page and reopened", () -> {
            SpenNoteDoc note = new SpenNoteDoc(context, 400, 300);
            SpenPageDoc page = note.appendPage();
            com.samsung.android.sdk.pen.document.SpenObjectLine line = new com.samsung.android.sdk.pen.document.SpenObjectLine(
                    com.samsung.android.sdk.pen.document.SpenObjectLine.TYPE_CURVE, new PointF(20, 40), new PointF(220, 40));
            // Pulls control point 0 down to (120, 100), midway between the two ends, which should
            // widen the rect below y 40.
            line.moveControlPoint(0, new PointF(120, 100));
            com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect style =
                    new com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect();
            style.setWidth(4);
            style.setColor(0xffff0000);
            line.setLineStyleEffect(style);
            page.appendObject(line);
            String path = new File(context.getFilesDir(), "line.spd").getPath();
            note.save(path);
            note.close();
            SpenNoteDoc reopened = new SpenNoteDoc(context, path, 400, SpenNoteDoc.MODE_WRITABLE);
            com.samsung.android.sdk.pen.document.SpenObjectLine back =
                    (com.samsung.android.sdk.pen.document.SpenObjectLine) reopened.getPage(0).getObjectList().get(0);
            // The same style object is passed back in and then read for width and colour, so the
            // reported values are whatever this call leaves in it after reopening.
            back.getLineStyleEffect(style);
            String result = "type " + back.getLineType() + ", " + back.getConnectorPosition(0) + " to " + back.getConnectorPosition(1)
                    + ", control " + back.getControlPoint(0) + ", rect " + back.getRect() + ", width " + style.getWidth()
                    + String.format(" colour #%08X", style.getColor()) + ", path " + back.getPath().getSegment().length + " segments";
            reopened.close();
            return result;
        });
        Start.step("013 SpenPageDoc: append, find, select, remove, undo, redo", () -> {
            // The page comes from a note that is never saved or closed, because this step only
            // checks in-memory editing and history.
            SpenPageDoc page = new SpenNoteDoc(context, 1080, 1920).appendPage();
            SpenObjectShape shape = new SpenObjectShape();
            // The shape covers (10, 10) to (110, 110), so the lookup point (50, 50) below lies
            // inside it.
            shape.setRect(new RectF(10, 10, 110, 110), false);
            page.appendObject(shape);
            // Compares by reference, so found is true only if the page hands back the very object
            // appended.
            boolean found = page.findTopObjectAtPosition(64, 50, 50) == shape;
            page.selectObject(shape);
            page.removeObject(shape);
            // Counts are taken after each of remove, undo and redo; for one object the expected
            // sequence is 0, 1, 1.
            int afterRemove = page.getObjectCount(true);
            page.undo();
            int afterUndo = page.getObjectCount(true);
            page.redo();
            return "found " + found + ", after remove " + afterRemove + ", after undo " + afterUndo
                    + ", after redo " + page.getObjectCount(true);
        });
    
        views(context);
        linkAndZoomPad(context);
        Start.step("003 SignatureSPen: dialog (default pen, its colour and size), finger strokes, impression points, image", () -> {
            // A new activity per step keeps the dialog and its views apart from the earlier steps.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            za.co.brivitor.SignatureSPen signature = new za.co.brivitor.SignatureSPen(activity, activity);
            AlertDialog dialog = signature.GetSignatureDialog(400, 200);
            dialog.show();
            // Walks the dialog's view tree depth first for the SpenView; a null here would fail on
            // the next line.
            SpenView view = findSpenView(dialog.getWindow().getDecorView());
            // Read before any touch, so it reports the pen the dialog sets up on its own, not one
            // set by this code.
            com.samsung.android.sdk.pen.SpenSettingPenInfo pen = view.getPenSettingInfo();
            long now = android.os.SystemClock.uptimeMillis();
            // Three finger events go from (100, 50) to (300, 150), a diagonal inside the 400 by
            // 200 dialog canvas, all sharing one time value.
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, 100, 50, 0.5f));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, now, 200, 100, 0.8f));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, 300, 150, 0.6f));
            // Runs after the touches so the points come from the stroke just drawn; the point
            // count is read straight afterwards.
            signature.ConvertToImpressionPoints();
            int points = signature.getPoints().size();
            signature.captureSpenSurfaceView();
            Object image = signature.GetImage();
            // Called before dismissing the dialog, with the image already fetched by GetImage.
            signature.CleanupSPen();
            dialog.dismiss();
            return "pen " + pen.name + String.format(" #%08X", pen.color) + " size " + pen.size + ", " + points
                    + " impression points, image " + (image == null ? null : image.getClass().getSimpleName());
        });
    }

    /**
     * Returns a new settings object each call, so callers such as the Marker step can change the
     * name without touching other steps.
     */
    static com.samsung.android.sdk.pen.SpenSettingPenInfo bluePen() {
        com.samsung.android.sdk.pen.SpenSettingPenInfo info = new com.samsung.android.sdk.pen.SpenSettingPenInfo();
        info.name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        // Opaque blue in ARGB; the DirectView step counts capture pixels equal to this exact
        // value.
        info.color = 0xff0000ff;
        info.size = 6;
        return info;
    }

    /**
     * The view gets the same 400 by 300 size as the pages the steps create, so touch coordinates
     * fall on page coordinates one to one.
     */
    static void attach(Activity activity, View view) {
        android.widget.FrameLayout layout = new android.widget.FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(view, new android.widget.FrameLayout.LayoutParams(400, 300));
        // Calling layout directly sets the view's bounds at once, before any touch event is
        // dispatched to it.
        view.layout(0, 0, 400, 300);
    }

    /**
     * Draws one finger stroke from (50, 60) to (150, 100) and describes the first page object;
     * callers must already have set a page, a pen and a finger tool action.
     */
    static String strokeAndDescribe(View view, SpenPageDoc page) {
        // Each event takes its own uptime, and finger uses it as both down and event time.
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, android.os.SystemClock.uptimeMillis(), 50, 60, 0.5f));
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, android.os.SystemClock.uptimeMillis(), 120, 90, 0.5f));
        view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, android.os.SystemClock.uptimeMillis(), 150, 100, 0.5f));
        // Casts the first object to a stroke, so this fails if the touches added nothing or added
        // some other object first.
        SpenObjectStroke stroke = (SpenObjectStroke) page.getObjectList().get(0);
        // With bluePen the colour prints as ff0000ff if the stroke took the pen colour, and the
        // rect should enclose the touched points.
        return page.getObjectCount(true) + " stroke(s), colour " + Integer.toHexString(stroke.getColor()) + ", rect "
                + stroke.getRect();
    }

    static void views(Context context) {
        Start.step("013 SpenSimpleSurfaceView: page, pen, finger stroke, capture", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            com.samsung.android.sdk.pen.engine.SpenSimpleSurfaceView view =
                    new com.samsung.android.sdk.pen.engine.SpenSimpleSurfaceView(activity);
            attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            view.setPageDoc(page, true);
            view.setPenSettingInfo(bluePen());
            // Gives finger input the tool action value 2; without a finger action the synthetic
            // events, all finger typed, may not draw.
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
            // The capture result is appended as-is through string concatenation.
            String result = strokeAndDescribe(view, page) + ", capture " + view.capturePage(1.0f, 0);
            view.close();
            return result;
        });
        Start.step("013 SpenSimpleView: page, pen, finger stroke", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            com.samsung.android.sdk.pen.engine.SpenSimpleView view = new com.samsung.android.sdk.pen.engine.SpenSimpleView(activity);
            attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            view.setPageDoc(page, true);
            view.setPenSettingInfo(bluePen());
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
            String result = strokeAndDescribe(view, page);
            view.close();
            return result;
        });
        Start.step("013 SpenDirectView: page, Marker, finger stroke, capture", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            com.samsung.android.sdk.pen.engine.SpenDirectView view = new com.samsung.android.sdk.pen.engine.SpenDirectView(activity);
            attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            view.setPageDoc(page, true);
            com.samsung.android.sdk.pen.SpenSettingPenInfo marker = bluePen();
            // Keeps bluePen's colour and size but swaps in the pen named by Start013.MARKER.
            marker.name = Start013.MARKER;
            view.setPenSettingInfo(marker);
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
            String result = strokeAndDescribe(view, page);
            android.graphics.Bitmap capture = view.capturePage(1.0f);
            int blue = 0;
            // Counts only pixels exactly equal to opaque blue, so blended or anti-aliased edge
            // pixels are not included.
            for (int x = 0; x < capture.getWidth(); x++) {
                for (int y = 0; y < capture.getHeight(); y++) {
                    blue += capture.getPixel(x, y) == 0xff0000ff ? 1 : 0;
                }
            }
            result += ", capture " + capture.getWidth() + "x" + capture.getHeight() + " with " + blue + " blue pixels";
            view.close();
            return result;
        });
        Start.step("013 SpenPaintingView: painting doc, pen, finger stroke, capture, undo", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            com.samsung.android.sdk.pen.engine.SpenPaintingView view = new com.samsung.android.sdk.pen.engine.SpenPaintingView(activity);
            attach(activity, view);
            com.samsung.android.sdk.pen.document.SpenPaintingDoc painting =
                    new com.samsung.android.sdk.pen.document.SpenPaintingDoc(activity, 400, 300);
            // A painting view takes a SpenPaintingDoc instead of a page, so strokeAndDescribe
            // cannot be used and the touches are sent here directly.
            view.setPaintingDoc(painting, true);
            view.setPenSettingInfo(bluePen());
            long now = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, 50, 60, 0.5f));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, now, 120, 90, 0.5f));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, 150, 100, 0.5f));
            // Sampled right after the stroke and again after undo, so the result shows whether the
            // single stroke was the only undoable step.
            boolean undoable = painting.isUndoable();
            android.graphics.Bitmap capture = view.capturePage(0.5f, 0);
            // Passes the value returned by the doc's undo to the view's updateUndo.
            view.updateUndo(painting.undo());
            String result = "undoable after stroke " + undoable + ", capture " + capture.getWidth() + "x" + capture.getHeight()
                    + ", undoable after undo " + painting.isUndoable();
            view.close();
            return result;
        });
        Start.step("013 SpenView: select a stroke, its control moves it", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenView view = new SpenView(activity);
            attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
            stroke.addPoint(new PointF(100, 100), 1, 0);
            // Two points give the stroke a box from (100, 100) to (160, 140); the tap at (120,
            // 120) lies inside it.
            stroke.addPoint(new PointF(160, 140), 1, 1);
            page.appendObject(stroke);
            view.setPageDoc(page, true);
            // Finger action 6 here, not the 2 used for drawing, so the tap below selects rather
            // than adding a stroke.
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
            long now = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, 120, 120, 1));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, 120, 120, 1));
            View control = null;
            ViewGroup parent = (ViewGroup) view.getParent();
            // The selection control is taken as any sibling of the view in the layout that attach
            // built; if several exist, the last one wins, and if none exist control stays null and
            // the next dispatch fails.
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) != view) {
                    control = parent.getChildAt(i);
                }
            }
            RectF before = stroke.getRect();
            // Drags from (130, 120) to (160, 140), a move of 30 right and 20 down, so the after
            // rect should be offset by that much.
            control.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, 130, 120, 1));
            control.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, now, 160, 140, 1));
            control.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, 160, 140, 1));
            String result = control.getClass().getSimpleName() + " moved " + before + " to " + stroke.getRect();
            view.close();
            return result;
        });
    }

    static void linkAndZoomPad(Context context) {
        Start.step("013 SpenView: shape, image and text box controls resize their objects", () -> {
            StringBuilder result = new StringBuilder();
            // Three object kinds go through the same flow, each on a fresh activity and view, so
            // one result line is built per kind.
            com.samsung.android.sdk.pen.document.SpenObjectBase[] objects = {
                new SpenObjectShape(), new com.samsung.android.sdk.pen.document.SpenObjectImage(),
                new com.samsung.android.sdk.pen.document.SpenObjectTextBox("text") };
            for (com.samsung.android.sdk.pen.document.SpenObjectBase object : objects) {
                Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
                SpenView view = new SpenView(activity);
                attach(activity, view);
                SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
                // The same rect (100, 100) to (200, 160) is set on each object, so the tap at its
                // centre (150, 130) selects it.
                object.setRect(new RectF(100, 100, 200, 160), false);
                page.appendObject(object);
                view.setPageDoc(page, true);
                view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
                long now = android.os.SystemClock.uptimeMillis();
                view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, 150, 130, 1));
                view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, 150, 130, 1));
                ViewGroup parent = (ViewGroup) view.getParent();
                // Falls back to the last child of the layout, then prefers any SpenControlBase
                // child, keeping the last such one found.
                View control = parent.getChildAt(parent.getChildCount() - 1);
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) instanceof com.samsung.android.sdk.pen.engine.SpenControlBase) {
                        control = parent.getChildAt(i);
                    }
                }
                // Starts at the bottom right corner (200, 160) and drags to (240, 180), 40 right
                // and 20 down, so a resize should grow the rect to about (100, 100, 240, 180).
                control.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, 200, 160, 1));
                control.dispatchTouchEvent(finger(MotionEvent.ACTION_MOVE, now, 240, 180, 1));
                control.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, 240, 180, 1));
                result.append(control.getClass().getSimpleName()).append(' ').append(object.getRect()).append("; ");
                view.close();
            }
            return result;
        });
        Start.step("013 SpenView: tap on a link in a text box reaches SpenHyperTextListener", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenView view = new SpenView(activity);
            attach(activity, view);
            SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
            com.samsung.android.sdk.pen.document.SpenObjectTextBox text =
                    new com.samsung.android.sdk.pen.document.SpenObjectTextBox("go www.example.com now");
            // A 1000 wide box keeps the short text on one line, so the tap x measured below lands
            // on the first line at y 20.
            text.setRect(new RectF(0, 0, 1000, 100), false);
            text.parseHyperText();
            page.appendObject(text);
            view.setPageDoc(page, true);
            view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
            view.setHyperTextViewEnabled(true);
            StringBuilder selected = new StringBuilder();
            // The listener appends the link text and its type, so an empty result means the tap
            // never reached it.
            view.setHyperTextListener((hyperText, type, textBox) -> selected.append(hyperText).append(" type ").append(type));
            // Tap inside the link: after "go www.e" at the text size the canvas lays the text out with.
            android.text.TextPaint paint = new android.text.TextPaint();
            paint.setTextSize(36);
            float x = android.text.Layout.getDesiredWidth("go www.e", paint);
            long now = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_DOWN, now, x, 20, 1));
            view.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, now, x, 20, 1));
            view.close();
            return selected;
        });
        Start.step("013 SpenView: zoom pad start and stop", () -> {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SpenView view = new SpenView(activity);
            attach(activity, view);
            view.setPageDoc(new SpenNoteDoc(activity, 400, 300).appendPage(), true);
            // isZoomPadEnabled is read once after start and once after stop; the expected pair is
            // true then false.
            view.startZoomPad();
            boolean started = view.isZoomPadEnabled();
            view.stopZoomPad();
            String result = "enabled " + started + ", after stop " + view.isZoomPadEnabled();
            view.close();
            return result;
        });
    }

    /**
     * Depth-first search in child order that returns the first SpenView met, or null when the tree
     * holds none.
     */
    static SpenView findSpenView(View view) {
        if (view instanceof SpenView) {
            return (SpenView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SpenView found = findSpenView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-pointer event marked as a finger, with time used for both down and event time
     * and pressure taken from the caller.
     */
    static MotionEvent finger(int action, long time, float x, float y, float pressure) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        // The arguments after the coordinates are meta state 0, button state 0, x and y precision
        // 1, device 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(time, time, action, 1, new MotionEvent.PointerProperties[] {props},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
