package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding of the XAdES SignatureProductionPlace element; FIELD access means the annotated
 * fields, not the getters, are read and written during marshalling, so renaming a field without
 * its annotation changes nothing on the wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureProductionPlaceType", namespace = "http://uri.etsi.org/01903/v1.3.2#", propOrder = { "city", "stateOrProvince",
        "postalCode", "countryName" })
public class SignatureProductionPlaceType {

    // Elements are written in propOrder sequence (City, StateOrProvince, PostalCode, CountryName);
    // a null field is simply omitted from the output rather than written empty.
    @XmlElement(name = "City", namespace = "http://uri.etsi.org/01903/v1.3.2#")
    protected String city;
    @XmlElement(name = "StateOrProvince", namespace = "http://uri.etsi.org/01903/v1.3.2#")
    protected String stateOrProvince;
    @XmlElement(name = "PostalCode", namespace = "http://uri.etsi.org/01903/v1.3.2#")
    protected String postalCode;
    @XmlElement(name = "CountryName", namespace = "http://uri.etsi.org/01903/v1.3.2#")
    protected String countryName;

    /**
     * Gets the value of the city property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCity() {
        // May return null when the element was absent in the parsed XML.
        return city;
    }

    /**
     * Sets the value of the city property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * Gets the value of the stateOrProvince property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStateOrProvince() {
        return stateOrProvince;
    }

    /**
     * Sets the value of the stateOrProvince property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStateOrProvince(String value) {
        this.stateOrProvince = value;
    }

    /**
     * Gets the value of the postalCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Sets the value of the postalCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPostalCode(String value) {
        this.postalCode = value;
    }

    /**
     * Gets the value of the countryName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountryName() {
        return countryName;
    }

    /**
     * Sets the value of the countryName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountryName(String value) {
        // Passing null removes the CountryName element on the next marshal.
        this.countryName = value;
    }

}
