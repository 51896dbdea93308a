package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAGenericAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class SAAccessoryManager.
 */
public class SAAccessoryManager {
	private static String TAG = "SAAccessoryManager";

	/**
	 * Framework Defined Constants
	 */

	/** The Constant TRANSPORT_WIFI. */
	public static final int TRANSPORT_WIFI = 1;

	/** The Constant TRANSPORT_BT. */
	public static final int TRANSPORT_BT = 2;

	/** The Constant TRANSPORT_BLE. */
	public static final int TRANSPORT_BLE = 3;

	/** The Constant TRANSPORT_USB. */
	public static final int TRANSPORT_USB = 4;

	/**
	 * Framework Internal Constants
	 */
	static final String ACCESSORY_ADMIN_PERMISSION = "com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN";

	/**
	 * Events corresponding to connection / disconnection / error
	 */
	static final int SOCKET_CONNECTION_REQUESTED = 0;
	/**
	 * Both request constants are 0. connect and disconnect treat an adapter result of 0 as an
	 * accepted request.
	 */
	static final int SOCKET_DISCONNECTION_REQUESTED = 0;
	public static final int ERROR_SOCKET_CREATION_FAILED = 0xa0000005;
	public static final int ERROR_SOCKET_CONNECT_FAILED = 0xa0000007;
	public static final int ERROR_SOCKET_CLOSE_FAILED = 0xa0000008;
	public static final int ERROR_SOCKET_READ_WRITE_FAILED = 0xa000000c;
	public static final int ERROR_ACCESSORY_FRAMEWORK_INCOMPATIBLE = 0xa000000d;
	public static final int ERROR_ACCESSORY_NOT_PAIRED = 0x90000015;
	public static final int ERROR_OPERATION_IN_PROGRESS = 0x90000013;
	public static final int ERROR_ACCESSORY_NOT_CONNECTED = 0x90000010;
	public static final int ERROR_ACCESSORY_ALREADY_CONNECTED = 0x9000000f;

	/**
	 * Disconnection Error code, if any, passed along with disconnection event
	 * during disconnection.
	 */
	public static final int ACCESSORY_DISCONNECTED_PACKET_CORRUPTION = 0x00000100;
	public static final int ACCESSORY_DISCONNECTED_NORMAL = 0x00000101;

	/** Accessory Connection/Disconnection Broadcasted Events. */
	static final String ACTION_ACCESSORY_ATTACHED =
			"android.accessory.device.action.ATTACHED";
	/**
	 * Package-private so DeviceAttachedBroadcastReceiver can compare incoming broadcast actions
	 * against them.
	 */
	static final String ACTION_ACCESSORY_DETACHED =
			"android.accessory.device.action.DETACHED";

	/** Internal Constants. */
	private static final int DEVICE_ATTACHED = 114;
	private static final int DEVICE_DETACHED = 115;
	/**
	 * An adapter result equal to this makes connect and disconnect throw SecurityException instead
	 * of IOException.
	 */
	private static final int ERROR_PERMISSION = 2;
	/**
	 * Bundle keys read in onReceiveResult. They must match the keys used by whoever sends the
	 * result.
	 */
	private static final String EXTRA_ACCESSORY = "accessory";
	private static final String EXTRA_ERROR_CODE = "errorcode";

	// only instance
	/** The only instance. */
	private static SAAccessoryManager mOnlyInstance;

	/** The m context. */
	private Context mContext;

	/** The m connection event receiver. */
	private ConntionEventReceiver mConnectionEventReceiver;

	/**
	 * Set by the registration thread once an adapter is obtained, and cleared by release. While it
	 * is false, the next getDefaultInstance builds a fresh instance and receiver.
	 */
	private boolean mIsConnected = false;

	/**
	 * Gets the default instance.
	 *
	 * @param context
	 *          the context
	 * @param eventCallback
	 *          the event callback
	 * @return the default instance
	 * @throws SsdkUnsupportedException
	 *           if the device or the Accessory Framework version is not supported
	 */
	public static SAAccessoryManager getDefaultInstance(Context context,
			AccessoryEventListener eventCallback) throws SsdkUnsupportedException {
		// Both arguments are required, even when an existing instance only needs its listener
		// replaced.
		if (context == null || eventCallback == null) {
			throw new IllegalArgumentException("Invalid argmument input.");
		}

		// An existing manager is reused only while its registration is live. Otherwise support is
		// checked again and a new instance replaces the old one.
		if (mOnlyInstance == null || !mOnlyInstance.mIsConnected) {
			new SA().initialize(context);
			// initialize has already thrown for -1, so this rejects only detected versions below
			// 2.
			if (SA.getAccessoryFrameworkVersion() < SA.ACCESSORY_FRAMEWORK_VERSION_2) {
				Log.e(TAG, "Accessory Framework: version:"
						+ SA.getAccessoryFrameworkVersion()
						+ " does not support AccessoryManager features.");
				throw new SsdkUnsupportedException("Accessory Framework: version:" +
						SA.getAccessoryFrameworkVersion() +
						" does not support AccessoryManager features.",
						1);

			}else {
				mOnlyInstance = new SAAccessoryManager(context);
				// With a null handler, onReceiveResult runs on whichever thread delivers the
				// result, not on the caller's thread.
				mOnlyInstance.mConnectionEventReceiver = new ConntionEventReceiver(
						null, eventCallback);
				// The adapter lookup runs off the calling thread. getDefaultInstance returns
				// before registration completes, so mIsConnected may still be false right after it
				// returns.
				new Thread(new Runnable() {

					@Override
					public void run() {
						SAGenericAdapter uAdapter = SAGenericAdapter.getDefaultInstance
								(mOnlyInstance.mContext);
						if(uAdapter != null) {
							mOnlyInstance.mIsConnected = true;
							uAdapter.registerAccessoryCallback(mOnlyInstance.mConnectionEventReceiver);
						}else {
							mOnlyInstance.mIsConnected = false;
						}
					}
				}).start();
			}
		} else {
			// Only the listener changes. The context argument is not used on this path.
			if (mOnlyInstance.mConnectionEventReceiver != null) {
				mOnlyInstance.mConnectionEventReceiver.updateCallback(eventCallback);
			}
		}
		return mOnlyInstance;
	}

	/**
	 * Instantiates a new SA accessory manager.
	 *
	 * @param context
	 *          the context
	 */
	private SAAccessoryManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Connects to an accessory whose details are passed as arguments. Requires a
	 * Permission: com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN
	 *
	 * @param uAccessoryAddress
	 *          The accessory address such as IP of Wi-Fi accessory, Bluetooth
	 *          address of BT/BLE accessory
	 * @param type
	 *          The transport type e.g. TRANSPORT_WIFI (1)/TRANSPORT_BT (2)/
	 *          TRANSPORT_BLE (3), TRANSPORT_USB (4)
	 *
	 * @throws IOException
	 *           Signals that an I/O exception of some sort has occurred. This
	 *           exception is thrown when the request fails or the Accessory
	 *           Framework is incompatible.
	 * @throws IllegalArgumentException
	 *           For an invalid accessory address or transport type.
	 * @throws SecurityException
	 *           It is required to run connect/disconnect APIs with a Permission :
	 *           com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN
	 *
	 */
	public void connect(String uAccessoryAddress, int type) throws IOException {
		Log.i(TAG, "connect:" + uAccessoryAddress + " Transport:" + type);
		// Validation runs first, so a bad address or transport throws IllegalArgumentException
		// before the adapter is contacted.
		validateTransportDetails(uAccessoryAddress, type);
		int uResult;
		SAGenericAdapter uAdapter = SAGenericAdapter.getDefaultInstance(mOnlyInstance.mContext);
		if (uAdapter != null) {
			uResult = uAdapter.connect(uAccessoryAddress, type);
			// A result of 0 means only that the adapter accepted the request.
			if (uResult == SOCKET_CONNECTION_REQUESTED) {
				Log.d(TAG, "Connect requested successfully for address:"
						+ uAccessoryAddress + " Transport Type:" + type);
				return;
			} else if (uResult == ERROR_PERMISSION) {
				throw new SecurityException(
						"com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN Permission is required to call connect/disconnect");
			} else {
				// Every other nonzero result becomes an IOException that does not carry the code.
				throw new IOException("Connect request failed");
			}
		}else {
			throw new IOException("Connect:Accessory Framework does not support Accessory Manager features.");
		}
	}

	/**
	 * Disconnects an accessory whose details are passed as arguments. Requires a
	 * Permission: com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN
	 *
	 * @param uAccessoryAddress
	 *          The accessory address such as IP of Wi-Fi accessory, Bluetooth
	 *          address of BT/BLE accessory
	 * @param type
	 *          The transport type e.g. TRANSPORT_WIFI (1)/TRANSPORT_BT (2)/
	 *          TRANSPORT_BLE (3), TRANSPORT_USB (4)
	 *
	 * @throws IOException
	 *           Signals that an I/O exception of some sort has occurred. This
	 *           exception is thrown when the request fails or the Accessory
	 *           Framework is incompatible.
	 * @throws IllegalArgumentException
	 *           For an invalid accessory address or transport type.
	 * @throws SecurityException
	 *           It is required to run connect/disconnect APIs with a Permission :
	 *           com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN
	 *
	 */
	public void disconnect(String uAccessoryAddress, int type)
			throws IOException {
		Log.d(TAG, "disconnect:" + uAccessoryAddress + " Transport:" + type);
		validateTransportDetails(uAccessoryAddress, type);
		int uResult;
		SAGenericAdapter uAdapter = SAGenericAdapter.getDefaultInstance(mOnlyInstance.mContext);
		if (uAdapter != null) {
			uResult = uAdapter.disconnect(uAccessoryAddress, type);

			// Same result handling as connect: 0 means accepted, ERROR_PERMISSION becomes
			// SecurityException, and anything else becomes IOException.
			if (uResult == SOCKET_DISCONNECTION_REQUESTED) {
				Log.d(TAG, "Disconnect requested successfully for address:"
						+ uAccessoryAddress + " Transport Type:" + type);
				return;
			} else if (uResult == ERROR_PERMISSION) {
				throw new SecurityException(
						"com.samsung.accessory.permission.ACCESSORY_FRAMEWORK_ADMIN Permission is required to call connect/disconnect");
			} else {
				throw new IOException("Disconnect request failed");
			}
		}else {
			throw new IOException("Disconnect:Accessory Framework does not support Accessory Manager features.");
		}
	}

	/**
	 * Gets the connected accessories.
	 *
	 * @return the connected accessories, or null if the adapter is unavailable
	 */
	public List<SAPeerAccessory> getConnectedAccessories() {
		Log.d(TAG, "connectedAccessories");
		List<SAPeerAccessory> uConnectedAccesories = null;
		SAGenericAdapter uAdapter = SAGenericAdapter.getDefaultInstance(mOnlyInstance.mContext);
		if (uAdapter != null) {
			List<SAAccessory> uAccAdList = uAdapter.getConnectedAccessories();
			uConnectedAccesories = new ArrayList<SAPeerAccessory>();
			// A null adapter list maps to an empty list. A null return from this method therefore
			// only means no adapter was available.
			if (uAccAdList == null) {
				return uConnectedAccesories;
			}
			for (SAAccessory uSAAccessoryAdapter : uAccAdList) {
				SAPeerAccessory uPeerAccessory = new SAPeerAccessory(uSAAccessoryAdapter);
				uConnectedAccesories.add(uPeerAccessory);
			}
		}
		return uConnectedAccesories;
	}


	/**
	 * Release.
	 */
	public void release() {
		Log.d(TAG, "release");
		// The adapter is released only if registration succeeded. The flag is cleared regardless,
		// so the next getDefaultInstance starts over.
		if (mOnlyInstance.mIsConnected) {
			SAGenericAdapter uAdapter = SAGenericAdapter.getDefaultInstance(mOnlyInstance.mContext);
			if (uAdapter != null) {
				uAdapter.release();
			}
		}
		mOnlyInstance.mIsConnected = false;
	}

	/*
	 * 0. Interface to define various callback types
	 */
	/**
	 * The listener interface for receiving accessoryEvent events. The class that
	 * is interested in processing a accessoryEvent event implements this
	 * interface, and the object created with that class is passed to
	 * getDefaultInstance. When the accessoryEvent event occurs, that object's
	 * appropriate method is invoked.
	 * 
	 */
	public static interface AccessoryEventListener {

		/**
		 * On error.
		 *
		 * @param accessory
		 *          the accessory
		 * @param errCode
		 *          the err code
		 */
		public void onError(SAPeerAccessory accessory, int errCode);

		/**
		 * On accessory connected.
		 *
		 * @param accessory
		 *          the accessory
		 */
		public void onAccessoryConnected(SAPeerAccessory accessory);

		/**
		 * On accessory disconnected.
		 *
		 * @param accessory
		 *          the accessory
		 * @param errCode
		 *          the err code
		 */
		public void onAccessoryDisconnected(SAPeerAccessory accessory, int errCode);
	}

	/*
	 * 1. Internal Class to receive Callback Events
	 */
	/**
	 * The Class ConntionEventReceiver.
	 */
	private static final class ConntionEventReceiver extends ResultReceiver {
		/**
		 * The listener that receives the accessory events.
		 */
		private AccessoryEventListener mEventCallback;

		/**
		 * Creates the receiver.
		 *
		 * @param handler
		 *          the handler to receive the results on, or null
		 * @param eventCallback
		 *          the event callback
		 */
		public ConntionEventReceiver(Handler handler,
				AccessoryEventListener eventCallback) {
			super(handler);
			this.mEventCallback = eventCallback;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.ResultReceiver#onReceiveResult(int, android.os.Bundle)
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Without the SDK's class loader, getParcelable may fail to unmarshal SAAccessory.
			resultData.setClassLoader(SAAccessory.class.getClassLoader());
			SAAccessory accessory = resultData.getParcelable(EXTRA_ACCESSORY);
			// A null listener set through updateCallback silently drops every event.
			if (mEventCallback != null) {
				switch (resultCode) {

					case DEVICE_ATTACHED:
						Log.d(TAG, " onReceiveResult: DEVICE_ATTACHED");
						mEventCallback.onAccessoryConnected(new SAPeerAccessory(accessory));
						break;

					case DEVICE_DETACHED:
						// Bundle.getInt yields 0 when the extra is absent.
						int errcode = resultData.getInt(EXTRA_ERROR_CODE);
						Log.d(TAG, " onReceiveResult: DEVICE_DETACHED and error code 0x"
								+ Integer.toHexString(errcode));
						mEventCallback.onAccessoryDisconnected(new SAPeerAccessory(
								accessory), errcode);
						break;

					default:
						// toHexString prints the unsigned form, so negative codes appear as eight
						// hex digits.
						Log.d(TAG, " onReceiveResult: onError and result code 0x"
								+ Integer.toHexString(resultCode));
						mEventCallback.onError(new SAPeerAccessory(accessory), resultCode);
						break;
				}
			}
		}

		/**
		 *  Internal Method to update the callback's reference
		 * @param newCallback The new Callback reference
		 */
		public void updateCallback(AccessoryEventListener newCallback) {
			// null clears the listener. A listener equal to the current one leaves the stored
			// reference unchanged.
			if (newCallback == null) {
				this.mEventCallback = null;
				return;
			}
			if (newCallback.equals(mEventCallback)) {
				return;
			}
			this.mEventCallback = newCallback;
		}
	}

	/**
	 * Validate transport details.
	 *
	 * @param accessoryAddress
	 *          the accessory address
	 * @param transportType
	 *          the transport type
	 */
	private void validateTransportDetails(final String accessoryAddress, final int transportType) {
		// A null or empty address is rejected for every transport type.
		if (accessoryAddress == null || accessoryAddress.length() == 0) {
			throw new IllegalArgumentException("Invalid transport address");
		}

		switch (transportType) {

			// Wi-Fi, BLE and USB addresses are only checked for being non-empty.
			case TRANSPORT_WIFI:
			case TRANSPORT_BLE:
			case TRANSPORT_USB:
				break;

			case TRANSPORT_BT:
				/**
				 * Checking if the address is a valid BT Address. Should be 6
				 * octets of hexadecimal number(Numbers and/or letters A-F).
				 *
				 */


				String MAC_ADRESS_PATTERN = "^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$";

				// The pattern requires six two-digit uppercase hex groups, with ':' or '-' after
				// each of the first five. Lowercase hex fails, and the separators may be mixed
				// within one address.
				Pattern pattern = Pattern.compile(MAC_ADRESS_PATTERN);
				Matcher matcher = pattern.matcher(accessoryAddress);
				if (!matcher.matches()) {
					throw new IllegalArgumentException("Invalid BT Address:" + accessoryAddress);
				}
				break;
			default:
				throw new IllegalArgumentException("Invalid transport type:" + transportType);
		}
	}

}
