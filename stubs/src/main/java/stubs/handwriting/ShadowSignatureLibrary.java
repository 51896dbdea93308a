/*
 * Answers the SWIG JNI natives of the signature engine under Robolectric in plain Java rather than
 * native code. Every object the library would allocate is an entry in one map, keyed by a counter
 * that starts at 1. No entry is ever removed, so a handle stays readable for as long as the test
 * process runs.
 */
package stubs.handwriting;

import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.RecognitionEngineJNI;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.SignatureEngine;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;
import com.samsung.recognitionengine.Trainer;
import com.samsung.recognitionengine.UserModel;
import com.samsung.recognitionengine.UserModelStringReader;
import com.samsung.recognitionengine.UserModelStringWriter;
import com.samsung.recognitionengine.Verifier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the signature recognition library SPenRecognitionNRRSignature (a native host that
 * can't be had). It keeps the points of the signatures handed to it; a model is the signatures it
 * was trained or registered with, written as text (one signature a line, strokes split by '|',
 * points by ';'). It does no learning: a signature is authentic when it has the strokes and points
 * of one signature of the model, each point within MATCH_DISTANCE.
 */
@Implements(value = RecognitionEngineJNI.class, isInAndroidSdk = false)
public class ShadowSignatureLibrary {
    private static final float MATCH_DISTANCE = 1f;
    private static final int RES_OK = 0;
    private static final int RES_FAIL = 1;

    private static final Map<Long, Object> objects = new HashMap<>();
    private static long nextHandle = 1;

    private static synchronized long put(Object object) {
        objects.put(nextHandle, object);
        return nextHandle++;
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T> T get(long handle) {
        return (T) objects.get(handle);
    }

    /** A signature: its strokes, each a list of {x, y}. */
    private static List<List<float[]>> signature(long handle) {
        return get(handle);
    }

    private static String write(List<List<List<float[]>>> model) {
        StringBuilder text = new StringBuilder();
        for (List<List<float[]>> signature : model) {
            for (int s = 0; s < signature.size(); s++) {
                if (s > 0) text.append('|');
                for (int p = 0; p < signature.get(s).size(); p++) {
                    float[] point = signature.get(s).get(p);
                    text.append(p > 0 ? ";" : "").append(point[0]).append(',').append(point[1]);
                }
            }
            text.append('\n');
        }
        return text.toString();
    }

    private static List<List<List<float[]>>> read(String text) {
        List<List<List<float[]>>> model = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.isEmpty()) continue;
            List<List<float[]>> signature = new ArrayList<>();
            for (String stroke : line.split("\\|", -1)) {
                List<float[]> points = new ArrayList<>();
                for (String point : stroke.split(";")) {
                    if (point.isEmpty()) continue;
                    String[] xy = point.split(",");
                    points.add(new float[] {Float.parseFloat(xy[0]), Float.parseFloat(xy[1])});
                }
                signature.add(points);
            }
            model.add(signature);
        }
        return model;
    }

    private static boolean matches(List<List<List<float[]>>> model, List<List<float[]>> signature) {
        for (List<List<float[]>> known : model) {
            boolean same = known.size() == signature.size();
            for (int s = 0; same && s < known.size(); s++) {
                same = known.get(s).size() == signature.get(s).size();
                for (int p = 0; same && p < known.get(s).size(); p++) {
                    float[] a = known.get(s).get(p);
                    float[] b = signature.get(s).get(p);
                    same = Math.hypot(a[0] - b[0], a[1] - b[1]) <= MATCH_DISTANCE;
                }
            }
            if (same) return true;
        }
        return false;
    }

    private static boolean isEmpty(List<List<float[]>> signature) {
        for (List<float[]> stroke : signature) {
            if (!stroke.isEmpty()) return false;
        }
        return true;
    }

    @Implementation
    protected static long new_PointF__SWIG_0() {
        return put(new float[2]);
    }

    @Implementation
    protected static long new_PointF__SWIG_1(float x, float y) {
        return put(new float[] {x, y});
    }

    @Implementation
    protected static float PointF_getX(long handle, PointF point) {
        return ShadowSignatureLibrary.<float[]>get(handle)[0];
    }

    @Implementation
    protected static float PointF_getY(long handle, PointF point) {
        return ShadowSignatureLibrary.<float[]>get(handle)[1];
    }

    @Implementation
    protected static long new_TouchPoint() {
        return put(new float[2]);
    }

    @Implementation
    protected static void TouchPoint_setPoint(long handle, TouchPoint touchPoint, long pointHandle, PointF point) {
        float[] xy = get(pointHandle);
        ShadowSignatureLibrary.<float[]>get(handle)[0] = xy[0];
        ShadowSignatureLibrary.<float[]>get(handle)[1] = xy[1];
    }

    @Implementation
    protected static long new_Stroke() {
        return put(new ArrayList<float[]>());
    }

    @Implementation
    protected static void Stroke_add(long handle, Stroke stroke, long pointHandle, TouchPoint touchPoint) {
        float[] xy = get(pointHandle);
        ShadowSignatureLibrary.<List<float[]>>get(handle).add(xy.clone());
    }

    @Implementation
    protected static long new_Signature() {
        return put(new ArrayList<List<float[]>>());
    }

    @Implementation
    protected static void Signature_add(long handle, Signature signature, long strokeHandle, Stroke stroke) {
        signature(handle).add(new ArrayList<>(ShadowSignatureLibrary.<List<float[]>>get(strokeHandle)));
    }

    @Implementation
    protected static long new_UserModelStringReader(String content) {
        return put(content);
    }

    @Implementation
    protected static long new_UserModelStringWriter() {
        return put(new StringBuilder());
    }

    @Implementation
    protected static String UserModelStringWriter_getString(long handle, UserModelStringWriter writer) {
        return get(handle).toString();
    }

    @Implementation
    protected static long UserModel_readModel(long readerHandle, UserModelStringReader reader) {
        List<List<List<float[]>>> model = read(ShadowSignatureLibrary.<String>get(readerHandle));
        // A handle of 0 is what SWIG wrappers turn into a null object. Text with no non-empty line
        // therefore gives no model here.
        return model.isEmpty() ? 0 : put(model);
    }

    @Implementation
    protected static boolean UserModel_isValid(long handle, UserModel model) {
        return !ShadowSignatureLibrary.<List<?>>get(handle).isEmpty();
    }

    @Implementation
    protected static boolean UserModel_writeModel(long handle, UserModel model, long writerHandle, UserModelStringWriter writer) {
        ShadowSignatureLibrary.<StringBuilder>get(writerHandle).append(write(get(handle)));
        return true;
    }

    @Implementation
    protected static long UserModel_getSignaturesNumber(long handle, UserModel model) {
        return ShadowSignatureLibrary.<List<?>>get(handle).size();
    }

    @Implementation
    protected static long new_Trainer() {
        return put(new ArrayList<List<List<float[]>>>());
    }

    @Implementation
    protected static int Trainer_addSignature(long handle, Trainer trainer, long signatureHandle, Signature signature) {
        if (isEmpty(signature(signatureHandle))) return RES_FAIL;
        ShadowSignatureLibrary.<List<List<List<float[]>>>>get(handle).add(signature(signatureHandle));
        return RES_OK;
    }

    @Implementation
    protected static long Trainer_getSignaturesNumber(long handle, Trainer trainer) {
        return ShadowSignatureLibrary.<List<?>>get(handle).size();
    }

    @Implementation
    protected static long Trainer_trainModel(long handle, Trainer trainer) {
        List<List<List<float[]>>> signatures = get(handle);
        return signatures.isEmpty() ? 0 : put(new ArrayList<>(signatures));
    }

    /** A verifier: {its model, whether authentic signatures are added to it}. */
    @Implementation
    protected static long new_Verifier(long modelHandle, UserModel model) {
        return put(new Object[] {new ArrayList<>(ShadowSignatureLibrary.<List<?>>get(modelHandle)), false});
    }

    @Implementation
    protected static long Verifier_getModel(long handle, Verifier verifier) {
        return put(new ArrayList<>((List<?>) ShadowSignatureLibrary.<Object[]>get(handle)[0]));
    }

    @Implementation
    protected static void Verifier_setAddExtraSignatures(long handle, Verifier verifier, boolean add) {
        ShadowSignatureLibrary.<Object[]>get(handle)[1] = add;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static boolean Verifier_isAuthentic(long handle, Verifier verifier, long signatureHandle, Signature signature) {
        Object[] state = get(handle);
        List<List<List<float[]>>> model = (List<List<List<float[]>>>) state[0];
        boolean authentic = matches(model, signature(signatureHandle));
        if (authentic && (Boolean) state[1]) model.add(signature(signatureHandle));
        return authentic;
    }

    @Implementation
    protected static long new_SignatureEngine() {
        return put(new ArrayList<List<List<float[]>>>());
    }

    @Implementation
    protected static void SignatureEngine_initRegister(long handle, SignatureEngine engine) {
        ShadowSignatureLibrary.<List<?>>get(handle).clear();
    }

    @Implementation
    protected static int SignatureEngine_getRegisteredCount(long handle, SignatureEngine engine) {
        return ShadowSignatureLibrary.<List<?>>get(handle).size();
    }

    @Implementation
    protected static boolean SignatureEngine_signatureRegister(long handle, SignatureEngine engine, long signatureHandle, Signature signature) {
        if (isEmpty(signature(signatureHandle))) return false;
        ShadowSignatureLibrary.<List<List<List<float[]>>>>get(handle).add(signature(signatureHandle));
        return true;
    }

    @Implementation
    protected static String SignatureEngine_getModel(long handle, SignatureEngine engine) {
        return write(get(handle));
    }

    @Implementation
    protected static boolean SignatureEngine_verify(long handle, SignatureEngine engine, String model, long signatureHandle, Signature signature) {
        return matches(read(model), signature(signatureHandle));
    }
}
