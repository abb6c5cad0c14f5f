package sk.zallarex.zep.dsigner.xades.plugin;

/**
 * A data object to be signed, as built by a plugin for the page. Every value is UTF-8 bytes; the
 * data type selects the plugin (PluginInfo.getTypeName) and type plus id must be unique.
 */
public interface IDataObject {

	/**
	 * These are arrays, not strings; callers decode them as UTF-8.
	 */
	public byte[] getDataType();

	public byte[] getObjectId();

	public byte[] getObjectDescription();
}
