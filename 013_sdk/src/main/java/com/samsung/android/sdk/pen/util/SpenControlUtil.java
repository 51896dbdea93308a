/*
 * Static helpers for the pen SDK. Some read attributes of document objects, but only after
 * checking their type codes. Others load drawables, bitmaps, layouts, strings, dimensions and
 * integers by resource name, using the Spen package's identifier namespace. The rest rotate
 * points, read the two haptic settings and adjust text-box auto-fit options after a touch-up. None
 * of the helpers holds state. Each call resolves its resources afresh.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShapeBase;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.spr.drawable.SprDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class SpenControlUtil {
	public static final String SPEN_FEEDBACK_HAPTIC = "spen_feedback_haptic";
	public static final String SPEN_FEEDBACK_HAPTIC_PEN_GESTURE = "spen_feedback_haptic_pen_gesture";
	public static final int VIBE_TEXT_SELECTION = 22;

	// Returns a Path value of the input line object.
	public static Path getLinePath(SpenObjectBase line) {
		// Only objects whose type code is 8 are cast to SpenObjectLine. Any other object yields
		// null instead of a cast failure.
		if (line.getType() != 8) {
			return null;
		}

		return ((SpenObjectLine) line).getPath().copyToAndroidPath();
	}

	// Returns a line width of the input line object.
	public static float getLineWidth(SpenObjectBase line) {
		if (line.getType() != 8) {
			return 0f;
		}

		// The effect object is filled in by the line, and only its width is returned. Objects that
		// are not type 8 give 0.
		SpenLineStyleEffect lineStyle = new SpenLineStyleEffect();
		((SpenObjectLine) line).getLineStyleEffect(lineStyle);

		return lineStyle.getWidth();
	}

	public static void setConnectionMode(SpenObjectBase shape, boolean tightly) {
		// Objects other than type 7 are left unchanged. For type 7, tightly selects mode 0 and
		// loose selects mode 1.
		if (shape.getType() != 7) {
			return;
		}

		if (tightly) {
			((SpenObjectShapeBase) shape)
					.setConnectionMode(0);
		} else {
			((SpenObjectShapeBase) shape)
					.setConnectionMode(1);
		}
	}

	public static Drawable getDrawable(Context context, String imgName) {
		if (context == null) {
			return null;
		}

		PackageManager pm = context.getPackageManager();
		Resources mApk1Resources = null;
		int mDrawableResID = 0;

		try {
			// The Spen package's own Resources are needed because the name is resolved in that
			// package's namespace. If the package is not installed, this throws
			// NameNotFoundException and the method returns null.
			mApk1Resources = pm.getResourcesForApplication(Spen.getSpenPackageName());
			mDrawableResID = mApk1Resources.getIdentifier(imgName, "drawable",
					Spen.getSpenPackageName());
			return SpenScreenCodecDecoder.getDrawable(
					mApk1Resources, mDrawableResID);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getDrawableImage(Context context,
			String imgName, int width, int height)
	{
		if (context == null) {
			return null;
		}

		PackageManager pm = context.getPackageManager();
		Resources mApk1Resources = null;
		int mDrawableResID = 0;
		Bitmap bit = null;

		try {
			mApk1Resources = pm.getResourcesForApplication(Spen.getSpenPackageName());
			mDrawableResID = mApk1Resources.getIdentifier(imgName, "drawable",
					Spen.getSpenPackageName());

			// A plain bitmap decode is tried first. When it succeeds, width and height are ignored
			// and the decoded size is kept.
			try {
				bit = BitmapFactory.decodeResource(mApk1Resources,
						mDrawableResID);
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}

			// Reached when the decode ran out of memory or returned null. The decoder's drawable
			// is then rasterised onto a new ARGB_8888 bitmap of exactly width by height.
			if (bit == null) {
				Drawable drawable = SpenScreenCodecDecoder.getDrawable(
						mApk1Resources, mDrawableResID);

				bit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bit);

				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);
			}
			return bit;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Loads resource id either as an SPR vector drawable or as a decoded bitmap. It then scales
	 * the result to iconWidth by iconHeight, unless it is already close enough. A stream that
	 * cannot be opened or read, or a header shorter than 6 bytes, gives null.
	 */
	public static Drawable resizeImage(Context context, Resources resources,
			final int id, int iconWidth, int iconHeight, boolean isKeepWidthAndHeight) {

		byte[] check = null;
		InputStream is = resources.openRawResource(id);

		if (is == null) {
			return null;
		}

		try {
			check = new byte[6];
			// Only the header is needed to choose the decoder. The stream is closed here, so the
			// bitmap branch has to open a new one.
			if(is.read(check) != 6) {
				is.close();
				return null;
			}
			is.close();
		} catch (IOException e) {
			try {
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return null;
		}

		Bitmap BitmapOrg = null;
		Drawable img = null;

		// A header starting with the bytes S, P, R marks an SPR resource. It is drawn at its
		// intrinsic size so that the scaling below treats both formats the same way.
		if (check[0] == 'S' && check[1] == 'P' && check[2] == 'R') {
			img = SprDrawable.createFromResourceStream(resources, id);
			int oriWidth = img.getIntrinsicWidth();
			int oriHeight = img.getIntrinsicHeight();
			BitmapOrg = Bitmap.createBitmap(oriWidth, oriHeight,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(BitmapOrg);
			img.setBounds(0, 0, oriWidth, oriHeight);
			img.draw(canvas);
			img = null;
		} else {
			is = resources.openRawResource(id);
			BitmapOrg = SpenScreenCodecDecoder.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		}

		if (BitmapOrg == null) {
			return null;
		}

		context.getResources().getDisplayMetrics();
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();

		// These are per-axis factors. For example, a 48 by 48 image with a 96 by 48 target gives
		// 2.0 and 1.0, and the two are applied independently, so the aspect ratio may change.
		float scaleWidth = ((float) iconWidth) / ((float) width);
		float scaleHeight = ((float) iconHeight) / ((float) height);

		// Factors strictly between 0.99 and 1.1 skip rescaling. For example, 48 to 50 gives about
		// 1.04, so the image is returned as is. isKeepWidthAndHeight forces a rescale even then.
		if (scaleWidth > 0.99 && scaleHeight > 0.99 && scaleWidth < 1.1
				&& scaleHeight < 1.1 && !isKeepWidthAndHeight) {

			return new BitmapDrawable(resources, BitmapOrg);
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		// The final true enables filtering, which smooths the scaled pixels.
		Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		BitmapOrg = null;

		if (isKeepWidthAndHeight) {
			try {
				return new BitmapDrawable(resources, resizedBitmap);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return new BitmapDrawable(resources, resizedBitmap);
		}
	}

	public static View getLayout(Context context, String layoutName ) {
		

		PackageManager pm = context.getPackageManager();
		// This inflates a layout that belongs to the Spen package, using the caller's inflater and
		// no parent view. A missing package gives null.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources mApk1Resources = null;
		int mLayoutResID = 0;
		try {
			mApk1Resources = pm.getResourcesForApplication(Spen.getSpenPackageName());
			mLayoutResID = mApk1Resources.getIdentifier(layoutName, "layout", Spen.getSpenPackageName());

			return inflater.inflate(mApk1Resources.getLayout(mLayoutResID), null);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
			return null;
		}
	}	
	
	public static String getMultiLanguage(Context context, String strName) {
		
		if (context == null) {
			return null;
		}
		
		Resources resources = context.getResources();
		// The name is resolved in the Spen package namespace against the caller's own resources.
		// getIdentifier returns 0 when there is no match, and that case gives null.
		int strID = resources.getIdentifier(strName, "string", Spen.getSpenPackageName());
		
		if(strID == 0) {
			return null;
		}
		
		String string = resources.getString(strID);

		return string;
	} 

	public static PointF getRotatePoint(int pointX, int pointY, 
			float centerPositionX, float centerPositionY, double angle) {

		// angle is in degrees. For example, rotating (10, 0) by 90 about (0, 0) gives about (0,
		// 10), because the cosine is almost, but not exactly, zero.
		double dSetDegree = Math.toRadians(angle);
		double cosQ = Math.cos(dSetDegree);
		double sinQ = Math.sin(dSetDegree);
		double newX;
		double newY;

		// 먼저 중점 (centerPositionX, centerPositionY)을 원점으로 상대좌표 변환
		double sx = pointX - centerPositionX;
		double sy = pointY - centerPositionY;

		// 상대좌표에서 회전
		newX = sx * cosQ - sy * sinQ;
		newY = sx * sinQ + sy * cosQ;

		// 다시 원점을 원복(상대좌표 원복)
		newX += centerPositionX;
		newY += centerPositionY;

		return new PointF((float) (newX), (float) (newY));
	}
	
	/**
	 * This gives the same rotation as getRotatePoint, but it takes float input and uses
	 * Matrix.setRotate around centerX and centerY, with degree also in degrees.
	 */
	public static PointF getRelativePoint(float pointX, float pointY, float degree, float centerX, float centerY) {
		float[] pts = { pointX, pointY };

		Matrix mx = new Matrix();
		mx.reset();
		mx.setRotate( degree, centerX, centerY);

		mx.mapPoints(pts);
		
		return new PointF(pts[0], pts[1]);
	}

	public static boolean isHapticEnabled(Context sContext) {
		if (sContext == null) {
			return false;
		}

		try {
			// Both settings must equal 1, and a missing setting counts as 0. Any Exception or
			// Error while reading them is reported as disabled.
			if ((Settings.System.getInt(sContext.getContentResolver(), SPEN_FEEDBACK_HAPTIC , 0) == 1) &&
					(Settings.System.getInt(sContext.getContentResolver(), SPEN_FEEDBACK_HAPTIC_PEN_GESTURE , 0) == 1)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} catch (Error ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean handleTouchUpEvent(ArrayList<SpenObjectBase> list,
			 int hitTest)
	{
		// A null list, or one with more than 200 objects, is rejected without any change and
		// returns false. Otherwise the method returns true, even if nothing was changed.
		if(list == null || list.size() > 200) {
			return false;
		}
		
		Iterator<SpenObjectBase> iter = list.iterator();
		while( iter.hasNext() == true ) {
			SpenObjectBase object = iter.next();
			// Only type 2 objects, which are cast to SpenObjectTextBox, are adjusted, and all
			// other objects are skipped.
			if (object.getType() == 2) {
				int autoFitOption = ((SpenObjectTextBox) object).getAutoFitOption();
				
				switch (hitTest) {
				// hitTest values 1, 3, 6 and 8 reset the option to 0 whatever it was.
				case 1:
				case 3:
				case 6:
				case 8:
					((SpenObjectTextBox) object).setAutoFitOption(0);
					break;
				
				// For values 0 to 3, this clears the 2 bit: 2 becomes 0, 3 becomes 1, and 0 and 1
				// stay as they are.
				case 2:
				case 7:
					if (autoFitOption == 2) {
						autoFitOption = 0;
					} else if (autoFitOption == 3) {
						autoFitOption = 1;
					}
					
					((SpenObjectTextBox) object).setAutoFitOption(autoFitOption);
					break;
				
				// For values 0 to 3, this clears the 1 bit: 1 becomes 0, 3 becomes 2, and 0 and 2
				// stay as they are. Any hitTest value not listed leaves the box unchanged.
				case 4:
				case 5:
					if (autoFitOption == 1) {
						autoFitOption = 0;
					} else if (autoFitOption == 3) {
						autoFitOption = 2;
					}
					
					((SpenObjectTextBox) object).setAutoFitOption(autoFitOption);
					break;
				}
			}
		}
		return true;
	}
	
	public static int getDimensionPixelSize(Context context, String strDimension) {
		Resources res = context.getResources();
		
		// The name is resolved in the Spen package namespace against the caller's resources. There
		// is no check for an unknown name or a null context.
		int id = res.getIdentifier(strDimension, "dimen", Spen.getSpenPackageName());
		
		return res.getDimensionPixelSize(id);
	}
	
	public static int getInteger(Context context, String strInt) {
		Resources res = context.getResources();
		
		// This resolves the name the same way as getDimensionPixelSize, in the Spen package
		// namespace against the caller's resources, and likewise has no check for an unknown name.
		int id = res.getIdentifier(strInt, "integer", Spen.getSpenPackageName());
		
		return res.getInteger(id);
	}
}
