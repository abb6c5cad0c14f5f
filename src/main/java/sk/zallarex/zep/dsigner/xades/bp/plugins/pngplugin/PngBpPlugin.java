/*
 * Checks the string parameters for a PNG object, decodes the Base64 image and packs everything
 * into a PngBpDataObject as UTF-8 byte arrays. createObject returns the object on success or null
 * on any failure. On failure it leaves a localized reason in errorMessage, which getErrorMessage
 * returns. The message is an instance field that is reset at the start of each call, so read it
 * after the call it describes and before the next one.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class PngBpPlugin {

    private static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.plugins.pngplugin.messages.messages";

    /**
     * Empty after a successful createObject, and shared by every call on this instance.
     */
    private String errorMessage = "";

    final Logger LOG = LoggerFactory.getLogger(PngBpPlugin.class);

    public PngBpPlugin() {
        // Registers this plugin's message bundle with Lang so that the png.* keys looked up below
        // are available.
        Lang.addResourceBundle(MESSAGES_LOCATION);
    }

    public DataBpObject createObject(String objectId, String objectDescription, String sourcePngBase64, String objectFormatIdentifier) {
        errorMessage = "";
        try {   
            final String objectIdString = DSignerUtils.removeBOM(objectId);
            final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
            final String objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);
            // The BOM is stripped before any check. This runs outside the privileged block but
            // inside the outer try, so a failure here also reaches the Throwable handler.
            final String sourcePngBase64String = DSignerUtils.removeBOM(sourcePngBase64);

            return AccessController.doPrivileged(new PrivilegedAction<DataBpObject>() {
                public DataBpObject run() {
                    if (objectIdString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
                        return null;
                    }

                    // find() rejects the id if any part of it matches filenamePattern, not only
                    // when the whole id matches.
                    if (DSignerConstants.filenamePattern.matcher(objectIdString).find()) {
                        errorMessage = Lang.getText("chybaIdFilename").replace("%OBJECT_ID", "objectId=" + objectIdString);
                        return null;
                    }

                    if (sourcePngBase64String == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourcePngBase64");
                        return null;
                    }


                    // An absent or empty identifier is allowed, and only a non-empty one must pass
                    // isValidUri.
                    if (objectFormatIdentifierString != null && !objectFormatIdentifierString.isEmpty() && !DSignerUtils.isValidUri(objectFormatIdentifierString)) {
                        errorMessage = Lang.getText("chybaUri").replace("%URI", "objectFormatIdentifier=" + objectFormatIdentifierString);
                        return null;
                    }

                    byte[] decodedPng = null;
                    try {
                        decodedPng = Base64.decode(sourcePngBase64String);
                    } catch (Base64DecodingException e1) {
                        LOG.error("Chyba pri dekodovani dokumentu z Base64", e1);
                        errorMessage = Lang.getText("png.chybaDekodovaniaDokumentu");
                        return null;
                    }

                    PngBpDataObject pngBpDataObject = new PngBpDataObject();
                    try {
                        pngBpDataObject.setDataType(PngBpPluginInternal.typeName.getBytes("UTF-8"));
                        pngBpDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
                        pngBpDataObject.setImage(decodedPng);
                        // An empty description or identifier is stored as null rather than as a
                        // zero-length array, so objectDescription "" ends up the same as
                        // objectDescription null.
                        pngBpDataObject.setObjectDescription(objectDescriptionString != null && !objectDescriptionString.isEmpty() ? objectDescriptionString.getBytes("UTF-8") : null);
                        pngBpDataObject.setIdentifier(objectFormatIdentifierString != null && !objectFormatIdentifierString.isEmpty() ? objectFormatIdentifierString.getBytes("UTF-8") : null);
                        return pngBpDataObject;
                    } catch (Exception e) {
                        LOG.error("Chyba pri konverzii dat", e);
                        errorMessage = Lang.getText("png.chybaKonverziaDat");
                        return null;
                    }
                }
            });
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            // Unexpected errors get the full stack trace appended to the message, and control then
            // falls through to return null.
            errorMessage = Lang.getText("png.neznamaChyba") + ": " + DSignerUtils.getStackTrace(t);
        }
        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
