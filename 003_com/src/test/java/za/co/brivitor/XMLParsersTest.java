/*
 * Feeds one options document to XMLDataParser and XMLimpressionParser and checks the sign options,
 * message, window and lock flags, fields and OTP settings each one reads. A third test truncates
 * the input to show that values parsed before an XML error are kept.
 */
package za.co.brivitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class XMLParsersTest {
    /**
     * Mixes "true", "TRUE", "yes" and "no", and puts an underscore in an attribute name, to test
     * how each parser reads values and keys.
     */
    private static final String OPTIONS = "<xml>"
            + "<sign tablet=\"true\" otp=\"TRUE\" cascade_auth=\"true\" ltv=\"no\"/>"
            + "<message display=\"true\" Display=\"true\">Please sign</message>"
            + "<showWindow>true</showWindow>"
            + "<lockContext>false</lockContext>"
            + "<fields><field display=\"yes\" mandatory=\"true\" readOnly=\"false\"><label>Name</label><value>Ann</value></field>"
            + "<field display=\"false\" mandatory=\"false\" readOnly=\"true\"><label>City</label><value>Cape Town</value></field></fields>"
            + "<otp type=\"numeric\" length=\"8\"/>"
            + "</xml>";

    @Test
    public void dataParserReadsSignOptionsMessageAndFlags() throws Exception {
        XMLDataParser parser = new XMLDataParser(new ByteArrayInputStream(OPTIONS.getBytes()));
        parser.parseXMLAndStoreIt();
        assertTrue(parser.getSignOption("tablet"));
        assertTrue(parser.getSignOption("otp"));
        // The cascade_auth attribute is looked up under the key "cascadeauth".
        assertTrue(parser.getSignOption("cascadeauth"));
        assertFalse(parser.getSignOption("ltv"));
        // An option absent from the document reads as false.
        assertFalse(parser.getSignOption("unknown"));
        assertEquals("Please sign", parser.getMessage());
        assertTrue(parser.displayMessage());
        assertTrue(parser.showWindow());
        assertFalse(parser.lockContext());
    }

    @Test
    public void impressionParserReadsFieldsAndOtp() throws Exception {
        XMLimpressionParser parser = new XMLimpressionParser(OPTIONS);
        parser.parse();
        assertTrue(parser.getSignoptions().get("tablet"));
        // True here, with the sign element's otp given in upper case as "TRUE".
        assertTrue(parser.UseOTP());
        assertEquals(Boolean.TRUE, parser.m_showWindow);
        assertEquals(Boolean.FALSE, parser.m_lockContext);
        assertEquals(2, parser.getFields().size());
        assertEquals("City", parser.getFields().get(1).Label);
        assertEquals("Cape Town", parser.getFields().get(1).Value);
        // Only "yes" reads as true in field attributes.
        assertTrue(parser.getFields().get(0).Display);
        // The mandatory attribute is "true", and field attributes treat that as false.
        assertFalse(parser.getFields().get(0).Mandatory);
        // A type of "numeric" means not alphanumeric, and the length attribute is read as the
        // integer 8.
        assertFalse(parser.getOtpInfo().isAlphanumeric);
        assertEquals(8, parser.getOtpInfo().length);
    }

    @Test
    public void malformedDocumentsKeepWhatWasReadBeforeTheError() throws Exception {
        XMLimpressionParser parser = new XMLimpressionParser("<xml><showWindow>true</showWindow><lockContext>");
        parser.parse();
        assertEquals(Boolean.TRUE, parser.m_showWindow);
        // The document ends inside lockContext, so that value is never set and stays null.
        assertNull(parser.m_lockContext);

        XMLDataParser data = new XMLDataParser(new ByteArrayInputStream("<sign tablet=\"true\"><oops".getBytes()));
        data.parseXMLAndStoreIt();
        assertTrue(data.getSignOption("tablet"));
        // No lockContext element was read, and the data parser still reports true.
        assertTrue(data.lockContext());
    }
}
