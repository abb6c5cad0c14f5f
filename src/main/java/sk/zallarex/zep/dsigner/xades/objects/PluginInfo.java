package sk.zallarex.zep.dsigner.xades.objects;

/**
 * An installed plugin as ConfigReader found it.
 */
public class PluginInfo {

	private static final String INTERNAL_SUFFIX = "Internal";

	private final String className;
	private final String typeName;
	private final String pluginVersion;

	/**
	 * @param className the loaded IPlugin class, the configured name plus "Internal"
	 */
	public PluginInfo(String className, String typeName, String pluginVersion) {
		// Values are kept as given; nothing here checks them.
		this.className = className;
		this.typeName = typeName;
		this.pluginVersion = pluginVersion;
	}

	/** The IPlugin class the signer instantiates to sign (the ...Internal class). */
	public String getClassName() {
		return className;
	}

	/**
	 * The plugin's public class, the one the page gets from getPlugin: the class name without its
	 * trailing "Internal".
	 */
	public String getPluginName() {
		// For example, "PdfPluginInternal" gives "PdfPlugin". A name without the suffix is
		// returned unchanged, and a null className throws.
		return className.endsWith(INTERNAL_SUFFIX) ? className.substring(0, className.length() - INTERNAL_SUFFIX.length()) : className;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getPluginVersion() {
		return pluginVersion;
	}
}
