package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.validator;

import java.io.ByteArrayInputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.validator.exceptions.XmlNotValidException;

/**
 * Validates one document against one XSD, both given as bytes; the schema is compiled again on
 * every call and nothing is kept between calls.
 */
public class XmlValidator {

    /**
     * Validacia XML dokumentu voci XSD scheme
     *
     * @param xml
     * @param xsd
     * @throws Exception chyba pri validacii; jej sprava sa zobrazi pouzivatelovi
     */
    public void validateXML(byte[] xml, byte[] xsd) throws Exception {
        SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        // No external DTD or schema may be loaded, neither by the XSD nor by the document.
        factory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        factory.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        Schema schema = factory.newSchema(new StreamSource(new ByteArrayInputStream(xsd)));

        Validator validator = schema.newValidator();
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        try {
            validator.validate(new StreamSource(new ByteArrayInputStream(xml)));
        } catch (SAXException e) {
            // Only SAXException, which covers schema violations and malformed XML, becomes
            // XmlNotValidException carrying its message; an IOException or any other error passes
            // through unchanged.
            throw new XmlNotValidException(e.getMessage());
        }
    }

}
