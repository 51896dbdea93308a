/*
 * A Robolectric test of how SpenGifManager matches floating image views to ids across repeated
 * addFloatingImageView calls, and that close detaches them all.
 */
package com.samsung.android.sdk.composer.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpenGifManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Stacks n rects 100 apart, each 100 wide and 80 tall: n = 2 gives (0,0,100,80) and
     * (0,100,100,180).
     */
    private static ArrayList<RectF> rects(int n) {
        ArrayList<RectF> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(new RectF(0, i * 100, 100, i * 100 + 80));
        }
        return list;
    }

    @Test
    public void holdersKeepTheirViewsAndDroppedOnesAreDetached() {
        RelativeLayout parent = new RelativeLayout(context);
        SpenGifManager manager = new SpenGifManager(context);
        String gif = context.getFilesDir() + "/a.gif";

        assertTrue(manager.addFloatingImageView(parent, new long[] {1, 2}, rects(2), new ArrayList<>(Arrays.asList(gif, gif))));
        assertEquals(2, parent.getChildCount());
        Object second = parent.getChildAt(1);

        // Id 2 is in both calls, so its view is kept and moves to index 0; the view for id 1 is
        // detached and one for id 3 added, leaving two children.
        assertTrue(manager.addFloatingImageView(parent, new long[] {2, 3}, rects(2), new ArrayList<>(Arrays.asList(gif, gif))));
        assertEquals(2, parent.getChildCount());
        assertSame(second, parent.getChildAt(0));

        // One id and one path against two rects is refused with false, and the layout is left as
        // it was.
        assertFalse(manager.addFloatingImageView(parent, new long[] {4}, rects(2), new ArrayList<>(Arrays.asList(gif))));
        assertEquals(2, parent.getChildCount());

        manager.close();
        assertEquals(0, parent.getChildCount());
    }
}
