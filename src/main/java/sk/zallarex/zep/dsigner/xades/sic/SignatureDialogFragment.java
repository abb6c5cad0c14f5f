package sk.zallarex.zep.dsigner.xades.sic;

import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

/**
 * Okno, ktore po vybere certifikatu spusti vytvorenie podpisu.
 */
public interface SignatureDialogFragment {

	/**
	 * Called with the certificate chosen in the certificate panel.
	 */
	public void callSignatureCreationProcess(CertificateInfo certInfo);
}
