/*
 * Builds one filled Android Path from an int array of encoded contour points and renders it to a
 * bitmap with a configurable Paint. jFillPath splits the array at marker pairs and hands each
 * contour to setBezierContour, which emits cubic Bézier segments into resultPath. The gradient
 * style measures resultPath when it is chosen, so jFillPath should run before
 * jBeautifyPaint_setLineStyle.
 */
package com.samsung.android.sdk.pen.pen;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

public class SpenBeautifySkiaDrawer {
	private static final String LOG_TAG = "SpenBeautifySkiaDrawer";
	
	public static final int ADVANCEDSETTING_LINETYPE_GRADIENT = 1;
	public static final int ADVANCEDSETTING_LINETYPE_EMBOSS = 2;
	public static final int ADVANCEDSETTING_LINETYPE_BLUR = 3;
	public static final int[] GRADIENT_COLORS ={
	                   0xFFFF0000/*Red*/, 0xFFFFA500/*Orange*/, 0xFFFFFF00/*Yellow*/,
					   0xFF00FF00/*Green*/, 0xFF00FFFF/*TiffanyBlue*/, 0xFF0000FF/*Blue*/,
					   0xFFA020F0/*Purple*/
					 };
	
	/**
	 * Union of all contours from the latest jFillPath call; each call rewinds it first.
	 */
	Path resultPath = null;
	Paint beautifyPaint = null;
	
	public SpenBeautifySkiaDrawer() {
		resultPath = new Path();

		beautifyPaint = new Paint();
	    beautifyPaint.setDither(true);
	    beautifyPaint.setAntiAlias(true);
	    beautifyPaint.setStyle(Paint.Style.FILL);
	    beautifyPaint.setStrokeJoin(Paint.Join.ROUND);
	    beautifyPaint.setStrokeCap(Paint.Cap.ROUND);
	    beautifyPaint.setStrokeWidth(1);//stroke width
	    beautifyPaint.setColor(0xff000000);//line color
	    beautifyPaint.setAlpha(255);
	}
	
	/*
	 * contour_result holds (x, y) pairs. A (0xffff, 0) pair ends one contour,
	 * a (0xffff, 0xffff) or (0xffff, 0x07) pair ends the whole data.
	 */
	public void jFillPath(int[] contour_result, int contourNum) {
		Path bezierPath = new Path();
		resultPath.rewind();
		int j=0;
		int startSeg=0;
		boolean runBeautify = true;
		while(runBeautify) {
			int pointnum=0;
			// contourNum is the count of ints to scan, not of contours; pointnum counts (x, y)
			// pairs until a marker pair is met.
			while((j+1)<contourNum) { 
				if( (contour_result[j]==0xffff && contour_result[j+1]==0xffff)
			 	  ||(contour_result[j]==0xffff && contour_result[j+1]==0x07) ) {
					runBeautify = false;
					break;
				}else if(contour_result[j]==0xffff && contour_result[j+1]==0) {
					break;
				}
				pointnum++; j=j+2; 
			}
			
			// A contour is added only once its (0xffff, 0) marker is reached; an end marker or
			// running past contourNum stops the scan first.
			if(!runBeautify || (j+1)>=contourNum) {
				runBeautify = false;
				break; 
			}
			
			if(contourNum>=pointnum) {
				bezierPath.rewind();
				setBezierContour(bezierPath, contour_result, startSeg, pointnum);
				resultPath.addPath(bezierPath);
			}

			// Step over the marker pair so startSeg points at the next contour's first x.
			j=j+2; startSeg=j; pointnum=0;
		}
	}
	protected void setBezierContour(Path mPath, int[] contour_result, int startMark, int pointnum) {
		mPath.moveTo(contour_result[startMark], contour_result[startMark+1]);
		// Point 0 is the start; each group of four points then feeds one cubic, with points i, i+1
		// and i+2 as control, control and end, while point i+3 is skipped. For pointnum 9, i=1
		// uses points 1–3, i=5 uses points 5–7, and i=9 ends the loop.
		for(int i=1; i<pointnum; i+=4) {
			// A (0, 0) point at the start of a group ends the contour early.
			if(contour_result[startMark+i*2]==0 && contour_result[startMark+i*2+1]==0) {
				i+=4;
				break;
			}
			mPath.cubicTo(
				contour_result[startMark+i*2  ], contour_result[startMark+i*2+1  ], 
				contour_result[startMark+(i+1)*2], contour_result[startMark+(i+1)*2+1], 
				contour_result[startMark+(i+2)*2], contour_result[startMark+(i+2)*2+1]
			);
		}
		mPath.close();
	}
	
	public Bitmap jDrawPath(int w, int h) {
		// A new bitmap is made on each call; path coordinates are drawn unscaled, so any part
		// outside w×h is clipped.
		Bitmap beautifyBMP = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas beautifycanvas = new Canvas(beautifyBMP);
		beautifycanvas.drawPath(resultPath, beautifyPaint);
		return beautifyBMP;
	}

	public void jBeautifyPaint_setLineStyle(int lineType) {
		// Clear the previous shader and mask filter so only one style is active; an unsupported
		// type leaves a plain solid color.
		beautifyPaint.setShader(null);
		beautifyPaint.setMaskFilter(null);
		switch(lineType) {
		case ADVANCEDSETTING_LINETYPE_GRADIENT:
			RectF bound = new RectF();
			resultPath.computeBounds(bound, false);
		    // Spans the path's current bounding box diagonally, with the seven colors evenly
		    // spaced because positions are null, repeating beyond it.
		    Shader gradient = new LinearGradient(bound.left, bound.top, bound.right, bound.bottom, 
		    		   GRADIENT_COLORS, null, Shader.TileMode.REPEAT);
		    beautifyPaint.setShader(gradient);
			break;
		case ADVANCEDSETTING_LINETYPE_EMBOSS:
			float[] direction = new float[]{1, 1, 1};
		    MaskFilter mf = new EmbossMaskFilter(direction, 0.4f, 6, 3.5f);
		    beautifyPaint.setMaskFilter(mf);
			break;
		case ADVANCEDSETTING_LINETYPE_BLUR:
			MaskFilter maskFilter1 = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
			beautifyPaint.setMaskFilter(maskFilter1);
			break;
		default:
			Log.e(LOG_TAG,"setLineStyle does not support lineType = "+lineType);
			break;
		}
	}
	public void jBeautifyPaint_setStrokeWidth(float lineWidth) {
		beautifyPaint.setStrokeWidth(lineWidth);
	}
	public float jBeautifyPaint_getStrokeWidth() {
		return beautifyPaint.getStrokeWidth();
	}
	public void jBeautifyPaint_setColor(int color) {
		beautifyPaint.setColor(color);
	}
	public int jBeautifyPaint_getColor() {
		return beautifyPaint.getColor();
	}
	public RectF jResultPath_getBounds() {
		RectF bound = new RectF();
		resultPath.computeBounds(bound, false);
		return bound;
	}
}
