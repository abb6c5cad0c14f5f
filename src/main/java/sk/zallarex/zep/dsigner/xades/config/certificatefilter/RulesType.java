/*
 * Wraps a sequence of Rule elements inside a filter's Rules element. It is what
 * CertificateFilterType.getRules returns, and each entry is a RuleType.
 */
package sk.zallarex.zep.dsigner.xades.config.certificatefilter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RulesType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0", propOrder = {
    "rule"
})
public class RulesType {

    @XmlElement(name = "Rule", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected List<RuleType> rule;

    // Created on first call, never null, and returned live. Rules keep their document order.
    public List<RuleType> getRule() {
        if (rule == null) {
            rule = new ArrayList<RuleType>();
        }
        return this.rule;
    }
}
