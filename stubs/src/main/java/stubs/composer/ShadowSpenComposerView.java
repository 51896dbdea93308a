package stubs.composer;

import android.view.MotionEvent;

import com.samsung.android.sdk.composer.SpenComposerView;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.composer.SpenDrawLoop;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the composer view's native canvas (absent here): a handle per view that holds the
 * document and the focused item it is given and records the touches and keys it is handed. A new
 * focus is reported back to the view as the engine does (focus changed, cursor at the end of a
 * text). It handles no key itself, so keys go on to the view's input manager.
 */
@Implements(value = SpenComposerView.class, isInAndroidSdk = false)
public class ShadowSpenComposerView extends ShadowView {
    /** What one native canvas holds. */
    public static final class Canvas {
        public SpenComposerView view;
        public long writing;
        public SpenSDoc document;
        public SpenContentBase focus;
        public final ArrayList<Integer> touches = new ArrayList<>();
        public final ArrayList<Integer> keys = new ArrayList<>();
    }

    private static final HashMap<Long, Canvas> CANVASES = new HashMap<>();
    private static long lastHandle = 0;

    /** The canvas behind a handle, or null once it is finalized. */
    public static Canvas get(long handle) {
        return CANVASES.get(handle);
    }

    /** The canvas whose writing engine has this handle, or null. */
    static Canvas ofWriting(long writing) {
        for (Canvas canvas : CANVASES.values()) {
            if (canvas.writing == writing) {
                return canvas;
            }
        }
        return null;
    }

    /** The handle of the canvas created last. */
    public static long last() {
        return lastHandle;
    }

    @Implementation
    protected static long Native_init() {
        CANVASES.put(++lastHandle, new Canvas());
        return lastHandle;
    }

    @Implementation
    protected static boolean Native_construct(long canvas, SpenComposerView view, SpenContext context,
            SpenDrawLoop loop) {
        if (!CANVASES.containsKey(canvas)) {
            return false;
        }
        CANVASES.get(canvas).view = view;
        CANVASES.get(canvas).writing = context.getWriting();
        return true;
    }

    @Implementation
    protected static void Native_finalize(long canvas) {
        CANVASES.remove(canvas);
    }

    @Implementation
    protected static boolean Native_setDocument(long canvas, SpenSDoc doc) {
        CANVASES.get(canvas).document = doc;
        CANVASES.get(canvas).focus = null;
        return true;
    }

    @Implementation
    protected static void Native_setFocus(long canvas, SpenContentBase content) {
        Canvas state = CANVASES.get(canvas);
        SpenContentBase old = state.focus;
        state.focus = content;
        ReflectionHelpers.callInstanceMethod(state.view, "onFocusChanged",
                ClassParameter.from(SpenContentBase.class, old), ClassParameter.from(SpenContentBase.class, content));
        if (content != null && state.document != null) {
            int index = content == state.document.getTitle() ? -1 : state.document.getContentIndex(content);
            String text = content instanceof SpenContentText ? ((SpenContentText) content).getText() : null;
            int end = text == null ? 0 : text.length();
            ReflectionHelpers.callInstanceMethod(state.view, "onCursorChanged",
                    ClassParameter.from(int.class, index), ClassParameter.from(int.class, end),
                    ClassParameter.from(int.class, index), ClassParameter.from(int.class, end));
        }
    }

    @Implementation
    protected static void Native_clearFocus(long canvas) {
        CANVASES.get(canvas).focus = null;
    }

    @Implementation
    protected static SpenContentBase Native_getFocusItem(long canvas) {
        return CANVASES.get(canvas).focus;
    }

    @Implementation
    protected static boolean Native_onTouch(long canvas, MotionEvent event, int toolType) {
        CANVASES.get(canvas).touches.add(event.getActionMasked());
        return true;
    }

    @Implementation
    protected static boolean Native_onKeyEvent(long canvas, int action, int keyCode, long downTime,
            long eventTime, int repeatCount, int metaState, int flags) {
        CANVASES.get(canvas).keys.add(keyCode);
        return false;
    }
}
