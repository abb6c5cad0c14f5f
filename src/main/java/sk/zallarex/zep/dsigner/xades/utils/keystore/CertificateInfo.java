package sk.zallarex.zep.dsigner.xades.utils.keystore;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Jeden certifikat z uloziska spolu s aliasom, pod ktorym je v nom ulozeny.
 */
public class CertificateInfo {

	private final String alias;
	private final X509Certificate certificate;

	public CertificateInfo(String alias, Certificate certificate) {
		this.alias = alias;
		// A certificate that is not X.509 fails here with ClassCastException, at construction
		// rather than later in a getter.
		this.certificate = (X509Certificate) certificate;
	}

	public String getAlias() {
		return alias;
	}

	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * CN subjektu, alebo cely nazov (RFC 2253), ak CN nema.
	 */
	public String getVydanyPre() {
		return DSignerUtils.getNamedPropertyStr(getVydanyPreRFC(), "CN");
	}

	public String getVydanyPreRFC() {
		// The RFC 2253 form is the string getNamedPropertyStr picks the CN from.
		return certificate.getSubjectX500Principal().getName();
	}

	/**
	 * CN vydavatela, alebo cely nazov (RFC 2253), ak CN nema.
	 */
	public String getVydavatel() {
		return DSignerUtils.getNamedPropertyStr(getVydavatelRFC(), "CN");
	}

	public String getVydavatelRFC() {
		return certificate.getIssuerX500Principal().getName();
	}

	/**
	 * Seriove cislo v desiatkovom tvare.
	 */
	public String getSerioveCislo() {
		// The BigInteger is printed in base 10, e.g. serial 0x1234 gives "4660".
		return certificate.getSerialNumber().toString();
	}
}
