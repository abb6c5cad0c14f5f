/*
 * Read-only JAXB binding of a digest: JAXB fills both fields directly, and the class offers
 * getters only.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The XAdES type: a ds:DigestMethod and a Base64 ds:DigestValue, both in the XML-DSig namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="DigestAlgAndValueType", namespace="http://uri.etsi.org/01903/v1.3.2#", propOrder={"digestMethod", "digestValue"})
public class DigestAlgAndValueType {

	// Field access binds these fields directly, and propOrder keeps DigestMethod before
	// DigestValue.
	@XmlElement(name="DigestMethod", namespace="http://www.w3.org/2000/09/xmldsig#", required=true)
	protected DigestMethodType digestMethod;
	// byte[] binds to xs:base64Binary, so this holds the decoded digest bytes, not the Base64
	// text.
	@XmlElement(name="DigestValue", namespace="http://www.w3.org/2000/09/xmldsig#", required=true)
	protected byte[] digestValue;

	public DigestMethodType getDigestMethod() {
		return digestMethod;
	}

	public byte[] getDigestValue() {
		return digestValue;
	}
}
