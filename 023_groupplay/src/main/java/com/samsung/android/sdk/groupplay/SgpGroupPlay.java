package com.samsung.android.sdk.groupplay;

import android.content.Intent;
import android.util.Log;

/**
 * <p>The main class for cooperating with the Group Play.</p>
 *
 */
public class SgpGroupPlay {

	/**
	 * Constant for Group Play status.
	 * It means that the status is unknown.
	 */
	public static final int STATUS_UNKNOWN = 0;

	/**
	 * Constant for Group Play status.
	 * It means that any session does NOT exist.
	 */
	public static final int STATUS_NO_SESSION = 1;

	/**
	 * Constant for Group Play status.
	 * It means that a session exists and current player is a host.
	 */
	public static final int STATUS_HAS_SESSION_AS_HOST = 2;

	/**
	 * Constant for Group Play status.
	 * It means that a session exists and current player is a client.
	 */
	public static final int STATUS_HAS_SESSION_AS_CLIENT = 3;

	private final String TAG = SgpGroupPlay.class.getName();

	/**
	 * Set by start(). hasSession and getGroupPlayStatus require it, while runGroupPlay and
	 * setParticipantInfo check only Sgp initialization.
	 */
	private boolean bSgpGroupPlayInit = false;

	// Listener for checking connection status with Group Play core
	public interface SgpConnectionStatusListener {
		/**
		 * Called from the core's ServiceConnection callbacks, which Android delivers on the main
		 * thread.
		 */
		public void onConnected(SgpGroupPlay sgpGroupPlay);
		public void onDisconnected();
	}

	// Listener for checking connection status with Group Play core
	private final SgpConnectionStatusListener mConnectionStatusListener;

	/**
	 * This exception will be thrown when {@link SgpGroupPlay} cannot connect to core service.
	 * Core service may be stopped or dead.
	 *
	 */
	public class ServiceDisconnectedException extends RuntimeException {

		/**
		 * A non-static inner class with private constructors, so only SgpGroupPlay code creates
		 * it.
		 */
		private ServiceDisconnectedException() {
			super("Core was not ready. maybe null");
		}

		private ServiceDisconnectedException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * <p>This constructor calls {@link #SgpGroupPlay(SgpConnectionStatusListener)}
	 * with null parameter.</p>
	 */
	public SgpGroupPlay() {
		this(null);
	}

	/**
	 * <p>This constructor initializes instance of {@link SgpGroupPlay}.</p>
	 * <p>Also, it gets {@link SgpGroupPlay.SgpConnectionStatusListener} equipped from argument,
	 * and it automatically will notify via {@link SgpGroupPlay.SgpConnectionStatusListener}
	 * when {@link SgpGroupPlay} is connected or disconnected from core service.</p>
	 *
	 * @param listener A listener for checking core is ready to use {@link SgpGroupPlay}.
	 */
	public SgpGroupPlay(SgpConnectionStatusListener listener) {
		Log.d(TAG, "[SgpGroupPlay]");
		// May be null, in which case the notify methods do nothing.
		mConnectionStatusListener = listener;
	}

	/**
	 * <p>Makes SgpGroupPlay core to run and get ready for other operations.</p>
	 */
	public void start() {
		if(!Sgp.bSgpInit) {
			Log.e(TAG, "[start] Sgp is not initialized");
			throw new IllegalStateException("Sgp is not initialized");
		}

		// The core is a process-wide singleton. Only the SgpGroupPlay passed when it is first
		// created receives connection callbacks; later start() calls from other instances reuse
		// it, and their listeners are never notified.
		SgroupplayCore.getInstance(Sgp.mContext, this);

		// Binding is asynchronous, so this flag does not mean the service is connected. Calls made
		// before onConnected can fail.
		bSgpGroupPlayInit = true;
	}

	/**
	 * <p>Checks whether current device has a session or not.</p>
	 *
	 * @return <code>true</code> if it has a session
	 * <code>false</code> otherwise
	 * @throws IllegalStateException If SgpGroupPlay initialization is not completed.
	 * @throws ServiceDisconnectedException if internal error is occurred while executing this method.
	 */
	public boolean hasSession() throws IllegalStateException, ServiceDisconnectedException {
		Log.d(TAG, "[hasSession]");

		if (!bSgpGroupPlayInit) {
			Log.e(TAG, "[hasSession] SgpGroupPlay is not initialized.");
			throw new IllegalStateException("initialization is not completed..");
		}

		// Guards only against the singleton being absent. A singleton still waiting for its binder
		// passes this check.
		if (SgroupplayCore.getInstance(Sgp.mContext) == null) {
			Log.e(TAG, "[hasSession] Group Play service is not connected.");
			throw new ServiceDisconnectedException();
		}

		boolean bHasSession = false;
		try {
			bHasSession = SgroupplayCore.getInstance(Sgp.mContext).hasSession();
		} catch (RuntimeException e) {
			Log.e(TAG, "[hasSession] Group Play's session information is unknown.");
			throw new ServiceDisconnectedException(e.getMessage());
		}

		return bHasSession;
	}

	/**
	 * <p>Returns the Group Play status.</p>
	 *
	 * @return The Group Play status.<br/>
	 * STATUS_NO_SESSION: The status which does not have a session.<br/>
	 * STATUS_HAS_SESSION_AS_HOST: The status which has a session and current player is a host.<br/>
	 * STATUS_HAS_SESSION_AS_CLIENT: The status which has a session and current player is a client.<br/>
	 * STATUS_UNKNOWN: It has session but it is unknown whether a host or a client<br/>
	 * @throws IllegalStateException If SgpGroupPlay initialization is not completed.
	 * @throws ServiceDisconnectedException if internal error is occurred while executing this method.
	 */
	public int getGroupPlayStatus() throws IllegalStateException, ServiceDisconnectedException {
		Log.d(TAG, "[getGroupPlayStatus]");

		if (!bSgpGroupPlayInit) {
			Log.e(TAG, "[getGroupPlayStatus] SgpGroupPlay is not initialized.");
			throw new IllegalStateException("initialization is not completed..");
		}

		if (SgroupplayCore.getInstance(Sgp.mContext) == null) {
			Log.e(TAG, "[getGroupPlayStatus] Group Play service is not connected.");
			throw new ServiceDisconnectedException();
		}

		// Does not throw when the binder is not yet connected or the remote call fails; it returns
		// STATUS_UNKNOWN instead.
		return SgroupplayCore.getInstance(Sgp.mContext).getGroupPlayStatus();
	}

	/**
	 * <p>Runs the Group Play.</p>
	 *
	 * @return If Group Play runs successfully return true, else return false
	 * @throws IllegalStateException If SgpGroupPlay initialization is not completed.
	 */
	public boolean runGroupPlay() throws IllegalStateException {
		Log.d(TAG, "[runGroupPlay]");

		if(!Sgp.bSgpInit) {
			Log.e(TAG, "[runGroupPlay] Sgp is not initialized.");
			throw new IllegalStateException("Sgp initialization is not completed..");
		}

		try {
			Intent intent = new Intent(SgroupplayCore.INTENT_GP_FOR_EXTERNAL);
			// The package name goes into the next-action extra. The helper also sets
			// FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-Activity context
			// requires.
			SgroupplayCore.addExtraIntent(intent, SgroupplayCore.TYPE_DEFAULT, Sgp.mContext.getPackageName());
			Sgp.mContext.startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "[runGroupPlay] " + e.getMessage());
			return false;
		}
	}

	/**
	 * <p>Sets the information of whether a participant is joined or left.</p>
	 *
	 * @param bJoined A boolean that determines whether a participant is joined or left. If a pariticipant is joined, set true.
	 * @return Returns true if process is succeeded, otherwise it returns false.
	 * @throws IllegalStateException If SgpGroupPlay initialization is not completed.
	 */
	public boolean setParticipantInfo(boolean bJoined) throws IllegalStateException {
		Log.d(TAG, "[setParticipantInfo]");

		if(!Sgp.bSgpInit) {
			Log.e(TAG, "[setParticipantInfo] Sgp is not initialized.");
			throw new IllegalStateException("Sgp initialization is not completed..");
		}

		try {
			String action = bJoined ? SgroupplayCore.GAME_ACTION_GAMER_JOINED : SgroupplayCore.GAME_ACTION_GAMER_LEFT;
			Intent intent = new Intent(action);
			// Restricted to the Group Play package so no other app receives it. Unlike the core's
			// version, this sends without checking that Group Play is running or has a session,
			// and true only means the broadcast was sent.
			intent.setPackage(SgroupplayCore.GP_PACKAGE_NAME);
			intent.putExtra(SgroupplayCore.GAME_ACTION_EXTRA_GAME_NAME, Sgp.mContext.getApplicationInfo().packageName);
			Sgp.mContext.sendBroadcast(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "[setParticipantInfo] error : " + e.getMessage());
			return false;
		}
	}

	/**
	 * <p>Notifies the Group Play core connects with {@link SgpGroupPlay}.</p>
	 * <p>This method must be called internally.</p>
	 *
	 */
	void onServiceConnected() {
		Log.d(TAG, "[onServiceConnected]");
		if (mConnectionStatusListener != null)
			mConnectionStatusListener.onConnected(this);
		}

	/**
	 * <p>Notifies the Group Play core disconnects from {@link SgpGroupPlay}.</p>
	 * <p>This method must be called internally.</p>
	 *
	 */
	void onServiceDisconnected() {
		Log.d(TAG, "[onServiceDisconnected]");
		if (mConnectionStatusListener != null)
			mConnectionStatusListener.onDisconnected();
		}
}
