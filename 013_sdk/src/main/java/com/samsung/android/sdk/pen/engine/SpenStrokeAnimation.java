/*
 * Morphs hand-drawn input strokes into recognized result strokes by building StrokeAnimator
 * entries, each pairing a start and an end point array of equal length with a fraction window.
 * add() picks a strategy from the mode and, in the mix mode, from the shape type. Most strategies
 * first normalize stroke counts, point counts and point order so that index i of one array matches
 * index i of the other. Two-stage strategies route points through an intermediate array over the
 * windows 0 to 0.5 and 0.5 to 1. getAnimationStroke() eases the progress once and collects the
 * interpolated stroke of every animator whose window covers it, and each add() call appends to the
 * same animator list.
 */
package com.samsung.android.sdk.pen.engine;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectLine;
import com.samsung.android.sdk.pen.document.SpenObjectShape;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.shapeeffect.SpenLineStyleEffect;
import com.samsung.android.sdk.pen.util.Profiler;
import com.samsung.android.sdk.pen.util.StopWatch;

import java.util.ArrayList;

class SpenStrokeAnimation {
    private static final boolean TRACKING = false;
    private static final String TAG = "SpenStrokeAnimation";

    private static final boolean POINTMATCHLOG = false;
    private static final boolean FIXED_WIDTH = true;
    /**
     * Starting value for minimum searches over getDistance results, which are squared lengths, so
     * it stands for a distance of 1000 units: a candidate farther than that from the reference
     * point never becomes the minimum.
     */
    private static final float MAX_DISTANCE = 1000000.0f;

    /**
     * The mode constants are compared only in add(); MODE_MIX and any value not listed there take
     * the branch that selects a strategy from the shape type.
     */
    public static final int MODE_NEAREST_POINT_MATCHING = 0x1;

    /**
     * Linear Animation
     */
    public static final int MODE_LINEAR = 0x2;

    /**
     * Dot animation
     */
    public static final int MODE_DOT = 0x3;

    /**
     * Multi Dot Animation
     */
    public static final int MODE_MULTIDOT = 0x4;

    /**
     * Circle Animation
     */
    public static final int MODE_CIRCLE = 0x5;

    /**
     * Horizontal Animation
     */
    public static final int MODE_HORIZONTAL_LINE = 0x6;

    /**
     * Vertical Animation
     */
    public static final int MODE_VERTICAL_LINE = 0x7;

    /**
     * Diagonal Animation
     */
    public static final int MODE_DIAGONAL_LINE = 0x8;

    /**
     * HalfMid Animation
     */
    public static final int MODE_HALF_MID = 0x9;

    /**
     * Sand Animation
     */
    public static final int MODE_SAND = 0x0a;

    /**
     * Mix Animation
     */
    public static final int MODE_MIX = 0x0b;

    /**
     * Profile Animation
     */
    public static final int MODE_PROFILE = 0x0c;

    /**
     * Shape type values returned by getArrowType for line objects with arrowheads; the mix
     * strategy routes both to addLineArrowAnimation, and only SHAPE_TYPE_DOUBLE_ARROW adds a
     * second head.
     */
    public static final int SHAPE_TYPE_ARROW = 100001;
    public static final int SHAPE_TYPE_DOUBLE_ARROW = 100002;

    /**
     * Head arm offsets are multiples of the width passed to addArrowHead: the outer arm point sits
     * two widths sideways and three widths along the line. The width is first capped at
     * ARROW_HEAD_MAX, so a head never reaches more than 210 units along the line.
     */
    private static final float ARROW_HEAD_WIDTH = 1.0f;
    private static final float ARROW_HEAD_HEIGHT = 1.5f;
    private static final float ARROW_HEAD_MAX = 70.0f;

    /**
     * The easing is applied once per frame in getAnimationStroke before the value reaches any
     * animator, so every fraction window below is measured on the eased scale, not on raw
     * progress.
     */
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    ArrayList<SpenObjectBase> mAnimatedStrokeList;
    /**
     * Animators accumulated by every add() call, in creation order; getAnimationStroke returns its
     * strokes in this same order, so later entries are drawn on top if the caller draws in list
     * order.
     */
    private ArrayList<StrokeAnimator> mAnimatorList;
    private int mMode = MODE_MIX;

    public SpenStrokeAnimation() {
        this(MODE_MIX);
    }

    /**
     * Only the mode is stored; strategies run later, when add() is called with the input and
     * result strokes.
     */
    public SpenStrokeAnimation(int mode) {
        mAnimatorList = new ArrayList<>();
        mMode = mode;
    }

    /**
     * inputStrokeList must be non-null because its size is logged on every path, while
     * resultStrokeList may be null or empty, which turns the request into a fade-out of the input
     * alone. Each strategy reads point arrays from the strokes and appends animators; nothing
     * already in the list is replaced.
     */
    public void add(ArrayList<SpenObjectStroke> inputStrokeList,
                    ArrayList<SpenObjectStroke> resultStrokeList,
                    int shapeType) {

        if (resultStrokeList == null
                || resultStrokeList.size() <= 0) {
            Log.d(TAG, "Add Type:" + shapeType + " input:" + inputStrokeList.size());
            addFadeOutAnimationStroke(inputStrokeList, shapeType);
        } else {
            Log.d(TAG, "Add Type:" + shapeType + " input:" + inputStrokeList.size() + " output:" + resultStrokeList.size());
            switch (mMode) {
                case MODE_NEAREST_POINT_MATCHING: {
                    // With one result stroke the single-target matcher runs directly; with
                    // several, the list overload first assigns each input stroke to its closest
                    // result stroke and then runs the single-target version per group.
                    if (resultStrokeList.size() == 1)
                        addNearestPointMatch(inputStrokeList, resultStrokeList.get(0));
                    else
                        addNearestPointMatch(inputStrokeList, resultStrokeList);
                    break;
                }
                case MODE_LINEAR:
                    addLinearAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_DOT:
                    addDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_MULTIDOT:
                    addMultiDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_CIRCLE:
                    addCircleAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_HORIZONTAL_LINE:
                    addHorizontalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_VERTICAL_LINE:
                    addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_DIAGONAL_LINE:
                    // addVerticalHorizontal only works out slopes for shape types 44 to 49, so
                    // every other type falls back to the vertical strategy here.
                    if (shapeType >= 44 && shapeType <= 49) {
                        addVerticalHorizontal(inputStrokeList, resultStrokeList, shapeType);
                    } else {
                        addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    }
                    break;
                case MODE_HALF_MID:
                    addHalfMidAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                case MODE_SAND:
                    addSandAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
                // Runs every strategy once on the same strokes so each reports its time to the
                // profiler; all their animators land in the list together, so the resulting
                // animation overlays every style at once.
                case MODE_PROFILE: {
                    int loop = 1;
                    while (loop-- > 0) {
                        addNearestPointMatch(inputStrokeList, resultStrokeList.get(0));
                        addNearestPointMatch(inputStrokeList, resultStrokeList);
                        addLinearAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addMultiDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addCircleAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addHorizontalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addVerticalHorizontal(inputStrokeList, resultStrokeList, shapeType);
                        addHalfMidAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                        addFadeOutAnimationStroke(inputStrokeList, shapeType);
                    }
                    break;
                }
                case MODE_MIX:
                default:
                    addAutoAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                    break;
            }
        }
        // Profiling data is cleared only for a profiling instance given no result strokes, which
        // in this method only happens after the fade-out branch has run.
        if (mMode == MODE_PROFILE && (resultStrokeList == null || resultStrokeList.size() == 0)) {
            Profiler.getInstance().clear();
        }
    }

    /**
     * Strategy table for the mix mode keyed by shape type. Several branches use only the first
     * result stroke, so extra result strokes get no animators there. The StopWatch is labelled
     * with a method name read from the current thread's stack trace and its time is reported to
     * the profiler at the end.
     */
    private void addAutoAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                        ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {

        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        switch (shapeType) {
            // Ellipse Case
            case 11:
            case 13:
                addCircleAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                break;

            // Rectangle Case
            case 2:
            case 3:
            case 4:
            case 9:
            case 7:
            case 8:
            case 17:
            case 18:
            case 19:
                // Here use "fall through condition"
                addEdgePointMatch(inputStrokeList, resultStrokeList.get(0));
                break;

            // Vertical
            case 78:
            case 80:
                addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                break;

            // Arrow
            case SHAPE_TYPE_ARROW:
            case SHAPE_TYPE_DOUBLE_ARROW:
                addLineArrowAnimation(inputStrokeList, resultStrokeList, shapeType);
                break;

            // Diagonal
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                addVerticalHorizontal(inputStrokeList, resultStrokeList, shapeType);
                break;


            // Moon Case
            case 21:
                // Only one- and two-stroke inputs have moon-specific splitting; three or more
                // strokes use the generic dot animation.
                if (inputStrokeList.size() == 1)
                    addMoonAnimationFor1Stroke(inputStrokeList, resultStrokeList);
                else if (inputStrokeList.size() == 2)
                    addMoonAnimationFor2Stroke(inputStrokeList, resultStrokeList);
                else
                    addDotAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
                break;

            // Nearpoint matching case
            case 35:
                addNearestPointMatch(inputStrokeList, resultStrokeList);
                break;

            // etc case
            case 0:
            default:
                // Type 0 and any type not listed go to nearest-point matching against the first
                // result stroke only.
                addNearestPointMatch(inputStrokeList, resultStrokeList.get(0));
                break;

        }
        Profiler.getInstance().addCallEvent(s.stop());
    }

    // Collapse the input strokes onto the arrow line, then grow the result line and arrow heads out of it.
    private void addLineArrowAnimation(ArrayList<SpenObjectStroke> inputStrokeList,
                                       ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        // Make Line
        PointF[] arrowLine = resultStrokeList.get(0).getPoints();
        // The reference line runs through the first and last points of the first result stroke; a
        // near-vertical pair gets the clamped slope from Line.
        Line line = new Line(arrowLine[0], arrowLine[arrowLine.length - 1]);

        for (int i = 0; i < inputStrokeList.size(); ++i) {
            PointF[] startPoints = inputStrokeList.get(i).getPoints();
            PointF[] midPoints = new PointF[startPoints.length];

            for (int j = 0; j < startPoints.length; ++j) {
                // Each input point moves to its perpendicular foot on the reference line during
                // the first half, so all input strokes collapse onto the arrow's shaft before the
                // result appears.
                midPoints[j] = line.getOrthogonalPoints(startPoints[j]);
            }

            StrokeAnimator animator = new StrokeAnimator(startPoints,
                    midPoints, inputStrokeList.get(i), 0f, 0.5f);
            mAnimatorList.add(animator);
        }

        // Finds the stroke whose bounding box has the longest side, which supplies pen name, size,
        // color and averaged pressure for every second-half animator, and the shortest such side
        // among all strokes, which sizes the arrow head.
        float maxSize = 0.0f;
        // A stroke whose longer side exceeds 10000 units never lowers minSize, so if every stroke
        // is that large the head width comes from this starting value.
        float minSize = 10000.0f;
        SpenObjectStroke mainStroke = null;
        for (SpenObjectStroke stroke : inputStrokeList) {
            RectF rect = stroke.getRect();
            float size = (rect.width() > rect.height()) ? rect.width() : rect.height();

            if (maxSize < size) {
                maxSize = size;
                mainStroke = stroke;
            }
            if (minSize > size) {
                minSize = size;
            }
        }

        // Result strokes grow out of their own projection onto the same line during 0.5 to 1, so
        // the shaft appears from where the inputs collapsed.
        for (int i = 0; i < resultStrokeList.size(); ++i) {
            PointF[] endPoints = resultStrokeList.get(i).getPoints();
            PointF[] midPoints = new PointF[endPoints.length];
            for (int j = 0; j < endPoints.length; ++j) {
                midPoints[j] = line.getOrthogonalPoints(endPoints[j]);
            }

            StrokeAnimator animator = new StrokeAnimator(midPoints,
                    endPoints, mainStroke, 0.5f, 1f);
            mAnimatorList.add(animator);
        }

        // Head width is 30% of the smallest stroke size: a stroke with a 40-unit longer side gives
        // width 12, so head arms reach 24 units sideways and 36 units along the line, well under
        // the 70-unit width cap in addArrowHead.
        float width = minSize * 0.3f;
        ArrayList<PointF[]> headPoints = addArrowHead(arrowLine[0], arrowLine[arrowLine.length - 1], width);

        // The second head is built by swapping the endpoints, so its tip sits at the last point of
        // the result line.
        if (shapeType == SHAPE_TYPE_DOUBLE_ARROW) {
            headPoints.addAll(addArrowHead(arrowLine[arrowLine.length - 1], arrowLine[0], width));
        }

        // Head polylines animate like the result strokes, growing from their projection on the
        // shaft line during the second half.
        for (PointF[] endPoints : headPoints) {
            PointF[] midPoints = new PointF[endPoints.length];

            for (int j = 0; j < endPoints.length; ++j) {
                midPoints[j] = line.getOrthogonalPoints(endPoints[j]);
            }

            StrokeAnimator animator = new StrokeAnimator(midPoints,
                    endPoints, mainStroke, 0.5f, 1f);
            mAnimatorList.add(animator);
        }
    }

    // Moon shape drawn with two input strokes
    private void addMoonAnimationFor2Stroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                            ArrayList<SpenObjectStroke> resultStrokeList) {
        PointF[] p1 = inputStrokeList.get(0).getPoints();
        PointF[] p2 = inputStrokeList.get(1).getPoints();
        PointF[] p = resultStrokeList.get(0).getPoints();
        int i = 0;

        float distance = 0;
        float maxDis = 0;
        int maxDisi = 0;
        // Looks for the result point farthest from the first one by comparing p[i + 1] but storing
        // i, so maxDisi is the index just before the farthest point. For 5 points with the
        // farthest at index 3, maxDisi is 2, res gets p[0..2] and res2 starts with p[3]. With
        // fewer than three points the loop never runs and maxDisi stays 0.
        for (i = 1; i < p.length - 1; ++i) {
            distance = getDistance(p[0], p[i + 1]);
            if (maxDis < distance) {
                maxDis = distance;
                maxDisi = i;
            }
        }

        // Copies into fresh PointF objects, so the halves can be reordered and resized later
        // without touching the result stroke's own points.
        PointF[] res = new PointF[(maxDisi + 1)];
        for (int j = 0; j <= maxDisi; ++j) {
            res[j] = new PointF(0f, 0f);
            res[j].x = p[j].x;
            res[j].y = p[j].y;
        }

        int cnt = 0;
        PointF[] res2 = new PointF[p.length - (maxDisi + 1)];
        for (int j = maxDisi + 1; j < p.length; ++j) {
            res2[cnt] = new PointF(0f, 0f);
            res2[cnt].x = p[j].x;
            res2[cnt].y = p[j].y;
            cnt++;
        }

        // sort stroke element.
        ArrayList<PointF[]> inputPoints = sortOutInLine(p1, p2);
        ArrayList<PointF[]> resultPoints = new ArrayList<PointF[]>();
        resultPoints.add(res);
        resultPoints.add(res2);

        // Reverses each input half in place if needed so that its first point is the end nearer
        // the first point of its target half; the interpolation then does not sweep a stroke
        // across itself.
        setDirectionStroke(inputPoints.get(0), resultPoints.get(0));
        setDirectionStroke(inputPoints.get(1), resultPoints.get(1));

        // Pads the shorter array of each pair so the animators can interpolate index by index.
        adjustPointCount(inputPoints, resultPoints);

        StrokeAnimator animator = null;
        // Each input stroke keeps its own pen attributes for its half of the moon.
        animator = new StrokeAnimator(inputPoints.get(0),
                resultPoints.get(0),
                inputStrokeList.get(0),
                0f, 1f);
        mAnimatorList.add(animator);
        animator = new StrokeAnimator(inputPoints.get(1),
                resultPoints.get(1),
                inputStrokeList.get(1),
                0f, 1f);
        mAnimatorList.add(animator);
    }

    // Moon shape drawn with one input stroke
    private void addMoonAnimationFor1Stroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                            ArrayList<SpenObjectStroke> resultStrokeList) {

        // Same split of the result stroke as the two-stroke case: res ends just before the point
        // farthest from the first point and res2 starts with it.
        PointF[] resultPoints = resultStrokeList.get(0).getPoints();
        PointF[] inputPoints = inputStrokeList.get(0).getPoints();
        int i = 0;

        float distance = 0;
        float maxDis = 0;
        int maxDisi = 0;
        for (i = 1; i < resultPoints.length - 1; ++i) {
            distance = getDistance(resultPoints[0], resultPoints[i + 1]);
            if (maxDis < distance) {
                maxDis = distance;
                maxDisi = i;
            }
        }

        PointF[] res = new PointF[(maxDisi + 1)];
        for (int j = 0; j <= maxDisi; ++j) {
            res[j] = new PointF(0f, 0f);
            res[j].x = resultPoints[j].x;
            res[j].y = resultPoints[j].y;
        }

        int cnt = 0;
        PointF[] res2 = new PointF[resultPoints.length - (maxDisi + 1)];
        for (int j = maxDisi + 1; j < resultPoints.length; ++j) {
            res2[cnt] = new PointF(0f, 0f);
            res2[cnt].x = resultPoints[j].x;
            res2[cnt].y = resultPoints[j].y;
            cnt++;
        }

        // Chord from the result's first point to the split point; the sign of mA·x + mB − y at the
        // point halfway along the first half tells which side of the chord the first arc bulges
        // to, recorded in flagForLine.
        Line line = new Line(resultPoints[0], resultPoints[maxDisi]);
        float value = line.mA * resultPoints[maxDisi / 2].x + line.mB - resultPoints[maxDisi / 2].y;

        int flagForLine;
        if (value >= 0) {
            flagForLine = 0;
        } else {
            flagForLine = 1;
        }

        PointF midInLine = new PointF(0f, 0f);
        midInLine.x = (resultPoints[0].x + resultPoints[maxDisi].x) / 2.f;
        midInLine.y = (resultPoints[0].y + resultPoints[maxDisi].y) / 2.f;

        // Perpendicular bisector of the chord, slope −1/mA through its midpoint; the side on which
        // the input's first point lies becomes the start side.
        Line crossLine = new Line(-1.0f * (1.f / line.mA), midInLine);
        PointF p = inputPoints[0];

        value = crossLine.mA * p.x + crossLine.mB - p.y;
        int flagForCrossLine;

        if (value >= 0) {
            flagForCrossLine = 0;
        } else {
            flagForCrossLine = 1;
        }

        int minIndex = 0;
        int maxIndex = 0;
        float minValue = 9999999f;
        float maxValue = -9999999f;
        float temp;
        float temp2;

        // Scans only input points on the other side of the bisector from the input's first point.
        // Among those lying on the opposite side of the chord from the arc bulge it keeps the one
        // farthest from the chord; among those on the same side it keeps the nearest. Distances
        // from getOrthogonalDistance are squared.
        if (flagForCrossLine == 0) {
            for (int k = 1; k < inputPoints.length; ++k) {
                temp = crossLine.mA * inputPoints[k].x + crossLine.mB - inputPoints[k].y;

                if (temp < 0) {
                    temp2 = line.mA * inputPoints[k].x + line.mB - inputPoints[k].y;

                    if (flagForLine == 0) {
                        float dist = line.getOrthogonalDistance(inputPoints[k]);

                        if (temp2 < 0) {
                            if (dist > maxValue) {
                                maxIndex = k;
                                maxValue = dist;
                            }
                        } else {
                            if (dist < minValue) {
                                minIndex = k;
                                minValue = dist;
                            }
                        }
                    } else {
                        float dist = line.getOrthogonalDistance(inputPoints[k]);

                        if (temp2 > 0) {
                            if (dist > maxValue) {
                                maxIndex = k;
                                maxValue = dist;
                            }
                        } else {
                            if (dist < minValue) {
                                minIndex = k;
                                minValue = dist;
                            }
                        }
                    }
                }
            }
        } else {
            // Mirror of the loop above for an input starting on the other side of the bisector:
            // here points count only when the bisector test is positive.
            for (int k = 1; k < inputPoints.length; ++k) {
                temp = crossLine.mA * inputPoints[k].x + crossLine.mB - inputPoints[k].y;

                if (temp > 0) {
                    temp2 = line.mA * inputPoints[k].x + line.mB - inputPoints[k].y;

                    if (flagForLine == 0) {
                        float dist = line.getOrthogonalDistance(inputPoints[k]);

                        if (temp2 < 0) {
                            if (dist > maxValue) {
                                maxIndex = k;
                                maxValue = dist;
                            }
                        } else {
                            if (dist < minValue) {
                                minIndex = k;
                                minValue = dist;
                            }
                        }
                    } else {
                        float dist = line.getOrthogonalDistance(inputPoints[k]);

                        if (temp2 > 0) {
                            if (dist > maxValue) {
                                maxIndex = k;
                                maxValue = dist;
                            }
                        } else {
                            if (dist < minValue) {
                                minIndex = k;
                                minValue = dist;
                            }
                        }
                    }
                }
            }
        }

        int inputMidIndex;

        // A point past the chord wins over any point on the arc's side; when no point qualified at
        // all, minIndex keeps 0 and the first input half holds only the first point.
        if (maxValue == -9999999f) {
            inputMidIndex = minIndex;
        } else {
            inputMidIndex = maxIndex;
        }

        // Splits the input at inputMidIndex, inclusive in the first half, mirroring how the result
        // was split into res and res2.
        PointF[] input1 = new PointF[(inputMidIndex + 1)];
        for (int j = 0; j <= inputMidIndex; ++j) {
            input1[j] = new PointF(0f, 0f);
            input1[j].x = inputPoints[j].x;
            input1[j].y = inputPoints[j].y;
        }

        int m = 0;
        PointF[] input2 = new PointF[(inputPoints.length - (inputMidIndex + 1))];
        for (int j = inputMidIndex + 1; j < inputPoints.length; ++j) {
            input2[m] = new PointF(0f, 0f);
            input2[m].x = inputPoints[j].x;
            input2[m].y = inputPoints[j].y;
            m++;
        }

        // sort stroke element.
        ArrayList<PointF[]> src = sortOutInLine(input1, input2);
        ArrayList<PointF[]> dst = new ArrayList<PointF[]>();
        dst.add(res);
        dst.add(res2);

        // to make arrange same direction.
        setDirectionStroke(src.get(0), dst.get(0));
        setDirectionStroke(src.get(1), dst.get(1));

        // make stroke same pointCount
        adjustPointCount(src, dst);

        // Both animators take pen attributes from the single input stroke, although each carries a
        // different half of it.
        StrokeAnimator animator = new StrokeAnimator(src.get(0), dst.get(0), inputStrokeList.get(0), 0f, 1f);
        mAnimatorList.add(animator);
        StrokeAnimator animator2 = new StrokeAnimator(src.get(1), dst.get(1), inputStrokeList.get(0), 0f, 1f);
        mAnimatorList.add(animator2);
    }

    // Create Fade out Animation
    private void addFadeOutAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList, int shapeType) {
        // With no result, only a first-half animator is made per stroke: all points shrink to the
        // center of the inputs' x and y ranges by 0.5, and past that fraction the animators return
        // null, so the strokes vanish.
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);

        float cx = getMidPoint(src, null, 0);
        float cy = getMidPoint(src, null, 1);

        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] mid1Points = setMidPoints(startPoints, cx, cy, 2);
            // All fading strokes share the pen attributes of the first input stroke, whichever
            // stroke their points came from.
            StrokeAnimator animator = new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(0), 0f, 0.5f);
            mAnimatorList.add(animator);
        }
        Profiler.getInstance().addCallEvent(s.stop());
    }

    // Create linear animation
    private void addLinearAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                          ArrayList<SpenObjectStroke> resultStrokeList,
                                          int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        //  to make point adjust & sorting same length of stroke.
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);

        // With several result strokes both lists are padded to equal length; with one result
        // stroke all inputs are chained into a single array, so there is exactly one pair.
        if (resultStrokeList.size() > 1)
            adjustStrokeCount(src, dst);
        else
            makeMergeStroke(src);

        // Both sides are rotated to start at their topmost crossing of the x-range center and to
        // run the same way, which keeps corresponding indices close together on screen.
        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);

        adjustPointCount(src, dst);

        // src and dst now have equal sizes, so one index walks both; every animator uses the first
        // input stroke's pen attributes.
        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] resultPoints = dst.get(i);
            StrokeAnimator animator = new StrokeAnimator(startPoints, resultPoints, inputStrokeList.get(0), 0f, 1f);
            mAnimatorList.add(animator);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // Create Half-Mid Animation
    // start -> mid, mid -> end
    private void addHalfMidAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                           ArrayList<SpenObjectStroke> resultStrokeList,
                                           int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);
        ArrayList<PointF[]> mid = new ArrayList<PointF[]>();

        if (resultStrokeList.size() > 1)
            adjustStrokeCount(src, dst);
        else
            makeMergeStroke(src);

        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);

        adjustPointCount(src, dst);

        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] resultPoints = dst.get(i);
            // The first-stage target is the pointwise average of start and end, later pulled
            // toward the center of all averages.
            PointF[] mid1Points = new PointF[startPoints.length];

            for (int j = 0; j < startPoints.length; ++j) {
                mid1Points[j] = new PointF(0f, 0f);
                mid1Points[j].x = (startPoints[j].x + resultPoints[j].x) / 2f;
                mid1Points[j].y = (startPoints[j].y + resultPoints[j].y) / 2f;
            }
            mid.add(mid1Points);
        }

        // Center of the x and y ranges of all midpoint arrays, used to contract the midpoints.
        float cx = getMidPoint(mid, null, 0);
        float cy = getMidPoint(mid, null, 1);

        for (int i = 0; i < mid.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] resultPoints = dst.get(i);
            PointF[] mid1Points = mid.get(i);
            for (int j = 0; j < mid1Points.length; ++j) {
                // Blends each midpoint 70/30 with the center: a midpoint at x = 100 with cx = 200
                // moves to 130, so the shape shrinks slightly at mid-animation before expanding to
                // the result.
                mid1Points[j].x = (mid1Points[j].x * 7f + cx * 3f) / 10f;
                mid1Points[j].y = (mid1Points[j].y * 7f + cy * 3f) / 10f;
            }

            // src may hold padding strokes beyond the input count, so the index is clamped to the
            // last input stroke for pen attributes.
            StrokeAnimator animator1 = new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0f, 0.5f);
            mAnimatorList.add(animator1);
            StrokeAnimator animator2 = new StrokeAnimator(mid1Points, resultPoints, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1f);
            mAnimatorList.add(animator2);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // Create Dot Animation
    private void addDotAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                       ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        // to make point adjust & sorting same length of stroke.
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);

        if (resultStrokeList.size() > 1)
            adjustStrokeCount(src, dst);
        else
            makeMergeStroke(src);

        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);

        adjustPointCount(src, dst);

        // One center for the whole drawing after merging or padding; every point of every stroke
        // meets there by fraction 0.5 and the result strokes grow out of it.
        float cx = getMidPoint(src, null, 0);
        float cy = getMidPoint(src, null, 1);

        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] resultPoints = dst.get(i);
            PointF[] mid1Points = setMidPoints(startPoints, cx, cy, 2);
            StrokeAnimator animator1 = new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0f, 0.5f);
            mAnimatorList.add(animator1);
            StrokeAnimator animator2 = new StrokeAnimator(mid1Points, resultPoints, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1f);
            mAnimatorList.add(animator2);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // Create MultiDot Animation
    private void addMultiDotAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                            ArrayList<SpenObjectStroke> resultStrokeList,
                                            int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);

        if (resultStrokeList.size() > 1)
            adjustStrokeCount(src, dst);
        else
            makeMergeStroke(src);

        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);

        adjustPointCount(src, dst);

        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] resultPoints = dst.get(i);
            PointF[] mid1Points = new PointF[startPoints.length];
            // Each stroke collapses to the center of its own bounding box instead of one shared
            // point, so several dots appear at 0.5; the scan seeds with index 0 and checks j + 1,
            // covering every point.
            float minX = startPoints[0].x, maxX = startPoints[0].x;
            float minY = startPoints[0].y, maxY = startPoints[0].y;
            for (int j = 0; j < startPoints.length - 1; j++) {
                PointF p = startPoints[j + 1];
                if (p.x < minX) minX = p.x;
                if (p.x > maxX) maxX = p.x;
                if (p.y < minY) minY = p.y;
                if (p.y > maxY) maxY = p.y;
            }
            float cx = (minX + maxX) / 2f;
            float cy = (minY + maxY) / 2f;
            for (int j = 0; j < startPoints.length; j++) {
                mid1Points[j] = new PointF(0f, 0f);
                mid1Points[j].x = cx;
                mid1Points[j].y = cy;
            }
            StrokeAnimator animator1 = new StrokeAnimator(startPoints, mid1Points, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0f, 0.5f);
            mAnimatorList.add(animator1);
            StrokeAnimator animator2 = new StrokeAnimator(mid1Points, resultPoints, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1f);
            mAnimatorList.add(animator2);
        }

        Profiler.getInstance().addCallEvent(s.stop());

    }

    /**
     * Returns 0 on every path. Finds the slope of the first slanted result segment and the
     * intercept of a later parallel side, collapses the inputs onto the line halfway between them,
     * then grows the result out of that line.
     */
    private int addVerticalHorizontal(ArrayList<SpenObjectStroke> inputStrokeList,
                                      ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        String tag = "tag";
        PointF[] p = resultStrokeList.get(0).getPoints();
        for (int l = 0; l < p.length; ++l) {
            Log.d(tag, "x : " + p[l].x + ", y : " + p[l].y);
        }

        float a = -1f, b = 0f;
        float a2 = 0f, b2 = 0f;
        float tempX = 0f;
        float tempY = 0f;
        float temp_b = 0f;
        int i = 1;

        // Consecutive near-vertical segments (|dx| below 0.001) raise flagX and near-horizontal
        // ones raise flagY; once two of a kind have been seen, the next axis-aligned segment
        // settles the shape as vertical (checked first) or horizontal. The first segment that is
        // neither gives slope a and intercept b. The scan starts at index 1.
        int flagX = 0, flagY = 0;
        int cnt = 0;

        while (true) {
            tempY = p[i].y - p[i + 1].y;
            tempX = p[i].x - p[i + 1].x;

            if (tempX <= 0.001 && tempX > -0.001) {
                if (flagX >= 2) {
                    a = 9999999f;
                    break;
                } else if (flagY >= 2) {
                    a = 0f;
                    break;
                }
                flagX++;
            } else if (tempY <= 0.001 && tempY > -0.001) {
                if (flagX >= 2) {
                    a = 9999999f;
                    break;
                } else if (flagY >= 2) {
                    a = 0f;
                    break;
                }
                flagY++;
            } else {
                a = tempY / tempX;
                b = p[i].y - a * p[i].x;
                break;
            }
            i++;
        }
        // 9999999 and 0 are sentinels set by the scan, handing the whole animation to the vertical
        // or horizontal strategy.
        if (a == 9999999f) {
            addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
            return 0;
        } else if (a == 0f) {
            addHorizontalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
            return 0;
        }
        i++;
        // Skips forward by counting places where a point repeats: to the second repeat for types
        // 44 to 47, the fifth for 48 and 49. The segment just after it gives a2 and the intercept
        // b2.
        if (shapeType >= 44 && shapeType <= 47) {
            while (cnt < 2) {
                if (p[i].y == p[i + 1].y && p[i].x == p[i + 1].x) {
                    cnt++;
                    if (cnt == 2) {
                        break;
                    }
                }
                i++;
            }
        } else if (shapeType == 48 || shapeType == 49) {
            while (cnt < 5) {
                if (p[i].y == p[i + 1].y && p[i].x == p[i + 1].x) {
                    cnt++;
                    if (cnt == 5) {
                        break;
                    }
                }
                i++;
            }
        } else {
            // shape type not handled here
            addVerticalAnimationStroke(inputStrokeList, resultStrokeList, shapeType);
            return 0;
        }
        i++;
        tempY = p[i].y - p[i + 1].y;
        tempX = p[i].x - p[i + 1].x;
        a2 = tempY / tempX;
        b2 = p[i].y - a2 * p[i].x;

        // The intercept halfway between b and b2 defines the middle line, which keeps slope a; a2
        // serves only to compute b2.
        float mid_b = 0f;
        mid_b = (b + b2) / 2;
        if (mid_b == 0f) {
            mid_b = 1f;
        }

        // The result's points projected onto the middle line form the start of the second stage.
        PointF[] midXY = new PointF[p.length];
        for (i = 0; i < p.length; ++i) {
            Line line = new Line(a, mid_b);
            midXY[i] = line.getOrthogonalPoints(p[i]);
            Log.d(tag, "mid_x : " + midXY[i].x + ", mid_y : " + midXY[i].y);
        }
        for (i = 0; i < inputStrokeList.size(); ++i) {
            PointF[] startPoints = inputStrokeList.get(i).getPoints();
            PointF[] start_mid = new PointF[startPoints.length];

            for (int j = 0; j < start_mid.length; ++j) {
                start_mid[j] = new PointF(0f, 0f);

                // Inline perpendicular projection onto y = a·x + mid_b, where temp_b is the
                // intercept of the perpendicular through the point. For a = 1, mid_b = 0 and point
                // (2, 0): temp_b = 2, x = 2 / 2 = 1, y = 1, the foot (1, 1).
                temp_b = startPoints[j].y + startPoints[j].x / a;

                start_mid[j].x = (temp_b - mid_b) / (a + 1f / a);
                start_mid[j].y = a * start_mid[j].x + mid_b;

            }
            StrokeAnimator animator = new StrokeAnimator(startPoints,
                    start_mid, inputStrokeList.get(i), 0f, 0.5f);
            mAnimatorList.add(animator);
        }
        // One animator carries the whole first result stroke in the second half, with the first
        // input stroke's pen attributes.
        StrokeAnimator animator2 = new StrokeAnimator(midXY, p, inputStrokeList.get(0), 0.5f, 1f);
        mAnimatorList.add(animator2);

        Profiler.getInstance().addCallEvent(s.stop());

        return 0;
    }

    // Create Vertical Animation
    private void addVerticalAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                            ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        // Logs consecutive duplicate points of the first result stroke; the scan has no other
        // effect on the animation.
        String tag = "tag";
        PointF[] p = resultStrokeList.get(0).getPoints();
        for (int l = 0; l < p.length; ++l) {
            if (l + 1 < p.length) {
                if (p[l].x == p[l + 1].x && p[l].y == p[l + 1].y) {
                    Log.d(tag, "x : " + p[l].x + ", y : " + p[l].y);
                    Log.d(tag, "x2 : " + p[l + 1].x + ", y2 : " + p[l + 1].y);
                    continue;
                }
            }
        }
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);

        // cx is the center of the x range of all result points; inputs and results share this
        // vertical axis.
        float cx = getMidPoint(null, dst, 0);
        ArrayList<PointF[]> mid = new ArrayList<PointF[]>();
        for (int i = 0; i < src.size(); i++) {
            // Mode 0 replaces x by cx and keeps y, so each input stroke flattens onto the vertical
            // line x = cx during 0 to 0.5.
            mid.add(i, setMidPoints(src.get(i), cx, 0f, 0));
        }
        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] midPoints = mid.get(i);
            StrokeAnimator animator = new StrokeAnimator(startPoints, midPoints, inputStrokeList.get(i), 0f, 0.5f);
            mAnimatorList.add(animator);
        }
        ArrayList<PointF[]> mid2 = new ArrayList<PointF[]>();
        // Result strokes start flattened on the same vertical line and unfold to their real x
        // positions during 0.5 to 1; i is clamped when there are more result than input strokes.
        for (int i = 0; i < dst.size(); i++) {
            mid2.add(i, setMidPoints(dst.get(i), cx, 0f, 0));
        }
        for (int i = 0; i < mid2.size(); i++) {
            PointF[] midPoints2 = mid2.get(i);
            PointF[] resultPoints2 = dst.get(i);
            StrokeAnimator animator2 = new StrokeAnimator(midPoints2, resultPoints2, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1f);
            mAnimatorList.add(animator2);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // Create Horizontal Animation
    private void addHorizontalAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                              ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);

        // Horizontal counterpart of the vertical strategy: cy is the center of the y range of all
        // result points, and mode 1 keeps x while replacing y, so inputs flatten onto y = cy and
        // results unfold from it.
        float cy = getMidPoint(null, dst, 1);
        ArrayList<PointF[]> mid = new ArrayList<PointF[]>();
        for (int i = 0; i < src.size(); i++) {
            mid.add(i, setMidPoints(src.get(i), 0f, cy, 1));
        }
        for (int i = 0; i < src.size(); i++) {
            PointF[] startPoints = src.get(i);
            PointF[] midPoints = mid.get(i);
            StrokeAnimator animator = new StrokeAnimator(startPoints, midPoints, inputStrokeList.get(i), 0f, 0.5f);
            mAnimatorList.add(animator);
        }
        ArrayList<PointF[]> mid2 = new ArrayList<PointF[]>();
        for (int i = 0; i < dst.size(); i++) {
            mid2.add(i, setMidPoints(dst.get(i), 0f, cy, 1));
        }
        for (int i = 0; i < mid2.size(); i++) {
            PointF[] midPoints2 = mid2.get(i);
            PointF[] resultPoints2 = dst.get(i);
            StrokeAnimator animator2 = new StrokeAnimator(midPoints2, resultPoints2, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1f);
            mAnimatorList.add(animator2);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // sort out inLine.
    // orders the two lines so that the one farther from their middle line comes first.
    private ArrayList<PointF[]> sortOutInLine(PointF[] p1, PointF[] p2) {
        PointF midxy = new PointF(0, 0);
        PointF midxy2 = new PointF(0, 0);
        // First reverses p2 in place if its last point is nearer p1's start, so first points and
        // last points of the two strokes can be paired.
        setDirectionStroke(p1, p2);
        String tag = "tag";
        for (int l = 0; l < p1.length; ++l) {
            Log.d(tag, "x : " + p1[l].x + ", y : " + p1[l].y);
        }

        for (int l = 0; l < p2.length; ++l) {
            Log.d(tag, "x : " + p2[l].x + ", y : " + p2[l].y);
        }

        // The middle line runs from the midpoint of the two first points to the midpoint of the
        // two last points.
        midxy.x = (p1[0].x + p2[0].x) / 2f;
        midxy.y = (p1[0].y + p2[0].y) / 2f;
        midxy2.x = (p1[p1.length - 1].x + p2[p2.length - 1].x) / 2f;
        midxy2.y = (p1[p1.length - 1].y + p2[p2.length - 1].y) / 2f;

        Line inputLine = new Line(midxy, midxy2);
        PointF mid = new PointF(0, 0);
        mid.x = (midxy.x + midxy2.x) / 2f;
        mid.y = (midxy.y + midxy2.y) / 2f;

        // Each stroke's point nearest to the perpendicular through the middle of that line stands
        // for the stroke's middle; the two middles' squared distances from the middle line decide
        // the order, and ties put p2 first.
        Line orthLine = inputLine.getOrthogonalLine(mid);

        float distance1 = 0, distance2 = 0;
        float minDis1 = 9999999f, minDis2 = 9999999f;

        PointF minP1 = new PointF(0, 0), minP2 = new PointF(0, 0);

        for (int i = 0; i < p1.length; ++i) {
            distance1 = orthLine.getOrthogonalDistance(p1[i]);
            if (minDis1 > distance1) {
                minDis1 = distance1;
                minP1 = p1[i];
            }

        }

        for (int i = 0; i < p2.length; ++i) {
            distance1 = orthLine.getOrthogonalDistance(p2[i]);
            if (minDis2 > distance1) {
                minDis2 = distance1;
                minP2 = p2[i];
            }
        }

        distance1 = inputLine.getOrthogonalDistance(minP1);
        distance2 = inputLine.getOrthogonalDistance(minP2);

        ArrayList<PointF[]> result = new ArrayList<PointF[]>();
        if (distance1 > distance2) {
            result.add(p1);
            result.add(p2);
        } else {
            result.add(p2);
            result.add(p1);
        }
        return result;
    }

    // set input's direction same to result.
    private void setDirectionStroke(PointF[] input, PointF[] res) {

        float tmp = 0, tmp2 = 0;
        PointF tmp3 = new PointF(0f, 0f);

        // Compares squared distances from the input's first and last points to res[0]; if the last
        // is nearer, the input is reversed in place by swapping mirrored pairs. For 5 points,
        // index 0 swaps with 4 and 1 with 3, and 2 stays. res is never changed.
        tmp = getDistance(input[0], res[0]);
        tmp2 = getDistance(input[input.length - 1], res[0]);

        if (tmp > tmp2) {
            for (int i = 1; i <= input.length / 2; ++i) {
                tmp3 = input[i - 1];
                input[i - 1] = input[input.length - i];
                input[input.length - i] = tmp3;
            }
        }
    }

    // get the center of the x range (mode 0) or the y range (other modes).
    private float getMidPoint(ArrayList<PointF[]> src, ArrayList<PointF[]> dst, int mode) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        float min, max, src_mid, min2, max2, dst_mid, value;
        min = min2 = 9999999f;
        max = max2 = 0f;
        src_mid = dst_mid = 0f;

        if (mode == 0) {
            if (src != null) {
                for (int i = 0; i < src.size(); ++i) {
                    for (int j = 0; j < src.get(i).length; ++j) {
                        if (min > src.get(i)[j].x) {
                            min = src.get(i)[j].x;
                        }
                        if (max < src.get(i)[j].x) {
                            max = src.get(i)[j].x;
                        }
                    }
                }
            }

            if (dst != null) {
                for (int i = 0; i < dst.size(); ++i) {
                    for (int j = 0; j < dst.get(i).length; ++j) {
                        if (min2 > dst.get(i)[j].x) {
                            min2 = dst.get(i)[j].x;
                        }
                        if (max2 < dst.get(i)[j].x) {
                            max2 = dst.get(i)[j].x;
                        }
                    }
                }
            }
        } else {
            if (src != null) {

                for (int i = 0; i < src.size(); ++i) {
                    for (int j = 0; j < src.get(i).length; ++j) {
                        if (min > src.get(i)[j].y) {
                            min = src.get(i)[j].y;
                        }
                        if (max < src.get(i)[j].y) {
                            max = src.get(i)[j].y;
                        }
                    }
                }
            }

            if (dst != null) {
                for (int i = 0; i < dst.size(); ++i) {
                    for (int j = 0; j < dst.get(i).length; ++j) {
                        if (min2 > dst.get(i)[j].y) {
                            min2 = dst.get(i)[j].y;
                        }
                        if (max2 < dst.get(i)[j].y) {
                            max2 = dst.get(i)[j].y;
                        }
                    }
                }
            }
        }

        src_mid = (min + max) / 2f;
        dst_mid = (min2 + max2) / 2f;
        value = (src_mid + dst_mid) / 2f;

        Profiler.getInstance().addCallEvent(s.stop());

        // With only src given it returns src's range center, with only dst given dst's, and with
        // both the average of the two centers: src x from 0 to 100 and dst x from 100 to 300 give
        // (50 + 200) / 2 = 125.
        return (src == null) ? dst_mid : (dst == null) ? src_mid : value;
    }

    // make one setstroke to midPoint. [mode] 0-> x only, 1->y only, 2-> both.
    private PointF[] setMidPoints(PointF[] src, float midX, float midY, int mode) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        // Always builds new PointF objects, so the returned array can be mutated without affecting
        // src; a mode other than 0, 1 or 2 leaves every entry null.
        PointF[] p = new PointF[src.length];
        if (mode == 0) {
            for (int i = 0; i < src.length; ++i) {
                p[i] = new PointF(0f, 0f);
                p[i].x = midX;
                p[i].y = src[i].y;
            }
        } else if (mode == 1) {
            for (int i = 0; i < src.length; ++i) {
                p[i] = new PointF(0f, 0f);
                p[i].x = src[i].x;
                p[i].y = midY;
            }
        } else if (mode == 2) {
            for (int i = 0; i < src.length; ++i) {
                p[i] = new PointF(0f, 0f);
                p[i].x = midX;
                p[i].y = midY;
            }
        }
        Profiler.getInstance().addCallEvent(s.stop());
        return p;
    }

    // make target circle.
    private ArrayList<PointF[]> makeCirclePoint(ArrayList<PointF[]> src, RectF rect, int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        // Builds a shape object of type 1 fitted to rect and converts it to strokes, whose points
        // become the circle positions.
        SpenShapeStrokeConverter converter = new SpenShapeStrokeConverter();
        SpenObjectBase obj = new SpenObjectShape(1);
        obj.setRect(rect, false);
        ArrayList<SpenObjectStroke> circleStrokeList = converter.Convert(obj);
        ArrayList<PointF[]> circleList = new ArrayList<>();
        if (circleStrokeList != null && circleStrokeList.size() > 0) {
            for (SpenObjectStroke circleStroke : circleStrokeList) {
                circleList.add(circleStroke.getPoints());
            }

            // Pads the circle to src's stroke count, makes it clockwise, then equalizes point
            // counts; adjustPointCount may also replace arrays inside src, so the caller must read
            // src again after this call.
            adjustStrokeCount(src, circleList);
            makeStrokeToClockWise(circleList, shapeType);
            if (circleList.size() > 0) {

                adjustPointCount(src, circleList);
            }
        }
        Profiler.getInstance().addCallEvent(s.stop());
        return circleList;
    }

    private RectF getStrokeRectF(ArrayList<SpenObjectStroke> inputStrokeList,
                                 ArrayList<SpenObjectStroke> resultStrokeList, float ratio) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        // Union of the bounding rectangles of every input and result stroke.
        RectF rect = new RectF();
        for (SpenObjectStroke stroke : inputStrokeList) {
            rect.union(stroke.getRect());
        }
        for (SpenObjectStroke stroke : resultStrokeList) {
            rect.union(stroke.getRect());
        }

        float cx = rect.centerX();
        float cy = rect.centerY();
        float cr;
        // Returns a square centered on the union, with half-side equal to ratio times half the
        // shorter side: a 200 by 100 union with ratio 0.7 gives cr = 35, a 70-unit square.
        if (rect.width() > rect.height())
            cr = rect.height() / 2f * ratio;
        else
            cr = rect.width() / 2f * ratio;

        Profiler.getInstance().addCallEvent(s.stop());

        return new RectF(cx - cr, cy - cr, cx + cr, cy + cr);
    }

    private void addCircleAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                          ArrayList<SpenObjectStroke> resultStrokeList, int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF[]> src = getSortedStroke(inputStrokeList);
        ArrayList<PointF[]> dst = getSortedStroke(resultStrokeList);

        if (resultStrokeList.size() > 1)
            adjustStrokeCount(src, dst);
        else
            makeMergeStroke(src);

        makeStrokeToClockWise(src, shapeType);
        makeStrokeToClockWise(dst, shapeType);

        adjustPointCount(src, dst);

        // The circle fits a square whose side is 70% of the shorter side of all strokes' bounds.
        RectF circleRect = getStrokeRectF(inputStrokeList, resultStrokeList, 0.7f);

        // The first stage morphs the inputs into circle points; makeCirclePoint resamples src to
        // match, so startPoints are read from src after the call.
        ArrayList<PointF[]> mid = makeCirclePoint(src, circleRect, shapeType);
        if (mid.size() > 0) {
            for (int i = 0; i < src.size(); i++) {
                PointF[] startPoints = src.get(i);
                PointF[] midPoints = mid.get(i);
                StrokeAnimator animator = new StrokeAnimator(startPoints, midPoints, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0f, 0.5f);
                mAnimatorList.add(animator);
            }
        }

        // The second stage builds a separate circle matched to the result strokes, so the two
        // circles may differ in point count; each of its animators runs from circle to result.
        ArrayList<PointF[]> mid2 = makeCirclePoint(dst, circleRect, shapeType);
        if (mid2.size() > 0) {
            for (int i = 0; i < mid2.size(); i++) {
                PointF[] midPoints2 = mid2.get(i);
                PointF[] resultPoints2 = dst.get(i);
                StrokeAnimator animator2 = new StrokeAnimator(midPoints2, resultPoints2, inputStrokeList.get(Math.min(i, inputStrokeList.size() - 1)), 0.5f, 1f);
                mAnimatorList.add(animator2);
            }
        }
        Profiler.getInstance().addCallEvent(s.stop());
    }

    // return points ArrayList sorted accending by the number of points.
    private ArrayList<PointF[]> getSortedStroke(ArrayList<SpenObjectStroke> inputStrokeList) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> ret = new ArrayList<PointF[]>();
        PointF[] swap = null;
        int i = 0, j = 0, listNum = 0;
        for (SpenObjectStroke startStroke : inputStrokeList) {
            ret.add(listNum, startStroke.getPoints());
            listNum++;
        }

        // Bubble sort by point count, ascending; the strict comparison keeps equal counts in input
        // order, so counts [5, 3, 4] become [3, 4, 5]. A moved entry is replaced by a shallow
        // clone, which shares its PointF objects with the stroke's array.
        for (i = listNum - 1; i > 0; i--) {
            for (j = 0; j < i; j++) {
                if (ret.get(j).length > ret.get(j + 1).length) {
                    swap = ret.get(j).clone();
                    ret.remove(j);
                    ret.add(j + 1, swap);
                }
            }
        }

        Profiler.getInstance().addCallEvent(s.stop());

        return ret;
    }

    // merge multi strokes to one stroke
    private void makeMergeStroke(ArrayList<PointF[]> strokeList) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        // The merged array's size is the total number of points over all strokes, and it starts
        // with the first stroke unchanged.
        int totalSize = 0;
        int index = 0;
        for (PointF[] stroke : strokeList) {
            totalSize += stroke.length;
        }

        PointF[] resultStroke = new PointF[totalSize];
        for (int i = 0; i < strokeList.get(0).length; ++i) {
            resultStroke[i] = strokeList.get(0)[i];
        }

        float lastX;
        float lastY;
        PointF[] nextPoint;

        index = strokeList.get(0).length - 1;
        lastX = resultStroke[index].x;
        lastY = resultStroke[index].y;
        index++;

        int size = strokeList.size();
        int[] used = new int[size];
        used[0] = 1;
        for (int i = 1; i < size; ++i) {
            used[i] = 0;
        }

        // Greedy chaining: each round picks the unused stroke whose start or end lies nearest, by
        // squared distance, to the last appended point and appends it, reversed when its end is
        // nearer. The first unused candidate sets the baseline; later ones replace it only when
        // their start, or failing that their end, is strictly nearer.
        for (int i = 1; i < size; ++i) {
            int nextStroke = 0;
            boolean isStart = true;
            float minLength = 1000; //max
            for (int j = 1; j < size; ++j) {
                if (used[j] != 1) {

                    if (nextStroke == 0) {
                        nextStroke = j;
                        nextPoint = strokeList.get(j);
                        if (nextPoint != null && nextPoint.length != 0) {
                            float sx = nextPoint[0].x;
                            float sy = nextPoint[0].y;
                            float ex = nextPoint[nextPoint.length - 1].x;
                            float ey = nextPoint[nextPoint.length - 1].y;
                            if (((lastX - sx) * (lastX - sx) + (lastY - sy) * (lastY - sy))
                                    > ((lastX - ex) * (lastX - ex) + (lastY - ey) * (lastY - ey))) {
                                minLength = ((lastX - ex) * (lastX - ex) + (lastY - ey) * (lastY - ey));
                                isStart = false;
                            } else {
                                minLength = ((lastX - sx) * (lastX - sx) + (lastY - sy) * (lastY - sy));
                                isStart = true;
                            }
                        } else {
                            Log.d("MergeStroke", "nextPoint is null");
                            // A null or empty stroke stops the merge before the list is cleared,
                            // so strokeList keeps its original arrays.
                            return;
                        }
                    } else {
                        nextPoint = strokeList.get(j);
                        if (nextPoint != null && nextPoint.length != 0) {
                            float sx = nextPoint[0].x;
                            float sy = nextPoint[0].y;
                            float ex = nextPoint[nextPoint.length - 1].x;
                            float ey = nextPoint[nextPoint.length - 1].y;
                            if (minLength > (lastX - sx) * (lastX - sx) + (lastY - sy) * (lastY - sy)) {
                                minLength = (lastX - sx) * (lastX - sx) + (lastY - sy) * (lastY - sy);
                                nextStroke = j;
                                isStart = true;
                            } else if (minLength > (lastX - ex) * (lastX - ex) + (lastY - ey) * (lastY - ey)) {
                                minLength = (lastX - ex) * (lastX - ex) + (lastY - ey) * (lastY - ey);
                                nextStroke = j;
                                isStart = false;
                            }
                        } else {
                            Log.d("MergeStroke", "nextPoint is null");
                            return;
                        }
                    }

                }
            }
            // nextStroke 0 means no unused stroke remained; index 0 is marked used from the start,
            // so it can never be chosen here.
            if (nextStroke == 0) {
                break;
            } else {
                used[nextStroke] = 1;
                nextPoint = strokeList.get(nextStroke);
                if (isStart) {
                    for (int j = 0; j < nextPoint.length; ++j) {
                        lastX = nextPoint[j].x;
                        lastY = nextPoint[j].y;
                        resultStroke[index++] = nextPoint[j];
                    }
                } else {
                    for (int j = nextPoint.length - 1; j >= 0; --j) {
                        lastX = nextPoint[j].x;
                        lastY = nextPoint[j].y;
                        resultStroke[index++] = nextPoint[j];
                    }
                }
            }
        }

        // The list now holds one array whose PointF objects are shared with the original strokes.
        strokeList.clear();
        strokeList.add(resultStroke);

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // make stroke same cnt.
    // missing strokes are added as a single averaged point repeated.
    private void adjustStrokeCount(ArrayList<PointF[]> src, ArrayList<PointF[]> dst) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        // The side with fewer strokes gets a counterpart for each extra stroke on the other side:
        // same point count, every slot holding one shared PointF at that stroke's average point. A
        // dst stroke (0,0), (10,0), (20,0) gets a src counterpart of (10,0) three times, so it
        // grows out of its centroid.
        int diff = dst.size() - src.size();
        if (diff > 0) {
            for (int i = src.size(); i < dst.size(); ++i) {
                PointF avr = new PointF(0, 0);
                for (int index = 0; index < dst.get(i).length; index++) {
                    avr.x += dst.get(i)[index].x;
                    avr.y += dst.get(i)[index].y;
                }
                avr.x /= dst.get(i).length;
                avr.y /= dst.get(i).length;

                PointF[] object = new PointF[dst.get(i).length];
                for (int index = 0; index < dst.get(i).length; index++) {
                    object[index] = avr;
                }
                src.add(object); //Make ArrayList Size same
            }
        } else if (diff < 0) {
            for (int i = dst.size(); i < src.size(); ++i) {
                PointF avr = new PointF(0, 0);
                for (int index = 0; index < src.get(i).length; index++) {
                    avr.x += src.get(i)[index].x;
                    avr.y += src.get(i)[index].y;
                }
                avr.x /= src.get(i).length;
                avr.y /= src.get(i).length;

                PointF[] object = new PointF[src.get(i).length];
                for (int index = 0; index < src.get(i).length; index++) {
                    object[index] = avr;
                }
                dst.add(object); //make ArrayList Size same
            }
        }
        Profiler.getInstance().addCallEvent(s.stop());
    }

    // make each src stroke and its dst stroke the same point count.
    // the stroke with fewer points is padded by repeating its points.
    private void adjustPointCount(ArrayList<PointF[]> src, ArrayList<PointF[]> dst) {
        StopWatch stopWatch = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        // Pairs src and dst by index, so dst must hold at least src.size() entries; callers pad or
        // merge stroke lists before calling this.
        for (int s = 0; s < src.size(); ++s) {
            PointF[] srcStroke = src.get(s);
            PointF[] dstStroke = dst.get(s);
            //get src,dst size
            int srcSize = srcStroke.length;
            int dstSize = dstStroke.length;

            // The shorter array is stretched by repeating points, advancing its read index
            // whenever the written count reaches countPerDot times that index. With 6 src and 3
            // dst points, countPerDot is 2 and the new dst is d0, d1, d1, d2, d2, d2. The other
            // branch mirrors this: 3 src against 6 dst points gives s0, s1, s1, s2, s2, s2.
            if (srcSize > dstSize) {

                PointF[] newDst = new PointF[srcSize];
                float countPerDot = (float) srcSize / dstSize;
                int sindex = 0, dindex = 0;
                int newindex = 0;
                newDst[newindex++] = dstStroke[dindex++];

                while (sindex < srcStroke.length - 1) {
                    float ratio = (float) (sindex + 1) / (float) dindex;
                    sindex++;
                    newDst[newindex++] = dstStroke[dindex];
                    if (ratio >= countPerDot) {
                        dindex++;
                        if (dindex >= dstSize) {
                            dindex = dstSize - 1;
                        }
                    }
                }
                // The list entry is replaced; the original arrays stay untouched.
                dst.remove(s);
                dst.add(s, newDst);
            } else if (srcSize < dstSize) {
                PointF[] newSrc = new PointF[dstSize];
                float countPerDot = (float) dstSize / srcSize;
                int sindex = 0, dindex = 0;
                int newindex = 0;
                dindex++;
                newSrc[newindex++] = srcStroke[sindex++];

                while (dindex < dstStroke.length) {
                    float ratio = (float) dindex / (float) sindex;
                    dindex++;
                    newSrc[newindex++] = srcStroke[Math.min(sindex, srcSize - 1)];
                    if (ratio >= countPerDot) {
                        sindex++;
                        if (sindex >= srcSize) {
                            sindex = srcSize - 1;
                        }
                    }
                }
                src.remove(s);
                src.add(s, newSrc);
            }
        }
        Profiler.getInstance().addCallEvent(stopWatch.stop());
    }

    // make all stroke to clockwise.
    private void makeStrokeToClockWise(ArrayList<PointF[]> src, int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        int strokeCount = src.size();

        for (int i = 0; i < strokeCount; i++) {
            PointF[] strokePoints = src.get(i);
            int pointsSize = strokePoints.length;
            // The center of each stroke's x range is the vertical line where getStartIndex looks
            // for the topmost crossing.
            float minX = strokePoints[0].x, maxX = strokePoints[0].x;

            for (int j = 0; j < pointsSize - 1; j++) {
                PointF p = strokePoints[j + 1];
                if (p.x < minX) minX = p.x;
                if (p.x > maxX) maxX = p.x;
            }

            // Non-line shapes gain one closing point, so each such array grows by one.
            PointF[] newStrokePoints = arrangePointsToClockwise(0, pointsSize - 1, strokePoints, (maxX + minX) / 2.0f, shapeType);

            src.remove(i);
            src.add(i, newStrokePoints);

        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    private static boolean isPathToClockwize(int start, int end, int top, PointF[] strokePoints) {
        boolean bRet = true;
        // Treats the stroke as closed, so the neighbours of index top wrap around. Returns true
        // when the previous point's x is not greater than the next point's x, meaning the path
        // runs left to right through top.
        int left = (start == top) ? end : top - 1;
        int right = (top == end) ? start : top + 1;
        if (strokePoints[left].x > strokePoints[right].x)
            bRet = false;
        return bRet;
    }


    // make stroke to clockwise.
    private PointF[] arrangePointsToClockwise(int start, int end, PointF[] strokePoints, float cx, int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int startIndex;
        boolean clockwise;
        // Shape type 0 is treated as an open line: it keeps its first point as start, or is fully
        // reversed, and gains no closing point.
        boolean isLineShape = (shapeType == 0);

        if (isLineShape) {
            startIndex = 0;
        } else {
            startIndex = getStartIndex(start, end, strokePoints, cx);
        }

        if (isPathToClockwize(start, end, startIndex, strokePoints))
            clockwise = true;
        else {
            clockwise = false;
            if (isLineShape) {
                startIndex = end;
            }
        }

        PointF[] newStrokePoints;
        if (isLineShape) {
            newStrokePoints = new PointF[strokePoints.length];
        } else {
            newStrokePoints = new PointF[strokePoints.length + 1];
        }

        // Clockwise output is the rotation starting at startIndex; otherwise the order is reversed
        // from startIndex. For points 0 to 4 with startIndex 2, clockwise gives 2, 3, 4, 0, 1, 2
        // and the other direction 2, 1, 0, 4, 3, 2, the last 2 being the closing point. For a
        // reversed line startIndex is end, so the array is copied wholly backwards.
        if (clockwise == true) {
            //left side part
            int newIndex = 0;
            for (int i = startIndex; i <= end; i++) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }

            //right side part
            for (int i = start; i < startIndex; i++) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }

            //merge Point
            if (!isLineShape) {
                newStrokePoints[strokePoints.length] = strokePoints[startIndex];
            }
        } else {

            int newIndex = 0;

            //right side part
            for (int i = startIndex; i >= start; i--) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }

            //left side
            for (int i = end; i > startIndex; i--) {
                newStrokePoints[newIndex] = strokePoints[i];
                newIndex++;
            }

            //merged Points
            if (!isLineShape) {
                newStrokePoints[strokePoints.length] = strokePoints[startIndex];
            }

        }
        Profiler.getInstance().addCallEvent(s.stop());
        return newStrokePoints;
    }

    // index where the stroke crosses the vertical line x = cx at the smallest y.
    private int getStartIndex(int start, int end, PointF[] strokePoints, float cx) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        int startIndex = start;
        PointF prevP, currentP;
        PointF temp;
        // Of all segments crossing x = cx, keeps the one whose crossing has the smallest y and
        // returns its endpoint lying on cx or left of it. Only consecutive pairs are tested, never
        // the pair from the last point back to the first, and with no crossing it returns start.
        float minY = 987654321f;

        prevP = strokePoints[start];
        int j = start + 1;
        while (j <= end) {
            currentP = strokePoints[j];
            temp = getCrossPointToXaxis(prevP, currentP, cx);
            if (temp != null && (minY > temp.y)) {
                minY = temp.y;
                if (prevP.x == cx) {
                    startIndex = j - 1;
                } else if (currentP.x == cx) {
                    startIndex = j;
                } else if (prevP.x < cx && currentP.x > cx) {
                    startIndex = j - 1;
                } else if (prevP.x > cx && currentP.x < cx) {
                    startIndex = j;
                }
            }
            prevP = currentP;
            j++;
        }
        Profiler.getInstance().addCallEvent(s.stop());
        return startIndex;
    }

    // crossing point of the segment with the vertical line x = cx, or null.
    private PointF getCrossPointToXaxis(PointF start, PointF end, float cx) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        // Segments wholly on one side give null. A vertical segment on the line returns its
        // endpoint with the larger y, start when equal, as the same PointF object rather than a
        // copy.
        if ((start.x > cx && end.x > cx) || (start.x < cx && end.x < cx)) {
            return null;
        } else if (end.x == start.x) {
            if (start.y >= end.y) {
                return start;
            } else {
                return end;
            }
        }
        // Linear interpolation at x = cx: from (0, 0) to (10, 20) with cx = 5 the crossing is (5,
        // 10).
        float slope = (end.y - start.y) / (end.x - start.x);
        PointF crossPoint = new PointF();
        crossPoint.x = cx;
        crossPoint.y = start.y + (cx - start.x) * slope;

        Profiler.getInstance().addCallEvent(s.stop());

        return crossPoint;
    }



    // get Animation strokes for fraction.
    public ArrayList<SpenObjectBase> getAnimationStroke(float progress) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<SpenObjectBase> animatedStrokeList = new ArrayList<SpenObjectBase>();

        // The accelerate-decelerate curve is cos((t + 1)π) / 2 + 0.5, so raw 0.25 becomes about
        // 0.146 and 0.5 stays 0.5. At exactly 0.5 both stages of a two-stage pair return strokes,
        // the first at its end and the second at its start, and these coincide.
        for (StrokeAnimator animator : mAnimatorList) {
            SpenObjectStroke animatedStroke = animator.getAnimatedStoke(
                    mInterpolator.getInterpolation(progress));
            if (animatedStroke != null)
                animatedStrokeList.add(animatedStroke);
        }

        Profiler.getInstance().addCallEvent(s.stop());

        return animatedStrokeList;
    }

    private void addEdgePointMatch(ArrayList<SpenObjectStroke> inputStrokeList,
                                   SpenObjectStroke resultStroke) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        SpenObjectStroke startStroke = inputStrokeList.get(0);
        // The generator finishes all matching in its constructor, so its lists are read directly;
        // every animator uses the first input stroke's pen attributes.
        EdgeMatchingAnimationGenerator generator = new EdgeMatchingAnimationGenerator(inputStrokeList, resultStroke);

        ArrayList<PointF[]> startPointList = generator.mStartPointList;
        ArrayList<PointF[]> endPointList = generator.mEndPointList;

        for (int listIndex = 0; listIndex < startPointList.size(); listIndex++) {
            PointF[] startPoints = startPointList.get(listIndex);
            PointF[] endPoints = endPointList.get(listIndex);

            StrokeAnimator animator = new StrokeAnimator(startPoints,
                    endPoints, inputStrokeList.get(0), 0f, 1f);
            mAnimatorList.add(animator);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // add nearestPointMatch.
    private void addNearestPointMatch(ArrayList<SpenObjectStroke> inputStrokeList,
                                      ArrayList<SpenObjectStroke> resultStrokeList) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> dstList = new ArrayList<PointF[]>();
        ArrayList<ArrayList<SpenObjectStroke>> startLists = new ArrayList<ArrayList<SpenObjectStroke>>();

        for (SpenObjectStroke dstStroke : resultStrokeList) {
            dstList.add(dstStroke.getPoints());
            ArrayList<SpenObjectStroke> startList = new ArrayList<SpenObjectStroke>();
            startLists.add(startList);
        }

        // Each input stroke goes to the result stroke with the smallest average squared distance
        // from a trial match of that stroke alone; ties keep the earlier index, and averages at or
        // above MAX_DISTANCE leave index 0. Result strokes that receive no input get no animators.
        for (SpenObjectStroke startStroke : inputStrokeList) {
            PointF[] startPoints = startStroke.getPoints();
            float avgDistance = MAX_DISTANCE;
            int dstIndex = 0;

            for (int i = 0; i < dstList.size(); i++) {
                AnimationPointGenerator generator = new AnimationPointGenerator(dstList.get(i));
                generator.addStartPoints(startPoints);
                if (avgDistance > generator.getAverageDistance()) {
                    avgDistance = generator.getAverageDistance();
                    dstIndex = i;
                }
            }

            startLists.get(dstIndex).add(startStroke);
        }


        for (int i = 0; i < resultStrokeList.size(); i++) {
            if (startLists.get(i).size() > 0)
                addNearestPointMatch(startLists.get(i), resultStrokeList.get(i));
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    // add nearestPointMatch.
    private void addNearestPointMatch(ArrayList<SpenObjectStroke> inputStrokeList,
                                      SpenObjectStroke resultStroke) {

        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        // Make point list
        ArrayList<PointF[]> pointList = new ArrayList<PointF[]>();
        for (SpenObjectStroke stroke : inputStrokeList) {
            pointList.add(stroke.getPoints());
        }

        // Chains the input strokes end to end, reversing some, so one generator can walk the
        // result stroke through them in drawing order.
        pointList = sortPointList(pointList);

        // The first added stroke picks the anchor and direction on the result stroke; later
        // strokes continue from where the previous match stopped.
        AnimationPointGenerator generator = new AnimationPointGenerator(resultStroke.getPoints());


        for (PointF[] points : pointList) {
            generator.addStartPoints(points);
        }

        // The first getter call runs optimize(), which inserts extra pairs so each result point
        // passed over gets a partner; the lists must be read only after all strokes are added.
        ArrayList<PointF[]> startPointList = generator.getStartPointList();
        ArrayList<PointF[]> endPointList = generator.getEndPointList();

        for (int listIndex = 0; listIndex < startPointList.size(); listIndex++) {
            PointF[] startPoints = startPointList.get(listIndex);
            PointF[] endPoints = endPointList.get(listIndex);

            StrokeAnimator animator = new StrokeAnimator(startPoints,
                    endPoints, inputStrokeList.get(0), 0f, 1f);
            mAnimatorList.add(animator);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    private ArrayList<PointF[]> sortPointList(ArrayList<PointF[]> pointList) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        ArrayList<PointF[]> ret = new ArrayList<PointF[]>();

        // The first stroke keeps its place and direction; each round appends the remaining stroke
        // with an end nearest to the current chain end, reversed if its last point is nearer. The
        // argument list is emptied in the process, and every array must be non-empty.
        PointF[] startPoints = pointList.get(0);
        pointList.remove(0);
        ret.add(startPoints);
        PointF endPoint = startPoints[startPoints.length - 1];


        while (pointList.size() > 0) {
            PointF[] minPoints = pointList.get(0);
            float minDistance = MAX_DISTANCE;
            float tempDistance;
            boolean isReverse = false;

            for (PointF[] points : pointList) {
                tempDistance = getDistance(endPoint, points[0]);
                if (tempDistance < minDistance) {
                    minPoints = points;
                    minDistance = tempDistance;
                    isReverse = false;
                }
                tempDistance = getDistance(endPoint, points[points.length - 1]);
                if (tempDistance < minDistance) {
                    minPoints = points;
                    minDistance = tempDistance;
                    isReverse = true;
                }
            }

            if (minPoints != null) {
                pointList.remove(minPoints);
                if (isReverse) {
                    minPoints = reversePoints(minPoints);
                }
                ret.add(minPoints);
                endPoint = minPoints[minPoints.length - 1];
            }
        }

        Profiler.getInstance().addCallEvent(s.stop());

        return ret;
    }

    private PointF[] reversePoints(PointF[] points) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        // New array in reverse order sharing the same PointF objects.
        PointF[] ret = new PointF[points.length];
        for (int i = 0; i < points.length; ++i) {
            ret[points.length - 1 - i] = points[i];
        }
        Profiler.getInstance().addCallEvent(s.stop());
        return ret;
    }

    private float getDistance(PointF from, PointF to) {
        float dx = (to.x - from.x);
        float dy = (to.y - from.y);

        // Squared Euclidean distance with no square root: (0, 0) to (3, 4) gives 25. Every
        // threshold compared against it elsewhere is therefore a squared length.
        return dx * dx + dy * dy;
    }

    private PointF[] reducePoints(PointF[] points, float distance) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
        ArrayList<PointF> ret = new ArrayList<PointF>();

        int preIndex = 0;
        // Keeps the first point and then each point farther than distance, a squared value, from
        // the last kept one, so the final point may be dropped. On x = 0, 1, 2, 3, 4 with distance
        // 3 it keeps 0, 2 and 4.
        ret.add(points[0]);
        for (int i = 1; i < points.length; ++i) {
            if (getDistance(points[i], points[preIndex]) > distance) {
                ret.add(points[i]);
                preIndex = i;
            }
        }
        Log.d(TAG, "reducePoints " + points.length + "->" + ret.size());
        Profiler.getInstance().addCallEvent(s.stop());

        return ret.toArray(new PointF[ret.size()]);
    }

    private PointF[] makeLines(ArrayList<SpenObjectStroke> strokes, int pointCount) {
        // Returns pointCount * 2 points forming consecutive pairs, each pair a short segment along
        // the strokes' smoothed outline.
        PointF[] lines = new PointF[pointCount * 2];

        // make path from input points.
        Path[] path = new Path[strokes.size()];
        PathMeasure pathMeasure[] = new PathMeasure[strokes.size()];
        float[] lengths = new float[strokes.size()];
        float sum = 0;
        float unitLength = 0;
        int c = 0;

        int i, len;
        for (SpenObjectStroke startStroke : strokes) {
            path[c] = new Path();

            PointF[] points = startStroke.getPoints();
            // getQuadTo from inputPoints.
            path[c].moveTo(points[0].x, points[0].y);
            len = points.length;

            // A one-point stroke becomes a zero-length path and adds nothing to the total length.
            if (len <= 1) {
                path[c].lineTo(points[0].x, points[0].y);
            } else {
                // Smooths each stroke with quadratic curves between segment midpoints, using the
                // original points as control points, with straight pieces to the first and last
                // points.
                path[c].lineTo((points[0].x + points[1].x) / 2f, (points[0].y + points[1].y) / 2f);
                for (i = 1; i < points.length - 1; ++i) {
                    path[c].quadTo(points[i].x, points[i].y, (points[i].x + points[i + 1].x) / 2f,
                            (points[i].y + points[i + 1].y) / 2f);
                }
                path[c].lineTo(points[points.length - 1].x, points[points.length - 1].y);
            }

            pathMeasure[c] = new PathMeasure(path[c], false);
            lengths[c] = pathMeasure[c].getLength();
            sum += lengths[c];
            ++c;
        }

        // get point from Path.
        unitLength = sum / (pointCount - c);
        int index = 0;
        float curLen = 0;
        float[] prevPoint = new float[4];

        for (i = 0; i < c; ++i) {
            curLen = 0;
            pathMeasure[i].getPosTan(0, prevPoint, null);
            while (true) {
                curLen += unitLength;
                lines[index++] = new PointF(prevPoint[0], prevPoint[1]);

                if (lengths[i] < curLen) {
                    pathMeasure[i].getPosTan(lengths[i], prevPoint, null);
                    lines[index++] = new PointF(prevPoint[0], prevPoint[1]);
                    break;
                } else {
                    pathMeasure[i].getPosTan(curLen, prevPoint, null);
                    lines[index++] = new PointF(prevPoint[0], prevPoint[1]);
                }
            }
        }

        // just fill up all index.
        for (i = index; i < pointCount * 2; ++i) {
            lines[i] = new PointF(lines[i - 4].x, lines[i - 4].y);
        }

        return lines;
    }

    private void addSandAnimationStroke(ArrayList<SpenObjectStroke> inputStrokeList,
                                        ArrayList<SpenObjectStroke> resultStrokeList,
                                        int shapeType) {
        StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

        // At least one result stroke is needed to sample target segments.
        if (resultStrokeList.size() == 0) return;

        // get input line, result line.
        PointF[] inputLines = makeLines(inputStrokeList, 100);
        PointF[] resultLines = makeLines(resultStrokeList, 100);

        // get bounds of all strokes.
        RectF rect = getStrokeRectF(inputStrokeList, resultStrokeList, 1f);
        float width = rect.width();
        float height = rect.height();

        int index = 0;

        // Every grain copies the pen name, size, color, first pressure and first timestamp of the
        // first input stroke.
        String penName = inputStrokeList.get(0).getPenName();
        float pressure = inputStrokeList.get(0).getPressures()[0];
        int timestamp = inputStrokeList.get(0).getTimeStamps()[0];
        float penSize = inputStrokeList.get(0).getPenSize();
        int color = inputStrokeList.get(0).getColor();

        // Each grain is a 4-point stroke holding each segment endpoint twice; it scatters to a
        // random short segment, whose second end is up to 10 units larger in x and y than its
        // first, by 0.5 and gathers into its result segment by 1. The index advances by two per
        // grain, using all 200 entries.
        for (int i = 0; i < 100; ++i) {

            PointF[] startPoints = new PointF[4];
            PointF[] midPoints = new PointF[4];
            PointF[] resultPoints = new PointF[4];

            // get random points inside the bounds.
            PointF randomPoint1 = new PointF((float) (Math.random() * width + rect.left),
                    (float ) (Math.random() * height + rect.top));
            PointF randomPoint2 = new PointF((float) (Math.random() * 10 + randomPoint1.x),
                    (float) (Math.random() * 10 + randomPoint1.y));

            // make points. [start, mid, result].
            startPoints[0] = new PointF(inputLines[index].x, inputLines[index].y);
            midPoints[0] = new PointF(randomPoint1.x, randomPoint1.y);
            resultPoints[0] = new PointF(resultLines[index].x, resultLines[index].y);

            startPoints[1] = new PointF(inputLines[index].x, inputLines[index].y);
            midPoints[1] = new PointF(randomPoint1.x, randomPoint1.y);
            resultPoints[1] = new PointF(resultLines[index].x, resultLines[index].y);

            ++index;

            startPoints[2] = new PointF(inputLines[index].x, inputLines[index].y);
            midPoints[2] = new PointF(randomPoint2.x, randomPoint2.y);
            resultPoints[2] = new PointF(resultLines[index].x, resultLines[index].y);

            startPoints[3] = new PointF(inputLines[index].x, inputLines[index].y);
            midPoints[3] = new PointF(randomPoint2.x, randomPoint2.y);
            resultPoints[3] = new PointF(resultLines[index].x, resultLines[index].y);

            ++index;

            // get points information.
            float[] pressures = new float[4];
            int[] timestamps = new int[4];

            for (int j = 0; j < startPoints.length; ++j) {
                pressures[j] = pressure;
                timestamps[j] = timestamp;
            }

            // This constructor leaves tilts and orientations null, so these strokes are built
            // without them.
            StrokeAnimator animator = new StrokeAnimator(
                    penName, startPoints, midPoints, pressures, timestamps, penSize, color,
                    0f, 0.5f);
            mAnimatorList.add(animator);

            animator = new StrokeAnimator(
                    penName, midPoints, resultPoints, pressures, timestamps, penSize, color,
                    0.5f, 1f);
            mAnimatorList.add(animator);
        }

        Profiler.getInstance().addCallEvent(s.stop());
    }

    /**
     * Line in slope-intercept form y = mA·x + mB, used for projections; a vertical line cannot be
     * expressed, so near-vertical input gets a large finite slope instead.
     */
    private class Line {
        static final float MIN_DELTA_x = 0.001f;
        static final float MIN_A = 999.99994f;

        float mA;
        float mB;

        public Line(PointF p1, PointF p2) {
            float tempX = 0.0f;
            float tempY = 0.0f;
            tempY = p1.y - p2.y;
            tempX = p1.x - p2.x;

            // |dx| up to 0.001 counts as vertical: (5, 0) and (5, 10) give mA = MIN_A, about 1000,
            // and mB about −5000, a steep line through (5, 0) that passes within about 0.01 of (5,
            // 10).
            if (tempX <= MIN_DELTA_x && tempX >= -MIN_DELTA_x) {
                mA = MIN_A;
            } else {
                mA = tempY / tempX;
            }
            mB = p1.y - mA * p1.x;
        }

        public Line(float a, PointF p) {
            mA = a;
            mB = p.y - a * p.x;
        }

        public Line(float a, float b) {
            mA = a;
            mB = b;
        }

        /**
         * Perpendicular through xy: slope −1/mA and the intercept y + x/mA that makes it pass
         * through xy.
         */
        public Line getOrthogonalLine(PointF xy) {
            Line line = new Line(0, 0);

            line.mB = xy.y + xy.x / mA;
            line.mA = -(1.0f / mA);

            return line;
        }

        public PointF getOrthogonalPoints(PointF xy) {
            // For a horizontal line the foot lies straight above or below xy; otherwise it is
            // where the perpendicular through xy meets this line, x = (temp_b − mB) / (mA + 1/mA).
            if (mA == 0f) return new PointF(xy.x, mB);
            PointF p = new PointF(0, 0);
            float temp_b = xy.y + xy.x / mA;

            p.x = (temp_b - mB) / (mA + 1f / mA);
            p.y = mA * p.x + mB;

            return p;
        }

        /**
         * Squared distance from xy to its foot on this line, comparable only with other squared
         * values.
         */
        public float getOrthogonalDistance(PointF xy) {
            PointF p = new PointF(0, 0);
            float temp_b = xy.y + xy.x / mA;

            p.x = (temp_b - mB) / (mA + 1f / mA);
            p.y = mA * p.x + mB;

            return getDistance(p, xy);
        }


    }


    /**
     * Matches one or more start point arrays onto a single result point sequence held in a
     * CirclePointQueue, producing a same-length array of result points for each, later expanded so
     * every result point in the walked range gets a partner.
     */
    protected class AnimationPointGenerator {
        ArrayList<PointF[]> mStartPointList;
        ArrayList<PointF[]> mEndPointList;
        CirclePointQueue mDstPointQueue;
        /**
         * Squared spacing between the result's first two distinct points; start strokes are
         * thinned with twice this value, about 1.41 times the spacing: spacing 3 gives 9,
         * threshold 18, kept points more than about 4.24 apart.
         */
        float mDstPointDistance;
        boolean mOptimized;
        /**
         * When true, optimize pads the last stroke so the walk reaches the end of the queue.
         */
        boolean mFillEnd;
        boolean bCycle;
        /**
         * Queue pivot where the last match stopped and where the next stroke resumes.
         */
        int mMatchedPivot;
        /**
         * Average squared distance of the first stroke's match only; later strokes do not update
         * it.
         */
        float mAverageDistance;

        public AnimationPointGenerator(PointF[] dstPoints) {
            this(dstPoints, true);
        }

        public AnimationPointGenerator(PointF[] dstPoints, boolean fillEnd) {
            mDstPointQueue = new CirclePointQueue(dstPoints);
            mFillEnd = fillEnd;

            mStartPointList = new ArrayList<PointF[]>();
            mEndPointList = new ArrayList<PointF[]>();

            int i = 1;
            // Skips repeats of the first point so the spacing is measured to the next distinct
            // point, stopping at the last index.
            while (dstPoints[0].equals(dstPoints[i]) && i < dstPoints.length - 1) {
                ++i;
            }
            mDstPointDistance = getDistance(dstPoints[0], dstPoints[i]);

        }

        // add one stroke
        public boolean addStartPoints(PointF[] startPoints) {
            StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());

            // Adding after optimize() only logs; the new stroke is appended but never expanded.
            if (mOptimized)
                Log.e(TAG, "AnimationPointGenerator Fail to addStartPoints. Add points before get Points");
            PointF[] reducedPoints = reducePoints(startPoints, mDstPointDistance * 2f);
            // For the first stroke the whole queue is scanned for the result point nearest the
            // stroke's first point, which becomes the anchor mStart; the stroke is then matched
            // forward and backward from it, and the direction with the smaller average distance is
            // kept, with mReverse left to match.
            if (mStartPointList.size() == 0) {
                float minDistance = MAX_DISTANCE;
                int minPivot = -1;
                while (!mDstPointQueue.isEnded()) {
                    float temp = getDistance(reducedPoints[0], mDstPointQueue.getPoint());
                    if (temp < minDistance) {
                        minPivot = mDstPointQueue.mIndex;
                        minDistance = temp;
                    }
                    mDstPointQueue.next();
                }

                if (minPivot == -1) {
                    Log.e(TAG, "AnimationPointGenerator cannot find min Distance point");
                    return false;
                }
                mDstPointQueue.mStart = minPivot;
                mDstPointQueue.reset();

                PointF[] endPoints = getMatchPoints(reducedPoints);
                float averageDistance = getAverageDistance(reducedPoints, endPoints);
                int matchedPivot = mDstPointQueue.mPivot;

                mDstPointQueue.mReverse = true;
                // reset() restores pivot and index to the anchor but keeps the direction, so the
                // reverse match starts from the same point.
                mDstPointQueue.reset();

                PointF[] reverseEndPoints = getMatchPoints(reducedPoints);
                float revserseAverageDistance = getAverageDistance(reducedPoints, reverseEndPoints);

                if (averageDistance < revserseAverageDistance) {
                    mEndPointList.add(endPoints);
                    mDstPointQueue.mReverse = false;
                    mMatchedPivot = matchedPivot;
                    mAverageDistance = averageDistance;
                } else {
                    mEndPointList.add(reverseEndPoints);
                    mMatchedPivot = mDstPointQueue.mPivot;
                    mAverageDistance = revserseAverageDistance;
                }
                // Rewinds to the anchor so later matching and optimize start there.
                mDstPointQueue.reset();
            } else {
                // Later strokes resume where the previous one stopped, in the chosen direction, so
                // strokes are laid along the result in order.
                mDstPointQueue.setPivot(mMatchedPivot);
                mEndPointList.add(getMatchPoints(reducedPoints));
                mMatchedPivot = mDstPointQueue.mPivot;

            }
            mStartPointList.add(reducedPoints);

            Profiler.getInstance().addCallEvent(s.stop());

            return true;
        }

        // get average distance of added strokes.
        public float getAverageDistance() {
            return mAverageDistance;
        }

        // get endPoints.
        public ArrayList<PointF[]> getEndPointList() {
            if (mOptimized == false) {
                optimize();
            }

            return mEndPointList;
        }

        // get startPoints.
        public ArrayList<PointF[]> getStartPointList() {
            if (mOptimized == false) {
                optimize();
            }

            return mStartPointList;
        }

        // average squared distance between matching points.
        protected float getAverageDistance(PointF[] from, PointF[] to) {
            float sum = 0;
            for (int i = 0; i < from.length; ++i) {
                sum += getDistance(from[i], to[i]);
            }

            return sum / from.length;
        }

        /**
         * The first start point takes the current queue point; each next point looks at the
         * current pivot and up to 10 positions ahead and moves to the nearest, so matches never go
         * backwards. Once the queue has ended, remaining points all take the current point.
         */
        protected PointF[] getMatchPoints(PointF[] startPoints) {
            PointF[] outPoints = new PointF[startPoints.length];
            int checkCount = 10;
            outPoints[0] = mDstPointQueue.getPoint();

            for (int i = 1; i < startPoints.length; ++i) {
                if (mDstPointQueue.isEnded()) {
                    outPoints[i] = mDstPointQueue.getPoint();

                } else {
                    float minDistance = getDistance(startPoints[i], mDstPointQueue.getPoint());
                    int minPivot = mDstPointQueue.mPivot;
                    int count = 0;
                    while (count < checkCount && !mDstPointQueue.isEnded()) {
                        mDstPointQueue.next();
                        float distance = getDistance(startPoints[i], mDstPointQueue.getPoint());
                        if (distance < minDistance) {
                            minDistance = distance;
                            minPivot = mDstPointQueue.mPivot;
                        }
                        ++count;
                    }
                    mDstPointQueue.setPivot(minPivot);
                    outPoints[i] = mDstPointQueue.getPoint();
                }
            }

            return outPoints;
        }

        // make 1:1 matching
        private void optimize() {
            // Walks the queue from the anchor along each stroke's matched points, compared by
            // reference, so end points must be the queue's own PointF objects. Result points
            // skipped between two matches get the current start point as partner: for queue q0 to
            // q4 and ends [q0, q3] the pairs become (s0, q0), (s1, q1), (s1, q2), (s1, q3) before
            // any end fill.
            StopWatch s = new StopWatch(Thread.currentThread().getStackTrace()[2].getMethodName());
            mDstPointQueue.reset();

            for (int listIndex = 0; listIndex < mStartPointList.size(); ++listIndex) {
                PointF[] startPoints = mStartPointList.get(listIndex);
                PointF[] endPoints = mEndPointList.get(listIndex);
                ArrayList<PointF> newStartPoints = new ArrayList<PointF>();
                ArrayList<PointF> newEndPoints = new ArrayList<PointF>();

                for (int i = 0; i < startPoints.length; ++i) {
                    // A step forward is taken first only when the current point is not already the
                    // match, so a repeated match does not advance the queue.
                    if (endPoints[i] != mDstPointQueue.getPoint()) {
                        mDstPointQueue.next();
                    }

                    while (endPoints[i] != mDstPointQueue.getPoint()) {
                        newStartPoints.add(startPoints[i]);
                        newEndPoints.add(mDstPointQueue.getPoint());
                        mDstPointQueue.next();
                    }
                    newStartPoints.add(startPoints[i]);
                    newEndPoints.add(endPoints[i]);
                }

                // Only the last stroke is padded, pairing its final start point with each result
                // point up to the end of the queue.
                if (mFillEnd && listIndex == mStartPointList.size() - 1) {
                    while (!mDstPointQueue.isEnded()) {
                        mDstPointQueue.next();
                        newStartPoints.add(startPoints[startPoints.length - 1]);
                        newEndPoints.add(mDstPointQueue.getPoint());
                    }
                }
                mStartPointList.remove(listIndex);
                mStartPointList.add(listIndex, newStartPoints.toArray(new PointF[newStartPoints.size()]));
                mEndPointList.remove(listIndex);
                mEndPointList.add(listIndex, newEndPoints.toArray(new PointF[newEndPoints.size()]));
                mOptimized = true;
            }
            Profiler.getInstance().addCallEvent(s.stop());

        }
    }

    /**
     * Matches the chained input outline to the result stroke corner by corner: corners are result
     * indices where a point repeats, each is tied to its nearest input index, and a two-pointer
     * walk keeps both sides arriving at each corner together. The constructor order matters:
     * sortPointList fills the merged input, setEdges needs it, and matchPoints needs both.
     */
    private class EdgeMatchingAnimationGenerator {
        ArrayList<PointF> mInputPoints;
        /**
         * Index in mInputPoints of the last point of each chained input stroke, used to cut the
         * output per stroke.
         */
        int[] mInputSplits;
        /**
         * mInputEdges[k] and mDstEdgeIndex[k] are the k-th corner in walk order, on the input and
         * result sides.
         */
        int[] mInputEdges;
        CirclePointQueue mDstPointQueue;
        int[] mDstEdgeIndex;
        RectF mBound;
        int mCountEdge;
        ArrayList<PointF[]> mStartPointList;
        ArrayList<PointF[]> mEndPointList;

        public EdgeMatchingAnimationGenerator(ArrayList<SpenObjectStroke> inputStrokeList,
                                              SpenObjectStroke dstStroke) {
            mBound = new RectF();
            // The result is always walked as a closed loop, whatever its end points.
            mDstPointQueue = new CirclePointQueue(dstStroke.getPoints(), true);
            mStartPointList = new ArrayList<PointF[]>();
            mEndPointList = new ArrayList<PointF[]>();
            // reduce all points
            ArrayList<PointF[]> pointList = new ArrayList<PointF[]>();
            for (SpenObjectStroke stroke : inputStrokeList) {
                // Inputs are thinned with the squared spacing of the result's first distinct
                // points, bringing both sides to similar density.
                pointList.add(reducePoints(stroke.getPoints(),
                        mDstPointQueue.getPointDistance()));
                mBound.union(stroke.getRect());
            }
            //sort & merge all strokes to one array.
            sortPointList(pointList);
            //find all edges
            setEdges();
            //match all points
            matchPoints();
        }

        private void matchPoints() {
            // find start points.
            float minDistance = MAX_DISTANCE;
            int minIndex = -1;
            // The start search runs only over the stretch of the result from the last corner up to
            // the first corner, in walk direction, and picks the point nearest the first input
            // point.
            mDstPointQueue.mStart = mDstEdgeIndex[mDstEdgeIndex.length - 1];
            mDstPointQueue.reset();

            //get startpoints from both array which has minimum distance between to 2 points.
            while (mDstPointQueue.mIndex != mDstEdgeIndex[0]) {
                float temp = getDistance(mInputPoints.get(0), mDstPointQueue.getPoint());
                if (temp < minDistance) {
                    minIndex = mDstPointQueue.mIndex;
                    minDistance = temp;
                }
                mDstPointQueue.next();
            }

            // When the last and first corners coincide the stretch is empty, nothing is matched
            // and both lists stay empty.
            if (minIndex == -1) {
                Log.e(TAG, "matchPoints cannot find min Distance point");
                return;
            }
            mDstPointQueue.mStart = minIndex;
            mDstPointQueue.reset();
            //point matching
            ArrayList<PointF> startPoints = new ArrayList<PointF>();
            ArrayList<PointF> endPoints = new ArrayList<PointF>();
            int edgeIndex = 0;
            int inputIndex = 0;
            int splitIndex = 0;
            PointF dstEdgePoint;
            dstEdgePoint = mDstPointQueue.mPoints[mDstEdgeIndex[edgeIndex]];

            boolean bInputEnded = false;
            boolean bDstEnded = false;

            float dInputToEdge = getDistance(mInputPoints.get(inputIndex), dstEdgePoint);
            float dDstToEdge = getDistance(mDstPointQueue.getPoint(), dstEdgePoint);

            // Each step records one input–result pair, then advances. At a shared corner both step
            // past it and the target moves to the next corner, wrapping after the last. If only
            // one side is at its corner it waits while the other advances. Otherwise the side
            // farther from the upcoming corner advances, and both do when the distances become
            // equal.
            while (true) {
                // Passing the last point of an input stroke flushes the pairs gathered so far as a
                // separate start/end array pair.
                if (splitIndex < mInputSplits.length && inputIndex > mInputSplits[splitIndex]) {
                    mStartPointList.add(startPoints.toArray(new PointF[startPoints.size()]));
                    mEndPointList.add(endPoints.toArray(new PointF[endPoints.size()]));
                    startPoints.clear();
                    endPoints.clear();
                    splitIndex++;
                }
                startPoints.add(mInputPoints.get(inputIndex));
                endPoints.add(mDstPointQueue.getPoint());
                if (inputIndex == mInputPoints.size() - 1) bInputEnded = true;
                if (mDstPointQueue.isEnded()) bDstEnded = true;
                if (bInputEnded && bDstEnded) break;

                if (inputIndex == mInputEdges[edgeIndex] && mDstPointQueue.mIndex == mDstEdgeIndex[edgeIndex]) {
                    if (!bInputEnded) inputIndex++;
                    if (!bDstEnded) mDstPointQueue.next();
                    edgeIndex++;
                    if (edgeIndex == mCountEdge) edgeIndex = 0;

                    dstEdgePoint = mDstPointQueue.mPoints[mDstEdgeIndex[edgeIndex]];
                    dInputToEdge = getDistance(mInputPoints.get(inputIndex), dstEdgePoint);
                    dDstToEdge = getDistance(mDstPointQueue.getPoint(), dstEdgePoint);

                    continue;
                }
                if (inputIndex == mInputEdges[edgeIndex]) {
                    if (!bDstEnded) mDstPointQueue.next();
                    else {
                        // When the two sides can no longer reach the corner together, the walk
                        // ends early and the pairs gathered so far are kept.
                        Log.e(TAG, "Input reach edges and dst ended");
                        break;
                    }
                } else if (mDstPointQueue.mIndex == mDstEdgeIndex[edgeIndex]) {
                    if (!bInputEnded) inputIndex++;
                    else {
                        Log.e(TAG, "Dst reach edges and input ended");
                        break;
                    }
                } else if (bInputEnded) {
                    mDstPointQueue.next();
                } else if (bDstEnded) {
                    inputIndex++;
                } else {
                    // add Point
                    if (dInputToEdge >= dDstToEdge) {
                        inputIndex++;
                        dInputToEdge = getDistance(mInputPoints.get(inputIndex), dstEdgePoint);
                    }

                    if (dInputToEdge <= dDstToEdge) {
                        mDstPointQueue.next();
                        dDstToEdge = getDistance(mDstPointQueue.getPoint(), dstEdgePoint);
                    }
                }
            }
            if (startPoints.size() > 0) {
                mStartPointList.add(startPoints.toArray(new PointF[startPoints.size()]));
                mEndPointList.add(endPoints.toArray(new PointF[endPoints.size()]));
            }
        }

        private void setEdges() {
            //get all edge points
            mCountEdge = 0;
            // nextEdge stops at the first index whose point equals the previous one, so each
            // recorded corner is the second copy of a repeated point, collected over one pass of
            // the loop.
            int dstEdges[] = new int[mDstPointQueue.mPoints.length];
            mDstPointQueue.reset();
            mDstPointQueue.nextEdge();
            while (!mDstPointQueue.isEnded()) {
                dstEdges[mCountEdge] = mDstPointQueue.mIndex;
                mDstPointQueue.nextEdge();
                mCountEdge++;
            }

            // findmatch points.
            mInputEdges = new int[mCountEdge];
            mDstEdgeIndex = new int[mCountEdge];
            int inputEdges[] = new int[mCountEdge];
            // Nearest input index for each corner; scanning from the end with a strict comparison
            // gives ties to the lower index.
            for (int i = 0; i < mCountEdge; ++i) {
                float minDistance = MAX_DISTANCE;
                for (int j = mInputPoints.size() - 1; j >= 0; --j) {
                    float distance = getDistance(mDstPointQueue.mPoints[dstEdges[i]], mInputPoints.get(j));
                    if (minDistance > distance) {
                        minDistance = distance;
                        inputEdges[i] = j;
                    }
                }
            }
            //find index.
            int first = 0;
            int minIndex = 9999;
            for (int i = 0; i < mCountEdge; i++) {
                if (inputEdges[i] < minIndex) {
                    first = i;
                    minIndex = inputEdges[i];
                }
            }
            int next = (first == mCountEdge - 1) ? 0 : first + 1;
            int prev = (first == 0) ? mCountEdge - 1 : first - 1;
            if (inputEdges[next] > inputEdges[prev]) {
                mDstPointQueue.mReverse = true;
                for (int i = 0; i < mCountEdge; ++i) {
                    mInputEdges[i] = inputEdges[first];
                    mDstEdgeIndex[i] = dstEdges[first];
                    first--;
                    if (first == -1) {
                        first = mCountEdge - 1;
                    }
                }
            } else {
                for (int i = 0; i < mCountEdge; ++i) {
                    mInputEdges[i] = inputEdges[first];
                    mDstEdgeIndex[i] = dstEdges[first];
                    first++;
                    if (first == mCountEdge) {
                        first = 0;
                    }
                }
            }
        }

        /**
         * Same greedy chaining as the outer sortPointList, but flattened into mInputPoints with
         * each stroke's last index recorded: strokes of 4 and 3 points give splits [3, 6].
         */
        private void sortPointList(ArrayList<PointF[]> pointList) {
            int splitIndex = 0;
            mInputPoints = new ArrayList<PointF>();
            mInputSplits = new int[pointList.size()];

            PointF[] startPoints = pointList.get(0);
            pointList.remove(0);

            for (PointF p : startPoints) {
                mInputPoints.add(p);
            }

            mInputSplits[splitIndex] = mInputPoints.size() - 1;
            PointF endPoint = mInputPoints.get(mInputSplits[splitIndex]);

            while (pointList.size() > 0) {
                PointF[] minPoints = pointList.get(0);
                float minDistance = MAX_DISTANCE;
                float tempDistance;
                boolean isReverse = false;

                for (PointF[] points : pointList) {
                    tempDistance = getDistance(endPoint, points[0]);
                    if (tempDistance < minDistance) {
                        minPoints = points;
                        minDistance = tempDistance;
                        isReverse = false;
                    }
                    tempDistance = getDistance(endPoint, points[points.length - 1]);
                    if (tempDistance < minDistance) {
                        minPoints = points;
                        minDistance = tempDistance;
                        isReverse = true;
                    }
                }

                if (minPoints != null) {
                    pointList.remove(minPoints);
                    if (isReverse) {
                        for (int i = minPoints.length - 1; i >= 0; i--) {
                            PointF p = minPoints[i];
                            mInputPoints.add(p);
                        }
                    } else {
                        for (PointF p : minPoints) {
                            mInputPoints.add(p);
                        }
                    }
                    splitIndex++;
                    mInputSplits[splitIndex] = mInputPoints.size() - 1;
                    endPoint = mInputPoints.get(mInputSplits[splitIndex]);
                }
            }
        }
    }

    /**
     * Cursor over a point array: mIndex is the array position, while mPivot counts steps from
     * mStart without wrapping and decides when one pass is over.
     */
    private class CirclePointQueue {
        public int mStart;
        public int mPivot;
        public boolean mReverse;
        public PointF[] mPoints;
        boolean mIsCycle;
        public int mIndex;

        public CirclePointQueue(PointF[] points) {
            // A stroke whose first and last points are equal is treated as a closed loop.
            this(points, points[0].equals(points[points.length - 1]));
        }

        public CirclePointQueue(PointF[] points, boolean isCycle) {
            mPoints = points;
            mPivot = 0;
            mStart = 0;
            mReverse = false;
            mIndex = 0;
            mIsCycle = isCycle;
        }

        public float getPointDistance() {
            int i = 1;
            while (mPoints[0].equals(mPoints[i]) && i < mPoints.length - 1) {
                ++i;
            }
            return getDistance(mPoints[0], mPoints[i]);
        }

        public PointF getPoint() {
            return mPoints[mIndex];
        }

        public void reset() {
            mPivot = mStart;
            mIndex = mStart;
        }

        public void next() {
            if (mReverse) {
                down();
            } else {
                up();
            }
        }

        public void nextEdge() {
            PointF point = getPoint();
            next();

            while (!isEnded() && !getPoint().equals(point)) {
                point = getPoint();
                next();
            }
        }

        /**
         * For a loop the pass ends once the pivot has moved a full length from mStart in the
         * current direction; for an open sequence, once it leaves the array. A loop of 5 starting
         * at 3 going forward visits indices 3, 4, 0, 1, 2 and ends at pivot 8.
         */
        public boolean isEnded() {
            if (mIsCycle) {
                if ((mReverse && (mPivot <= mStart && mPivot > mStart - mPoints.length))
                        || (!mReverse && (mPivot >= mStart && mPivot < mStart + mPoints.length))) {
                    return false;
                }
            } else if (mPivot >= 0 && mPivot < mPoints.length) {
                return false;
            }
            return true;
        }

        /**
         * Maps any pivot onto an index by wrapping, even for open sequences: pivot 7 of 5 gives
         * index 2, pivot −1 gives 4.
         */
        public void setPivot(int pivot) {
            mPivot = pivot;
            if (pivot >= mPoints.length) {
                mIndex = pivot % mPoints.length;
            } else if (pivot < 0) {
                mIndex = (pivot % mPoints.length + mPoints.length) % mPoints.length;
            } else {
                mIndex = pivot;
            }
        }

        /**
         * On an open sequence the index stops at the last point while the pivot keeps counting, so
         * isEnded turns true and getPoint keeps returning the last point; down() mirrors this at
         * index 0.
         */
        private void up() {
            mPivot++;
            mIndex++;
            if (mIndex >= mPoints.length) {
                if (mIsCycle) {
                    mIndex = 0;
                } else {
                    mIndex = mPoints.length - 1;
                }
            }
        }

        private void down() {
            --mPivot;
            --mIndex;
            if (mIndex < 0) {
                if (mIsCycle) {
                    mIndex = mPoints.length - 1;
                } else {
                    mIndex = 0;
                }
            }
        }
    }

    /**
     * One moving stroke: start and end arrays are interpolated index by index within
     * [mStartFraction, mEndFraction], so the end array must be at least as long as the start
     * array.
     */
    private static class StrokeAnimator {
        String mPenName;
        PointF[] mStartPoints;
        PointF[] mEndPoints;
        float[] mPressures;
        int[] mTimestamps;
        float[] mTilts;
        float[] mOrientations;
        float mPenSize;
        int mColor;
        float mStartFraction;
        float mEndFraction;

        public StrokeAnimator(String penName, PointF[] startPoints, PointF[] endPoints,
                              float[] pressures, int[] timestamps,
                              float penSize, int color,
                              float startFraction, float endFraction) {
            mPenName = penName;
            mStartPoints = startPoints;
            mEndPoints = endPoints;
            mPressures = pressures;
            mTimestamps = timestamps;
            mPenSize = penSize;
            mColor = color;
            mStartFraction = startFraction;
            mEndFraction = endFraction;
        }

        public StrokeAnimator(PointF[] startPoints, PointF[] endPoints,
                              SpenObjectStroke orgInputStroke,
                              float startFraction, float endFraction) {
            // Pressure, tilt and orientation are averaged over the source stroke, and every output
            // point gets those same values.
            mPenName = orgInputStroke.getPenName();
            mStartPoints = startPoints;
            mEndPoints = endPoints;
            mPenSize = orgInputStroke.getPenSize();
            mColor = orgInputStroke.getColor();
            mStartFraction = startFraction;
            mEndFraction = endFraction;

            int outSize = mStartPoints.length;
            int inSize = orgInputStroke.getPoints().length;
            float a = (float) inSize / outSize;

            mPressures = new float[outSize];
            mTimestamps = new int[outSize];
            mTilts = new float[outSize];
            mOrientations = new float[outSize];

            float[] inPresures = orgInputStroke.getPressures();
            int[] inTimeStamps = orgInputStroke.getTimeStamps();
            float[] inTilts = orgInputStroke.getTilts();
            float[] inOrientations = orgInputStroke.getOrientations();

            // Timestamps spread evenly from 0 toward the source's last timestamp: a last timestamp
            // of 1000 with 4 output points gives 0, 250, 500, 750.
            float tTime = (float) inTimeStamps[inSize - 1] / outSize;
            float pressure = 0.0f;
            float tilt = 0.0f;
            float orientation = 0.0f;
            int time = inTimeStamps[inSize - 1];
            for (int i = 0; i < inSize; i++) {
                pressure += inPresures[i];
                tilt += inTilts[i];
                orientation += inOrientations[i];
            }
            pressure /= (float)inSize;
            tilt /= (float)inSize;
            orientation /= (float)inSize;

            for (int i = 0; i < outSize; i++) {
                mPressures[i] = pressure;
                mTimestamps[i] = (int)(tTime * i);
                mTilts[i] = tilt;
                mOrientations[i] = orientation;
            }

        }

        public SpenObjectStroke getAnimatedStoke(float fraction) {
            // A stage starting at 0 never rejects low fractions and one ending at 1 never rejects
            // high ones, so those stages still return a stroke for fractions beyond that end.
            if ((mStartFraction != 0f && fraction < mStartFraction)
                    || (mEndFraction != 1f && fraction > mEndFraction))
                return null;

            // Rescales into the window: in 0.5 to 1, fraction 0.75 becomes 0.5, halfway between
            // start and end points.
            float newFraction = (fraction - mStartFraction) / (mEndFraction - mStartFraction);
            PointF[] animatedPoints = new PointF[mStartPoints.length];

            for (int i = 0; i < mStartPoints.length; ++i) {
                animatedPoints[i] = new PointF();
                animatedPoints[i].x = getFractionValue(mStartPoints[i].x, mEndPoints[i].x, newFraction);
                animatedPoints[i].y = getFractionValue(mStartPoints[i].y, mEndPoints[i].y, newFraction);
            }
            SpenObjectStroke animationStroke;
            // Only the raw constructor leaves tilts and orientations null, which selects the
            // shorter stroke constructor.
            if (mTilts != null && mOrientations != null)
                animationStroke = new SpenObjectStroke(mPenName, animatedPoints,
                        mPressures, mTimestamps, mTilts, mOrientations);
            else
                animationStroke = new SpenObjectStroke(mPenName, animatedPoints,
                        mPressures, mTimestamps);
            animationStroke.setPenSize(mPenSize);
            animationStroke.setColor(mColor);

            return animationStroke;
        }

        private float getFractionValue(float from, float to, float fraction) {
            return from + (to - from) * fraction;
        }
    }

    // make arrow head shapes
    // return two points array which made rhombus.
    private ArrayList<PointF[]> addArrowHead(PointF startPoint, PointF endPoint, float width) {
        // Builds the head in a local frame whose x axis points from startPoint toward endPoint,
        // with startPoint at the origin, then rotates by the line angle, converted from radians to
        // degrees for Matrix, and translates to startPoint.
        float dgree = (float) Math.atan2(endPoint.y - startPoint.y, endPoint.x - startPoint.x);
        Matrix matrix = new Matrix();
        matrix.postRotate((float) (dgree * 180 / Math.PI));
        matrix.postTranslate(startPoint.x, startPoint.y);
        width = width > ARROW_HEAD_MAX ? ARROW_HEAD_MAX : width;
        float headHeight = width * ARROW_HEAD_HEIGHT;
        float headWidth = width * ARROW_HEAD_WIDTH;
        // Each arm is outer point, inner point, then the tip at startPoint, with one arm on each
        // side of the axis. Width 10 gives local arm points (30, 20), (15, 10) and (30, −20), (15,
        // −10).
        float[] points = new float[]{headHeight * 2, headWidth * 2,
                headHeight, headWidth,
                headHeight * 2, -headWidth * 2,
                headHeight, -headWidth};
        matrix.mapPoints(points);
        PointF[] rPoints = {
                new PointF(points[0], points[1]),
                new PointF(points[2], points[3]),
                startPoint
        };

        PointF[] lPoints = {
                new PointF(points[4], points[5]),
                new PointF(points[6], points[7]),
                startPoint
        };

        ArrayList<PointF[]> result = new ArrayList<PointF[]>();
        result.add(rPoints);
        result.add(lPoints);

        return result;
    }

    /**
     * Objects whose type is 8 are cast to SpenObjectLine and their style read; a begin arrow alone
     * gives SHAPE_TYPE_ARROW, begin and end arrows give SHAPE_TYPE_DOUBLE_ARROW, and anything
     * else, an end arrow alone included, gives 0.
     */
    public static int getArrowType(SpenObjectBase obj) {
        int type = 0;
        if (obj.getType() == 8) {
            SpenObjectLine line = (SpenObjectLine) obj;
            SpenLineStyleEffect style = new SpenLineStyleEffect();
            line.getLineStyleEffect(style);
            if (style.getBeginArrowType() != 0) {
                // has arrow
                if (style.getEndArrowType() != 0)
                    // has double arrow
                    type = SpenStrokeAnimation.SHAPE_TYPE_DOUBLE_ARROW;
                else
                    // has single arrow
                    type = SpenStrokeAnimation.SHAPE_TYPE_ARROW;
            }
        }
        return type;
    }
}
