package sk.zallarex.zep.dsigner.xades.plugin;

import java.awt.Window;
import java.util.List;

import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;

/**
 * Signing side of a plugin (the ...Internal class ConfigReader loads by name, so it needs a public
 * no-arg constructor). The signer calls setData once per data object, then collects the XML
 * fragments the plugin composed for the signature and shows its visualizer.
 */
public interface IPlugin {

	/**
	 * Panel showing the data to the signer, placed in a tab of the signing window; null gives an
	 * ErrorVisualizer instead.
	 */
	public AbstractVisualizer getVisualizer(Window owner);

	/** Text of the last failure, or null. */
	public String getErrorMessage();

	/**
	 * Checks the data object and composes the fragments for the given digest algorithm URI and
	 * envelope namespace. False or the exception means the object cannot be signed.
	 */
	public boolean setData(Object dataObject, String digestAlgURI, String envelopeNS) throws PluginDataValidationException;

	/** The data type this plugin handles, matched against IDataObject.getDataType. */
	public String getTypeName();

	/**
	 * Version text of the plugin; the interface imposes no format on it.
	 */
	public String getPluginVersion();

	/** ds:Object fragments, or null when the envelope has none (BP). */
	public List<String> getDSObjects();

	/** ds:Manifest fragments, or null when the envelope has none. */
	public List<String> getDSManifests();

	/** ds:Reference fragments for SignedInfo. */
	public List<String> getDSReferences();

	/** xades:DataObjectFormat fragments for the signed properties. */
	public List<String> getXadesDataObjectFormats();

	/** Releases what setData and getVisualizer hold. */
	public void cleanUp();
}
