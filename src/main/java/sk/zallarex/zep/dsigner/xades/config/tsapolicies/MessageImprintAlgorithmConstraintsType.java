package sk.zallarex.zep.dsigner.xades.config.tsapolicies;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MessageImprintAlgorithmConstraintsType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", propOrder = { "algorithm" })
public class MessageImprintAlgorithmConstraintsType {

    // Holds one entry per Algorithm element, each an anyURI string; marked required, but JAXB does
    // not enforce that on unmarshalling, so the list can still be empty.
    @XmlElement(name = "Algorithm", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/tsapolicies/v1.0", required = true)
    @XmlSchemaType(name = "anyURI")
    protected List<String> algorithm;

    /**
     * Gets the value of the algorithm property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the algorithm property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAlgorithm().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     *
     */
    public List<String> getAlgorithm() {
        // Created lazily so callers never see null, even when no Algorithm element was parsed; an
        // absent element and an empty list therefore look the same.
        if (algorithm == null) {
            algorithm = new ArrayList<>();
        }
        // The live list is returned, so adding to or clearing it changes what gets marshalled.
        return this.algorithm;
    }

}
