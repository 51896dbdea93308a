/*
 * Draws an action-link control over a page: it highlights a set of page objects and shows a
 * tappable icon beside them, and a tap on the icon is reported to a listener. The objects are
 * wrapped in the inner ObjectGroup, a composite object that the SpenControlBase machinery moves,
 * resizes and rotates as one, while the group passes each change on to its members. setObject must
 * run before the view is drawn, zoomed or resized, because onDraw, onZoom and onSizeChanged all
 * read mObject; setActionLinkInfo supplies the link type, text and icons. The group caches its
 * union rect in view coordinates plus a zoom-independent offset and size, which onZoom and
 * onSizeChanged use to rebuild the rect at the new zoom. onDraw caches the highlighted strokes and
 * the icon in two bitmaps; recycleDrawingBitmap drops them whenever zoom, size, objects, dimming
 * or outline state change, so the next draw rebuilds them.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

import java.util.ArrayList;

public class SpenActionLink extends SpenControlBase {
    /**
     * Composite object of type 4 that stands for every selected member at once. mUnionRect holds
     * the group bounds in view (relative) coordinates. mDeltaPoint is the offset from the first
     * member's center to the union center, and mBoundRectWidth/Height are the union size; all
     * three are divided by the zoom ratio so they stay valid across zoom changes. The persistence,
     * extra-data and visibility methods keep no state and return fixed defaults.
     */
    private class ObjectGroup extends SpenObjectBase {
        public ObjectGroup() {
            // The 4 passed here matches the value getType returns.
            super(4);
            this.mRotation = 0.0f;
            this.mBoundRectWidth = 0.0f;
            this.mBoundRectHeight = 0.0f;
            this.mObjectList = null;
            this.mUnionRect = null;
            this.mDeltaPoint = new PointF();
        }

        public ArrayList<SpenObjectBase> getObjectList() {
            return this.mObjectList;
        }

        public void setObjectList(ArrayList<SpenObjectBase> arrList) {
            this.mObjectList = arrList;
        }

        public PointF getDeltaPoint() {
            return this.mDeltaPoint;
        }

        public float getBoundRectWidth() {
            return this.mBoundRectWidth;
        }

        public float getBoundRectHeight() {
            return this.mBoundRectHeight;
        }

        public void setRecorded(boolean state) {
        }

        public boolean isRecorded() {
            return false;
        }

        public int getType() {
            return 4;
        }

        /**
         * Maps a new group rect onto every member. Zero-width or zero-height requests are ignored.
         * Both the current and the requested rect are converted to view coordinates. Each member
         * then keeps its offset and size in proportion to the group. Example: previous
         * (0,0,100,50) and next (10,0,210,100) give rw=2 and rh=2, so a member at (20,10,40,20)
         * gets x=40, y=20, w=40, h=20 and becomes (50,20,90,40). With regionOnly set, only the
         * group rect changes and the members are left in place.
         */
        public void setRect(RectF rect, boolean regionOnly) {
            if (!(rect.right == rect.left || rect.bottom == rect.top)) {
                boolean isResize;
                resetCoordinateInfo();
                RectF prevRect = getRect();
                RectF prevRelRect = new RectF();
                relativeCoordinate(prevRelRect, prevRect, getCoodinateInfo());
                RectF nextRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);
                RectF nextRelRect = new RectF();
                relativeCoordinate(nextRelRect, nextRect, getCoodinateInfo());
                // Returns early when all four edges moved by less than 1e-4, so a repeated
                // identical call costs nothing.
                if (!(Math.abs(nextRelRect.left - prevRelRect.left) < 1.0E-4f && Math.abs(nextRelRect.top - prevRelRect.top) < 1.0E-4f && Math.abs(nextRelRect.right - prevRelRect.right) < 1.0E-4f && Math.abs(nextRelRect.bottom - prevRelRect.bottom) < 1.0E-4f)) {
                    isResize = false;
                    // Only a change in width or height counts as a resize; a pure move leaves the
                    // cached delta and bound size untouched.
                    if (Math.abs(nextRelRect.width() - prevRelRect.width()) > 1.0E-4f || Math.abs(nextRelRect.height() - prevRelRect.height()) > 1.0E-4f) {
                        isResize = true;
                    }
                    boolean isFlipHorizontal = false;
                    boolean isFlipVertical = false;
                    // A left edge dragged past the right edge produces an inverted rect. It is
                    // normalized here and remembered as a horizontal flip; the vertical case below
                    // works the same way.
                    if (nextRelRect.left > nextRelRect.right) {
                        float temp = nextRelRect.left;
                        nextRelRect.left = nextRelRect.right;
                        nextRelRect.right = temp;
                        isFlipHorizontal = true;
                    }
                    if (nextRelRect.top > nextRelRect.bottom) {
                        float temp = nextRelRect.top;
                        nextRelRect.top = nextRelRect.bottom;
                        nextRelRect.bottom = temp;
                        isFlipVertical = true;
                    }
                    // After normalizing, an exact match with no flip means nothing changed, so
                    // members are left alone.
                    if (!(prevRelRect.left == nextRelRect.left && prevRelRect.top == nextRelRect.top && prevRelRect.right == nextRelRect.right && prevRelRect.bottom == nextRelRect.bottom && !isFlipHorizontal && !isFlipVertical)) {
                        if (!regionOnly) {
                            float rw = 0.0f;
                            float rh = 0.0f;
                            // Guards the division when the previous width is zero; the scale then
                            // stays 0.
                            if (prevRelRect.right != prevRelRect.left) {
                                rw = (nextRelRect.right - nextRelRect.left) / (prevRelRect.right - prevRelRect.left);
                            }
                            if (prevRelRect.bottom != prevRelRect.top) {
                                rh = (nextRelRect.bottom - nextRelRect.top) / (prevRelRect.bottom - prevRelRect.top);
                            }
                            RectF objectRect = new RectF();
                            int objSize = this.mObjectList.size();
                            for (int i = 0; i < objSize; i++) {
                                SpenObjectBase obj = this.mObjectList.get(i);
                                RectF objAbsRect = obj.getRect();
                                relativeCoordinate(objectRect, objAbsRect, getCoodinateInfo());
                                float x = objectRect.left - prevRelRect.left;
                                float y = objectRect.top - prevRelRect.top;
                                float w = objectRect.right - objectRect.left;
                                float h = objectRect.bottom - objectRect.top;
                                x *= rw;
                                y *= rh;
                                // Members whose resize option is 2 keep their own width and
                                // height; only their position is scaled.
                                if (obj.getResizeOption() != 2) {
                                    w *= rw;
                                    h *= rh;
                                }
                                // Mirrors the member inside the new rect. Example: new width 200,
                                // x=40, w=40 gives x = 200-40-40 = 120.
                                if (isFlipHorizontal) {
                                    x = ((nextRelRect.right - nextRelRect.left) - x) - w;
                                }
                                if (isFlipVertical) {
                                    y = ((nextRelRect.bottom - nextRelRect.top) - y) - h;
                                }
                                objectRect.left = nextRelRect.left + x;
                                objectRect.top = nextRelRect.top + y;
                                objectRect.right = objectRect.left + w;
                                objectRect.bottom = objectRect.top + h;
                                // Swaps the edges back so the member receives an inverted rect,
                                // just as the group did.
                                if (isFlipVertical) {
                                    float temp = objectRect.bottom;
                                    objectRect.bottom = objectRect.top;
                                    objectRect.top = temp;
                                }
                                if (isFlipHorizontal) {
                                    float temp = objectRect.right;
                                    objectRect.right = objectRect.left;
                                    objectRect.left = temp;
                                }
                                RectF newAbsRect = new RectF();
                                absoluteCoordinate(newAbsRect, objectRect, getCoodinateInfo());
                                // For objects of type 8, 7, 2 or 3, connection mode is switched
                                // off while members move. The second loop switches it on again
                                // only after every member has its new rect.
                                if (obj.getType() == 8 || obj.getType() == 7 || obj.getType() == 2 || obj.getType() == 3) {
                                    SpenControlUtil.setConnectionMode(obj, false);
                                }
                                obj.setRect(newAbsRect, false);
                            }
                            for (int i = 0; i < objSize; i++) {
                                SpenObjectBase obj = this.mObjectList.get(i);
                                if (obj.getType() == 8 || obj.getType() == 7 || obj.getType() == 2 || obj.getType() == 3) {
                                    SpenControlUtil.setConnectionMode(obj, true);
                                }
                            }
                        }
                        // The union is stored normalized and in view coordinates; getRect converts
                        // it back to absolute coordinates.
                        this.mUnionRect.set(nextRelRect);
                        // Refreshes the zoom-independent cache after a resize. Example: union
                        // center x 300, first member center x 250 and zoom 2 give mDeltaPoint.x =
                        // 25.
                        if (isResize) {
                            RectF tmpAbsoluteObjRect = this.mObjectList.get(0).getRect();
                            RectF tmpRelativeObjRect = new RectF();
                            relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
                            this.mDeltaPoint.x = this.mUnionRect.centerX() - tmpRelativeObjRect.centerX();
                            this.mDeltaPoint.y = this.mUnionRect.centerY() - tmpRelativeObjRect.centerY();
                            this.mDeltaPoint.x = this.mDeltaPoint.x / getCoodinateInfo().zoomRatio;
                            this.mDeltaPoint.y = this.mDeltaPoint.y / getCoodinateInfo().zoomRatio;
                            this.mBoundRectWidth = this.mUnionRect.width();
                            this.mBoundRectHeight = this.mUnionRect.height();
                            this.mBoundRectWidth = this.mBoundRectWidth / getCoodinateInfo().zoomRatio;
                            this.mBoundRectHeight = this.mBoundRectHeight / getCoodinateInfo().zoomRatio;
                        }
                        super.setRect(this.mUnionRect, false);
                        return;
                    }
                    return;
                }
                return;
            }
        }

        public void copy(SpenObjectBase objectBase) {
        }

        /**
         * Returns the group bounds in absolute coordinates. The union is rebuilt from the members
         * only when no union exists yet, or when the touch state is -1 and the group is unrotated;
         * otherwise the cached union is reused. Each member adds the axis-aligned box around its
         * rotated rect. RectF.union replaces an empty rect with the first non-empty one, so the
         * fresh empty start does not pull the union toward the origin. The list must be non-empty
         * because index 0 is read.
         */
        public RectF getRect() {
            if (this.mUnionRect == null || (SpenActionLink.this.getTouchState() == -1 && Math.abs(this.mRotation - 0.0f) < 1.0E-4f)) {
                this.mUnionRect = new RectF();
                int nSize = this.mObjectList.size();
                for (int i = 0; i < nSize; i++) {
                    RectF nextRect = this.mObjectList.get(i).getRect();
                    float nextRotation = this.mObjectList.get(i).getRotation();
                    if (nextRect != null) {
                        this.mUnionRect.union(SpenActionLink.this.getBoundBoxObject(nextRect, nextRotation));
                    }
                }
                RectF tmpAbsoluteObjRect = this.mObjectList.get(0).getRect();
                RectF tmpRelativeObjRect = new RectF();
                relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
                this.mDeltaPoint.x = this.mUnionRect.centerX() - tmpRelativeObjRect.centerX();
                this.mDeltaPoint.y = this.mUnionRect.centerY() - tmpRelativeObjRect.centerY();
                this.mDeltaPoint.x = this.mDeltaPoint.x / getCoodinateInfo().zoomRatio;
                this.mDeltaPoint.y = this.mDeltaPoint.y / getCoodinateInfo().zoomRatio;
                this.mBoundRectWidth = this.mUnionRect.width();
                this.mBoundRectHeight = this.mUnionRect.height();
                this.mBoundRectWidth = this.mBoundRectWidth / getCoodinateInfo().zoomRatio;
                this.mBoundRectHeight = this.mBoundRectHeight / getCoodinateInfo().zoomRatio;
            }
            RectF rtnRect = new RectF();
            absoluteCoordinate(rtnRect, this.mUnionRect, getCoodinateInfo());
            return rtnRect;
        }

        /**
         * Sets the group's absolute angle by applying only the difference to members. Example:
         * group at 30 set to 45 turns every member 15 more degrees. Each member's center is
         * rotated about the fixed union center and its rect is shifted, not resized, by that move;
         * its own rotation is then increased by the same difference. The union rect is not
         * changed, so the group turns in place. Calls with a difference below 1e-4 return without
         * change.
         */
        public void setRotation(float rotation) {
            if (this.mObjectList.size() > 0) {
                float degree = rotation - this.mRotation;
                if (Math.abs(degree) < 1.0E-4f) {
                    return;
                }
                resetCoordinateInfo();
                RectF objRect = new RectF();
                RectF nextAbsoluteObjRect = new RectF();
                RectF nextRelativeObjRect = new RectF();
                float unionRectCenterX = this.mUnionRect.centerX();
                float unionRectCenterY = this.mUnionRect.centerY();
                for (SpenObjectBase obj : this.mObjectList) {
                    float itemRotation = obj.getRotation();
                    float nextItemRotation = itemRotation + degree;
                    RectF currentRect = obj.getRect();
                    relativeCoordinate(objRect, currentRect, getCoodinateInfo());
                    PointF centerPoint = new PointF(objRect.centerX(), objRect.centerY());
                    PointF tempPoint = SpenActionLink.this.rotatePoint(unionRectCenterX, unionRectCenterY, degree, new PointF(centerPoint.x, centerPoint.y));
                    float objectRectMoveX = tempPoint.x - objRect.centerX();
                    float objectRectMoveY = tempPoint.y - objRect.centerY();
                    nextRelativeObjRect.set(objRect.left + objectRectMoveX, objRect.top + objectRectMoveY, objRect.right + objectRectMoveX, objRect.bottom + objectRectMoveY);
                    absoluteCoordinate(nextAbsoluteObjRect, nextRelativeObjRect, getCoodinateInfo());
                    if (obj.getType() == 8 || obj.getType() == 7 || obj.getType() == 2 || obj.getType() == 3) {
                        SpenControlUtil.setConnectionMode(obj, false);
                    }
                    obj.setRect(nextAbsoluteObjRect, false);
                    obj.setRotation(nextItemRotation);
                }
                for (SpenObjectBase obj : this.mObjectList) {
                    if (obj.getType() == 8 || obj.getType() == 7 || obj.getType() == 2 || obj.getType() == 3) {
                        SpenControlUtil.setConnectionMode(obj, true);
                    }
                }
                // Records the new absolute angle before refreshing the delta and bound cache
                // against the moved first member.
                this.mRotation = rotation;
                RectF tmpAbsoluteObjRect = this.mObjectList.get(0).getRect();
                RectF tmpRelativeObjRect = new RectF();
                relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
                this.mDeltaPoint.x = this.mUnionRect.centerX() - tmpRelativeObjRect.centerX();
                this.mDeltaPoint.y = this.mUnionRect.centerY() - tmpRelativeObjRect.centerY();
                this.mDeltaPoint.x = this.mDeltaPoint.x / getCoodinateInfo().zoomRatio;
                this.mDeltaPoint.y = this.mDeltaPoint.y / getCoodinateInfo().zoomRatio;
                this.mBoundRectWidth = this.mUnionRect.width();
                this.mBoundRectHeight = this.mUnionRect.height();
                this.mBoundRectWidth = this.mBoundRectWidth / getCoodinateInfo().zoomRatio;
                this.mBoundRectHeight = this.mBoundRectHeight / getCoodinateInfo().zoomRatio;
            }
        }

        public boolean equals(Object obj) {
            return this == obj;
        }

        public int hashCode() {
            return -1;
        }

        public void setRotatable(boolean rotatable) {
            super.setRotatable(rotatable);
        }

        /**
         * Derived from members only: one non-rotatable member makes the whole group non-rotatable.
         */
        public boolean isRotatable() {
            int size = this.mObjectList.size();
            for (int i = 0; i < size; i++) {
                if (!this.mObjectList.get(i).isRotatable()) {
                    return false;
                }
            }
            return true;
        }

        public boolean isChanged() {
            return true;
        }

        public void clearChangedFlag() {
        }

        /**
         * Union of the members' drawn rects, starting from an empty rect; onDraw sizes its cache
         * bitmap from this.
         */
        public RectF getDrawnRect() {
            RectF dstRect = new RectF();
            for (SpenObjectBase object : this.mObjectList) {
                dstRect.union(object.getDrawnRect());
            }
            return dstRect;
        }

        public void setResizeOption(int resizeOption) {
            super.setResizeOption(resizeOption);
        }

        /**
         * The group reports 2 if it was set to 2 itself or any member reports 2; otherwise it
         * reports 1.
         */
        public int getResizeOption() {
            if (super.getResizeOption() == 2) {
                return 2;
            }
            int size = this.mObjectList.size();
            for (int i = 0; i < size; i++) {
                if (this.mObjectList.get(i).getResizeOption() == 2) {
                    return 2;
                }
            }
            return 1;
        }

        public float getRotation() {
            return this.mRotation;
        }

        /**
         * Takes the largest minimum among visible members so the group cannot shrink below any
         * member's limit. Example: minima 10 and 25 give 25. With no visible member the result is
         * 0.
         */
        public float getMinWidth() {
            float nextMinWidth = 0.0f;
            for (SpenObjectBase object : this.mObjectList) {
                if (object.isVisible()) {
                    float minWidth = object.getMinWidth();
                    if (nextMinWidth == 0.0f || nextMinWidth < minWidth) {
                        nextMinWidth = minWidth;
                    }
                }
            }
            return nextMinWidth;
        }

        public float getMinHeight() {
            float nextMinHeight = 0.0f;
            for (SpenObjectBase object : this.mObjectList) {
                if (object.isVisible()) {
                    float minHeight = object.getMinHeight();
                    if (nextMinHeight == 0.0f || nextMinHeight < minHeight) {
                        nextMinHeight = minHeight;
                    }
                }
            }
            return nextMinHeight;
        }

        /**
         * Takes the smallest maximum among visible members, starting from 100000. Example: maxima
         * 500 and 300 give 300. With no visible member the result is 100000; getMaxHeight works
         * the same way.
         */
        public float getMaxWidth() {
            float nextMaxWidth = 100000.0f;
            for (SpenObjectBase object : this.mObjectList) {
                if (object.isVisible()) {
                    float maxWidth = object.getMaxWidth();
                    if (nextMaxWidth > maxWidth) {
                        nextMaxWidth = maxWidth;
                    }
                }
            }
            return nextMaxWidth;
        }

        public float getMaxHeight() {
            float nextMaxHeight = 100000.0f;
            for (SpenObjectBase object : this.mObjectList) {
                if (object.isVisible()) {
                    float maxHeight = object.getMaxHeight();
                    if (nextMaxHeight > maxHeight) {
                        nextMaxHeight = maxHeight;
                    }
                }
            }
            return nextMaxHeight;
        }

        public void setVisibility(boolean mVisibility) {
        }

        public boolean isVisible() {
            return true;
        }

        public void setOutOfViewEnabled(boolean enable) {
        }

        public boolean isOutOfViewEnabled() {
            return true;
        }

        public void setSelectable(boolean selectable) {
        }

        public boolean isSelectable() {
            return true;
        }

        public void setMovable(boolean movable) {
        }

        /**
         * The group can be moved only if every member can.
         */
        public boolean isMovable() {
            for (SpenObjectBase object : this.mObjectList) {
                if (!object.isMovable()) {
                    return false;
                }
            }
            return true;
        }

        public void setSorInfo(String sorInfo) {
        }

        public String getSorInfo() {
            return null;
        }

        public void setSorPackageLink(String base64) {
        }

        public String getSorPackageLink() {
            return null;
        }

        public void setExtraDataString(String key, String value) {
        }

        public String getExtraDataString(String key) {
            return null;
        }

        public void setExtraDataInt(String key, int value) {
        }

        public int getExtraDataInt(String key) {
            return -1;
        }

        public void setExtraDataStringArray(String key, String[] value) {
        }

        public String[] getExtraDataStringArray(String key) {
            return null;
        }

        public void setExtraDataByteArray(String key, byte[] value) {
        }

        public byte[] getExtraDataByteArray(String key) {
            return null;
        }

        public boolean hasExtraDataString(String key) {
            return false;
        }

        public boolean hasExtraDataInt(String key) {
            return false;
        }

        public boolean hasExtraDataStringArray(String key) {
            return false;
        }

        public boolean hasExtraDataByteArray(String key) {
            return false;
        }

        public void removeExtraDataString(String key) {
        }

        public void removeExtraDataInt(String key) {
        }

        public void removeExtraDataStringArray(String key) {
        }

        public void removeExtraDataByteArray(String key) {
        }

        public void setSorDataString(String key, String value) {
        }

        public String getSorDataString(String key) {
            return null;
        }

        public void setSorDataInt(String key, int value) {
        }

        public int getSorDataInt(String key) {
            return -1;
        }

        public boolean hasSorDataString(String key) {
            return false;
        }

        public boolean hasSorDataInt(String key) {
            return false;
        }

        public void removeSorDataString(String key) {
        }

        public void removeSorDataInt(String key) {
        }

        public int getRuntimeHandle() {
            return -1;
        }

        /**
         * The list is shared with the caller of setObject, and getObject and getObjectList return
         * it directly.
         */
        private ArrayList<SpenObjectBase> mObjectList = null;
        private final PointF mDeltaPoint;
        private float mBoundRectHeight = 0.0f;
        private float mBoundRectWidth = 0.0f;
        private float mRotation = 0.0f;
        private RectF mUnionRect = null;
    }

    /**
     * Cleared by close, like the listeners and drawables below.
     */
    private Context mContext;
    private SpenActionLinkListener mActionLinkListener;
    private SelectListener mSelectListener = null;
    private Drawable mActionLinkIconDrawable;
    private Drawable mBgDrawable;
    /**
     * 0 until setActionLinkInfo sets a type; it selects the icon placement and the tap behavior.
     */
    private int mActionLinkType = 0;
    private String mActionLinkText = "";
    private int mDatetime = 0;
    /**
     * -1 until setActionLinkInfo runs; it is passed to SelectListener.onSelect.
     */
    private int mActionLinkId = -1;
    /**
     * Recomputed on every draw and reused by onTouchEvent as the icon's hit area.
     */
    private RectF mIconRect;
    /**
     * Icon edge length in density-independent units, scaled by display density wherever it is
     * used.
     */
    private int ICON_SIZE = 29;
    private final DisplayMetrics mLocalDisplayMetrics;
    /**
     * Cache of the highlighted members, sized to their drawn rect; rebuilt only after
     * recycleDrawingBitmap sets it to null.
     */
    private Bitmap mDrawingBitmap = null;
    private Bitmap mIconBitmap = null;
    private ObjectGroup mObject = null;
    /**
     * Read and written only by the deprecated setGroup/isGroup.
     */
    private boolean mIsGrouped = false;
    /**
     * Index 0 is the icon background; indexes 1 to 5 follow the LINK_TYPE constants in order, so a
     * link type indexes its icon directly.
     */
    private static int[] ResourceID = {R.drawable.note_handwriting_actionlink_ic_bg, R.drawable.note_handwriting_actionlink_ic_calculator, R.drawable.note_handwriting_actionlink_ic_call, R.drawable.note_handwriting_actionlink_ic_msg, R.drawable.note_handwriting_actionlink_ic_shape, R.drawable.note_handwriting_actionlink_ic_web};
    public static final int LINK_TYPE_CALCULATOR = 1;
    public static final int LINK_TYPE_CALL = 2;
    public static final int LINK_TYPE_MSG = 3;
    public static final int LINK_TYPE_SHAPE = 4;
    public static final int LINK_TYPE_WEB = 5;
    private static final String TAG = "SpenActionLink";

    public interface SelectListener {
        void onSelect(int i);
    }

    /**
     * Display metrics are kept for converting ICON_SIZE and margins to pixels; smart guides are
     * turned off for this control.
     */
    public SpenActionLink(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
        this.mContext = context;
        this.mLocalDisplayMetrics = context.getResources().getDisplayMetrics();
        this.mIconRect = new RectF();
        setSmartGuideEnabled(false);
    }

    /**
     * Wraps the list in the group, reusing the same group on later calls; a null list is ignored.
     * The group is rotatable only if every member is, and its resize option becomes 2 if any
     * member has option 2. The loop stops once both results are settled, since neither can change
     * after that. The rotate angle is reset to 0 before the group is handed to the base control.
     */
    public void setObject(ArrayList<SpenObjectBase> arrList) {
        if (arrList == null) {
            return;
        }
        if (this.mObject == null) {
            this.mObject = new ObjectGroup();
        }
        this.mObject.setObjectList(arrList);
        boolean isRotatable = true;
        int resizeOption = 1;
        int size = arrList.size();
        for (int i = 0; i < size; i++) {
            SpenObjectBase obj = arrList.get(i);
            if (obj.getResizeOption() == 2) {
                resizeOption = 2;
            }
            if (!obj.isRotatable()) {
                isRotatable = false;
            }
            if (resizeOption == 2 && !isRotatable) {
                break;
            }
        }
        this.mObject.setRotatable(isRotatable);
        if (resizeOption == 2) {
            this.mObject.setResizeOption(2);
        }
        setRotateAngle(0.0f);
        setObjectBase(this.mObject);
    }

    /**
     * Stores the link data and loads the icon for types 1 to 5. Any other type keeps the
     * previously loaded icon, which is null on first use. The background icon is loaded on every
     * call. The cached icon bitmap is not dropped here.
     */
    public void setActionLinkInfo(int nId, int nActionLinkType, String hyperlinkText, int nDateTime) {
        Log.d(TAG, "setActionLinkInfo- type:" + nActionLinkType + ", text:" + hyperlinkText + ", datetime:" + nDateTime);
        this.mActionLinkType = nActionLinkType;
        this.mActionLinkText = hyperlinkText;
        this.mDatetime = nDateTime;
        this.mActionLinkId = nId;
        if (nActionLinkType == 1) {
            this.mActionLinkIconDrawable = Spr.getDrawable(this.mContext.getResources(), ResourceID[nActionLinkType], null);
        } else if (nActionLinkType == 2) {
            this.mActionLinkIconDrawable = Spr.getDrawable(this.mContext.getResources(), ResourceID[nActionLinkType], null);
        } else if (nActionLinkType == 3) {
            this.mActionLinkIconDrawable = Spr.getDrawable(this.mContext.getResources(), ResourceID[nActionLinkType], null);
        } else if (nActionLinkType == 4) {
            this.mActionLinkIconDrawable = Spr.getDrawable(this.mContext.getResources(), ResourceID[nActionLinkType], null);
        } else if (nActionLinkType == 5) {
            this.mActionLinkIconDrawable = Spr.getDrawable(this.mContext.getResources(), ResourceID[nActionLinkType], null);
        }
        this.mBgDrawable = Spr.getDrawable(this.mContext.getResources(), ResourceID[0], null);
    }

    public int getmActionLinkId() {
        return this.mActionLinkId;
    }

    public void setActionLinkListener(SpenActionLinkListener listener) {
        this.mActionLinkListener = listener;
    }

    public void setActionLinkSelectListener(SelectListener listener) {
        this.mSelectListener = listener;
    }

    public ArrayList<SpenObjectBase> getObject() {
        if (this.mObject != null) {
            return this.mObject.getObjectList();
        }
        return null;
    }

    /**
     * Returns the group bounds in view coordinates by converting the absolute rect back; without a
     * group the base rect is used.
     */
    public RectF getRect() {
        if (this.mObject != null) {
            RectF absoluteRect = this.mObject.getRect();
            RectF relativeRect = new RectF();
            resetCoordinateInfo();
            relativeCoordinate(relativeRect, absoluteRect, getCoodinateInfo());
            return relativeRect;
        }
        return super.getRect();
    }

    /**
     * Rebuilds the union rect for the new zoom from the first member's current center plus the
     * cached offset and size scaled by zoom. Example: first member center x 200, delta.x 25, bound
     * width 100 and zoom 3 give ux = 275, ul = 125 and ur = 425. The bitmaps are then dropped so
     * onDraw renders at the new scale.
     */
    protected void onZoom() {
        if (this.mObject.mObjectList != null && this.mObject.mObjectList.size() > 0) {
            RectF tmpAbsoluteObjRect = this.mObject.mObjectList.get(0).getRect();
            RectF tmpRelativeObjRect = new RectF();
            relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
            float ux = tmpRelativeObjRect.centerX() + (this.mObject.getDeltaPoint().x * getCoodinateInfo().zoomRatio);
            float uy = tmpRelativeObjRect.centerY() + (this.mObject.getDeltaPoint().y * getCoodinateInfo().zoomRatio);
            float ul = ux - ((this.mObject.getBoundRectWidth() / 2.0f) * getCoodinateInfo().zoomRatio);
            float ur = ul + (this.mObject.getBoundRectWidth() * getCoodinateInfo().zoomRatio);
            float ut = uy - ((this.mObject.getBoundRectHeight() / 2.0f) * getCoodinateInfo().zoomRatio);
            float temp = (this.mObject.getBoundRectHeight() * getCoodinateInfo().zoomRatio) + ut;
            this.mObject.mUnionRect.set(ul, ut, ur, temp);
            recycleDrawingBitmap();
            fit();
            invalidate();
        }
    }

    /**
     * Same rebuild as onZoom, but it runs after the base handles the new size and the coordinate
     * info is reset, so the conversion uses the new frame.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (this.mObject.mObjectList != null && this.mObject.mObjectList.size() > 0) {
            recycleDrawingBitmap();
            super.onSizeChanged(w, h, oldw, oldh);
            resetCoordinateInfo();
            RectF tmpAbsoluteObjRect = this.mObject.mObjectList.get(0).getRect();
            RectF tmpRelativeObjRect = new RectF();
            relativeCoordinate(tmpRelativeObjRect, tmpAbsoluteObjRect, getCoodinateInfo());
            float ux = tmpRelativeObjRect.centerX() + (this.mObject.getDeltaPoint().x * getCoodinateInfo().zoomRatio);
            float uy = tmpRelativeObjRect.centerY() + (this.mObject.getDeltaPoint().y * getCoodinateInfo().zoomRatio);
            float ul = ux - ((this.mObject.getBoundRectWidth() / 2.0f) * getCoodinateInfo().zoomRatio);
            float ur = ul + (this.mObject.getBoundRectWidth() * getCoodinateInfo().zoomRatio);
            float ut = uy - ((this.mObject.getBoundRectHeight() / 2.0f) * getCoodinateInfo().zoomRatio);
            float temp = (this.mObject.getBoundRectHeight() * getCoodinateInfo().zoomRatio) + ut;
            this.mObject.mUnionRect.set(ul, ut, ur, temp);
            fit();
        }
    }

    /**
     * Drops the cached bitmaps first so the next draw shows the changed objects.
     */
    protected void onObjectChanged() {
        recycleDrawingBitmap();
        super.onObjectChanged();
    }

    /**
     * Reports the whole member list to the control listener, not just the object passed in.
     */
    protected void onObjectChanged(SpenObjectBase objectBase) {
        if (getListener() != null) {
            getListener().onObjectChanged(this.mObject.getObjectList());
        }
    }

    /**
     * Samples the line's path at each whole unit of length and maps each point to view space as (p
     * - pan) * zoom + frame edge. The path is then drawn twice: first with paint 6 at zoom × line
     * width truncated to an int, then with paint 15 at a quarter of that. Example: width 8 at zoom
     * 1.5 gives 12 and 3. Paths shorter than one unit are skipped.
     */
    private void drawHighlightLine(Canvas canvas, SpenObjectBase objectLine) {
        if (isObjectOutlineEnabled()) {
            Path origPath = SpenControlUtil.getLinePath(objectLine);
            if (origPath != null) {
                PathMeasure pm = new PathMeasure(origPath, false);
                float[] point = {0.0f, 0.0f};
                int nLength = (int) pm.getLength();
                if (nLength != 0) {
                    pm.getPosTan(0.0f, point, null);
                    pm.getPosTan((float) nLength, point, null);
                    PointF[] myPointList = new PointF[nLength];
                    for (int i = 0; i < nLength; i++) {
                        pm.getPosTan((float) i, point, null);
                        myPointList[i] = new PointF();
                        myPointList[i].x = point[0];
                        myPointList[i].y = point[1];
                    }
                    CoordinateInfo coordinateInfo = getCoodinateInfo();
                    float fLineWidth = SpenControlUtil.getLineWidth(objectLine);
                    Paint backgroundPaint = getControlPaint().getPaint(6);
                    backgroundPaint.setStrokeWidth((float) ((int) (coordinateInfo.zoomRatio * fLineWidth)));
                    Paint strokePaint = getControlPaint().getPaint(15);
                    strokePaint.setStrokeWidth((fLineWidth * coordinateInfo.zoomRatio) / 4.0f);
                    Path myPath = new Path();
                    for (int i = 0; i < nLength; i++) {
                        myPointList[i].x = ((myPointList[i].x - getCoodinateInfo().pan.x) * coordinateInfo.zoomRatio) + coordinateInfo.frameRect.left;
                        myPointList[i].y = ((myPointList[i].y - coordinateInfo.pan.y) * coordinateInfo.zoomRatio) + coordinateInfo.frameRect.top;
                    }
                    myPath.setLastPoint(myPointList[0].x, myPointList[0].y);
                    for (int i = 0; i < nLength; i++) {
                        myPath.lineTo(myPointList[i].x, myPointList[i].y);
                    }
                    canvas.drawPath(myPath, backgroundPaint);
                    canvas.drawPath(myPath, strokePaint);
                }
            }
        }
    }

    /**
     * Only members of type 1 are drawn here, each as a highlighted stroke.
     */
    private void drawListHighlight(Canvas canvas) {
        for (SpenObjectBase object : this.mObject.getObjectList()) {
            if (object.getType() == 1) {
                drawHighlightStroke(canvas, (SpenObjectStroke) object);
            } else if (object.getType() == 8) {
            }
        }
    }

    public void setDimEnabled(boolean dim) {
        super.setDimEnabled(dim);
        recycleDrawingBitmap();
    }

    public void setObjectOutlineEnabled(boolean objectOutline) {
        recycleDrawingBitmap();
        super.setObjectOutlineEnabled(objectOutline);
    }

    /**
     * Left empty so this control draws no dimming window.
     */
    protected void drawDimmingWindow(Canvas canvas) {
    }

    /**
     * Hover events are not consumed.
     */
    public boolean onHoverEvent(MotionEvent event) {
        return false;
    }

    /**
     * A second pointer closes the control at once. On touch down inside the icon, type 4 calls the
     * select listener with the link id. Every other type maps its type to the code passed to
     * onHyperTextClicked: 1→6, 2→3, 3→7, 5→1, anything else 0. A touch down outside the icon and
     * any touch up close the control.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null || isClosed()) {
            return false;
        }
        if (event.getPointerCount() > 1) {
            close();
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps parent views from taking over the gesture that started on this control.
                getParent().requestDisallowInterceptTouchEvent(true);
                float curX = event.getX();
                float curY = event.getY();
                // Copies the icon rect from the last onDraw, so the hit area matches what the user
                // saw.
                RectF actionLinkTouchZone = new RectF();
                actionLinkTouchZone.left = this.mIconRect.left;
                actionLinkTouchZone.top = this.mIconRect.top;
                actionLinkTouchZone.right = this.mIconRect.right;
                actionLinkTouchZone.bottom = this.mIconRect.bottom;
                if (actionLinkTouchZone.contains(curX, curY)) {
                    Log.d(TAG, "Action Link icon clicked");
                    if (this.mActionLinkType == 4) {
                        if (this.mSelectListener != null) {
                            this.mSelectListener.onSelect(this.mActionLinkId);
                            break;
                        }
                    } else {
                        int actionLinkType = 0;
                        if (this.mActionLinkListener != null) {
                            // Map the link type to the hyper text type passed to the listener
                            switch (this.mActionLinkType) {
                                case 1:
                                    actionLinkType = 6;
                                    break;
                                case 2:
                                    actionLinkType = 3;
                                    break;
                                case 3:
                                    actionLinkType = 7;
                                    break;
                                case 5:
                                    actionLinkType = 1;
                                    break;
                            }
                            this.mActionLinkListener.onHyperTextClicked(this.mActionLinkText, actionLinkType, this.mDatetime);
                            // Only this path hands the event to the base class; the other paths
                            // return false.
                            return super.onTouchEvent(event);
                        }
                    }
                } else {
                    close();
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                close();
                break;
        }
        return false;
    }

    /**
     * Skipped when style is 3. The highlight bitmap covers the members' drawn rect in view
     * coordinates and is at least 1×1. Its canvas is translated by the rect's top-left so drawing
     * in view coordinates lands inside it.
     */
    public void onDraw(Canvas canvas) {
        if (canvas != null && getStyle() != 3) {
            RectF dstRect = new RectF();
            relativeCoordinate(dstRect, this.mObject.getDrawnRect(), getCoodinateInfo());
            Log.d(TAG, "drawListHighlight dstRect:" + dstRect.toString());
            if (this.mDrawingBitmap == null) {
                this.mDrawingBitmap = Bitmap.createBitmap(Math.max(1, (int) dstRect.width()), Math.max(1, (int) dstRect.height()), Bitmap.Config.ARGB_8888);
                if (this.mDrawingBitmap == null) {
                    Log.e(TAG, "Fail to create bitmap");
                    return;
                }
                Canvas cv = new Canvas(this.mDrawingBitmap);
                cv.save();
                cv.translate(-dstRect.left, -dstRect.top);
                drawListHighlight(cv);
                cv.restore();
            }
            canvas.drawBitmap(this.mDrawingBitmap, null, dstRect, new Paint());
            // Icon pixels are ICON_SIZE × density rounded up. Example: density 2.625 gives
            // ceil(76.125) = 77.
            int iconRealSize = (int) Math.ceil((double) (((float) this.ICON_SIZE) * this.mLocalDisplayMetrics.density));
            if (this.mIconBitmap == null) {
                this.mIconBitmap = Bitmap.createBitmap(iconRealSize, iconRealSize, Bitmap.Config.ARGB_8888);
                if (this.mIconBitmap == null) {
                    Log.e(TAG, "Fail to create icon bitmap");
                    return;
                }
                // Draws the background first and the type icon over it, both stretched to the full
                // bitmap.
                Canvas iconCanvas = new Canvas(this.mIconBitmap);
                Drawable bgDrawable = this.mBgDrawable;
                if (bgDrawable != null) {
                    bgDrawable.setBounds(0, 0, iconRealSize, iconRealSize);
                    bgDrawable.draw(iconCanvas);
                }
                Drawable iconDrawable = this.mActionLinkIconDrawable;
                if (iconDrawable != null) {
                    iconDrawable.setBounds(0, 0, iconRealSize, iconRealSize);
                    iconDrawable.draw(iconCanvas);
                }
            }
            // Repositions the icon on every draw, because the members or the frame may have moved
            // since the bitmap was built.
            setActionLinkInconRect();
            canvas.drawBitmap(this.mIconBitmap, null, this.mIconRect, new Paint());
        }
    }

    /**
     * Only stores the flag; nothing else in this class reads it.
     */
    @Deprecated
    public void setGroup(boolean isGrouped) {
        this.mIsGrouped = isGrouped;
    }

    @Deprecated
    public boolean isGroup() {
        return this.mIsGrouped;
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        if (this.mObject != null) {
            return this.mObject.mObjectList;
        }
        return null;
    }

    /**
     * Releases the bitmaps and drops the context, listeners and drawables before the base closes.
     */
    public void close() {
        recycleDrawingBitmap();
        this.mContext = null;
        this.mActionLinkListener = null;
        this.mSelectListener = null;
        this.mBgDrawable = null;
        this.mActionLinkIconDrawable = null;
        super.close();
    }

    /**
     * If any member is null or has no rect, the control closes and nothing is fitted. Otherwise
     * each member is fitted to its own rect, and then the base fit runs.
     */
    public void fit() {
        if (this.mObject != null) {
            int size = this.mObject.getObjectList().size();
            ArrayList<SpenObjectBase> objects = this.mObject.getObjectList();
            for (int i = 0; i < size; i++) {
                SpenObjectBase object = objects.get(i);
                if (object == null || object.getRect() == null) {
                    Log.d(TAG, "fit() : Already deleted object (getRect() is null)");
                    close();
                    return;
                }
                fit(object, object.getRect());
            }
            super.fit();
        }
    }

    /**
     * Converts the rect to view coordinates and, when rotated by at least 0.001, returns the
     * axis-aligned box around its four rotated corners. Example: a 100×50 rect turned 90 degrees
     * gives a 50×100 box with the same center. Smaller angles return the converted rect unchanged.
     */
    protected RectF getBoundBoxObject(RectF rect, float rotation) {
        RectF tmpRect = new RectF();
        relativeCoordinate(tmpRect, rect, getCoodinateInfo());
        if (Math.abs(rotation) < 0.001f) {
            return tmpRect;
        }
        float centerX = tmpRect.centerX();
        float centerY = tmpRect.centerY();
        PointF[] rotatePoint = new PointF[4];
        rotatePoint[0] = rotatePoint(centerX, centerY, rotation, new PointF(tmpRect.left, tmpRect.top));
        rotatePoint[1] = rotatePoint(centerX, centerY, rotation, new PointF(tmpRect.right, tmpRect.top));
        rotatePoint[2] = rotatePoint(centerX, centerY, rotation, new PointF(tmpRect.left, tmpRect.bottom));
        rotatePoint[3] = rotatePoint(centerX, centerY, rotation, new PointF(tmpRect.right, tmpRect.bottom));
        float pointX_min = rotatePoint[0].x;
        float pointY_min = rotatePoint[0].y;
        float pointX_max = rotatePoint[0].x;
        float pointY_max = rotatePoint[0].y;
        for (int j = 1; j < rotatePoint.length; j++) {
            if (pointX_min >= rotatePoint[j].x) {
                pointX_min = rotatePoint[j].x;
            }
            if (pointX_max <= rotatePoint[j].x) {
                pointX_max = rotatePoint[j].x;
            }
            if (pointY_min >= rotatePoint[j].y) {
                pointY_min = rotatePoint[j].y;
            }
            if (pointY_max <= rotatePoint[j].y) {
                pointY_max = rotatePoint[j].y;
            }
        }
        tmpRect.set(pointX_min, pointY_min, pointX_max, pointY_max);
        return tmpRect;
    }

    /**
     * Both caches are recycled and nulled, so the next onDraw recreates them.
     */
    protected void recycleDrawingBitmap() {
        Bitmap drawingBitmap = this.mDrawingBitmap;
        if (drawingBitmap != null) {
            drawingBitmap.recycle();
            this.mDrawingBitmap = null;
        }
        Bitmap iconBitmap = this.mIconBitmap;
        if (iconBitmap != null) {
            iconBitmap.recycle();
            this.mIconBitmap = null;
        }
    }

    /**
     * After the base handling, the member list and the zone type are passed to SpenControlUtil.
     */
    protected void handleTouchUpEvent(ControlTouchManager.TouchZone touchZone, PointF point) {
        super.handleTouchUpEvent(touchZone, point);
        if (SpenControlUtil.handleTouchUpEvent(this.mObject.getObjectList(), touchZone.getType())) {
        }
    }

    // Returns the drawn rect of the right-most object in view coordinates
    private RectF getActionLinkPosition() {
        // On equal right edges the later object wins because the comparison uses >=.
        ArrayList<SpenObjectBase> objectlist = this.mObject.getObjectList();
        RectF rightRect = new RectF();
        RectF retRect = new RectF();
        for (SpenObjectBase object : objectlist) {
            RectF curRect = object.getDrawnRect();
            if (curRect.right >= rightRect.right) {
                rightRect.left = curRect.left;
                rightRect.top = curRect.top;
                rightRect.right = curRect.right;
                rightRect.bottom = curRect.bottom;
            }
        }
        relativeCoordinate(retRect, rightRect, getCoodinateInfo());
        return retRect;
    }

    /**
     * The margin is densityDpi / 160 pixels per unit. For type 4 the icon's right edge is aligned
     * with the drawn rect's right edge, and its bottom sits 4 margins below the drawn top,
     * overlapping the corner. Other types align the icon with the left edge and place it 2 margins
     * above the top. Example: densityDpi 480 and density 3 give gap 6 and an 87 px icon. For a
     * non-shape link drawn at top 50, the bottom is 44 and the top is -43, so the icon is clamped
     * down to frame top + 6.
     */
    private void setActionLinkInconRect() {
        RectF actionLinkRect = getActionLinkPosition();
        RectF currentFrameRect = getCoodinateInfo().frameRect;
        int iconRealSize = (int) Math.ceil((double) (((float) this.ICON_SIZE) * this.mLocalDisplayMetrics.density));
        float margin = this.mLocalDisplayMetrics.densityDpi / 160.0f;
        float SHAPE_ACTION_LINK_TOP_GAP = margin * 4.0f;
        float gap = margin * 2.0f;
        if (this.mActionLinkType == 4) {
            this.mIconRect.right = actionLinkRect.right;
            this.mIconRect.bottom = actionLinkRect.top + SHAPE_ACTION_LINK_TOP_GAP;
            this.mIconRect.top = this.mIconRect.bottom - ((float) iconRealSize);
            this.mIconRect.left = this.mIconRect.right - ((float) iconRealSize);
        } else {
            this.mIconRect.left = actionLinkRect.left;
            this.mIconRect.bottom = actionLinkRect.top - gap;
            this.mIconRect.top = this.mIconRect.bottom - ((float) iconRealSize);
            this.mIconRect.right = this.mIconRect.left + ((float) iconRealSize);
        }
        // Keeps the icon inside the frame's top; the right edge is clamped the same way below.
        // Left and bottom are not clamped.
        if (this.mIconRect.top < currentFrameRect.top + gap) {
            this.mIconRect.top = currentFrameRect.top + gap;
            this.mIconRect.bottom = this.mIconRect.top + ((float) iconRealSize);
        }
        if (this.mIconRect.right > currentFrameRect.right) {
            this.mIconRect.right = currentFrameRect.right;
            this.mIconRect.left = this.mIconRect.right - ((float) iconRealSize);
        }
    }
}
