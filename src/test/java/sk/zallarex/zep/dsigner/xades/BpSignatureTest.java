/*
 * Signs a text object and an XML data container with XadesBpSig, while a helper thread drives the
 * real signing window, then unpacks the resulting ASiC-E zip. signAndVerify is shared by both
 * tests. It checks the container's first entry, its mimetype value and its manifest. It then
 * parses signatures.xml, registers every Id attribute, and verifies the signature with Santuario
 * against the certificate from the test identity, resolving the detached file reference to the zip
 * entry's bytes. Each test then inspects the returned entries for its own format.
 */
package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverContext;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sk.zallarex.zep.dsigner.xades.bp.XadesBpSig;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin.TxtBpPlugin;
import sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.XMLDataContainer;
import sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.XmlBpPlugin;
import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 * Signs with XadesBpSig through the real window and checks the ASiC-E container: its entries, and
 * signatures.xml with Santuario, the file reference resolved against the zip entry. Needs a
 * display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class BpSignatureTest {

	/**
	 * Diacritics, XML-special characters, CRLF, a tab and LF, so that storing the file unchanged
	 * in UTF-8 is actually tested.
	 */
	private static final String TEXT = "Príliš žltý kôň <úpel> & \"ódy\"\r\nriadok\tdva\n";

	@TempDir
	static Path tmp;

	private static X509Certificate cert;

	@BeforeAll
	static void identity() throws Exception {
		// The certificate whose public key must verify every signature below.
		cert = SigningWindowDriver.identity(tmp);
	}

	@Test
	void signsTextInASiCE() throws Exception {
		Map<String, byte[]> entries = signAndVerify(new TxtBpPlugin().createObject("dokument.txt", "Text na podpis", TEXT, "http://example.sk/format/txt"),
				"dokument.txt");
		// Entries must come in this exact order, with the signed file last.
		assertEquals(List.of("mimetype", "META-INF/signatures.xml", "META-INF/manifest.xml", "dokument.txt"), new ArrayList<String>(entries.keySet()));
		// The file entry must hold the text byte for byte, line endings included.
		assertEquals(TEXT, new String(entries.get("dokument.txt"), UTF_8));
		assertTrue(new String(entries.get("META-INF/manifest.xml"), UTF_8).contains("manifest:full-path=\"dokument.txt\" manifest:media-type=\"text/plain; charset=UTF-8\""));
	}

	/** The XML is signed as an XML data container, C14N-transformed; the plugin reads the container back. */
	@Test
	void signsXmlDataContainer() throws Exception {
		String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"http://example.sk/form\" elementFormDefault=\"qualified\">"
				+ "<xs:element name=\"meno\" type=\"xs:string\"/></xs:schema>";
		String xslt = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/>"
				+ "<xsl:template match=\"/\">Meno: <xsl:value-of select=\".\"/></xsl:template></xsl:stylesheet>";
		String xdcNs = "http://data.gov.sk/def/container/xmldatacontainer+xml/1.1";
		Map<String, byte[]> entries = signAndVerify(new XmlBpPlugin().createObject("formular.xml", null, null, "<meno xmlns=\"http://example.sk/form\">Ján</meno>",
				"http://example.sk/form", "1.0", xsd, "http://example.sk/form.xsd", xslt, "http://example.sk/form.xslt", "TXT", "sk", "", true, xdcNs), "formular.xml");
		XMLDataContainer xdc = new XMLDataContainer();
		// initialize returns 0 on success; the error message becomes the assertion message.
		assertEquals(0, xdc.initialize(new String(entries.get("formular.xml"), UTF_8)), xdc.getErrorMessage());
		assertEquals(xdcNs, xdc.getXdcNamespaceURI());
		assertEquals("http://example.sk/form.xsd", xdc.getXsdReferenceURI());
		assertEquals("TXT", xdc.getXslMediaDestinationTypeDescription());
		// a container without XMLData is refused as invalid
		XMLDataContainer empty = new XMLDataContainer();
		// -1 together with the invalid-container message is the refusal for a container without
		// XMLData.
		assertEquals(-1, empty.initialize("<XMLDataContainer xmlns=\"" + xdcNs + "\"/>"));
		assertEquals(Lang.getText("xml.chybaNevalidnyXDC"), empty.getErrorMessage());
	}

	/**
	 * Signs the object through the window and checks the container: "mimetype" first, the file
	 * listed, and every reference of signatures.xml valid, the detached one against the file.
	 */
	private static Map<String, byte[]> signAndVerify(DataBpObject object, String file) throws Exception {
		assertNotNull(object);
		XadesBpSig signer = new XadesBpSig();
		// addObject returns 0 when the object is accepted.
		assertEquals(0, signer.addObject(object));
		SigningWindowDriver.User user = new SigningWindowDriver.User();
		try {
			// no policy: the default configuration leaves it out of ASiC
			assertEquals(0, signer.sign("podpis1", "http://www.w3.org/2001/04/xmlenc#sha256", null), signer.getErrorMessage());
		} finally {
			// In finally, so the window driver is stopped even when sign fails or throws. The join
			// ensures its error list is complete before it is checked.
			user.interrupt();
			user.join();
		}
		assertEquals(Collections.emptyList(), user.errors);
		assertEquals(0, signer.getReturnCode());

		byte[] asic = signer.getSignatureWithASiCEnvelope();
		// The MIME decoder accepts line breaks in the Base64 form, which must decode to exactly
		// the raw container.
		assertArrayEquals(asic, Base64.getMimeDecoder().decode(signer.getSignatureWithASiCEnvelopeBase64()));
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// Entries are read in stored order into a LinkedHashMap, which keeps that order for the
		// first-entry check and the callers' order checks.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(asic))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				entries.put(e.getName(), zip.readAllBytes());
			}
		}
		// mimetype must be the first entry of the container.
		assertEquals("mimetype", entries.keySet().iterator().next());
		assertEquals("application/vnd.etsi.asic-e+zip", new String(entries.get("mimetype"), UTF_8));
		assertTrue(new String(entries.get("META-INF/manifest.xml"), UTF_8).contains("manifest:full-path=\"" + file + "\""));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(entries.get("META-INF/signatures.xml")));
		assertEquals("http://uri.etsi.org/02918/v1.2.1#", doc.getDocumentElement().getNamespaceURI());
		assertEquals("XAdESSignatures", doc.getDocumentElement().getLocalName());
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			// A parser with no schema does not treat Id as an ID. Without this, Santuario could
			// not resolve same-document references such as "#podpis1SignedProperties".
			if (((Element) all.item(i)).hasAttribute("Id")) {
				((Element) all.item(i)).setIdAttribute("Id", true);
			}
		}
		// The first ds:Signature in the document, with an empty base URI.
		XMLSignature signature = new XMLSignature((Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0), "");
		// detached references name the files of the container
		signature.addResourceResolver(new ResourceResolverSpi() {
			@Override
			public boolean engineCanResolveURI(ResourceResolverContext context) {
				// Claims only URIs that are entry names, such as "dokument.txt", so "#..."
				// references go to Santuario's own resolvers.
				return entries.containsKey(context.uriToResolve);
			}

			@Override
			public XMLSignatureInput engineResolveURI(ResourceResolverContext context) {
				return new XMLSignatureInput(entries.get(context.uriToResolve));
			}
		});
		// Checks the reference digests as well as the signature value; the per-reference results
		// read below come from this check.
		assertTrue(signature.checkSignatureValue(cert.getPublicKey()));
		SignedInfo signedInfo = signature.getSignedInfo();
		List<String> uris = new ArrayList<String>();
		for (int i = 0; i < signedInfo.getLength(); i++) {
			assertTrue(signedInfo.getVerificationResult(i), signedInfo.item(i).getURI());
			uris.add(signedInfo.item(i).getURI());
		}
		// Four references in this order, each id prefixed with the signature id "podpis1" passed
		// to sign. The second is the detached file, named as its zip entry.
		assertEquals(List.of("#podpis1SignedProperties", file, "#podpis1SignatureProperties", "#podpis1KeyInfo"), uris);
		return entries;
	}
}
