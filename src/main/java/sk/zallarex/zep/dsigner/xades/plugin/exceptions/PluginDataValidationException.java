package sk.zallarex.zep.dsigner.xades.plugin.exceptions;

/**
 * Thrown by IPlugin.setData when the data object fails the plugin's checks; the signer shows
 * its message.
 */
public class PluginDataValidationException extends Exception {

	/**
	 * Fixed so serialized instances stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1L;

	public PluginDataValidationException(String message) {
		super(message);
	}
}
