/*
 * JAXB registry that creates each bound type of the providers configuration package for a context
 * built on it, including the nested ProviderType.Name.
 */
package sk.zallarex.zep.dsigner.xades.config.providers;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
	
	public ProviderType createProviderType() {
		return new ProviderType();
	}

	public Providers createProviders() {
		return new Providers();
	}

	public FileType createFileType() {
		return new FileType();
	}

	public ProviderType.Name createProviderTypeName() {
		return new ProviderType.Name();
	}
}
