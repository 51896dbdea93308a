/*
 * Maps each shape kind to the int the native side uses, and back again. Each constant's
 * constructor takes the next number from SwigNext, so values follow declaration order:
 * ShapeType_Unknown is 0, ShapeType_Line 1, ShapeType_RightSquareBracket 42.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

/**
 * Shape types of the recognizer. They cross the native boundary as ints: constants without an
 * explicit value count on from the one before, starting at 0.
 */
public enum ShapeType {
  ShapeType_Unknown,
  ShapeType_Line,
  ShapeType_Arc,
  ShapeType_Angle,
  ShapeType_Circle,
  ShapeType_Ellipse,
  ShapeType_Triangle,
  ShapeType_Triangle_Equilateral,
  ShapeType_Triangle_Isosceles,
  ShapeType_Triangle_RightAngled,
  ShapeType_Triangle_RightAngled_Isosceles,
  ShapeType_Square,
  ShapeType_Rect,
  ShapeType_Parallelogram,
  ShapeType_Diamond,
  ShapeType_Trapezium,
  ShapeType_Isosceles_Trapezium,
  ShapeType_RightAngled_Trapezium,
  ShapeType_Quadrilateral,
  ShapeType_Pentagon,
  ShapeType_Pentagon_Equilateral,
  ShapeType_Hexagon,
  ShapeType_Elongated_Hexagon,
  ShapeType_Heptagon,
  ShapeType_Cross,
  ShapeType_Heart,
  ShapeType_Moon,
  ShapeType_Pie,
  ShapeType_Chevron,
  ShapeType_LeftArrow,
  ShapeType_LeftRightArrow,
  ShapeType_ConcaveArrow,
  ShapeType_ConcaveFlag,
  ShapeType_LShape,
  ShapeType_SandGlass,
  ShapeType_Star4,
  ShapeType_Star5,
  ShapeType_Star6,
  ShapeType_Pentagram,
  ShapeType_Hexagram,
  ShapeType_FlowchartTerminator,
  ShapeType_LeftSquareBracket,
  ShapeType_RightSquareBracket;

  public final int swigValue() {
    return swigValue;
  }

  public static ShapeType swigToEnum(int swigValue) {
    ShapeType[] swigValues = ShapeType.class.getEnumConstants();
    // Fast path: values equal positions in declaration order, so the int indexes the constants
    // array directly; for example 4 returns ShapeType_Circle.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The linear search covers constants whose value differs from their position; as declared
    // there are none, so an out-of-range value such as 43 or -1 ends in the exception.
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + ShapeType.class + " with value " + swigValue);
  }

  ShapeType() {
    // The counter lives in the nested SwigNext class because an enum constructor may not read the
    // enum's own non-constant static fields; SwigNext is initialised before the first constant is
    // built.
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
