package stubs.composer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.composer.SpenComposerView;
import com.samsung.android.sdk.composer.composer.SpenContext;
import com.samsung.android.sdk.composer.composer.SpenDrawLoop;
import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentHandWriting;
import com.samsung.android.sdk.composer.document.SpenContentImage;
import com.samsung.android.sdk.composer.document.SpenContentText;
import com.samsung.android.sdk.composer.document.SpenSDoc;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Stand-in for the composer view's native canvas (absent here): a handle per view that holds the
 * document and the focused item it is given and records the touches and keys it is handed. A new
 * focus is reported back to the view as the engine does (focus changed, cursor at the end of a
 * text). It handles no key itself, so keys go on to the view's input manager. A tap on a text
 * object of the focused handwriting item's page (placed at the item's object rect) gives that
 * object focus, a tap elsewhere takes it away. A document set on a view in a window shows its
 * image items that hold a GIF (a ".gif" thumbnail) as the view's floating GIF views, one under
 * another: as wide as the view times the item's ratio (if set), as tall as its item height (if
 * set) or as wide.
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
        private SpenObjectTextBox textFocus;
        private PointF down;
        private final IdentityHashMap<SpenContentBase, Long> holders = new IdentityHashMap<>();
    }

    /** A touch that ends within this distance (px) of where it started is a tap. */
    private static final float TAP_SLOP = 10;
    private static long lastHolder = 0;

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
        Canvas state = CANVASES.get(canvas);
        setTextFocus(state, null);
        state.document = doc;
        state.focus = null;
        if (doc != null && state.view.isAttachedToWindow()) {
            showGifs(state);
        }
        return true;
    }

    private static void showGifs(Canvas state) {
        ArrayList<SpenContentBase> gifs = new ArrayList<>();
        ArrayList<RectF> rects = new ArrayList<>();
        float top = 0;
        for (SpenContentBase content : state.document.getContentList()) {
            String thumbnail = content.getThumbnailPath();
            if (content instanceof SpenContentImage && thumbnail != null && thumbnail.endsWith(".gif")) {
                float ratio = ((SpenContentImage) content).getRatio();
                float width = state.view.getWidth() * (ratio > 0 ? ratio : 1);
                float height = content.getItemHeight() > 0 ? content.getItemHeight() : width;
                gifs.add(content);
                rects.add(new RectF(0, top, width, top + height));
            }
            top += content.getItemHeight();
        }
        long[] holders = new long[gifs.size()];
        for (int i = 0; i < holders.length; i++) {
            Long holder = state.holders.get(gifs.get(i));
            if (holder == null) {
                holder = ++lastHolder;
                state.holders.put(gifs.get(i), holder);
            }
            holders[i] = holder;
        }
        ReflectionHelpers.callInstanceMethod(state.view, "onAddFloatingImageView",
                ClassParameter.from(long[].class, holders), ClassParameter.from(ArrayList.class, rects),
                ClassParameter.from(ArrayList.class, gifs));
    }

    private static void setTextFocus(Canvas state, SpenObjectTextBox object) {
        if (object == state.textFocus) {
            return;
        }
        if (state.textFocus != null) {
            ShadowWritingManager.textBoxFocusChanged(state.writing, state.textFocus, false);
        }
        state.textFocus = object;
        if (object != null) {
            ShadowWritingManager.textBoxFocusChanged(state.writing, object, true);
        }
    }

    private static void tap(Canvas state, float x, float y) {
        SpenPageDoc page = ShadowWritingManager.Native_getPageDoc(state.writing);
        SpenObjectTextBox hit = null;
        if (page != null) {
            RectF at = ((SpenContentHandWriting) state.focus).getObjectRect();
            float px = x - (at == null ? 0 : at.left);
            float py = y - (at == null ? 0 : at.top);
            for (int i = page.getObjectCount(true) - 1; i >= 0 && hit == null; i--) {
                if (page.getObject(i) instanceof SpenObjectTextBox && page.getObject(i).getRect().contains(px, py)) {
                    hit = (SpenObjectTextBox) page.getObject(i);
                }
            }
        }
        setTextFocus(state, hit);
    }

    @Implementation
    protected static void Native_setFocus(long canvas, SpenContentBase content) {
        Canvas state = CANVASES.get(canvas);
        setTextFocus(state, null);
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
        setTextFocus(CANVASES.get(canvas), null);
        CANVASES.get(canvas).focus = null;
    }

    @Implementation
    protected static SpenContentBase Native_getFocusItem(long canvas) {
        return CANVASES.get(canvas).focus;
    }

    @Implementation
    protected static boolean Native_onTouch(long canvas, MotionEvent event, int toolType) {
        Canvas state = CANVASES.get(canvas);
        state.touches.add(event.getActionMasked());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            state.down = new PointF(event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && state.down != null
                && Math.hypot(event.getX() - state.down.x, event.getY() - state.down.y) <= TAP_SLOP) {
            tap(state, event.getX(), event.getY());
        }
        return true;
    }

    @Implementation
    protected static boolean Native_onKeyEvent(long canvas, int action, int keyCode, long downTime,
            long eventTime, int repeatCount, int metaState, int flags) {
        CANVASES.get(canvas).keys.add(keyCode);
        return false;
    }
}
