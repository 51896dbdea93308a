/*
 * One pen sample: position, pressure and an integer time. An array of these is handed to the
 * native biometric code.
 */
package za.co.brivitor;

//structure representing biometric dynamics parameters 
public class ImpressionPoint
{
	public float  x;        
    public float  y;        
    public float  pressure; 
    public int   time;     
    
    public ImpressionPoint(float nx, float ny, float npressure, int ntime)
    {
    	x = nx;
    	y = ny;
    	pressure = npressure;
    	time = ntime;
    }
}
