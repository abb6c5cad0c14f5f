/*
 * JAXB binding for a Plugins root element that holds a list of ClassName strings. All access goes
 * through one lazily created list.
 */
package sk.zallarex.zep.dsigner.xades.config.plugins;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"className"})
@XmlRootElement(name="Plugins", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/plugins/v1.0")
public class Plugins {
	
	@XmlElement(name="ClassName", namespace="http://www.zallarex.sk/ep/products/dsigner/configuration/plugins/v1.0", required=true)
	protected List<String> className;
	
	// Creates the list on the first call, so this never returns null. The returned list is the
	// field itself, and there is no setter, so callers add class names to it directly. An empty
	// list marshals no ClassName elements.
	public List<String> getClassName() {
		if (className==null) {
			className = new ArrayList<String>();
		}
		return className;
	}
}
