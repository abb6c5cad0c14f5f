/*
 * The root element of a certificate filter document, holding CertificateFilter children in
 * document order. Unmarshalling such a file yields this object, and its list leads to each
 * CertificateFilterType.
 */
package sk.zallarex.zep.dsigner.xades.config.certificatefilter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "certificateFilter"
})
@XmlRootElement(name = "CertificateFilters", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
public class CertificateFilters {

    @XmlElement(name = "CertificateFilter", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<CertificateFilterType> certificateFilter;

    // Built lazily, so the result is never null. It is empty when the document has no
    // CertificateFilter, and an empty list marshals to no child elements.
    public List<CertificateFilterType> getCertificateFilter() {
        if (certificateFilter == null) {
            certificateFilter = new ArrayList<CertificateFilterType>();
        }
        return this.certificateFilter;
    }
}
