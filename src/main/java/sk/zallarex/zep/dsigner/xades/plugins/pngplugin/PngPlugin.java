/*
 * Turns caller-supplied strings into a PngDataObject, signalling failure by returning null and
 * leaving a localized reason for getErrorMessage. createObject strips a BOM from each argument,
 * then runs the checks, the Base64 decoding and the object assembly inside a privileged action,
 * where the first failing check ends the call. errorMessage is the only state kept between calls.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pngplugin;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class PngPlugin {

	final Logger LOG = LoggerFactory.getLogger(PngPlugin.class);
	
	private static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.plugins.pngplugin.messages.messages";
	
	private String errorMessage = "";
	
	/**
	 * Registers this plugin's message bundle so the Lang.getText keys used below resolve.
	 */
	public PngPlugin() {
		Lang.addResourceBundle(MESSAGES_LOCATION);
	}
	
	public DataObject createObject(String objectId, String objectDescription, String sourcePngBase64, 
			String objectFormatIdentifier) {
		
		// Cleared first so that a message from an earlier failed call never survives a successful
		// one.
		errorMessage = "";
		// Declared final because the anonymous action below reads them.
		final String objectIdString;
		final String objectDescriptionString;
		final String sourcePngBase64String, objectFormatIdentifierString;
		
		try {
			objectIdString = DSignerUtils.removeBOM(objectId);
			objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
			sourcePngBase64String = DSignerUtils.removeBOM(sourcePngBase64);
			objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);
	
			return AccessController.doPrivileged(new PrivilegedAction<DataObject>() {

				@Override
				public DataObject run() {
					
					if (objectIdString == null) {
						errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
						return null;
					}
					
					// Requires a letter or underscore first, then only letters, digits, '.', '-'
					// or '_'; for example "obj_1.a-b" passes, while "1obj" and "a b" fail.
					if(!objectIdString.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
						errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID",
								new StringBuilder().append("objectId=").append(objectIdString).toString());
						return null;
					}
					
					if (objectDescriptionString == null) {
						errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectDescription");
						return null;
					}
					
					if (sourcePngBase64String == null) {
						errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourcePngBase64");
						return null;
					}
					
					if (objectFormatIdentifierString == null) {
						errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectFormatIdentifier");
						return null;
					}
					
					if(!DSignerUtils.isValidUri(objectFormatIdentifierString)) {
				    	errorMessage = Lang.getText("chybaUri").replace("%URI",
				    			new StringBuilder().append("objectFormatIdentifier=").append(objectFormatIdentifierString).toString());
				    	return null;
					}				
					
					byte[] decodedPng = null;
					
					try {
						decodedPng = Base64.decode(sourcePngBase64String);				
					} catch(Base64DecodingException e1) {
						LOG.error("Chyba pri dekodovani dokumentu z Base64", e1);
						errorMessage = Lang.getText("png.chybaDekodovaniaDokumentu");
						return null;
					}
					
					// Every field is stored as UTF-8 bytes, and the data type is the plugin's type
					// name "png".
					PngDataObject pngDataObject = new PngDataObject();
					try {
						pngDataObject.setDataType(PngPluginInternal.typeName.getBytes("UTF-8"));
						pngDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
						pngDataObject.setImage(decodedPng);
						pngDataObject.setObjectDescription(objectDescriptionString.getBytes("UTF-8"));
						pngDataObject.setIdentifier(objectFormatIdentifierString.getBytes("UTF-8"));
					} catch(Exception e) {
						LOG.error("Chyba pri konverzii dat", e);
						errorMessage = Lang.getText("png.chybaKonverziaDat");
						return null;
					}

					return pngDataObject;
				}
			});
		} catch (Throwable t) {
			LOG.error("Neocakavana chyba aplikacie", t);
			errorMessage = Lang.getText("png.neznamaChyba") + ": " + DSignerUtils.getStackTrace(t);
			return null;
		}
	}
	
	/**
	 * Returns the reason for the last null from createObject, or an empty string after a success.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	
}
