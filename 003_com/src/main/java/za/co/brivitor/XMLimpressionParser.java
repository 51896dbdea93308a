/*
 * Turns an XML string of signing settings into in-memory values that callers read through getters.
 * The constructor wraps the string in a byte stream, and parse() must run first: it opens a pull
 * parser on the root element, then readXMLfeed visits each start tag and hands known element names
 * to a reader method. Each reader fills a field of this object and leaves the parser on its
 * element's end tag. Pull-parser and I/O errors inside the walk are logged and stop it, keeping
 * whatever was read so far; runtime errors such as NumberFormatException propagate out of parse().
 */
package za.co.brivitor;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLimpressionParser {

    /**
     * Holds the bytes of the XML passed to the constructor; parse() consumes and closes it.
     */
    private final InputStream m_inS;
    /**
     * Filled only by readSignoptions with nine keys; empty until a sign element has been read.
     */
    private Map<String,Boolean> m_signOptions = new HashMap<String, Boolean>();
    /**
     * A null namespace makes every require call below skip the namespace check and match on event
     * type and name only.
     */
    private static final String ns = null;
    /**
     * Stays null until a showWindow element is read.
     */
    public Boolean m_showWindow;
    public Boolean m_lockContext;
    private displayMessage m_displayMessage;

    public class displayMessage
    {
        public final Boolean Display;
        public final String MessageString;

        public displayMessage (Boolean Show, String Message)
        {
            Display= Show;
            MessageString= Message;
        }
    }

    public class Field
    {
        public final Boolean Display;
        public final Boolean Mandatory;
        public final Boolean readOnly;
        public String Label;
        public String DisplayLabel;
        public String Value;
        public String OtpValue;

        public Field(Boolean display, Boolean mandatory, Boolean readonly, String label, String value)
        {
            Display = display;
            Mandatory = mandatory;
            readOnly= readonly;
            Label=label;
            // The raw label, marker included, stays in Label, and only fields whose label carries
            // the marker get an OtpValue. Example: "[OTP]CODE" keeps Label "[OTP]CODE" and gives
            // DisplayLabel "Code". The label must be non-null, and must be non-empty after the
            // marker is removed, or substring(1) throws.
            if (label.contains("[OTP]"))
            {
                label= label.replace("[OTP]","");
                OtpValue = value;
            }
            String rest= label.substring(1).toLowerCase();
            String first= label.substring(0,1).toUpperCase();
            DisplayLabel=first+rest;
            Value=value;
        }
    }

    private LinkedList<Field> Fields =new LinkedList<Field>();
    /**
     * Keys are the child element name plus "#n", so repeated names do not overwrite each other.
     */
    private Map<String,String> Info= new HashMap<String, String>();
    /**
     * Holds the four certificate attributes; a missing attribute is stored as null.
     */
    private Map<String,String> CDetail= new HashMap<String, String>();


    public class WMAppearance
    {
        public final boolean logo;
        public final int Red;
        public final int Green;
        public final int Blue;
        public final String FontName;
        public final int FSize;
        public final String hAlignment;
        public final String vAlignment;

        public WMAppearance (boolean Logo, int r, int g, int b, String fName, int fSize, String hAlign, String vAlign)
        {
            logo = Logo;
            Red = r;
            Green = g;
            Blue = b;
            FontName =fName;
            FSize = fSize;
            hAlignment =hAlign;
            vAlignment =vAlign;
        }
    }

    public class Logo
    {
        public final String SigName;
        public final int ImageSize;
        public final String ImageData;

        public Logo(String SName, int Size, String Data)
        {
            SigName = SName;
            ImageSize = Size;
            ImageData = Data;
        }
    }

    public class OtpInfo
    {
        public final Boolean isAlphanumeric;
        public final int length;

        public OtpInfo(Boolean isAlphanum, int Size)
        {
            isAlphanumeric = isAlphanum;
            length = Size;
        }
    }

    private OtpInfo otpinfo = null;

    private WMAppearance wMAppearance;
    public ArrayList<Logo> Logos = new ArrayList<Logo>();


    public XMLimpressionParser(String xmlIn)
    {
        // Logs the whole XML at debug level.
        Log.d( "XMLimpressionParser", xmlIn);
        m_inS = new ByteArrayInputStream(xmlIn.getBytes());
    }

    public void parse() throws XmlPullParserException, IOException {

        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns names exactly as written, prefix
            // included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(m_inS, null);
            // Moves past the prolog to the root start tag; an error here propagates to the caller,
            // since readXMLfeed's catch is not reached yet.
            parser.nextTag();
            readXMLfeed(parser);
        } finally {
            // Runs whether parsing succeeds or throws.
            m_inS.close();
        }
    }

    private void readXMLfeed(XmlPullParser parser)
    {
        Log.d( "XMLimpressionParser", "readXMLfeed - Enter");
        try {
            // A root not named "xml" ends the walk at once with nothing read.
            parser.require(XmlPullParser.START_TAG, ns, "xml");
            // Unknown elements are not skipped as a whole: next() still walks into them, so a
            // known element nested anywhere is read too. Each reader returns on its element's end
            // tag, which the following next() steps past.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                // Starts by looking for the sign options.
                if (name.equals("sign")) {
                    Log.d( "XMLimpressionParser", "readXMLfeed - sign start");
                    readSignoptions(parser);
                    Log.d( "XMLimpressionParser", "readXMLfeed - sign end");
                }

                if (name.equals("message")) {
                    readMessage(parser);
                }

                if(name.equals("showWindow"))
                {
                    readshowWindow(parser);
                }

                if(name.equals("lockContext"))
                {
                    readlockContext(parser);
                }

                if(name.equals("fields"))
                {
                    readFields(parser);
                }

                if(name.equals("info"))
                {
                    readInfo(parser);
                }

                if(name.equals("certificate"))
                {
                    readCertificate(parser);
                }

                if(name.equals("otp"))
                {
                    ParseOtpInfo(parser);
                }

                if(name.equals("watermarkAppearance"))
                {
                    readWAppearance(parser);
                }

                if(name.equals("images"))
                {
                    readImages(parser);
                }
            }
        } catch (XmlPullParserException ex)
        {
            Log.e( "XMLimpressionParser", "readXMLfeed - " + ex.getMessage());
        }
        catch (IOException ex)
        {
            Log.e( "XMLimpressionParser", "readXMLfeed - " + ex.getMessage());
        }

    }

    private void readSignoptions(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "sign");
        // Boolean.parseBoolean gives true only for "true" in any case, so a missing attribute or
        // "yes" reads as false.
        m_signOptions.put("tablet",Boolean.parseBoolean(parser.getAttributeValue(null,"tablet")));
        m_signOptions.put("fingerprint", Boolean.parseBoolean(parser.getAttributeValue(null, "fingerprint")));
        m_signOptions.put("otp", Boolean.parseBoolean(parser.getAttributeValue(null, "otp")));
        m_signOptions.put("click2sign",Boolean.parseBoolean(parser.getAttributeValue(null,"click2sign")));
        m_signOptions.put("choosecert",Boolean.parseBoolean(parser.getAttributeValue(null,"choosecert")));
        m_signOptions.put("cascade_auth",Boolean.parseBoolean(parser.getAttributeValue(null,"cascade_auth")));
        m_signOptions.put("tsa",Boolean.parseBoolean(parser.getAttributeValue(null,"tsa")));
        m_signOptions.put("ltv",Boolean.parseBoolean(parser.getAttributeValue(null,"ltv")));
        m_signOptions.put("embed_revocation",Boolean.parseBoolean(parser.getAttributeValue(null,"embed_revocation")));

        int type =parser.next();
        Log.d( "XMLimpressionParser", "readSignoptions - next type:" + XmlPullParser.TYPES[type]);
        // Allows one text event, such as whitespace, inside sign; a child element makes the
        // require below fail.
        if (type ==XmlPullParser.TEXT)
        {
            type =parser.next();
            Log.d( "XMLimpressionParser", "readSignoptions - next type:" + XmlPullParser.TYPES[type]);
        }
        parser.require(XmlPullParser.END_TAG, ns, "sign");
    }

    private void ParseOtpInfo(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "otp");

        String otptypeS= parser.getAttributeValue(null, "type");
        Boolean otptype= false;
        // A missing type attribute throws NullPointerException here; only "alphanumeric" in any
        // case makes isAlphanumeric true.
        if (otptypeS.equalsIgnoreCase("alphanumeric")) {otptype=true;}

        String otplengthS = parser.getAttributeValue(null, "length");
        int otplength = Integer.parseInt(otplengthS);

        otpinfo = new OtpInfo(otptype,otplength);

        // A single next() must land on the end tag, so otp must have no content at all, not even
        // whitespace.
        parser.next();

        parser.require(XmlPullParser.END_TAG, ns, "otp");
    }

    private void readMessage(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "message");
        // Display is true only for the exact value "yes"; nextText requires the message to hold
        // text only, and leaves the parser on its end tag.
        m_displayMessage=new displayMessage(convert(parser.getAttributeValue(null, "display")), parser.nextText());
        parser.require(XmlPullParser.END_TAG,ns,"message");
    }

    private void readshowWindow(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "showWindow");
        // Unlike the "yes" attributes read through convert, this text uses "true" to mean true.
        m_showWindow = Boolean.parseBoolean(parser.nextText());
        parser.require(XmlPullParser.END_TAG, ns, "showWindow");
    }

    private void readlockContext(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "lockContext");
        m_lockContext = Boolean.parseBoolean(parser.nextText());
        parser.require(XmlPullParser.END_TAG, ns, "lockContext");
    }

    private void readFields(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "fields");
        // If the next tag is named fields it is the closing tag, so an empty list adds nothing.
        parser.nextTag();
        Log.i("DicFound", parser.getName());
        if(!parser.getName().equals("fields")) {
            Boolean CheckFlag = false;
            while (!CheckFlag) {
                // Each entry is read by position: the attributes come from the entry element, its
                // first child's text is the label and its second child's text is the value; child
                // names are never checked.
                Boolean Display = convert(parser.getAttributeValue(null, "display"));

                Boolean Mandatory = convert(parser.getAttributeValue(null, "mandatory"));

                Boolean readOnly = convert(parser.getAttributeValue(null, "readOnly"));

                parser.nextTag();
                String Label = parser.nextText();

                parser.nextTag();
                String Value = parser.nextText();

                Field newField = new Field(Display, Mandatory, readOnly, Label, Value);
                Fields.add(newField);

                // The first call moves to the entry's end tag, the second to the next entry's
                // start tag or the closing fields tag that ends the loop.
                parser.nextTag();
                parser.nextTag();
                if (parser.getName().equals("fields")) {
                    CheckFlag = true;
                }
            }
            parser.require(XmlPullParser.END_TAG, ns, "fields");
        }
    }

    public void readInfo(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "info");
        parser.nextTag();

        // An empty info element gives an end tag right away, so the loop is skipped.
        Boolean checkFlag = parser.getEventType() == XmlPullParser.END_TAG;
        while (!checkFlag)
        {
            // nextText leaves the parser on the child's end tag, which is why getName on the next
            // line still yields the child's name.
            String Text= parser.nextText();
            String Name = parser.getName();
            String OName= Name;
            Name = Name + "#" + 1;
            // Finds the first free suffix: the first "phone" is stored as "phone#1"; for a second,
            // i goes to 2 and "phone#2" is tried, and so on.
            for(int i = 1; Info.containsKey(Name); Name = OName + "#" + i)
            {
                ++i;
            }

            Info.put(Name, Text);
            parser.nextTag();
            if(parser.getName().equals("info")) {
                checkFlag = true;
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "info");
    }

    private void readCertificate(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "certificate");

        CDetail.put("location",parser.getAttributeValue(null,"location"));

        CDetail.put("filter", parser.getAttributeValue(null, "filter"));

        CDetail.put("storename", parser.getAttributeValue(null, "storename"));

        CDetail.put("default", parser.getAttributeValue(null, "default"));

        // As with otp, the element must be empty, since one next() has to reach the end tag.
        parser.next();

        parser.require(XmlPullParser.END_TAG, ns, "certificate");

    }

    public void readWAppearance(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "watermarkAppearance");
        // The children are read in a fixed order, colour then font then alignment, each with no
        // content beyond whitespace; two nextTag calls step from one child's start tag to the next
        // one's.
        Boolean Logo = Boolean.parseBoolean(parser.getAttributeValue(null,"logo"));
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, ns, "colour");
        // A missing or non-numeric value throws NumberFormatException, which readXMLfeed does not
        // catch.
        int Red = Integer.parseInt(parser.getAttributeValue(null,"r"));
        int Green = Integer.parseInt(parser.getAttributeValue(null,"g"));
        int Blue = Integer.parseInt(parser.getAttributeValue(null,"b"));
        parser.nextTag();

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ns, "font");
        String Font = parser.getAttributeValue(null,"name");
        int Size = Integer.parseInt(parser.getAttributeValue(null,"size"));
        parser.nextTag();
        parser.nextTag();

        parser.require(XmlPullParser.START_TAG, ns, "alignment");
        String hAlign = parser.getAttributeValue(null,"horisontal");
        String vAlign = parser.getAttributeValue(null,"vertical");
        parser.nextTag();
        parser.nextTag();

        parser.require(XmlPullParser.END_TAG, ns, "watermarkAppearance");

        // Built only after every step succeeded, so a failure leaves the earlier appearance, or
        // null, in place.
        wMAppearance= new WMAppearance(Logo,Red,Green,Blue,Font,Size,hAlign, vAlign);
    }

    private void readImages(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        parser.require(XmlPullParser.START_TAG, ns, "images");
        // Unlike readFields there is no empty-list check; the loop expects at least one entry.
        parser.nextTag();

        Boolean CheckFlag = false;
        while (!CheckFlag) {
            // The entry element carries sig_name, and its first child carries the size attribute
            // and the image text.
            String SigName = parser.getAttributeValue(null,"sig_name");

            parser.nextTag();
            int Size = Integer.parseInt(parser.getAttributeValue(null,"size"));
            String ImageData = parser.nextText();
            Logos.add(new Logo(SigName, Size,ImageData));

            parser.nextTag();
            parser.nextTag();
            if (parser.getName().equals("images")) {
                CheckFlag = true;
            }
        }
        parser.require(XmlPullParser.END_TAG, ns, "images");
    }

    /**
     * Returns null before a sign element has been read.
     */
    public Boolean UseOTP() { return m_signOptions.get("otp"); }

    public Map<String, Boolean> getSignoptions()
    {
        return m_signOptions;
    }

    public displayMessage getMessage() { return  m_displayMessage;}

    public Boolean getshowWindow() { return m_showWindow; }

    public Boolean getlockContext() { return m_lockContext; }

    /**
     * The getters return the internal collections themselves, so a caller's changes alter this
     * parser's state.
     */
    public LinkedList<Field> getFields() { return Fields; }

    public Map<String, String> getInfo() { return Info; }

    public Map<String, String> getCDetail() { return CDetail; }

    public WMAppearance getWMDetail() {return wMAppearance;}

    public ArrayList<Logo> getLogos() { return Logos;}

    public OtpInfo getOtpInfo() 
    {
        // Without an otp element a default of alphanumeric and length 6 is created once and then
        // returned on every later call.
        if (otpinfo==null)
        {
            otpinfo = new OtpInfo(true, 6);
        }
        return otpinfo;
    }

    /**
     * Maps null to false and only the exact lowercase "yes" to true.
     */
    private Boolean convert(String Token)
    {
        if (Token == null) return false;

        if (Token.equals("yes")) return true;
        else
            return false;
    }

}
