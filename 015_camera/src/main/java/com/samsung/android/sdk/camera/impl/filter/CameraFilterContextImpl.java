/*
 * Wraps a native image filter engine in a lifecycle of initialize, setFilter, processImage and
 * deinitialize, with the isInitialized flag checked by each public call so that calls made in the
 * wrong state throw IllegalStateException. setFilter picks an effect either by an internal integer
 * id or by an external name, and switches between basic mode and beauty mode. In beauty mode, each
 * processImage overload first runs the face detector and sends the face box and skin-tone bounds
 * to the native side as a comma-separated parameter string. The three processImage overloads take
 * a Bitmap, a pair of file paths, or a JPEG Image. For file and Image input, the native version
 * and the image's dimensions decide between direct native processing and a route through a decoded
 * Bitmap.
 */
package com.samsung.android.sdk.camera.impl.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import com.samsung.android.sdk.camera.filter.SCameraFilterInfo;
import com.samsung.android.sdk.camera.image.SCameraImage;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessorFaceDetector;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.internal.ProcessorImageUtil;
import com.samsung.android.sdk.camera.internal.SDKUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class CameraFilterContextImpl implements CameraFilterContext {
    private static final String TAG = CameraFilterContextImpl.class.getSimpleName();

    /**
     * Inclusive limit on each dimension. For example, 8192x100 is accepted, while 8193x100 throws
     * IllegalArgumentException in every processImage overload.
     */
    private static final int MAX_IMAGE_SIZE = 8192;

    private static final int MODE_BASIC_EFFECT = 0;

    private static final int MODE_BEAUTY_EFFECT = 1;

    /**
     * Updated only when setFilter sees a different effect. It decides whether processImage runs
     * face detection before filtering.
     */
    private int mProcessingMode;
    private boolean isInitialized = false;

    private final NativeProcessorFaceDetector mFaceProcessor;


    private long mNativeContext; // accessed by native methods
    /**
     * Defaults to 1 until initialize reads the native version. It selects which dimension rule
     * sends file and Image input through the Bitmap route.
     */
    private int mVersion;

    /**
     * Last effect handed to native code. Comparing against it lets setFilter skip re-sending an
     * unchanged effect.
     */
    private CameraFilterManagerImpl.FilterInfoImpl mFilterInfo = null;
    private String mFilterParameter = null;
    /**
     * Appended after the detected face data in beauty mode. setFilter replaces it on every beauty
     * call, using "intensity=0" when the caller passes null.
     */
    private String mBeautyParameter;

    /**
     * The native engine is not set up here. initialize must be called before any other public
     * method, or checkInitialized throws.
     */
    public CameraFilterContextImpl() {
        mVersion = 1;
        mProcessingMode = MODE_BASIC_EFFECT;
        mFaceProcessor = new NativeProcessorFaceDetector();
    }

    protected void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }

    protected void checkInitialized() {
        if (!isInitialized) {
            throw new IllegalStateException("SCameraFilterContext is not initialized.");
        }
    }

    protected void checkNotInitialized() {
        if (isInitialized) {
            throw new IllegalStateException("SCameraFilterContext is already initialized.");
        }
    }

    protected boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Order matters. native_setup hands over a weak reference first, so the native handle does not
     * by itself keep this object reachable. The engine and face detector are then initialized, and
     * the version is read only after that. A second call without deinitialize throws
     * IllegalStateException.
     */
    public void initialize() { 
        checkNotInitialized();
        native_setup(new WeakReference<CameraFilterContextImpl>(this));

        native_initialize();
        mFaceProcessor.initialize();

        mVersion = native_getVersion();
        setInitialized(true);
    }

    public void deinitialize() {
        checkInitialized();        
        mFaceProcessor.deinitialize();
        native_release();
        // Clearing the remembered effect makes the first setFilter after a later initialize treat
        // its effect as changed, so the effect is sent to native code again.
        mFilterInfo = null;
        setInitialized(false);
    }

    public void setFilter(SCameraFilterInfo filterInfo, String parameters) {
        checkInitialized();
        Precondition.checkNotNull(filterInfo, "filterInfoImpl must not null");        	
        // The cast requires the info to come from CameraFilterManagerImpl. Any other
        // SCameraFilterInfo implementation throws ClassCastException.
        CameraFilterManagerImpl.FilterInfoImpl filterInfoImpl = (CameraFilterManagerImpl.FilterInfoImpl)filterInfo;

       
        boolean isEffectChanged = false;
        boolean isBeautyEffect = false;

        // An effect counts as changed when none is set or when the package name or name differs.
        // Calling again with the same filter only updates parameters.
        if(mFilterInfo == null) {
            mFilterInfo = filterInfoImpl;
            isEffectChanged = true;           
        } else if(!mFilterInfo.getPackageName().equals(filterInfoImpl.getPackageName()) || 
                !mFilterInfo.getName().equals(filterInfoImpl.getName())) {
            mFilterInfo = filterInfoImpl;
            isEffectChanged = true;           
        }

        if(filterInfoImpl.getPackageName().equals("com.samsung.android.provider.filterprovider") &&
                filterInfoImpl.getName().equals("Beauty")) {
            isBeautyEffect = true;
        }

        if(isEffectChanged) {
            String filterIdentifier = filterInfoImpl.getFilterIdentifier();
            // The identifier must have at least 11 characters, or substring throws. A prefix of
            // "internal" marks an integer id, and everything from index 11 onward is the id or
            // name. For example, "internal" followed by any three characters and then "42" calls
            // native_setEffect_internal(42). A non-numeric internal id throws
            // NumberFormatException.
            boolean internalFilter = filterIdentifier.substring(0, 8).equals("internal");            
            String identifier = filterIdentifier.substring(11);
            SDKUtil.Log.v(TAG, "CameraFilterContextImpl setEffect(" + identifier + ")");
            mProcessingMode = isBeautyEffect ? MODE_BEAUTY_EFFECT : MODE_BASIC_EFFECT;
            if(internalFilter) {
                native_setEffect_internal(Integer.valueOf(identifier));
            } else {
                native_setEffect_external(identifier);
            }
        }

        // Beauty parameters are only stored here and sent later inside the per-image face string.
        // Basic parameters go straight to native code. A null basic parameter leaves the previous
        // native parameter in place.
        if(isBeautyEffect) {
            mBeautyParameter = parameters;
            if(mBeautyParameter == null) {
                mBeautyParameter = "intensity=0";
            }
        } else {
            SDKUtil.Log.v(TAG, "CameraFilterContextImpl Parameter(" + parameters + ")");
            mFilterParameter = parameters;
            if(mFilterParameter != null) {
                native_setEffect_parameter(mFilterParameter);
            }
        }
    }

    public Bitmap processImage(Bitmap data) {
        checkInitialized();
        Precondition.checkNotNull(data, "data must not null.");


        if (data.getWidth() <= MAX_IMAGE_SIZE
                && data.getHeight() <= MAX_IMAGE_SIZE) {
            // Faces are detected for each image, so the native parameter is rebuilt before every
            // call. When no face is found, only "face=0" is sent and the stored beauty parameters
            // are not appended.
            if(mProcessingMode == MODE_BEAUTY_EFFECT) {
                NativeProcessorFaceDetector.FaceInfo info = mFaceProcessor.processImage(data);
                
                String parameter = "face=0";
                if(info != null && info.mFaceNum > 0) {
                    parameter = "face=" + info.mFaceNum
                            + ",width=" + info.mWidth
                            + ",height=" + info.mHeight
                            + ",left=" + info.mFaceLeft
                            + ",top=" + info.mFaceTop
                            + ",right=" + info.mFaceRight
                            + ",bottom=" + info.mFaceBottom
                            + ",tonemin=" + info.mSkinToneMin
                            + ",tonemax=" + info.mSkinToneMax
                            + "," + mBeautyParameter;
                }

                native_setEffect_parameter(parameter);
            }
            // The native call returns Object, and the cast assumes it returns a Bitmap or null.
            return (Bitmap) native_process_bitmap(data);

        } else {
            throw new IllegalArgumentException(
                    String.format(
                            "Image resolution(w=%d, h=%d) is is greater than the %dx%d",
                            data.getWidth(), data.getHeight(), MAX_IMAGE_SIZE, MAX_IMAGE_SIZE));
        }     
    }

    public void processImage(String inputFileName, String outputFileName) {
        checkInitialized();
        Precondition.checkNotNull(inputFileName, "inputFileName must not null.");
        Precondition.checkNotNull(outputFileName, "outputFileName must not null.");

        // check the permission of input/output file path
        if (!checkInputFilePermission(inputFileName)) {
            throw new IllegalArgumentException("input file does not exist.");
        }

        if (!checkOutputFilePermission(outputFileName)) {
            throw new IllegalArgumentException("output file is invalid.");
        }

        // With inJustDecodeBounds set, only the dimensions are read into outWidth and outHeight,
        // without decoding pixels. That makes the size checks cheap before any real decoding.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputFileName, options);


        // A width or height below 1, as when the bounds could not be read, is rejected before the
        // size-limit check.
        if (options.outWidth >= 1 && options.outHeight >= 1) {
            if (options.outWidth <= MAX_IMAGE_SIZE
                    && options.outHeight <= MAX_IMAGE_SIZE) {

                if(mProcessingMode == MODE_BEAUTY_EFFECT) {
                    // If face detection on the file throws IOException, the exception is only
                    // printed. The native parameter then keeps whatever value was set by an
                    // earlier call.
                    try {
                        NativeProcessorFaceDetector.FaceInfo info = mFaceProcessor.processImage(inputFileName);

                        String parameter = "face=0";
                        if(info != null && info.mFaceNum > 0) {
                            parameter = "face=" + info.mFaceNum
                                    + ",width=" + info.mWidth
                                    + ",height=" + info.mHeight
                                    + ",left=" + info.mFaceLeft
                                    + ",top=" + info.mFaceTop
                                    + ",right=" + info.mFaceRight
                                    + ",bottom=" + info.mFaceBottom
                                    + ",tonemin=" + info.mSkinToneMin
                                    + ",tonemax=" + info.mSkinToneMax
                                    + "," + mBeautyParameter;                            
                        }

                        native_setEffect_parameter(parameter);

                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }

                // This decides between the Bitmap route and native_process_file. Version 1 needs
                // both sides to be multiples of 16 for the direct route: 1000x752 goes through the
                // Bitmap route because 1000 % 16 = 8. Version 2 takes the Bitmap route only for an
                // even width with an odd height: 1000x751 does, 1000x750 does not. Any other
                // version always goes direct.
                if( (mVersion == 1 && ( ((options.outWidth % 16) != 0) || ((options.outHeight % 16) != 0) )) ||
                       (mVersion == 2 && ((options.outWidth % 2) == 0 && (options.outHeight % 2) != 0)) ) {
                   
                    SCameraImage inputImage = new SCameraImage(inputFileName, 3);
                   
                    // Each intermediate is released or recycled as soon as the next one exists, so
                    // at most two full images are held at a time. If any step returns null,
                    // nothing is written and no exception is raised.
                    if(inputImage != null) {
                        Bitmap inputBitmap = inputImage.getBitmap();

                        inputImage.release();
                        inputImage = null;

                        if(inputBitmap != null) {
                            Bitmap outputBitmap = (Bitmap)native_process_bitmap(inputBitmap);
                            inputBitmap.recycle();
                            if(outputBitmap != null) {

                                SCameraImage outputImage = new SCameraImage(outputBitmap);
                                outputBitmap.recycle();

                                // The output is always saved as JPEG with quality 98, whatever the
                                // output file name's extension is.
                                outputImage.saveAsJpeg(outputFileName, 98);
                                outputImage.release();
                                outputImage = null;
                            }
                        }
                    }
                } else {
                    native_process_file(inputFileName, outputFileName);

                }

            } else {
                throw new IllegalArgumentException(
                        String.format(
                                "Image resolution(w=%d, h=%d) is is greater than the %dx%d",
                                options.outWidth, options.outHeight, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE));
            }
        } else {
            throw new IllegalArgumentException(
                    String.format("Image with size (w=%d, h=%d) is not valid.", 
                    		options.outWidth, options.outHeight));
        }
    }

    /**
     * This only checks that the path is non-empty and that the file exists. Readability is not
     * tested, so a failure to read shows up later during decoding.
     */
    private boolean checkInputFilePermission(String filePath) {

        if (filePath == null || filePath.length() < 1) {
            return false;
        }

        File currentFile = new File(filePath);

        if (currentFile == null || !currentFile.exists()) {

            return false;
        }      

        return true;
    }

    private boolean checkOutputFilePermission(String filePath) {

        if (filePath == null || filePath.length() < 1) {
            return false;
        }

        // The path must contain a '/'. A bare name such as "out.jpg" is rejected. Otherwise, the
        // text before the last '/' must name an existing, writable directory.
        int separatorPosition = filePath.lastIndexOf("/");

        if (separatorPosition < 0) {
            return false;

        } else {
            String parentPath = filePath.substring(0, separatorPosition);

            File parentPathFile = new File(parentPath);

            if (parentPathFile == null || !parentPathFile.exists()
                    || !parentPathFile.isDirectory() || !parentPathFile.canWrite()) {

                return false;
            }
        }

        return true;
    }

    public Image processImage(Image data) {
    	
        checkInitialized();
        Precondition.checkNotNull(data, "data must not null.");

        // Only JPEG Images with positive dimensions are accepted. The reason given in the message
        // names the format first when both checks fail.
        if (data.getFormat() != ImageFormat.JPEG || data.getHeight() < 1
                || data.getWidth() < 1) {
            
        	String reason = data.getFormat() != ImageFormat.JPEG ? "format is invalid."
                    : "size is not valid";
         
            SDKUtil.Log.e(TAG,
            		String.format("Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                            data.getWidth(), data.getHeight(), data.getFormat(), reason)); 
            
        	throw new IllegalArgumentException(String.format(
                    "Image with size (w=%d, h=%d) and format 0x%x is not valid, %s",
                    data.getWidth(), data.getHeight(), data.getFormat(), reason));        
        }

        if (data.getWidth() <= MAX_IMAGE_SIZE
                && data.getHeight() <= MAX_IMAGE_SIZE) {
            if(mProcessingMode == MODE_BEAUTY_EFFECT) {
                
            	NativeProcessorFaceDetector.FaceInfo info = mFaceProcessor.processImage(data);

                String parameter = "face=0";
                if(info != null && info.mFaceNum > 0) {
                    parameter = "face=" + info.mFaceNum
                            + ",width=" + info.mWidth
                            + ",height=" + info.mHeight
                            + ",left=" + info.mFaceLeft
                            + ",top=" + info.mFaceTop
                            + ",right=" + info.mFaceRight
                            + ",bottom=" + info.mFaceBottom
                            + ",tonemin=" + info.mSkinToneMin
                            + ",tonemax=" + info.mSkinToneMax
                            + "," + mBeautyParameter;
                }

                native_setEffect_parameter(parameter);
            }
   
            // Plane 0 holds the compressed JPEG stream. Rewinding to position 0 makes remaining()
            // span the whole stream for both the copy and the native call.
            ByteBuffer input = data.getPlanes()[0].getBuffer();
            input.position(0);
           
            // Same dimension rule as the file overload: version 1 needs multiples of 16, and
            // version 2 diverts only an even width with an odd height.
            if( (mVersion == 1 && ( ((data.getWidth() % 16) != 0) || ((data.getHeight() % 16) != 0) )) ||
                    (mVersion == 2 && ((data.getWidth() % 2) == 0 && (data.getHeight() % 2) != 0)) ) {
                
            	// The direct buffer is copied into a heap array, because the SCameraImage
            	// constructor used here takes a byte array.
            	byte[] temp = new byte[input.remaining()];
                input.get(temp); // copy flat byte array in java heap from direct memory
             
                SCameraImage inputImage = new SCameraImage(3, temp);
                temp = null;
                
                if(inputImage != null) {              	
                
                    Bitmap inputBitmap = inputImage.getBitmap();
                    inputImage.release();
                    inputImage = null;

                    if(inputBitmap != null) {             
                        Bitmap outputBitmap = (Bitmap)native_process_bitmap(inputBitmap);
                        inputBitmap.recycle();            
                       
                        if(outputBitmap != null) {                 
                            SCameraImage outputImage = new SCameraImage(outputBitmap);
                            outputBitmap.recycle();
                            
                            if(outputImage != null) {
                               
                                byte[] jpegdata = outputImage.getJpegStream();
                                outputImage.release();
                                outputImage = null;

                                if(jpegdata != null) {
									// The re-encoded JPEG is placed in a direct buffer rewound to
									// 0. The returned Image is given the input's width and height.
									ByteBuffer result = ByteBuffer.allocateDirect(jpegdata.length);
									result.put(jpegdata);
									result.position(0);
                                   	jpegdata = null;
                                    return ProcessorImageUtil.createInstance(result, ImageFormat.JPEG, data.getWidth(), data.getHeight());
								}
							}
						}
					}
				}
			} else {
                ByteBuffer outputBuffer = native_process_image(input, input.remaining());
              
                if(outputBuffer != null)
                    return ProcessorImageUtil.createInstance(outputBuffer, ImageFormat.JPEG, data.getWidth(), data.getHeight());    
            }
            // Reached when the Bitmap route fails at any step or when native_process_image returns
            // null. Callers must handle a null result.
            return null;
       } else {
        	
            throw new IllegalArgumentException(String.format(
                    "Image resolution(w=%d, h=%d) is is greater than the %dx%d",
                    data.getWidth(), data.getHeight(), MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)); 
        }
    }

    private final static native void native_init();
    private final native void native_setup(Object filter_this) throws IllegalStateException;

    private native int native_getVersion();
    private native boolean native_initialize();
    private native boolean native_release();
    private native boolean native_setEffect_internal(int effectId);
    private native boolean native_setEffect_external(String effectName);
    private native boolean native_setEffect_parameter(String parameters);
  
    private native Object native_process_bitmap(Object bitmap);
    private native void native_process_file(String fileName_input, String fileName_output);
    private native ByteBuffer native_process_image(Object buffer, int size);

    static {
        native_init();        
    }

}
