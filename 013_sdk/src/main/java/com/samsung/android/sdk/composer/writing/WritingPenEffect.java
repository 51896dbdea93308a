/*
 * Drives pen feedback for a writing view: it passes touch events to a haptic and sound helper and
 * builds hover cursors for the pen, eraser, selection, color picker and object controls. The
 * cursor images come from the tooltip helper; the icon getters turn them into bitmaps and wrap
 * them in a PointerIcon on API 24 and later, while the matching drawable getters return the image
 * itself. A listener supplies the zoom ratio that scales the pen cursor and the page document
 * whose single selected object sets the rotation of control cursors. close releases both helpers
 * and nulls them, so it must be the last call.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.PointerIcon;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingSelectionInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenHapticSound;
import com.samsung.android.sdk.pen.util.SpenToolTip;

import java.util.ArrayList;

class WritingPenEffect {
    private SpenHapticSound mSpenHapticSound;
    /**
     * True once haptic feedback has started for the current stroke; cleared on ACTION_UP so the
     * next stroke has to start it again.
     */
    private boolean mIsUseHapticSound = false;
    private SpenToolTip mToolTip;
    /**
     * Masked action of the previous event; starts as ACTION_UP so the first move of a session is
     * not taken as a second consecutive move.
     */
    private int preAction = MotionEvent.ACTION_UP;
    /**
     * With no listener, the zoom ratio stays 0 and the object rotation is 0.
     */
    private PenEffectListener mListener = null;

    WritingPenEffect(Context context) {
        mToolTip = new SpenToolTip(context);
        mSpenHapticSound = new SpenHapticSound(context);
    }

    void setListener(PenEffectListener listener) {
        mListener = listener;
    }

    /**
     * No null check here, unlike the other haptic setters, so this call is valid only before
     * close.
     */
    void setScreenSize(int width, int height, int startX, int startY) {
        mSpenHapticSound.setScreenInfo(width, height, startX, startY);
    }

    void setHapticEnabled(boolean enable) {
        if(mSpenHapticSound == null) return;

        if (enable)
            mSpenHapticSound.registerPensoundSolution();
        else
            mSpenHapticSound.unregisterPensoundSolution();
    }

    void setHapticPenInfo(String name, float size) {
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setPenSize(name, size);
        }
    }

    void setHapticRemoverInfo(float size) {
        if (mSpenHapticSound != null) {
            mSpenHapticSound.setRemoverSize(size);
        }
    }

    /**
     * Only an action argument of 2 (the value of MotionEvent.ACTION_MOVE) drives haptics. For the
     * event sequence DOWN, MOVE, MOVE, MOVE: the first MOVE only records preAction, the second
     * sends a synthetic DOWN and sets the flag, and the third and later moves are forwarded
     * directly.
     */
    void onTouchEvent(MotionEvent event, int action) {
        // The masked action drops pointer index bits, so the comparisons with ACTION_UP and
        // ACTION_MOVE hold for multi-pointer events.
        int currentAction = event.getActionMasked();
        // The reset comes before the haptic branch, so an UP event always ends the current stroke.
        if (currentAction == MotionEvent.ACTION_UP) {
            mIsUseHapticSound = false;
        }

        if (action == 2) {
            if (mIsUseHapticSound) {
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.onTouchHaptic(event, action);
                }
            } else if (preAction == MotionEvent.ACTION_MOVE && currentAction == MotionEvent.ACTION_MOVE) {
                // the second consecutive move starts the haptic feedback as if it were a down event
                event.setAction(MotionEvent.ACTION_DOWN);
                if (mSpenHapticSound != null) {
                    mSpenHapticSound.onTouchHaptic(event, action);
                }
                event.setAction(MotionEvent.ACTION_MOVE); // restore event
                // Later moves in this stroke take the direct branch above.
                mIsUseHapticSound = true;
            }
        }
        // Updated for every event, including those whose action argument is not 2.
        preAction = currentAction;
    }

    /**
     * The pen size is multiplied by the zoom ratio, so the cursor follows on-screen stroke width.
     * For example, size 10 at zoom 1.5 draws a 15-unit image; with no listener the ratio is 0 and
     * the size passed is 0.
     */
    PointerIcon getPenHoverIcon(SpenSettingPenInfo info) {
        if (info == null) return null;

        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        if (Build.VERSION.SDK_INT > 23) {
            point.set(50f, 100f);
        } else {
            point.set(30f, 50f);
        }

        float ratio = 0;

        if (mListener != null) {
            ratio = mListener.onRequestZoomRatio();
        }

        bg = mToolTip.getDrawableImage(info.name, info.color,
                info.size * ratio);

        if (bg == null) {
            return null;
        }

        // PointerIcon.create needs API 24, so every icon getter returns null on older versions
        // even when an image exists.
        if (Build.VERSION.SDK_INT >= 24) {
            return PointerIcon.create(drawableToBitmap(bg), point.x, point.y);
        }

        return null;
    }

    PointerIcon getEraserHoverIcon(SpenSettingRemoverInfo info) {
        if(info == null) return null;

        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        // Type 0 requests a size 20 remover image and type 1 a size 40 one. Any other type leaves
        // bg null, so the method returns null.
        if(info.type == 0){
            bg = mToolTip.getDrawableRemoverImage(20);
        } else if (info.type == 1) {
            bg = mToolTip.getDrawableRemoverImage(40);
        }
        if (bg == null)
            return null;

        //그림을 그릴 Bitmap을 생성합니다.
        if (Build.VERSION.SDK_INT >= 24) {
            return PointerIcon.create(drawableToBitmap(bg), point.x, point.y);
        }
        return null;
    }

    PointerIcon getSelectionHoverIcon(SpenSettingSelectionInfo info) {
        if(info == null) return null;

        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        bg = mToolTip.getDrawableSelectionImage(info.type);
        if (bg == null)
            return null;

        //그림을 그릴 Bitmap을 생성합니다.
        if (Build.VERSION.SDK_INT >= 24) {
            return PointerIcon.create(drawableToBitmap(bg), point.x, point.y);
        }
        return null;
    }

    PointerIcon getColorPickerHoverIcon() {
        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        bg = mToolTip.getDrawableHoverImage();
        if (bg == null)
            return null;

        //그림을 그릴 Bitmap을 생성합니다.
        if (Build.VERSION.SDK_INT >= 24) {
            return PointerIcon.create(drawableToBitmap(bg), point.x, point.y);
        }
        return null;
    }

    PointerIcon getControlHoverIcon(int type) {
        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        // control hover types 9 to 16 select the cursor image
        switch (type) {
            // Type 9 reuses the color picker hover image. Types 10 and 15 use the moving image
            // with no rotation. Types 11 to 14 and 16 are rotated by the single selected object.
            // The point is passed to resizeImage and then used as the icon hotspot.
            case 9:
                bg = mToolTip.getDrawableHoverImage();
                break;
            case 10:
                bg = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0, point);
                break;
            case 11:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
            case 12:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_01", 25, 25, getObjectRotation(), point);
                break;
            case 13:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_02", 25, 25, getObjectRotation(), point);
                break;
            case 14:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_03", 25, 25, getObjectRotation(), point);
                break;
            case 15:
                bg = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0, point);
                break;
            case 16:
                bg = mToolTip.resizeImage("pen_basic_ic_rotating_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
        }
        // Types outside 9 to 16 match no case and return null.
        if (bg == null)
            return null;

        //그림을 그릴 Bitmap을 생성합니다.
        if (Build.VERSION.SDK_INT >= 24) {
            return PointerIcon.create(drawableToBitmap(bg), point.x, point.y);
        }
        return null;
    }

    /**
     * Scales the image the same way as getPenHoverIcon but returns it on any API level. The
     * computed hotspot is not part of the result.
     */
    Drawable getPenHoverDrawable(SpenSettingPenInfo info) {
        if (info == null) return null;

        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        if (Build.VERSION.SDK_INT > 23) {
            point.set(50f, 100f);
        } else {
            point.set(30f, 50f);
        }

        float ratio = 0;

        if (mListener != null) {
            ratio = mListener.onRequestZoomRatio();
        }

        bg = mToolTip.getDrawableImage(info.name, info.color,
                info.size * ratio);
        return bg;
    }

    /**
     * Uses the same type mapping as getEraserHoverIcon: 0 gives size 20, 1 gives size 40, and
     * anything else gives null.
     */
    Drawable getEraserHoverDrawable(SpenSettingRemoverInfo info) {
        if(info == null) return null;

        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        if(info.type == 0){
            bg = mToolTip.getDrawableRemoverImage(20);
        } else if (info.type == 1) {
            bg = mToolTip.getDrawableRemoverImage(40);
        }
        return bg;
    }

    Drawable getSelectionHoverDrawable(SpenSettingSelectionInfo info) {
        if(info == null) return null;

        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        bg = mToolTip.getDrawableSelectionImage(info.type);
        return bg;
    }

    Drawable getColorPickerHoverDrawable() {
        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        bg = mToolTip.getDrawableHoverImage();
        return bg;
    }

    /**
     * Uses the same image choice as getControlHoverIcon and returns the drawable without an API
     * check. Here case 15 also applies the object rotation.
     */
    Drawable getControlHoverDrawable(int type) {
        Drawable bg = null;
        PointF point = new PointF(50f, 50f); // default point set (0,0) to penType's base location

        // control hover types 9 to 16 select the cursor image
        switch (type) {
            case 9:
                bg = mToolTip.getDrawableHoverImage();
                break;
            case 10:
                bg = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, 0, point);
                break;
            case 11:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
            case 12:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_01", 25, 25, getObjectRotation(), point);
                break;
            case 13:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_02", 25, 25, getObjectRotation(), point);
                break;
            case 14:
                bg = mToolTip.resizeImage("pen_basic_ic_resizing_mtrl_03", 25, 25, getObjectRotation(), point);
                break;
            case 15:
                bg = mToolTip.resizeImage("pen_basic_ic_moving_mtrl", 25, 25, getObjectRotation(), point);
                break;
            case 16:
                bg = mToolTip.resizeImage("pen_basic_ic_rotating_mtrl_00", 25, 25, getObjectRotation(), point);
                break;
        }
        return bg;
    }

    /**
     * Each helper is closed only while its field is non-null, so a second close call does nothing.
     */
    void close() {
        if (mSpenHapticSound != null) {
            mSpenHapticSound.close();
            mSpenHapticSound = null;
        }

        if (mToolTip != null) {
            mToolTip.close();
            mToolTip = null;
        }
    }

    /**
     * Callbacks that let this class read view state without holding the view: the current zoom and
     * the current page.
     */
    interface PenEffectListener {
        float onRequestZoomRatio();

        SpenPageDoc onRequestPageDoc();
    }

    /**
     * Returns a rotation only when exactly one object is selected. No page, no selection or
     * several selected objects all give 0, so a multi-selection cursor is drawn unrotated.
     */
    private float getObjectRotation() {
        SpenPageDoc pageDoc = null;
        if (mListener != null) {
            pageDoc = mListener.onRequestPageDoc();
        }

        if (pageDoc != null) {
            ArrayList<SpenObjectBase> selectedObjects = pageDoc.getSelectedObject();
            if (selectedObjects != null && selectedObjects.size() == 1) {
                SpenObjectBase selectedObject = selectedObjects.get(0);
                return selectedObject.getRotation();
            }
        }
        return 0;
    }

    /**
     * A BitmapDrawable that holds a bitmap is returned as that bitmap. Any other drawable is
     * rendered into a new ARGB_8888 bitmap at its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size report a non-positive width or height. They get a 1x1
        // bitmap so createBitmap is never called with a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable over the whole bitmap. The new bounds stay set on the drawable
        // after this call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
