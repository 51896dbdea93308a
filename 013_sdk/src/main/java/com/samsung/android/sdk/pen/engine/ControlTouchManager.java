/*
 * Hit-tests touches on a control. The owner adds zones, gives the object and the screen mapping
 * with setObject and setCoordinateInfo, then calls updateTouchZoneList to place each zone's
 * bounds; getTouchZone gives right answers only after that order. onTouchEvent keeps the zone hit
 * on down and sends every later move and the up to that zone, so a drag that slides off a handle
 * stays with that handle.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

/**
 * Hit testing for an object control. A touch zone is either a part of the object's rect (0..7 the
 * resize handles from the top-left corner clockwise, 8 the rotate handle above the top edge, any
 * other type the whole rect) or, when it is given a point, a square around that page point. Zones
 * are kept in screen coordinates of the control, from the page by (p - pan) * zoom + frame.
 * A touch is turned back by the object's rotation before it is tested, and handed to the control
 * as a down, move or up on the zone it started in (type -1 when it is in none).
 */
class ControlTouchManager {
    static final int ZONE_NONE = -1;
    static final int ZONE_ROTATE = 8;
    static final int ZONE_MOVE = 9;

    static class TouchZone extends RectF {
        private final int mType;
        private final float mRadius;
        private final PointF mPoint;
        private final int mControlPointIndex;

        TouchZone(int type, float radius) {
            this(type, radius, null, -1);
        }

        TouchZone(int type, float radius, PointF point, int controlPointIndex) {
            mType = type;
            mRadius = radius;
            mPoint = point == null ? null : new PointF(point.x, point.y);
            mControlPointIndex = controlPointIndex;
        }

        int getType() {
            return mType;
        }

        int getControlPointIndex() {
            return mControlPointIndex;
        }
    }

    private final SpenControlBase mControl;
    private final ArrayList<TouchZone> mZones = new ArrayList<TouchZone>();
    private SpenObjectBase mObject;
    private final PointF mPan = new PointF();
    private float mZoomRatio = 1;
    private final RectF mFrame = new RectF();
    /**
     * The zone chosen at ACTION_DOWN, null between gestures; a miss stores NONE, not null.
     */
    private TouchZone mActiveZone = null;
    /**
     * Shared result for a miss; it is never added to mZones, so its bounds stay empty and it never
     * wins a contains test.
     */
    private static final TouchZone NONE = new TouchZone(ZONE_NONE, 0);

    ControlTouchManager(SpenControlBase control) {
        mControl = control;
    }

    void setObject(SpenObjectBase object) {
        mObject = object;
    }

    /**
     * Copies pan and frame into the manager's own objects, so later changes to the caller's PointF
     * or RectF have no effect until this is called again. zoomRatio must not be 0, because the
     * absolute conversions divide by it.
     */
    void setCoordinateInfo(PointF pan, float zoomRatio, RectF frameRect) {
        mPan.set(pan);
        mZoomRatio = zoomRatio;
        mFrame.set(frameRect);
    }

    int add(TouchZone zone) {
        mZones.add(zone);
        return mZones.size() - 1;
    }

    void clear() {
        mZones.clear();
    }

    /**
     * Lays the zones out over the object's current rect.
     */
    void updateTouchZoneList() {
        if (mObject == null) {
            return;
        }
        // Converts the object rect to screen units. For example, page (150, 60) with pan (100,
        // 50), zoom 2 and frame top-left (10, 20) becomes (110, 40).
        RectF rect = getRelativeRect(mObject.getRect());
        for (TouchZone zone : mZones) {
            float r = zone.mRadius;
            if (zone.mPoint != null) {
                // The side is (int)(2r), so r = 12.7 gives a 25-pixel square centred on the
                // point's screen position.
                zone.set(getControlRect((int) (r * 2), zone.mPoint));
                continue;
            }
            float cx = rect.centerX(), cy = rect.centerY();
            switch (zone.mType) {
                // Handles 0..7 are 2r squares centred on the corners and edge midpoints; with rect
                // (0, 0, 100, 50) and r 10, zone 3 is (90, 15, 110, 35). ZONE_MOVE and any
                // unlisted type take the whole rect.
                case 0: zone.set(rect.left - r, rect.top - r, rect.left + r, rect.top + r); break;
                case 1: zone.set(cx - r, rect.top - r, cx + r, rect.top + r); break;
                case 2: zone.set(rect.right - r, rect.top - r, rect.right + r, rect.top + r); break;
                case 3: zone.set(rect.right - r, cy - r, rect.right + r, cy + r); break;
                case 4: zone.set(rect.right - r, rect.bottom - r, rect.right + r, rect.bottom + r); break;
                case 5: zone.set(cx - r, rect.bottom - r, cx + r, rect.bottom + r); break;
                case 6: zone.set(rect.left - r, rect.bottom - r, rect.left + r, rect.bottom + r); break;
                case 7: zone.set(rect.left - r, cy - r, rect.left + r, cy + r); break;
                // The rotate zone is centred 4r above the top edge: top 100 and r 10 give y from
                // 50 to 70.
                case ZONE_ROTATE: zone.set(cx - r, rect.top - 5 * r, cx + r, rect.top - 3 * r); break;
                default: zone.set(rect); break;
            }
        }
    }

    /**
     * The zone under (x, y): handles first, the whole-rect zones last.
     */
    TouchZone getTouchZone(float x, float y) {
        PointF point = new PointF(x, y);
        // Zones are laid out unrotated, so the touch is turned back by -rotation around the rect's
        // screen centre; x and y are cut to int first.
        if (mObject != null && mObject.getRotation() != 0) {
            RectF rect = getRelativeRect(mObject.getRect());
            point = getRotatedPoint((int) x, (int) y, rect.centerX(), rect.centerY(), -mObject.getRotation());
        }
        TouchZone whole = null;
        for (TouchZone zone : mZones) {
            if (!zone.contains(point.x, point.y)) {
                continue;
            }
            // Point zones and types up to ZONE_ROTATE win at once, in list order. Whole-rect zones
            // count only when no handle contains the point, so a corner handle that overlaps the
            // rect beats moving.
            if (zone.mPoint != null || zone.mType <= ZONE_ROTATE) {
                return zone;
            }
            if (whole == null) {
                whole = zone;
            }
        }
        return whole == null ? NONE : whole;
    }

    boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Hit testing uses the turned-back point, but the control receives the raw screen
                // point.
                mActiveZone = getTouchZone(point.x, point.y);
                mControl.handleTouchDownEvent(mActiveZone, point, false);
                // Returning false on a miss tells the View system this view does not take the
                // gesture, so its later events go elsewhere.
                return mActiveZone.getType() != ZONE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mActiveZone != null) {
                    mControl.handleTouchMoveEvent(mActiveZone, point);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mActiveZone != null) {
                    TouchZone zone = mActiveZone;
                    // Cleared before the handler runs, so it stays cleared even if the handler
                    // throws.
                    mActiveZone = null;
                    mControl.handleTouchUpEvent(zone, point);
                }
                return true;
            default:
                return true;
        }
    }

    RectF getRelativeRect(RectF rect) {
        return new RectF((rect.left - mPan.x) * mZoomRatio + mFrame.left, (rect.top - mPan.y) * mZoomRatio + mFrame.top,
                (rect.right - mPan.x) * mZoomRatio + mFrame.left, (rect.bottom - mPan.y) * mZoomRatio + mFrame.top);
    }

    /**
     * Inverse of getRelativeRect: screen (110, 40) returns to page (150, 60) under the same
     * mapping.
     */
    RectF getAbsoluteRect(RectF rect) {
        return new RectF((rect.left - mFrame.left) / mZoomRatio + mPan.x, (rect.top - mFrame.top) / mZoomRatio + mPan.y,
                (rect.right - mFrame.left) / mZoomRatio + mPan.x, (rect.bottom - mFrame.top) / mZoomRatio + mPan.y);
    }

    PointF getRelativeCoordinate(PointF point) {
        return new PointF((point.x - mPan.x) * mZoomRatio + mFrame.left, (point.y - mPan.y) * mZoomRatio + mFrame.top);
    }

    PointF getAbsoluteCoordinate(PointF point) {
        return new PointF((point.x - mFrame.left) / mZoomRatio + mPan.x, (point.y - mFrame.top) / mZoomRatio + mPan.y);
    }

    /**
     * A square of iconSize on screen, centred on the page point.
     */
    RectF getControlRect(int iconSize, PointF point) {
        PointF p = getRelativeCoordinate(point);
        float half = iconSize / 2f;
        return new RectF(p.x - half, p.y - half, p.x + half, p.y + half);
    }

    /**
     * degree is in degrees. Because screen y points down, positive angles turn clockwise: (10, 0)
     * about (0, 0) by 90 gives (0, 10).
     */
    PointF getRotatedPoint(int x, int y, float centerX, float centerY, float degree) {
        double q = degree * Math.PI / 180.0;
        double dx = x - centerX, dy = y - centerY;
        return new PointF((float) (dx * Math.cos(q) - dy * Math.sin(q)) + centerX,
                (float) (dx * Math.sin(q) + dy * Math.cos(q)) + centerY);
    }
}
