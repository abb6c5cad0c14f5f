/*
 * Wraps a single description string that is fixed at construction; the field is final.
 */
package sk.zallarex.zep.dsigner.xades.plugin;

/**
 * A plugin's human-readable description.
 */
public class PluginDescriptionAttribute {

	private final String description;

	public PluginDescriptionAttribute(String description) {
		this.description = description;
	}
}
