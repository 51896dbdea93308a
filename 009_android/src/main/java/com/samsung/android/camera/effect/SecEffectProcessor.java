package com.samsung.android.camera.effect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * EffectProcessor class is responsible for managing the effect and filter of camera.
 */
public class SecEffectProcessor {

    // For TYPE_EFFECT_XXX of effect
    public static final int TYPE_EFFECT_NONE = 400;
    public static final int TYPE_EFFECT_CUSTOM_COLOR = 425;
    public static final int TYPE_EFFECT_DISTORTION_CORRECTION = 447;
    public static final int TYPE_EFFECT_DISTORTION_SPOTLIGHT = 448;
    public static final int TYPE_EFFECT_FOOD = 450;
    public static final int TYPE_EFFECT_OUT_FOCUS = 451;

    public static final int TYPE_EFFECT_WATERMARK = 5002;
    public static final int TYPE_EFFECT_AVATAR_STICKER = 5003;

    // For the mode in avatar effect library
    public static final String TYPE_AREMOJI_MODE_FACE = "avatar,FACE";
    public static final String TYPE_AREMOJI_MODE_FULL_BODY = "avatar,FULL_BODY";
    public static final String TYPE_AREMOJI_MODE_HEAD = "avatar,HEAD";
    public static final String TYPE_AREMOJI_MODE_BODY_TRACKING = "avatar,BODY_TRACKING";
    public static final String TYPE_AREMOJI_MODE_INTERACTIVE = "avatar,INTERACTIVE";

    // For TYPE_PARM_XXX
    public static final int TYPE_PARM_DEPTH_MAP = 0;
    public static final int TYPE_PARM_FACE = 1;
    public static final int TYPE_PARM_WATERMARK_PREVIEW = 2;
    public static final int TYPE_PARM_WATERMARK_CAPTURE = 3;
    public static final int TYPE_PARM_SMARTFILTER = 4;
    public static final int TYPE_PARM_FACE_EXPRESSION = 5;
    public static final int TYPE_PARM_GESTURE = 6;
    public static final int TYPE_PARM_PREVIEW = 7;
    public static final int TYPE_PARM_ROTATION_VECTOR = 8;
    public static final int TYPE_PARM_HUMAN = 9;
    public static final int TYPE_PARM_BACKGROUND = 10;

    // Type selection of the surface of Camera effector.
    public static final int TYPE_SURFACE_LANDSCAPE = 0;
    public static final int TYPE_SURFACE_PORTRAIT = 1;

    // Input type of Camera JNI
    public static final int TYPE_USE_INPUT_SURFACE = 0;
    public static final int TYPE_USE_PREVIEW_DATA = 1;

    // Whether effect processing is running
    private boolean running;

    // Member variables
    private final int mode;
    private Context appContext;
    private AssetManager assetManager;
    private EffectProcessorListener listener;
    private EventHandler eventHandler;

    private long mNativeContext;

    /**
     * Event type of Camera JNI
     */
    public interface EffectProcessorListener {

        /**
         * Callback function of the CameraMgr
         * @param type : picture data type
         * @param buffer : picture data
         */
        void onPictureTaken(int type, ByteBuffer buffer);

        /**
         * Callback function of the CameraMgr
         * @param type : picture data type
         * @param data : picture data
         */
        void onPictureTaken(int type, byte[] data);

        /**
         * Callback function of the CameraMgr
         * @param event : internal event from native library
         */
        void onInfo(int event);
    }

    /**
     * Constructor
     * @param context : context of app
     */
    public SecEffectProcessor(Context context) throws IllegalStateException {
        // This constructor takes no mode argument and always uses TYPE_SURFACE_LANDSCAPE.
        listener = null;
        running = false;
        Looper looper;
        // Events are delivered on the calling thread's looper if it has one, otherwise on the main
        // looper. With neither, eventHandler stays null and native events are only logged and
        // dropped.
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }
        this.mode = TYPE_SURFACE_LANDSCAPE;
        // Native setup receives a weak reference, so the native side does not keep this object
        // alive. postEventFromNative resolves that reference on every event. Setup runs before
        // native_setAssetManger in every constructor.
        native_setup(new WeakReference<SecEffectProcessor>(this), this.mode);
        this.assetManager = context.getAssets();
        native_setAssetManger(this.assetManager);
        this.appContext = context;
    }

    /**
     * This works like the context-only constructor, but events go to the given looper. A null
     * looper falls back to the calling thread's looper, then to the main looper.
     */
    public SecEffectProcessor(Context context, Looper looper) throws IllegalStateException {
        listener = null;
        running = false;
        if (looper != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }
        this.mode = TYPE_SURFACE_LANDSCAPE;
        native_setup(new WeakReference<SecEffectProcessor>(this), this.mode);
        this.assetManager = context.getAssets();
        native_setAssetManger(this.assetManager);
        this.appContext = context;
    }

    /**
     * Constructor
     * @param context : context of app
     * @param mode    : effect type
     */
    public SecEffectProcessor(Context context, int mode) throws IllegalStateException {
        listener = null;
        running = false;
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }
        this.mode = mode;
        native_setup(new WeakReference<SecEffectProcessor>(this), this.mode);
        this.assetManager = context.getAssets();
        native_setAssetManger(this.assetManager);
        this.appContext = context;
    }

    /**
     * A non-null looper takes priority over the current thread's looper for event delivery.
     */
    public SecEffectProcessor(Context context, int mode, Looper looper) throws IllegalStateException {
        listener = null;
        running = false;
        if (looper != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }
        this.mode = mode;
        native_setup(new WeakReference<SecEffectProcessor>(this), this.mode);
        this.assetManager = context.getAssets();
        native_setAssetManger(this.assetManager);
        this.appContext = context;
    }

    /**
     * Load JNI library
     */
    static {
        // This runs once per class load, before any constructor can call native_setup.
        // SecEffectThumbnailProcessor loads the same library.
        System.loadLibrary("camera_effect_processor_jni");
        native_init();
    }

    /**
     * Post callback event to upper layer
     * @param sec_effect_processor_ref : SecEffectProcessor Reference
     * @param what
     * @param arg1
     * @param arg2
     * @param obj : byte buffer data
     */
    private static void postEventFromNative(Object sec_effect_processor_ref, int what, int arg1, int arg2, Object obj) {
        // Native code calls this with the weak reference given to native_setup. A null reference,
        // or a processor that has been collected, makes the event drop silently.
        if (sec_effect_processor_ref == null) return;
        SecEffectProcessor processor = ((WeakReference<SecEffectProcessor>) sec_effect_processor_ref).get();
        if (processor == null) return;
        if (processor.eventHandler != null) {
            // The event is queued rather than handled here, so listener callbacks run on the
            // handler's looper thread and not on the thread that called in from native code.
            Message message = processor.eventHandler.obtainMessage(what, arg1, arg2, obj);
            processor.eventHandler.sendMessage(message);
        } else {
            Log.e("SecEffectProcessor", "mEventHandler is null");
        }
    }

    /**
     * This is an inner class, so it reads listener through the enclosing instance. The processor
     * field is used only for the native context check.
     */
    private class EventHandler extends Handler {
        private SecEffectProcessor processor;

        public EventHandler(SecEffectProcessor processor, Looper looper) {
            super(looper);
            this.processor = processor;
        }

        @Override
        public void handleMessage(Message message) {
            Log.e("SecEffectProcessor", "handleMessage, what = " + message.what + " arg1 = " + message.arg1 + " arg2 = " + message.arg2);
            // Messages still queued while mNativeContext reads zero are logged and discarded, not
            // dispatched.
            if (this.processor.mNativeContext == 0) {
                Log.w("SecEffectProcessor", "SecEffectProcessor went away with unhandled events");
            } else {
                // what 1 carries an info code in arg1. what 2 and 3 carry picture bytes in obj,
                // and the what value is passed on as the picture type.
                switch (message.what) {
                    case 1:
                        // Info events are dropped when no listener is set.
                        if (SecEffectProcessor.this.listener != null) {
                            SecEffectProcessor.this.listener.onInfo(message.arg1);
                        }
                        break;

                    case 2:
                    case 3:
                        // Picture events are dropped when they have no data or no listener is set.
                        if (message.obj != null && SecEffectProcessor.this.listener != null) {
                            // arg1 equal to 1 selects the ByteBuffer callback, and any other value
                            // selects the byte[] callback. Both see the same array, because wrap
                            // shares it without copying.
                            if (message.arg1 == 1) {
                                ByteBuffer buffer = ByteBuffer.wrap((byte[]) message.obj);
                                SecEffectProcessor.this.listener.onPictureTaken(message.what, buffer);
                            } else {
                                SecEffectProcessor.this.listener.onPictureTaken(message.what, (byte[]) message.obj);
                            }
                        }
                        break;

                    default:
                        Log.e("SecEffectProcessor", "Unknown message type " + message.what);
                        break;
                }
            }
        }
    }

    /**
     * Initialize the effect library.
     */
    public synchronized void initialize() {
        native_initialize();
    }

    /**
     * Release the effect library.
     */
    public synchronized void release() {
        // If processing is still running, native processing is stopped before the library is
        // released, so release() also works without a prior stopProcessing().
        if (this.running) {
            this.running = false;
            native_stop();
        }
        native_release();

        // Clearing the queue keeps events posted before release from reaching the listener later.
        if (this.eventHandler != null) {
            this.eventHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Set the camera mode
     * @param mode : the Camera mode
     */
    public void setCameraMode(int mode) {
        native_setCameraMode(mode);
    }

    /**
     * Set the effect type.
     * @param type : The built-in effect type to be set.
     */
    public void setEffect(int type) {
        // Effect and parameter setters act only between startProcessing() and stopProcessing().
        // Any other call is ignored with a warning.
        if (this.running) {
            native_setEffect_internal(type);
        } else {
            Log.w("SecEffectProcessor", "EffectProcessor is not running.");
        }
    }

    /**
     * Set the effect type.
     * @param path : The effect path to be set.
     */
    public void setEffect(String path) {
        // A null path is ignored with the same warning as a call made while not running.
        if (this.running && path != null) {
            native_setEffect_external(path);
        } else {
            Log.w("SecEffectProcessor", "EffectProcessor is not running.");
        }
    }

    /**
     * Set the effect type.
     * @param path : The effect path to be set.
     * @param assetManager : The asset manager
     */
    public void setEffect(String path, AssetManager assetManager) {
        if (this.running) {
            native_setEffect_assetManager(path, assetManager);
        } else {
            Log.w("SecEffectProcessor", "EffectProcessor is not running.");
        }
    }

    /**
     * Set the camera effect parameters.
     * @param param : the camera parameters for effect operation
     */
    public void setEffectParameter(String param) {
        if (this.running) {
            native_setEffect_parameter(param);
        } else {
            Log.w("SecEffectProcessor", "EffectProcessor is not running.");
        }
    }

    /**
     * Set the effect parameters.
     * @param index : the parameter index
     * @param shortArray : the parameter data
     */
    public void setEffectParameter(int index, byte[] shortArray) {
        if (this.running) {
            native_setEffect_parameters(index, shortArray);
        } else {
            Log.w("SecEffectProcessor", "EffectProcessor is not running.");
        }
    }

    /**
     * Set the effect generic object.
     * @param index   : the parameter index
     * @param object  : the parameter object
     * @param width   : the width
     * @param height  : the height
     */
    public void setEffectParameter(int index, Object object, int width, int height) {
        if (this.running) {
            native_setEffect_parameter_generic(index, object, width, height);
        } else {
            Log.w("SecEffectProcessor", "EffectProcessor is not running.");
        }
    }

    /**
     * Set the effect generic object in the array.
     * @param index   : the parameter index
     * @param object  : the parameter object
     * @param buffer  : buffer array
     */
    public void setEffectParameter(int index, Object object, byte[] buffer) {
        if (this.running) {
            native_setEffect_parameter_generic_extended(index, object, buffer);
        } else {
            Log.w("SecEffectProcessor", "EffectProcessor is not running.");
        }
    }

    /**
     * Starts the effect processing
     */
    public synchronized boolean startProcessing() {
        // Returns false without calling native code when already started, so repeated calls start
        // native processing only once. The flag is set before native_start runs.
        if (this.running) {
            return false;
        }
        this.running = true;
        native_start();
        return true;
    }

    /**
     * Stops the effect processing
     */
    public synchronized boolean stopProcessing() {
        // Returns false when not started, so stopping twice calls native_stop only once.
        if (!this.running) {
            return false;
        }
        this.running = false;
        native_stop();
        return true;
    }

    /**
     * Let the effect library take a snapshot.
     */
    public synchronized void snapshot() {
        native_snapshot();
    }

    /**
     * Let the effect library take a picture.
     */
    public synchronized void takepicture() {
        native_snapcapture();
    }

    /**
     * Let the effect library take a picture.
     * @param buffer : picture byte buffer
     */
    public synchronized void takepicture(ByteBuffer buffer) {
        // A null buffer throws before native code is reached. The length passed is the bytes from
        // position to limit: position 0 and limit 4096 give 4096.
        if (buffer == null) throw new NullPointerException("JPEG is null");
        native_takepicture_buffer(buffer, buffer.remaining());
    }

    /**
     * Let the effect library take a picture.
     * @param bytearray : picture byte array
     */
    public synchronized void takepicture(byte[] bytearray) {
        // A null array throws before native code is reached.
        if (bytearray == null) throw new NullPointerException("JPEG is null");
        native_takepicture_array(bytearray);
    }

    /**
     * Set the listener for effect callbacks.
     * @param listener : to get effect callback.
     */
    public synchronized void setEffectProcessorListener(EffectProcessorListener listener) {
        Log.i("SecEffectProcessor", "setEffectProcessorListener");
        // The listener is read when each message is handled, so a replacement also applies to
        // events already queued.
        this.listener = listener;
    }

    /**
     * Set the input surface for camera service
     * @param surfaceTexture : provides binding between the C++ and Java frame consumption mechanisms
     */
    public void setInputSurface(SurfaceTexture surfaceTexture) {
        native_setInputSurface(surfaceTexture);
    }

    /**
     * Set the preview surface for output surface.
     * @param surface : provides binding between the C++ and Java frame consumption mechanisms
     */
    public void setOutputSurface(Surface surface) {
        native_setOutputSurface(surface);
    }

    /**
     * Set the preview surface for output surface.
     * @param surface : provides binding between the C++ and Java frame consumption mechanisms
     * @param type : preview surface type
     */
    public void setOutputSurface(Surface surface, int type) {
        native_setOutputSurfaceType(surface, type);
    }

    /**
     * Set the recording surface for output surface.
     * @param surface : provides binding between the C++ and Java frame consumption mechanisms
     */
    public void setRecordingSurface(Surface surface) {
        native_setRecordingSurface(surface);
    }

    /**
     * Set the camera processor parameters.
     * @param param : the camera processor parameters for reload
     */
    public void setProcessorParameter(String param) {
        native_setProcessor_parameter(param);
    }

    /**
     * Set the flag for flipped save
     * @param flag : the flag for flipped save 0(not flipped), 1(flipped)
     */
    public void setSaveAsFlipped(int flag) {
        native_setSaveAsFlipped(flag);
    }

    private static native void native_init();

    private native final void native_setup(Object processor_this, int type) throws IllegalStateException;

    private native void native_initialize();

    private native void native_release();

    private native boolean native_start();

    private native boolean native_stop();

    private native void native_setCameraMode(int mode);

    private native void native_setSaveAsFlipped(int flag);

    private native void native_setAssetManger(Object asset);

    private native boolean native_setProcessor_parameter(String param);

    private native boolean native_setEffect_external(String path);

    private native boolean native_setEffect_internal(int type);

    private native boolean native_setEffect_assetManager(String path, Object asset);

    private native boolean native_setEffect_parameter(String param);

    private native boolean native_setEffect_parameters(int index, byte[] shortArray);

    private native boolean native_setEffect_parameter_generic(int index, Object object, int width, int height);

    private native boolean native_setEffect_parameter_generic_extended(int index, Object object, byte[] buffer);

    private native void native_setInputSurface(Object surface);

    private native void native_setOutputSurface(Object surface);

    private native void native_setOutputSurfaceType(Object surface, int type);

    private native void native_setRecordingSurface(Object surface);

// USE for snapshot (previewsize capture)
    private native void native_snapshot();

// USE for takePicture (fullsize capture)
    private native void native_snapcapture();

// USE for take picture
    private native void native_takepicture_buffer(Object buffer, int length);

    private native void native_takepicture_array(byte[] data);

}
