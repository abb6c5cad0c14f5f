package sk.zallarex.zep.dsigner.xades.config.tsapolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of the TSA policies configuration; the anonymous type name means it binds only as
 * this root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tsaPolicy" })
@XmlRootElement(name = "TSAPolicies", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0")
public class TSAPolicies {

    // Required by the schema, yet unmarshalling does not reject a document lacking TSAPolicy
    // elements; list order follows document order.
    @XmlElement(name = "TSAPolicy", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", required = true)
    protected List<TSAPolicyType> tsaPolicy;

    /**
     * Gets the value of the tsaPolicy property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tsaPolicy property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTSAPolicy().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TSAPolicyType }
     * 
     * 
     */
    public List<TSAPolicyType> getTSAPolicy() {
        // Lazy creation means the getter never returns null; a document with no policies yields an
        // empty list.
        if (tsaPolicy == null) {
            tsaPolicy = new ArrayList<>();
        }
        // Returns the live list, not a copy, so edits affect the object directly.
        return this.tsaPolicy;
    }

}
