/*
 * Checks how the PDF plugin treats header versions and PDF/A levels, using small two-page PDFs
 * built with PDFBox. The first test signs one PDF in v2.0 through the window while a
 * SigningWindowDriver.User answers the dialogs. It then checks the signature and every reference
 * with Santuario, and checks that the embedded copy decodes to the same bytes. The second test
 * calls PdfPluginInternal.setData directly for each header version and conformance level. Both
 * tests rely on the @BeforeAll step, which points user.home into tmp and saves the identity whose
 * certificate is used to verify.
 */
package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.PdfDataObject;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.PdfPlugin;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.PdfPluginInternal;

/**
 * Signs a PDF made here in ZEP v2.0 through the real window, and checks what the PDF plugin demands
 * at signing time: header 1.3/1.4 without PDF/A, PDF/A-1b (converted on request) for level B. Needs
 * a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PdfSignatureTest {

	/**
	 * Namespace used to find the Signature element in the parsed output.
	 */
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String POLICY = "urn:oid:2.25.76314051761606671165376955865982985629";
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
	/**
	 * Format namespace handed to setData, so the direct checks follow the v2.0 rules that sign20
	 * uses.
	 */
	private static final String V20 = "http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0";

	@TempDir
	static Path tmp;

	/**
	 * The certificate of the PKCS#12 key that sign20 picks from the saved settings, so its public
	 * key must verify the signature.
	 */
	private static X509Certificate cert;

	@BeforeAll
	static void identity() throws Exception {
		cert = SigningWindowDriver.identity(tmp);
	}

	@Test
	void signsAPdfInV20() throws Exception {
		// Header 1.4 with no PDF/A level is a case the second test shows setData accepts.
		byte[] pdf = pdf(1.4f);
		XadesSig signer = new XadesSig();
		assertEquals(0, signer.addObject(object(pdf, PdfPlugin.CONFORMANCE_LEVEL_NONE, false)));
		// The constructor starts the thread, so it is already polling when sign20 opens the modal
		// window on this thread.
		SigningWindowDriver.User user = new SigningWindowDriver.User();
		try {
			// Blocks until the window closes, which the User thread does by pressing Podpísať and
			// then OK.
			assertEquals(0, signer.sign20("podpis1", SHA256, POLICY, null, null, null), signer.getErrorMessage());
		} finally {
			// Done in finally so the polling thread stops even if sign20 fails; join makes the
			// errors list complete before it is read.
			user.interrupt();
			user.join();
		}
		assertEquals(Collections.emptyList(), user.errors);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(signer.getSignedXmlWithEnvelope().getBytes(UTF_8)));
		NodeList all = doc.getElementsByTagName("*");
		// A parser without a schema does not know Id is an ID, so each one is marked to let
		// getElementById and the "#..." reference URIs resolve.
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).hasAttribute("Id")) {
				((Element) all.item(i)).setIdAttribute("Id", true);
			}
		}
		XMLSignature signature = new XMLSignature((Element) doc.getElementsByTagNameNS(DS, "Signature").item(0), "");
		assertTrue(signature.checkSignatureValue(cert.getPublicKey()));
		SignedInfo signedInfo = signature.getSignedInfo();
		// Each reference result is read after the check above, with its URI as the failure
		// message.
		for (int i = 0; i < signedInfo.getLength(); i++) {
			assertTrue(signedInfo.getVerificationResult(i), signedInfo.item(i).getURI());
		}
		// The MIME decoder accepts the line breaks that base64 text in XML may carry.
		assertArrayEquals(pdf, Base64.getMimeDecoder().decode(doc.getElementById("dokument").getTextContent()));
		// With level NONE the verification object records no PDF/A-1 conformance.
		assertEquals("No_PDF/A-1_Conformance", doc.getElementById("dokumentVerificationObject").getTextContent());
	}

	@Test
	void signingTimeChecksFollowTheLevel() throws Exception {
		// DS object 1 is the verification object, whose text records the level that was checked.
		assertTrue(setData(object(pdf(1.4f), PdfPlugin.CONFORMANCE_LEVEL_NONE, false)).getDSObjects().get(1).contains("No_PDF/A-1_Conformance"));
		PdfPluginInternal plugin = new PdfPluginInternal();
		// The same header with 1.5 is refused at level NONE, and the message ends with the header
		// as written in the file.
		assertFalse(plugin.setData(object(pdf(1.5f), PdfPlugin.CONFORMANCE_LEVEL_NONE, false), SHA256, V20));
		assertTrue(plugin.getErrorMessage().endsWith(" - %PDF-1.5"), plugin.getErrorMessage());

		// no metadata and no output intent: not PDF/A-1b until converted
		assertFalse(plugin.setData(object(pdf(1.4f), PdfPlugin.CONFORMANCE_LEVEL_1B, false), SHA256, V20));
		// One plugin instance is reused, so this message comes from the last setData call only.
		assertTrue(plugin.getErrorMessage().contains("e_PDFA"), plugin.getErrorMessage());
		// The header is 1.5, which level NONE refuses, yet with conversion at level 1B it passes,
		// so the converted bytes are what get checked.
		PdfDataObject converted = object(pdf(1.5f), PdfPlugin.CONFORMANCE_LEVEL_1B, true);
		assertTrue(setData(converted).getDSObjects().get(1).contains("PDF/A-1_LevelBConformance"));
		// The bytes the object holds also pass the plugin's own compliance check, which returns 0.
		assertEquals(0, new PdfPlugin().checkPDFACompliance(Base64.getEncoder().encodeToString(converted.getPdf()), "", PdfPlugin.CONFORMANCE_LEVEL_1B));
		// level A needs checks that are not available: never passed
		assertFalse(plugin.setData(object(pdf(1.4f), PdfPlugin.CONFORMANCE_LEVEL_1A, true), SHA256, V20));
	}

	/**
	 * Uses a fresh plugin each time, so a failure message belongs to this call.
	 */
	private static PdfPluginInternal setData(PdfDataObject object) throws Exception {
		PdfPluginInternal plugin = new PdfPluginInternal();
		assertTrue(plugin.setData(object, SHA256, V20), plugin.getErrorMessage());
		return plugin;
	}

	/**
	 * The base64 text goes in as the plugin's input; the result must not be null for the tests to
	 * go on.
	 */
	private static PdfDataObject object(byte[] pdf, int level, boolean convert) {
		PdfDataObject object = (PdfDataObject) new PdfPlugin().createObject("dokument", "PDF na podpis", Base64.getEncoder().encodeToString(pdf), "",
				"http://example.sk/format/pdf", level, convert);
		assertNotNull(object);
		return object;
	}

	/** Two pages of text in an embedded font, written with the given header version. */
	private static byte[] pdf(float headerVersion) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			// An embedded Type0 font is needed for letters such as ž and ô, which the standard
			// fonts' simple encodings cannot show.
			PDType0Font font = PDType0Font.load(doc, PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"));
			for (int p = 1; p <= 2; p++) {
				PDPage page = new PDPage();
				doc.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
					text.beginText();
					text.setFont(font, 24);
					// In points from the lower left corner: one inch in from the left edge, near
					// the top of the default page.
					text.newLineAtOffset(72, 700);
					text.showText("Zmluva, strana " + p + ": žltý kôň");
					text.endText();
				}
			}
			// Sets the number written in the "%PDF-x.y" header, for example 1.5 gives "%PDF-1.5",
			// as the second test expects.
			doc.getDocument().setVersion(headerVersion);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Without compression no object streams are written; object streams need PDF 1.5, so
			// they would not match a 1.4 header.
			doc.save(out, CompressParameters.NO_COMPRESSION);
			return out.toByteArray();
		}
	}
}
