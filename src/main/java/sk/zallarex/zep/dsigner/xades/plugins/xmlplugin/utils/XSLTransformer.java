/*
 * Applies an XSL stylesheet to an XML document with the Xalan transformer factory and returns the
 * result as UTF-8 bytes. Both streams are read through SAX readers from createSource, which turns
 * off external general and parameter entities and external DTD loading, while the factory runs
 * with secure processing on. The error listener ignores warnings but rethrows errors and fatal
 * errors. A rethrown error makes transformXML throw instead of returning bytes.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XSLTransformer {

    /**
     * Transformacia XML suboru podla XSL stylu
     *
     * @param xsl
     * @param xml
     * @return transformovane data
     * @throws Exception chyba pri transformacii
     */
    public static byte[] transformXML(InputStream xml, InputStream xsl) throws Exception {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        TransformerFactory tFactory;
        tFactory = new TransformerFactoryImpl();
        tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        tFactory.setErrorListener(new ErrorListener() {

            @Override
            public void warning(javax.xml.transform.TransformerException exception) throws TransformerException {
            }

            @Override
            public void fatalError(javax.xml.transform.TransformerException exception) throws TransformerException {
                throw exception; // hodime vynimku aby transformacia skoncila
            }

            @Override
            public void error(javax.xml.transform.TransformerException exception) throws TransformerException {
                throw exception; // hodime vynimku aby transformacia skoncila
            }
        });

        // The stylesheet is compiled before the XML is read, so stylesheet errors surface here.
        Transformer transformer = tFactory.newTransformer(
                createSource(xsl));
        // These properties set the media type and the output encoding.
        transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        // Output is collected in memory, so the whole result is held at once before being
        // returned.
        transformer.transform(
                createSource(xml),
                new StreamResult(baos));

        return baos.toByteArray();
    }

    /**
     * A new parser factory and reader is built for each call, so the stylesheet and the document
     * each get their own reader with the same settings.
     */
    private static SAXSource createSource(InputStream in) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // XSLT works on namespace-qualified names, so the reader must report namespaces for
        // templates and XSL instructions to be recognized.
        spf.setNamespaceAware(true);
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader reader = spf.newSAXParser().getXMLReader();
        return new SAXSource(reader, new InputSource(in));
    }

}
