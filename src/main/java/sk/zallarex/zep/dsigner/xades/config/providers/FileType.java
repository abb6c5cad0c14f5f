/*
 * JAXB binding for an element whose text content is the value, qualified by optional os and arch
 * attributes. The accessors only read and write these three fields.
 */
package sk.zallarex.zep.dsigner.xades.config.providers;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="FileType", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0", propOrder={"value"})
public class FileType {
	
	// Bound to the element's text content, which is why this type can have no child elements.
	@XmlValue
	protected String value;
	// Null when the os attribute is absent. The same holds for arch below.
	@XmlAttribute(name="os")
	protected String os;
	@XmlAttribute(name="arch")
	protected String arch;
	
	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getOs() {
		return os;
	}
	
	public void setOs(String value) {
		this.os = value;
	}
	
	public String getArch() {
		return arch;
	}
	
	public void setArch(String value) {
		this.arch = value;
	}
}
