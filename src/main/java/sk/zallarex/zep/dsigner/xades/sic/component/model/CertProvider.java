package sk.zallarex.zep.dsigner.xades.sic.component.model;

import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;

/**
 * A provider row in the settings table, with its enable check box state.
 */
public class CertProvider {

	private boolean active;

	private final ProviderType provider;

	public CertProvider(boolean active, ProviderType provider) {
		this.active = active;
		this.provider = provider;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Mutable so the enable check box can toggle it. The provider itself never changes after
	 * construction.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public ProviderType getProvider() {
		return provider;
	}
}
