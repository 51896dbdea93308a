/*
 * Declares what the SDK needs from the service. This covers starting and stopping it, sending
 * commands, requests and byte streams to a handle, and querying the API level and feature support.
 * It also covers loading libraries, managing a native client for each SapaProcessor, and a long
 * set of control calls. Each control call takes a request string and returns a reply string. In
 * SapaServicePrebuilt every control call forwards the request unchanged to the same native entry
 * point, so the reply text is what the result classes parse.
 */
package com.samsung.android.sdk.professionalaudio;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.AndroidRuntimeException;

import java.nio.ByteBuffer;

interface SapaServiceApi {
	/**
	 * In SapaServicePrebuilt the socket number is passed on as decimal text, and a nonzero native
	 * reply becomes an AndroidRuntimeException.
	 */
	void start(int apaSocket) throws AndroidRuntimeException, IllegalArgumentException, RemoteException;
	void stop(boolean removeNativeClients);
	
	int callSendCommand(int apaHandle, String command);
	ByteBuffer callRequest(int apaHandle, String command, long argument, long dataSize);
	int callSendStream(int apaHandle, String command, ByteBuffer data, int dataSize);
	
	int callGetTargetAPILevel();
	int callIsFeatureSupport(int featureType);
	
	String callGetJackClientName(String sapaClientName, String processorType, int nativeHandle);
	
	void loadJackLibrary();
	void unloadJackLibrary();
	
	/**
	 * In SapaServicePrebuilt each of these four lifecycle calls first makes a static native call
	 * keyed by client name or object id, then returns the installable back end's result.
	 */
	int newNativeClient(SapaProcessor processor) throws InstantiationException;
	int setupNativeClient(SapaProcessor processor);
	int releaseNativeClient(SapaProcessor processor);
	int deleteNativeClient(SapaProcessor processor);
	
	boolean isStarted();
	void setApaService(IBinder apaService);
	
	String getSettings(String request);
	/**
	 * latency and usb are passed separately, but SapaServicePrebuilt forwards only the request
	 * text.
	 */
	String setSettings(String request, int latency, int usb);
	String updateUSBDeviceInfo(String request, boolean bChanged);

	String IsAudioUSBDeviceAttached(String request);
	String setPowerSavingPermissionEnabled(String request);

	String resumeAudioPath(String request);
	String pauseAudioPath(String request);
	
	String useUSBDevice(String request);
	String dontUseUSBDevice(String request);
	
	String globalLatencySettingValueChangedHigh(String request);
	String globalLatencySettingValueChangedMid(String request);
	String globalLatencySettingValueChangedLow(String request);
	
	String globalUSBSettingValueChangedAndroid(String request);
	String globalUSBSettingValueChangedSapa(String request);
	
	String changeDevice(String request);
	
	String startInput(String request);
	String stopInput(String request);
	
	String getParameters(String request);
	
	String connectPort(String request);
	String disconnectPort(String request);
	String disconnectAllPort(String request);
	
	String getConnectionList(String request);
	
	String activateClient(String request);
	String deactivateClient(String request);
	
	String getPortList(String request);
	
	String startSync(String request);
	String stopSync(String request);
	String setSyncTimeout(String request);
	String setSyncFrame(String request);
	String setSyncPosition(String request);
	
	String startRecord(String request);
	String startRecordWithDuration(String request);
	String stopRecord(String request);
	String startPlay(String request);
	String stopPlay(String request);
}
