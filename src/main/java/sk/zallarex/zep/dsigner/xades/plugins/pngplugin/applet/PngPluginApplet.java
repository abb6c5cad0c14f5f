/*
 * Bridges JavaScript calls to a PngPlugin: each public method wraps the plugin call in a
 * PrivilegedAction and passes it, together with the JavaScript callback, to getJsIO().runAync,
 * returning runAync's boolean rather than the plugin's result. Arguments arrive as untyped
 * JavaScript values and become strings through unmarshalString inside the action, and the error
 * message goes back out through marshalString.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pngplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.PngPlugin;

public class PngPluginApplet extends AbstractPluginWrapper {

	private PngPlugin pngPlugin;

	public PngPluginApplet(DtcApplet applet, PngPlugin pngPlugin) {

		super(applet);
		this.pngPlugin = pngPlugin;
	}

	public boolean createObject(final Object objectId, final Object objectDescription, final Object sourcePngBase64,
			final Object objectFormatIdentifier, JSObject callback) {

		return getJsIO().runAync(this, callback, new PrivilegedAction<DataObject>() {
			
			public DataObject run() {
				
				return pngPlugin.createObject(getJsIO().unmarshalString(objectId), getJsIO().unmarshalString(
						objectDescription), getJsIO().unmarshalString(sourcePngBase64), getJsIO().unmarshalString(
						objectFormatIdentifier));
			}			
		});
	}

	public boolean getErrorMessage(JSObject callback) {

		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			
			public Object run() {
				
				return getJsIO().marshalString(pngPlugin.getErrorMessage());
			}			
		});
	}
}
