/*
 * Signs one text data object with XadesSig in three ZEP form versions and checks the output
 * independently of the signer. Each test goes through sign(), which adds the object, runs the
 * signing call while a SigningWindowDriver.User is alive, and then requires no user errors and
 * return code 0. verify() then parses the enveloped XML and checks the signature value, each
 * reference, the count of references inside manifests, the DataObjectFormat targets, the embedded
 * text and the certificate. The certificate comes from SigningWindowDriver.identity once per class
 * and is shared by all tests through the static field cert.
 */
package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.function.ToIntFunction;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.Manifest;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.TxtPlugin;

/**
 * Signs a text in each ZEP form through the real window, as a user would: accepts the licence,
 * presses "Podpísať", "dalej", types the password, picks the certificate with Enter and presses
 * OK. The output is checked with Santuario. Needs a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TxtSignatureTest {

	/**
	 * Namespace URIs for getElementsByTagNameNS lookups: DS is the XML Signature namespace and
	 * XADES the XAdES 1.3.2 namespace.
	 */
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String POLICY = "urn:oid:2.25.76314051761606671165376955865982985629";
	/**
	 * The XML Encryption URI for SHA-256, passed as the digest algorithm to every signing call
	 * here.
	 */
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
	/**
	 * Mixes non-ASCII letters, the XML markup characters <, >, & and a double quote, and CR LF,
	 * tab and LF, so the base64 comparison in verify() proves the text comes back byte for byte.
	 */
	private static final String TEXT = "Príliš žltý kôň <úpel> & \"ódy\"\r\nriadok\tdva\n";

	@TempDir
	static Path tmp;

	/**
	 * Set once in identity(); verify() checks the signature value, the CertDigest and the reported
	 * signing certificate against it.
	 */
	private static X509Certificate cert;

	/**
	 * Runs once before any test, so every signing in the class uses the same identity.
	 */
	@BeforeAll
	static void identity() throws Exception {
		cert = SigningWindowDriver.identity(tmp);
	}

	@Test
	void signsV10() throws Exception {
		// Signing time processing is left untouched here, so the signer must report a signing time
		// and write exactly one SigningTime element.
		XadesSig signer = sign(x -> x.sign("podpis1", SHA256, POLICY));
		// Version 1.0 output must hold two references across its manifests.
		Document doc = verify(signer, "v1.0", 2);
		assertNotNull(signer.getSigningTime());
		assertEquals(1, doc.getElementsByTagNameNS(XADES, "SigningTime").getLength());
	}

	@Test
	void signsV11WithoutSigningTime() throws Exception {
		XadesSig signer = sign(x -> {
			// Turning signing time processing off before sign11 makes getSigningTime null and
			// leaves no SigningTime element in the output.
			x.setSigningTimeProcessing(false, false);
			// The envelope id "obalka" passed here is checked below as the Id attribute of the
			// root element.
			return x.sign11("podpis1", SHA256, POLICY, "obalka", "http://example.sk/obalka", "Obálka");
		});
		Document doc = verify(signer, "v1.1", 2);
		assertNull(signer.getSigningTime());
		assertEquals(0, doc.getElementsByTagNameNS(XADES, "SigningTime").getLength());
		assertEquals("obalka", doc.getDocumentElement().getAttribute("Id"));
	}

	@Test
	void signsV20() throws Exception {
		// The three trailing arguments are null, and verify() expects no references inside
		// manifests for version 2.0.
		XadesSig signer = sign(x -> x.sign20("podpis1", SHA256, POLICY, null, null, null));
		verify(signer, "v2.0", 0);
		assertNotNull(signer.getSigningTime());
	}

	@Test
	void refusesWithoutObjectsWithABadIdAndWithoutReset() throws Exception {
		XadesSig signer = new XadesSig();
		// Signing before any data object has been added is refused with -2.
		assertEquals(-2, signer.sign("podpis1", SHA256, POLICY));
		// reset() is called before the signer is reused after each refusal.
		signer.reset();
		assertEquals(0, signer.addObject(text()));
		// An id that starts with a digit is not a valid XML ID, and sign20 refuses "1podpis" with
		// -4.
		assertEquals(-4, signer.sign20("1podpis", SHA256, POLICY, null, null, null));
		signer.reset();
		// The reset signer gets its object again inside sign() and signs successfully.
		sign(signer, x -> x.sign("podpis1", SHA256, POLICY));
		// A second signing on the same signer without reset() is refused with -13, and
		// getReturnCode reports the same code.
		assertEquals(-13, signer.sign("podpis2", SHA256, POLICY));
		assertEquals(-13, signer.getReturnCode());
	}

	/**
	 * The id "dokument" given here is the one verify() looks up to read the embedded text;
	 * assertNotNull fails the test at once instead of handing null to addObject.
	 */
	private static DataObject text() {
		DataObject object = new TxtPlugin().createObject("dokument", "Text na podpis", TEXT, "http://example.sk/format/txt");
		assertNotNull(object);
		return object;
	}

	/**
	 * Uses a fresh signer, so no earlier state affects the call.
	 */
	private static XadesSig sign(ToIntFunction<XadesSig> call) throws Exception {
		return sign(new XadesSig(), call);
	}

	/**
	 * Adds the text object, then runs the call while the user is alive; interrupt and join sit in
	 * finally so the user thread ends even when the call throws or its assertion fails.
	 */
	private static XadesSig sign(XadesSig signer, ToIntFunction<XadesSig> call) throws Exception {
		assertEquals(0, signer.addObject(text()));
		SigningWindowDriver.User user = new SigningWindowDriver.User();
		try {
			// The signer's own error message becomes the assertion message when the call does not
			// return 0.
			assertEquals(0, call.applyAsInt(signer), signer.getErrorMessage());
		} finally {
			user.interrupt();
			user.join();
		}
		// The user's errors must be empty, and the signer's stored return code must also be 0.
		assertEquals(Collections.emptyList(), user.errors);
		assertEquals(0, signer.getReturnCode());
		return signer;
	}

	/** Checks the signature, every reference (with those in manifests), the text and the certificate. */
	private static Document verify(XadesSig signer, String version, int manifestReferences) throws Exception {
		// The plain, base64 and gzip-plus-base64 outputs must all decode to the same XML; the MIME
		// decoder accepts line breaks inside the base64.
		String xml = signer.getSignedXmlWithEnvelope();
		assertEquals(xml, new String(Base64.getMimeDecoder().decode(signer.getSignedXmlWithEnvelopeBase64()), UTF_8));
		assertEquals(xml, new String(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(signer.getSignedXmlWithEnvelopeGZipBase64())))
				.readAllBytes(), UTF_8));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required, since every lookup below goes by namespace URI.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		// The root namespace ends with the version, e.g. .../xades_zep/v1.1 for sign11.
		assertEquals("http://www.zallarex.sk/ep/signature_formats/xades_zep/" + version, doc.getDocumentElement().getNamespaceURI());
		// A parser without a schema does not know which attributes are IDs, so every Id attribute
		// is declared one; without this getElementById returns null and same-document URIs such as
		// #dokument cannot be resolved.
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).hasAttribute("Id")) {
				((Element) all.item(i)).setIdAttribute("Id", true);
			}
		}

		// The first ds:Signature in document order is the one checked.
		XMLSignature signature = new XMLSignature((Element) doc.getElementsByTagNameNS(DS, "Signature").item(0), "");
		assertTrue(signature.checkSignatureValue(cert.getPublicKey()));
		SignedInfo signedInfo = signature.getSignedInfo();
		int inManifests = 0;
		// Each top-level reference must verify; a reference typed as a manifest is then opened and
		// its own references are verified and counted, e.g. version 1.0 must add up to 2.
		for (int i = 0; i < signedInfo.getLength(); i++) {
			Reference reference = signedInfo.item(i);
			assertTrue(signedInfo.getVerificationResult(i), reference.getURI());
			if (reference.typeIsReferenceToManifest()) {
				// The reference's content before transforms is the referenced ds:Manifest element.
				Manifest manifest = new Manifest((Element) reference.getContentsBeforeTransformation().getSubNode(), "");
				// false keeps verification from following manifests nested inside this one.
				assertTrue(manifest.verifyReferences(false), reference.getURI());
				inManifests += manifest.getLength();
			}
		}
		assertEquals(manifestReferences, inManifests);

		// Exactly two DataObjectFormat elements are expected; each ObjectReference is "#" plus an
		// Id, hence substring(1), and must name a Reference that is a direct child of SignedInfo.
		NodeList formats = doc.getElementsByTagNameNS(XADES, "DataObjectFormat");
		assertEquals(2, formats.getLength());
		for (int i = 0; i < formats.getLength(); i++) {
			String target = ((Element) formats.item(i)).getAttribute("ObjectReference").substring(1);
			assertTrue(signedInfo.getElement() == doc.getElementById(target).getParentNode(), target);
		}

		// The object content is the base64 of TEXT in UTF-8.
		Element object = doc.getElementById("dokument");
		assertEquals(TEXT, new String(Base64.getMimeDecoder().decode(object.getTextContent()), UTF_8));

		// The first CertDigest's DigestValue must be SHA-256 over the DER encoding of the
		// certificate.
		Element certDigest = (Element) doc.getElementsByTagNameNS(XADES, "CertDigest").item(0);
		Node digestValue = certDigest.getElementsByTagNameNS(DS, "DigestValue").item(0);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()), Base64.getMimeDecoder().decode(digestValue.getTextContent()));
		// getSigningCertificate returns the DER certificate in base64, and getSignerIdentification
		// the subject in the form X500Principal.getName() gives (RFC 2253).
		assertArrayEquals(cert.getEncoded(), Base64.getMimeDecoder().decode(signer.getSigningCertificate()));
		assertEquals(cert.getSubjectX500Principal().getName(), signer.getSignerIdentification());
		return doc;
	}
}
