/*
 * Checks that a configuration zip loaded into XadesSig replaces the installed signature policies.
 * The zip is built from the shipped signaturepolicies.xml with only the policy identifier swapped.
 * Signing with the shipped identifier is then refused, while signing with the swapped one
 * succeeds, and only the swapped identifier appears in the result. A window-driving helper thread
 * runs while signing, and is stopped and checked afterwards.
 */
package sk.zallarex.zep.dsigner.xades;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.TxtPlugin;

/**
 * A configuration zip's signaturepolicies.xml replaces the installed policies: the shipped policy
 * is then refused before the window opens, the zip's one signs. Needs a display.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LoadConfigurationTest {

	private static final String SHIPPED = "urn:oid:2.25.76314051761606671165376955865982985629";
	private static final String OTHER = "urn:oid:2.25.329800735698586629295641978511506172918";
	private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";

	@TempDir
	static Path tmp;

	@Test
	void zipPoliciesReplaceTheInstalledOnes() throws Exception {
		// Sets up the signing identity; the returned certificate is not needed here.
		SigningWindowDriver.identity(tmp);

		XadesSig notZip = new XadesSig();
		// a failure is reported through the return code, not the result
		assertEquals(0, notZip.loadConfiguration(Base64.getEncoder().encodeToString("no zip".getBytes(UTF_8))));
		// -10 is the return code for a payload that is not a zip.
		assertEquals(-10, notZip.getReturnCode());

		String policies;
		// The installed policies file from the classpath is the base of the replacement.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("sk/zallarex/zep/dsigner/xades/config/signaturepolicies.xml")) {
			policies = new String(in.readAllBytes(), UTF_8);
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("config/signaturepolicies.xml"));
			// Only the policy identifier changes, so the rest of the file stays as shipped.
			out.write(policies.replace(SHIPPED, OTHER).getBytes(UTF_8));
		}

		XadesSig signer = new XadesSig();
		assertEquals(0, signer.loadConfiguration(Base64.getEncoder().encodeToString(zip.toByteArray())));
		assertEquals(0, signer.getReturnCode());
		SigningWindowDriver.User user = new SigningWindowDriver.User();
		try {
			assertEquals(0, signer.addObject(text()));
			// -1: the shipped policy is no longer known once the zip's policies are loaded.
			assertEquals(-1, signer.sign("podpis1", SHA256, SHIPPED));
			// Clears the objects of the failed attempt, so the text is added again before signing.
			signer.reset();
			assertEquals(0, signer.addObject(text()));
			assertEquals(0, signer.sign("podpis1", SHA256, OTHER), signer.getErrorMessage());
		} finally {
			// Stopped and joined in finally, so the helper thread ends even if an assertion fails
			// and its error list is complete when checked.
			user.interrupt();
			user.join();
		}
		assertEquals(Collections.emptyList(), user.errors);
		assertTrue(signer.getSignedXmlWithEnvelope().contains(OTHER));
		// The shipped identifier must not appear anywhere in the signed output.
		assertFalse(signer.getSignedXmlWithEnvelope().contains(SHIPPED));
	}

	private static DataObject text() {
		return new TxtPlugin().createObject("dokument", "Text na podpis", "Text", "http://example.sk/format/txt");
	}
}
