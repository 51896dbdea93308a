/*
 * Runs shape recognition on a batch of raw strokes delivered as a Handler message, then animates
 * the raw strokes morphing into their recognized shapes and lines. handleMessage appends the
 * recognized objects to the page, attaches recognized lines to nearby shapes' magnetic connection
 * points, and splits the raw strokes into those consumed by a recognized object and those left
 * over. Each group is loaded into its own SpenStrokeAnimation. A shared ValueAnimator then runs
 * from 0 to 1, and each frame goes through onUpdate to the Listener. setPageDoc and a nonzero
 * setZoomRatio must come before any message, and the state shared between handleMessage and
 * onUpdate is cleared once the animation finishes.
 */
package com.samsung.android.sdk.pen.engine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

/**
 * @hide
 * @exclude
 * 
 * */
class SpenMorphingAnimationHandler extends Handler {
	public interface Listener {
		public void onUpdate(ArrayList<SpenObjectBase> recogObjList, ArrayList<SpenObjectBase> unrecogObjList); 
		public void onFinish();
	};
	
	private final static String TAG = "SpenMorphingAnimation";
	/**
	 * Distance tolerance passed to findTopObjectAtPosition when looking for a shape under each
	 * line endpoint.
	 */
	private final static float RECOGNITION_CONNECTION_TRESHOLD = 70;
	private Context mContext = null;
	private SpenPageDoc mPageDoc = null;
	private Listener mListener = null;
	private SpenShapeRecognitionHandler mShapeRecognizer = null;
	private ArrayList<SpenObjectBase> mRecognizedObject = null;	
	private SpenStrokeAnimation mRecogObjAnimator = null;
	private SpenStrokeAnimation mUnrecogObjAnimator = null;
	/**
	 * The display PPI is divided by this value, so a message that arrives before a nonzero ratio
	 * is set passes a non-finite PPI to the recognizer.
	 */
	private float mZoomRatio = 0;
	private ValueAnimator mAnimator;
	/**
	 * Becomes true on the first frame that is delivered and false when onFinish is called; it
	 * reflects frames being delivered, not the animator's own state.
	 */
	private boolean mIsRunning = false;

	
	SpenMorphingAnimationHandler(Context context, Listener listener) {
		mContext = context;
		mListener = listener;
		mIsRunning = false;
		// When the native recognition library is missing, a toast is shown and mShapeRecognizer
		// stays null, so every later message is ignored.
		if (mShapeRecognizer == null) {
			try {
				mShapeRecognizer = new SpenShapeRecognitionHandler(mContext, 0);
			} catch (UnsatisfiedLinkError e) {
				Toast.makeText(mContext, "Recognition library is not loaded.", Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (mShapeRecognizer == null) {
			return;
		}
		
		if (mPageDoc == null) {
			return;
		}
		
		// msg.obj must be an ArrayList<SpenObjectStroke>; the unchecked cast throws
		// ClassCastException for any other non-null type.
		ArrayList<SpenObjectStroke> temporaryStroke = (ArrayList<SpenObjectStroke>)msg.obj;

		if (temporaryStroke == null) {
			return;
		}
		
		// Animators are created lazily and reused across messages until onUpdate finishes and
		// clears them.
		if (mRecogObjAnimator == null)
			mRecogObjAnimator = new SpenStrokeAnimation(11);
		
		if (mUnrecogObjAnimator == null)
			mUnrecogObjAnimator = new SpenStrokeAnimation(11);
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Average of the two axis densities scaled to page space, e.g. xdpi 400 and ydpi 420 give
		// 410, and at zoom 2.0 the recognizer gets 205.
		float ppi = (metrics.xdpi + metrics.ydpi) / 2;
		mShapeRecognizer.setPPI(ppi / mZoomRatio);

		mRecognizedObject = mShapeRecognizer.processRecognition(temporaryStroke);

		// No result means no animation, and the animators are dropped.
		if (mRecognizedObject == null) {
			mRecogObjAnimator = null;
			mUnrecogObjAnimator = null;
			return;
		}
		int recognizedCount = mRecognizedObject.size();

		if (recognizedCount > 0) {
			SpenShapeStrokeConverter converter = new SpenShapeStrokeConverter();
			ArrayList<SpenObjectStroke> recogFailedList = new ArrayList<SpenObjectStroke>();
			int size = temporaryStroke.size();
			// Flags each raw stroke as 1 (unconsumed) until a recognized object lists it, e.g.
			// with three strokes and a shape using indices 0 and 2, only stroke 1 ends up in the
			// unrecognized animation.
			byte[] recogFailedIndex = new byte[size];

			for (int index = 0; index < size; index++) {
				recogFailedIndex[index] = 1;
			}

			// Appended before the line loop so that the endpoint searches below run against a page
			// that already holds this batch's shapes.
			mPageDoc.appendObjectList(mRecognizedObject);

			for (SpenObjectBase obj : mRecognizedObject) {
				// 7: shape object
				if (obj.getType() == 7) {
					ArrayList<SpenObjectStroke> inputList = new ArrayList<SpenObjectStroke>();
					ArrayList<SpenObjectStroke> resultList = new ArrayList<SpenObjectStroke>();
					int shapeType = 0;

					if (obj.getType() == 7) {
						shapeType = ((SpenObjectShape)obj).getShapeType();
					}

					// Indices into temporaryStroke are read as signed bytes, so an entry must stay
					// within the list's bounds for get to succeed.
					byte[] indexArray = obj.getExtraDataByteArray("rawStrokeIndex");

					if (indexArray != null) {
						for (int index = 0; index < indexArray.length; index++) {
							inputList.add(temporaryStroke.get(indexArray[index]));
							recogFailedIndex[indexArray[index]] = 0;
						}
					}
					// The converter gives the target strokes, and the animator morphs the consumed
					// raw strokes toward them using the shape type.
					resultList = converter.Convert(obj);
					mRecogObjAnimator.add(inputList, resultList, shapeType);
				} else if (obj.getType() == 8) { // 8: line object
					SpenObjectLine line = (SpenObjectLine)obj;

					SpenObjectShape beginShape = null;
					SpenObjectShape endShape = null;
					int beginMcpIndex = -1;
					int endMcpIndex = -1;
					SpenObjectShape shape = null;

					PointF p1 = line.getConnectorPosition(0);
					// The result is cast to SpenObjectShape, so the found object is assumed to be
					// a shape.
					shape = (SpenObjectShape)mPageDoc.findTopObjectAtPosition(70, p1.x, p1.y, RECOGNITION_CONNECTION_TRESHOLD);
					
					if (shape != null) {
						// A negative index means no usable connection point, and that endpoint
						// stays unattached.
						int mcpIndex = shape.getNearestMagneticConnectionPointIndex(p1.x, p1.y);

						if (mcpIndex >= 0) {
							beginShape = shape;
							beginMcpIndex = mcpIndex;
						}
					}

					PointF p2 = line.getConnectorPosition(1);
					shape = (SpenObjectShape)mPageDoc.findTopObjectAtPosition(70, p2.x, p2.y, RECOGNITION_CONNECTION_TRESHOLD);

					if (shape != null) {
						int mcpIndex = shape.getNearestMagneticConnectionPointIndex(p2.x, p2.y);

						if (mcpIndex >= 0) {
							endShape = shape;
							endMcpIndex = mcpIndex;
						}
					}

					// A line of type 1 with neither end near a shape is removed from the page and
					// gets no animation, so its raw strokes stay flagged and animate as
					// unrecognized.
					if (beginShape == null && endShape == null 
							&& line.getLineType() == 1)
					{
						mPageDoc.removeObject(obj);
					} else {
						try {
							// When both ends snap to the same point of one shape, only the closer
							// end connects. For example, with the point at (0,0), p1 at (3,4) has
							// a squared distance of 25 and p2 at (6,8) has 100, so end 0 connects.
							if (beginShape != null && beginShape.equals(endShape) && (beginMcpIndex == endMcpIndex)) {
								PointF p = shape.getMagneticConnectionPoint(beginMcpIndex);

								if (Math.pow((p1.x - p.x), 2) + Math.pow((p1.y - p.y), 2) < Math.pow((p2.x - p.x), 2) + Math.pow((p2.y - p.y), 2)) {
									line.connect(0, beginShape, beginMcpIndex);
								} else {
									line.connect(1, endShape, endMcpIndex);
								}
							} else {
								if (beginShape != null) {
									line.connect(0, beginShape, beginMcpIndex);
								}

								if (endShape != null) {
									line.connect(1, endShape, endMcpIndex);
								}
							}
						} catch (IllegalArgumentException e) {
							Log.d(TAG, "begin shape: " + beginShape + ", end shape: " + endShape);
							e.printStackTrace();
						} catch (IndexOutOfBoundsException e) {
							Log.d(TAG, "begin id: " + beginMcpIndex + ", end id: " + endMcpIndex);
							e.printStackTrace();
						} catch (IllegalStateException e) {
							Log.d(TAG, "object isn't appended to pagedoc");
							e.printStackTrace();
						}

						ArrayList<SpenObjectStroke> inputList = new ArrayList<SpenObjectStroke>();
						ArrayList<SpenObjectStroke> resultList = new ArrayList<SpenObjectStroke>();
						
						byte[] indexArray = obj.getExtraDataByteArray("rawStrokeIndex");
						
						if (indexArray != null) {
							for (int index = 0; index < indexArray.length; index++) {
								inputList.add(temporaryStroke.get(indexArray[index]));
								recogFailedIndex[indexArray[index]] = 0;
							}
						}
						resultList = converter.Convert(obj);
						mRecogObjAnimator.add(inputList, resultList, SpenStrokeAnimation.getArrowType(obj));
					}
				}
			}

			// Gathers every stroke no recognized object claimed.
			for (int index = 0; index < size; index++) {
				if (recogFailedIndex[index] == 1) {
					recogFailedList.add(temporaryStroke.get(index));
				}
			}

			if (recogFailedList.size() > 0) {
				mUnrecogObjAnimator.add(recogFailedList, null, 0);
			}

		} else {			
			ArrayList<SpenObjectStroke> inputList = new ArrayList<SpenObjectStroke>();
			for (int index = 0; index < temporaryStroke.size(); index++) {
				inputList.add(temporaryStroke.get(index));
			}
			mUnrecogObjAnimator.add(inputList, null, 0);
		}

		// Created once as a 0 to 1 float animation lasting 600 ms; a running animation is ended
		// before the restart.
		if (mAnimator == null) {
			mAnimator = new ValueAnimator();
			mAnimator.setFloatValues(new float[] {0.0f, 1.0f});
			mAnimator.setDuration(600);
			mAnimator.addUpdateListener(onUpdate);
		}

		if (mAnimator.isRunning()) {
			mAnimator.end();
		}

		mAnimator.start();
	}
	
	public void setPageDoc(SpenPageDoc pageDoc) {
		mPageDoc = pageDoc;
	}

	public void setZoomRatio(float ratio)
	{
		mZoomRatio = ratio;
	}
	
	public float getZoomRatio()
	{
		return mZoomRatio;
	}
	
	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * Clears mAnimator only when it was running, so a stopped animator is kept for reuse.
	 */
	public void close() {
		if (mAnimator != null && mAnimator.isRunning()) {
			mAnimator.cancel();
			mAnimator = null;
		}
	}
	
	/**
	 * Frame callback that finishes at value 1.0 when objects were recognized, or at 0.5 when none
	 * were. Finishing nulls mRecognizedObject, so any later frames return at the first check.
	 */
	public ValueAnimator.AnimatorUpdateListener onUpdate = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator updateAnim) {
			if (mRecognizedObject == null) {
				return;
			}

			if ((float)updateAnim.getAnimatedValue() < 0) {
				return;
			}
			
			if ((mRecognizedObject.size() > 0 && ((float)updateAnim.getAnimatedValue() == 1.0f)) || 
					 (mRecognizedObject.size() == 0 && ((float)updateAnim.getAnimatedValue() >= 0.5f)))
			{
				mListener.onFinish();
				mIsRunning = false;
				mRecognizedObject = null;
				mRecogObjAnimator = null;
				mUnrecogObjAnimator = null;
			}
			else {
				if (mRecognizedObject != null && (float)updateAnim.getAnimatedValue() >= 0){
					mIsRunning = true;
					// Both animators take the same fraction, so recognized and unrecognized
					// strokes advance together.
					mListener.onUpdate(mRecogObjAnimator.getAnimationStroke((float)updateAnim.getAnimatedValue()),
								mUnrecogObjAnimator.getAnimationStroke((float)updateAnim.getAnimatedValue())); 
				}
			}
		}
	};
}
