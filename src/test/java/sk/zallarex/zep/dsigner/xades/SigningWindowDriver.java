package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sk.zallarex.zep.dsigner.xades.config.ConfigReader;
import sk.zallarex.zep.dsigner.xades.config.config.Config;
import sk.zallarex.zep.dsigner.xades.config.providers.FileType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderPkcsType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp.LicenseDialog;
import sk.zallarex.zep.dsigner.xades.sic.DSignerDialog;
import sk.zallarex.zep.dsigner.xades.sic.ErrorDialog;
import sk.zallarex.zep.dsigner.xades.sic.KeyStoreDialog;
import sk.zallarex.zep.dsigner.xades.sic.SignatureDialog;
import sk.zallarex.zep.dsigner.xades.sic.component.CertJTable;

/**
 * Signs through the real window as a user would: a PKCS#12 identity chosen in the user's settings,
 * and a {@link User} who presses through the dialogs. Needs a display.
 */
final class SigningWindowDriver {

	private SigningWindowDriver() {
	}

	/**
	 * Makes the PKCS#12 file of {@link #keyFile} and saves it as the user's chosen key store, as the
	 * settings dialog saves it. Returns its certificate.
	 */
	static X509Certificate identity(Path tmp) throws Exception {
		X509Certificate cert = keyFile(tmp);
		ProviderType provider = new ProviderType();
		provider.setId("test");
		provider.setType(ProviderPkcsType.PKCS_12);
		FileType file = new FileType();
		file.setValue(tmp.resolve("podpis.p12").toString());
		provider.getFile().add(file);
		// Must run after keyFile: the reader's paths follow the user.home set there.
		ConfigReader reader = new XadesSig().dsigner.getConfigReader();
		reader.saveUserProviders(new ArrayList<ProviderType>(Collections.singletonList(provider)));
		Config config = reader.loadConfig();
		// Fully qualified, because a different ProviderType is imported.
		config.setProviderType(sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS);
		// Enabled and default both name the id set above; otherwise the provider would not be
		// offered.
		config.getPkcsProviders().getEnabledProviders().getProvider().add("test");
		config.getPkcsProviders().setDefaultProvider("test");
		reader.saveConfig(config);
		return cert;
	}

	/** Sets user.home under tmp and makes tmp/podpis.p12 with password "heslo"; returns its certificate. */
	static X509Certificate keyFile(Path tmp) throws Exception {
		// Must be set before any settings path is read.
		System.setProperty("user.home", tmp.resolve("home").toString());
		// another test of the same run may have set it first
		assertTrue(Path.of(DSignerConstants.USER_DIR).startsWith(System.getProperty("java.io.tmpdir")), "the settings would go to the real home");

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair kp = generator.generateKeyPair();
		// Self-signed: issuer and subject are the same name. The diacritics and "&" test escaping
		// in names.
		X500Name name = new X500Name("CN=Ján Podpisovateľ,O=Test & Co,C=SK");
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4242), new Date(),
				new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// load(null) makes an empty store.
		ks.load(null);
		// The key and the store share "heslo", the password the User types into the prompt.
		ks.setKeyEntry("podpis", kp.getPrivate(), "heslo".toCharArray(), new Certificate[] { cert });
		Path p12 = tmp.resolve("podpis.p12");
		try (FileOutputStream out = new FileOutputStream(p12.toFile())) {
			ks.store(out, "heslo".toCharArray());
		}
		return cert;
	}

	/** Runs the signing call while a {@link User} presses through the window; no error may show. */
	static int signed(IntSupplier call) throws Exception {
		User user = new User();
		try {
			return call.getAsInt();
		} finally {
			user.interrupt();
			user.join();
			assertEquals(Collections.emptyList(), user.errors);
		}
	}

	/** The signed XML with its Ids marked, its signature value and every reference checked with Santuario. */
	static Document verified(String xml, X509Certificate cert) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).hasAttribute("Id")) {
				((Element) all.item(i)).setIdAttribute("Id", true);
			}
		}
		XMLSignature signature = new XMLSignature((Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0), "");
		assertTrue(signature.checkSignatureValue(cert.getPublicKey()));
		SignedInfo signedInfo = signature.getSignedInfo();
		for (int i = 0; i < signedInfo.getLength(); i++) {
			assertTrue(signedInfo.getVerificationResult(i), signedInfo.item(i).getURI());
		}
		return doc;
	}

	/** Waits for a showing window of the type that is ready, checked on the event thread. */
	static <T extends Window> T await(Class<T> type, Predicate<T> ready) throws Exception {
		// Filled on the event thread and read after invokeAndWait returns, so the writes are seen.
		List<T> found = new ArrayList<T>();
		while (found.isEmpty()) {
			// Polls every 100 ms with no limit of its own; the class @Timeout bounds the wait.
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// The predicate reads Swing state, so it is tested on the event thread.
					if (type.isInstance(w) && w.isShowing() && ready.test(type.cast(w))) {
						found.add(type.cast(w));
					}
				}
			});
		}
		return found.get(0);
	}

	/** The first button under c with the text, else null. */
	static AbstractButton button(Component c, String text) {
		// Depth-first, matching the exact text.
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

	/** The first component under c of the type, else null. */
	static <T> T find(Component c, Class<T> type) {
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

	/** Presses through the dialogs that are showing, every 200 ms, until interrupted. */
	static class User extends Thread {
		/**
		 * Added on the event thread, read by the test thread.
		 */
		final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Each dialog or button is pressed at most once, though it stays showing across several
		 * 200 ms rounds.
		 */
		private final Set<Object> done = ConcurrentHashMap.newKeySet();
		private final boolean confirm;

		User() {
			this(true);
		}

		/** confirm false: leaves the signed window open, OK not pressed. */
		User(boolean confirm) {
			this.confirm = confirm;
			// Daemon, so a thread left running cannot keep the JVM alive. It starts pressing at
			// creation.
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					// look reads and changes Swing components, so it runs on the event thread.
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
			// One dialog is answered per round; the first in window order wins.
			for (Window w : showing) {
				if (w instanceof ErrorDialog) {
					// The text is recorded and the dialog hidden so signing goes on; callers
					// assert that the list is empty.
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
					// Pressed only once OK is enabled, that is, once a store is chosen.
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
					// Waits until the certificates are listed.
					if (table.getRowCount() > 0 && done.add(w)) {
						table.setRowSelectionInterval(0, 0);
						// Enter on the selected row
						SwingUtilities.invokeLater(() -> table.getActionMap().get("selectCert").actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "")));
					}
					return;
				}
			}
			// only once the window is set up (tabs there, wait cursor gone): a press before may come to nothing
			if (showing.size() == 1 && showing.get(0) instanceof DSignerDialog && showing.get(0).getCursor().getType() == Cursor.DEFAULT_CURSOR
					&& find(showing.get(0), JTabbedPane.class).getTabCount() > 0) {
				AbstractButton ok = button(showing.get(0), "OK");
				AbstractButton podpisat = button(showing.get(0), Lang.getText("podpisat"));
				// With confirm set, OK first, once signed; otherwise the sign button, each pressed
				// only once.
				if (confirm && ok.isEnabled() && done.add(ok)) {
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
	}
}
