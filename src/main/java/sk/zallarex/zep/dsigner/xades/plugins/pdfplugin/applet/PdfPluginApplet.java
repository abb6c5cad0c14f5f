/*
 * Connects page JavaScript to a PdfPlugin: each public method wraps one plugin call in a
 * PrivilegedAction and hands it, with the JavaScript callback, to getJsIO().runAync. Inside the
 * action, Object arguments from the page are unmarshalled to Strings, the matching pdfPlugin
 * method runs, and String results are marshalled back before delivery. Each method returns
 * whatever runAync returns, while the plugin's result goes through the callback.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.PdfPlugin;

public class PdfPluginApplet extends AbstractPluginWrapper{

    /**
     * Shared by every action below; set once in the constructor.
     */
    private PdfPlugin pdfPlugin;

    public static final int CONFORMANCE_LEVEL_1A=0;

    public static final int CONFORMANCE_LEVEL_1B=1;

    public static final int CONFORMANCE_LEVEL_NONE=2;


    public PdfPluginApplet(DtcApplet applet, PdfPlugin pdfPlugin) {
        super(applet);
        this.pdfPlugin = pdfPlugin;
    }

    /**
     * Only the Object arguments go through unmarshalString; reqLevel and convert reach
     * pdfPlugin.createObject unchanged. The conversion runs inside the privileged action, not
     * before runAync is called.
     */
    public boolean createObject(final Object objectId,final Object objectDescription,final Object sourcePdfBase64,final Object password,final Object objectFormatIdentifier,final int reqLevel,final boolean convert,
        JSObject callback) {

        return getJsIO().runAync(this, callback,new PrivilegedAction<DataObject>() {
                public DataObject run() {
                return pdfPlugin.createObject(getJsIO().unmarshalString(objectId),getJsIO().unmarshalString(objectDescription),getJsIO().unmarshalString(sourcePdfBase64),getJsIO().unmarshalString(password),getJsIO().unmarshalString(objectFormatIdentifier),reqLevel,convert);
            }
        });
    }

    public boolean getErrorMessage(final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
                    String errorMessage = pdfPlugin.getErrorMessage();
                    // The String is marshalled so the page gets a value it can read, rather than
                    // the raw Java String that checkPDFACompliance and convertToPDFA never need
                    // since they return Integer.
                    return getJsIO().marshalString(errorMessage);
            }
        });
    }

    public boolean checkPDFACompliance(final Object sourcePdfBase64,final Object password,final int reqLevel,final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>() {
            public Integer run() {
                return pdfPlugin.checkPDFACompliance(getJsIO().unmarshalString(sourcePdfBase64),getJsIO().unmarshalString(password),reqLevel);
            }
        });
    }

    public boolean convertToPDFA(final Object sourcePdfBase64,final Object password,final int reqLevel,final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>() {
            public Integer run() {
                // Same argument handling as checkPDFACompliance; the Integer result is returned
                // without marshalling.
                return pdfPlugin.convertToPDFA(getJsIO().unmarshalString(sourcePdfBase64),getJsIO().unmarshalString(password),reqLevel);
            }
        });
    }

    public boolean getConvertedPDFA(final JSObject callback) {
            return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
                public Object run() {
                    // Converted PDF is marshalled like the error message before the callback
                    // receives it.
                    String converted = pdfPlugin.getConvertedPDFA();
                    return getJsIO().marshalString(converted);
            }
        });
    }

}
