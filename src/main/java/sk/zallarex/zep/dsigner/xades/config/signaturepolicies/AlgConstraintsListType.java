/*
 * JAXB binding for a list of AlgAndLength entries, held in one list created on first access.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="AlgConstraintsListType", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", propOrder={"algAndLength"})
public class AlgConstraintsListType {
	
	@XmlElement(name="AlgAndLength", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/signaturepolicies/v2.0", required=true)
	protected List<AlgAndLengthType> algAndLength;
	
	// Never returns null. The returned list is the field itself, so changes to it change what is
	// marshalled. The required flag describes the schema, yet the list is still empty when no
	// entries were read.
	public List<AlgAndLengthType> getAlgAndLength() {
		if (algAndLength==null) {
			algAndLength = new ArrayList<AlgAndLengthType>();
		}
			return this.algAndLength;
	}
}
