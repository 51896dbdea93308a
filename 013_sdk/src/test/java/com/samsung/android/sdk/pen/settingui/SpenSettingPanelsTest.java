/*
 * Robolectric tests that build a canvas layout with the Start013Settings helpers, attach a setting
 * panel to the SpenInfinityView that canvasLayout returns through a one-element array, and then
 * click or seek. Each result is read back from the canvas's setting info or from the panel's
 * getInfo. They cover the remover, pen, brush, text and selection panels, the colour circle and
 * the pen preset preview. Each test attaches the canvas before acting, since the assertions read
 * state from it.
 */
package com.samsung.android.sdk.pen.settingui;

import static app.Start013Settings.boldButton;
import static app.Start013Settings.brushLayout;
import static app.Start013Settings.canvasLayout;
import static app.Start013Settings.find;
import static app.Start013Settings.penLayout;
import static app.Start013Settings.pickColor;
import static app.Start013Settings.textLayout;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Arrays;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

import com.samsung.android.sdk.pen.engine.SpenInfinityView;
import com.samsung.android.spen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The setting panels shown over a canvas layout and bound to the SDK's canvas view through the
 * SpenSettingView*Interface types.
 */
@RunWith(RobolectricTestRunner.class)
public class SpenSettingPanelsTest {

    @Test
    public void removerSizeBarSetsTheCanvasRemoverSize() {
        // canvasLayout stores the canvas it creates in this one-element array, which gives the
        // test the canvas as well as the layout.
        SpenInfinityView[] canvas = new SpenInfinityView[1];
        RelativeLayout layout = canvasLayout(canvas);
        SpenSettingRemoverLayout remover = new SpenSettingRemoverLayout(layout.getContext(), "", layout);
        layout.addView(remover);
        remover.setCanvasView(canvas[0]);
        SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
        info.type = 0;
        info.size = 3;
        // Type 0 and size 3 are the starting state before the bar is moved.
        remover.setInfo(info);
        remover.setVisibility(View.VISIBLE);
        // isShown needs the panel and all its parents visible, so this confirms addView and
        // setVisibility took effect before the bar is used.
        assertTrue(remover.isShown());

        // The size is one above the progress: progress 6 gives size 7, both on the canvas and in
        // the panel's own info.
        find(remover, SeekBar.class).setProgress(6);
        assertEquals(7f, canvas[0].getRemoverSettingInfo().size, 0f);
        assertEquals(7f, remover.getInfo().size, 0f);
    }

    @Test
    public void removerTypeOtherThanOneTakesTheTouchedAreaSize() {
        RelativeLayout layout = canvasLayout(new SpenInfinityView[1]);
        SpenSettingRemoverLayout remover = new SpenSettingRemoverLayout(layout.getContext(), "", layout);
        layout.addView(remover);
        SpenSettingRemoverInfo info = new SpenSettingRemoverInfo();
        // With type 2 the given size 3 is kept as is; no canvas is attached in this test.
        info.type = 2;
        info.size = 3;
        remover.setInfo(info);
        assertEquals(3f, remover.getInfo().size, 0f);
    }

    @Test
    public void penSizeButtonSetsTheCanvasPenAndPresetsComeBack() {
        SpenInfinityView[] canvas = new SpenInfinityView[1];
        RelativeLayout layout = canvasLayout(canvas);
        SpenSettingPenLayout pen = penLayout(layout, canvas[0]);
        // Before any click the canvas pen is the Marker.
        assertEquals("com.samsung.android.sdk.pen.pen.preload.Marker", canvas[0].getPenSettingInfo().name);

        // The fifth size button must raise the canvas pen size above 10.
        pen.findViewById(R.id.handwriting_size_button_5).performClick();
        assertTrue(canvas[0].getPenSettingInfo().size > 10f);
        float size = pen.getInfo().size;
        String name = pen.getInfo().name;
        // The size and name are saved and the panel closed; a new panel attached to the same
        // canvas must come back with that size, within 0.01, and that name.
        pen.savePreferences();
        pen.close();

        SpenSettingPenLayout again = new SpenSettingPenLayout(layout.getContext(), "", layout);
        again.setCanvasView(canvas[0]);
        assertEquals(size, again.getInfo().size, 0.01f);
        assertEquals(name, again.getInfo().name);
    }

    @Test
    public void brushPaletteColourReachesTheCanvasPen() {
        SpenInfinityView[] canvas = new SpenInfinityView[1];
        RelativeLayout layout = canvasLayout(canvas);
        SpenSettingBrushLayout brush = brushLayout(layout, canvas[0]);
        ((ViewGroup) brush.findViewById(R.id.brush_color_pallete_1)).getChildAt(2).performClick();
        // The third swatch of the first palette is clicked; OR-ing in 0xFF000000 compares only the
        // RGB bits, so the pen's alpha may be anything.
        assertEquals(0xFFE53935, canvas[0].getPenSettingInfo().color | 0xFF000000);
    }

    @Test
    public void brushPaletteColourReachesTheCanvasPenAfterAPenInfoList() {
        SpenInfinityView[] canvas = new SpenInfinityView[1];
        RelativeLayout layout = canvasLayout(canvas);
        SpenSettingBrushLayout brush = brushLayout(layout, canvas[0]);
        SpenSettingPenInfo ink = new SpenSettingPenInfo();
        ink.name = "com.samsung.android.sdk.pen.pen.preload.InkPen";
        ink.size = 10f;
        // A two-entry list, the current pen plus an InkPen of size 10, is set first; the palette
        // click must still reach the canvas pen.
        brush.setPenInfoList(new ArrayList<>(Arrays.asList(brush.getInfo(), ink)));
        ((ViewGroup) brush.findViewById(R.id.brush_color_pallete_1)).getChildAt(2).performClick();
        assertEquals(0xFFE53935, canvas[0].getPenSettingInfo().color | 0xFF000000);
    }

    @Test
    public void textBoldButtonTogglesTheCanvasTextStyle() {
        SpenInfinityView[] canvas = new SpenInfinityView[1];
        RelativeLayout layout = canvasLayout(canvas);
        SpenSettingTextLayout text = textLayout(layout, canvas[0]);
        boldButton(text).performClick();
        // Masking with 1 reads only the low style bit, so the first click must set it and the
        // second clear it, whatever other style bits hold.
        assertEquals(1, canvas[0].getTextSettingInfo().style & 1);
        boldButton(text).performClick();
        assertEquals(0, canvas[0].getTextSettingInfo().style & 1);
    }

    @Test
    public void selectionTypeChoiceReachesTheCanvas() {
        SpenInfinityView[] canvas = new SpenInfinityView[1];
        RelativeLayout layout = canvasLayout(canvas);
        SpenSettingSelectionLayout selection = new SpenSettingSelectionLayout(layout.getContext(), "", layout);
        layout.addView(selection);
        selection.setCanvasView(canvas[0]);
        // The second radio button selects rectangle and the first selects lasso, and the canvas
        // selection type follows each click.
        find(selection, RadioGroup.class).getChildAt(1).performClick();
        assertEquals(SpenSettingSelectionLayout.SELECTION_TYPE_RECTANGLE, canvas[0].getSelectionSettingInfo().type);
        find(selection, RadioGroup.class).getChildAt(0).performClick();
        assertEquals(SpenSettingSelectionLayout.SELECTION_TYPE_LASSO, canvas[0].getSelectionSettingInfo().type);
    }

    @Test
    public void colourCircleTouchIsTheColourHandedOn() {
        RelativeLayout layout = canvasLayout(new SpenInfinityView[1]);
        // The right edge of the circle is hue 0 at full saturation, the middle is white.
        int red = pickColor(layout, 2f, 1f);
        // Both picks share the channel value 0xD9; the red pick differs from the centre only in
        // its zero green and blue.
        assertEquals(0xFFD90000, red);
        assertEquals(0xFFD9D9D9, pickColor(layout, 1f, 1f));
    }

    @Test
    public void presetPreviewDrawsTheStrokeInThePresetColour() {
        Bitmap preview = new SpenPenPresetPreviewManager(RuntimeEnvironment.getApplication())
                .getPresetPreview("com.samsung.android.sdk.pen.pen.preload.Marker", 0xFF1E88E5, 12f, "");
        // Counts middle-row pixels that exactly match the preset colour; one is enough, so the
        // drawn stroke only has to cross the vertical centre.
        int coloured = 0;
        for (int x = 0; x < preview.getWidth(); x++) {
            coloured += preview.getPixel(x, preview.getHeight() / 2) == 0xFF1E88E5 ? 1 : 0;
        }
        assertTrue(coloured > 0);
        // An unknown pen name yields a null bitmap rather than an exception.
        assertNull(new SpenPenPresetPreviewManager(RuntimeEnvironment.getApplication())
                .getPresetPreview("no.such.Pen", 0xFF1E88E5, 12f, ""));
    }
}
