/*
 * Holds fixed application settings in private static fields and exposes each one through a static
 * getter. No setter exists, so the values stay as written for the life of the process. The private
 * constructor keeps the class from being instantiated.
 */
package za.co.brivitor;

/*
 * Various configuration parameters are set here 
 */

final public class ImpConfig
{
	private static int gutter_width = 30; 
	/**
	 * Boxed Boolean rather than boolean, so callers that unbox the getter result depend on this
	 * field never being null. It is never reassigned here.
	 */
	private static Boolean scalePageToFitWidth = true; 
	private static Boolean turnerBackgroundTexturePresent = false; 
	private static int max_book_title_display_length = 64; 
	private static String app_name = "ImpressionPlugin"; 
	private static String clientVersion = "RMSDK DL Reader 3.6.1"; 
	private static String clientOS = "AndroidOS"; 
	private static String general_error = "Error"; 
	private static String licence_text = "By placing my signature, or mark, on this electronic pad, " +
				"I hereby consent to the use of an 'electronic signature' method."; 
	
	//Returns the gutter width.
	public static int getGutterWidth()
	{
		return gutter_width;
	}
	
	public static Boolean getScalePageToFitWidth()
	{
		return scalePageToFitWidth;
	}
	
	public static Boolean getTurnerBackgroundTexturePresent()
	{
		return turnerBackgroundTexturePresent;
	}
	
	public static int getMaxBookTitleDisplayLength()
	{
		return max_book_title_display_length;
	}
	
	public static String getAppName()
	{
		return app_name;
	}
	
	public static String getClientVersion()
	{
		return clientVersion ;
	}
	
	public static String getClientOS()
	{
		return clientOS ;
	}
	
	public static String getGeneralError()
	{
		return general_error ;
	}

	/**
	 * The getter name is spelled geLicenceText, and callers must use that name as it stands.
	 */
	public static String geLicenceText()
	{
		return licence_text;
	}

    /**
     * Private and empty, so the class serves only as a holder of static values.
     */
    private ImpConfig() { }    
}
