/*
 * Adapts the FMPlayerNativeBase radio interface to a bound IFmReceiverService. on() binds the
 * service, turns the radio on and waits for its status callback, while tune, seek, volume, RDS and
 * threshold calls forward to the service and cache what they set. Results come back asynchronously
 * through FmReceiverCallback, which updates shared static state (enabled flag, tuned frequency,
 * RSSI, RDS data) and forwards RDS, AF and PI/ECC events to FMRadioService.notifyEvent. Blocking
 * steps use a wait_lock/notify_unlock handshake: connectService, turnOnRadio and off wait until
 * onServiceConnected or onStatusEvent releases them. Frequencies are held in the driver's unit and
 * scaled by 10 for callers.
 */
package com.android.server;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;

import com.broadcom.fm.fmreceiver.IFmReceiverCallback;
import com.broadcom.fm.fmreceiver.IFmReceiverService;
import com.samsung.android.feature.SemFloatingFeature;

/**
 * Apart from mLocked, mGeneration and mConnection, every field is static, so a new instance
 * inherits the band, thresholds, cached values and service binding left by an earlier one.
 */
public class FMPlayerNativeBRCM extends FMPlayerNativeBase {

    /**
     * Read once when the class loads; when ro.debuggable is 1 the log lines include frequencies
     * and RDS text, otherwise those values are left out.
     */
    private static final boolean DEBUG = SystemProperties.getInt("ro.debuggable", 0) == 1;
    private static final String TAG = "FMPlayerNative_brcm";
    /**
     * Set by the constructor and shared by all instances because they are static; finalize clears
     * mService and mVolumeTable only for the newest instance.
     */
    private static Context mContext = null;
    private static FMRadioService mService = null;
    /**
     * Null until onServiceConnected runs initService, and set back to null by finish and
     * onServiceDisconnected; most commands check it first and return without effect when it is
     * null.
     */
    private static IFmReceiverService mBcomService = null;
    private static IFmReceiverCallback mCallback = null;
    private static FMPlayerVolumeTable mVolumeTable = null;
    /**
     * Flag for the wait_lock/notify_unlock handshake; it belongs to this instance, and the service
     * callbacks reach it through the outer instance.
     */
    private boolean mLocked = false;
    /**
     * Factor between the driver unit held in tuned_freq and the unit reported to FMRadioService:
     * 9810 in tuned_freq is sent as 98100.
     */
    private static final int APP_DRI_FRE_FACTOR = 10;
    /**
     * Band limits in the driver's unit; setBand rewrites them, and they bound the combo seeks and
     * filter AF frequencies.
     */
    private static long Min_Channel = 8750;
    private static long Max_Channel = 10800;
    /**
     * World-region code sent by setWorldRegion; setBand derives it from the band number.
     */
    private static int region = 0x01;
    /**
     * Last band, spacing and de-emphasis values applied; setRegionalSetting replays them after a
     * service restart, and initValue leaves them untouched.
     */
    private static int mBand = 1;
    private static int mSpacing = 10;
    /**
     * Value actually sent to setDeemPhasis, derived by setDEConstant from the requested constant.
     */
    private static int DEConstant = 0;
    private static long mDEConstantVal = 0;

    /**
     * Radio-on state as last reported by onStatusEvent or set by off and offFMService; turnOnRadio
     * polls it to decide success.
     */
    private static boolean IsEnabled = false;
    /**
     * SeekIsWorking marks a seek in progress so cancelSeek and off know to abort; SeekIsCancel
     * tells the running seek it was aborted; SeekIsRounding limits the empty-result retry to one
     * nested call.
     */
    private static boolean SeekIsWorking = false;
    private static boolean SeekIsCancel = false;
    private static boolean SeekIsRounding = false;
    /**
     * Current frequency in the driver's unit; callers see it multiplied by 10. searchAll sets it
     * to -1 when no station is found or the search is canceled.
     */
    private static long tuned_freq = Min_Channel;
    /**
     * -1 means no volume has been set since initValue; onStatusEvent replays the volume only when
     * it is not -1.
     */
    private static long settedVol = -1;
    private static long current_rssi = 0;
    private static long current_snr = 0;
    /**
     * Local copies of the RDS and AF on/off state, used only to skip repeated enable or disable
     * calls.
     */
    private static int rds_mode = 0;
    private static int af_mode = 0;
    /**
     * Feature mask passed with the setRdsMode call; initValue sets it.
     */
    private static int rdsFeatures;
    /**
     * RDS text for the current station, built piece by piece by onRdsDataEvent and set to null by
     * tune, the seeks, AF switches and setRdsMode so a new RDSData is started for the next
     * station.
     */
    public static com.android.server.FMPlayerNativeBase.RDSData RDSdata = null;
    /**
     * Seek and signal thresholds; RSSI_th is passed on each seek call, while RSSI_SNR and COS
     * reach the service only through setSNR_th and setCnt_th.
     */
    private static int RSSI_th;
    private static int RSSI_SNR;
    private static int COS;
    private static int AF_THRESHOLD;
    private static int AF_TOLERANCE;
    private static boolean IsSoftmute = false;
    /**
     * Set by onServiceConnected; tells turnOnRadio that the first status event after a new binding
     * must be awaited before it polls IsEnabled.
     */
    private static boolean bIsNewConnection = false;
    /**
     * Thresholds replayed by setSignalSetting when the chip vendor value is 6; they start at 0.
     */
    private static int FrequencyOffset_th = 0;
    private static int PilotPower_th = 0;
    private static int NoisePower_th = 0;
    /**
     * Counts constructed instances; each instance keeps its own number in mGeneration so finalize
     * can tell whether it is still the newest.
     */
    private static int sGeneration = 0;
    private final int mGeneration;

    /**
     * Stores the service and its Context in the static fields, overwriting those of any earlier
     * instance, and takes the next generation number.
     */
    public FMPlayerNativeBRCM(FMRadioService service) {
        super(service);
        mService = service;
        mContext = service.getContext();
        mGeneration = ++sGeneration;
    }

    /**
     * Only the newest instance clears the shared mService and mVolumeTable; when an older instance
     * is collected, the statics set by a newer instance stay in place.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mGeneration == sGeneration) {
            mService = null;
            mVolumeTable = null;
        }
    }

    /**
     * Blocks the caller until notify_unlock clears mLocked. wait() releases this object's monitor,
     * which lets the callbacks enter the synchronized notify_unlock while a synchronized caller
     * such as connectService or off is waiting; the loop re-checks the flag after each wakeup.
     */
    public synchronized void wait_lock() throws InterruptedException {
        Log.d(TAG, "lock");
        mLocked = true;
        while (  mLocked   )   {   wait();   }
    }
    /**
     * Clears the flag and wakes one waiter. It runs from onServiceConnected and at the end of
     * every onStatusEvent, so a status event with no thread waiting just leaves mLocked false.
     */
    public synchronized void notify_unlock() throws InterruptedException  {
        Log.d(TAG, "unlock");
        mLocked = false;
        notify();
    }
    /**
     * Callers test this before wait_lock so they do not start a second wait while one is pending.
     */
    public synchronized boolean isLocked()  {
        Log.d(TAG, "isLocked :" + mLocked);
        return  mLocked;
    }

    /**
     * Binds through an intent named after the IFmReceiverService interface, resolved to a system
     * service and bound for the current user, then waits until onServiceConnected fills
     * mBcomService and calls notify_unlock. It returns without binding when there is no
     * BluetoothAdapter or the service cannot be resolved or bound; on() then finds mBcomService
     * still null and returns 0.
     */
    public synchronized void connectService() {
        Log.d(TAG, "connectService");

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter == null) {
            Log.e(TAG, "BluetoothAdapter is null.");
            return;
        }

        Intent intent = new Intent(IFmReceiverService.class.getName());
        ComponentName comp = intent.resolveSystemService(mContext.getPackageManager(), 0);

        intent.setComponent(comp);

        if (comp == null || !mContext.bindServiceAsUser(intent, mConnection, Context.BIND_AUTO_CREATE, UserHandle.CURRENT_OR_SELF)) {
            Log.e(TAG, "Could not bind to IFmReceiverService with " + intent);
            return;
        }

        // The wait is skipped when mBcomService is already set or another wait is pending; an
        // interrupt ends the wait with mBcomService possibly still null.
        try {
            if (mBcomService == null) {
                if(!isLocked()) {
                    wait_lock();
                }
            }

        } catch (InterruptedException ex) {
            Log.e(TAG, "connectService() InterruptedException ::", ex);
        }

    }

    /**
     * Unbinds the connection made in connectService; finish calls this after unregistering the
     * callback.
     */
    public synchronized void disconnectService() {
        Log.d(TAG, "disconnectService ");
        mContext.unbindService(mConnection);
    }

    /**
     * Resets per-session state on each on(). tuned_freq starts at the current Min_Channel, so a
     * band set earlier still applies; AF_THRESHOLD and AF_TOLERANCE are reloaded from the system
     * properties that setAF_th and setAFValid_th write; the off paths set mVolumeTable to null and
     * this creates a new one.
     */
    private  void initValue() {
        Log.d(TAG, "initValue ");
        IsEnabled = false;
        SeekIsWorking = false;
        SeekIsCancel = false;
        SeekIsRounding = false;
        tuned_freq = Min_Channel;
        settedVol = -1;
        current_rssi = 0;
        current_snr = 0;
        rds_mode = 0;
        af_mode = 0;
        rdsFeatures = 0x44;
        RDSdata = null;
        RSSI_th = 111;
        RSSI_SNR = 10;
        COS = 8;
        AF_THRESHOLD = getAF_th();
        AF_TOLERANCE = getAFValid_th();
        mVolumeTable = new FMPlayerVolumeTable();

    }

    /**
     * Wraps the binder with the AIDL Stub.asInterface; any Throwable is reported as false, and the
     * assignment does not happen, so mBcomService keeps its previous value.
     */
    protected boolean initService(IBinder service) {
        Log.d(TAG, "initService ");
        try {
            mBcomService = IFmReceiverService.Stub.asInterface(service);
            return  true;
        } catch (Throwable t) {
            Log.e(TAG, "Unable to initialize BluetoothFM proxy with service");
            return false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        // Registers a single FmReceiverCallback, reused while mCallback is set, marks the binding
        // as new and releases the thread waiting in connectService. If IsEnabled is still true, it
        // waits one second and turns the radio on again with bIsNewConnection cleared, which makes
        // turnOnRadio poll IsEnabled without waiting for a status event.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, " onServiceConnected() name = " + className+ ", service = " + service);
            if (service == null || !initService(service)) {
                Log.e(TAG, "Unable to create connection");
            }
            if(mCallback == null) {
                mCallback = new FmReceiverCallback();
            }
            try {
                mBcomService.registerCallback(mCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Error registering callback handler", e);
            }

            bIsNewConnection = true;
            try {
                notify_unlock();
            } catch (InterruptedException ex) {
                Log.e(TAG, "ServiceConnection() InterruptedException ::", ex);
            }
            if(IsEnabled == true) {
                Log.e(TAG, "onServiceConnected() : on again");
                try { Thread.sleep(1000); } catch(InterruptedException e) {e.printStackTrace();}
                bIsNewConnection = false;
                turnOnRadio();
            }

            return;
        }

        // Drops the proxy and the callback so the next on() binds again and registers a new
        // callback object; IsEnabled is left as it was, and onServiceConnected checks it to decide
        // whether to turn the radio back on.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected :: disconnected");
            mBcomService = null;
            mCallback = null;
        }
    };


    /**
     * Tears down the binding: unregisters the callback when both it and the proxy exist, unbinds,
     * and clears the proxy so later commands return early until on() reconnects. off, offFMService
     * and onStatusEvent call it when FMRadioService reports that audio focus is not alive.
     */
    public synchronized void finish() {
        if (mCallback != null && mBcomService != null) {
            try {
                mBcomService.unregisterCallback(mCallback);
            } catch (Throwable t) {
                Log.e(TAG, "Unable to unregister callback", t);
            }
            mCallback = null;
        }
        disconnectService();
        mBcomService = null;
    }

    /**
     * Receives events from the service on binder threads. Its methods synchronize on the callback
     * object, not on the outer instance, so they can run while an outer synchronized method is
     * blocked in wait_lock.
     */
    private class FmReceiverCallback extends IFmReceiverCallback.Stub {
        /**
         * Records radioIsOn in IsEnabled and then always calls notify_unlock, the event
         * turnOnRadio and off wait for. If the radio is off, it runs finish when audio focus is
         * not alive and drops the volume table; if it is on with a nonzero freq, it stores freq
         * and the negated rssi (95 becomes -95); if it is on with freq 0 and a saved volume, it
         * replays the settings.
         */
        @Override
        public synchronized void onStatusEvent(int freq, int rssi, int snr, boolean radioIsOn, int rdsProgramType, String rdsProgramService, String rdsRadioText, String rdsProgramTypeName, boolean isMute) throws RemoteException {
            if (DEBUG) {
                Log.d(TAG, "onStatusEvent(" + freq + ", " + rssi + ", " + snr + ", " + radioIsOn + ", " + rdsProgramType + ", " + rdsProgramService + ", " + rdsRadioText + ", " + rdsProgramTypeName + ", " + isMute + ")");
            } else {
                Log.d(TAG, "onStatusEvent(" + rssi + ", " + snr + ", " + radioIsOn + ", " + rdsProgramType + ", " + isMute + ")");
            }

            // A change from on to off only records the new state; teardown happens only when the
            // off report arrives after IsEnabled is already false, which off arranges by clearing
            // it before turnOffRadio.
            if(IsEnabled == true && radioIsOn == false) {
                Log.d(TAG, "onStatusEvent:: FM is offed during tune ");
                IsEnabled = radioIsOn;
            } else {
                IsEnabled = radioIsOn;
                if(IsEnabled == false) {
                    if(mService.mIsAudioFocusAlive == false) {
                        finish();
                    }
                    mVolumeTable = null;
                } else if(freq != 0) {
                    tuned_freq = freq;
                    current_rssi = -rssi;
                } else if( (settedVol != -1) ) {
                    // Service restarted: restore the settings and retune
                    Log.d(TAG, "Service Restart due to reset network settings, tune to freq : " + getCurrentChannel());
                    // Mutes first and unmutes last, so thresholds, band, spacing, de-emphasis, the
                    // retune and the volume are all re-applied while muted; tune receives
                    // getCurrentChannel, which scales tuned_freq back up by 10.
                    muteOn();
                    setSignalSetting();
                    setRegionalSetting();
                    tune(getCurrentChannel());
                    setVolume(settedVol);
                    muteOff();
                }
            }

            try {
                notify_unlock();
            } catch (InterruptedException ex) {
                Log.e(TAG, "onStatusEvent() InterruptedException ::", ex);
            }
            return;
        }

        /**
         * Only logged; the seek results used here come from the return values of the seek calls in
         * seekUp, seekDown and searchAll.
         */
        public synchronized void onSeekCompleteEvent(int freq, int rssi, int snr, boolean seeksuccess) throws RemoteException {
            if (DEBUG) {
                Log.d(TAG, "onSeekCompleteEvent(" + freq + ", " + rssi + ", " + snr + ", " + seeksuccess + ")");
            } else {
                Log.d(TAG, "onSeekCompleteEvent(" + rssi + ", " + snr + ", " + seeksuccess + ")");
            }
            return;
        }

        /**
         * Only logged; rds_mode and af_mode are kept by the enable and disable methods instead.
         */
        public synchronized void onRdsModeEvent(int rdsMode, int alternateFreqHopEnabled) throws RemoteException {
            Log.d(TAG, "onRdsModeEvent  : rdsMode=" + rdsMode  + ", alternateFreqHopEnabled=" + alternateFreqHopEnabled);
            return;
        }

        /**
         * Ignored while FMRadioService has RDS off. Type 7 text becomes the channel name and type
         * 9 text the radio text; the first piece creates RDSData tagged with tuned_freq times 10,
         * and later pieces overwrite one field. Other types change nothing but still resend any
         * existing RDSData as event 10.
         */
        @Override
        public synchronized void onRdsDataEvent(int rdsDataType, int rdsIndex, String rdsText) throws RemoteException {
            Log.d(TAG, "onRdsDataEvent(" + rdsDataType + ", " + rdsIndex + ")");
            if (DEBUG) {
                Log.d(TAG, "onRdsDataEvent(" + rdsText + ")");
            }
            if(!mService.isRDSEnable())
            {
                return;
            }
            if (rdsDataType == 7) {
                if(RDSdata == null) {
                    RDSdata = new RDSData(tuned_freq*APP_DRI_FRE_FACTOR, rdsText, null);
                } else {
                    RDSdata.mChannelName = rdsText;
                }
            } else if(rdsDataType == 9) {
                if(RDSdata == null) {
                    RDSdata = new RDSData(tuned_freq*APP_DRI_FRE_FACTOR, null, rdsText);
                } else {
                    RDSdata.mRadioText = rdsText;
                }
            }

            if(RDSdata == null)
            {
                return;
            }
            mService.notifyEvent(10, RDSdata);
            return;
        }

        /**
         * Packs the two content-type, start and length triples into RTPlusData and sends it as
         * event 16 when RDS is enabled; nothing is cached.
         */
        @Override
        public synchronized void onRdsRTPlusEvent(int contentType1, int startPos1, int additionalLen1, int contentType2, int startPos2, int additionalLen2) throws RemoteException {
            Log.d(TAG, "onRdsRTPlusEvent(" + contentType1 + ", " + startPos1 + ", " + additionalLen1
            + contentType2 + ", " + startPos2 + ", " + additionalLen2 + ")");
            if(!mService.isRDSEnable())
            {
                return;
            }
            RTPlusData rtPlusData = new RTPlusData (contentType1, startPos1, additionalLen1, contentType2, startPos2, additionalLen2);
            mService.notifyEvent(16, rtPlusData);
            return;
        }

        /**
         * Accepts an alternative frequency only when AF is enabled and it lies within the current
         * band limits, then drops the old station's RDS data, adopts the frequency and reports it
         * scaled: 9810 becomes event 14 with 98100. With band 3 (7600 to 9000), 9810 is rejected.
         */
        @Override
        public synchronized void onRdsAFEvent(int afreq) throws RemoteException {
            if (DEBUG) {
                Log.d(TAG, "onRdsAFEvent :" + afreq);
            } else {
                Log.d(TAG, "onRdsAFEvent");
            }

            if(!mService.isAFEnable())
            {
                return;
            }
            if(afreq < Min_Channel || afreq > Max_Channel) {
                Log.d(TAG, "onRdsAFEvent : AF is invalid channel ");
                return;
            }

            RDSdata = null;
            tuned_freq = afreq;
            mService.notifyEvent(14, tuned_freq*APP_DRI_FRE_FACTOR);
            return;
        }

        /**
         * Unlike the RDS and AF handlers, this forwards event 18 without checking FMRadioService's
         * RDS or AF settings.
         */
        @Override
        public  synchronized void onRdsPIECCEvent(int pi,int ecc) throws RemoteException {
            if (DEBUG) {
                Log.d(TAG, "onRdsPIECCEvent - pi:" + pi + " ecc:" + ecc);
            } else {
                Log.d(TAG, "onRdsPIECCEvent");
            }
            PIECCData pieccdata = new PIECCData (pi, ecc);
            mService.notifyEvent(18, pieccdata);
            return;
        }

        /**
         * This and the remaining handlers only log; none of them updates cached state, so
         * getCurrentRSSI and getCurrentSNR query the service directly.
         */
        public synchronized void onAudioModeEvent(int audioMode) throws RemoteException {
            Log.d(TAG, "onAudioModeEvent(" + audioMode + ")");
            return;
        }

        public synchronized void onAudioPathEvent(int audioPath) throws RemoteException {
            Log.d(TAG, "onAudioPathEvent(" + audioPath + ")");
            return;
        }

        public synchronized void onEstimateNflEvent(int nfl) throws RemoteException {
            Log.d(TAG, "onEstimateNflEvent(" + nfl + ")");
            return;
        }

        public synchronized void onLiveAudioQualityEvent(int rssi, int snr) throws RemoteException {
            Log.d(TAG, "onLiveAudioQualityEvent(" + rssi + ", " + snr + ")");
            return;
        }

        public synchronized void onWorldRegionEvent(int worldRegion) throws RemoteException {
            Log.d(TAG, "onWorldRegionEvent(" + worldRegion + ")");
            return;
        }


        public synchronized void onVolumeEvent(int status, int volume) throws RemoteException {
            Log.d(TAG, "onVolumeEvent(" + status + ", " + volume + ")");
            return;
        }


        public synchronized void onCurrentRssiEvent(int status, int rssi) throws RemoteException {
            Log.d(TAG, "onCurrentRssiEvent(" + status + ", " + rssi + ")");
            return;
        }
    }

    /**
     * Re-sends cached thresholds after a service restart. The vendor value from SemFloatingFeature
     * picks the set: 6 sends RSSI, frequency offset, noise and pilot thresholds, any other value
     * RSSI, SNR and COS. setRSSI_th only stores locally, since RSSI_th reaches the service through
     * the seek calls. Integer.parseInt throws NumberFormatException if the feature string is
     * absent or not a number.
     */
    private void setSignalSetting() {
        int mChipVendor = Integer.parseInt(SemFloatingFeature.getInstance().getString
                ("SEC_FLOATING_FEATURE_FMRADIO_CONFIG_CHIP_VENDOR"));

        if (mChipVendor == 6) {
            Log.d(TAG, "setSignalSetting SPRD : " + RSSI_th + ", " + FrequencyOffset_th + ", " + NoisePower_th + ", " + PilotPower_th);
            setRSSI_th(RSSI_th);
            setFrequencyOffsetThreshold(FrequencyOffset_th);
            setNoisePowerThreshold(NoisePower_th);
            setPilotPowerThreshold(PilotPower_th);
        } else {
            Log.d(TAG, "setSignalSetting BRCM : " + RSSI_th + ", " + RSSI_SNR + ", " + COS);
            setRSSI_th(RSSI_th);
            setSNR_th(RSSI_SNR);
            setCnt_th(COS);
        }
    }

    /**
     * Replays band, spacing and de-emphasis in that order; each setter re-caches the value it
     * receives, so the replay leaves mBand, mSpacing and mDEConstantVal unchanged.
     */
    private void setRegionalSetting() {
        Log.d(TAG, "setSignalSetting : " + mBand + ", " + mSpacing + ", " + mDEConstantVal);
        setBand(mBand);
        setChannelSpacing(mSpacing);
        setDEConstant(mDEConstantVal);
    }

    /**
     * Returns 1 when the radio ends up on and 0 otherwise. It refuses when FMRadioService reports
     * no headset, picks the turn-on argument from the soft-mute setting, and after a 0 result
     * waits for the first status event of a new binding, then polls IsEnabled up to 15 times 20 ms
     * apart, about 300 ms. An interrupt during the wait counts as success.
     */
    private long turnOnRadio() {

        // Starts at 2 so that a RemoteException, which leaves it unchanged, counts as failure; the
        // other service calls below use the same pattern.
        int result = 2;
        // With no FMRadioService reference the headset check is skipped rather than failing.
        if(mService != null  && !mService.isHeadsetPlugged())  {
            Log.d(TAG, "turnOnRadio() earphone disconnected.");
            return  0;
        }

        // Soft mute is off when the feature flag says off or the property is 255; the choice is
        // recorded in IsSoftmute, which getSoftMuteMode reads back.
        String Softmute = SystemProperties.get("service.brcm.fm.start_mute");
        if ("off".equals(FMRadioServiceFeature.FEATURE_SOFTMUTE) || "255".equals(Softmute)) {
            Log.d(TAG, "on() Softmute disable.");
            IsSoftmute = false;
            try {
                result = mBcomService.turnOnRadio(96, "com.sec.android.app.fm".toCharArray());
            } catch (RemoteException e) {
                Log.e(TAG, "turnOnRadio() failed", e);
            }

        } else {
            Log.d(TAG, "on() Softmute enable.");
            IsSoftmute = true;
            try {
                result = mBcomService.turnOnRadio(352, "com.sec.android.app.fm".toCharArray());
            } catch (RemoteException e) {
                Log.e(TAG, "turnOnRadio() failed", e);
            }
        }

        if(result == 0) {
            try {
                if(isLocked() == false) {
                    // Only a fresh binding blocks for onStatusEvent; the IsEnabled re-check inside
                    // the synchronized block skips the wait when the status event has already
                    // arrived.
                    if(bIsNewConnection == true) {
                        synchronized (this) {
                            if(IsEnabled == false) {
                                wait_lock();
                            }
                        }
                        bIsNewConnection = false;
                    }
                }

                for(int i = 0 ; i<15 ;i++) {
                    if(IsEnabled == true) {
                        return 1;
                    } else {
                        Thread.sleep(20);
                    }
                }
                if(IsEnabled == false) {
                    Log.e(TAG, "on() FMRadio of driver side is offed !!!");
                    return 0;
                } else
                    return 1;
            } catch (InterruptedException ex) {
                Log.e(TAG, "on() InterruptedException ::", ex);
                return 1;
            }
        } else {
            Log.e(TAG, "turnOnRadio() is failed. result=" + result);
            return 0;
        }
    }

    /**
     * Starts a session: resets cached state, binds if needed and turns the radio on. Returns 0
     * when no binding could be made, otherwise the turnOnRadio result.
     */
    @Override
    public long on() {
        Log.d(TAG, "on ");
        initValue();

        if (mBcomService == null) {
            connectService();
        }
        if (mBcomService == null) {
            Log.e(TAG, "on() mBcomService is null.");
            return  0;
        }
       return  turnOnRadio();
    }


    /**
     * Aborts a running seek, clears IsEnabled before turnOffRadio so the resulting off status is
     * treated as teardown, and sends the audio-focus flag. On success with focus not alive it
     * waits for that status event, whose handler calls finish; on failure it tears down here. With
     * focus alive the binding is kept either way.
     */
    @Override
    public synchronized void off() {
        Log.d(TAG, "off : " + mService.mIsAudioFocusAlive);
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "off() mBcomService is null.");
            return ;
        }
       if ( (SeekIsWorking == true) && (SeekIsCancel == false)) {
            Log.e(TAG, "off() : seek is working. So cancel seek.");
            cancelSeek();
        }

        IsEnabled = false;

        try {
            result = mBcomService.turnOffRadio(mService.mIsAudioFocusAlive);
        } catch (DeadObjectException dee) {
            Log.e(TAG, "turnOffRadio() failed.", dee);
        } catch (RemoteException e) {
            Log.e(TAG, "turnOffRadio() failed", e);
        }

        if(result == 0) {
            try {
                if(isLocked() == false) {
                    if(mService.mIsAudioFocusAlive == false) {
                        wait_lock();
                    }
                }
            } catch (InterruptedException ex) {
                Log.e(TAG, "off() InterruptedException ::", ex);
            }
        } else {
            Log.e(TAG, "turnOffRadio() is failed. result=" + result);
            if(mService.mIsAudioFocusAlive == false) {
                finish();
            }
            mVolumeTable = null;
        }
    }

    /**
     * Asks the service to shut down and then does the same local teardown whether or not the call
     * succeeded: IsEnabled false, finish when audio focus is not alive, volume table dropped.
     * Unlike off, it does not wait for a status event.
     */
    @Override
    public void offFMService() {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "offFMService() mBcomService is null.");
            return ;
        }

        try {
            result = mBcomService.offFMService();
        } catch (RemoteException e) {
            Log.e(TAG, "offFMService() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "offFMService() is failed. " + result );
        }

        IsEnabled = false;
        if(mService.mIsAudioFocusAlive == false) {
            finish();
        }
        mVolumeTable = null;
    }

    /**
     * Takes the caller's unit and sends a tenth: tune(98100) calls tuneRadio(9810) and on success
     * stores 9810, so getCurrentChannel returns 98100 again. The long is cast to int before
     * dividing. On failure tuned_freq falls back to Min_Channel. RDSdata is cleared first so
     * onRdsDataEvent starts a new RDSData for the new station.
     */
    @Override
    public synchronized void tune(long frequency) {
        int result = 2;
        if (DEBUG) {
            Log.d(TAG, "tune :: freq=" + frequency);
        } else {
            Log.d(TAG, "tune ");
        }
        if (mBcomService == null) {
            Log.e(TAG, "tune() mBcomService is null.");
            return ;
        }

        RDSdata = null;

        try {
            result = mBcomService.tuneRadio((int)frequency/10);
        } catch (RemoteException e) {
            Log.e(TAG, "tuneRadio() failed", e);
        }

        if(result == 0) {
            tuned_freq = frequency/10L;
        } else {
            Log.e(TAG, "tune() is failed.!!!result=" + result);
            tuned_freq = Min_Channel;
        }
    }

    /**
     * Asks the service for a station with direction argument 128 and the current RSSI_th and
     * returns the result times 10. A RemoteException gives Max_Channel. A result of 0 triggers one
     * nested seekUp; a found station is stored in tuned_freq.
     */
    @Override
    public long seekUp() {
        long seekfreq = Max_Channel;
        if (mBcomService == null) {
            Log.e(TAG, "seekUp() mBcomService is null.");
            return seekfreq*10L;
        }
        RDSdata = null;
        SeekIsWorking = true;
        // The chip vendor value chooses the call: 6 uses seekStationCombo with the band limits,
        // any other value seekStation; both pass RSSI_th.
        int ChipVendor = Integer.parseInt(SemFloatingFeature.getInstance().getString
           ("SEC_FLOATING_FEATURE_FMRADIO_CONFIG_CHIP_VENDOR"));
        try {
            if (ChipVendor == 6) {
                seekfreq = mBcomService.seekStationCombo((int)Min_Channel, (int)Max_Channel, RSSI_th,
                            128, 0, false, 0, 0);
            } else {
                seekfreq = mBcomService.seekStation(128,RSSI_th);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "seekStation() failed", e);
            seekfreq = Max_Channel;
        }

        // Cancel takes precedence: the flag set by cancelSeek is cleared and the frequency
        // returned by the aborted call is reported as is, without updating tuned_freq.
        if(SeekIsCancel == true) {
                Log.d(TAG, "seekUp():: Seek is canceled.");
                SeekIsCancel = false;
        } else if(seekfreq == 0) {
            // Nothing found: retry the seek once
            if (SeekIsRounding == false) {
                Log.d(TAG, "seekUp():: applied auto rounding");
                // Example with band 1: both seeks return 0; the nested call maps its 0 to
                // Max_Channel and returns 108000, the outer divides back to 10800, which equals
                // Max_Channel, so it tunes to 108000 and returns 108000. The nested call also
                // clears SeekIsWorking when it returns.
                SeekIsRounding = true;
                seekfreq = seekUp()/10L;
                if(seekfreq == Max_Channel) {
                    tune(seekfreq*10L);
                }
                SeekIsRounding = false;
            } else {
                seekfreq = Max_Channel;
            }
        } else {
            tuned_freq = seekfreq;
        }
        // Cleared on every path after the service call, so cancelSeek does nothing once the seek
        // has returned.
        SeekIsWorking = false;
        return seekfreq*10L;
    }


    /**
     * Mirror of seekUp with direction argument 0 and Min_Channel as the fallback and end value:
     * with band 1, two empty seeks tune to 8750 times 10, that is 87500, and return 87500.
     */
    @Override
    public long seekDown() {
        long seekfreq = Min_Channel;
        if (mBcomService == null) {
            Log.e(TAG, "seekDown() mBcomService is null.");
            return seekfreq*10L;
        }
        RDSdata = null;
        SeekIsWorking = true;
        int ChipVendor = Integer.parseInt(SemFloatingFeature.getInstance().getString
           ("SEC_FLOATING_FEATURE_FMRADIO_CONFIG_CHIP_VENDOR"));
        try {
            if (ChipVendor == 6) {
                seekfreq = mBcomService.seekStationCombo((int)Min_Channel, (int)Max_Channel, RSSI_th,
                            0, 0, false, 0, 0);
            } else {
                seekfreq = mBcomService.seekStation(0,RSSI_th);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "seekStation() failed", e);
            seekfreq = Min_Channel;
        }
        if(SeekIsCancel == true) {
            Log.d(TAG, "seekDown():: Seek is canceled.");
            SeekIsCancel = false;
        } else if(seekfreq == 0) {
            // Nothing found: retry the seek once
            if (SeekIsRounding == false) {
                Log.d(TAG, "seekDown():: applied auto rounding");
                SeekIsRounding = true;
                seekfreq = seekDown()/10L;
                if(seekfreq == Min_Channel) {
                    tune(seekfreq*10L);
                }
                SeekIsRounding = false;
            } else {
                seekfreq = Min_Channel;
            }
        } else {
            tuned_freq = seekfreq;
        }
        SeekIsWorking = false;
        return seekfreq*10L;
    }

    /**
     * Does nothing unless a seek is running. SeekIsCancel is set before seekStationAbort, so when
     * the blocked seek call returns, the seek method takes its cancel branch even if the abort
     * reports an error.
     */
    @Override
    public void cancelSeek() {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "cancelSeek() mBcomService is null.");
            return ;
        }
        if (SeekIsWorking == true) {
            Log.d(TAG, "cancelSeek() ");
            SeekIsCancel = true;
            try {
                result = mBcomService.seekStationAbort();
            } catch (RemoteException e) {
                Log.e(TAG, "cancelSeek() failed", e);
            }
            if( result != 0) {
                Log.e(TAG, "cancelSeek() is failed. result=" + result);
            }
        }
    }

    /**
     * Scales the stored driver frequency by 10; after searchAll finds nothing tuned_freq is -1, so
     * this returns -10.
     */
    @Override
    public long getCurrentChannel()  {
        if (DEBUG) {
            Log.d(TAG, "getCurrentChannel() tuned_freq=" + tuned_freq);
        }
        return tuned_freq*10L;
    }

    /**
     * searchDown and searchUp both return tuned_freq unscaled and start no search.
     */
    @Override
    public long searchDown()  {
        return tuned_freq;
    }

    @Override
    public long searchUp()  {
        return tuned_freq;
    }

    /**
     * Runs one seek with the same arguments as seekUp, but without the retry or tuning to the band
     * edge. Cancel or a 0 result returns 0 and sets tuned_freq to -1; a RemoteException leaves
     * seekfreq at Max_Channel, which is stored and returned like a found station.
     */
    @Override
    public long searchAll() {
        long seekfreq = 0;
        if (mBcomService == null) {
            Log.e(TAG, "searchAll() mBcomService is null.");
            return 0;
        }
        RDSdata = null;
        SeekIsWorking = true;
        int ChipVendor = Integer.parseInt(SemFloatingFeature.getInstance().getString
           ("SEC_FLOATING_FEATURE_FMRADIO_CONFIG_CHIP_VENDOR"));
        try {
            if (ChipVendor == 6) {
                seekfreq = mBcomService.seekStationCombo((int)Min_Channel, (int)Max_Channel, RSSI_th,
                            128, 0, false, 0, 0);
            } else {
                seekfreq = mBcomService.seekStation(128,RSSI_th);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "seekStation() failed", e);
            seekfreq = Max_Channel;
        }

        if(SeekIsCancel == true) {
            Log.d(TAG, "searchAll():: Seek is canceled.");
            SeekIsCancel = false;
            seekfreq = 0;
            tuned_freq = -1;
        } else if(seekfreq == 0) {
            Log.e(TAG, "searchAll() is finished.");
            tuned_freq = -1;
        } else {
            tuned_freq = seekfreq;
        }
        SeekIsWorking = false;
        return seekfreq*10L;
    }

    /**
     * Maps the volume step through FMPlayerVolumeTable.ReadVolume and sends the mapped value,
     * recreating the table if an off path dropped it. settedVol is updated whenever the call
     * returns, even with a nonzero result; only a RemoteException leaves it unchanged.
     * onStatusEvent replays it after a service restart.
     */
    @Override
    public void setVolume(long volume) {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "setVolume() mBcomService is null.");
            return ;
        }
        // The null check and creation run under this object's lock, though setVolume itself is not
        // synchronized.
        synchronized (this) {
            if (mVolumeTable != null ) {
                Log.d(TAG, "setVolume() vol=" + volume + ", " + mVolumeTable.ReadVolume((int)volume));
            } else {
                Log.d(TAG, "setVolume() mVolumeTable is null. " );
                mVolumeTable = new FMPlayerVolumeTable();
            }
        }
        try {
            result = mBcomService.setFMVolume(mVolumeTable.ReadVolume((int)volume));
            settedVol = volume;
        } catch (RemoteException e) {
            Log.e(TAG, "setVolume() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setVolume() is failed. " + result );
        }
    }


    /**
     * Returns the last value passed to setVolume, not one read from the service; -1 before any
     * call since on().
     */
    @Override
    public long getVolume()  {
        return settedVol;
    }

    /**
     * Mute state is not cached, so the replay in onStatusEvent always ends with muteOff, whatever
     * the state was before the restart.
     */
    @Override
    public void muteOn()  {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "muteOn() mBcomService is null.");
            return;
        }

        Log.d(TAG, "muteOn()");

        try {
            result = mBcomService.muteAudio(true);
        } catch (RemoteException e) {
            Log.e(TAG, "muteOn() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "muteOn() is failed. " + result );
        }
    }

    @Override
    public void muteOff()  {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "muteOff() mBcomService is null.");
            return;
        }
        Log.d(TAG, "muteOff()");
        try {
            result = mBcomService.muteAudio(false);
        } catch (RemoteException e) {
            Log.e(TAG, "muteOff() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "muteOff() is failed. " + result );
        }
    }

    /**
     * Sends PI/ECC mode 1 to the service; disableDNS sends 0. No local state records the mode.
     */
    @Override
    public void enableDNS()  {
        int result = 2;
        Log.v(TAG, "enableDNS() start");
        if (mBcomService == null) {
            Log.e(TAG, "enableDNS() mBcomService is null.");
            return ;
        }
        try {
            result = mBcomService.setPiEccMode(1);
        } catch (RemoteException e) {
            Log.e(TAG, "enableDNS() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "enableDNS() is failed. " + result );
        }
    }

    @Override
    public void disableDNS()  {
        int result = 2;
        Log.v(TAG, "disableDNS() start");
        if (mBcomService == null) {
            Log.e(TAG, "disableDNS() mBcomService is null.");
            return ;
        }

        try {
            result = mBcomService.setPiEccMode(0);
        } catch (RemoteException e) {
            Log.e(TAG, "disableDNS() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "disableDNS() is failed. " + result );
        }

    }

    /**
     * Sends the RDS and AF flags in one call together with rdsFeatures and the cached
     * AF_THRESHOLD, so each enable or disable method must supply the other flag as well. RDSdata
     * is cleared first.
     */
    private void setRdsMode(int rdsMode, int afMode) {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "setRdsMode() mBcomService is null.");
            return ;
        }
        RDSdata = null;
        try {
            result = mBcomService.setRdsMode(rdsMode, rdsFeatures, afMode, AF_THRESHOLD);
        } catch (RemoteException e) {
            Log.e(TAG, "setRdsMode() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setRdsMode() is failed. " + result );
        }

    }


    /**
     * rds_mode only blocks a repeat call; the AF flag sent with it comes from
     * FMRadioService.isAFEnable, not from af_mode. With AF on in the service this sends
     * setRdsMode(1, 1).
     */
    @Override
    public void enableRDS()  {
        if ( rds_mode != 0) {
            Log.d(TAG, "enableRDS() :: RDS is already enabled.");
            return ;
        }
        rds_mode = 1;
        if(mService.isAFEnable())
            setRdsMode(1,1);
        else
            setRdsMode(1, 0);
    }

    /**
     * Sends RDS 0 with the AF flag from FMRadioService.isAFEnable; rds_mode is cleared before the
     * call, so a failed call is not retried by a second disableRDS.
     */
    @Override
    public void disableRDS()  {
        if ( rds_mode == 0 ) {
            Log.d(TAG, "disableRDS() :: RDS is already disabled.");
            return ;
        }
        rds_mode = 0;
        if(mService.isAFEnable())
            setRdsMode(0,1);
        else
            setRdsMode(0, 0);
    }

    /**
     * Mirrors enableRDS: the RDS flag comes from FMRadioService.isRDSEnable, so with RDS off this
     * sends setRdsMode(0, 1).
     */
    @Override
    public void enableAF()  {
        if ( af_mode != 0 ) {
            Log.d(TAG, "enableAF() :: AF is already enabled.");
            return ;
        }
        af_mode = 1;
        if(mService.isRDSEnable())
            setRdsMode(1,1);
        else
            setRdsMode(0, 1);

    }

    /**
     * Sends AF 0 with the RDS flag from FMRadioService.isRDSEnable; with RDS on this sends
     * setRdsMode(1, 0).
     */
    @Override
    public void disableAF()  {
        if ( af_mode == 0 ) {
            Log.d(TAG, "disableAF() :: AF is already disabled.");
            return ;
        }
        af_mode = 0;
        if(mService.isRDSEnable())
            setRdsMode(1,0);
        else
            setRdsMode(0, 0);

    }

    /**
     * Only logs; no service call is made.
     */
    @Override
    public void cancelAFSwitching() {
        Log.d(TAG, "cancelAFSwitching() ");
        return ;
    }


    /**
     * Band 1 and any unknown value give region 1 with limits 8750 to 10800, band 2 region 3 with
     * 7600 to 10800, band 3 region 2 with 7600 to 9000. The limits and mBand change before the
     * null check, so seeks and AF filtering use them even without a binding; only setWorldRegion
     * needs the service.
     */
    @Override
    public void setBand (int radioBand)  {
        int result = 2;
        if (radioBand == 1) {
            region = 1;
            Min_Channel = 8750;
            Max_Channel = 10800;
        } else if(radioBand == 2) {
            region = 3;
            Min_Channel = 7600;
            Max_Channel = 10800;
        } else if(radioBand == 3) {
            region = 2;
            Min_Channel = 7600;
            Max_Channel = 9000;
        } else {
            region = 1;
            Min_Channel = 8750;
            Max_Channel = 10800;
        }
        mBand = radioBand;

        if (mBcomService == null) {
            Log.e(TAG, "setBand() mBcomService is null.");
            return ;
        }
        if (DEBUG) {
            Log.d(TAG, "setBand() region=" + region);
        }
        try {
            result = mBcomService.setWorldRegion(region);
        } catch (RemoteException e) {
            Log.e(TAG, "setBand() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setBand() is failed. " + result );
        }
    }

    /**
     * Spacing 5 maps to step 16 and 10 or any other value to step 0. Unlike setBand, mSpacing is
     * stored only when the service is bound, so a call made without a binding is not replayed by
     * setRegionalSetting.
     */
    @Override
    public void setChannelSpacing(int channelSpace) {
        int result = 2;
        int step = 0;
        if (channelSpace == 10) { step = 0;
        } else if (channelSpace == 5) { step = 16;
        } else  step = 0;
        if (mBcomService == null) {
            Log.e(TAG, "setChannelSpacing() mBcomService is null.");
            return ;
        }
        mSpacing = channelSpace;
        try {
            result=mBcomService.setStepSize(step);
        } catch (RemoteException e) {
            Log.e(TAG, "setStepSize() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setChannelSpacing() is failed. " + result );
        }
    }

    /**
     * Sends audio mode 0; setMono sends 2. The mode is not cached.
     */
    @Override
    public void setStereo() {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "setStereo() mBcomService is null.");
            return ;
        }
        if (DEBUG) {
            Log.d(TAG, "setStereo() ");
        }
        try {
            result=mBcomService.setAudioMode(0);
        } catch (RemoteException e) {
            Log.e(TAG, "setStereo() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setStereo() is failed.!!!result=" + result);
        }

        if (result != 0) {
            Log.e(TAG, "setStereo() is failed. " + result );
        }
    }

    @Override
    public void setMono() {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "setMono() mBcomService is null.");
            return ;
        }
        if (DEBUG) {
            Log.d(TAG, "setMono() ");
        }
        try {
            result=mBcomService.setAudioMode(2);
        } catch (RemoteException e) {
            Log.e(TAG, "setMono() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setMono() is failed.!!!result=" + result);
        }

        if (result != 0) {
            Log.e(TAG, "setMono() is failed. " + result );
        }
    }


    /**
     * Forwards the path value unchanged and does not cache it.
     */
    public void setAudioPath(int path)  {
        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "setAudioPath() mBcomService is null.");
            return ;
        }
        try {
            result=mBcomService.setAudioPath(path);
        } catch (RemoteException e) {
            Log.e(TAG, "setAudioMode() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setAudioPath() is failed.!!!result=" + result);
        }

    }

    /**
     * setSpeakerOn and setRecordMode are empty here; calls to them have no effect.
     */
    @Override
    public void setSpeakerOn(boolean isOn)  {
    }

    @Override
    public void setRecordMode (int isRecord)  {
        return;
    }

    /**
     * Fixed at 15, independent of the volume table.
     */
    @Override
    public long getMaxVolume() {
        return 15L;
    }
    /**
     * Maps the request to the setDeemPhasis value: 1 gives 0, 0 gives 64, anything else 0.
     * mDEConstantVal keeps the original request, not the mapped value, so setRegionalSetting can
     * pass it back through this method; it is stored only when the service is bound.
     */
    @Override
    public void setDEConstant(long mDEConstant) {
        if (mDEConstant == 1 )
            DEConstant = 0;
        else if (mDEConstant == 0 )
            DEConstant = 64;
        else DEConstant = 0;

        int result = 2;
        if (mBcomService == null) {
            Log.e(TAG, "setDEConstant() mBcomService is null.");
            return ;
        }
        if (DEBUG) {
            Log.d(TAG, "setDEConstant() : DEConstant = " + DEConstant);
        }
         mDEConstantVal = mDEConstant;
        try {
            result=mBcomService.setDeemPhasis(DEConstant);
        } catch (RemoteException e) {
            Log.e(TAG, "setDeemPhasis() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setDEConstant() is failed. " + result );
        }
    }

    /**
     * Negates the service value, as onStatusEvent does: 95 from the service gives -95. Without a
     * binding or after a RemoteException it returns the last cached value, which initValue resets
     * to 0.
     */
    @Override
    public long getCurrentRSSI()  {
        if (mBcomService == null) {
            Log.e(TAG, "getCurrentRSSI() mBcomService is null.");
            return current_rssi;
        }
        try {
            current_rssi = 0 - mBcomService.getCurrentRssi();
        } catch (RemoteException e) {
            Log.e(TAG, "getCurrentRSSI() failed", e);
        }
        Log.d(TAG, "getCurrentRSSI() current_rssi=" + current_rssi);
        return  current_rssi;
    }

    /**
     * Returns the service value unchanged, falling back to the cached value the same way
     * getCurrentRSSI does.
     */
    @Override
    public long getCurrentSNR()  {
        if (mBcomService == null) {
            Log.e(TAG, "getCurrentSNR() mBcomService is null.");
            return current_snr;
        }
        try {
            current_snr = mBcomService.getCurrentSNR();
        } catch (RemoteException e) {
            Log.e(TAG, "getCurrentSNR() failed", e);
        }
        Log.d(TAG, "getCurrentSNR() current_snr=" + current_snr);
        return  current_snr;
    }

    /**
     * Stores only; the threshold takes effect on the next seek, which passes RSSI_th.
     */
    @Override
    public void setSeekRSSI(long rssi)  {
        RSSI_th = (int)rssi;
    }

    /**
     * Stores only, unlike setSNR_th, which also sends the value to the service.
     */
    @Override
    public void setSeekSNR(long snr)  {
        RSSI_SNR = (int)snr;
    }
    /**
     * Same effect as setSeekRSSI plus a log line; no service call.
     */
    @Override
    public void setRSSI_th(int value) {
        Log.d(TAG, "setRSSI_th() RSSI=" + value);
        RSSI_th = value;
    }
    @Override
    public int getRSSI_th() {
        return RSSI_th;
    }
    /**
     * Caches and sends the value only when the service is bound; the cache is what
     * setSignalSetting replays.
     */
    @Override
    public void setSNR_th(int value) {
        int result = 2;
        Log.d(TAG, "setSNR_th() SNR=" + value);
        if (mBcomService == null) {
            Log.e(TAG, "setSNR_th() mBcomService is null.");
            return ;
        }
        RSSI_SNR = value;
        try {
            result = mBcomService.setSnrThreshold(value);
        } catch (RemoteException e) {
            Log.e(TAG, "setSnrThreshold() failed", e);
        }
        if (result != 0) {
            Log.e(TAG, "setSNR_th() is failed. " + result );
        }
    }
    @Override
    public int getSNR_th() {
        return RSSI_SNR;
    }
    /**
     * Same pattern as setSNR_th for the COS threshold, sent with setCOS.
     */
    @Override
    public void setCnt_th(int value) {
        int result = 2;
        Log.d(TAG, "setCnt_th() COS=" + value);
        if (mBcomService == null) {
            Log.e(TAG, "setCnt_th() mBcomService is null.");
            return ;
        }
        COS = value;
        try {
            result = mBcomService.setCOS(value);
        } catch (RemoteException e) {
            Log.e(TAG, "setCOS() failed", e);
        }
        if (result != 0) {
            Log.e(TAG, "setCnt_th() is failed. " + result );
        }
    }
    @Override
    public int getCnt_th() {
        return COS;
    }
    /**
     * Persists the value in a system property so that getAF_th, called by initValue on every on(),
     * returns it in later sessions; the service receives it at the next setRdsMode call.
     */
    @Override
    public void setAF_th(int value) {
        Log.d(TAG, "setAF_th() AF=" + value);
        String sVal =  value + "";
        SystemProperties.set("service.brcm.fm.af_snrthresh", sVal);
        AF_THRESHOLD = value;
    }
    /**
     * Reads the system property and falls back to the floating-feature default when the property
     * is empty; the result also updates AF_THRESHOLD. Integer.parseInt throws
     * NumberFormatException if the chosen source is not a number.
     */
    @Override
    public int getAF_th() {
        String AF = SystemProperties.get("service.brcm.fm.af_snrthresh");
         if ("".equals(AF)) {
            AF = SemFloatingFeature.getInstance().getString
            ("SEC_FLOATING_FEATURE_FMRADIO_CONFIG_COMMON_AF_THRESH");
        }
        AF_THRESHOLD = Integer.parseInt(AF);
        return AF_THRESHOLD;
    }
    /**
     * Same persistence as setAF_th, using the tolerance property.
     */
    @Override
    public void setAFValid_th(int value) {
        Log.d(TAG, "setAFValid_th() AF_Tolerance=" + value);
        String sVal =  value + "";
        SystemProperties.set("service.brcm.fm.af_snrtolerance", sVal);
        AF_TOLERANCE = value;
    }

    /**
     * Mirror of getAF_th for the tolerance, updating AF_TOLERANCE.
     */
    @Override
    public int getAFValid_th() {
        String AF = SystemProperties.get("service.brcm.fm.af_snrtolerance");
        if ("".equals(AF)) {
            AF = SemFloatingFeature.getInstance().getString
            ("SEC_FLOATING_FEATURE_FMRADIO_CONFIG_COMMON_AFVALID_THRESH");
        }
        AF_TOLERANCE = Integer.parseInt(AF);
        return  AF_TOLERANCE;
    }

    /**
     * Forwards the flag to the service; no local state changes.
     */
    @Override
    public void setFMIntenna(boolean value) {
        int result = 2;
        Log.d(TAG, "setFMIntenna() setFMIntenna=" + value);
        if (mBcomService == null) {
            Log.e(TAG, "setFMIntenna() mBcomService is null.");
            return ;
        }
        try {
            result = mBcomService.setFMIntenna(value);
        } catch (RemoteException e) {
            Log.e(TAG, "setFMIntenna() failed", e);
        }
        if (result != 0) {
            Log.e(TAG, "setFMIntenna() is failed. " + result );
        }
    }

    /**
     * Updates IsSoftmute only when bound, then sends the value with setRfMute; the next
     * turnOnRadio overwrites IsSoftmute from the soft-mute feature flag and property.
     */
    @Override
    public void setSoftmute(boolean value) {
        int result = 2;
        Log.d(TAG, "setSoftmute() setSoftmute=" + value);
        if (mBcomService == null) {
            Log.e(TAG, "setSoftmute() mBcomService is null.");
            return ;
        }
        IsSoftmute = value;
        try {
            result = mBcomService.setRfMute(value);
        } catch (RemoteException e) {
            Log.e(TAG, "seekStation() failed", e);
        }

        if (result != 0) {
            Log.e(TAG, "setSoftmute() is failed. " + result );
        }
    }

    /**
     * Reports the cached flag, not a value read from the service.
     */
    @Override
    public boolean getSoftMuteMode() {
        return IsSoftmute;
    }

    /**
     * Cached only when bound, and the cache is replayed by setSignalSetting on the vendor-6 path;
     * the pilot and noise thresholds below follow the same pattern.
     */
    @Override
    public void setFrequencyOffsetThreshold(int value) {
        int result = 2;
        Log.d(TAG, "setFrequencyOffsetThreshold() Value=" + value);
        if (mBcomService == null) {
            Log.e(TAG, "setFrequencyOffsetThreshold() mBcomService is null.");
            return ;
        }
        FrequencyOffset_th = value;
        try {
            result = mBcomService.setFrequencyOffsetThreshold(value);
        } catch (RemoteException e) {
            Log.e(TAG, "setFrequencyOffsetThreshold() failed", e);
        }
        if (result != 0) {
            Log.e(TAG, "setFrequencyOffsetThreshold() is failed. " + result );
        }
    }

    @Override
    public void setPilotPowerThreshold(int value) {
        int result = 2;
        Log.d(TAG, "setPilotPowerThreshold() Value=" + value);
        if (mBcomService == null) {
            Log.e(TAG, "setPilotPowerThreshold() mBcomService is null.");
            return ;
        }
        PilotPower_th = value;
        try {
            result = mBcomService.setPilotPowerThreshold(value);
        } catch (RemoteException e) {
            Log.e(TAG, "setPilotPowerThreshold() failed", e);
        }
        if (result != 0) {
            Log.e(TAG, "setPilotPowerThreshold() is failed. " + result );
        }
    }

    @Override
    public void setNoisePowerThreshold(int value) {
        int result = 2;
        Log.d(TAG, "setNoisePowerThreshold() Value=" + value);
        if (mBcomService == null) {
            Log.e(TAG, "setNoisePowerThreshold() mBcomService is null.");
            return ;
        }
        NoisePower_th = value;
        try {
            result = mBcomService.setNoisePowerThreshold(value);
        } catch (RemoteException e) {
            Log.e(TAG, "setNoisePowerThreshold() failed", e);
        }
        if (result != 0) {
            Log.e(TAG, "setNoisePowerThreshold() is failed. " + result );
        }
    }

    /**
     * These getters return the cached thresholds, 0 until set.
     */
    @Override
    public int getFrequencyOffsetThreshold() {
        return FrequencyOffset_th ;
    }

    @Override
    public int getPilotPowerThreshold() {
        return PilotPower_th;
    }

    @Override
    public int getNoisePowerThreshold() {
        return NoisePower_th;
    }

    /**
     * Only logs the value.
     */
    @Override
    public void setScanning(boolean value) {
        Log.v(TAG, "setScanning:" + value);
    }

    /**
     * From here on the methods only log at verbose level: setters discard the value, and getters
     * return 0, null, or -1 for getSeekDC and getSeekQA.
     */
    @Override
    public void setSearchAlgoType(int value) {
        Log.v(TAG, "setSearchAlgoType() function is not supported on this model");
    }

    @Override
    public int getSearchAlgoType() {
        Log.v(TAG, "getSearchAlgoType() function is not supported on this model");
        return 0;
    }

    @Override
    public void setSINRSamples(int value) {
        Log.v(TAG, "setSINRSamples() function is not supported on this model");
    }

    @Override
    public int getSINRSamples() {
        Log.v(TAG, "getSINRSamples() function is not supported on this model");
        return 0;
    }

    @Override
    public void setOnChannelThreshold(int value) {
        Log.v(TAG, "setOnChannelThreshold() function is not supported on this model");
    }

    @Override
    public int getOnChannelThreshold() {
        Log.v(TAG, "getOnChannelThreshold() function is not supported on this model");
        return 0;
    }

    @Override
    public void setOffChannelThreshold(int value) {
        Log.v(TAG, "setOffChannelThreshold() function is not supported on this model");
    }

    @Override
    public int getOffChannelThreshold() {
        Log.v(TAG, "getOffChannelThreshold() function is not supported on this model");
        return 0;
    }

    @Override
    public void setSINRThreshold(int value) {
        Log.v(TAG, "setSINRThreshold() function is not supported on this model");
    }

    @Override
    public int getSINRThreshold() {
        Log.v(TAG, "getSINRThreshold() function is not supported on this model");
        return 0;
    }

    @Override
    public void setCFOTh12(int value) {
        Log.v(TAG, "setCFOTh12() function is not supported on this model");
    }

    @Override
    public int getCFOTh12() {
        Log.v(TAG, "getCFOTh12() function is not supported on this model");
        return 0;
    }

    @Override
    public void setRMSSIFirstStage(int value) {
        Log.v(TAG, "setRMSSIFirstStage() function is not supported on this model");
    }

    @Override
    public int getRMSSIFirstStage() {
        Log.v(TAG, "getRMSSIFirstStage() function is not supported on this model");
        return 0;
    }

    @Override
    public void setSINRFirstStage(int value) {
        Log.v(TAG, "setSINRFirstStage() function is not supported on this model");
    }

    @Override
    public int getSINRFirstStage() {
        Log.v(TAG, "getSINRFirstStage() function is not supported on this model");
        return 0;
    }

    @Override
    public void setAFRMSSIThreshold(int value) {
        Log.v(TAG, "setAFRMSSIThreshold() function is not supported on this model");
    }

    @Override
    public int getAFRMSSIThreshold() {
        Log.v(TAG, "getAFRMSSIThreshold() function is not supported on this model");
        return 0;
    }

    @Override
    public void setAFRMSSISamples(int value) {
        Log.v(TAG, "setAFRMSSISamples() function is not supported on this model");
    }

    @Override
    public int getAFRMSSISamples() {
    Log.v(TAG, "getAFRMSSISamples() function is not supported on this model");
    return 0;
    }

    @Override
    public void setGoodChannelRMSSIThreshold(int value) {
        Log.v(TAG, "setGoodChannelRMSSIThreshold() function is not supported on this model");
    }

    @Override
    public int getGoodChannelRMSSIThreshold() {
        Log.v(TAG, "getGoodChannelRMSSIThreshold() function is not supported on this model");
        return 0;
    }

    @Override
    public void setHybridSearch(String value) {
        Log.v(TAG, "setHybridSearch() function is not supported on this model");
    }

    @Override
    public String getHybridSearch() {
        Log.v(TAG, "getHybridSearch() function is not supported on this model");
        return null;
    }

    @Override
    public void setBlendRmssi(int value) {
        Log.v(TAG, "setBlendRmssi() function is not supported on this model");
    }

    @Override
    public int getBlendRmssi() {
        Log.v(TAG, "getBlendRmssi() function is not supported on this model");
        return 0;
    }

    @Override
    public void setBlendSinr(int value) {
        Log.v(TAG, "setBlendSinr() function is not supported on this model");
    }

    @Override
    public int getBlendSinr() {
        Log.v(TAG, "getBlendSinr() function is not supported on this model");
        return 0;
    }

    @Override
    public void setSeekDC(int value) {
        Log.v(TAG, "setSeekDC() function is not supported on this model");
    }

    /**
     * Returns -1 rather than 0, unlike most of the unsupported getters.
     */
    @Override
    public int getSeekDC() {
        Log.v(TAG, "getSeekDC() function is not supported on this model");
        return -1;
    }

    @Override
    public void setSeekQA(int value) {
        Log.v(TAG, "setSeekQA() function is not supported on this model");
    }

    @Override
    public int getSeekQA() {
        Log.v(TAG, "getSeekQA() function is not supported on this model");
        return -1;
    }

    @Override
    public void setIFCount1(int value) {
        Log.v(TAG, "setIFCount1() function is not supported on this model");
    }

    @Override
    public void setIFCount2(int value) {
        Log.v(TAG, "setIFCount2() function is not supported on this model");
    }

    @Override
    public void setSoftStereoBlendCoeff(long value) {
        Log.v(TAG, "setSoftStereoBlendCoeff() function is not supported on this model");
    }

    @Override
    public void setSoftMuteCoeff(long value) {
        Log.v(TAG, "setSoftMuteCoeff() function is not supported on this model");
    }

    @Override
    public void setSoftStereoBlendRef(long value) {
        Log.v(TAG, "setSoftStereoBlendRef() function is not supported on this model");
    }

    @Override
    public void setSeekDesenseRSSI(int value) {
        Log.v(TAG, "setSeekDesenseRSSI() function is not supported on this model");
    }

    @Override
    public void setSeekSMG(int value) {
        Log.v(TAG, "setSeekSMG() function is not supported on this model");
    }

    @Override
    public void setSoftmute_th(int value) {
        Log.v(TAG, "SetSoftmute_th() function is not supported on this model");
    }

    @Override
    public void setBlendRSSI_th(int value) {
        Log.v(TAG, "SetBlendRSSI_th() function is not supported on this model");
    }

    @Override
    public void setBlendPAMD_th(int value) {
        Log.v(TAG, "SetBlendPAMD_th() function is not supported on this model");
    }

    /**
     * Nothing is stored, so getFakeChannel and getDeSenseList return null to their callers.
     */
    @Override
    public void setFakeChannel(String value) {
        Log.v(TAG, "setFakeChannel() function is not supported on this model");
    }

    @Override
    public String getFakeChannel() {
        Log.v(TAG, "getFakeChannel() function is not supported on this model");
        return null;
    }

    @Override
    public void setDeSenseList(String value) {
        Log.v(TAG, "setDeSenseList() function is not supported on this model");
    }

    @Override
    public String getDeSenseList() {
        Log.v(TAG, "getDeSenseList() function is not supported on this model");
        return null;
    }

    /**
     * Ignores the value and only logs, like the other unsupported setters.
     */
    @Override
    public void setATJ(int value) {
        Log.v(TAG, "setATJ() function is not supported on this model");
    }

}
