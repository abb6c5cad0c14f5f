/*
 * JAXB binding for the Providers root element: a list of ProviderType entries, marshalled as
 * Provider child elements in list order.
 */
package sk.zallarex.zep.dsigner.xades.config.providers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"provider"})
@XmlRootElement(name="Providers", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0")
public class Providers {
	
	@XmlElement(name="Provider", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0")
	protected List<ProviderType> provider;
	
	// Creates the list on the first call, so this never returns null. Callers add providers to the
	// returned live list, since there is no setter.
	public List<ProviderType> getProvider() {
		if (provider==null) {
			provider = new ArrayList<ProviderType>();
		}
		return provider;
	}

}
