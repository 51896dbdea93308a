/*
 * Wraps a native discovery and transfer agent behind a state machine whose states are STATE_INIT
 * (0), STATE_REQ_START (1), STATE_STARTED (2), STATE_REQ_STOP (3), STATE_STOPPED (4),
 * STATE_REQ_RELEASE (5) and STATE_DISCONNECTED (6), as named by stateName. Public calls such as
 * start, stop, close, joinChannel and leaveChannel only request changes. The agent answers with
 * messages on the Handler built in setLooper, and dispatchMessage completes each transition, fires
 * the StatusListener and routes channel events to the matching joined channel. A connectivity
 * listener feeds interface changes into the same Handler, which drives network callbacks, IP
 * renewal and automatic restart after a disconnection. Settings such as timeouts and discovery
 * flags are kept in fields and pushed to the agent at every start or restart.
 */
package com.samsung.android.sdk.chord;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.sdk.chord.emulator.EmulatorTranslator;
import com.samsung.android.sdk.chord.event.ChannelEvent;
import com.samsung.android.sdk.chord.event.ChannelNameEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchordManager {
    /**
     * Start reasons (0, 1) and stop reasons (1000 to 1003) use separate ranges. onStopped receives
     * ERROR_START_FAIL from messages 3001 and 3004, ERROR_UNEXPECTED_STOP from 3002,
     * STOPPED_BY_USER after a requested stop and NETWORK_DISCONNECTED after an unrequested one.
     */
    public interface StatusListener {
        int STARTED_BY_USER = 0;
        int STARTED_BY_RECONNECTION = 1;
        int ERROR_START_FAIL = 1000;
        int ERROR_UNEXPECTED_STOP = 1001;
        int STOPPED_BY_USER = 1002;
        int NETWORK_DISCONNECTED = 1003;

        void onStarted(String name, int reason);

        void onStopped(int reason);
    }

    /**
     * Receives changes per interface type (the INTERFACE_TYPE_* values), called from
     * dispatchMessage only when the reported status differs from the one last stored in
     * networkStates.
     */
    public interface NetworkListener {
        void onConnected(int interfaceType);

        void onDisconnected(int interfaceType);
    }

    private ChordAgent chordAgent = null;
    private Context context = null;
    /**
     * Null until setLooper or the fall-back in startAgent builds it; agent messages and the
     * connectivity messages 3400 and 3401 all pass through it.
     */
    private Handler handler = null;
    private String tempDirectory = null;

    private StatusListener statusListener = null;
    /**
     * Current state, one of the seven values decoded by stateName; many methods check it before
     * touching the agent, and dispatchMessage moves it when agent messages arrive.
     */
    private int state = 0;
    private NetworkInterfaceManager interfaceManager = null;
    /**
     * The interface the running agent uses, or -1 when none; connectivity changes for any other
     * interface are only forwarded to the NetworkListener.
     */
    private int interfaceType = -1;
    private String name = null;
    private String ip = null;

    /**
     * Channels returned by joinChannel, including ones joined while disconnected that still wait
     * to be sent to the agent; read under synchronization by getJoinedChannel and
     * getJoinedChannelList.
     */
    private ArrayList<SchordChannel> joinedChannels = new ArrayList<SchordChannel>();
    /**
     * Names added by message 3101 and removed by 3102 on the default channel; the same list object
     * is handed to that channel as its node list, so it sees these updates.
     */
    private ArrayList<String> chordChannelNames = new ArrayList<String>();
    private NetworkListener networkListener = null;
    /**
     * Last known status per interface type index 0 to 2 (0 connected, 1 disconnected), filled by
     * setNetworkListener and used to drop repeated 3400 messages.
     */
    private Integer[] networkStates = new Integer[3];
    /**
     * Default peer keep-alive value; setNodeKeepAliveTimeout restores the same 34000 when given 0
     * or less.
     */
    private long livenessTimeout = 34000L;
    /**
     * Set when the Wi-Fi IP changed while started (message 3401); the next unrequested stop clears
     * it after reporting connectivity state 0 to the agent.
     */
    private boolean dhcpRenewPending = false;
    /**
     * True from a reconnect-triggered restartAgent until its 3000 arrives; makes stop treat the
     * agent as still starting.
     */
    private boolean reconnecting = false;
    private boolean secureMode = false;
    private boolean smartDiscovery = true;
    private boolean udpFramework = true;
    private boolean oxygenDiscoveryEnabled = true;
    private int sendFileLimit = 1;
    private String version = null;
    private EmulatorTranslator emulatorTranslator = null;
    /**
     * Handle from ChordCreateAgent; values of 0 or less mean creation failed. Every agent call and
     * each ChordChannelImpl uses it, so after a restart the channels are given the new one.
     */
    private int agentHandle = -1;
    /**
     * Set when an emulator run reported a virtual start without a native agent; lets failed joins
     * pass quietly and makes stop report a virtual stop.
     */
    private boolean dummyEmulatorStarted = false;
    /**
     * Static, so shared by all instances: the last name reported through onStarted, reused for the
     * virtual emulator start.
     */
    private static String lastStartedName;
    private String defaultIp = "0.0.0.0";
    public static final String SECURE_PREFIX = "#";

    public static final int INTERFACE_TYPE_WIFI = 0;
    public static final int INTERFACE_TYPE_WIFI_P2P = 1;
    public static final int INTERFACE_TYPE_WIFI_AP = 2;

    /**
     * Constructs a {@link SchordManager} instance. {@link Schord} must be
     * initialized before this.
     *
     * @param context The application context. It cannot be {@code null}.
     */
    public SchordManager(Context context) {
        Log.d("chord_api", "SchordManager : SchordManager");
        initialize(context);
    }

    /**
     * Constructs a {@link SchordManager} instance with the given looper and
     * network listener. {@link Schord} must be initialized before this.
     *
     * @param context         The application context. It cannot be {@code null}.
     * @param looper          The handler Looper
     * @param networkListener The interface for receiving network state changes
     */
    public SchordManager(Context context, Looper looper, NetworkListener networkListener) {
        // setLooper must run before setNetworkListener, because initialize clears handler and
        // setNetworkListener throws while it is null.
        initialize(context);
        setLooper(looper);
        setNetworkListener(networkListener);
    }

    /**
     * Terminates the {@link SchordManager} instance. It stops the instance
     * and releases its resources, such as the {@link ChordAgent}.
     *
     * @see SchordManager#start
     * @see SchordManager#stop()
     */
    public void close() {
        Log.d("chord_api", "SchordManager : close");

        context = null;
        tempDirectory = null;
        secureMode = false;

        // If the agent is running, stop sends ChordStopAgent and moves to STATE_REQ_STOP, so
        // releasing must wait for message 3001. Example: close in STATE_STARTED goes 2 to 3 here,
        // 3 to 5 below and returns early; the later 3001 sees 5, sets 4 and calls close again,
        // whose stop now releases the agent in its state-4 branch and reaches the reset at the
        // end.
        stop();

        if (null != interfaceManager) {
            interfaceManager.setConnectivityListener(null);
        }
        interfaceManager = null;

        // A stop is still pending: release once it has completed
        if (3 == state) {
            state = 5;
        }

        // STATE_REQ_RELEASE also covers a close repeated before the stop finishes; dispatchMessage
        // calls close again once 3000 or 3001 arrives.
        if (5 == state) {
            return;
        }

        // Only reached when no stop is pending, so the agent can be dropped and the instance
        // returns to STATE_INIT.
        chordAgent = null;
        state = 0;

        Log.d("chord_api", "***********************************************");
        Log.d("chord_api", "* Bye Samsung Chord " + version);
        Log.d("chord_api", "***********************************************");
    }

    /**
     * Retrieves the list of available interfaces for discovery and data transfer.
     *
     * @return The list of available interfaces (Wi-Fi AP/Wi-Fi/Wi-Fi P2P), empty
     *         if the instance is closed.
     */
    public List<Integer> getAvailableInterfaceTypes() {
        // Built in the fixed order AP, Wi-Fi, P2P; each type appears at most once.
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (null == interfaceManager) {
            Log.w("chord_api", "SchordManager : getAvailableInterfaceTypes : Invalid condition. Call this after initialize");
            return result;
        }

        if (interfaceManager.isAvailableInterface(INTERFACE_TYPE_WIFI_AP)) {
            result.add(INTERFACE_TYPE_WIFI_AP);
        }
        if (interfaceManager.isAvailableInterface(INTERFACE_TYPE_WIFI)) {
            result.add(INTERFACE_TYPE_WIFI);
        }
        if (interfaceManager.isAvailableInterface(INTERFACE_TYPE_WIFI_P2P)) {
            result.add(INTERFACE_TYPE_WIFI_P2P);
        }

        return result;
    }

    /**
     * Sets the temporary directory for receiving the incoming payload. It
     * should be set before {@link SchordManager#start}. The directory is
     * created if it does not exist.
     *
     * @param directory An absolute path for the temporary directory to store the files
     */
    public void setTempDirectory(String directory) {
        // Stored even when null or empty, which only logs a warning; startAgent warns again and
        // passes the value to the agent as is.
        tempDirectory = directory;
        if (null == tempDirectory || tempDirectory.isEmpty()) {
            Log.w("chord_api", "SchordManager : setTempDirectory : ERROR_INVALID_PARAM");
        } else {
            File tempDir = new File(tempDirectory);
            // A failing mkdirs is only logged; the path stays set.
            if (!tempDir.exists()) {
                if (!tempDir.mkdirs()) {
                    Log.w("chord_api", "SchordManager : setTempDirectory : fail to create dir");
                }
            }
        }
    }

    /**
     * Sets the {@link Looper} on which the notifications from
     * {@link SchordManager} are delivered. If none is set, the main looper is
     * used when starting.
     *
     * @param looper The handler Looper. It cannot be {@code null}.
     */
    public void setLooper(Looper looper) {
        if (null == looper) {
            Log.w("chord_api", "SchordManager : setLooper : ERROR_INVALID_PARAM");
            return;
        }

        // Each call builds a new Handler; the agent receives the current one at startAgent or
        // restartAgent, while connectivity messages always use whichever is current.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Handler's default handleMessage does nothing, so all work is in dispatchMessage.
                super.handleMessage(msg);
                SchordManager.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * Sets the listener to receive network state changes.
     * {@link #setLooper(Looper)} must be called before; otherwise an
     * {@link IllegalArgumentException} is thrown.
     *
     * @param listener The interface for receiving network state changes, or {@code null}
     */
    public void setNetworkListener(NetworkListener listener) {
        if (null == handler) {
            networkListener = null;
            throw new IllegalArgumentException("Invalid Handler. It must be set.");
        }

        // 0 means connected, 1 disconnected
        for (int i = 0; i < 3; i++) {
            networkStates[i] = interfaceManager.isAvailableInterface(i) ? 0 : 1;
        }

        networkListener = listener;
        // With a listener, connectivity events are needed even before start; without one they are
        // dropped only in STATE_INIT, since a running agent still relies on them for reconnection.
        if (null != networkListener) {
            interfaceManager.setConnectivityListener(connectivityListener);
        } else if (0 == state) {
            interfaceManager.setConnectivityListener(null);
        }
    }

    /**
     * Retrieves a list of network interface names available on the current
     * device.
     *
     * @return The array of available interface names
     */
    public String[] getNICList() {
        return chordAgent.getNICList();
    }


    /**
     * Starts discovery and data transfer with the applications that belong to
     * the same channel.
     *
     * @param interfaceType The discovery and data transfer interface type:
     *                      {@link #INTERFACE_TYPE_WIFI}, {@link #INTERFACE_TYPE_WIFI_P2P} or
     *                      {@link #INTERFACE_TYPE_WIFI_AP}.
     * @param listener      The interface that receives start and stop events.
     *                      The {@link StatusListener#onStarted(String name, int reason)} or
     *                      {@link StatusListener#onStopped(int reason)} method is invoked when
     *                      the instance starts or stops, respectively.
     * @throws InvalidInterfaceException When the given interface type is not available
     */
    public void start(int interfaceType, StatusListener listener) throws InvalidInterfaceException {
        // Secure is always false here; secure channels are chosen per channel through
        // SECURE_PREFIX in joinChannel.
        startAgent(interfaceType, false, listener);
    }

    /**
     * Stops discovery and data transfer and leaves all joined channels. After
     * this method is called, the {@link #close()} method can be used to release
     * resources.
     */
    public void stop() {
        Log.d("chord_api", "SchordManager : stop" + " state: " + state);
        if (null != interfaceManager) {
            // In the emulator the translator thread is shut down and the static flag cleared, so
            // other instances see it stopped too.
            if (interfaceManager.isEmulator()) {
                Log.d("chord_api", "Stop  Emulator_translator while running in AVD");
                if (null != emulatorTranslator) {
                    Log.d("chord_api", "UDPUnicastReceiver is closed ");
                    emulatorTranslator.close();
                    emulatorTranslator.interrupt();
                    emulatorTranslator = null;
                    NetworkInterfaceManager.emulatorTranslatorRunning = false;
                }
                // Taken when the static flag is still set or a virtual start was reported; the
                // method returns here, skipping the native stop and the clean-up below, and a task
                // reports STOPPED_BY_USER after 100 ms.
                if (NetworkInterfaceManager.emulatorTranslatorRunning || dummyEmulatorStarted) {
                    // Running in the emulator: report a virtual stop after a short delay
                    Handler mHandler = new Handler();
                    Runnable task = new Runnable() {
                        public void run() {
                            if (null != interfaceManager && interfaceManager.isEmulator()) {
                                state = 4;
                                if (null != statusListener) {
                                    Log.d("chord_api", "SchordManager : ****onStopped(virtual)");
                                    statusListener.onStopped(StatusListener.STOPPED_BY_USER);
                                    statusListener = null;
                                    dummyEmulatorStarted = false;
                                }
                            }
                        }
                    };
                    mHandler.postDelayed(task, 100);
                    return;
                }
            }
            // Connectivity events stay registered only while a NetworkListener still needs them.
            if (null == networkListener) {
                interfaceManager.setConnectivityListener(null);
            }

        }
        interfaceType = -1;
        dhcpRenewPending = false;
        ip = null;
        if (!joinedChannels.isEmpty()) {
            // Each channel gets state 2, the same mark leaveChannel uses, before the list is
            // cleared.
            for (SchordChannel channel : joinedChannels) {
                ((ChordChannelImpl) channel).setState(2);
            }
        }

        joinedChannels.clear();
        chordChannelNames.clear();

        name = null;
        // A start in progress (STATE_REQ_START or a reconnect restart) cannot be stopped yet: only
        // STATE_REQ_STOP is recorded, and dispatchMessage turns the coming 3000 into a real stop.
        if (1 == state || reconnecting) {
            state = 3;
            Log.w("chord_api", "SchordManager : stop : " + "STATE_REQ_STOP");
        } else if (2 == state) {
            state = 3;
            chordAgent.ChordStopAgent(agentHandle);
        } else if (4 == state || 6 == state) {
            ChordAgent.removeHandler(agentHandle);
            chordAgent.ChordReleaseAgent(agentHandle);
            statusListener = null;
            state = 4;
        }
    }

    /**
     * Joins a channel. Channel names starting with {@link #SECURE_PREFIX} are
     * secure channels and need secure mode to be enabled.
     *
     * @param channelName The channel name. It cannot be {@code null} or empty.
     * @param listener    The {@link SchordChannel.StatusListener} interface
     *                    that reports channel events.
     * @return The {@link SchordChannel} instance.
     */
    public SchordChannel joinChannel(String channelName, SchordChannel.StatusListener listener) {
        // Example: "#room" starts with SECURE_PREFIX, so it is joined as secure and throws unless
        // secure mode was enabled before start.
        boolean checkSecure = channelName.startsWith(SECURE_PREFIX);
        return joinChannelInternal(channelName, checkSecure, listener);
    }

    /**
     * Leaves a joined channel.
     *
     * @param channelName The name of the joined channel. It cannot be {@code null} or empty.
     */
    public void leaveChannel(String channelName) {
        // Allowed in STATE_STARTED, STATE_STOPPED and STATE_DISCONNECTED; in the starting and
        // stopping states the call is ignored with a warning.
        if (2 != state
                && 4 != state
                && 6 != state) {
            Log.w("chord_api", "SchordManager : leaveChannel : " + "ERROR_INVALID_STATE - " + state);
            return;
        }
        if (null == channelName || channelName.isEmpty()) {
            throw new IllegalArgumentException("Invalid channelName!");
        }
        SchordChannel channel = getJoinedChannel(channelName);
        if (null == channel) {
            Log.w("chord_api", "SchordManager : leaveChannel : ERROR_INVALID_PARAM - Have not joined " + "@" + channelName);
            return;
        }
        ((ChordChannelImpl) channel).setState(2);
        // Local removal happens before the agent call, so the channel is gone from the list even
        // when the agent reports a failure below.
        joinedChannels.remove(channel);

        // The default channel and channels held while disconnected were never sent to the agent,
        // so only local removal is needed.
        if (channelName.equals("Chord")) {
            return;
        }
        if (6 == state) {
            return;
        }
        int ret = chordAgent.leaveChannelEx(agentHandle, channelName);
        if (0 != ret) {
            throw new RuntimeException("Fail to leave " + channelName + " - " + ret);
        }

    }

    /**
     * Returns a joined channel with a given name.
     *
     * @param channelName The channel name
     * @return The {@link SchordChannel} instance, or {@code null} if not joined
     */
    public synchronized SchordChannel getJoinedChannel(String channelName) {
        if (joinedChannels.isEmpty()) {
            return null;
        }
        // Linear scan returning the first channel whose name matches; names stay unique in the
        // list because joinChannelInternal reuses or replaces an existing entry before adding.
        for (SchordChannel channel : joinedChannels) {
            if (channel.getName().equals(channelName)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Returns a constant list of joined channels.
     *
     * @return The constant list of joined {@link SchordChannel} instances
     */
    public synchronized List<SchordChannel> getJoinedChannelList() {
        // The clone is taken under the lock, so the returned list is a snapshot that later joins
        // and leaves do not change.
        return Collections.unmodifiableList((ArrayList<SchordChannel>) joinedChannels.clone());
    }

    /**
     * Returns the node name of the current Chord instance.
     *
     * @return The node name, or {@code null} if not started
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the IP address of the current Chord instance.
     *
     * @return The IP address, or {@code null} if not started
     */
    public String getIp() {
        return ip;
    }

    /**
     * Sets the duration to keep the peers alive after the discovery.
     *
     * @param timeout The timeout. Values of 0 or less restore the default.
     */
    public void setNodeKeepAliveTimeout(int timeout) {
        // Example: 5000 is kept as 5000, while 0 or -1 gives the default 34000. The value reaches
        // the agent now only in STATE_REQ_START or STATE_STARTED; otherwise startAgent or
        // restartAgent applies it.
        livenessTimeout = (timeout > 0) ? timeout : 34000L;
        if (2 == state
                || 1 == state) {
            chordAgent.setLivenessTimeout(agentHandle, livenessTimeout);
        }
    }

    /**
     * Sets the limit for sending multiple files simultaneously.
     *
     * @param limit maximum limit for sending multiple files
     */
    public void setSendMultiFilesLimitCount(int limit) {
        // Stored for the next start; pushed now only while starting or started, and a refusal by
        // the agent is just logged.
        sendFileLimit = limit;
        if (((2 == state) || (1 == state))
                && !chordAgent.setSendFileLimit(agentHandle, sendFileLimit)) {
            Log.w("chord_api", "SchordManager : fail to setSendFileLimit");
        }
    }

    /**
     * Enables or disables security.
     * Set this method before calling start().
     * There is no effect if this method is called after calling start().
     *
     * @param enable Set {@code true} to enable secure mode. {@code false} to disable
     */
    public void setSecureModeEnabled(boolean enable) {
        // Ignored outside STATE_INIT and STATE_STOPPED, because startAgent passes secureMode to
        // the agent only once per start.
        if ((0 == state) || (4 == state)) {
            secureMode = enable;
        }
    }

    /**
     * Enables or disables Smart Discovery.
     *
     * @param enable Set {@code true} to enable Smart Discovery
     */
    public void setSmartDiscoveryEnabled(boolean enable) {
        // Stored always, pushed to the agent only while starting or started; startAgent and
        // restartAgent send the stored value.
        smartDiscovery = enable;
        if ((2 == state) || (1 == state)) {
            chordAgent.setSmartDiscovery(agentHandle, enable);
        }
    }

    /**
     * Tells if Smart Discovery is enabled or not
     *
     * @return The boolean value of Smart Discovery state
     */
    public boolean isSmartDiscoveryEnabled() {
        return smartDiscovery;
    }

    /**
     * Resets the smart discovery period
     */
    public void resetSmartDiscoveryPeriod() {
        // Has no effect unless starting or started; onScreenOn also calls it.
        if ((2 == state) || (1 == state)) {
            chordAgent.resetSmartDiscoveryPeriod(agentHandle);
        }
    }

    /**
     * Receives interface changes from NetworkInterfaceManager; registered by startAgent and
     * setNetworkListener and removed on stop or close when no NetworkListener needs it.
     */
    private NetworkInterfaceManager.ConnectivityListener connectivityListener = new NetworkInterfaceManager.ConnectivityListener() {
        @Override
        public void onChangedConnectivity(int interfaceTypeNo, int status) {
            // Every change, for any interface, is queued as 3400 with the type in arg1 and the
            // status in arg2; dispatchMessage filters repeats.
            if ((null != networkListener) && (null != handler)) {
                Message msg = handler.obtainMessage(3400, interfaceTypeNo, status);
                handler.sendMessage(msg);
            }

            // Beyond this point only the interface the agent runs on matters; interfaceType is -1
            // when stopped, so nothing more happens then.
            if (interfaceType != interfaceTypeNo) {
                return;
            }

            Log.d("chord_api", "SchordManager : onChangedConnectivity : interface[" + interfaceManager.getInterfaceName(interfaceTypeNo) + "] status["
                    + status + "]");

            // Reconnected after a disconnection: start the agent again
            if ((6 == state)
                    && (0 == status)) {
                // Marks the restart so stop defers and the next 3000 rejoins channels and reports
                // STARTED_BY_RECONNECTION.
                reconnecting = true;
                if(interfaceType == INTERFACE_TYPE_WIFI){
                    Log.d("chord_api", "SchordManager : onChangedConnectivity : WIFI interface : checkforOxygen");
                    if (interfaceManager.isOxygenConnected()) {
                        if (oxygenDiscoveryEnabled) {
                            Log.i("chord_api", "SchordManager :  Oxygen Connected - Use Multihop Discovery");
                            chordAgent.setUdpDiscover(agentHandle, false);
                            chordAgent.setMultiHopDiscovery(agentHandle, true);
                        }
                    } else {
                        if (oxygenDiscoveryEnabled) {
                            Log.i("chord_api", "SchordManager :  Oxygen Disconnected - Use UDP Discovery");
                            chordAgent.setMultiHopDiscovery(agentHandle, false);
                            chordAgent.setUdpDiscover(agentHandle, true);
                        }
                    }
                }
                restartAgent();
            } else {
                // Other status changes, or any change while not disconnected, are passed straight
                // to the agent.
                chordAgent.setConnectivityState(agentHandle, status);
            }
        }

        @Override
        public void onScreenOn() {
            Log.d("chord_api", "SchordManager : onScreenOn");
            resetSmartDiscoveryPeriod();
        }

        @Override
        public void onUpdateWifiLinkProperties() {
            Log.d("chord_api", "SchordManager : onUpdateWifiLinkProperties : interface[" + interfaceManager.getInterfaceName(interfaceType) + "] status["
                    + state + "]");

            // Check for valid state and interface type
            if ((interfaceType != INTERFACE_TYPE_WIFI) || (state != 2)) {
                return;
            }
            // An IP change on Wi-Fi while started is queued as 3401, which tells the agent the
            // address was renewed.
            String newip = interfaceManager.getIpAddress(INTERFACE_TYPE_WIFI);

            Log.d("chord_api", "SchordManager : onUpdateWifiLinkProperties : old[" + ip + "] => new[" + newip + "]");
            if (!ip.equals(newip)) {
                Message msg = handler.obtainMessage(3401);
                handler.sendMessage(msg);
            }

        }
    };

    private void initialize(Context context) throws IllegalStateException, IllegalArgumentException {

        if (context == null) {
            throw new IllegalArgumentException("Invalid context!");
        }
        // Schord must be initialized first; the version name it reports is logged here and at
        // close.
        if (!Schord.isInitialized()) {
            throw new IllegalStateException("you should initialize Schord before getting instance!");
        }
        this.context = context;
        version = Schord.getVersionName();
        // Each instance owns its agent wrapper and network manager; close drops both.
        chordAgent = new ChordAgent();
        interfaceManager = new NetworkInterfaceManager(this.context);

        state = 0;

        if (null != handler && handler.hasMessages(3001)) {
            Log.d("chord_api", "SchordManager : remove stopped");
            handler.removeMessages(3001);
        }
        // Always null afterwards, so a looper must come from setLooper or is taken from the main
        // looper at start.
        handler = null;

        Log.d("chord_api", "***********************************************");
        Log.d("chord_api", "* Hi Samsung Chord " + version);
        Log.d("chord_api", "***********************************************");
    }

    private void startAgent(int interfaceType, boolean secure, StatusListener listener) throws IllegalArgumentException, IllegalStateException,
            InvalidInterfaceException, RuntimeException {

        // Only STATE_INIT or STATE_STOPPED may start; the checks run before any agent is created,
        // so a throw here leaves state unchanged.
        if ((0 != state) && (4 != state)) {
            throw new IllegalStateException("Invalid state - " + stateName(state));
        }

        if (!interfaceManager.isAvailableInterface(interfaceType)) {
            throw new InvalidInterfaceException("Invalid interface - " + interfaceTypeName(interfaceType));
        }

        if (null == listener) {
            throw new IllegalArgumentException("Invalid listener. It must be set.");
        }

        if ((null == tempDirectory || tempDirectory.isEmpty())) {
            Log.w("chord_api", "SchordManager : start : Please call setTempDirectory before start!");
        }

        if (!secureMode && secure) {
            throw new IllegalArgumentException("You must call setUseSecureMode before this.");
        }

        Log.d("chord_api", "SchordManager : start : " + chordAgent.getChordAgentState());

        String interfaceName = interfaceManager.getInterfaceName(interfaceType);
        // Each start creates a fresh agent handle for the chosen interface name.
        agentHandle = chordAgent.ChordCreateAgent(interfaceName);
        statusListener = listener;
        // A handle of 0 or less means creation failed; in an emulator with the translator running,
        // a virtual start is reported after 100 ms without a native agent, otherwise the start
        // throws.
        if (0 >= agentHandle) {

            if (NetworkInterfaceManager.emulatorTranslatorRunning) {
                // Running in the emulator: report a virtual start after a short delay
                Handler mHandler = new Handler();
                Runnable task = new Runnable() {
                    public void run() {
                        if (null == interfaceManager || !interfaceManager.isEmulator()) {
                            return;
                        }
                        // Fakes the start with lastStartedName and defaultIp; if no real start
                        // ever happened, the reported name is null.
                        state = 2;
                        if (null != statusListener) {
                            Log.d("chord_api", "SchordManager : ****onStarted( virtual )");
                            dummyEmulatorStarted = true;
                            Log.d("chord_api", "SchordManager : **** mIsDummyEmulStarted : " + dummyEmulatorStarted);
                            name = lastStartedName;
                            ip = defaultIp;
                            statusListener.onStarted(lastStartedName, StatusListener.STARTED_BY_USER);
                        }
                    }
                };

                mHandler.postDelayed(task, 100);
                return;
            } else {
                throw new RuntimeException("Chord Start Failed(Fail to Create Native Handler)!!");
            }

        }
        // Recorded only after the handle exists, so the connectivity listener ignores events until
        // a real agent is set up.
        this.interfaceType = interfaceType;

        interfaceManager.setConnectivityListener(connectivityListener);

        // Falls back to the main looper so agent messages always have a handler.
        if (null == handler) {
            setLooper(context.getMainLooper());
        }

        ChordAgent.setHandler(agentHandle, handler);
        chordAgent.setTmpPath(agentHandle, tempDirectory);
        chordAgent.setSecureMode(agentHandle, secureMode);

        // One of UDP and multi-hop discovery is enabled, chosen by isOxygenConnected; each branch
        // switches the other mode off first.
        if (interfaceManager.isOxygenConnected()) {
            if (oxygenDiscoveryEnabled) {
                Log.i("chord_api", "SchordManager :  Oxygen Connected - Use Multihop Discovery");
                chordAgent.setUdpDiscover(agentHandle, false);
                chordAgent.setMultiHopDiscovery(agentHandle, true);
            }
        } else {
            if (oxygenDiscoveryEnabled) {
                Log.i("chord_api", "SchordManager :  Oxygen Disconnected - Use UDP Discovery");
                chordAgent.setMultiHopDiscovery(agentHandle, false);
                chordAgent.setUdpDiscover(agentHandle, true);
            }
        }
        // Stored settings are applied to the new handle, so changes made while stopped take effect
        // here.
        chordAgent.setNodeExpiry(agentHandle, true);
        chordAgent.setSmartDiscovery(agentHandle, smartDiscovery);
        chordAgent.setSendFileLimit(agentHandle, sendFileLimit);
        chordAgent.setLivenessTimeout(agentHandle, livenessTimeout);
        chordAgent.setUdpFramework(agentHandle, udpFramework);
        Log.d("chord_api", "SchordManager : interface(" + interfaceName + ")");
        Log.d("chord_api", "SchordManager : smart discover(" + smartDiscovery + ")");

        // STATE_REQ_START is set before the native start so a 3000 or 3001 produced by it is read
        // as the answer to this start.
        state = 1;
        // On failure everything set above is undone and the handle released, ending in
        // STATE_STOPPED before the throw.
        if (!chordAgent.ChordStartAgent(agentHandle)) {
            statusListener = null;
            this.interfaceType = -1;
            ip = null;
            interfaceManager.setConnectivityListener(null);
            ChordAgent.removeHandler(agentHandle);
            chordAgent.ChordReleaseAgent(agentHandle);
            state = 4;
            throw new RuntimeException("Fail to start core");
        }
        // In an emulator a translator thread is started and the static flag set, which stop later
        // clears.
        if (interfaceManager.isEmulator()) {
            Log.d("chord_api", "Call Emulator_translator while running in AVD");
            emulatorTranslator = new EmulatorTranslator(context);
            emulatorTranslator.start();
            NetworkInterfaceManager.emulatorTranslatorRunning = true;
        }

    }

    /**
     * Reconnect path with the same setup as startAgent, but state stays STATE_DISCONNECTED and
     * reconnecting stays set, so dispatchMessage can tell a restart from a user start; interface,
     * listener and connectivity registration are reused.
     */
    private void restartAgent() throws RuntimeException {

        Log.d("chord_api", "SchordManager : start for RECONNECT: " + chordAgent.getChordAgentState());

        String interfaceName = interfaceManager.getInterfaceName(interfaceType);
        agentHandle = chordAgent.ChordCreateAgent(interfaceName);
        if (0 >= agentHandle) {

            if (NetworkInterfaceManager.emulatorTranslatorRunning) {
                // Running in the emulator: report a virtual start after a short delay
                Handler mHandler = new Handler();
                Runnable task = new Runnable() {
                    public void run() {
                        if (null == interfaceManager || !interfaceManager.isEmulator()) {
                            return;
                        }
                        state = 2;
                        if (null != statusListener) {
                            Log.d("chord_api", "SchordManager : ****onStarted( virtual )");
                            dummyEmulatorStarted = true;
                            Log.d("chord_api", "SchordManager : **** mIsDummyEmulStarted : " + dummyEmulatorStarted);
                            name = lastStartedName;
                            ip = defaultIp;
                            statusListener.onStarted(lastStartedName, StatusListener.STARTED_BY_USER);
                        }
                    }
                };

                mHandler.postDelayed(task, 100);
                return;
            } else
                throw new RuntimeException("Chord Start Failed(Fail to Create Native Handler)!!");
        }

        if (handler != null) {
            ChordAgent.setHandler(agentHandle, handler);
        }
        chordAgent.setTmpPath(agentHandle, tempDirectory);
        chordAgent.setSecureMode(agentHandle, secureMode);

        if (interfaceManager.isOxygenConnected()) {
            if (oxygenDiscoveryEnabled) {
                Log.i("chord_api", "SchordManager :  Oxygen Connected - Use Multihop Discovery");
                chordAgent.setUdpDiscover(agentHandle, false);
                chordAgent.setMultiHopDiscovery(agentHandle, true);
            }
        } else {
            if (oxygenDiscoveryEnabled) {
                Log.i("chord_api", "SchordManager :  Oxygen Disconnected - Use UDP Discovery");
                chordAgent.setMultiHopDiscovery(agentHandle, false);
                chordAgent.setUdpDiscover(agentHandle, true);
            }
        }

        chordAgent.setNodeExpiry(agentHandle, true);
        chordAgent.setSmartDiscovery(agentHandle, smartDiscovery);
        chordAgent.setSendFileLimit(agentHandle, sendFileLimit);
        chordAgent.setLivenessTimeout(agentHandle, livenessTimeout);
        chordAgent.setUdpFramework(agentHandle, udpFramework);
        Log.d("chord_api", "SchordManager : interface(" + interfaceName + ")");
        Log.d("chord_api", "SchordManager : smart discover(" + smartDiscovery + ")");

        // A failed restart undoes state like a failed start and throws into the connectivity
        // callback that called restartAgent.
        if (!chordAgent.ChordStartAgent(agentHandle)) {
            statusListener = null;
            interfaceType = -1;
            ip = null;
            interfaceManager.setConnectivityListener(null);
            ChordAgent.removeHandler(agentHandle);
            chordAgent.ChordReleaseAgent(agentHandle);
            state = 4;
            throw new RuntimeException("Fail to start core");
        }

        if (interfaceManager.isEmulator()) {
            Log.d("chord_api", "Call Emulator_translator while running in AVD");
            emulatorTranslator = new EmulatorTranslator(context);
            emulatorTranslator.start();
            NetworkInterfaceManager.emulatorTranslatorRunning = true;
        }
    }


    private SchordChannel joinChannelInternal(String channelName, boolean secure, SchordChannel.StatusListener listener) throws IllegalArgumentException,
            RuntimeException {

        String apiName = secure ? "joinSecureChannel : " : "joinChannel : ";

        Log.d("chord_api", "SchordManager : " + apiName + "<" + channelName + ">");

        // Joining is allowed while started or disconnected; in the latter case the join is only
        // recorded.
        if (2 != state && 6 != state) {
            throw new RuntimeException("Invalid state - " + state);
        }
        if (null == listener) {
            throw new IllegalArgumentException("listener must be set!");
        }
        if (null != channelName && !channelName.isEmpty()) {

            if (!secureMode && secure) {
                throw new IllegalArgumentException("Invalid using security! You must call setSecureModeEnabled before calling start().");
            }

            // An existing entry in state 0 (joined) or 1 (waiting to rejoin) is kept and only gets
            // the new listener; any other state, such as 2 after a leave, is removed and replaced.
            SchordChannel channel = getJoinedChannel(channelName);

            if (null != channel) {
                if (0 == ((ChordChannelImpl) channel).getState()) {
                    Log.w("chord_api", apiName + "Already joined!");
                    ((ChordChannelImpl) channel).setListener(listener);
                    return channel;
                } else if (1 == ((ChordChannelImpl) channel).getState()) {
                    Log.d("chord_api", apiName + "re-joined!");
                    ((ChordChannelImpl) channel).setListener(listener);
                    return channel;
                } else {
                    joinedChannels.remove(channel);
                }
            }

            // New channels share the current agentHandle; dispatchMessage updates it after a
            // reconnect.
            channel = new ChordChannelImpl(agentHandle, chordAgent, channelName, secure, listener);

            // Marked as waiting, like the channels of a disconnection, so the 3000 after
            // reconnection sends the join.
            if (6 == state) {
                ((ChordChannelImpl) channel).setState(1);
            }
            joinedChannels.add(channel);

            // The default channel is never joined through the agent; its node list is the shared
            // chordChannelNames kept by dispatchMessage.
            if (channelName.equals("Chord")) {
                ((ChordChannelImpl) channel).setNodeList(chordChannelNames);
                return channel;
            }

            // Disconnected: the channel is joined again on reconnection
            if (6 == state) {
                return channel;
            }

            // A non-zero result undoes the local add; after a virtual emulator start the failure
            // is only logged and the detached channel is still returned, otherwise it throws.
            int result = chordAgent.joinChannel(agentHandle, channelName);
            if (0 != result) {
                joinedChannels.remove(channel);
                if (dummyEmulatorStarted) {
                    Log.d("chord_api", "SchordManager : joinChannel in Dummy interface");
                } else
                    throw new RuntimeException("Fail to join " + channelName + " - " + result);
            }

            return channel;
        } else {
            throw new IllegalArgumentException("Invalid channelName!");
        }
    }

    /**
     * Names used in exception messages; any value outside the three constants maps to the UNKNOWN
     * name.
     */
    private String interfaceTypeName(int interfaceType) {
        if (INTERFACE_TYPE_WIFI == interfaceType) {
            return "INTERFACE_TYPE_WIFI";
        } else if (INTERFACE_TYPE_WIFI_P2P == interfaceType) {
            return "INTERFACE_TYPE_WIFI_P2P";
        } else if (INTERFACE_TYPE_WIFI_AP == interfaceType) {
            return "INTERFACE_TYPE_WIFI_AP";
        } else {
            return "INTERFACE_TYPE_UNKNOWN";
        }
    }

    /**
     * Decodes the numeric states for exception messages; this mapping is the key to every numeric
     * state check in the class.
     */
    private String stateName(int state) {
        if (0 == state) {
            return "STATE_INIT";
        } else if (1 == state) {
            return "STATE_REQ_START";
        } else if (2 == state) {
            return "STATE_STARTED";
        } else if (3 == state) {
            return "STATE_REQ_STOP";
        } else if (4 == state) {
            return "STATE_STOPPED";
        } else if (5 == state) {
            return "STATE_REQ_RELEASE";
        } else if (6 == state) {
            return "STATE_DISCONNECTED";
        } else {
            return "STATE_UNKNOWN";
        }
    }

    /**
     * Runs on the handler's looper: 3000 and 3001 answer start and stop, 3002 and 3004 are error
     * stops, the 31xx to 33xx codes are channel events, and 3400 and 3401 are queued by
     * connectivityListener.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 3000: {
                Log.d("chord_api", "SchordManager : handleMessages MGR_STARTED: state is " + state);
                // A stop was requested while starting: pretend the start finished so stop takes
                // its STATE_STARTED branch and sends ChordStopAgent; reconnecting is cleared first
                // or stop would only set STATE_REQ_STOP again.
                if (3 == state) {
                    state = 2;
                    reconnecting = false;
                    stop();
                    break;
                }

                // close was called while starting: same step, and close then stops the agent and
                // waits for 3001.
                if (5 == state) {
                    state = 2;
                    reconnecting = false;
                    close();
                    break;
                }
                name = (String) msg.obj;
                // Converted to a String; during reconnection it is replaced by the interface
                // address below.
                ip = new String(chordAgent.getDiscoveryIP(agentHandle));

                int reason = StatusListener.STARTED_BY_USER;
                // Reconnection path: channels recorded while disconnected are joined on the new
                // handle.
                if (6 == state && reconnecting) {

                    reason = StatusListener.STARTED_BY_RECONNECTION;
                    ip = interfaceManager.getIpAddress(interfaceType);
                    reconnecting = false;
                    int ret = 0;
                    // Walks backwards so removing a failed channel does not shift the entries
                    // still to visit.
                    for (int index = joinedChannels.size() - 1; index >= 0; index--) {
                        SchordChannel channel = joinedChannels.get(index);
                        ret = chordAgent.joinChannel(agentHandle, channel.getName());
                        if (0 != ret) {
                            joinedChannels.remove(channel);
                            if (dummyEmulatorStarted) {
                                Log.d("chord_api", "SchordManager : joinChannel in Dummy interface");
                            } else
                                Log.d("chord_api", "SchordManager : Fail to Re-join " + channel.getName() + " : " + ret);
                        }
                        ((ChordChannelImpl) channel).setState(0);
                        ((ChordChannelImpl) channel).setAgentHandle(agentHandle);
                    }
                }
                // lastStartedName is updated only when a listener is present.
                state = 2;
                if (null != statusListener) {
                    Log.d("chord_api", "SchordManager : ****onStarted(" + name + "," + reason + ")");
                    statusListener.onStarted(name, reason);
                    lastStartedName = name;
                }
            }

            break;
            case 3001: {
                Log.d("chord_api", "SchordManager : handleMessages MGR_STOPPED: state is " + state);
                // 3001 while starting means the start failed: report ERROR_START_FAIL, then stop
                // in STATE_STOPPED releases the handle and drops the listener.
                if (1 == state) {
                    state = 4;
                    if (null != statusListener) {
                        Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.ERROR_START_FAIL)");
                        statusListener.onStopped(StatusListener.ERROR_START_FAIL);
                    }
                    stop();
                    break;
                }
                // Expected stop reply: release the handle and report STOPPED_BY_USER. The listener
                // may call start inside onStopped, so it is cleared only if the state is still
                // STATE_STOPPED.
                if (3 == state || 4 == state) {
                    ChordAgent.removeHandler(agentHandle);
                    chordAgent.ChordReleaseAgent(agentHandle);

                    state = 4;
                    if (null != statusListener) {
                        Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.STOPPED_BY_USER)");
                        statusListener.onStopped(StatusListener.STOPPED_BY_USER);
                        if (state == 4) {
                            statusListener = null;
                        }
                    }
                    break;
                }

                // Pending close: in STATE_STOPPED, close's stop releases the agent and close
                // finishes.
                if (5 == state) {
                    state = 4;
                    close();
                    break;
                }

                // Stopped without a request: the network was disconnected
                state = 6;
                // The handle is released only when a listener is set; joined channels are marked 1
                // so the reconnect path in 3000 rejoins them.
                if (null != statusListener) {
                    ChordAgent.removeHandler(agentHandle);
                    chordAgent.ChordReleaseAgent(agentHandle);

                    for (SchordChannel channel : joinedChannels) {
                        ((ChordChannelImpl) channel).setState(1);
                    }

                    ip = null;
                    Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.NETWORK_DISCONNECTED)");
                    statusListener.onStopped(StatusListener.NETWORK_DISCONNECTED);
                }

                // A Wi-Fi IP renewal queued by 3401 ends here with connectivity state 0 sent to
                // the agent.
                if (dhcpRenewPending) {
                    chordAgent.setConnectivityState(agentHandle, 0);
                    dhcpRenewPending = false;
                }
            }

            break;
            case 3002:
            case 3004: {
                // Copied before stop, because stop in STATE_STOPPED clears statusListener; forcing
                // state 4 makes stop release the handle.
                StatusListener listener = statusListener;
                state = 4;
                stop();
                if (null != listener) {
                    if (3004 == msg.what) {
                        Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.ERROR_START_FAIL)");
                        listener.onStopped(StatusListener.ERROR_START_FAIL);
                    } else if (3002 == msg.what) {
                        Log.d("chord_api", "SchordManager : ****onStopped(StatusListener.ERROR_UNEXPECTED_STOP)");
                        listener.onStopped(StatusListener.ERROR_UNEXPECTED_STOP);
                    }
                }
            }

            break;
            case 3100: {
                // 3100 carries just the channel name; the event goes to that channel if it is
                // still joined.
                ChordChannelImpl channel = (ChordChannelImpl) getJoinedChannel((String) msg.obj);
                if (null != channel) {
                    channel.handleMessage(msg.what, msg.obj);
                }
            }

            break;
            case 3101:
            case 3102:
            case 3200:
            case 3201:
            case 3202:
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
            case 3327: {

                // These carry a ChannelEvent; events for channels no longer joined are dropped
                // after the bookkeeping below.
                ChannelEvent event = (ChannelEvent) msg.obj;
                String channelName = event.getChannelName();

                // Keep track of the names reported on the default channel
                if (channelName.equals("Chord")) {
                    String name = "";
                    // 3101 and 3102 carry a ChannelNameEvent. Example: two 3101 for the same name
                    // store it once, and one 3102 removes it.
                    if (3101 == msg.what) {
                        name = ((ChannelNameEvent) msg.obj).name;
                        if (!chordChannelNames.contains(name)) {
                            chordChannelNames.add(name);
                        }
                    } else if (3102 == msg.what) {
                        name = ((ChannelNameEvent) msg.obj).name;
                        chordChannelNames.remove(name);
                    }
                }

                ChordChannelImpl channel = (ChordChannelImpl) getJoinedChannel(channelName);
                if (null != channel) {
                    channel.handleMessage(msg.what, msg.obj);
                }
            }

            break;
            case 3400: {
                // Send callback only if a NetworkListener is set and the state
                // of the network type has changed.
                if (null != networkListener) {
                    // Example: networkStates[0] is 0 and 3400 arrives with arg1 0 and arg2 1: it
                    // is stored and onDisconnected(0) runs; a second identical message is dropped
                    // here.
                    if (networkStates[msg.arg1] == msg.arg2) // ignore same
                        // state
                    {
                        Log.d("chord_api", "SchordManager : Net Type :  " + msg.arg1 + " CUR: " + msg.arg2);
                        break;
                    }

                    networkStates[msg.arg1] = msg.arg2;

                    if (0 == msg.arg2) {
                        networkListener.onConnected(msg.arg1);
                    } else {
                        networkListener.onDisconnected(msg.arg1);
                    }
                }
                break;
            }
            case 3401: {

                // The agent is told state 1 and dhcpRenewPending is set; the following unrequested
                // 3001 sends state 0 and clears the flag.
                if (null != chordAgent) {
                    Log.d("chord_api", "SchordManager : NETWORK_DHCP_IP_RENEW");
                    /* Send DHCP IP renewed state as 1 */
                    chordAgent.setConnectivityState(agentHandle, 1);
                    dhcpRenewPending = true;
                }

                break;
            }

            default:
                break;
        }
    }
}
