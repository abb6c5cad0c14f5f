/*
 * Lets JavaScript callers drive an XmlBpPlugin supplied by the caller. createObject and
 * createObject2 convert every JavaScript argument to a String with unmarshalString inside a
 * PrivilegedAction and pass the strings, in declaration order, to the matching plugin method. The
 * action and the callback go to getJsIO().runAync, whose boolean is returned. getXMLDataContainer
 * hands out a separate wrapper around an XMLDataContainer, built from the same applet.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.XmlBpPlugin;

public class XmlBpPluginApplet extends AbstractPluginWrapper {


	public static final String MEDIA_DESTINATION_TYPE_DESC_TXT = "TXT";

	public static final String MEDIA_DESTINATION_TYPE_DESC_HTML = "HTML"; 
	
	public static final String XDC_NAMESPACE_URI_V1_0 = "http://data.gov.sk/def/container/xmldatacontainer+xml/1.0";
	
	public static final String XDC_NAMESPACE_URI_V1_1 = "http://data.gov.sk/def/container/xmldatacontainer+xml/1.1";
	
	private XmlBpPlugin xmlBpPlugin;
	
	private DtcApplet applet;
	
	/**
	 * The applet is kept so that getXMLDataContainer can build new wrappers from it.
	 */
	public XmlBpPluginApplet(DtcApplet applet, XmlBpPlugin xmlBpPlugin) {
		super(applet);
		this.applet = applet;
		this.xmlBpPlugin = xmlBpPlugin;
	}

	
	/**
	 * Fourteen Object arguments are unmarshalled inside run, so conversion happens only when the
	 * action runs. xdcIncludeRefs is a primitive boolean and is passed through unchanged. The
	 * DataBpObject from the plugin is the action's result.
	 */
	public boolean createObject(final Object objectId, final Object objectDescription, 
            final Object objectFormatIdentifier, 
            final Object xdcXMLData,
            final Object xdcIdentifier,
            final Object xdcVersion,
            final Object xdcUsedXSD,
            final Object xsdReferenceURI,
			final Object xdcUsedXSLT, 
        	final Object xslReferenceURI,
        	final Object xslMediaDestinationDescription, 
        	final Object xslXSLTLanguage, 
        	final Object xslTargetEnvironment, 
        	final boolean xdcIncludeRefs,
        	final Object xdcNamespaceURI, 
            JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<DataBpObject>() {

			@Override
			public DataBpObject run() {
				return xmlBpPlugin.createObject(getJsIO()
						.unmarshalString(objectId), getJsIO()
						.unmarshalString(objectDescription), getJsIO()
						.unmarshalString(objectFormatIdentifier), getJsIO()
						.unmarshalString(xdcXMLData), getJsIO()
                        .unmarshalString(xdcIdentifier), getJsIO()
                        .unmarshalString(xdcVersion), getJsIO()
                        .unmarshalString(xdcUsedXSD), getJsIO()
                        .unmarshalString(xsdReferenceURI), getJsIO().unmarshalString(xdcUsedXSLT),
                        getJsIO().unmarshalString(xslReferenceURI), getJsIO().unmarshalString(xslMediaDestinationDescription),
                        getJsIO().unmarshalString(xslXSLTLanguage), getJsIO().unmarshalString(xslTargetEnvironment), xdcIncludeRefs,
                        getJsIO().unmarshalString(xdcNamespaceURI));
			}
		});
	}
	
	/**
	 * Takes six Object arguments instead of the many separate container fields of createObject,
	 * and unmarshals each one before calling createObject2 on the plugin.
	 */
	public boolean createObject2(final Object objectId, final Object objectDescription, 
            final Object objectFormatIdentifier, 
            final Object xdcXDCB64, 
            final Object xdcUsedXSD,
            final Object xdcUsedXSLT, JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<DataBpObject>() {

			@Override
			public DataBpObject run() {
				return xmlBpPlugin.createObject2(getJsIO()
						.unmarshalString(objectId), getJsIO()
						.unmarshalString(objectDescription), getJsIO()
						.unmarshalString(objectFormatIdentifier), getJsIO()
						.unmarshalString(xdcXDCB64), getJsIO()
                        .unmarshalString(xdcUsedXSD), getJsIO().unmarshalString(xdcUsedXSLT));
			}
		});
	}
	
	/**
	 * Reads the plugin's error message and passes it through marshalString for the JavaScript
	 * side.
	 */
	public boolean getErrorMessage(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				return getJsIO().marshalString(xmlBpPlugin.getErrorMessage());
			}
		});
	}
	
	/**
	 * Each call returns a new wrapper, and each wrapper creates its own container. Two calls
	 * therefore do not share initialized state.
	 */
	public XMLDataContainerAppletWrapper getXMLDataContainer() {		
		
		XMLDataContainerAppletWrapper ret;
		try {
			ret = new XMLDataContainerAppletWrapper(applet);
		} catch (final Throwable t) {
			RuntimeException re = new RuntimeException("Volanie metódy zlyhalo", t);
			throw (re);
		}

		return ret;		
	}
}
