/*
 * A view that draws an adjustable rectangle with filled handles at its four corners and its
 * centre, and lets the user drag a corner or the centre by touch. On touch-down, onTouchEvent
 * calls isMovablePoint to record which handle was hit in the boolean flags. Each move then
 * rewrites the corner coordinates from that choice and invalidates, so onDraw repaints. The
 * rectangle is drawn only while mDrawRect is set. getSignatureRect orders the corners so that left
 * <= right and top <= bottom.
 */
package za.co.brivitor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SignatureDrawRect extends View 
{
	private static final String TAG = "SignatureDrawRect";
	/**
	 * The stored corners are not always ordered, because a corner drag can carry mStartX past
	 * mEndX. For that reason drawing and getSignatureRect use min/max, and isMovablePoint swaps
	 * the corners back.
	 */
	private float mStartX = 0; 
	private float mStartY = 0; 
	private float mEndX = 0; 
	private float mEndY = 0; 
	private boolean mDrawRect = false;

	private Paint mRectPaint;
	/**
	 * Handle radius in pixels. Each constructor replaces it with 6 dp scaled by the display
	 * density, for example 12 px at density 2.
	 */
	private float circlePx = 6;
	
	private Context mContext; 
	private String colour = "#000000";
	
	public SignatureDrawRect(Context context) 
	{
		super(context);
		mContext = context;
		circlePx = 6 * context.getResources().getDisplayMetrics().density;
		
		init();
	}	

	public SignatureDrawRect(Context context, AttributeSet attrs) 
	{
		super(context, attrs); 
		
		mContext = context;
		circlePx = 6 * context.getResources().getDisplayMetrics().density;
		
		init();
	}	

	public SignatureDrawRect(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		mContext = context;
		circlePx = 6 * context.getResources().getDisplayMetrics().density;
		
		init();
	}

	public void setColour(String theColour)
	{
		colour = theColour;
		// Color.parseColor throws IllegalArgumentException on an unparseable string. No invalidate
		// is called here, so the new colour shows only on the next redraw.
		mRectPaint.setColor(Color.parseColor(colour));
	}

	private void init() 
	{
		mRectPaint = new Paint(); 
		mRectPaint.setColor(Color.parseColor(colour)); 
		mRectPaint.setStyle(Paint.Style.STROKE);
		mRectPaint.setStrokeWidth(3);
		
		mRectPaint.setAntiAlias(true);
	    mRectPaint.setDither(true);

		//set the default rect (px)
		mStartX = 100;
		// The default rectangle is 150 x 100 px, from (100,100) to (250,200). mDrawRect stays
		// false, so nothing is drawn yet.
		mStartY = 100;
		mEndX = 250;
		mEndY = 200;
		
		
		Log.d(TAG, "init");
	}

	/**
	 * isMovablePoint sets these on touch-down and each move reads them. Only the first true flag
	 * acts, checked in the order topLeft, topRight, bottomLeft, bottomRight, middle.
	 */
	private Boolean isMovePoint = false;
	private Boolean topLeft = false;
	private Boolean topRight = false;
	private Boolean bottomLeft = false;
	private Boolean bottomRight = false;
	private Boolean middle = false;
	
	/**
	 * The hit test uses a fixed 20 px half-square around each corner, which is not scaled by
	 * density as the drawn handles are. On a rectangle smaller than about 40 px, several corner
	 * flags can be true at once.
	 */
	private Boolean isMovablePoint( int pointX, int pointY )
	{
		int circle = 20;

		// Normalising first makes start the top-left corner, so each flag's name matches the
		// corner it tests.
		if (mStartX > mEndX)
		{
			float tempX = mStartX;
			mStartX = mEndX;
			mEndX = tempX;
		}
		
		if (mStartY > mEndY)
		{
			float tempY = mStartY;
			mStartY = mEndY;
			mEndY = tempY;			
		}
		
		if ( (pointX >= mStartX - circle) && (pointX <= mStartX + circle) &&
				(pointY >= mStartY - circle) && (pointY <= mStartY + circle))
		{
			Log.d(TAG, "isMovablePoint - topleft "+ mStartX+","+mStartY+","+mEndX+","+mEndY);
			topLeft = true; 
		}
		else
		{
			topLeft = false; 
		}

		if ( (pointX >= mEndX - circle) && (pointX <= mEndX + circle) &&
				(pointY >= mStartY - circle) && (pointY <= mStartY + circle))
		{
			Log.d(TAG, "isMovablePoint - topRight "+ mStartX+","+mStartY+","+mEndX+","+mEndY);
			topRight = true; 
		}
		else
		{
			topRight = false; 
		}

		if ( (pointX >= mStartX - circle) && (pointX <= mStartX + circle) &&
				(pointY >= mEndY - circle) && (pointY <= mEndY + circle))
		{
			Log.d(TAG, "isMovablePoint - bottomLeft "+ mStartX+","+mStartY+","+mEndX+","+mEndY);
			bottomLeft = true; 
		}
		else
		{
			bottomLeft = false; 
		}

		if ( (pointX >= mEndX - circle) && (pointX <= mEndX + circle) &&
				(pointY >= mEndY - circle) && (pointY <= mEndY + circle))
		{
			Log.d(TAG, "isMovablePoint - bottomRight "+ mStartX+","+mStartY+","+mEndX+","+mEndY);
			bottomRight = true; 
		}
		else
		{
			bottomRight = false; 
		}

		// The centre region is the rectangle shrunk by 20 px on every side. With the default
		// rectangle, x must be 120..230 and y 120..180.
		if ( (pointX >= mStartX + circle) && (pointX <= mEndX - circle) &&
				(pointY >= mStartY + circle) && (pointY <= mEndY - circle))
		{
			Log.d(TAG, "isMovablePoint - middel "+ mStartX+","+mStartY+","+mEndX+","+mEndY);
			middle = true; 
		}
		else
		{
			middle = false; 
		}
		
		if ( topLeft || topRight || bottomLeft || bottomRight || middle )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
      switch (event.getAction()) 
      {
        case MotionEvent.ACTION_DOWN:
            Log.d(TAG, "onDraw -  x:" + (int) event.getX() + ", y:" + (int) event.getY()+ ","+ mStartX+","+mStartY+","+mEndX+","+mEndY);
        	isMovePoint = isMovablePoint((int) event.getX(), (int) event.getY());
        	
            break;
        case MotionEvent.ACTION_MOVE:
        	int posx = (int) event.getX();
        	int posy = (int) event.getY();
        	
            if ( isMovePoint )
            {
				// A corner drag moves that corner's two coordinates straight to the finger.
				// Dragging past the opposite corner inverts the rectangle until the next
				// touch-down normalises it.
				if ( topLeft )
            	{
					mStartX = posx;
	            	mStartY = posy;
            	}
				else if ( topRight )
            	{
           			mEndX = posx;
	            	mStartY = posy;
            	}
				else if ( bottomLeft )
            	{
					mEndY = posy;
	            	mStartX = posx;
            	}
				else if ( bottomRight )
            	{
           			mEndX = posx;
	            	mEndY = posy;
            	}
				else if ( middle )
            	{
             	    // The half-size comes from int-truncated extents. For example, x from 100 to
             	    // 250 gives xdistance 75, so whichever quadrant branch runs below, the
             	    // rectangle is recentred on the finger at its current size.
             	    int xdistance = (int)Math.max(mEndX, mStartX) - (int)Math.min(mEndX, mStartX); 
				    int ydistance = (int)Math.max(mEndY, mStartY) - (int)Math.min(mEndY, mStartY); 
					
				    xdistance = xdistance / 2;
					ydistance = ydistance / 2;
					
		            if ( (posx <= (mEndX+mStartX)/2.0f) && ( posy <= (mEndY+mStartY)/2.0f ) )
		            {
	           			mStartX = posx - xdistance;
	           			mStartY = posy - ydistance;			
	           			mEndX = posx + xdistance;
	           			mEndY = posy + ydistance;
		            }
		            else if ( (posx > (mEndX+mStartX)/2.0f) && ( posy <= (mEndY+mStartY)/2.0f ) )
		            {
	           			mStartX = posx - xdistance;
	           			mStartY = posy - ydistance;			
	           			mEndX = posx + xdistance;
	           			mEndY = posy + ydistance;			
		            }
		            else if ( (posx > (mEndX+mStartX)/2.0f) && ( posy > (mEndY+mStartY)/2.0f ) )
		            {
	           			mStartX = posx - xdistance;
	           			mStartY = posy - ydistance;			
	           			mEndX = posx + xdistance;
	           			mEndY = posy + ydistance;			
		            }
		            else if ( (posx <= (mEndX+mStartX)/2.0f) && ( posy > (mEndY+mStartY)/2.0f ) )
		            {
	           			mStartX = posx - xdistance;
	           			mStartY = posy - ydistance;			
	           			mEndX = posx + xdistance;
	           			mEndY = posy + ydistance;			
		            }
            	}
            	
            	// Redraws only when a handle was hit. A move with no handle changes nothing, but
            	// it still sets mDrawRect below.
            	invalidate();
            }
            
            //set flag so that our draw method will draw the rect
            mDrawRect = true;
            
            break;
        case MotionEvent.ACTION_UP:
        	// middle is left as it is. It is recomputed on the next touch-down and ignored while
        	// isMovePoint is false.
        	isMovePoint = false;
        	topLeft = false;
        	topRight = false;
        	bottomLeft = false;
        	bottomRight = false; 
        	
            break;
      }

      // Returning false on ACTION_DOWN while no rectangle is shown makes Android send none of that
      // gesture's later events here. Touches therefore pass through until setDrawRect or
      // setDrawRectPoint turns the rectangle on.
      if ( ! mDrawRect )
      {
      	Log.d(TAG, "onTouchEvent -- false");
        return false;
      }
      else
      {
      	Log.d(TAG, "onTouchEvent -- true");
      	return true;
      }
    }//end of onTouchEvent	
		
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Handles are drawn at the raw, possibly inverted corners plus the midpoint. The paint
		// style is switched to fill for the handles and then restored to stroke, so the next
		// outline stays hollow.
		super.onDraw(canvas);
		
		Log.d(TAG, "onDraw");
		
		if ( mDrawRect )
		{
			Log.d(TAG, "onDraw - "+mStartX + ","+mStartY+","+mEndX+","+mEndY);
			// Draw a rectangle
			canvas.drawRect(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY), Math.max(mEndX, mStartX), Math.max(mEndY, mStartY), mRectPaint);
			
			//draw the filled corner and centre handles
			mRectPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawCircle(mStartX, mStartY, circlePx, mRectPaint);
			canvas.drawCircle(mEndX, mStartY, circlePx, mRectPaint);
			canvas.drawCircle(mStartX, mEndY, circlePx, mRectPaint);
			canvas.drawCircle(mEndX, mEndY, circlePx, mRectPaint);
			canvas.drawCircle((mEndX+mStartX)/2.0f, (mEndY+mStartY)/2.0f, circlePx, mRectPaint);
			mRectPaint.setStyle(Paint.Style.STROKE);
		}
	}
	
	public void setDrawRect( Boolean draw )
	{
		// Passing true also resets the rectangle to the 150 x 100 default. Passing false hides it
		// and keeps its coordinates.
		mDrawRect = draw;
		
		//set the default rect (px)
		if ( draw )
		{
			mStartX = 100;
			mStartY = 100;
			mEndX = 250;
			mEndY = 200;
		}
		
		invalidate();
	}

	//centre a 150x100 rect on the given point
	public void setDrawRectPoint( Boolean draw, float point[] )
	{
		
		mDrawRect = draw;
		
		// point must hold at least two values. For example, (300,400) gives corners (225,350) and
		// (375,450).
		mStartX = point[0] - 75;
		mStartY = point[1] - 50;
		mEndX = point[0] + 75;
		mEndY = point[1] + 50;
		
		invalidate();
	}

	public Rect getSignatureRect()
	{
		//get the position of the rect in the screen coordinates - convert from float to int
		Rect rect = new Rect((int)Math.min(mStartX, mEndX),(int)Math.min(mStartY, mEndY),(int)Math.max(mEndX, mStartX), (int)Math.max(mEndY, mStartY));
		
		return rect;
	}

}//end of class
