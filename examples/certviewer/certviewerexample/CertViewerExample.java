package certviewerexample;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;

import sk.zallarex.zep.common.certviewer.CertViewer;

/**
 * Example: shows the certificate (PEM or DER), the CRL (PEM or DER) or the OCSP response (DER,
 * the whole response or its basic response) named on the command line in the certificate viewer.
 */
public class CertViewerExample {

	public static void main(String[] args) throws Exception {
		// Exit codes: 2 for wrong usage, 1 for input that cannot be read or parsed, 0 after the
		// viewer closes.
		if (args.length != 1) {
			System.err.println("Usage: CertViewerExample <certificate, CRL or OCSP response file>");
			System.exit(2);
		}
		Object content;
		try {
			// A file that cannot be read is reported the same way as one whose bytes match none of
			// the formats.
			content = read(Files.readAllBytes(Path.of(args[0])));
		} catch (IOException e) {
			content = null;
		}
		if (content == null) {
			System.err.println(args[0] + ": not a readable certificate, CRL or OCSP response file.");
			System.exit(1);
		}
		// This copy is needed because content is assigned in two places, so the lambda cannot
		// capture it directly.
		Object shown = content;
		// the viewer's dialog is modal: each constructor returns when the user closes it
		SwingUtilities.invokeAndWait(() -> {
			JFrame parent = new JFrame("Certificate viewer example");
			if (shown instanceof Certificate cert) {
				new CertViewer(parent, Locale.getDefault(), cert);
			} else if (shown instanceof CertificateList crl) {
				new CertViewer(parent, Locale.getDefault(), crl);
			} else {
				// read returns only the three types or null, and null has already exited above, so
				// this cast holds.
				new CertViewer(parent, Locale.getDefault(), (BasicOCSPResponse) shown);
			}
			parent.dispose();
		});
		System.exit(0);
	}

	/** A Certificate, a CertificateList or a BasicOCSPResponse; null for anything else. */
	private static Object read(byte[] data) {
		// Formats are tried in this order: certificate, CRL, whole OCSP response, then bare basic
		// response. Any exception falls through to the next try.
		try {
			return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		} catch (Exception notCertificate) {
		}
		try {
			// The JDK CRL is re-encoded and parsed again as a Bouncy Castle CertificateList, the
			// type the viewer accepts.
			return CertificateList.getInstance(((X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(data))).getEncoded());
		} catch (Exception notCrl) {
		}
		try {
			OCSPResponse response = OCSPResponse.getInstance(data);
			// A whole response of another type falls through, and the same bytes are then tried as
			// a bare basic response.
			if (OCSPObjectIdentifiers.id_pkix_ocsp_basic.equals(response.getResponseBytes().getResponseType())) {
				return BasicOCSPResponse.getInstance(response.getResponseBytes().getResponse().getOctets());
			}
		} catch (Exception notWholeResponse) {
		}
		try {
			return BasicOCSPResponse.getInstance(data);
		} catch (Exception notBasicResponse) {
			return null;
		}
	}
}
