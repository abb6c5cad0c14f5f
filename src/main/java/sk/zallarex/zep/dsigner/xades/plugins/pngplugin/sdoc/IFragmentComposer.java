package sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdoc;

import java.util.HashMap;

/**
 * Fills XML signature fragment templates; the digests each method computes are also placed into
 * dataRepository under a FragmentType key.
 */
public interface IFragmentComposer {
	
	/**
	 * Vytvori fragment ds:Object s obsahom PNG obrazku zakodovanym v base64.
	 * @param objectId
	 * 			id objektu
	 * @param pngData
	 * 			obsah PNG obrazku
	 * @return
	 * 			fragment vo formate String
	 * @throws Exception
	 */
	public String createObjFragment(String objectId, byte[] pngData) throws Exception;
	
	/**
	 * Vytvori fragment verifikacneho objektu.
	 * @param objectId
	 * 			id objektu
	 * @return
	 * 			fragment vo formate String
	 * @throws Exception
	 */
	public String createVerObjFragment(String objectId) throws Exception;
	
	/**
	 * Vrati fragment verifikacneho objektu.
	 * @param objectId
	 * 			id objektu
	 * @return
	 * 			fragment vo formate String
	 * @throws Exception
	 */
	public String retrieveVerObjFragment(String objectId) throws Exception;

	/**
	 * Metoda ma za ulohu zkompletizovat fragment referencie pre dokument. Nezapomina modifikovat najma hashovu referenciu.
	 * @param objFrg
	 * 			fragment dokumentu, ktory ma byt podpisany
	 * @param objData
	 * 			obsah dokumentu
	 * @param objectId
	 * 			id dokumentu v XML podpise
	 * @param dataRepository
	 * 			uloziste vypocitanych hash hodnot
	 * @param guid
	 * @return
	 * @throws Exception
	 */
	public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid)
			throws Exception;
	
	/**
	 * Metoda ma za ulohu zkompletizovat fragment referencie pre verifikacny objekt. Nezapomina modifikovat najma hashovu referenciu.
	 * @param verObjFrg
	 * 			fragment verifikacneho objektu
	 * @param objectId
	 * 			id dokumentu v XML podpise
	 * @param dataRepository
	 * 			uloziste vypocitanych hash hodnot
	 * @param guid
	 * @return
	 * @throws Exception
	 */
	public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid)
			throws Exception;

	/**
	 * Metoda ma za ulohu zkompletizovat fragment manifestu pre dokument. Nezapomina modifikovat najma hashovu referenciu.
	 * @param objData
	 * 			obsah dokumentu
	 * @param objectId
	 * 			id dokumentu v XML podpise
	 * @param dataRepository
	 * 			uloziste vypocitanych hash hodnot
	 * @param guid
	 * @return
	 * @throws Exception
	 */	
	public String getManObjFragment(byte[] objData, String objectId, HashMap dataRepository, String guid)
			throws Exception;

	/**
	 * Metoda ma za ulohu zkompletizovat fragment manifestu pre verifikacny objekt. Nezapomina modifikovat najma hashovu referenciu.
	 * @param objFrg
	 * 			fragment verifikacneho objektu
	 * @param objectId
	 * 			id dokumentu v XML podpise
	 * @param dataRepository
	 * 			uloziste vypocitanych hash hodnot
	 * @param guid
	 * @return
	 * @throws Exception
	 */
	public String getManVerFragment(String objFrg, String objectId, HashMap dataRepository, String guid)
			throws Exception;

	/**
	 * Metoda vracia fragment referencie pre dokument.
	 * @param objectId
	 * 			id objektu
	 * @param guid
	 * 			GUID
	 * @return
	 * 			xml fragment referencie
	 * @throws Exception
	 */
	public String retrieveRefObjFragment(String objectId, String guid) throws Exception;

	/**
	 * Metoda vracia fragment manifestu.
	 * @param objectId
	 * 			id manifestu (dokumentu)
	 * @param guid
	 * @return
	 * 			xml fragment manifestu
	 * @throws Exception
	 */	
	public String retrieveManFragment(String objectId, String guid) throws Exception;

	/**
	 * Metoda vykona vlozenie transformacneho algoritmu (<ds:Transform>) do fragmentu.
	 * @param fragment
	 * 			xml fragment
	 * @param transformationId
	 * 			nazov zastupneho znaku {transformationId}, pred ktory sa transformacia vlozi
	 * @param value
	 * 			URI transformacneho algoritmu
	 * @return
	 */	
	public String insertTransformation(String fragment, String transformationId, String value);

	/**
	 * Metoda by mala byt zavolana po tom, ako bola volana metoda insertTransformation(); odstrani zastupny znak.
	 * @param fragment
	 * 			xml fragment
	 * @param transformationId
	 * @return
	 */
	public String finishTransformationInsert(String fragment, String transformationId);

	/**
	 * Metoda vykona vlozenie hasovacieho algoritmu a hash hodnoty do fragmentu.
	 * @param fragment
	 * 			xml fragment
	 * @param digestAlgId
	 * 			nazov zastupneho znaku pre hasovaci algoritmus
	 * @param digestAlgValue
	 * 			URI hasovacieho algoritmu
	 * @param digestValueId
	 * 			nazov zastupneho znaku pre hash hodnotu
	 * @param digestValue
	 * 			zakodovana hash hodnota
	 * @return
	 */
	public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId,
			String digestValue);

	/**
	 * Metoda vracia fragment pre verifikacny objekt vyplneny zadanymi parametrami.
	 * @param objectId
	 * 			id objektu
	 * @param description
	 * 			popis objektu
	 * @param identifier
	 * 			identifikator objektu
	 * @param mimeType
	 * 			MIME type objektu
	 * @param guid
	 * @return
	 * @throws Exception
	 */
	public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception;

	/**
	 * Metoda vracia fragment pre objekt vyplneny zadanymi parametrami.
	 * @param objectId
	 * 			id objektu
	 * @param description
	 * 			popis objektu
	 * @param identifier
	 * 			identifikator objektu
	 * @param mimeType
	 * 			MIME type objektu
	 * @param guid
	 * @return
	 * @throws Exception
	 */
	public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception;

}
