package com.samsung.android.sdk.pen.document;

import android.content.Context;
import android.graphics.PointF;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.SignatureEngine;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to lock a S Note File with a signature and then unlock it
 * by the signature.
 * <p>
 * To lock, lock method should be used.
 * </p>
 */
public class SpenNoteFileSignature {

    private Context mContext = null;
    private String mFilePath = null;
    private SignatureEngine mEngine = null;
    /**
     * Set once the engine's registration has been reset; register() resets on first use so earlier
     * engine state is cleared.
     */
    private boolean mInitFlag = false;

    /**
     * lock() needs at least this many registered signatures, and register() treats an unchanged
     * count below it as a rejected signature.
     */
    private static final int SIGNATURE_REGISTRATION_MAX = 3;
    private static final String SIGNATURE_LIBRARY_NAME = "SPenRecognitionNRRSignature";
    
    private SpenNoteFileSignature() {
        // not used
    }

    /**
     * Creates a new SpenNoteFileSignature instance.
     * <p>
     * Use this method to lock or unlock a file.
     * </p>
     * 
     * @param context The context of the calling process.
     * @param filePath The target file path.
     */
    public SpenNoteFileSignature(Context context, String filePath) {
        if (context == null || filePath == null) {
            throw new IllegalArgumentException("context or filePath is null");
        }

        // The native library is loaded before the engine is built; if that fails, the constructor
        // throws instead of returning an instance with no engine.
        if (!loadSignatureLibrary()) {
            throw new IllegalStateException("Signature Engine library is not loaded.");
        }

        mEngine = new SignatureEngine();
        mContext = context;
        mFilePath = filePath;
    }

    /**
     * Resets registration.
     * <p>
     * If there are registration data already, reset them.
     * </p>
     */
    public void resetRegister() {
        mEngine.initRegister();
        mInitFlag = true;
    }
    
    /**
     * Register a signature.<br>
     * This method must be called at least three times with a different
     * signature. <br>
     * Therefore, a max value of signature is three (3).
     * 
     * @param signature Signature data, stroke element has mandatory values such
     *            as touched point, pressure, timestamp, tilt, and orientation.
     * @throws IllegalArgumentException If a signature is null or the registration fails.
     */
    public void register(ArrayList<SpenObjectBase> signature) throws IllegalArgumentException {
        if (!mInitFlag) {
            resetRegister();
        }
        
        if (signature == null) {
            throw new IllegalArgumentException("signature is null");
        }
        
        // The count is read before registering so a signature the engine silently rejects can be
        // detected below.
        int oldRegisteredSignaturesNum = mEngine.getRegisteredCount();
        if (!mEngine.signatureRegister(convertSpenObjectStrokesToSignature(signature))) {
            throw new IllegalArgumentException("fail to register the signature");
        }
        
        // If the signature was no good at registration, signatures count was not increased.
        // So, if registered signature value was not increased, and it has less than
        // 3 signatures registered, this signature was no good.
        if (oldRegisteredSignaturesNum == mEngine.getRegisteredCount() &&
                oldRegisteredSignaturesNum < SIGNATURE_REGISTRATION_MAX) {
            throw new IllegalArgumentException("fail to register the signature");
        }
    }
    
    public int getRegisteredCount() {
        return mEngine.getRegisteredCount();
    }

    /**
     * Locks a file with three signatures which are already registered.
     * 
     * @throws IOException If a problem occurs during lock of the file.
     * @throws SpenUnsupportedTypeException The file is corrupted or invalid to be locked.
     * @throws IllegalStateException The registered signatures are not enough.
     */
    public void lock() throws IOException, SpenUnsupportedTypeException {
        // The count only grows through register() and is cleared by resetRegister().
        if (mEngine.getRegisteredCount() < SIGNATURE_REGISTRATION_MAX) {
            throw new IllegalStateException("Registered signatures are not enough.");
        }
        
        // The model built from the registered signatures is stored with the file; unlock() later
        // reads it back with NoteFileSignature_getSignatureData.
        String signatureData = mEngine.getModel();
        // The app's files directory is passed to the native code as its working path.
        boolean rnt = NoteFileSignature_lock(mContext.getFilesDir().getAbsolutePath(), mFilePath,
                signatureData);
        
        if (!rnt) {
            // Error 11 is reported as IOException and 13 as SpenUnsupportedTypeException; any
            // other code goes to SpenError's unchecked exception.
            switch (SpenError.getError()) {
                case 11:
                    throw new IOException();
                case 13:
                    throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" +
                            mFilePath + "]" + " does not correspond to the SPD file format");                    
                default:
                    SpenError.ThrowUncheckedException(SpenError.getError());
                    break;
            }
        }
    }

    /**
     * Unlocks the file using the signature and saves the file data into the property you have designated.
     * @param signature Stroke element has mandatory values such as touched point, pressure,
     *            timestamp, tilt, and orientation.
     * @throws IOException If a problem occurs during unlock of the file or you cannot read related files.
     * @throws SpenInvalidPasswordException If the file is not locked with signature or it cannot be verified by the signature.
     * @throws SpenUnsupportedTypeException The file is corrupted or invalid to be unlocked or it is unsupported.
     * @throws IllegalArgumentException Instance signature is null 
     */
    public void unlock(ArrayList<SpenObjectBase> signature) throws IOException,
    SpenInvalidPasswordException, SpenUnsupportedTypeException {
        if (signature == null) {
            throw new IllegalArgumentException("signature is null");
        }

        // Order matters: read the stored model, verify the strokes against it, and only then ask
        // the native code to unlock with that same model.
        String cachePath = mContext.getFilesDir().getAbsolutePath();
        String signatureData = NoteFileSignature_getSignatureData(cachePath, mFilePath);
        // A null model without code 11 or 13 is reported as the file not being locked by
        // signature.
        if (signatureData == null) {
            switch (SpenError.getError()) {
                case 11:
                    throw new IOException();
                case 13:
                    throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" +
                            mFilePath + "]" + " does not correspond to the SPD file format");                    
                default:
                    throw new SpenInvalidPasswordException(
                            "E_INVALID_PASSWORD : the file isn't locked by signature.");
            }
        }

        if (!mEngine.verify(signatureData, convertSpenObjectStrokesToSignature(signature))) {
            throw new SpenInvalidPasswordException(
                    "E_INVALID_PASSWORD : the signature is wrong");
        }

        boolean rnt = NoteFileSignature_unlock(cachePath, mFilePath, signatureData);
        
        if (!rnt) {
            switch (SpenError.getError()) {
                case 11:
                    throw new IOException();
                case 13:
                    throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" +
                            mFilePath + "]" + " does not correspond to the SPD file format");                    
                // Code 17 from the native unlock is reported as a wrong signature, like a failed
                // verify.
                case 17:
                    throw new SpenInvalidPasswordException(
                            "E_INVALID_PASSWORD : the signature is wrong");
                default:
                    SpenError.ThrowUncheckedException(SpenError.getError());
                    break;
            }
        }
    }

    /**
     * Checks the file is locked or not.
     *
     * @param filePath Checks a specified file path is locked with signature or not.
     * @return Returns whether a file is locked or not.
     * @throws IllegalStateException The signature engine library is not loaded.
     */
    public static boolean isLocked(String filePath) {
        // Static entry point, so it loads the library itself since no constructor may have run.
        if (!loadSignatureLibrary()) {
            throw new IllegalStateException("Signature Engine library is not loaded.");
        }

        return NoteFileSignature_isLocked(filePath);
    }

    /**
     * Same checks as unlock() but with a fresh engine and no instance, and without the native
     * unlock call; returns the stored model for the caller.
     */
    static String verifySignature(Context context, String filePath,
            ArrayList<SpenObjectBase> signature) throws IOException, SpenInvalidPasswordException,
            SpenUnsupportedTypeException {
        if (!loadSignatureLibrary()) {
            throw new IllegalStateException("Signature Engine library is not loaded.");
        }

        if (signature == null) {
            throw new IllegalArgumentException("signature is null");
        }

        String signatureData = NoteFileSignature_getSignatureData(context.getFilesDir()
                .getAbsolutePath(), filePath);
        if (signatureData == null) {
            switch (SpenError.getError()) {
                case 11:
                    throw new IOException();
                case 13:
                    throw new SpenUnsupportedTypeException("E_UNSUPPORTED_TYPE : [" +
                            filePath + "]" + " does not correspond to the SPD file format");                    
                default:
                    throw new SpenInvalidPasswordException(
                            "E_INVALID_PASSWORD : the file isn't locked by signature.");
            }
        }

        SignatureEngine engine = new SignatureEngine();
        if (!engine.verify(signatureData, convertSpenObjectStrokesToSignature(signature))) {
            throw new SpenInvalidPasswordException(
                    "E_INVALID_PASSWORD : the signature is wrong");
        }

        return signatureData;
    }

    /**
     * Set after the first successful load so later calls return true without loading again.
     */
    private static boolean flagLoadLibrary = false;

    private static boolean loadSignatureLibrary() {
        if (!flagLoadLibrary) {
            // The copy in the Spen package's lib directory is tried first by absolute path; if it
            // is missing or fails, the normal search by library name is used.
            String libFullName = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib"
                    + SIGNATURE_LIBRARY_NAME + ".so";
            File libFilePath = new File(libFullName);

            if (libFilePath.exists()) {
                try {
                    System.load(libFullName);
                    flagLoadLibrary = true;
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            try {
                System.loadLibrary(SIGNATURE_LIBRARY_NAME);
                flagLoadLibrary = true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private native static boolean NoteFileSignature_lock(String cachePath, String filePath,
            String signature);

    private native static boolean NoteFileSignature_unlock(String cachePath, String filePath,
            String signature);

    private native static boolean NoteFileSignature_isLocked(String filePath);

    private native static String NoteFileSignature_getSignatureData(String cachePath,
            String filePath);

    private static List<Stroke> convertSpenObjectStrokesToTouchPoints(
            List<SpenObjectBase> spenObjectStrokes) {
        // Shared across all strokes, so ordering and gap checks continue from the last accepted
        // point of the previous stroke.
        int lastValidTimeStamp = Integer.MIN_VALUE;
        List<Stroke> strokeList = new ArrayList<Stroke>(spenObjectStrokes.size());

        for (SpenObjectBase spenObjectBase : spenObjectStrokes) {
            // Type 1 is the stroke type, the same code SpenObjectFactory uses to build a
            // SpenObjectStroke.
            if (spenObjectBase.getType() != 1) {
                throw new IllegalArgumentException(
                        "An object which is not an SpenObjectStroke is included");
            }
            SpenObjectStroke spenObjectStroke = (SpenObjectStroke) spenObjectBase;

            // The point count drives the loop; pressures, timestamps, orientations and tilts are
            // indexed up to the same length.
            int size = spenObjectStroke.getPoints().length;
            Stroke stroke = new Stroke();

            PointF[] pointFs = spenObjectStroke.getPoints();
            float[] pressures = spenObjectStroke.getPressures();
            int[] timeStamps = spenObjectStroke.getTimeStamps();
            float[] orientations = spenObjectStroke.getOrientations();
            float[] tilts = spenObjectStroke.getTilts();

            // Orientation and tilt are required for every stroke; a stroke without them fails the
            // whole conversion.
            if (orientations != null && tilts != null) {
                for (int j = 0; j < size; j++) {
                    TouchPoint sshapePoint = new TouchPoint();
                    com.samsung.recognitionengine.PointF pointF = new com.samsung.recognitionengine.PointF(
                            pointFs[j].x, pointFs[j].y);
                    sshapePoint.setPoint(pointF);

                    sshapePoint.setPressure(pressures[j]);
                    sshapePoint.setOrientation(orientations[j]);
                    sshapePoint.setTilt(tilts[j]);

                    // Example: timestamps 100, 150, 1300, 200 keep 100, 150 and 200, while 1300 is
                    // dropped as more than 1000 away from 150. The first point of a stroke is
                    // never dropped.
                    int currentTimeStamp = timeStamps[j];
                    // Skip points whose time stamp is too far from the last valid one
                    if (j != 0 && Math.abs(currentTimeStamp - lastValidTimeStamp) > 1000) {
                        continue;
                    }

                    // Never allow a timestamp to be reverted
                    if (currentTimeStamp < lastValidTimeStamp) {
                        // Example: 100, 150, 120 records the third point as 150, and
                        // lastValidTimeStamp stays 150.
                        sshapePoint.setTimestamp(lastValidTimeStamp);
                    } else {
                        sshapePoint.setTimestamp(currentTimeStamp);
                        lastValidTimeStamp = currentTimeStamp;
                    }

                    stroke.add(sshapePoint);
                }

                // The stroke is added even if all but its first point were dropped.
                strokeList.add(stroke);
            } else {
                throw new IllegalArgumentException("The informations for this stroke is not enough."); 
            }
        }
        return strokeList;
    }

    /**
     * Stroke order and point order are kept as given, and the same conversion feeds both
     * registration and verification.
     */
    private static Signature convertSpenObjectStrokesToSignature (
            List<SpenObjectBase> spenObjectStrokes) {
        Signature signature = new Signature();

        for (Stroke stroke : convertSpenObjectStrokesToTouchPoints(spenObjectStrokes)) {
            signature.add(stroke);
        }

        return signature;
    }
    
}
