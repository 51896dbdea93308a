/*
 * Reads a signing-options XML stream with a pull parser and keeps the values in fields that the
 * getters return. The constructor only attaches the stream, so parseXMLAndStoreIt must run before
 * the getters mean anything; until then they return the field defaults, with lockContext starting
 * true and everything else false or empty. Attributes of a "sign" element set the nine option
 * flags, while "message", "showWindow" and "lockContext" elements set the rest from their text.
 * Any exception is printed and ends parsing, keeping whatever was already read.
 */
package za.co.brivitor;

import android.util.Log;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLDataParser 
{
	// Parser over the signing options XML
			private XmlPullParser m_xmlParser;
			
			private boolean is_Tablet=false;
			private boolean is_Fingerprint=false;
			private boolean is_Otp=false;
			private boolean is_Click2sign=false;
			private boolean is_Choose_cert=false;
			private boolean is_Cascade_auth=false;
			private boolean is_Tsa=false;
			private boolean is_Ltv=false;
			private boolean is_Embed_revocation=false;
			private boolean displayMessage=false;
			private String message="";
			private boolean showWindow=false;
			private boolean lockContext=true;
			
			public XMLDataParser(InputStream xmlData)
					throws XmlPullParserException {
				// Here we create a XmlPullParserFactory which allow us to create a
				// XmlPullParser which we'll use to extract the data from our XML.

				XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();

				xmlFactoryObject.setNamespaceAware(false);

				//Create a XMLPullParser. This parser allows you to parse the contents of an XML file
				m_xmlParser = xmlFactoryObject.newPullParser();

				// A null encoding lets the parser detect the stream's encoding itself.
				m_xmlParser.setInput(xmlData, null);

			}
			
			public void parseXMLAndStoreIt()
			{
				int event;
				String text = null;

				String tagName;
	
				try {
					event = m_xmlParser.getEventType();
			
					while (event != XmlPullParser.END_DOCUMENT) {
							// getName is null for text and document events, but it is only
							// compared inside the START_TAG case.
							tagName = m_xmlParser.getName();

							switch (event) {
								case XmlPullParser.START_TAG:

									// Read the sign options from the "sign" tag
									if (tagName.equals("sign")) {
										// Boolean.parseBoolean gives true only for "true" in any
										// case, so a missing attribute (null) or any other value
										// leaves the flag false.
										is_Tablet = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"tablet"));
										is_Fingerprint = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"fingerprint"));
										is_Otp = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"otp"));
										is_Click2sign = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"click2sign"));
										is_Choose_cert = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"choosecert"));
										is_Cascade_auth = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"cascade_auth"));
										is_Tsa = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"tsa"));
										is_Ltv = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"ltv"));
										is_Embed_revocation = Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"embed_revocation"));
									}

									if(tagName.equals("message")){
										displayMessage=Boolean.parseBoolean(m_xmlParser.getAttributeValue(null,"Display"));
										// nextText returns the element's text and leaves the
										// parser on its end tag, so the next() at the bottom of
										// the loop moves past this element.
										message=m_xmlParser.nextText();	
									}
									
									if(tagName.equals("showWindow"))
									{
										showWindow=Boolean.parseBoolean(m_xmlParser.nextText());
									}
									
									if(tagName.equals("lockContext"))
									{
										lockContext=Boolean.parseBoolean(m_xmlParser.nextText());
									}
									
									if(tagName.equals("fields"))
									{

										// Everything up to the next event named "fields" is
										// skipped and only logged; nothing inside fields is
										// stored. Text events have a null name, which never
										// matches.
										m_xmlParser.next();
										String fname = m_xmlParser.getName();
										while (!"fields".equals(fname))
										{
											m_xmlParser.next();
											fname = m_xmlParser.getName();
											Log.i("DicFound", "this is it : "+fname);
										}
										
										
									}
									
									break;
							}

							event = m_xmlParser.next();
						}
				
			} 
			catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public boolean getSignOption(String o_Key)
			{
				// Keys "cascadeauth" and "embedrevocation" lack the underscore used by the XML
				// attributes; any unmatched key returns false.
				if(o_Key.equals("tablet")) return is_Tablet;
				else if(o_Key.equals("fingerprint")) return is_Fingerprint;
				else if(o_Key.equals("otp")) return is_Otp;
				else if(o_Key.equals("click2sign")) return is_Click2sign;
				else if(o_Key.equals("choosecert")) return is_Choose_cert;
				else if(o_Key.equals("cascadeauth")) return is_Cascade_auth;
				else if(o_Key.equals("tsa")) return is_Tsa;
				else if(o_Key.equals("ltv")) return is_Ltv;
				else if(o_Key.equals("embedrevocation")) return is_Embed_revocation;
				
				return false;
			}
			
			public String  getMessage(){
				
				return message;
			}
			
			public boolean displayMessage(){
				
				return displayMessage;
			}
			
			public boolean showWindow()
			{
				return showWindow;
			}
			
			public boolean lockContext()
			{
				return lockContext;
			}
}
