package sk.zallarex.zep.dsigner.xades.utils.keystore;

import java.awt.Window;
import java.io.File;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.config.config.ProviderType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderPkcsType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.DtcCallbackHandler;
import sk.zallarex.zep.dsigner.xades.sic.KeyStoreLogic;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.ProviderUtils;
import sk.zallarex.zep.dsigner.xades.utils.SunMSCAPIHelper;

/**
 * Otvara ulozisko certifikatov zvolene v dialogu KeyStoreDialog (Windows-MY, kniznica PKCS#11
 * so slotom alebo subor PKCS#12) a drzi ho otvorene az do close. PIN alebo heslo sa pyta cez
 * {@link DtcCallbackHandler}.
 */
public class KeyStoreManager {
	static final Logger LOG = LoggerFactory.getLogger(KeyStoreManager.class);

	private static KeyStore.Builder builder;
	private static KeyStore keyStore;
	/**
	 * PKCS#11 provider; pri close sa z tokenu odhlasi a odregistruje.
	 */
	private static Provider provider;

	/**
	 * Zobrazi vyber uloziska a otvori ho. Vrati false po zruseni alebo pri chybe, ktora je uz
	 * zobrazena.
	 */
	public static boolean load(Window owner, DSigner dSigner) {
		// Closing first means a PKCS#11 provider from an earlier load is logged out and
		// unregistered before another is configured. It also means a cancelled dialog leaves no
		// store open.
		close(owner);

		KeyStoreLogic logic = KeyStoreLogic.getInstance(owner, dSigner);
		if (!logic.show()) {
			return false;
		}

		try {
			// The PIN or password is asked through the dialog only when the store or an entry
			// needs it.
			KeyStore.ProtectionParameter pin = new KeyStore.CallbackHandlerProtection(new DtcCallbackHandler(owner));

			if (logic.getProviderType() == ProviderType.MSCAPI) {
				// This store is already loaded. The null password is what getProtectionParameter
				// later hands to getEntry in getPrivateKey.
				builder = KeyStore.Builder.newInstance(SunMSCAPIHelper.loadMyKeyStore(), new KeyStore.PasswordProtection(null));
			} else if (logic.getSelectedProviderFiltered().getType() == ProviderPkcsType.PKCS_12) {
				// Pri zlom hesle sa Builder pyta znova, najviac trikrat.
				builder = KeyStore.Builder.newInstance("PKCS12", null, new File(ProviderUtils.getFirstExistingFileWithReplace(logic.getSelectedProviderFiltered())), pin);
			} else {
				// SunPKCS11 reads an argument starting with "--" as configuration text, not as a
				// file name. The provider is then named "SunPKCS11-DSigner", which is the name
				// close removes.
				provider = Security.getProvider("SunPKCS11").configure("--name=DSigner\nlibrary="
						+ ProviderUtils.getFirstExistingFileWithReplace(logic.getSelectedProviderFiltered())
						+ "\nslot=" + logic.getSelectedSlot().getSlotId());
				// Registrovany, aby ho nasiel Signature.getInstance pre kluc z tokenu.
				Security.addProvider(provider);
				builder = KeyStore.Builder.newInstance("PKCS11", provider, pin);
			}
			// The store is loaded here, including the PKCS#11 login, so a wrong PIN or a missing
			// library fails at this point.
			keyStore = builder.getKeyStore();
			return true;
		} catch (Throwable t) {
			LOG.error("Chyba pri citani certifikatov", t);
			DSignerUtils.showError(owner, Lang.getText("chybaCitaniaCertifikatov"), t);
			return false;
		}
	}

	/**
	 * Certifikaty otvoreneho uloziska, ku ktorym je privatny kluc.
	 */
	public static ArrayList<CertificateInfo> getAvailableCertificates() throws KeyStoreException {
		// This requires a successful load, because keyStore is null otherwise. Entries without a
		// private key are left out.
		ArrayList<CertificateInfo> certificates = new ArrayList<CertificateInfo>();
		for (String alias : Collections.list(keyStore.aliases())) {
			if (keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
				certificates.add(new CertificateInfo(alias, keyStore.getCertificate(alias)));
			}
		}
		return certificates;
	}

	public static PrivateKey getPrivateKey(Window owner, String alias) throws Exception {
		// This uses the same protection as load. An alias that is not a private key entry fails
		// with ClassCastException.
		return ((KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, builder.getProtectionParameter(alias))).getPrivateKey();
	}

	public static Certificate getCertificate(String alias) throws KeyStoreException {
		return keyStore.getCertificate(alias);
	}

	public static void close(Window owner, DSigner dSigner) {
		close(owner);
	}

	/**
	 * Zatvori ulozisko; bez otvoreneho uloziska nerobi nic.
	 */
	public static void close(Window owner) {
		// A logout failure is only logged, and the provider is still removed.
		if (provider != null) {
			try {
				((AuthProvider) provider).logout();
			} catch (Exception e) {
				LOG.error("Chyba pri odhlaseni z PKCS11", e);
			}
			Security.removeProvider(provider.getName());
		}
		// The fields are cleared even without a provider, so a Windows-MY or PKCS#12 store is
		// dropped as well.
		provider = null;
		builder = null;
		keyStore = null;
	}
}
