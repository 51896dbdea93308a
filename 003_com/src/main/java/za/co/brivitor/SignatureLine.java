/*
 * A line segment from (x, y) to (x2, y2) with a width, stored in public fields that the
 * package-private constructor sets.
 */
package za.co.brivitor;

public class SignatureLine
{
	public float  x;
	public float  y;
	public float  x2;
	public float  y2;
	public float  width;

	SignatureLine(float inX, float inY, float inX2, float inY2, float inWidth)
	{
		x = inX;
		y = inY;
		x2 = inX2;
		y2 = inY2;
		width = inWidth;
	}
}// end of class
