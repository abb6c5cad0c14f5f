package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdoc;

import java.util.HashMap;

/**
 *
 * Trieda reprezentuje rozhranie pre vytvaranie fragmentov XAdES-dokumentu
 */
public interface IFragmentComposer {

	/**
	 * @param objectId id elementu Object
	 * @param pdfData obsah PDF dokumentu
	 *
	 * Gets a 'Document Object Fragment'
	 */
	public String createObjFragment(String objectId, byte[] pdfData) throws Exception;

	/**
	 * gets a 'Verification Object'
	 */
	public String createVerObjFragment(String objectId, String PDFAConformanceLevel) throws Exception;

	/**
	 * @param objectId id objektu
	 * @param PDFAConformanceLevel uroven zhody PDF/A
	 */
	public String retrieveVerObjFragment(String objectId, String PDFAConformanceLevel) throws Exception;

	/**
	 * metoda vytvori 'Reference' element
	 * @param objFrg fragment dokumentu
	 * @param objData obsah dokumentu
	 * @param dataRepository pomocne data potrebne pri tvorbe fragmentu
	 * @param guid
	 * @return Reference element
	 */
	public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository,
			String guid) throws Exception;

	/**
	 * @param verObjFrg fragment verifikacneho objektu
	 * @param objectId id objektu
	 */
	public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid)
			throws Exception;

	/**
	 * @param objectId id objektu
	 * @param guid
	 */
	public String retrieveRefObjFragment(String objectId, String guid) throws Exception;

	/**
	 * Builds a Manifest object fragment over the PDF data.
	 */
	public String getManObjFragment(byte[] pdfData, String objectId, HashMap dataRepository, String guid)
			throws Exception;

	/**
	 * Produces the Manifest fragment over the verification object fragment; the computed digests
	 * go to dataRepository.
	 */
	public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository,
			String guid) throws Exception;

	/**
	 * Returns the Manifest template filled with the object id and guid.
	 */
	public String retrieveManFragment(String objectId, String guid) throws Exception;

	/**
	 * Metoda vlozi referenciu na transformacny algoritmus v tvare
	 *
	 * <Transforms><Transform algorithm=\"algorithmName\"/> Opacna metoda je finishTransformationInsert
	 *
	 * @param fragment XML fragment
	 * @return String fragment s pridanym odkazom na transformacny algoritmus
	 */
	public String insertTransformation(String fragment, String transformationId, String value);

	/**
	 * Metoda ukonci pridavanie transformacii.
	 */
	public String finishTransformationInsert(String fragment, String transformationId);

	/**
	 * @param fragment xml-fragment
	 * @param digestAlgValue URI digest-algoritmu
	 * @param digestValue zakodovany digest-value
	 */
	public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId,
			String digestValue);

	/**
	 * Combines the document object, verification object, reference and manifest steps into one
	 * call; description, identifier and mimeType go to the fragments it builds.
	 */
	public String getDOFVerObjRefManFrg(String objectId, String description, String identifier,
			String mimeType, String guid) throws Exception;

	/**
	 * Retrieval counterpart of getDOFVerObjRefManFrg.
	 */
	public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier,
			String mimeType, String guid) throws Exception;
}
