/*
 * Shows at most one VideoView at a time over a writing object. setPosition stores the pan, zoom
 * and start offset that updateRect uses to size and place the view. start replaces any running
 * video, and completion, error, stop and close all go through stop, which removes the view. The
 * ActionListener hears onCloseControl when playback starts, onUpdate whenever a view is taken
 * away, and onCompleted after a video ends.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

/**
 * Plays the video of a writing object ("VideoPath" extra data) in a view laid over the object's
 * rect on the canvas, which is page coordinates moved by the pan, scaled by the zoom and offset
 * by the canvas start position.
 */
public class WritingObjectRuntimeVideo {
    private static final String TAG = "WritingObjectRuntimeVideo";

    public interface ActionListener {
        void onUpdate();

        void onCloseControl();

        void onCompleted();
    }

    private final Context mContext;
    private ViewGroup mParent;
    private VideoView mVideoView;
    private SpenObjectBase mObject;
    private ActionListener mListener;
    /**
     * Values are copied in, so later changes to the caller's PointF objects have no effect until
     * setPosition is called again.
     */
    private final PointF mPan = new PointF();
    private final PointF mStart = new PointF();
    private float mZoomRatio = 1.0f;
    private boolean mIsPlay = false;

    public WritingObjectRuntimeVideo(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
    }

    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Does not move a playing view; call updateRect afterwards. A null startPos keeps the previous
     * start offset.
     */
    public void setPosition(PointF pan, float zoomRatio, PointF startPos) {
        mPan.set(pan);
        mZoomRatio = zoomRatio;
        if (startPos != null) {
            mStart.set(startPos);
        }
    }

    public boolean start(SpenObjectBase object) {
        // Also returns false after close, which clears the parent.
        if (mParent == null || object == null) {
            return false;
        }
        // Stopping first keeps at most one video view attached, and it fires onUpdate if a video
        // was already playing.
        stop();
        mObject = object;
        mVideoView = new VideoView(mContext);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop fires onUpdate before onCompleted is called.
                stop();
                if (mListener != null) {
                    mListener.onCompleted();
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError " + what + ", " + extra);
                stop();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        mVideoView.setVideoPath(object.getExtraDataString("VideoPath"));
        mParent.addView(mVideoView);
        // Called after addView, so the view has its size and margins before playback starts.
        updateRect();
        if (mListener != null) {
            mListener.onCloseControl();
        }
        mVideoView.start();
        mIsPlay = true;
        return true;
    }

    public void updateRect() {
        // Does nothing when no video is showing.
        if (mVideoView == null || mObject == null) {
            return;
        }
        RectF rect = mObject.getRect();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) (rect.width() * mZoomRatio), (int) (rect.height() * mZoomRatio));
        // Example: left 100, pan.x 40, zoom 2 and start.x 10 give (100 - 40) * 2 + 10 = 130, and a
        // width of 50 becomes 100. The casts truncate toward zero.
        params.leftMargin = (int) ((rect.left - mPan.x) * mZoomRatio + mStart.x);
        params.topMargin = (int) ((rect.top - mPan.y) * mZoomRatio + mStart.y);
        mVideoView.setLayoutParams(params);
    }

    public boolean isPlay() {
        return mIsPlay;
    }

    public void stop() {
        // With no view, only mIsPlay is reset; onUpdate fires only when a view was actually
        // removed.
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            if (mVideoView.getParent() != null) {
                ((ViewGroup) mVideoView.getParent()).removeView(mVideoView);
            }
            mVideoView = null;
            if (mListener != null) {
                mListener.onUpdate();
            }
        }
        mIsPlay = false;
    }

    public void close() {
        // After close, start returns false because the parent is gone, and the listener is dropped
        // as well.
        stop();
        mObject = null;
        mListener = null;
        mParent = null;
    }
}
