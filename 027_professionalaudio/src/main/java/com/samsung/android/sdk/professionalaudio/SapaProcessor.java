/*
 * Wraps one audio processing module (a plug-in's or the app's own) as a client of the service
 * returned by SapaServiceInternal.getInstance(). The constructor assigns a per-process object id
 * and the client name; for a plug-in it also broadcasts an init intent to the plug-in's package.
 * start() then sends init_client and start_client, and afterwards refreshes the name used to find
 * this client's ports. Every command, stream, query and listener call goes through that service,
 * keyed by objectId and prefixed by clientName. Sends only proceed while referenceCount is above
 * zero, so acquireReference() must come before start().
 */
package com.samsung.android.sdk.professionalaudio;

import android.content.Context;
import android.content.Intent;
import android.util.AndroidRuntimeException;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Wraps a processing module (Wave) that runs in SAPA. */
public final class SapaProcessor {

    private static final String TAG = "SAPA";

    /**
     * Always ownPackageName + "_" + objectId; it is the "clientName!" prefix of every command and
     * is passed with streams.
     */
    private String clientName;
    /**
     * Starts equal to clientName and is replaced after start_client by the name the service
     * reports; ports are matched as "jackClientName:port".
     */
    private String jackClientName;
    /**
     * Second field of the init_client command; it comes from the plug-in info or from the
     * service's own client module file name.
     */
    private String clientModuleFileName;
    private String packageName;

    private String ownPackageName;

    /**
     * Text appended to start_client; for a plug-in it holds the plug-in's entryClass.
     */
    private String initConfig;
    /**
     * Shared by all instances in the process; it stays 0 until the first constructor call sets it.
     */
    private static int mObjectIdSeed = 0;
    private int objectId;
    /**
     * Gate for all sends: at 0 or below, commands and streams throw, and activate/deactivate
     * return false.
     */
    private volatile int referenceCount;
    /**
     * Spacing of id ranges between processes: pid 1234 gives seed 123400, so ids run 123401,
     * 123402, …
     */
    private static final int MAXIUM_OBJECT_COUNT_PER_PROCESS = 100;

    /**
     * Obtain the Port as you enter the name.
     *
     * @param portName Port name
     * @return Port
     * @throws AndroidRuntimeException
     */
    public SapaPort getPort(String portName) throws AndroidRuntimeException {

        // A missing service yields null, not an exception.
        SapaServiceInternal service = SapaServiceInternal.getInstance();
        if (service == null) {
            return null;
        }
        for (SapaPort temp : service.getAllPort()) {
            // Exact match on the full name, e.g. jackClientName "com.x_123401" and portName "out1"
            // match only "com.x_123401:out1".
            if (temp.getFullName().contentEquals(jackClientName + ":" + portName)) {
                return temp;
            }
        }

        return null;
    }

    /**
     * Obtain a list of Plugin's ports
     *
     * @return List of Port
     * @throws AndroidRuntimeException
     */
    public List<SapaPort> getPorts() throws AndroidRuntimeException {

        SapaServiceInternal service = SapaServiceInternal.getInstance();

        if (service == null) {
            return null;
        }
        List<SapaPort> list = new ArrayList<SapaPort>();
        for (SapaPort temp : service.getAllPort()) {
            // The trailing colon keeps client "com.x_12340" from also collecting the ports of
            // "com.x_123401".
            if (temp.getFullName().startsWith(jackClientName + ":")) {
                list.add(temp);
            }
        }

        // An empty result becomes null, so callers must null-check rather than test isEmpty().
        if (list.isEmpty()) {
            return null;
        }
        return list;
    }

    boolean isJamMonitorApp() {
        if (!ownPackageName.equals("com.samsung.android.sdk.professionalaudio.utility.jammonitor")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Callback that is fired when the Wave is killed.
     */
    public interface StatusListener {
        public void onKilled();
    }

    public interface MessageListener {

        public void onMessageReceived(int senderId, String message);
        public void onDataReceived(int senderId, ByteBuffer buffer);
    }

    public interface AudioDeviceControlListener {
        public void onControlChanged(int deviceId, int status);
    }

    private StatusListener statusListener;

    synchronized int getObjectId() {
        return objectId;
    }

    /**
     * Creates a SapaProcessor for the given plug-in.
     *
     * @param context The context
     * @param pluginInfo SapaPluginInfo
     * @param statusListener The statusListener callback that is fired when the Wave is killed
     */
    public SapaProcessor(Context context, SapaPluginInfo pluginInfo,
            StatusListener statusListener) {
        // Same as the four-argument form with no initConfig; for the app's own module,
        // start_client is then sent with no config text.
        this(context, pluginInfo, statusListener, null);
    }

    /**
     * Creates a SapaProcessor for the given plug-in, or for the application's own processing module.
     *
     * @param context The context
     * @param pluginInfo SapaPluginInfo
     * @param statusListener The statusListener callback that is fired when the Wave is killed
     * @param initConfig The configuration passed when the client is started
     */
    public SapaProcessor(Context context, SapaPluginInfo pluginInfo,
            StatusListener statusListener, String initConfig) {
        // Object ids are unique per process, seeded from the process id.
        if (SapaProcessor.mObjectIdSeed == 0) {
            // Runs only while the seed is 0, i.e. on the first construction in this process.
            SapaProcessor.mObjectIdSeed = android.os.Process.myPid() * SapaProcessor.MAXIUM_OBJECT_COUNT_PER_PROCESS;
        }
        // Pre-increment, so the first id is seed + 1, never the seed itself.
        this.objectId = ++SapaProcessor.mObjectIdSeed;
        ownPackageName = context.getPackageName();
        this.referenceCount = 0;

        // No plug-in info, or a name of "CUSTOM", means the app's own module: own package, the
        // caller's initConfig, and the service's module file name.
        if (pluginInfo == null || pluginInfo.getName() == "CUSTOM") {
            this.packageName = ownPackageName;

            this.initConfig = initConfig;

            SapaServiceInternal service = SapaServiceInternal.getInstance();
            if (service != null) {
                this.clientModuleFileName = service.getClientModuleFileName();
            } else {
                // The service must already exist; otherwise clientModuleFileName stays null and
                // init_client carries no module name.
                Log.e(TAG, "Can't set the client module name. You should create SapaProcessor's instance after creating SapaService instance.");
            }
        } else {
            this.packageName = pluginInfo.getPackageName();

            this.clientModuleFileName = new String(pluginInfo.moduleFileName);
            // For plug-ins the entryClass becomes the start_client config, and the caller's
            // initConfig is ignored.
            this.initConfig = pluginInfo.entryClass;

            Intent intent = new Intent();
            intent.setPackage(this.packageName);
            intent.setAction("com.samsung.android.sdk.professionalaudio.action.INIT_PLUGIN");
            // Sent to the plug-in's package at construction, before any init_client or
            // start_client command.
            context.sendBroadcast(intent);
        }

        this.statusListener = statusListener;

        // Example: package "com.x" with objectId 123401 gives "com.x_123401".
        this.clientName = ownPackageName + "_" + objectId;
        this.jackClientName = clientName;
    }

    boolean start() throws InstantiationException {
        return startClient(initConfig);
    }

    private String getNativeLibraryDir() {
        // Sent as the last field of init_client.
        return Sapa.getContext().getApplicationInfo().nativeLibraryDir;
    }

    synchronized boolean startClient(String config) throws InstantiationException {
        try {
            sendCommandInternal("init_client:" + packageName +
                    ":" + clientModuleFileName +
                    ":" + getNativeLibraryDir(), 0);
        } catch (IllegalArgumentException e) {
            throw new InstantiationException("error in initialize client. please check the return value of your wave's init()");
        } catch (RuntimeException e) {
            // Every send failure is reported as InstantiationException, so callers of start() see
            // only that type.
            throw new InstantiationException("error in initialize client. please check the return value of your wave's init()");
        }

        try {
            String command = new String("start_client ");
            if (config != null) {
                // With a null config the command is just "start_client " with its trailing space.
                command = command.concat(config);
            }

            sendCommandInternal(command, 0);

            try {
                SapaServiceInternal service = SapaServiceInternal.getInstance();
                if (service != null) {
                    // Any exception or error from this lookup is swallowed, so jackClientName
                    // keeps its previous value and start still returns true.
                    this.jackClientName = service.getJackClientName(this.clientName, this.jackClientName, this.objectId);
                } else {
                    Log.e(TAG, "service is null.");
                }
            } catch (Exception e) {
            } catch (Throwable e) {
            }

        } catch (IllegalArgumentException e) {
            throw new InstantiationException("error in initialize client. please check the return value of your wave's setUp()");
        } catch (RuntimeException e) {
            throw new InstantiationException("error in initialize client. please check the return value of your wave's setUp()");
        }

        Log.i(TAG, "SapaProcessor was initialized.");
        return true;
    }

    synchronized int acquireReference() {
        // Each acquire needs a matching release; the counter alone decides whether sends are
        // allowed.
        return ++referenceCount;
    }

    synchronized int releaseReference() {
        return --referenceCount;
    }

    /**
     * You can send commands to the processing modules.
     * Avoid calling this method frequently.
     *
     * @param command The command
     */
    public void sendCommand(String command) throws IllegalArgumentException, RuntimeException{
        sendCommandInternal(command, 0);
    }

    void sendRawCommand(String command, int line) throws IllegalArgumentException, RuntimeException{
        sendCommandInternal(command, line);
    }

    /**
     * You can send command stream to the processing modules.
     * Avoid calling this method frequently.
     *
     * @param stream The command stream
     */
    public synchronized void sendStream(ByteBuffer stream, int line) throws IllegalArgumentException, RuntimeException {
        if(this.referenceCount > 0) {
            if (stream == null) {
                throw new IllegalArgumentException("fail to send a command. The stream is null.");
            }

            if (stream.isDirect() == false) {
                // The service path takes the buffer as is, and only direct buffers are accepted.
                throw new IllegalArgumentException("fail to send a command. The stream is NOT direct buffer.");
            }

            try {
                SapaServiceInternal service = SapaServiceInternal.getInstance();
                if (service != null) {
                    if(0 != service.sendStream(this.objectId, this.clientName, stream, line)){
                        // A nonzero status is not caught by the UnsatisfiedLinkError handler
                        // below, so it reaches the caller.
                        throw new RuntimeException("fail to send a stream. Please check the processing module's return value.");
                    }
                } else {
                    Log.e(TAG, "service is null.");
                }
                // With no service this logs and returns normally, whereas sendCommandInternal
                // throws in the same case.
                return;
            } catch (UnsatisfiedLinkError e) {
                // Used when the native stream call is not linked: the bytes are hex-encoded into a
                // text command on the same line.
                byte[] bytes = stream.array();
                StringBuffer stringStream = new StringBuffer(String.format(Locale.ENGLISH, "stream:%d:", line));
                for (byte byteChar : bytes) {
                    stringStream.append(String.format("%02x", byteChar));
                }

                try {
                    sendRawCommand(stringStream.toString(), line);
                    return;
                } catch (Exception e2) {
                    // A failed fallback is only printed and then falls through to the exception
                    // below.
                    e2.printStackTrace();
                }
            }
        }
        // Reached when referenceCount is 0 or below, or when the text fallback failed.
        throw new RuntimeException("fail to send a stream. Maybe error in your SapaProcessor");
    }

    synchronized boolean sendCommandInternal(String command, int line) throws IllegalArgumentException, RuntimeException {
        if(this.referenceCount > 0) {
            if (command == null) {
                throw new IllegalArgumentException("fail to send a command. The command is null.");
            }

            if (command.isEmpty() == true) {
                throw new IllegalArgumentException("fail to send a command. The command is empty.");
            }

            SapaServiceInternal service = SapaServiceInternal.getInstance();
            if (service != null) {
                // The service receives "clientName!command", e.g. "com.x_123401!activate"; only
                // status 0 counts as success.
                if(0 == service.sendCommand(this.objectId, this.clientName + "!" + command)){
                    return true;
                }
            } else {
                Log.e(TAG, "service is null.");
            }
        }
        // Covers a zero count, a missing service and a nonzero status alike; the message includes
        // the command text.
        throw new RuntimeException("fail to send a command[" + command + "]. Maybe error in your SapaProcessor");
    }

    /**
     * You can activate the processing modules.
     *
     * @return true if success, false otherwise
     */
    public synchronized boolean activate(){
        // Unlike sendCommand, failures here give false instead of an exception.
        if(this.referenceCount > 0) {
            SapaServiceInternal service = SapaServiceInternal.getInstance();
            if (service != null) {
                if(0 == service.sendCommand(this.objectId, this.clientName + "!activate")){
                    return true;
                }
            } else {
                Log.e(TAG, "service is null.");
            }
        }
        return false;
    }

    /**
     * You can deactivate the processing modules.
     *
     * @return true if success, false otherwise
     */
    public synchronized boolean deactivate(){
        if(this.referenceCount > 0) {
            SapaServiceInternal service = SapaServiceInternal.getInstance();
            if (service != null) {
                if( 0 == service.sendCommand(this.objectId, this.clientName + "!deactivate")){
                    return true;
                }
            } else {
                Log.e(TAG, "service is null.");
            }
        }
        return false;
    }

    public synchronized void setByPassEnabled(boolean enable){
        // Every path returns silently, so the caller cannot tell whether
        // "setbypassenabledtrue"/"setbypassenabledfalse" was accepted.
        if(this.referenceCount > 0) {
            SapaServiceInternal service = SapaServiceInternal.getInstance();
            if (service != null) {
                if(enable){
                    if(0 == service.sendCommand(this.objectId, this.clientName + "!setbypassenabledtrue")){
                        return ;
                    }
                } else {
                    if(0 == service.sendCommand(this.objectId, this.clientName + "!setbypassenabledfalse")){
                        return ;
                    }
                }
            } else {
                Log.e(TAG, "service is null.");
            }
        }
        return ;
    }


    /**
     * You can enable synchronization with the transport.
     *
     * @param enable true if enable, false otherwise
     */
    public synchronized void setTransportEnabled(boolean enable) {
        // Sends "enable_sync" or "disable_sync"; as with bypass, failure is not reported.
        if(this.referenceCount > 0) {
            SapaServiceInternal service = SapaServiceInternal.getInstance();
            if (service != null) {
                if (enable) {
                    if( 0 == service.sendCommand(this.objectId, this.clientName + "!enable_sync")){
                        return;
                    }
                } else {
                    if(0 == service.sendCommand(this.objectId, this.clientName + "!disable_sync")){
                        return;
                    }
                }
            } else {
                Log.e(TAG, "service is null.");
            }
        }
        return;
    }

    /**
     * request to the processing modules
     *
     * @return If the request is irregular, the returned value is null.
     */
    public synchronized ByteBuffer queryData(String channel, int size) throws IllegalArgumentException {

        SapaServiceInternal service = SapaServiceInternal.getInstance();
        if (service != null) {
            if (this.referenceCount > 0) {
                if (channel == null) {
                    throw new IllegalArgumentException("The query parameter is null");
                }
                // The last argument is always 0L; a null result, a missing service or a zero count
                // all give null.
                ByteBuffer result = service.request(this.objectId, channel, size, 0L);
                if (result != null) {
                    // The caller gets a view that cannot be written through.
                    return result.asReadOnlyBuffer();
                }
            } else {
                Log.e(TAG, "service is null.");
            }
        }
        return null;
    }

    synchronized String getClientName() {
        return clientName;
    }

    StatusListener getStatusListener() {
        // Returns the listener given to the constructor; setStatusListener registers with the
        // service and does not change this field.
        return statusListener;
    }

    public final void setMessageListener(MessageListener msgListener) {
        SapaServiceInternal service = SapaServiceInternal.getInstance();
        // Listeners are stored in the service under this processor's objectId, not in this object.
        service.setClientMessageListener(getObjectId(), msgListener);
    }

    public void setStatusListener(StatusListener scrListener) {
        SapaServiceInternal service = SapaServiceInternal.getInstance();
        service.setClientStatusListener(getObjectId(), scrListener);
    }

    public void setAudioDeviceControlListener(AudioDeviceControlListener listener){
        SapaServiceInternal service = SapaServiceInternal.getInstance();
        service.setClientAudioDeviceControlListener(getObjectId(), listener);
    }
}
