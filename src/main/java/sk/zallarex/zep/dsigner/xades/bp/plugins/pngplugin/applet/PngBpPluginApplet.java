/*
 * Exposes PngBpPlugin to JavaScript from the applet. Each public method wraps its work in a
 * PrivilegedAction and hands it, with the JavaScript callback, to getJsIO().runAync, then returns
 * that call's boolean. createObject and getErrorMessage run as separate actions on one shared
 * plugin, so the message read here reflects whichever createObject ran last.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin.PngBpPlugin;

public class PngBpPluginApplet extends AbstractPluginWrapper {

    private PngBpPlugin pngBpPlugin;

    public PngBpPluginApplet(DtcApplet applet, PngBpPlugin pngBpPlugin) {
        super(applet);
        this.pngBpPlugin = pngBpPlugin;
    }

    public boolean createObject(final Object objectId, final Object objectDescription, final Object sourcePngBase64, final Object objectFormatIdentifier, JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<DataBpObject>() {
            public DataBpObject run() {
                // The JavaScript arguments are converted to Java strings inside the action, so the
                // conversion runs together with the plugin call.
                return pngBpPlugin.createObject(
                    getJsIO().unmarshalString(objectId),
                    getJsIO().unmarshalString(objectDescription),
                    getJsIO().unmarshalString(sourcePngBase64),
                    getJsIO().unmarshalString(objectFormatIdentifier));
            }
        });
    }

    public boolean getErrorMessage(JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
                return getJsIO().marshalString(pngBpPlugin.getErrorMessage());
            }
        });
    }
}
