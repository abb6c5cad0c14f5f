/*
 * Binds a single filter rule as seven independent string lists, one for each repeatable child
 * element. The class only stores values and does no matching or parsing. Each getter creates its
 * list on first use and returns it live, so callers fill a rule by adding to those lists. Because
 * of propOrder, marshalling writes all KeyUsage elements first, then each later list in turn,
 * whatever order values were added across lists.
 */
package sk.zallarex.zep.dsigner.xades.config.certificatefilter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RuleType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0", propOrder = {
    "keyUsage",
    "certificatePolicyOID",
    "certificatePolicyOIDRegex",
    "qcStatementOID",
    "subjectAttrValue",
    "issuerAttrValue",
    "extendedKeyUsageOID"
})
public class RuleType {

    // Each entry is the text of one KeyUsage element, in document order. The list is empty when
    // the element is absent, and duplicates are kept as given.
    @XmlElement(name = "KeyUsage", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<String> keyUsage;
    @XmlElement(name = "CertificatePolicyOID", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<String> certificatePolicyOID;
    // Each entry is kept as a plain string. No pattern is compiled or checked here.
    @XmlElement(name = "CertificatePolicyOIDRegex", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<String> certificatePolicyOIDRegex;
    @XmlElement(name = "QCStatementOID", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<String> qcStatementOID;
    @XmlElement(name = "SubjectAttrValue", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<String> subjectAttrValue;
    @XmlElement(name = "IssuerAttrValue", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<String> issuerAttrValue;
    @XmlElement(name = "ExtendedKeyUsageOID", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<String> extendedKeyUsageOID;

    // This lazy null check is shared by every getter in this class. The getter never returns null,
    // and the list it returns is the stored field.
    public List<String> getKeyUsage() {
        if (keyUsage == null) {
            keyUsage = new ArrayList<String>();
        }
        return this.keyUsage;
    }

    public List<String> getCertificatePolicyOID() {
        if (certificatePolicyOID == null) {
            certificatePolicyOID = new ArrayList<String>();
        }
        return this.certificatePolicyOID;
    }

    public List<String> getCertificatePolicyOIDRegex() {
        if (certificatePolicyOIDRegex == null) {
            certificatePolicyOIDRegex = new ArrayList<String>();
        }
        return this.certificatePolicyOIDRegex;
    }

    // The getter name differs from the field name. Since binding goes through fields, the element
    // name comes only from the annotation.
    public List<String> getQCStatementOID() {
        if (qcStatementOID == null) {
            qcStatementOID = new ArrayList<String>();
        }
        return this.qcStatementOID;
    }

    public List<String> getSubjectAttrValue() {
        if (subjectAttrValue == null) {
            subjectAttrValue = new ArrayList<String>();
        }
        return this.subjectAttrValue;
    }

    public List<String> getIssuerAttrValue() {
        if (issuerAttrValue == null) {
            issuerAttrValue = new ArrayList<String>();
        }
        return this.issuerAttrValue;
    }

    public List<String> getExtendedKeyUsageOID() {
        if (extendedKeyUsageOID == null) {
            extendedKeyUsageOID = new ArrayList<String>();
        }
        return this.extendedKeyUsageOID;
    }
}
