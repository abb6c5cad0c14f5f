/*
 * Registers the certificatefilter types with JAXB through XmlRegistry, so a context built on this
 * package can create them. Each method only calls a no-argument constructor and returns a fresh,
 * unfilled object.
 */
package sk.zallarex.zep.dsigner.xades.config.certificatefilter;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public ObjectFactory () {
    }

    public CertificateFilterType createCertificateFilterType() {
        return new CertificateFilterType();
    }

    public CertificateFilters createCertificateFilters() {
        return new CertificateFilters();
    }

    public RuleType createRuleType() {
        return new RuleType();
    }

    public RulesType createRulesType() {
        return new RulesType();
    }

    /**
     * The nested Name class is its own bound type, so it needs a separate factory method.
     */
    public CertificateFilterType.Name createCertificateFilterTypeName() {
        return new CertificateFilterType.Name();
    }

}
