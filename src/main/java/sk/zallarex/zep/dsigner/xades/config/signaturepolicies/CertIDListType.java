/*
 * JAXB binding for a list of Cert elements. They sit in the XAdES namespace rather than the
 * configuration namespace, and are held in one lazily created list.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertIDListType", namespace = "http://uri.etsi.org/01903/v1.3.2#", propOrder = { "cert" })
public class CertIDListType {

	@XmlElement(name="Cert", namespace="http://uri.etsi.org/01903/v1.3.2#", required=true)
	protected List<CertIDType> cert;
	
	// Returns the live list, created empty on the first call instead of returning null.
	public List<CertIDType> getCert() {
		if (cert==null) {
			cert = new ArrayList<CertIDType>();
		}
		return this.cert;
	}
}
