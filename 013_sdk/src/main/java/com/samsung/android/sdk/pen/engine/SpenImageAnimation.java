/*
 * Plays a short fade-in of an image over a saved background, driven by delayed Handler messages
 * every TIMER_INTERVAL milliseconds. setBackground stores the background and setCanvasInformation
 * the pan delta, zoom ratio and view origin, and then startAnimation stores the image with its
 * document rect and posts the first message. Each handled message recomputes the screen rect,
 * steps the alpha and calls the listener's onUpdate, while the host's draw pass calls
 * drawAnimation. After the last step, endAnimation calls onFinish and recycles both bitmaps, which
 * this class owns once they are handed to it.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Every message uses what = 0, so removeMessages(0) cancels whichever frame is pending.
 */
class SpenImageAnimation extends Handler {

    public interface Listener {
        void onUpdateCanvasLayer(Canvas canvas);

        void onUpdate();
        
        void onFinish();
    }
    
    private Paint mSrcPaint;
    private Paint mBitmapPaint;
    
    private Bitmap mSrc;
    private Bitmap mDst;
    private Rect mSrcRect;

    private Rect mDstRect;
    
    private Listener mListener;
    
    private static final int TIMER_INTERVAL = 30;

    private Rect mDrawRect;

    private static final int NUMBER_FRAME = 15;
    /**
     * Alpha for each step. startAnimation sets index 0 and handleMessage reads indices 1 to
     * NUMBER_FRAME, so the array needs at least NUMBER_FRAME + 1 entries.
     */
    private static final int[] mArrOpacity = {15, 25, 35, 45, 75, 95, 105, 115, 120, 170, 190, 210, 230, 250, 255, 255} ;
    private int mCount;

    private int mStartX, mStartY;
    private float mDeltaX, mDeltaY, mRatio;

    private boolean mWorking;
    
    public SpenImageAnimation(Listener listener) {
        mListener = listener;
        
        mSrcPaint = new Paint() ;
        // SRC mode copies the background's pixels, alpha included, over the canvas instead of
        // blending them.
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC) );
        mSrcPaint.setAntiAlias(true);
        
        mBitmapPaint = new Paint();
                
        mDrawRect = new Rect();
    }
    
    /**
     * Any previous background is recycled here, so a caller must not keep using a bitmap it passed
     * in earlier.
     */
    public void setBackground(Bitmap src) {
        if ( mSrc != null && !mSrc.isRecycled() ) {
            mSrc.recycle();
        }        
        mSrc = src;
    }
    
    /**
     * The image from the previous run is recycled. mSrcRect spans the whole new image and is also
     * used as the source rect for the background.
     */
    public void startAnimation(Bitmap dst, Rect dstRect) {
        if ( mDst != null && !mDst.isRecycled() ) {
            mDst.recycle();
        }
        mDst = dst;
        mSrcRect = new Rect(0, 0, mDst.getWidth(), mDst.getHeight());
        mDstRect = dstRect;
        
        mCount = 0 ;
        mBitmapPaint.setAlpha(mArrOpacity[mCount]);
        mWorking = true ;
        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
    }
    
    /**
     * Stops the animation and frees both bitmaps like endAnimation, but does not call onFinish.
     */
    public void close() {
        removeMessages(0);
        mWorking = false ;

        if ( mSrc != null && !mSrc.isRecycled() ) {
            mSrc.recycle();
            mSrc = null ;
        }
        if ( mDst != null && !mDst.isRecycled() ) {
            mDst.recycle();
            mDst = null ;
        }
    }
    
    public void setCanvasInformation(int x, int y, float deltaX, float deltaY, float ratio) {
        mStartX = x ;
        mStartY = y ;
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;
    }
    
    /**
     * onFinish runs before the bitmaps are recycled, so the listener can still see them during
     * that call.
     */
    private void endAnimation() {
        removeMessages(0);
        mWorking = false ;
        if ( mListener != null ) {
            mListener.onFinish();
        }

        if ( mSrc != null && !mSrc.isRecycled() ) {
            mSrc.recycle();
            mSrc = null ;
        }

        if ( mDst != null && !mDst.isRecycled() ) {
            mDst.recycle();
            mDst = null ;
        }
    }
    
    public boolean isWorking() {
        return mWorking ;
    }
    
    /**
     * startAnimation must run first, because the log reads mSrcRect and mDstRect. mDrawRect stays
     * the empty rect from the constructor until the first message is handled. The background is
     * drawn before the faded image, so the image lands on top.
     */
    public void drawAnimation(Canvas canvas) {
        Log.d("ImageAnimation", "drawAnimation srcRect="+mSrcRect.toShortString()+" dstRect="+mDstRect.toShortString()) ;
        if ( mListener != null ) {
            mListener.onUpdateCanvasLayer(canvas);
        }
        
        if ( mSrc != null && !mSrc.isRecycled() ) {
            canvas.drawBitmap(mSrc, mSrcRect, mDrawRect, mSrcPaint);
        }

        if ( mDst != null && !mDst.isRecycled() ) {
            canvas.drawBitmap(mDst, mSrcRect, mDrawRect, mBitmapPaint);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // This is a post-increment. While mCount is 0 to 14, the step runs and reads alpha at
        // index 1 to 15. The message that finds mCount at 15 ends the animation, so 15 steps
        // follow the initial alpha.
        if ( mCount++ == NUMBER_FRAME ) {
            endAnimation() ;
            return ;
        }
        
        relativeCoordinate(mDrawRect, mDstRect) ;
        mDrawRect.offset(mStartX, mStartY);
        
        mBitmapPaint.setAlpha(mArrOpacity[mCount]);
        
        if ( mListener != null ) {
            mListener.onUpdate() ;
        }
        sendEmptyMessageDelayed(0, TIMER_INTERVAL);
    }

    /**
     * Maps a document rect to view pixels by subtracting the pan delta and scaling by the ratio.
     * Edges are rounded outward so the rect never shrinks. For example, left 10, right 20, deltaX
     * 2.3 and ratio 1.5 give left floor(11.55) = 11 and right ceil(26.55) = 27.
     */
    private void relativeCoordinate(Rect dst, Rect src) {
        dst.left = (int)Math.floor((src.left - mDeltaX) * mRatio) ;            
        dst.right = (int)Math.ceil((src.right - mDeltaX) * mRatio) ;            
        dst.top = (int)Math.floor((src.top - mDeltaY) * mRatio) ;            
        dst.bottom = (int)Math.ceil((src.bottom - mDeltaY) * mRatio) ;            
    }
}
