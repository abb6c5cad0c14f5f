/*
 * Validates string parameters for a plain-text signing object, strips a BOM from each, and packs
 * them as UTF-8 byte arrays into a TxtBpDataObject returned as a DataBpObject. The constructor
 * registers the plugin's own message bundle with Lang so the error texts used here can be looked
 * up. createObject clears errorMessage at the start of every call. On a rejected input or a
 * failure it returns null and leaves a localized reason, which getErrorMessage then returns.
 * Callers should therefore read the error after a null result and before the next createObject
 * call.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class TxtBpPlugin {
  private static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.plugins.txtplugin.messages.messages";
  
  /**
   * Shared state between createObject and getErrorMessage; it stays empty after a successful call
   * because only the failure paths assign it.
   */
  private String errorMessage = "";
  final Logger LOG = LoggerFactory.getLogger(TxtBpPlugin.class);
  
  public TxtBpPlugin() {
    /* pridanie vlastnych plugin localizacnych suboroo do aplikacie */
    Lang.addResourceBundle(MESSAGES_LOCATION);
  }

  public DataBpObject createObject(final String objectId, final String objectDescription, final String sourceTxt,
      final String objectFormatIdentifier) {
    // Clears any message from an earlier failed call so a later success does not report a stale
    // error.
    errorMessage = "";
    try {
      final String objectIdString = DSignerUtils.removeBOM(objectId);
      final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
      final String objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);
      final String sourceTxtString = DSignerUtils.removeBOM(sourceTxt);
      // Validation and conversion run inside doPrivileged, so they use this code's own permissions
      // even when invoked from a less privileged caller such as the JavaScript bridge.
      return AccessController.doPrivileged(new PrivilegedAction<DataBpObject>() {

        @Override
        public DataBpObject run() {
          // kontrola zadanych parametrov
          if (objectIdString == null) {
            errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
            return null;
          }
          // Uses find rather than matches, so a single matching character anywhere in the id is
          // enough to reject it.
          if (DSignerConstants.filenamePattern.matcher(objectIdString).find()) {
            errorMessage = Lang.getText("chybaIdFilename").replace("%OBJECT_ID", "objectId=" + objectIdString);
            return null;
          }
          if (sourceTxtString == null) {
            errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourceTxt");
            return null;
          }
          // objectFormatIdentifier je volitelny
          if ((objectFormatIdentifierString != null) && !objectFormatIdentifierString.isEmpty()
              && !DSignerUtils.isValidUri(objectFormatIdentifierString)) {
            errorMessage = Lang.getText("chybaUri").replace("%URI", "objectFormatIdentifier=" + objectFormatIdentifierString);
            return null;
          }
          TxtBpDataObject txtBpDataObject = new TxtBpDataObject();
          try {
            // The type tag "txtbp" is the same string TxtBpPluginInternal returns as its type
            // name.
            txtBpDataObject.setDataType("txtbp".getBytes("UTF-8"));

            txtBpDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
            txtBpDataObject.setText(sourceTxtString.getBytes("UTF-8"));
            // Empty strings are stored as null, so the optional description and identifier are
            // treated the same whether they were omitted or blank.
            txtBpDataObject
                .setObjectDescription((objectDescriptionString == null) || objectDescriptionString.isEmpty() ? null
                    : objectDescriptionString.getBytes("UTF-8"));
            txtBpDataObject
                .setIdentifier((objectFormatIdentifierString == null) || objectFormatIdentifierString.isEmpty() ? null
                    : objectFormatIdentifierString.getBytes("UTF-8"));
            return txtBpDataObject;
          } catch (Exception e) {
            LOG.error("Chyba pri koverzii dat do UTF-8", e);
            errorMessage = Lang.getText("txt.chybaKonverziaUTF8");
            return null;
          }
        }
      });
    } catch (Throwable t) {
      LOG.error("Neocakavana chyba aplikacie", t);
      // The message carries the full stack trace text after the localized prefix, not only the
      // exception message.
      errorMessage = Lang.getText("txt.nezmanaChyba") + ": " + DSignerUtils.getStackTrace(t);
      return null;
    }
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
