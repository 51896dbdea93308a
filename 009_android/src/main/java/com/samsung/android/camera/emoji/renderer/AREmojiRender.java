/*
 * Runs the native renderer on its own looper thread. run initialises native code with the surface,
 * publishes its looper, and registers a Choreographer callback that queues DRAW at most about
 * every 2/60 s. Other threads post DRAW, DESTROY, CHANGED and SET_PARAMETER codes, which
 * RenderHandler dispatches on this thread. DESTROY quits the looper, after which run releases the
 * native renderer.
 */
package com.samsung.android.camera.emoji.renderer;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

class AREmojiRender extends Thread implements Choreographer.FrameCallback {

    private Looper looper;
    private boolean ready = false;
    private RenderHandler handler;
    private volatile SurfaceHolder surfaceHolder;
    private int threadId = -1;
    private int state;
    private long lastFrameTimeNanos;

    public AREmojiRender(SurfaceHolder surfaceHolder, AssetManager assetManager) {
        this.surfaceHolder = surfaceHolder;
        this.state = 0;
        this.lastFrameTimeNanos = 0;

        // set asset manager
        AREmojiJNI.setAssetManger(assetManager);

    }

    @Override
    public void run() {
        Log.w("AREmojiRender", "AREmojiRender ++");
        threadId = android.os.Process.myTid();

        // The looper must exist before the Handler and before Choreographer.getInstance(), which
        // binds to the calling thread's looper, so frame callbacks arrive on this thread.
        Looper.prepare();
        handler = new RenderHandler(this);

        // Initialize the native renderer with the window surface
        AREmojiJNI.initialize(surfaceHolder.getSurface());

        // Publish the looper to threads waiting for it
        synchronized (this) {
            // Set under the lock and followed by notifyAll so that getLooper callers waiting on
            // other threads wake up.
            looper = Looper.myLooper();
            notifyAll();
            ready = true;
        }

        // Choreographer
        Choreographer.getInstance().postFrameCallback(this);

        // Blocks processing messages until quit; only then is the native renderer released, on
        // this same thread.
        Looper.loop();
        AREmojiJNI.release();

        threadId = -1;
        handler = null;

        synchronized (this) {
            ready = false;
        }
        Log.w("AREmojiRender", "AREmojiRender --");
    }

    public Looper getLooper() {
        if (!isAlive()) {
            return null;
        }

        // If the thread has been started, wait until the looper has been created.
        synchronized (this) {
            // isAlive is rechecked so that a thread which ends before setting looper does not
            // leave callers waiting; interrupts are ignored.
            while (isAlive() && looper == null) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                }
            }
        }
        return looper;
    }

    public boolean quit() {
        Looper looper = getLooper();
        if (looper != null) {
            looper.quitSafely();
            return true;
        }

        return false;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // Re-registered first, because a frame callback fires only once.
        Choreographer.getInstance().postFrameCallback(this);

        // 2/60 s is 33333333 ns; at 60 Hz, frames arrive about 16.7 ms apart, so roughly every
        // second frame queues a draw.
        if (frameTimeNanos - lastFrameTimeNanos >= (long) (2 / 60f * 1000000000)) {
            postMessage(RenderMsg.DRAW);
            lastFrameTimeNanos = frameTimeNanos;
        }
    }

    /**
     * Calls native code directly on the caller's thread, bypassing the handler.
     */
    public void sendMotionEvent(int code, float[] data) {
        AREmojiJNI.setMotionEvent(code, data);
    }

    static class RenderMsg {

        static final public int DRAW = 101;
        static final public int DESTROY = 102;
        static final public int CHANGED = 103;
        static final public int SET_PARAMETER = 201;

    }

    private void logSurfaceChanged(int width, int height) {
        Log.d("AREmojiRender", "onSurfaceChanged : " + width + "x" + height);
    }

    public static class RenderHandler extends Handler {

        /**
         * Weak reference: if the render thread object is gone, messages are dropped with a
         * warning.
         */
        private WeakReference<AREmojiRender> renderRef;

        public RenderHandler(AREmojiRender renderer) {
            renderRef = new WeakReference<AREmojiRender>(renderer);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            AREmojiRender renderer = renderRef.get();
            if (renderer == null) {
                Log.w("AREmojiRender", "RenderHandler.handleMessage: weak ref is null");
                return;
            }

            switch (what) {
                case RenderMsg.DRAW:
                    renderer.drawFrame();
                    break;
                case RenderMsg.DESTROY:
                    renderer.finish();
                    break;
                case RenderMsg.CHANGED:
                    renderer.logSurfaceChanged(msg.arg1, msg.arg2);
                    break;
                case RenderMsg.SET_PARAMETER:
                    renderer.setParameter(msg.arg1, msg.arg2, msg.obj);
                    break;
                default:
                    break;
            }
        }

    }

    // functions invoking native renderer functions
    private void drawFrame() {
        AREmojiJNI.draw();
    }

    private void setParameter(int key, int value, Object obj) {
        AREmojiJNI.setParameter(key, value, obj);
    }

    /**
     * Reached through DESTROY on the render thread; looper is already set, so quit does not wait.
     */
    public void finish() {
        Log.d("AREmojiRender", "onFinish");

        quit();
    }

    /**
     * handler is non-null only while run is active, so messages sent outside that window are
     * silently lost.
     */
    public void postMessage(int msg) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(msg));
        }
    }

    public void postMessageWithArgs(int msg, int arg1, int arg2) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(msg, arg1, arg2));
        }
    }

    public void postMessageWithObject(int msg, int arg1, int arg2, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(msg, arg1, arg2, obj));
        }
    }

}
