/*
 * Wraps a native audio service behind one process-wide instance: callers get it from getInstance,
 * start or attach the service, then register processors, connect ports and drive transport by
 * sending JSON control commands to native code. Most commands go through the synchronized execute
 * method, which serialises a command object, sends it and lets that object build its own typed
 * result. Native code reports events back through the two static post methods, which resolve the
 * weak reference handed over in register and queue a Message on EventHandler. The handler then
 * looks up listeners in three maps keyed by processor object id, each map guarded by its own lock
 * object.
 */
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal SapaService class.
 */
@SuppressLint({ "UseValueOf", "UseSparseArrays" })
final class SapaServiceInternal {
    /**
     * SapaService constants.
     */
    private static final String TAG = "SapaServiceFramework";

    static final String VERSION = "ProfessionalAudio_v2.1.1";
    static final int SDK_VERSION_NUMBER = 2101;
    static final int API_LEVEL = 1;
    static final int MAJOR_VERSION_NUMBER = 2;
    static final int MINOR_VERSION_NUMBER = 1;
    static final int PATCH_VERSION_NUMBER = 1;
    // Status codes for native return values; only RETURN_OK is compared against in this class.
    static final int RETURN_OK = 0;
    static final int RETURN_ERROR = 1;
    static final int RETURN_SUPPORT = 2;
    static final int RETURN_NOT_SUPPORT = 3;

    /**
     * Registered SapaProcessor instances.
     */
    private Map<Integer, SapaProcessor> mClient;
    // Guards mClient; register and unregister hold it across the whole native create, setup,
    // release and delete sequence, so two calls for the same object id cannot interleave.
    private Object mClientLock = new Object();
    // Written by the setters below and read by EventHandler on its looper thread, which is why
    // each listener map has a separate lock.
    private Map<Integer, SapaProcessor.StatusListener> mClientStatusListener = new HashMap<Integer, SapaProcessor.StatusListener>();
    private Object mClientStatusListenerLock = new Object();
    private Map<Integer, SapaProcessor.AudioDeviceControlListener> mClientAudioDeviceControlListener = new HashMap<Integer, SapaProcessor.AudioDeviceControlListener>();
    private Object mClientAudioDeviceControlListenerLock = new Object();
    private Map<Integer, SapaProcessor.MessageListener> mClientMessageListener = new HashMap<Integer, SapaProcessor.MessageListener>();
    private Object mClientMessageListenerLock = new Object();

    // Null only when neither the constructing thread nor the process has a looper; native events
    // are then silently dropped by both post methods.
    private EventHandler mEventHandler;
    private int mNativeContext;

    /**
     * SapaService single instance.
     */
    private static volatile SapaServiceInternal mInstance = null;

    // Lazily creates the instance under the class lock, so the thread of the first caller decides
    // which looper receives native events; the version is logged on every call, not just the
    // first.
    static synchronized SapaServiceInternal getInstance() {
        if (mInstance == null) {
            mInstance = new SapaServiceInternal();
        }

        Log.i(TAG, VERSION);

        return mInstance;
    }

    // True only when native code answers RETURN_OK for this class's API_LEVEL of 1.
    static boolean isAPILevelAllowed() {
        if (native_isAPILevelAllowed(API_LEVEL) != RETURN_OK) {
            Log.e(TAG, "Your SapaService API is NOT compatible with TARGET. Pelease check the SDK version");
            return false;
        }
        return true;
    }

    // Probes levels from 10 down to 1 and returns the first one native code accepts; for example,
    // if levels 1 to 4 are accepted, the loop stops at 4. When none is accepted it still returns
    // 1, the same as when only level 1 is accepted.
    static int getFrameworkVersionCode() {
        for (int api = 10; api > 0; api--) {
            if (native_isAPILevelAllowed(api) == RETURN_OK) {
                return api;
            }
        }
        return 1;
    }

    static String getVersion() {
        return VERSION;
    }

    static int getApiLevel() {
        return API_LEVEL;
    }

    /**
     * EventHandler
     */
    @SuppressLint("HandlerLeak")
    private class EventHandler extends Handler {
        public EventHandler(SapaServiceInternal service, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg2 always carries the processor object id used as the map key, while arg1 carries
            // a value whose meaning depends on msg.what.
            final int objectId = msg.arg2;

            switch (msg.what) {
                // Text message: obj must be non-null because toString is called on it. Callbacks
                // run while holding the map lock, so another thread calling the matching setter
                // waits until the callback returns.
                case 0: /* MESSAGE_OBJECT_MESSAGE */
                    synchronized (mClientMessageListenerLock) {
                        SapaProcessor.MessageListener listener = mClientMessageListener.get(objectId);
                        if (listener != null) {
                            listener.onMessageReceived(msg.arg1, msg.obj.toString());
                        }
                    }
                    break;

                // Notifies the status listener that the processor's native side has died.
                case 100: /* MESSAGE_OBJECT_DEAD */
                    synchronized (mClientStatusListenerLock) {
                        SapaProcessor.StatusListener listener = mClientStatusListener.get(objectId);
                        if (listener != null) {
                            listener.onKilled();
                        }
                    }
                    break;

                // obj here is the private direct-buffer copy made by postDataEventFromNative.
                case 1122: /* EVENT_CLIENT_DATA_RECEIVED */
                    synchronized (mClientMessageListenerLock) {
                        SapaProcessor.MessageListener listener = mClientMessageListener.get(objectId);
                        if (listener != null) {
                            listener.onDataReceived(msg.arg1, (ByteBuffer) msg.obj);
                        }
                    }
                    break;

                case 1123: /* MESSAGE_OBJECT_DEVICE_CONTROL */
                    synchronized (mClientAudioDeviceControlListenerLock) {
                        SapaProcessor.AudioDeviceControlListener listener = mClientAudioDeviceControlListener.get(objectId);
                        if (listener != null) {
                            // arg1 of 0 maps to onControlChanged(1, 0) and any other value to
                            // onControlChanged(1, 1); the first argument is always 1.
                            if(msg.arg1 == 0) {
                                listener.onControlChanged(1, 0);
                            } else {
                                listener.onControlChanged(1, 1);
                            }
                       }
                    }
                    break;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }
    }

    // Called from native code with the weak reference given to native_setup in register. The
    // buffer is copied so the handler, which runs later on the looper thread, reads its own buffer
    // rather than the one passed in.
    private static void postDataEventFromNative(Object apaServiceWeakReference, int what, int arg1, int arg2, ByteBuffer buffer) {
        // A null reference, an object that is not a WeakReference to this class, or a cleared
        // reference all end in a log line and a dropped event.
        if (apaServiceWeakReference == null) {
            Log.v(TAG, "SapaService postEventFromNative object reference is null");
            return;
        }

        SapaServiceInternal sapaService = null;
        if (apaServiceWeakReference instanceof WeakReference<?>) {
            Object obj = ((WeakReference<?>) apaServiceWeakReference).get();
            if (obj instanceof SapaServiceInternal) {
                sapaService = (SapaServiceInternal) obj;
            }
        }

        if (sapaService == null) {
            Log.v(TAG, "SapaService postEventFromNative object is null");
            return;
        }

        if (sapaService.mEventHandler != null) {
            // Create a temporary ByteBuffer to copy the contents
            ByteBuffer tmpBuffer = ByteBuffer.allocateDirect(buffer.capacity());
            // Copies from the source position up to its limit and advances the source position;
            // flip then sets the copy's limit to the bytes copied. For example, source position 10
            // and limit 64 in a capacity-64 buffer gives a copy with position 0 and limit 54.
            tmpBuffer.put(buffer);
            tmpBuffer.flip();

            Message m = sapaService.mEventHandler.obtainMessage(what, arg1, arg2, tmpBuffer);
            sapaService.mEventHandler.sendMessage(m);
        }
    }

    // Same lookup path as postDataEventFromNative, but obj is forwarded as-is with no copy.
    private static void postEventFromNative(Object apaServiceWeakReference, int what, int arg1, int arg2, Object obj) {
        if (apaServiceWeakReference == null) {
            Log.v(TAG, "SapaService postEventFromNative object reference is null");
            return;
        }

        SapaServiceInternal sapaService = null;
        if (apaServiceWeakReference instanceof WeakReference<?>) {
            Object o = ((WeakReference<?>) apaServiceWeakReference).get();
            if (o instanceof SapaServiceInternal) {
                sapaService = (SapaServiceInternal) o;
            }
        }

        if (sapaService == null) {
            Log.v(TAG, "SapaService postEventFromNative object is null");
            return;
        }

        if (sapaService.mEventHandler != null) {
            Message m = sapaService.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            sapaService.mEventHandler.sendMessage(m);
        }
    }

    // Enabling pauses the audio path and disabling resumes it; the native reply is ignored, so
    // this always returns true.
    public boolean setPowerSavingEnabled(boolean enable) {
        if (enable) {
            native_sendControlCommand("[{\"command\":\"pause_audio_path\"}]");
        } else {
            native_sendControlCommand("[{\"command\":\"resume_audio_path\"}]");
        }
        
        return true;
    }

    // Builds an array of four single-key objects, for example
    // [{"command":"setpowersavingpermissionenabled"},{"clientname":"p"},{"isrunning":"true"},{"isenabled":"false"}],
    // with booleans written as strings. It sends directly rather than through execute, so it does
    // not take execute's lock. A JSONException yields false.
    private boolean setPowerSavingPermissionEnabled(SapaProcessor sapaClient, boolean enable) {
        try {
            JSONArray ja = new JSONArray().put(new JSONObject().put("command", "setpowersavingpermissionenabled"))
                    .put(new JSONObject().put("clientname", sapaClient.getName()))
                    .put(new JSONObject().put("isrunning", "true"));

            if (enable) {
                ja.put(new JSONObject().put("isenabled", "true"));
            } else {
                ja.put(new JSONObject().put("isenabled", "false"));
            }

            String ret = native_sendControlCommand(ja.toString());

            ApaCommandResult result = new ApaCommandResult(ret);
            return result.result();
        } catch (JSONException e) {
            return false;
        }
    }

    // Reply ignored; always returns true.
    boolean setUseUSBEnabled(boolean enable) {
        if (enable) {
            native_sendControlCommand("[{\"command\":\"use_usb_device\"}]");
        } else {
            native_sendControlCommand("[{\"command\":\"dont_use_usb_device\"}]");
        }
        
        return true;
    }

    // Maps 1 to high, 0 to mid and 2 to low; any other value sends nothing.
    void setGlobalLatencySettingValueChanged(int value) {
        if (value == 1) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_high\"}]");
        } else if (value == 0) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_mid\"}]");
        } else if (value == 2) {
            native_sendControlCommand("[{\"command\":\"global_latency_setting_value_changed_low\"}]");
        }
    }

    // Maps 2 to the android setting and 1 to the sapa setting; other values send nothing.
    void setGlobalUSBSettingValueChanged(int value) {
        if (value == 2) {
            native_sendControlCommand("[{\"command\":\"global_usb_setting_value_changed_android\"}]");
        } else if (value == 1) {
            native_sendControlCommand("[{\"command\":\"global_usb_setting_value_changed_sapa\"}]");
        }
    }

    /**
     * Creates the client registry and the event handler.
     */
    private SapaServiceInternal() {
        mClient = new HashMap<Integer, SapaProcessor>();

        Looper looper;
        // Prefers the calling thread's looper and falls back to the main looper, so listener
        // callbacks run on that thread.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }

    /**
     * Attach SapaService.
     */
    private static native int native_attachService(String pluginName);

    /**
     * Detach SapaService.
     */
    private static native int native_detachService(String clientName, boolean force);

    /**
     * Check SapaService is attached.
     */
    private static native int native_isServiceAttached();

    // Binds the client name and object id to the weak reference that native code later passes back
    // as the first argument of the post methods.
    private final native int native_setup(Object apaServiceWeakReference, String clientName, int objectId);

    /**
     * Create a jack client for communicating with jack server.
     */
    private static native int native_newClient(String clientName);

    /**
     * Delete the jack client to communicate with the jack.
     */
    private static native int native_deleteClient(String clientName);

    /**
     * Release the native object of a client.
     */
    private final native void native_release(int objectId);

    /**
     * Send control command to jack.
     */
    private static native String native_sendControlCommand(String json);

    static native int native_sendCommand(int opcode, String optcode);

    static native ByteBuffer native_request(int objectId, String key, long inSize, long outSize);

    static native int native_sendStream(int opcode, String json, ByteBuffer byteBuffer, int byteBufferSize);

    static native int native_getTargetAPILevel();

    private static native int native_isAPILevelAllowed(int level);

    static native int native_isFeatureSupport(int feature);

    static native String native_getJackClientName(String processor, String direction, int num);

    public boolean isStarted() {
        // A native result of 0 means the service is attached.
        if (native_isServiceAttached() == 0) {
            return true;
        }
        return false;
    }

    public void start(int mode) throws AndroidRuntimeException {
        // The mode is passed as its decimal string; any nonzero result becomes an exception.
        if (native_attachService(Integer.toString(mode)) != 0) {
            throw new AndroidRuntimeException("Fail to start jack daemon");
        }
    }

    public void stop(boolean forcestart) {
        // Does nothing when Sapa has no context; otherwise detaches using the app package name,
        // passing forcestart as the force flag and ignoring the result.
        if (Sapa.getContext() != null) {
            native_detachService(Sapa.getContext().getPackageName(), forcestart);
        }
    }

    // Synchronized on this instance, so commands sent through here run one at a time; the command
    // creates its own result subclass, which callers downcast to read typed data.
    private synchronized ApaCommandResult execute(ApaCommand cmd) {
        String ret = native_sendControlCommand(cmd.toJsonString());
        return cmd.newResult(ret);
    }

    public void connect(SapaPortConnection connection) throws AndroidRuntimeException {
        // Null connections and null or empty port names are rejected before any native call.
        if (connection == null || connection.getSourcePortName() == null || connection.getDestinationPortName() == null
                || connection.getSourcePortName().equals("") || connection.getDestinationPortName().equals("")) {
            throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
        }

        // A failed result throws with both port names in the message.
        if (!execute(new ApaConnectCommand().put(connection.getSourcePortName(), connection.getDestinationPortName()))
                .result()) {
            throw new AndroidRuntimeException("Error during connect between " + connection.getSourcePortName() + " and "
                    + connection.getDestinationPortName());
        }
    }

    public void disconnectAllConnection() {
        // Result ignored.
        execute(new ApaDisconnectAllCommand());
    }

    public void disconnect(SapaPortConnection connection) throws AndroidRuntimeException {
        if (connection == null || connection.getSourcePortName() == null || connection.getDestinationPortName() == null
                || connection.getSourcePortName().equals("") || connection.getDestinationPortName().equals("")) {
            throw new AndroidRuntimeException("Error during disconnect a port connection - invalid parameter");
        }

        if (!execute(
                new ApaDisconnectCommand().put(connection.getSourcePortName(), connection.getDestinationPortName()))
                        .result()) {
            throw new AndroidRuntimeException("Error during disconnect between " + connection.getSourcePortName()
                    + " and " + connection.getDestinationPortName());
        }
    }

    // Builds connections by matching the names returned in the connection list against the full
    // names of a fresh port list, using two separate execute calls, so the two lists can disagree
    // if the graph changes in between. A name with no matching port leaves that end null, and when
    // several ports share a name the last one wins. A failed command yields an empty list.
    public List<SapaPortConnection> getAllConnection() {
        List<SapaPortConnection> list = new ArrayList<SapaPortConnection>();

        List<SapaPort> portList = getAllPort();

        ApaGetAllConnectionsCommandResult cmdret = (ApaGetAllConnectionsCommandResult) execute(
                new ApaGetAllConnectionsCommand());

        if (cmdret.result()) {
            final List<ApaGetAllConnectionsCommandResult.OneConnection> clist = cmdret.getConnections();
            if (clist != null) {
                Iterator<ApaGetAllConnectionsCommandResult.OneConnection> iter = clist.iterator();
                while (iter.hasNext()) {
                    // Check port has same name
                    final ApaGetAllConnectionsCommandResult.OneConnection one = iter.next();
                    final String inputName = one.getInput();
                    SapaPort input = null;
                    final String outputName = one.getOutput();
                    SapaPort output = null;
                    for (Iterator<SapaPort> portIter = portList.iterator(); portIter.hasNext();) {
                        final SapaPort p = portIter.next();
                        if (p.getFullName().contentEquals(inputName)) {
                            input = p;
                        }
                        if (p.getFullName().contentEquals(outputName)) {
                            output = p;
                        }
                    }
                    list.add(new SapaPortConnection(input, output));
                }
            }
        }

        return list;
    }

    public SapaService.Parameters getParameters() {
        // Returns null when the service is not attached or the command fails.
        if (!isStarted())
            return null;
        ApaGetParametersCommandResult cmdret = (ApaGetParametersCommandResult) execute(new ApaGetParametersCommand());

        if (cmdret.result()) {
            SapaService.Parameters params = cmdret.getParameters();
            if (params == null)
                return params;

            // Overlays the USB control value from a separate settings query; if that query fails,
            // the parameters are returned as parsed.
            SapaService.Settings settings = getSettings();
            if (settings != null) {
                params.setUSBAudioControl(settings.getUSBControl());
            }

            return params;
        }
        return null;
    }

    public SapaService.Settings getSettings() {
        // Null when the command reports failure.
        ApaGetSettingsCommandResult cmdret = (ApaGetSettingsCommandResult) execute(new ApaGetSettingsCommand());

        if (cmdret.result()) {
            return cmdret.getSettings();
        }
        return null;
    }

    public void setSettings(SapaService.Settings settings) {
        // Result ignored.
        execute(new ApaSetSettingsCommand(settings));
    }

    public List<SapaPort> getAllPort() {
        List<SapaPort> list = new ArrayList<SapaPort>();
        ApaGetPortsCommandResult cmdret = (ApaGetPortsCommandResult) execute(new ApaGetPortsCommand());

        if (cmdret.result()) {
            final List<ApaGetPortsCommandResult.OnePort> clist = cmdret.getPorts();
            if (clist != null) {
                Iterator<ApaGetPortsCommandResult.OnePort> iter = clist.iterator();
                while (iter.hasNext()) {
                    final ApaGetPortsCommandResult.OnePort one = iter.next();
                    // A MIDI port gets type 2, otherwise 1, and an input port gets direction 1,
                    // otherwise 2; a MIDI input port becomes SapaPort(name, 2, 1). A failed
                    // command yields an empty list.
                    list.add(new SapaPort(one.getPort(), one.isMidiPort() ? 2 : 1,
                            one.isInputPort() ? 1 : 2));
                }
            }
        }
        return list;
    }

    // The transport methods below all ignore the command result.
    public void setTransportFrame(int frame) {
        execute(new ApaSetTransportFrameCommand(frame));
    }

    public void setTransportPosition(int bar, int beat, int tick) {
        // Builds the position with chained setters before sending it as one command.
        execute(new ApaSetTransportPositionCommand().setBar(bar).setBeat(beat).setTick(tick));
    }

    public void startTransport() {
        execute(new ApaStartTransportCommand());
    }

    public void stopTransport() {
        execute(new ApaStopTransportCommand());
    }

    public void setTransportTimeout(double sec) {
        execute(new ApaSetTransportTimeoutCommand(sec));
    }

    /**
     * Instantiates shared element.
     *
     * @exception InstantiationException
     *                Failed to instantiate shared element
     */
    public void register(SapaProcessor client, boolean isPowerSavingModeEnabled) throws InstantiationException {
        // A null client returns silently without registering anything.
        if (client == null) {
            return;
        }
        String clientName = null;
        boolean isError = true;

        // While the service is not attached, only a jam monitor client may continue.
        if (!isStarted()) {
            if(!client.isJamMonitor()) {
                throw new InstantiationException("SapaService is not started yet");
            }
        }

        synchronized (mClientLock) {
            // An id that is already registered returns without error and without any native call.
            if (mClient.containsKey(client.getObjectId())) {
                return;
            }

            clientName = client.getName();
            // The native client is created before setup; failure here throws before anything needs
            // cleanup.
            if (native_newClient(clientName) != 0) {
                throw new InstantiationException("error in createClient : fail to fork new process");
            }

            try {
                // Hands native code a weak reference to this instance so the post methods can
                // route its events back here.
                if (native_setup(new WeakReference<SapaServiceInternal>(this), clientName, client.getObjectId()) != 0) {
                    throw new InstantiationException("fail to connect with the processing module process");
                }

                try {
                    client.incRef();
                    // If init returns false, no exception is thrown: isError stays true, both
                    // finally blocks undo the native work, and register returns normally with the
                    // client unregistered.
                    if (client.init()) {
                        if (client.getStatusListener() != null) {
                            // The status listener is stored before the client enters mClient.
                            setClientStatusListener(client.getObjectId(), client.getStatusListener());
                        }
                        mClient.put(client.getObjectId(), client);
                        isError = false;
                        // Sent only after the client is in mClient; the result of the permission
                        // command is ignored.
                        if (!isPowerSavingModeEnabled) {
                            setPowerSavingPermissionEnabled(client, false);
                        } else {
                            setPowerSavingPermissionEnabled(client, true);
                        }
                    }
                } finally {
                    // On error, the native object is released here, before the outer finally
                    // deletes the native client; a client already in mClient is left untouched.
                    if (isError) {
                        if (mClient.containsKey(client.getObjectId())) {
                        } else {
                            native_release(client.getObjectId());
                        }
                    }
                }
            } finally {
                // Also runs when native_setup fails, so the native client created above is deleted
                // before the exception propagates.
                if (isError) {
                    if (mClient.containsKey(client.getObjectId())) {
                    } else {
                        if (native_deleteClient(clientName) != 0) {
                            Log.e(TAG, " fail to kill the processing module process");
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes shared element.
     */
    public void unregister(SapaProcessor client) {
        if (client == null) {
            return;
        }

        synchronized (mClientLock) {
            // Ids not in mClient are ignored.
            if (mClient.containsKey(client.getObjectId())) {
                mClient.remove(client.getObjectId());
                client.decRef();
                // The name is read before the native delete calls that need it.
                String name = new String(client.getName());

                // Framework versions below 4 get an explicit native release; from 4 upward only
                // the client delete is sent.
                if (getFrameworkVersionCode() < 4) {
                    native_release(client.getObjectId());
                }
                // Result ignored.
                native_deleteClient(name);
            }
        }
    }

    /**
     * Prints list of clients.
     */
    void printRegisteredClientList() {
        Integer key;

        Log.d(TAG, "******** SapaProcessor list ********");
        // Names are logged while holding mClientLock, so the map cannot change mid-iteration.
        synchronized (mClientLock) {
            for (Iterator<Integer> iter = mClient.keySet().iterator(); iter.hasNext();) {
                key = (Integer) iter.next();
                Log.d(TAG, mClient.get(key).getName());
            }
        }
        Log.d(TAG, "************************************");
    }

    List<SapaPluginInfo> getAllPlugin() {
        // Returns null when Sapa has no context; otherwise a new PluginManager is built on each
        // call.
        if (Sapa.getContext() != null) {
            PluginManager pm = new PluginManager(Sapa.getContext());
            return pm.getPluginList();
        } else {
            return null;
        }
    }

    void setClientStatusListener(Integer objectId, SapaProcessor.StatusListener listener) {
        synchronized (mClientStatusListenerLock) {
            // Replaces any earlier listener for the id; a stored null is treated by EventHandler
            // the same as no listener.
            mClientStatusListener.put(objectId, listener);
        }
    }

    void setClientAudioDeviceControlListener(Integer objectId,
            SapaProcessor.AudioDeviceControlListener listener) {
        synchronized (mClientAudioDeviceControlListenerLock) {
            mClientAudioDeviceControlListener.put(objectId, listener);
        }
    }

    boolean isAudioUSBDeviceAttached() {
        // Both USB device methods go through execute and return the command's own success flag.
        ApaCommandResult result = execute(new ApaIsAudioUsbDeviceAttachedCommand());
        return result.result();
    }

    boolean setAudioUSBDeviceAttached(boolean attached) {
        ApaCommandResult result = execute(new ApaUpdateUsbDeviceInfoCommand().setAttached(attached));
        return result.result();
    }

    final void setClientMessageListener(Integer objectId, SapaProcessor.MessageListener listener) {
        synchronized (mClientMessageListenerLock) {
            // Same replace semantics as the other listener setters.
            mClientMessageListener.put(objectId, listener);
        }
    }
}
