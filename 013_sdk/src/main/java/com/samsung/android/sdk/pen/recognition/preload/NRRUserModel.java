/*
 * Keeps a per-directory signature model and moves it through three states: EMPTY, LOADED_FROM_FILE
 * when a valid model file is read at construction, and TRAINED_FROM_USER_INPUT after training.
 * While not loaded, add and addSignature feed converted strokes to a lazily created trainer;
 * addSignature and apply train a model once at least three samples are held, build a verifier, and
 * write the model to disk. In the loaded state the same calls verify the input at high strictness
 * instead. verify accepts authentic input into the model and saves it.
 * convertSpenObjectStrokesToSignature builds the engine's signature from pen strokes on one
 * continuous time line.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.Stroke;
import com.samsung.recognitionengine.TouchPoint;
import com.samsung.recognitionengine.Trainer;
import com.samsung.recognitionengine.UserModel;
import com.samsung.recognitionengine.UserModelStringReader;
import com.samsung.recognitionengine.UserModelStringWriter;
import com.samsung.recognitionengine.Verifier;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * Public methods that touch the model, trainer, verifier or state are synchronized on the
 * instance, so those fields change together.
 */
@SuppressLint("DefaultLocale")
class NRRUserModel
{
  private static final String FILES_DIR = "signatures";
  public static final int EMPTY = 0;
  public static final int LOADED_FROM_FILE = 1;
  private static final String LOG_TAG = NRRUserModel.class.getSimpleName();
  private static final String MODEL_FILE = "model.dat";
  public static final int TRAINED_FROM_USER_INPUT = 2;
  private final String mDirPath;
  private final String mModelFileName;
  private UserModel mModel;
  /**
   * Holds EMPTY, LOADED_FROM_FILE or TRAINED_FROM_USER_INPUT; the code compares against the raw
   * numbers 0, 1 and 2.
   */
  private int mState = 0;
  private Trainer mTrainer;
  private Verifier mVerifier;
  
  /**
   * The model file sits at path/signatures/model.dat; a missing or unreadable file leaves the
   * state EMPTY.
   */
  public NRRUserModel(String path)
  {
    this.mDirPath = (path + File.separator + "signatures");
    this.mModelFileName = (this.mDirPath + File.separator + "model.dat");
    if (loadModelFromFile()) {
      this.mState = 1;
    }
  }
  
  /**
   * Close failures are only logged, so a finally block can close one resource and still go on to
   * close the next.
   */
  private void close(Closeable closeable, String errMessage)
  {
    if (closeable != null) {
      try
      {
        closeable.close();
      }
      catch (IOException e)
      {
        Log.w(LOG_TAG, errMessage, e);
      }
    }
  }
  
  /**
   * Simplicity checking is set inside its own try so that, if those calls throw, the trainer is
   * still kept with only validation enabled.
   */
  private void createTrainer()
  {
    this.mTrainer = new Trainer();
    this.mTrainer.setValidateNextSignature(true);
    try
    {
      this.mTrainer.setSimplicityChecking(true);
      this.mTrainer.setSimplicityLevel(Trainer.SimplicityLevel.SimplicityLevel_Medium);
    }
    catch (Exception e)
    {
      // ignored
    }
  }
  
  private void dropFile(String path)
  {
    File file = new File(path);
    if (file.exists()) {
      file.delete();
    }
  }
  
  /**
   * Prefers the verifier's copy of the model and falls back to the stored field when the native
   * getter cannot be linked or no verifier exists.
   */
  private UserModel getModel()
  {
    try
    {
      if (this.mVerifier != null)
      {
        return this.mVerifier.getModel();
      }
    }
    catch (UnsatisfiedLinkError er)
    {
      Log.w(LOG_TAG, "Can not resolve native method getModel() in com.samsung.recognitionengine.Verifier. May be you are using old native library.", er);
    }
    return this.mModel;
  }
  
  /**
   * Reads the whole file as text, rebuilding the line breaks, and parses it; a parse result that
   * is null or not valid returns false without creating a verifier.
   */
  private boolean loadModelFromFile()
  {
    BufferedReader fileReader = null;
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(this.mModelFileName);
      fileReader = new BufferedReader(new InputStreamReader(fis));
      StringBuilder stringBuilder = new StringBuilder();
      String line = null;
      while ((line = fileReader.readLine()) != null)
      {
        stringBuilder.append(line);
        stringBuilder.append('\n');
      }
      String content = stringBuilder.toString();
      UserModelStringReader modelReader = new UserModelStringReader(content);
      this.mModel = UserModel.readModel(modelReader);
      if ((this.mModel == null) || (!this.mModel.isValid())) {
        return false;
      }
      this.mVerifier = new Verifier(this.mModel);
      return true;
    }
    catch (Exception ex)
    {
      Log.w(LOG_TAG, "Failed to read model from file " + this.mModelFileName + "!", ex);
      return false;
    }
    finally
    {
      close(fileReader, "Failed to close reader!");
      close(fis, "Failed to input stream!");
    }
  }
  
  /**
   * The directory check passes when mkdirs creates it or when it already exists; the file is
   * written only if serialising the model succeeds.
   */
  private boolean saveModelToFile()
  {
    boolean returnValue = false;
    File modelDir = new File(this.mDirPath);
    if ((!modelDir.mkdirs()) && (!modelDir.isDirectory()))
    {
      Log.w(LOG_TAG, "Failed to create directory " + this.mDirPath);
      return false;
    }
    BufferedWriter fileWriter = null;
    FileOutputStream fos = null;
    try
    {
      UserModelStringWriter modelWriter = new UserModelStringWriter();
      returnValue = this.mModel.writeModel(modelWriter);
      if (returnValue)
      {
        fos = new FileOutputStream(this.mModelFileName);
        fileWriter = new BufferedWriter(new OutputStreamWriter(fos));
        fileWriter.write(modelWriter.getString());
      }
    }
    catch (Exception ex)
    {
      Log.w(LOG_TAG, "Can not open file " + this.mModelFileName + "!", ex);
      return false;
    }
    finally
    {
      close(fileWriter, "Failed to close writer!");
      close(fos, "Failed to close output streem!");
    }
    return returnValue;
  }
  
  /**
   * Unlike addSignature, this only collects a training sample and never trains a model or changes
   * the state.
   */
  public synchronized boolean add(List<SpenObjectStroke> spenObjectStrokes)
  {
    if (spenObjectStrokes == null) {
      return false;
    }
    // Once a model was loaded from file, new input is checked against it instead of being added to
    // the trainer.
    if (this.mState == 1) {
      return verify(Verifier.StrictnessLevel.StrictnessLevel_High, spenObjectStrokes);
    }
    if (this.mTrainer == null) {
      createTrainer();
    }
    com.samsung.recognitionengine.Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);
    if (this.mTrainer.addSignature(signature) == Trainer.EResult.RES_OK) {
      return true;
    }
    return false;
  }
  
  public synchronized boolean addSignature(List<SpenObjectStroke> spenObjectStrokes)
  {
    if (spenObjectStrokes == null) {
      return false;
    }
    if (this.mState == 1) {
      return verify(Verifier.StrictnessLevel.StrictnessLevel_High, spenObjectStrokes);
    }
    if (this.mTrainer == null) {
      createTrainer();
    }
    com.samsung.recognitionengine.Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);
    if (this.mTrainer.addSignature(signature) == Trainer.EResult.RES_OK)
    {
      // Training starts as soon as the trainer holds three signatures, the same count
      // getMinimumRequiredCount reports; a failed or invalid training result still returns true
      // because the sample was accepted.
      if (this.mTrainer.getSignaturesNumber() >= 3L)
      {
        this.mModel = this.mTrainer.trainModel();
        if ((this.mModel != null) && (this.mModel.isValid()))
        {
          this.mState = 2;
          this.mVerifier = new Verifier(this.mModel);
          saveModelToFile();
        }
      }
      return true;
    }
    return false;
  }
  
  /**
   * Returns true only when at least three samples are held and training yields a valid model; that
   * model is then saved and read back from disk.
   */
  public synchronized boolean apply()
  {
    if ((this.mTrainer != null) && (this.mTrainer.getSignaturesNumber() >= 3L))
    {
      this.mModel = this.mTrainer.trainModel();
      if ((this.mModel != null) && (this.mModel.isValid()))
      {
        this.mState = 2;
        this.mVerifier = new Verifier(this.mModel);
        saveModelToFile();
        // If reading back succeeds, the parsed copy replaces the trained model and verifier, while
        // the state remains TRAINED_FROM_USER_INPUT.
        loadModelFromFile();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Checks only that the model file exists, not that it parses into a valid model.
   */
  public boolean checkRegistration()
  {
    if (TextUtils.isEmpty(this.mModelFileName)) {
      return false;
    }
    return new File(this.mModelFileName).exists();
  }
  
  public synchronized void drop()
  {
    drop(true);
  }
  
  /**
   * Resets everything to EMPTY; with false the file stays on disk and will be loaded again by the
   * next instance for this path.
   */
  public synchronized void drop(boolean dropFile)
  {
    this.mModel = null;
    this.mTrainer = null;
    this.mVerifier = null;
    this.mState = 0;
    if (dropFile) {
      dropFile(this.mModelFileName);
    }
  }
  
  /**
   * A model's count wins over the trainer's, so while training is in progress the trainer's sample
   * count is reported.
   */
  public synchronized int getSignaturesNumber()
  {
    UserModel model = getModel();
    if (model != null) {
      return (int)model.getSignaturesNumber();
    }
    if (this.mTrainer != null) {
      return (int)this.mTrainer.getSignaturesNumber();
    }
    return 0;
  }
  
  public synchronized int getState()
  {
    return this.mState;
  }
  
  /**
   * Returns false for EMPTY state or an invalid model; a fresh verifier is built on each call with
   * the requested strictness.
   */
  public synchronized boolean verify(Verifier.StrictnessLevel level, List<SpenObjectStroke> spenObjectStrokes)
  {
    if ((this.mState == 0) || (!this.mModel.isValid())) {
      return false;
    }
    Verifier verifier = new Verifier(this.mModel);
    verifier.setStrictnessLevel(level);
    verifier.setAddExtraSignatures(true);
    com.samsung.recognitionengine.Signature signature = convertSpenObjectStrokesToSignature(spenObjectStrokes);
    // When the input is accepted, the verifier's model, which may now include this signature,
    // replaces the stored one and is saved.
    if (verifier.isAuthentic(signature))
    {
      this.mModel = verifier.getModel();
      saveModelToFile();
      return true;
    }
    return false;
  }
  
  /**
   * Strokes with null points, or with pressure, timestamp, orientation or tilt arrays of a
   * different length, are skipped whole. Timestamps are divided by 1000 and shifted by an offset
   * that grows with each stroke, so later strokes follow earlier ones in time.
   */
  public static com.samsung.recognitionengine.Signature convertSpenObjectStrokesToSignature(List<SpenObjectStroke> spenObjectStrokes) {
    com.samsung.recognitionengine.Signature signature = new com.samsung.recognitionengine.Signature();
    double timeStampFromStart = 0.0D;
    double previousStrokeLength = 0.0D;
    double previousStrokeTime = 0.0D;
    PointF previousStrokeLastPoint = new PointF();
    double lastValidTimeStamp = Double.MIN_VALUE;
    for (int i = 0; i < spenObjectStrokes.size(); i++)
    {
      SpenObjectStroke spenObjectStroke = spenObjectStrokes.get(i);
      android.graphics.PointF[] pointFs = spenObjectStroke.getPoints();
      if (pointFs == null) {
        continue;
      }
      int strokeSize = spenObjectStroke.getPoints().length;
      float[] pressures = spenObjectStroke.getPressures();
      if ((pressures == null) || (strokeSize != pressures.length)) {
        continue;
      }
      int[] timeStamps = spenObjectStroke.getTimeStamps();
      if ((timeStamps == null) || (strokeSize != timeStamps.length)) {
        continue;
      }
      float[] orientations = spenObjectStroke.getOrientations();
      if ((orientations == null) || (strokeSize != orientations.length)) {
        continue;
      }
      float[] tilts = spenObjectStroke.getTilts();
      if ((tilts == null) || (strokeSize != tilts.length)) {
        continue;
      }
      if (i != 0)
      {
        // Estimate the pen-up time between strokes from the previous stroke's speed
        float dx = pointFs[0].x - previousStrokeLastPoint.getX();
        float dy = pointFs[0].y - previousStrokeLastPoint.getY();
        double betweenStrokeLength = Math.sqrt(dx * dx + dy * dy);
        // The offset grows by the previous stroke's last timestamp, plus its time per unit length
        // times the pen-up distance, plus 50; with last timestamp 2000 ms, length 100 and gap 50
        // that adds 2 + 1 + 50 = 53.
        timeStampFromStart += previousStrokeTime;
        timeStampFromStart += previousStrokeTime / previousStrokeLength * betweenStrokeLength;
        timeStampFromStart += 50.0D;
      }
      double strokeLength = 0.0D;
      Stroke stroke = new Stroke();
      for (int j = 0; j < strokeSize; j++)
      {
        TouchPoint touchPoint = new TouchPoint();
        PointF point = new PointF(pointFs[j].x, pointFs[j].y);
        touchPoint.setPoint(point);
        touchPoint.setPressure(pressures[j]);
        touchPoint.setOrientation(orientations[j]);
        touchPoint.setTilt(tilts[j]);
        double currentTimeStamp = timeStamps[j] / 1000.0D + timeStampFromStart;
        // Skip points whose timestamp jumps too far from the last valid one
        if ((j == 0) || (!(Math.abs(currentTimeStamp - lastValidTimeStamp) > 10000.0D)))
        {
          // An earlier time is clamped to the last accepted one without moving that mark, so
          // timestamps within the signature never decrease.
          if (currentTimeStamp < lastValidTimeStamp)
          {
            touchPoint.setTimestamp(lastValidTimeStamp);
          }
          else
          {
            touchPoint.setTimestamp(currentTimeStamp);
            lastValidTimeStamp = currentTimeStamp;
          }
          stroke.add(touchPoint);
          // The length adds the distance to the previous input point for every kept point after
          // the first.
          if (j != 0)
          {
            float dx = pointFs[j].x - pointFs[(j - 1)].x;
            float dy = pointFs[j].y - pointFs[(j - 1)].y;
            strokeLength += Math.sqrt(dx * dx + dy * dy);
          }
        }
      }
      signature.add(stroke);
      if (i != spenObjectStrokes.size() - 1)
      {
        // The length is held at no less than 1 so the next stroke's time-per-length division never
        // divides by zero.
        previousStrokeLength = Math.max(1.0D, strokeLength);
        previousStrokeTime = timeStamps[(strokeSize - 1)] / 1000.0D;
        previousStrokeLastPoint = new PointF(pointFs[(strokeSize - 1)].x, pointFs[(strokeSize - 1)].y);
      }
    }
    return signature;
  }
  
  /**
   * Equals the sample count that addSignature and apply need before they train a model.
   */
  public static int getMinimumRequiredCount()
  {
    return 3;
  }
}
