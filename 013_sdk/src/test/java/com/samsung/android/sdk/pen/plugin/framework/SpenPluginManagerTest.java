/*
 * Robolectric tests of the pen plugin catalogue as seen through SpenPenPluginManager,
 * SpenPenManager and the instance from SpenPluginManager.getInstance(context). They fix the
 * catalogue at 25 pens and 2 recognizers. They check that loadPenPlugin fills each info's plugin
 * object with an instance of the class named by the pen name, that pen setters round-trip, and
 * that drawing leaves an untouched corner pixel alone. Unknown names must give -1,
 * ClassNotFoundException or a null hint rather than a pen.
 */
package com.samsung.android.sdk.pen.plugin.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.settingui.SpenPenPluginInfo;
import com.samsung.android.sdk.pen.settingui.SpenPenPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpenPluginManagerTest {
    private static final String MARKER = "com.samsung.android.sdk.pen.pen.preload.Marker";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsThePensAndLoadsEachByName() {
        SpenPenPluginManager manager = new SpenPenPluginManager(SpenPluginManager.getInstance(context));
        assertEquals(25, manager.getPenCount());
        for (SpenPenPluginInfo info : manager.getPenPluginInfoList()) {
            manager.loadPenPlugin(context, info.getPenName());
            // loadPenPlugin must run before getPenPluginObject, which is expected to be non-null
            // afterwards; its class name must equal the pen name, so every pen name is a fully
            // qualified class name.
            assertNotNull(info.getPenName(), info.getPenPluginObject());
            assertEquals(info.getPenName(), info.getPenPluginObject().getClass().getName());
        }
        assertEquals(-1, manager.getPenPluginIndexByPenName("no.such.Pen"));
        assertEquals(2, SpenPluginManager.getInstance(context).getPluginList("Recognizer").size());
    }

    @Test
    public void aLoadedPenKeepsItsSizeColourAndAdvancedSetting() {
        SpenPenPluginManager manager = new SpenPenPluginManager(SpenPluginManager.getInstance(context));
        manager.loadPenPlugin(context, MARKER);
        // The index from getPenPluginIndexByPenName is a position in getPenPluginInfoList, so
        // get(index) reaches the info whose plugin was just loaded.
        SpenPenInterface marker = manager.getPenPluginInfoList().get(manager.getPenPluginIndexByPenName(MARKER))
                .getPenPluginObject();
        marker.setSize(24f);
        // The colour has a partial alpha byte, so the round trip checks that alpha comes back
        // unchanged as well as the colour bits.
        marker.setColor(0x7F112233);
        marker.setAdvancedSetting("blend=1");
        assertEquals(24f, marker.getSize(), 0f);
        assertEquals(0x7F112233, marker.getColor());
        assertEquals("blend=1", marker.getAdvancedSetting());
    }

    @Test
    public void aStrokeKeepsWhatIsDrawnAtTheTopLeftCorner() {
        SpenPenPluginManager manager = new SpenPenPluginManager(SpenPluginManager.getInstance(context));
        for (SpenPenPluginInfo info : manager.getPenPluginInfoList()) {
            manager.loadPenPlugin(context, info.getPenName());
            SpenPenInterface pen = info.getPenPluginObject();
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            // Only pixel (0, 0) is painted red, while the touch is at (10, 10) with an empty
            // RectF; every pen must leave that pixel at 0xFFFF0000 after both draw and redrawPen.
            bitmap.setPixel(0, 0, 0xFFFF0000);
            pen.setBitmap(bitmap);
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
            pen.draw(event, new RectF());
            pen.redrawPen(event, new RectF());
            event.recycle();
            assertEquals(info.getPenName(), 0xFFFF0000, bitmap.getPixel(0, 0));
        }
    }

    @Test
    public void thePenManagerCreatesPensByClassName() throws Exception {
        SpenPenManager manager = new SpenPenManager(context);
        assertEquals(25, manager.getPenInfoList().size());
        SpenPen pen = manager.createPen(manager.getPenInfoList().get(0));
        pen.setSize(3f);
        assertEquals(3f, pen.getSize(), 0f);
        manager.destroyPen(pen);
        // A name that is no class must throw ClassNotFoundException; returning from the catch
        // passes the test, and falling through to the AssertionError fails it.
        try {
            manager.createPen("no.such.Pen");
        } catch (ClassNotFoundException expected) {
            return;
        }
        throw new AssertionError("unknown pen created");
    }

    @Test
    public void thePrivateKeyHintComesFromThePlugin() throws Exception {
        SpenPluginManager manager = SpenPluginManager.getInstance(context);
        // The first plugin listed under the type "Pen" yields a null hint.
        assertNull(manager.getPrivateKeyHint(manager.getPluginList("Pen").get(0)));
    }
}
