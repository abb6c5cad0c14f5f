/*
 * A JAXB binding for one certificate filter entry in the certificatefilter v2.0 namespace, holding
 * language-tagged names, a default flag, a rule set and a document-unique ID. FIELD access makes
 * JAXB read and write the protected fields directly, bypassing the accessors. Because of
 * propOrder, the output always writes all Name elements first, then Default, then Rules. The name
 * list has no setter. Callers fill the live list that getName creates on demand.
 */
package sk.zallarex.zep.dsigner.xades.config.certificatefilter;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificateFilterType", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0", propOrder = {
    "name",
    "_default",
    "rules"
})
public class CertificateFilterType {

    // Name is a repeated element, one entry per language variant, kept in document order.
    @XmlElement(name = "Name", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0", required = true)
    protected List<CertificateFilterType.Name> name;
    // A primitive boolean cannot be null, so a missing Default element unmarshals as false, and
    // marshalling always writes a Default element.
    @XmlElement(name = "Default", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0")
    protected boolean _default;
    @XmlElement(name = "Rules", namespace = "http://www.zallarex.sk/ep/products/dsigner/configuration/certificatefilter/v2.0", required = true)
    protected RulesType rules;
    // CollapsedStringAdapter trims the value and collapses inner whitespace, so " f1  x " is
    // stored as "f1 x". XmlID makes the value a reference target, so it must be unique within the
    // document.
    @XmlAttribute(name = "ID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected String id;

    // Creates the list on first call, so the result is never null. The returned list is the field
    // itself, so adding to it changes what gets marshalled.
    public List<CertificateFilterType.Name> getName() {
        if (name == null) {
            name = new ArrayList<CertificateFilterType.Name>();
        }
        return this.name;
    }

    public boolean isDefault() {
        return _default;
    }

    public void setDefault(boolean value) {
        this._default = value;
    }

    public RulesType getRules() {
        return rules;
    }

    public void setRules(RulesType value) {
        this.rules = value;
    }

    public String getID() {
        return id;
    }

    public void setID(String value) {
        this.id = value;
    }

    // The element's text is the value, and xml:lang is a required attribute, for example Name
    // xml:lang="en" with text content.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "value"
    })
    public static class Name {

        @XmlValue
        protected String value;
        @XmlAttribute(name = "lang", namespace = "http://www.w3.org/XML/1998/namespace", required = true)
        protected String lang;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String value) {
            this.lang = value;
        }
    }
}
