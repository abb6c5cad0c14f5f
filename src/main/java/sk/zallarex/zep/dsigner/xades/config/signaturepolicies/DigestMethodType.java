/*
 * Read-only JAXB binding of the digest method: JAXB fills the field directly, and the class offers
 * only a getter.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The XML-DSig type; only its Algorithm attribute is read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="DigestMethodType", namespace="http://www.w3.org/2000/09/xmldsig#")
public class DigestMethodType {

	/**
	 * Without a schema, unmarshalling does not enforce required, so a missing Algorithm leaves
	 * this field null.
	 */
	@XmlAttribute(name="Algorithm", required=true)
	@XmlSchemaType(name="anyURI")
	protected String algorithm;

	public String getAlgorithm() {
		return algorithm;
	}
}
