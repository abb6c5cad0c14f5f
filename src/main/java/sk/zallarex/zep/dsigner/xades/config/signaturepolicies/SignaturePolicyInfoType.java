/*
 * JAXB binding for one signature policy, marshalled in this order: its Identifier URI, a list of
 * SigPolicyHash entries, a NotBefore/NotAfter validity window, a SigningTime flag, a Url, a
 * DefaultDigestAlg, and optional SignerAlgorithmConstraints. Every member except the hash list has
 * a plain getter and setter. The hash list is created on first access and returned live. Absent
 * object-valued elements leave their fields null.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="SignaturePolicyInfoType", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", propOrder={"identifier", "sigPolicyHash", "notBefore", "notAfter", "signingTime", "url", "defaultDigestAlg", "signerAlgorithmConstraints"})
public class SignaturePolicyInfoType {
	
	@XmlElement(name="Identifier", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	@XmlSchemaType(name="anyURI")
	protected String identifier;  //1..1
	@XmlElement(name="SigPolicyHash", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	protected List<DigestAlgAndValueType> sigPolicyHash;
	// NotBefore and NotAfter are xs:dateTime values held as XMLGregorianCalendar. This class only
	// stores them and checks no ordering between the two.
	@XmlElement(name="NotBefore", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	@XmlSchemaType(name="dateTime")
	protected XMLGregorianCalendar notBefore;
	@XmlElement(name="NotAfter", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	@XmlSchemaType(name="dateTime")
	protected XMLGregorianCalendar notAfter;
	// Primitive boolean, so a missing SigningTime element leaves false and cannot be told apart
	// from an explicit false.
	@XmlElement(name="SigningTime", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0")
	protected boolean signingTime;
	@XmlElement(name="Url", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	@XmlSchemaType(name="anyURI")
	protected String url;
	@XmlElement(name="DefaultDigestAlg", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	@XmlSchemaType(name="anyURI")
	protected String defaultDigestAlg;
	// Null when the element is absent. A present element with no AlgAndLength entries gives an
	// AlgConstraintsListType whose list is empty.
	@XmlElement(name="SignerAlgorithmConstraints", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0")
	protected AlgConstraintsListType signerAlgorithmConstraints;
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(String value) {
		identifier = value;
	}
	
	// Never returns null. Hashes are added through the returned live list, since there is no
	// setter for it.
	public List<DigestAlgAndValueType> getSigPolicyHash() {
		if (sigPolicyHash==null) {
			sigPolicyHash = new ArrayList<DigestAlgAndValueType>();
		}
		return sigPolicyHash;
	}
	
	public XMLGregorianCalendar getNotBefore() {
		return notBefore;
	}
	
	public void setNotBefore(XMLGregorianCalendar value) {
		notBefore = value;
	}
	
	public XMLGregorianCalendar getNotAfter() {
		return notAfter;
	}
	
	public void setNotAfter(XMLGregorianCalendar value) {
		notAfter = value;
	}
	
	// Returns false both for an explicit false and for an absent element.
	public boolean isSigningTime() {
		return signingTime;
	}
	
	public void setSigningTime(boolean value) {
		signingTime = value;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String value) {
		this.url = value;
	}
	
	public String getDefaultDigestAlg() {
		return defaultDigestAlg;
	}
	
	public void setDefaultDigestAlg(String value) {
		defaultDigestAlg = value;
	}
	
	public AlgConstraintsListType getSignerAlgorithmConstraints() {
		return signerAlgorithmConstraints;
	}
	
	public void setSignerAlgorithmConstraints(AlgConstraintsListType value) {
		signerAlgorithmConstraints = value;
	}
}
