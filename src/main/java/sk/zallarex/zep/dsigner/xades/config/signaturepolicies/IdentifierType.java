/*
 * JAXB binding for an element in the XAdES namespace whose text is a URI identifier, with an
 * optional Qualifier attribute typed as QualifierType.
 */
package sk.zallarex.zep.dsigner.xades.config.signaturepolicies;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="IdentifierType", namespace="http://uri.etsi.org/01903/v1.3.2#", propOrder={"value"})
public class IdentifierType {
	
	// Text content, kept as a String. The anyURI type is only a schema mapping.
	@XmlValue
	@XmlSchemaType(name="anyURI")
	protected String value;
	// Null when the Qualifier attribute is absent.
	@XmlAttribute(name="Qualifier")
	protected QualifierType qualifier;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public QualifierType getQualifier() {
		return qualifier;
	}
	
	public void setQualifier(QualifierType value) {
		this.qualifier = value;
	}
}
