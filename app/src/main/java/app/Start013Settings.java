/*
 * Drives the pen SDK's setting panels against a real canvas view inside a Robolectric activity,
 * and reports what each panel passed into the canvas. canvasLayout builds a fresh activity and
 * canvas for every step and keeps the activity's controller in sActivity. step wraps Start.step
 * and then calls finishActivity to tear that activity down, so each step must build its own layout
 * through canvasLayout. penLayout, brushLayout and textLayout attach a panel to the layout, bind
 * it to the canvas and seed its info. find, boldButton, drag, stroke and pickColor locate widgets
 * and inject touches, and each result string is read back from the canvas's setting info after a
 * click or drag.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.engine.SpenInfinityView;
import com.samsung.android.sdk.pen.settingui.SpenColorPickerPopup;
import com.samsung.android.sdk.pen.settingui.SpenPenPresetPreviewManager;
import com.samsung.android.sdk.pen.settingui.SpenSettingBrushLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingSelectionLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingTextLayout;
import com.samsung.android.spen.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

/**
 * The host app's part for 013 part 3 (setting panels): an Activity with a canvas layout holding
 * the SDK's SpenInfinityView, which the panels are bound to through the SpenSettingView*Interface
 * types.
 */
public class Start013Settings {

    /**
     * An Activity showing a canvas layout that holds the SDK's canvas view, with a page on it.
     */
    public static RelativeLayout canvasLayout(SpenInfinityView[] canvas) {
        // Replaces any earlier controller without finishing it, so callers rely on step's
        // finishActivity to run between layouts; setup() takes the activity through create, start
        // and resume so its views can lay out.
        sActivity = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = sActivity.get();
        RelativeLayout layout = new RelativeLayout(activity);
        // The canvas comes back through a one-slot array because the method already returns the
        // layout; callers pass a fresh array of length one and read slot 0 afterwards.
        canvas[0] = new SpenInfinityView(activity);
        // The canvas is given the same 1080 by 1920 size as the note document created below.
        layout.addView(canvas[0], new RelativeLayout.LayoutParams(1080, 1920));
        activity.setContentView(layout);
        try {
            // SpenNoteDoc's constructor declares IOException, and it is rethrown unchecked so
            // canvasLayout needs no throws clause and the step's Callable sees the failure.
            canvas[0].setPageDoc(new SpenNoteDoc(activity, 1080, 1920).appendPage(), true);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return layout;
    }

    /**
     * Controller of the activity built by the latest canvasLayout call, and null once
     * finishActivity has run; because it is one static field, only one layout is tracked at a
     * time.
     */
    private static ActivityController<Activity> sActivity;

    /**
     * Closes the Activity of the last canvas layout, so its panels stop laying out.
     */
    static void finishActivity() {
        // The null check turns a second call, or a call after a step that built no layout, into a
        // no-op.
        if (sActivity != null) {
            // Takes the activity down through pause, stop and destroy in lifecycle order; clearing
            // the field afterwards keeps a later call from driving the same controller again.
            sActivity.pause().stop().destroy();
            sActivity = null;
        }
    }

    /**
     * Runs the step through Start.step and then finishes whatever activity that step built, so
     * panels from one step do not keep laying out during the next.
     */
    static void step(String name, java.util.concurrent.Callable<?> call) {
        Start.step(name, call);
        finishActivity();
    }

    static void start(Context context) {
        step("013 SpenSettingRemoverLayout: touched-area size to SpenInfinityView, remover drag", () -> {
            SpenInfinityView[] canvas = new SpenInfinityView[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingRemoverLayout remover = new SpenSettingRemoverLayout(layout.getContext(), "", layout);
            layout.addView(remover);
            // setCanvasView runs before setInfo and the seek-bar change, so the canvas is already
            // bound when they happen; the result reads the canvas's info, not the panel's.
            remover.setCanvasView(canvas[0]);
            SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
            info.type = 0;
            info.size = 3;
            remover.setInfo(info);
            remover.setVisibility(View.VISIBLE);
            // find returns the first SeekBar in the panel's tree, depth first; progress 6 is set
            // on it and the canvas remover size is then read back.
            find(remover, SeekBar.class).setProgress(6);
            String result = "shown " + remover.isShown() + ", canvas remover type " + canvas[0].getRemoverSettingInfo().type
                    + " size " + canvas[0].getRemoverSettingInfo().size;
            // A remover drag across one of two strokes.
            com.samsung.android.sdk.pen.document.SpenPageDoc page = new SpenNoteDoc(layout.getContext(), 1080, 1920).appendPage();
            // A fresh page replaces the one canvasLayout set, so the object count at the end
            // covers only the two strokes added here.
            canvas[0].setPageDoc(page, true);
            // Two vertical strokes, one at x 100 and one at x 400, each running from y 100 to y
            // 300.
            page.appendObject(stroke(100, 100, 100, 300));
            page.appendObject(stroke(400, 100, 400, 300));
            canvas[0].setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 4);
            // The drag runs along y 200 from x 50 to x 150 with its midpoint at (100, 200), so it
            // crosses the first stroke at x 100 and stays clear of the second at x 400.
            drag(canvas[0], 50, 200, 150, 200);
            // The string ends with the number of objects that getObjectCount(true) finds on the
            // page after the drag.
            return result + ", strokes left after a remover drag across one: " + page.getObjectCount(true);
        });
        step("013 SpenSettingPenLayout: size and colour to SpenInfinityView, presets saved and restored", () -> {
            SpenInfinityView[] canvas = new SpenInfinityView[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingPenLayout pen = penLayout(layout, canvas[0]);
            // The canvas pen size is recorded before the click so the result shows the before and
            // after values side by side.
            float before = canvas[0].getPenSettingInfo().size;
            pen.findViewById(R.id.handwriting_size_button_5).performClick();
            float size = canvas[0].getPenSettingInfo().size;
            float saved = pen.getInfo().size;
            // savePreferences stores the panel's state before close; a second panel is then built
            // over the same layout and bound to the same canvas, and its getInfo size is reported
            // as the restored value.
            pen.savePreferences();
            pen.close();
            SpenSettingPenLayout again = new SpenSettingPenLayout(layout.getContext(), "", layout);
            again.setCanvasView(canvas[0]);
            // getVisibility reports the View constant's int value (0 for VISIBLE), where the other
            // steps report isShown.
            return "shown " + pen.getVisibility() + ", canvas pen " + canvas[0].getPenSettingInfo().name + " size " + before + " -> " + size
                    + ", panel size " + saved + " saved, restored " + again.getInfo().size;
        });
        step("013 SpenSettingBrushLayout: palette colour to SpenInfinityView", () -> {
            SpenInfinityView[] canvas = new SpenInfinityView[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingBrushLayout brush = brushLayout(layout, canvas[0]);
            // The canvas colour is recorded before the click on the third child (index 2) of the
            // first palette group.
            int before = canvas[0].getPenSettingInfo().color;
            ((ViewGroup) brush.findViewById(R.id.brush_color_pallete_1)).getChildAt(2).performClick();
            // Both colours are printed as eight hex digits, so opaque black 0xFF000000 prints as
            // #FF000000.
            return "shown " + brush.isShown() + ", canvas pen " + canvas[0].getPenSettingInfo().name + String.format(" colour #%08X -> #%08X", before, canvas[0].getPenSettingInfo().color);
        });
        step("013 SpenSettingTextLayout: bold to SpenInfinityView's text setting", () -> {
            SpenInfinityView[] canvas = new SpenInfinityView[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingTextLayout text = textLayout(layout, canvas[0]);
            // boldButton reaches the bold tool by its position in the tool bar, so a change in the
            // panel's tool order would click a different tool.
            boldButton(text).performClick();
            return "shown " + text.isShown() + ", canvas text style " + canvas[0].getTextSettingInfo().style + ", size " + canvas[0].getTextSettingInfo().size;
        });
        step("013 SpenSettingSelectionLayout: rectangle selection to SpenInfinityView, selection drag", () -> {
            SpenInfinityView[] canvas = new SpenInfinityView[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingSelectionLayout selection = new SpenSettingSelectionLayout(layout.getContext(), "", layout);
            layout.addView(selection);
            selection.setCanvasView(canvas[0]);
            selection.setVisibility(View.VISIBLE);
            // Clicks the second button (index 1) of the first RadioGroup found in the panel, then
            // reads the canvas selection type.
            find(selection, RadioGroup.class).getChildAt(1).performClick();
            String result = "shown " + selection.isShown() + ", canvas selection type " + canvas[0].getSelectionSettingInfo().type;
            // A selection drag around two of three strokes.
            com.samsung.android.sdk.pen.document.SpenPageDoc page = new SpenNoteDoc(layout.getContext(), 1080, 1920).appendPage();
            canvas[0].setPageDoc(page, true);
            // Three small strokes, all with y from 100 to 150: two with x between 100 and 250, and
            // one at x 600 to 650.
            page.appendObject(stroke(100, 100, 150, 150));
            page.appendObject(stroke(200, 100, 250, 150));
            page.appendObject(stroke(600, 100, 650, 150));
            canvas[0].setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
            // The drag goes from (50, 50) to (300, 200) through (175, 125); the box it spans
            // covers the first two strokes and leaves out the one at x 600.
            drag(canvas[0], 50, 50, 300, 200);
            // The outcome is the number of objects in the canvas's current control, together with
            // that control's class name.
            return result + ", a drag around two strokes selects " + canvas[0].getControl().getObjectList().size()
                    + " in " + canvas[0].getControl().getClass().getSimpleName();
        });
        step("013 SpenColorPickerPopup: touch the colour circle, Done", () -> {
            RelativeLayout layout = canvasLayout(new SpenInfinityView[1]);
            // Touches the circle at twice its radius in x and once its radius in y; at density 1
            // the radius is 120, so the touch lands at (240, 120).
            return String.format("#%08X", pickColor(layout, 2f, 1f));
        });
        step("013 SpenPenPresetPreviewManager: Marker preset preview", () -> {
            // Asks for a preview of the Marker preset in opaque colour 0xFFE53935 at size 12.
            Bitmap preview = new SpenPenPresetPreviewManager(context).getPresetPreview(Start013.MARKER, 0xFFE53935, 12f, "");
            int coloured = 0;
            // Counts the pixels on the middle row (height / 2) that equal the preview colour
            // exactly; blended edge pixels of any other value are not counted.
            for (int x = 0; x < preview.getWidth(); x++) {
                coloured += preview.getPixel(x, preview.getHeight() / 2) == 0xFFE53935 ? 1 : 0;
            }
            return preview.getWidth() + "x" + preview.getHeight() + ", " + coloured + " red pixels across the middle";
        });
    }

    static com.samsung.android.sdk.pen.document.SpenObjectStroke stroke(float x0, float y0, float x1, float y1) {
        // Each stroke carries the pen name of a default SpenSettingPenInfo.
        com.samsung.android.sdk.pen.document.SpenObjectStroke stroke =
                new com.samsung.android.sdk.pen.document.SpenObjectStroke(new SpenSettingPenInfo().name);
        // Only the two end points are added, with third arguments 0 and 1 in that order.
        stroke.addPoint(new android.graphics.PointF(x0, y0), 1, 0);
        stroke.addPoint(new android.graphics.PointF(x1, y1), 1, 1);
        return stroke;
    }

    /**
     * A finger drag from (x0, y0) to (x1, y1) over the view, through the midpoint.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        // All three events are built with the same time, now, so the drag has no duration between
        // down and up.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(Start013Doc.finger(MotionEvent.ACTION_DOWN, now, x0, y0, 1));
        // A single move at the midpoint: a drag from (50, 200) to (150, 200) moves through (100,
        // 200).
        view.dispatchTouchEvent(Start013Doc.finger(MotionEvent.ACTION_MOVE, now, (x0 + x1) / 2, (y0 + y1) / 2, 1));
        // Events go through dispatchTouchEvent, so the view's own touch handling receives them.
        view.dispatchTouchEvent(Start013Doc.finger(MotionEvent.ACTION_UP, now, x1, y1, 1));
    }

    /**
     * Shows the colour picker over the layout, touches its colour circle at (x, y) times its
     * radius and presses Done; returns the colour it handed on.
     */
    public static int pickColor(RelativeLayout layout, float x, float y) {
        // A one-slot array lets the listener lambda write the colour; it stays 0 if the popup
        // never calls the listener.
        int[] picked = {0};
        // The popup starts with opaque black.
        SpenColorPickerPopup popup = new SpenColorPickerPopup(layout.getContext(), 0xFF000000);
        popup.setColorPickerChangeListener(color -> picked[0] = color);
        popup.show(layout);
        // The colour circle is looked up depth first in the popup window's decor view, which
        // exists only after show.
        SpenColorPickerPopup.GradientView circle = find(popup.getWindow().getDecorView(), SpenColorPickerPopup.GradientView.class);
        // The radius is 120 density-independent pixels converted to pixels; at density 2 it is
        // 240, so pickColor(layout, 2f, 1f) touches (480, 240).
        float radius = layout.getResources().getDisplayMetrics().density * 120;
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, straight to the circle's onTouchEvent, with meta state 0.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius * x, radius * y, 0);
        circle.onTouchEvent(down);
        // The event is recycled after the circle has handled it.
        down.recycle();
        popup.apply();
        // picked[0] is read as soon as apply returns, so only a colour handed to the listener
        // during the touch or apply is seen.
        return picked[0];
    }

    /**
     * A brush panel over the canvas, showing the Marker.
     */
    public static SpenSettingBrushLayout brushLayout(RelativeLayout layout, SpenInfinityView canvas) {
        // Same order as penLayout: add the panel to the layout, bind the canvas, seed the Marker
        // in opaque black at size 10, then show the panel.
        SpenSettingBrushLayout brush = new SpenSettingBrushLayout(layout.getContext(), "", layout);
        layout.addView(brush);
        brush.setCanvasView(canvas);
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = Start013.MARKER;
        info.color = 0xFF000000;
        info.size = 10f;
        brush.setInfo(info);
        brush.setVisibility(View.VISIBLE);
        return brush;
    }

    /**
     * A text panel over the canvas, with one font.
     */
    public static SpenSettingTextLayout textLayout(RelativeLayout layout, SpenInfinityView canvas) {
        // The font map has a single entry from font name to file path, and info.font below uses
        // the same key.
        HashMap<String, String> fonts = new HashMap<>();
        fonts.put("Roboto", "/system/fonts/Roboto-Regular.ttf");
        SpenSettingTextLayout text = new SpenSettingTextLayout(layout.getContext(), "", fonts, layout);
        layout.addView(text);
        text.setCanvasView(canvas);
        SpenSettingTextInfo info = new SpenSettingTextInfo();
        info.size = 20f;
        info.color = 0xFF000000;
        info.font = "Roboto";
        text.setInfo(info);
        text.setVisibility(View.VISIBLE);
        return text;
    }

    /**
     * The bold button: the third tool of the text panel's tool bar.
     */
    public static View boldButton(SpenSettingTextLayout text) {
        // Walks a fixed path: the first HorizontalScrollView, its first child, then that child's
        // third child (index 2), and finally that one's first child.
        ViewGroup tools = (ViewGroup) find(text, HorizontalScrollView.class).getChildAt(0);
        return ((ViewGroup) tools.getChildAt(2)).getChildAt(0);
    }

    /**
     * A pen panel over the canvas, showing the Marker.
     */
    public static SpenSettingPenLayout penLayout(RelativeLayout layout, SpenInfinityView canvas) {
        SpenSettingPenLayout pen = new SpenSettingPenLayout(layout.getContext(), "", layout);
        layout.addView(pen);
        // The canvas is bound before setInfo, so the seeded Marker info is set on a panel that
        // already has its canvas.
        pen.setCanvasView(canvas);
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = Start013.MARKER;
        info.color = 0xFF000000;
        info.size = 10f;
        pen.setInfo(info);
        pen.setVisibility(View.VISIBLE);
        return pen;
    }

    /**
     * The first view of that class in the tree, depth first.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root is checked first, so a root of the wanted class is returned without looking at
        // its children.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Children are searched in index order, so a match in an earlier subtree wins over
                // any match in a later one.
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no view in the tree is of the wanted class.
        return null;
    }
}
