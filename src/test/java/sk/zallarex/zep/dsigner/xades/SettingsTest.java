package sk.zallarex.zep.dsigner.xades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sk.zallarex.zep.dsigner.xades.SigningWindowDriver.await;
import static sk.zallarex.zep.dsigner.xades.SigningWindowDriver.button;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.TxtPlugin;
import sk.zallarex.zep.dsigner.xades.sic.DSignerDialog;
import sk.zallarex.zep.dsigner.xades.sic.ProviderDialog;
import sk.zallarex.zep.dsigner.xades.sic.SettingsDialog;

/**
 * A new user's first signing window opens the settings: the PKCS#12 provider added there and
 * English chosen are saved on OK, and the next signing window is English and signs with that
 * provider. Needs a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SettingsTest {

	@TempDir
	static Path tmp;

	@Test
	void savesTheProviderAndLanguageChosenInSettings() throws Exception {
		X509Certificate cert = SigningWindowDriver.keyFile(tmp);
		String p12 = tmp.resolve("podpis.p12").toString();
		// the user accepts the licence; nothing is saved yet, so the settings open next
		SigningWindowDriver.User user = new SigningWindowDriver.User();
		CompletableFuture<Integer> first = sign(new XadesSig());
		SettingsDialog settings = await(SettingsDialog.class, d -> true);
		user.interrupt();
		user.join();
		assertEquals(Collections.emptyList(), user.errors);

		// a provider added by mistake is removed again; the one kept is the one in the table
		for (String name : new String[] { "Omylom", "Môj podpis" }) {
			SwingUtilities.invokeLater(settings.getBtnAdd()::doClick);
			ProviderDialog provider = await(ProviderDialog.class, d -> true);
			SwingUtilities.invokeAndWait(() -> {
				provider.getNameField().setText(name);
				provider.getTypeComboBox().setSelectedItem("PKCS12");
				provider.getFileField().setText(p12);
				provider.getOkButton().doClick();
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			settings.getTableUserCert().setRowSelectionInterval(0, 0);
			settings.getBtnRemove().doClick();
		});
		SwingUtilities.invokeAndWait(() -> {
			settings.getTableUserCert().setRowSelectionInterval(0, 0);
			settings.getComboLangs().setSelectedItem(Locale.ENGLISH);
			settings.getBtnOk().doClick();
		});
		DSignerDialog window = await(DSignerDialog.class, d -> true);
		SwingUtilities.invokeAndWait(() -> button(window, "Storno").doClick());
		assertEquals(1, first.get());

		Path dir = tmp.resolve("home/.zallarex/dsigner2");
		String userProviders = Files.readString(dir.resolve("providers/user.xml"));
		assertTrue(userProviders.contains(p12) && !userProviders.contains("Omylom"), userProviders);
		assertTrue(Files.readString(dir.resolve("config2.xml")).contains("<CurrentLanguage>EN</CurrentLanguage>"));

		XadesSig next = new XadesSig();
		user = new SigningWindowDriver.User(false);
		CompletableFuture<Integer> second = sign(next);
		DSignerDialog signed = await(DSignerDialog.class, d -> button(d, "OK").isEnabled());
		user.interrupt();
		user.join();
		assertNotNull(CompletableFuture.supplyAsync(() -> button(signed, "Sign"), SwingUtilities::invokeLater).get(), "the window is not in English");
		SwingUtilities.invokeAndWait(() -> button(signed, "OK").doClick());
		assertEquals(0, second.get(), next.getErrorMessage());
		assertEquals(Collections.emptyList(), user.errors);
		assertArrayEquals(cert.getEncoded(), Base64.getMimeDecoder().decode(next.getSigningCertificate()));
	}

	/** Starts signing a text in v2.0; the window is modal, so this runs on another thread. */
	private static CompletableFuture<Integer> sign(XadesSig signer) {
		assertEquals(0, signer.addObject(new TxtPlugin().createObject("dokument", "Text na podpis", "Príliš žltý kôň", "http://example.sk/format/txt")));
		return CompletableFuture.supplyAsync(() -> signer.sign20("podpis1", "http://www.w3.org/2001/04/xmlenc#sha256",
				"urn:oid:2.25.76314051761606671165376955865982985629", null, null, null));
	}
}
