package com.samsung.android.sdk.professionalaudio;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({"UseSparseArrays","UseValueOf"})
final class SapaServiceInternal {

    private static final String TAG = "SapaServiceFramework";
    static final String VERSION = "ProfessionalAudio_v1.2.7";
    static final int API_LEVEL = 1;
    static final int MAJOR_VERSION_NUMBER = 1;
    static final int MINOR_VERSION_NUMBER = 2;
    static final int PATCH_VERSION_NUMBER = 0;
    // Example: 1 * 1000 + 2 * 100 + 0 = 1200.
    static final int SDK_VERSION_NUMBER = MAJOR_VERSION_NUMBER * 1000 + MINOR_VERSION_NUMBER * 100 + PATCH_VERSION_NUMBER;
    // Written only inside the synchronized getInstance.
    private static volatile SapaServiceInternal mInstance = null;

    static final int RETURN_ERROR = 1;
    static final int RETURN_OK = 0;
    static final int RETURN_SUPPORT= 2;
    static final int RETURN_NOT_SUPPORT= 3;

    private Map<Integer, SapaProcessor> mClient = new HashMap<Integer, SapaProcessor>();
    private Object mClientLock = new Object();

    private Map<Integer, SapaProcessor.MessageListener> mClientMessageListener = new HashMap<Integer, SapaProcessor.MessageListener>();
    private Object mClientMessageListenerLock = new Object();

    private Map<Integer, SapaProcessor.StatusListener> mClientStatusListener = new HashMap<Integer, SapaProcessor.StatusListener>();
    private Object mClientStatusListenerLock = new Object();

    /**
     * Return SapaServiceInternal instance
     * @return The single SapaServiceInternal instance
     */
    static synchronized SapaServiceInternal getInstance() {
        if (mInstance == null) {
            mInstance = new SapaServiceInternal();
        }
        // Logged on every call, not only when the instance is created.
        Log.i(TAG, VERSION);
        return mInstance;
    }

    /**
     * Check the SapaService could be loaded or not
     * @return Whether SapaService is compatible to app or not
     */
    static boolean isAPILevelAllowed() {
        // A return of 0 means API_LEVEL is accepted; any nonzero value means incompatible.
        if(native_isAPILevelAllowed(API_LEVEL) != 0) {
            Log.e(TAG, "Your SapaService API is NOT compatible with TARGET. Pelease check the SDK version");
            return false;
        }
        return true;
    }

    /**
     * return the extactly SapaService version string
     * @return SapaService version
     */
    static String getVersion() {
        return VERSION;
    }

    static int getApiLevel() {
        return API_LEVEL;
    }

    /**
     * Check the SapaService has been started or not
     *
     * @return Whether SapaService is started or not
     */
    public boolean isStarted() {
        // native_isServiceAttached returns 0 when the service is attached; any other value means
        // not started.
        if(native_isServiceAttached() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Start SapaService
     *
     * @param startParam The start parameter passed to the native service
     * @throws AndroidRuntimeException When error occurs in starting SapaService
     */
    public void start(int startParam) throws AndroidRuntimeException {
        // The parameter goes to native as a decimal string. Any nonzero result is thrown as a
        // failure.
        if(native_attachService(Integer.toString(startParam)) == 0) {
            return;
        }
        throw new AndroidRuntimeException("Fail to start jack daemon");
    }

    /**
     * Stop SapaServcie
     *
     * @param restart Flag passed to the native detach call.
     */
    public void stop(boolean restart) {
        // Without a context nothing is detached, because the package name is taken from the
        // context.
        if(Sapa.getContext() != null) {
            native_detachService(Sapa.getContext().getPackageName(), restart);
        }
    }

    /**
     * Execute the APACommand.
     *
     * @param apaCommand the apa command that will be executed.
     * @return the result of the apa command. The returning APACommandResult not necessarily type of passed argument.
     */
    private synchronized ApaCommandResult execute(ApaCommand apaCommand) {
        // Synchronized so only one control command is in flight per instance. The concrete result
        // type depends on the command, which is why callers cast it.
        String resultJsonString = native_sendControlCommand(apaCommand.toJsonString());
        return apaCommand.newResult(resultJsonString);
    }

    /**
     * Connect two ports with given names. Input and Output names can be retrieved from the all SapaPorts which could get from SapaService.getAllPort()
     *
     * @param connection SapaPortConnection object represents input port and output port to be connect.
     * @throws AndroidRuntimeException When fail to connect input port and output port or inputPortName or outputPortName is null.
     */
    public void connect(SapaPortConnection connection) throws AndroidRuntimeException {
        // Null or empty port names are rejected before any native command is sent.
        if(null == connection || null == connection.getSourcePortName() || null == connection.getDestinationPortName()
                || connection.getSourcePortName().equals("") || connection.getDestinationPortName().equals("")) {
            throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
        }
        ApaCommandResult connectResult = execute(new ApaConnectCommand().put(connection.getSourcePortName(), connection.getDestinationPortName()));
        if (!connectResult.result()) {
            throw new AndroidRuntimeException("Error during connect between " + connection.getSourcePortName() + " and " + connection.getDestinationPortName());
        }
    }

    /**
     * Disconnect from all established connections.
     */
    public void disconnectAllConnection() {
        // The command result is discarded, so a failure here is not reported to the caller.
        execute (new ApaDisconnectAllCommand());
    }

    /**
     * Disconnect two ports with given names.  Input and Output names can be retrieved from the all SapaPorts which could get from SapaService.getAllPort()
     *
     * @param connection SapaPortConnection object represents input port and output port to be connect.
     * @throws AndroidRuntimeException When fail to disconnect input port and output port or a port name is null or empty
     */
    public void disconnect(SapaPortConnection connection) throws AndroidRuntimeException {
        if(null == connection || null == connection.getSourcePortName() || null == connection.getDestinationPortName()
                || connection.getSourcePortName().equals("") || connection.getDestinationPortName().equals("")) {
            throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
        }
        ApaCommandResult disconnectResult = execute (new ApaDisconnectCommand().put(connection.getSourcePortName(), connection.getDestinationPortName()));
        if(!disconnectResult.result()) {
            throw new AndroidRuntimeException("Error during disconnect between " + connection.getSourcePortName() + " and " + connection.getDestinationPortName());
        }
    }

    /**
     * Retrieve all established connections between ports.
     * @return SapaPortConnection
     */
    public List<SapaPortConnection> getAllConnection() {
        List<SapaPortConnection> connectionList = new ArrayList<SapaPortConnection>();
        // Ports and connections are fetched by two separate commands. A connection end whose name
        // matches no port stays null. If several ports share a name, the last match wins.
        List<SapaPort> portList = getAllPort();
        final ApaGetAllConnectionsCommandResult result = (ApaGetAllConnectionsCommandResult) execute(new ApaGetAllConnectionsCommand());
        // A failed command or a null connection list yields an empty list, never null.
        if(result.result()) {
            List<ApaGetAllConnectionsCommandResult.OneConnection> clist = result.getConnections();
            if(null != clist) {
                Iterator<ApaGetAllConnectionsCommandResult.OneConnection> iter = clist.iterator();
                while(iter.hasNext()) {
                    ApaGetAllConnectionsCommandResult.OneConnection one = iter.next();
                    String inName = one.getInput();
                    SapaPort inPort = null;
                    String outName = one.getOutput();
                    SapaPort outPort = null;
                    for(SapaPort p : portList) {
                        if(p.getFullName().contentEquals(inName)) {
                            inPort = p;
                        }
                        if(p.getFullName().contentEquals(outName)) {
                            outPort = p;
                        }
                    }
                    connectionList.add(new SapaPortConnection(inPort, outPort));
                }
            }
        }
        return connectionList;
    }

    /**
     * Return the parameters of back-end system.
     *
     * @return The Parameters object or null if SapaService is not started yet.
     */
    public SapaService.Parameters getParameters() {
        // Returns null without sending a command while the service is not attached. getSettings
        // has no such check.
        if(!isStarted()) {
            return null;
        }
        final ApaGetParametersCommandResult result = (ApaGetParametersCommandResult) execute(new ApaGetParametersCommand());
        if(result.result()) {
            return result.getParameters();
        }
        return null;
    }

    /**
     * Return the settings of back-end system.
     *
     * @return The Settings object or null if the command fails.
     */
    public SapaService.Settings getSettings() {
        final ApaGetSettingsCommandResult result = (ApaGetSettingsCommandResult) execute(new ApaGetSettingsCommand());
        if(result.result()) {
            return result.getSettings();
        }
        return null;
    }

    /**
     * Set new settings value to back-end system.
     *
     * @param settings New settings value.
     */
    public void setSettings(SapaService.Settings settings) {
        execute (new ApaSetSettingsCommand(settings));
    }

    /**
     * Return SapaPort list
     *
     * @return SapaPort list
     */
    public List<SapaPort> getAllPort() {
        List<SapaPort> portList = new ArrayList<SapaPort>();
        final ApaGetPortsCommandResult result = (ApaGetPortsCommandResult) execute(new ApaGetPortsCommand());
        if(result.result()) {
            List<ApaGetPortsCommandResult.OnePort> clist = result.getPorts();
            if(null != clist) {
                Iterator<ApaGetPortsCommandResult.OnePort> iter = clist.iterator();
                while(iter.hasNext()) {
                    ApaGetPortsCommandResult.OnePort one = iter.next();
                    // data type: 2 = MIDI, 1 = audio; direction: 1 = input, 2 = output
                    portList.add(new SapaPort(one.getPort(),
                                            (one.isMidiPort() ? 2 : 1),
                                            (one.isInputPort() ? 1 : 2)) );
                }
            }
        }
        return portList;
    }

    /**
     * Apply new frame location value to back-end system.
     *
     * @param frame New frame location value to change.
     */
    public void setTransportFrame(int frame) {
        // As with the other transport commands, the result is discarded.
        execute (new ApaSetTransportFrameCommand(frame));
    }

    /**
     * Apply new tempo information to back-end system
     *
     * @param bar New bar location value to change.
     * @param beat New beat location value to change.
     * @param tick New tick location value to change.
     */
    public void setTransportPosition(int bar, int beat, int tick) {
        execute (new ApaSetTransportPositionCommand().setBar(bar).setBeat(beat).setTick(tick));
    }

    /**
     * Start playback transport.
     */
    public void startTransport() {
        execute (new ApaStartTransportCommand());
    }

    /**
     * Stop playback transport.
     */
    public void stopTransport() {
        execute (new ApaStopTransportCommand());
    }

    /**
     * Set current transport timeout value
     *
     * @param timeout New transport timeout value.
     */
    public void setTransportTimeout(double timeout) {
        execute( new ApaSetTransportTimeoutCommand(timeout));
    }

    /**
     * Add a new SapaProcessor to be managed.
     *
     * @param processor Sapa processor to register
     * @throws InstantiationException
     */
    public void register(SapaProcessor processor) throws InstantiationException {
        if (null == processor) {
            return;
        }
        // A jam monitor processor may register before the service is started; any other processor
        // may not.
        if (!isStarted() && !processor.isJamMonitor()) {
            throw new InstantiationException("SapaService is not started yet");
        }
        synchronized (mClientLock)
        {
            // Registering an id that is already present is a no-op, so no second client is created
            // for it.
            if (mClient.containsKey(processor.getObjectId())) {
                return;
            }
            String name = processor.getName();
            // Membership in mClient is the only success marker. The inner finally releases the
            // native setup and the outer finally deletes the client whenever the processor did not
            // end up in mClient. This covers a nonzero native_setup result, a false init() and any
            // exception thrown in between. Release always comes before deleteClient, the same
            // order unregister uses.
            if (native_newClient(name) == 0) {
                try {
                    // The native side gets only a WeakReference to this instance, and the event
                    // callbacks check it before use.
                    if (native_setup(new WeakReference<SapaServiceInternal>(this), name, processor.getObjectId()) != 0) {
                        throw new InstantiationException("fail to connect with the processing module process");
                    }

                    try {
                        processor.incRef();
                        // If init() returns false, nothing is stored, the native parts are undone
                        // by the finally blocks, and register returns without throwing.
                        if (processor.init()) {
                            if (null != processor.getStatusListener()) {
                                // The status listener is stored before the processor enters
                                // mClient, so a kill event can reach it as soon as it is
                                // registered.
                                setClientStatusListener(processor.getObjectId(), processor.getStatusListener());
                            }
                            mClient.put(processor.getObjectId(), processor);
                        }
                    }
                    finally {
                        if (!mClient.containsKey(processor.getObjectId())) {
                            native_release(processor.getObjectId());
                        }
                    }
                }
                finally {
                    // If the add fail, kill the client before throw the exception
                    if (!mClient.containsKey(processor.getObjectId())
                            && native_deleteClient(name) != 0) {
                        Log.e(TAG, " fail to kill the processing module process");
                    }
                }
            }
            else {
                throw new InstantiationException("error in createClient : fail to fork new process");
            }
        }
    }

    /**
     * Remove the SapaProcessorto be no longer managed.
     *
     * @param processor Sapa processor to unregister
     */
    public void unregister(SapaProcessor processor) {
        if (null == processor) {
            return;
        }
        synchronized (mClientLock)
        {
            // Unregistering a processor that is not in mClient does nothing. The teardown order
            // mirrors register's cleanup: drop it from the map, then release the native setup,
            // then delete the client.
            if (mClient.containsKey(processor.getObjectId())) {
                mClient.remove(processor.getObjectId());
                processor.decRef();
                String name = new String(processor.getName());
                native_release(processor.getObjectId());
                native_deleteClient(name);
            }
        }
    }

    void printRegisteredClientList() {
        Log.d(TAG, "******** SapaProcessor list ********");
        synchronized(mClientLock) {
            // The list is iterated under mClientLock so register and unregister cannot change it
            // meanwhile.
            for (Integer key : mClient.keySet()) {
                Log.d(TAG, mClient.get(key).getName());
            }
        }
        Log.d(TAG, "************************************");
    }

    /**
     * Retrive all plugin descriptors
     * @return SapaPluginInfo list, or null if there is no context
     */
    List<SapaPluginInfo> getAllPlugin() {
        // Returns null when there is no context, not an empty list.
        List<SapaPluginInfo> pluginList = null;

        if(Sapa.getContext() != null) {
            PluginManager manager = new PluginManager(Sapa.getContext());
            pluginList = manager.getPluginList();
        }
        return pluginList;
    }

    void setClientStatusListener(Integer objectId, SapaProcessor.StatusListener listener) {
        synchronized (mClientStatusListenerLock) {
            mClientStatusListener.put(objectId, listener);
        }
    }

    // The handler binds to the calling thread's looper, or else to the main looper. Because
    // getInstance creates the singleton once, the thread of the first getInstance call decides
    // where every listener callback runs.
    private SapaServiceInternal() {
        // for signal and data listener
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }

    private native final int native_setup(Object object, String name, int objectId);
    private native final void native_release(int objectId);
    private static native int native_isServiceAttached();
    private static native int native_attachService(String startParams);
    private static native int native_detachService(String packageName, boolean restart);
    static native int native_sendCommand(int objectId, String command);
    private static native String native_sendControlCommand(String command);
    private static native int native_newClient(String apaModule);
    private static native int native_deleteClient(String apaModule);
    static native ByteBuffer native_request(int objectId, String command, long semaphore, long timeout);
    private static native int native_isAPILevelAllowed(int apilevel);
    static native int native_sendStream(int objectId, String portName, ByteBuffer stream, int numMidiEvents);
    static native int native_getTargetAPILevel();
    static native int native_isFeatureSupport(int featureNum);
    static native String native_getJackClientName(String packageName, String apaModule, int nativeContext);

    private int mNativeContext;
    private EventHandler mEventHandler;

    final void setClientMessageListener(Integer objectId, SapaProcessor.MessageListener listener) {
        synchronized(mClientMessageListenerLock) {
            mClientMessageListener.put(objectId, listener);
        }
    }

    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        public EventHandler(SapaServiceInternal sapaService, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            SapaProcessor.MessageListener messageListener;
            int objectId;
            // obtainMessage(what, objectId, arg2, obj) stores the native objectId parameter in
            // arg1 and the native arg2 parameter in arg2. So the listener lookup key is the native
            // arg2 value, and the native objectId is what reaches the listener as its first
            // argument.
            objectId = msg.arg2;
            switch (msg.what) {
                // Listener callbacks run while the lock is held, so setClientMessageListener on
                // another thread waits until the callback returns.
                case 0: // signal message
                    synchronized (mClientMessageListenerLock) {
                        messageListener = mClientMessageListener.get(objectId);
                        if(messageListener != null) {
                            // For signal messages msg.obj must be non-null, because toString() is
                            // called on it.
                            messageListener.onMessageReceived(msg.arg1, msg.obj.toString());
                        }
                    }
                    return;
                case 1122: // data message
                    synchronized (mClientMessageListenerLock) {
                        messageListener = mClientMessageListener.get(objectId);
                        if(messageListener != null) {
                            // The buffer is the copy made in postDataEventFromNative, at position
                            // 0 with its limit at the end of the copied data.
                            messageListener.onDataReceived(msg.arg1, (ByteBuffer) msg.obj);
                        }
                    }
                    return;
                case 100: // processor killed
                    synchronized(mClientStatusListenerLock) {
                        SapaProcessor.StatusListener listener = mClientStatusListener.get(objectId);
                        if (listener != null) {
                            listener.onKilled();
                        }
                    }
                    return;
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    return;
            }
        }
    }

    // sapaservice_ref must be the WeakReference given to native_setup. A null or cleared
    // reference, or one holding another type, makes the event be logged and dropped.
    private static void postDataEventFromNative(Object sapaservice_ref, int what, int objectId, int arg2, ByteBuffer obj) {
        SapaServiceInternal instance = null;

        if(null == sapaservice_ref) {
            Log.v(TAG, "SapaService postEventFromNative object reference is null");
            return;
        }
        if(sapaservice_ref instanceof WeakReference) {
            Object object = ((WeakReference) sapaservice_ref).get();
            if(object instanceof SapaServiceInternal) {
                instance = (SapaServiceInternal) object;
            }
        }
        if (null == instance) {
            Log.v(TAG, "SapaService postEventFromNative object is null");
            return;
        }
        // With no looper at construction there is no handler, so native events are silently
        // dropped.
        if (instance.mEventHandler != null) {
            // Copy the native data into a new direct buffer
            ByteBuffer bb = ByteBuffer.allocateDirect(obj.capacity());
            bb.put(obj);
            bb.flip();
            Message m = instance.mEventHandler.obtainMessage(what, objectId, arg2, bb);
            instance.mEventHandler.sendMessage(m);
        }
    }

    private static void postEventFromNative(Object sapaservice_ref, int what, int objectId, int arg2, Object obj) {
        SapaServiceInternal instance = null;

        if(null == sapaservice_ref) {
            Log.v(TAG, "SapaService postEventFromNative object reference is null");
            return;
        }
        if(sapaservice_ref instanceof WeakReference) {
            Object object = ((WeakReference) sapaservice_ref).get();
            if(object instanceof SapaServiceInternal) {
                instance = (SapaServiceInternal) object;
            }
        }
        if (null == instance) {
            Log.v(TAG, "SapaService postEventFromNative object is null");
            return;
        }
        if (instance.mEventHandler != null) {
            Message m = instance.mEventHandler.obtainMessage(what, objectId, arg2, obj);
            instance.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Set/unset the powersaving mode.
     * @param enable Whether the powersaving mode is enable or not.
     */
    public boolean setPowerSavingEnabled(boolean enable) {
        // Always returns true; the native result is ignored.
        if (enable) {
            native_sendControlCommand("[{\"command\":\"pause_audio_path\"}]");
        } else {
            native_sendControlCommand("[{\"command\":\"resume_audio_path\"}]");
        }
        return true;
    }

    boolean setUseUSBEnabled(boolean enable) {
        if (enable) {
            native_sendControlCommand("[{\"command\":\"use_usb_device\"}]");
        } else {
            native_sendControlCommand("[{\"command\":\"dont_use_usb_device\"}]");
        }
        return true;
    }

    void setGlobalLatencySettingValueChanged(int val) {
        // Only 0, 1 and 2 send a command; any other value does nothing.
        if (val == 1) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_high\"}]");
        } else if (val == 0) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_mid\"}]");
        } else if (val == 2) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_low\"}]");
        }
    }

    void setGlobalUSBSettingValueChanged(int val) {
        // Only 1 and 2 send a command; any other value, including 0, does nothing.
        if (val == 2) {
            native_sendControlCommand("[{\"command\":\"global_usb_setting_value_changed_android\"}]");
        } else if (val == 1) {
            native_sendControlCommand("[{\"command\":\"global_usb_setting_value_changed_sapa\"}]");
        }
    }

    /**
     * Check the system has USB device or not.
     *
     * @return Whether the system has USB device.
     */
    boolean isAudioUSBDeviceAttached() {
        final ApaCommandResult result = execute(new ApaIsAudioUsbDeviceAttachedCommand());
        // A true result means an audio USB device is attached.
        return result.result();
    }

    /**
     * Set that the system has USB device or not.
     *
     * @param attached Whether the system has USB device or not.
     */
    boolean setAudioUSBDeviceAttached(boolean attached) {
        final ApaCommandResult result = execute(new ApaUpdateUsbDeviceInfoCommand().setAttached(attached));
        return result.result();
    }
}
