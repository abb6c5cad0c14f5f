/*
 * Exposes the text plugin to JavaScript on a page through the applet wrapper. Each public method
 * wraps one TxtPlugin call in a PrivilegedAction and passes it to getJsIO().runAync with the
 * caller's callback, returning that call's boolean. JavaScript arguments are unmarshalled to
 * strings inside the action, and results are handed back through the callback rather than as the
 * return value.
 */
package sk.zallarex.zep.dsigner.xades.plugins.txtplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.TxtPlugin;

/**
 * JsApplet allowing caller receive a DataObject.
 *
 */
public class TxtPluginApplet extends AbstractPluginWrapper {

    /**
     * Plugin that does the actual work; fixed at construction and shared by both wrapped calls.
     */
    private TxtPlugin txtPlugin;

    /**
     * Creates a new TxtPluginApplet.
     *
     * @param applet   Applet to be used.
     * @param txtPlugin Txt plugin to be used.
     */
    public TxtPluginApplet(DtcApplet applet, TxtPlugin txtPlugin) {
        super(applet);
        this.txtPlugin = txtPlugin;
    }

    /**
     * All four JavaScript values are unmarshalled inside run(), so the conversion happens when the
     * action executes and not on this call; the DataObject built by the plugin is what runAync
     * sees as the action's result.
     */
    public boolean createObject(final Object objectId, final Object objectDescription, final Object sourceTxt, final Object objectFormatIdentifier, final JSObject callback) {
        return getJsIO().runAync(
                this,
                callback,
                new PrivilegedAction<DataObject>() {
                    @Override
                    public DataObject run() {
                        return txtPlugin.createObject(getJsIO().unmarshalString(objectId), getJsIO().unmarshalString(objectDescription), getJsIO().unmarshalString(sourceTxt), getJsIO().unmarshalString(objectFormatIdentifier));
                    }
                });
    }

    /**
     * The plugin's message is marshalled to a JavaScript string before it is handed to runAync,
     * unlike createObject's DataObject result.
     */
    public boolean getErrorMessage(final JSObject callback) {
        return getJsIO().runAync(
                this,
                callback,
                new PrivilegedAction<Object>() {
                    @Override
                    public Object run() {
                        return getJsIO().marshalString(txtPlugin.getErrorMessage());
                    }
                });
    }
}
