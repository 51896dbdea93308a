package za.co.brivitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.peldevo.rmsdk.pdfviewer.jni.RMLog;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Vector;

public class SignatureView extends View {
	
	//Displays on the appropriate logger
	private static final String TAG = "DL Reader [SignatureView]";
	//Indicates to let the class know if signature is finger or Stylus generated
	public Boolean FingerSigning;
	
	private Path mPath;
	
	// canvas and paint objects
	private Canvas mCanvas;
	
	// Height and width of the view that the sigview is on
	public int width;
	public int height;

	// Bitmap that is drawn onscreen
	private Bitmap mBitmap;
	
	//Used for drawing onscreen
	private Paint mPaint;
	private Paint mBitmapPaint;
	
	//Layout height and width
	private int deviceWidth;
	private int deviceHeight;
	
	//Current point in the signature
	private ImpressionPoint currentPen;
	
	//coordinates for next line, updated after each sig point is made
	private float mX;
	private float mY;
	
	// Bounds and pressure range of the signature
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;
	private float maxPressure;
	private float minPressure;
	
	private int strokeThickness=4;
	
	//Used to calculate the update on the touch coordinates before it is drawn
	private static final float TOUCH_TOLERANCE = 4;
	
	//List of all points in the drawn signature
	public ArrayList<ImpressionPoint> mPoints = new ArrayList<ImpressionPoint>();
	
	//Vector of signature lines to be created
	private Vector<SignatureLine> sigLines = new Vector<SignatureLine>();
	
	Context context;
	
	public SignatureView(Context c, AttributeSet attrs) { 
		super(c, attrs);
		Log.d(TAG,"SignatureView - Enter B");
		init();
	}

	public SignatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG,"SignatureView - Enter C");
		init();
	}
	
	public SignatureView(Context c) {
		super(c);
		Log.d(TAG,"SignatureView - Enter A");
		context=c;
		init();
	}
	
	public SignatureView(Context c, int width, int height) {
		super(c);
		context=c;
		Log.d(TAG,"SignatureView - Layout widthxheight: " + width + "x" + height);
		deviceWidth = width;
		deviceHeight = height;
		init();
	}
	
	public Image GetImage(){
		
		//Add a border around the signature
		int i = 2;
		
		Bitmap tmpBitmap;
		//Adjust for border, keeping the crop inside the bitmap
		int left = Math.max(0, (int)minX - i);
		int top = Math.max(0, (int)minY - i);
		int right = Math.min(mBitmap.getWidth(), (int)maxX + i);
		int bottom = Math.min(mBitmap.getHeight(), (int)maxY + i);
		if(right <= left || bottom <= top)
			return null;
		tmpBitmap = Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
		
		
			
		ByteArrayOutputStream stream= new ByteArrayOutputStream();
		tmpBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream); 
		try {
			return Image.getInstance(stream.toByteArray());
		
		} catch (BadElementException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void init() {
		RMLog.d(TAG,"init -Enter");

		mPath = new Path();
	
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeThickness);

		// Before layout getWidth() and getHeight() return 0. onSizeChanged later resets minX and
		// minY to the view size, so the first pressed point becomes the minimum.
		minX = getWidth();
		minY = getHeight();
		
		// Starts above any usual pressure reading, so the first recorded pressure replaces it.
		minPressure = 10;
		maxX = 0;
		maxY = 0;
		maxPressure = 0;
		currentPen = null;
		FingerSigning =true;
		
		Log.d(TAG,"init - widthxheight: " + getWidth() + "x" + getHeight());

		RMLog.d(TAG,"init -Enter");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		width = w;
		height = h;
		
		minX = w;
		minY = h;
		
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		
		canvas.drawPath(mPath, mPaint);
		
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		
		// The measure specs are ignored and the sizes given to the four-argument constructor are
		// used. With the other constructors these stay 0 and the view measures 0x0.
		widthMeasureSpec = this.deviceWidth;
		heightMeasureSpec = this.deviceHeight;
			
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec); 
	}
	

	private void touch_start(float x, float y, float pressure) {
		
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}
	
	private void touch_move(float x, float y, float pressure) {
		
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// Moves under 4 pixels on both axes are dropped. mX and mY keep the last accepted point,
		// so small moves add up until one passes the tolerance.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The last accepted point is the control point and the midpoint is the end, which
			// smooths the stroke. For example, (10,10) followed by (20,14) ends the curve at
			// (15,12).
			mPath.quadTo(mX, mY, (x + mX)/2, (y + mY)/2);
			mX = x;
			mY = y;
		}
	}
	
	private void touch_up() {
		
		// This closes the stroke at the last accepted point. It is then painted into the bitmap
		// and the path is reset, so onDraw does not draw it a second time.
		mPath.lineTo(mX, mY);
		
		mCanvas.drawPath(mPath, mPaint);
		
		mPath.reset();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		Log.d(TAG,"onTouchEvent - SignatureView");
		
		//Xy coordinates of the touch
		float x= event.getX();
		float y= event.getY();
		
		float pressure = event.getPressure();
		
		//Check if user is finger signing or stylus signing
		if(event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)
			FingerSigning = false;
		  
		  //Fingers may report no pressure, so give them full pressure
		  if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER)
		  {
		    // A finger reporting 0 would otherwise be dropped by createPoint.
		    if (pressure == 0.0f)
		      pressure = 1.0f;
		  }
		
		 //only save touch events from the stylus or finger
		if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER || event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)
		{

			//Create the first pen point at the start of this draw event
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The pen is created only on the first down. After that the same object is
					// updated in place.
					if(currentPen == null)
						currentPen = new ImpressionPoint(x, y, pressure, (int)(System.currentTimeMillis()/1000));
						
					touch_start(x, y, pressure);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					Log.d(TAG,"onTouchEvent - Pressure: " + pressure);
					touch_move(x, y, pressure);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					touch_up();
					// Pressure is zeroed on lift so the saved point does not change the bounds. It
					// also stops the next stroke from being joined to this one.
					pressure = 0;
					invalidate();
					break;
			}
			createPoint(x, y, pressure);
		}
	
		//Create the pen used to draw the line of this drawing event
		ImpressionPoint pen = new ImpressionPoint(x, y, pressure, (int)(System.currentTimeMillis()/1000));
		
		//Create a signature line to hold the two pen points
		//Only points that both have pressure are joined
		if(currentPen != null && currentPen.pressure >0 && pen.pressure > 0)
			sigLines.add(new SignatureLine(currentPen.x, currentPen.y, pen.x, pen.y, pen.pressure));
		//Set the current pen to the next pen
		if(currentPen != null)
		{
			currentPen.x = pen.x; 
			currentPen.y = pen.y;
			currentPen.pressure = pen.pressure;
			currentPen.time = pen.time;
		}
		return true;
	}		
	
	public boolean onHoverEvent(MotionEvent event) {
		
		//Xy coordinates of the touch
		float x= event.getX();
		float y= event.getY();
		
		//only save touch events from the stylus or finger
		if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER || event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS)
		{
			// Hover points are stored with zero pressure, so they are listed but never widen the
			// bounds.
			createPoint(x, y, 0);
		} 
		return true;

	}
	//Clears the signature
	public void clearDrawing(){

		setDrawingCacheEnabled(false);	
		
		// Calling this directly allocates a blank bitmap and resets minX and minY. maxX, maxY and
		// the pressure range are reset below.
		onSizeChanged(width, height, width,height);
		maxX = 0;
		maxY = 0;
		maxPressure = 0;
		minPressure = 10;
		invalidate();
		//Clear the vectors where the point data of the signature used to be stored
		mPoints.clear();
		sigLines.clear();

		setDrawingCacheEnabled(true);	
	}
	
	public void createPoint(float x, float y, float pressure)
	{
		//Ignore points with pressure values of zero
		if(pressure > 0)
		{
			if( minX > x)
				minX = x;
			if( maxX < x)
				maxX = x;
			if( minY > y)
				minY = y;
			if( maxY < y)
				maxY = y;
			if( maxPressure < pressure)
				maxPressure = pressure;
			if (minPressure > pressure)
				minPressure = pressure;
			
		}
		
		//Create all the individual points for the signature vector
		//The coordinates are saved as ratios
		mPoints.add(new ImpressionPoint(x/width, y/height, pressure, (int)(System.currentTimeMillis()/1000)));
		
	}
	
	public float GetRatioMaxX()
	{
		// Bounds span as a fraction of view width. For example, minX=100 and maxX=300 on a width
		// of 400 give 0.5.
		float x1 = minX/width;
		float x2 = maxX/width;
		return x2 - x1;
	}
	
	public float GetRatioMaxY()
	{
		float y1 = minY/height;
		float y2 = maxY/height;
		return y2 - y1;
	}
	
	
	//Normalises the coordinates of the signature lines to the minX, minY point from 0,0
	public void NormaliseSigLines()
	{
		//Cycle through the signature lines
		for(int i=0; i < sigLines.size(); i++)
		{
			// The lines are shifted in place, so each call shifts them again.
			sigLines.elementAt(i).x -= minX;
			sigLines.elementAt(i).y -= minY;
			sigLines.elementAt(i).x2 -= minX;
			sigLines.elementAt(i).y2 -= minY;
		}
	}
	
	public ArrayList<ImpressionPoint> getPoints() {
		return mPoints;
	}
	
	public Vector<SignatureLine> GetSignatureLines() {
		return sigLines;
	}
	
	public float getSigWidth() {
		return maxX - minX;
	}
	public float getSigHeight() {
		return maxY - minY;
	}
	
	public float getmaxX() {
		return maxX;
	}
	
	public float getminX() {
		return minX;
	}
	
	public float getmaxY() {
		return maxY;
	}
	
	public float getminY() {
		return minY;
	}
	
	public float GetNormMaxX()
	{
		return maxX - minX;
	}
	
	public float GetNormMaxY()
	{
		return maxY - minY;
	}
	
	public float GetMaxPressure()
	{
		return maxPressure;
	}
	
	public float GetMinPressure()
	{
		return minPressure;
	}
	
	public void setStrokeThickness(String strokeWeight){
		
		
		// An unknown value leaves the thickness unchanged. The new width applies only to strokes
		// drawn after this call.
		if(strokeWeight.equalsIgnoreCase("THIN"))
			strokeThickness =1;
		if(strokeWeight.equalsIgnoreCase("NORMAL"))
			strokeThickness =4;
		if(strokeWeight.equalsIgnoreCase("THICK"))
			strokeThickness =10;
				
		mPaint.setStrokeWidth(strokeThickness);
	}
}
