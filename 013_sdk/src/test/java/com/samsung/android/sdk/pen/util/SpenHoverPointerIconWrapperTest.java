/*
 * Checks two utilities. The hover pointer icon wrapper sets a view's pointer icon only when the
 * package manager reports the com.sec.feature.hovering_ui system feature. SpenEngineUtil converts
 * a rectangle from page to view coordinates and back again.
 */
package com.samsung.android.sdk.pen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpenHoverPointerIconWrapperTest {
    @Test
    public void theHoveringPenShowsItsDotOnDevicesWithHoverUi() {
        Context context = RuntimeEnvironment.getApplication();
        View view = new View(context);
        SpenToolTip toolTip = new SpenToolTip(context);
        new SpenHoverPointerIconWrapper(context, view)
                .setCustomHoveringSpenIcon(toolTip.getDrawableImage("Marker", Color.RED, 10f), new Point(5, 5));
        // Without the feature, the wrapper leaves the view with no pointer icon.
        assertNull(view.getPointerIcon());

        shadowOf(context.getPackageManager()).setSystemFeature("com.sec.feature.hovering_ui", true);
        // A new wrapper is built after the feature is switched on, and this one does set the icon.
        new SpenHoverPointerIconWrapper(context, view)
                .setCustomHoveringSpenIcon(toolTip.getDrawableImage("Marker", Color.RED, 10f), new Point(5, 5));
        assertNotNull(view.getPointerIcon());
    }

    @Test
    public void pageAndViewCoordinatesGoBothWays() {
        android.graphics.RectF page = new android.graphics.RectF(110f, 220f, 130f, 260f);
        android.graphics.RectF view = new android.graphics.RectF();
        // Subtracts the offset and multiplies by the scale: left (110-100)*2 = 20, top (220-200)*2
        // = 40, right 60, bottom (260-200)*2 = 120.
        SpenEngineUtil.relativeCoordinate(view, page, 100f, 200f, 2f);
        assertEquals(new android.graphics.RectF(20f, 40f, 60f, 120f), view);
        // The same rectangle is source and target, so the inverse runs in place: 20/2 + 100 = 110,
        // restoring the page rectangle.
        SpenEngineUtil.absoluteCoordinate(view, view, 100f, 200f, 2f);
        assertEquals(page, view);
    }
}
