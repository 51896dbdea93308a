/*
 * Robolectric tests for the engine's other views and helpers: SpenSimpleSurfaceView,
 * SpenSimpleView, SpenDirectView, SpenView and SpenPaintingView, plus SpenContextMenu,
 * SpenGLInView and the two page drag handlers. The static event() builder makes single-finger
 * touches and is also used by SpenInfinityViewTest. Most tests attach a view at 400×300 through
 * attach() and set a white 400×300 page from page(). They then draw with stroke() or tap, and
 * check the document, a pixel of a capture, the control that opens, or a listener's arguments.
 * ShadowGLCanvas gives SpenGLInView a handle and a successful construction in place of its native
 * setup.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Native graphics mode means painted images and captures hold real pixels, which the painting and
 * direct view tests read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpenViewsTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a one-pointer finger event with pressure 0.5. The remaining obtain arguments give no
     * meta or button state, precision 1 on both axes, device 0, no edge flags, source 0 and no
     * flags.
     */
    static MotionEvent event(int action, float x, float y) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.5f;
        // Down time and event time are both taken from the current uptime, so each event, even a
        // move or up, carries its own time as its down time.
        long now = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {props},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private SpenPageDoc page() throws Exception {
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        // The opaque white background is what the direct view test reads back away from the
        // stroke.
        page.setBackgroundColor(0xffffffff);
        return page;
    }

    private static SpenSettingPenInfo pen() {
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        info.color = 0xff0000ff;
        info.size = 6;
        return info;
    }

    /**
     * Sends one three-event stroke: down at (50, 60), move at (120, 90), up at (150, 100).
     * assertOneBlueStroke expects one stored point per event, and the pixel tests read (120, 90)
     * because it is a point of the stroke.
     */
    private void stroke(View view) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 60));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 90));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 100));
    }

    private void attach(View view) {
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(view, new FrameLayout.LayoutParams(400, 300));
        view.layout(0, 0, 400, 300);
    }

    private static void assertOneBlueStroke(SpenPageDoc page) {
        assertEquals(1, page.getObjectCount(true));
        SpenObjectStroke stroke = (SpenObjectStroke) page.getObjectList().get(0);
        assertEquals(0xff0000ff, stroke.getColor());
        // Three points means one point was stored for each of the three events stroke() sent.
        assertEquals(3, stroke.getPoints().length);
    }

    @Test
    public void simpleSurfaceViewDrawsAStrokeAndCapturesThePage() throws Exception {
        SpenSimpleSurfaceView view = new SpenSimpleSurfaceView(activity);
        attach(view);
        SpenPageDoc page = page();
        // setPageDoc is asserted to succeed before anything depends on the page.
        assertTrue(view.setPageDoc(page, true));
        view.setPenSettingInfo(pen());
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        stroke(view);
        assertOneBlueStroke(page);
        Bitmap bitmap = view.capturePage(1.0f, 0);
        assertNotNull(bitmap);
        view.close();
    }

    @Test
    public void simpleViewDrawsAStroke() throws Exception {
        SpenSimpleView view = new SpenSimpleView(activity);
        attach(view);
        SpenPageDoc page = page();
        assertTrue(view.setPageDoc(page, true));
        view.setPenSettingInfo(pen());
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        stroke(view);
        assertOneBlueStroke(page);
        view.close();
    }

    @Test
    public void directViewDrawsAStrokeAndCapturesThePage() throws Exception {
        SpenDirectView view = new SpenDirectView(activity);
        attach(view);
        SpenPageDoc page = page();
        assertTrue(view.setPageDoc(page, true));
        view.setPenSettingInfo(pen());
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        stroke(view);
        assertOneBlueStroke(page);
        // The frame buffer that the capture scales holds the page as painted: the stroke in blue.
        Bitmap capture = view.capturePage(1.0f);
        // (120, 90) is the stroke's middle point. (300, 250) lies beyond the stroke's reach (x at
        // most 150, y at most 100), so it must still show the white background.
        assertEquals(0xff0000ff, capture.getPixel(120, 90));
        assertEquals(0xffffffff, capture.getPixel(300, 250));
        view.close();
    }

    @Test
    public void aPenSettingGivenOnlyColourAndSizeDrawsWithTheDefaultPen() throws Exception {
        SpenView view = new SpenView(activity);
        attach(view);
        SpenPageDoc page = page();
        view.setPageDoc(page, true);
        // The pen setting is given while the zoom pad is running and the stroke is drawn after it
        // stops, so the test checks that the setting survives that sequence.
        view.startZoomPad();
        // As a caller sets it: colour and size over the defaults.
        SpenSettingPenInfo info = new SpenSettingPenInfo();
        info.color = 0xff0000ff;
        info.size = 14;
        view.setPenSettingInfo(info);
        view.stopZoomPad();
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        stroke(view);
        // The expected pen name is the ink pen, which the info never named, and the expected size
        // is the 14 that was given.
        SpenObjectStroke stroke = (SpenObjectStroke) page.getObjectList().get(0);
        assertEquals("com.samsung.android.sdk.pen.pen.preload.InkPen", stroke.getPenName());
        assertEquals(14f, stroke.getPenSize(), 0f);
        view.close();
    }

    @Test
    public void selectingAStrokeOpensAControlThatMovesIt() throws Exception {
        SpenView view = new SpenView(activity);
        attach(view);
        SpenPageDoc page = page();
        SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
        stroke.setPenSize(4);
        stroke.addPoint(new PointF(100, 100), 1, 0);
        stroke.addPoint(new PointF(160, 140), 1, 1);
        page.appendObject(stroke);
        view.setPageDoc(page, true);
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 120, 120));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 120, 120));

        // The control lives on the inner view, which getInView reads by reflection.
        SpenControlBase control = ((SpenHwuiInView) getInView(view)).getControl();
        assertTrue(control instanceof SpenControlStroke);
        assertEquals(stroke, control.getObjectBase());
        RectF before = stroke.getRect();
        // The drag goes from (130, 120) to (160, 140), a move of (30, 20). The rect should shift
        // by that amount, and the first point should move from x 100 to 130.
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 130, 120));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 160, 140));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 160, 140));
        RectF after = stroke.getRect();
        assertEquals(before.left + 30, after.left, 0.01f);
        assertEquals(before.top + 20, after.top, 0.01f);
        assertEquals(130f, stroke.getPoints()[0].x, 0.01f);
        view.close();
    }

    /**
     * The view is reused: each call sets a fresh page holding one object with rect (100,
     * 100)–(200, 160), then taps its centre (150, 130) under action 6 to open its control.
     */
    private SpenControlBase selectAndResize(SpenView view, SpenPageDoc page,
            com.samsung.android.sdk.pen.document.SpenObjectBase object) throws Exception {
        object.setRect(new RectF(100, 100, 200, 160), false);
        page.appendObject(object);
        view.setPageDoc(page, true);
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 130));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 130));
        SpenControlBase control = ((SpenHwuiInView) getInView(view)).getControl();
        // The bottom-right handle sits on the corner; dragging it by (40, 20) grows the object.
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 160));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 240, 180));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 240, 180));
        // The corner starts at (200, 160) and is dragged by (40, 20), so the right and bottom
        // edges go to 240 and 180 while the top-left stays at (100, 100).
        assertEquals(new RectF(100, 100, 240, 180), object.getRect());
        return control;
    }

    @Test
    public void shapeImageAndTextBoxControlsResizeTheirObjects() throws Exception {
        SpenView view = new SpenView(activity);
        attach(view);
        assertTrue(selectAndResize(view, page(), new com.samsung.android.sdk.pen.document.SpenObjectShape())
                instanceof SpenControlShape);
        assertTrue(selectAndResize(view, page(), new com.samsung.android.sdk.pen.document.SpenObjectImage())
                instanceof SpenControlImage);
        assertTrue(selectAndResize(view, page(), new com.samsung.android.sdk.pen.document.SpenObjectTextBox("text"))
                instanceof SpenControlTextBox);
        view.close();
    }

    @Test
    public void paintingViewPaintsAStrokeIntoThePaintingAndUndoesIt() throws Exception {
        SpenPaintingView view = new SpenPaintingView(activity);
        attach(view);
        com.samsung.android.sdk.pen.document.SpenPaintingDoc painting =
                new com.samsung.android.sdk.pen.document.SpenPaintingDoc(activity, 400, 300);
        assertTrue(view.setPaintingDoc(painting, true));
        view.setPenSettingInfo(pen());
        // The painting view gets no tool type action here and still turns the finger stroke into
        // paint.
        stroke(view);
        // (120, 90) is a point of the stroke, so both the painting's image and a capture at scale
        // 1.0 should be blue there.
        assertEquals(0xff0000ff, painting.getImage().getPixel(120, 90));
        assertEquals(0xff0000ff, view.capturePage(1.0f, 0).getPixel(120, 90));
        // The result of the document's undo is passed to updateUndo so the view follows the
        // document's change. After it, the pixel is back to 0, fully transparent.
        view.updateUndo(painting.undo());
        assertEquals(0, painting.getImage().getPixel(120, 90));
        view.close();
    }

    @Test
    public void anEraserStrokeCommittedMidwayErasesThePainting() throws Exception {
        SpenPaintingView view = new SpenPaintingView(activity);
        attach(view);
        com.samsung.android.sdk.pen.document.SpenPaintingDoc painting =
                new com.samsung.android.sdk.pen.document.SpenPaintingDoc(activity, 400, 300);
        assertTrue(view.setPaintingDoc(painting, true));
        view.setPenSettingInfo(pen());
        stroke(view);
        com.samsung.android.sdk.pen.SpenSettingEraserInfo eraser = new com.samsung.android.sdk.pen.SpenSettingEraserInfo();
        eraser.size = 20;
        view.setEraserSettingInfo(eraser);
        // Action 3 makes the next finger gesture use the size-20 eraser.
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 3);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 60));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 150, 100));
        // The gesture has only a down and a move, with no up, so commitStroke must finish it. The
        // line from (50, 60) to (150, 100) passes about 2 px from (120, 90), well inside the
        // eraser's size of 20.
        view.commitStroke();
        assertEquals(0, painting.getImage().getPixel(120, 90));
        view.close();
    }

    @Test
    public void aContextMenuWhoseRootFitsOneItemIsBuilt() throws Exception {
        final FrameLayout parent = new FrameLayout(activity);
        int itemWidth = com.samsung.android.sdk.pen.util.SpenControlUtil.getDimensionPixelSize(activity, "contextmenu_item_width");
        // The parent is laid out exactly one item wide and 100 tall, holding only one of the two
        // items per row.
        parent.layout(0, 0, itemWidth, 100);
        final java.util.ArrayList<SpenContextMenuItemInfo> items = new java.util.ArrayList<>();
        items.add(new SpenContextMenuItemInfo(1, "Copy", true));
        items.add(new SpenContextMenuItemInfo(2, "Paste", true));
        // Built on a daemon thread so that a construction that never ends fails here.
        final Throwable[] thrown = new Throwable[1];
        Thread build = new Thread(() -> {
            try {
                // A new thread has no looper, so one is prepared before building the menu on it.
                android.os.Looper.prepare();
                new SpenContextMenu(activity, parent, items, null);
            } catch (Throwable t) {
                // A throwable on this thread cannot fail the test by itself, so it is stored and
                // asserted on the main thread.
                thrown[0] = t;
            }
        });
        build.setDaemon(true);
        build.start();
        // join waits at most 10 seconds. Because the thread is a daemon, a thread still running
        // afterwards cannot keep the JVM from exiting.
        build.join(10000);
        assertTrue(!build.isAlive());
        assertEquals(null, thrown[0]);
    }

    @Test
    public void tappingALinkInATextBoxReachesTheHyperTextListener() throws Exception {
        SpenView view = new SpenView(activity);
        attach(view);
        SpenPageDoc page = page();
        com.samsung.android.sdk.pen.document.SpenObjectTextBox text =
                new com.samsung.android.sdk.pen.document.SpenObjectTextBox("go www.example.com now");
        // The box is 1000 wide, so the text stays on one line and the tap's x of 150 falls on the
        // link.
        text.setRect(new RectF(0, 0, 1000, 100), false);
        text.parseHyperText();
        page.appendObject(text);
        view.setPageDoc(page, true);
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        // Hypertext viewing is enabled under drawing action 2, so a tap on the link is expected to
        // go to the listener rather than draw.
        view.setHyperTextViewEnabled(true);
        final Object[] selected = new Object[3];
        view.setHyperTextListener(new SpenHyperTextListener() {
            // The listener stores all three arguments, so the asserts can check the link text, the
            // type reported for it and the box it belongs to.
            @Override
            public void onSelected(String hyperText, int type, com.samsung.android.sdk.pen.document.SpenObjectTextBox textBox) {
                selected[0] = hyperText;
                selected[1] = type;
                selected[2] = textBox;
            }
        });
        // The link starts at character 3; at size 36 it lies well right of x = 100.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 20));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 20));
        assertEquals("www.example.com", selected[0]);
        assertEquals(3, selected[1]);
        assertEquals(text, selected[2]);
        // The tap went to the link, so no stroke was drawn.
        assertEquals(1, page.getObjectCount(true));
        view.close();
    }

    @Test
    public void zoomPadStartsOverThePageAndStops() throws Exception {
        SpenView view = new SpenView(activity);
        attach(view);
        view.setPageDoc(page(), true);
        // The zoom pad is started only after a page is set.
        view.startZoomPad();
        assertTrue(view.isZoomPadEnabled());
        view.stopZoomPad();
        assertTrue(!view.isZoomPadEnabled());
        view.close();
    }

    /** A live handle for SpenGLInView, whose other native calls keep their default results. */
    @Implements(SpenGLInView.class)
    public static class ShadowGLCanvas {
        @Implementation
        protected static long Native_init() {
            return 1;
        }

        @Implementation
        protected static boolean Native_construct(long viewPtr, android.content.Context context, SpenGLInView view) {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowGLCanvas.class)
    public void aGLCanvasClosesAfterTheEngineReportsANullSelection() throws Exception {
        // A plain View is passed as the GL canvas's second argument, which is enough for these
        // tests to build and close it.
        SpenGLInView view = new SpenGLInView(activity, new View(activity));
        // onSelectObject is private, so it is found by reflection with its full parameter list.
        // The test passes if neither the call with a null list nor close throws; an exception from
        // the call reaches the test wrapped in InvocationTargetException.
        java.lang.reflect.Method select = SpenGLInView.class.getDeclaredMethod("onSelectObject",
                java.util.ArrayList.class, int.class, int.class, float.class, float.class, int.class);
        select.setAccessible(true);
        select.invoke(view, null, MotionEvent.TOOL_TYPE_FINGER, 0, 10f, 10f, 0);
        view.close();
    }

    @Test
    @Config(shadows = ShadowGLCanvas.class)
    public void puttingThePenBackIsHeardAsNotDetached() throws Exception {
        SpenGLInView view = new SpenGLInView(activity, new View(activity));
        final Boolean[] detached = new Boolean[1];
        view.setPenDetachmentListener(new SpenPenDetachmentListener() {
            @Override
            public void onDetached(boolean value) {
                detached[0] = value;
            }
        });
        // The broadcast carries penInsert = true, and idling the main looper delivers it. The
        // listener should then hear false.
        activity.sendBroadcast(new android.content.Intent("com.samsung.pen.INSERT").putExtra("penInsert", true));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, detached[0]);
        view.close();
    }

    @Test
    public void aSmallWobbleAfterTouchDownStaysAPageDragTap() throws Exception {
        final int[] drags = new int[1];
        SpenPageDragHandler handler = new SpenPageDragHandler(new SpenPageDragHandler.Listener() {
            @Override public void onUpdate() {}
            @Override public void onDrag() { drags[0]++; }
            @Override public void onRelease(int direction) {}
            @Override public void onFinish(int direction, float panY) {}
        });
        // Both handlers get a 400×300 screen and canvas before touches, and setPageDoc is given
        // only the page, with null or empty values elsewhere.
        handler.setScreenResolution(400, 300);
        handler.setCanvasInfo(0, 0, 400, 300);
        handler.setPageDoc(null, page(), null, null, new java.util.ArrayList<Bitmap>(), null);
        handler.onTouch(event(MotionEvent.ACTION_DOWN, 100, 100), 0);
        // Four steps of 10 px: 40 px of travel in all, under the 50 px tap distance.
        for (int x = 110; x <= 140; x += 10) {
            handler.onTouch(event(MotionEvent.ACTION_MOVE, x, 100), 0);
        }
        // The test needs both results together: the gesture is still a tap and onDrag never fired.
        assertTrue(handler.isTap());
        assertEquals(0, drags[0]);

        // The same in the handler that SpenView drags pages with.
        SpenGLPageDragHandler glHandler = new SpenGLPageDragHandler(new SpenGLPageDragHandler.Listener() {
            @Override public void onDrawAnimation(android.graphics.Rect leftSrc, android.graphics.Rect leftDst,
                    android.graphics.Rect rightSrc, android.graphics.Rect rightDst, android.graphics.Rect screen,
                    int direction, boolean useTransparent) {}
            @Override public void onUpdate() {}
            // Both listeners increment the same counter, so a zero at the end means neither
            // handler reported a drag.
            @Override public void onDrag() { drags[0]++; }
            @Override public void onFinished() {}
            @Override public void onRelease(int direction) {}
            @Override public void onFinish(int direction, float panY) {}
        });
        glHandler.setScreenResolution(400, 300);
        glHandler.setCanvasInfo(0, 0, 400, 300);
        glHandler.setPageDoc(null, page(), null);
        glHandler.onTouch(event(MotionEvent.ACTION_DOWN, 100, 100), 0);
        for (int x = 110; x <= 140; x += 10) {
            glHandler.onTouch(event(MotionEvent.ACTION_MOVE, x, 100), 0);
        }
        assertTrue(glHandler.isTap());
        assertEquals(0, drags[0]);
    }

    /**
     * mSpenInView is private in SpenView, so reflection with setAccessible reads it. Callers cast
     * the result to SpenHwuiInView to get its control.
     */
    private static Object getInView(SpenView view) throws Exception {
        java.lang.reflect.Field field = SpenView.class.getDeclaredField("mSpenInView");
        field.setAccessible(true);
        return field.get(view);
    }
}
