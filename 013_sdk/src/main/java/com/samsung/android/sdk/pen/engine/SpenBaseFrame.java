/*
 * Runs a camera capture inside a frame rectangle on a pen drawing surface. Outside a clipped shape
 * it shows a snapshot of the page, and inside it places a live camera preview. Touches on the
 * preview become zoom, focus and shutter actions. The call order is: initBaseFrame saves page
 * state, locks orientation and allocates the mask bitmap; setRect and createShapeMaskBitmap define
 * the frame; startCamera loads SDK resources, builds the views and adds them to the layout. A
 * captured picture is decoded, rotated (and mirrored for camera type 1) and passed to the
 * setFrameViewBitmap hook. Completion and every cancel path end in cleanResource, which restores
 * orientation and releases the views and bitmaps.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.util.SpenScreenCodecDecoder;

import java.io.InputStream;

class SpenBaseFrame
{
	private final static boolean DBG = true;
	private final static String TAG = "SpenFrame_Base";
	private final static String CHANGE_BG_DRAWABLE_NAME = "selector_change_stroke_frame_bg";
	private final static String CHANGE_BG_DRAWABLE_NAME_LL = "stroke_frame_btn_normal";
	private final static String CHANGE_CAMERA_DRAWABLE_NAME = "snote_photoframe_toggle";
	private final static String CHANGE_CAMERA_FRONT_DESCRIPTION_NAME = "pen_string_switch_to_front_camera";
	private final static String CHANGE_CAMERA_REAR_DESCRIPTION_NAME = "pen_string_switch_to_rear_camera";
	/**
	 * Keys of each per-resolution inner table: the button image size, the default margin, the
	 * margin when the button sits above the frame and the margin when it sits below.
	 */
	protected final static int HASH_KEY_IMAGE_SIZE = 0x00000000;
	protected final static int HASH_KEY_IMAGE_MARGIN = 0x00000001;
	protected final static int HASH_KEY_IMAGE_MARGIN_WHEN_TOP = 0x00000002;
	protected final static int HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM = 0x00000003;
	/**
	 * Outer-table keys are the sum of display width and height in pixels, as getKey computes it:
	 * 1080+1920=3000, 2560+1600=4160, 720+1280=2000. Any other sum falls back to
	 * HASH_KEY_PIXEL_DEFAULT.
	 */
	protected final static int HASH_KEY_PIXEL_1080_1920 = 3000;
	protected final static int HASH_KEY_PIXEL_2560_1600 = 4160;
	protected final static int HASH_KEY_PIXEL_720_1280 = 2000;
	protected final static int HASH_KEY_PIXEL_DEFAULT = HASH_KEY_PIXEL_1080_1920;
	/**
	 * Tolerance used by OnPreview to treat a frame or preview dimension as zero.
	 */
	protected final static float SIGMA = 0.0001f;
	/**
	 * Outer key is a pixel sum and inner key a HASH_KEY_IMAGE_* value. The Rects hold dp values
	 * that getIntValueAppliedDensity scales. For sizes only width() and height() are read. For
	 * margins the individual fields are read as offsets, not as bounds.
	 */
	protected final static SparseArray<SparseArray<Rect>> UX_BUTTON_TABLE_FIRST;
	
	/**
	 * A vertical drag of 5 px changes the zoom level by one step.
	 */
	private final static int PIXEL_TO_ZOOM_STANDARD_VALUE = 5;
	/**
	 * Passed to setMinSize on the object after a successful capture.
	 */
	protected final static int FRAME_MIN_WIDTH_HEIGHT = 10;
	/**
	 * Extra-data key on the object. The shutter tap writes the camera type that took the picture,
	 * and initCamera reads it back so the preview reopens with that camera.
	 */
	private final static String CAMERA_TYPE = "CAMERA_TYPE";
	
	static
	{
		{
			// The button is 39x39 dp in this table. In the margin Rects, when_bottom top=2 is the
			// gap under the frame and right=0 is the inset from the frame's right edge. when_top
			// uses right=4 and bottom=3.
			final Rect sizeDrawableChangebutton_1440 = new Rect(0, 0, 39, 39);
			final Rect marginDrawableChangebutton_1440 = new Rect(0, 0, 1, 1);
			final Rect marginDrawableChangebutton_1440_when_top = new Rect(0, 0, 4, 3);
			final Rect marginDrawableChangebutton_1440_when_bottom = new Rect(0, 2, 0, 3);
			final SparseArray<Rect> button_table_1440 = new SparseArray<Rect>();
			button_table_1440.put(HASH_KEY_IMAGE_SIZE, sizeDrawableChangebutton_1440);
			button_table_1440.put(HASH_KEY_IMAGE_MARGIN, marginDrawableChangebutton_1440);
			button_table_1440.put(HASH_KEY_IMAGE_MARGIN_WHEN_TOP, marginDrawableChangebutton_1440_when_top);
			button_table_1440.put(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM, marginDrawableChangebutton_1440_when_bottom);
	
			final Rect sizeDrawableChangebutton_2560 = new Rect(0, 0, 58, 59);
			final Rect marginDrawableChangebutton_2560 = new Rect(0, 0, 1, 1);
			final Rect marginDrawableChangebutton_2560_when_top = new Rect(0, 0, 5, 5);
			final Rect marginDrawableChangebutton_2560_when_bottom = new Rect(0, 3, 0, 5);
			final SparseArray<Rect> button_table_2560 = new SparseArray<Rect>();
			button_table_2560.put(HASH_KEY_IMAGE_SIZE, sizeDrawableChangebutton_2560);
			button_table_2560.put(HASH_KEY_IMAGE_MARGIN, marginDrawableChangebutton_2560);
			button_table_2560.put(HASH_KEY_IMAGE_MARGIN_WHEN_TOP, marginDrawableChangebutton_2560_when_top);
			button_table_2560.put(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM, marginDrawableChangebutton_2560_when_bottom);
	
			final Rect sizeDrawableChangebutton_1280 = new Rect(0, 0, 35, 35);
			final Rect marginDrawableChangebutton_1280 = new Rect(0, 0, 1, 1);
			final Rect marginDrawableChangebutton_1280_when_top = new Rect(0, 0, 4, 3);
			final Rect marginDrawableChangebutton_1280_when_bottom = new Rect(0, 2, 0, 3);
			final SparseArray<Rect> button_table_1280 = new SparseArray<Rect>();
			button_table_1280.put(HASH_KEY_IMAGE_SIZE, sizeDrawableChangebutton_1280);
			button_table_1280.put(HASH_KEY_IMAGE_MARGIN, marginDrawableChangebutton_1280);
			button_table_1280.put(HASH_KEY_IMAGE_MARGIN_WHEN_TOP, marginDrawableChangebutton_1280_when_top);
			button_table_1280.put(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM, marginDrawableChangebutton_1280_when_bottom);
			
			UX_BUTTON_TABLE_FIRST = new SparseArray<SparseArray<Rect>>();
			UX_BUTTON_TABLE_FIRST.put(HASH_KEY_PIXEL_1080_1920, button_table_1440);
			UX_BUTTON_TABLE_FIRST.put(HASH_KEY_PIXEL_2560_1600, button_table_2560);
			UX_BUTTON_TABLE_FIRST.put(HASH_KEY_PIXEL_720_1280, button_table_1280);
		}
		
		// The field starts empty and initBaseFrame replaces it. Because it is static, all
		// instances share it, and the table from the most recent initBaseFrame is the one in use.
		mCameraTable = new SparseArray<SparseArray<Rect>>(); 
	}
	
	private Activity mActivity;
	/**
	 * Page snapshot that is drawn outside the shape on the mask. cleanResource recycles it, so
	 * this class owns it after initBaseFrame.
	 */
	private Bitmap mSpenSurfaceViewBitmap;
	private Bitmap mShapeMaskBitmap;
	private int mPageWidth;
	private int mPageHeight;
	private SpenObjectBase mObjectBase;
	/**
	 * Frame rectangle in parent-view pixels. setRect stores the caller's object itself rather than
	 * a copy.
	 */
	private RectF mRect = new RectF();
	private PointF mPan;
	private float mRatio;
	private PointF mStartFramePosition;
	private ViewGroup mViewGroup;
	private SpenBaseFrameView mCameraView;
	private ImageView mTouchImage;
	private RelativeLayout.LayoutParams mCameraViewLayoutParams;
	private final Path mTouchCheckPath = new Path();
	private final PointF mPrevTouchPoint = new PointF();
	/**
	 * Set by OnPreview from the preview size, then overwritten in onComplete by the width/height
	 * of the decoded picture. Focus mapping and createSizeFitableBitmap read it.
	 */
	private float mPreviewRatio;
	private ImageButton mChangeCameraButton;
	private ImageView mShapeMaskView;
	private RelativeLayout.LayoutParams mShapeMaskLayoutParams;
	/**
	 * 0 means idle, 1 is set on ACTION_DOWN and marks a focus candidate, and 2 is set once an
	 * upward drag passes 10 zoom steps.
	 */
	private int mZoomMode;
	/**
	 * mZoomCur is the current zoom (0..100). mZoomLast is the base level the drag counts from.
	 * mZoomPrev is the last value sent to the camera, so repeated levels are skipped.
	 */
	private int mZoomCur;
	private int mZoomLast;
	private int mZoomPrev;
	private float mZoomY;
	private Drawable	mChangeCameraBgDrawable;
	private Drawable	mChangeCameraBgDrawableLL;
	private Drawable	mChangeCameraDrawable;
	private String mChangeCameraFrontDescription;
	private String mChangeCameraRearDescription;
	private int mRequestedOrientation;
	private int mOrientation;
	/**
	 * True from a camera-switch click until the next preview frame arrives. While it is set, the
	 * switch button is disabled and taps do not take a picture.
	 */
	private boolean mReadyCameraPreview = false;
	private boolean mIsResourceAvailable = false;
	/**
	 * Set by the shutter tap. After that, createShapeMaskBitmap no longer redraws the mask.
	 * initCamera clears it.
	 */
	private boolean mIsPictureTaken = false;
	private int mBgDrawableID;
	private int mBgDrawableID_LL;
	private static SparseArray<SparseArray<Rect>> mCameraTable;
	/**
	 * Filled by loadResources. getKey, getIntValueAppliedDensity, createRotateBitmap and
	 * updateChangeCameraButtonPosition dereference it, so they need startCamera to have loaded
	 * resources first.
	 */
	private DisplayMetrics dm;
	/**
	 * Offset that verifyCameraViewMargin computes so the enlarged preview stays inside the parent.
	 * OnPreview and createSizeFitableBitmap subtract it.
	 */
	private float mDeltaX = 0;
	private float mDeltaY = 0;
	SpenBaseFrameView.OnPreviewCallback mPreviewCallback;
	
	/**
	 * Subclasses can override this to supply their own button table. initBaseFrame reads it once
	 * per session.
	 */
	protected SparseArray<SparseArray<Rect>> getChangeCameraButtonZone()
	{
		return UX_BUTTON_TABLE_FIRST;
	}

	/**
	 * Returns false when the snapshot, start position or pan is null, or when the mask bitmap
	 * cannot be allocated. It must run before any other method, because they all dereference the
	 * fields set here.
	 */
	protected boolean initBaseFrame(Activity activity, Bitmap spenSurfaceViewBitmap, int pageWidth, int pageHeight, SpenObjectBase objectBase, PointF pan, float zoomRatio, PointF frameStartPosition, ViewGroup layout)
	{
		if(DBG) Log.d(TAG, "initBaseFrame()");
		
		if(spenSurfaceViewBitmap == null || frameStartPosition == null || pan == null)
		{
			return false;
		}
		
		mActivity = activity;
		mSpenSurfaceViewBitmap = spenSurfaceViewBitmap;
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
		mObjectBase = objectBase;
		mRatio = zoomRatio;
		mPan = pan;
		mStartFramePosition = frameStartPosition;
		mViewGroup = layout;
		
		// Initialization Orientation
		mRequestedOrientation = mActivity.getRequestedOrientation();
		// The configuration orientation is captured once. verifyCameraViewMargin, OnPreview and
		// createSizeFitableBitmap branch on it, and it does not change during the session because
		// lockOrientation pins it.
		mOrientation = mActivity.getResources().getConfiguration().orientation;
		lockOrientation();
		
		mBgDrawableID = 0x00000000;
		mBgDrawableID_LL = 0x00000000;
		
		// startCamera's loadResources and updateChangeCameraButtonPosition look up button sizes
		// and margins in this table.
		mCameraTable = getChangeCameraButtonZone();

		// Create ShapeMaskBitmap
		try
		{
			// The mask has the snapshot's size so createShapeMaskBitmap can draw the snapshot at
			// 0,0 without scaling.
			mShapeMaskBitmap = Bitmap.createBitmap(mSpenSurfaceViewBitmap.getWidth(), mSpenSurfaceViewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError e)
		{
			Log.e(TAG, "Out of memory error");
			return false;
		}
		
		if(mShapeMaskBitmap == null)
		{
			Log.d(TAG, "ShapeMaskBitmap create is failed");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Tears the session down and returns the object from initBaseFrame. No picture has been
	 * applied to it on this path.
	 */
	protected SpenObjectBase cancel()
	{
		if(DBG) Log.d(TAG, "cancel()");
		
		cleanResource();
		return mObjectBase;
	}
	
	/**
	 * Builds layout params of the rect's size at its top-left corner. startCamera gives these same
	 * params to the touch overlay, so setRect must be called before startCamera.
	 */
	protected void setRect(RectF rect)
	{
		mRect = rect;
		
		mCameraViewLayoutParams = new RelativeLayout.LayoutParams((int)mRect.width(), (int)mRect.height());
    	mCameraViewLayoutParams.setMargins((int)mRect.left, (int)mRect.top, 0, 0);
		if(mTouchImage != null)
		{
			mTouchImage.setLayoutParams(mCameraViewLayoutParams);
		}
	}
	
	@SuppressWarnings("deprecation")
	protected boolean startCamera()
	{
		if(DBG) Log.d(TAG, "startCamera()");
		
		if(!initCamera())
		{
			return false;
		}
		
		// The mask covers the whole parent. Its listener consumes every touch, so touches that
		// miss the overlay and button do not reach views underneath.
		mShapeMaskView = new ImageView(mActivity);
		mShapeMaskLayoutParams = new RelativeLayout.LayoutParams(mViewGroup.getWidth(), mViewGroup.getHeight());
		mShapeMaskView.setLayoutParams(mShapeMaskLayoutParams);
		mShapeMaskView.setImageBitmap(mShapeMaskBitmap);
		
		mShapeMaskView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		if(mCameraView != null && mTouchImage != null)
		{
			mCameraView.requestFocusFromTouch();
			// Shrinks the preview to 1x1 at the frame origin and computes mDeltaX/mDeltaY, which
			// OnPreview later subtracts.
			boolean result = verifyCameraViewMargin();
				
			if(!result)
			{
				return false;
			}
			else
			{
				// Marks the preview SurfaceView as a media overlay, so its surface is layered
				// above an ordinary SurfaceView in the window.
				mCameraView.setZOrderMediaOverlay(true);
				mPreviewCallback = new SpenBaseFrameView.OnPreviewCallback()
				{

					// Runs for each preview frame. It first re-enables the switch button if a
					// switch was pending. It then resizes the preview to the camera's aspect so it
					// covers the frame in one dimension.
					public void OnPreview()
					{
						if(mReadyCameraPreview)
						{
							mReadyCameraPreview = false;
							mChangeCameraButton.setClickable(true);
							mChangeCameraButton.setEnabled(true);
							mChangeCameraButton.setFocusable(true);
						}
						
						Camera.Size previewSize = null;
						previewSize = mCameraView.getCamera().getParameters().getPreviewSize();
						if(previewSize == null)
						{
							Log.v(TAG, "Camera PreviewSize is null");
							return;
						}
						
						
						float frameWidth = mRect.width();
						float frameHeight = mRect.height();
						
						if(Math.abs(frameWidth) < SIGMA || Math.abs(frameHeight) < SIGMA
								|| Math.abs(previewSize.width) < SIGMA || Math.abs(previewSize.height) < SIGMA)
						{
							return;
						}
						
						// Example in portrait: a 1280x720 preview gives a ratio of 1.78. For a
						// 300x300 frame, 1.78 > 1, so the height becomes 533 and the layout is
						// 300x533.
						if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
						{
							mPreviewRatio = previewSize.width / (float)previewSize.height;
							if(mPreviewRatio > frameHeight / frameWidth)
							{
								frameHeight = (int)(frameWidth * mPreviewRatio);
							}
							else
							{
								frameWidth = (int)(frameHeight / mPreviewRatio);
							}
							// If the computed box is wider than it is tall while the screen is in
							// portrait, the two sides are swapped, so the long side follows the
							// orientation fixed at start.
							if(frameWidth > frameHeight)
							{
								// when change orientation
								float temp = frameWidth;
								frameWidth = frameHeight;
								frameHeight = temp;
							}
						}
						else
						{
							// Example in landscape: a 1280x720 preview gives 720/1280 = 0.5625.
							// For a 400x300 frame, 0.5625 is not above 0.75, so the width becomes
							// 300/0.5625 = 533 and the layout is 533x300.
							mPreviewRatio = previewSize.height / (float)previewSize.width;
							if(mPreviewRatio > frameHeight / frameWidth) 
							{
								frameHeight = (int)(frameWidth * mPreviewRatio);
							}
							else
							{
								frameWidth = (int)(frameHeight / mPreviewRatio);
							}
							if(frameWidth < frameHeight)
							{
								// when change orientation
								float temp = frameWidth;
								frameWidth = frameHeight;
								frameHeight = temp;
							}
						}
						
						mCameraViewLayoutParams = new RelativeLayout.LayoutParams((int)frameWidth, (int)frameHeight);
						mCameraViewLayoutParams.setMargins((int)mRect.left, (int)mRect.top, 0, 0);
						// Applies the same shift verifyCameraViewMargin computed, so an enlarged
						// preview stays inside the parent.
						mCameraViewLayoutParams.topMargin -= (int)mDeltaY;
						mCameraViewLayoutParams.bottomMargin -= (int)mDeltaY;
						mCameraViewLayoutParams.leftMargin -= (int)mDeltaX;
						mCameraViewLayoutParams.rightMargin -= (int)mDeltaX;
						
						mCameraView.setLayoutParams(mCameraViewLayoutParams);
					}
				};
				mCameraView.setOnPreviewCallback(mPreviewCallback);

				mTouchImage.setLayoutParams(mCameraViewLayoutParams);
				// A short gesture is a shutter tap. An upward or downward drag changes zoom. A
				// longer gesture that leaves zoom mode at 1 sets focus at the release point.
				mTouchImage.setOnTouchListener(new View.OnTouchListener()
				{
					
					public boolean onTouch(View v, MotionEvent event)
					{
						if(DBG) Log.d(TAG, "onTouch : TouchImage view");
						
						switch(event.getAction())
						{
							case MotionEvent.ACTION_DOWN:
							{
								// The path records the whole gesture so ACTION_UP can measure its
								// length. The zoom base and anchor are taken from the current
								// level and touch Y.
								mTouchCheckPath.reset();
								mTouchCheckPath.moveTo(event.getX(), event.getY());
								mPrevTouchPoint.set(event.getX(), event.getY());
								
								mZoomMode = 1;
								mZoomY = event.getY();
								mZoomPrev = mZoomLast = mZoomCur;
								
								return true;
							}
							
							case MotionEvent.ACTION_MOVE:
							{
								if(mCameraView != null)
								{
									mCameraView.cancelAutoFocus();
								}
								
								float curX = event.getX();
								float curY = event.getY();
			
								mTouchCheckPath.lineTo(curX, curY);
								mPrevTouchPoint.set(curX, curY);
								
								// Example: dragging up 60 px gives 60/5 = 12 steps. That is above
								// 10, so the mode becomes 2 and mZoomCur = mZoomLast + 12. The
								// step is capped so mZoomLast + zoom never exceeds 100.
								int zoom = (int)((mZoomY - curY));
								zoom /= PIXEL_TO_ZOOM_STANDARD_VALUE;
								
								if(100 - mZoomLast < zoom)
								{
									zoom = 100 - mZoomLast;
								}
								if(zoom > 10)
								{
									mZoomMode = 2;	// Zoom Level Change
								}
								
								mZoomCur = zoom + mZoomLast;
								
								// zoom Level Over Detected
								if(mZoomCur < 0)
								{
									mZoomCur = 0;
									mZoomLast = 0;
									mZoomY = curY;
									
									return true;
								}
								else if(mZoomCur > 100)
								{
									mZoomCur = 100;
									mZoomLast = 100;
									mZoomY = curY;
									
									return true;
								}
								
								// The camera is told about a level only when it differs from the
								// last one sent.
								if(mZoomPrev == mZoomCur) {
									return true;
								}
								mZoomPrev = mZoomCur;
								if(mCameraView != null)
								{
									mCameraView.setZoom(mZoomCur);
								}
								
								return true;
							}
							
							case MotionEvent.ACTION_UP:
							{
								int cX = 0;
								int cY = 0;
								PathMeasure pm = new PathMeasure(mTouchCheckPath, false);
								float checkDistance = 0;
								// The tap threshold for path length is 50 px for a stylus and 30
								// px otherwise.
								if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)
								{
									checkDistance = 50f;
								}
								else
 								{
									checkDistance = 30f;
								}
								
								if(pm.getLength() < checkDistance)
								{
									// Taking a picture is skipped while a camera switch is
									// pending. The camera type is stored on the object so a later
									// session reopens the same camera.
									if(mCameraView != null && !mReadyCameraPreview)
									{
										mIsPictureTaken = true;
										mCameraView.takePicture();
										mObjectBase.setExtraDataInt(CAMERA_TYPE, mCameraView.getCameraType());
									}
									
									mZoomMode = 0;
									return true;
								}
								
								// Mode 1 means the gesture was longer than a tap but never
								// switched to zoom mode. The release point is mapped to a ±1000
								// space centred on the frame, with X negated.
								if(mZoomMode == 1)
								{
									// The first branch takes width*mPreviewRatio as the vertical
									// extent. The second takes height/mPreviewRatio as the
									// horizontal extent, matching the side OnPreview stretches.
									if((mRect.width() / mRect.height()) > mPreviewRatio) 
									{
										cX = (int)(((event.getX() - (mRect.width() / 2.0f)) / mRect.width()) * -2000);
										if(cX < -970)
										{
											cX = -970;
										}
										if(cX > 970)
										{
											cX = 970;
										}
										
										cY = (int)(((event.getY() - (mRect.height() / 2.0f)) / (mRect.width() * mPreviewRatio)) * 2000);
										if(cY < -970)
										{
											cY = -970;
										}
										if(cY > 970)
										{
											cY = 970;
										}
									}
									else 
									{
										cX = (int)(((event.getX() - (mRect.width() / 2.0f)) / (mRect.height() / mPreviewRatio)) * -2000);
										if(cX < -970)
										{
											cX = -970;
										}
										if(cX > 970)
										{
											cX = 970;
										}
										
										// Example: with a 300 px tall frame and a release at
										// y=300, (300-150)/300*2000 = 1000, which is clamped to
										// 970. The ±30 focus square therefore stays within ±1000.
										cY = (int)(((event.getY() - (mRect.height() / 2.0f)) / mRect.height()) * 2000);
										if(cY < -970)
										{
											cY = -970;
										}
										if(cY > 970)
										{
											cY = 970;
										}
									}
									
									if(mCameraView != null)
									{
										// Screen Y goes on the rect's horizontal axis and negated
										// screen X on its vertical axis.
										mCameraView.setFocus(new Rect(cY - 30, cX - 30, cY + 30, cX + 30));
									}
								}
								
								mZoomMode = 0;
								
								return true;
							}
		
						}
						return false;
					}
				});
				
				SpenBaseFrameView.OnSpenBaseFrameViewListener listener = new SpenBaseFrameView.OnSpenBaseFrameViewListener()
				{
					
					// An orientation change ends the session through cancel(int).
					public void onOrientationChanged()
					{
						if(DBG) Log.d(TAG, "onOrientationChanged() : cancel");
						cancel(32);
					}
					
					// Hiding the frame releases the orientation lock and showing it locks again,
					// so a hidden frame does not pin the activity's orientation.
					public void onVisibilityChanged(int visibility)
					{
						switch(visibility)
						{
							case View.GONE:
							case View.INVISIBLE:
							{
								unlockOrientation();
								break;
							}
							
							case View.VISIBLE:
							{
								lockOrientation();
								break;
							}
							
							default:
						}
					}

					// Receives the picture bytes. Any failure in decoding, rotating or applying
					// the picture goes through cancel(32), which runs cleanResource.
					public void onComplete(byte[] arg0)
					{
						if(DBG) Log.d(TAG, "onComplete() : OnCompleteCameraFrameListener");
						
						// The mask bitmap is released first, because the snapshot overlay is not
						// needed once a picture exists.
						if(mShapeMaskBitmap != null)
						{
							mShapeMaskBitmap.recycle();
							mShapeMaskBitmap = null;
						}
						
						// Take Picture
						if(arg0 == null)
						{
							Log.v(TAG, "Camera onComplete arg0 is null");
							cancel(32);
							return;
						}
	
						Bitmap bitmap = BitmapFactory.decodeByteArray(arg0, 0, arg0.length, null);
						if(bitmap == null)
						{
							Log.v(TAG, "Camera onComplete Bitmap is null");
							cancel(32);
							return;
						}
						
						// The ratio is taken from the unrotated picture, and
						// createSizeFitableBitmap uses it later.
						mPreviewRatio = (float)bitmap.getWidth() / bitmap.getHeight();
						Bitmap rotateBitmap = createRotateBitmap(bitmap);
						if(rotateBitmap == null)
						{
							Log.v(TAG, "Camera onComplete rotateBitmap is null");
							cancel(32);
							return;
						}
						
						boolean result = setFrameViewBitmap(rotateBitmap);
						if(!result)
						{
							cancel(32);
							return;
						}
						
						// Both bitmaps are recycled right after setFrameViewBitmap returns, so an
						// override must copy any pixels it keeps.
						bitmap.recycle();
						bitmap = null;
						rotateBitmap.recycle();
						rotateBitmap = null;
						
						try
						{
							// Failures here are only logged, so completion and cleanup still run.
							mObjectBase.setMinSize(FRAME_MIN_WIDTH_HEIGHT, FRAME_MIN_WIDTH_HEIGHT);
						}
						catch(IllegalArgumentException e)
						{
							Log.d(TAG, e.getMessage());
						}
						catch(IllegalStateException e)
						{
							Log.d(TAG, e.getMessage());
						}
						updateListenerOnCompleted();
						
						cleanResource();
					}
				};
				
				mCameraView.setOnSpenBaseFrameViewListener(listener);
			}
		}
		else
		{
			if(DBG) Log.v(TAG, "CameraView or TouchImage is null. CameraView = " + mCameraView + "TouchImage = " + mTouchImage);
			return false;
		}
		
		addViews();
		
		return true;
	}
	
	private boolean initCamera()
	{
		if(DBG) Log.d(TAG, "initCamera()");
		
		if(!loadResources())
		{
			Log.v(TAG, "ChangeFrame Resource Loading is failed");
			return false;
		}
		
		// mCameraView is created before setChangeButton so the button's description can read the
		// current camera type.
		mTouchImage = new ImageView(mActivity);

		mCameraView = new SpenBaseFrameView(mActivity, mObjectBase.getExtraDataInt(CAMERA_TYPE));
		setChangeButton();
		
		mIsPictureTaken = false;

		return true;
	}
	
	protected boolean verifyCameraViewMargin()
	{
		// With the preview kept at 1x1, the code predicts its final size from a 4:3 aspect and
		// shifts it back if it would overflow the parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, 1);		// CameraView is not visible before setLayout is called
		layoutParams.setMargins((int)mRect.left, (int)mRect.top, 0, 0);
		mCameraView.setLayoutParams(layoutParams);
		mDeltaX = mDeltaY = 0;
		
		int[] screenLocation = new int[2];
		mViewGroup.getLocationOnScreen(screenLocation);

		if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Portrait: when width exceeds 3/4 of the height, the preview is predicted to be
			// width*4/3 tall. Example: top 700, width 300 gives bottom 1100. In a parent 1000
			// tall, delta is 100 and topMargin becomes 600.
			if(mRect.width() > mRect.height() * 3.0f / 4.0f)
			{
				float bottom = mRect.top + mRect.width() * 4.0f / 3.0f;
				float delta = bottom - mViewGroup.getHeight();
				if(delta > 0)
				{
					mDeltaY = delta;
					layoutParams.topMargin -= (int)mDeltaY;
					layoutParams.bottomMargin -= (int)mDeltaY;
					
					// Which margin decides rejection depends on whether the parent starts at or
					// above the screen top. A negative margin on the checked side makes the method
					// return false.
					if(screenLocation[1] <= 0)
					{
						if(layoutParams.bottomMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 1");
							return false;
						}
					}
					else
					{
						if(layoutParams.topMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 2");
							return false;
						}
					}
				}
			}
			else
			{
				// Otherwise the predicted width is height*3/4, and any overflow past the parent's
				// right edge shifts the preview left.
				float right = mRect.left + mRect.height() * 3.0f / 4.0f;
				float delta = right - mViewGroup.getWidth();
				if(delta > 0)
				{
					mDeltaX = delta;
					layoutParams.leftMargin -= (int)mDeltaX;
					layoutParams.rightMargin -= (int)mDeltaX;
					
					if(screenLocation[0] < 0)
					{
						if(layoutParams.rightMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 3");
							return false;
						}
					}
					else
					{
						if(layoutParams.leftMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 4");
							return false;
						}
					}
				}
			}
		}
		else
		{
			// Landscape mirrors the portrait checks with a 4:3 wide preview: a wide frame
			// overflows to the right, and a narrow one overflows at the bottom.
			if(mRect.height() > mRect.width() * 3.0f / 4.0f)
			{
				float right = mRect.left + mRect.height() * 4.0f / 3.0f;
				float delta = right - mViewGroup.getWidth();
				if(delta > 0)
				{
					mDeltaX = delta;
					layoutParams.leftMargin -= (int)mDeltaX;
					layoutParams.rightMargin -= (int)mDeltaX;
					if(screenLocation[0] < 0)
					{
						if(layoutParams.rightMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 5");
							return false;
						}
					}
					else
					{
						if(layoutParams.leftMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 6");
							return false;
						}
					}
				}
			}
			else
			{
				float bottom = mRect.top + mRect.width() * 3.0f / 4.0f;
				float delta = bottom - mViewGroup.getHeight();
				if(delta > 0)
				{
					mDeltaY = delta;
					layoutParams.topMargin -= (int)mDeltaY;
					layoutParams.bottomMargin -= (int)mDeltaY;
					if(screenLocation[1] <= 0)
					{
						if(layoutParams.bottomMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 7");
							return false;
						}
					}
					else
					{
						if(layoutParams.topMargin < 0)
						{
							Log.d(TAG, "Camera view is out of parent's view : 8");
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}
	
	protected void setChangeButton()
	{
		// The switch button exists only when SpenBaseFrameView reports a front camera and the icon
		// and strings were found.
		if(SpenBaseFrameView.isFrontCamera() && mIsResourceAvailable)
		{			
			mChangeCameraButton = new ImageButton(mActivity);				
			setChangeCameraButtonResources();
			updateChangeCameraButtonPosition();
			
			mChangeCameraButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(DBG) Log.d(TAG, "onClick() : Change Camera");
					
					
					// The button is disabled until OnPreview sees the new camera's first frame.
					// This stops repeated switches and taps on the shutter.
					if(!mReadyCameraPreview)
					{
						mReadyCameraPreview = true;
						mChangeCameraButton.setClickable(false);
						mChangeCameraButton.setEnabled(false);
						mChangeCameraButton.setFocusable(false);
					}
					
					// Toggles between camera types 0 and 1, then refreshes the icon and
					// description for the new type.
					if(mCameraView.getCameraType() == 1)
					{
						mCameraView.setCameraType(0);
					}
					else
					{
						mCameraView.setCameraType(1);
					}
					
					setChangeCameraButtonResources();
				}
			});
		}
	}
	
	/**
	 * Hook for the captured picture. The default returns false, which makes onComplete cancel, so
	 * a subclass must override it for a capture to take effect.
	 */
	protected boolean setFrameViewBitmap(Bitmap rotateBitmap)
	{
		return false;
	}
	
	protected void updateListenerOnCompleted(){}
	
	/**
	 * Add order sets stacking: preview at the bottom, then the full-size mask, then the touch
	 * overlay, with the button on top. The preview is visible only where the mask is transparent.
	 */
	protected void addViews()
	{
		if(DBG) Log.d(TAG, "addViews()");
		mViewGroup.addView(mCameraView);
		mViewGroup.addView(mShapeMaskView);
		mViewGroup.addView(mTouchImage);
		if(mChangeCameraButton != null)
		{
			mViewGroup.addView(mChangeCameraButton);
		}
	}
	
	protected void createShapeMaskBitmap(Path path)
	{
		if(DBG) Log.d(TAG, "createShapeMaskBitmap()");
		
		if(mIsPictureTaken)
		{
			Log.d(TAG, "The mask bitmap is already created");
			return;
		}
		
		// Clears the mask to transparent, then clips to the XOR of the full bitmap and the path,
		// which is the area outside the shape. It fills that area with opaque black and draws the
		// page snapshot there. Inside the shape the mask stays transparent.
		Canvas canvas = new Canvas(mShapeMaskBitmap);

		canvas.drawColor(0, PorterDuff.Mode.SRC);
		
		canvas.clipPath(path, Region.Op.XOR);
		
		canvas.drawColor(0xFF000000, PorterDuff.Mode.SRC);
		canvas.drawBitmap(mSpenSurfaceViewBitmap, 0, 0, null);
	}
	
	/**
	 * Hook for subclasses to load more button resources. Returning false makes startCamera fail.
	 */
	protected boolean loadButtonResources(Resources res, Rect size)
	{
		if(!loadChangeCameraButtonResources(res, size))
		{
			return false;
		}

		return true;
	}
	
	private boolean loadChangeCameraButtonResources(Resources res, Rect size)
	{
		mBgDrawableID = res.getIdentifier(CHANGE_BG_DRAWABLE_NAME, "drawable", Spen.getSpenPackageName());
		mBgDrawableID_LL = res.getIdentifier(CHANGE_BG_DRAWABLE_NAME_LL, "drawable", Spen.getSpenPackageName());
		int cameraDrawableID = res.getIdentifier(CHANGE_CAMERA_DRAWABLE_NAME, "drawable", Spen.getSpenPackageName());
		
		int cameraFrontDescriptionID = res.getIdentifier(CHANGE_CAMERA_FRONT_DESCRIPTION_NAME, "string", Spen.getSpenPackageName());
		int cameraReartDescriptionID = res.getIdentifier(CHANGE_CAMERA_REAR_DESCRIPTION_NAME, "string", Spen.getSpenPackageName());
		
		// Missing background drawables abort startCamera. A missing icon or string only disables
		// the switch button, and the method still returns true.
		if(mBgDrawableID == 0 || mBgDrawableID_LL == 0)
		{
			Log.v(TAG, "ChangeFrame Resource not found. BgDrawable = " + mBgDrawableID);
			return false;
		}
		else if(cameraDrawableID == 0 || cameraFrontDescriptionID == 0 || cameraReartDescriptionID == 0)
		{
			Log.v(TAG, "ChangeFrame Resource not found. CameraDrawableID = " + cameraDrawableID + " cameraFrontDescriptionID = " + cameraFrontDescriptionID + "cameraReartDescriptionID = " + cameraReartDescriptionID);
			mIsResourceAvailable = false;
		}
		else
		{
			mIsResourceAvailable = true;
		
			// The icon is scaled to the table's dp size times the display density.
			mChangeCameraDrawable = resizeImage(res, cameraDrawableID, size.width(), size.height());
			mChangeCameraFrontDescription = res.getString(cameraFrontDescriptionID);
			mChangeCameraRearDescription = res.getString(cameraReartDescriptionID);
			
			mChangeCameraBgDrawable = res.getDrawable(mBgDrawableID);
			mChangeCameraBgDrawableLL = res.getDrawable(mBgDrawableID_LL);
		}

		return true;
	}
	
	private boolean loadResources()
	{
		Resources res = null;
		PackageManager pm = mActivity.getPackageManager();
		if(pm == null)
		{
			Log.v(TAG, "PackageManager is null");
			return false;
		}
		
		try
		{
			// Resources are read from the SDK package, not the host app, and dm comes from those
			// resources.
			res = pm.getResourcesForApplication(Spen.getSpenPackageName());
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Log.v(TAG, "SpenSDK Resource not found");
			e.printStackTrace();
			return false;
		}
		
		dm = res.getDisplayMetrics();
		if(dm == null)
		{
			Log.v(TAG, "DisplayMetrics Get is failed");
			return false;
		}
		
		int key = getKey();
		
		
		// An unknown pixel sum falls back to the default key, which is present in the default
		// table, so get() finds an entry.
		if(mCameraTable.indexOfKey(key) < 0)
		{
			key = HASH_KEY_PIXEL_DEFAULT;
		}
		Rect size = mCameraTable.get(key).get(HASH_KEY_IMAGE_SIZE);
		
		if(!loadButtonResources(res, size))
		{
			return false;
		}

		return true;
	}
	
	/**
	 * Pins the activity to the current physical orientation. Example: a portrait configuration at
	 * ROTATION_180 becomes reverse portrait. If the configuration is neither portrait nor
	 * landscape, orientation stays 0, the value of SCREEN_ORIENTATION_LANDSCAPE.
	 */
	private void lockOrientation()
	{
		int screen = 0;
		int orientation = 0;
		
		screen = mActivity.getWindowManager().getDefaultDisplay().getRotation();
		
		switch(mOrientation)
		{
			case Configuration.ORIENTATION_PORTRAIT:
				if(screen == Surface.ROTATION_0 || screen == Surface.ROTATION_270)
				{
					// Portrait
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
				else
				{
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}
				break;
				
			case Configuration.ORIENTATION_LANDSCAPE:
				if(screen == Surface.ROTATION_0 || screen == Surface.ROTATION_90)
				{
					// Landscape
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
				else
				{
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}
				break;
		}
		mActivity.setRequestedOrientation(orientation);
	}
	
	/**
	 * Restores the orientation request saved in initBaseFrame.
	 */
	private void unlockOrientation()
	{
		mActivity.setRequestedOrientation(mRequestedOrientation);
	}
	
	/**
	 * Decodes a raw resource and scales it to iconWidth x iconHeight dp. Example: 39 dp at density
	 * 3.0 becomes 117 px. It returns null when decoding fails, and the button then shows no image.
	 */
	Drawable resizeImage(Resources resources, int resId, int iconWidth, int iconHeight)
	{
		Drawable drawable = null;
		Bitmap BitmapOrg = null;
		Bitmap resizedBitmap = null;
		int newWidth = 0;
		int newHeight = 0;
		
		InputStream stream = resources.openRawResource(resId);
		
		BitmapOrg = SpenScreenCodecDecoder.decodeStream(stream);
		
		// Resize Bitmap

		if(BitmapOrg == null)
		{
			return null;
		}
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		
		newWidth = getIntValueAppliedDensity(iconWidth);
		newHeight = getIntValueAppliedDensity(iconHeight);
		
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,
						width, height, matrix, true);
		
		// make a Drawable from Bitmap to allow to set the Bitmap
		// to the ImageView, ImageButton or what ever
		drawable = new BitmapDrawable(resources, resizedBitmap);
		
		return drawable;
	}
	
	
	@SuppressLint("NewApi")
	private void setChangeCameraButtonResources()
	{
		if(mChangeCameraButton == null)
		{
			Log.d(TAG, "ChangeCameraButton isn't created yet");
			return;
		}
		
		// Below JELLY_BEAN the older setter is used. Above KITKAT the LL drawable is wrapped in a
		// ripple with a pressed colour. In between the plain background is set.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			mChangeCameraButton.setBackgroundDrawable(mChangeCameraBgDrawable);
		}
		else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
		{
			// API LEVEL 21
			ColorStateList colorStateList = new ColorStateList(new int[][]{{android.R.attr.state_pressed}}, new int[]{0x1E000000});
			mChangeCameraButton.setBackground(new RippleDrawable(colorStateList, mChangeCameraBgDrawableLL, null));
		}
		else
		{
			mChangeCameraButton.setBackground(mChangeCameraBgDrawable);
		}
		mChangeCameraButton.setImageDrawable(mChangeCameraDrawable);
		// When the current type is 1 the button uses the switch-to-rear string. Otherwise, and
		// before the preview exists, it uses the switch-to-front string.
		if(mCameraView == null)
		{
			mChangeCameraButton.setContentDescription(mChangeCameraFrontDescription);
		}
		else
		{
			if(mCameraView.getCameraType() == 1)
			{
				mChangeCameraButton.setContentDescription(mChangeCameraRearDescription);
			}
			else
			{
				mChangeCameraButton.setContentDescription(mChangeCameraFrontDescription);
			}
		}
	}
	
	/**
	 * Rotates the picture about its centre by the camera's degree. For type 1 it also mirrors the
	 * result: vertically when the display is taller than wide, horizontally otherwise.
	 */
	private Bitmap createRotateBitmap(Bitmap src)
	{
		if(DBG) Log.d(TAG, "createRotateBitmap()");
		
		Matrix matrix = new Matrix();
		Bitmap rotateBitmap = null;
		
		if(mCameraView.getCameraType() == 1)
		{
			matrix.setRotate(mCameraView.getCameraDegree(), src.getWidth() / 2.0f, src.getHeight() / 2.0f);
			rotateBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
			
			matrix.reset();
			if(dm.heightPixels > dm.widthPixels)
			{
				// Flip vertical
				matrix.setScale(1, -1);
			}
			else
			{
				// Flip horizontal
				matrix.setScale(-1, 1);
			}
			rotateBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, true);
		}
		else
		{
			matrix.setRotate(mCameraView.getCameraDegree(), src.getWidth() / 2.0f, src.getHeight() / 2.0f);
			rotateBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		}

		if(rotateBitmap == null)
		{
			Log.v(TAG, "rotateBitmap is null. out of memory");
			return null;
		}
		
		return rotateBitmap;
	}
	
	/**
	 * Grows dstRect along one side to match mPreviewRatio, limited to the parent space left after
	 * the delta shift, and scales src into a bitmap of that size. Example in portrait: a 4000x3000
	 * picture gives 1.33. A 300x300 rect becomes 300x400, but in a parent 1000 tall with top 700
	 * and deltaY 100, at most 1000-600=400 px fits.
	 */
	protected Bitmap createSizeFitableBitmap(Bitmap src, RectF dstRect)
	{
		if(DBG) Log.d(TAG, "createSizeFitableBitmap()");
		
		float width = dstRect.width();
		float height = dstRect.height();
		// A zero-sized destination returns null before any allocation.
		if(width == 0 || height == 0) {
			Log.v(TAG, "width or height is 0. width = " + width + " height = " + height);
			return null;
		}
		
		if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(mPreviewRatio > height / width)
			{
				height = (int)(width * mPreviewRatio);
				float canUseHeight = mViewGroup.getHeight() - (mRect.top - mDeltaY);
				if(canUseHeight < height)
				{
					height = canUseHeight;
				}
			}
			else
			{
				width = (int)(height / mPreviewRatio);
				float canUseWidth = mViewGroup.getWidth() - (mRect.left - mDeltaX);
				if(canUseWidth < width)
				{
					width = canUseWidth;
				}
			}
		}
		else
		{
			if(mPreviewRatio > width / height)
			{
				width = (int)(height * mPreviewRatio);
				float canUseWidth = mViewGroup.getWidth() - (mRect.left - mDeltaX);
				if(canUseWidth < width)
				{
					width = canUseWidth;
				}
			}
			else 
			{
				height = (int)(width / mPreviewRatio);
				float canUseHeight = mViewGroup.getHeight() - (mRect.top - mDeltaY);
				if(canUseHeight < height)
				{
					height = canUseHeight;
				}
			}
		}
		if(width <= 0 || height <= 0)
		{
			Log.v(TAG, "width or height is 0. width = " + width + " height = " + height);
			return null;
		}
		
		Bitmap resultBitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
		
		if(resultBitmap == null)
		{
			Log.v(TAG, "resultBitmap is null. out of memory");
			return null;
		}
		Canvas canvas = new Canvas(resultBitmap);
		Rect r = new Rect(0, 0, (int)width, (int)height);
		// src is stretched to fill the whole result, so its aspect is kept only when it matches
		// the computed size.
		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), r, null);

		return resultBitmap;
	}

	protected int getIntValueAppliedDensity(float dimension)
	{
		// Converts dp to pixels, rounding. Example: 35 dp at density 2.0 is 70 px.
		return Math.round(dimension * dm.density);
	}
	
	/**
	 * Maps page coordinates to view pixels. Example: pan.x 100, ratio 2, start.x 10 and left 150
	 * give (150-100)*2+10 = 110. convertAbsolute below reverses this: (110-10)/2+100 = 150.
	 */
	protected RectF convertRelative(RectF srcRect)
	{
		RectF dstRect = new RectF();
		
		dstRect.left = (srcRect.left - mPan.x) * mRatio + mStartFramePosition.x;
		dstRect.right = (srcRect.right - mPan.x) * mRatio + mStartFramePosition.x;
		dstRect.top = (srcRect.top - mPan.y) * mRatio + mStartFramePosition.y;
		dstRect.bottom = (srcRect.bottom - mPan.y) * mRatio + mStartFramePosition.y;
		
		return dstRect;
	}
	
	protected RectF convertAbsolute(RectF relativeRect)
	{
		RectF dstRect = new RectF();
		
		dstRect.left = (relativeRect.left - mStartFramePosition.x) / mRatio + mPan.x;
		dstRect.right = (relativeRect.right - mStartFramePosition.x) / mRatio + mPan.x;
		dstRect.top = (relativeRect.top - mStartFramePosition.y) / mRatio + mPan.y;
		dstRect.bottom = (relativeRect.bottom - mStartFramePosition.y) / mRatio + mPan.y;
		
		return dstRect;
	}
	
	/**
	 * Right-aligns the button to the frame. It goes below the frame when that space holds the
	 * margin plus twice the button height. Otherwise it goes above when there is room, and failing
	 * that it sits at the bottom of the parent.
	 */
	protected void updateChangeCameraButtonPosition() 
	{
		if(DBG) Log.d(TAG, "updateChangeCameraButtonPosition()");
		
		if(mChangeCameraButton == null)
		{
			Log.d(TAG, "ChangeFrameButton isn't created yet");
			return;
		}

		
		int h = mViewGroup.getHeight();
		Rect r = new Rect();
		Rect margin = null;
		Rect topMargin, bottomMargin;

		Rect size = null;
		int key = dm.widthPixels + dm.heightPixels;

		if(mCameraTable.indexOfKey(key) < 0)
		{
			key = HASH_KEY_PIXEL_DEFAULT;
		}
		topMargin = mCameraTable.get(key).get(HASH_KEY_IMAGE_MARGIN_WHEN_TOP);
		bottomMargin = mCameraTable.get(key).get(HASH_KEY_IMAGE_MARGIN_WHEN_BOTTOM);
		size = mCameraTable.get(key).get(HASH_KEY_IMAGE_SIZE);
		
		// Example with the 1440 table at density 3: placing it below needs round(3*(2+78)) = 240
		// px under the frame. It then sits 6 px below, with its left edge 117 px left of the
		// frame's right edge.
		if(h - mRect.bottom >= getIntValueAppliedDensity(bottomMargin.top + 2 * size.height()))
		{
			r.left = (int)mRect.right - getIntValueAppliedDensity(bottomMargin.right + size.width());
			r.top = (int)mRect.bottom + getIntValueAppliedDensity(bottomMargin.top);
			r.right = r.left + getIntValueAppliedDensity(size.width());
			r.bottom = r.top + getIntValueAppliedDensity(size.height());
		}
		else
		{
			if(mRect.top >= getIntValueAppliedDensity(topMargin.bottom + size.height()))
			{
				r.left = (int)mRect.right - getIntValueAppliedDensity(topMargin.right + size.width());
				r.top = (int) mRect.top - getIntValueAppliedDensity(topMargin.bottom + size.height());
				r.right = r.left + getIntValueAppliedDensity(size.width());
				r.bottom = r.top + getIntValueAppliedDensity(size.height());
			}
			else
			{
				margin = mCameraTable.get(key).get(HASH_KEY_IMAGE_MARGIN);
				r.left = (int) mRect.right - getIntValueAppliedDensity(margin.right + size.width());
				r.top = mViewGroup.getHeight() - getIntValueAppliedDensity(margin.bottom + size.height());
				r.right = r.left + getIntValueAppliedDensity(size.width());
				r.bottom = r.top + getIntValueAppliedDensity(size.height());
			}
		}
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(r.width(), r.height());
		updateChangeCameraButtonMargin(layout, r);
		mChangeCameraButton.setLayoutParams(layout);
	}
	
	/**
	 * Shifts the button horizontally back inside the parent. Example: r.left = -20 gives offset 20
	 * and left margin 0. The same offset becomes the right margin.
	 */
	protected void updateChangeCameraButtonMargin(RelativeLayout.LayoutParams layout, Rect r)
	{
		int mOffsetCameraButton = 0;
		
		if(r.left < 0)
		{
			mOffsetCameraButton = 0 - r.left;
		}
		else if(r.right > mViewGroup.getWidth())
		{
			mOffsetCameraButton = mViewGroup.getWidth() - r.right;
		}
		else
		{
			mOffsetCameraButton = 0;
		}
		layout.setMargins(r.left + mOffsetCameraButton, r.top, mOffsetCameraButton, 0);
	}

	
	/**
	 * Adds an offset to the button's current left margin. The button must exist and already have
	 * RelativeLayout params.
	 */
	protected void updateChangeCameraButtonLayout(int offsetFrameButton)
	{
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)mChangeCameraButton.getLayoutParams();
		layout.setMargins(layout.leftMargin + offsetFrameButton, layout.topMargin, offsetFrameButton, 0);
		mChangeCameraButton.setLayoutParams(layout);
	}

	/**
	 * Here the cause code is only logged. Subclasses can override this to react to it.
	 */
	protected void cancel(int causeCode)
	{
		if(DBG) Log.d(TAG, "cancel() : causeCode = " + causeCode);
		cleanResource();
	}
	
	protected void removeView(final View v)
	{
		// The Handler is bound to the calling thread's Looper, so removal runs after the current
		// touch or camera callback returns. The calling thread must have a Looper.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mViewGroup.removeView(v);
			}
		});
	}
	
	/**
	 * Each step checks for null and then clears the field, so repeated calls from the cancel and
	 * completion paths do nothing further. Orientation is restored before mActivity is cleared, so
	 * getContext returns null afterwards.
	 */
	protected void cleanResource()
	{
		if(DBG) Log.d(TAG, "cleanResource()");
		
		if(mActivity != null)
		{
			unlockOrientation();
			mActivity = null;
		}
		
		if(mChangeCameraButton != null)
		{
			removeView(mChangeCameraButton);
			mChangeCameraButton = null;
		}
		
		if(mTouchImage != null)
		{
			removeView(mTouchImage);
			mTouchImage = null;
		}

		if(mCameraView != null)
		{
			// The camera is stopped before its view is removed. Views are removed asynchronously,
			// but their fields are cleared immediately.
			mCameraView.stop();
			removeView(mCameraView);
			mCameraView = null;
		}
		
		if(mShapeMaskView != null)
		{
			removeView(mShapeMaskView);
			mShapeMaskView = null;
		}
		
		if(mSpenSurfaceViewBitmap != null)
		{
			// The snapshot passed to initBaseFrame is recycled here, so callers must not draw it
			// after the session ends.
			mSpenSurfaceViewBitmap.recycle();
			mSpenSurfaceViewBitmap = null;
		}
		
		if(mShapeMaskBitmap != null)
		{
			mShapeMaskBitmap.recycle();
			mShapeMaskBitmap = null;
		}
	}
	
	protected Context getContext()
	{
		return mActivity;
	}
	
	protected float getRatio()
	{
		return mRatio;
	}
	
	/**
	 * Example: a 1080x1920 display gives 3000, the key of the first table entry.
	 */
	protected int getKey()
	{
		return (dm.widthPixels + dm.heightPixels);
	}
	
	protected int getBgDrawableID()
	{
		return mBgDrawableID;
	}
	
	protected int getBgDrawableID_LL()
	{
		return mBgDrawableID_LL;
	}

	protected ViewGroup getViewGroup()
	{
		return mViewGroup;
	}
	
	protected Bitmap getShapeMaskBitmap()
	{
		return mShapeMaskBitmap;
	}
	
	protected ImageView getShapeMaskView()
	{
		return mShapeMaskView;
	}
	
	protected SpenObjectBase getObjectBase()
	{
		return mObjectBase;
	}
	
	protected PointF getDeltaPoint()
	{
		// Returns a new PointF, so changing it does not move the preview.
		return new PointF(mDeltaX, mDeltaY);
	}
	
	protected int getPageWidth()
	{
		return mPageWidth;
	}
	
	protected int getPageHeight()
	{
		return mPageHeight;
	}
	
	/**
	 * True from the shutter tap until the next initCamera, including after cleanup.
	 */
	protected boolean isPictureTaken() {
		return mIsPictureTaken;
	}
}
