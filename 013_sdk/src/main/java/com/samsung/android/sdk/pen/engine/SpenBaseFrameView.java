/*
 * Runs a device camera inside a SurfaceView and shows its live preview on the view's own surface.
 * The camera opens when the surface is created and is released when the surface is destroyed.
 * initCamera picks a camera by facing, chooses 4:3 picture and preview sizes and a focus mode,
 * starts the preview, and rotates the display to match the screen; setCameraType reopens it.
 * Captured JPEG data, or null when opening or starting the preview fails, goes to
 * OnSpenBaseFrameViewListener, which also gets visibility and orientation changes. Each preview
 * frame triggers OnPreviewCallback. Both listeners are called without null checks, so they must be
 * set before the surface is created or the view is shown.
 */
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.AudioManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class SpenBaseFrameView extends SurfaceView implements SurfaceHolder.Callback, PreviewCallback {

	private static final String TAG = "SpenFrame_BaseFrameView";
    private static final boolean DBG = true;
	
	private Activity mActivity;
    private SurfaceHolder mSurfaceHolder;
    
    /**
     * The open camera, or null before a successful initCamera and after stop; the public camera
     * methods check it before use.
     */
    private Camera mCamera = null;
    /**
     * Preview and picture sizes are reset to 0 on each initCamera and then chosen from the sizes
     * the camera supports.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;
    
    /**
     * True only when the camera offers continuous-picture or auto focus; setFocus and
     * cancelAutoFocus do nothing while it is false.
     */
    private boolean mIsAutofocus = false;
    /**
     * Set after the first surfaceCreated; setFocus returns early until then.
     */
    private boolean mIsPreviewCreated = false;
    /**
     * Clockwise degrees, 0 to 359, passed to setDisplayOrientation and exposed by getCameraDegree.
     */
    private int mCameraDegree;

    /**
     * Compared only with CAMERA_FACING_BACK; any other value makes initCamera look for a
     * front-facing camera.
     */
    private int mCameraType;
    /**
     * Highest zoom index reported by the camera, used to scale percentages in setZoom.
     */
    private int mZoomMax;
    /**
     * Configuration orientation recorded when the camera opens; 0 means none has been recorded
     * yet.
     */
    private int mPrevOrientation = 0;
    
    private OnSpenBaseFrameViewListener mListener;
    private OnPreviewCallback mPreviewCallback;
    
    /**
     * Called once per preview frame, without the frame data.
     */
    public interface OnPreviewCallback {
    	public void OnPreview();
    }
    
    public interface OnSpenBaseFrameViewListener {
		public abstract void onVisibilityChanged(int visibility);
		public abstract void onComplete(byte[] result);
		public abstract void onOrientationChanged();
	}

    public void setOnSpenBaseFrameViewListener(OnSpenBaseFrameViewListener listener){
		mListener = listener;
	}
	
    /**
     * Registering as the holder callback means the camera is opened only from surfaceCreated, not
     * here.
     */
    public SpenBaseFrameView(Activity activity, int cameraType) {
    	super(activity);
    	Log.d(TAG, "SpenBaseFrameView()");

    	mActivity = activity;
    	mCameraType = cameraType;
    	mSurfaceHolder = getHolder();
    	mSurfaceHolder.addCallback(this);
    	mSurfaceHolder.setKeepScreenOn(true);
    }
    
    /**
     * Clears the preview callback before stopping so no frame reaches this view after release;
     * does nothing when no camera is open.
     */
    public void stop() {
    	Log.d(TAG, "stop()");
    	if (mCamera != null) {
    		mCamera.setPreviewCallback(null);
    		mCamera.stopPreview();
    		mCamera.release();
    		mCamera = null;
    	}
    }
    
    public void cancelAutoFocus() {
    	if(mIsAutofocus) {
    		if(mCamera != null) {
    			mCamera.cancelAutoFocus();
    		}
    	}
    }
    
    /**
     * initialize Camera
     */
    public void initCamera() {
    	Log.d(TAG, "initCamera()");

    	// Release camera
    	if (mCamera != null) {
    		mCamera.setPreviewCallback(null);
    		mCamera.stopPreview();
    		mCamera.release();
    		mCamera = null;
    	}

    	try {
    		Log.d(TAG, "Camera.open()");

    		// With no front camera the loop leaves mCamera null, which the null check below
    		// reports as a failure.
    		if (mCameraType != Camera.CameraInfo.CAMERA_FACING_BACK) {
    			// Open the first front-facing camera, if any
    			Camera.CameraInfo cameraInfo = new Camera.CameraInfo(); 

    			int cameras = Camera.getNumberOfCameras(); 
    			for (int i = 0 ; i < cameras ; i++) { 
    				Camera.getCameraInfo(i, cameraInfo);
    				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    					mCamera = Camera.open(i);
    					break;
    				}
    			}
    		} 
    		else {
    			mCamera = Camera.open();
    		}
    		
    		// Saved so onVisibilityChanged can tell whether the screen was rotated while the view
    		// was hidden.
    		mPrevOrientation = getResources().getConfiguration().orientation;
    	} 
    	catch (Exception exception) { 
    		Log.v(TAG, "Camera open exception" + exception.getMessage());
    		mListener.onComplete(null);
    		return;
    	}

    	if (mCamera == null) {
    		Log.v(TAG, "Camera open failed");
    		mListener.onComplete(null);
    		return;
    	}
    	// Failures here are only printed; setup continues with the parameters.
    	try {
    		mCamera.setPreviewDisplay(mSurfaceHolder);
    	} catch (Exception exception) {
    		exception.printStackTrace();
    	}

    	try {
    		mCamera.setPreviewCallback(this);
    	} catch(Exception exception) {
    		exception.printStackTrace();
    	}

    	// Reset so sizes from a previously opened camera cannot win the comparisons below.
    	mPictureWidth = mPictureHeight = mPreviewHeight = mPreviewWidth = 0;
    	Camera.Parameters parameters = mCamera.getParameters();
    	if (parameters != null) {
    		List<Camera.Size> picturesize = parameters.getSupportedPictureSizes();
    		if (picturesize != null) {
    			// Set picture size
    			for (Camera.Size cameraSize : picturesize){
    				// Keeps the widest 4:3 size narrower than 1200; from 1600x1200, 1024x768 and
    				// 640x480 it picks 1024x768, since 1024*3 equals 768*4.
    				if(cameraSize.width * 3 == cameraSize.height * 4 && cameraSize.width < 1200 && mPictureWidth < cameraSize.width){
    					mPictureWidth = cameraSize.width;
    					mPictureHeight = cameraSize.height;
    				}
    			}
    			// With no 4:3 size under the limit, falls back to the first size the camera lists.
    			if (mPictureWidth == 0){
    				mPictureWidth = picturesize.get(0).width;
    				mPictureHeight = picturesize.get(0).height;
    			}
    			Log.v(TAG, "PictureSize Width: " + mPictureWidth + "Height :"+ mPictureHeight);

    			// Set preview size
    			List<Camera.Size> previewsize = parameters.getSupportedPreviewSizes();
    			if (previewsize != null) {
    				for (Camera.Size cameraSize : previewsize){
    					// Same rule with a limit of 800: from 800x600 and 640x480 it picks
    					// 640x480.
    					if(cameraSize.width * 3 == cameraSize.height *4 && mPreviewWidth < cameraSize.width && cameraSize.width < 800){
    						mPreviewWidth = cameraSize.width;
    						mPreviewHeight = cameraSize.height;
    					}
    				}
    			}
    			if (mPreviewWidth == 0 && previewsize != null){
    				mPreviewWidth = previewsize.get(0).width;
    				mPreviewHeight= previewsize.get(0).height;
    			}
    		}
    		Log.v(TAG, "PreviewSize Width: " + mPreviewWidth + "Height :"+ mPreviewHeight);

    		// Set parameters
    		parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
    		parameters.setPictureSize(mPictureWidth, mPictureHeight);

    		List<String> focusmode = parameters.getSupportedFocusModes();
    		if(focusmode != null) {
    			mIsAutofocus = true;

    			// Continuous-picture focus is preferred; auto focus is the second choice.
    			if(focusmode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
    				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    			else if(focusmode.contains(Camera.Parameters.FOCUS_MODE_AUTO))
    				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    			else {
    				mIsAutofocus = false;
    				Log.v(TAG, "No focus mode");
    			}
    		}

    		mZoomMax = parameters.getMaxZoom();
    		mCamera.setParameters(parameters);
    	}

    	// Start preview
    	try {
    		Log.d(TAG, "Camera.startPreview()");
    		mCamera.startPreview();
    	} catch (Exception exception) {
    		// A failed start reports null to the listener, yet the method still goes on to set the
    		// display orientation.
    		mListener.onComplete(null);
    	}

    	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    	int facing = (mCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    	int cameraCount = Camera.getNumberOfCameras();
    	// Stops at the first camera whose facing matches, leaving that camera's info in cameraInfo
    	// for the rotation math below.
    	for (int i = 0 ; i < cameraCount ; i++) {
    		Camera.getCameraInfo(i, cameraInfo);
    		if (cameraInfo.facing == facing) {
    			break;
    		}
    	}

    	// Set display orientation
    	int displayRotation = 0;
    	// Maps the display's rotation constant to degrees for the orientation formula.
    	int rotation  = mActivity.getWindowManager().getDefaultDisplay().getRotation();
    	
    	switch (rotation) { 
	    	case Surface.ROTATION_0: displayRotation = 0;   break;
	    	case Surface.ROTATION_90: displayRotation = 90;  break;
	    	case Surface.ROTATION_180: displayRotation = 180; break;
	    	case Surface.ROTATION_270: displayRotation = 270; break;
    	}

    	if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    		// Front cameras are mirrored, so the sum is reversed; sensor 270 at rotation 0 gives
    		// 270, then (360 - 270) % 360 = 90.
    		mCameraDegree = (cameraInfo.orientation + displayRotation) % 360;
    		mCameraDegree = (360 - mCameraDegree) % 360;
    	} else {
    		// Back camera: sensor 90 at rotation 0 gives 90, at rotation 90 gives (90 - 90 + 360)
    		// % 360 = 0.
    		mCameraDegree = (cameraInfo.orientation - displayRotation + 360) % 360;
    	}

    	mCamera.setDisplayOrientation(mCameraDegree);
    }
    
    public int getCameraDegree() {
    	return mCameraDegree;
    }
    
    public void setOnPreviewCallback(OnPreviewCallback cb) {
    	mPreviewCallback = cb;
    }
    
    public void onPreviewFrame(byte[] data, Camera camera) {
    	// Forwards every frame, so mPreviewCallback must already be set when the preview starts.
    	mPreviewCallback.OnPreview();
    }
    
    public void takePicture() {
    	Log.d(TAG, "takePicture()");
        if(mCamera == null) {
            Log.v(TAG, "camera is not created");
            return;
        }
    	try {
            AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    Log.d(TAG, "OnAudioFocusChange");
                }
            };
    		AudioManager mAudioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);
    		// Transient audio focus is requested and abandoned at once, before the capture starts.
    		mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    		
    		mAudioManager.abandonAudioFocus(mAudioFocusListener);
			// The JPEG result arrives later through pictureListener; no raw callback is
			// registered.
			mCamera.takePicture(shutterListener, null, pictureListener);

    	} catch (RuntimeException e) {
			Log.v(TAG, "exsynos takepicture exception");
    	}
    }
    
    public void setFocus(Rect rect) {
        if(mIsAutofocus) {
            if(mCamera == null) {
                Log.v(TAG, "Camera is not created yet.");
                return;
            }
            
            if(!mIsPreviewCreated) {
            	Log.v(TAG, "Preview of Camera is not  created yet.");
            	return;
            }
            
            // Weight 1000 is the highest allowed; Camera.Area expects the rectangle in the
            // camera's -1000 to 1000 coordinate space.
            Camera.Area focusArea = new Camera.Area(rect, 1000);
            ArrayList<Camera.Area>al = new ArrayList<Camera.Area>();
            al.add(focusArea);
            
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusAreas(al);
            // Switches to auto focus even when continuous focus was chosen, so the single
            // autoFocus run targets this area; passing null means no completion callback.
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(parameters);
            try {
            	mCamera.autoFocus(null);
            } catch (RuntimeException e) {
            	Log.v(TAG, "autoFocus is failed");
            }
        }
    }
    
    public void setZoom(int percent) {
    	if(mCamera == null) {
			Log.v(TAG, "camera open error");
			return;
    	}
        // Clamps to 0..100 and scales with integer division: with mZoomMax 30, 50% gives 15 and
        // 33% gives 990/100 = 9.
        if(percent < 0) percent = 0;
        if(percent > 100) percent = 100;
        
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setZoom(percent*mZoomMax/100);
        mCamera.setParameters(parameters);
    }
    
    
    private final PictureCallback pictureListener = new PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
        	Log.d(TAG, "onPictureTaken()");
            // Only non-null JPEG data is forwarded.
            if (data != null && mListener != null) {
            	Log.v(TAG, "start oncomplete");
            	mListener.onComplete(data);
            }
        }
    };
    
    private final ShutterCallback shutterListener = new ShutterCallback () {
        @Override
        public void onShutter() {
        }
    };
    
    public Camera getCamera() {
    	return mCamera;
    }

    /**
     * True when any camera on the device faces the front; it needs no camera to be open.
     */
    public static boolean isFrontCamera() {
    	Camera.CameraInfo cameraInfo = new Camera.CameraInfo(); 
    	
    	int cameras = Camera.getNumberOfCameras(); 
    	for (int i = 0 ; i < cameras ; i++) { 
    		Camera.getCameraInfo(i, cameraInfo);
    		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
    			return true;
    		}
    	}
    	return false; 
    }
    
    // Reports an orientation change when the view becomes visible again, otherwise the visibility
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		int currentOrientation= changedView.getResources().getConfiguration().orientation;
	    Log.d(TAG, "onVisibilityChanged() : visibility = " + visibility + "     Prev = " + mPrevOrientation + "  Changed = " + currentOrientation);
	    // The first call only records the orientation, then reports visibility as usual.
	    if(mPrevOrientation == 0) {
	    	mPrevOrientation = currentOrientation;
	    } else if( (visibility == View.VISIBLE)  && (mPrevOrientation != currentOrientation)) {
	    	// Becoming visible in a new orientation reports only the orientation change; the
	    	// visibility callback and the superclass call are skipped.
	    	mListener.onOrientationChanged();
	    	return;
	    }
	    
	    mListener.onVisibilityChanged(visibility);
	    super.onVisibilityChanged(changedView, visibility);
	}
	
	// Callback used for surfaceChanged method
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	// Callback used for surfaceCreated method
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated()");
		// initialize camera
		initCamera();
		// Set even when initCamera failed to open a camera; setFocus checks mCamera separately.
		mIsPreviewCreated = true;
	}

	// Callback used for surfaceDestroyed method
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed()");
		// Releasing here frees the camera while the surface is gone; surfaceCreated opens it
		// again.
		stop();
	}
	
    // Set and get camera type
    public void setCameraType(int type) {
    	Log.d(TAG, "setCameraType() = " + type);
        mCameraType = type;
        // Reopens at once: initCamera releases the current camera before opening the one of the
        // new type.
        initCamera();
    }
    
    public int getCameraType() {
    	return mCameraType;
    }
}
