/*
 * Binds the EnabledProviders element of PkcsProviders as a list of provider strings, with a lax
 * wildcard for any further elements.
 */
package sk.zallarex.zep.dsigner.xades.config.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnabledProvider", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", propOrder = {
    "provider",
    "any"
})
public class EnabledProvider {

    @XmlElement(name = "Provider", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0")
    protected List<String> provider;
    @XmlAnyElement(lax = true)
    public Object[] any;

    // Never null, and returned live. Entries keep document order.
    public List<String> getProvider() {
        if (provider == null) {
            provider = new ArrayList<String>();
        }
        return this.provider;
    }
}
