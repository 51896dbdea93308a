/*
 * Checks TextRecognizer's synchronous and asynchronous calls. Strokes are added first; then
 * recognize either returns a result directly, or requestRecognition later hands the result to a
 * listener.
 */
package com.samsung.android.sdk.handwriting.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TextRecognizerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final float[] x = {1f, 2f, 3f};
    private final float[] y = {4f, 5f, 6f};

    @Test
    public void recognizeReturnsResultOfStrokes() throws Exception {
        TextRecognizer recognizer = new TextRecognizer(context, false);
        recognizer.setRecognitionType(TextRecognizer.RecognitionType.NUMBER);
        recognizer.addStroke(x, y);
        // One short stroke recognized as a number gives a result whose candidate array is empty,
        // not null.
        assertEquals(0, recognizer.recognize().getCandidates().length);
    }

    @Test
    public void requestRecognitionReportsToListener() throws Exception {
        TextRecognizer recognizer = new TextRecognizer(context, true);
        recognizer.addStroke(x, y);
        // The latch lets the test wait up to 5 seconds for the listener. The result goes into a
        // one-element array because a lambda can capture only effectively final variables.
        final CountDownLatch done = new CountDownLatch(1);
        final TextRecognizer.Result[] got = new TextRecognizer.Result[1];
        recognizer.requestRecognition((status, result) -> {
            got[0] = result;
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotNull(got[0]);
    }

    @Test(expected = IncorrectUsageException.class)
    public void recognizeWithoutStrokesIsIncorrectUsage() throws Exception {
        // Recognizing with no strokes added is refused with IncorrectUsageException.
        new TextRecognizer(context, false).recognize();
    }
}
