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

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewEraserInterface;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewSelectionInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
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
import java.util.Map;

/**
 * The host app's part for 013 part 3 (setting panels): an Activity with a canvas layout, and the
 * canvas the panels are bound to through the SpenSettingView*Interface types (the SDK's own canvas
 * views are part 2's).
 */
public class Start013Settings {

    /**
     * A canvas that keeps what the panels set on it.
     */
    public static class Canvas extends View implements SpenSettingViewInterface, SpenSettingViewPenInterface,
            SpenSettingViewEraserInterface, SpenSettingViewRemoverInterface, SpenSettingViewTextInterface,
            SpenSettingViewSelectionInterface {
        public SpenSettingPenInfo pen = new SpenSettingPenInfo();
        public SpenSettingEraserInfo eraser = new SpenSettingEraserInfo();
        public SpenSettingRemoverInfo remover = new SpenSettingRemoverInfo();
        public SpenSettingTextInfo text = new SpenSettingTextInfo();
        public SpenSettingSelectionInfo selection = new SpenSettingSelectionInfo();
        public final Map<Integer, Integer> toolTypeActions = new HashMap<>();

        public Canvas(Context context) {
            super(context);
        }

        @Override public void setToolTypeAction(int toolType, int action) { toolTypeActions.put(toolType, action); }
        @Override public int getToolTypeAction(int toolType) { return toolTypeActions.getOrDefault(toolType, 0); }
        @Override public int getCanvasWidth() { return 1080; }
        @Override public int getCanvasHeight() { return 1920; }
        @Override public void closeControl() { }
        @Override public void setPenSettingInfo(SpenSettingPenInfo info) { pen = new SpenSettingPenInfo(info); }
        @Override public SpenSettingPenInfo getPenSettingInfo() { return new SpenSettingPenInfo(pen); }
        @Override public void setBackgroundColorChangeListener(Object object, SpenBackgroundColorChangeListener listener) { }
        @Override public void setEraserSettingInfo(SpenSettingEraserInfo info) { eraser = info; }
        @Override public SpenSettingEraserInfo getEraserSettingInfo() { return eraser; }
        @Override public void setRemoverSettingInfo(SpenSettingRemoverInfo info) { remover = info; }
        @Override public SpenSettingRemoverInfo getRemoverSettingInfo() { return remover; }
        @Override public void setTextSettingInfo(SpenSettingTextInfo info) { text = info; }
        @Override public SpenSettingTextInfo getTextSettingInfo() { return text; }
        @Override public void setSelectionSettingInfo(SpenSettingSelectionInfo info) { selection = info; }
        @Override public SpenSettingSelectionInfo getSelectionSettingInfo() { return selection; }
    }

    /**
     * An Activity showing a canvas layout that holds the canvas.
     */
    public static RelativeLayout canvasLayout(Canvas[] canvas) {
        sActivity = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = sActivity.get();
        RelativeLayout layout = new RelativeLayout(activity);
        canvas[0] = new Canvas(activity);
        layout.addView(canvas[0], new RelativeLayout.LayoutParams(1080, 1920));
        activity.setContentView(layout);
        return layout;
    }

    private static ActivityController<Activity> sActivity;

    /**
     * Closes the Activity of the last canvas layout, so its panels stop laying out.
     */
    static void finishActivity() {
        if (sActivity != null) {
            sActivity.pause().stop().destroy();
            sActivity = null;
        }
    }

    static void step(String name, java.util.concurrent.Callable<?> call) {
        Start.step(name, call);
        finishActivity();
    }

    static void start(Context context) {
        step("013 SpenSettingRemoverLayout: touched-area size to the canvas", () -> {
            Canvas[] canvas = new Canvas[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingRemoverLayout remover = new SpenSettingRemoverLayout(layout.getContext(), "", layout);
            layout.addView(remover);
            remover.setCanvasView(canvas[0]);
            SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
            info.type = 0;
            info.size = 3;
            remover.setInfo(info);
            remover.setVisibility(View.VISIBLE);
            find(remover, SeekBar.class).setProgress(6);
            return "shown " + remover.isShown() + ", canvas remover type " + canvas[0].remover.type + " size " + canvas[0].remover.size;
        });
        step("013 SpenSettingPenLayout: size and colour to the canvas, presets saved and restored", () -> {
            Canvas[] canvas = new Canvas[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingPenLayout pen = penLayout(layout, canvas[0]);
            float before = canvas[0].pen.size;
            pen.findViewById(R.id.handwriting_size_button_5).performClick();
            float size = canvas[0].pen.size;
            float saved = pen.getInfo().size;
            pen.savePreferences();
            pen.close();
            SpenSettingPenLayout again = new SpenSettingPenLayout(layout.getContext(), "", layout);
            again.setCanvasView(canvas[0]);
            return "shown " + pen.getVisibility() + ", canvas pen " + canvas[0].pen.name + " size " + before + " -> " + size
                    + ", panel size " + saved + " saved, restored " + again.getInfo().size;
        });
        step("013 SpenSettingBrushLayout: palette colour to the canvas", () -> {
            Canvas[] canvas = new Canvas[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingBrushLayout brush = brushLayout(layout, canvas[0]);
            int before = canvas[0].pen.color;
            ((ViewGroup) brush.findViewById(R.id.brush_color_pallete_1)).getChildAt(2).performClick();
            return "shown " + brush.isShown() + ", canvas pen " + canvas[0].pen.name + String.format(" colour #%08X -> #%08X", before, canvas[0].pen.color);
        });
        step("013 SpenSettingTextLayout: bold to the canvas text", () -> {
            Canvas[] canvas = new Canvas[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingTextLayout text = textLayout(layout, canvas[0]);
            boldButton(text).performClick();
            return "shown " + text.isShown() + ", canvas text style " + canvas[0].text.style + ", size " + canvas[0].text.size;
        });
        step("013 SpenSettingSelectionLayout: rectangle selection to the canvas", () -> {
            Canvas[] canvas = new Canvas[1];
            RelativeLayout layout = canvasLayout(canvas);
            SpenSettingSelectionLayout selection = new SpenSettingSelectionLayout(layout.getContext(), "", layout);
            layout.addView(selection);
            selection.setCanvasView(canvas[0]);
            selection.setVisibility(View.VISIBLE);
            find(selection, RadioGroup.class).getChildAt(1).performClick();
            return "shown " + selection.isShown() + ", canvas selection type " + canvas[0].selection.type;
        });
        step("013 SpenColorPickerPopup: touch the colour circle, Done", () -> {
            RelativeLayout layout = canvasLayout(new Canvas[1]);
            return String.format("#%08X", pickColor(layout, 2f, 1f));
        });
        step("013 SpenPenPresetPreviewManager: Marker preset preview", () -> {
            Bitmap preview = new SpenPenPresetPreviewManager(context).getPresetPreview(Start013.MARKER, 0xFFE53935, 12f, "");
            int coloured = 0;
            for (int x = 0; x < preview.getWidth(); x++) {
                coloured += preview.getPixel(x, preview.getHeight() / 2) == 0xFFE53935 ? 1 : 0;
            }
            return preview.getWidth() + "x" + preview.getHeight() + ", " + coloured + " red pixels across the middle";
        });
    }

    /**
     * Shows the colour picker over the layout, touches its colour circle at (x, y) times its
     * radius and presses Done; returns the colour it handed on.
     */
    public static int pickColor(RelativeLayout layout, float x, float y) {
        int[] picked = {0};
        SpenColorPickerPopup popup = new SpenColorPickerPopup(layout.getContext(), 0xFF000000);
        popup.setColorPickerChangeListener(color -> picked[0] = color);
        popup.show(layout);
        SpenColorPickerPopup.GradientView circle = find(popup.getWindow().getDecorView(), SpenColorPickerPopup.GradientView.class);
        float radius = layout.getResources().getDisplayMetrics().density * 120;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, radius * x, radius * y, 0);
        circle.onTouchEvent(down);
        down.recycle();
        popup.apply();
        return picked[0];
    }

    /**
     * A brush panel over the canvas, showing the Marker.
     */
    public static SpenSettingBrushLayout brushLayout(RelativeLayout layout, Canvas canvas) {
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
    public static SpenSettingTextLayout textLayout(RelativeLayout layout, Canvas canvas) {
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
        ViewGroup tools = (ViewGroup) find(text, HorizontalScrollView.class).getChildAt(0);
        return ((ViewGroup) tools.getChildAt(2)).getChildAt(0);
    }

    /**
     * A pen panel over the canvas, showing the Marker.
     */
    public static SpenSettingPenLayout penLayout(RelativeLayout layout, Canvas canvas) {
        SpenSettingPenLayout pen = new SpenSettingPenLayout(layout.getContext(), "", layout);
        layout.addView(pen);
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
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
