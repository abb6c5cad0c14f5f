/*
 * Opens a modal viewer for a certificate, a CRL or a basic OCSP response. Each constructor builds
 * a Lang from the locale and turns its input into a display object with the matching reader. It
 * then hands that object to a CertViewerDialog and shows it, so the whole viewing happens inside
 * the constructor.
 */
package sk.zallarex.zep.common.certviewer;

import java.awt.Window;
import java.security.cert.Certificate;
import java.util.Locale;

import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.x509.CertificateList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.common.certviewer.gui.CertViewerDialog;
import sk.zallarex.zep.common.certviewer.objects.CRLInfo;
import sk.zallarex.zep.common.certviewer.objects.CertificateInfo;
import sk.zallarex.zep.common.certviewer.objects.OCSPInfo;
import sk.zallarex.zep.common.certviewer.reader.CRLReader;
import sk.zallarex.zep.common.certviewer.reader.CertReader;
import sk.zallarex.zep.common.certviewer.reader.OCSPReader;

public class CertViewer {

	private final Logger LOG = LoggerFactory.getLogger(CertViewer.class);

	/**
	 * Every exception from reading or showing the certificate is rethrown wrapped in a
	 * RuntimeException, with the cause attached.
	 */
	public CertViewer(Window parent, Locale locale, Certificate cert) {
		try {
			Lang lang = new Lang(locale);

			CertificateInfo viewerObject = new CertReader(lang).getCertificateInfo(cert);
			CertViewerDialog certViewerDialog = new CertViewerDialog(parent, lang, viewerObject);
			// The dialog is modal, so this call blocks until the user closes it.
			certViewerDialog.createAndShow();

		} catch (Exception e) {
			throw new RuntimeException("Chyba pri zobrazeni certifikatu.", e);
		}
	}

	public CertViewer(Window parent, Locale locale, CertificateList certList) {
		Lang lang = new Lang(locale);
		CRLInfo viewerObject = new CRLReader(lang).getCertificateListInfo(certList);
		CertViewerDialog certViewerDialog = new CertViewerDialog(parent, lang, viewerObject);
		certViewerDialog.createAndShow();
	}

	public CertViewer(Window parent, Locale locale, BasicOCSPResponse basicOcspResponse) {
		Lang lang = new Lang(locale);
		OCSPInfo viewerObject = new OCSPReader(lang).getOcspInfo(basicOcspResponse);
		CertViewerDialog certViewerDialog = new CertViewerDialog(parent, lang, viewerObject);
		certViewerDialog.createAndShow();
	}

}
