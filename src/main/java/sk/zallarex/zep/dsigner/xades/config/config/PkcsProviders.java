/*
 * Binds the PKCS provider settings reached through Config.getPkcsProviders. These are a default
 * provider string, a default slot described by TokenKeyType, and the enabled provider list. The
 * getters return whatever was unmarshalled and create nothing, so a missing element leaves null.
 */
package sk.zallarex.zep.dsigner.xades.config.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PkcsProviders", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", propOrder = {
    "defaultProvider",
    "defaultSlot",
    "enabledProviders",
    "any"
})
public class PkcsProviders {

    // Required in the binding, but null after unmarshalling if the element is absent.
    @XmlElement(name = "DefaultProvider", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected String defaultProvider;
    // Identifies the default token through the four TokenKeyType fields.
    @XmlElement(name = "DefaultSlot", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected TokenKeyType defaultSlot;
    @XmlElement(name = "EnabledProviders", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected EnabledProvider enabledProviders;
    // Holds extra trailing elements. It is null when there are none.
    @XmlAnyElement(lax = true)
    public Object[] any;

    public String getDefaultProvider() {
        return defaultProvider;
    }

    public void setDefaultProvider(String value) {
        this.defaultProvider = value;
    }

    public TokenKeyType getDefaultSlot() {
        return defaultSlot;
    }

    public void setDefaultSlot(TokenKeyType value) {
        this.defaultSlot = value;
    }

    public EnabledProvider getEnabledProviders() {
        return enabledProviders;
    }

    public void setEnabledProviders(EnabledProvider value) {
        this.enabledProviders = value;
    }
}
