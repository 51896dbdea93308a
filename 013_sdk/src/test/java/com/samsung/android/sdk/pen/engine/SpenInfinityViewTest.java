package com.samsung.android.sdk.pen.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpenInfinityViewTest {
    @Test
    public void zoomedFingerStrokeLandsOnThePageInPageCoordinatesAndIsCaptured() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        view.setZoom(0, 0, 2.0f);
        assertEquals(2.0f, view.getZoomRatio(), 0);

        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_MOVE, 200, 160));
        view.dispatchTouchEvent(SpenViewsTest.event(MotionEvent.ACTION_UP, 300, 200));

        assertEquals(1, page.getObjectCount(true));
        SpenObjectStroke stroke = (SpenObjectStroke) page.getObjectList().get(0);
        assertEquals(0xff0000ff, stroke.getColor());
        RectF rect = stroke.getRect();
        assertEquals(50, rect.left, 4);
        assertEquals(150, rect.right, 4);
        assertNotNull(view.capturePage(1.0f));
        view.close();
    }
}
