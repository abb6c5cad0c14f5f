/*
 * JAXB binding that holds the single DefaultDigestAlg URI, read and written through a plain getter
 * and setter.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="NoSignaturePolicyInfoType", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", propOrder={"defaultDigestAlg"})
public class NoSignaturePolicyInfoType {
	
	// Marked required for the schema. The field itself is null until it is set or read from a
	// document containing the element.
	@XmlElement(name="DefaultDigestAlg", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	@XmlSchemaType(name="anyURI")
	protected String defaultDigestAlg;

	public String getDefaultDigestAlg() {
		return defaultDigestAlg;
	}
	
	public void setDefaultDigestAlg(String value) {
		defaultDigestAlg = value;
	}
}
