/*
 * Holds one pen trace as parallel per-point arrays. addXY must come first, and after it time
 * stamps, pressure and tilt are accepted only when their length equals the coordinate count.
 */
package com.samsung.android.sdk.handwriting.document.impl.tools;

public class Stroke {

    private float[] x = null;
    private float[] y = null;
    private long[] t = null;
    private float[] p = null;
    private float[] tilt = null;

    public void addXY(float[] srcX, float[] srcY) {
        if (srcX == null || srcY == null || srcX.length != srcY.length) {
            throw new IllegalArgumentException("Coordinate arrays are invalid!");
        }

        // The caller's arrays are kept rather than copied, so later edits to them change this
        // stroke.
        x = srcX;
        y = srcY;

    }

    public void addTimeStamp(long[] srcT) {
        if (x == null || x.length != srcT.length) {
            throw new IllegalArgumentException("Time stamp should be clarified with coordinate trace!");
        }

        t = srcT;
    }

    public void addPressure(float[] srcP) {
        if (x == null || x.length != srcP.length) {
            throw new IllegalArgumentException("Pressure array should be clarified with coordinate trace!");
        }

        p = srcP;
    }

    public void addTilt(float[] srcTilt) {
        if (x == null || x.length != srcTilt.length) {
            throw new IllegalArgumentException("Pressure array should be clarified with coordinate trace!");
        }

        tilt = srcTilt;
    }

    /**
     * Gives 0 before any coordinates are set, otherwise the point count, for example 5 for five x
     * values.
     */
    public int size() {
        if (x == null) {
            return 0;
        }

        return x.length;
    }

  public boolean isEmpty() {
    // Only the coordinate arrays decide emptiness; the optional channels are ignored.
    return x == null && y == null;
  }

  public void clear() {
    x = null;
    y = null;
      t = null;
      p = null;
      tilt = null;
  }

}
