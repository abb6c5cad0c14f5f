/*
 * Binds the list of accepted license agreements in the config v2.0 namespace. A lax wildcard keeps
 * any elements that follow.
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
@XmlType(name = "AcceptedLicenseAgreementsType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0", propOrder = {
    "licenseAgreement",
    "any"
})
public class AcceptedLicenseAgreementsType {

    @XmlElement(name = "LicenseAgreement", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0")
    protected List<String> licenseAgreement;
    // With lax set, trailing elements whose names the JAXB context knows become bound objects, and
    // the rest stay as DOM elements. The array is public and stays null when no such elements
    // appear.
    @XmlAnyElement(lax = true)
    public Object[] any;

    // Lazily created and returned live. Each entry is one LicenseAgreement element's text, in
    // order.
    public List<String> getLicenseAgreement() {
        if (licenseAgreement == null) {
            licenseAgreement = new ArrayList<String>();
        }
        return this.licenseAgreement;
    }
}
