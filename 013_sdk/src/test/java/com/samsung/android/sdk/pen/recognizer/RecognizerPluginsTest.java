package com.samsung.android.sdk.pen.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.os.Looper;

import com.samsung.android.sdk.pen.document.SpenInvalidPasswordException;
import com.samsung.android.sdk.pen.document.SpenNoteFileSignature;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    private static SpenObjectStroke stroke() {
        return new SpenObjectStroke("pen", new PointF[] {new PointF(1, 2), new PointF(3, 4), new PointF(5, 2)},
                new float[] {1f, 1f, 1f}, new int[] {0, 10, 20});
    }

    private static void await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void shapeRecognizerAnswersRequestOnMainThread() throws Exception {
        SpenRecognizerManager manager = new SpenRecognizerManager(context);
        SpenRecognitionInterface shape = (SpenRecognitionInterface) manager.createRecognizer(SHAPE).getPluginObject();
        final Object[] got = new Object[1];
        shape.setResultListener((input, output) -> got[0] = input);
        List<SpenObjectBase> input = Collections.<SpenObjectBase>singletonList(stroke());
        shape.request(input);
        await(got);
        assertSame(input, got[0]);
    }

    @Test
    public void signatureRecognizerRegistersAndVerifies() throws Exception {
        SpenRecognizerManager manager = new SpenRecognizerManager(context);
        SpenSignatureVerificationInterface signature =
                (SpenSignatureVerificationInterface) manager.createRecognizer(SIGNATURE).getPluginObject();
        List<SpenObjectStroke> strokes = Collections.singletonList(stroke());
        signature.register(strokes);
        final Object[] got = new Object[1];
        signature.setResultListener((input, result) -> got[0] = result);
        signature.request(strokes);
        await(got);
        assertEquals(Boolean.FALSE, got[0]);
        assertFalse(signature.isRegistrationCompleted());
    }

    @Test(expected = IllegalArgumentException.class)
    public void noteFileSignatureRefusesSignatureEngineRejects() {
        ArrayList<SpenObjectBase> strokes = new ArrayList<>();
        strokes.add(stroke());
        new SpenNoteFileSignature(context, new File(context.getFilesDir(), "note.spd").getPath()).register(strokes);
    }

    @Test(expected = SpenInvalidPasswordException.class)
    public void unlockOfUnlockedNoteFileIsRefused() throws Exception {
        ArrayList<SpenObjectBase> strokes = new ArrayList<>();
        strokes.add(stroke());
        new SpenNoteFileSignature(context, new File(context.getFilesDir(), "note.spd").getPath()).unlock(strokes);
    }

    @Test
    public void textRecognizerRecognizesStroke() throws Exception {
        SpenTextRecognizer recognizer = new SpenTextRecognizer(context, false);
        recognizer.setRecognitionType(SpenTextRecognizer.RecognitionType.NUMBER);
        recognizer.addStroke(stroke());
        assertEquals(0, recognizer.recognize().getCandidates().length);
    }
}
