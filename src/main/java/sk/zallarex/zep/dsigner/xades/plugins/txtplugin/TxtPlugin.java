/*
 * Checks four text inputs and wraps them as UTF-8 bytes in a TxtDataObject for signing. On failure
 * createObject returns null and leaves a localized reason in errorMessage, read through
 * getErrorMessage. errorMessage is shared between the two methods and reset on each call, so read
 * it after the call and before the next one. The constructor registers the message bundle that the
 * Lang.getText calls use.
 */
package sk.zallarex.zep.dsigner.xades.plugins.txtplugin;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 *
 * Pouzitie:
 * -> konstrukcia dat, ktore budu podpisovane
 *
 * Popis:
 * -> Trieda vystavuje rozhranie TxtPlugin navonok
 *
 */
public class TxtPlugin {

	/**
	 * Balicek s lokalizovanymi spravami
	 */
	private static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.plugins.txtplugin.messages.messages";

	/**
	 * String enkapsulujuci chybovu spravu
	 */
    private String errorMessage="";

    /**
     * Slf4j Logger
     */
	final Logger LOG = LoggerFactory.getLogger(TxtPlugin.class);    

    /**
     * Konstruktor pre triedu
     */
    public TxtPlugin()
    {
    	// registrujem message bundle
    	Lang.addResourceBundle(MESSAGES_LOCATION);
    }	
	
	/**
	 * Metoda, ktora sa pouzije na naplnenie triedy datami. {@link #getErrorMessage()} sa pouzije na odozdanie pripadnej chyby.
	 * @param objectId textovy identifikator objektu
	 * @param objectDescription popis objektu
	 * @param sourceTxt text dokumentu
	 * @param objectFormatIdentifier identifikator formaotu objektu
	 * 
	 * @return DataObject {@link DataObject}
	 */
	public DataObject createObject(final String objectId, final String objectDescription, final String sourceTxt, final String objectFormatIdentifier)
	{	
		// Empty means no error; without this reset a message from an earlier failed call would
		// survive a later success.
		errorMessage="";
				
		try {
			// Every check below sees the result of DSignerUtils.removeBOM, not the raw argument.
			final String objectIdString = DSignerUtils.removeBOM(objectId);
			final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
			final String sourceTxtString = DSignerUtils.removeBOM(sourceTxt);
			final String objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);
			
			// Any failed check makes run return null, which becomes the method result, with
			// errorMessage set by that check.
			DataObject ret = AccessController.doPrivileged(new PrivilegedAction<DataObject>() {
				public DataObject run() {

					// Checks run in a fixed order and stop at the first failure: objectId, its
					// pattern, objectDescription, sourceTxt, objectFormatIdentifier, then its URI
					// form.
					if (objectIdString==null) {
			    		errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM","objectId");
			    		return null;
			    	}
					// The id must start with a letter or underscore, then only letters, digits,
					// dot, hyphen or underscore; "doc-1.txt" passes, "1doc" and "a b" fail.
					if (!objectIdString.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
						errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "objectId="+objectIdString);
						return null;
					}

			    	if (objectDescriptionString==null) {
			    		errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM","objectDescription");
			    		return null;
			    	}
			    	if (sourceTxtString==null){
			    		errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM","sourceTxt");
			    		return null;
			    	}
			    	if (objectFormatIdentifierString==null) {
			    		errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM","objectFormatIdentifier");
			    		return null;
			    	}
			    	
					if (!DSignerUtils.isValidUri(objectFormatIdentifierString)) {
						errorMessage = Lang.getText("chybaUri").replace("%URI", "objectFormatIdentifier="+objectFormatIdentifierString);
						return null;
					}

			    	TxtDataObject txtDataObject;
			    	txtDataObject = new TxtDataObject(); 
		        	try {
			    		// The data type is always "txt"; every other field holds the UTF-8 bytes
			    		// of its checked input.
			    		txtDataObject.setDataType("txt".getBytes("UTF-8"));
				    	txtDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
				        txtDataObject.setText(sourceTxtString.getBytes("UTF-8"));
				    	txtDataObject.setObjectDescription(objectDescriptionString.getBytes("UTF-8"));
				    	txtDataObject.setIdentifier(objectFormatIdentifierString.getBytes("UTF-8"));
		        	}
			    	catch (Exception e) {
			    		LOG.error("Chyba pri koverzii dat do UTF-8",e);
			    		errorMessage = Lang.getText("txt.chybaKonverziaUTF8");
			    		return null;
			    	}
			        
			        
			        return txtDataObject;
			        
			       
				} // run()
			});
			
			return ret;			       
			} 
			catch (Throwable t) {
				// Any Throwable ends here, including one from removeBOM, and the message gets the
				// stack trace appended before null is returned.
				LOG.error("Neocakavana chyba aplikacie",t);
				errorMessage = Lang.getText("txt.nezmanaChyba")+": "+ DSignerUtils.getStackTrace(t);
			}
			
			return null;
	}
		

	
	/**
	 * Returns the reason for the last null result of createObject, or an empty string after a
	 * success.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
}
