/*
 * Robolectric tests that drive recognizers through their asynchronous listener API and exercise
 * the note-file signature lock. Each request is answered through a result listener that writes
 * into a one-slot Object array, and await pumps the main looper until that slot fills. Each test
 * must therefore install its listener before request and clear the slot between requests. The
 * stroke builders give fixed inputs: a closed six-point near-rectangle, a near-straight line, and
 * two different three-point signatures. The lock tests use note.spd under getFilesDir and need
 * three registrations before lock succeeds.
 */
package com.samsung.android.sdk.pen.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;

import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteFileSignature;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shape and signature recognizers made by SpenRecognizerManager, the note-file signature lock
 * and the text recognizer front-end, over the plain native stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognizerPluginsTest {
    private static final String SHAPE = "com.samsung.android.sdk.pen.recognition.preload.NRRShapeRecognitionPlugin";
    private static final String SIGNATURE = "com.samsung.android.sdk.pen.recognition.preload.NRRSignatureRecognitionPlugin";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reference signature with unit pressure and timestamps 0, 10, 20; the same stroke registers
     * the signature and later verifies as a match.
     */
    private static SpenObjectStroke stroke() {
        return new SpenObjectStroke("pen", new PointF[] {new PointF(1, 2), new PointF(3, 4), new PointF(5, 2)},
                new float[] {1f, 1f, 1f}, new int[] {0, 10, 20});
    }

    /**
     * Same pressure and timing as stroke() but points far away, so it must be rejected as a
     * different signature.
     */
    private static SpenObjectStroke other() {
        return new SpenObjectStroke("pen", new PointF[] {new PointF(9, 9), new PointF(30, 40), new PointF(50, 2)},
                new float[] {1f, 1f, 1f}, new int[] {0, 10, 20});
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round, so it waits
     * about 5 s at most; on timeout it returns quietly and leaves box[0] null for the caller's
     * assertion to catch.
     */
    private static void await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static SpenObjectStroke stroke(float... xy) {
        // Arguments are read as x, y pairs; integer division drops an odd trailing value, e.g. 5
        // values give 2 points.
        PointF[] points = new PointF[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
        }
        // Pressure and timestamp arrays are zero-filled, one entry per point.
        return new SpenObjectStroke("pen", points, new float[points.length], new int[points.length]);
    }

    @SuppressWarnings("unchecked")
    private static SpenObjectContainer recognizeShape(SpenRecognitionInterface shape, SpenObjectStroke stroke)
            throws Exception {
        // A one-element array lets the lambda store the result, since a captured local must be
        // effectively final.
        final Object[] got = new Object[1];
        shape.setResultListener((input, output) -> got[0] = output);
        shape.request(Collections.<SpenObjectBase>singletonList(stroke));
        await(got);
        // One input stroke must give exactly one output object, which is then cast to the
        // container that holds the recognized shape.
        assertEquals(1, ((List<SpenObjectBase>) got[0]).size());
        return (SpenObjectContainer) ((List<SpenObjectBase>) got[0]).get(0);
    }

    @Test
    public void shapeRecognizerTurnsClosedStrokeIntoPolygonAndStraightOneIntoLine() throws Exception {
        SpenRecognizerManager manager = new SpenRecognizerManager(context);
        SpenRecognitionInterface shape = (SpenRecognitionInterface) manager.createRecognizer(SHAPE).getPluginObject();

        // The points go (10,20) to (50,20), (50,60), (10,60) and back to (10,22); despite the
        // wobble at (30,21) and the gap to the start, the result must be a Quadrilateral made of
        // four objects.
        SpenObjectContainer square = recognizeShape(shape, stroke(10, 20, 30, 21, 50, 20, 50, 60, 10, 60, 10, 22));
        assertEquals("Quadrilateral", square.getExtraDataString("ShapeType"));
        assertEquals(4, square.getObjectList().size());

        // Four nearly collinear points from (0,0) to (80,2) must be recognized as a Line whose
        // first object is a stroke of exactly three points.
        SpenObjectContainer line = recognizeShape(shape, stroke(0, 0, 20, 1, 40, 0, 80, 2));
        assertEquals("Line", line.getExtraDataString("ShapeType"));
        assertEquals(3, ((SpenObjectStroke) line.getObjectList().get(0)).getPoints().length);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shapeRecognizerTakesThePenOfTheStrokeWhenAnotherObjectComesFirst() throws Exception {
        SpenRecognizerManager manager = new SpenRecognizerManager(context);
        SpenRecognitionInterface shape = (SpenRecognitionInterface) manager.createRecognizer(SHAPE).getPluginObject();
        final Object[] got = new Object[1];
        shape.setResultListener((input, output) -> got[0] = output);
        List<SpenObjectBase> request = new ArrayList<>();
        // An image ahead of the stroke means the first object is no stroke; the square's first
        // segment must still carry the stroke's pen name "pen".
        request.add(new SpenObjectImage());
        request.add(stroke(10, 20, 30, 21, 50, 20, 50, 60, 10, 60, 10, 22));
        shape.request(request);
        await(got);
        SpenObjectContainer square = (SpenObjectContainer) ((List<SpenObjectBase>) got[0]).get(0);
        assertEquals("pen", ((SpenObjectStroke) square.getObjectList().get(0)).getPenName());
    }

    @Test
    public void signatureRecognizerRegistersModelFileAndVerifies() throws Exception {
        SpenRecognizerManager manager = new SpenRecognizerManager(context);
        SpenSignatureVerificationInterface signature =
                (SpenSignatureVerificationInterface) manager.createRecognizer(SIGNATURE).getPluginObject();
        List<SpenObjectStroke> strokes = Collections.singletonList(stroke());
        // Registers the same one-stroke signature as many times as getMinimumRequiredCount asks;
        // afterwards the model file must exist under files/signatures and registration must report
        // complete.
        for (int i = 0; i < signature.getMinimumRequiredCount(); i++) {
            signature.register(strokes);
        }
        assertTrue(new File(context.getFilesDir(), "signatures/model.dat").isFile());
        assertTrue(signature.isRegistrationCompleted());
        final Object[] got = new Object[1];
        signature.setResultListener((input, result) -> got[0] = result);
        // The far-off stroke must verify as Boolean.FALSE.
        signature.request(Collections.singletonList(other()));
        await(got);
        assertEquals(Boolean.FALSE, got[0]);
        // Clearing the slot makes the next await wait for the new result instead of returning at
        // once on the old one.
        got[0] = null;
        signature.request(strokes);
        await(got);
        assertEquals(Boolean.TRUE, got[0]);
    }

    @Test
    public void noteFileLocksWithRegisteredSignatureAndUnlocksWithIt() throws Exception {
        // The note file must exist before locking; the IOException test below covers a missing
        // one.
        File note = new File(context.getFilesDir(), "note.spd");
        assertTrue(note.createNewFile());
        SpenNoteFileSignature lock = new SpenNoteFileSignature(context, note.getPath());
        ArrayList<SpenObjectBase> strokes = new ArrayList<>();
        strokes.add(stroke());
        // Three registrations meet the count that noteFileNeedsThreeSignaturesToLock shows lock
        // requires.
        for (int i = 0; i < 3; i++) {
            lock.register(strokes);
        }
        lock.lock();
        assertTrue(SpenNoteFileSignature.isLocked(note.getPath()));
        ArrayList<SpenObjectBase> wrong = new ArrayList<>();
        wrong.add(other());
        try {
            // A different signature must throw SpenInvalidPasswordException; reaching fail means
            // the file was unlocked.
            lock.unlock(wrong);
            fail("unlocked with another signature");
        } catch (SpenInvalidPasswordException expected) {
        }
        // The registered signature unlocks, and the static isLocked, queried by path, then reports
        // false.
        lock.unlock(strokes);
        assertFalse(SpenNoteFileSignature.isLocked(note.getPath()));
    }

    /**
     * A single registration is below the required three, so lock must throw IllegalStateException;
     * this file is not created here, so the count check has to win over any file error.
     */
    @Test(expected = IllegalStateException.class)
    public void noteFileNeedsThreeSignaturesToLock() throws Exception {
        ArrayList<SpenObjectBase> strokes = new ArrayList<>();
        strokes.add(stroke());
        SpenNoteFileSignature lock = new SpenNoteFileSignature(context, new File(context.getFilesDir(), "note.spd").getPath());
        lock.register(strokes);
        lock.lock();
    }

    /**
     * With three registrations the only fault left is the absent gone.spd, which must surface as
     * IOException.
     */
    @Test(expected = IOException.class)
    public void missingNoteFileFailsToLockWithIOException() throws Exception {
        ArrayList<SpenObjectBase> strokes = new ArrayList<>();
        strokes.add(stroke());
        SpenNoteFileSignature lock = new SpenNoteFileSignature(context, new File(context.getFilesDir(), "gone.spd").getPath());
        for (int i = 0; i < 3; i++) {
            lock.register(strokes);
        }
        lock.lock();
    }

    @Test
    public void textRecognizerRecognizesStroke() throws Exception {
        // With the NUMBER type and this stroke, recognize must return a result whose candidate
        // array is empty rather than null.
        SpenTextRecognizer recognizer = new SpenTextRecognizer(context, false);
        recognizer.setRecognitionType(SpenTextRecognizer.RecognitionType.NUMBER);
        recognizer.addStroke(stroke());
        assertEquals(0, recognizer.recognize().getCandidates().length);
    }
}
