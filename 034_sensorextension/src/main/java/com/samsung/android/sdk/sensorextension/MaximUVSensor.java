/*
 * Collects readings from a UV sensor, buffers each one with pressure, temperature, date and time,
 * and feeds them to a native algorithm that turns them into a UV index and sun position, reported
 * through UvCallback. register resets the shared state, starts the native algorithm, subscribes
 * the UV and pressure listeners (plus the rotation listener for two of the three algorithm types)
 * and requests a current location; unregister removes them and zeroes the value vectors. Each UV
 * reading becomes a UvSample in the samples buffer, and algorithmType decides how that buffer is
 * handled: replayed into the algorithm at once, replayed and then binned per angle, or held until
 * a time, location, angle or low-light condition holds. The listeners share the values and
 * algorithmOutput arrays, the timestamps and result, and they are subscribed only inside register,
 * after result and the counters are set up.
 */
package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;

import com.samsung.location.SCurrentLocListener;
import com.samsung.location.SLocationManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

class MaximUVSensor {
	static final String TAG = "UvSLocation";
	static final String VERSION = "v2.2(1.7C)";
	private Context context = null;
	private SensorManager sensorManager = null;
	private Sensor uvSensor = null;
	private Sensor pressureSensor = null;
	private Sensor rotationSensor = null;
	/**
	 * A fresh UvData is created on each register call. Its fields, maxUvIndex in particular, build
	 * up across notifications until the next register.
	 */
	private UvData result = null;
	private int sensorType = 0;

	/**
	 * Set only by the static initializer. It gates startAlgorithm, stopAlgorithm and most
	 * runAlgorithm calls.
	 */
	private static boolean nativeLoaded = false;

	private int mode = 0;

	private SLocationManager locationManager = null;

	private static final int SLOT_UV = 0;
	private static final int SLOT_LATITUDE = 1;
	private static final int SLOT_LONGITUDE = 2;
	private static final int SLOT_3 = 3;
	private static final int SLOT_UV_TEMPERATURE = 4;
	private static final int SLOT_AMBIENT_TEMPERATURE = 5;
	private static final int SLOT_FRICTION = 6;
	private static final int SLOT_REFERENCE_ANGLE = 7;
	private static final int SLOT_TRUE_UV = 8;
	private static final int SLOT_RUN_FLAG = 9;
	private static final int SLOT_10 = 10;
	private static final int SLOT_EXTERNAL_TEMPERATURE = 11;
	private static final int SLOT_DATE = 12;
	private static final int SLOT_TIME = 13;
	private static final int SLOT_14 = 14;

	private static final int ALG_0 = 0;
	private static final int ALG_UV_INDEX = 1;
	private static final int ALG_2 = 2;
	private static final int ALG_3 = 3;
	private static final int ALG_4 = 4;
	private static final int ALG_5 = 5;
	private static final int ALG_6 = 6;
	private static final int ALG_SUN_ELEVATION = 7;
	private static final int ALG_SUN_AZIMUTH = 8;
	private static final int ALG_9 = 9;
	private static final int ALG_10 = 10;
	private static final int ALG_11 = 11;
	private static final int ALG_12 = 12;
	private static final int ALG_13 = 13;

	private static final int MARKER_MINUS_TWO = -2;
	private static final int MARKER_MINUS_THREE = -3;
	/**
	 * Input vector handed to runAlgorithm. The SLOT_ constants are its indices, so it holds 14
	 * entries (0 to 13).
	 */
	private float[] values = new float[SLOT_14];
	/**
	 * Filled by runAlgorithm. ALG_UV_INDEX is read as the UV index, and ALG_SUN_ELEVATION and
	 * ALG_SUN_AZIMUTH as sun elevation and azimuth.
	 */
	private float[] algorithmOutput = new float[ALG_13];
	private boolean inSunlight = false;
	/**
	 * 5 is the only value for which locationListener accepts a fix. Any other value set through
	 * setLocationState makes it ignore location callbacks.
	 */
	private int locationState = 5;
	/**
	 * Set by either location path and cleared only by resetData on unregister. It gates the
	 * notifyBatch replay, angle evaluation and the timeout branch.
	 */
	private boolean locationFixed = false;
	/**
	 * Holds the pressure sensor's last values[0]. It is stored as the pressure field of each
	 * buffered sample.
	 */
	private float altitude = 0;
	private float elapsedTime = 0.0f;
	private int minTimeMs = 0;
	private int maxTimeMs = 0;
	/**
	 * All three timestamps are SensorEvent nanoseconds. firstTimestamp comes from the first
	 * UV-listener event of any kind, marker events included, while lastTimestamp and
	 * previousTimestamp advance only on UV readings.
	 */
	private long firstTimestamp = 0;
	private long lastTimestamp = 0;
	private long previousTimestamp = 0;
	@SuppressWarnings("rawtypes")
	private Vector samples = null;
	/**
	 * Scratch object: saveSample overwrites it, and a new UvSample built from it is what gets
	 * appended to samples.
	 */
	private UvSample currentSample = null;
	private UvCallback callback = null;
	private int locationRequestId = -1;
	private boolean firstEventSeen = false;
	private static final int ALGORITHM_EVERY_EVENT = 0;
	private static final int ALGORITHM_BEST_PER_ANGLE = 1;
	private static final int ALGORITHM_CONDITION = 2;
	/**
	 * Selects which notify path uvListener takes after buffering a reading.
	 */
	private int algorithmType = ALGORITHM_CONDITION;
	/**
	 * Set after a realtime or low-condition report, so the condition path sends those reports at
	 * most once per register.
	 */
	private boolean batchSent = false;
	/**
	 * Counts UV readings since register; the thermistor is read on the first reading and on every
	 * 150th after it.
	 */
	private int eventCount = 0;

	public MaximUVSensor(Context context, int type) {
		this.context = context;
		this.sensorType = type;
		initSensors();
		detectThermistorPath();
	}

	private static final int THERMISTOR_PATH_A = 0;
	private static final int THERMISTOR_PATH_B = 1;
	private static final int THERMISTOR_NONE = 2;

	/**
	 * Chosen once by detectThermistorPath in the constructor and never re-probed.
	 */
	private int thermistorType = THERMISTOR_NONE;
	private static final String thermistorPathA = "/sys/devices/platform/sec-thermistor/temperature";
	private static final String thermistorPathB = "/sys/class/sec/sec-thermistor/temperature";

	/**
	 * Path A wins when both paths exist, and B is probed only if A can't be opened.
	 * THERMISTOR_NONE means neither opened, and readTemperature then returns 0 without touching
	 * the file system.
	 */
	private void detectThermistorPath() {
		BufferedReader br = null;

		String path = thermistorPathA;
		try {
			br = new BufferedReader(new FileReader(path));
			thermistorType = THERMISTOR_PATH_A;
			br.close();
			br = null;
		} catch(Exception e) {
			thermistorType = THERMISTOR_NONE;
		}
		if (thermistorType == THERMISTOR_NONE) {
			path = thermistorPathB;
			try {
				br = new BufferedReader(new FileReader(path));
				thermistorType = THERMISTOR_PATH_B;
				br.close();
				br = null;
			} catch(Exception e) {
				thermistorType = THERMISTOR_NONE;
				if (br != null) {
					try {
						br.close();
						br = null;
					} catch(IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * The first line of the file is parsed as an integer in tenths of a degree, so "253" gives
	 * 25.3. A read error, an empty file (readLine returns null and parseInt throws
	 * NumberFormatException) or non-numeric text all give 0 and a log entry.
	 */
	private float readTemperature() {
		String path = null;
		if (thermistorType == THERMISTOR_PATH_A) {
			path = thermistorPathA;
		} else if (thermistorType == THERMISTOR_PATH_B) {
			path = thermistorPathB;
		} else {
			return 0.0f;
		}

		float result = 0.0f;
		String line = null;
		BufferedReader br = null;

		try {
			br = new BufferedReader(new FileReader(path));
			line = br.readLine();
			result = Integer.parseInt(line) / 10.0f;
			br.close();
			br = null;
		} catch (IOException e) {
			result = 0.0f;
			Log.e(TAG, "Ext Temperature read error");
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch(IOException ex) {
					e.printStackTrace();
				}
			}
		} catch (NumberFormatException e) {
			result = 0.0f;
			Log.e(TAG, "Ext Temperature read error");
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return result;
	}

	private void initSensors() {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The UV sensor is looked up by the type passed to the constructor; the pressure and game
		// rotation sensors use fixed platform types.
		uvSensor = sensorManager.getDefaultSensor(sensorType);
		pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
		rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
		locationManager = (SLocationManager) context.getSystemService("sec_location");
		
		if (samples == null) {
			samples = new Vector();
		}
		if (currentSample == null) {
			currentSample = new UvSample();
		}
		
		Log.e(TAG, "UV library is initialized(" + VERSION + ")");
	}

	public Sensor getUvSensor() {
		return uvSensor;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int md) {
		mode = md;
	}

	public void setInSunlight(boolean flag) {
		if (flag)
			inSunlight = true;
		else
			inSunlight = false;
	}

	public void resetFlag() {
		// saveSample copies this slot into every later sample, and only resetData on unregister
		// sets it back to 0.
		values[SLOT_RUN_FLAG] = 1.0f;
	}

	public void setAlgorithmType(int type) {
		algorithmType = type;
	}

	public void setLocationState(int state) {
		locationState = state;
	}

	/**
	 * Writes the same coordinate slots as locationListener and sets locationFixed, but updates no
	 * date or time, runs no algorithm, and ignores both r and locationState.
	 */
	public void setLocation(Location location, int r) {
		locationFixed = true;
		values[SLOT_LATITUDE] = (float) location.getLatitude();
		values[SLOT_LONGITUDE] = (float) location.getLongitude();
	}

	/**
	 * Returns false if the UV or pressure subscription fails or the location request returns a
	 * negative id, and true otherwise.
	 */
	public boolean register(UvCallback callback, int minTimeMs, int maxTimeMs) {
		batchSent = false;
		eventCount = 0;
		Log.d(TAG, String.format("MaximUV register lib[%d,%d]", algorithmType, locationState));
		this.minTimeMs = minTimeMs;
		this.maxTimeMs = maxTimeMs;
		this.callback = callback;
		result = new UvData();
		firstEventSeen = false;
		for (int idx=0; idx < reached.length; idx++) {
			reached[idx] = false;
			counters[idx] = COUNTER_0;
			// Thresholds for angle indices 0 to 3 become 5, 10, 15 and 20.
			thresholds[idx] = (idx + 1) * 5;
		}
		pending = false;
		// These limits serve as per-column counter limits in updateBins; dispatchCondition also
		// reads index COUNTER_1, which is 3000.
		timeLimits[ANGLE_0] = 1000.0f;
		timeLimits[ANGLE_1] = 3000.0f;
		timeLimits[ANGLE_2] = 3000.0f;
		timeLimits[ANGLE_3] = 5000.0f;

		if (algorithmType == ALGORITHM_BEST_PER_ANGLE) {
			for (int idx=0; idx < bestUv.length; idx++) {
				for (int i=0; i < bestUv[idx].length; i++) {
					bestUv[idx][i] = 0.0f;
				}
			}
		}

		if (nativeLoaded) {
			startAlgorithm(mode);
		} else {
			Log.e(TAG, "JNI not loaded calling startAlgorithm failed");
		}

		// A failure here or on the next subscription returns before the timestamps, buffer and
		// location request below are set up.
		if (!sensorManager.registerListener(uvListener, uvSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
			Log.e(TAG, "UV Sensor Register Fail!!");
			return false;
		}

		if (!sensorManager.registerListener(pressureListener, pressureSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
			Log.e(TAG, "Pressure Sensor Register Fail!!");
			return false;
		}

		if (algorithmType == ALGORITHM_CONDITION || algorithmType == ALGORITHM_BEST_PER_ANGLE) {
			angleCalculator = new AngleCalculator();
			sensorManager.registerListener(angleListener, rotationSensor, SensorManager.SENSOR_DELAY_GAME);
		}

		// Clears the timing read by isMeasurementTimeValid, isTimedOut and elapsedSeconds.
		elapsedTime = 0.0f;
		firstTimestamp = 0;
		lastTimestamp = 0;
		previousTimestamp = 0;

		if (samples == null) {
			samples = new Vector();
		} else {
			samples.clear();
		}

		altitude = 0;

		if (currentSample == null) {
			currentSample = new UvSample();
		} else {
			currentSample.reset();
		}

		// The returned id is kept so that unregister can pass it to removeCurrentLocation.
		int id = locationManager.requestCurrentLocation(locationListener);
		if (id < 0) {
			Log.d(TAG, "fail to register requestCurrentLocation : " + id);
			return false;
		}
		locationRequestId = id;
		return true;
	}

	public void unregister(UvCallback callback) {
		if (sensorManager != null) {
			sensorManager.unregisterListener(uvListener);
			sensorManager.unregisterListener(pressureListener);
			// algorithmType must still have its register-time value here, or the rotation listener
			// is not removed to match.
			if (algorithmType == ALGORITHM_CONDITION || algorithmType == ALGORITHM_BEST_PER_ANGLE) {
				sensorManager.unregisterListener(angleListener);
			}
		}
		if (locationManager != null) {
			locationManager.removeCurrentLocation(locationRequestId, locationListener);
		}

		if (nativeLoaded) {
			stopAlgorithm();
		} else {
			Log.e(TAG, "JNI not loaded calling stopAlgorithm failed");
		}

		resetData();
	}

	/**
	 * Only the location fix and the two vectors are cleared. samples, result and the angle state
	 * keep their contents until the next register.
	 */
	private void resetData() {
		locationFixed = false;

		for (int idx=0; idx < values.length; idx++) {
			values[idx] = 0;
		}

		for (int idx=0; idx < algorithmOutput.length; idx++) {
			algorithmOutput[idx] = 0;
		}

	}

	public boolean isPassiveLocationSupported() {
		boolean result = true;
		
		if (locationManager != null) {
			result = locationManager.checkPassiveLocation();
		} else {
			result = false;
			Log.d(TAG, "SLocation is not Supported");
		}
		
		return result;
	}

	/**
	 * Latitude, longitude and SLOT_3 are not restored, so every replayed sample runs with the
	 * current location and altitude. An entry that is not a UvSample leaves values unchanged.
	 */
	private void restoreSample(int index) {
		UvSample uv = null;
		Object obj = samples.get(index);
		if (obj instanceof UvSample) {
			uv = (UvSample) obj;
			values[SLOT_UV] = uv.uv;
			values[SLOT_UV_TEMPERATURE] = uv.uvTemperature;
			values[SLOT_AMBIENT_TEMPERATURE] = uv.ambientTemperature;
			values[SLOT_FRICTION] = uv.friction;
			values[SLOT_REFERENCE_ANGLE] = uv.referenceAngle;
			values[SLOT_TRUE_UV] = uv.trueUv;			
			values[SLOT_RUN_FLAG] = uv.runFlag;
			values[SLOT_DATE] = uv.date;
			values[SLOT_TIME] = uv.time;
			values[SLOT_EXTERNAL_TEMPERATURE] = uv.externalTemperature;
		}
	}

	/**
	 * Starts from 0, so an empty buffer or one holding only negative readings returns 0.
	 */
	private int maxUvIndex() {
		int max = 0;
		UvSample uv = null;

		int n = samples.size();
		for (int idx=0; idx < n; idx++) {
			uv = (UvSample) samples.get(idx);
			if (uv.uv > max) {
				max = uv.uv;
			}
		}

		return max;
	}

	/**
	 * Returns true while the largest raw reading is below 300: a maximum of 299 gives true and 300
	 * gives false.
	 */
	private boolean hasEnoughSamples() {
		int index = maxUvIndex();

		if (index < 300) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isMeasurementTimeValid() {
		// Converts nanoseconds to milliseconds, and both bounds are exclusive. With min 2000 and
		// max 10000, a span of 5,000,000,000 ns is 5000 ms and passes, while exactly 10000 ms
		// fails.
		int t = (int) ((lastTimestamp - firstTimestamp) / 1000000);
		if (t > minTimeMs && t < maxTimeMs) {
			Log.d(TAG, "Success UV measurement time.");
			return true;
		} else {
			return false;
		}
	}

	private boolean isLocationFixed() {
		return locationFixed;
	}	

	private boolean isFirstCondition() {
		if (isMeasurementTimeValid() && hasEnoughSamples()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSecondCondition() {
		if (isMeasurementTimeValid() && isLocationFixed()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isTimedOut() {
		// Requires strictly more than maxTimeMs and no fix, so a span of exactly maxTimeMs is
		// neither valid nor timed out.
		if ( (int) ((lastTimestamp - firstTimestamp) / 1000000) > maxTimeMs) {
			if (!locationFixed) {
				return true;
			}
		}
		return false;
	}

	private void saveSample() {
		// The uv, trueUv and runFlag fields are truncated to int, so 7.9 is stored as 7.
		currentSample.uv = (int) values[SLOT_UV];
		currentSample.latitude = values[SLOT_LATITUDE];
		currentSample.longitude = values[SLOT_LONGITUDE];
		currentSample.altitude = values[SLOT_3];
		currentSample.uvTemperature = values[SLOT_UV_TEMPERATURE];
		currentSample.ambientTemperature = values[SLOT_AMBIENT_TEMPERATURE];
		currentSample.friction = values[SLOT_FRICTION];
		currentSample.referenceAngle = values[SLOT_REFERENCE_ANGLE];
		currentSample.trueUv = (int) values[SLOT_TRUE_UV];
		currentSample.runFlag = (int) values[SLOT_RUN_FLAG];
		currentSample.date = values[SLOT_DATE];
		currentSample.time = values[SLOT_TIME];
		currentSample.externalTemperature = values[SLOT_EXTERNAL_TEMPERATURE];
	}

	private float elapsedSeconds() {
		float seconds = 0.0f;
		// Returns 0 until a first UV reading has set previousTimestamp; after that, a gap of
		// 200,000,000 ns gives 0.2.
		if (previousTimestamp != 0) {
			seconds = (float) (lastTimestamp - previousTimestamp) / 1000000000;
		}
		return seconds;
	}

	// Replays the buffered samples through the native algorithm and reports the result.
	private void notifyBatch() {
		// Without a fix the buffer is kept, so readings taken before the fix are replayed on the
		// first located call, and the callback still fires with locationFixed false.
		if (locationFixed) {
			int n = samples.size();
			for (int idx=0; idx < n; idx++) {
				restoreSample(idx);

				values[SLOT_10] = 0;
				runAlgorithm(values, algorithmOutput);
				elapsedTime = elapsedSeconds();

				// The <= test means an equal value moves the peak time to the latest replay.
				// maxUvTimeOfDay packs the wall clock as HHMMSS plus a millisecond fraction, so
				// 14:05:09.250 gives 140509.25. The elapsed time is measured to the newest
				// reading, not to the replayed sample.
				if (result.maxUvIndex <= algorithmOutput[ALG_UV_INDEX]) {
					Calendar rightNow = Calendar.getInstance();
					result.maxUvTimeOfDay = rightNow.get(Calendar.HOUR_OF_DAY) * 10000
							  + rightNow.get(Calendar.MINUTE) * 100
							  + rightNow.get(Calendar.SECOND)
							  + rightNow.get(Calendar.MILLISECOND) * 0.001f;
					result.maxUvElapsedTime = (lastTimestamp - firstTimestamp) / 1000000000.0f;
					result.maxUvIndex = algorithmOutput[ALG_UV_INDEX];
				}
			}

			result.locationFixed = locationFixed;
			// The reported uvIndex and sun position come from the last replayed sample.
			result.uvIndex = algorithmOutput[ALG_UV_INDEX];
			result.sunElevation = algorithmOutput[ALG_SUN_ELEVATION];
			result.sunAzimuth = algorithmOutput[ALG_SUN_AZIMUTH];

			callback.onMaximUVSensorChanged(result);
			// Clearing here means the next call replays only readings that arrived after this one.
			samples.clear();
		} else {
			result.locationFixed = locationFixed;
			callback.onMaximUVSensorChanged(result);
		}
	}

	private void notifyBatchOnly() {
		notifyBatch();
	}

	private static final int COUNTER_0 = 0;
	private static final int COUNTER_1 = 1;
	private static final int COUNTER_2 = 2;
	private static final int COUNTER_3 = 3; 
	private static final int COUNTER_4 = 4;

	/**
	 * bestUv[angle][column] keeps the highest result.uvIndex, and bestTime the matching seconds
	 * since the first event. Columns 0 and 1 update while counters[angle] is below 1000 and 3000
	 * (counters stay 0 until the angle is reached), column 2 while the measurement is under 3000
	 * ms, and column 3 always.
	 */
	private void updateBins() {
		for (int idx=0; idx < reached.length; idx++) {
			for (int i=0; i < 2; i++) {
				if (counters[idx] < timeLimits[i]) {
					if (bestUv[idx][i] < result.uvIndex) {
						bestUv[idx][i] = result.uvIndex;
						bestTime[idx][i] = (float) (lastTimestamp - firstTimestamp)/1000000000;
					}
				}
			}
		}

		for (int idx=0; idx < reached.length; idx++) {
			int t = (int) ((lastTimestamp - firstTimestamp) / 1000000);
			if (t < timeLimits[2]) {
				if (bestUv[idx][2] < result.uvIndex) {
					bestUv[idx][2] = result.uvIndex;
					bestTime[idx][2] = (float) (lastTimestamp - firstTimestamp)/1000000000;
				}
			}
		}

		for (int idx=0; idx < reached.length; idx++) {
			if (bestUv[idx][3] < result.uvIndex) {
				bestUv[idx][3] = result.uvIndex;
				bestTime[idx][3] = (float) (lastTimestamp - firstTimestamp)/1000000000;
			}
		}
	}

	private void notifyBatchAndBins() {
		// notifyBatch must run first so that updateBins sees the uvIndex it just computed.
		notifyBatch();
		updateBins();
	}

	/**
	 * Unlike notifyBatch, it does not clear the buffer and does not check locationFixed, so each
	 * call replays every reading since register.
	 */
	private void notifyRealtime() {
		int n = samples.size();

		for (int idx=0; idx < n; idx++) {
			restoreSample(idx);

			values[SLOT_10] = 0;
			runAlgorithm(values, algorithmOutput);

			if (result.maxUvIndex <= algorithmOutput[ALG_UV_INDEX]) {
				Calendar rightNow = Calendar.getInstance();
				result.maxUvTimeOfDay = rightNow.get(Calendar.HOUR_OF_DAY) * 10000
						  + rightNow.get(Calendar.MINUTE) * 100
						  + rightNow.get(Calendar.SECOND)
						  + rightNow.get(Calendar.MILLISECOND) * 0.001f;
				result.maxUvElapsedTime = (lastTimestamp - firstTimestamp) / 1000000000.0f;
				result.maxUvIndex = algorithmOutput[ALG_UV_INDEX];
				result.timestamp = System.currentTimeMillis();
			}
		}

		result.uvIndex = algorithmOutput[ALG_UV_INDEX];
		result.locationFixed = locationFixed;
		result.sunElevation = algorithmOutput[ALG_SUN_ELEVATION];
		result.sunAzimuth = algorithmOutput[ALG_SUN_AZIMUTH];

		callback.onMaximUVSensorChanged(result);
		batchSent = true;
		Log.d(TAG, "onMaximUVSensorChanged!!");
	}

	private void notifyLowCondition() {
		int max = maxUvIndex();
		result.locationFixed = locationFixed;

		// Runs no algorithm and scales the largest raw reading linearly, so 150 gives 0.25.
		// Because this path is taken only when the maximum is below 300, the value stays under
		// 0.5.
		result.maxUvIndex =(float) (0.5/300*max);
		result.timestamp = System.currentTimeMillis();

		callback.onMaximUVSensorChanged(result);
		batchSent = true;
		Log.d(TAG, "onMaximUVSensorChanged!!-LowCondition");
	}

	/**
	 * The first matching branch wins. A reached angle reports only once its counter passes 3000.
	 * Otherwise the checks are, in order, low light within a valid time, a location fix within a
	 * valid time, and timeout. The timeout branch does not check batchSent, so it reports -1 on
	 * every reading while it holds.
	 */
	private void dispatchCondition(int idx) {
		if (reached[idx]) {
			if (nativeLoaded) {
				if (!batchSent) {
					if (counters[idx] > timeLimits[COUNTER_1]) {
						notifyRealtime();
					}
				}
			}
		} else if (isFirstCondition()) {
			if (nativeLoaded) {
				if (!batchSent) {
					notifyLowCondition();
				}
			}
		} else if (isSecondCondition()) {
			if (nativeLoaded) {
				if (!batchSent) {
					notifyRealtime();
				}
			}
		} else if (isTimedOut()) {
			result.uvIndex = -1.0f;
			result.maxUvIndex = -1.0f;
			result.locationFixed = locationFixed;
			result.timestamp = System.currentTimeMillis();

			callback.onMaximUVSensorChanged(result);
			Log.d(TAG, "onMaximUVSensorChanged!! - timeout");
		}
	}

	static private final int ANGLE_0 = 0;
	static private final int ANGLE_1 = 1;
	static private final int ANGLE_2 = 2;
	static private final int ANGLE_3 = 3;
	static private final int ANGLE_4 = 4;

	// angle values calculated by angleListener to be checked against thresholds[]
	private float[] angles = new float[ANGLE_4];

	// set once the matching angle falls below its threshold
	private boolean[] reached = new boolean[ANGLE_4];

	// for tracking how long the reached[] values stay true
	private int[] counters = new int[ANGLE_4];

	/**
	 * One row per angle index and one column per time bin.
	 */
	private float[][] bestUv = new float[ANGLE_4][COUNTER_4];
	private float[][] bestTime = new float[ANGLE_4][COUNTER_4];

	float[] thresholds = new float[ANGLE_4];
	float[] timeLimits = new float[ANGLE_4];
	private boolean pending = false;

	public SensorEventListener uvListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (!firstEventSeen) {
				firstTimestamp = event.timestamp;
				firstEventSeen = true;
			}

			synchronized (this) {
				// values[1] decides how values[0] is used. -2 sends it to SLOT_FRICTION, -3 to
				// SLOT_AMBIENT_TEMPERATURE, and 0 or more marks a UV reading. Other negative values
				// are dropped.
				if (event.values[1] == MARKER_MINUS_TWO) {
					values[SLOT_FRICTION] = event.values[0];
				} else if (event.values[1] == MARKER_MINUS_THREE) {
					values[SLOT_AMBIENT_TEMPERATURE] = event.values[0];
				} else if (event.values[1] >= 0) {
					// The raw value is doubled before it is stored as the UV reading.
					float uvIndex = event.values[0] * 2;
					float uvTemp = event.values[1] / 16;						
					// values[1]/16 is folded above 127 into a signed-byte range, so 4000 gives
					// 250, which becomes -6.
					if (uvTemp > 127) {
						uvTemp = -1 * (256 - uvTemp);
					}

					values[SLOT_UV] = uvIndex;
					values[SLOT_UV_TEMPERATURE] = uvTemp;

					// The post-increment means readings 0, 150, 300 and so on trigger a thermistor
					// read.
					if (eventCount++ % 150 == 0) {
						values[SLOT_EXTERNAL_TEMPERATURE] = readTemperature();
					}

					SimpleDateFormat date = new SimpleDateFormat("yyMMdd");
					String dateStr = date.format(Calendar.getInstance().getTime());
					SimpleDateFormat time = new SimpleDateFormat("HHmmss");
					String timeStr = time.format(Calendar.getInstance().getTime());

					// Date and time are stored as plain integers, so 09:05:03 becomes 90503 with
					// its leading zero lost.
					values[SLOT_DATE] = Integer.parseInt(dateStr);
					values[SLOT_TIME] = Integer.parseInt(timeStr);

					if (inSunlight)
						values[SLOT_TRUE_UV] = 1;
					else
						values[SLOT_TRUE_UV] = 0;

					result.locationAvailable = locationFixed;
					result.rawUv = (int) values[SLOT_UV];

					saveSample();

					// previousTimestamp advances only after dispatch, so elapsedSeconds during
					// dispatch still gives the gap to the previous reading.
					lastTimestamp = event.timestamp;
					elapsedTime = elapsedSeconds();
					currentSample.elapsedTime = elapsedTime;
					currentSample.pressure = altitude;
					samples.add(new UvSample(currentSample));


					// Any other algorithmType value still buffers the reading but sends no
					// notification.
					if (algorithmType == ALGORITHM_EVERY_EVENT) {
						notifyBatchOnly();
					} else if (algorithmType == ALGORITHM_BEST_PER_ANGLE) {
						notifyBatchAndBins();
					} else if (algorithmType == ALGORITHM_CONDITION) {						
						dispatchCondition(0);
					}

					previousTimestamp = lastTimestamp;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	public SensorEventListener pressureListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			altitude = event.values[0];
			// A pressure event with a single value leaves SLOT_3 at its earlier value.
			if (event.values.length >= 2) {
				values[SLOT_3] = event.values[1] / 1000;
			} else {
				Log.e(TAG, "Pressure Sensor has not Altitude info.....");
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	public SensorEventListener extraListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Copies values[0] into the reference-angle slot that saveSample stores with each
			// reading.
			values[SLOT_REFERENCE_ANGLE] = event.values[0];
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	/**
	 * Created in register only for the condition and best-per-angle types; angleListener logs and
	 * skips while it is null.
	 */
	private AngleCalculator angleCalculator = null;
	/**
	 * Angles are evaluated only once the algorithm has produced a positive ALG_SUN_ELEVATION and a
	 * location fix exists. Until then no angle can be reached.
	 */
	public SensorEventListener angleListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			for (int idx=0; idx < reached.length; idx++) {
				if (!reached[idx]) {
					if (angleCalculator != null) {
						if (algorithmOutput[ALG_SUN_ELEVATION] > 0 && locationFixed) {
							float data[] = new float[2];
							data[0] = algorithmOutput[ALG_SUN_AZIMUTH];
							data[1] = algorithmOutput[ALG_SUN_ELEVATION];

							// data holds azimuth first and elevation second, in that order, for
							// calculate.
							angles[idx] = angleCalculator.calculate(event.values, data);
							if (angles[idx] < thresholds[idx]) {
								reached[idx] = true;
								counters[idx] = 0;
							}
						}
					} else {
						Log.e(TAG, "Angle Calculater is null");
					}
				} else {
					// A reached angle is never cleared until register. SENSOR_DELAY_GAME requests
					// events about 20 ms apart, so adding 20 per event makes the counter roughly
					// the milliseconds since the angle was reached.
					counters[idx] += 20;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	};

	public SCurrentLocListener locationListener = new SCurrentLocListener() { 
		public void onCurrentLocation(Location location) {
			// Runs the algorithm once with the new coordinates, so ALG_SUN_ELEVATION and
			// ALG_SUN_AZIMUTH are available to angleListener before any UV replay.
			if (locationState == 5) {
				locationFixed = true;
				values[SLOT_LATITUDE] = (float) location.getLatitude();
				values[SLOT_LONGITUDE] = (float) location.getLongitude();

				SimpleDateFormat date = new SimpleDateFormat("yyMMdd");
				String dateStr = date.format(Calendar.getInstance().getTime());
				SimpleDateFormat time = new SimpleDateFormat("HHmmss");
				String timeStr = time.format(Calendar.getInstance().getTime());

				values[SLOT_DATE] = Integer.parseInt(dateStr);
				values[SLOT_TIME] = Integer.parseInt(timeStr);

				// SLOT_10 is zeroed before every runAlgorithm call in this class.
				values[SLOT_10] = 0;
				if (nativeLoaded) {
					runAlgorithm(values, algorithmOutput);
				}

				Log.d(TAG, "SLocation fixed");
			}
		}
	};

	// Feeds the sensor vector to the native algorithm, which writes its results into pred.
	public native void runAlgorithm(float[] data, float[] pred);
	/**
	 * startAlgorithm and stopAlgorithm bracket a measurement in register and unregister.
	 */
	private native void startAlgorithm(int mode);
	private native void stopAlgorithm();

	static {
		// Runs once at class load. On failure nativeLoaded stays false, and register and
		// unregister log instead of starting or stopping the algorithm.
		try {
			System.loadLibrary("MxmUVSensor-jni");
			nativeLoaded = true;
		} catch (UnsatisfiedLinkError e){
			nativeLoaded = false;
			Log.e(TAG, "JNI File Not Found");
		}
	}
}
