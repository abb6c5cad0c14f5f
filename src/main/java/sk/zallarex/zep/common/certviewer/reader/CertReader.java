/*
 * Turns an X.509 certificate, given as a parsed Certificate or as a file path, into a
 * CertificateInfo that holds labelled, categorised display properties. Both public
 * getCertificateInfo methods end in parseCertBytes. It reads the basic fields from the JDK
 * certificate and the names and policies from a Bouncy Castle holder, then renders the extensions
 * through the helper methods. Those helpers turn binary values into spaced hex, key usage flags
 * into comma-separated names, and policies into indented text. The Lang given to the constructor
 * picks the property labels and the date locale. The extension and thumbprint helpers log their
 * read failures and return empty, partial or null text instead of throwing.
 */
package sk.zallarex.zep.common.certviewer.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.CertProperty;
import sk.zallarex.zep.common.certviewer.objects.CertPropertyLabel;
import sk.zallarex.zep.common.certviewer.objects.CertificateInfo;
import sk.zallarex.zep.common.certviewer.reader.exceptions.CertReadException;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

/**
 * The Class CertReader.
 */
public class CertReader {

	/** The cert path. */
	String certPath;

	/** The cert file. */
	File certFile;

	/**
	 * Used by parseCertBytes both to build the CertPropertyLabel texts and to supply the locale
	 * for the validity dates.
	 */
	private final Lang lang;

	/**
	 * Instantiates a new cert reader.
	 * 
	 * @param lang
	 *            the lang
	 */
	public CertReader(Lang lang) {
		this.lang = lang;
	}

	final Logger LOG = LoggerFactory.getLogger(CertReader.class);

	/**
	 * Get certificate information inside CertificateInfo object.
	 * 
	 * @param cert
	 *            The certificate.
	 * @return The CertificateInfo
	 * @throws CertReadException
	 * @throws IOException
	 * @throws CertificateEncodingException
	 */
	public CertificateInfo getCertificateInfo(Certificate cert) throws CertReadException, IOException, CertificateEncodingException {
		// The cast throws ClassCastException for a non-X.509 certificate, and that exception is
		// not turned into a CertReadException here.
		X509Certificate x509certificate = (X509Certificate) cert;
		byte[] certBytes = x509certificate.getEncoded();
		return parseCertBytes(x509certificate, certBytes);
	}

	/**
	 * Get certificate information inside CertificateInfo object.
	 * 
	 * @param certPath
	 *            The path for certificate.
	 * @return The CertificateInfo
	 * @throws CertReadException 
	 * @throws IOException 
	 */
	public CertificateInfo getCertificateInfo(String certPath) throws CertReadException, IOException {

		File certFile = new File(certPath);

		// Existence and readability are checked before any read, so these two cases get their own
		// messages instead of the generic read or parse error below.
		if (!certFile.exists()) {
			throw new CertReadException("Error: File (" + certPath + ") does not exist.");
		}
		if (!certFile.canRead()) {
			throw new CertReadException("Error: Can't read file " + certPath + ".");
		}

		// IOException is caught first so that read failures are told apart from parse failures.
		// Every other exception lands in the invalid-certificate branch, including
		// CertificateException and the NullPointerException raised when getBytesFromFile returns
		// null for an oversized file.
		try {
			byte[] certBytes = getBytesFromFile(certFile);

			X509Certificate x509certificate = createX509Certificate(certBytes);
			return parseCertBytes(x509certificate, certBytes);
		} catch (IOException e) {
			LOG.error("Nepodarilo sa nacitat subor " + certPath, e);
			throw new CertReadException("Error: Cannot read file (" + certPath + ").");
		} catch (Exception e) {
			LOG.error("Certifikat nie je validny subor certifikatu", e);
			throw new CertReadException("Error: Certificate (" + certPath + ") is not a valid certificate file.");
		}

	}

	/**
	 * Adds properties in a fixed order and tags each with a category: V1F for basic fields, EXT
	 * for extensions, CREXT as a second tag on key usage, PROP for the thumbprint, and OTH for the
	 * single name attributes that other code can look up.
	 */
	protected CertificateInfo parseCertBytes(X509Certificate certificate, byte[] certBytes) throws IOException, CertificateEncodingException {
		CertificateInfo certificateInfo = new CertificateInfo();
		certificateInfo.setCertBytes(certBytes);

		String vydavatelRFC = "";
		String vydanyPreRFC = "";

		CertProperty certProperty;
		final String RFC4514_STYLE = "S=";
		X509CertificateHolder certHolder = new X509CertificateHolder(certificate.getEncoded());
		// The Bouncy Castle name string writes the state attribute as ST=, and this becomes S=, so
		// "CN=X,ST=Y" turns into "CN=X,S=Y". The replacement is purely textual and also changes an
		// "ST=" that appears inside a value.
		vydavatelRFC = certHolder.getIssuer().toString().replace("ST=", RFC4514_STYLE);
		vydanyPreRFC = certHolder.getSubject().toString().replace("ST=", RFC4514_STYLE);

		CertPropertyLabel cpl = new CertPropertyLabel(lang);
		/* get version */
		int version = certificate.getVersion();
		// getVersion yields 1 to 3, so a typical certificate shows "V3".
		certProperty = new CertProperty(cpl.PROP_VERSION, "V" + version);
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);

		/* get serial number */
		BigInteger serialNumber = certificate.getSerialNumber();

		// The serial number is shown in decimal, not in hex.
		String serialNumberStr = serialNumber.toString();
		certProperty = new CertProperty(cpl.PROP_SERIAL_NUMBER, serialNumberStr);
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);

		/* get sig algorithm */
		String sigAlgName = certificate.getSigAlgName();
		certProperty = new CertProperty(cpl.PROP_SIG_ALGORITHM, sigAlgName);
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);
		/* get vydavatel */
		certProperty = new CertProperty(cpl.PROP_ISSUER, vydavatelRFC, getRdnTextAreaStr(certHolder.getIssuer().getRDNs()));
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);

		/* get valid from */
		Date validFrom = certificate.getNotBefore();
		final String validFromStr = CertViewerUtils.dateToString(validFrom, lang.getLocale());
		certProperty = new CertProperty(cpl.PROP_VALID_FROM, validFromStr);
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);

		/* get valid to */
		Date validTo = certificate.getNotAfter();
		final String validToStr = CertViewerUtils.dateToString(validTo, lang.getLocale());
		certProperty = new CertProperty(cpl.PROP_VALID_TO, validToStr);
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);

		/* get vydany pre */
		certProperty = new CertProperty(cpl.PROP_SUBJECT, vydanyPreRFC, getRdnTextAreaStr(certHolder.getSubject().getRDNs()));
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);

		/* get public key */
		PublicKey publicKey = certificate.getPublicKey();
		String algorithm = publicKey.getAlgorithm();
		// The algorithm name is the short value and the key's full toString text is the detail
		// text.
		String taPublicKey = publicKey.toString();
		certProperty = new CertProperty(cpl.PROP_PUBLIC_KEY, algorithm, taPublicKey);
		certProperty.addCategory("V1F");
		certificateInfo.addCertProperty(certProperty);

		/* get authority identifier */
		byte[] aki = certificate.getExtensionValue("2.5.29.35");
		// getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the hex
		// includes the outer tag and length bytes. An absent extension yields "".
		String akiStr = byteArrayToHexString(aki);
		certProperty = new CertProperty(cpl.PROP_AUTHORITY_KEY_IDENTIFIER, akiStr);
		certProperty.addCategory("EXT");
		certificateInfo.addCertProperty(certProperty);

		/* get subject key identifier */
		byte[] ski = certificate.getExtensionValue("2.5.29.14");
		String skiStr = byteArrayToHexString(ski);
		certProperty = new CertProperty(cpl.PROP_SUBJECT_KEY_IDENTIFIER, skiStr);
		certProperty.addCategory("EXT");
		certificateInfo.addCertProperty(certProperty);

		/* get key usage */
		boolean[] keyUsage = certificate.getKeyUsage();
		String keyUsageStr = getKeyUsageStr(keyUsage);
		certProperty = new CertProperty(cpl.PROP_KEY_USAGE, keyUsageStr);
		certProperty.addCategory("EXT");
		certProperty.addCategory("CREXT");
		certificateInfo.addCertProperty(certProperty);

		/* get CRL distribution points */
		String distrPointsStr = getDistrPointsStr(certificate);
		certProperty = new CertProperty(cpl.PROP_CRL_DISTR_POINTS, distrPointsStr);
		certProperty.addCategory("EXT");
		certificateInfo.addCertProperty(certProperty);

		/* get policies OID - certificate policies */
		String policiesStr = getPoliciesStr(certBytes, certificateInfo);
		// The policies are parsed again from certBytes rather than from the certificate object;
		// getCertificateInfo(Certificate) passes the certificate's own encoding as those bytes.
		certProperty = new CertProperty(cpl.PROP_CERT_POLICIES, policiesStr);
		certProperty.addCategory("EXT");
		certificateInfo.addCertProperty(certProperty);

		/* get qc statements */
		String qcStatStr = byteArrayToHexString(getQCStatementsString(certificate));
		// The inner octets of the QC statements extension are shown as raw hex; a missing
		// extension or a non-OCTET STRING value gives null, which renders as "".
		certProperty = new CertProperty(cpl.PROP_QC_STATEMENTS, qcStatStr);
		certProperty.addCategory("EXT");
		certificateInfo.addCertProperty(certProperty);

		/*
		 * add thumbprint algorithm sha1 for thumbprint
		 */
		String thumbprintAlg = "SHA1";
		certProperty = new CertProperty(cpl.PROP_THUMBPRINT_ALGORITHM, thumbprintAlg);
		certProperty.addCategory("PROP");
		certificateInfo.addCertProperty(certProperty);

		/*
		 * add thumbprint property
		 */
		String thumbprintStr = getThumbprintAsStr(certificate, thumbprintAlg);
		// This is the SHA1 digest of the full DER encoding, in spaced hex. It is null if hashing
		// fails.
		certProperty = new CertProperty(cpl.PROP_THUMBPRINT, thumbprintStr);
		certProperty.addCategory("PROP");
		certificateInfo.addCertProperty(certProperty);

		/*
		 * property for methods
		 */
		RDN[] issuerORdns = certHolder.getIssuer().getRDNs(BCStyle.O);
		String issuerO = "";
		// Only the first O attribute of the issuer is kept, and an issuer without O gives "". The
		// two CN lookups below follow the same rule.
		if (issuerORdns != null && issuerORdns.length > 0) {
			issuerO = issuerORdns[0].getFirst().getValue().toString();
		}
		certProperty = new CertProperty("PROP_ISSUER_O", issuerO);
		certProperty.addCategory("OTH");
		certificateInfo.addCertProperty(certProperty);

		RDN[] issuerCNRdns = certHolder.getIssuer().getRDNs(BCStyle.CN);
		String issuerCN = "";
		if (issuerCNRdns != null && issuerCNRdns.length > 0) {
			issuerCN = issuerCNRdns[0].getFirst().getValue().toString();
		}
		certProperty = new CertProperty("PROP_ISSUER_CN", issuerCN);
		certProperty.addCategory("OTH");
		certificateInfo.addCertProperty(certProperty);

		RDN[] subjectCNRdns = certHolder.getSubject().getRDNs(BCStyle.CN);
		String subjectCN = "";
		if (subjectCNRdns != null && subjectCNRdns.length > 0) {
			subjectCN = subjectCNRdns[0].getFirst().getValue().toString();
		}
		certProperty = new CertProperty("PROP_SUBJECT_CN", subjectCN);
		certProperty.addCategory("OTH");
		certificateInfo.addCertProperty(certProperty);

		// The status is set to WARN unconditionally; this method checks no validity, chain or
		// revocation.
		certificateInfo.setCertStatus(CertificateInfo.CertStatus.CERT_STATUS_WARN);
		return certificateInfo;
	}

	/**
	 * Produces text such as "[1]Certificate Policy:\n     Policy Identifier=1.2.3\n" with each
	 * qualifier indented one more five-space level below. It returns "" when the certificate has
	 * no policies extension.
	 */
	protected String getPoliciesStr(byte[] certBytes, CertificateInfo certificateInfo) {
		StringBuilder sb = new StringBuilder();
		// The anyPolicy OID is printed by name instead of as a number.
		ASN1ObjectIdentifier ANY_POLICY = new ASN1ObjectIdentifier("2.5.29.32.0");
		String indentation = "     ";
		// Any exception, such as a CPS qualifier that is not an ASN1String, is logged and the text
		// built up to that point is returned.
		try {
			X509CertificateHolder currCert = new X509CertificateHolder(certBytes);
			CertificatePolicies currCertPolicies = CertificatePolicies.fromExtensions(currCert.getExtensions());
			if (currCertPolicies == null) {
				return "";
			}
			PolicyInformation[] policyInfos = currCertPolicies.getPolicyInformation();
			if (policyInfos == null) {
				return "";
			}
			for (int i = 0; i < policyInfos.length; i++) {
				PolicyInformation polInfo = policyInfos[i];
				String polId;
				if (ANY_POLICY.equals(polInfo.getPolicyIdentifier())) {
					polId = "anyPolicy";
				} else {
					polId = polInfo.getPolicyIdentifier().getId();

				}
				sb.append("[").append(i + 1).append("]Certificate Policy:").append("\n");
				sb.append(indentation + "Policy Identifier=").append(polId).append("\n");

				ASN1Sequence policyQualifiers = polInfo.getPolicyQualifiers();
				if (policyQualifiers != null) {
					// j numbers the qualifiers within policy i from 1, which gives labels such as
					// "[2,1]" for the first qualifier of the second policy.
					int j = 0;
					for (Iterator<ASN1Encodable> iter = policyQualifiers.iterator(); iter.hasNext();) {
						j++;
						String policyQualifierId;
						PolicyQualifierInfo pqi = PolicyQualifierInfo.getInstance(iter.next());
						if (PolicyQualifierId.id_qt_cps.equals(pqi.getPolicyQualifierId())) {
							policyQualifierId = "CPS";
						} else {
							if (PolicyQualifierId.id_qt_unotice.equals(pqi.getPolicyQualifierId())) {
								policyQualifierId = "User Notice";
							} else {
								policyQualifierId = pqi.getPolicyQualifierId().toString();
							}
						}
						sb.append(indentation).append("[").append(i + 1).append(",").append(j).append("]Policy Qualifier Info:").append("\n");
						sb.append(indentation + indentation).append("Policy Qualifier Id=").append(policyQualifierId).append("\n");
						sb.append(indentation + indentation + indentation).append("Qualifier:").append("\n");
						// A CPS qualifier body is appended as its string value, with no newline
						// after it.
						if (PolicyQualifierId.id_qt_cps.equals(pqi.getPolicyQualifierId())) {
							sb.append(indentation + indentation + indentation + indentation);

							// qualifier is read as an ASN1String
							sb.append(((ASN1String) pqi.getQualifier()).getString());

						} else {
							// A User Notice prints its explicit text and its notice reference,
							// each only when present.
							if (PolicyQualifierId.id_qt_unotice.equals(pqi.getPolicyQualifierId())) {
								// qualifier is parsed as UserNotice
								UserNotice un = UserNotice.getInstance(pqi.getQualifier());
								if (un != null) {
									if (un.getExplicitText() != null) {
										sb.append(indentation + indentation + indentation + indentation).append("Notice Text=")
												.append(un.getExplicitText().getString()).append("\n");
									}
									if (un.getNoticeRef() != null) {
										StringBuilder nSb = new StringBuilder();
										ASN1Integer[] numbers = un.getNoticeRef().getNoticeNumbers();
										// The notice numbers are joined with ", ", so organisation
										// "Org" with numbers 1 and 2 prints "Notice Reference=Org
										// (1, 2)".
										for (int ni = 0; ni < numbers.length; ni++) {
											if (ni != 0) {
												nSb.append(", ");
											}
											nSb.append(numbers[ni].getValue().toString());
										}
										sb.append(indentation + indentation + indentation + indentation);
										sb.append("Notice Reference=").append(un.getNoticeRef().getOrganization().getString());
										sb.append(" (").append(nSb.toString()).append(")\n");
									}

								}

							} else {
								// Qualifier types other than CPS and User Notice get only the Id
								// and "Qualifier:" header lines, with no body.
								policyQualifierId = pqi.getPolicyQualifierId().toString();
							}
						}

					}
				}

			}
		} catch (Exception e) {
			LOG.error("Nastala chyba pri ziskavani politik certifikatu", e);
		}
		return sb.toString();
	}

	/**
	 * The algorithm name goes straight to MessageDigest.getInstance, so it must be a name that an
	 * installed provider accepts. Any exception is logged and null is returned.
	 */
	protected String getThumbprintAsStr(X509Certificate certificate, String algorithm) {
		try {
			byte[] certEncoding = certificate.getEncoded();

			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] digest = md.digest(certEncoding);

			return byteArrayToHexString(digest);
		} catch (Exception e) {
			LOG.error("Chyba pri ziskavani odtlacku certifikatu", e);
		}
		return null;
	}

	/**
	 * X509ExtensionUtil unwraps the OCTET STRING around the extension value. The CRLDistPoint's
	 * own toString is used as the display text, and "" is returned when the extension is absent or
	 * unreadable.
	 */
	protected String getDistrPointsStr(X509Certificate x509certificate) {
		// CRL distribution points extension
		byte[] extension = x509certificate.getExtensionValue("2.5.29.31");
		if (extension != null) {
			try {
				CRLDistPoint distPoints = CRLDistPoint.getInstance(X509ExtensionUtil.fromExtensionValue(extension));
				return distPoints.toString();
			} catch (IOException e) {
				LOG.error("Chyba pri ziskavani distr points", e);
			}
		}
		return "";
	}

	/**
	 * Returns the DER bytes of the QC statements value without parsing the individual statements.
	 */
	protected byte[] getQCStatementsString(X509Certificate cert) {
		try {
			byte[] qcStatementsValue = cert.getExtensionValue("1.3.6.1.5.5.7.1.3");
			if (qcStatementsValue == null) {
				// certificate does not contain these qc statements
				return null;
			}

			// The outer object of any extension value is expected to be the OCTET STRING wrapper;
			// anything else returns null.
			ASN1Primitive derObject = toDERObject(qcStatementsValue);

			if (!(derObject instanceof DEROctetString)) {
				return null;
			}
			DEROctetString derOctetString = (DEROctetString) derObject;
			return derOctetString.getOctets();
		} catch (IOException e) {
			LOG.error("Chyba pri ziskavani QCStatements retazca", e);
		}
		return null;
	}

	/**
	 * A null input returns null. Otherwise the bytes are parsed as a single CRL in DER or PEM form
	 * by the default X.509 factory.
	 */
	protected X509CRL getX509CRL(byte[] crl) throws CertificateException, NoSuchProviderException, CRLException {
		if (crl == null) {
			return null;
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509CRL) cf.generateCRL(new ByteArrayInputStream(crl));
	}

	/**
	 * Argument boolean vector array as defined in CertificateInfo. It describes the binary notation of key usage.
	 * 
	 * @param keyUsage
	 * @return string represented usage
	 */
	protected String getKeyUsageStr(boolean[] keyUsage) {
		// Index i follows the bit order of the KeyUsage extension, from Digital Signature at 0 to
		// Decipher Only at 8, and indices past 8 are ignored. For example, {true, true, false}
		// gives "Digital Signature, Non-Repudiation". A null array gives "".
		String result = "";
		if (keyUsage == null) {
			return result;
		}
		int cntTrue = 0;
		for (int i = 0; i < keyUsage.length; i++) {
			if (keyUsage[i] == true) {
				cntTrue++;
			}
		}
		for (int i = 0; i < keyUsage.length; i++) {
			if (i == 0) {
				if (keyUsage[0] == true) {
					result += "Digital Signature, ";
					cntTrue--;
				}
			} else if (i == 1) {
				if (keyUsage[1] == true) {
					result += "Non-Repudiation, ";
					cntTrue--;
				}
			} else if (i == 2) {
				if (keyUsage[2] == true) {
					result += "Key Encipherment, ";
					cntTrue--;
				}
			} else if (i == 3) {
				if (keyUsage[3] == true) {
					result += "Data Encipherment, ";
					cntTrue--;
				}
			} else if (i == 4) {
				if (keyUsage[4] == true) {
					result += "Key Agreement, ";
					cntTrue--;
				}
			} else if (i == 5) {
				if (keyUsage[5] == true) {
					result += "Key Certificate Sign, ";
				}
			} else if (i == 6) {
				if (keyUsage[6] == true) {
					result += "CRL Sign, ";
				}
			} else if (i == 7) {
				if (keyUsage[7] == true) {
					result += "Encipher Only, ";
				}
			} else if (i == 8) {
				if (keyUsage[8] == true) {
					result += "Decipher Only, ";
				}
			}
		}
		// cut the trailing separator
		if (result.length() > 0) {
			// Removes the final ", " separator.
			result = result.substring(0, result.length() - 2);
		}
		return result;
	}

	/**
	 * Reads the whole file into one array. A length above Integer.MAX_VALUE returns null instead
	 * of throwing.
	 */
	protected byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();

		// You cannot create an array using a long type.
		// It needs to be an int type.
		// Before converting to an int type, check
		// to ensure that file is not larger than Integer.MAX_VALUE.
		if (length > Integer.MAX_VALUE) {
			return null;
		}

		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// read may return fewer bytes than requested, so the loop keeps going until the array is
		// full or read returns -1 at end of file.
		while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			// A file that shrank while being read, leaving fewer bytes than its reported length,
			// is reported as an IOException.
			throw new IOException("Error: Could not completely read certificate " + file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	/**
	 * The X.509 CertificateFactory accepts both DER and PEM input; a null array returns null,
	 * which the caller then fails on while parsing.
	 */
	protected X509Certificate createX509Certificate(byte[] cert) throws IOException, CertificateException, NoSuchProviderException {
		if (cert == null) {
			return null;
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
	}

	/**
	 * Builds a new string in which every occurrence of chrToRepl is replaced by the whole replChr
	 * string, so "a,b" with ',' and "; " gives "a; b". The buffer itself is not changed.
	 */
	protected String replaceChar(StringBuffer origStr, char chrToRepl, String replChr) {
		String replacedStr = "";
		for (int i = 0; i < origStr.length(); i++) {
			char c = origStr.charAt(i);
			if (c == chrToRepl) {
				replacedStr += replChr;
			} else {
				replacedStr += c;
			}
		}
		return replacedStr;
	}

	/**
	 * Replaces the single character just before index, and only if it equals chrToRepl. This
	 * mutates the caller's StringBuffer, and index must be between 1 and the buffer length or
	 * charAt throws.
	 */
	protected String replaceCharCond(StringBuffer origStr, int index, char chrToRepl, String replStr) {
		if (origStr.charAt(index - 1) == chrToRepl) {
			origStr.replace(index - 1, index, replStr);
		}
		return origStr.toString();
	}

	/**
	 * strToRepl is used as a regular expression by replaceAll, so characters such as '.' or '+'
	 * keep their regex meaning. A null buffer returns null.
	 */
	protected String replaceString(StringBuffer origStr, String strToRepl, String replStr) {
		if (origStr == null) {
			return null;
		}
		return origStr.toString().replaceAll(strToRepl, replStr);
	}

	protected String getPropertyStr(String rfcRawStr) {
		String result = new String(rfcRawStr);

		Pattern pattern = Pattern.compile("([A-Z\\.0-9]+\\=)");
		Matcher matcher = pattern.matcher(rfcRawStr);
		while (matcher.find()) {
			String strToFilter = matcher.group();
			result = replaceString(new StringBuffer(result), strToFilter, "");
		}
		return rfcRawStr;
	}

	/**
	 * Writes one "NAME=value" line per RDN in array order, using BCStrictStyle display names, with
	 * no trailing newline; for example "CN=Test CA\nC=SK". A multi-valued RDN contributes only its
	 * first attribute.
	 */
	protected String getRdnTextAreaStr(RDN[] rdns) {
		StringBuilder sb = new StringBuilder();
		BCStrictStyle style = new BCStrictStyle();
		for (int i = 0; i < rdns.length; i++) {
			sb.append(style.oidToDisplayName(rdns[i].getFirst().getType())).append("=").append(rdns[i].getFirst().getValue())
					.append(i == rdns.length - 1 ? "" : "\n");
		}
		return sb.toString();
	}

	/**
	 * Each byte becomes two uppercase hex digits followed by a space, so {0x0A, 0xFF} gives "0A FF
	 * ". A null or empty array gives "".
	 */
	protected String byteArrayToHexString(byte[] in) {
		byte ch = 0x00;
		int i = 0;
		if (in == null || in.length <= 0)
			return "";

		String pseudo[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

		StringBuffer out = new StringBuffer(in.length * 2);

		while (i < in.length) {
			// first 4 bits, shifted by 4.
			ch = (byte) (in[i] & 0xF0);
			// >>> on a byte works on the sign-extended int, so for 0xF0 the cast back gives 0xFF
			// (-1). The mask below reduces it to 0x0F before it indexes the table.
			ch = (byte) (ch >>> 4);
			// shift the bits down
			ch = (byte) (ch & 0x0F);
			out.append(pseudo[(int) ch]); // convert the nibble to a String Character
			ch = (byte) (in[i] & 0x0F); // Bits 4-7
			out.append(pseudo[(int) ch]); // convert the nibble to a String Character

			// The condition always holds, so every byte is followed by a space, including the last
			// one.
			if (i % 1 == 0)
				out.append(" ");
			// A newline follows the bytes at indices 19, 39 and so on, which gives rows of 20
			// bytes.
			if (i > 0 && (i + 1) % 20 == 0) {
				if (i % 1 != 0)
					out.append(" ");
				out.append("\n");
			}

			i++;
		}
		return new String(out);
	}

	/**
	 * property is inserted into the regex unescaped, and the value runs up to the next newline.
	 * When several lines match, the last one wins, and the newline is kept: for "CN=Test\nO=Org\n"
	 * with property "O" the result is "Org\n". No match gives null.
	 */
	protected String getPropertyFromString(String str, String property) {
		String result = null;
		Pattern pattern = Pattern.compile("(" + property + "\\=.*\\n)");
		Matcher matcher = pattern.matcher(str);
		while (matcher.find()) {
			result = matcher.group();
			result = replaceString(new StringBuffer(result), property + "=", "");
		}
		return result;
	}

	/**
	 * Reads only the first ASN.1 object in data; any bytes after it are ignored.
	 */
	private static ASN1Primitive toDERObject(byte[] data) throws IOException {
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		ASN1InputStream DIS = new ASN1InputStream(inStream);
		return DIS.readObject();
	}

}
