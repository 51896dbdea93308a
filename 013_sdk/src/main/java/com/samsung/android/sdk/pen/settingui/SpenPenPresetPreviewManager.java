/*
 * Renders a small preview image of a pen preset by driving the matching pen plugin with a made-up
 * stroke. The constructor builds a pen plugin manager over the shared plugin manager and keeps its
 * plugin info list. getPresetPreview finds a plugin in that list by pen name, loads it on demand,
 * and points it at a fresh transparent bitmap. It then sets size and color and replays a down,
 * move and up event across the bitmap's width. The result is the drawn bitmap, or null when no
 * plugin can be found or loaded.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;
import com.samsung.android.sdk.pen.util.SPenUtilImage;

import java.util.ArrayList;

public class SpenPenPresetPreviewManager {

    private Context mContext;
    private final SPenUtilImage mDrawableImg;
    private final SpenPluginManager mPluginManager;
    private SpenPenPluginManager mPenPluginManager;
    /**
     * Indexed by the value getPenPluginIndexByPenName returns; each entry holds a plugin object
     * that may be null until it is loaded.
     */
    protected ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    private final RectF mRect;
    private final Paint mBitmapPaint;
    private DisplayMetrics mDisplayMetrics;
    private static final float SCALE = 1.f;
    private static final float DENSITY = (160.f * 11.f) / 40.f;
    public SpenPenPresetPreviewManager(Context context) {
        mContext = context;
        mDrawableImg = new SPenUtilImage(context, "", SCALE);
        mPluginManager = SpenPluginManager.getInstance(context);

        if (mPluginManager != null) {
            initPenPlugin(context);
        }

        mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mRect = new RectF();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
    }

    private void initPenPlugin(Context context) {
        mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    /**
     * Returns a bitmap whose width is 44 density-scaled units and whose height is the scaled
     * thickness rounded up; for example, thickness 10 on a density 2.0 screen becomes 6 and gives
     * a bitmap 6 pixels high. Size and color stay set on the plugin afterwards; only the Beautify
     * advanced setting is put back.
     */
    public Bitmap getPresetPreview(String penName, int color, float thickness, String advancedSettingString) {
        // Adjust the stroke thickness for specific display densities
        if (mDisplayMetrics.density == 1.0f) {
            thickness = thickness * 0.5f;
        } else if (mDisplayMetrics.density == 2.0f) {
            thickness = thickness * 0.6f;
        }
        // Thickness must stay positive here, because Bitmap.createBitmap rejects a height of zero;
        // a fraction such as 0.3 still rounds up to one pixel.
        Bitmap bitmap = Bitmap.createBitmap(mDrawableImg.getIntValueAppliedDensity(44.0f), (int)Math.ceil(thickness), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x00000000);
        Canvas canvas = new Canvas(bitmap);

        // For preview, plugin usage
        int penPluginIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
        // -1 means no plugin of that name is listed, so no preview is made.
        if (penPluginIndex == -1) return null;
        // Plugins are loaded lazily; the second check catches a load that left the object unset.
        if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
            mPenPluginManager.loadPenPlugin(mContext, penName);
            if (mPenPluginInfoList.get(penPluginIndex).getPenPluginObject() == null) {
                return null;
            }
        }
        mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().setBitmap(bitmap);
        // Read before any change so it can be restored after drawing.
        String savedAdvancedSetting = mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().getAdvancedSetting();

        mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().setSize(thickness);
        mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().setColor(color);

        float posY = bitmap.getHeight() / 2.0f;
        // Only the Beautify pen takes the caller's advanced setting string; for every other pen
        // that argument is ignored.
        if (penName.equals("com.samsung.android.sdk.pen.pen.preload.Beautify")) {
            mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().setAdvancedSetting(advancedSettingString);
            posY = bitmap.getHeight() / 2.0f;
        }

        bitmap.eraseColor(0x00000000);
        // Starting half a thickness in from each edge keeps the stroke inside the bitmap; marker
        // pens start at x 0 instead. With thickness 6 the stroke runs from x 3 to width minus 3.
        float currentPreviewDownX = thickness / 2.0f;
        float currentPreviewMoveX = (bitmap.getWidth() - thickness / 2.0f);
        if (penName.contains("Marker")) {
            currentPreviewDownX = 0.f;
        }
        long eventTime = System.currentTimeMillis();

        // Each event carries pressure 0.5 and the thickness as its size; the three events are 5 ms
        // apart, and each is recycled right after the plugin draws it.
        MotionEvent currentMotionEvent = MotionEvent.obtain(eventTime, eventTime,
                MotionEvent.ACTION_DOWN, currentPreviewDownX, posY,
                0.5f, thickness, 0, 0.0f, 0.0f, 0, 0);
        mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().draw(currentMotionEvent, mRect);
        currentMotionEvent.recycle();

        currentMotionEvent = MotionEvent.obtain(eventTime, eventTime + 5L,
                MotionEvent.ACTION_MOVE,
                currentPreviewMoveX / 2.0f, posY,
                0.5f, thickness, 0, 0.0f, 0.0f, 0, 0);
        mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().draw(currentMotionEvent, mRect);
        currentMotionEvent.recycle();

        currentMotionEvent = MotionEvent.obtain(eventTime, eventTime + 10L,
                MotionEvent.ACTION_UP,
                currentPreviewMoveX,
                posY,
                0.5f, thickness, 0, 0.0f, 0.0f, 0, 0);
        mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().draw(currentMotionEvent, mRect);
        currentMotionEvent.recycle();

        canvas.drawBitmap(bitmap, 0.f, 0.f, mBitmapPaint);

        // Puts back the advanced setting read before drawing.
        if (penName.equals("com.samsung.android.sdk.pen.pen.preload.Beautify")) {
            mPenPluginInfoList.get(penPluginIndex).getPenPluginObject().setAdvancedSetting(savedAdvancedSetting);
        }

        return bitmap;
    }
}
