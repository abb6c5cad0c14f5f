/*
 * JAXB registry that lets a context built on this package create Plugins instances.
 */
package sk.zallarex.zep.dsigner.xades.config.plugins;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public Plugins createPlugins() {
		return new Plugins();
	}
}
