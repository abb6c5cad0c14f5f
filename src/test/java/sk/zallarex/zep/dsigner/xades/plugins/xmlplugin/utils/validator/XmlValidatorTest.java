/*
 * Validates two one-element documents against an inline schema declaring element a of type int in
 * namespace urn:t: integer content passes without an exception, while non-integer content makes
 * validateXML throw XmlNotValidException with a message.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.validator;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.validator.exceptions.XmlNotValidException;

class XmlValidatorTest {

    @Test
    void validatesAgainstSchema() throws Exception {
        byte[] xsd = ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t' xmlns='urn:t' elementFormDefault='qualified'>"
                + "<xs:element name='a' type='xs:int'/></xs:schema>").getBytes(UTF_8);
        XmlValidator validator = new XmlValidator();
        validator.validateXML("<a xmlns='urn:t'>1</a>".getBytes(UTF_8), xsd);
        // The same validator instance is reused for the failing document.
        XmlNotValidException e = assertThrows(XmlNotValidException.class,
                () -> validator.validateXML("<a xmlns='urn:t'>x</a>".getBytes(UTF_8), xsd));
        assertNotNull(e.getMessage());
    }
}
