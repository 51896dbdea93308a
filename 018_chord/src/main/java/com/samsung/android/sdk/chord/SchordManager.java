/*
 * Manages the life of one discovery node. It checks preconditions, configures a ChordAgent core
 * and starts it on one network interface. It then turns the core's asynchronous events, which
 * arrive as Messages on a Handler, into state changes, StatusListener and NetworkListener
 * callbacks and per-channel relays. A single int state machine (mState) ties the calls together:
 * start is accepted only from the initial or stopped state, while stop and close may come while a
 * start or stop is still pending and are then finished when the matching started or stopped event
 * is handled. ConnectivityUtils reports interface changes through a callback that posts to the
 * same Handler, so network, core and channel events are handled in order on that Handler's looper.
 */
package com.samsung.android.sdk.chord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.chord.emulator.NetworkStateListener;
import com.samsung.android.sdk.chord.message.ChannelPayload;
import com.samsung.android.sdk.chord.message.NodeEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchordManager {
	public static final int INTERFACE_TYPE_WIFI = 0;
	
	public static final int INTERFACE_TYPE_WIFI_P2P = 1;
	
	public static final int INTERFACE_TYPE_WIFI_AP = 2;
	
	public static final String SECURE_PREFIX = "#";
	
	/**
	 * Lifecycle states held in mState. The REQ_ states mark a start, stop or release that was
	 * requested but whose core event dispatchMessage has not yet handled. DISCONNECTED marks a
	 * core that stopped by itself while started; its joined channels are kept for rejoining.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_REQ_START = 1;
	private static final int STATE_STARTED = 2;
	private static final int STATE_REQ_STOP = 3;
	private static final int STATE_STOPPED = 4;
	private static final int STATE_REQ_RELEASE = 5;
	private static final int STATE_DISCONNECTED = 6;
	
	/**
	 * Message what codes handled by dispatchMessage; EVENT_NETWORK_STATE and
	 * EVENT_NETWORK_IP_RENEW are posted by the connectivity callback in this class.
	 */
	private static final int EVENT_CHORD_STARTED = 3000;
	private static final int EVENT_CHORD_STOPPED = 3001;
	private static final int EVENT_CHORD_UNEXPECTED_STOP = 3002;
	private static final int EVENT_CHORD_START_FAIL = 3004;
	private static final int EVENT_NOTIFY_CH = 3100;
	private static final int EVENT_CHORD_NODE_JOINED = 3101;
	private static final int EVENT_CHORD_NODE_LEFT = 3102;
	private static final int EVENT_NETWORK_STATE = 3400;
	private static final int EVENT_NETWORK_IP_RENEW = 3401;
	
	/**
	 * Default liveness timeout in milliseconds handed to the core; setNodeKeepAliveTimeout falls
	 * back to it for values of zero or below.
	 */
	private static final long DEFAULT_NODE_KEEPALIVE_TIMEOUT = 34000L;
	private static final int MAX_SEND_MULTI_FILE_COUNT_DEFAULT = 1;
	
	private ChordAgent mChordAgent = null;
	private Context mContext = null;
	/**
	 * Static, so a Handler left by an earlier instance survives. initialize clears that Handler's
	 * pending EVENT_CHORD_STOPPED messages and nulls it; a new one is made by setLooper or,
	 * failing that, by startInternal on the main looper.
	 */
	private static Handler mHandler = null;
	private String mTempDir = null;
	private StatusListener mStatusListener = null;
	private int mState = STATE_INIT;
	private ConnectivityUtils mNetworkMonitor = null;
	/**
	 * Holds -1 while no interface is in use; startInternal sets it and stop resets it, and the
	 * connectivity callback forwards only reports for this type to the core.
	 */
	private int mInterfaceType = -1;
	private String mNodeName = null;
	private String mNodeIP = null;
	/**
	 * Joined channels, looked up by name through getJoinedChannel; joinChannelInternal reuses or
	 * replaces an existing entry of the same name rather than adding a second one.
	 */
	private ArrayList<SchordChannel> mJoinedChannelList = new ArrayList<SchordChannel>();
	/**
	 * Node names seen joining the public channel, kept without duplicates and handed to that
	 * channel when it is joined.
	 */
	private ArrayList<String> mPeers = new ArrayList<String>();
	private NetworkListener mNetworkListener = null;
	/**
	 * Last reported status per interface type, indexed 0 to 2 (Wi-Fi, Wi-Fi P2P, Wi-Fi AP): 0
	 * means connected or available, 1 means not. EVENT_NETWORK_STATE compares against it so the
	 * NetworkListener hears only changes.
	 */
	private Integer[] mNetTypeStatus = new Integer[3];
	private long mNodeKeepAliveTimeout = DEFAULT_NODE_KEEPALIVE_TIMEOUT;
	/**
	 * Set when an IP renewal has forced the core into a disconnected state; the next unsolicited
	 * stopped event reports the link as connected again and clears the flag.
	 */
	private boolean mIpReconfPending = false;
	/**
	 * Set when the interface comes back while DISCONNECTED, so a stop() during reconnection waits
	 * for the started event instead of releasing the core at once.
	 */
	private boolean mIpReconfChannelRejoinPending = false;
	private boolean mUseSecureMode = false;
	private boolean mUseSmartDiscovery = true;
	private int mSendMultiFilesLimitCount = MAX_SEND_MULTI_FILE_COUNT_DEFAULT;
	private String mVersionString = null;
	private NetworkStateListener mEmulatorTranslator=null;
	/**
	 * Static guard for the one-instance rule: initialize refuses to run unless it is 0, and close
	 * resets it.
	 */
	private static int mInstanceCount = 0;
	

	/**
	 * Receives interface events from ConnectivityUtils. It is registered while a network listener
	 * is set or a start is under way, and stop removes it when no network listener is set.
	 */
	private ConnectivityUtils.ConnectivityCallback mConnectivityListener = new ConnectivityUtils.ConnectivityCallback() {
		
		@Override
		public void onInterfaceStateChanged(int type, int status) {
			// Every interface's change is posted, so a NetworkListener hears about all types and
			// not just the one in use; the handling happens later on the Handler's looper.
			if(null != mNetworkListener && null != mHandler) {
				Message msg = mHandler.obtainMessage(EVENT_NETWORK_STATE, type, status);
				mHandler.sendMessage(msg);
			}
			
			if(mInterfaceType != type) return;
			
			Log.d("chord_api", "SchordManager : onChangedConnectivity : interface[" + mNetworkMonitor.getInterfaceName(type) + "] status[" + status + "]");
			// Status 0 while DISCONNECTED means the link is back; recording it makes a stop()
			// called now defer to the started event.
			if(STATE_DISCONNECTED == mState && 0 == status) {
				mIpReconfChannelRejoinPending = true;
			}
			mChordAgent.setConnectivityState(status);
		}

		@Override
		public void onScreenOn() {
			Log.d("chord_api", "SchordManager : onScreenOn");
			resetSmartDiscoveryPeriod();
		}
		
		public void onLinkConfigurationChanged() {
			Log.d("chord_api", "SchordManager : onUpdateWifiLinkProperties : interface[" + mNetworkMonitor.getInterfaceName(mInterfaceType) + "] status[" + mState + "]");
			if(mInterfaceType != INTERFACE_TYPE_WIFI) return;
			
			if(mState != STATE_STARTED) return;
				
			String newIp = mNetworkMonitor.getIp4Address(INTERFACE_TYPE_WIFI);
			Log.d("chord_api", "SchordManager : onUpdateWifiLinkProperties : old[" + mNodeIP + "] => new[" + newIp + "]");
			
			if ( !mNodeIP.equals(newIp) ) {
				Message msg = mHandler.obtainMessage(EVENT_NETWORK_IP_RENEW);
				mHandler.sendMessage(msg);
			}
		}		
	};
	
	/**
	 * Told about connect and disconnect transitions of every interface type, with repeats removed
	 * by comparing against mNetTypeStatus.
	 */
	public interface NetworkListener {
		
		public void onDisconnected(int networkType);
		
		public void onConnected(int networkType);
	}
	
	/**
	 * onStarted gets STARTED_BY_USER after a start call and STARTED_BY_RECONNECTION after a core
	 * restart from DISCONNECTED; onStopped gets one of the four reasons below.
	 */
	public interface StatusListener {
		public static final int STARTED_BY_USER = 0;
		public static final int STARTED_BY_RECONNECTION = 1;

		public static final int ERROR_START_FAIL = 1000;
		public static final int ERROR_UNEXPECTED_STOP = 1001;
		public static final int STOPPED_BY_USER = 1002;
		public static final int NETWORK_DISCONNECTED = 1003;

		public void onStarted(String nodeName, int status);

		public void onStopped(int reason);
	}

	public SchordManager(Context context) {
		Log.d("chord_api", "SchordManager : SchordManager");
		initialize(context);
	}
	
	/**
	 * setLooper must follow initialize, because initialize nulls the static Handler.
	 * setNetworkListener must follow setLooper, because it throws without a Handler.
	 */
	public SchordManager(Context context, Looper looper, NetworkListener listener) {
		initialize(context);
		setLooper(looper);
		setNetworkListener(listener);
	}
	
	/**
	 * Resets the instance guard and then stops. If stop left a request pending, the state becomes
	 * REQ_RELEASE and the agent is kept; the coming started or stopped event then calls close
	 * again to finish the release.
	 */
	public void close() {
		Log.d("chord_api", "SchordManager : close");
		
		mInstanceCount = 0;
		mContext = null;
		mTempDir = null;
		mUseSecureMode = false;
		
		stop();
		
		if (null != mNetworkMonitor)
			mNetworkMonitor.setCallback(null);
		mNetworkMonitor = null;
		
		if (STATE_REQ_STOP == mState) {
			mState = STATE_REQ_RELEASE;
		}
		
		if (STATE_REQ_RELEASE == mState) return;
		
		// Reached only when no core request is pending, so dropping the agent here loses no event
		// handling.
		mChordAgent = null;
		mState = STATE_INIT;

		Log.d("chord_api", "***********************************************");
		Log.d("chord_api", "* Bye Samsung Chord " + mVersionString);
		Log.d("chord_api", "***********************************************");
	}
	
	/**
	 * Returns an empty list before initialization or after close; otherwise it lists the usable
	 * types in the order AP, Wi-Fi, P2P.
	 */
	public List<Integer> getAvailableInterfaceTypes() {
		ArrayList<Integer> ifaces = new ArrayList<Integer>();
		if (null == mNetworkMonitor) {
			Log.w("chord_api", "SchordManager : getAvailableInterfaceTypes : Invalid condition. Call this after initialize");
			return ifaces;
		}
		if (mNetworkMonitor.isInterfaceAvailable(INTERFACE_TYPE_WIFI_AP))
			ifaces.add(INTERFACE_TYPE_WIFI_AP);
		if (mNetworkMonitor.isInterfaceAvailable(INTERFACE_TYPE_WIFI))
			ifaces.add(INTERFACE_TYPE_WIFI);
		if (mNetworkMonitor.isInterfaceAvailable(INTERFACE_TYPE_WIFI_P2P))
			ifaces.add(INTERFACE_TYPE_WIFI_P2P);

		return ifaces;
	}
	
	/**
	 * The path is stored even when null or empty, which startInternal only warns about. A missing
	 * directory is created with its parents, and a failure to create it is logged, not thrown.
	 */
	public void setTempDirectory(String dirName) {
		mTempDir = dirName;
		if (null == mTempDir || mTempDir.isEmpty()) {
			Log.w("chord_api", "SchordManager : setTempDirectory : ERROR_INVALID_PARAM");
			return;
		}
		
		File dir = new File(mTempDir);
		if(!dir.exists()) {
			if(!dir.mkdirs()) {
				Log.e("chord_api", "SchordManager : setTempDirectory : fail to create dir");
			}
		}
	}
	
	/**
	 * A null looper is logged and leaves any existing Handler in place. The new Handler is shared
	 * statically and routes every message to this instance's dispatchMessage.
	 */
	public void setLooper(Looper looper) {
		if (null == looper) {
			Log.w("chord_api", "SchordManager : setLooper : ERROR_INVALID_PARAM");
		}
		else {
			mHandler = new Handler(looper) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					SchordManager.this.dispatchMessage(msg);
				}
			};
		}
	}
	
	/**
	 * Seeds mNetTypeStatus from current availability so the first callback reports only a real
	 * change. For example, Wi-Fi available gives 0, so a later status 0 report for Wi-Fi is
	 * dropped.
	 */
	public void setNetworkListener(NetworkListener listener) {
		if (null == mHandler) {
			mNetworkListener=null;
			throw new IllegalArgumentException("Invalid Handler. It must be set.");
		}
		
		for (int i=0; i<3; i++) {
			if (mNetworkMonitor.isInterfaceAvailable(i)) 
				mNetTypeStatus[i]=0;
			else 
				mNetTypeStatus[i]=1;
		}
		mNetworkListener = listener;
		if (null != mNetworkListener) 
			mNetworkMonitor.setCallback(mConnectivityListener);
		else {
			if (STATE_INIT == mState) 
				mNetworkMonitor.setCallback(null);
		}
	}
	
	/**
	 * Plain start never requests a secure core by itself; startInternal still passes the
	 * setSecureModeEnabled flag to the agent.
	 */
	public void start(int interfaceType, StatusListener listener) throws InvalidInterfaceException {
		startInternal(interfaceType, false, listener);
	}
	
	/**
	 * Clears the local view first (interface, address, channels, peers, name) and then moves the
	 * state. A pending start or reconnection becomes REQ_STOP and is stopped when its started
	 * event arrives. A started core is asked to stop and is released on its stopped event. A
	 * stopped or disconnected core is released at once. In INIT, REQ_STOP or REQ_RELEASE only the
	 * local clearing happens.
	 */
	public void stop() {
		Log.d("chord_api", "SchordManager : stop");
		
		if (null != mNetworkMonitor) {
			// On an emulator build, the helper thread that startInternal started is closed and
			// interrupted.
			if(mNetworkMonitor.isGenericBuild()){
				Log.d("chord_api", "Stop  Emulator_translator while running in AVD");
				if(mEmulatorTranslator != null) {
					Log.d("chord_api", "UDPUnicastReceiver is closed ");
					mEmulatorTranslator.close();
					mEmulatorTranslator.interrupt();
					mEmulatorTranslator = null;
				}
			}
			if (null == mNetworkListener)
				mNetworkMonitor.setCallback(null);
		}
			
		mInterfaceType = -1;
		mIpReconfPending = false;
		mNodeIP = null;
		
		if (!mJoinedChannelList.isEmpty()) {
			for (SchordChannel channel : mJoinedChannelList) {
				// 2: channel left
				((ChordChannelImpl)channel).setState(2);
			}
		}
		mJoinedChannelList.clear();
		mPeers.clear();
		mNodeName = null;
		
		if ((STATE_REQ_START == mState) || mIpReconfChannelRejoinPending) {
			mState = STATE_REQ_STOP;
			Log.w("chord_api", "SchordManager : stop : STATE_REQ_STOP");
		}
		else if (STATE_STARTED == mState) {
			mState = STATE_REQ_STOP;
			mChordAgent.ChordStop();
		}
		else if (STATE_STOPPED == mState || STATE_DISCONNECTED == mState) {
			mChordAgent.setHandler(null);
			mChordAgent.ChordRelease();
			mStatusListener = null;
			mState = STATE_STOPPED;
		}
		return;
	}

	/**
	 * A name starting with SECURE_PREFIX, e.g. "#room", is joined as a secure channel and needs
	 * secure mode to be enabled first.
	 */
	public SchordChannel joinChannel(String channelName, SchordChannel.StatusListener listener) {
		boolean useSecure = channelName.startsWith(SECURE_PREFIX);
		return joinChannelInternal(channelName, useSecure ,listener);
	}
	
	/**
	 * Outside STARTED or DISCONNECTED the call is only logged. The channel leaves the local list
	 * before the core call, so a failing core call throws while the channel is already marked
	 * left.
	 */
	public void leaveChannel(String channelName) {
		if ((STATE_STARTED != mState) && (STATE_DISCONNECTED != mState)) {
			Log.e("chord_api", "SchordManager : leaveChannel : ERROR_INVALID_STATE - " + mState);
			return;
		}
		
		if (null == channelName || channelName.isEmpty()) {
			throw new IllegalArgumentException("Invalid channelName!");
		}
		
		SchordChannel ch = getJoinedChannel(channelName);
		if (null == ch) {
			Log.w("chord_api", "SchordManager : leaveChannel : ERROR_INVALID_PARAM - Have not joined @" + channelName);
			return;
		}
		
		// 2: channel left
		((ChordChannelImpl)ch).setState(2);
		mJoinedChannelList.remove(ch);

		// the public channel is never left at the core
		if (channelName.equals("Chord")) return;

		int ret = mChordAgent.leaveChannelEx(channelName);
		if ( 0 != ret)
			throw new RuntimeException("Fail to leave " + channelName + " - " + ret);
	}
	
	/**
	 * Linear search by exact name; returns null when the channel is not joined.
	 */
	public synchronized SchordChannel getJoinedChannel(String channelName) {
		if (mJoinedChannelList.isEmpty()) return null;
		
		for (SchordChannel ch : mJoinedChannelList) {
			if (ch.getName().equals(channelName)) return ch;
		}
		
		return null;
	}
	
	/**
	 * Returns a read-only snapshot, so channels joined or left afterwards do not show in it.
	 */
	public synchronized List<SchordChannel> getJoinedChannelList() {
		return Collections.unmodifiableList((ArrayList<SchordChannel>) mJoinedChannelList.clone());
	}
	
	public String getName() {
		return mNodeName;
	}
	
	public String getIp() {
		return mNodeIP;
	}
	
	/**
	 * Zero or a negative value restores the 34000 ms default. Outside a pending or running start
	 * the value is only stored, and the next start applies it.
	 */
	public void setNodeKeepAliveTimeout(int milliseconds) {
		if (milliseconds > 0)
			mNodeKeepAliveTimeout = milliseconds;
		else
			mNodeKeepAliveTimeout = DEFAULT_NODE_KEEPALIVE_TIMEOUT;
		
		if ((STATE_REQ_START == mState) || (STATE_STARTED == mState))
			mChordAgent.setLivenessTimeout(mNodeKeepAliveTimeout);
	}
	
	/**
	 * Stored without checks; applied to a running core now, otherwise at the next start.
	 */
	public void setSendMultiFilesLimitCount(int count) {
		mSendMultiFilesLimitCount = count;

		if ((STATE_REQ_START == mState) || (STATE_STARTED == mState)) {
			if ( !mChordAgent.setSendFileLimit(mSendMultiFilesLimitCount) ) {
				Log.e("chord_api", "SchordManager : fail to setSendFileLimit");
			}
		}
	}
	
	/**
	 * Read at the next start and by joinChannelInternal to allow secure names; it does not change
	 * a running core.
	 */
	public void setSecureModeEnabled(boolean enable) {
		mUseSecureMode = enable;
	}
	
	/**
	 * Applied to the core at once while a start is pending or running; otherwise used by the next
	 * start.
	 */
	public void setSmartDiscoveryEnabled(boolean enable) {
		mUseSmartDiscovery = enable;
		
		if ((STATE_REQ_START == mState) || (STATE_STARTED == mState)) {
			mChordAgent.setSmartDiscovery(enable);
		}
	}
		
	public boolean isSmartDiscoveryEnabled() {
		return mUseSmartDiscovery;
	}

	/**
	 * Has no effect unless a start is pending or running; the connectivity callback also calls it
	 * when the screen turns on.
	 */
	public void resetSmartDiscoveryPeriod() {
		if ((STATE_REQ_START == mState) || (STATE_STARTED == mState)) {
			mChordAgent.resetSmartDiscoveryPeriod();
		}
	}
	
	
	
	/**
	 * Enforces one live instance and a prior Schord initialization before creating the agent and
	 * network monitor.
	 */
	private void initialize(Context context) throws IllegalStateException, IllegalArgumentException {	
		if (0 != mInstanceCount) {
			throw new IllegalStateException("Not allow multiple instance");
		}
		
		if (null == context) {
			throw new IllegalArgumentException("Invalid context!");
		}
	    if (false == Schord.isInitialized()) {
	        throw new IllegalStateException("you should initialize Schord before getting instance!");
	    }		
		
		mContext = context;
		mVersionString = Schord.getVersionString();
		mChordAgent = new ChordAgent();
		mNetworkMonitor = new ConnectivityUtils(mContext);
		
		mInstanceCount = 1;
		mState = STATE_INIT;
		
		// Stopped events queued by an earlier instance would otherwise reach this one through the
		// shared static Handler.
		if (null != mHandler) {
			if (mHandler.hasMessages(EVENT_CHORD_STOPPED)) {
				Log.d("chord_api", "SchordManager : remove stopped");
				mHandler.removeMessages(EVENT_CHORD_STOPPED);
			}
		}
		mHandler = null;

		Log.d("chord_api", "***********************************************");
		Log.d("chord_api", "* Hi Samsung Chord " + mVersionString);
		Log.d("chord_api", "***********************************************");
	}

	/**
	 * Checks run in the order state, interface, listener, secure mode. The core is then released,
	 * re-initialized, configured and started. Returning normally only means the start was
	 * requested; onStarted follows with the started event.
	 */
	private void startInternal(int type, boolean useSecure, StatusListener listener) throws IllegalArgumentException, IllegalStateException,  InvalidInterfaceException, RuntimeException {
		int ret = -1;
		
		if ((STATE_INIT != mState) && (STATE_STOPPED != mState)) {
			throw new IllegalStateException("Invalid state - " + getStateName(mState));
		}

		if (!mNetworkMonitor.isInterfaceAvailable(type)) {
			throw new InvalidInterfaceException("Invalid interface - " + getInterfaceName(type));
		}
		
		if (null == listener) {
			throw new IllegalArgumentException("Invalid listener. It must be set.");
		}

		if ((null == mTempDir) || mTempDir.isEmpty())
			Log.w("chord_api", "SchordManager : start : Please call setTempDirectory before start!");
		
		if (!mUseSecureMode && useSecure) {
			throw new IllegalArgumentException("You must call setUseSecureMode before this.");
		}
		
		Log.d("chord_api", "SchordManager : start : " + mChordAgent.getChordAgentState());

		// Releasing first discards any core left from an earlier run before init.
		mChordAgent.ChordRelease();
		ret = mChordAgent.ChordInit(mTempDir);
		if (0 != ret) {
			throw new RuntimeException("Fail to initialize core - " + ret);
		}
		
		mChordAgent.setSecureMode(mUseSecureMode);
		
		mStatusListener = listener;
		mInterfaceType = type;
		
		mNetworkMonitor.setCallback(mConnectivityListener);
		
		// Without a caller-supplied looper, core events are handled on the application's main
		// looper.
		if (null == mHandler) {
			setLooper(mContext.getMainLooper());
		}
		mChordAgent.setHandler(mHandler);
		mChordAgent.setUdpDiscover(true);
		mChordAgent.setNodeExpiry(true);
		mChordAgent.setSmartDiscovery(mUseSmartDiscovery);
		mChordAgent.setSendFileLimit(mSendMultiFilesLimitCount);
		mChordAgent.setLivenessTimeout(mNodeKeepAliveTimeout);

		String netIf = mNetworkMonitor.getInterfaceName(mInterfaceType);
		Log.d("chord_api", "SchordManager : interface(" + netIf + ")");
		Log.d("chord_api", "SchordManager : smart discover(" + mUseSmartDiscovery + ")");
		
		// Provisional address, replaced by the core's discovery address when the started event
		// arrives.
		mNodeIP = mNetworkMonitor.getIp4Address(mInterfaceType);

		mChordAgent.setUsingInterface(netIf + ":*");		
		// Set before ChordStart so that a stop() during the start is recorded as a pending
		// request.
		mState = STATE_REQ_START;
		
		// Undoes the settings made above and leaves the node STOPPED, so start may be called
		// again.
		if (!mChordAgent.ChordStart()) {
			mStatusListener = null;
			mInterfaceType = -1;
			mNodeIP = null;
			mNetworkMonitor.setCallback(null);
			mChordAgent.setHandler(null);
			mChordAgent.ChordRelease();
			mState = STATE_STOPPED;
			throw new RuntimeException("Fail to start core");
		}
		if (mNetworkMonitor.isGenericBuild()){
			Log.d("chord_api", "Call Emulator_translator while running in AVD");
			mEmulatorTranslator = new NetworkStateListener(mContext);
			mEmulatorTranslator.start();
		}
	}
	
	/**
	 * Reuses an existing entry whose state is 0 or 1, only replacing its listener; an entry in any
	 * other state is dropped and a fresh channel made. A channel joined while DISCONNECTED starts
	 * in state 1, and the next started event switches it to 0. If the core join fails, the new
	 * entry is removed before throwing.
	 */
	private SchordChannel joinChannelInternal(String channelName, boolean useSecure, SchordChannel.StatusListener listener) throws IllegalArgumentException, RuntimeException {		
		String methodName =  useSecure? "joinSecureChannel : " : "joinChannel : ";
		Log.d("chord_api", "SchordManager : " + methodName + "<" + channelName + ">");

		if ( (STATE_STARTED != mState) && (STATE_DISCONNECTED != mState) ) {
			throw new RuntimeException("Invalid state - " + mState);
		}
		
		if (null == listener) {
			throw new IllegalArgumentException("listener must be set!");
		}
		
		if ((null == channelName) || channelName.isEmpty()) {
			throw new IllegalArgumentException("Invalid channelName!");
		}		
		
		if (!mUseSecureMode && useSecure) {
			throw new IllegalArgumentException("Invalid using security! You must call setUseSecureMode before this");
		}
		
		SchordChannel ch = getJoinedChannel(channelName);
		if (null != ch) {
			int chState = ((ChordChannelImpl)ch).getState();
			// 0: joined, 1: waiting for reconnection
			if (0 == chState) {
				Log.w("chord_api", methodName + "Already joined!");
				((ChordChannelImpl)ch).setStatusListener(listener);
			}
			else if (1 == chState) {
				Log.d("chord_api", methodName + "re-joined!");
				((ChordChannelImpl)ch).setStatusListener(listener);
			}
			else {
				mJoinedChannelList.remove(ch); 
				ch = null;
			}
			
			if (null != ch) {
				return ch;
			}
		}
		
		ch = new ChordChannelImpl(mChordAgent, channelName, useSecure, listener);
		if (STATE_DISCONNECTED == mState)
			((ChordChannelImpl)ch).setState(1);

		mJoinedChannelList.add(ch);		
		
		// the public channel is joined implicitly and shares the known peers
		if (channelName.equals("Chord")) {
			((ChordChannelImpl)ch).setJoinedNodeList(mPeers);
			return ch;
		}

		int ret = mChordAgent.joinChannel(channelName);
		if (0 != ret) {
			mJoinedChannelList.remove(ch);
			throw new RuntimeException("Fail to join " + channelName + " - " + ret);
		}

		return ch;
	}
	
	/**
	 * Gives readable names for exception text only, as getStateName does for states.
	 */
	private String getInterfaceName(int interfaceType) {
		if (INTERFACE_TYPE_WIFI == interfaceType) return "INTERFACE_TYPE_WIFI";
		if (INTERFACE_TYPE_WIFI_P2P == interfaceType) return "INTERFACE_TYPE_WIFI_P2P";
		if (INTERFACE_TYPE_WIFI_AP == interfaceType) return "INTERFACE_TYPE_WIFI_AP";
		return "INTERFACE_TYPE_UNKNOWN";
	}
	
	private String getStateName(int state) {
		if (STATE_INIT == state) return "STATE_INIT";
		if (STATE_REQ_START == state) return "STATE_REQ_START";
		if (STATE_STARTED == state) return "STATE_STARTED";
		if (STATE_REQ_STOP == state) return "STATE_REQ_STOP";
		if (STATE_STOPPED == state) return "STATE_STOPPED";
		if (STATE_REQ_RELEASE == state) return "STATE_REQ_RELEASE";
		if (STATE_DISCONNECTED == state) return "STATE_DISCONNECTED";
		return "STATE_UNKNOWN";
	}
	
	/**
	 * Runs on the Handler's looper and is where pending stop and release requests are completed,
	 * so state changes here must match what stop and close left behind.
	 */
	private void dispatchMessage(Message msg) {
		switch(msg.what) {
		case EVENT_CHORD_STARTED:
			// A stop requested during the start is carried out now: marking the node STARTED lets
			// stop() send the real stop to the core.
			if (STATE_REQ_STOP == mState) {
				mState = STATE_STARTED;
				mIpReconfChannelRejoinPending = false;
				stop();
				return;
			}
			
			// Handles a close requested during the start the same way. close calls stop, which
			// asks the core to stop, and the state stays REQ_RELEASE until the stopped event.
			if (STATE_REQ_RELEASE == mState) {
				mState = STATE_STARTED;
				mIpReconfChannelRejoinPending = false;
				close();
				return;
			}
			
			mNodeName = (String)msg.obj;
			mNodeIP = new String(mChordAgent.getDiscoveryIP());
			
			// type 0 is STARTED_BY_USER. Coming from DISCONNECTED it is 1,
			// STARTED_BY_RECONNECTION, and the address is read from the interface.
			int type = 0;
			if (STATE_DISCONNECTED == mState) {
				type = 1;
				mNodeIP = mNetworkMonitor.getIp4Address(mInterfaceType);
				mIpReconfChannelRejoinPending = false;
				
				for (SchordChannel ch : mJoinedChannelList) {
					// 0: connection regained
					((ChordChannelImpl)ch).setState(0);
				}
			}
			
			mState = STATE_STARTED;
			
			if (null != mStatusListener) {
				Log.d("chord_api", "SchordManager : ****onStarted" + "(" + mNodeName + "," + type + ")");
				mStatusListener.onStarted(mNodeName, type);
			}
			break;
		case EVENT_CHORD_STOPPED:
			Log.d("chord_api", "SchordManager : handleMessages : state is " + mState);
			// A stopped event during a start means the start failed. stop() then releases the core
			// and drops the listener, since the state is already STOPPED.
			if (STATE_REQ_START == mState) {
				mState = STATE_STOPPED;
				if (null != mStatusListener) {
					Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.ERROR_START_FAIL)");
					mStatusListener.onStopped(StatusListener.ERROR_START_FAIL);
				}
				stop();
			}
			else if (STATE_REQ_STOP == mState) {
				mChordAgent.setHandler(null);
				mChordAgent.ChordRelease();
				mState = STATE_STOPPED;
				if (null != mStatusListener) {
					Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.STOPPED_BY_USER)");
					mStatusListener.onStopped(StatusListener.STOPPED_BY_USER);
					
					// The listener may have started again inside onStopped; in that case the new
					// listener is kept.
					if (mState == STATE_STOPPED) {
						mStatusListener = null;
					}
				}
			}
			else if (STATE_REQ_RELEASE == mState) {
				mState = STATE_STOPPED;
				close();
			}
			else {
				mState = STATE_DISCONNECTED;
				if (null != mStatusListener) {
					for (SchordChannel ch : mJoinedChannelList) {
						// 1: connection lost
						((ChordChannelImpl)ch).setState(1);
					}
					mNodeIP = null;
					Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.NETWORK_DISCONNECTED)");
					mStatusListener.onStopped(StatusListener.NETWORK_DISCONNECTED);
				}
				// After an IP renewal the stop was forced by this class, so the core is told at
				// once that the link is connected again.
				if (mIpReconfPending) {
					// 0: connected
					mChordAgent.setConnectivityState(0);
					mIpReconfPending = false;
				}
			}
			break;
		case EVENT_CHORD_UNEXPECTED_STOP:
		case EVENT_CHORD_START_FAIL:
			// The listener is captured first because stop(), seeing STOPPED, releases the core and
			// clears mStatusListener.
			StatusListener listener = mStatusListener;
			mState = STATE_STOPPED;
			stop();
			if (null != listener) {
				if (EVENT_CHORD_START_FAIL == msg.what) {
					Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.ERROR_START_FAIL)");
					listener.onStopped(StatusListener.ERROR_START_FAIL);
				}
				else if (EVENT_CHORD_UNEXPECTED_STOP == msg.what) {
					Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.ERROR_UNEXPECTED_STOP)");
					listener.onStopped(StatusListener.ERROR_UNEXPECTED_STOP);
				}
			}
			break;
		case EVENT_NOTIFY_CH:
			// For this code the payload is the channel name itself.
			ChordChannelImpl ch = (ChordChannelImpl)getJoinedChannel((String)msg.obj);
			if (null != ch) {
				ch.relayEvent(msg.what, msg.obj);
			}
			break;			
		// channel events whose payload names the target channel
		case EVENT_CHORD_NODE_JOINED:
		case EVENT_CHORD_NODE_LEFT:
		case 3200:
		case 3300:
		case 3301:
		case 3302:
		case 3304:
		case 3305:
		case 3306:
		case 3320:
		case 3321:
		case 3322:
		case 3324:
		case 3325:
		case 3326:
		case 3327:
		{
			// Codes in this group carry a ChannelPayload. Only node joined and left on the public
			// channel also update mPeers; every event is then relayed to the named channel if it
			// is joined.
			String channelName = ((ChannelPayload)msg.obj).getChannelName();
			if (channelName.equals("Chord")) {
				String peer = "";
				if (EVENT_CHORD_NODE_JOINED == msg.what) {
					peer = ((NodeEvent)msg.obj).nodeName;
					if (!mPeers.contains(peer)) {
						mPeers.add(peer);
					}
				}
				else if (EVENT_CHORD_NODE_LEFT == msg.what) {
					peer = ((NodeEvent)msg.obj).nodeName;
					mPeers.remove(peer);
				}
			}
			ch = (ChordChannelImpl)getJoinedChannel(channelName);
			if (null != ch) {
				ch.relayEvent(msg.what, msg.obj);
			}
			break;
		}
		case EVENT_NETWORK_IP_RENEW:
		{
			// Forces the core into a disconnected state; the resulting stopped event sees
			// mIpReconfPending and reports the link as connected again.
			if (null != mChordAgent) {
				Log.d("chord_api", "SchordManager : NETWORK_DHCP_IP_RENEW");
				// 1: disconnected
				mChordAgent.setConnectivityState(1);
				mIpReconfPending = true;
			}
			break;
		}
		case EVENT_NETWORK_STATE:
			if(null == mNetworkListener) break;
			// arg1 is the interface type and arg2 the status; a status equal to the stored one is
			// dropped.
			if(mNetTypeStatus[msg.arg1] == msg.arg2){
				Log.d("chord_api", "SchordManager : Net Type :  " + msg.arg1 + " CUR: "+ msg. arg2);
				break;
			}
			mNetTypeStatus[msg.arg1]=msg.arg2;
			if(0 == msg.arg2)
				mNetworkListener.onConnected(msg.arg1);
			else
				mNetworkListener.onDisconnected(msg.arg1);
			break;

		default:
			break;
		}
	}
	
}
