package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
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
		byte[] png = image("png");
		XadesSig signer = new XadesSig();
		assertEquals(0, sign(signer, png), signer.getErrorMessage());

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(signer.getSignedXmlWithEnvelope().getBytes(UTF_8)));
		NodeList all = doc.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).hasAttribute("Id")) {
				((Element) all.item(i)).setIdAttribute("Id", true);
			}
		}
		XMLSignature signature = new XMLSignature((Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0), "");
		assertTrue(signature.checkSignatureValue(cert.getPublicKey()));
		SignedInfo signedInfo = signature.getSignedInfo();
		List<String> uris = new ArrayList<String>();
		for (int i = 0; i < signedInfo.getLength(); i++) {
			assertTrue(signedInfo.getVerificationResult(i), signedInfo.item(i).getURI());
			uris.add(signedInfo.item(i).getURI());
		}
		assertTrue(uris.containsAll(List.of("#obrazok", "#obrazokVerificationObject")), uris.toString());
		assertArrayEquals(png, Base64.getMimeDecoder().decode(doc.getElementById("obrazok").getTextContent()));
	}

	/** An image in another format, and bytes that are no image: the plugin refuses both when signing starts. */
	@Test
	void refusesWhatIsNotAPngAtSigning() throws Exception {
		for (byte[] notPng : List.of(image("gif"), "Toto nie je obrázok.".getBytes(UTF_8))) {
			XadesSig signer = new XadesSig();
			assertEquals(-10, sign(signer, notPng));
			assertEquals("Údaje nie sú obrázok PNG.", signer.getErrorMessage());
		}
	}

	/** Adds the image as made by getPlugin("png") and signs it in v2.0; a window that opens is signed through. */
	private static int sign(XadesSig signer, byte[] image) throws Exception {
		PngPlugin plugin = (PngPlugin) signer.getPlugin("png");
		assertEquals(0, signer.addObject(plugin.createObject("obrazok", "Obrázok na podpis", Base64.getEncoder().encodeToString(image), "http://example.sk/format/png")),
				plugin.getErrorMessage());
		SigningWindowDriver.User user = new SigningWindowDriver.User();
		try {
			return signer.sign20("podpis1", "http://www.w3.org/2001/04/xmlenc#sha256", POLICY, null, null, null);
		} finally {
			user.interrupt();
			user.join();
			assertEquals(Collections.emptyList(), user.errors);
		}
	}

	private static byte[] image(String format) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, new Color(x * 6, y * 8, 120).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(image, format, out));
		return out.toByteArray();
	}
}
