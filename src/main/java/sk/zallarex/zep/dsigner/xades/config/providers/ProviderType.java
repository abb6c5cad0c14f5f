/*
 * JAXB binding for one provider entry: a required id attribute, a Type element mapped to
 * ProviderPkcsType, then any number of Name and File elements, marshalled in that order. The
 * scalar fields have plain accessors. Both lists are created on first access and handed out live,
 * so entries are added through the returned lists. Name is a nested type that pairs a text value
 * with an xml:lang attribute.
 */
package sk.zallarex.zep.dsigner.xades.config.providers;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="ProviderType", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0", propOrder={"type", "name", "file"})
public class ProviderType {
	
	// Appears in the schema as a string whose allowed values are the enum's XmlEnumValue names.
	// The field is null when Type is absent.
	@XmlElement(name="Type", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0", required=true)
	@XmlSchemaType(name="string")
	protected ProviderPkcsType type;
	@XmlElement(name="Name", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0")
	protected List<ProviderType.Name> name;
	@XmlElement(name="File", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0")
	protected List<FileType> file;
	@XmlAttribute(name="id", required=true)
	protected String id;
	
	public ProviderPkcsType getType() {
		return type;
	}
	
	public void setType(ProviderPkcsType value) {
		this.type = value;
	}
	
	// Never returns null. The returned list is the field itself, and an empty list writes no Name
	// elements.
	public List<ProviderType.Name> getName() {
		if (name==null) {
			name = new ArrayList<ProviderType.Name>();
		}
		return name;
	}
	
	public List<FileType> getFile() {
		if (file==null) {
			file = new ArrayList<FileType>();
		}
		return file;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String value) {
		this.id = value;
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name="", propOrder={"value"})
	public static class Name {
		
		@XmlValue
		protected String value;
		// Bound to xml:lang in the reserved XML namespace, not to a plain unqualified lang
		// attribute.
		@XmlAttribute(name="lang", namespace="http://www.w3.org/XML/1998/namespace")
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
