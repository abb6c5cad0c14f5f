/*
 * Drives KeyStoreManager.load against a PKCS#12 file and a SoftHSM token saved as the user's
 * provider, then lists the certificates and signs with the key. saveSettings writes the provider
 * and config through DSigner's ConfigReader into a user.home redirected under the class's temp
 * directory. A per-test User thread answers dialogs while load runs, counts error dialogs and
 * records whether a PIN was asked; after each test the store is closed and that thread stopped.
 * assertSigns checks that the private key and the listed certificate belong together.
 */
package sk.zallarex.zep.dsigner.xades.utils.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.config.ConfigReader;
import sk.zallarex.zep.dsigner.xades.config.config.Config;
import sk.zallarex.zep.dsigner.xades.config.config.TokenKeyType;
import sk.zallarex.zep.dsigner.xades.config.providers.FileType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderPkcsType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.sic.ErrorDialog;
import sk.zallarex.zep.dsigner.xades.sic.KeyStoreDialog;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;

/**
 * Opens real stores the way a user does: the saved settings preselect provider and slot in
 * KeyStoreDialog, a background "user" presses "dalej", types the PIN and closes error dialogs.
 * Needs a display, and for PKCS#11 SoftHSM with SOFTHSM2_CONF naming a writable file.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class KeyStoreManagerTest {

	/**
	 * Signed and then verified in assertSigns; both sides use the same bytes, so the platform
	 * charset does not matter.
	 */
	private static final byte[] DATA = "podpisovane data".getBytes();

	@TempDir
	static Path tmp;

	/**
	 * Built once, after user.home has been redirected, and shared by both tests.
	 */
	private static DSigner dSigner;

	/**
	 * JUnit makes a new instance for each test, so each test gets its own User, started by its
	 * constructor.
	 */
	private final User user = new User();

	@BeforeAll
	static void signer() {
		// DSignerConstants reads user.home once; another test class may have set it already
		System.setProperty("user.home", tmp.resolve("home").toString());
		// Fails if DSignerConstants was already loaded with the real home, e.g. by an earlier test
		// class.
		assertNotEquals(System.getenv("HOME"), DSignerConstants.USER_DIR, "the settings would go to the real home");
		dSigner = new DSigner(false);
	}

	@AfterEach
	void stop() throws Exception {
		// Closes the store so the next test loads afresh, then stops the user thread.
		KeyStoreManager.close(null);
		user.interrupt();
		user.join();
	}

	@Test
	void pkcs12ListsOnlyKeyEntriesAndAWrongPasswordFails() throws Exception {
		KeyPair kp = keyPair();
		X509Certificate cert = certificate("Podpisovatel", kp);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null);
		ks.setKeyEntry("podpis", kp.getPrivate(), "heslo".toCharArray(), new Certificate[] { cert });
		// The store holds one key entry and one certificate-only entry; the listing must show the
		// key entry alone.
		ks.setCertificateEntry("dovera", certificate("Dovera", keyPair()));
		Path p12 = tmp.resolve("test.p12");
		try (FileOutputStream out = new FileOutputStream(p12.toFile())) {
			ks.store(out, "heslo".toCharArray());
		}
		saveSettings(ProviderPkcsType.PKCS_12, p12.toString(), null);

		user.pin = "heslo";
		assertTrue(KeyStoreManager.load(null, dSigner));
		List<CertificateInfo> certs = KeyStoreManager.getAvailableCertificates();
		assertEquals(1, certs.size());
		assertEquals("podpis", certs.get(0).getAlias());
		assertEquals("Podpisovatel", certs.get(0).getVydanyPre());
		// certificate() always uses serial 42, shown in decimal.
		assertEquals("42", certs.get(0).getSerioveCislo());
		assertSigns("podpis");
		assertEquals(0, user.errors);

		user.pin = "zle";
		// With the wrong password load returns false and exactly one ErrorDialog appears.
		assertFalse(KeyStoreManager.load(null, dSigner));
		assertEquals(1, user.errors);
	}

	@Test
	void pkcs11ListsTheCertificateOfTheSavedSlot() throws Exception {
		String conf = System.getenv("SOFTHSM2_CONF");
		assertNotNull(conf, "SOFTHSM2_CONF must name a writable softhsm2.conf");
		Files.createDirectories(tmp.resolve("tokens"));
		// Overwrites the SoftHSM config so its tokens go under the temp directory.
		Files.write(Path.of(conf), ("directories.tokendir = " + tmp.resolve("tokens") + "\n").getBytes());
		// Initializes a token in a free slot with label dsigner, user PIN 1234 and SO PIN 5678;
		// the tool must exit with 0.
		assertEquals(0, new ProcessBuilder("softhsm2-util", "--init-token", "--free", "--label", "dsigner", "--pin", "1234", "--so-pin", "5678")
				.inheritIO().start().waitFor());
		String lib = Files.exists(Path.of("/usr/lib/softhsm/libsofthsm2.so")) ? "/usr/lib/softhsm/libsofthsm2.so" : "/usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so";

		// the slot as the settings dialog reads and saves it
		PKCS11 p11 = PKCS11.getInstance(lib, "C_GetFunctionList", null, false);
		// The slot id is looked up by label rather than assumed, and stays -1 if no token matches.
		long slot = -1;
		TokenKeyType key = new TokenKeyType();
		for (long s : p11.C_GetSlotList(true)) {
			CK_TOKEN_INFO token = p11.C_GetTokenInfo(s);
			// Token labels are padded with spaces, so the comparison trims, while the key keeps
			// the padded strings as read.
			if (new String(token.label).trim().equals("dsigner")) {
				slot = s;
				key.setLabel(new String(token.label));
				key.setManufacturerId(new String(token.manufacturerID));
				key.setModel(new String(token.model));
				key.setSerialNumber(new String(token.serialNumber));
			}
		}

		KeyPair kp = keyPair();
		// The "--" prefix makes configure take the inline text as the provider configuration.
		Provider hsm = Security.getProvider("SunPKCS11").configure("--name=test\nlibrary=" + lib + "\nslot=" + slot);
		KeyStore token = KeyStore.getInstance("PKCS11", hsm);
		// Logs in with the user PIN to store the key and its self-signed certificate on the token.
		token.load(null, "1234".toCharArray());
		token.setKeyEntry("podpis", kp.getPrivate(), null, new Certificate[] { certificate("Token", kp) });
		((AuthProvider) hsm).logout();
		saveSettings(ProviderPkcsType.PKCS_11, lib, key);

		user.pin = "1234";
		assertTrue(KeyStoreManager.load(null, dSigner));
		List<CertificateInfo> certs = KeyStoreManager.getAvailableCertificates();
		assertEquals(1, certs.size());
		assertEquals("Token", certs.get(0).getVydanyPre());
		assertTrue(user.pinAsked);
		// The alias is taken from the listing, not from the one used when storing.
		assertSigns(certs.get(0).getAlias());

		KeyStoreManager.close(null);
		// After close no provider named SunPKCS11-DSigner is left registered.
		assertNull(Security.getProvider("SunPKCS11-DSigner"));
	}

	/** The signing step of DSigner: key from the store, verified with the store's certificate. */
	private static void assertSigns(String alias) throws Exception {
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(KeyStoreManager.getPrivateKey(null, alias));
		signature.update(DATA);
		byte[] sig = signature.sign();
		signature.initVerify(KeyStoreManager.getCertificate(alias).getPublicKey());
		signature.update(DATA);
		assertTrue(signature.verify(sig));
	}

	/**
	 * Saves one provider with id "test" and a single file, then switches the config to PKCS with
	 * "test" as the only enabled and default provider; slot is the token key for PKCS#11 and null
	 * for PKCS#12.
	 */
	private static void saveSettings(ProviderPkcsType type, String file, TokenKeyType slot) {
		ProviderType provider = new ProviderType();
		provider.setId("test");
		provider.setType(type);
		FileType fileType = new FileType();
		fileType.setValue(file);
		provider.getFile().add(fileType);
		ConfigReader reader = dSigner.getConfigReader();
		reader.saveUserProviders(new ArrayList<ProviderType>(Collections.singletonList(provider)));

		Config config = reader.loadConfig();
		config.setProviderType(sk.zallarex.zep.dsigner.xades.config.config.ProviderType.PKCS);
		// Clearing first leaves "test" as the only enabled provider.
		config.getPkcsProviders().getEnabledProviders().getProvider().clear();
		config.getPkcsProviders().getEnabledProviders().getProvider().add("test");
		config.getPkcsProviders().setDefaultProvider("test");
		config.getPkcsProviders().setDefaultSlot(slot);
		reader.saveConfig(config);
	}

	private static KeyPair keyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/**
	 * Self-signed: issuer and subject are both CN=cn, the serial is 42, and it is valid from now
	 * for 86400000 ms, one day.
	 */
	private static X509Certificate certificate(String cn, KeyPair kp) throws Exception {
		X500Name name = new X500Name("CN=" + cn);
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(42), new Date(),
				new Date(System.currentTimeMillis() + 86400000L), name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
	}

	/** Answers the dialogs that are showing, every 200 ms, until interrupted. */
	private static class User extends Thread {
		/**
		 * Volatile because they are written on the event thread or the test thread and read on the
		 * other.
		 */
		volatile String pin;
		volatile int errors;
		volatile boolean pinAsked;

		/**
		 * Daemon, so a user thread left running never keeps the JVM alive; it starts itself.
		 */
		User() {
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			try {
				while (true) {
					// Windows are inspected and changed on the event thread, and only those
					// showing are answered.
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows()) {
							if (w.isShowing()) {
								answer(w);
							}
						}
					});
					Thread.sleep(200);
				}
			} catch (Exception e) {
				// interrupted: the test is over
			}
		}

		private void answer(Window w) {
			// OK is clicked only once it is enabled; otherwise the next pass 200 ms later tries
			// again.
			if (w instanceof KeyStoreDialog) {
				if (((KeyStoreDialog) w).getBtnOk().isEnabled()) {
					((KeyStoreDialog) w).getBtnOk().doClick();
				}
			} else if (w instanceof ErrorDialog) {
				// Hiding the error dialog keeps the next pass, which looks only at showing
				// windows, from counting it twice.
				errors++;
				w.setVisible(false);
			} else if (w instanceof JDialog && find(w, JPasswordField.class) != null) {
				// Any dialog with a password field is taken as the PIN prompt; setting OK_OPTION
				// on its JOptionPane answers it.
				pinAsked = true;
				find(w, JPasswordField.class).setText(pin);
				find(w, JOptionPane.class).setValue(JOptionPane.OK_OPTION);
			}
		}

		/**
		 * Depth-first search that returns c itself or its first matching descendant, or null when
		 * none matches.
		 */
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
