package za.co.brivitor;

import android.util.Log;

public class SignatureBiometric
{
	/**
	 * Runs once, when the class is initialised, before any native method can be called.
	 */
	static
	{
		try 
		{
			//load the native library once for the class
			System.loadLibrary("impression_signature-jni");
		}			
		catch(Exception e)
		{
			Log.e("SignatureBiometric",e.getMessage());
			
		}
	}

	public String SayHello()
	{
		return "hello tester";
	}

	//passes the pen points to the JNI code and returns its result
	public String GetBiometrics(ImpressionPoint[] penpoints, String signame)
	{
		// penpoints must not be null, because its length is read before the native call.
		return setImpressionPoints(penpoints,penpoints.length, signame);
	}

	//function from JNI library
	public native String hello(); 

	//this function invokes the C++ JNI code
	public native String setImpressionPoints(ImpressionPoint[] penpoints, int number, String name);
}
