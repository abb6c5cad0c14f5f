/*
 * JAXB binding for a list of OCSPRef elements in the XAdES namespace, stored in one list created
 * on first access.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="OCSPRefsType", namespace="http://uri.etsi.org/01903/v1.3.2#", propOrder={"ocspRef"})
public class OCSPRefsType {

	@XmlElement(name="OCSPRef", namespace="http://uri.etsi.org/01903/v1.3.2#", required=true)
	protected List<OCSPRefType> ocspRef;

	// Never returns null. Entries are added through the returned live list, since the class has no
	// setter.
	public List<OCSPRefType> getOCSPRef() {
		if (ocspRef==null) {
			ocspRef = new ArrayList<OCSPRefType>();
		}
		return this.ocspRef;
	}
}
