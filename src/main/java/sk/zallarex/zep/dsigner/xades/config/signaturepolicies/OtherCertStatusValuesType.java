/*
 * JAXB binding for a list of OtherValue elements in the XAdES namespace, each held as an AnyType.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="OtherCertStatusValuesType", namespace="http://uri.etsi.org/01903/v1.3.2#", propOrder={"otherValue"})
public class OtherCertStatusValuesType {
	
	@XmlElement(name="OtherValue", namespace="http://uri.etsi.org/01903/v1.3.2#", required=true)
	protected List<AnyType> otherValue;

	// Creates the list on the first call and returns the field itself, so whatever callers add
	// becomes part of this object.
	public List<AnyType> getOtherValue() {
		if (otherValue==null) {
			otherValue = new ArrayList<AnyType>();
		}
		return otherValue;
	}
}
