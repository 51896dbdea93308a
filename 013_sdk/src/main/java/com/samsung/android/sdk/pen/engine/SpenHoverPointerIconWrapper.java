/*
 * Switches the pointer icon shown while a stylus hovers, by calling static methods of
 * android.view.PointerIcon through reflection. The constructor resolves that class only when the
 * package manager reports the hovering feature, and every other method returns early or gives -1
 * when it could not. Each reflected Method is looked up on first use and cached. On hover enter,
 * onHoverEvent installs a custom icon built from the stored drawable and the hot spot chosen by
 * setPenHoverPoint, and it removes that icon on exit. setSpenIconMore switches between the MORE
 * and default icons by posting this Runnable to the Handler's looper thread.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class SpenHoverPointerIconWrapper extends Handler implements Runnable{
	
    /**
     * Integer constant for the custom hovering S Pen icon.
     */
    public static final int HOVERING_SPENICON_CUSTOM = 0;
    /**
     * Integer constant for the standard hovering S Pen icon.
     */
    public static final int HOVERING_SPENICON_DEFAULT = 1;
    /**
     * Integer constant for the cursor S Pen icon.
     */
    public static final int HOVERING_SPENICON_CURSOR = 2;
    /**
     * Integer constant for the more S Pen icon.
     */
    public static final int HOVERING_SPENICON_MORE = 10;
    
	/**
	 * Stays null when the feature check fails or the class is missing, and each public method
	 * tests it first.
	 */
	private Class<?> mKlass = null;
	/**
	 * Cache for the (int, Drawable, Point) overload. It is shared by both
	 * setCustomHoveringSpenIcon variants.
	 */
	private Method mSetHoveringSpenIcon;
	/**
	 * Cache for the (int, int) overload, used to select one of the built-in icon types.
	 */
	private Method mSetHoveringSpenIcon2;
	private Method mRemoveHoveringSpenCustomIcon;
	
	/**
	 * This field is static, so every instance shares it; run() reads it to skip setting an icon
	 * that is already current.
	 */
	private static int mIconType = HOVERING_SPENICON_DEFAULT;
	private Drawable mHoverDrawable = null;
	private Point mHoverPoint = null;
	private boolean mIsSpenIconMore = false;
	/**
	 * Set just before the custom-icon call; removeHoveringIcon does nothing unless it is true.
	 */
	private boolean mHoverEnable = false;
	/**
	 * Holds the id returned by the platform for the installed custom icon, or -1;
	 * removeHoveringIcon passes it back to remove that icon.
	 */
	private int mHoverIconID = -1;
	
	public SpenHoverPointerIconWrapper(Context context){
		boolean ret = true;
		PackageManager pm = context.getPackageManager();
        if(pm != null){
        	if(!pm.hasSystemFeature("com.sec.feature.hovering_ui")){
        		ret = false;
        	}
        }else{
        	ret = false;
        }
        
        if(ret){
	        try {
				mKlass = Class.forName("android.view.PointerIcon");
		        
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
        }
	}
	
	public void setPointerDrawable(Drawable d){
		if( mKlass == null )
			return ;
		mHoverDrawable = d;
	}
	
	public Drawable getPointerDrawable(){
		return mHoverDrawable;
	}
	
	/**
	 * Requires setPointerDrawable and setPenHoverPoint to have run first; otherwise returns -1
	 * without calling the platform.
	 */
	public int setCustomHoveringSpenIcon(){
		if( mKlass == null || mHoverDrawable == null || mHoverPoint == null){
			mHoverIconID = -1;
			return -1;
		}
		
		try {
			if(mSetHoveringSpenIcon == null){
				Class<?>[] paramTypes = new Class[] {int.class, Drawable.class, Point.class};
				mSetHoveringSpenIcon = mKlass.getMethod("setHoveringSpenIcon", paramTypes);
			}
			
			mHoverEnable = true;
			int iconType = SpenHoverPointerIconWrapper.HOVERING_SPENICON_CUSTOM;
			Object[] parameters = new Object[] { iconType, mHoverDrawable, mHoverPoint };
			// The target is static, so the receiver is null; the returned Integer is unboxed into
			// the stored icon id.
			Integer rt = (Integer)mSetHoveringSpenIcon.invoke(null, parameters);
					
			mIconType = iconType;
			mHoverIconID = rt.intValue();
			return mHoverIconID;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		mHoverIconID = -1;
		return -1;
	}
	
	/**
	 * Same as the no-argument variant but takes the drawable and hot spot as arguments. It does
	 * not store them and does not check them for null.
	 */
	public int setCustomHoveringSpenIcon(Drawable d, Point p){
		if( mKlass == null ){
			mHoverIconID = -1;
			return -1;
		}
		
		try {
			if(mSetHoveringSpenIcon == null){
				Class<?>[] paramTypes = new Class[] {int.class, Drawable.class, Point.class};
				mSetHoveringSpenIcon = mKlass.getMethod("setHoveringSpenIcon", paramTypes);
			}
			
			mHoverEnable = true;
			int iconType = SpenHoverPointerIconWrapper.HOVERING_SPENICON_CUSTOM;
			Object[] parameters = new Object[] { iconType, d, p };
			Integer rt = (Integer)mSetHoveringSpenIcon.invoke(null, parameters);
			
			mIconType = iconType;
			mHoverIconID = rt.intValue();
			return mHoverIconID;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		mHoverIconID = -1;
		return -1;
	}
	
	/**
	 * Passes -1 as the second argument. Reflection failures are printed and swallowed, so the
	 * stored icon type changes only when the call succeeds.
	 */
	public void setHoveringSpenIcon(int iconType){
		if( mKlass == null )
			return ;

		try {
			if(mSetHoveringSpenIcon2 == null){
					Class<?>[] paramTypes = new Class[] {int.class, int.class};
					mSetHoveringSpenIcon2 = mKlass.getMethod("setHoveringSpenIcon", paramTypes);
			}

			Object[] parameters = new Object[] {iconType,-1};
			mSetHoveringSpenIcon2.invoke(null, parameters);

			mIconType = iconType;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the flag, restores the default icon, and then removes the custom icon by its stored
	 * id. Returns true only when the removal call completes.
	 */
	public boolean removeHoveringIcon(){
		if (mKlass != null && mHoverEnable) {
			try {
				if (mRemoveHoveringSpenCustomIcon == null){
					Class<?>[] paramTypes = new Class[] { int.class };
					mRemoveHoveringSpenCustomIcon = mKlass.getMethod("removeHoveringSpenCustomIcon", paramTypes);
				}
				
				mHoverEnable = false;
				setHoveringSpenIcon(SpenHoverPointerIconWrapper.HOVERING_SPENICON_DEFAULT);
				Object[] parameters = new Object[] { mHoverIconID };
				mRemoveHoveringSpenCustomIcon.invoke(null, parameters);
				
				return true;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}else{
			return false;
		}
		
		return false;
	}

	/**
	 * Chooses the icon hot spot by exact pen class name. The y value is 70 for every listed pen
	 * and for null, while x varies: Pencil gives (4, 70), null gives (12, 70), and any unlisted
	 * name gives (50, 50).
	 */
	public synchronized void setPenHoverPoint(String penname)
	{	
		if( mHoverPoint == null ){
			mHoverPoint = new Point();
		}
		
		if( penname == null ){
			mHoverPoint.set( 12, 70 );
			return;
		}
		if( 
			penname.compareTo("com.samsung.android.sdk.pen.pen.preload.FountainPen") == 0 ||
			penname.compareTo("com.samsung.android.sdk.pen.pen.preload.MontblancFountainPen") == 0
		   ){
			mHoverPoint.set( 3, 70 );
		}else if(
			penname.compareTo("com.samsung.android.sdk.pen.pen.preload.ObliquePen") == 0 ||
			penname.compareTo("com.samsung.android.sdk.pen.pen.preload.MontblancCalligraphyPen") == 0
		    ){
			mHoverPoint.set( 12, 70 );
		}else if(
			penname.compareTo("com.samsung.android.sdk.pen.pen.preload.InkPen") == 0
		   ){
			mHoverPoint.set( 3, 70 );
		}else if(
			penname.compareTo("com.samsung.android.sdk.pen.pen.preload.Pencil") == 0
		   ){
			mHoverPoint.set( 4, 70 );
		}else if( penname.compareTo("com.samsung.android.sdk.pen.pen.preload.Marker") == 0 ){
			mHoverPoint.set( 6, 70 );
		}else if( penname.compareTo("com.samsung.android.sdk.pen.pen.preload.Brush") == 0 ){
			mHoverPoint.set( 3, 70 );
		}else if( penname.compareTo("com.samsung.android.sdk.pen.pen.preload.Beautify") == 0 ){
			mHoverPoint.set( 8, 70 );
		}else if( penname.compareTo("com.samsung.android.sdk.pen.pen.preload.ChineseBrush") == 0 ){
			mHoverPoint.set( 3, 70 );
		}else if( penname.compareTo("com.samsung.android.sdk.pen.pen.preload.MagicPen") == 0 ){
			mHoverPoint.set( 4, 70 );
		}else{
			mHoverPoint.set( 50, 50 );
		}
	}
	
	public static int getIconType(){
		return mIconType;
	}
	
	/**
	 * Each call posts another run(), and the last posted flag value wins.
	 */
	public void setSpenIconMore( boolean enable )
	{
		if( mKlass == null )
			return ;
		
		mIsSpenIconMore = enable;
		post(this);
	}

	@Override
	public void run() {
		if( mKlass == null )
			return ;
		
		if( mIsSpenIconMore ){
			if( getIconType() != SpenHoverPointerIconWrapper.HOVERING_SPENICON_MORE ){
				setHoveringSpenIcon( SpenHoverPointerIconWrapper.HOVERING_SPENICON_MORE );
			}
		}else{
			if( getIconType() == SpenHoverPointerIconWrapper.HOVERING_SPENICON_MORE ){
				setHoveringSpenIcon( SpenHoverPointerIconWrapper.HOVERING_SPENICON_DEFAULT );
			}	
		}
	}

	/**
	 * Hover actions other than enter and exit are ignored.
	 */
	public void onHoverEvent(MotionEvent ev) {
		if ( ev.getAction() == MotionEvent.ACTION_HOVER_ENTER )
        {
        	setCustomHoveringSpenIcon();
        }
        else if( ev.getAction() == MotionEvent.ACTION_HOVER_EXIT )
        {
        	removeHoveringIcon();
        }
	}
	
}
