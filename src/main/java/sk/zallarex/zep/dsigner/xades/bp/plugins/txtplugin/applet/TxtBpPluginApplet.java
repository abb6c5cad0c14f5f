/*
 * Exposes a shared TxtBpPlugin to JavaScript through the applet's bridge. Each public method wraps
 * the plugin call in a PrivilegedAction, and getJsIO().runAync runs it, handing the result to the
 * supplied JavaScript callback. Because both methods use the same plugin instance, getErrorMessage
 * reports the outcome of the most recent createObject.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin.TxtBpPlugin;

public class TxtBpPluginApplet extends AbstractPluginWrapper {

  private TxtBpPlugin txtBpPlugin;

  public TxtBpPluginApplet(DtcApplet applet, TxtBpPlugin txtBpPlugin) {
    super(applet);
    this.txtBpPlugin = txtBpPlugin;
  }

  public boolean createObject(final Object objectId, final Object objectDescription, final Object sourceTxt,
      final Object objectFormatIdentifier, JSObject callback) {
    return getJsIO().runAync(this, callback, new PrivilegedAction<DataBpObject>() {
      public DataBpObject run() {
        // The JavaScript arguments are unmarshalled to strings inside run, so conversion happens
        // as part of the asynchronous action rather than in the calling thread.
        return txtBpPlugin.createObject(getJsIO().unmarshalString(objectId), getJsIO().unmarshalString(objectDescription),
            getJsIO().unmarshalString(sourceTxt), getJsIO().unmarshalString(objectFormatIdentifier));
      }
    });
  }

  public boolean getErrorMessage(JSObject callback) {
    return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
      public Object run() {
        // The Java string is marshalled back into a JavaScript value before it is handed to the
        // callback.
        return getJsIO().marshalString(txtBpPlugin.getErrorMessage());
      }
    });
  }
}
