package app;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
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
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.spen.R;

import org.robolectric.Robolectric;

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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        canvas[0] = new Canvas(activity);
        layout.addView(canvas[0], new RelativeLayout.LayoutParams(1080, 1920));
        activity.setContentView(layout);
        return layout;
    }

    static void start(Context context) {
        Start.step("013 SpenSettingRemoverLayout: touched-area size to the canvas", () -> {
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
