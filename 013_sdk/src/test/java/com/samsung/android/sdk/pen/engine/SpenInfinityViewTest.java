/*
 * Robolectric tests that drive SpenInfinityView with synthetic finger events from
 * SpenViewsTest.event and then check the page's object list, the open control, listener callbacks
 * or captured bitmaps. A typical test builds an activity, attaches a 400×300 view through view(),
 * sets a page from a new 400×300 note document, chooses a finger tool type action, sends touches,
 * asserts, and closes the view. Two shadows stand in for native code. ShadowInfinityCanvas lets
 * the infinity canvas be built and keeps tool type actions in a static map.
 * ShadowOutOfMemoryBitmap makes bitmap creation throw OutOfMemoryError while its static flag is
 * set. Tests that use the shadows reach the inner canvas through canvas(), which reads the private
 * mSpenInView field.
 */
package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHwuiHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode gives the tests real bitmaps, so page captures come back with real sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpenInfinityViewTest {
    /**
     * The view is laid out by hand because no layout pass runs synchronously here. Its size
     * matches the 400×300 pages the tests build, so before any zoom the tests treat view
     * coordinates as page coordinates.
     */
    static SpenInfinityView view(Activity activity) {
        SpenInfinityView view = new SpenInfinityView(activity);
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(view, new FrameLayout.LayoutParams(400, 300));
        view.layout(0, 0, 400, 300);
        return view;
    }

    @Test
    public void aSelectedTextBoxKeepsItsOwnFormatting() throws Exception {
        // The span colours characters 0–3 ("red") and the alignment paragraph covers all 15
        // characters of "red and centred". The tap at (150, 130) lies inside the box's rect (100,
        // 100)–(300, 160), so it selects the box, and the test checks that the selection left both
        // formats unchanged.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        com.samsung.android.sdk.pen.document.SpenObjectTextBox text =
                new com.samsung.android.sdk.pen.document.SpenObjectTextBox("red and centred");
        text.setRect(new RectF(100, 100, 300, 160), false);
        text.appendTextSpan(new com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan(0, 3, 0, 0xffff0000));
        text.appendTextParagraph(new com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph(0, 15,
                com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph.ALIGN_CENTER));
        page.appendObject(text);
        view.setPageDoc(page, true);
        // Under finger action 6, a tap on an object is expected to open a control for it. The
        // selection tests below use the same action.
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 150, 130));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 150, 130));
        assertTrue(view.getControl() instanceof SpenControlTextBox);

        // The starting values 0 and -1 match neither expected value, so a span or paragraph that
        // went missing fails the assertions.
        int colour = 0;
        int alignment = -1;
        // When several entries match, each later one overwrites the earlier, so the last span of
        // each kind is the one checked.
        for (com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase span : text.getTextSpan()) {
            if (span instanceof com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan) {
                colour = ((com.samsung.android.sdk.pen.document.textspan.SpenForegroundColorSpan) span).getColor();
            }
        }
        for (com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase paragraph : text.getTextParagraph()) {
            if (paragraph instanceof com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph) {
                alignment = ((com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph) paragraph).getAlignment();
            }
        }
        assertEquals(0xffff0000, colour);
        assertEquals(com.samsung.android.sdk.pen.document.textspan.SpenAlignmentParagraph.ALIGN_CENTER, alignment);
        view.close();
    }

    /**
     * Builds a straight two-point ink-pen stroke of size 4 from (x0, y0) to (x1, y1). Its rect is
     * what the remover and selection gestures are tested against.
     */
    private static SpenObjectStroke stroke(float x0, float y0, float x1, float y1) {
        SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
        stroke.setPenSize(4);
        stroke.addPoint(new PointF(x0, y0), 1, 0);
        stroke.addPoint(new PointF(x1, y1), 1, 1);
        return stroke;
    }

    @Test
    public void removerSettingIsKeptAndARemoverDragRemovesTheStrokesItCrosses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        // The three vertical strokes span y 50–150 at x = 100, 140 and 300, so one horizontal drag
        // can cross the first while stopping short of the others.
        SpenObjectStroke crossed = stroke(100, 50, 100, 150);
        SpenObjectStroke near = stroke(140, 50, 140, 150);
        SpenObjectStroke apart = stroke(300, 50, 300, 150);
        page.appendObject(crossed);
        page.appendObject(near);
        page.appendObject(apart);
        view.setPageDoc(page, true);
        com.samsung.android.sdk.pen.SpenSettingRemoverInfo remover = new com.samsung.android.sdk.pen.SpenSettingRemoverInfo();
        remover.type = 1;
        view.setRemoverSettingInfo(remover);
        com.samsung.android.sdk.pen.SpenSettingEraserInfo eraser = new com.samsung.android.sdk.pen.SpenSettingEraserInfo();
        eraser.type = 1;
        eraser.size = 20;
        view.setEraserSettingInfo(eraser);
        // Reading the settings back shows the view kept the values it was given, before any
        // gesture depends on them.
        assertEquals(1, view.getRemoverSettingInfo().type);
        assertEquals(20f, view.getEraserSettingInfo().size, 0f);
        // Under finger action 4 the drags below act as the remover with the setting just given.
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 4);

        // By line: only the stroke the line crosses goes.
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 60, 100));
        // The drag runs along y = 100 from x 60 to 125. It crosses the stroke at x = 100 but ends
        // 15 px short of the one at x = 140, so only crossed is removed.
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 120, 100));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 125, 100));
        // The list comparison also checks that the two remaining strokes keep their order.
        assertEquals(java.util.Arrays.asList(near, apart), page.getObjectList());

        // By touched area 40 wide: a short line beside the stroke's end reaches it.
        remover.type = 0;
        remover.size = 40;
        // The setting is passed to the view again after the fields change, and the read-back
        // confirms the new size of 40 took effect.
        view.setRemoverSettingInfo(remover);
        assertEquals(40f, view.getRemoverSettingInfo().size, 0f);
        // The line from (120, 160) to (130, 160) lies below the strokes' lower ends. Its end point
        // is about 14 px from near's end at (140, 150), so only the touched width lets it reach
        // near, while apart at x = 300 stays.
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 120, 160));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 130, 160));
        assertEquals(java.util.Arrays.asList(apart), page.getObjectList());
        view.close();
    }

    @Test
    public void selectionDragSelectsTheObjectsItEncloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        // a spans (50, 50)–(90, 90), b spans (120, 60)–(160, 100), and outside starts at x = 250.
        // The tests below use these bounds to tell what each gesture encloses.
        SpenObjectStroke a = stroke(50, 50, 90, 90);
        SpenObjectStroke b = stroke(120, 60, 160, 100);
        SpenObjectStroke outside = stroke(250, 50, 300, 250);
        page.appendObject(a);
        page.appendObject(b);
        page.appendObject(outside);
        view.setPageDoc(page, true);
        com.samsung.android.sdk.pen.SpenSettingSelectionInfo selection = new com.samsung.android.sdk.pen.SpenSettingSelectionInfo();
        selection.type = 1;
        view.setSelectionSettingInfo(selection);
        assertEquals(1, view.getSelectionSettingInfo().type);
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);

        // The drag's corners (30, 30) and (200, 150) bound a box that holds a and b whole but only
        // reaches x = 200, short of outside. Two selected objects are expected to give a
        // SpenControlList.
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 30, 30));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 100, 80));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 200, 150));
        assertTrue(view.getControl() instanceof SpenControlList);
        assertEquals(java.util.Arrays.asList(a, b), view.getControl().getObjectList());
        // The list control is closed so that the lasso below opens a fresh control instead of
        // acting on the old one.
        view.closeControl();

        // A lasso around the first stroke only.
        selection.type = 0;
        view.setSelectionSettingInfo(selection);
        // The lasso traces the square 30–110 on both axes and ends at (30, 40) near its start. The
        // square holds a (50–90) but not b, whose x starts at 120.
        float[][] lasso = {{30, 30}, {110, 30}, {110, 110}, {30, 110}, {30, 40}};
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, lasso[0][0], lasso[0][1]));
        // The first point goes as the down and the last as the up, so the loop sends only the
        // points between them as moves.
        for (int i = 1; i < lasso.length - 1; i++) {
            view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, lasso[i][0], lasso[i][1]));
        }
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, lasso[4][0], lasso[4][1]));
        // One enclosed stroke is expected to give a single-object SpenControlStroke rather than a
        // list.
        assertTrue(view.getControl() instanceof SpenControlStroke);
        assertEquals(a, view.getControl().getObjectBase());
        view.close();
    }

    @Test
    public void selectionTapAndLinkTapReachTheViewsCallbacks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        // This stroke is left at its default pen size. The tap at (120, 120) falls about 7 px
        // below the line from (100, 100) to (160, 140) at that x and is still expected to select
        // it.
        SpenObjectStroke stroke = new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen");
        stroke.addPoint(new PointF(100, 100), 1, 0);
        stroke.addPoint(new PointF(160, 140), 1, 1);
        page.appendObject(stroke);
        SpenObjectTextBox text = new SpenObjectTextBox("www.example.com");
        text.setRect(new RectF(0, 200, 400, 260), false);
        // parseHyperText marks the URL in the text as a link. The box spans the view's full width
        // at y 200–260, and the tap at (20, 220) lands near the text's start, where the link
        // begins.
        text.parseHyperText();
        page.appendObject(text);
        view.setPageDoc(page, true);

        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 6);
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 120, 120));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 120, 120));
        assertTrue(view.getControl() instanceof SpenControlStroke);
        view.closeControl();

        StringBuilder link = new StringBuilder();
        view.setHyperTextListener((hyperText, type, textBox) -> link.append(hyperText));
        view.setHyperTextViewEnabled(true);
        // Action 2 is the one the drawing tests draw with. The test expects the tap on the link to
        // reach the listener while hypertext viewing is enabled.
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 20, 220));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 20, 220));
        assertEquals("www.example.com", link.toString());
        view.close();
    }

    @Test
    public void zoomedFingerStrokeLandsOnThePageInPageCoordinatesAndIsCaptured() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds and lays out the view the same way view() does.
        SpenInfinityView view = new SpenInfinityView(activity);
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(view, new FrameLayout.LayoutParams(400, 300));
        view.layout(0, 0, 400, 300);
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        assertTrue(view.setPageDoc(page, true));
        SpenSettingPenInfo pen = new SpenSettingPenInfo();
        pen.name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        pen.color = 0xff0000ff;
        pen.size = 6;
        view.setPenSettingInfo(pen);
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 2);
        // The zoom is set about the origin (0, 0), so view coordinates divided by the ratio of 2
        // give page coordinates.
        view.setZoom(0, 0, 2.0f);
        assertEquals(2.0f, view.getZoomRatio(), 0);

        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 200, 160));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 300, 200));

        assertEquals(1, page.getObjectCount(true));
        SpenObjectStroke stroke = (SpenObjectStroke) page.getObjectList().get(0);
        assertEquals(0xff0000ff, stroke.getColor());
        RectF rect = stroke.getRect();
        // The touches run from view x 100 to 300; divided by the zoom of 2 they give page x 50 to
        // 150. The tolerance of 4 leaves room for the stroke's width in its rect.
        assertEquals(50, rect.left, 4);
        assertEquals(150, rect.right, 4);
        // Capturing at ratio 1.0 after the stroke shows the zoomed page can still be captured.
        assertNotNull(view.capturePage(1.0f));
        view.close();
    }

    /**
     * Lets SpenInfinityView build its infinity canvas, SpenInfinityInView: a native canvas that
     * takes every page and both animation screenshots, and keeps the tool type actions.
     */
    @Implements(className = "com.samsung.android.sdk.pen.engine.SpenInfinityInView", isInAndroidSdk = false)
    public static class ShadowInfinityCanvas {
        /**
         * The map is static, so all canvases in this JVM share it and it is not cleared between
         * tests. A tool type with no stored action reads back as 0.
         */
        private static final HashMap<Integer, Integer> toolTypeActions = new HashMap<Integer, Integer>();

        @Implementation protected static boolean isSupported() { return true; }
        @Implementation protected static long Native_init() { return 1; }
        @Implementation protected static boolean Native_construct(long canvas, Context context,
                SpenInfinityInView view, SpenHwuiHandler handler) { return true; }
        @Implementation protected static boolean Native_setPageDoc(long canvas, SpenPageDoc page, boolean update) { return true; }
        @Implementation protected static boolean Native_saveScreenshotForAnimation(long canvas, boolean isNext) { return true; }
        /**
         * A later call for the same tool type replaces the earlier action, which is what lets the
         * infinity view tests switch actions partway through.
         */
        @Implementation protected static void Native_setToolTypeAction(long canvas, int toolType, int action) {
            toolTypeActions.put(toolType, action);
        }
        @Implementation protected static int Native_getToolTypeAction(long canvas, int toolType) {
            Integer action = toolTypeActions.get(toolType);
            return action == null ? 0 : action;
        }
    }

    /** Makes every new bitmap run out of memory while outOfMemory is set. */
    @Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class ShadowOutOfMemoryBitmap extends org.robolectric.shadows.ShadowNativeBitmap {
        /**
         * Tests set the flag in a try block and clear it in finally, so a failing call cannot
         * leave bitmap creation broken for later tests.
         */
        static boolean outOfMemory;

        @Implementation
        protected static Bitmap nativeCreate(int[] colors, int offset, int stride, int width, int height,
                int config, boolean mutable, long colorSpace) {
            if (outOfMemory) {
                throw new OutOfMemoryError();
            }
            // With the flag clear, creation goes on to ShadowNativeBitmap's native implementation,
            // so other bitmaps are made as usual.
            return org.robolectric.shadows.ShadowNativeBitmap.nativeCreate(colors, offset, stride, width, height,
                    config, mutable, colorSpace);
        }
    }

    @Test
    @Config(shadows = {ShadowInfinityCanvas.class, ShadowOutOfMemoryBitmap.class})
    public void aMagicPenRetakeWithoutMemoryShowsTheFrameAgainAndGivesTheControlItsTouchBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        // The selected stroke and its SpenControlStroke give the retake a control whose touch
        // state can be checked afterwards.
        SpenObjectStroke selected = stroke(100, 100, 160, 140);
        page.appendObject(selected);
        // The magic-pen stroke sits in a container nested inside the frame container, and the
        // frame is what the retake is given.
        SpenObjectContainer strokes = new SpenObjectContainer();
        SpenObjectStroke magic = stroke(250, 50, 300, 100);
        magic.setPenName("com.samsung.android.sdk.pen.pen.preload.MagicPen");
        strokes.appendObject(magic);
        SpenObjectContainer frame = new SpenObjectContainer();
        frame.appendObject(strokes);
        page.appendObject(frame);
        view.setPageDoc(page, true);
        SpenControlStroke control = new SpenControlStroke(activity, page);
        control.setObject(selected);
        view.setControl(control);

        ShadowOutOfMemoryBitmap.outOfMemory = true;
        try {
            // The parent FrameLayout comes from the view's parent, which view() set up. The
            // listener's list is thrown away because this test checks the frame and the control
            // instead.
            canvas(view).retakeStrokeFrame(activity, (FrameLayout) view.getParent(), frame, cancels(new ArrayList<Integer>()));
        } finally {
            ShadowOutOfMemoryBitmap.outOfMemory = false;
        }
        // After the retake fails for lack of memory, the frame must be visible again and the
        // control must accept touches again.
        assertTrue(frame.isVisible());
        assertTrue(control.isTouchEnabled());
        view.close();
    }

    @Test
    @Config(shadows = {ShadowInfinityCanvas.class, ShadowOutOfMemoryBitmap.class})
    public void aMagicPenTakeWithoutMemoryIsHeardAsCanceled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        SpenPageDoc page = new SpenNoteDoc(activity, 400, 300).appendPage();
        SpenObjectStroke magic = stroke(250, 50, 300, 100);
        magic.setPenName("com.samsung.android.sdk.pen.pen.preload.MagicPen");
        page.appendObject(magic);
        view.setPageDoc(page, true);

        ArrayList<Integer> cancels = new ArrayList<Integer>();
        ShadowOutOfMemoryBitmap.outOfMemory = true;
        try {
            canvas(view).takeStrokeFrame(activity, (FrameLayout) view.getParent(), java.util.Arrays.asList(magic),
                    cancels(cancels));
        } finally {
            ShadowOutOfMemoryBitmap.outOfMemory = false;
        }
        // Exactly one cancel is expected, reporting CANCEL_BY_CAMERA as its state.
        assertEquals(java.util.Arrays.asList(SpenStrokeFrame.CANCEL_BY_CAMERA), cancels);
        view.close();
    }

    /**
     * mSpenInView is private, so reflection with setAccessible is needed to read it. The cast
     * holds for the views built here, whose inner view is the infinity canvas.
     */
    private static SpenInfinityInView canvas(SpenInfinityView view) throws Exception {
        java.lang.reflect.Field field = SpenInfinityView.class.getDeclaredField("mSpenInView");
        field.setAccessible(true);
        return (SpenInfinityInView) field.get(view);
    }

    /** A stroke frame listener that keeps the state of each cancel it hears. */
    private static SpenStrokeFrameListener cancels(final ArrayList<Integer> states) {
        // onCompleted does nothing. onCanceled appends the state, so the list keeps every cancel
        // in the order it was heard.
        return new SpenStrokeFrameListener() {
            @Override public void onCompleted(int type, SpenObjectContainer container) {}
            @Override public void onCanceled(int state, SpenObjectContainer container) { states.add(state); }
        };
    }

    @Test
    @Config(shadows = ShadowInfinityCanvas.class)
    public void anAnimatedChangeToALargerPageIsCapturedAtTheNewPageSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        // A first 400×300 page is set so that the later page change has a smaller page to animate
        // from.
        assertTrue(view.setPageDoc(new SpenNoteDoc(activity, 400, 300).appendPage(), true));

        SpenPageDoc larger = new SpenNoteDoc(activity, 800, 600).appendPage();
        // This is the animated form of setPageDoc: a right slide transition, with 0 as its last
        // argument.
        assertTrue(view.setPageDoc(larger, SpenInfinityView.PAGE_TRANSITION_EFFECT_RIGHT,
                SpenInfinityView.PAGE_TRANSITION_EFFECT_TYPE_SLIDE, 0));

        // At ratio 1.0 the capture is expected to match the new page's size of 800×600, not the
        // old 400×300.
        Bitmap capture = view.capturePage(1.0f);
        assertEquals(800, capture.getWidth());
        assertEquals(600, capture.getHeight());
        view.close();
    }

    @Test
    @Config(qualifiers = "xhdpi", shadows = ShadowInfinityCanvas.class)
    public void afterARotationAShortRemoverScribbleIsNoLongPress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpenInfinityView view = view(activity);
        // The second layout swaps the view to 300 wide by 400 tall, and the page set next matches
        // that size.
        view.layout(0, 0, 300, 400);
        view.setPageDoc(new SpenNoteDoc(activity, 300, 400).appendPage(), true);
        ArrayList<MotionEvent> longPresses = new ArrayList<MotionEvent>();
        // Every long press the view reports is added to the list, so its size counts long presses.
        view.setLongPressListener(longPresses::add);
        view.setToolTypeAction(MotionEvent.TOOL_TYPE_FINGER, 4);

        // Held still: a long press.
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 100, 100));
        // Advancing the main looper's clock 100 ms past the long-press timeout lets any pending
        // long-press callback run before the up.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 100, 100));
        // One long press is expected from the finger held still under remover action 4.
        assertEquals(1, longPresses.size());

        // 40 px back and forth within the touch slop, more than the 15 dp (30 px) minimum: a
        // remover stroke, not a long press.
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 110, 100));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 100, 100));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 110, 100));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 100, 100));
        // The same wait as above. Here the count is expected to stay at one, because the moved
        // touch should be a remover stroke.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(1, longPresses.size());
        view.close();
    }
}
