package sk.zallarex.zep.dsigner.xades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.PngPlugin;

/**
 * Signs a PNG in ZEP v2.0 through the real window, the object made by the plugin the signer hands
 * out, and checks the signature with Santuario; bytes that are not a PNG pass createObject and are
 * refused at signing. Needs a display.
 */
@Timeout(value = 300, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PngSignatureTest {

	private static final String POLICY = "urn:oid:2.25.76314051761606671165376955865982985629";

	@TempDir
	static Path tmp;

	private static X509Certificate cert;

	@BeforeAll
	static void identity() throws Exception {
		cert = SigningWindowDriver.identity(tmp);
	}

	@Test
	void signsAPngInV20() throws Exception {
		// A valid PNG, so signing must succeed end to end.
		byte[] png = image("png");
		XadesSig signer = new XadesSig();
		assertEquals(0, sign(signer, png), signer.getErrorMessage());

		// Throws unless the signature value and every reference verify against the test
		// certificate.
		Document doc = SigningWindowDriver.verified(signer.getSignedXmlWithEnvelope(), cert);
		List<String> uris = new ArrayList<String>();
		NodeList references = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
		for (int i = 0; i < references.getLength(); i++) {
			uris.add(((Element) references.item(i)).getAttribute("URI"));
		}
		// containsAll, because the signature also has references other than these two.
		assertTrue(uris.containsAll(List.of("#obrazok", "#obrazokVerificationObject")), uris.toString());
		// The signed object holds the exact image bytes, base64 with possible line breaks.
		assertArrayEquals(png, Base64.getMimeDecoder().decode(doc.getElementById("obrazok").getTextContent()));
	}

	/** An image in another format passes createObject; the plugin refuses it when signing starts. */
	@Test
	void refusesWhatIsNotAPngAtSigning() throws Exception {
		XadesSig signer = new XadesSig();
		// -10 comes from signing, not from createObject: addObject accepted the GIF inside sign().
		assertEquals(-10, sign(signer, image("gif")));
		// No error dialog is expected here, since signed() asserts that none showed.
		assertEquals("Údaje nie sú obrázok PNG.", signer.getErrorMessage());
	}

	/** Adds the image as made by getPlugin("png") and signs it in v2.0; a window that opens is signed through. */
	private static int sign(XadesSig signer, byte[] image) throws Exception {
		// The instance handed out by the signer, not a new PngPlugin.
		PngPlugin plugin = (PngPlugin) signer.getPlugin("png");
		assertEquals(0, signer.addObject(plugin.createObject("obrazok", "Obrázok na podpis", Base64.getEncoder().encodeToString(image), "http://example.sk/format/png")),
				plugin.getErrorMessage());
		// signed() presses through the window and fails the test if an error dialog appeared.
		return SigningWindowDriver.signed(() -> signer.sign20("podpis1", "http://www.w3.org/2001/04/xmlenc#sha256", POLICY, null, null, null));
	}

	private static byte[] image(String format) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				// Channels stay within 0..255: at most 39 * 6 = 234 red and 29 * 8 = 232 green.
				image.setRGB(x, y, new Color(x * 6, y * 8, 120).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer exists for the format.
		assertTrue(ImageIO.write(image, format, out));
		return out.toByteArray();
	}
}
