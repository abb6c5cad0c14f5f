/*
 * Exposes the XmlPlugin operations to JavaScript callers. Each public method wraps the plugin call
 * in a PrivilegedAction and passes it, together with the JSObject callback, to the JS IO helper's
 * runAync. The method then returns that call's boolean. Arguments stay as raw Objects until run()
 * executes, where each is converted with unmarshalString. Results go back either as the plugin's
 * DataObject or as a string passed through marshalString.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPlugin;

public class XmlPluginApplet extends AbstractPluginWrapper {

	/**
	 * Named visual transform type value. createObject2 forwards its visualTransformType argument
	 * as received and does not compare it with these constants.
	 */
	public final static String VISUAL_TRANSFORM_TXT = "TXT";

	public final static String VISUAL_TRANSFORM_HTML = "HTML";

	/**
	 * Plugin that every call delegates to; it is set once in the constructor.
	 */
	private XmlPlugin xmlPlugin;

	public XmlPluginApplet(DtcApplet applet, XmlPlugin xmlPlugin) {
		super(applet);
		this.xmlPlugin = xmlPlugin;
	}

	public boolean createObject(final Object objectId, final Object objectDescription, final Object sourceXml, final Object sourceXsd,
			final Object namespaceUri, final Object xsdReference, final Object sourceXsl, final Object xslReference, JSObject callback) {
		// The eight arguments are unmarshalled inside run(), in the same order as the plugin's
		// parameters, so the conversion happens when the action executes.
		return getJsIO().runAync(this, callback, new PrivilegedAction<DataObject>() {
			public DataObject run() {
				return xmlPlugin.createObject(getJsIO().unmarshalString(objectId), getJsIO().unmarshalString(objectDescription), getJsIO()
						.unmarshalString(sourceXml), getJsIO().unmarshalString(sourceXsd), getJsIO().unmarshalString(namespaceUri), getJsIO()
						.unmarshalString(xsdReference), getJsIO().unmarshalString(sourceXsl), getJsIO().unmarshalString(xslReference));
			}
		});
	}
	
	/**
	 * Same flow as createObject, with visualTransformType unmarshalled and passed as the ninth
	 * plugin argument.
	 */
	public boolean createObject2(final Object objectId, final Object objectDescription, final Object sourceXml, final Object sourceXsd,
			final Object namespaceUri, final Object xsdReference, final Object sourceXsl, final Object xslReference,
			final Object visualTransformType, JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<DataObject>() {
			public DataObject run() {
				return xmlPlugin.createObject2(getJsIO().unmarshalString(objectId), getJsIO().unmarshalString(objectDescription), getJsIO()
						.unmarshalString(sourceXml), getJsIO().unmarshalString(sourceXsd), getJsIO().unmarshalString(namespaceUri), getJsIO()
						.unmarshalString(xsdReference), getJsIO().unmarshalString(sourceXsl), getJsIO().unmarshalString(xslReference), getJsIO()
						.unmarshalString(visualTransformType));
			}
		});
	}

	public boolean getErrorMessage(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				// The plugin's error text is marshalled to the JavaScript side instead of being
				// returned as a DataObject.
				return getJsIO().marshalString(xmlPlugin.getErrorMessage());
			}
		});
	}
}
