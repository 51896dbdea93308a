/*
 * Turns pen document objects into recognized shapes and redraws them as new layout objects, off
 * the UI thread. onLoad must run first: it creates the recognizer, builds one recognition context
 * from the screen's average dpi and the allowed shape list, and starts a single-thread executor.
 * Each request wraps its list in a RecognitionTask and queues it, so requests run one at a time in
 * the order they arrive. A task sends the stroke points to the recognizer and picks a strokes
 * builder for each result by shape type. It then posts the original input and the built objects to
 * the main looper, where the current listener receives them.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.handwriting.shape.impl.tools.PointFVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionContext;
import com.samsung.android.sdk.handwriting.shape.impl.tools.RecognitionResultVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfo;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeInfoVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeRecognizerV2;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeType;
import com.samsung.android.sdk.handwriting.shape.impl.tools.ShapeTypeVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.SizeTVector;
import com.samsung.android.sdk.handwriting.shape.impl.tools.VectorPointFVectors;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRShapeRecognitionPlugin implements SpenRecognitionInterface {

    private static final String LOG_TAG = NRRShapeRecognitionPlugin.class.getSimpleName();
    /**
     * Bound to the main looper, so listener callbacks always run on the main thread, whatever
     * thread called request.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because it is written by setResultListener and onUnload and read inside the
     * callback posted to the main thread; while null, finished results are dropped.
     */
    private volatile ResultListener mListener;
    /**
     * mRecognizer being null is how request detects that onLoad has not run; the recognizer and
     * the context are shared by every queued task.
     */
    private ShapeRecognizerV2 mRecognizer;
    private RecognitionContext mRecognitionContext;

    /**
     * Single-thread executor, so one recognition runs at a time and tasks finish in submission
     * order.
     */
    private ExecutorService mExecutor;

    public NRRShapeRecognitionPlugin() {
    }


    @Override
    public void request(List<SpenObjectBase> list) throws Exception {
        if (mRecognizer == null || mExecutor == null) {
            throw new IllegalStateException("Plugin should be loaded first");
        }

        // A null list throws NullPointerException and an empty one throws
        // IllegalArgumentException; a non-empty list holding no strokes is accepted and yields an
        // empty gesture vector.
        if (list == null) {
            throw new NullPointerException();
        }

        if (list.isEmpty()) {
            throw new IllegalArgumentException();
        }

        // The RecognitionTask constructor runs here on the caller's thread, so stroke points are
        // read at request time; only recognition and conversion run on the executor.
        mExecutor.execute(new RecognitionTask(list));
    }

    @Override
    public void setResultListener(ResultListener resultListener) throws Exception {
        // May be called before onLoad; passing null turns off delivery without cancelling queued
        // work.
        mListener = resultListener;
    }

    @Override
    public void onLoad(Context context) throws Exception {
        Log.e(LOG_TAG, "onLoad");
        NRRNativeInit.initializeShape();
        mRecognizer = new ShapeRecognizerV2();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Averages horizontal and vertical density and truncates, e.g. xdpi 403.4 and ydpi 401.0
        // give 402.2, stored as 402.
        int ppi = (int) ((displayMetrics.xdpi + displayMetrics.ydpi) / 2.f);

        // Built once and reused by every later recognition, so the density and allowed shapes are
        // fixed until the next onLoad.
        mRecognitionContext = new RecognitionContext(ppi, getAllowedShapes());
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onUnload() {
        Log.e(LOG_TAG, "onUnload");
        // Clearing the listener before shutting down means a result already posted to the main
        // thread is silently dropped.
        mListener = null;
        // shutdownNow interrupts a running task and discards queued ones.
        mExecutor.shutdownNow();
    }

    @Override
    public String getPrivateKeyHint() {
        return null; //No private key needed
    }

    @Override
    public boolean unlock(String keyHint) {
        return true;
    }

    @Override
    public void setProperty(Bundle bundle) {
        //Empty interface
    }

    @Override
    public void getProperty(Bundle bundle) {
        //Empty interface
    }

    @Override
    public long getNativeHandle() {
        // Always 0; no native handle is exposed by this plugin.
        return 0;
    }


    /**
     * Builds the set of shape types the recognizer may report, 39 entries; reserve(50) only
     * pre-sizes the native vector.
     */
    private static ShapeTypeVector getAllowedShapes() {
        ShapeTypeVector allowedShapes = new ShapeTypeVector();

        allowedShapes.reserve(50);
        allowedShapes.add(ShapeType.ShapeType_Square);
        allowedShapes.add(ShapeType.ShapeType_Rect);
        allowedShapes.add(ShapeType.ShapeType_Circle);
        allowedShapes.add(ShapeType.ShapeType_Ellipse);
        allowedShapes.add(ShapeType.ShapeType_Triangle);
        allowedShapes.add(ShapeType.ShapeType_Triangle_Equilateral);
        allowedShapes.add(ShapeType.ShapeType_Triangle_Isosceles);
        allowedShapes.add(ShapeType.ShapeType_Triangle_RightAngled);
        allowedShapes.add(ShapeType.ShapeType_Triangle_RightAngled_Isosceles);
        allowedShapes.add(ShapeType.ShapeType_Parallelogram);
        allowedShapes.add(ShapeType.ShapeType_Trapezium);
        allowedShapes.add(ShapeType.ShapeType_Isosceles_Trapezium);
        allowedShapes.add(ShapeType.ShapeType_RightAngled_Trapezium);
        allowedShapes.add(ShapeType.ShapeType_Pentagon);
        allowedShapes.add(ShapeType.ShapeType_Hexagon);
        allowedShapes.add(ShapeType.ShapeType_Elongated_Hexagon);
        allowedShapes.add(ShapeType.ShapeType_Cross);
        allowedShapes.add(ShapeType.ShapeType_Heart);
        allowedShapes.add(ShapeType.ShapeType_Diamond);
        allowedShapes.add(ShapeType.ShapeType_LeftArrow);
        allowedShapes.add(ShapeType.ShapeType_LeftRightArrow);
        allowedShapes.add(ShapeType.ShapeType_Moon);
        allowedShapes.add(ShapeType.ShapeType_Chevron);
        allowedShapes.add(ShapeType.ShapeType_Pentagon_Equilateral);
        allowedShapes.add(ShapeType.ShapeType_LShape);
        allowedShapes.add(ShapeType.ShapeType_ConcaveArrow);
        allowedShapes.add(ShapeType.ShapeType_Pie);
        allowedShapes.add(ShapeType.ShapeType_SandGlass);
        allowedShapes.add(ShapeType.ShapeType_ConcaveFlag);
        allowedShapes.add(ShapeType.ShapeType_Star4);
        allowedShapes.add(ShapeType.ShapeType_Star5);
        allowedShapes.add(ShapeType.ShapeType_Star6);
        allowedShapes.add(ShapeType.ShapeType_Hexagram);
        allowedShapes.add(ShapeType.ShapeType_Pentagram);
        allowedShapes.add(ShapeType.ShapeType_FlowchartTerminator);
        allowedShapes.add(ShapeType.ShapeType_Quadrilateral);
        allowedShapes.add(ShapeType.ShapeType_Angle);
        allowedShapes.add(ShapeType.ShapeType_Arc);
        allowedShapes.add(ShapeType.ShapeType_Line);

        return allowedShapes;
    }


    /**
     * Captures one request: the stroke points are copied into native vectors at construction, and
     * the recognition itself happens in run on the executor thread.
     */
    private class RecognitionTask implements Runnable {

        /**
         * Kept unchanged so the listener gets back exactly the list that was passed to request,
         * non-stroke objects included.
         */
        private final List<SpenObjectBase> mInput;
        /**
         * mGestures and mStrokes are filled together and stay index-aligned: gesture k came from
         * mStrokes.get(k).
         */
        private final VectorPointFVectors mGestures;
        private final List<SpenObjectStroke> mStrokes;

        private RecognitionTask(List<SpenObjectBase> layoutObjects) {
            mInput = layoutObjects;

            mGestures = new VectorPointFVectors();
            mGestures.reserve(layoutObjects.size());
            mStrokes = new ArrayList<>(layoutObjects.size());

            for (SpenObjectBase layoutObject : layoutObjects) {
                // Only objects of type 1 are treated as strokes; the rest are not sent to the
                // recognizer. The result indexes therefore refer to mStrokes and not to mInput.
                if (layoutObject.getType() != 1) {
                    continue;
                }
                SpenObjectStroke spenObjectStroke = (SpenObjectStroke) layoutObject;
                mStrokes.add(spenObjectStroke);

                PointFVector gesture = new PointFVector();
                PointF[] points = spenObjectStroke.getPoints();
                gesture.reserve(points.length);
                // Each Android PointF is copied into the recognizer's own PointF type, whose
                // simple name clashes with the imported one, hence the full name.
                for (PointF p : points) gesture.add(new com.samsung.android.sdk.handwriting.shape.impl.tools.PointF(p.x, p.y));
                mGestures.add(gesture);
            }

        }

        @Override
        public void run() {
            // A blocking native call, which is why it runs on the executor and not the caller's
            // thread.
            RecognitionResultVector recognitionResultVector = mRecognizer.recognize(mGestures, mRecognitionContext);
            final List<SpenObjectBase> output = convertLayoutObjects(recognitionResultVector);
            // The listener is read when the posted runnable executes, not when it is posted, so a
            // listener changed in between gets the result.
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onResult(mInput, output);
                }
            });
        }


        /**
         * Uses only the first ShapeInfo of each result; results with no shapes add nothing. Pen
         * name, size and color come from the input stroke at the result's first gesture index.
         */
        private List<SpenObjectBase> convertLayoutObjects(RecognitionResultVector recognitionResultVector) {
            long infosSize = recognitionResultVector.size();
            List<SpenObjectBase> list = new ArrayList<>((int) infosSize);
            for (int i = 0; i < infosSize; i++) {
                ShapeInfoVector shapeInfoVector = recognitionResultVector.get(i).getShapeInfos();
                long shapesSize = shapeInfoVector.size();
                for (int j = 0; j < shapesSize && j < 1; j++) {
                    SizeTVector gesturesIndexes = recognitionResultVector.get(i).getIndexesOfGestures();
                    // The first gesture index picks the stroke whose pen settings style the shape.
                    // Example: input [text, stroke A, stroke B] gives mStrokes [A, B], so index 1
                    // means B.
                    SpenObjectStroke inputStroke = mStrokes.get((int) gesturesIndexes.get(0));
                    NRRPenSettings penSettings = new NRRPenSettings(inputStroke.getPenName(), inputStroke.getPenSize(), inputStroke.getColor());

                    ShapeInfo shapeInfo = NRRShapeBeautifier.beautifyShape(shapeInfoVector.get(j));
                    // The 15-degree tolerance is converted to radians (about 0.262) before being
                    // passed to adjustToAxis.
                    shapeInfo.adjustToAxis((float) Math.toRadians(15));

                    SpenObjectBase layoutObject = convertLayoutObject(penSettings, shapeInfo);
                    // A builder may return nothing; the simple builder does so when a shape has no
                    // recognized points, and such shapes are skipped.
                    if (layoutObject == null)
                        continue;
                    // Tags each output object with the recognized type name, so callers can tell
                    // which shape it came from.
                    layoutObject.setExtraDataString("ShapeType", shapeInfo.shapeTypeToString());
                    list.add(layoutObject);
                }
            }

            // An empty result becomes null, so the listener receives null rather than an empty
            // list when nothing was built.
            return list.isEmpty() ? null : list;
        }

        /**
         * Picks a builder by shape type. The polygon, arrow, star and bracket types go to the
         * simple builder. Hexagram, line and unknown each get their own path, and every other
         * type, such as circle, ellipse, heart or arc, goes to the default builder.
         */
        private SpenObjectBase convertLayoutObject(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
            Log.d(LOG_TAG, "convertLayoutObject: " + shapeInfo.shapeTypeToString());

            switch (shapeInfo.getShapeType()) {
                case ShapeType_Triangle:
                case ShapeType_Triangle_Equilateral:
                case ShapeType_Triangle_RightAngled_Isosceles:
                case ShapeType_Triangle_RightAngled:
                case ShapeType_Triangle_Isosceles:

                case ShapeType_Square:
                case ShapeType_Rect:
                case ShapeType_Parallelogram:
                case ShapeType_Diamond:

                case ShapeType_Trapezium:
                case ShapeType_Isosceles_Trapezium:
                case ShapeType_RightAngled_Trapezium:

                case ShapeType_Pentagon:
                case ShapeType_Pentagon_Equilateral:
                case ShapeType_Hexagon:
                case ShapeType_Elongated_Hexagon:
                case ShapeType_Heptagon:

                case ShapeType_Cross:
                case ShapeType_LeftArrow:
                case ShapeType_LeftRightArrow:
                case ShapeType_Chevron:
                case ShapeType_LShape:
                case ShapeType_ConcaveArrow:
                case ShapeType_ConcaveFlag:
                case ShapeType_SandGlass:
                case ShapeType_Angle:

                case ShapeType_Star4:
                case ShapeType_Star5:
                case ShapeType_Star6:
                case ShapeType_Pentagram:

                case ShapeType_Quadrilateral:
                case ShapeType_LeftSquareBracket:
                case ShapeType_RightSquareBracket:
                    return new NRRSimpleShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();
                case ShapeType_Hexagram:
                    return new NRRHexagramShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();
                case ShapeType_Line:
                    // Line uses the default builder with explicit arguments (3, false), while the
                    // default case below calls it with no arguments.
                    return new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject(3, false);
                case ShapeType_Unknown:
                    return new NRRUnknownShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();

                default:
                    return new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo).buildLayoutObject();
            }
        }

    }

}
