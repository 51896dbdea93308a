/*
 * Exercises the pen SDK on a device that reports pen and hover features, which are switched on
 * before any step runs. Spen is initialized first, then every listed pen plugin is loaded through
 * one SpenPenPluginManager. The same manager is reused to load and tune the Marker plugin. Later
 * steps each build their own objects: an ink pen drawing one point on a bitmap, the haptic sound
 * helper fed one touch, and a hover pointer icon drawn from the Marker tooltip. Control then
 * passes to Start013Settings.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;
import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.sdk.pen.settingui.SpenPenPluginInfo;
import com.samsung.android.sdk.pen.settingui.SpenPenPluginManager;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import com.samsung.android.sdk.pen.util.SpenToolTip;

/**
 * The host app's part for 013 (pen packages, part 1).
 */
class Start013 {
    /**
     * The Marker pen's class name is also its pen name: it is used to load the plugin, to find its
     * index, to set its sound size and to draw its tooltip icon.
     */
    static final String MARKER = "com.samsung.android.sdk.pen.pen.preload.Marker";

    static void start(Context context) {
        // The device of this run has a pen digitizer and hover UI.
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.spen_usp", true);
        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.hovering_ui", true);
        Start.step("013 Spen.initialize, isFeatureEnabled(DEVICE_PEN)", () -> {
            Spen spen = new Spen();
            spen.initialize(context, 15, 0, true);
            // Reports the OS type and whether the DEVICE_PEN feature counts as enabled after
            // initialize.
            return "osType " + Spen.osType() + ", pen " + spen.isFeatureEnabled(Spen.DEVICE_PEN);
        });
        SpenPenPluginManager penPlugins = new SpenPenPluginManager(SpenPluginManager.getInstance(context));
        Start.step("013 SpenPenPluginManager: list and load each pen", () -> {
            int loaded = 0;
            // Counts the entries whose plugin object is non-null after loading, so the result
            // compares listed pens with loaded ones.
            for (SpenPenPluginInfo info : penPlugins.getPenPluginInfoList()) {
                penPlugins.loadPenPlugin(context, info.getPenName());
                loaded += info.getPenPluginObject() != null ? 1 : 0;
            }
            return penPlugins.getPenCount() + " pens, " + loaded + " loaded";
        });
        Start.step("013 Marker: size, colour, advanced setting round trip", () -> {
            // Marker is loaded here explicitly, so this step does not depend on the loop above
            // having loaded it.
            penPlugins.loadPenPlugin(context, MARKER);
            SpenPenInterface marker = penPlugins.getPenPluginInfoList()
                    .get(penPlugins.getPenPluginIndexByPenName(MARKER)).getPenPluginObject();
            marker.setSize(24f);
            // The colour carries alpha 0x7F, so a round trip that keeps all four channels prints
            // 7f112233.
            marker.setColor(0x7F112233);
            marker.setAdvancedSetting("blend=1");
            return "size " + marker.getSize() + ", colour " + Integer.toHexString(marker.getColor())
                    + ", advanced " + marker.getAdvancedSetting();
        });
        Start.step("013 SpenPenManager.createPen(InkPen), draw a point", () -> {
            SpenPenManager manager = new SpenPenManager(context);
            SpenPen pen = manager.createPen("com.samsung.android.sdk.pen.pen.preload.InkPen");
            // A 100 x 100 bitmap as the drawing target, so the point at (50, 50) falls in its
            // middle.
            pen.setBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
            pen.setColor(Color.BLUE);
            pen.setSize(10f);
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 50f, 0);
            pen.draw(down, new RectF());
            // The event came from the MotionEvent pool, so it is recycled once draw has used it.
            down.recycle();
            // The size is read before destroyPen, so it comes from the live pen.
            float size = pen.getSize();
            manager.destroyPen(pen);
            manager.close();
            return "pen size " + size + ", drawn";
        });
        Start.step("013 SpenHapticSound: pen sound on a stroke", () -> {
            SpenHapticSound sound = new SpenHapticSound(context);
            sound.registerPensoundSolution();
            // Screen size 1080 x 1920 is set before the touch, and the touch at (100, 100) lies
            // inside it.
            sound.setScreenInfo(1080, 1920, 0, 0);
            sound.setPenSize(MARKER, 54f);
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 100f, 0);
            boolean consumed = sound.onTouchHaptic(down, 2);
            // Recycled after onTouchHaptic has used it, because it came from the MotionEvent pool.
            down.recycle();
            sound.close();
            return "consumed " + consumed;
        });
        Start.step("013 SpenHoverPointerIconWrapper: the pen's hover icon", () -> {
            View view = new View(context);
            // The hotspot (6, 6) is half of the size 12 passed for the tooltip drawable.
            new SpenHoverPointerIconWrapper(context, view).setCustomHoveringSpenIcon(
                    new SpenToolTip(context).getDrawableImage(MARKER, Color.RED, 12f), new Point(6, 6));
            // The step reports the pointer icon now on the view, showing whether the wrapper set
            // one.
            return view.getPointerIcon();
        });
        // 013 part 3: setting panels
        Start013Settings.start(context);
    }
}
