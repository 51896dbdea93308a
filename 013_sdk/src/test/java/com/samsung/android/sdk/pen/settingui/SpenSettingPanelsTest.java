package com.samsung.android.sdk.pen.settingui;

import static app.Start013Settings.canvasLayout;
import static app.Start013Settings.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

import app.Start013Settings.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The setting panels shown over a canvas layout and bound to a canvas through the
 * SpenSettingView*Interface types.
 */
@RunWith(RobolectricTestRunner.class)
public class SpenSettingPanelsTest {

    @Test
    public void removerSizeBarSetsTheCanvasRemoverSize() {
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
        assertTrue(remover.isShown());

        find(remover, SeekBar.class).setProgress(6);
        assertEquals(7f, canvas[0].remover.size, 0f);
        assertEquals(7f, remover.getInfo().size, 0f);
    }
}
