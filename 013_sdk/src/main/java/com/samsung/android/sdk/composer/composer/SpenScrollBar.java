/*
 * Draws overscroll glows along the four edges of a frame rectangle, using one EdgeEffect per edge,
 * as a View laid over scrolling content. setScreenInfo sets the frame's position and size.
 * setDeltaValue records the current and maximum scroll offsets. onTouch, onHover and
 * onEdgeEffectStart then pull or release the glows from that shared state. onDraw rotates the
 * canvas so each glow lies on its own edge, and drawPost schedules more frames while any glow is
 * still animating. setScreenInfo must run first, or the pulls divide by a zero frame size and the
 * glows are sized to zero.
 */
package com.samsung.android.sdk.composer.composer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

public class SpenScrollBar extends View {
	private static final String TAG = "SpenScrollBar";

	public SpenScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SpenScrollBar(Context context) {
		super(context);
		init(context);
	}

	public SpenScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle );
		init(context);
	}

	private enum Direction {
		NONE, LEFT, RIGHT, TOP, BOTTOM
	}

	private static final int SCROLL_BAR_THICK = 10;
	private static final int SCROLL_BAR_MARGIN = 10; //Scorll Margin and Detected Radius
	private static final int SCROLL_OFFSET = 20;
	/**
	 * An axis takes part only when its maximum offset exceeds this, so a maximum of 0 (content
	 * that fits) never pulls that axis's glows.
	 */
	private static final float MIN_DELTA = 0.001f;
	
	private ScrollEdgeEffect mEdgeTop;
	private ScrollEdgeEffect mEdgeBottom;
	private ScrollEdgeEffect mEdgeLeft;
	private ScrollEdgeEffect mEdgeRight;

	private int mScreenWidth, mScreenHeight;
	private int mRtoCvsItstFrmWidth;
	private int mRtoCvsItstFrmHeight;
	private int mFrameStartX;
	private int mFrameStartY;

	private float mDeltaX, mDeltaY;
	private float mMaxDeltaX, mMaxDeltaY;
	
	/**
	 * The edge currently being pulled on each axis. When a move event finds NONE, it re-anchors
	 * the pull start coordinate.
	 */
	public Direction directionLR, directionTB;
	
	private SpenScrollBarEdgeEffectListener mListener = null;
	
	public void setEdgeEffectListener(SpenScrollBarEdgeEffectListener l){
		mListener = l;
	}

	/**
	 * Pairs an EdgeEffect with the pointer coordinate where the current pull began, so that pull
	 * distance is measured from that anchor.
	 */
	private static class ScrollEdgeEffect {
		public EdgeEffect effect;
		public float start;

		ScrollEdgeEffect(Context context) {
			effect = new EdgeEffect(context);
			start = 0;
			Class cl = null;
			try {
				cl = Class.forName("android.widget.EdgeEffect");
				// Reads EdgeEffect's private mPaint through reflection and sets SRC_OVER so the
				// glow is blended over the content. If the field is absent or inaccessible, the
				// exception is printed and the effect keeps its constructed paint.
				Field nameField = cl.getDeclaredField("mPaint");
				nameField.setAccessible(true);

				Object value = nameField.get(effect);
				((Paint) value).setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_OVER));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	}

	private void init(Context context) {
		mEdgeTop = new ScrollEdgeEffect(context);
		mEdgeBottom = new ScrollEdgeEffect(context);
		mEdgeLeft = new ScrollEdgeEffect(context);
		mEdgeRight = new ScrollEdgeEffect(context);
		directionLR = Direction.NONE;
		directionTB = Direction.NONE;
		mDeltaY = 0;
		mListener = null;

	}

	public void close() {
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mEdgeTop == null || mEdgeBottom == null || mEdgeLeft == null
				|| mEdgeRight == null) {
			return;
		}

		boolean isUpdate = false;

		// EdgeEffect draws along the top of its own coordinate space. Translating to the frame's
		// bottom-left and rotating 270 degrees lays it along the left edge instead, which is why
		// setScreenInfo swaps width and height for left and right.
		if (!mEdgeLeft.effect.isFinished()) {
			int restoreCount = canvas.save();
			canvas.translate(mFrameStartX, mFrameStartY + mRtoCvsItstFrmHeight);
			canvas.rotate(270);
			// draw returns true while the glow is still animating, so another frame is requested.
			// Once every effect returns false, redrawing stops.
			if (mEdgeLeft.effect.draw(canvas)) {
				drawPost();
			}
			canvas.restoreToCount(restoreCount);
		}

		if (!mEdgeRight.effect.isFinished()) {
			int restoreCount = canvas.save();
			// The top-right origin plus a 90 degree rotation places the glow on the right edge.
			canvas.translate(mFrameStartX + mRtoCvsItstFrmWidth, mFrameStartY);
			canvas.rotate(90);
			if (mEdgeRight.effect.draw(canvas)) {
		       	drawPost();
			}
			canvas.restoreToCount(restoreCount);
		}

		if (!mEdgeTop.effect.isFinished()) {
			int restoreCount = canvas.save();
			canvas.translate(mFrameStartX, mFrameStartY);
			canvas.rotate(0);
			if (mEdgeTop.effect.draw(canvas)) {
				drawPost();
			}
			canvas.restoreToCount(restoreCount);
		}

		if (!mEdgeBottom.effect.isFinished()) {
			int restoreCount = canvas.save();
			// The bottom-right origin plus a 180 degree rotation flips the glow onto the bottom
			// edge.
			canvas.translate(mFrameStartX + mRtoCvsItstFrmWidth, mFrameStartY
					+ mRtoCvsItstFrmHeight);
			canvas.rotate(180);
			if (mEdgeBottom.effect.draw(canvas)) {
				drawPost();
			}
			canvas.restoreToCount(restoreCount);
		}
	}

	public void setScreenSize(int w, int h) {
		mScreenWidth = w;
		mScreenHeight = h;
	}
	
	/**
	 * The offsets are stored even when not hovering, so later onTouch calls see current values.
	 * Glows are driven from here only during hover.
	 */
	public void setDeltaValue(float x, float y, float mx, float my, int rtoVisibleFrameWidth, int rtoVisibleFrameHeight) {
		Log.d(TAG, "setDeltaValue deltaX=" + x + ", deltaY=" + y+" maxDeltaX="+mx+", maxDeltaY="+my);
		mDeltaX = x;
		mDeltaY = y;
		mMaxDeltaX = mx;
		mMaxDeltaY = my;
		
		if(!mIsHovering) return;
		
		// Vertical scroll
		if( mMaxDeltaY > MIN_DELTA){
			
			// Equality is exact, e.g. with max 512.7 an offset of 512 gives BOTTOM, 0 gives TOP,
			// and 300 gives NONE, which releases both glows.
			if (mDeltaY == 0) {
				directionTB = Direction.TOP;
			} else if (mDeltaY == Math.floor(mMaxDeltaY)) {
				directionTB = Direction.BOTTOM;				
			} else {
				directionTB = Direction.NONE;
			}
			
			switch (directionTB) {
			case TOP:
		        mEdgeTop.effect.onPull(mRtoCvsItstFrmHeight);		        
				break;

			case BOTTOM:
				// The listener fires only when the bottom glow was idle, so repeated pulls during
				// one overscroll notify once.
				if(mEdgeBottom.effect.isFinished()&&mListener!=null)
					mListener.onBottomEdgeEffectStarted();				
				 mEdgeBottom.effect.onPull(mRtoCvsItstFrmHeight);								
				break;

			case NONE:
				if (!mEdgeTop.effect.isFinished()) {
					mEdgeTop.effect.onRelease();
				}
				if (!mEdgeBottom.effect.isFinished()) {
					mEdgeBottom.effect.onRelease();
				}
				break;
			}	
			
			if(!mEdgeTop.effect.isFinished() || !mEdgeBottom.effect.isFinished())
				drawPost();
		}
	}
	
	public void setScreenInfo(int rtoCvsItstFrmWidth, int rtoCvsItstFrmHeight, int frameStartX, int frameStartY) {
		Log.d(TAG, "setScreenInfo width=" + rtoCvsItstFrmWidth + ", height="
				+ rtoCvsItstFrmHeight + ", startX=" + frameStartX
				+ ", startY=" + frameStartY);
		mRtoCvsItstFrmWidth = rtoCvsItstFrmWidth;
		mRtoCvsItstFrmHeight = rtoCvsItstFrmHeight;
		mFrameStartX = frameStartX;
		mFrameStartY = frameStartY;
		
		// Left and right get (height, width) because they are drawn rotated a quarter turn.
		mEdgeLeft.effect.setSize(mRtoCvsItstFrmHeight, mRtoCvsItstFrmWidth);
		mEdgeRight.effect.setSize(mRtoCvsItstFrmHeight, mRtoCvsItstFrmWidth);
		mEdgeTop.effect.setSize(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
		mEdgeBottom.effect.setSize(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
	}
	
	/**
	 * Releasing an active glow before pulling restarts it. The bottom case notifies the listener
	 * unconditionally, unlike the other paths.
	 */
	public void onEdgeEffectStart(int dir) {
		Log.d(TAG, "onEdgeEffectStart dir=" + dir);

		// dir: 0 = top edge, 1 = bottom edge
		if (dir == 0) {
			if (!mEdgeTop.effect.isFinished()) {
				mEdgeTop.effect.onRelease();
			}
			mEdgeTop.effect.onPull(mRtoCvsItstFrmHeight);
		} else if (dir == 1) {
			if(mListener!=null)
				mListener.onBottomEdgeEffectStarted();
			if (!mEdgeBottom.effect.isFinished())
				mEdgeBottom.effect.onRelease();
			mEdgeBottom.effect.onPull(mRtoCvsItstFrmHeight);
		}
		
		if(!mEdgeTop.effect.isFinished() || !mEdgeBottom.effect.isFinished())
			drawPost();
	}

	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onTouch(MotionEvent event) {
		// Masking strips the pointer index so multi-touch variants still match the cases below.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		int toolType = event.getToolType(0);
		float eventX = event.getX();
		float eventY = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			// Resetting both directions makes the next move re-anchor its start point. Every glow
			// still active is released so it fades out.
			directionLR = Direction.NONE;
			directionTB = Direction.NONE;

			if(!mEdgeTop.effect.isFinished()) {
				mEdgeTop.effect.onRelease();
				drawPost();
			}
			
			if(!mEdgeBottom.effect.isFinished()) {
				mEdgeBottom.effect.onRelease();				
				drawPost();
			}
			
			if(!mEdgeLeft.effect.isFinished()) {
				mEdgeLeft.effect.onRelease();				
				drawPost();
			}
			
			if(!mEdgeRight.effect.isFinished()) {
				mEdgeRight.effect.onRelease();				
				drawPost();
			}
		}
			break;
		case MotionEvent.ACTION_MOVE:
		{
			// Horizontal scroll
			if(mMaxDeltaX > MIN_DELTA) {
				// Each pull is (eventX - start) / frame width. For example, start 100, current 160
				// and width 600 give a left pull of 0.1.
				if (directionLR == Direction.NONE) {
					mEdgeLeft.start = eventX;
					mEdgeRight.start = eventX;					
				}

				// Unlike setDeltaValue, these tests use <= and >=, so an offset past either bound
				// still counts as at the edge.
				if (mDeltaX <= 0) {
					directionLR = Direction.LEFT;
				} else if (mDeltaX >= Math.floor(mMaxDeltaX)) {
					directionLR = Direction.RIGHT;
				} else {
					directionLR = Direction.NONE;
				}

				switch (directionLR) {
				case LEFT:
					mEdgeLeft.effect.onPull((eventX-mEdgeLeft.start)/mRtoCvsItstFrmWidth);
					break;
					
				case RIGHT:
					// The operands are reversed so that a leftward drag away from the right edge
					// yields a positive pull.
					mEdgeRight.effect.onPull((mEdgeRight.start-eventX)/mRtoCvsItstFrmWidth);					
					break;
					
				case NONE:
					break;
				}
			}

			if (mMaxDeltaY > MIN_DELTA) {
				if (directionTB == Direction.NONE) {
					mEdgeTop.start = eventY;					
					mEdgeBottom.start = eventY;					
				}
				
				if (mDeltaY <= 0) {
					directionTB = Direction.TOP;
				} else if (mDeltaY >= Math.floor(mMaxDeltaY)) {
					directionTB = Direction.BOTTOM;
				} else {
					directionTB = Direction.NONE;
				}

				switch (directionTB) {
				case TOP:
					mEdgeTop.effect.onPull((eventY-mEdgeTop.start)/mRtoCvsItstFrmHeight);
					
					break;
				case BOTTOM:
					
					if(mEdgeBottom.effect.isFinished()&&mListener!=null)
						mListener.onBottomEdgeEffectStarted();
					// An upward drag (eventY below start) gives a positive pull on the bottom
					// glow.
					mEdgeBottom.effect.onPull((mEdgeBottom.start-eventY)/mRtoCvsItstFrmHeight);
					
					break;
				default:
					break;
				}
			}
		}
			break;
		default:
			break;
		}
		
		// This check covers only the vertical glows. It keeps frames coming while either is
		// active.
		if(!mEdgeTop.effect.isFinished() || !mEdgeBottom.effect.isFinished())
			drawPost();

	}
	
	/**
	 * API 16 and later synchronise the redraw with the next animation frame. Older versions post a
	 * plain invalidate.
	 */
	private void drawPost() {
		if (Build.VERSION.SDK_INT >= 16) {
			postInvalidateOnAnimation();
		} else {
			postInvalidate();
		}
	}

	private boolean mIsHovering = false;
	/**
	 * Both enter and exit clear the flag, so only later hover events such as moves enable
	 * hover-driven glows in setDeltaValue.
	 */
	public void onHover(MotionEvent event) {
		int action = event.getActionMasked();
				
		if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_HOVER_ENTER) {
			mIsHovering = false;
		} else{
			mIsHovering = true;		
		}					
	}

}
