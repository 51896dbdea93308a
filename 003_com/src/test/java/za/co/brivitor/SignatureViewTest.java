/*
 * Drives the signature widgets on Robolectric with native graphics: SignatureView capture and
 * image export, SignatureDrawRect's show, drag and centre behaviour, and SignatureBiometric's
 * checks on its input. Synthetic single-pointer MotionEvents stand in for the finger and the
 * stylus.
 */
package za.co.brivitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.lowagie.text.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureViewTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a one-pointer event with pointer id 0, a given tool type and pressure, zero times and
     * precision 1, so each view sees exactly these values.
     */
    private static MotionEvent event(int action, float x, float y, float pressure, int toolType) {
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        props.id = 0;
        props.toolType = toolType;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = pressure;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {props},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void capturesTouchAndHoverIntoPointsLinesAndAnImage() {
        SignatureView view = new SignatureView(context, 400, 200);
        // Measuring and laying out at 400 by 200 gives the view the width that the x normalisation
        // divides by.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 400, 200);

        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 50, 0f, MotionEvent.TOOL_TYPE_FINGER));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 100, 0.5f, MotionEvent.TOOL_TYPE_FINGER));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 100, 0.5f, MotionEvent.TOOL_TYPE_FINGER));
        view.onHoverEvent(event(MotionEvent.ACTION_HOVER_MOVE, 300, 150, 0f, MotionEvent.TOOL_TYPE_STYLUS));

        // Down, move, up and hover each add one point.
        assertEquals(4, view.getPoints().size());
        // A finger reporting no pressure is given full pressure; the lift and hover points have none.
        assertEquals(1f, view.getPoints().get(0).pressure, 0f);
        // The point's x is stored as a fraction of the width: 100 / 400 = 0.25.
        assertEquals(0.25f, view.getPoints().get(0).x, 1e-6f);
        assertEquals(0f, view.getPoints().get(3).pressure, 0f);
        assertEquals(2, view.GetSignatureLines().size());
        // The hover at x 300 is not counted in the range, which stays within the touched 100..200.
        assertEquals(100f, view.getminX(), 0f);
        assertEquals(200f, view.getmaxX(), 0f);
        // The lowest reported pressure is 0.5, and the substituted 1 from the finger's first point
        // is above it.
        assertEquals(0.5f, view.GetMinPressure(), 0f);
        // A finger tool type in the touch events sets this flag.
        assertTrue(view.FingerSigning);

        Image image = view.GetImage();
        assertNotNull(image);
        // The stroke spans 100 points in x, yet the exported image is 104 wide.
        assertEquals(104f, image.getWidth(), 0f);

        view.clearDrawing();
        assertTrue(view.getPoints().isEmpty());
        assertTrue(view.GetSignatureLines().isEmpty());
    }

    @Test
    public void drawRectShowsMovesByItsCornerAndCentres() {
        SignatureDrawRect rect = new SignatureDrawRect(context);
        // Hidden, a touch-down is refused.
        assertFalse(rect.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100, 1f, MotionEvent.TOOL_TYPE_FINGER)));

        rect.setDrawRect(true);
        // Showing the rectangle places it at (100, 100), 150 wide and 100 high.
        assertEquals(new Rect(100, 100, 250, 200), rect.getSignatureRect());
        // A touch at (105, 95), close to the top-left corner, is taken, so the following move
        // drags that corner.
        assertTrue(rect.onTouchEvent(event(MotionEvent.ACTION_DOWN, 105, 95, 1f, MotionEvent.TOOL_TYPE_FINGER)));
        rect.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 60, 1f, MotionEvent.TOOL_TYPE_FINGER));
        rect.onTouchEvent(event(MotionEvent.ACTION_UP, 50, 60, 1f, MotionEvent.TOOL_TYPE_FINGER));
        // Moving the corner changes only left and top; right and bottom stay at 250 and 200.
        assertEquals(new Rect(50, 60, 250, 200), rect.getSignatureRect());

        rect.setDrawRectPoint(true, new float[] {300, 400});
        // The 150 by 100 rectangle is centred on (300, 400): 300 - 75 = 225 and 400 - 50 = 350.
        assertEquals(new Rect(225, 350, 375, 450), rect.getSignatureRect());
    }

    @Test
    public void biometricsAcceptASignatureAndNameTheFaultOfBadInput() {
        ImpressionPoint[] points = {new ImpressionPoint(0.1f, 0.2f, 0f, 1), new ImpressionPoint(0.3f, 0.5f, 0.6f, 1)};
        SignatureBiometric biometric = new SignatureBiometric();
        // A null result means the input passed every check.
        assertNull(biometric.GetBiometrics(points, "Ann Signer"));

        assertEquals("no impression points", biometric.GetBiometrics(new ImpressionPoint[0], "Ann Signer"));
        assertEquals("no signer name", biometric.GetBiometrics(points, " "));
        // Point coordinates have to lie inside the unit box, and x 1.5 does not.
        assertEquals("point 0 outside the signature box: (1.5, 0.2)",
                biometric.GetBiometrics(new ImpressionPoint[] {new ImpressionPoint(1.5f, 0.2f, 0.5f, 1)}, "Ann Signer"));
        // Each point here has zero pressure, so none of them counts as pressed.
        assertEquals("no point pressed down",
                biometric.GetBiometrics(new ImpressionPoint[] {new ImpressionPoint(0.1f, 0.2f, 0f, 1)}, "Ann Signer"));
    }
}
