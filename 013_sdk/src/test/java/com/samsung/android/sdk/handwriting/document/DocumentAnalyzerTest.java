/*
 * Checks stroke grouping by the document analyzer through two entry points: SpenDocumentAnalyzer,
 * and DocumentAnalyzer, whose boolean constructor argument picks the path. Each analyzer is
 * initialized with a 1080 by 1920 area and a locale, strokes are added in order, and analyze
 * groups them by stroke index.
 */
package com.samsung.android.sdk.handwriting.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.pen.recognizer.SpenDocumentAnalyzer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DocumentAnalyzerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The two strokes use the same three points with x and y swapped, a small input that both
     * paths put into one non-text group.
     */
    private final float[] x = {1f, 2f, 3f};
    private final float[] y = {4f, 5f, 6f};

    @Test
    public void spenAnalyzerGroupsStrokesOnFrameworkPath() {
        SpenDocumentAnalyzer analyzer = new SpenDocumentAnalyzer(context);
        analyzer.initialize(1080, 1920, "en_US");
        analyzer.addStroke(x, y);
        analyzer.addStroke(y, x);
        SpenDocumentAnalyzer.Result result = analyzer.analyze();
        assertEquals(1, result.getGroupCount());
        assertEquals(SpenDocumentAnalyzer.Result.GroupType.NON_TEXT, result.getGroupType(0));
        // Group strokes are listed by the order of the addStroke calls, so 0 and 1 are the first
        // and second strokes.
        assertEquals(Arrays.asList(0, 1), result.getGroupStrokes(0));
    }

    @Test
    public void sdkPathLoadsModelAssetAndGroupsStrokes() {
        DocumentAnalyzer analyzer = new DocumentAnalyzer(context, false);
        // With false, the analyzer reports engine type 1, the path the test ties to loading the
        // model asset.
        assertEquals(1, analyzer.getTypeOfEngineIstance());
        analyzer.initialize(1080, 1920, "en_US");
        analyzer.addStroke(x, y);
        analyzer.addStroke(y, x);
        DocumentAnalyzer.Result result = analyzer.analyze();
        assertEquals(1, result.getGroupCount());
        assertEquals(DocumentAnalyzer.GroupType.NON_TEXT, result.getGroupType(0));
        assertEquals(Arrays.asList(0, 1), result.getGroupStrokes(0));
    }

    @Test
    public void frameworkPathRefusesMoreThan200Strokes() {
        DocumentAnalyzer analyzer = new DocumentAnalyzer(context, true);
        analyzer.initialize(1080, 1920, "en_US");
        // 201 strokes is one more than the 200 the framework path accepts, so analyze returns null
        // instead of a result.
        for (int i = 0; i < 201; i++) {
            analyzer.addStroke(x, y);
        }
        assertNull(analyzer.analyze());
    }

    @Test(expected = UninitializedException.class)
    public void strokesBeforeInitializeAreRefused() {
        // The context-only constructor leaves the analyzer uninitialized, so a stroke added before
        // initialize throws UninitializedException.
        new DocumentAnalyzer(context).addStroke(x, y);
    }
}
