package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.Manifest;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sk.zallarex.zep.dsigner.xades.config.ConfigReader;
import sk.zallarex.zep.dsigner.xades.config.config.Config;
import sk.zallarex.zep.dsigner.xades.config.providers.FileType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderPkcsType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp.LicenseDialog;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.TxtPlugin;
import sk.zallarex.zep.dsigner.xades.sic.DSignerDialog;
import sk.zallarex.zep.dsigner.xades.sic.ErrorDialog;
import sk.zallarex.zep.dsigner.xades.sic.KeyStoreDialog;
import sk.zallarex.zep.dsigner.xades.sic.SignatureDialog;
import sk.zallarex.zep.dsigner.xades.sic.component.CertJTable;

/**
 * Signs a text in each ZEP form through the real window, as a user would: accepts the licence,
 * presses "Podpísať", "dalej", types the password, picks the certificate with Enter and presses
 * OK. The output is checked with Santuario. Needs a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TxtSignatureTest {

	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
	private static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String POLICY = "urn:oid:2.25.76314051761606671165376955865982985629";
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
	private static final String TEXT = "Príliš žltý kôň <úpel> & \"ódy\"\r\nriadok\tdva\n";

	@TempDir
	static Path tmp;

	private static X509Certificate cert;

	@BeforeAll
	static void identity() throws Exception {
		System.setProperty("user.home", tmp.resolve("home").toString());
		// another test of the same run may have set it first
		assertTrue(Path.of(DSignerConstants.USER_DIR).startsWith(System.getProperty("java.io.tmpdir")), "the settings would go to the real home");

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair kp = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Ján Podpisovateľ,O=Test & Co,C=SK");
		cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4242), new Date(),
				new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null);
		ks.setKeyEntry("podpis", kp.getPrivate(), "heslo".toCharArray(), new Certificate[] { cert });
		Path p12 = tmp.resolve("podpis.p12");
		try (FileOutputStream out = new FileOutputStream(p12.toFile())) {
			ks.store(out, "heslo".toCharArray());
		}

		// the user's store choice, saved as the settings dialog saves it
		ProviderType provider = new ProviderType();
		provider.setId("test");
		provider.setType(ProviderPkcsType.PKCS_12);
		FileType file = new FileType();
		file.setValue(p12.toString());
		provider.getFile().add(file);
		ConfigReader reader = new XadesSig().dsigner.getConfigReader();
		reader.saveUserProviders(new ArrayList<ProviderType>(Collections.singletonList(provider)));
		Config config = reader.loadConfig();
		config.setProviderType(sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS);
		config.getPkcsProviders().getEnabledProviders().getProvider().add("test");
		config.getPkcsProviders().setDefaultProvider("test");
		reader.saveConfig(config);
	}

	@Test
	void signsV10() throws Exception {
		XadesSig signer = sign(x -> x.sign("podpis1", SHA256, POLICY));
		Document doc = verify(signer, "v1.0", 2);
		assertNotNull(signer.getSigningTime());
		assertEquals(1, doc.getElementsByTagNameNS(XADES, "SigningTime").getLength());
	}

	@Test
	void signsV11WithoutSigningTime() throws Exception {
		XadesSig signer = sign(x -> {
			x.setSigningTimeProcessing(false, false);
			return x.sign11("podpis1", SHA256, POLICY, "obalka", "http://example.sk/obalka", "Obálka");
		});
		Document doc = verify(signer, "v1.1", 2);
		assertNull(signer.getSigningTime());
		assertEquals(0, doc.getElementsByTagNameNS(XADES, "SigningTime").getLength());
		assertEquals("obalka", doc.getDocumentElement().getAttribute("Id"));
	}

	@Test
	void signsV20() throws Exception {
		XadesSig signer = sign(x -> x.sign20("podpis1", SHA256, POLICY, null, null, null));
		verify(signer, "v2.0", 0);
		assertNotNull(signer.getSigningTime());
	}

	@Test
	void refusesWithoutObjectsWithABadIdAndWithoutReset() throws Exception {
		XadesSig signer = new XadesSig();
		assertEquals(-2, signer.sign("podpis1", SHA256, POLICY));
		signer.reset();
		assertEquals(0, signer.addObject(text()));
		assertEquals(-4, signer.sign20("1podpis", SHA256, POLICY, null, null, null));
		signer.reset();
		sign(signer, x -> x.sign("podpis1", SHA256, POLICY));
		assertEquals(-13, signer.sign("podpis2", SHA256, POLICY));
		assertEquals(-13, signer.getReturnCode());
	}

	private static DataObject text() {
		DataObject object = new TxtPlugin().createObject("dokument", "Text na podpis", TEXT, "http://example.sk/format/txt");
		assertNotNull(object);
		return object;
	}

	private static XadesSig sign(ToIntFunction<XadesSig> call) throws Exception {
		return sign(new XadesSig(), call);
	}

	private static XadesSig sign(XadesSig signer, ToIntFunction<XadesSig> call) throws Exception {
		assertEquals(0, signer.addObject(text()));
		User user = new User();
		try {
			assertEquals(0, call.applyAsInt(signer), signer.getErrorMessage());
		} finally {
			user.interrupt();
			user.join();
		}
		assertEquals(Collections.emptyList(), user.errors);
		assertEquals(0, signer.getReturnCode());
		return signer;
	}

	/** Checks the signature, every reference (with those in manifests), the text and the certificate. */
	private static Document verify(XadesSig signer, String version, int manifestReferences) throws Exception {
		String xml = signer.getSignedXmlWithEnvelope();
		assertEquals(xml, new String(Base64.getMimeDecoder().decode(signer.getSignedXmlWithEnvelopeBase64()), UTF_8));
		assertEquals(xml, new String(new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(signer.getSignedXmlWithEnvelopeGZipBase64())))
				.readAllBytes(), UTF_8));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		assertEquals("http://www.zallarex.sk/ep/signature_formats/xades_zep/" + version, doc.getDocumentElement().getNamespaceURI());
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).hasAttribute("Id")) {
				((Element) all.item(i)).setIdAttribute("Id", true);
			}
		}

		XMLSignature signature = new XMLSignature((Element) doc.getElementsByTagNameNS(DS, "Signature").item(0), "");
		assertTrue(signature.checkSignatureValue(cert.getPublicKey()));
		SignedInfo signedInfo = signature.getSignedInfo();
		int inManifests = 0;
		for (int i = 0; i < signedInfo.getLength(); i++) {
			Reference reference = signedInfo.item(i);
			assertTrue(signedInfo.getVerificationResult(i), reference.getURI());
			if (reference.typeIsReferenceToManifest()) {
				Manifest manifest = new Manifest((Element) reference.getContentsBeforeTransformation().getSubNode(), "");
				assertTrue(manifest.verifyReferences(false), reference.getURI());
				inManifests += manifest.getLength();
			}
		}
		assertEquals(manifestReferences, inManifests);

		NodeList formats = doc.getElementsByTagNameNS(XADES, "DataObjectFormat");
		assertEquals(2, formats.getLength());
		for (int i = 0; i < formats.getLength(); i++) {
			String target = ((Element) formats.item(i)).getAttribute("ObjectReference").substring(1);
			assertTrue(signedInfo.getElement() == doc.getElementById(target).getParentNode(), target);
		}

		Element object = doc.getElementById("dokument");
		assertEquals(TEXT, new String(Base64.getMimeDecoder().decode(object.getTextContent()), UTF_8));

		Element certDigest = (Element) doc.getElementsByTagNameNS(XADES, "CertDigest").item(0);
		Node digestValue = certDigest.getElementsByTagNameNS(DS, "DigestValue").item(0);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()), Base64.getMimeDecoder().decode(digestValue.getTextContent()));
		assertArrayEquals(cert.getEncoded(), Base64.getMimeDecoder().decode(signer.getSigningCertificate()));
		assertEquals(cert.getSubjectX500Principal().getName(), signer.getSignerIdentification());
		return doc;
	}

	/** Presses through the dialogs that are showing, every 200 ms, until interrupted. */
	private static class User extends Thread {
		final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
		private final Set<Object> done = ConcurrentHashMap.newKeySet();

		User() {
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					SwingUtilities.invokeAndWait(this::look);
					Thread.sleep(200);
				}
			} catch (Exception e) {
				// interrupted: the test is over
			}
		}

		/** Answers the topmost dialog; the signing window only when nothing covers it. */
		private void look() {
			List<Window> showing = new ArrayList<Window>();
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					showing.add(w);
				}
			}
			for (Window w : showing) {
				if (w instanceof ErrorDialog) {
					errors.add(find(w, JTextArea.class).getText());
					w.setVisible(false);
					return;
				} else if (w instanceof LicenseDialog) {
					// the accept button, the one Enter presses
					if (done.add(w)) {
						later(((LicenseDialog) w).getRootPane().getDefaultButton());
					}
					return;
				} else if (w instanceof KeyStoreDialog) {
					if (((KeyStoreDialog) w).getBtnOk().isEnabled() && done.add(w)) {
						later(((KeyStoreDialog) w).getBtnOk());
					}
					return;
				} else if (w instanceof JDialog && find(w, JPasswordField.class) != null) {
					if (done.add(w)) {
						find(w, JPasswordField.class).setText("heslo");
						later(button(w, UIManager.getString("OptionPane.okButtonText")));
					}
					return;
				} else if (w instanceof SignatureDialog) {
					CertJTable table = find(w, CertJTable.class);
					if (table.getRowCount() > 0 && done.add(w)) {
						table.setRowSelectionInterval(0, 0);
						// Enter on the selected row
						SwingUtilities.invokeLater(() -> table.getActionMap().get("selectCert").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "")));
					}
					return;
				}
			}
			if (showing.size() == 1 && showing.get(0) instanceof DSignerDialog) {
				AbstractButton ok = button(showing.get(0), "OK");
				AbstractButton podpisat = button(showing.get(0), Lang.getText("podpisat"));
				if (ok.isEnabled() && done.add(ok)) {
					later(ok);
				} else if (podpisat.isEnabled() && done.add(podpisat)) {
					later(podpisat);
				}
			}
		}

		/** Clicked later, so a modal dialog it opens does not block this look. */
		private static void later(AbstractButton b) {
			SwingUtilities.invokeLater(b::doClick);
		}

		private static AbstractButton button(Component c, String text) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			if (c instanceof Container) {
				for (Component child : ((Container) c).getComponents()) {
					AbstractButton found = button(child, text);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}

		private static <T> T find(Component c, Class<T> type) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				for (Component child : ((Container) c).getComponents()) {
					T found = find(child, type);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}
}
