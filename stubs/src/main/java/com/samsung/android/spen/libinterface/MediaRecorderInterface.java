package com.samsung.android.spen.libinterface;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

/**
 * Stand-in for the platform wrapper library's voice recorder interface: records to a file, and
 * reports the recorder's events, its elapsed time and its state changes to listeners.
 */
public interface MediaRecorderInterface {

    interface ActionListener {
        void onInfo(int what, int extra);

        void onError(int what, int extra);
    }

    interface TimeListener {
        void onUpdateTime(int timeInSecond);
    }

    interface MediaRecorderListener {
        void onStarted();

        void onStopped();

        void onPaused();

        void onResumed();

        void onError();
    }

    void setActionListener(ActionListener listener);

    void setTimeListener(TimeListener listener);

    boolean start(String filePath, MediaRecorderListener listener, int maxDuration, int maxFileSize)
            throws PlatformException;

    void stop(MediaRecorderListener listener) throws PlatformException;

    void pause(MediaRecorderListener listener) throws PlatformException;

    void resume(MediaRecorderListener listener) throws PlatformException;

    void cancel() throws PlatformException;

    void reset();

    void release();
}
