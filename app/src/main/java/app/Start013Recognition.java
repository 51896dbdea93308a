package app;

import android.content.Context;

import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;
import com.samsung.android.sdk.pen.recognizer.SpenDocumentAnalyzer;
import com.samsung.android.sdk.pen.recognizer.SpenRecognizerManager;

/**
 * The host app's part for 013 handwriting and pen recognition (with 024's document-analysis JNI).
 */
class Start013Recognition {
    static final float[][] STROKE = {{10f, 20f, 30f}, {40f, 42f, 44f}};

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
            DocumentAnalyzer.Result result = analyzer.analyze();
            analyzer.close();
            return "engine " + analyzer.getTypeOfEngineIstance() + ", " + result.getGroupCount() + " group(s)";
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
    }
}
