/*
 * Exercises the pen SDK's recognisers through a series of Start.step checks: document analysis and
 * text recognition on raw coordinate arrays, listing the installed recognisers, shape and
 * signature recognition plugins created by one shared SpenRecognizerManager, and locking a note
 * file with a registered signature. The plugin recognisers report through listeners, so each
 * request is paired with await, which pumps the main looper until the listener fills a one-element
 * box. The shared manager lives across the shape and signature steps and is closed only after the
 * last step.
 */
package app;

import android.content.Context;
import android.graphics.PointF;

import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;
import com.samsung.android.sdk.pen.document.SpenNoteFileSignature;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;
import com.samsung.android.sdk.pen.recognizer.SpenDocumentAnalyzer;
import com.samsung.android.sdk.pen.recognizer.SpenRecognizerManager;
import com.samsung.android.sdk.pen.recognizer.SpenTextRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host app's part for 013 handwriting and pen recognition (with 024's document-analysis JNI).
 */
class Start013Recognition {
    /**
     * Two three-value arrays, fed to the analysers as one stroke and then swapped as a second
     * stroke, so each analyser gets two distinct three-point strokes.
     */
    static final float[][] STROKE = {{10f, 20f, 30f}, {40f, 42f, 44f}};
    static final String SHAPE = "com.samsung.android.sdk.pen.recognition.preload.NRRShapeRecognitionPlugin";
    static final String SIGNATURE = "com.samsung.android.sdk.pen.recognition.preload.NRRSignatureRecognitionPlugin";

    /**
     * Builds a 40 by 40 square outline that starts at x and spans y 20 to 60, with pressure 1 and
     * times 0, 10, 20 and 30. For example, stroke(10) gives (10,20), (50,20), (50,60) and (10,60),
     * while stroke(100) is the same shape moved 90 to the right.
     */
    static SpenObjectStroke stroke(float x) {
        return new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen",
                new PointF[] {new PointF(x, 20), new PointF(x + 40, 20), new PointF(x + 40, 60), new PointF(x, 60)},
                new float[] {1f, 1f, 1f, 1f}, new int[] {0, 10, 20, 30});
    }

    /** Runs the main looper until the recognizer's result is posted (at most 5 s). */
    static Object await(Object[] box) throws InterruptedException {
        // 500 rounds of 10 ms make the 5 s limit. On timeout box[0] is still null, so the step
        // reports "null" instead of failing.
        for (int i = 0; i < 500 && box[0] == null; i++) {
            Start.idle();
            Thread.sleep(10);
        }
        return box[0];
    }

    static void start(Context context) {
        Start.step("013 SpenDocumentAnalyzer.analyze (framework path)", () -> {
            SpenDocumentAnalyzer analyzer = new SpenDocumentAnalyzer(context);
            analyzer.initialize(1080, 1920, "en_US");
            analyzer.addStroke(STROKE[0], STROKE[1]);
            analyzer.addStroke(STROKE[1], STROKE[0]);
            SpenDocumentAnalyzer.Result result = analyzer.analyze();
            analyzer.close();
            return result.getGroupCount() + " group(s): " + result.getGroupType(0) + " " + result.getGroupStrokes(0);
        });
        Start.step("013 DocumentAnalyzer.analyze (SDK path, model asset)", () -> {
            DocumentAnalyzer analyzer = new DocumentAnalyzer(context, false);
            analyzer.initialize(1080, 1920, "en_US");
            analyzer.addStroke(STROKE[0], STROKE[1]);
            analyzer.addStroke(STROKE[1], STROKE[0]);
            DocumentAnalyzer.Result result = analyzer.analyze();
            analyzer.close();
            // The engine type is read after close, which only reads a field of the analyser.
            return "engine " + analyzer.getTypeOfEngineIstance() + ", " + result.getGroupCount() + " group(s): "
                    + result.getGroupType(0) + " " + result.getGroupStrokes(0);
        });
        Start.step("013 TextRecognizer.recognize", () -> {
            TextRecognizer recognizer = new TextRecognizer(context, false);
            recognizer.setLanguage("en_US");
            recognizer.setRecognitionMode(TextRecognizer.RecognitionMode.SINGLE_LINE);
            recognizer.addStroke(STROKE[0], STROKE[1]);
            String[] candidates = recognizer.recognize().getCandidates();
            recognizer.close();
            return candidates.length + " candidate(s)";
        });
        Start.step("013 SpenRecognizerManager.getInfoList", () -> {
            SpenRecognizerManager manager = new SpenRecognizerManager(context);
            java.util.List<String> names = new java.util.ArrayList<>();
            for (com.samsung.android.sdk.pen.recognizer.SpenRecognizerInfo info : manager.getInfoList()) {
                names.add(info.name + " " + info.className);
            }
            manager.close();
            return names;
        });
        // A single manager serves both createRecognizer steps and is closed once all steps have
        // run.
        SpenRecognizerManager manager = new SpenRecognizerManager(context);
        Start.step("013 SpenRecognizerManager.createRecognizer shape, request a closed and a straight stroke", () -> {
            SpenRecognitionInterface shape = (SpenRecognitionInterface) manager.createRecognizer(SHAPE).getPluginObject();
            Object[] got = new Object[1];
            // The listener writes its text into got[0], and that write is the signal await polls
            // for.
            shape.setResultListener((input, output) -> {
                StringBuilder shapes = new StringBuilder();
                for (SpenObjectBase object : output) {
                    shapes.append(object.getExtraDataString("ShapeType")).append(" of ")
                            .append(((SpenObjectContainer) object).getObjectList().size()).append(" stroke(s)");
                }
                got[0] = shapes;
            });
            SpenObjectStroke closed = stroke(10);
            // Adding (10,22) brings the square back to within 2 units of its start at (10,20), so
            // the outline is closed.
            closed.addPoint(new PointF(10, 22), 1f, 40);
            shape.request(Collections.<SpenObjectBase>singletonList(closed));
            String result = "closed: " + await(got);
            // Clearing the box is required, because otherwise await would return the closed result
            // at once.
            got[0] = null;
            // The three points rise by one unit for every 50 across, giving a nearly straight
            // line.
            shape.request(Collections.<SpenObjectBase>singletonList(new SpenObjectStroke("com.samsung.android.sdk.pen.pen.preload.InkPen",
                    new PointF[] {new PointF(10, 100), new PointF(60, 101), new PointF(110, 102)},
                    new float[] {1f, 1f, 1f}, new int[] {0, 10, 20})));
            return result + ", straight: " + await(got);
        });
        Start.step("013 SpenRecognizerManager.createRecognizer signature, register, verify", () -> {
            SpenSignatureVerificationInterface signature =
                    (SpenSignatureVerificationInterface) manager.createRecognizer(SIGNATURE).getPluginObject();
            List<SpenObjectStroke> mine = Collections.singletonList(stroke(10));
            // The same stroke is registered as many times as the plugin says it needs, so
            // registration can complete before verification.
            for (int i = 0; i < signature.getMinimumRequiredCount(); i++) {
                signature.register(mine);
            }
            Object[] got = new Object[1];
            signature.setResultListener((input, result) -> got[0] = result);
            // A shifted copy of the registered shape is verified first as the other signature, and
            // the box is cleared before the own signature is checked.
            signature.request(Collections.singletonList(stroke(100)));
            Object other = await(got);
            got[0] = null;
            signature.request(mine);
            // The result counts the files in the signatures folder under the app's files
            // directory, where registration is expected to have stored its samples.
            return "registered " + signature.isRegistrationCompleted() + " ("
                    + new File(context.getFilesDir(), "signatures").list().length + " file(s)), other "
                    + other + ", own " + await(got);
        });
        Start.step("013 SpenNoteFileSignature lock/unlock", () -> {
            File note = new File(context.getFilesDir(), "start.spd");
            // An empty file is created so the lock has a note to act on, unlike the missing-file
            // step below.
            note.createNewFile();
            SpenNoteFileSignature lock = new SpenNoteFileSignature(context, note.getPath());
            ArrayList<SpenObjectBase> mine = new ArrayList<>(Collections.singletonList(stroke(10)));
            for (int i = 0; i < 3; i++) {
                lock.register(mine);
            }
            lock.lock();
            boolean locked = SpenNoteFileSignature.isLocked(note.getPath());
            String wrong;
            try {
                // A wrong signature may either throw, and its exception text becomes the result,
                // or succeed and report "unlocked". Both outcomes are recorded, and the own
                // signature is tried next either way.
                lock.unlock(new ArrayList<>(Collections.singletonList(stroke(100))));
                wrong = "unlocked";
            } catch (Exception e) {
                wrong = e.toString();
            }
            lock.unlock(mine);
            return "locked " + locked + ", other signature: " + wrong + ", own: locked "
                    + SpenNoteFileSignature.isLocked(note.getPath());
        });
        Start.step("013 SpenNoteFileSignature lock of a missing note file", () -> {
            SpenNoteFileSignature lock = new SpenNoteFileSignature(context, new File(context.getFilesDir(), "gone.spd").getPath());
            ArrayList<SpenObjectBase> mine = new ArrayList<>(Collections.singletonList(stroke(10)));
            for (int i = 0; i < 3; i++) {
                lock.register(mine);
            }
            try {
                // Only an IOException is turned into a result, so any other failure reaches
                // Start.step.
                lock.lock();
                return "locked";
            } catch (java.io.IOException e) {
                return "refused: " + e;
            }
        });
        Start.step("013 SpenTextRecognizer.recognize", () -> {
            SpenTextRecognizer recognizer = new SpenTextRecognizer(context, false);
            recognizer.setLanguage("en_US");
            // Unlike TextRecognizer above, this recogniser takes a whole stroke object, here the
            // square from stroke(10).
            recognizer.addStroke(stroke(10));
            String[] candidates = recognizer.recognize().getCandidates();
            recognizer.close();
            return candidates.length + " candidate(s)";
        });
        manager.close();
    }
}
