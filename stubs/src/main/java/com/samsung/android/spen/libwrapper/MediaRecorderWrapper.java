/*
 * Only one recording runs at a time: start fails while a MediaRecorder is held, and stop or cancel
 * releases it, after which start can run again. Elapsed time is the time banked at the last pause
 * plus the time since the clock last started, both read from SystemClock.elapsedRealtime. For
 * example, 5 s recorded, a pause, then 3 s more reports 8. The tick reposts itself every second
 * until pause, release or finish removes it. isRecorderWorking needs a wrapper to have been
 * created first, because it reads the application context that the constructor keeps in a static
 * field.
 */
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.samsung.android.spen.libinterface.MediaRecorderInterface;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the platform wrapper library's voice recorder: an AAC recorder over
 * android.media.MediaRecorder. While it records it tells the time listener the elapsed seconds,
 * paused time left out, once a second on the main thread.
 */
public class MediaRecorderWrapper implements MediaRecorderInterface {
    private static Context sContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaRecorder mRecorder;
    private ActionListener mActionListener;
    private TimeListener mTimeListener;
    private String mFilePath;
    private long mElapsedBeforePause;
    private long mStartedAt;
    private boolean mRecording;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mTimeListener != null) {
                mTimeListener.onUpdateTime((int) (elapsed() / 1000));
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    private MediaRecorderWrapper(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static MediaRecorderWrapper create(Context context) throws PlatformException {
        if (context == null) {
            throw new PlatformException("no context");
        }
        return new MediaRecorderWrapper(context);
    }

    /**
     * Whether another client is recording now.
     */
    public static boolean isRecorderWorking() throws PlatformException {
        if (sContext == null) {
            throw new PlatformException("no recorder created");
        }
        AudioManager audioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        return !audioManager.getActiveRecordingConfigurations().isEmpty();
    }

    @Override
    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public void setTimeListener(TimeListener listener) {
        mTimeListener = listener;
    }

    @Override
    public boolean start(String filePath, MediaRecorderListener listener, int maxDuration, int maxFileSize)
            throws PlatformException {
        if (mRecorder != null) {
            throw new PlatformException("already recording");
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.setMaxDuration(maxDuration);
            recorder.setMaxFileSize(maxFileSize);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (mActionListener != null) {
                        mActionListener.onInfo(what, extra);
                    }
                }
            });
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    if (mActionListener != null) {
                        mActionListener.onError(what, extra);
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
        mRecorder = recorder;
        mFilePath = filePath;
        mElapsedBeforePause = 0;
        startClock();
        if (listener != null) {
            listener.onStarted();
        }
        return true;
    }

    @Override
    public void stop(MediaRecorderListener listener) throws PlatformException {
        finish();
        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public void pause(MediaRecorderListener listener) throws PlatformException {
        if (mRecorder == null || !mRecording) {
            throw new PlatformException("not recording");
        }
        mRecorder.pause();
        mElapsedBeforePause = elapsed();
        mRecording = false;
        mHandler.removeCallbacks(mTick);
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void resume(MediaRecorderListener listener) throws PlatformException {
        if (mRecorder == null || mRecording) {
            throw new PlatformException("not paused");
        }
        mRecorder.resume();
        startClock();
        if (listener != null) {
            listener.onResumed();
        }
    }

    /**
     * Stops and deletes what was recorded.
     */
    @Override
    public void cancel() throws PlatformException {
        String filePath = mFilePath;
        finish();
        if (filePath != null) {
            new File(filePath).delete();
        }
    }

    @Override
    public void reset() {
        if (mRecorder != null) {
            mRecorder.reset();
        }
    }

    @Override
    public void release() {
        mHandler.removeCallbacks(mTick);
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mRecording = false;
    }

    private void finish() throws PlatformException {
        if (mRecorder == null) {
            throw new PlatformException("not recording");
        }
        mHandler.removeCallbacks(mTick);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start throws when no data was written; the file is then unusable
        }
        release();
        mFilePath = null;
    }

    private void startClock() {
        mStartedAt = SystemClock.elapsedRealtime();
        mRecording = true;
        mHandler.postDelayed(mTick, 1000);
    }

    private long elapsed() {
        return mElapsedBeforePause + (mRecording ? SystemClock.elapsedRealtime() - mStartedAt : 0);
    }
}
