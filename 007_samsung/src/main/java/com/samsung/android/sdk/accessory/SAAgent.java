/*
 * Runs an accessory agent as a Service on its own HandlerThread. Every request and start intent is
 * posted to that thread, where register() lazily reads the service description, connects to the
 * adapter and registers before the work is done. Each connection, requested here or indicated by a
 * peer, gets a socket made by reflection from the socket class. Completed sockets stay in mSockets
 * until they close, are lost with the framework, or are closed in onDestroy. onFrameworkDied
 * resets the registration so the next request registers again.
 */
package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceDescription;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of an application's accessory agent: a Service that registers the service its entry
 * in the accessory services file (see SAConfigUtil) describes, finds peer agents on the attached
 * accessories, requests service connections and answers incoming ones, and hands the application
 * one SASocket, of the class given to the constructor, per connection.
 * Framework calls wait for the framework connection, so they run on the agent's own thread;
 * the callbacks below are called on that thread too.
 */
public abstract class SAAgent extends Service {
	private static final String TAG = "SAAgent";

	public static final int PEER_AGENT_FOUND = 0;
	public static final int FINDPEER_DEVICE_NOT_CONNECTED = SAAdapter.FINDPEER_DEVICE_NOT_CONNECTED;
	public static final int FINDPEER_SERVICE_NOT_FOUND = SAAdapter.FINDPEER_SERVICE_NOT_FOUND;
	public static final int CONNECTION_SUCCESS = SAConstants.CONNECTION_SUCCESS;
	public static final int CONNECTION_FAILURE_NETWORK = SAConstants.CONNECTION_FAILURE_NETWORK;
	public static final int ERROR_FATAL = SAAdapter.ERROR_FATAL;

	/** Preferences where each registered key names the agent class, for the receivers. */
	static final String PREFERENCES = "AccessoryPreferences";

	private final String mName;
	private final Class<? extends SASocket> mSocketClass;
	private final List<SASocket> mSockets = new ArrayList<SASocket>();
	private HandlerThread mThread;
	private Handler mHandler;
	/**
	 * Volatile because it is set on the agent thread but read and cleared in onDestroy on the main
	 * thread.
	 */
	private volatile SAAdapter mAdapter;
	private SAServiceDescription mDescription;
	/**
	 * Non-null only after a successful registration: register() treats it as the
	 * already-registered flag, and onFrameworkDied clears it to force a new registration.
	 */
	private String mRegisteredKey;

	protected SAAgent(String name, Class<? extends SASocket> socketClass) {
		mName = name;
		mSocketClass = socketClass;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mThread = new HandlerThread(mName);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		try {
			new SA().initialize(this);
		} catch (SsdkUnsupportedException e) {
			Log.e(TAG, mName + ": " + e.getMessage());
			// When the SDK cannot be initialized, no registration is posted here; requests made
			// later still post to mHandler and try register() themselves.
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				register();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null && intent.getAction() != null) {
			mHandler.post(new Runnable() {
				public void run() {
					if (SAAdapter.ACTION_ACCESSORY_SERVICE_CONNECTION_IND.equals(intent.getAction())) {
						onConnectionIndication(intent);
					} else if (SAAdapter.ACTION_FRAMEWORK_DIED.equals(intent.getAction())) {
						onFrameworkDied();
					}
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Iterates over a copy so that a change to mSockets while a socket closes cannot break the
		// loop.
		for (SASocket uSocket : new ArrayList<SASocket>(mSockets)) {
			uSocket.close();
		}
		mSockets.clear();
		if (mAdapter != null) {
			SAAdapterAccessor.getDefault().releaseDefaultAdapter(mAdapter, this);
			mAdapter = null;
		}
		mThread.quitSafely();
		super.onDestroy();
	}

	/**
	 * Finds the peer agents that offer this agent's service profile in the other role, on every
	 * attached accessory. Each is reported through onFindPeerAgentResponse; when there is none,
	 * it is called once with a null peer and the reason.
	 */
	protected void findPeerAgents() {
		mHandler.post(new Runnable() {
			public void run() {
				// Registration happens on demand, so its failure is reported as one ERROR_FATAL
				// response with no peer.
				if (!register()) {
					onFindPeerAgentResponse(null, ERROR_FATAL);
					return;
				}
				List<SAAccessory> uAccessories = SAAdapterAccessor.getDefault()
						.getAttachedDeviceList(mAdapter, SAAdapter.TRANSPORT_ALL);
				if (uAccessories == null || uAccessories.isEmpty()) {
					onFindPeerAgentResponse(null, FINDPEER_DEVICE_NOT_CONNECTED);
					return;
				}
				// Each attached accessory is queried separately, so responses may arrive once per
				// accessory, and one with no peers gives a null peer with its status.
				for (SAAccessory uAccessory : uAccessories) {
					SAAdapterAccessor.getDefault().getListOfPeerAgents(mAdapter, mDescription,
							SAAccessoryAccessor.getDefault().getAccessoryId(uAccessory),
							new SAAdapter.PeerRequestCallback() {
						public void onPeersFound(int status, List<SAPeerAgent> peerAgentList) {
							if (peerAgentList.isEmpty()) {
								onFindPeerAgentResponse(null, status);
							}
							for (SAPeerAgent uPeer : peerAgentList) {
								onFindPeerAgentResponse(uPeer, status);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Asks the peer agent for a service connection. The outcome comes to
	 * onServiceConnectionResponse.
	 */
	protected void requestServiceConnection(final SAPeerAgent peerAgent) {
		mHandler.post(new Runnable() {
			public void run() {
				// newSocket is tried only after register() succeeds. Either failure, or a failed
				// setupInitiator, is reported at once; a started connection reports later through
				// onConnectionRequestCompleted.
				SASocket uSocket = register() ? newSocket() : null;
				if (uSocket == null || !uSocket.setupInitiator(SAAgent.this, mRegisteredKey,
						peerAgent, mDescription, mAdapter)) {
					onServiceConnectionResponse(null, CONNECTION_FAILURE_NETWORK);
				}
			}
		});
	}

	/**
	 * Called when a peer agent asks for a service connection; accepts it unless overridden.
	 */
	protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
		acceptServiceConnectionRequest(peerAgent);
	}

	/**
	 * Does not call register(): when reached through onConnectionIndication, registration has
	 * already succeeded, so mRegisteredKey and mDescription are set. An accepted connection
	 * completes here, not through the socket.
	 */
	protected void acceptServiceConnectionRequest(final SAPeerAgent peerAgent) {
		mHandler.post(new Runnable() {
			public void run() {
				SASocket uSocket = newSocket();
				if (uSocket != null && uSocket.setupAcceptor(SAAgent.this, peerAgent, mRegisteredKey,
						peerAgent.getPeerId(), true, mDescription, mAdapter)) {
					onConnectionRequestCompleted(true, uSocket);
				} else {
					onServiceConnectionResponse(null, CONNECTION_FAILURE_NETWORK);
				}
			}
		});
	}

	/**
	 * A rejection also goes through setupAcceptor, with false; its result is ignored, and the
	 * application gets no callback.
	 */
	protected void rejectServiceConnectionRequest(final SAPeerAgent peerAgent) {
		mHandler.post(new Runnable() {
			public void run() {
				SASocket uSocket = newSocket();
				if (uSocket != null) {
					uSocket.setupAcceptor(SAAgent.this, peerAgent, mRegisteredKey,
							peerAgent.getPeerId(), false, mDescription, mAdapter);
				}
			}
		});
	}

	/**
	 * Asks the framework for the certificates of the peer agent's application; they come to
	 * onAuthenticationResponse for the application to check.
	 */
	protected void authenticatePeerAgent(final SAPeerAgent peerAgent) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!register()) {
					onAuthenticationResponse(peerAgent, null, ERROR_FATAL);
					return;
				}
				// The service profile id of the registered description goes with the request;
				// status and certificates are passed on unchanged.
				SAAdapterAccessor.getDefault().requestPeerAuthentication(mAdapter, peerAgent,
						mRegisteredKey, SAServiceDescriptionAccessor.getDefault().getServiceProfileId(mDescription),
						new SAAdapter.PeerAuthenticationCallback() {
					public void onPeerAuthenticationComplete(SAPeerAgent peer, Signature[] certificates, int status) {
						onAuthenticationResponse(peer, certificates, status);
					}
				});
			}
		});
	}

	protected void onAuthenticationResponse(SAPeerAgent peerAgent, Signature[] certificates, int result) {
	}

	protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

	protected abstract void onServiceConnectionResponse(SASocket socket, int result);

	/**
	 * Called by SASocket when a requested connection is made or has failed, and here when an
	 * accepted one is made. Data is let through only once the application has the socket.
	 */
	void onConnectionRequestCompleted(boolean success, SASocket socket) {
		if (!success) {
			onServiceConnectionResponse(null, CONNECTION_FAILURE_NETWORK);
			return;
		}
		// Added to mSockets before the application sees it, so onDestroy and onFrameworkDied also
		// cover a socket the callback already holds.
		synchronized (mSockets) {
			mSockets.add(socket);
		}
		onServiceConnectionResponse(socket, CONNECTION_SUCCESS);
		socket.setReadyToReceive();
	}

	/**
	 * Called by SASocket when its connection is gone.
	 */
	void clearClosedSocket(SASocket socket) {
		synchronized (mSockets) {
			// remove returns false for a socket never added or already removed, so a repeated call
			// for the same socket logs nothing.
			if (mSockets.remove(socket)) {
				Log.i(TAG, mName + ": connection with peer " + socket.getRemotePeerId() + " closed");
			}
		}
	}

	/**
	 * Connects to the framework and registers this agent's service, once; on the agent thread.
	 */
	private boolean register() {
		// Returns early once registered; every failure below leaves mRegisteredKey null, so the
		// next request retries the whole sequence.
		if (mRegisteredKey != null) {
			return true;
		}
		// Looks up by the runtime class name, which is the concrete subclass, so the file's
		// serviceImpl must name that subclass and not SAAgent.
		mDescription = SAConfigUtil.getDefultInstance(this).getServiceDescription(getClass().getName());
		if (mDescription == null) {
			Log.e(TAG, mName + ": " + getClass().getName() + " is not listed in " + SAConfigUtil.SERVICES_FILE);
			return false;
		}
		try {
			mAdapter = SAAdapterAccessor.getDefault().getDefaultAdapter(this);
		} catch (SAException e) {
			Log.e(TAG, mName + ": " + e.getMessage());
			return false;
		}
		String uKey = SAAdapterAccessor.getDefault().register(mAdapter, mDescription);
		if (uKey == null || uKey.isEmpty()) {
			Log.e(TAG, mName + ": registration failed, error "
					+ SAAdapterAccessor.getDefault().getLastErrorCode(mAdapter));
			return false;
		}
		// commit writes synchronously, so the mapping is stored before the key is kept and before
		// any later request relies on it.
		getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(uKey, getClass().getName()).commit();
		mRegisteredKey = uKey;
		return true;
	}

	private void onConnectionIndication(Intent intent) {
		if (!register()) {
			return;
		}
		String uPeerKey = intent.getStringExtra(SAAdapter.EXTRA_SERVICE_PEER_KEY);
		SAAccessory uAccessory = intent.getParcelableExtra(SAAccessory.EXTRA_DEVICE);
		SAServiceDescriptionAccessor uDesc = SAServiceDescriptionAccessor.getDefault();
		// The indicated peer key is matched against each supported service's provider id; the
		// first match becomes the requesting SAPeerAgent, and no match is only logged.
		for (SAServiceDescription uPeerService : SAAccessoryAccessor.getDefault().getServicesSupported(uAccessory)) {
			if (uPeerService != null && uPeerKey != null && uPeerKey.equals(uDesc.getProviderId(uPeerService))) {
				onServiceConnectionRequested(new SAPeerAgent(uPeerKey, uAccessory,
						uDesc.getContainerId(uPeerService), uDesc.getFriendlyName(uPeerService),
						uDesc.getAspVersion(uPeerService)));
				return;
			}
		}
		Log.e(TAG, mName + ": connection request from unknown peer " + uPeerKey);
	}

	private void onFrameworkDied() {
		List<SASocket> uSockets;
		// Takes a snapshot and clears the list under the lock, then notifies outside it, so socket
		// callbacks never run while mSockets is locked.
		synchronized (mSockets) {
			uSockets = new ArrayList<SASocket>(mSockets);
			mSockets.clear();
		}
		for (SASocket uSocket : uSockets) {
			uSocket.cleanup();
			uSocket.onServiceConnectionLost(SASocket.CONNECTION_LOST_UNKNOWN_REASON);
		}
		// Dropping adapter and key makes the next request connect and register again.
		mAdapter = null;
		mRegisteredKey = null;
	}

	/**
	 * A socket class may be a top-level or static class with a no-argument constructor, or an
	 * inner class of the agent.
	 */
	private SASocket newSocket() {
		try {
			// Declared constructors come in no fixed order, and the first with no parameters, or
			// with one parameter that accepts this agent, is used. For example, an inner socket
			// class of the agent takes the agent and matches the second test.
			for (Constructor<?> uConstructor : mSocketClass.getDeclaredConstructors()) {
				Class<?>[] uParams = uConstructor.getParameterTypes();
				uConstructor.setAccessible(true);
				if (uParams.length == 0) {
					return (SASocket) uConstructor.newInstance();
				}
				if (uParams.length == 1 && uParams[0].isInstance(this)) {
					return (SASocket) uConstructor.newInstance(this);
				}
			}
		} catch (Exception e) {
			// Reflection failures, including an exception thrown by the constructor, are logged
			// and give null, which every caller checks for.
			Log.e(TAG, mName + ": cannot make a " + mSocketClass.getName(), e);
		}
		return null;
	}
}
