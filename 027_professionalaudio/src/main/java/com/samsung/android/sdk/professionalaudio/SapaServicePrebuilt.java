/*
 * Implements SapaServiceApi on top of two back ends. Static calls on SapaServiceInternal handle
 * attaching and detaching, the API-level and feature checks, and every control command. A
 * SapaServiceInstallable instance handles commands, requests, streams, client-name lookup and
 * library loading. The client lifecycle methods use both in turn: first a static call keyed by the
 * processor's client name or object id, then the same operation on the installable, whose result
 * is returned. Every String control method hands its request unchanged to
 * native_sendControlCommand and returns the reply, so the command classes that build that JSON
 * decide what is sent.
 */
package com.samsung.android.sdk.professionalaudio;

import android.annotation.SuppressLint;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.nio.ByteBuffer;

@SuppressLint({"UseSparseArrays", "UseValueOf"})
final class SapaServicePrebuilt implements SapaServiceApi {
    // This is built once in the constructor from Sapa.getContext(), and all the forwarding methods
    // below reuse it.
    private SapaServiceInstallable serviceInstallable;

	private static final String LOG_TAG = "SAPA";

    // A zero from the native check means the level is allowed. Any other value logs an error and
    // returns false.
    public static boolean isApiLevelAllowed(int targetApiLevel) {
        if (0 != SapaServiceInternal.native_isAPILevelAllowed(targetApiLevel)) {
            Log.e(LOG_TAG, "Your SDK API is NOT compatible with TARGET. Pelease check the SDK version");
            return false;
        } else {

        	return true;
        }
    }
// This makes up to ten native calls on every use. If levels 10 to 7 are refused and 6 is accepted,
// the answer is 6. When no level is accepted, the initial 1 is returned, which is the same answer
// as when only level 1 is accepted.
public static int getAllowedApiLevel() {
	int ret = 1;

	// highest level from 10 down that the native side accepts
	for ( int i = 10; i > 0 ; i-- ) {
		if ( 0 == SapaServiceInternal.native_isAPILevelAllowed(i)) {
			ret = i;
			break;
		}
	}

	return ret;
}

    // Sapa.getContext() is read here, at construction time, to build the installable back end.
    public SapaServicePrebuilt() {
		Log.i(LOG_TAG, "SapaServicePrebuilt creating");
        serviceInstallable = new SapaServiceInstallable(Sapa.getContext());
	}

    // The service counts as started when the native attach check returns 0, and any other value
    // means not started.
    public boolean isStarted() {
		if (0 == SapaServiceInternal.native_isServiceAttached()) {
			return true;
		}

		return false;
	}

    public void setApaService(IBinder apaService) {
		// do nothing
	}
    // The /vendor/lib copy is tried first, and only a return of exactly 1 stops there. Any other
    // result falls through to /system/lib, whose result is not checked.
    private void loadJackLibraries() {
    	if ( 1 == serviceInstallable.nativeLoadJackLib("/vendor/lib/libjack.so") ) {
			return;
		}

		serviceInstallable.nativeLoadJackLib("/system/lib/libjack.so");
    }

    public void start(int apaSocket) throws AndroidRuntimeException, IllegalArgumentException, RemoteException {
		// The socket number travels as decimal text, so 7 becomes "7". Any nonzero reply is turned
		// into an AndroidRuntimeException.
		if (0 != SapaServiceInternal.native_attachService(Integer.toString(apaSocket))) {
            throw new AndroidRuntimeException("Fail to start jack daemon");
        }
	}

    public void stop(boolean removeNativeClients) {
		// Without a context nothing is detached. Otherwise the package name and
		// removeNativeClients are passed to the native detach.
		if (null != Sapa.getContext()) {
			SapaServiceInternal.native_detachService(Sapa.getContext().getPackageName(), removeNativeClients);
		}
	}

    // This call and the next two go straight to the installable back end with their arguments
    // unchanged.
    public int callSendCommand(int apaHandle, String command) {
		return serviceInstallable.callSendCommand(apaHandle, command);
	}

    public ByteBuffer callRequest(int apaHandle, String command, long argument, long dataSize) {
		return serviceInstallable.callRequest(apaHandle, command, argument, dataSize);
	}

    public int callSendStream(int apaHandle, String command, ByteBuffer data, int dataSize) {
		return serviceInstallable.callSendStream(apaHandle, command, data, dataSize);
	}

    // This query and the feature check below go to the static native layer, not to the installable
    // back end.
    public int callGetTargetAPILevel() {
		return SapaServiceInternal.native_getTargetAPILevel();
	}

    public int callIsFeatureSupport(int featureType) {
		return SapaServiceInternal.native_isFeatureSupport(featureType);
	}

    public String callGetJackClientName(String sapaClientName, String processorType, int nativeHandle) {
		return serviceInstallable.callGetJackClientName(sapaClientName, processorType, nativeHandle);
	}

    // Delegates to loadJackLibraries, which tries the vendor path before the system path.
    public void loadJackLibrary() {
		loadJackLibraries();
	}

    public void unloadJackLibrary() {
		// do nothing
	}

    public int newNativeClient(SapaProcessor processor) throws InstantiationException {
		// The client name is copied into a new String. The static registration runs first, its
		// return value is dropped, and the installable's handle is what the caller receives.
		String clent_name = new String (processor.getClientName());
		SapaServiceInternal.native_newClient(clent_name);
		return serviceInstallable.newNativeClient(processor);
	}

    public int setupNativeClient(SapaProcessor processor) {
		String clent_name = new String (processor.getClientName());
		// Setup passes the processor's object id along with its name to the static layer, and only
		// the installable's result is returned.
		SapaServiceInternal.native_setup_static(clent_name, processor.getObjectId());
		return serviceInstallable.setupNativeClient(processor);
	}

    public int releaseNativeClient(SapaProcessor processor) {
		// The static release runs only when getAllowedApiLevel() is below 4, for example on a
		// device whose highest accepted level is 3. From level 4 upward only the installable
		// releases the client, and every call here re-probes the native levels.
		if (getAllowedApiLevel() < 4) {
			SapaServiceInternal.native_release_static(processor.getObjectId());
		}

		return serviceInstallable.releaseNativeClient(processor);
	}

    public int deleteNativeClient(SapaProcessor processor) {
		// Deletion mirrors newNativeClient: a static delete by client name, then the installable's
		// result.
		String clent_name = new String (processor.getClientName());
		SapaServiceInternal.native_deleteClient(clent_name);
		return serviceInstallable.deleteNativeClient(processor);
	}

    // Like every control method below, this sends the request unchanged to
    // native_sendControlCommand and returns the reply text for the matching result class to parse.
    public String getSettings(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    // Only request is sent, so the settings must already be encoded in it, as SetSettingsCommand
    // does with its defaultlatency and usbcontrol objects.
    public String setSettings(String request, int latency, int usb) { return SapaServiceInternal.native_sendControlCommand(request); }

    // Only request is sent, so the attached flag must travel inside it, as
    // UpdateUsbDeviceInfoCommand encodes it.
    public String updateUSBDeviceInfo(String request, boolean bChanged) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String IsAudioUSBDeviceAttached(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String setPowerSavingPermissionEnabled(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String resumeAudioPath(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String pauseAudioPath(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String useUSBDevice(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String dontUseUSBDevice(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String globalLatencySettingValueChangedHigh(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String globalLatencySettingValueChangedMid(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String globalLatencySettingValueChangedLow(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String globalUSBSettingValueChangedAndroid(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String globalUSBSettingValueChangedSapa(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String changeDevice(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String startInput(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String stopInput(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String getParameters(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String connectPort(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String disconnectPort(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String disconnectAllPort(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String getConnectionList(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String activateClient(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String deactivateClient(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String getPortList(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String startSync(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String stopSync(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String setSyncTimeout(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String setSyncFrame(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String setSyncPosition(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String startRecord(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String startRecordWithDuration(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String stopRecord(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String startPlay(String request) { return SapaServiceInternal.native_sendControlCommand(request); }

    public String stopPlay(String request) { return SapaServiceInternal.native_sendControlCommand(request); }
}
