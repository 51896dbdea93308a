package com.samsung.android.sdk.professionalaudio;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AndroidRuntimeException;

import java.util.ArrayList;
import java.util.List;

/** The SapaService class manages initialize and de-initialize SAPA. */
public final class SapaService {

    public final static int START_PARAM_DEFAULT_LATENCY = 0;
    public final static int START_PARAM_LOW_LATENCY = 1;
    public final static int START_PARAM_MID_LATENCY = 2;
    public final static int START_PARAM_HIGH_LATENCY = 4;
    public final static int START_PARAM_USE_DUMMY = 16;
    public final static int START_PARAM_EXCEPT_CAPTURE = 32;
    /**
     * This flag is package-private, yet the start mask still lets callers pass it. start also sets
     * it when the settings choose SAPA for USB and a USB audio device is attached.
     */
    final static int START_PARAM_JACK_USE_USB = 64;

    public static final int AUDIO_DEVICE_USB = 1;

    public final static int STATUS_ENABLED = 1;
    public final static int STATUS_DISABLED = 0;
    public final static int STATUS_DEVICE_NOT_FOUND = 2;

    /**
     * This single internal instance is static and shared by every SapaService object.
     */
    static SapaServiceInternal mInstance = null;

    /**
     * The Parameters class contains the parameters of the audio engine.
     *
     * @see SapaService#getParameters
     */
    public static final class Parameters {

        /** The define of latency. */
        public static final String LATENCY_HIGH = "high";
        public static final String LATENCY_MID = "mid";
        public static final String LATENCY_LOW = "low";

        // Sample rates to offer.
        public static final int SAMPLE_RATE_48000 = 48000;
        public static final int SAMPLE_RATE_44100 = 44100;

        // Size buffer to offer.
        public static final int BUFFER_SIZE_960 = 960;
        public static final int BUFFER_SIZE_480 = 480;
        public static final int BUFFER_SIZE_240 = 240;
        public static final int BUFFER_SIZE_768 = 768;
        public static final int BUFFER_SIZE_384 = 384;
        public static final int BUFFER_SIZE_192 = 192;

        /**
         * The dummy driver.
         */
        public static final int DRIVER_DUMMY = 0;

        /**
         * The alsa driver.
         */
        public static final int DRIVER_ALSA = 1;

        /**
         * The opensles driver.
         */
        public static final int DRIVER_OPENSLES = 2;

        /**
         * The aaudio driver.
         */
        public static final int DRIVER_AAUDIO = 3;

        /**
         * The prebuilt system.
         */
        public static final int SYSTEM_PREBUILT = 1;

        /**
         * The installable system.
         */
        public static final int SYSTEM_INSTALLABLE = 2;

        /**
         * The latency. There are LATENCY_HIGH, LATENCY_MID, LATENCY_LOW.
         */
        private String latency;

        /**
         * The sample rate. There are 48000, 44100.
         */
        private int sampleRate;

        /**
         * The buffer size. There are 960, 480, 240, 768, 384, 192.
         */
        private int bufferSize;

        /**
         * The number of SAPA processors that can still be added (activated).
         */
        private int availableSapaProcessorCount;

        /**
         * The AUDIO driver type. There are DUMMY, ALSA, OPENSLES, AAUDIO.
         */
        private int driverType;

        /**
         * The system type. There are SYSTEM_PREBUILT, SYSTEM_INSTALLABLE.
         */
        private int systemType;

        /**
         * This stays STATUS_DEVICE_NOT_FOUND until a status has been set.
         */
        private int audioDeviceStatus = SapaService.STATUS_DEVICE_NOT_FOUND;

        /**
         * A reported not-found status is stored as STATUS_DISABLED. Values other than NOT_FOUND or
         * ENABLED leave the field unchanged.
         */
        void setAudioDeviceStatus(int status) {
            if (status == SapaService.STATUS_DEVICE_NOT_FOUND) {
                this.audioDeviceStatus = SapaService.STATUS_DISABLED;
            } else if (status == SapaService.STATUS_ENABLED) {
                this.audioDeviceStatus = SapaService.STATUS_ENABLED;
            }
        }

        /**
         * You can get control status of audio device.
         *
         * @return STATUS_ENABLED if enabled, otherwise STATUS_DISABLED(0).
         *         In case of device not supported, return STATUS_DEVICE_NOT_FOUND(2).
         * @see SapaService#AUDIO_DEVICE_USB
         * @see SapaService#STATUS_ENABLED
         * @see SapaService#STATUS_DISABLED
         * @see SapaService#STATUS_DEVICE_NOT_FOUND
         */
        public int getAudioDeviceControlStatus(int device) {
            // Only AUDIO_DEVICE_USB reports the stored status. Every other device id gets
            // STATUS_DEVICE_NOT_FOUND.
            if (device == SapaService.AUDIO_DEVICE_USB) {
                return audioDeviceStatus;
            }

            return STATUS_DEVICE_NOT_FOUND;
        }

        /**
         * You can get the latency.
         *
         * @return the latency
         * @see SapaService#start
         */
        public String getLatency() {
            return latency;
        }

        /**
         * A null or unrecognized value keeps the previous latency. A matching value is stored as
         * the class constant.
         */
        void setLatency(String latencyValue) {
            if (latencyValue == null) {
                return;
            }
            if (latencyValue.contentEquals(LATENCY_HIGH)) {
                this.latency = LATENCY_HIGH;
            } else if (latencyValue.contentEquals(LATENCY_MID)) {
                this.latency = LATENCY_MID;
            } else if (latencyValue.contentEquals(LATENCY_LOW)) {
                this.latency = LATENCY_LOW;
            }
        }

        /**
         * You can get Sample rate.
         *
         * @return Sample rate
         */
        public int getSampleRate() {
            return sampleRate;
        }

        void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        /**
         * You can get Buffer size.
         *
         * @return Buffer size
         */
        public int getBufferSize() {
            return bufferSize;
        }

        void setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
        }

        /**
         * The number of SapaProcessors that can still be added (activated).
         *
         * @return SapaProcessors can activate
         */
        public int getAvailableSapaProcessorCount() {
            return availableSapaProcessorCount;
        }

        void setAvailableSapaProcessorCount(int availableSapaProcessorCount) {
            this.availableSapaProcessorCount = availableSapaProcessorCount;
        }

        /**
         * You can get available Audio driver.
         *
         * @return AUDIO driver type (DUMMY, ALSA, OPENSLES, AAUDIO)
         */
        public int getDriverType() {
            return driverType;
        }

        void setDriverType(int driverType) {
            this.driverType = driverType;
        }

        /**
         * You can get the system type.
         *
         * @return SYSTEM type (SYSTEM_PREBUILT, SYSTEM_INSTALLABLE)
         */
        public int getSystemType() {
            return systemType;
        }

        void setSystemType(int systemType) {
            this.systemType = systemType;
        }

        /**
         * A new Parameters starts as a prebuilt system on the ALSA driver.
         */
        public Parameters() {
            systemType = SYSTEM_PREBUILT;
            driverType = DRIVER_ALSA;
        }
    }

    static final class Settings {
        public static final int DEFAULT_LATENCY_MID = 0;
        public static final int DEFAULT_LATENCY_HIGH = 1;
        public static final int DEFAULT_LATENCY_LOW = 2;

        public static final int USB_USE_SAPA = 1;
        public static final int USB_USE_ANDROID = 2;
        public static final int USB_ASK_ALWAYS = 0;

        /**
         * The int defaults of 0 mean a new Settings reads as DEFAULT_LATENCY_MID and
         * USB_ASK_ALWAYS until changed.
         */
        private int mDefaultLatency;
        private int mUSBControl;

        public int getDefaultLatency() {
            return mDefaultLatency;
        }

        public int getUSBControl() {
            return mUSBControl;
        }

        /**
         * Values outside the three latency constants are ignored.
         */
        public void setDefaultLatency(int defaultLatency) {
            if (defaultLatency == DEFAULT_LATENCY_HIGH
                    || defaultLatency == DEFAULT_LATENCY_MID
                    || defaultLatency == DEFAULT_LATENCY_LOW) {
                mDefaultLatency = defaultLatency;
            }
        }

        /**
         * Values outside the three USB constants are ignored.
         */
        public void setUSBControl(int usbControl) {
            if (usbControl == USB_USE_ANDROID
                    || usbControl == USB_USE_SAPA
                    || usbControl == USB_ASK_ALWAYS) {
                mUSBControl = usbControl;
            }
        }

        public Settings() {
            ;
        }

    }

    /**
     * Constructor The SapaService class manages initialize and de-initialize SAPA.
     */
    public SapaService() throws InstantiationException {
        // Sapa.initialize() must have run first; otherwise no instance is created.
        if (Sapa.mIsInitialized == false) {
            throw new InstantiationException("Sapa is NOT initialized - Need to call Sapa.initialize()");
        }

        mInstance = SapaServiceInternal.getInstance();
    }

    /**
     * You can know get Initialize SAPA Success.
     *
     * @return true if started
     */
    public boolean isStarted() {
        return mInstance.isStarted();
    }

    /**
     * You can get Parameters of the audio engine.
     *
     * @return Parameters
     */
    public Parameters getParameters() {
        return mInstance.getParameters();
    }

    Settings getSettings() {
        return mInstance.getSettings();
    }

    void setSettings(Settings newSettings) {
        mInstance.setSettings(newSettings);
    }

    /**
     * Initailize SAPA .
     */
    public void start(int startParams) throws AndroidRuntimeException, IllegalArgumentException, RemoteException {
        // This request runs before argument validation, so it happens even for rejected
        // parameters.
        SurveyRequester.request(new Sapa(), Sapa.getContext(), "Start");

        // Only bits in 0b01110111 (119) are allowed: the latency bits 1, 2 and 4, plus 16, 32 and
        // 64. For example, 8 gives 8 & 119 = 0, which is not 8, so it throws.
        if ((startParams & 0b01110111) != startParams) {
            throw new IllegalArgumentException("invalid argument");
        }

        // The low three bits carry the latency. Only when none is given is the stored default
        // latency filled in; an explicit latency is left as is.
        int tempLatencyFlags = startParams & 0b00000111;
        Settings settings = getSettings();
        if (settings != null && tempLatencyFlags == START_PARAM_DEFAULT_LATENCY) {
            switch (settings.getDefaultLatency()) {
                case Settings.DEFAULT_LATENCY_HIGH:
                    // For example, START_PARAM_USE_DUMMY (16) with a HIGH default becomes 16 | 4 =
                    // 20.
                    startParams |= START_PARAM_HIGH_LATENCY;
                    break;
                case Settings.DEFAULT_LATENCY_LOW:
                    startParams |= START_PARAM_LOW_LATENCY;
                    break;
                case Settings.DEFAULT_LATENCY_MID:
                default:
                    startParams |= START_PARAM_MID_LATENCY;
                    break;
            }
        }

        // The USB flag has to be added before the engine starts, since it goes into the same
        // parameter word.
        if (settings != null
                && settings.getUSBControl() == Settings.USB_USE_SAPA
                && isAudioUsbDeviceAttached() == true) {
            startParams |= START_PARAM_JACK_USE_USB;
        }
        mInstance.start(startParams);
        // The ask-control broadcast is sent only after the engine has started. Any failure while
        // sending it is ignored, so start still completes.
        if (settings != null
                && settings.getUSBControl() == Settings.USB_ASK_ALWAYS
                && isAudioUsbDeviceAttached() == true
                && Sapa.getContext() != null) {
            try {
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.sdk.professionalaudio.action.ASK_CONTROL");
                Sapa.getContext().sendBroadcast(intent);
            } catch (Exception ignored) {

            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * There service settings.
     *
     * @param binder IApaService
     */
    public void setApaService(IBinder binder) {
        mInstance.setApaService(binder);
    }

    /**
     * You can De-initialize SAPA.
     *
     * @param force force the stop
     */
    public void stop(boolean force) {
        mInstance.stop(force);
    }

    /**
     * You can add a SapaProcessor that has been created as a real processing.
     * The registered SapaProcessor is activated automatically.
     *
     * @param sapaProcessor SapaProcessor
     * @throws InstantiationException
     */
    public void register(SapaProcessor sapaProcessor) throws InstantiationException {
        SurveyRequester.request(new Sapa(), Sapa.getContext(), "register");

        mInstance.register(sapaProcessor, true);
    }

    /**
     * You can add a SapaProcessor that has been created as a real processing.
     *
     * @param sapaProcessor SapaProcessor
     * @param autoActivation set activate if true
     * @throws InstantiationException
     */
    public void register(SapaProcessor sapaProcessor, boolean autoActivation) throws InstantiationException {
        SurveyRequester.request(new Sapa(), Sapa.getContext(), "register");

        mInstance.register(sapaProcessor, autoActivation);
    }

    /**
     * You can remove a registered SapaProcessor.
     *
     * @param SapaProcessor SapaProcessor
     */
    public void unregister(SapaProcessor SapaProcessor) {
        mInstance.unregister(SapaProcessor);
    }

    /**
     * SapaService service of the plug use.
     *
     * @return list of Plugin
     */
    @Deprecated
    public List<SapaPluginInfo> getAllPlugin() {
        return mInstance.getAllPlugin();
    }

    /**
     * You can connect the ports.
     *
     * @param connection Connection of information to port
     */
    public void connect(SapaPortConnection connection) throws AndroidRuntimeException {
        SurveyRequester.request(new Sapa(), Sapa.getContext(), "connect");

        mInstance.connect(connection);
    }

    /**
     * You can connect two ports.
     *
     * @param port1 The source port
     * @param port2 The destination port
     */
    public void connect(SapaPort port1, SapaPort port2) throws AndroidRuntimeException {

        SurveyRequester.request(new Sapa(), Sapa.getContext(), "connect");

        // Ports are connected by full name, so any two ports whose full names match produce the
        // same connection.
        mInstance.connect(new SapaPortConnection(port1.getFullName(), port2.getFullName()));
    }

    /**
     * Get hardware Port (MIC, SPK, IN,OUT) names and stuff.
     *
     * @param portName The capture port name or playback port name
     * @return If the request is irregular, the returned value is null.
     */
    public SapaPort getSystemPort(String portName) throws AndroidRuntimeException {

        if (mInstance == null) {
            return null;
        }

        if (portName == null) {
            return null;
        }

        // Internal system port names are never returned here. Other names are looked up as
        // "in:<name>" first and then "out:<name>" within each port.
        if (portName.startsWith("__system_capture_")) {
            return null;
        }
        if (portName.startsWith("__system_playback_")) {
            return null;
        }

        List<SapaPort> result = mInstance.getAllPort();
        for (SapaPort temp : result) {
            if (temp.getFullName().contentEquals("in:" + portName)) {
                return temp;
            } else if (temp.getFullName().contentEquals("out:" + portName)) {
                return temp;
            }
        }

        return null;
    }

    /**
     * You can get hardware Port (MIC, SPK, IN,OUT) names and stuff.
     *
     * @return If the request is irregular, the returned value is null.
     */
    public List<SapaPort> getSystemPorts() throws AndroidRuntimeException {

        if (mInstance == null) {
            return null;
        }

        List<SapaPort> result = mInstance.getAllPort();
        List<SapaPort> list = new ArrayList<SapaPort>();
        for (SapaPort temp : result) {
            if (temp.getFullName().startsWith("in:") || temp.getFullName().startsWith("out:")) {
                // Ports on the in: and out: sides are listed except the internal
                // "__system_capture_" and "__system_playback_" ones.
                if (temp.getFullName().startsWith("in:__system_capture_")
                        || temp.getFullName().startsWith("out:__system_playback_")) {
                    continue;
                }
                list.add(temp);
            }
        }

        // When nothing matches, this returns null rather than an empty list.
        return list.isEmpty() ? null : list;
    }

    /**
     * Get Loopback Port.
     *
     * @param portName The port name
     * @return If the request is irregular, the returned value is null.
     */
    public SapaPort getLoopbackPort(String portName) throws AndroidRuntimeException {

        if (mInstance == null) {
            return null;
        }

        List<SapaPort> result = mInstance.getAllPort();
        for (SapaPort temp : result) {
            // Loopback ports are named "loopback:<portName>".
            if (temp.getFullName().contentEquals("loopback:" + portName)) {
                return temp;
            }
        }

        return null;
    }

    /**
     * Get the Loopback Ports.
     *
     * @return If the request is irregular, the returned value is null.
     */
    public List<SapaPort> getLoopbackPorts() throws AndroidRuntimeException {

        if (mInstance == null) {
            return null;
        }

        List<SapaPort> result = mInstance.getAllPort();
        List<SapaPort> list = new ArrayList<SapaPort>();
        for (SapaPort temp : result) {
            if (temp.getFullName().startsWith("loopback:")) {
                list.add(temp);
            }
        }

        return list.isEmpty() ? null : list;
    }

    /**
     * Disconnects all registered connections.
     */
    public void disconnectAllConnection() {
        mInstance.disconnectAllConnection();
    }

    /**
     * Disconnect the port as information.
     *
     * @param connection Connection of ports
     */
    public void disconnect(SapaPortConnection connection) throws AndroidRuntimeException {
        mInstance.disconnect(connection);
    }

    /**
     * You can disconnect two ports.
     *
     * @param port1 The source port
     * @param port2 The destination port
     */
    public void disconnect(SapaPort port1, SapaPort port2) throws AndroidRuntimeException {
        mInstance.disconnect(new SapaPortConnection(port1.getFullName(), port2.getFullName()));
    }

    /**
     * You can get all connections.
     *
     * @return list of SapaPortConnection
     */
    public List<SapaPortConnection> getAllConnection() {
        return mInstance.getAllConnection();
    }

    /**
     * You can get all ports.
     *
     * @return list of SapaPort
     */
    public List<SapaPort> getAllPort() {
        return mInstance.getAllPort();
    }

    public boolean isAvailablePort(SapaPort port) throws IllegalArgumentException, AndroidRuntimeException {

        if (port == null) {
            throw new IllegalArgumentException("argument port is null");
        }

        List<SapaPort> result = mInstance.getAllPort();
        for (SapaPort temp : result) {
            // A port counts as available when it equals one in the service's current port list.
            if (temp.equals(port)) {
                return true;
            }
        }

        return false;
    }

    /**
     * You can set a transport frame value.
     *
     * @param frames frames
     */
    public void setTransportFrame(int frames) {
        mInstance.setTransportFrame(frames);
    }

    /**
     * You can set a transport position value.
     *
     * @param bar bar value
     * @param beat beat value
     * @param ticks ticks value
     */
    public void setTransportPosition(int bar, int beat, int ticks) {
        mInstance.setTransportPosition(bar, beat, ticks);
    }

    /**
     * You can start transport
     */
    public void startTransport() {
        mInstance.startTransport();
    }

    /**
     * You can stop a transport
     */
    public void stopTransport() {
        mInstance.stopTransport();
    }

    /**
     * You can set a timeout of a transport in seconds
     *
     * @param timeout in seconds
     */
    public void setTransportTimeout(double timeout) {
        mInstance.setTransportTimeout(timeout);
    }

    /**
     * You can set a power saving enabled status
     *
     * @param enabled status of power saving mode
     * @return boolean
     */
    public boolean setPowerSavingEnabled(boolean enabled) {
        // mInstance is static; the this. qualifier does not make it per-object.
        if (this.mInstance == null) {
            return false;
        }

        return this.mInstance.setPowerSavingEnabled(enabled);
    }

    /**
     * You can set a use usb enabled status
     *
     * @param enabled status of use usb mode
     * @return boolean
     */
    boolean setUseUsbEnabled(boolean enabled) {
        if (this.mInstance == null) {
            return false;
        }

        return mInstance.setUseUSBEnabled(enabled);
    }

    void onGlobalLatencySettingChanged(int newSetting) {
        if (mInstance != null) {
            mInstance.setGlobalLatencySettingValueChanged(newSetting);
        }
    }

    void onGlobalUsbSettingChanged(int newSetting) {
        if (mInstance != null) {
            mInstance.setGlobalUSBSettingValueChanged(newSetting);
        }
    }

    boolean isAudioUsbDeviceAttached() {
        if (mInstance == null) {
            return false;
        }

        return mInstance.isAudioUSBDeviceAttached();
    }

    boolean setAudioUsbDeviceAttached(boolean isAttached) {
        if (mInstance == null) {
            return false;
        }

        return mInstance.setAudioUSBDeviceAttached(isAttached);
    }
}
