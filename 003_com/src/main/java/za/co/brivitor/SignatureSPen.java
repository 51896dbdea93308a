/*
 * Captures a handwritten signature in a dialog built around a Samsung Pen SDK drawing view. Each
 * touch and hover sample is recorded as a normalized point, and the drawn strokes can be turned
 * into a cropped PNG wrapped as an iText Image. The expected order is: initSPen decides whether
 * pen input is available, then GetSignatureDialog builds the view, note document and page and
 * resets the stroke bounds. While the user draws, the listeners feed createPoint;
 * captureSpenSurfaceView must then fill mBitmap before GetImage crops it to the min/max bounds.
 * ConvertToImpressionPoints rebuilds the bounds from the page's stroke objects, and CleanupSPen
 * releases the view, documents and bitmap.
 */
package za.co.brivitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.FeatureInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Image;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SignatureSPen 
{
	private static final String 	TAG 			= "SignatureSPen";
    private Context 			  	mContext;
    private Activity				mActivity;
    private SpenNoteDoc 			mSpenNoteDoc;
    private SpenPageDoc 			mSpenPageDoc;
    private SpenView				mSpenView;
	/**
	 * Set by initSPen or setUseSPenFeature, and read when the dialog is built and when the tool is
	 * reset; when false, those steps show a finger-drawing toast.
	 */
	private Boolean					isSpenFeatureEnabled = false;
    /**
     * Tool type passed to setToolTypeAction by ResetDrawTool, both when clearing and when
     * restoring the action.
     */
    private int						mToolType 		= 2; //This is default. 
	/**
	 * Latest dialog built by GetSignatureDialog; an earlier one is dismissed before it is
	 * replaced.
	 */
	private AlertDialog  			impAlertDlg		= null;
    
	/**
	 * Page capture from captureSpenSurfaceView; GetImage replaces it with the cropped copy and
	 * recycles that copy after encoding.
	 */
	private Bitmap					mBitmap		  	= null;
    /**
     * Points normalized to the page size; createPoint and ConvertToImpressionPoints both append to
     * this list, and ResetDrawTool and CleanupSPen empty it.
     */
    private ArrayList<ImpressionPoint> mPoints		= new ArrayList<ImpressionPoint>();
    //used for When GetImage is initiated. 
	private float					minX,minY, maxX, maxY;
	/**
	 * Tracked only from samples with positive pressure; minPressure restarts at 10 on each bounds
	 * reset, while maxPressure is only ever raised.
	 */
	private float					maxPressure, minPressure;
	
	//Used to determine if Spen Device is supported. 
    private static final String SAMSUNG = "SAMSUNG";
    /**
     * Prefix compared against the model name after it is upper-cased.
     */
    private static final String NOTE = "GT-N";
    private static final String SPEN_FEATURE = "com.sec.feature.spen_usp";
	/**
	 * Chosen pen width for the next dialog; values other than THIN, NORMAL or THICK leave the pen
	 * size at the SDK default.
	 */
	private String strokeThickness = "NORMAL";
    /**
     * Matched as substrings of Build.MODEL, so an entry such as "SM-N920" also matches any longer
     * model name that contains it.
     */
    private final List<String> mSPenDevices = Arrays.asList(new String[] { "N7000", "N7005", "N7100", "N7105", "N9000",
            "N9005", "SM-N910G", "SM-N915G", "SM-N920", "SM-N910H", "N5100", "N5110", "N5120", "N8000", 
            "N8010", "N8020", "P600", "P601", "P605" }
    		);
		
    /**
     * Tries three checks in order and returns true on the first match: a declared system feature,
     * a Note model prefix, then the model list for Samsung devices. Needs mActivity for the
     * package manager.
     */
    public boolean isSPenSupported() {
        
        Log.d(TAG, "Build.MODEL: " + Build.MODEL);
        // Option #1 - Checking based on System features
        for (FeatureInfo feature : mActivity.getPackageManager().getSystemAvailableFeatures()) {
            if (SPEN_FEATURE.equalsIgnoreCase(feature.name)) {
                return true;
            }
        }

        // Option #2 - Checking by well known model names
        if (Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith(NOTE)) {
            return true;
        }

        // The manufacturer compare ignores case, but the model-list match below is case-sensitive.
        if (SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)) {
            for (String device : mSPenDevices) {
                if (Build.MODEL.contains(device)) {
                    return true;
                }
            }
        }

        // Option #3 - Hoping that it is not supported
        return false;
    }
    
    /**
     * The context creates views, reads resources and shows toasts; the activity supplies the
     * package manager and is finished when setup fails.
     */
    public SignatureSPen (Context context, Activity activity)
    {
    	mContext = context;
    	mActivity = activity;
    }
    
    
    public Boolean IsSpenFeatureEnabled()
    {
    	return this.isSpenFeatureEnabled;
    }
    
    /**
     * Overrides the value initSPen found; it takes effect the next time the dialog is built or the
     * tool is reset.
     */
    public void setUseSPenFeature(Boolean value)
    {
    	this.isSpenFeatureEnabled = value;
    }
 
    //Event for Touch. Capture point data and draw new line. 
    View.OnTouchListener onMyTouchEvent = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent arg) 
        {
            // A MotionEvent can batch several intermediate samples, so the historical ones are
            // recorded first to keep the point list in time order.
            int iCount = arg.getHistorySize();
            for (int i = 0; i < iCount; i++)
            {
            	createPoint(arg.getHistoricalX(i), arg.getHistoricalY(i), arg.getHistoricalPressure(i));
            }
            createPoint(arg.getX(), arg.getY(), arg.getPressure());

            // The view still draws because the event is passed on to its own touch handler here.
            return mSpenView.onTouchEvent(arg);
        }
    };
    
    //Event for Hover over. Capture point data and pass the event on to the SpenView. 
    View.OnHoverListener onMyHoverEvent = new View.OnHoverListener()
    {
        @Override
        public boolean onHover(View v, MotionEvent arg) 
        {
        	// createPoint widens the bounds only for positive pressure, so a hover sample with
        	// zero pressure is stored but leaves the crop unchanged.
        	createPoint(arg.getX(), arg.getY(), arg.getPressure());
            if (mSpenView != null)
            {
                return mSpenView.onHoverEvent(arg);
            }
            return false;
        }
    };
    
    /**
     * Create PopUp and initialise SpenSDK. 
     * @param canvasWidth
     * @param canvasHeight
     * @return AlertDialog impAlertDlg 
     */
    public AlertDialog GetSignatureDialog(int canvasWidth, int canvasHeight)
    {        
        // Builds a fresh view, note document and single page each time it is called, and resets
        // the crop bounds at the end.
        Log.d(TAG, "OpenSignatureDialog");
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// One layout-params object is shared by both addView calls and fills the parent in both
		// directions.
		LinearLayout.LayoutParams nomrgLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT );
		nomrgLayout.setMargins(0,0,0,0);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		ll.setPadding(0, 0, 0, 0);
	
        RelativeLayout spenViewLayout = new RelativeLayout(ll.getContext());
        spenViewLayout.setBackgroundColor(Color.WHITE);

        mSpenView = new SpenView(mContext);
        if (mSpenView == null)
        {
	        Toast.makeText(mContext, "Cannot create new SpenView.", Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }
        mSpenView.setOnTouchListener(onMyTouchEvent);
        mSpenView.setOnHoverListener(onMyHoverEvent);

        mSpenView.setZoomable(false);
        mSpenView.setDoubleTapZoomable(false);

        mSpenView.measure(canvasWidth, canvasHeight);
		
        SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
        penInfo.color = Color.BLACK;
        
        Log.d(TAG, "OpenSignatureDialog - KEY_STROKE_THICKNESS: " + this.strokeThickness);
        
        //THIN = 7dp; NORMAL = 15dp; THICK = 45dp;
		final Resources r = mContext.getResources();

		// applyDimension converts dp to pixels by screen density; for example, THIN on a
		// density-2.0 screen gives 7 × 2 = 14 px.
		if (this.strokeThickness.equalsIgnoreCase("THIN")) 
        	penInfo.size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7.0f, r.getDisplayMetrics());
        
	    if (this.strokeThickness.equalsIgnoreCase("NORMAL")) 
        	penInfo.size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15.0f, r.getDisplayMetrics());
        
	    if (this.strokeThickness.equalsIgnoreCase("THICK")) 
        	penInfo.size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0f, r.getDisplayMetrics());
        
        Log.e(TAG, "OpenSignatureDialog - KEY_STROKE_THICKNESS: " + (penInfo.size));
        mSpenView.setPenSettingInfo(penInfo);

        //Adjust SPEN layout to removed surrounding border. 
        mSpenView.setPadding(0, 0, 0, 0);
        spenViewLayout.setPadding(0, 0, 0, 0);
        spenViewLayout.addView(mSpenView, nomrgLayout);
        Log.d(TAG, "RECT: width=" + canvasWidth + " height=" + canvasHeight);

        //Create new Doc.
        try
        {
            // The note document takes the canvas size, and the page's width and height later
            // normalize points and seed the bounds.
            mSpenNoteDoc = new SpenNoteDoc(mContext, canvasWidth, canvasHeight);
        } 
        catch (IOException e1)
        {
        	Toast.makeText(mContext, "Cannot create new NoteDoc.", Toast.LENGTH_SHORT).show();
        	e1.printStackTrace();
            mActivity.finish();
            return null;
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            mActivity.finish();
            return null;
        }

        // clearHistory runs after the background is set, so the page starts with no undo step.
        mSpenPageDoc = mSpenNoteDoc.appendPage();
        mSpenPageDoc.setBackgroundColor(Color.WHITE);
        mSpenPageDoc.clearHistory();
        mSpenView.setPageDoc(mSpenPageDoc, true);
        mSpenView.setToolTipEnabled(false);

        // The same call is repeated inside the branch below, so only the toast depends on the
        // feature flag.
        mSpenView.setToolTypeAction(1, 2);

        if (!isSpenFeatureEnabled) 
        {
        	mSpenView.setToolTypeAction(1, 2);
        	Toast.makeText(
                    mContext,
                    "Device does not support Spen. \n You can draw stroke by finger.",
                    Toast.LENGTH_SHORT).show();
        }
    
        //Add view/layout to the LinearLayout
        ll.setGravity(Gravity.CENTER);
        ll.addView(spenViewLayout, nomrgLayout);

        // Set Dialog View and Title			
        builder = builder.setView(ll); 
        builder.setTitle("Place Signature");
		
        // Add action buttons
        builder.setNeutralButton("CLEAR", new DialogInterface.OnClickListener() { @Override
        public void onClick(DialogInterface dialog, int id) {} });
        // The click handlers are empty; with a standard AlertDialog, a click on any of the three
        // buttons dismisses the dialog.
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() { @Override
        public void onClick(DialogInterface dialog, int id) {} });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() { @Override
        public void onClick(DialogInterface dialog, int id) {} });
	
	    if(impAlertDlg != null)
	        impAlertDlg.dismiss();
		
	    impAlertDlg = builder.create();
        // Min bounds start at the page size and max bounds at 0, so the first positive-pressure
        // sample sets both. For example, on an 800×400 page, a first point at (120,50) gives minX
        // = maxX = 120 and minY = maxY = 50.
        minX = mSpenPageDoc.getWidth();
		minY = mSpenPageDoc.getHeight();
		minPressure = 10;
		maxX = 0; 
		maxY = 0;
		
		return impAlertDlg;
    }

	//Clear Points, SPEN Object/Instance
    public void ResetDrawTool()
    {
		//Clear Page
        mSpenView.setToolTypeAction(mToolType, 3);
        // update redraws the emptied page. The crop bounds are not reset here; only
        // GetSignatureDialog and ConvertToImpressionPoints reset them.
        mSpenPageDoc.removeAllObject();
        mSpenView.update();
		
		//Clear Points
		mPoints.clear();

		//Reset SPEN Action
        mSpenView.setToolTypeAction(mToolType, 2);

        if (!isSpenFeatureEnabled) 
        {
	        mSpenView.setToolTypeAction(1, 2);
        	Toast.makeText(mContext, "Device does not support Spen. \n You can draw stroke by finger.", Toast.LENGTH_SHORT).show();
        }
    }
	
	//Clean up all SPEN instances and points
    public void CleanupSPen()
    {
        Log.i(TAG, "Clean up SPEN!");
        
        if (null != mPoints)
        	mPoints.clear();
        
        if(null != mBitmap)
        	mBitmap.recycle();
        
      //Reset SPEN
        if (mSpenView != null) 
        {
    		// The view is closed before the note document it displays.
    		mSpenView.close();
            mSpenView = null;
        }
        
        if (mSpenNoteDoc != null) 
        {
            try 
            {
                mSpenNoteDoc.close();
            } 
            catch (Exception e) 
            {
                e.printStackTrace();
            }
            mSpenNoteDoc = null;
        }

        try 
        {
            // The page objects are unloaded after the note document has been closed, and
            // mSpenPageDoc keeps its reference.
            if (mSpenPageDoc != null && mSpenPageDoc.isObjectLoaded()) 
                mSpenPageDoc.unloadObject();
        }
        catch (IOException e) 
        {e.printStackTrace();
        }
    }
    
    
    /**
     * Captures the signature image, cropped around the drawn strokes, as an iText Image.
     * @return Image
     */
    public Image GetImage()
    {
		
		final Resources r = mContext.getResources();
		// The margin is 10dp in pixels, for example 20 on a density-2.0 screen. If either minimum
		// is within one margin of the edge, both leading margins are dropped.
		int space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, r.getDisplayMetrics());
	
        // With no positive-pressure point since the last reset, min is still larger than max, so
        // null is returned.
        if (maxX < minX || maxY < minY)
        	return null;

        // Strokes too close to the top/left edge: crop without the leading margin.
        if((minX < space) || (minY < space)){
        	// With no positive-pressure point the bounds are still at their reset values (min =
        	// page size, max = 0), so no image is returned above.
        	// Here the crop starts at the stroke edge and adds one margin only on the right and
        	// bottom.
        	mBitmap = cropBitmap(mBitmap, (int)minX, (int)minY, (int)maxX - (int)minX + space, (int)maxY - (int)minY + space);
        }
        else{
        	// For example, with space = 20, minX = 100 and maxX = 300, the crop starts at x = 80
        	// with width 200 + 40 = 240, covering 80 to 320.
        	mBitmap = cropBitmap(mBitmap, (int)minX - space, (int)minY - space, ((int)maxX - (int)minX + space*2), ((int)maxY - (int)minY + space*2) );
        }
 
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 75 is ignored by Bitmap.compress.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
       
        try 
        {
            // iText parses the encoded PNG bytes; on any of the caught exceptions the method
            // returns null.
            Image myImg = Image.getInstance(stream.toByteArray());
            //recycle bitmap to clean up memory
    		mBitmap.recycle();
    		stream.close();
        	return myImg;
    		
        }
        catch (BadElementException e) 
        {
            e.printStackTrace();
		} catch (MalformedURLException e) 
        {
            e.printStackTrace();
		} catch (IOException e) 
        {
            e.printStackTrace();
		}	
        return null;
    }
    
    
    /**
     * Clamps the rectangle to the bitmap. For example, x = -5 and w = 100 on a 90-pixel-wide
     * bitmap gives left = 0 and width = min(95, 90) − 0 = 90. Page coordinates map onto pixels
     * because the page is captured at scale 1.0.
     */
    private Bitmap cropBitmap(Bitmap src, int x, int y, int w, int h)
    {
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int width = Math.min(x + w, src.getWidth()) - left;
        int height = Math.min(y + h, src.getHeight()) - top;
        return Bitmap.createBitmap(src, left, top, width, height);
    }

    /**
     * Initialise SDK. Check if device is supported first. Then Check if Feature enabled. 
     * throws SsdkUnsupportedException
     */
    public Boolean initSPen() throws SsdkUnsupportedException
    {
    	// Cleared first so that an unsupported device leaves the flag false.
    	isSpenFeatureEnabled = false;
        if(isSPenSupported())
        {
            Spen spenPackage = new Spen();
            spenPackage.initialize(mContext, 15, 0, true);
    
            isSpenFeatureEnabled = spenPackage.isFeatureEnabled(0);
            // The return value reports only device support; whether pen input is enabled is kept
            // separately in isSpenFeatureEnabled.
            return true;
        }
        
        return false;
    }
    
    
	/**
	 * Every sample is appended, but only positive pressure moves the bounds. Coordinates are
	 * divided by the page size, so x = 400 on an 800-wide page is stored as 0.5. The time is in
	 * whole seconds cast to int.
	 */
	public void createPoint(float x, float y, float pressure)
    {
		
        if (pressure > 0)
        {
	        if (minX > x){minX = x;}
	        if (maxX < x){maxX = x;}
	        if (minY > y){minY = y;}
	        if (maxY < y){maxY = y;}
			if(maxPressure < pressure){maxPressure = pressure;}
			if(minPressure > pressure){minPressure = pressure;}
		}
        
    	// All points captured are normalized between 0 and 1. 
		mPoints.add(new ImpressionPoint(
        			x / (float)mSpenPageDoc.getWidth(),
        			y / (float)mSpenPageDoc.getHeight(),
        			pressure,
        			(int)(System.currentTimeMillis() / 1000L)
        			)); 
    } 
      
	//Flatten SPEN Object
    public void ConvertToImpressionPoints()
    {
		// Resets the bounds as GetSignatureDialog does, then recomputes them from the stroke
		// objects now on the page.
		minX = mSpenPageDoc.getWidth();
		minY = mSpenPageDoc.getHeight();
		minPressure = 10;
		maxX = 0; 
		maxY = 0;
		
    	ArrayList<SpenObjectBase> objs = mSpenPageDoc.getObjectList();	

    	for(SpenObjectBase obj: objs)
    	{
    		// stroke objects only
    		if (obj.getType() == 1)
    		{
    			SpenObjectStroke stroke = (SpenObjectStroke)obj;
    			PointF[] points = stroke.getPoints();

    			// The pressure and timestamp arrays are indexed with the points' index, one entry
    			// per point.
    			float[] pressurePoints = stroke.getPressures();
    			int[] time = stroke.getTimeStamps();
    			
    			for (int i = 0; i < points.length; i++)
    			{
    				if(pressurePoints[i] > 0)
    				{
        		        if (minX > points[i].x){minX = points[i].x;}
        		        if (maxX < points[i].x){maxX = points[i].x;}
        		        if (minY > points[i].y){minY = points[i].y;}
        		        if (maxY < points[i].y){maxY = points[i].y;}
        				if(maxPressure < pressurePoints[i]){maxPressure = pressurePoints[i];}
        				if(minPressure > pressurePoints[i]){minPressure = pressurePoints[i];}
    				}
    				else{  
    					Log.i(TAG, "PRESSURE = 0");
    				}
    				
    	        	// Appended to the existing list, using the stroke's own timestamps rather than
    	        	// the seconds value that createPoint records.
    	        	mPoints.add(new ImpressionPoint(
    	        			points[i].x / mSpenPageDoc.getWidth(), 
    	        			points[i].y / mSpenPageDoc.getHeight(), 
    	        			pressurePoints[i], 
    	        			time[i])); 
				}
    		}
    	}
    }

	//Access to the captured point data
    public ArrayList<ImpressionPoint> getPoints()
    {
    	// Returns the live list, so a later reset or cleanup also empties the caller's reference.
    	return mPoints;
    }
    
    /**
     * Capture current SPEN view
     */
    public void captureSpenSurfaceView()
    {
        //Recycle the previous capture
        if (mBitmap != null)
        {
            Log.i(TAG, "mBitmap recycled");
            // The previous capture is recycled first so that only one page bitmap is held at a
            // time.
            mBitmap.recycle();
            mBitmap = null;
        }

        // Captured at scale 1.0, so bitmap pixels line up with the page coordinates used for the
        // crop bounds.
        mBitmap = mSpenView.capturePage(1.0f, true);
        if (mBitmap == null) 
        {
	        // On failure mBitmap stays null, and GetImage must not be called until a capture
	        // succeeds.
	        Toast.makeText(mContext, "Capture failed.", Toast.LENGTH_SHORT).show();
        }
    }

	public void setStrokeThickness(String sv)
	{
		// Upper-cased with the default locale; the dialog also compares values ignoring case, so
		// "thin" and "THIN" select the same size.
		strokeThickness = sv.toUpperCase();
	}
}
