package com.samsung.android.camera.effect;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class SecEffectProcessor {
    static {
        // The library has to be loaded before native_init can bind. Running both in a static block
        // means they happen once per class load, before any constructor.
        System.loadLibrary("camera_effect_processor_jni");
        native_init();
    }

    private static final String TAG = "SecEffectProcessor";

    public static final int TYPE_SURFACE_LANDSCAPE = 0;
    public static final int TYPE_SURFACE_PORTRAIT = 1;
    public static final int TYPE_USE_INPUT_SURFACE = 0;
    public static final int TYPE_USE_PREVIEW_DATA = 1;

    public static final int TYPE_TRANSFORM_FLIP_H = 1;
    public static final int TYPE_TRANSFORM_FLIP_V = 2;
    /**
     * ROT_180 and ROT_270 are bit combinations of the flips and ROT_90: 3 = FLIP_H|FLIP_V (1|2),
     * and 7 = FLIP_H|FLIP_V|ROT_90 (1|2|4).
     */
    public static final int TYPE_TRANSFORM_ROT_90 = 4;
    public static final int TYPE_TRANSFORM_ROT_180 = 3;
    public static final int TYPE_TRANSFORM_ROT_270 = 7;


    //use this type value when calling takepicture() to create a JPEG data.
    public static final int TYPE_IMG_FORMAT_JPEG = 0;
    //use this type value when calling takepicture() to create a HEIF data.
    public static final int TYPE_IMG_FORMAT_HEIF = 1;

    //use this type value when calling setEffectParameter() to set a depth data.
    public static final int TYPE_PARM_DEPTH_MAP = 0;
    //use this type value when calling setEffectParameter() to set face information.
    public static final int TYPE_PARM_FACE = 1;
    //use this type value when calling setEffectParameter() to set a watermark for preview.
    public static final int TYPE_PARM_WATERMARK_PREVIEW = 2;
    //use this type value when calling setEffectParameter() to set a watermark for capture.
    public static final int TYPE_PARM_WATERMARK_CAPTURE = 3;
    //use this type value when calling setEffectParameter() to set FilterKey to filter engine.
    public static final int TYPE_PARM_SMARTFILTER = 4;
    //use this type value when calling setEffectParameter() to set FaceExpression engine.
    public static final int TYPE_PARM_FACE_EXPRESSION = 5;
    //use this type value when calling setEffectParameter() to set Gesture engine.
    public static final int TYPE_PARM_GESTURE = 6;
    //use this type value when calling setEffectParameter() to set preview size.
    public static final int TYPE_PARM_PREVIEW = 7;
    //use this type value when calling setEffectParameter() to set a rotation vector data.
    public static final int TYPE_PARM_ROTATION_VECTOR = 8;
    //use this type value when calling setEffectParameter() to set Human engine.
    public static final int TYPE_PARM_HUMAN = 9;
    //use this type value when calling setEffectParameter() to set a background image of selfie segmentation.
    public static final int TYPE_PARM_BACKGROUND = 10;

    //no special effect.
    public static final int TYPE_EFFECT_NONE = 400;
    //custom color parameter.
    public static final int TYPE_EFFECT_CUSTOM_COLOR = 425;
    //distortion correction.
    public static final int TYPE_EFFECT_DISTORTION_CORRECTION = 447;
    //distortion spotlight.
    public static final int TYPE_EFFECT_DISTORTION_SPOTLIGHT = 448;
    //Food Mode.
    public static final int TYPE_EFFECT_FOOD = 450;
    //AI out-focusing.
    public static final int TYPE_EFFECT_OUT_FOCUS = 451;
    //Watermark-plug in
    public static final int TYPE_EFFECT_WATERMARK = 5002;
    //Avatar-Sticker
    public static final int TYPE_EFFECT_AVATAR_STICKER = 5003;
    //GIF plug in
    public static final int TYPE_EFFECT_GIF = 5021;

    /**
     * Mode strings follow the same "prefix,value" comma form as the processor parameter strings.
     */
    public static final String TYPE_AREMOJI_MODE_FACE = "avatar,FACE";
    public static final String TYPE_AREMOJI_MODE_BASIC = "avatar,BASIC";
    public static final String TYPE_AREMOJI_MODE_MASK = "avatar,MASK";
    public static final String TYPE_AREMOJI_MODE_BODY_TRACKING = "avatar,BODY_TRACKING";
    public static final String TYPE_AREMOJI_MODE_MOTION_FIGURE = "avatar,MOTION_FIGURE";

    private Context context = null;

    /**
     * Handle owned and written by native code. EventHandler treats 0 as "no native context".
     */
    @SuppressWarnings("unused")
    private long mNativeContext; // accessed by native methods
    private EventHandler eventHandler;

    private final int mode;
    private int imageFormat;

    private EffectProcessorListener listener = null;

    private AssetManager assetManager;
    private boolean running = false;

    /**
     * Callback interface for Effect Processor
     */
    public interface EffectProcessorListener {
        void onInfo(int type);

        void onPictureTaken(int camera_id, byte[] data, int imageFormat);

        void onPictureTaken(int camera_id, ByteBuffer data, int imageFormat);
    }

    /**
     * Constructs a new Effect Processor.
     * Uses the thread local Looper if it exists, otherwise the main application Looper.
     *
     * @throws IllegalStateException if effect processor cannot be created.
     */
    public SecEffectProcessor(Context context) throws IllegalStateException {
        // Looper priority: the caller's thread Looper first, then the main Looper. A null handler
        // means native events are dropped with a log.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }

        mode = TYPE_USE_INPUT_SURFACE;

        // mode is passed in here, so it must be assigned first. It is final and cannot change
        // after construction.
        native_setup(new WeakReference(this), mode);

        assetManager = context.getAssets();
        // The native side can only receive the asset manager after native_setup has created the
        // native context. The field also keeps the object reachable from Java for the processor's
        // lifetime.
        native_setAssetManger(assetManager);
        this.context = context;
    }

    /**
     * Constructs a new Effect Processor.
     * If the thread Looper parameter is not null, use the given Looper
     * If the given Looper is null:
     * - use a thread local Looper is it exists or
     * - use the main application Looper.
     *
     * @throws IllegalStateException if effect processor cannot be created.
     */
    public SecEffectProcessor(Context context, Looper thread_looper) throws IllegalStateException {
        if (thread_looper != null) {
            eventHandler = new EventHandler(this, thread_looper);
        } else {
            Looper looper;
            if ((looper = Looper.myLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else {
                eventHandler = null;
            }
        }

        mode = TYPE_USE_INPUT_SURFACE;

        native_setup(new WeakReference(this), mode);

        assetManager = context.getAssets();
        native_setAssetManger(assetManager);
        this.context = context;
    }

    /**
     * Constructs a new Effect Processor.
     *
     * @param assetManager the asset manager handed to the native layer.
     */
    public SecEffectProcessor(Context context, Looper thread_looper, AssetManager assetManager) throws IllegalStateException {
        if (thread_looper != null) {
            eventHandler = new EventHandler(this, thread_looper);
        } else {
            Looper looper;
            if ((looper = Looper.myLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else {
                eventHandler = null;
            }
        }

        mode = TYPE_USE_INPUT_SURFACE;

        native_setup(new WeakReference(this), mode);

        // This overload passes the caller's AssetManager instead of the one from
        // context.getAssets().
        this.assetManager = assetManager;
        native_setAssetManger(this.assetManager);
        this.context = context;
    }



    /**
     * Constructs a new Effect Processor.
     * Uses the thread local Looper if it exists, otherwise the main application Looper.
     *
     * @param mode set whether to use input surface or to use preview data.
     *             TYPE_USE_INPUT_SURFACE: use input surface.
     *             TYPE_USE_PREVIEW_DATA: use preview data.
     * @throws IllegalStateException if effect processor cannot be created.
     */
    public SecEffectProcessor(Context context, int mode) throws IllegalStateException {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);
        } else {
            eventHandler = null;
        }

        this.mode = mode;

        native_setup(new WeakReference(this), this.mode);

        assetManager = context.getAssets();
        native_setAssetManger(assetManager);
        this.context = context;
    }

    /**
     * Constructs a new Effect Processor.
     * If the thread Looper parameter is not null, use the given Looper
     * If the given Looper is null:
     * - use a thread local Looper is it exists or
     * - use the main application Looper.
     *
     * @param mode set whether to use input surface or to use preview data.
     *             TYPE_USE_INPUT_SURFACE: use input surface.
     *             TYPE_USE_PREVIEW_DATA: use preview data.
     * @throws IllegalStateException if effect processor cannot be created.
     */
    public SecEffectProcessor(Context context, int mode, Looper thread_looper) throws IllegalStateException {
        if (thread_looper != null) {
            eventHandler = new EventHandler(this, thread_looper);
        } else {
            Looper looper;
            if ((looper = Looper.myLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else {
                eventHandler = null;
            }
        }

        this.mode = mode;

        native_setup(new WeakReference(this), this.mode);

        assetManager = context.getAssets();
        native_setAssetManger(assetManager);
        this.context = context;
    }


    /**
     * Constructs a new Effect Processor with an initial transform.
     *
     * @param context   context of application.
     * @param mode      set whether to use input surface or to use preview data.
     *                  TYPE_USE_INPUT_SURFACE: use input surface.
     *                  TYPE_USE_PREVIEW_DATA: use preview data.
     * @param transform transform value, see TYPE_TRANSFORM_*.
     */
    public SecEffectProcessor(Context context, int mode, int transform, Looper thread_looper) throws IllegalStateException {
        if (thread_looper != null) {
            eventHandler = new EventHandler(this, thread_looper);
        } else {
            Looper looper;
            if ((looper = Looper.myLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else if ((looper = Looper.getMainLooper()) != null) {
                eventHandler = new EventHandler(this, looper);
            } else {
                eventHandler = null;
            }
        }

        this.mode = mode;

        native_setup(new WeakReference(this), this.mode);

        // Apply the transform right after native setup.
        setProcessorParameter("processor,transform=" + transform);

        assetManager = context.getAssets();
        native_setAssetManger(assetManager);
        this.context = context;
    }

    public synchronized void setEffectProcessorListener(EffectProcessorListener listener) {
        Log.i(TAG, "setEffectProcessorListener");
        this.listener = listener;
    }

    private static void postEventFromNative(Object sec_effect_processor_ref,
            int what, int arg1, int arg2, Object obj) {
        if (sec_effect_processor_ref == null) {
            return;
        }

        // The native side holds only this WeakReference, so a pending event never keeps the
        // processor alive; a null reference or a collected processor drops the event silently.
        SecEffectProcessor sec_effect_processor = (SecEffectProcessor)((WeakReference) sec_effect_processor_ref).get();
        if (sec_effect_processor == null) {
            return;
        }

        // Events are re-posted onto the handler's Looper so that listener callbacks run on that
        // thread, not on the native caller's thread. With no handler, every native event is logged
        // and lost.
        if (sec_effect_processor.eventHandler != null) {
            Message m = sec_effect_processor.eventHandler.obtainMessage(what, arg1, arg2, obj);
            sec_effect_processor.eventHandler.sendMessage(m);
        } else {
            Log.e(TAG, "mEventHandler is null");
        }
    }

    private class EventHandler extends Handler {
        private SecEffectProcessor processor;

        public EventHandler(SecEffectProcessor processor, Looper looper) {
            super(looper);
            this.processor = processor;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage, what = " + msg.what + " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
            // A zero native handle means the native context is gone, so events still queued for it
            // are discarded instead of reaching the listener.
            if (processor.mNativeContext == 0) {
                Log.w(TAG, "SecEffectProcessor went away with unhandled events");
                return;
            }
            switch(msg.what) {
                case 1:
                    if (listener != null) {
                        listener.onInfo(msg.arg1);
                    }
                    break;
                // Codes 2 and 3 both carry picture data, and msg.what itself is handed to the
                // listener as camera_id. This branch therefore expects msg.obj to be a byte array;
                // any other type throws inside the try and is only printed.
                case 2:
                case 3:
                {
                    if (msg.obj == null) {
                        // we receive null data
                        break;
                    }
                    if (listener != null) {
                        try {
                            // arg1 chooses the overload. The ByteBuffer passed on wraps the same
                            // array without copying, so listener writes show up in msg.obj.
                            if (msg.arg1 == 1) { // data would be set as byte buffer.
                                ByteBuffer buffer = ByteBuffer.wrap((byte[]) msg.obj);
                                listener.onPictureTaken(msg.what, buffer, imageFormat);
                            } else {
                                listener.onPictureTaken(msg.what, (byte[]) msg.obj, imageFormat);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
                    break;
            }
        }
    }

    private static native void native_init();

    private final native void native_setup(Object processorRef, int mode) throws IllegalStateException;
    private native void native_initialize();
    private native void native_release();
    private native boolean native_start();
    private native boolean native_stop();
    private native void native_setCameraMode(int mode);
    private native void native_setSaveAsFlipped(int value);
    private native void native_setAssetManger(Object assetManager);
    private native boolean native_setProcessor_parameter(String parameters);
    private native boolean native_setEffect_external(String key);
    private native boolean native_setEffect_internal(int type);
    private native boolean native_setEffect_assetManager(String key, Object assetManager);
    private native boolean native_setEffect_parameter(String parameter);
    private native boolean native_setEffect_parameters(int type, byte[] data);
    private native boolean native_setEffect_parameter_generic(int type, Object data, int start, int size);
    private native boolean native_setEffect_parameter_generic_extended(int type, Object data, byte[] range);
    private native void native_setInputSurface(Object inputSurface);
    private native void native_setOutputSurface(Object outputSurface);
    private native void native_setOutputSurfaceType(Object outputSurface, int portrait);
    private native void native_setRecordingSurface(Object recordingSurface);
    private native void native_snapshot();
    private native void native_snapcapture(int imgFormat);
    private native void native_takepicture_array(byte[] jpegdata, int imgFormat);
    private native void native_takepicture_buffer(Object jpegdata, int size, int imgFormat);
    private native void native_setMotionEvent(int what, float x, float y);
    private native void native_setScaleFactorDelta(float delta);
    private native float native_getScaleFactor();
    private native boolean native_isHitObject(float x, float y);
    private native boolean native_isObjectSelected();
    private native int native_getPreviewWindowWidth();
    private native int native_getPreviewWindowHeight();

    /**
     * Initializes the Effect Processor.
     */
    public synchronized void initialize() {
        native_initialize();
    }

    /**
     * Stops processing if it is running, releases the native resources
     * and drops any pending messages.
     */
    public synchronized void release() {
        // Stopping comes before native_release so the engine is not torn down while it is still
        // running.
        if(running) {
            running = false;
            native_stop();
        }

        native_release();
        if(eventHandler != null) {
            // A null token removes every pending message and callback, so no picture or info event
            // reaches the listener after release.
            eventHandler.removeCallbacksAndMessages(null);// remove messages
        }
        // Resets the cached preview size to its initial values. Touch coordinates then clamp into
        // [0, 1] until an output surface is set again.
        previewHeight = 1;
        previewWidth = 1;
    }

    public void setCameraMode(int mode) {
        native_setCameraMode(mode);
    }

    /**
     * Starts the activity data processing from the underlying engine.
     *
     * @return {@code true} if processing was not already running.
     */
    public synchronized boolean startProcessing() {
        if(running) {
            // don't actually do anything.
            return false;
        }

        // The flag is set whatever native_start returns. The return value only reports whether
        // this call changed the Java-side state.
        running = true;
        native_start();

        return true;
    }

    /**
     * Stops the activity data processing.
     *
     * @return {@code true} if processing was running.
     */
    public synchronized boolean stopProcessing() {
        if(!running) {
            // don't actually do anything.
            return false;
        }

        running = false;
        native_stop();

        return true;
    }

    /**
     * Change the effects dynamically.
     *
     * @param type
     *         To get supported effects, refer to the TYPE_EFFECT_* of this class.
     */
    public void setEffect(int type) {
        // Effects and parameters are accepted only between startProcessing and stopProcessing.
        // Otherwise the call is ignored apart from a log.
        if (running) {
            native_setEffect_internal(type);
        } else {
            Log.w(TAG, "EffectProcessor is not running.");
        }
    }

    /**
     * Change the effects dynamically.
     *
     * @param key external plug-in type.
     */
    public void setEffect(String key) {
        // A null key is ignored here with the same "not running" log as a stopped processor.
        if (running && key != null) {
            native_setEffect_external(key);
        } else {
            Log.w(TAG, "EffectProcessor is not running.");
        }

    }

    /**
     * Change the effects dynamically with AssetManager support.
     *
     * @param key external plug-in type.
     */
    public void setEffect(String key, AssetManager assetManager) {
        if (running) {
            native_setEffect_assetManager(key, assetManager);
        } else {
            Log.w(TAG, "EffectProcessor is not running.");
        }
    }

    /**
     * Change the effect parameters dynamically.
     *
     * @param parameter effect parameter string.
     */
    public void setEffectParameter(String parameter) {
        if (running) {
            native_setEffect_parameter(parameter);
        } else {
            Log.w(TAG, "EffectProcessor is not running.");
        }
    }

    /**
     * Change the parameters dynamically.
     *
     * @param type
     *         This is type of the parameters.
     * @param data
     *         This is the buffer to pass the parameters to Effect Processor.
     */
    public void setEffectParameter(int type, byte[] data) {
        if (running) {
            native_setEffect_parameters(type, data);
        } else {
            Log.w(TAG, "EffectProcessor is not running.");
        }
    }

    /**
     * Change the parameters dynamically.
     *
     * @param type
     *         This is type of the parameters.
     * @param data
     *         This is the parameter data.
     * @param start
     *         Passed to the native layer together with the data.
     * @param size
     *         Passed to the native layer together with the data.
     */
    public void setEffectParameter(int type, Object data, int start, int size) {
        // start and size go to the native layer unchecked.
        if (running) {
            native_setEffect_parameter_generic(type, data, start, size);
        } else {
            Log.w(TAG, "EffectProcessor is not running.");
        }
    }

    public void setEffectParameter(int type, Object data, byte[] range) {
        if (running) {
            native_setEffect_parameter_generic_extended(type, data, range);
        } else {
            Log.w(TAG, "EffectProcessor is not running.");
        }
    }

    /**
     * Set the SurfaceTexture to give buffers to Effect Processor.
     *
     * @param inst The producer SurfaceTexture that feeds Effect Processor.
     */
    public void setInputSurface(SurfaceTexture inst) {
        native_setInputSurface(inst);
    }


    /**
     * Sets the output Surface and reads back the preview window size.
     *
     * @param surface the output surface.
     */
    public void setOutputSurface(Surface surface) {
        // The cached size is read right after the native surface change, so it always reflects the
        // most recently set surface.
        native_setOutputSurface(surface);
        // The preview window size is cached here because setMotionEvent uses it to scale and clamp
        // every touch.
        previewHeight = native_getPreviewWindowHeight();
        previewWidth = native_getPreviewWindowWidth();
    }

    /**
     * Sets the output Surface with a surface type and reads back the preview window size.
     * @param surface the output surface.
     * @param portraitMode: 0 landscape, 1 portrait
     */
    public void setOutputSurface(Surface surface, int portraitMode) {
        // portraitMode takes TYPE_SURFACE_LANDSCAPE or TYPE_SURFACE_PORTRAIT.
        native_setOutputSurfaceType(surface, portraitMode);
        previewHeight = native_getPreviewWindowHeight();
        previewWidth  = native_getPreviewWindowWidth();
    }

    public void setProcessorParameter(String parameters) {
        native_setProcessor_parameter(parameters);
    }

    /**
     * Sets the Recording Surface to be used.
     *
     * @param surface the recording surface.
     */
    public void setRecordingSurface(Surface surface) {
        native_setRecordingSurface(surface);
    }

    /**
     * Sets whether the saved image is flipped.
     *
     * @param flipmode flip value passed to the native layer.
     */
    public void setSaveAsFlipped(int flipmode) {
        native_setSaveAsFlipped(flipmode);
    }

    /**
     * Triggers a snapshot of the output surface.
     */
    public synchronized void snapshot() {
        native_snapshot();
    }

    /**
     * Captures a picture in the given image format.
     */
    public synchronized void takepicture(int imgFormat) {
        // The stored format is reported with each onPictureTaken callback. Only the overloads that
        // take imgFormat update it.
        imageFormat = imgFormat;
        native_snapcapture(imgFormat);
    }

    /**
     * Captures a picture as JPEG.
     */
    public synchronized void takepicture() {
        native_snapcapture(TYPE_IMG_FORMAT_JPEG);
    }

    /**
     * Processes the given picture buffer in the given image format.
     */
    public synchronized void takepicture(ByteBuffer jpegdata, int imgFormat) {
        Log.d(TAG, "SecEffectProcessor.java >> takepicture(ByteBuffer jpegdata, int imgFormat : " + imgFormat + ")");
        imageFormat = imgFormat;
        if (jpegdata == null) {
            throw new NullPointerException("JPEG is null");
        }
        // The byte count is the buffer's remaining(). With position 0 and limit 5000, 5000 bytes
        // are described. Callers must set position and limit before the call.
        native_takepicture_buffer(jpegdata, jpegdata.remaining(), imgFormat);
    }

    /**
     * Processes the given picture buffer as JPEG.
     */
    public synchronized void takepicture(ByteBuffer jpegdata) {
        Log.d(TAG, "SecEffectProcessor.java >> takepicture(ByteBuffer jpegdata)");
        if (jpegdata == null) {
            throw new NullPointerException("JPEG is null");
        }
        native_takepicture_buffer(jpegdata, jpegdata.remaining(), TYPE_IMG_FORMAT_JPEG);
    }


    /**
     * Processes the given picture data in the given image format.
     */
    public synchronized void takepicture(byte[] jpegdata, int imgFormat) {
        Log.d(TAG, "SecEffectProcessor.java >> takepicture(byte[] jpegdata, int imgFormat : " + imgFormat + ")");
        imageFormat = imgFormat;
        if (jpegdata == null) {
            throw new NullPointerException("JPEG is null");
        }
        native_takepicture_array(jpegdata, imgFormat);
    }

    /**
     * Processes the given picture data as JPEG.
     */
    public synchronized void takepicture(byte[] jpegdata) {
        Log.d(TAG, "SecEffectProcessor.java >> takepicture(byte[] jpegdata)");
        if (jpegdata == null) {
            throw new NullPointerException("JPEG is null");
        }
        native_takepicture_array(jpegdata, TYPE_IMG_FORMAT_JPEG);
    }

    /*************************************************************************************************
     *************************************** AREMOJI ****************************************************
     *************************************************************************************************/
    private Handler motionHandler;
    private ScaleGestureDetector scaleDetector;
    private float marginX;
    private float marginY;
    /**
     * -1 until setTouchMargin(x, y, w, h) supplies the screen size.
     */
    private float screenWidth = -1.0f;
    private float screenHeight = -1.0f;
    private int previewHeight = 1;
    private int previewWidth = 1;

    private boolean objectSelected = false;
    private boolean motionEngineReady = false;
    private boolean objectMoving = false;
    private boolean touchPressed = false;
    private boolean scaling = false;

    /**
     * -1 marks "no armed drag start point".
     */
    private float touchDownX = -1.0f;
    private float touchDownY = -1.0f;

    /**
     * Gesture events are forwarded to the native side under the codes logged alongside them. The
     * flags set here are shared with setMotionEvent.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private float currentScale = 1.0f;
        private float scaleDelta;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            objectMoving = false;

            // currentScale accumulates the gesture, and the native side receives only the change.
            // Starting from 1.0 with two steps of factor 1.1, the scale goes to 1.1 (delta 0.1)
            // and then to 1.21 (delta 0.11).
            float scale = currentScale * detector.getScaleFactor();
            scaleDelta = scale - currentScale;
            currentScale = scale;
            native_setScaleFactorDelta(scaleDelta);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.e(TAG,"AREmojiGesture: Selected! Object is selected!");
            objectSelected = true;
            objectMoving = false;
            scaling = true;
            Log.e(TAG,"AREmojiGesture: native send event - MOTION_SELECT");
            // A scale gesture first sends event 4 (logged as MOTION_SELECT), then event 6
            // (MOTION_BEGIN_SCALE). onScaleEnd closes it with event 7.
            native_setMotionEvent(4, 0.0f, 0.0f);

            // The native scale is adopted only when positive. Otherwise the accumulated value from
            // the previous gesture is kept.
            float scale = native_getScaleFactor();
            if (0.0f < scale) {
                currentScale = scale;
            }

            Log.e(TAG,"AREmojiGesture: native send event - MOTION_BEGIN_SCALE");
            native_setMotionEvent(6, 0.0f, 0.0f);

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

            objectMoving = false;
            scaling = false;

            native_setMotionEvent(7, 0.0f, 0.0f);
            super.onScaleEnd(detector);
        }
    }


    /**
     * Initializes the Motion Engine
     */
    public synchronized void initializeMotionEngine() {
        // Runs at most once per processor. Without a context it does nothing, and setMotionEvent
        // keeps returning false.
        if (context == null || motionEngineReady) {
            return;
        }

        motionEngineReady = true;
        motionHandler = new Handler(context.getMainLooper());
        // Scale callbacks are delivered through a Handler on the main Looper.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(), motionHandler);

        // Margins are reset here, so setTouchMargin has to be called after this method for its
        // values to survive.
        marginX = 0;
        marginY = 0;
        objectSelected = false;
        objectMoving = false;
        scaling = false;
    }

    /**
     * Set Motion event to MotionEngine
     *
     * @param event ex)MotionEvent::ACTION_DOWN, ACTION_UP, ACTION_CANCEL
     */

    public boolean setMotionEvent(MotionEvent event) {
        if (!motionEngineReady) {
            return false;
        }

        // The scale detector sees every event first. While a pinch is active, hit testing and
        // dragging are skipped and the event is reported as consumed.
        scaleDetector.onTouchEvent(event);
        if (scaling) {
            // controlled from onScale()
            return true;
        }

        /* get current touch point. */
        float x = ((event.getX() - marginX) * previewHeight) / screenWidth;
        // Until setTouchMargin(x, y, w, h) supplies a screen size, screenWidth is -1 and the
        // mapped coordinates come out with the opposite sign.
        float y = ((event.getY() - marginY) * previewHeight) / screenWidth;

        // Mapped coordinates are clamped to the cached preview size, so touches outside it land on
        // the nearest edge.
        if(x >= previewHeight)
            x = previewHeight;
        else if(x <= 0.0f)
            x = 0.0f;

        if(y >= previewWidth)
            y = previewWidth;
        else if(y <= 0.0f)
            y = 0.0f;

        boolean bIsHit = native_isHitObject(x, y);
        // The selection state is refreshed from the native side on every event before a new hit
        // can select the object locally.
        objectSelected = native_isObjectSelected();

        if (!objectSelected && bIsHit) {
            Log.e(TAG,"AREmojiGesture: Selected! Object is selected!");
            objectSelected = true;
            objectMoving = false;
            scaling = false;
            Log.e(TAG,"AREmojiGesture: native send event - MOTION_SELECT");
            native_setMotionEvent(4, x, y);
        }

        if (objectSelected) {
            // ACTION_MASK strips the pointer index, so secondary pointer down and up actions match
            // none of these cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // A down on the selected object arms a possible drag. A down elsewhere sends
                    // event 5 and disarms it.
                    if (bIsHit) {
                        touchDownX = x;
                        touchDownY = y;
                        touchPressed = true;
                    } else {
                        native_setMotionEvent(5, x, y);
                        touchDownX = -1.0f;
                        touchDownY = -1.0f;
                        touchPressed = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Event 3 is sent only if a drag actually started. A tap that never crossed
                    // the threshold sends nothing on up or cancel.
                    if (objectMoving) {
                        objectMoving = false;
                        Log.e(TAG,"AREmojiGesture: Object is landing!");
                        native_setMotionEvent(3, x, y);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (touchPressed) {
                        final float MOVE_X = Math.abs(x - touchDownX);
                        final float MOVE_Y = Math.abs(y - touchDownY);
                        final float MOVE_MOTION = (float) Math.sqrt(MOVE_X * MOVE_X + MOVE_Y * MOVE_Y);

                        // A drag starts once the finger moves at least 10 units in preview
                        // coordinates from the down point. Moving from (100, 100) to (106, 108)
                        // gives sqrt(36 + 64) = 10, which starts it. From then on each move sends
                        // event 2.
                        if (MOVE_MOTION >= 10.0f) {
                            Log.e(TAG,"AREmojiGesture: Object is hanging!");
                            native_setMotionEvent(1, x, y);
                            objectMoving = true;
                            touchPressed = false;
                            touchDownX = -1.0f;
                            touchDownY = -1.0f;
                        }
                    }

                    if (objectMoving) {
                        Log.e(TAG,"AREmojiGesture: Object is moving!");
                        native_setMotionEvent(2, x, y);
                    }

                    break;
                }
            }

        } else {
            // Without a selection, all gesture state is cleared so the next touch starts fresh.
            objectSelected = false;
            objectMoving = false;
            scaling = false;
        }

        // True tells the caller the touch was used for a pinch or drag on the object.
        return scaling || objectMoving;
    }

    public boolean isObjectSelected() {
        return objectSelected;
    }

    /**
     * Changes only the margins and keeps any screen size set earlier.
     */
    public void setTouchMargin(float x, float y) {
        marginX = x;
        marginY = y;
        Log.e(TAG,"setTouchMargin mMarginX : " + marginX + ", mMarginY : " + marginY);
    }

    /**
     * Supplies the screen size that setMotionEvent divides by. It must be called after
     * initializeMotionEngine, which resets the margins.
     */
    public void setTouchMargin(float x, float y, float w, float h) {
        marginX = x;
        marginY = y;
        screenWidth = w;
        screenHeight = h;
        Log.e(TAG,"setTouchMargin mMarginX : " + marginX + ", mMarginY : " + marginY + ", Screen size : " + screenWidth + "x" + screenHeight);
    }
    /*************************************************************************************************
     *************************************** AREMOJI END ***********************************************
     *************************************************************************************************/
}
