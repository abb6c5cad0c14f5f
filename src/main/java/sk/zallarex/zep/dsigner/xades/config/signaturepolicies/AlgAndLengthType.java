/*
 * JAXB binding that pairs a required Algorithm URI with an optional MinKeyLength, marshalled in
 * that order.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="AlgAndLengthType", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", propOrder={"algorithm", "minKeyLength"})
public class AlgAndLengthType {

	// Held as a plain String. The anyURI schema type is a mapping only, and this class does not
	// check the URI.
	@XmlElement(name="Algorithm", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	@XmlSchemaType(name="anyURI")
	protected String algorithm;
	// BigInteger matches an unbounded schema integer. The field is null when MinKeyLength is
	// absent, so callers must test for null before comparing key sizes.
	@XmlElement(name="MinKeyLength", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0")
	protected BigInteger minKeyLength;
	
	public String getAlgorithm() {
		return algorithm;
	}
	
	public void setAlgorithm(String value) {
		this.algorithm = value;
	}
	
	public BigInteger getMinKeyLength() {
		return minKeyLength;
	}
	
	public void setMinKeyLength(BigInteger value) {
		this.minKeyLength = value;
	}
}
