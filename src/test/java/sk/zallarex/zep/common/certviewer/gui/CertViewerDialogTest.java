/*
 * Tests that the viewer dialog shows what the readers make of a test certificate, a CRL and OCSP
 * responses. One CA key and its self-signed certificate are made once; each test builds its object
 * with BouncyCastle, signs it with that same CA signer, passes it through CertReader, CRLReader or
 * OCSPReader, and builds a CertViewerDialog over the result without showing it. The texts of every
 * tab are then collected by walking the component tree, and exact strings are looked for among
 * them. Only the issuer-statement check opens a real window, found by polling and closed on the
 * event thread.
 */
package sk.zallarex.zep.common.certviewer.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.reader.CRLReader;
import sk.zallarex.zep.common.certviewer.reader.CertReader;
import sk.zallarex.zep.common.certviewer.reader.OCSPReader;

/**
 * The viewer's tabs over what the readers make of a certificate, a CRL and an OCSP response, in
 * English and UTC. Needs a display.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CertViewerDialogTest {

	/**
	 * Passed to the readers and the dialog alike, so every expected label and value below is the
	 * English text.
	 */
	private static final Lang EN = new Lang(Locale.ENGLISH);
	private static final X500Name CA = new X500Name("CN=Test CA,O=Test Org,C=SK");

	private static KeyPair ca;
	private static X509CertificateHolder caCert;
	private static ContentSigner signer;
	private static JcaX509ExtensionUtils ext;
	private static JFrame parent;

	@BeforeAll
	static void testCa() throws Exception {
		// the viewer shows times in the default time zone
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ca = rsa();
		ext = new JcaX509ExtensionUtils();
		signer = new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate());
		// Self-signed: issuer and subject are both CA, serial 1, signed with the CA's own key. It
		// is the issuer certificate of the OCSP CertificateIDs and the source of the responder key
		// hash.
		caCert = new JcaX509v3CertificateBuilder(CA, BigInteger.ONE, at("2024-01-01T00:00:00Z"), at("2034-01-01T00:00:00Z"), CA, ca.getPublic()).build(signer);
		// Owner of every dialog; it is never made visible.
		parent = new JFrame();
	}

	@Test
	void certificateTabsShowItsFieldsAndTheIssuerStatementItsPolicies() throws Exception {
		PublicKey key = rsa().getPublic();
		PolicyInformation policy = new PolicyInformation(new ASN1ObjectIdentifier("1.3.158.1.2.3"), new DERSequence(new ASN1Encodable[] {
				new PolicyQualifierInfo("http://ca.example.sk/cps"), new PolicyQualifierInfo(PolicyQualifierId.id_qt_unotice, new UserNotice(null, "Certifikát na skúšku")) }));
		// Serial 4660 is expected back in decimal, and the two validity dates, given in UTC, come
		// back in the viewer's date format.
		X509CertificateHolder cert = new JcaX509v3CertificateBuilder(CA, BigInteger.valueOf(4660), at("2024-05-06T14:30:00Z"), at("2026-05-06T16:45:10Z"),
				new X500Name("CN=Ján Novák,O=Test Org,C=SK"), key)
				.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation))
				.addExtension(Extension.subjectKeyIdentifier, false, ext.createSubjectKeyIdentifier(key))
				.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca.getPublic()))
				.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(policy)).build(signer);
		// The subject key is a fresh pair, separate from the CA's, so the subject and authority
		// key ids below differ.
		CertViewerDialog dialog = dialog(new CertViewerDialog(parent, EN, new CertReader(EN).getCertificateInfo(new JcaX509CertificateConverter().getCertificate(cert))));

		List<String> shown = shown(dialog);
		// Key usage is expected as one comma-joined string, in the order digitalSignature then
		// nonRepudiation.
		assertShown(shown, "General", "Details", "Ján Novák", "Test CA", "CN=Ján Novák,O=Test Org,C=SK", "CN=Test CA,O=Test Org,C=SK", "4660",
				"06. 05. 2024 14:30:00 UTC", "06. 05. 2026 16:45:10 UTC", "Digital Signature, Non-Repudiation");
		// the general tab shows both key ids as hex
		assertTrue(shown.stream().anyMatch(s -> s.endsWith(hex(ext.createSubjectKeyIdentifier(key).getKeyIdentifier()))), shown::toString);
		assertTrue(shown.stream().anyMatch(s -> s.endsWith(hex(ext.createAuthorityKeyIdentifier(ca.getPublic()).getKeyIdentifier()))), shown::toString);

		// Searches the whole component tree; orElseThrow fails the test if no button has this
		// exact text.
		AbstractButton button = components(dialog).filter(c -> c instanceof AbstractButton b && "Issuer statement".equals(b.getText()))
				.map(AbstractButton.class::cast).findFirst().orElseThrow();
		// The click is only posted to the event thread, so the test thread stays free to find the
		// statement window, read it and close it.
		SwingUtilities.invokeLater(button::doClick);
		IssuerStatementDialog statement;
		// Polls every 50 ms until a showing IssuerStatementDialog exists; the class timeout stops
		// the wait if it never appears.
		while ((statement = (IssuerStatementDialog) Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof IssuerStatementDialog && w.isShowing()).findFirst().orElse(null)) == null) {
			Thread.sleep(50);
		}
		String text = String.join("\n", shown(statement));
		// Runs on the event thread and returns only after the window is closed, so no statement
		// window is left open for later tests.
		SwingUtilities.invokeAndWait(statement::closeButtonAction);
		// Each policy qualifier must appear: the CPS one with its URI and the user notice with its
		// text, diacritics kept.
		for (String part : List.of("Policy Identifier=1.3.158.1.2.3", "Policy Qualifier Id=CPS", "http://ca.example.sk/cps", "Policy Qualifier Id=User Notice",
				"Notice Text=Certifikát na skúšku")) {
			assertTrue(text.contains(part), () -> part + " not in " + text);
		}
	}

	@Test
	void crlTabsShowItsUpdatesAndBothRevokedSerials() throws Exception {
		X509v2CRLBuilder crl = new X509v2CRLBuilder(CA, at("2024-06-01T14:30:00Z"));
		crl.setNextUpdate(at("2024-06-08T13:15:00Z"));
		crl.addCRLEntry(BigInteger.valueOf(0xABCDEF), at("2024-05-20T15:05:00Z"), CRLReason.keyCompromise);
		crl.addCRLEntry(BigInteger.valueOf(0x1092), at("2024-05-21T09:00:00Z"), CRLReason.superseded);
		crl.addExtension(Extension.authorityKeyIdentifier, false, ext.createAuthorityKeyIdentifier(ca.getPublic()));
		crl.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(255)));
		// The reader takes the ASN.1 CertificateList, not a JCA X509CRL.
		CertViewerDialog dialog = dialog(new CertViewerDialog(parent, EN, new CRLReader(EN).getCertificateListInfo(crl.build(signer).toASN1Structure())));

		// The issuer is expected in reverse RDN order, as SK, Test Org, Test CA. CRL number 255
		// shows as "ff", and serials as spaced lowercase hex: 0xABCDEF gives "ab cd ef" and 0x1092
		// gives "10 92". The key id uses the same spacing, so "abcdef" becomes "ab cd ef": a space
		// goes after each byte pair except the last.
		assertShown(shown(dialog), "General", "Certificate revocation list", "SK, Test Org, Test CA", "01. 06. 2024 14:30:00 UTC", "08. 06. 2024 13:15:00 UTC",
				"Key identifier=" + Hex.toHexString(ext.createAuthorityKeyIdentifier(ca.getPublic()).getKeyIdentifier()).replaceAll("..(?!$)", "$0 "), "ff",
				"ab cd ef", "20. 05. 2024 15:05:00 UTC", "10 92", "21. 05. 2024 09:00:00 UTC");
	}

	/** A CRL may have no extensions at all (no authority key id, no CRL number). */
	@Test
	void crlWithoutExtensionsShowsItsRevokedSerial() throws Exception {
		X509v2CRLBuilder crl = new X509v2CRLBuilder(CA, at("2024-06-01T14:30:00Z"));
		crl.setNextUpdate(at("2024-06-08T13:15:00Z"));
		crl.addCRLEntry(BigInteger.valueOf(0xABCDEF), at("2024-05-20T15:05:00Z"), CRLReason.keyCompromise);
		CertViewerDialog dialog = dialog(new CertViewerDialog(parent, EN, new CRLReader(EN).getCertificateListInfo(crl.build(signer).toASN1Structure())));

		// Issuer, this-update time and the revoked serial must still appear with both extensions
		// absent.
		assertShown(shown(dialog), "SK, Test Org, Test CA", "01. 06. 2024 14:30:00 UTC", "ab cd ef");
	}

	/** A responder named by its key hash is shown by that hash. */
	@Test
	void ocspResponderByKeyHashIsShownByTheHash() throws Exception {
		// The SHA-1 calculator serves both the responder key hash and the CertificateID hashes.
		var sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
		// Names the responder by the hash of the CA's public key instead of by its name.
		RespID responder = new RespID(caCert.getSubjectPublicKeyInfo(), sha1);
		BasicOCSPRespBuilder ocsp = new BasicOCSPRespBuilder(responder);
		ocsp.addResponse(new CertificateID(sha1, caCert, BigInteger.valueOf(0x1234)), CertificateStatus.GOOD);
		// A null certificate chain leaves the response without certificates. The response is
		// encoded and re-parsed, since OCSPReader takes the ASN.1 BasicOCSPResponse.
		BasicOCSPResponse response = BasicOCSPResponse.getInstance(ocsp.build(signer, null, at("2024-06-01T14:30:00Z")).getEncoded());
		CertViewerDialog dialog = dialog(new CertViewerDialog(parent, EN, new OCSPReader(EN).getOcspInfo(response)));

		// The key hash is spaced like the CRL key id; serial 0x1234 shows as "12 34".
		assertShown(shown(dialog), Hex.toHexString(responder.toASN1Primitive().getKeyHash()).replaceAll("..(?!$)", "$0 "), "12 34", "good");
	}

	@Test
	void ocspResponseWithoutCertificatesKeepsItsResponsesTab() throws Exception {
		// This responder is named by CA, so it is expected as "CN=Test CA,O=Test Org,C=SK".
		BasicOCSPRespBuilder ocsp = new BasicOCSPRespBuilder(new RespID(CA));
		var sha1 = new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1);
		ocsp.addResponse(new CertificateID(sha1, caCert, BigInteger.valueOf(0x1234)), CertificateStatus.GOOD);
		ocsp.addResponse(new CertificateID(sha1, caCert, BigInteger.valueOf(0xABCDEF)), new RevokedStatus(at("2024-05-20T15:05:00Z"), CRLReason.keyCompromise));
		BasicOCSPResponse response = BasicOCSPResponse.getInstance(ocsp.build(signer, null, at("2024-06-01T14:30:00Z")).getEncoded());
		CertViewerDialog dialog = dialog(new CertViewerDialog(parent, EN, new OCSPReader(EN).getOcspInfo(response)));

		// Even with no certificates in the response, both the Certificates and Responses tab
		// titles must be present, along with one good and one revoked entry.
		assertShown(shown(dialog), "General", "Certificates", "Responses", "CN=Test CA,O=Test Org,C=SK", "01. 06. 2024 14:30:00 UTC", "12 34", "good",
				"ab cd ef", "revoked");
	}

	/**
	 * Builds the tabs into the content pane without making the dialog visible; the text walk below
	 * reads them anyway.
	 */
	private static CertViewerDialog dialog(CertViewerDialog dialog) {
		dialog.addComponentsToPane(dialog.getContentPane());
		return dialog;
	}

	/**
	 * Needs an exact match with one collected text. On failure the message lists everything
	 * collected.
	 */
	private static void assertShown(List<String> shown, String... texts) {
		for (String text : texts) {
			assertTrue(shown.contains(text), () -> text + " not in " + shown);
		}
	}

	/** Tab titles, labels, texts and table cells of every tab, shown or not. */
	private static List<String> shown(Container container) {
		// Hidden tabs are included, because the walk goes through the component tree rather than
		// what is painted.
		List<String> texts = new ArrayList<>();
		components(container).forEach(c -> {
			if (c instanceof JTabbedPane tabs) {
				for (int i = 0; i < tabs.getTabCount(); i++) {
					texts.add(tabs.getTitleAt(i));
				}
			} else if (c instanceof JTable table) {
				for (int row = 0; row < table.getRowCount(); row++) {
					for (int column = 0; column < table.getColumnCount(); column++) {
						// String.valueOf turns an empty cell into the text "null", so empty cells
						// are kept; only null label or text values are dropped below.
						texts.add(String.valueOf(table.getValueAt(row, column)));
					}
				}
			} else if (c instanceof JLabel label) {
				texts.add(label.getText());
			} else if (c instanceof JTextComponent text) {
				texts.add(text.getText());
			}
		});
		// A label or text component with no text returns null; dropping it keeps the texts
		// searchable.
		texts.removeIf(text -> text == null);
		return texts;
	}

	private static Stream<Component> components(Container container) {
		// Depth-first: each component comes before its descendants. Recursion stops at components
		// that are not Containers.
		return Arrays.stream(container.getComponents()).flatMap(c -> Stream.concat(Stream.of(c), c instanceof Container inner ? components(inner) : Stream.empty()));
	}

	/**
	 * Uppercase hex with no separators, matched by endsWith against the general tab's key-id
	 * values.
	 */
	private static String hex(byte[] bytes) {
		return Hex.toHexString(bytes).toUpperCase();
	}

	/**
	 * Takes an ISO-8601 instant such as 2024-05-06T14:30:00Z.
	 */
	private static Date at(String instant) {
		return Date.from(Instant.parse(instant));
	}

	/**
	 * A fresh 2048-bit RSA pair on each call.
	 */
	private static KeyPair rsa() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}
}
