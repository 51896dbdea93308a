/*
 * Implements the on-canvas editing control for a line object: it registers touch zones for the two
 * ends, the line body and each control point, draws their handles, and turns drag gestures into
 * changes to the line. A touch down records the start point. Each move updates preview state only:
 * two property copies (mLineProperties and mLinePropertiesForRestrictedMove) and two rectangles
 * (mRectLineForMove and mObjRestrictedMovingRect), which onDrawBorder renders. The dragged end
 * snaps to a nearby shape's magnetic connection points, and a restricted mode holds the line at
 * the page edge while the pointer is outside. Only touch up writes to the SpenObjectLine, then
 * refits through onObjectChanged.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShapeBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;

/**
 * Builds on SpenControlBase, which supplies the touch manager, the coordinate info, the control
 * paints and the page document used throughout.
 */
public class SpenControlLine extends SpenControlBase {
    private static final String DEFAULT_LINE_DISCONNECTED_POINT = "selection_handler";
    private static final String DEFAULT_LINE_CONNECTED_POINT = "selection_handler";
    private static final String DEFAULT_EDIT_POINT = "shape_point_edit";
    private static final String DEFAULT_CONNECT_POINT = "shape_point_connect";
    /**
     * One number serves two checks. Ends snap to a magnetic point closer than this many page
     * units, and a connected line snaps back if the pointer stays within this many touch units of
     * the down point.
     */
    private static final int OBJECT_CONNECTION_THRESHOLD = 70;
    private static final String TAG = "SpenControlLine";
    private final Context mContext;
    /**
     * Touch manager ids, stored in registration order: begin end, end end, body move zone, then
     * one id per control point.
     */
    private int[] mTouchZoneIdList;
    private int mTouchZoneIdListSize;
    /**
     * Control point count at the last registration. fit compares it with the object's current
     * count to decide whether the zones must be rebuilt.
     */
    private int mControlPointCount;
    private float mControlPointRadius;
    /**
     * Preview of the line as it will be committed. Its connectors or rect are changed on every
     * move and drawn with paint 0.
     */
    private SpenObjectLine.Properties mLineProperties = null;
    /**
     * Second preview that follows the raw pointer while restricted mode holds mLineProperties at
     * the page edge. It is drawn with paint 14 in that mode.
     */
    private SpenObjectLine.Properties mLinePropertiesForRestrictedMove = null;
    /**
     * Rect that touch up passes to setRect for a body move. While restricted mode is on it stays
     * at the last unclipped position.
     */
    private RectF mRectLineForMove = null;
    /**
     * Raw, possibly clipped rect for a body move. Once it is no longer clipped, it is copied back
     * into mRectLineForMove.
     */
    private RectF mObjRestrictedMovingRect = null;
    /**
     * Shape found under the dragged end. It drives the drawing of the connection point markers and
     * the connect call made on touch up.
     */
    private SpenObjectBase mObjBaseFound = null;
    /**
     * Touch position of the down event, before conversion to page coordinates. Every move measures
     * its dead zone and body offset from this point.
     */
    private PointF mInitialDownPoint = null;
    private PointF mRestrictedConnectorPoint = null;
    /**
     * Page position that the dragged end or control point currently uses. While restricted it
     * stays clamped inside the page.
     */
    private PointF mConnectorPoint = null;
    /**
     * When true, touch up skips committing a body move and skips the disconnects.
     */
    private boolean mBackToInitialPoint = false;
    /**
     * Set once a drag passes the 20-unit dead zone. While it is false, touch up counts the gesture
     * as a tap.
     */
    private boolean mTrivialMovingEn = false;
    /**
     * Set by onSizeChanged. The next move clears it together with the drag and restricted flags,
     * and until then onDrawBorder draws no unrestricted preview.
     */
    private boolean mIsSizeChanged = false;
    /**
     * True while the pointer has left the page or the moved line is clipped. The committed preview
     * then freezes and only the restricted preview follows the pointer.
     */
    private boolean mIsObjectRestrictedMoving = false;
    private Drawable mShapeConnectionPointDrawable;
    private Drawable mConnectionLinePointDrawable;
    private Drawable mBorderPointDrawable;
    private Drawable mControlLinePointDrawable;
    /**
     * Bitmaps built by addShadow in initialize and recycled by close. Handle drawing uses these
     * bitmaps rather than the drawables.
     */
    private Bitmap mBorderPointShadowBitmap  = null;
    private Bitmap mConnectionLinePointShadowBitmap = null;
    private Bitmap mControlLinePointShadowBitmap = null;
    private Bitmap mShapeConnectionPointShadowBitmap = null;

    /**
     * initialize runs after the base constructor, because it reads paint colours from
     * getControlPaint.
     */
    public SpenControlLine(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
        this.mContext = context;
        initialize();
        setSmartGuideEnabled(false);
    }

    /**
     * A null line is ignored. The minimum resize rect is zero-sized, and both property snapshots
     * and both rects start from the line's current state, so the first preview matches the object.
     */
    public void setObject(SpenObjectLine objectLine) {
        if (objectLine == null) {
            return;
        }
        setObjectBase(objectLine);
        setMinResizeRect(new RectF(0.0F, 0.0F, 0.0F, 0.0F));
        this.mLineProperties = objectLine.getProperties();
        this.mLinePropertiesForRestrictedMove = objectLine.getProperties();
        this.mRectLineForMove = objectLine.getRect();
        this.mObjRestrictedMovingRect = objectLine.getRect();
    }

    public SpenObjectLine getObject() {
        return (SpenObjectLine) getObjectBase();
    }

    /**
     * Recycles each shadow bitmap once and nulls it so a second call is harmless. The base close
     * runs last.
     */
    public void close() {
        if (mBorderPointShadowBitmap != null) {
            mBorderPointShadowBitmap.recycle();
            mBorderPointShadowBitmap = null;
        }
        if (mConnectionLinePointShadowBitmap != null) {
            mConnectionLinePointShadowBitmap.recycle();
            mConnectionLinePointShadowBitmap = null;
        }
        if (mControlLinePointShadowBitmap != null) {
            mControlLinePointShadowBitmap.recycle();
            mControlLinePointShadowBitmap = null;
        }
        if (mShapeConnectionPointShadowBitmap != null) {
            mShapeConnectionPointShadowBitmap.recycle();
            mShapeConnectionPointShadowBitmap = null;
        }
        super.close();
    }

    /**
     * Rebuilds every touch zone from the current line. The begin and end zones pass indices 0 and
     * 1, the move zone has no point, and each control point zone passes its own index. That index
     * comes back through getControlPointIndex in the touch handlers, which use it to choose begin
     * versus end, or the control point.
     */
    @Override
    protected void registerTouchZone() {
        SpenObjectLine objectLine = getObject();
        // Coordinate info is reset before the touch manager receives pan, zoom and frame, so the
        // zones are laid out with the current transform.
        resetCoordinateInfo();
        getTouchManager().setObject(objectLine);
        getTouchManager().setCoordinateInfo(getCoodinateInfo().pan, getCoodinateInfo().zoomRatio,
                getCoodinateInfo().frameRect);
        // Hit radius is half the resize icon size. With a 48 px icon, a touch counts within 24 px
        // of a handle.
        this.mControlPointRadius = SpenControlUtil.getDimensionPixelSize(this.mContext, "control_handler_resize_icon_size") / 2.0F;
        int nConnectionPTCount = 2;
        this.mControlPointCount = objectLine.getControlPointCount();
        int nTouchZoneForMoveCount = 1;
        // Two ends, plus the control points, plus one move zone. A line with 2 control points gets
        // 5 zones.
        this.mTouchZoneIdListSize = (nConnectionPTCount + this.mControlPointCount + nTouchZoneForMoveCount);
        int nTouchZoneIndex = 0;
        this.mTouchZoneIdList = new int[this.mTouchZoneIdListSize];
        PointF ptBegin = objectLine.getConnectorPosition(0, 0.0F);
        PointF ptEnd = objectLine.getConnectorPosition(1, 0.0F);
        ControlTouchManager.TouchZone touchZoneLineStartPoint = new ControlTouchManager.TouchZone(13, this.mControlPointRadius, ptBegin, 0);
        this.mTouchZoneIdList[(nTouchZoneIndex++)] = getTouchManager().add(touchZoneLineStartPoint);
        ControlTouchManager.TouchZone touchZoneLineEndPoint = new ControlTouchManager.TouchZone(13, this.mControlPointRadius, ptEnd, 1);
        this.mTouchZoneIdList[(nTouchZoneIndex++)] = getTouchManager().add(touchZoneLineEndPoint);
        // The body zone gets only a radius, with no point and no index, so moves through it take
        // their offset from mInitialDownPoint.
        ControlTouchManager.TouchZone touchZoneLineMove = new ControlTouchManager.TouchZone(14, this.mControlPointRadius);
        this.mTouchZoneIdList[(nTouchZoneIndex++)] = getTouchManager().add(touchZoneLineMove);
        for (int i = 0; i < this.mControlPointCount; i++) {
            PointF controlPT = objectLine.getControlPoint(i, 0.0F);
            ControlTouchManager.TouchZone touchZoneControlPoint = new ControlTouchManager.TouchZone(12, this.mControlPointRadius, controlPT, i);
            this.mTouchZoneIdList[(nTouchZoneIndex++)] = getTouchManager().add(touchZoneControlPoint);
        }
        // Called once after all zones are added, so the manager sees the complete list.
        getTouchManager().updateTouchZoneList();
    }

    /**
     * Re-reads both property snapshots and rects from the committed object, so a new drag starts
     * from what was saved. Zones are rebuilt only when the control point count differs; otherwise
     * the base fit repositions them.
     */
    @Override
    public void fit() {
        SpenObjectLine object = getObject();
        int nNewPTCount = object.getControlPointCount();
        if (this.mControlPointCount != nNewPTCount) {
            registerTouchZone();
        }
        this.mLineProperties = object.getProperties();
        this.mLinePropertiesForRestrictedMove = object.getProperties();
        this.mRectLineForMove = object.getRect();
        this.mObjRestrictedMovingRect = object.getRect();
        super.fit();
    }

    /**
     * Reports the line's rect to the base, then refits. Touch up calls this after every committed
     * edit.
     */
    @Override
    protected void onObjectChanged() {
        onRectChanged(getObject().getRect(), getObjectBase());
        fit();
    }

    /**
     * Loads and sizes the four handle drawables. Each one is tinted with a control paint colour
     * using MULTIPLY and turned into a black-shadowed bitmap. A drawable that fails to load leaves
     * its shadow bitmap null. The connected and disconnected end handles share one image and
     * differ only in tint (paint 11 versus 9).
     */
    private void initialize() {
        int size = SpenControlUtil.getDimensionPixelSize(this.mContext, "control_handler_connect_icon_size");
        this.mShapeConnectionPointDrawable = resizeImage("shape_point_connect", size, size);
        size = SpenControlUtil.getDimensionPixelSize(this.mContext, "control_handler_resize_icon_size");
        this.mConnectionLinePointDrawable = resizeImage("selection_handler", size, size);
        this.mBorderPointDrawable = resizeImage("selection_handler", size, size);
        size = SpenControlUtil.getDimensionPixelSize(this.mContext, "control_handler_edit_icon_size");
        this.mControlLinePointDrawable = resizeImage("shape_point_edit", size, size);
        if (mShapeConnectionPointDrawable != null) {
            mShapeConnectionPointDrawable.setColorFilter(getControlPaint().getPaint(11).getColor(),
                    PorterDuff.Mode.MULTIPLY);
            mShapeConnectionPointShadowBitmap = addShadow(mShapeConnectionPointDrawable,
                    mShapeConnectionPointDrawable.getIntrinsicHeight(),
                    mShapeConnectionPointDrawable.getIntrinsicWidth(), Color.BLACK, 3, 1.0f, 3.0f);
        }
        if (mConnectionLinePointDrawable != null) {
            mConnectionLinePointDrawable.setColorFilter(getControlPaint().getPaint(11).getColor(),
                    PorterDuff.Mode.MULTIPLY);
            mConnectionLinePointShadowBitmap = addShadow(mConnectionLinePointDrawable,
                    mConnectionLinePointDrawable.getIntrinsicHeight(),
                    mConnectionLinePointDrawable.getIntrinsicWidth(), Color.BLACK, 3, 1.0f, 3.0f);
        }
        if (mBorderPointDrawable != null) {
            mBorderPointDrawable.setColorFilter(getControlPaint().getPaint(9).getColor(), PorterDuff.Mode.MULTIPLY);
            mBorderPointShadowBitmap = addShadow(mBorderPointDrawable,
                    mBorderPointDrawable.getIntrinsicHeight(),
                    mBorderPointDrawable.getIntrinsicWidth(), Color.BLACK, 3, 1.0f, 3.0f);
        }
        if (mControlLinePointDrawable != null) {
            mControlLinePointDrawable.setColorFilter(getControlPaint().getPaint(10).getColor(),
                    PorterDuff.Mode.MULTIPLY);
            mControlLinePointShadowBitmap = addShadow(mControlLinePointDrawable,
                    mControlLinePointDrawable.getIntrinsicHeight(),
                    mControlLinePointDrawable.getIntrinsicWidth(), Color.BLACK, 3, 1.0f, 3.0f);
        }
    }

    /**
     * Draws a marker at every magnetic connection point of mObjBaseFound, which the move handler
     * sets while an end hovers over a shape. The cast assumes the found object is a
     * SpenObjectShapeBase.
     */
    protected void drawFoundObjectShape(Canvas canvas) {
        if (mObjBaseFound == null) {
            return;
        }
        SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) mObjBaseFound;
        final int iconSize = SpenControlUtil.getDimensionPixelSize(this.mContext, "control_handler_connect_icon_size");
        int w = this.mShapeConnectionPointDrawable.getIntrinsicWidth();
        int h = this.mShapeConnectionPointDrawable.getIntrinsicHeight();
        // Half extents come from the drawable's intrinsic size. A 24 px drawable gives halfX 12,
        // so a marker centred at (200,150) spans 188..212 and has its top-left at (188,138).
        int halfX = Math.round(w / 2.0F);
        int halfY = Math.round(h / 2.0F);
        int CenterX = 0;
        int CenterY = 0;
        Rect bounds = new Rect();
        int nConnectionPoint = objShapeBase.getMagneticConnectionPointCount();
        for (int i = 0; i < nConnectionPoint; i++) {
            // getControlRect converts the page-space connection point into a screen rect, and only
            // its centre is used.
            CenterX = Math.round(getTouchManager().getControlRect(iconSize, objShapeBase.getMagneticConnectionPoint(i)).centerX());
            CenterY = Math.round(getTouchManager().getControlRect(iconSize, objShapeBase.getMagneticConnectionPoint(i)).centerY());
            bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
            mShapeConnectionPointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
            // The shadow bitmap is drawn at the top-left corner of the computed bounds.
            canvas.drawBitmap(mShapeConnectionPointShadowBitmap, bounds.left, bounds.top, null);
        }
    }

    /**
     * Draws the end handles, the control point handles, the live line preview and any found-shape
     * markers. Nothing is drawn until registerTouchZone has created the zones.
     */
    @Override
    protected void onDrawBorder(Canvas canvas, RectF rect, SpenObjectBase objectBase) {
        SpenObjectLine objectLine = (SpenObjectLine) objectBase;
        final int iconSize = SpenControlUtil.getDimensionPixelSize(this.mContext, "control_handler_resize_icon_size");
        if (this.mTouchZoneIdListSize > 0) {
            RectF rectControlBegin = getTouchManager().getControlRect(iconSize, objectLine.getConnectorPosition(0, 0.0F));
            int w = this.mBorderPointDrawable.getIntrinsicWidth();
            int h = this.mBorderPointDrawable.getIntrinsicHeight();
            int halfX = Math.round(w / 2.0F);
            int halfY = Math.round(h / 2.0F);
            int CenterX = Math.round(rectControlBegin.centerX());
            int CenterY = Math.round(rectControlBegin.centerY());
            Rect bounds = new Rect();
            bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
            mBorderPointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
            // An end linked to another object is drawn with the connected-style bitmap. A free end
            // is drawn with the border bitmap.
            if (objectLine.getConnectedObject(0) != null) {
                canvas.drawBitmap(mConnectionLinePointShadowBitmap, bounds.left, bounds.top, null);
            } else {
                canvas.drawBitmap(mBorderPointShadowBitmap, bounds.left, bounds.top, null);
            }

            RectF rectControlEnd = getTouchManager().getControlRect(iconSize, objectLine.getConnectorPosition(1, 0.0F));
            CenterX = Math.round(rectControlEnd.centerX());
            CenterY = Math.round(rectControlEnd.centerY());
            bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
            mBorderPointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
            if (objectLine.getConnectedObject(1) != null) {
                canvas.drawBitmap(mConnectionLinePointShadowBitmap, bounds.left, bounds.top, null);
            } else {
                canvas.drawBitmap(mBorderPointShadowBitmap, bounds.left, bounds.top, null);
            }

            // Control point handles use the edit drawable's own size for centring. Their screen
            // rect still comes from the resize icon size.
            w = this.mControlLinePointDrawable.getIntrinsicWidth();
            h = this.mControlLinePointDrawable.getIntrinsicHeight();
            halfX = Math.round(w / 2.0F);
            halfY = Math.round(h / 2.0F);
            for (int i = 0; i < this.mControlPointCount; i++) {
                RectF rectControl = getTouchManager().getControlRect(iconSize, objectLine.getControlPoint(i, 0.0F));
                CenterX = Math.round(rectControl.centerX());
                CenterY = Math.round(rectControl.centerY());
                bounds.set(CenterX - halfX, CenterY - halfY, CenterX + halfX, CenterY + halfY);
                mControlLinePointDrawable.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
                canvas.drawBitmap(mControlLinePointShadowBitmap, bounds.left, bounds.top, null);
            }

            // Restricted mode shows the raw-pointer preview. Otherwise the committed preview
            // appears only during a real drag and not right after a size change.
            if (this.mIsObjectRestrictedMoving) {
                drawPath(canvas, this.mLinePropertiesForRestrictedMove, true);
            } else if ((this.mTrivialMovingEn) && (!this.mIsSizeChanged)) {
                drawPath(canvas, this.mLineProperties, false);
            }
            if (mObjBaseFound != null) {
                drawFoundObjectShape(canvas);
            }
        }
    }

    /**
     * Converts the line properties to an Android path in page coordinates and draws it through the
     * page-to-screen transform, choosing the paint by mode.
     */
    private void drawPath(Canvas canvas, SpenObjectLine.Properties lineProperties, boolean bRestrictedMove) {
        Path androidPath = SpenObjectLine.makePath(lineProperties).copyToAndroidPath();
        SpenControlBase.CoordinateInfo coordinateInfo = getCoodinateInfo();
        canvas.save();
        // Scaling first and then translating by frame/zoom minus pan maps page x to (x - pan.x) *
        // zoom + frame.left. With zoom 2, pan.x 50 and frame.left 10, x = 100 lands at 110.
        canvas.scale(coordinateInfo.zoomRatio, coordinateInfo.zoomRatio);
        canvas.translate(coordinateInfo.frameRect.left / coordinateInfo.zoomRatio
                - coordinateInfo.pan.x, coordinateInfo.frameRect.top / coordinateInfo.zoomRatio
                - coordinateInfo.pan.y);
        if (bRestrictedMove) {
            canvas.drawPath(androidPath, getControlPaint().getPaint(14));
        } else {
            canvas.drawPath(androidPath, getControlPaint().getPaint(0));
        }
        canvas.restore();
        canvas.save();
    }

    /**
     * A touch outside every zone closes the control. On any handle, the start point is recorded
     * and restricted mode is cleared, so each drag starts fresh.
     */
    protected void handleTouchDownEvent(ControlTouchManager.TouchZone touchZone, PointF point, boolean isTouchDownOnFirstSelection) {
        if ((touchZone == null) || (touchZone.getType() == -1)) {
            close();
            return;
        }
        if ((touchZone.getType() == 13) || (touchZone.getType() == 12)
                || (touchZone.getType() == 14)) {
            this.mInitialDownPoint = point;
            this.mIsObjectRestrictedMoving = false;
            // Both connector points begin at the page position of the touch. A separate conversion
            // call fills each one.
            this.mRestrictedConnectorPoint = getTouchManager().getAbsoluteCoordinate(point);
            this.mConnectorPoint = getTouchManager().getAbsoluteCoordinate(point);
        }
    }

    /**
     * Applies one drag step to the preview state for the touched zone, then redraws. The object
     * itself is not changed here.
     */
    protected void handleTouchMoveEvent(ControlTouchManager.TouchZone touchZone, PointF point) {
        if ((touchZone == null) || (touchZone.getType() == -1)) {
            return;
        }
        // A body drag is ignored when the line is not movable. An end drag is ignored when the
        // resize option is 2.
        if ((!getObject().isMovable()) && (touchZone.getType() == 14)) {
            return;
        }

        if (getObject().getResizeOption() == 2 &&
                (touchZone.getType() == 13)) {
            return;
        }

        // changeX and changeY are the total offset from the down point, not the step since the
        // last move.
        float changeX = point.x - this.mInitialDownPoint.x;
        float changeY = point.y - this.mInitialDownPoint.y;
        // Dead zone: until either axis moves 20 units nothing happens. From a down point at
        // (100,100), a move to (110,115) is ignored and a move to (125,105) starts the drag. After
        // that, small moves are accepted.
        if ((Math.abs(changeX) < 20.0F) && (Math.abs(changeY) < 20.0F) && (!this.mTrivialMovingEn)) {
            return;
        }
        this.mTrivialMovingEn = true;
        int controlIndex = touchZone.getControlPointIndex();
        PointF absPoint = getTouchManager().getAbsoluteCoordinate(point);
        // A failed page conversion falls back to the page origin, so the handler does not
        // dereference null.
        if (absPoint == null) {
            absPoint = new PointF(0.0F, 0.0F);
        }
        // Copy of the previous connector position. Entering restricted mode uses it to hold the
        // end where it was.
        PointF prevPoint = new PointF(this.mConnectorPoint.x, this.mConnectorPoint.y);
        // In restricted mode mConnectorPoint keeps its clamped value, while
        // mRestrictedConnectorPoint still follows the pointer.
        if (!this.mIsObjectRestrictedMoving) {
            this.mConnectorPoint = absPoint;
        }
        this.mRestrictedConnectorPoint = absPoint;
        SpenObjectLine objectLine = getObject();
        if (touchZone.getType() == 13) {
            SpenObjectBase objBase = null;
            // Looks for an object near the dragged end. The result is cast to SpenObjectShapeBase
            // below.
            objBase = this.getPageDoc().findTopObjectAtPosition(70, this.mConnectorPoint.x, this.mConnectorPoint.y, 70.0F);
            if (objBase != null) {
                // With out-of-view disabled, the end may not leave the page. The restricted
                // preview tracks the raw point, and the committed point is clamped.
                if (!this.getObject().isOutOfViewEnabled()) {
                    if (controlIndex == 0) {
                        this.mLinePropertiesForRestrictedMove.setBeginConnector(this.mRestrictedConnectorPoint, null, 0.0F);
                    } else if (controlIndex == 1) {
                        this.mLinePropertiesForRestrictedMove.setEndConnector(this.mRestrictedConnectorPoint, null, 0.0F);
                    }
                    // Leaving restricted mode: once the raw point is back on the page, the end
                    // jumps to it.
                    if (this.mIsObjectRestrictedMoving) {
                        if (!isPointOutsideView(this.mRestrictedConnectorPoint)) {
                            this.mIsObjectRestrictedMoving = false;
                            this.mConnectorPoint.set(this.mRestrictedConnectorPoint);
                        }
                    } else {
                        // Entering restricted mode: the end goes back to its previous position,
                        // clamped to the page. With a 1000 by 800 page, (-2, 900) becomes (0,
                        // 800).
                        if (isPointOutsideView(this.mConnectorPoint)) {
                            this.mIsObjectRestrictedMoving = true;
                            if (prevPoint.x < 0.0f) {
                                prevPoint.x = 0.0f;
                            }
                            if (prevPoint.y < 0.0f) {
                                prevPoint.y = 0.0f;
                            }
                            if (prevPoint.x > this.getPageDoc().getWidth() + 0.0002f) {
                                prevPoint.x = this.getPageDoc().getWidth();
                            }
                            if (prevPoint.y > this.getPageDoc().getHeight() + 0.0002f) {
                                prevPoint.y = this.getPageDoc().getHeight();
                            }
                            this.mConnectorPoint.set(prevPoint);
                        }
                    }

                    SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) objBase;
                    int nConnectionPointCount = objShapeBase.getMagneticConnectionPointCount();
                    // Snapping is skipped while restricted. A shape without magnetic points leaves
                    // the end free and clears mObjBaseFound.
                    if (nConnectionPointCount > 0 && !mIsObjectRestrictedMoving) {
                        // Nearest magnetic point by Euclidean distance, truncated to int. 999999
                        // only seeds the search.
                        int nDistance = 999999;
                        PointF ptShortest = null;
                        for (int i = 0; i < nConnectionPointCount; i++) {
                            PointF ptMagnetic = objShapeBase.getMagneticConnectionPoint(i);
                            int nTemp = (int) Math.sqrt(
                                    Math.pow(Math.abs(ptMagnetic.x - mConnectorPoint.x), 2)
                                            + Math.pow(Math.abs(ptMagnetic.y - mConnectorPoint.y), 2));
                            if (nTemp < nDistance) {
                                nDistance = nTemp;
                                ptShortest = ptMagnetic;
                            }
                        }
                        // The snap uses the integer distance: an offset of (30,40) gives 50 and
                        // snaps, while (50,60) gives 78 and stays free. A snapped end also passes
                        // the shape's rect and rotation to the connector.
                        if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                            if (controlIndex == 0) {
                                this.mLineProperties.setBeginConnector(ptShortest, objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            } else if (controlIndex == 1) {
                                this.mLineProperties.setEndConnector(ptShortest, objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            }
                        } else {
                            if (controlIndex == 0) {
                                this.mLineProperties.setBeginConnector(mConnectorPoint, null, 0.0F);
                            } else if (controlIndex == 1) {
                                this.mLineProperties.setEndConnector(mConnectorPoint, null, 0.0F);
                            }
                        }

                        // Remembered for drawing the markers and for the connect attempt on touch
                        // up, whether or not the end snapped.
                        this.mObjBaseFound = objBase;
                    } else {
                        if (controlIndex == 0) {
                            this.mLineProperties.setBeginConnector(mConnectorPoint, null, 0.0F);
                        } else if (controlIndex == 1) {
                            this.mLineProperties.setEndConnector(mConnectorPoint, null, 0.0F);
                        }
                        this.mObjBaseFound = null;
                    }
                } else {// out of view is enable
                    // Out of view allowed: same nearest-point snap, with no page clamping and no
                    // restricted mode.
                    SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) objBase;
                    int nConnectionPointCount = objShapeBase.getMagneticConnectionPointCount();
                    if (nConnectionPointCount > 0) {
                        int nDistance = 999999;
                        PointF ptShortest = null;
                        for (int i = 0; i < nConnectionPointCount; i++) {
                            PointF ptMagnetic = objShapeBase.getMagneticConnectionPoint(i);
                            int nTemp = (int) Math.sqrt(
                                    Math.pow(Math.abs(ptMagnetic.x - mConnectorPoint.x), 2)
                                            + Math.pow(Math.abs(ptMagnetic.y - mConnectorPoint.y), 2));
                            if (nTemp < nDistance) {
                                nDistance = nTemp;
                                ptShortest = ptMagnetic;
                            }
                        }
                        if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                            if (controlIndex == 0) {
                                this.mLineProperties.setBeginConnector(ptShortest, objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            } else if (controlIndex == 1) {
                                this.mLineProperties.setEndConnector(ptShortest, objShapeBase.getRect(),
                                        objShapeBase.getRotation());
                            }
                        } else {
                            if (controlIndex == 0) {
                                this.mLineProperties.setBeginConnector(mConnectorPoint, null, 0.0F);
                            } else if (controlIndex == 1) {
                                this.mLineProperties.setEndConnector(mConnectorPoint, null, 0.0F);
                            }
                        }

                        this.mObjBaseFound = objBase;
                    }
                }
            } else {
                // No shape under the end: it moves freely, still clamped to the page when
                // out-of-view is disabled, and any found shape is cleared.
                if (!this.getObject().isOutOfViewEnabled()) {
                    if (controlIndex == 0) {
                        this.mLinePropertiesForRestrictedMove.setBeginConnector(this.mRestrictedConnectorPoint, null, 0.0F);
                    } else if (controlIndex == 1) {
                        this.mLinePropertiesForRestrictedMove.setEndConnector(this.mRestrictedConnectorPoint, null, 0.0F);
                    }
                    if (this.mIsObjectRestrictedMoving) {
                        if (!isPointOutsideView(this.mRestrictedConnectorPoint)) {
                            this.mIsObjectRestrictedMoving = false;
                            this.mConnectorPoint.set(this.mRestrictedConnectorPoint);
                        }
                    } else {
                        if (isPointOutsideView(this.mConnectorPoint)) {
                            this.mIsObjectRestrictedMoving = true;
                            if (prevPoint.x < 0.0f) {
                                prevPoint.x = 0.0f;
                            }
                            if (prevPoint.y < 0.0f) {
                                prevPoint.y = 0.0f;
                            }
                            if (prevPoint.x > this.getPageDoc().getWidth() + 0.0002f) {
                                prevPoint.x = this.getPageDoc().getWidth();
                            }
                            if (prevPoint.y > this.getPageDoc().getHeight() + 0.0002f) {
                                prevPoint.y = this.getPageDoc().getHeight();
                            }
                            this.mConnectorPoint.set(prevPoint);
                        }
                    }
                    if (controlIndex == 0) {
                        this.mLineProperties.setBeginConnector(mConnectorPoint, null, 0.0F);
                    } else if (controlIndex == 1) {
                        this.mLineProperties.setEndConnector(mConnectorPoint, null, 0.0F);
                    }
                } else {
                    this.mIsObjectRestrictedMoving = false;
                    if (controlIndex == 0) {
                        this.mLineProperties.setBeginConnector(mConnectorPoint, null, 0.0F);
                    } else if (controlIndex == 1) {
                        this.mLineProperties.setEndConnector(mConnectorPoint, null, 0.0F);
                    }
                }
                this.mObjBaseFound = null;
            }
        } else if (touchZone.getType() == 12) {
            // Control point drags write the pointer's page position directly; no snapping or page
            // clamping applies here.
            this.mLineProperties.setControlPoint(controlIndex, mConnectorPoint);
        } else if (touchZone.getType() == 14) {
            // A line with either end linked to another object behaves differently: small moves
            // snap back, and committing a move disconnects it.
            boolean bConnectedState = false;
            if ((objectLine.getConnectedObject(0) != null)
                    || (objectLine.getConnectedObject(1) != null)) {
                bConnectedState = true;
            }

            // Previous committed rect, restored when this step would clip the line.
            RectF preRectF = new RectF(this.mRectLineForMove);
            if (bConnectedState) {
                // Distance in touch units from the down point. Under 70, the line stays at its
                // saved rect and touch up commits nothing.
                int nDistance = (int) Math.sqrt(Math.pow(Math.abs(mInitialDownPoint.x - point.x), 2)
                        + Math.pow(Math.abs(mInitialDownPoint.y - point.y), 2));
                if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                    this.mBackToInitialPoint = true;
                    RectF rectNew = objectLine.getRect();
                    this.mRectLineForMove = rectNew;
                    this.mLineProperties.setRect(rectNew);
                    this.mObjRestrictedMovingRect.set(rectNew);
                    this.mLinePropertiesForRestrictedMove.setRect(rectNew);
                    this.mIsObjectRestrictedMoving = false;
                } else {
                    this.mBackToInitialPoint = false;
                    RectF rectNew = objectLine.getRect();
                    // The offset is applied in touch space, to the object's saved rect converted
                    // there, and then converted back to page space.
                    RectF rectNewRelative = getTouchManager().getRelativeRect(rectNew);
                    rectNewRelative.set(rectNewRelative.left + changeX,
                            rectNewRelative.top + changeY,
                            rectNewRelative.right + changeX,
                            rectNewRelative.bottom + changeY);
                    RectF rectNewAbs = getTouchManager().getAbsoluteRect(rectNewRelative);
                    // The committed rect follows the pointer only while unrestricted. The
                    // restricted rect below always follows it when out-of-view is disabled.
                    if (!this.mIsObjectRestrictedMoving) {
                        this.mRectLineForMove.set(rectNewAbs);
                        this.mLineProperties.setRect(rectNewAbs);
                    }

                    if (!this.getObject().isOutOfViewEnabled()) {
                        this.mObjRestrictedMovingRect.set(rectNewAbs);
                        this.mLinePropertiesForRestrictedMove.setRect(rectNewAbs);
                        // While restricted, the restricted rect is tested for clipping. Once it
                        // fits, it becomes the committed rect and restricted mode ends.
                        if (this.mIsObjectRestrictedMoving) {
                            RectF relativeRect = getTouchManager().getRelativeRect(mObjRestrictedMovingRect);
                            if (!this.isClippedObject(relativeRect, false, true, false, 0, 0, this.getObject().getRotation(), false, 0, touchZone.getType())) {
                                this.mIsObjectRestrictedMoving = false;
                                this.mRectLineForMove.set(mObjRestrictedMovingRect);
                                this.mLineProperties.setRect(mObjRestrictedMovingRect);
                            }
                        } else {
                            // While unrestricted, a clipped result is undone by restoring preRectF
                            // and switching to restricted mode. On this connected path it also
                            // marks the move to be skipped at touch up.
                            RectF relativeRect = getTouchManager().getRelativeRect(mRectLineForMove);
                            if (this.isClippedObject(relativeRect, false, true, false, 0, 0, this.getObject().getRotation(), false, 0, touchZone.getType())) {
                                this.mBackToInitialPoint = true;
                                this.mIsObjectRestrictedMoving = true;
                                this.mRectLineForMove.set(preRectF);
                                this.mLineProperties.setRect(preRectF);
                            }
                        }
                    } else {
                        this.mIsObjectRestrictedMoving = false;
                    }
                }
            } else {
                // Unconnected body move: the same offset and clipping rules, with null conversions
                // replaced by empty rects and no snap-back.
                this.mBackToInitialPoint = false;
                RectF rectNew = objectLine.getRect();
                RectF rectNewRelative = this.getTouchManager().getRelativeRect(rectNew);
                if (rectNewRelative == null) {
                    rectNewRelative = new RectF();
                }
                rectNewRelative.set(rectNewRelative.left + changeX, rectNewRelative.top + changeY,
                        rectNewRelative.right + changeX, rectNewRelative.bottom + changeY);
                RectF rectNewAbs = getTouchManager().getAbsoluteRect(rectNewRelative);
                if (rectNewAbs == null) {
                    rectNewAbs = new RectF();
                }
                if (!this.mIsObjectRestrictedMoving) {
                    this.mRectLineForMove.set(rectNewAbs);
                    this.mLineProperties.setRect(rectNewAbs);
                }

                if (!this.getObject().isOutOfViewEnabled()) {
                    this.mObjRestrictedMovingRect.set(rectNewAbs);
                    this.mLinePropertiesForRestrictedMove.setRect(rectNewAbs);
                    if (this.mIsObjectRestrictedMoving) {
                        RectF relativeRect = this.getTouchManager().getRelativeRect(mObjRestrictedMovingRect);
                        if (!this.isClippedObject(relativeRect, false, true, false, 0, 0, this.getObject().getRotation(),
                                false, 0, touchZone.getType())) {
                            this.mIsObjectRestrictedMoving = false;
                            this.mRectLineForMove.set(mObjRestrictedMovingRect);
                            this.mLineProperties.setRect(mObjRestrictedMovingRect);
                        }
                    } else {
                        RectF relativeRect = getTouchManager().getRelativeRect(mRectLineForMove);
                        if (this.isClippedObject(relativeRect, false, true, false, 0, 0, this.getObject().getRotation(),
                                false, 0, touchZone.getType())) {
                            this.mIsObjectRestrictedMoving = true;
                            this.mRectLineForMove.set(preRectF);
                            this.mLineProperties.setRect(preRectF);
                        }
                    }
                } else {
                    this.mIsObjectRestrictedMoving = false;
                }
            }
        }
        // After a size change, all drag state is cleared, so the next move has to pass the dead
        // zone again.
        if (this.mIsSizeChanged) {
            this.mIsObjectRestrictedMoving = false;
            this.mIsSizeChanged = false;
            this.mTrivialMovingEn = false;
        }
        invalidate();
    }

    /**
     * Commits the gesture. A touch without a drag opens the context menu unless the style is 3. A
     * drag writes the preview result into the line, then refits.
     */
    protected void handleTouchUpEvent(ControlTouchManager.TouchZone touchZone, PointF point) {
        if ((touchZone == null) || (touchZone.getType() == -1)) {
            return;
        }
        if (!this.mTrivialMovingEn) {
            if (this.getStyle() != 3) {
                showControlContextMenu();
            }
            return;
        }

        // Drag flags are cleared before committing, so the refit and the next gesture start from a
        // neutral state.
        this.mTrivialMovingEn = false;
        this.mIsObjectRestrictedMoving = false;

        int controlIndex = touchZone.getControlPointIndex();
        SpenObjectLine objectLine = getObject();
        if (touchZone.getType() == 13) {
            // Repeats the nearest-point search to get an index for connect. Within 70 the end is
            // attached to that point; otherwise it is placed freely.
            if (this.mObjBaseFound != null) {
                SpenObjectShapeBase objShapeBase = (SpenObjectShapeBase) mObjBaseFound;
                int nConnectionPoint = objShapeBase.getMagneticConnectionPointCount();
                if (nConnectionPoint > 0) {
                    int nDistance = 999999;
                    int magneticIndex = -1;
                    for (int i = 0; i < nConnectionPoint; i++) {
                        PointF pt = objShapeBase.getMagneticConnectionPoint(i);
                        int nTemp = (int) Math.sqrt(Math.pow(Math.abs(pt.x - mConnectorPoint.x), 2)
                                + Math.pow(Math.abs(pt.y - mConnectorPoint.y), 2));
                        if (nTemp < nDistance) {
                            nDistance = nTemp;
                            magneticIndex = i;
                        }
                    }
                    if (nDistance < OBJECT_CONNECTION_THRESHOLD) {
                        objectLine.connect(controlIndex, (SpenObjectShapeBase) mObjBaseFound, magneticIndex);
                    } else {
                        objectLine.setConnectorPosition(controlIndex, mConnectorPoint);
                    }
                }
                this.mObjBaseFound = null;
            } else {
                // No shape was found during the drag, so the end is simply placed at its last
                // preview position.
                objectLine.setConnectorPosition(controlIndex, mConnectorPoint);
            }
        } else if (touchZone.getType() == 12) {
            objectLine.moveControlPoint(controlIndex, mConnectorPoint);
        } else if (touchZone.getType() == 14) {
            // A body move is applied only if it was not snapped back or undone. Moving the line
            // also detaches both ends from any objects.
            if (!this.mBackToInitialPoint) {
                Log.d(TAG, "TOUCH_ZONE_LINE_MOVE case, objectLine newRect = " + this.mRectLineForMove);
                objectLine.setRect(this.mRectLineForMove, false);
                objectLine.disconnect(0);
                objectLine.disconnect(1);
            }
        }

        // Rect change notification and fit then reload the previews from the saved line.
        onObjectChanged();
    }

    /**
     * The view size changed mid-gesture: the committed preview and rect are reloaded from the
     * object, and the flag makes the next move reset the drag state.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mIsSizeChanged = true;
        this.mLineProperties = getObject().getProperties();
        this.mRectLineForMove = getObject().getRect();
    }

    /**
     * Forwards to the current line object.
     */
    protected PointF getControlPoint(int index, float degree) {
        return getObject().getControlPoint(index, degree);
    }

    protected PointF getConnectorPosition(int connector, float degree) {
        return getObject().getConnectorPosition(connector, degree);
    }

    /**
     * Tests against the page bounds in page coordinates, not the view. The small margins keep
     * points exactly on 0, the width or the height inside, because RectF.contains excludes the
     * right and bottom edges.
     */
    private boolean isPointOutsideView(PointF point) {
        RectF outsideFrameRect = new RectF();
        outsideFrameRect.left = -0.0001f;
        outsideFrameRect.top = -0.0001f;
        outsideFrameRect.right = this.getPageDoc().getWidth() + 0.0002f;
        outsideFrameRect.bottom = this.getPageDoc().getHeight() + 0.0002f;

        if (!outsideFrameRect.contains(point.x, point.y)) {
            return true;
        } else {
            return false;
        }
    }
}
