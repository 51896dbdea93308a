/*
 * Draws and drives the selection box for one or more page objects. ControlTouchManager hit-tests
 * touches and calls back the three handle*Event methods. A down records the start point and the
 * objects' union rect. Each move rebuilds mWorkingRect in page units from those start values. An
 * up writes the result into the objects, notifies the listener and calls fit. fit and
 * registerTouchZone first refresh mCoordinateInfo through the listener, so zones, drawing and the
 * context menu share one pan, zoom and frame. After close, touch, drawing and fit do nothing.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;

import java.util.ArrayList;

/**
 * The control drawn over a canvas for the selected objects: a border with resize and rotate
 * handles, and moving by touch. A drag changes a working rect on screen; on release the objects
 * take the new rect or rotation and the listener hears of the change. The canvas tells the control
 * where the page lies on screen through ActionListener.onRequestCoordinateInfo.
 */
public class SpenControlBase extends View {
    /**
     * Callbacks to the owning canvas. Every committed move, resize or rotation calls
     * onObjectChanged, then onRectChanged; a rotation calls onRotationChanged before both.
     * onClosed fires once, from close.
     */
    public interface ActionListener {
        void onClosed(ArrayList<SpenObjectBase> objectList);

        void onObjectChanged(ArrayList<SpenObjectBase> objectList);

        void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean isVisible, boolean drawImmediately);

        void onRectChanged(RectF rect, SpenObjectBase object);

        void onRotationChanged(float angle, SpenObjectBase object);

        void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);

        void onRequestCoordinateInfo(CoordinateInfo coordinateInfo);

        void onRequestScroll(float dx, float dy);

        Bitmap onRequestBackground();

        Drawable onRequestHoveringImage();

        int onRequestPixel(int x, int y);
    }

    /**
     * Where the page lies on screen: a page point p shows at (p - pan) * zoomRatio + frameRect's
     * top-left.
     */
    public static class CoordinateInfo {
        public RectF frameRect = new RectF();
        public PointF pan = new PointF();
        public float zoomRatio = 1.0f;
    }

    /**
     * The paints of the control: 0 border, 6 dim, 9 resize handle, 10 edit handle, 11 connection
     * handle, 14 restricted move, 15 highlight; the others draw the same as the border.
     */
    static class ControlPaint {
        /**
         * All sixteen paints start as 2-pixel anti-aliased strokes in one colour; the constructor
         * then overrides the listed indices.
         */
        private final Paint[] mPaints = new Paint[16];

        ControlPaint() {
            for (int i = 0; i < mPaints.length; i++) {
                mPaints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaints[i].setStyle(Paint.Style.STROKE);
                mPaints[i].setStrokeWidth(2);
                mPaints[i].setColor(0xff2d8dd9);
            }
            // Index 6 becomes a translucent fill so that onDraw can dim the whole view behind the
            // border.
            mPaints[6].setStyle(Paint.Style.FILL);
            mPaints[6].setColor(0x66000000);
            mPaints[9].setColor(0xff2d8dd9);
            mPaints[10].setColor(0xfff5a623);
            mPaints[11].setColor(0xff3fbf5f);
            mPaints[14].setColor(0xffd0021b);
            mPaints[15].setColor(0xffffd400);
            mPaints[15].setStrokeWidth(6);
        }

        /**
         * Returns the shared Paint, so changing it affects every later draw that uses that index;
         * an index outside 0..15 throws ArrayIndexOutOfBoundsException.
         */
        Paint getPaint(int index) {
            return mPaints[index];
        }
    }

    private final SpenPageDoc mPageDoc;
    private final ControlTouchManager mTouchManager;
    private final ControlPaint mControlPaint = new ControlPaint();
    private final CoordinateInfo mCoordinateInfo = new CoordinateInfo();
    /**
     * Always a private copy of the list given to setObjectList. Element 0 decides movability,
     * rotatability, the resize option and the border angle, and its rotation is used for hit
     * testing.
     */
    private ArrayList<SpenObjectBase> mObjectList = new ArrayList<SpenObjectBase>();
    private ActionListener mListener = null;
    private ArrayList<SpenContextMenuItemInfo> mContextMenuItems = null;
    private SpenContextMenu mContextMenu = null;
    private boolean mContextMenuVisible = true;
    private int mStyle = 0;
    private int mViewType = 0;
    private boolean mTouchEnabled = true;
    private boolean mHoverEnabled = true;
    private boolean mClosed = false;
    private boolean mDimEnabled = false;
    private boolean mObjectOutlineEnabled = true;
    private boolean mDrawHighlight = false;
    private boolean mSmartGuideEnabled = true;
    private boolean mLongPressStatus = false;
    /**
     * Cleared by setObjectList and set by onObjectChanged, so it tells whether the current
     * selection was edited through this control.
     */
    private boolean mObjectChanged = false;
    /**
     * Only its width and height matter: a resize that would make the rect narrower or shorter than
     * this, in page units, is ignored.
     */
    private RectF mMinResizeRect = new RectF(0, 0, 1, 1);
    /**
     * The zone type held since the last touch down; -1 while no drag is running.
     */
    private int mTouchState = -1;
    private PointF mDownPoint = null;
    /**
     * Start values of a drag, in screen units for the point and page units for the rect; every
     * move is measured from them, not from the previous move.
     */
    private RectF mDownRect = null;
    /**
     * Non-null only during a drag. While it is set, onDraw shows it instead of the objects' rects,
     * and on release it is what gets written back.
     */
    private RectF mWorkingRect = null;
    private float mWorkingRotation = 0;

    public SpenControlBase(Context context, SpenPageDoc pageDoc) {
        super(context);
        mPageDoc = pageDoc;
        // The manager calls back into this control's handle*Event methods. Zones exist only after
        // setObjectList runs registerTouchZone.
        mTouchManager = new ControlTouchManager(this);
    }

    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    protected ActionListener getListener() {
        return mListener;
    }

    protected SpenPageDoc getPageDoc() {
        return mPageDoc;
    }

    protected void setObjectBase(SpenObjectBase object) {
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        list.add(object);
        setObjectList(list);
    }

    protected void setObjectList(ArrayList<SpenObjectBase> objectList) {
        // The list is copied, so later edits to the caller's list do not change the selection.
        // registerTouchZone asks the listener for coordinates, so set the listener first or the
        // zones are placed with stale values.
        mObjectList = new ArrayList<SpenObjectBase>(objectList);
        mObjectChanged = false;
        registerTouchZone();
        invalidate();
    }

    public SpenObjectBase getObjectBase() {
        return mObjectList.isEmpty() ? null : mObjectList.get(0);
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return mObjectList;
    }

    /**
     * The page rect of the controlled objects (their union).
     */
    protected RectF getRect() {
        // Example: (0, 0, 10, 10) and (5, 5, 20, 15) give (0, 0, 20, 15); an empty list gives a
        // zero-size rect.
        RectF rect = null;
        for (SpenObjectBase object : mObjectList) {
            if (rect == null) {
                rect = object.getRect();
            } else {
                rect.union(object.getRect());
            }
        }
        return rect == null ? new RectF() : rect;
    }

    protected float getBorderAngle() {
        // Only a single object's rotation tilts the border; a group's border always sits at 0
        // degrees.
        return mObjectList.size() == 1 ? getObjectBase().getRotation() : 0;
    }

    public void setStyle(int style) {
        mStyle = style;
        invalidate();
    }

    public int getStyle() {
        return mStyle;
    }

    public void setViewType(int type) {
        mViewType = type;
    }

    public void setSmartGuideEnabled(boolean enabled) {
        mSmartGuideEnabled = enabled;
    }

    public void setContextMenu(ArrayList<SpenContextMenuItemInfo> menu) {
        mContextMenuItems = menu;
    }

    public boolean isContextMenuVisible() {
        return mContextMenuVisible;
    }

    public void setContextMenuVisible(boolean visible) {
        mContextMenuVisible = visible;
        if (!visible) {
            hideControlContextMenu();
        }
    }

    /**
     * Shows the context menu items given by setContextMenu over the control; a chosen item goes to
     * the listener's onMenuSelected.
     */
    protected void showControlContextMenu() {
        // Nothing shows when there are no items, while hidden by setContextMenuVisible(false), or
        // before the view has a parent to anchor to.
        if (mContextMenuItems == null || mContextMenuItems.isEmpty() || !mContextMenuVisible || getParent() == null) {
            return;
        }
        // Built once, on the first show, and reused afterwards; later calls only move it and show
        // it.
        if (mContextMenu == null) {
            mContextMenu = new SpenContextMenu(getContext(), (View) getParent(), mContextMenuItems,
                    new SpenContextMenu.ContextMenuListener() {
                        @Override
                        public void onSelected(int id) {
                            if (mListener != null) {
                                // Reads mObjectList when the item is chosen, so the current
                                // selection is reported, not the one at creation.
                                mListener.onMenuSelected(mObjectList, id);
                            }
                        }
                    });
        }
        // Placed over the union rect in screen units, truncated to whole pixels, using the
        // coordinates last given to the touch manager.
        RectF rect = mTouchManager.getRelativeRect(getRect());
        mContextMenu.setRect(new android.graphics.Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
        mContextMenu.show();
    }

    protected void hideControlContextMenu() {
        if (mContextMenu != null) {
            mContextMenu.hide();
        }
    }

    protected boolean isControlContextMenuShowing() {
        return mContextMenu != null && mContextMenu.isShowing();
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean touchEnable) {
        mTouchEnabled = touchEnable;
        // Turning touch off drops any drag in progress without writing it to the objects.
        if (!touchEnable) {
            cancelTouchEvent();
        }
    }

    protected boolean isHoverEnabled() {
        return mHoverEnabled;
    }

    protected void setHoverEnabled(boolean enabled) {
        mHoverEnabled = enabled;
    }

    protected boolean isLongPressStatus() {
        return mLongPressStatus;
    }

    protected void setLongPressStatus(boolean status) {
        mLongPressStatus = status;
    }

    public boolean isDimEnabled() {
        return mDimEnabled;
    }

    public void setDimEnabled(boolean set) {
        mDimEnabled = set;
        invalidate();
    }

    public void setObjectOutlineEnabled(boolean enable) {
        mObjectOutlineEnabled = enable;
        invalidate();
    }

    protected boolean isObjectOutlineEnabled() {
        return mObjectOutlineEnabled;
    }

    protected void setRotateAngle(float angle) {
        // Shown only while a rotate drag is running, because onDraw ignores mWorkingRotation
        // otherwise.
        mWorkingRotation = angle;
    }

    public void setDrawHighlight(boolean highlight) {
        mDrawHighlight = highlight;
        invalidate();
    }

    protected boolean getDrawHighlight() {
        return mDrawHighlight;
    }

    protected void setMinResizeRect(RectF rect) {
        mMinResizeRect = new RectF(rect);
    }

    protected ControlTouchManager getTouchManager() {
        return mTouchManager;
    }

    protected ControlPaint getControlPaint() {
        return mControlPaint;
    }

    protected CoordinateInfo getCoodinateInfo() {
        return mCoordinateInfo;
    }

    /**
     * Asks the canvas where the page lies on screen now.
     */
    protected void resetCoordinateInfo() {
        if (mListener != null) {
            // Without a listener the values stay as they were, which at first is the identity
            // mapping.
            mListener.onRequestCoordinateInfo(mCoordinateInfo);
        }
        // A zero zoom would make the screen-to-page conversions divide by zero, so it falls back
        // to 1.
        if (mCoordinateInfo.zoomRatio == 0) {
            mCoordinateInfo.zoomRatio = 1.0f;
        }
        // The manager keeps its own copies, so it must get the new values here for hit tests to
        // match what is drawn.
        mTouchManager.setCoordinateInfo(mCoordinateInfo.pan, mCoordinateInfo.zoomRatio, mCoordinateInfo.frameRect);
    }

    protected void relativeCoordinate(RectF dstRect, RectF srcRect, CoordinateInfo info) {
        // Page to screen: with pan (100, 50), zoom 2 and frame top-left (10, 20), left 150 becomes
        // 110. All four values are computed before set, so dstRect may be the same object as
        // srcRect.
        dstRect.set((srcRect.left - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (srcRect.top - info.pan.y) * info.zoomRatio + info.frameRect.top,
                (srcRect.right - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (srcRect.bottom - info.pan.y) * info.zoomRatio + info.frameRect.top);
    }

    protected void absoluteCoordinate(RectF dstRect, RectF srcRect, CoordinateInfo info) {
        dstRect.set((srcRect.left - info.frameRect.left) / info.zoomRatio + info.pan.x,
                (srcRect.top - info.frameRect.top) / info.zoomRatio + info.pan.y,
                (srcRect.right - info.frameRect.left) / info.zoomRatio + info.pan.x,
                (srcRect.bottom - info.frameRect.top) / info.zoomRatio + info.pan.y);
    }

    protected PointF rotatePoint(float centerX, float centerY, float degree, PointF point) {
        // Same turn as ControlTouchManager.getRotatedPoint, but without cutting the point to int;
        // 90 degrees takes (10, 0) about the origin to (0, 10).
        double q = Math.toRadians(degree);
        double dx = point.x - centerX, dy = point.y - centerY;
        return new PointF((float) (dx * Math.cos(q) - dy * Math.sin(q)) + centerX,
                (float) (dx * Math.sin(q) + dy * Math.cos(q)) + centerY);
    }

    /**
     * The resize handles, the rotate handle and the whole rect for moving.
     */
    protected void registerTouchZone() {
        // Coordinates come first, because updateTouchZoneList converts the object rect to screen
        // with them.
        resetCoordinateInfo();
        mTouchManager.clear();
        mTouchManager.setObject(getObjectBase());
        // Half the handle icon size. When the lookup yields 0 or less, 12 dp is used instead; at
        // density 2 that is 24 pixels, giving 48-pixel handle squares.
        float radius = SpenControlUtil.getDimensionPixelSize(getContext(), "control_handler_resize_icon_size") / 2.0f;
        if (radius <= 0) {
            radius = 12 * getResources().getDisplayMetrics().density;
        }
        // Types 0..9 give the eight resize handles, then ZONE_ROTATE (8) and ZONE_MOVE (9), in
        // that list order.
        for (int type = 0; type <= ControlTouchManager.ZONE_MOVE; type++) {
            mTouchManager.add(new ControlTouchManager.TouchZone(type, radius));
        }
        mTouchManager.updateTouchZoneList();
    }

    /**
     * The screen point that a handle of this type turns around: the centre of the object.
     */
    protected PointF getControlPivot(int type) {
        RectF rect = mTouchManager.getRelativeRect(getRect());
        return new PointF(rect.centerX(), rect.centerY());
    }

    /**
     * Whether a screen rect reaches out of the page frame (rotated by degree around its centre).
     */
    protected boolean isClippedObject(RectF rect, boolean checkLeft, boolean checkTop, boolean checkRight, int marginX,
            int marginY, float degree, boolean checkBottom, int minSize, int touchZoneType) {
        // Mapping the rect through a Matrix yields the axis-aligned bounds of the turned rect,
        // which are what gets tested.
        RectF bounds = new RectF(rect);
        if (degree != 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setRotate(degree, rect.centerX(), rect.centerY());
            matrix.mapRect(bounds);
        }
        RectF frame = new RectF(mCoordinateInfo.frameRect);
        // Negative insets grow the frame by the margins. Frame (0, 0, 100, 100) with margins 10
        // becomes (-10, -10, 110, 110), so a rect that reaches x = 120 counts as clipped.
        frame.inset(-marginX, -marginY);
        return !frame.contains(bounds);
    }

    protected PointF getControlPoint(int index, float rotation) {
        return null;
    }

    protected String getPanKey(int width, int height) {
        return width + "x" + height;
    }

    protected boolean isObjectChanged() {
        return mObjectChanged;
    }

    protected int getTouchState() {
        return mTouchState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches fall through once the control is closed or nothing is
        // selected.
        if (mClosed || mObjectList.isEmpty()) {
            return false;
        }
        if (!mTouchEnabled) {
            // A disabled control also aborts a drag that is already in progress.
            cancelTouchEvent();
            return false;
        }
        return mTouchManager.onTouchEvent(event);
    }

    protected void cancelTouchEvent() {
        mTouchState = -1;
        mWorkingRect = null;
        invalidate();
    }

    protected void handleTouchDownEvent(ControlTouchManager.TouchZone touchZone, PointF point, boolean isFirstTouchDown) {
        // Every down hides the menu, even a miss; handleTouchUpEvent shows it again.
        hideControlContextMenu();
        if (touchZone == null || touchZone.getType() == ControlTouchManager.ZONE_NONE) {
            mTouchState = -1;
            return;
        }
        // A hit stores its type, the start point, and a working rect equal to the union rect, so a
        // release without movement finds nothing changed.
        mTouchState = touchZone.getType();
        mDownPoint = new PointF(point.x, point.y);
        mDownRect = getRect();
        mWorkingRect = new RectF(mDownRect);
        mWorkingRotation = getBorderAngle();
    }

    protected void handleTouchMoveEvent(ControlTouchManager.TouchZone touchZone, PointF point) {
        if (mDownPoint == null || touchZone == null) {
            return;
        }
        float zoom = mCoordinateInfo.zoomRatio;
        // Screen distance is turned into page distance: a 40-pixel drag at zoom 2 moves 20 page
        // units.
        float dx = (point.x - mDownPoint.x) / zoom, dy = (point.y - mDownPoint.y) / zoom;
        RectF r = new RectF(mDownRect);
        int type = touchZone.getType();
        if (type == ControlTouchManager.ZONE_MOVE) {
            if (!getObjectBase().isMovable()) {
                return;
            }
            r.offset(dx, dy);
        } else if (type == ControlTouchManager.ZONE_ROTATE) {
            if (!getObjectBase().isRotatable()) {
                return;
            }
            PointF center = mTouchManager.getRelativeCoordinate(new PointF(r.centerX(), r.centerY()));
            // Angle of the finger around the centre, with 0 straight up and clockwise positive:
            // centre (100, 100) and finger (150, 100) give atan2(50, 0) = 90 degrees. The rect
            // itself stays at mDownRect.
            mWorkingRotation = (float) Math.toDegrees(Math.atan2(point.x - center.x, center.y - point.y));
        } else if (type >= 0 && type < ControlTouchManager.ZONE_ROTATE) {
            if (getObjectBase().getResizeOption() == SpenObjectBase.RESIZE_OPTION_DISABLE) {
                return;
            }
            if (type == 0 || type == 6 || type == 7) r.left += dx;
            if (type == 2 || type == 3 || type == 4) r.right += dx;
            if (type == 0 || type == 1 || type == 2) r.top += dy;
            if (type == 4 || type == 5 || type == 6) r.bottom += dy;
            // Dragging past the opposite edge flips the rect instead of giving it a negative size.
            // Type 4 on (0, 0, 100, 50) with dx -150 gives right -50, which sorts to (-50, 0, 0,
            // 50).
            r.sort();
            // A result that is too small is dropped and the previous working rect stays, so the
            // box stops at its last valid size.
            if (r.width() < mMinResizeRect.width() || r.height() < mMinResizeRect.height()) {
                return;
            }
        } else {
            return;
        }
        mWorkingRect = r;
        invalidate();
    }

    protected void handleTouchUpEvent(ControlTouchManager.TouchZone touchZone, PointF point) {
        // State is cleared first, so the control is idle again whatever the listeners do next.
        int type = mTouchState;
        mTouchState = -1;
        mDownPoint = null;
        RectF rect = mWorkingRect;
        mWorkingRect = null;
        // No working rect means a missed or cancelled drag; only the menu comes back.
        if (rect == null || type == ControlTouchManager.ZONE_NONE) {
            showControlContextMenu();
            return;
        }
        if (type == ControlTouchManager.ZONE_ROTATE) {
            // Every object gets the same absolute angle; an unchanged angle commits nothing.
            if (mWorkingRotation != getBorderAngle()) {
                for (SpenObjectBase object : mObjectList) {
                    object.setRotation(mWorkingRotation);
                }
                if (mListener != null) {
                    mListener.onRotationChanged(mWorkingRotation, getObjectBase());
                }
                onObjectChanged();
            }
        } else if (!rect.equals(mDownRect)) {
            UpdateObjectRect(rect, false);
            onObjectChanged();
        }
        showControlContextMenu();
    }

    /**
     * Moves and scales the objects from their union rect into rect.
     */
    protected void UpdateObjectRect(RectF rect, boolean isSnapSize) {
        if (mObjectList.size() == 1) {
            getObjectBase().setRect(rect, false);
            return;
        }
        RectF old = getRect();
        // A zero-size old union keeps a scale of 1 on that axis rather than dividing by zero.
        float sx = old.width() != 0 ? rect.width() / old.width() : 1;
        float sy = old.height() != 0 ? rect.height() / old.height() : 1;
        for (SpenObjectBase object : mObjectList) {
            RectF r = object.getRect();
            // Offsets from the old union's top-left are scaled. Taking the union from (0, 0, 100,
            // 100) to (0, 0, 200, 100) maps an object at (50, 0, 100, 50) to (100, 0, 200, 50).
            object.setRect(new RectF(rect.left + (r.left - old.left) * sx, rect.top + (r.top - old.top) * sy,
                    rect.left + (r.right - old.left) * sx, rect.top + (r.bottom - old.top) * sy), false);
        }
    }

    protected void onRectChanged(RectF rect, SpenObjectBase object) {
        if (mListener != null) {
            mListener.onRectChanged(rect, object);
        }
    }

    /**
     * The objects changed: the listener hears it and the control fits them again.
     */
    protected void onObjectChanged() {
        // onRectChanged follows onObjectChanged only when a listener is set, and reports the new
        // union together with the first object.
        mObjectChanged = true;
        if (mListener != null) {
            mListener.onObjectChanged(mObjectList);
            onRectChanged(getRect(), getObjectBase());
        }
        fit();
    }

    public void fit() {
        if (mClosed || mObjectList.isEmpty()) {
            return;
        }
        resetCoordinateInfo();
        mTouchManager.setObject(getObjectBase());
        mTouchManager.updateTouchZoneList();
        invalidate();
    }

    /**
     * Grows the object's rect to its minimum size where it is smaller.
     */
    protected void adjustObjectRect(SpenObjectBase object) {
        RectF rect = object.getRect();
        // Left and top stay put while right and bottom grow: a 50 x 50 minimum turns (10, 10, 30,
        // 100) into (10, 10, 60, 100).
        if (rect.width() < object.getMinWidth() || rect.height() < object.getMinHeight()) {
            rect.right = rect.left + Math.max(rect.width(), object.getMinWidth());
            rect.bottom = rect.top + Math.max(rect.height(), object.getMinHeight());
            object.setRect(rect, true);
        }
    }

    /**
     * Lays the control out again around the object's new rect.
     */
    protected void fit(SpenObjectBase object, RectF rect) {
        mTouchManager.setObject(object);
        fit();
    }

    protected void onRequestScroll(float dx, float dy) {
        if (mListener != null) {
            mListener.onRequestScroll(dx, dy);
        }
    }

    protected void onZoom() {
        // A zoom changes the mapping, so the zones and the border are laid out again.
        fit();
    }

    public void onCanvasHoverEnter() {
        hideControlContextMenu();
    }

    public int getPixel(int x, int y) {
        return mListener == null ? 0 : mListener.onRequestPixel(x, y);
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        // Runs once; later calls return at once, so onClosed is heard only one time.
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (mContextMenu != null) {
            mContextMenu.close();
            mContextMenu = null;
        }
        if (mListener != null) {
            mListener.onClosed(mObjectList);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mClosed || mObjectList.isEmpty()) {
            return;
        }
        // During a drag the working rect is drawn, otherwise the objects' union; both are in page
        // units and are mapped to screen here.
        RectF page = mWorkingRect != null ? mWorkingRect : getRect();
        RectF rect = new RectF();
        relativeCoordinate(rect, page, mCoordinateInfo);
        if (mDimEnabled) {
            // The dim layer covers the whole view and is drawn before the border, so the border
            // stays on top.
            canvas.drawRect(0, 0, getWidth(), getHeight(), mControlPaint.getPaint(6));
        }
        if (mObjectOutlineEnabled) {
            // The working rotation is shown only during a rotate drag; otherwise the resting
            // border angle is used.
            float angle = mWorkingRect != null && mTouchState == ControlTouchManager.ZONE_ROTATE ? mWorkingRotation
                    : getBorderAngle();
            canvas.save();
            canvas.rotate(angle, rect.centerX(), rect.centerY());
            onDrawBorder(canvas, rect, getObjectBase());
            canvas.restore();
        }
    }

    /**
     * The border and the eight resize handles around rect (screen coordinates).
     */
    protected void onDrawBorder(Canvas canvas, RectF rect, SpenObjectBase objectBase) {
        // Drawn in the already rotated canvas, so the handles line up with the turned-back touch
        // zones.
        canvas.drawRect(rect, mControlPaint.getPaint(0));
        Paint handle = mControlPaint.getPaint(9);
        // Handle circles have a 6 dp radius, independent of the zone radius used for hit testing.
        float r = 6 * getResources().getDisplayMetrics().density;
        float[] xs = {rect.left, rect.centerX(), rect.right};
        float[] ys = {rect.top, rect.centerY(), rect.bottom};
        for (float x : xs) {
            for (float y : ys) {
                // Nine grid points minus the centre leave eight handles. On a zero-width rect
                // every column equals centreX, so only the top and bottom middle circles appear.
                if (x != rect.centerX() || y != rect.centerY()) {
                    canvas.drawCircle(x, y, r, handle);
                }
            }
        }
    }

    /**
     * Draws the stroke's points as a highlighted polyline, in screen coordinates.
     */
    protected void drawHighlightStroke(Canvas canvas, SpenObjectStroke stroke) {
        PointF[] points = stroke.getPoints();
        // A copy of paint 15, so the width set next does not change the shared paint.
        Paint paint = new Paint(mControlPaint.getPaint(15));
        // The width is the pen size on screen, at least 1, plus 4: pen 3 at zoom 2 gives 10
        // pixels. Fewer than two points draw nothing.
        paint.setStrokeWidth(Math.max(1, stroke.getPenSize() * mCoordinateInfo.zoomRatio) + 4);
        for (int i = 1; i < points.length; i++) {
            PointF a = mTouchManager.getRelativeCoordinate(points[i - 1]);
            PointF b = mTouchManager.getRelativeCoordinate(points[i]);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    /**
     * A drawable of the SDK package by name, scaled to width x height.
     */
    protected Drawable resizeImage(String imageName, int width, int height) {
        // The id is looked up by name in the SDK package. An id of 0 means not found and yields
        // null, as does a NotFoundException while scaling.
        int id = getResources().getIdentifier(imageName, "drawable", Spen.getSpenPackageName());
        if (id == 0) {
            return null;
        }
        try {
            return SpenControlUtil.resizeImage(getContext(), getResources(), id, width, height, false);
        } catch (android.content.res.Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * The drawable on a bitmap with a blurred shadow of the given colour, radius and offset.
     */
    protected Bitmap addShadow(Drawable drawable, int height, int width, int color, int radius, float dx, float dy) {
        // The bitmap is padded by radius on every side and is at least 1 x 1: width 40, height 20
        // and radius 5 give 50 x 30. Height comes before width in the parameters.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width + radius * 2), Math.max(1, height + radius * 2),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Colour 0 falls back to black, and setAlpha then replaces the colour's alpha with 80 out
        // of 255.
        shadow.setColor(color == 0 ? Color.BLACK : color);
        shadow.setAlpha(80);
        // BlurMaskFilter needs a positive radius, hence the minimum of 1.
        shadow.setMaskFilter(new BlurMaskFilter(Math.max(1, radius), BlurMaskFilter.Blur.NORMAL));
        canvas.drawOval(new RectF(radius + dx, radius + dy, radius + dx + width, radius + dy + height), shadow);
        // setBounds changes the given drawable, so it keeps these bounds after the call.
        drawable.setBounds(radius, radius, radius + width, radius + height);
        drawable.draw(canvas);
        return bitmap;
    }
}
