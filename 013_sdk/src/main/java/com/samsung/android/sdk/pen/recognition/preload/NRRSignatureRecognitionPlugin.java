/*
 * Registers and verifies handwritten signatures against a user model created in the app's files
 * directory. onLoad must come first: it sets up the native side, starts a single-thread executor
 * and creates the model, which is static and volatile, so every instance shares it and background
 * tasks can read it. register, prepareRegistration and completeRegistration run on the caller's
 * thread, calling drop(false) on the model once three signatures are held. request runs
 * verification on the executor with the strictness in force at request time and posts the boolean
 * result to the main looper. Strictness is stored as 1 to 3 and exchanged through a Bundle as 0 to
 * 2.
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

public class NRRSignatureRecognitionPlugin implements SpenSignatureVerificationInterface {

    private static final String LOG_TAG = NRRSignatureRecognitionPlugin.class.getSimpleName();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Limit on held signatures; when the count has reached it, the next register or
     * prepareRegistration first calls drop(false) on the model.
     */
    private static final int m_nMaxNumRegistration = 3;
    private ExecutorService mExecutor;
    /**
     * Written by setResultListener and read on the main thread when a ResultNotifier runs.
     */
    private ResultListener mListener;
    /**
     * Static, so onLoad or onUnload on any instance replaces or clears the model for all instances
     * and their pending tasks.
     */
    private static volatile NRRUserModel mModel = null;

    public static final int VERIFICATION_STRICTNESS_LOW = 1;
    public static final int VERIFICATION_STRICTNESS_MEDIUM = 2;
    public static final int VERIFICATION_STRICTNESS_HIGH = 3;
    /**
     * Internal values are 1 to 3 and default to high; the Bundle exchanges them as 0 to 2, see
     * setProperty and getProperty.
     */
    private int mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
    public static final String VERIFICATION_LEVEL_KEY = "VerificationLevel";

    @Override
    public void onLoad(Context context) {
        Log.d(LOG_TAG, "onLoad");
        NRRNativeInit.initializeSignature();
        mExecutor = Executors.newSingleThreadExecutor();
        // The model is created over the app's private files directory path.
        mModel = new NRRUserModel(context.getFilesDir().getAbsolutePath());
    }

    @Override
    public void onUnload() {
        Log.d(LOG_TAG, "onUnload");
        mExecutor.shutdownNow();
        // Nulling the executor and model makes later register, request and prepareRegistration
        // throw IllegalStateException until onLoad runs again.
        mExecutor = null;
        mModel = null;
    }

    @Override
    public void register(List<SpenObjectStroke> spenObjectStrokes) {
        Log.d(LOG_TAG, "register");
        if (mModel == null || mExecutor == null) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
        if (spenObjectStrokes == null) {
            throw new NullPointerException("stroke is null");
        }
        // Example: with 3 signatures held, drop(false) runs before the new one is added by
        // addSignature.
        if (getRegisteredCount() >= m_nMaxNumRegistration) {
            mModel.drop(false);
        }
        // Rejected samples surface as IllegalArgumentException rather than a false return.
        if (!mModel.addSignature(spenObjectStrokes)) {
            throw new IllegalArgumentException("Fail to register the signature!");
        }
    }

    @Override
    public void request(List<SpenObjectStroke> spenObjectStrokes) {
        Log.d(LOG_TAG, "request");
        if (mModel == null || mExecutor == null) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
        if (spenObjectStrokes == null) {
            throw new NullPointerException("stroke is null");
        }
        if (spenObjectStrokes.isEmpty()) {
            throw new IllegalArgumentException("stroke is empty");
        }
        // The strictness is passed by value, so a setProperty after this call does not change a
        // task already queued.
        mExecutor.execute(new SignatureRecognitionTask(spenObjectStrokes, mStrictLevel));
    }

    @Override
    public int getMinimumRequiredCount() {
        return NRRUserModel.getMinimumRequiredCount();
    }

    @Override
    public int getRegisteredCount() {
        // Dereferences the model directly, so onLoad must have run.
        return mModel.getSignaturesNumber();
    }

    @Override
    public void unregisterAll() {
        Log.d(LOG_TAG, "unregisterAll()");
        if (mModel == null) {
            throw new IllegalStateException(" Engine is not loaded yet");
        }
        mModel.drop();
    }

    @Override
    public void setResultListener(ResultListener resultListener) throws Exception {
        mListener = resultListener;
    }

    @Override
    public void setProperty(Bundle bundle) {
        // A null bundle, or one without the key, leaves the level unchanged.
        if (bundle == null) { return; }
        if (bundle.containsKey(VERIFICATION_LEVEL_KEY)) {
            int strictLevel = bundle.getInt(VERIFICATION_LEVEL_KEY);
            // Maps the external 0, 1, 2 to LOW, MEDIUM, HIGH (1, 2, 3); any other value, e.g. 7 or
            // -1, falls back to HIGH.
            switch (strictLevel){
                case 0:
                    mStrictLevel = VERIFICATION_STRICTNESS_LOW;
                    break;
                case 1:
                    mStrictLevel = VERIFICATION_STRICTNESS_MEDIUM;
                    break;
                case 2:
                    mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
                    break;
                default:
                    mStrictLevel = VERIFICATION_STRICTNESS_HIGH;
                    break;
            }
            Log.d(LOG_TAG, "setProperty: Strictness level set to " + mStrictLevel);
        }
    }

    @Override
    public void getProperty(Bundle bundle) {
        if (bundle == null) { return; }
        // Reverse of setProperty: HIGH (3) is written as 2, so a read after setting 1 returns 1
        // again.
        switch (mStrictLevel){
            case VERIFICATION_STRICTNESS_LOW:
                bundle.putInt(VERIFICATION_LEVEL_KEY, 0);
                break;
            case VERIFICATION_STRICTNESS_MEDIUM:
                bundle.putInt(VERIFICATION_LEVEL_KEY, 1);
                break;
            case VERIFICATION_STRICTNESS_HIGH:
                bundle.putInt(VERIFICATION_LEVEL_KEY, 2);
                break;
            default:
                bundle.putInt(VERIFICATION_LEVEL_KEY, 2);
                break;
        }
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public boolean unlock(String keyHint) {
        return true;
    }

    @Override
    public String getPrivateKeyHint() {
        return null; //No private key needed
    }

    private class SignatureRecognitionTask implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final Verifier.StrictnessLevel mVerifierStrictLevel;

        private SignatureRecognitionTask(List<SpenObjectStroke> spenObjectStrokes, int strictLevel) {
            mSpenObjectStrokes = spenObjectStrokes;
            // Converts the internal level to the verifier's enum; the default case is not reached
            // by levels set through setProperty, which only stores 1, 2 or 3.
            switch(strictLevel) {
                case VERIFICATION_STRICTNESS_LOW:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Low;
                    break;
                case VERIFICATION_STRICTNESS_MEDIUM:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Medium;
                    break;
                case VERIFICATION_STRICTNESS_HIGH:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
                default:
                    mVerifierStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
            }
        }

        @Override
        public void run() {
            // Reads the shared model once into a local, so an onUnload during verification cannot
            // null it between check and use. If it is already null, nothing is posted and the
            // listener is never called.
            final NRRUserModel model = mModel;
            if (model == null) {
                return;
            }
            final boolean result = model.verify(mVerifierStrictLevel, mSpenObjectStrokes);
            // The verdict is delivered on the main thread along with the strokes that were
            // checked.
            mUiHandler.post(new ResultNotifier(mSpenObjectStrokes, result));
        }
    }

    private class ResultNotifier implements Runnable {
        private final List<SpenObjectStroke> mSpenObjectStrokes;
        private final boolean mResult;

        private ResultNotifier(List<SpenObjectStroke> spenObjectStrokes, boolean result) {
            mSpenObjectStrokes = spenObjectStrokes;
            mResult = result;
        }

        @Override
        public void run() {
            // Takes a local copy so the null check and the call see the same listener.
            final ResultListener listener = mListener;
            if (listener == null) {
                return;
            }
            listener.onResult(mSpenObjectStrokes, mResult);
        }
    }

    @Override
    public void prepareRegistration(List<SpenObjectStroke> spenObjectStrokes) {
        Log.d(LOG_TAG, "register");
        if (mModel == null || mExecutor == null) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
        if (spenObjectStrokes == null) {
            throw new NullPointerException("stroke is null");
        }
        if (getRegisteredCount() >= m_nMaxNumRegistration) {
            mModel.drop(false);
        }
        if (!mModel.add(spenObjectStrokes)) {
            throw new IllegalArgumentException("Fail to register the signature!");
        }
    }

    @Override
    public void completeRegistration() throws Exception {
        // Uses the model without a null check, so onLoad must have run; a false from apply becomes
        // IllegalArgumentException.
        if (!mModel.apply()) {
            throw new IllegalArgumentException("Fail to store the signature model!");
        }
    }

    @Override
    public boolean isRegistrationCompleted() {
        if (mModel == null) {
            throw new IllegalStateException("E_INVALID_STATE : Signature Engine is not Opened!");
        }
        return mModel.checkRegistration();
    }

    @Override
    public boolean isRegistrationPrepared() {
        // True only when the counts are exactly equal, so a registered count above the minimum
        // reports false.
        return (getMinimumRequiredCount() == getRegisteredCount());
    }
}
