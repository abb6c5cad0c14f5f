package sk.zallarex.zep.dsigner.xades.config.tsapolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One TSA policy entry; propOrder fixes the element sequence, and a policy can be named by an
 * exact ID, a regex, both or neither, since both are optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TSAPolicyType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", propOrder = { "tsaPolicyID", "tsaPolicyIDRegex", "notBefore", "notAfter",
        "messageImprintAlgorithmConstraints", "defaultTimeStampDigestAlg" })
public class TSAPolicyType {

    // Optional exact policy identifier; null when the document gives only a regex.
    @XmlElement(name = "TSAPolicyID", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0")
    protected String tsaPolicyID;
    // Optional pattern for matching policy identifiers; stored as plain text and not compiled or
    // validated here.
    @XmlElement(name = "TSAPolicyIDRegex", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0")
    protected String tsaPolicyIDRegex;
    // Start of the validity window, read as an xs:dateTime that may or may not carry a timezone;
    // required is not enforced on read, so null is possible.
    @XmlElement(name = "NotBefore", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar notBefore;
    // End of the validity window; nothing here checks that it falls after NotBefore.
    @XmlElement(name = "NotAfter", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar notAfter;
    // Set of acceptable message imprint algorithms; can be null if the element is missing despite
    // being required.
    @XmlElement(name = "MessageImprintAlgorithmConstraints", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", required = true)
    protected MessageImprintAlgorithmConstraintsType messageImprintAlgorithmConstraints;
    // Digest algorithm URI used by default for timestamps; it is not checked against the
    // constraint list above.
    @XmlElement(name = "DefaultTimeStampDigestAlg", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String defaultTimeStampDigestAlg;

    /**
     * Gets the value of the tsaPolicyID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTSAPolicyID() {
        return tsaPolicyID;
    }

    /**
     * Sets the value of the tsaPolicyID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTSAPolicyID(String value) {
        this.tsaPolicyID = value;
    }

    /**
     * Gets the value of the tsaPolicyIDRegex property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTSAPolicyIDRegex() {
        return tsaPolicyIDRegex;
    }

    /**
     * Sets the value of the tsaPolicyIDRegex property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTSAPolicyIDRegex(String value) {
        this.tsaPolicyIDRegex = value;
    }

    /**
     * Gets the value of the notBefore property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getNotBefore() {
        return notBefore;
    }

    /**
     * Sets the value of the notBefore property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setNotBefore(XMLGregorianCalendar value) {
        this.notBefore = value;
    }

    /**
     * Gets the value of the notAfter property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getNotAfter() {
        // The returned calendar is mutable and shared with this object, so changing it alters the
        // stored value.
        return notAfter;
    }

    /**
     * Sets the value of the notAfter property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setNotAfter(XMLGregorianCalendar value) {
        this.notAfter = value;
    }

    /**
     * Gets the value of the messageImprintAlgorithmConstraints property.
     * 
     * @return
     *     possible object is
     *     {@link MessageImprintAlgorithmConstraintsType }
     *     
     */
    public MessageImprintAlgorithmConstraintsType getMessageImprintAlgorithmConstraints() {
        return messageImprintAlgorithmConstraints;
    }

    /**
     * Sets the value of the messageImprintAlgorithmConstraints property.
     * 
     * @param value
     *     allowed object is
     *     {@link MessageImprintAlgorithmConstraintsType }
     *     
     */
    public void setMessageImprintAlgorithmConstraints(MessageImprintAlgorithmConstraintsType value) {
        this.messageImprintAlgorithmConstraints = value;
    }

    /**
     * Gets the value of the defaultTimeStampDigestAlg property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultTimeStampDigestAlg() {
        return defaultTimeStampDigestAlg;
    }

    /**
     * Sets the value of the defaultTimeStampDigestAlg property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultTimeStampDigestAlg(String value) {
        this.defaultTimeStampDigestAlg = value;
    }

}
