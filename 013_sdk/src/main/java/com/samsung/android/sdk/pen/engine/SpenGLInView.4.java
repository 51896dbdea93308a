package com.samsung.android.sdk.pen.engine;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.sdk.pen.util.SpenEngineUtil;
import com.samsung.android.sdk.pen.util.SpenError;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenHoverPointerIconWrapper;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

class SpenGLInView implements SpenInViewInterface {

	/**
	 * Trace printing is enabled only on eng builds.
	 */
	private static final boolean DBG = "eng".equals(Build.TYPE);

	private long nativeCanvas;
	
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	private int mScreenStartX = 0;
	private int mScreenStartY = 0;

	private int mRatioBitmapWidth = 0;
	private int mRtoBmpItstScrWidth = 0;
	private int mRtoBmpItstScrHeight = 0;

	private SpenPageDoc mPageDoc = null;
	private SpenPageDoc mPrevPageDoc = null;
	private SpenPageDoc mNextPageDoc = null;

	private boolean mMagicPenEnabled = true;
	private SpenSettingViewPenInterface.SpenBackgroundColorChangeListener mBackgroundColorChangeListener = null;
	private SpenHoverListener mHoverListener = null;
	private SpenTextChangeListener mTextChangeListener = null;
	private SpenShapeChangeListener mShapeChangeListener = null;
	private SpenTouchListener mTouchListener = null;
	private SpenTouchListener mPreTouchListener = null;
	private SpenControlBase mControl;
	private GestureDetector mGestureDetector = null;
	private SpenSmartScaleGestureDetector mSmartScaleGestureDetector = null;
	private SpenScrollBar mScroll = null;
	private SpenGLPageDragHandler mPageDragHandler = null;

	private SpenHoverPointerIconWrapper mHoverPointer = null;
	private boolean mIsToolTip = false;
	private SpenTextMeasure mTextMeasure = null;

	private boolean mIsSkipTouch = true;
	private boolean mIsLongPressEnable = true;
	private long mTouchProcessingTime = 0;
	
	private float mDeltaX = 0;
	private float mDeltaY = 0;
	private float mRatio = 1;
	private boolean mIsControlSelect = false;
	private SpenNotePad mNotePad;
	private View mView = null;
	private SpenStrokeFrame mStrokeFrame;
	private DisplayInfo mDisplayInfo = null;

	private boolean mIsStrokeDrawing = false;
	private boolean mIsEraserDrawing = false;
	private Path mTouchPath;
	private boolean mIsTouchPre = false;

	private SpenHapticSound mSpenHapticSound;

	private Timer mShapeRecognitionTimer = null;
	private SpenMorphingAnimationHandler mMorphingAnimationHandler = null;
	private boolean mbAutoRecogniztion = false;
	private SpenAutoRecognizer mAutoRecognizer = null;
	private boolean mIsMorphing = false;
	private boolean mIsDrawingCachePageDocCompleted = false;

	private SpenGLImageAnimation mImageAnimation;
	private SpenZoomAnimation mSpenZoomAnimation;

	/**
	 * updates all information that has been invalidated.
	 *  
	 *
	 */
	@Override
	synchronized public void update() {
		// Every update is a no-op until the native canvas exists.
		if(nativeCanvas == 0)return;

		createBitmap(mPageDoc);
		Native_update(nativeCanvas);
		if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
			// The alpha byte is masked after the shift because Java's shift keeps the sign. For
			// example, 0xFF112233 >> 24 is -1, and masking gives 255. An opaque background or a
			// background image enables the magic pen. The single | always calls
			// hasBackgroundImage.
			boolean enable = (((mPageDoc.getBackgroundColor()>>24) & 0xFF ) == 255) | mPageDoc.hasBackgroundImage();
			// The listener fires only when the state changes.
			if (enable != mMagicPenEnabled) {
				mBackgroundColorChangeListener.onChanged(enable);
				mMagicPenEnabled = enable;
			}
		}

		updateNotepad();
	}
	/**
	 * updates all information that has been invalidated, with animation.
	 *
	 *
	 */
	@Override
	synchronized public void updateWithAnimation() {
		if(nativeCanvas == 0)return;

		Native_updateWithAnimation(nativeCanvas);
		if (mPageDoc != null && mPageDoc.isValid() && mBackgroundColorChangeListener != null) {
			boolean enable = (((mPageDoc.getBackgroundColor()>>24) & 0xFF ) == 255) | mPageDoc.hasBackgroundImage();
			if (enable != mMagicPenEnabled) {
				mBackgroundColorChangeListener.onChanged(enable);
				mMagicPenEnabled = enable;
			}
		}
	}

	@Override
	public void updateScreen() {
		if(nativeCanvas == 0)return;

		// The screen is not refreshed while a replay is running, meaning the replay state is
		// non-zero.
		if (getReplayState() != 0) return;

		Log.d("SpenGLInView", "updateScreen");
		Native_updateScreen(nativeCanvas);
	}

	@Override
	public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
		if (nativeCanvas == 0) return;

		// An empty array is rejected the same way as null.
		if (userDataList == null || userDataList.length == 0) {
			Log.e("SpenGLInView", "The parameter 'userDataList' cannot be null.");
			return;
		}

		// Undo discards an open stroke frame before native code applies the history. Redo does not
		// do this.
		if(mStrokeFrame != null) {
			cancelStrokeFrame();
		}
		createBitmap(mPageDoc);
        // A native failure is rethrown as an unchecked exception built from the last SpenError.
        if (!Native_updateUndo(nativeCanvas, userDataList, userDataList.length)) {
        	SpenError.ThrowUncheckedException(SpenError.getError());
        }
		fitControlToObject();
		updateNotepad();
	}
	
	@Override
	public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] userDataList) {
		if (nativeCanvas == 0) return;

		if (userDataList == null || userDataList.length == 0) {
			Log.e("SpenGLInView", "The parameter 'userDataList' cannot be null.");
			return;
		}

		createBitmap(mPageDoc);
        if (!Native_updateRedo(nativeCanvas, userDataList, userDataList.length)) {
        	SpenError.ThrowUncheckedException(SpenError.getError());
        }
		fitControlToObject();
		updateNotepad();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if( event == null ) return true;
		if(nativeCanvas == 0)return true;


		if (mSpenZoomAnimation != null && mSpenZoomAnimation.isWorking()) {
			// During a zoom animation only the gesture detector sees the event.
			event.offsetLocation(-mScreenStartX, -mScreenStartY);
			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}
			return true;
		}

		// An enabled notepad takes every touch.
		if (mNotePad != null && mNotePad.isEnabled()) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			long diffTime = SystemClock.uptimeMillis() - event.getDownTime();
			// A DOWN that reaches this view more than 600 ms plus the previous gesture's
			// processing time after it happened is dropped as stale. For example, with 150 ms of
			// processing the limit is 750 ms: an event 700 ms old is handled and one 800 ms old is
			// skipped.
			mIsSkipTouch = diffTime > 600 + mTouchProcessingTime ? true : false;

			if (Native_isWorkingAnimation(nativeCanvas)
					|| (mImageAnimation !=null && mImageAnimation.isWorking())
					|| (mPageDragHandler != null && mPageDragHandler.isForceWorking())
					|| (mMorphingAnimationHandler != null && mMorphingAnimationHandler.isRunning())
					|| mIsMorphing) {
				mIsSkipTouch = true;
			}

			if (mIsSkipTouch) {
				long eventTime = event.getEventTime();
				long downTime = event.getDownTime();
				long systemTime = SystemClock.uptimeMillis();

				Log.v("SpenGLInView", "skiptouch" 
						+ " action = " + action
						+ " eventTime = " + eventTime
						+ " downTime = " + downTime
						+ " systemTime = " + systemTime
						+ " diffTime = " + diffTime
						+ " mTouchProcessingTime = " + mTouchProcessingTime);
			}
			// The processing time is cleared on DOWN, so the next DOWN's threshold only counts the
			// gesture measured after this one.
			mTouchProcessingTime = 0;
		}

		int toolTypeAction = Native_getToolTypeAction(nativeCanvas, event.getToolType(0));

		// The text cue and the control get the event before the skip check, so they still react to
		// a stale or blocked gesture.
		if (onTextCueButtonDown(event, toolTypeAction)) {
			return true;
		}

		if (onTouchControl(event, toolTypeAction)) {
			return true;
		}

		// Skip touch event
		if (mIsSkipTouch) {
			return true;
		}

		onTouchLongPressSkip(event, toolTypeAction);
		
		onTouchPageDrag(event, toolTypeAction);

		// The event is moved to view-local coordinates for the gesture detectors, scroll bar and
		// pre-touch listener. Haptics gets screen coordinates, and native code gets local ones
		// again. These offsets must stay paired.
		event.offsetLocation(-mScreenStartX, -mScreenStartY);

		if (mSmartScaleGestureDetector != null) {
			mSmartScaleGestureDetector.onTouchEvent(event);
		}

		if (mScroll != null) {
			mScroll.onTouch(event);
		}

		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}

		long startTime = SystemClock.uptimeMillis();

		long endtime1 = startTime;
		long endtime2 = startTime;
		long endtime3 = startTime;
		Log.v("SpenGLInView", "Performance touch process start");
		if (mPreTouchListener != null) {
			if (mPreTouchListener.onTouch(mView, event)) {
				Log.v("SpenGLInView", "Performance pretouch listener has consumed action = " + action);
				return true;
			}
		}

		endtime1 = SystemClock.uptimeMillis();

		event.offsetLocation(mScreenStartX, mScreenStartY);


		if (mSpenHapticSound != null && event.getPointerCount() == 1) {
			if (mSpenHapticSound.onTouchHaptic(event, toolTypeAction)) {
				return true;
			}
		}

		event.offsetLocation(-mScreenStartX, -mScreenStartY);

		if (action == MotionEvent.ACTION_DOWN && mIsToolTip == true) {
			if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
					|| event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
				if (toolTypeAction == 2 || toolTypeAction == 8) {
					mHoverPointer.setPointerDrawable(null);
				}
			}
		}
		
		onTouchRecognition(event, toolTypeAction);

		// Only the final UP is withheld from the native canvas while a page drag is running, so
		// the drag rather than the pen ends that gesture.
		if (!mPageDragHandler.isWorking() || action != MotionEvent.ACTION_UP) {
			if (DBG) {
				printTrace(event);
			}
			Native_onTouch(nativeCanvas, event, event.getToolType(0));
		}
		onTouchAutoRecognition(event, toolTypeAction);

		endtime2 = SystemClock.uptimeMillis();

		if (mTouchListener != null) {
			if (mTouchListener.onTouch(mView, event)) {
				endtime3 = SystemClock.uptimeMillis();
				// The time stored here widens the stale-event threshold for the next DOWN or hover
				// enter.
				mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;
				Log.v("SpenGLInView",
						"Performance touch process end total = " + (SystemClock.uptimeMillis() - startTime) 
						+ " ms pretouch = " + (endtime1 - startTime)
						+ " ms spenview = " + (endtime2 - endtime1)
						+ " ms posttouch = " + (endtime3 - endtime2)
						+ " ms action = " + action);
				return true;
			}
		}

		endtime3 = SystemClock.uptimeMillis();
		mTouchProcessingTime = SystemClock.uptimeMillis() - startTime;

		Log.v("SpenGLInView",
				"Performance touch process end total = " + (SystemClock.uptimeMillis() - startTime) 
				+ " ms pretouch = " + (endtime1 - startTime)
				+ " ms spenview = " + (endtime2 - endtime1)
				+ " ms posttouch = " + (endtime3 - endtime2)
				+ " ms action = " + action);

		return true;
	}
	
	private boolean onTextCueButtonDown(MotionEvent event, int toolTypeAction) {
		 boolean isTouchCue = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN 
		 && toolTypeAction == 7) {
			// A rectangle anchored at the origin carries one point through absoluteCoordinate. Its
			// right and bottom edges hold the converted point.
			RectF tempRect = new RectF(0, 0, event.getX() - mScreenStartX, event.getY() - mScreenStartY);
			SpenEngineUtil.absoluteCoordinate(tempRect, tempRect, mDeltaX, mDeltaY, mRatio);
			PointF point = new PointF(tempRect.right, tempRect.bottom);
			SpenObjectShape objectText = null;	

			if (mPageDoc != null) {
				objectText = (SpenObjectShape) mPageDoc.findTopObjectAtPosition(66, point.x, point.y);
			}
			if (objectText != null) {
				// An editable text box that is already under the control is left to the control.
				if (mControl != null && mControl instanceof SpenTextBoxInterface && 
						mControl.getObjectBase().equals(objectText) && (((SpenTextBoxInterface)mControl).isEditable() == true)) {
						return false;
				}
				
				PointF inPoint = new PointF(point.x, point.y);
				float rotate = objectText.getRotation();
				RectF objectRect = new RectF();
				SpenEngineUtil.getTextRegionRect(objectText, objectRect);
				if(rotate != 0 ) {
					// Rotating by 360 minus the object's angle around the region centre undoes the
					// rotation. The point is truncated to int first.
					inPoint = SpenControlUtil.getRotatePoint((int)inPoint.x, (int)inPoint.y,
							objectRect.centerX(), objectRect.centerY(), 360 - objectText.getRotation());
				}
				inPoint.offset( -objectRect.left, -objectRect.top);
				
				if (mTextMeasure == null) {
					mTextMeasure = new SpenTextMeasure();
				}
				
				mTextMeasure.setObjectText(objectText);
				
				float height = mTextMeasure.getMinHeight();
				
				int baseRate = mDisplayInfo.width < mDisplayInfo.height ? mDisplayInfo.width : mDisplayInfo.height;
				
				// The cue is hit only when the text's minimum height exceeds the region, meaning
				// the text overflows, and the point lies in the bottom-right band. The band's
				// depth is 5*density + 54*baseRate/1280. For example, density 3 and baseRate 1440
				// give 15 + 60.75 = 75.75.
				if (height > objectRect.height() 
					&& (inPoint.x > objectRect.width() - 5 * mDisplayInfo.density - 54 * baseRate / 1280.0f)
					&& (inPoint.x <= objectRect.width())
					&& (inPoint.y > objectRect.height() - 5 * mDisplayInfo.density - 54 * baseRate / 1280.0f)
					&& (inPoint.y <= objectRect.height())) {
					if (objectText.getType() == 2) {
						if (mTextChangeListener != null) {
							mTextChangeListener.onMoreButtonDown((SpenObjectTextBox)objectText);
							isTouchCue = true;
						}
					}
					else if (objectText.getType() == 7) {
						if (mShapeChangeListener != null) {
							mShapeChangeListener.onTextMoreButtonDown(objectText);
							isTouchCue = true;
						}
					}
				}
				// The measurer is released after every check and rebuilt on the next one.
				try {
					mTextMeasure.finalize();
				} catch (Throwable e) {
					Log.d("SpenGLInView", "text measure finalize fail");
				}
				mTextMeasure = null;
			}
		}		
		return isTouchCue;
	}

	@Override
	public void setAutoRecognition(boolean isSet) {

		mbAutoRecogniztion = isSet;
	}

	@Override
	public void stopAnimation() {
		if (mAutoRecognizer != null
				&& mIsMorphing) {
			mAutoRecognizer.stop();
		}
	}

	@Override
	public void doAutoRecognition() {
		if (mAutoRecognizer != null) {
			mAutoRecognizer.doRecognition();
		}
	}

	private boolean onTouchControl(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		mIsTouchPre = false;
		// The pre flag is set only for tool action 7 and is cleared again when the control closes.
		if (toolTypeAction == 7) {
			mIsTouchPre = true;
		}

		// Init mIsControlSelect (first event)
		if (action == MotionEvent.ACTION_DOWN || action == SpenEngineUtil.ACTION_PEN_DOWN) {
			mIsControlSelect = false;
		}

		// A control with style 3, or one with touch disabled, does not take the event.
		if (mControl != null && mControl.isTouchEnabled() && mControl.getStyle() != 3) {

			if (mIsControlSelect) {
				if(action == MotionEvent.ACTION_UP) {
					mIsControlSelect = false;
				}

				mControl.onTouchEvent(event);
				// Once the selected control has consumed the event, it is rewritten as MOVE. The
				// gesture detector below and any later code then see a MOVE, not the real DOWN or
				// UP.
				event.setAction(MotionEvent.ACTION_MOVE);
			} else if (action == MotionEvent.ACTION_UP || action == SpenEngineUtil.ACTION_PEN_UP) {
				// An UP that lands outside the current selection closes the control.
				closeControl();
				mIsTouchPre = false;
			}

			event.offsetLocation(-mScreenStartX, -mScreenStartY);

			if (mGestureDetector != null) {
				mGestureDetector.onTouchEvent(event);
			}
			return true;
		}
		return false;
	}

	private boolean onTouchLongPressSkip(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			if (toolTypeAction == 2 || toolTypeAction == 8) {
				mIsStrokeDrawing = true;
				// The path records stroke and eraser gestures. It ends on UP, CANCEL, a second
				// pointer, or any pen action.
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());

			} else if (toolTypeAction == 3 || toolTypeAction == 4) {
				mIsEraserDrawing = true;
				mTouchPath.reset();
				mTouchPath.moveTo(event.getX(), event.getY());
			}
		} else {
			if (mIsStrokeDrawing == true || mIsEraserDrawing == true) {
				if (action != MotionEvent.ACTION_UP
						&& action != MotionEvent.ACTION_CANCEL
						&& action != MotionEvent.ACTION_POINTER_DOWN
						&& action != SpenEngineUtil.ACTION_PEN_DOWN
						&& action != SpenEngineUtil.ACTION_PEN_UP
						&& action != SpenEngineUtil.ACTION_PEN_MOVE) {
					if (action == MotionEvent.ACTION_MOVE) {
						mTouchPath.lineTo(event.getX(), event.getY());
					}
				} else {
					mIsStrokeDrawing = false;
					mIsEraserDrawing = false;
				}
			}
		}

		return false;
	}
	
	private boolean onTouchRecognition(MotionEvent event, int toolTypeAction) {
		int action = event.getActionMasked();
		
		// A new shape-pen DOWN cancels any recognition still pending from the previous UP.
		if (action == MotionEvent.ACTION_DOWN && toolTypeAction == 8) {
			if (mShapeRecognitionTimer != null) {
				mShapeRecognitionTimer.cancel();
				mShapeRecognitionTimer = null;
			}
			startTemporaryStroke();
		}
		else if (action == MotionEvent.ACTION_UP && toolTypeAction == 8) {
			TimerTask shapeRecognitionTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (mMorphingAnimationHandler != null) {
						mMorphingAnimationHandler.setZoomRatio(getZoomRatio());
						mMorphingAnimationHandler.setPageDoc(mPageDoc);
						ArrayList<SpenObjectStroke> temporaryStroke = getTemporaryStroke();
						Message msg = new Message();
						msg.obj = temporaryStroke;
						mMorphingAnimationHandler.sendMessage(msg);
					}
				}
			};

			if (mShapeRecognitionTimer == null) {
				mShapeRecognitionTimer = new Timer();
			}
			
			Log.d("SpenGLInView", "Recognition Start Timer!!");
			// Recognition runs 600 ms after UP on the timer thread and hands the strokes to the
			// morphing handler through a Message.
			mShapeRecognitionTimer.schedule(shapeRecognitionTimerTask, 600);
		}
		return false;
	}
	
	private boolean onTouchPageDrag(MotionEvent event, int toolTypeAction) {

		if (toolTypeAction == 1) {
			// Page dragging needs the scaled bitmap to fit the screen width and the page cache to
			// be ready. Otherwise nothing happens.
			if (mRatioBitmapWidth > mScreenWidth) {
			} else if (!mIsDrawingCachePageDocCompleted) {
			} else {
				// The handler is refreshed on each DOWN with the current geometry and the
				// neighbouring pages.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mPageDragHandler != null) {
						mPageDragHandler.setScreenResolution(mScreenWidth, mScreenHeight);
						mPageDragHandler.setCanvasInfo(mScreenStartX, mScreenStartY, mRtoBmpItstScrWidth, mRtoBmpItstScrHeight);
						mPageDragHandler.setPageDoc(mPrevPageDoc, mPageDoc, mNextPageDoc);
					}
				}

				// Without a previous or next page there is nothing to drag to.
				if (mPrevPageDoc != null || mNextPageDoc != null) {
					if (mPageDragHandler != null) {
						PointF pt = getPan();
						if (pt != null) {
							mPageDragHandler.onTouch(event, pt.y);
						}
					}
				}
			}
		}
		return false;
	}

	private int mPrevHoverButtonState = 0;
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		if( event == null ) return true;
		if(nativeCanvas == 0)return true;

		if (mPageDragHandler != null && mPageDragHandler.isWorking()) {
			// Hovering during a page drag finishes the drag unless the stylus action is 1.
			int toolTypeAction = Native_getToolTypeAction(nativeCanvas, MotionEvent.TOOL_TYPE_STYLUS);
			if (toolTypeAction != 1) {
				mPageDragHandler.finish(true);
			}
		}
		
		MotionEvent tmpEvent = MotionEvent.obtain(event);
		if (tmpEvent != null) {
			if (mTextMeasure != null) {
				try {
					mTextMeasure.finalize();
				} catch (Throwable e) {
					Log.d("SpenGLInView", "text measure finalize fail");
					e.printStackTrace();
				}
				mTextMeasure = null;
			}				
			tmpEvent.recycle();
		}


		// Stylus button reporting depends on the platform level. From M on it is
		// BUTTON_STYLUS_PRIMARY, and before that it is BUTTON_SECONDARY.
		int buttonState =
				android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
						MotionEvent.BUTTON_STYLUS_PRIMARY : MotionEvent.BUTTON_SECONDARY;

		int curButtonState = event.getButtonState();

		// The pointer icon changes only when the button state changes, not on every hover move.
		if (curButtonState != mPrevHoverButtonState) {
			if (curButtonState == buttonState) {
				setHoverPointer(getToolTypeAction(6));
			} else {
				setHoverPointer(getToolTypeAction(2));
			}
		}

		mPrevHoverButtonState = curButtonState;

		if (mIsToolTip == true && mHoverPointer != null) {
			mHoverPointer.onHoverEvent(event);
			int action = event.getAction();
			if (action == MotionEvent.ACTION_HOVER_ENTER && mControl != null
					&& mControl.getObjectList() != null
					&& mPageDoc != null
					&& mPageDoc.isObjectContained((SpenObjectBase) mControl.getObjectList().get(0))) {
				mControl.onCanvasHoverEnter();
			}
		}

		int action = event.getAction();

		if (action == MotionEvent.ACTION_HOVER_ENTER) {
			// A hover enter is stale if it is older than 100 ms plus the last processing time.
			// This decision also sets the flag that touch uses, and it holds for every hover event
			// until the next enter or DOWN.
			long diffTime = SystemClock.uptimeMillis() - event.getEventTime();
			mIsSkipTouch = diffTime > 100 + mTouchProcessingTime ? true : false;
			if (mIsSkipTouch) {
				long eventTime = event.getEventTime();
				long downTime = event.getDownTime();
				long systemTime = SystemClock.uptimeMillis();

				Log.d("SpenGLInView", "skiptouch" 
						+ " hover" 
						+ " action = " + action
						+ " eventTime = " + eventTime
						+ " downTime = " + downTime
						+ " systemTime = " + systemTime
						+ " diffTime = " + diffTime);
			}
		}
		if (mIsSkipTouch) {
			return true;
		}

		Native_onHover(nativeCanvas, event, event.getToolType(0));

		if (mControl == null && mSmartScaleGestureDetector != null) {
			mSmartScaleGestureDetector.onHoverEvent(event);
		}

		if (mHoverListener != null) {
			if (mHoverListener.onHover(mView, event)) {
				return true;
			}
		}
		// Hover events are always reported as consumed.
		return true;
	}

	@Override
	public boolean isLongPressEnabled() {
		if (nativeCanvas == 0) return false;

		return mIsLongPressEnable;
	}
	
	@Override
	public boolean setLongPressEnabled(boolean enable) {
		if (nativeCanvas == 0) return false;

		mIsLongPressEnable = enable;
		return true;
	}
	
	@Override
	public boolean isTextCursorEnabled() {
		if (nativeCanvas == 0) return false;

		// This flag is static, so it is shared by every text box and view.
		return SpenTextBox.mHoverCursorEnable;
	}
	
	@Override
	public boolean setTextCursorEnabled(boolean enable) {
		if (nativeCanvas == 0) return false;

		SpenTextBox.mHoverCursorEnable = enable;
		return true;
	}
}
