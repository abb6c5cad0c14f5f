/*
 * Builds one XML data object with XmlPlugin.createObject2 from an inline schema, form and XSLT
 * view, signs it in form version 2.0 through SigningWindowDriver.signed, and checks the output
 * with SigningWindowDriver.verified against the certificate from SigningWindowDriver.identity. The
 * stylesheet's HTML carries class, colspan and meta http-equiv attributes, so the test fails at
 * assertNotNull if createObject2 returns null for such a view.
 */
package sk.zallarex.zep.dsigner.xades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPlugin;

/**
 * Signs an XML form whose HTML view has attributes on its HTML elements, through the real window,
 * and checks the signature with Santuario. Needs a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class XmlSignatureTest {

	@TempDir
	static Path tmp;

	@Test
	void signsFormWithHtmlViewHavingAttributes() throws Exception {
		X509Certificate cert = SigningWindowDriver.identity(tmp);
		// Declares one decimal element suma in the form namespace; elementFormDefault is
		// qualified, so the form's element must be in that namespace.
		String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://example.sk/form\" elementFormDefault=\"qualified\">"
				+ "<xs:element name=\"suma\" type=\"xs:decimal\"/></xs:schema>";
		String xsl = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/>"
				+ "<xsl:template match=\"/\"><html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head><body><table>"
				+ "<tr class=\"sum\"><td colspan=\"3\"><xsl:value-of select=\".\"/></td></tr></table></body></html></xsl:template></xsl:stylesheet>";
		DataObject object = new XmlPlugin().createObject2("formular", "Formulár", "<suma xmlns=\"http://example.sk/form\">12.50</suma>", xsd,
				"http://example.sk/form", "http://example.sk/form.xsd", xsl, "http://example.sk/form.xsl", "HTML");
		assertNotNull(object);
		XadesSig signer = new XadesSig();
		assertEquals(0, signer.addObject(object));
		// signed() wraps the blocking sign20 call; 0 means success, and otherwise the signer's
		// error message is shown.
		assertEquals(0, SigningWindowDriver.signed(() -> signer.sign20("podpis1", "http://www.w3.org/2001/04/xmlenc#sha256",
				"urn:oid:2.25.76314051761606671165376955865982985629", null, null, null)), signer.getErrorMessage());
		Document doc = SigningWindowDriver.verified(signer.getSignedXmlWithEnvelope(), cert);
		// The form value 12.50 must still be present, found by namespace, in the verified
		// document.
		assertEquals("12.50", doc.getElementsByTagNameNS("http://example.sk/form", "suma").item(0).getTextContent());
	}
}
