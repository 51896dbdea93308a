/*
 * Implements SapaServiceApi in two halves that share no state. The control half turns each request
 * into one binder transaction on the service stored by setApaService, so that call must come
 * first. Until it does, or whenever a transaction fails, every command method gets back the
 * failure JSON; as a result start throws and isStarted returns false. The native half hands
 * processor client names, object ids and handles straight to the static native methods. The
 * context is held weakly. Once it is gone, start and stop send an empty package name, feature
 * checks report no support, and loadJackLibrary does nothing.
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The strategy for the installable framework. The audio engine runs in the installed
 * ProfessionalAudioService app: control commands go to it as the JSON strings that the *Command
 * classes build, through the binder handed in by setApaService, and come back as JSON results.
 * Processing-module clients are driven in this process through libjack, which loadJackLibrary
 * loads from the service package. SapaServicePrebuilt uses the client half as well.
 */
final class SapaServiceInstallable implements SapaServiceApi {
	private static final String LOG_TAG = "SAPA";
	static final String SERVICE_PACKAGE_NAME = "com.samsung.sprofessionalaudioservice";
	static final String APA_SERVICE_DESCRIPTOR = "com.samsung.sprofessionalaudioservice.IApaService";
	/**
	 * The command transaction is the first user code, so it must match the service's numbering.
	 */
	static final int TRANSACTION_SEND_CONTROL_COMMAND = IBinder.FIRST_CALL_TRANSACTION;
	// The reply given when the service can't be reached: a result that is not a success.
	private static final String RESULT_FAILURE = "[{\"result\":0}]";

	static {
		// Runs once, when the class loads; a missing library is only logged, so the class still
		// loads.
		try {
			// The client glue over libjack ships with the SDK.
			System.loadLibrary("sapaclient");
		} catch (UnsatisfiedLinkError e) {
			Log.e(LOG_TAG, "sapaclient library is not loaded");
		}
	}

	/**
	 * Held weakly, so this object doesn't keep the context alive; every use checks for null.
	 */
	private final WeakReference<Context> mContext;
	/**
	 * Volatile, so a service set on one thread is seen by commands sent from another.
	 */
	private volatile IBinder mApaService;

	public SapaServiceInstallable(Context context) {
		Log.i(LOG_TAG, "SapaServiceInstallable creating");
		mContext = new WeakReference<Context>(context);
	}

	/**
	 * The API level that the installed service declares in its APILEVEL meta-data, or 0 when the
	 * service or the Sapa context is missing.
	 */
	static int getFrameworkVersionCode() {
		// Takes the context from Sapa rather than from an instance, since this method is static;
		// callGetTargetAPILevel returns the same value.
		Context context = Sapa.getContext();
		if (context == null) {
			return 0;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(SERVICE_PACKAGE_NAME, PackageManager.GET_META_DATA);
			// A package without meta-data gives 0, and Bundle.getInt also returns 0 when APILEVEL
			// is absent.
			return (ai.metaData == null) ? 0 : ai.metaData.getInt("APILEVEL");
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	// Returns 1 when the library at the path is loaded.
	native int nativeLoadJackLib(String libPath);

	private static native int native_newClient(String clientName);
	private static native int native_setup(Object sapaservice_ref, String clientName, int objectId);
	private static native int native_release(int objectId);
	private static native int native_deleteClient(String clientName);
	private static native int native_sendCommand(int objectId, String command);
	private static native ByteBuffer native_request(int objectId, String command, long argument, long dataSize);
	private static native int native_sendStream(int objectId, String command, ByteBuffer data, int dataSize);
	private static native String native_getJackClientName(String clientName, String processorType, int objectId);

	/**
	 * Sends one JSON command to the service and returns its JSON reply. Without a service, or when
	 * the call fails, the reply is a failed result.
	 */
	private String sendControlCommand(String request) {
		// The field is read once, so a concurrent setApaService can't change the binder between
		// the null check and the transaction.
		IBinder service = mApaService;
		if (service == null) {
			Log.e(LOG_TAG, "ApaService is not set. Call SapaService.setApaService() first.");
			return RESULT_FAILURE;
		}
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The request is the interface token followed by one string; the reply is an exception
			// header followed by one string.
			data.writeInterfaceToken(APA_SERVICE_DESCRIPTOR);
			data.writeString(request);
			service.transact(TRANSACTION_SEND_CONTROL_COMMAND, data, reply, 0);
			reply.readException();
			String result = reply.readString();
			// A null string is turned into the failure JSON, so callers always get something to
			// parse.
			return (result == null) ? RESULT_FAILURE : result;
		} catch (RemoteException e) {
			Log.e(LOG_TAG, "fail to send a command to ApaService");
			return RESULT_FAILURE;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Supplies the packagename entries of start and stop.
	 */
	private String getPackageName() {
		Context context = mContext.get();
		return (context == null) ? "" : context.getPackageName();
	}

	public boolean isStarted() {
		// True only when the service is reachable and reports success.
		return new ApaCommandResult(sendControlCommand(new JsonCommand("isstarted").toJson())).isSuccess();
	}

	public void setApaService(IBinder apaService) {
		mApaService = apaService;
	}

	// The start parameters and the app's package go with the command. A failed result means the
	// engine did not start.
	public void start(int apaSocket) throws AndroidRuntimeException, IllegalArgumentException, RemoteException {
		JsonCommand command = new JsonCommand("start");
		try {
			// Each parameter is its own object in the commands array; a socket of 5 and package p
			// give {"startparams":5} and then {"packagename":"p"}.
			command.commands.put(new JSONObject().put("startparams", apaSocket));
			command.commands.put(new JSONObject().put("packagename", getPackageName()));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		// An unreachable service also yields failure, so start throws when setApaService hasn't
		// been called.
		if (!new ApaCommandResult(sendControlCommand(command.toJson())).isSuccess()) {
			throw new AndroidRuntimeException("Fail to start jack daemon");
		}
	}

	public void stop(boolean removeNativeClients) {
		JsonCommand command = new JsonCommand("stop");
		try {
			command.commands.put(new JSONObject().put("packagename", getPackageName()));
			command.commands.put(new JSONObject().put("removenativeclients", removeNativeClients));
		} catch (JSONException e) {
			// On a JSON error stop sends nothing, and its reply is never checked either.
			return;
		}
		sendControlCommand(command.toJson());
	}

	/**
	 * The call methods pass the handle and arguments straight to native code and return its result
	 * unchanged.
	 */
	public int callSendCommand(int apaHandle, String command) {
		return native_sendCommand(apaHandle, command);
	}

	public ByteBuffer callRequest(int apaHandle, String command, long argument, long dataSize) {
		return native_request(apaHandle, command, argument, dataSize);
	}

	public int callSendStream(int apaHandle, String command, ByteBuffer data, int dataSize) {
		return native_sendStream(apaHandle, command, data, dataSize);
	}

	public int callGetTargetAPILevel() {
		return getFrameworkVersionCode();
	}

	public int callIsFeatureSupport(int featureType) {
		Context context = mContext.get();
		// Support needs a live context and a MetaDataFeatureSet that allows the feature's API
		// level.
		if (context != null && new MetaDataFeatureSet(context).isApiLevelAllowed(featureType)) {
			return SapaServiceInternal.RETURN_SUPPORT;
		}
		return SapaServiceInternal.RETURN_NOT_SUPPORT;
	}

	public String callGetJackClientName(String sapaClientName, String processorType, int nativeHandle) {
		return native_getJackClientName(sapaClientName, processorType, nativeHandle);
	}

	// libjack comes with the installed service, in its native library directory.
	public void loadJackLibrary() {
		Context context = mContext.get();
		if (context == null) {
			return;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(SERVICE_PACKAGE_NAME, 0);
			// The path is built from the service's native library directory; a failed load is only
			// logged, so callers can't tell.
			if (1 != nativeLoadJackLib(ai.nativeLibraryDir + "/libjack.so")) {
				Log.e(LOG_TAG, "fail to load libjack.so of " + SERVICE_PACKAGE_NAME);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, SERVICE_PACKAGE_NAME + " is not installed");
		}
	}

	public void unloadJackLibrary() {
		// do nothing
	}

	public int newNativeClient(SapaProcessor processor) throws InstantiationException {
		return native_newClient(processor.getClientName());
	}

	// Native events for the client come back through SapaServiceInternal.postEventFromNative with
	// the weak reference given here.
	public int setupNativeClient(SapaProcessor processor) {
		return native_setup(new WeakReference<SapaServiceInternal>(SapaServiceInternal.getInstance()),
				processor.getClientName(), processor.getObjectId());
	}

	public int releaseNativeClient(SapaProcessor processor) {
		return native_release(processor.getObjectId());
	}

	public int deleteNativeClient(SapaProcessor processor) {
		return native_deleteClient(processor.getClientName());
	}

	/**
	 * These commands forward the caller's JSON request unchanged and return the reply as it comes.
	 */
	public String getSettings(String request) { return sendControlCommand(request); }

	/**
	 * latency and usb are not sent; only the request string reaches the service.
	 */
	public String setSettings(String request, int latency, int usb) { return sendControlCommand(request); }

	/**
	 * bChanged is not sent either.
	 */
	public String updateUSBDeviceInfo(String request, boolean bChanged) { return sendControlCommand(request); }

	public String IsAudioUSBDeviceAttached(String request) { return sendControlCommand(request); }

	public String setPowerSavingPermissionEnabled(String request) { return sendControlCommand(request); }

	public String resumeAudioPath(String request) { return sendControlCommand(request); }

	public String pauseAudioPath(String request) { return sendControlCommand(request); }

	public String useUSBDevice(String request) { return sendControlCommand(request); }

	public String dontUseUSBDevice(String request) { return sendControlCommand(request); }

	public String globalLatencySettingValueChangedHigh(String request) { return sendControlCommand(request); }

	public String globalLatencySettingValueChangedMid(String request) { return sendControlCommand(request); }

	public String globalLatencySettingValueChangedLow(String request) { return sendControlCommand(request); }

	public String globalUSBSettingValueChangedAndroid(String request) { return sendControlCommand(request); }

	public String globalUSBSettingValueChangedSapa(String request) { return sendControlCommand(request); }

	public String changeDevice(String request) { return sendControlCommand(request); }

	public String startInput(String request) { return sendControlCommand(request); }

	public String stopInput(String request) { return sendControlCommand(request); }

	public String getParameters(String request) { return sendControlCommand(request); }

	public String connectPort(String request) { return sendControlCommand(request); }

	public String disconnectPort(String request) { return sendControlCommand(request); }

	public String disconnectAllPort(String request) { return sendControlCommand(request); }

	public String getConnectionList(String request) { return sendControlCommand(request); }

	public String activateClient(String request) { return sendControlCommand(request); }

	public String deactivateClient(String request) { return sendControlCommand(request); }

	public String getPortList(String request) { return sendControlCommand(request); }

	public String startSync(String request) { return sendControlCommand(request); }

	public String stopSync(String request) { return sendControlCommand(request); }

	public String setSyncTimeout(String request) { return sendControlCommand(request); }

	public String setSyncFrame(String request) { return sendControlCommand(request); }

	public String setSyncPosition(String request) { return sendControlCommand(request); }

	public String startRecord(String request) { return sendControlCommand(request); }

	public String startRecordWithDuration(String request) { return sendControlCommand(request); }

	public String stopRecord(String request) { return sendControlCommand(request); }

	public String startPlay(String request) { return sendControlCommand(request); }

	public String stopPlay(String request) { return sendControlCommand(request); }
}
