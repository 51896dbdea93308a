/*
 * Drives a stepwise scale animation on the handler's message queue, moving a ratio toward a target
 * and reporting each step to a Listener. startAnimation picks zoom-in or zoom-out from which side
 * of the target the current ratio is on. Each step adds or subtracts one mZoomFactor entry times
 * mDeltaRatio, clamps at the target, calls onChangeScale and posts message 0 with no delay.
 * handleMessage then runs the next step for the current state, until the target is reached or the
 * factor table runs out, when onCompleted fires and the state returns to idle.
 */
package com.samsung.android.sdk.pen.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SpenZoomAnimation extends Handler {
    private static final String TAG = "SpenZoomAnimation";
    private static final int ZOOM_HANDLER_TIME = 0;

    public interface Listener {
        void onChangeScale(float centerX, float centerY, float ratio);

        void onCompleted();
    }

    private enum ZoomState {
        IDLE_STATE,
        ZOOMIN_STATE,
        ZOOMOUT_STATE
    }

    private float mCenterX;
    private float mCenterY;
    private boolean mDoubleTapZoomable = true;
    private float mRatio;
    private ZoomState mZoomState = ZoomState.IDLE_STATE;
    // Per-step fraction of the delta ratio applied on each animation frame
    private final float[] mZoomFactor = new float[]{0.1f, 0.1f, 0.1f, 0.07f, 0.07f, 0.05f, 0.05f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f, 0.02f};
    /**
     * Static, so this step index is shared by every instance; it goes back to 0 only when an
     * animation completes.
     */
    private static int mIndexZoomFactor = 0;
    private float mDeltaRatio = 1.0f;
    private Listener mListener;
    private float mZoomRatio = 1.5f;

    public SpenZoomAnimation(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Drops the pending frame so no further steps run; mZoomState and the step index are left as
     * they are, so isWorking can still report true.
     */
    public void close() {
        removeMessages(0);
    }

    public boolean isWorking() {
        return this.mZoomState != ZoomState.IDLE_STATE;
    }

    public void startAnimation(float centerX, float centerY, float ratio, float zoomRatio) {
        if (this.mDoubleTapZoomable) {
            this.mCenterX = centerX;
            this.mCenterY = centerY;
            this.mRatio = ratio;
            this.mZoomRatio = zoomRatio;
            if (this.mRatio < this.mZoomRatio) {
                // The gap is doubled, so the cumulative factors reach the target at the seventh
                // step whatever the gap: from 1.0 to 1.5 the delta is 1.0 and the ratio goes 1.1,
                // 1.2, 1.3, 1.37, 1.44, 1.49, then 1.54, clamped to 1.5.
                this.mDeltaRatio = (this.mZoomRatio - this.mRatio) / 0.5f;
                ZoomIn();
                return;
            }
            // Equal ratio and target also land here with a delta of 0, and the first ZoomOut call
            // then completes at once.
            this.mDeltaRatio = (this.mRatio - this.mZoomRatio) / 0.5f;
            ZoomOut();
        }
    }

    public void setDoubleTapEnable(boolean enable) {
        this.mDoubleTapZoomable = enable;
    }

    private void ZoomIn() {
        // Finishes when the target is reached or only the last table entry remains, snapping the
        // ratio to the target in both cases.
        if (this.mRatio >= this.mZoomRatio || mIndexZoomFactor >= this.mZoomFactor.length - 1) {
            this.mRatio = this.mZoomRatio;
            this.mZoomState = ZoomState.IDLE_STATE;
            mIndexZoomFactor = 0;
            Log.d(TAG, "onCompleleZoomAnimation(), ZoomIn->IDLE");
            if (this.mListener != null) {
                this.mListener.onCompleted();
                return;
            }
            return;
        }
        this.mZoomState = ZoomState.ZOOMIN_STATE;
        this.mRatio += this.mZoomFactor[mIndexZoomFactor] * this.mDeltaRatio;
        mIndexZoomFactor++;
        if (this.mRatio > this.mZoomRatio) {
            this.mRatio = this.mZoomRatio;
        }
        if (this.mListener != null) {
            this.mListener.onChangeScale(this.mCenterX, this.mCenterY, this.mRatio);
        }
        // Removing first leaves a single queued frame, so a restart during an animation does not
        // run two step chains side by side.
        removeMessages(0);
        sendEmptyMessageDelayed(0, 0);
    }

    private void ZoomOut() {
        if (this.mRatio <= this.mZoomRatio || mIndexZoomFactor >= this.mZoomFactor.length - 1) {
            this.mRatio = this.mZoomRatio;
            this.mZoomState = ZoomState.IDLE_STATE;
            mIndexZoomFactor = 0;
            Log.d(TAG, "onCompleleZoomAnimation(), ZoomOut->IDLE");
            if (this.mListener != null) {
                this.mListener.onCompleted();
                return;
            }
            return;
        }
        this.mRatio -= this.mZoomFactor[mIndexZoomFactor] * this.mDeltaRatio;
        mIndexZoomFactor++;
        if (this.mRatio < this.mZoomRatio) {
            this.mRatio = this.mZoomRatio;
        }
        this.mZoomState = ZoomState.ZOOMOUT_STATE;
        if (this.mListener != null) {
            this.mListener.onChangeScale(this.mCenterX, this.mCenterY, this.mRatio);
        }
        removeMessages(0);
        sendEmptyMessageDelayed(0, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (this.mZoomState) {
            case ZOOMOUT_STATE:
                ZoomOut();
                break;
            case ZOOMIN_STATE:
                ZoomIn();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
