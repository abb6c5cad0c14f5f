/*
 * JAXB binding for the SignaturePoliciesInfo root element, marshalled in this order: an optional
 * PresentIdentifierInASiC flag, an optional NoSignaturePolicyInfo block, then any number of
 * SignaturePolicyInfo entries. The two optional members are plain nullable fields with getters and
 * setters. The policy list is created on first access and handed out live.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"presentIdentifierInASiC", "noSignaturePolicyInfo", "signaturePolicyInfo"})
@XmlRootElement(name="SignaturePoliciesInfo", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0")
public class SignaturePoliciesInfo {
	
	// The Boolean wrapper keeps absent apart from false. The getter returns null when the element
	// is missing, so unboxing its result directly throws NullPointerException.
	@XmlElement(name="PresentIdentifierInASiC", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0")
	protected Boolean presentIdentifierInASiC;	//0..1
	@XmlElement(name="NoSignaturePolicyInfo", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0")
	protected NoSignaturePolicyInfoType noSignaturePolicyInfo;	//0..1
	@XmlElement(name="SignaturePolicyInfo", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0")
	protected List<SignaturePolicyInfoType> signaturePolicyInfo;	//0..*
	
	public Boolean isPresentIdentifierInASiC() {
		return presentIdentifierInASiC;
	}
	
	public void setPresentIdentifierInASiC(Boolean value) {
		presentIdentifierInASiC = value;
	}
	
	public NoSignaturePolicyInfoType getNoSignaturePolicyInfo() {
		return noSignaturePolicyInfo;
	}
	
	public void setNoSignaturePolicyInfo(NoSignaturePolicyInfoType value) {
		noSignaturePolicyInfo = value;
	}
	
	// Never returns null. Policies are added to the returned list, since the class has no setter
	// for it.
	public List<SignaturePolicyInfoType> getSignaturePolicyInfo() {
		if (signaturePolicyInfo==null) {
			signaturePolicyInfo = new ArrayList<SignaturePolicyInfoType>();
		}
		return this.signaturePolicyInfo;
	}
}
