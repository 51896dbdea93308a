package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.samsung.android.sdk.pen.util.SpenError;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a line object that supports various line types.<br>
 * 
 * A line object is derived from {@link SpenObjectShapeBase}
 * that represents shapes and provides features such as connection and control points.
 * A line always has two {@link #CONNECTOR_BEGIN beginning} and {@link #CONNECTOR_END end} connectors.
 * The positions of the connectors indicate the start and end points of the line.
 * The connectors are able to connect to other shape objects.<br>
 * Note that there are two types of directions in a line object : one is a connection direction
 * that indicates how this line object is connected to other shape objects,
 * and the other is a path direction that indicates which line direction "increases" the x value of {@link android.graphics.PointF}
 * in the {@link SpenPath} returned by {@link #getPath(float) getPath}.
 *  
 */
public final class SpenObjectLine extends SpenObjectShapeBase {

    /*
     * Line Type
     **************************************************************************/
    /**
     * Indicates the type of line. Type of straight line
     * @see #setLineType(int)
     * @see #getLineType()
     */
    public final static int TYPE_STRAIGHT = 0;
    /**
     * Indicates the type of line. Type of elbow line
     * @see #setLineType(int)
     * @see #getLineType()
     */
    public final static int TYPE_ELBOW = 1;
    /**
     * Indicates the type of line. Type of curve line
     * @see #setLineType(int)
     * @see #getLineType()
     */
    public final static int TYPE_CURVE = 2;

    /**
     * For error case handling
     */
    private final static int LINE_TYPE_MAX = 3;

    /*
     * Connection obj. Position Type
     *****************************************************************************/
    /**
     * Specifies the beginning point of a line. Use the beginning point in methods such as {@link #setConnectorPosition(int, PointF) setConnectorPosition},
     * {@link #getConnectorPosition(int) getConnectorPosition}, and {@link #connect(int, SpenObjectShapeBase, int) connect}.
     * @see #CONNECTOR_END
     */
    public final static int CONNECTOR_BEGIN = 0;
    /**
     * Specifies the ending point of a line. Use the ending point in methods such as {@link #setConnectorPosition(int, PointF) setConnectorPosition},
     * {@link #getConnectorPosition(int) getConnectorPosition}, and {@link #connect(int, SpenObjectShapeBase, int) connect}.
     * @see #CONNECTOR_BEGIN
     */
    public final static int CONNECTOR_END = 1;

    /*
     * Properties Class for SpenObjectLine
     *****************************************************************************/
    /**
     * Indicates the attributes of the line object. The {@link #getProperties()} method is used to get the attributes.
     * To change the attributes, use the setter methods such as {@link #setRect(RectF) setRect}.
     */
    public static class Properties {
        /**
         * The line type. @see #setLineType(int)
         */
        int type;
        /**
         * The start direction of the line.
         */
        int startDirection;
        /**
         * The degree of the line.
         * The {@link SpenObjectLine} object is rotated based on the line center point by this degree.
         */
        float degree;
        /**
         * The position at which the beginning point of the line object will be connected. 
         * To change the position of the beginning point, use the {@link #setBeginConnector(PointF, RectF, float) setBeginConnector} method.
         * @see #endConnector
         * @see #setBeginConnector(PointF, RectF, float)
         */
        PointF beginConnector;
        /** 
         * During connection with other object, it refers to the bounding rect of other object before rotation.
         * To change the bounding rect of other object, use the {@link #setBeginConnector(PointF, RectF, float) setBeginConnector} method.
         * @see #beginShapeDegree
         */
        RectF beginShapeRect;
        /** 
         * During connection with other object, it refers to the degree of other object.
         * To change the degree of other object, use the {@link #setBeginConnector(PointF, RectF, float) setBeginConnector} method.
         * @see #beginShapeRect
         */
        float beginShapeDegree;
        /**
         * The position at which the ending point of the line object will be connected. 
         * To change the position of the ending point, use the {@link #setEndConnector(PointF, RectF, float) setEndConnector} method.
         * @see #beginConnector
         * @see #setEndConnector(PointF, RectF, float)
         */
        PointF endConnector;
        /** 
         * During connection with other object, it refers to the bounding rect of other object before rotation.
         * To change the bounding rect of other object, use the {@link #setEndConnector(PointF, RectF, float) setEndConnector} method.
         * @see #endShapeDegree
         */
        RectF endShapeRect;
        /** 
         * During connection with other object, it refers to the degree of other object.
         * To change the degree of other object, use the {@link #setEndConnector(PointF, RectF, float) setEndConnector} method.
         * @see #endShapeRect
         */
        float endShapeDegree;
        /**
         * The number of control points in the line.
         */
        int controlPointCount;
        /**
         * The position of the control points. To change the position of the control points, use the {@link #setControlPoint(int, PointF) setControlPoint} method.
         */
        PointF[] controlPoints;
        /**
         * The control point that has changed. To change the position of the control points, use the {@link #setControlPoint(int, PointF) setControlPoint} method.
         */
        PointF changedControlPoint;
        /**
         * The index of the control point that has changed. This is used with the {@link #changedControlPoint} value.
         */
        int changedControlPointIndex;
        /**
         * The rect information of the line before changing features. It is used by
         * {@link #setRect(RectF) setRect}.
         */
        RectF lineRect;
        /**
         * The beginning position of the line.
         * @see #lineRect
         */
        PointF lineBeginPos;
        /**
         * The ending position of the line.
         * It is used with the {@link #lineRect} value.
         * @see #lineRect
         */
        PointF lineEndPos;
        /**
         * The control points of the line.
         * It is used with the {@link #lineRect} value.
         * @see #lineRect
         */
        PointF[] lineControlPoints;

        /**
         * Creates the attributes instance with the default values.
         */
        private Properties() {
        }

        /**
         * Sets the beginning point connected by the line.
         * 
         * @param point The point to be connected
         * @param connectedShapeRect The rect of the connected object.
         * @param connectedShapeDegree The degree of the connected object.
         * @see #setEndConnector(PointF, RectF, float)
         * @see #beginConnector
         * @see #beginShapeRect
         * @see #beginShapeDegree
         */
        public void setBeginConnector(PointF point, RectF connectedShapeRect, float connectedShapeDegree) {
            if (point == null) {
                throw new IllegalArgumentException("point can not be null.");
            }

            // The point, rect and degree are stored by reference, so later changes to these caller
            // objects show in these properties. connectedShapeRect may be null; only point is
            // checked.
            this.beginConnector = point;
            this.beginShapeRect = connectedShapeRect;
            this.beginShapeDegree = connectedShapeDegree;
            // Setting a connector clears any recorded control point change, using -1, which lies
            // outside the range 0..controlPointCount-1 accepted by setControlPoint. It also resets
            // degree to 0.
            this.changedControlPointIndex = -1;
            this.degree = 0;
        }

        /**
         * Sets the ending point connected by the line.
         * 
         * @param point The point to be connected
         * @param connectedShapeRect The rect of the connected object.
         * @param connectedShapeDegree The degree of the connected object.
         * @see #setBeginConnector(PointF, RectF, float)
         * @see #endConnector
         * @see #endShapeRect
         * @see #endShapeDegree
         */
        public void setEndConnector(PointF point, RectF connectedShapeRect, float connectedShapeDegree) {
            if (point == null) {
                throw new IllegalArgumentException("point can not be null.");
            }

            this.endConnector = point;
            this.endShapeRect = connectedShapeRect;
            this.endShapeDegree = connectedShapeDegree;
            // Same resets as setBeginConnector: there is no changed control point, and degree goes
            // back to 0.
            this.changedControlPointIndex = -1;
            this.degree = 0;
        }

        /**
         * Sets the control point in the line object.
         * 
         * @param index The control point's index
         * @param point The point value. The point cannot be null.
         * @see #controlPoints
         */
        public void setControlPoint(int index, PointF point) {
            // Valid indexes are 0..controlPointCount-1. With a count of 0, every index is
            // rejected.
            if ((index < 0) || (index >= this.controlPointCount)) {
                throw new IndexOutOfBoundsException("index(" + index + ") is out of range. (control point count = " + this.controlPointCount + ")");
            }
            if(point == null) {
                throw new IllegalArgumentException("point can not be null.");
            }

            // Only one change is recorded at a time, so a second call replaces the index and point
            // set by the first. controlPoints itself is not modified here.
            this.changedControlPointIndex = index;
            this.changedControlPoint = point;
        }

        /**
         * Sets the line's rectangle. The connectors and control points are scaled from
         * {@link #lineRect} into the given rectangle.
         * 
         * @param rect The rectangle information. The value cannot be null.
         * @see #lineRect
         */
        public void setRect(RectF rect) {
            float ox = 0.0f;
            float oy = 0.0f;

            if (rect == null) {
                throw new IllegalArgumentException("rect can not be.");
            }
            // A width or height under 1 is widened by 1 so the scale factors below do not collapse
            // to 0. For example, left 10 and right 10 becomes right 11. This widening is written
            // into the caller's rect itself.
            if (Math.abs(rect.left - rect.right) < 1.0f) {
                rect.right += 1.0f;
            }
            if (Math.abs(rect.top - rect.bottom) < 1.0f) {
                rect.bottom += 1.0f;
            }

            // If lineRect has zero width or height, ox or oy stays 0. Every scaled x or y then
            // lands exactly on rect.left or rect.top.
            if (this.lineRect.right - this.lineRect.left != 0) {
                ox = (rect.right - rect.left) / (this.lineRect.right - this.lineRect.left);
            }
            if (this.lineRect.bottom - this.lineRect.top != 0) {
                oy = (rect.bottom - rect.top) / (this.lineRect.bottom - this.lineRect.top);
            }

            // Each connector keeps its offset from lineRect's top-left, scaled into the new rect.
            // For example, with lineRect left 0 and right 100 and rect left 50 and right 250, ox
            // is 2, so a lineBeginPos.x of 25 becomes 50 + 25 * 2 = 100. The y values use oy the
            // same way.
            this.beginConnector.x = rect.left + (this.lineBeginPos.x - this.lineRect.left) * ox;
            this.beginConnector.y = rect.top + (this.lineBeginPos.y - this.lineRect.top) * oy;

            this.endConnector.x = rect.left + (this.lineEndPos.x - this.lineRect.left) * ox;
            this.endConnector.y = rect.top + (this.lineEndPos.y - this.lineRect.top) * oy;

            // The loop runs controlPointCount times and reads the same index from both
            // controlPoints and lineControlPoints, so both arrays need at least that many entries.
            for (int i = 0; i < this.controlPointCount; i++) {
                this.controlPoints[i].x = rect.left + (this.lineControlPoints[i].x - this.lineRect.left) * ox;
                this.controlPoints[i].y = rect.top + (this.lineControlPoints[i].y - this.lineRect.top) * oy;
            }

            // After a resize the first control point is marked as changed. changedControlPoint is
            // the same PointF object as controlPoints[0], which was just rewritten above, not a
            // copy of it.
            this.changedControlPointIndex = 0;
            if (this.controlPoints != null) {
                this.changedControlPoint = this.controlPoints[0];
            }
        }
    }

    /*
     * SpenObjectLine
     *****************************************************************************/

    /**
     * The default constructor of the {@link SpenObjectLine} class with no parameters.
     */
    SpenObjectLine() {
        // This constructor does no type or point checks and makes no native init call.
        super(8);
    }

    /**
     * Creates a {@link SpenObjectLine} instance.
     * 
     * @param type The line type
     * {@link #TYPE_STRAIGHT},
     * {@link #TYPE_ELBOW},
     * {@link #TYPE_CURVE}<br>
     * To change the line type, use the {@link #setLineType(int) setLineType} method.
     * @param startPoint The start point
     * @param endPoint The end point
     * @see #TYPE_STRAIGHT *
     * @see #TYPE_ELBOW *
     * @see #TYPE_CURVE *
     * @see #setLineType(int)
     * @exception IllegalArgumentException
     */
    public SpenObjectLine(int type, PointF startPoint, PointF endPoint) {
        super(8);
        // Valid types are 0, 1 and 2, which are TYPE_STRAIGHT, TYPE_ELBOW and TYPE_CURVE.
        // LINE_TYPE_MAX is the first value outside that range.
        if ((type < 0) || (type >= LINE_TYPE_MAX)) {
            throw new IllegalArgumentException("Unknown type");
        }
        if(startPoint == null || endPoint == null) {
            throw new IllegalArgumentException("startPoint or endPoint is null.");
        }

        // The native object is created only after the Java-side checks pass. A false result is
        // turned into an unchecked exception chosen by the current SpenError code.
        boolean rnt = ObjectLine_init2(type, startPoint, endPoint);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Creates a {@link SpenObjectLine} instance.
     * 
     * @param type The line type
     * {@link #TYPE_STRAIGHT},
     * {@link #TYPE_ELBOW},
     * {@link #TYPE_CURVE}<br>
     * To change the line type, use the {@link #setLineType(int) setLineType} method.
     * @param startPoint The start point
     * @param endPoint The end point
     * @param isTemplateObject The template object toggle
     * @see #TYPE_STRAIGHT *
     * @see #TYPE_ELBOW *
     * @see #TYPE_CURVE *
     * @see #setLineType(int)
     * @exception IllegalArgumentException
     */
    public SpenObjectLine(int type, PointF startPoint, PointF endPoint, boolean isTemplateObject) {
        super(8);
        if ((type < 0) || (type >= LINE_TYPE_MAX)) {
            throw new IllegalArgumentException("Unknown type");
        }
        if(startPoint == null || endPoint == null) {
            throw new IllegalArgumentException("startPoint or endPoint is null.");
        }

        // Same checks and error handling as the three-argument constructor. The template flag is
        // passed on unchanged.
        boolean rnt = ObjectLine_init3(type, startPoint, endPoint, isTemplateObject);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /*
     * Line Type
     ****************************************************************************/
    /**
     * Sets the line type.
     * 
     * @param type The line type
     * {@link #TYPE_STRAIGHT},
     * {@link #TYPE_ELBOW},
     * {@link #TYPE_CURVE}
     * @see #TYPE_STRAIGHT
     * @see #TYPE_ELBOW
     * @see #TYPE_CURVE
     */
    public void setLineType(int type) {
        // Uses the same range check as the constructors, so an unknown type is rejected before the
        // native call is made.
        if ((type < 0) || (type >= LINE_TYPE_MAX)) {
            throw new IllegalArgumentException("type(" + type + ") is unknown type.");
        }

        boolean rnt = ObjectLine_setLineType(type);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Returns the line type.
     * 
     * @return The line type
     * {@link #TYPE_STRAIGHT},
     * {@link #TYPE_ELBOW},
     * {@link #TYPE_CURVE}
     */
    public int getLineType() {
        return ObjectLine_getLineType();
    }

    /*
     * Line Position Methods
     *****************************************************************************/
    /**
     * Gets the {@link SpenPath} class information.
     * 
     * @return The {@link SpenPath} class information
     */
    public SpenPath getPath() {
        return ObjectLine_getPath();
    }

    /**
     * Gets the {@link SpenPath} class information according to the degree of the line.
     * 
     * @param degree The degree of the line
     * @return The {@link SpenPath} class information of the {@link SpenObjectLine} object according to the degree of the line
     */
    public SpenPath getPath(float degree) {
        return ObjectLine_getPathWithRotation(degree);
    }

    /**
     * Gets the value of {@link Properties Properties}.
     * If the line rect information is missing, it is computed from the connectors, unrotated by the degree of the line.
     * 
     * @return The {@link #Properties Properties} value
     */
    public Properties getProperties() {
        Properties properties = new Properties();
        // The native call fills the passed object in place. Its return value is not used.
        ObjectLine_getProperties(properties);

        // The fallback runs when any one of the four saved line fields is missing. It rebuilds all
        // four of them together from the connectors and control points.
        if (properties.lineRect == null || properties.lineBeginPos == null
                || properties.lineEndPos == null || properties.lineControlPoints == null) {
            // These are fresh copies, so the rotation below does not change beginConnector or
            // endConnector.
            PointF lineBeginPos = new PointF(properties.beginConnector.x, properties.beginConnector.y);
            PointF lineEndPos = new PointF(properties.endConnector.x, properties.endConnector.y);

            if (properties.degree != 0) {
                PointF centerPos = new PointF((properties.beginConnector.x + properties.endConnector.x) / 2f,
                        (properties.beginConnector.y + properties.endConnector.y) / 2f);
                // This is the line's degree negated and turned into radians, so the rotation below
                // turns the connectors back by the line's degree around their midpoint. For
                // example, with degree 90, begin (0,0) and end (10,0), the midpoint is (5,0).
                // Begin maps to (5,5) and end maps to (5,-5).
                double q = ((double) (0f - properties.degree) / 180.0d) * Math.PI;
                double cosq = Math.cos(q);
                double sinq = Math.sin(q);
                double sx = properties.beginConnector.x - centerPos.x;
                double sy = properties.beginConnector.y - centerPos.y;
                lineBeginPos.x = (float) (sx * cosq - sy * sinq) + centerPos.x;
                lineBeginPos.y = (float) (sx * sinq + sy * cosq) + centerPos.y;
                sx = properties.endConnector.x - centerPos.x;
                sy = properties.endConnector.y - centerPos.y;
                lineEndPos.x = (float) (sx * cosq - sy * sinq) + centerPos.x;
                lineEndPos.y = (float) (sx * sinq + sy * cosq) + centerPos.y;
            }

            // The rect is the bounding box of the two unrotated end points. Continuing the 90
            // degree example, left and right are both 5, so right is widened to 6 below, and top
            // is -5 and bottom is 5.
            properties.lineRect = new RectF();
            properties.lineRect.left = lineBeginPos.x;
            properties.lineRect.right = lineBeginPos.x;
            properties.lineRect.top = lineBeginPos.y;
            properties.lineRect.bottom = lineBeginPos.y;
            if (properties.lineRect.left > lineEndPos.x) {
                properties.lineRect.left = lineEndPos.x;
            }
            if (properties.lineRect.right < lineEndPos.x) {
                properties.lineRect.right = lineEndPos.x;
            }
            if (properties.lineRect.top > lineEndPos.y) {
                properties.lineRect.top = lineEndPos.y;
            }
            if (properties.lineRect.bottom < lineEndPos.y) {
                properties.lineRect.bottom = lineEndPos.y;
            }
            // Same rule as in setRect: a span under 1 is widened by 1. This keeps the later
            // setRect scaling from dividing by a zero span.
            if (Math.abs(properties.lineRect.left - properties.lineRect.right) < 1.0f) {
                properties.lineRect.right += 1.0f;
            }
            if (Math.abs(properties.lineRect.top - properties.lineRect.bottom) < 1.0f) {
                properties.lineRect.bottom += 1.0f;
            }
            // These keep the connector values exactly as read from the properties, not the
            // unrotated lineBeginPos and lineEndPos computed above for the rect.
            properties.lineBeginPos = new PointF(properties.beginConnector.x, properties.beginConnector.y);
            properties.lineEndPos = new PointF(properties.endConnector.x, properties.endConnector.y);
            // The array always has three slots. When controlPoints is present, entries 0, 1 and 2
            // are copied into new PointF objects, so later changes to controlPoints do not reach
            // them. When controlPoints is null, all three slots stay null.
            properties.lineControlPoints = new PointF[3];
            if (properties.controlPoints != null) {
                properties.lineControlPoints[0] = new PointF(properties.controlPoints[0].x, properties.controlPoints[0].y);
                properties.lineControlPoints[1] = new PointF(properties.controlPoints[1].x, properties.controlPoints[1].y);
                properties.lineControlPoints[2] = new PointF(properties.controlPoints[2].x, properties.controlPoints[2].y);
            }
        }

        return properties;
    }

    /**
     * Creates the {@link SpenPath} object according to the {@link #getProperties() properties} of the line.
     * 
     * @param properties Information about the {@link Properties} of the line
     * @return The {@link SpenPath} class
     */
    public static SpenPath makePath(Properties properties) {
        // Both makePath overloads are static and work from the passed properties alone. They do
        // not read any line object's state.
        if (properties == null) {
            throw new IllegalArgumentException("properties is null.");
        }
        return ObjectLine_makePath(properties);
    }

    /**
     * Creates the {@link SpenPath} class according to the {@link #getProperties() properties} and the degree of the line.
     * 
     * @param properties Information about the {@link Properties Properties} of the line
     * @param degree The degree of the line
     * @return The {@link SpenPath} class
     */
    public static SpenPath makePath(Properties properties, float degree) {
        if (properties == null) {
            throw new IllegalArgumentException("properties is null.");
        }
        return ObjectLine_makePathWithRotation(properties, degree);
    }

    /*
     * Control Point Methods
     ****************************************************************************/
    /**
     * Sets the position of the control point.
     * 
     * @param index The control point's index
     * @param point The point information for the control point
     * @exception IndexOutOfBoundsException
     * @see #getControlPointCount()
     */
    public void moveControlPoint(int index, PointF point) {
        // The count comes from the native object on each call. An index that was valid before a
        // line type change may be rejected afterwards.
        if ((index < 0) || (index >= getControlPointCount())) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range. (control point count = " + getControlPointCount() + ")");
        }
        if(point == null) {
            throw new IllegalArgumentException("point is null.");
        }

        boolean rnt = ObjectLine_moveControlPoint(index, point);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the position of the control point.
     * 
     * @param index The control point's index
     * @return The control point information
     * @exception IndexOutOfBoundsException
     * @see #moveControlPoint(int, PointF)
     * @see #getControlPointCount()
     */
    public PointF getControlPoint(int index) {
        // Same range rule as moveControlPoint. The rotated variant below checks it the same way
        // before its native call.
        if ((index < 0) || (index >= getControlPointCount())) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range. (control point count = " + getControlPointCount() + ")");
        }

        return ObjectLine_getControlPoint(index);
    }

    /**
     * Gets the position of the control point according to the degree.
     * 
     * @param index The control point's index
     * @param degree The degree of the line
     * @return The control point information
     * @exception IndexOutOfBoundsException
     * @see #moveControlPoint(int, PointF)
     * @see #getControlPointCount()
     */
    public PointF getControlPoint(int index, float degree) {
        if ((index < 0) || (index >= getControlPointCount())) {
            throw new IndexOutOfBoundsException("index(" + index + ") is out of range. (control point count = " + getControlPointCount() + ")");
        }

        return ObjectLine_getControlPointWithRotation(index, degree);
    }

    /**
     * Gets the number of the control points.
     * 
     * @return The number of control points
     * @see #moveControlPoint(int, PointF) moveControlPoint
     * @see #getControlPoint(int) getControlPoint
     */
    public int getControlPointCount() {
        return ObjectLine_getControlPointCount();
    }

    /*
     * Connection Methods
     ****************************************************************************/
    /**
     * Sets the start or end point of the line.
     * 
     * @param connector The connection position
     * {@link #CONNECTOR_BEGIN},
     * {@link #CONNECTOR_END}
     * @param point The point information
     * @exception IllegalArgumentException
     * @see #getConnectorPosition(int)
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public void setConnectorPosition(int connector, PointF point) {
        // Only CONNECTOR_BEGIN (0) and CONNECTOR_END (1) are accepted. Every connector-based
        // method below repeats this check before its native call.
        if ((connector != CONNECTOR_BEGIN) && (connector != CONNECTOR_END)) {
            throw new IllegalArgumentException("connector(" + connector + ") is invalid.");
        }
        if(point == null) {
            throw new IllegalArgumentException("point is null.");
        }

        boolean rnt = ObjectLine_setConnectorPosition(connector, point);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Gets the start or end point of the line.
     * 
     * @param connector The connection position
     * {@link #CONNECTOR_BEGIN},
     * {@link #CONNECTOR_END}
     * @return The point information
     * @exception IllegalArgumentException
     * @see #setConnectorPosition(int, PointF)
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     */
    public PointF getConnectorPosition(int connector) {
        if ((connector != CONNECTOR_BEGIN) && (connector != CONNECTOR_END)) {
            throw new IllegalArgumentException("connector(" + connector + ") is invalid.");
        }

        return ObjectLine_getConnectorPosition(connector);
    }

    /**
     * Returns the current start or end point of the line according to the degree.
     * 
     * @param connector The connection position
     * {@link #CONNECTOR_BEGIN},
     * {@link #CONNECTOR_END}
     * @param degree The degree of the line
     * @return The point information
     * @exception IllegalArgumentException
     * @see #setConnectorPosition(int, PointF)
     * @see #CONNECTOR_BEGIN
     * @see #CONNECTOR_END
     * @see #getConnectorPosition(int)
     */
    public PointF getConnectorPosition(int connector, float degree) {
        if ((connector != CONNECTOR_BEGIN) && (connector != CONNECTOR_END)) {
            throw new IllegalArgumentException("connector(" + connector + ") is invalid.");
        }

        return ObjectLine_getConnectorPositionWithRotation(connector, degree);
    }

    /**
     * Gets the shape object connected at the connection position of the {@link SpenObjectLine}.
     * 
     * @param connector The connection position
     * {@link #CONNECTOR_BEGIN},
     * {@link #CONNECTOR_END}
     * @return The connected shape object
     * @exception IllegalArgumentException
     * @see #connect(int, SpenObjectShapeBase, int)
     */
    public SpenObjectShapeBase getConnectedObject(int connector) {
        if ((connector != CONNECTOR_BEGIN) && (connector != CONNECTOR_END)) {
            throw new IllegalArgumentException("connector(" + connector + ") is invalid.");
        }

        return ObjectLine_getConnectedObject(connector);
    }

    /**
     * Connects the start or end point of the line to the magnetic connection point for the object.
     * @param connector The connection position
     * {@link #CONNECTOR_BEGIN},
     * {@link #CONNECTOR_END}
     * @param targetShape It is derived from the {@link SpenObjectShapeBase SpenObjectShapeBase} class. It is a target shape object for connecting.
     * @param indexOfTargetMagneticConnectionPoint The index of the magnetic connection point of the target shape that should be connected.
     * @exception IllegalArgumentException
     * @exception IndexOutOfBoundsException
     * @see #getConnectedObject(int)
     */
    public void connect(int connector, SpenObjectShapeBase targetShape, int indexOfTargetMagneticConnectionPoint) {
        if ((connector != CONNECTOR_BEGIN) && (connector != CONNECTOR_END)) {
            throw new IllegalArgumentException("connector(" + connector + ") is invalid.");
        }
        // The null check comes before the index check, because the index check calls a method on
        // targetShape.
        if(targetShape == null) {
            throw new IllegalArgumentException("targetShape is null.");
        }
        // The index is checked against the target shape's own magnetic connection point count, so
        // valid values are 0..count-1. A shape with no such points rejects every index.
        if(indexOfTargetMagneticConnectionPoint < 0 || indexOfTargetMagneticConnectionPoint >= targetShape.getMagneticConnectionPointCount()) {
            throw new IndexOutOfBoundsException("indexOfTargetMagneticConnectionPoint(" + indexOfTargetMagneticConnectionPoint + ") is invalid.");
        }

        boolean rnt = ObjectLine_connect3(connector, targetShape, indexOfTargetMagneticConnectionPoint);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /**
     * Disconnects a line from a shape object of the start or end point of the line.
     * @param connector The connection position
     * {@link #CONNECTOR_BEGIN},
     * {@link #CONNECTOR_END}
     * @exception IllegalArgumentException
     * @see #connect(int, SpenObjectShapeBase, int)
     */
    public void disconnect(int connector) {
        if ((connector != CONNECTOR_BEGIN) && (connector != CONNECTOR_END)) {
            throw new IllegalArgumentException("connector(" + connector + ") is invalid.");
        }

        boolean rnt = ObjectLine_disconnect(connector);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /*
     * Other Methods
     *****************************************************************************/
    /**
     * Copies the {@link SpenObjectLine} instance of the object.
     * 
     * @param source The object to be copied
     * @exception IllegalArgumentException
     */
    @Override
    public void copy(SpenObjectBase source) {
        // Only null is rejected here. A false native result is reported through
        // throwUncheckedException like other failures.
        if (source == null) {
            throw new IllegalArgumentException("source is null.");
        }

        boolean rnt = ObjectLine_copy(source);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    /*
     * Storage in a note file: the line type, both connectors and the control points, then what
     * the shape base keeps.
     */
    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeInt(getLineType());
        for (int connector = CONNECTOR_BEGIN; connector <= CONNECTOR_END; connector++) {
            PointF point = getConnectorPosition(connector);
            out.writeFloat(point.x);
            out.writeFloat(point.y);
        }
        out.writeInt(getControlPointCount());
        for (int i = 0; i < getControlPointCount(); i++) {
            PointF point = getControlPoint(i);
            out.writeFloat(point.x);
            out.writeFloat(point.y);
        }
        super.write(out);
    }

    @Override
    void read(DataInputStream in) throws IOException {
        setLineType(in.readInt());
        for (int connector = CONNECTOR_BEGIN; connector <= CONNECTOR_END; connector++) {
            setConnectorPosition(connector, new PointF(in.readFloat(), in.readFloat()));
        }
        for (int i = 0, n = in.readInt(); i < n; i++) {
            moveControlPoint(i, new PointF(in.readFloat(), in.readFloat()));
        }
        super.read(in);
    }

    /*
     * Private Methods
     *****************************************************************************/
    /**
     * Throws Unchecked Exception based on error code
     * @param errno  error code.
     */
    private void throwUncheckedException(int errno) {
        // error code 19: the native object is already closed
        if (errno == 19) {
            // The message includes this object's string form to identify which line was already
            // closed.
            throw new SpenAlreadyClosedException("SpenObjectLine" + "(" + this + ") is already closed");
        } else {
            // Every other error code is converted to an unchecked exception by SpenError.
            SpenError.ThrowUncheckedException(errno);
        }
    }

    /**
     * Unlike setDefaultPenName, a missing native method here is not caught, so the error
     * propagates to the caller.
     */
    void setPenName(String penName) {
        boolean rnt = ObjectLine_setPenName(penName);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    String getPenName() {
        return ObjectLine_getPenName();
    }

    void setDefaultPenName(String penName) {
        // If the native method is absent, the error is logged and the call does nothing, so no
        // exception reaches the caller.
        try {
            boolean rnt = ObjectLine_setDefaultPenName(penName);
            if (rnt == false) {
                throwUncheckedException(SpenError.getError());
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.w("SpenObjectLine", "Native method is not found. Please update S Pen SDK libraries.");
        }
    }

    String getDefaultPenName() {
        try {
            return ObjectLine_getDefaultPenName();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.w("SpenObjectLine", "Native method is not found. Please update S Pen SDK libraries.");
        }
        // Reached only after an UnsatisfiedLinkError, so a null result means the native method was
        // not found.
        return null;
    }

    /**
     * A false native result raises an exception. A missing native method is not caught here.
     */
    void setAdvancedPenSetting(String penStyle) {
        boolean rnt = ObjectLine_setAdvancedPenSetting(penStyle);
        if (rnt == false) {
            throwUncheckedException(SpenError.getError());
        }
    }

    String getAdvancedPenSetting() {
        return ObjectLine_getAdvancedPenSetting();
    }

    /*
     * Native Methods
     *****************************************************************************/
    private native boolean ObjectLine_init1();

    private native boolean ObjectLine_init2(int type, PointF startPoint, PointF endPoint);

    private native boolean ObjectLine_init3(int type, PointF startPoint, PointF endPoint, boolean isTemplateObject);

    private native boolean ObjectLine_setLineType(int type);

    private native int ObjectLine_getLineType();

    private native SpenPath ObjectLine_getPath();

    private native SpenPath ObjectLine_getPathWithRotation(float degree);

    private native SpenObjectLine.Properties ObjectLine_getProperties(Properties properties);

    private static native SpenPath ObjectLine_makePath(Properties properties);

    private static native SpenPath ObjectLine_makePathWithRotation(Properties properties, float degree);

    private native boolean ObjectLine_moveControlPoint(int index, PointF point);

    private native PointF ObjectLine_getControlPoint(int index);

    private native PointF ObjectLine_getControlPointWithRotation(int index, float degree);

    private native int ObjectLine_getControlPointCount();

    private native boolean ObjectLine_setConnectorPosition(int connector, PointF point); //0 or 1 point.x, point.y values

    private native PointF ObjectLine_getConnectorPosition(int connector); //0 or 1 return point.x, point.y values

    private native PointF ObjectLine_getConnectorPositionWithRotation(int connector, float degree);

    private native SpenObjectShapeBase ObjectLine_getConnectedObject(int connector);

    private native boolean ObjectLine_connect1(int connector, SpenObjectShapeBase targetShape, PointF connectPoint);

    private native boolean ObjectLine_connect2(int connector, SpenObjectShapeBase targetShape, boolean connectWithMagneticConnectionPointAffordance);

    private native boolean ObjectLine_connect3(int connector, SpenObjectShapeBase targetShape, int indexOfTargetMagneticConnectionPoint);

    private native boolean ObjectLine_disconnect(int connector);

    private native boolean ObjectLine_copy(SpenObjectBase source);

    private native boolean ObjectLine_setPenName(String penName);

    private native String ObjectLine_getPenName();

    private native boolean ObjectLine_setDefaultPenName(String penName);

    private native String ObjectLine_getDefaultPenName();

    private native boolean ObjectLine_setAdvancedPenSetting(String penStyle);

    private native String ObjectLine_getAdvancedPenSetting();
}
