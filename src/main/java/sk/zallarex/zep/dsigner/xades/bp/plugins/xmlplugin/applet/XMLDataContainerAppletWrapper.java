/*
 * Exposes an XMLDataContainer to JavaScript callers. Each public method builds a PrivilegedAction
 * that calls the container, passes it with the JavaScript callback to getJsIO().runAync, and
 * returns the boolean that runAync gives back. All methods share one container created on first
 * use, so whatever initialize or initialize2 leaves in it is what the later getters read. Getters
 * for the XML data, the used XSD, the used XSLT and the error message pass their String through
 * marshalString; the other getters return the container's value unchanged.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.XMLDataContainer;

public class XMLDataContainerAppletWrapper extends AbstractPluginWrapper {

	/**
	 * Stays null until the first getImpl call; after that every action of this wrapper uses the
	 * same instance.
	 */
	private XMLDataContainer xdc;
	
	private XMLDataContainer getImpl() {
		
		// The container is created on the first call and reused afterwards, so a new wrapper
		// always starts with an empty container of its own.
		if (xdc == null) {		
			xdc = new XMLDataContainer();
		}		
		return xdc;
	}
	
	public XMLDataContainerAppletWrapper(DtcApplet applet) {
		super(applet);
	}

	
	/**
	 * The JavaScript value is converted with unmarshalString inside run, so conversion happens
	 * only when the action runs; the container's Integer result is what the action yields.
	 */
	public boolean initialize(final Object xdcDoc, JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>() {

			@Override
			public Integer run() {
				return getImpl().initialize(getJsIO().unmarshalString(
						xdcDoc));
			}
		});
	}

		
	/**
	 * Same flow as initialize, but routes the unmarshalled string to the container's initialize2.
	 */
	public boolean initialize2(final Object xdcDocB64, JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>() {

			@Override
			public Integer run() {
				return getImpl().initialize2(getJsIO().unmarshalString(
						xdcDocB64));
			}
		});
	}
	
	/**
	 * Unlike getXdcIdentifier or getXdcVersion, the result is passed through marshalString before
	 * it is returned, which is why the action is typed Object rather than String.
	 */
	public boolean getXdcXMLData(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				String ret = getImpl().getXdcXMLData();
				return getJsIO().marshalString(ret);
			}
		});
	}

	public boolean getXdcIdentifier(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXdcIdentifier();
			}
		});
	}

	public boolean getXdcVersion(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXdcVersion();
			}
		});
	}

	/**
	 * Marshalled the same way as getXdcXMLData.
	 */
	public boolean getXdcUsedXSD(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				String ret = getImpl().getXdcUsedXSD();
				return getJsIO().marshalString(ret);
			}
		});
	}

	public boolean getXsdReferenceURI(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXsdReferenceURI();
			}
		});
	}

	public boolean getXsdReferenceTransformAlg(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXsdReferenceTransformAlg();
			}
		});
	}

	public boolean getXsdReferenceDigestMethod(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXsdReferenceDigestMethod();
			}
		});
	}

	public boolean getXsdReferenceDigestValue(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXsdReferenceDigestValue();
			}
		});
	}

	/**
	 * Marshalled the same way as getXdcXMLData.
	 */
	public boolean getXdcUsedXSLT(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				String ret = getImpl().getXdcUsedXSLT();
				return getJsIO().marshalString(ret);
			}
		});
	}

	public boolean getXslReferenceURI(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXslReferenceURI();
			}
		});
	}

	public boolean getXslReferenceTransformAlg(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXslReferenceTransformAlg();
			}
		});
	}

	public boolean getXslReferenceDigestMethod(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXslReferenceDigestMethod();
			}
		});
	}

	public boolean getXslReferenceDigestValue(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXslReferenceDigestValue();
			}
		});
	}

	public boolean getXslMediaDestinationTypeDescription(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXslMediaDestinationTypeDescription();
			}
		});
	}
	
	public boolean getXslXSLTLanguage(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXslXSLTLanguage();
			}
		});
	}	

	public boolean getXslTargetEnvironment(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXslTargetEnvironment();
			}
		});
	}

	/**
	 * The only getter here whose action yields a Boolean instead of a String or marshalled Object.
	 */
	public boolean getXdcIncludeRefs(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Boolean>() {

			@Override
			public Boolean run() {
				return getImpl().getXdcIncludeRefs();
			}
		});
	}

	public boolean getXdcNamespaceURI(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<String>() {

			@Override
			public String run() {
				return getImpl().getXdcNamespaceURI();
			}
		});
	}
	
	/**
	 * Reads the container's error message, marshalled for JavaScript like the XML data, XSD and
	 * XSLT getters.
	 */
	public boolean getErrorMessage(JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {

			@Override
			public Object run() {
				String ret = getImpl().getErrorMessage();
				return getJsIO().marshalString(ret);
			}
		});
	}
}
