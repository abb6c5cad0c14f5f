/*
 * JAXB registry that supplies new Config instances.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.config;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public Config createConfig() {
		return new Config();
	}
}
