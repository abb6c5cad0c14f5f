/*
 * Checks that the signed document is saved byte for byte. A text is signed in v2.0 on a pool
 * thread while User(false) signs but leaves the finished window open. On the event thread, the
 * signed-document dialog is opened from the toolbar and saved through its file chooser into tmp.
 * Both windows are then closed, which lets sign20 return. Because the dialogs are modal, clicks
 * that open them are queued or run on the event thread, and each next window is waited for with
 * await.
 */
package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static sk.zallarex.zep.dsigner.xades.SigningWindowDriver.await;
import static sk.zallarex.zep.dsigner.xades.SigningWindowDriver.button;
import static sk.zallarex.zep.dsigner.xades.SigningWindowDriver.find;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.TxtPlugin;
import sk.zallarex.zep.dsigner.xades.sic.DSignerDialog;
import sk.zallarex.zep.dsigner.xades.sic.PodpisDialog;

/**
 * After signing, the signed-document dialog opened from the toolbar saves the signed XML through
 * its file chooser. Needs a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PodpisDialogTest {

	@TempDir
	static Path tmp;

	@Test
	void savesTheSignedXmlByteForByte() throws Exception {
		// Writes the key and settings under tmp and moves user.home there; the returned
		// certificate is not needed here.
		SigningWindowDriver.identity(tmp);
		XadesSig signer = new XadesSig();
		// The line break, "<" and "&" make the saved file depend on escaping and line endings
		// staying as they are.
		assertEquals(0, signer.addObject(new TxtPlugin().createObject("dokument", "Text na podpis", "Príliš žltý kôň\r\n<a/> & ódy", "http://example.sk/format/txt")));
		// With false the User signs but does not press OK, so the window stays open for the
		// toolbar.
		SigningWindowDriver.User user = new SigningWindowDriver.User(false);
		// sign20 blocks until its modal window closes, so it runs on another thread.
		CompletableFuture<Integer> signing = CompletableFuture.supplyAsync(() -> signer.sign20("podpis1", "http://www.w3.org/2001/04/xmlenc#sha256",
				"urn:oid:2.25.76314051761606671165376955865982985629", null, null, null));
		// An enabled OK button means signing has finished.
		DSignerDialog window = await(DSignerDialog.class, d -> button(d, "OK").isEnabled());
		// Stopped here so it presses nothing in the windows opened next.
		user.interrupt();
		user.join();
		assertEquals(Collections.emptyList(), user.errors);

		// the toolbar shows its actions as icons: the one with the signed-document tooltip; modal, so later
		SwingUtilities.invokeLater(() -> {
			for (Component c : find(window, JToolBar.class).getComponents()) {
				// Buttons in the toolbar show only icons, so the right one is found by its
				// localized tooltip.
				if (c instanceof AbstractButton && Lang.getText("zobrazitPodpisaneXml").equals(((AbstractButton) c).getToolTipText())) {
					((AbstractButton) c).doClick();
				}
			}
		});
		PodpisDialog dialog = await(PodpisDialog.class, d -> true);
		SwingUtilities.invokeAndWait(() -> button(dialog, Lang.getText("ulozit")).doClick());
		// Waits for the chooser's own dialog, found by the JFileChooser inside it.
		JFileChooser chooser = find(await(JDialog.class, d -> find(d, JFileChooser.class) != null), JFileChooser.class);
		File saved = tmp.resolve("podpis.xml").toFile();
		SwingUtilities.invokeAndWait(() -> {
			// approveSelection closes the chooser as if the user had accepted this file.
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> button(dialog, Lang.getText("zavriet")).doClick());
		// OK closes the signing window, which lets the signing thread return.
		SwingUtilities.invokeAndWait(() -> button(window, "OK").doClick());
		assertEquals(0, signing.get(), signer.getErrorMessage());
		// Compares against the UTF-8 bytes of the same string.
		assertArrayEquals(signer.getSignedXmlWithEnvelope().getBytes(UTF_8), Files.readAllBytes(saved.toPath()));
	}
}
