/*
 * The root Config element of the application configuration document. It ties together the UI
 * language, the chosen provider kind, PKCS provider settings and accepted license agreements.
 * Unmarshalling a config file yields this object, and the nested PkcsProviders and
 * AcceptedLicenseAgreementsType hold the details. Fields are bound directly, and output follows
 * the propOrder sequence, with unknown trailing elements last.
 */
package sk.zallarex.zep.dsigner.xades.config.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "currentLanguage",
    "providerType",
    "pkcsProviders",
    "acceptedLicenseAgreements",
    "any"
})
@XmlRootElement(name = "Config", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0")
public class Config {

    // Marked required in the binding, but this field is a plain String and stays null if the
    // element is missing.
    @XmlElement(name = "CurrentLanguage", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected String currentLanguage;
    // Bound as the ProviderType enum, so the text must equal a constant name exactly. For example,
    // "PKCS" maps to PKCS, and "pkcs" does not.
    @XmlElement(name = "ProviderType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0")
    @XmlSchemaType(name = "string")
    protected ProviderType providerType;
    // Optional, so it is null when no PkcsProviders element is present.
    @XmlElement(name = "PkcsProviders", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0")
    protected PkcsProviders pkcsProviders;
    @XmlElement(name = "AcceptedLicenseAgreements", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", required = true)
    protected AcceptedLicenseAgreementsType acceptedLicenseAgreements;
    // Catches elements after AcceptedLicenseAgreements that the binding does not name. Keeping
    // them lets a read-then-write round trip preserve them.
    @XmlAnyElement(lax = true)
    public Object[] any;

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String value) {
        this.currentLanguage = value;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(ProviderType value) {
        this.providerType = value;
    }

    public PkcsProviders getPkcsProviders() {
        return pkcsProviders;
    }

    public void setPkcsProviders(PkcsProviders value) {
        this.pkcsProviders = value;
    }

    // Returns the stored object or null. Nothing is created on demand here.
    public AcceptedLicenseAgreementsType getAcceptedLicenseAgreements() {
        return acceptedLicenseAgreements;
    }

    public void setAcceptedLicenseAgreements(AcceptedLicenseAgreementsType value) {
        this.acceptedLicenseAgreements = value;
    }
}
