/*
 * Verifies handwritten signatures against a user model that every instance of the plugin shares.
 * onLoad must run first: it starts the native engine, creates a one-thread executor and, on first
 * use, builds the model under the app's files directory. Until then, and again after onUnload,
 * register and request throw IllegalStateException. register adds reference strokes to the model
 * directly on the caller's thread. request queues a SignatureRecognitionTask, which converts the
 * strokes, asks the model's Verifier and posts a ResultNotifier that hands the boolean to the
 * current listener on the main thread. The strictness level set through setProperty is copied into
 * each task when it is queued.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;
import com.samsung.recognitionengine.Verifier;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Signature verification plugin
 * based on the NRR recognition engine
 */
public class NRRSignatureRecognitionPlugin implements SpenSignatureVerificationInterface {
    private static final String LOG_TAG = NRRSignatureRecognitionPlugin.class.getSimpleName();
    /**
     * A single worker thread, so queued verifications run one at a time in the order request was
     * called. It is null before onLoad and after onUnload, which is what the IllegalStateException
     * checks test.
     */
    private ExecutorService mExecutor;
    private ResultListener mListener;
    /**
     * Bound to the main looper, so every verification result reaches the listener on the UI
     * thread, whichever thread called request.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    // default signature verification strictness level
    private int mStrictLevel = VERIFICATION_STRICTNESS_MEDIUM;
    /**
     * Value of VerificationLevel property.
     * This value specify strictness level of signature verification,
     */
    public static final int VERIFICATION_STRICTNESS_LOW = 0x01;
    public static final int VERIFICATION_STRICTNESS_MEDIUM = 0x02;
    public static final int VERIFICATION_STRICTNESS_HIGH = 0x03;
    /**
     * Property. This key passed to {@link #setProperty(android.os.Bundle)} and  {@link #getProperty(android.os.Bundle)}
     * methods to get or set signature verification strictness level
     * Value is integer
     */
    public static final String VERIFICATION_LEVEL_KEY = "VerificationLevel";

    // all instances share the same user model
    private static volatile NRRUserModel mModel = null;

    /**
     * Carries one result to the main thread. The listener is read when this runs, not when it is
     * posted, so clearing the listener in between drops the result.
     */
    private class ResultNotifier implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final boolean mResult;

        private ResultNotifier(List<SpenObjectStroke> spenObjectStrokes, boolean result) {
            mSpenObjectStrokes = spenObjectStrokes;
            mResult = result;
        }

        @Override
        public void run() {
            final ResultListener listener = mListener;
            if (listener == null) {
                return;
            }
            listener.onResult(mSpenObjectStrokes, mResult);
        }
    }

    /**
     * Background job for one request. The strictness is fixed at construction, so a later
     * setProperty call does not change tasks that are already queued.
     */
    private class SignatureRecognitionTask implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final Verifier.StrictnessLevel mStrictLevel;

        private SignatureRecognitionTask(List<SpenObjectStroke> spenObjectStrokes, int strictLevel) {
            mSpenObjectStrokes = spenObjectStrokes;
            // Maps the plugin's int level onto the engine enum; any value other than LOW or HIGH,
            // for example 0 or 7, falls through to Medium.
            switch (strictLevel) {
                case VERIFICATION_STRICTNESS_LOW:
                    mStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Low;
                    break;
                case VERIFICATION_STRICTNESS_HIGH:
                    mStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
                case VERIFICATION_STRICTNESS_MEDIUM:
                default:
                    mStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Medium;
            }
        }

        @Override
        public void run() {
            // first convert strokes to engine representation
            final com.samsung.recognitionengine.Signature sig =
                    NRRUserModel.convertSpenObjectStrokesToSignature(mSpenObjectStrokes);
            // The Verifier comes from the static model that all plugin instances share, so the
            // strictness is set on it again for every task rather than once.
            final Verifier verifier = mModel.getVerifier();
            boolean result = false;
            // A missing verifier still posts a false result rather than skipping the callback.
            if (verifier == null) {
                // this should never happen - something wrong with plugin implementation!!!
                result = false;
            } else {
                // set required verification strictness level
                verifier.setStrictnessLevel(mStrictLevel);
                result = verifier.isAuthentic(sig);
            }
            Log.d(LOG_TAG, "result: " + result);
            mUiHandler.post(new ResultNotifier(mSpenObjectStrokes, result));
        }
    }

    @Override
    public void onLoad(Context context) {
        Log.d(LOG_TAG, "onLoad");
        // initialize the native engine
        NRRNativeInit.initialize();
        //creates one thread executor which produces NRR signature recognition events as results
        mExecutor = Executors.newSingleThreadExecutor();
        // The model is static, so only the first instance to load creates it; later instances and
        // reloads reuse the same model and its registered signatures.
        if (mModel == null) {
            // Create user model here
            mModel = new NRRUserModel(context.getFilesDir().getAbsolutePath());
        }
    }

    @Override
    public void onUnload() {
        Log.d(LOG_TAG, "onUnload");
        // shutdownNow attempts to interrupt the running task and drops the queued ones, which then
        // never report a result.
        mExecutor.shutdownNow();
        mExecutor = null;
    }

    @Override
    public int getMinimumRequiredCount() {
        return NRRUserModel.getMinimumRequiredCount();
    }

    @Override
    public void register(List<SpenObjectStroke> spenObjectStroke) {
        Log.d(LOG_TAG, "register");
        if ((mModel == null) || (mExecutor == null)) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
        if (spenObjectStroke == null) {
            throw new NullPointerException("stroke is null");
        }
        // Registration happens synchronously on the caller's thread and does not go through the
        // executor.
        mModel.addSignature(spenObjectStroke);
    }

    @Override
    public void request(List<SpenObjectStroke> spenObjectStroke) {
        Log.d(LOG_TAG, "request");
        if ((mModel == null) || (mExecutor == null)) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
        if (spenObjectStroke == null) {
            throw new NullPointerException("stroke is null");
        }
        // An empty list is rejected before anything is queued, so the engine conversion only ever
        // sees non-empty input.
        if (spenObjectStroke.isEmpty()) {
            throw new IllegalArgumentException("stroke is empty");
        }
        // Returns at once; the outcome arrives later through the listener, via the main-thread
        // handler.
        mExecutor.execute(new SignatureRecognitionTask(spenObjectStroke, mStrictLevel));
    }

    @Override
    public int getRegisteredCount() {
        return mModel.getSignaturesNumber();
    }

    @Override
    public void unregisterAll() {
        Log.d(LOG_TAG, "unregisterAll()");
        mModel.drop();
    }

    @Override
    public void setResultListener(ResultListener listener) throws Exception {
        this.mListener = listener;
    }

    @Override
    public void setProperty(Bundle propertyMap) {
        if (propertyMap == null) {
            return;
        }
        if (propertyMap.containsKey(VERIFICATION_LEVEL_KEY)) {
            // Bundle.getInt yields 0 when the stored value is not an int, and the range check
            // below then turns that into MEDIUM.
            int strict_level = propertyMap.getInt(VERIFICATION_LEVEL_KEY);
            // Only 1 to 3 are kept; for example, 5 logs a warning and stores 2.
            if ((strict_level < VERIFICATION_STRICTNESS_LOW) ||
                    (strict_level > VERIFICATION_STRICTNESS_HIGH)) {
                Log.w(LOG_TAG, "Illegal parameter for verification strictness level: "
                        + strict_level + ". Verification strictness will be set to medium");
                strict_level = VERIFICATION_STRICTNESS_MEDIUM;
            }
            mStrictLevel = strict_level;
            Log.d(LOG_TAG, "Strictness level set to " + mStrictLevel);
        }
    }

    @Override
    public void getProperty(Bundle propertyMap) {
        if (propertyMap == null) {
            return;
        }
        // Writes the current level under the same key that setProperty reads, so a round trip
        // returns the stored value, or 2 if the level was never set.
        propertyMap.putInt(VERIFICATION_LEVEL_KEY, mStrictLevel);
    }

    @Override
    public int getNativeHandle() {
        // return 0 since native pointer has no meaning for Java
        return 0;
    }

    /**
     * No key is required; unlocking always succeeds.
     *
     * @param password ignored
     * @return true
     */
    @Override
    public boolean unlock(String password) {
        return true;
    }

    @Override
    public String getPrivateKeyHint() {
        return null;
    }
}
