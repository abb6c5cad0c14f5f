/*
 * Selects the certificates that a configured filter accepts. A filter accepts a certificate when
 * at least one of its rules does. A rule accepts only when every one of its conditions holds: key
 * usages, extended key usage OIDs, policy OIDs (exact or by regex), QC statement OIDs, and subject
 * and issuer attribute patterns. Problems with a certificate or a rule are logged, some are also
 * shown to the user, and they count as a non-match rather than an error.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509CertificateHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.config.certificatefilter.CertificateFilterType;
import sk.zallarex.zep.dsigner.xades.config.certificatefilter.RuleType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;

public class CertFilter {
	static final Logger LOG = LoggerFactory.getLogger(CertFilter.class);

	/**
	 * Returns a new list in input order without changing the input; an empty input gives an empty
	 * result.
	 */
	public static ArrayList<CertificateInfo> filter(CertificateFilterType filter, ArrayList<CertificateInfo> certs) {
		ArrayList<CertificateInfo> filteredCerts = new ArrayList<>();
		for(CertificateInfo cert : certs) {
			if(isCertAcceptedByFilter(filter, cert)) {
				filteredCerts.add(cert);
			}
		}
		return filteredCerts;
	}

	/**
	 * Conditions are checked in a fixed order, and the first one that fails returns false, so
	 * later checks and any error dialogs they would show are skipped. A rule whose lists are all
	 * empty accepts every certificate. The cast throws if the certificate is not an
	 * X509Certificate.
	 */
	private static boolean isCertAcceptedByRule(CertificateInfo cert, RuleType rule) {
		X509Certificate certificate = (X509Certificate) cert.getCertificate();

		for(String keyUsage : rule.getKeyUsage()) {
			if(!hasKeyUsage(keyUsage, certificate)) {
				return false;
			}
		}

		for(String extendedKeyUsageOID : rule.getExtendedKeyUsageOID()) {
			if(!hasExtendedKeyUsageOID(extendedKeyUsageOID, certificate)) {
				return false;
			}
		}

		for(String certPolicyOID : rule.getCertificatePolicyOID()) {
			if(!hasCertPolicyOID(certPolicyOID, certificate, false)) {
				return false;
			}
		}

		for(String certPolicyOIDRegex : rule.getCertificatePolicyOIDRegex()) {
			if(!hasCertPolicyOID(certPolicyOIDRegex, certificate, true)) {
				return false;
			}
		}

		for(String qcStatementOID : rule.getQCStatementOID()) {
			if(!hasQcStatementOID(qcStatementOID, certificate)) {
				return false;
			}
		}

		// One style instance serves every subject and issuer check; it maps attribute names such
		// as CN to OIDs.
		BCStrictStyle style = new BCStrictStyle();
		for(String subjectAttrValue : rule.getSubjectAttrValue()) {
			if(!hasSubjectAttrValue(style, subjectAttrValue, certificate)) {
				return false;
			}
		}

		for(String issuerAttrValue : rule.getIssuerAttrValue()) {
			if(!hasIssuerAttrValue(style, issuerAttrValue, certificate)) {
				return false;
			}
		}

		return true;
	}

	private static boolean isCertAcceptedByFilter(CertificateFilterType filter, CertificateInfo cert) {
		// A filter with this ID accepts every certificate without reading its rules. Any other
		// filter with no rules accepts none.
		if("DEFAULT_EMPTY_FILTER_ID".equals(filter.getID())) {
			return true;
		}

		for(RuleType rule : filter.getRules().getRule()) {
			if(isCertAcceptedByRule(cert, rule)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Names are compared case-insensitively and map to positions in the getKeyUsage array, from
	 * DIGITALSIGNATURE at 0 to DECIPHERONLY at 8. A certificate without the key usage extension,
	 * or an unrecognized name, fails the check.
	 */
	private static boolean hasKeyUsage(String keyUsage, X509Certificate cert) {
		if(cert.getKeyUsage() == null) {
			return false;
		}

		if(keyUsage.toUpperCase().equals("DIGITALSIGNATURE")) {
			return cert.getKeyUsage()[0];
		} else if(keyUsage.toUpperCase().equals("NONREPUDIATION")) {
			return cert.getKeyUsage()[1];
		} else if(keyUsage.toUpperCase().equals("KEYENCIPHERMENT")) {
			return cert.getKeyUsage()[2];
		} else if(keyUsage.toUpperCase().equals("DATAENCIPHERMENT")) {
			return cert.getKeyUsage()[3];
		} else if(keyUsage.toUpperCase().equals("KEYAGREEMENT")) {
			return cert.getKeyUsage()[4];
		} else if(keyUsage.toUpperCase().equals("KEYCERTSIGN")) {
			return cert.getKeyUsage()[5];
		} else if(keyUsage.toUpperCase().equals("CRLSIGN")) {
			return cert.getKeyUsage()[6];
		} else if(keyUsage.toUpperCase().equals("ENCIPHERONLY")) {
			return cert.getKeyUsage()[7];
		} else if(keyUsage.toUpperCase().equals("DECIPHERONLY")) {
			return cert.getKeyUsage()[8];
		}

		return false;
	}

	/**
	 * Each extended key usage is compared exactly with the OID string. A missing extension, a null
	 * OID or a parsing error fails the check.
	 */
	private static boolean hasExtendedKeyUsageOID(String keyUsageOID, X509Certificate cert) {
		try {
			if(cert.getExtendedKeyUsage() == null) {
				return false;
			}
			if(keyUsageOID == null) {
				return false;
			}
			for(String extKeyUsageOid : cert.getExtendedKeyUsage()) {
				if(keyUsageOID.equals(extKeyUsageOid)) {
					return true;
				}
			}
		} catch (CertificateParsingException e) {
			LOG.error("Chyba pri kontrole vo filtri certifikatov - ExtenderKeyUsage", e);
		}
		return false;
	}

	private static boolean hasCertPolicyOID(String certPolicyOID, X509Certificate cert, boolean regex) {
		try {
			X509CertificateHolder currCert = new X509CertificateHolder(cert.getEncoded());
			CertificatePolicies currCertPolicies = CertificatePolicies.fromExtensions(currCert.getExtensions());
			if(currCertPolicies == null) {
				return false;
			}
			PolicyInformation[] policyInfo = currCertPolicies.getPolicyInformation();
			if(policyInfo == null) {
				return false;
			}

			for(PolicyInformation curPolInfo : policyInfo) {
				if(regex && curPolInfo.getPolicyIdentifier().getId().toString().toUpperCase().matches("(?i)" + certPolicyOID)) {
					return true;
				}
				if(!regex && certPolicyOID.equals(curPolInfo.getPolicyIdentifier().getId().toString())) {
					return true;
				}
			}
		} catch (Exception e) {
			LOG.error("Chyba pri kontrole vo filtri certifikatov - CertPolicy", e);
		}
		return false;
	}

	private static boolean hasQcStatementOID(String qcStatementOID, X509Certificate cert) {
		try {
			// getExtensionValue returns the value wrapped in a DER OCTET STRING, so it is
			// unwrapped once and its contents are parsed again as the sequence of statements.
			byte[] extValue = cert.getExtensionValue("1.3.6.1.5.5.7.1.3");
			if(extValue != null) {
				ASN1Primitive oct = toDERObject(extValue);
				if(oct instanceof DEROctetString) {
					DEROctetString derOctetString = (DEROctetString) oct;
					oct = toDERObject(derOctetString.getOctets());
					ASN1Sequence seq = (ASN1Sequence) oct;
					// Each element is read as a QCStatement and its ID is compared exactly with
					// the wanted OID; the first match returns true.
					for (int i = 0; i < seq.size(); i++) {
						QCStatement qc = QCStatement.getInstance(seq.getObjectAt(i));
						ASN1ObjectIdentifier oid = qc.getStatementId();
						if (oid != null) {
							if(oid.getId().equals(qcStatementOID)) {
								return true;
							}
						}
					}
				}
			}
		} catch (IOException e) {
			LOG.error("Chyba pri kontrole vo filtri certifikatov - QCStatement", e);
		}
		return false;
	}

	/**
	 * The rule text has the form NAME=regex, so CN=Jan.* gives attribute CN and pattern Jan.*. It
	 * must split into exactly two parts. A pattern containing "=" is rejected, and so is an empty
	 * one such as CN=, since split drops the trailing empty part; both show an error to the user.
	 */
	private static boolean hasSubjectAttrValue(BCStyle bcStyle, String attrValue, X509Certificate cert) {
		String[] attrAndValue = null;
		if(attrValue != null) {
			attrAndValue = attrValue.split("=");
		}

		if(attrAndValue == null || attrAndValue.length != 2) {
			DSignerUtils.showError(Lang.getText("chybaParsovanieSubjectAttrValue") + "\n" + Lang.getText("zleSpecifikovanePravidlo") + ": " + attrValue, new RuntimeException());
			return false;
		}

		String attributeName = attrAndValue[0].trim().toUpperCase();
		String valueRegex = attrAndValue[1];
		String oid = null;

		// A name starting with OID: (any case, after trimming) supplies the OID directly, so
		// oid:1.2.3 gives 1.2.3. Any other name is looked up through the style, and a failed or
		// empty lookup shows an error and fails the check.
		if (attributeName.startsWith("OID:")) {
			oid = attributeName.replaceFirst("OID:", "");
		} else {
			try {
				ASN1ObjectIdentifier oidObject = bcStyle.attrNameToOID(attributeName);
				if(oidObject != null) {
					oid = oidObject.getId();
				}
			} catch (Throwable cause) {
				oid = null;
				LOG.error("Chyba pri parsovani SubjectAttrValue z certifikatu", cause);
				DSignerUtils.showError(Lang.getText("chybaParsovanieSubjectAttrValue") + "\n" + Lang.getText("neznama") + ": " + attrAndValue[0], cause);
				return false;
			}
		}

		if (oid == null) {
			LOG.error("Chyba pri parsovani SubjectAttrValue z certifikatu");
			DSignerUtils.showError(Lang.getText("chybaParsovanieSubjectAttrValue") + "\n" + Lang.getText("neznama") + ": " + attrAndValue[0], new RuntimeException());
			return false;
		}

		try {
			X509CertificateHolder certHolder = new X509CertificateHolder(cert.getEncoded());
			// Every subject attribute whose type equals the OID is tried. Its value must match the
			// whole pattern case-insensitively, and the first match returns true.
			for (RDN rdn : certHolder.getSubject().getRDNs()) {
				for (AttributeTypeAndValue typeAndValue : rdn.getTypesAndValues()) {
					if(typeAndValue.getType().toString().equals(oid)) {
						if(typeAndValue.getValue().toString().toUpperCase().matches("(?i)" + valueRegex)) {
							return true;
						}
					}
				}
			}
		} catch (CertificateEncodingException e) {
			LOG.error("Chyba pri parsovani certifikatu", e);
			DSignerUtils.showError(Lang.getText("chybaPriParsovaniCertifikatu"), e);
		} catch (IOException e) {
			LOG.error("Chyba pri parsovani certifikatu", e);
			DSignerUtils.showError(Lang.getText("chybaPriParsovaniCertifikatu"), e);
		}

		return false;
	}

	/**
	 * Uses the same parsing and matching as the subject check, applied to the issuer name and
	 * using the issuer message texts.
	 */
	private static boolean hasIssuerAttrValue(BCStyle bcStyle, String attrValue, X509Certificate cert) {
		String[] attrAndValue = null;
		if(attrValue != null) {
			attrAndValue = attrValue.split("=");
		}
		if(attrAndValue == null || attrAndValue.length != 2) {
			DSignerUtils.showError(Lang.getText("chybaParsovanieIssuerAttrValue") + "\n" + Lang.getText("zleSpecifikovanePravidlo") + ": " + attrValue, new RuntimeException());
			return false;
		}

		String attributeName = attrAndValue[0].trim().toUpperCase();
		String valueRegex = attrAndValue[1];
		String oid = null;

		if (attributeName.startsWith("OID:")) {
			oid = attributeName.replaceFirst("OID:", "");
		} else {
			try {
				ASN1ObjectIdentifier oidObject = bcStyle.attrNameToOID(attributeName);
				if(oidObject != null) {
					oid = oidObject.getId();
				}
			} catch (Throwable cause) {
				oid = null;
				LOG.error("Chyba pri parsovani IssuerAttrValue z certifikatu", cause);
				DSignerUtils.showError(Lang.getText("chybaParsovanieIssuerAttrValue") + "\n" + Lang.getText("neznama") + ": " + attrAndValue[0], cause);
				return false;
			}
		}

		if (oid == null) {
			LOG.error("Chyba pri parsovani IssuerAttrValue z certifikatu");
			DSignerUtils.showError(Lang.getText("chybaParsovanieIssuerAttrValue") + "\n" + Lang.getText("neznama") + ": " + attrAndValue[0], new RuntimeException());
			return false;
		}

		try {
			X509CertificateHolder certHolder = new X509CertificateHolder(cert.getEncoded());
			for (RDN rdn : certHolder.getIssuer().getRDNs()) {
				for (AttributeTypeAndValue typeAndValue : rdn.getTypesAndValues()) {
					if(typeAndValue.getType().toString().equals(oid)) {
						if(typeAndValue.getValue().toString().toUpperCase().matches("(?i)" + valueRegex)) {
							return true;
						}
					}
				}
			}
		} catch (CertificateEncodingException e) {
			LOG.error("Chyba pri parsovani certifikatu", e);
			DSignerUtils.showError(Lang.getText("chybaPriParsovaniCertifikatu"), e);
		} catch (IOException e) {
			LOG.error("Chyba pri parsovani certifikatu", e);
			DSignerUtils.showError(Lang.getText("chybaPriParsovaniCertifikatu"), e);
		}

		return false;
	}

	/**
	 * Reads only the first ASN.1 object from the bytes; a malformed encoding surfaces as an
	 * IOException.
	 */
	private static ASN1Primitive toDERObject(byte[] data) throws IOException {
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		ASN1InputStream DIS = new ASN1InputStream(inStream);
		return DIS.readObject();
	}
}
