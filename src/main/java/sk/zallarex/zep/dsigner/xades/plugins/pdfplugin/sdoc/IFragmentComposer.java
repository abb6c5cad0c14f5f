package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdoc;

import java.util.HashMap;

/**
 *
 * Trieda reprezentuje rozhranie pre vytvaranie fragmentov XAdES-dokumentu
 */
public interface IFragmentComposer {

	/**
	 * @param namespaceprefix prefix menneho priestoru elementu Object (pre potreby DSig-enveloping)
	 * @param digestValue zakodovany digest value
	 *
	 * Gets a 'Document Object Fragment'
	 */
	public String createObjFragment(String namespaceprefix, byte[] digestValue) throws Exception;

	/**
	 * gets a 'Verification Object'
	 */
	public String createVerObjFragment(String namespaceprefix, String contentType) throws Exception;

	/**
	 * @param namespacePrefix prefix menneho priestoru
	 * @param fragment = fragment XAdES-dokumentu v podobe retazca obsahujuceho XML elementy
	 */
	public String retrieveVerObjFragment(String namespacePrefix, String fragment) throws Exception;

	/**
	 * metoda vytvori 'Reference' element
	 * @param namespacePrefix prefix menneho priestora
	 * @param digestValue hodnota digestu
	 * @param properties pomocne data potrebne pri tvorbe fragmentu
	 * @param contentType typ objektu
	 * @return Reference element
	 */
	public String createRefFragment(String namespacePrefix, byte[] digestValue, String digestUri, HashMap properties,
			String contentType) throws Exception;

	/**
	 * @param namespacePrefix prefix menneho priestoru
	 * @param fragment = fragment XAdES-dokumentu v podobe retazca obsahujuceho XML elementy
	 */
	public String getRefVerFragment(String namespacePrefix, String fragment, HashMap properties, String contentType)
			throws Exception;

	/**
	 * @param namespacePrefix prefix menneho priestoru
	 * @param fragment = fragment XAdES-dokumentu v podobe retazca obsahujuceho XML elementy
	 */
	public String retrieveRefObjFragment(String namespacePrefix, String fragment) throws Exception;

	/**
	 * Builds a Manifest object fragment from the digest; unlike the other create methods, the
	 * digest value comes before the namespace prefix here.
	 */
	public String getManObjFragment(byte[] digestValue, String namespacePrefix, HashMap properties, String digestUri)
			throws Exception;

	/**
	 * Produces the verification form of a Manifest fragment; referenceNotation is passed through
	 * alongside the helper properties map.
	 */
	public String getManVerFragment(String namespacePrefix, String fragment, HashMap properties,
			String referenceNotation) throws Exception;

	/**
	 * Extracts the Manifest part from an existing fragment string using the given namespace
	 * prefix.
	 */
	public String retrieveManFragment(String namespacePrefix, String fragment) throws Exception;

	/**
	 * Metoda vlozi referenciu na transformacny algoritmus v tvare
	 *
	 * <Transforms><Transform algorithm=\"algorithmName\"/> Opacna metoda je finishTransformationInsert
	 *
	 * @param fragment XML fragment
	 * @return String fragment s pridanym odkazom na transformacny algoritmus
	 */
	public String insertTransformation(String fragment, String transformAlgUri, String namespacePrefix);

	/**
	 * Metoda ukonci pridavanie transformacii.
	 */
	public String finishTransformationInsert(String fragment, String namespacePrefix);

	/**
	 * @param fragment xml-fragment
	 * @param digestValue zakodovany digest-value
	 * @param digestUri URI digest-algoritmu
	 */
	public String insertDigestValue(String fragment, String digestValue, String digestUri, String namespacePrefix,
			String base64Uri);

	/**
	 * Combines the document object, verification object, reference and manifest steps into one
	 * call; digestMethod and contentEncoding go to the fragments it builds.
	 */
	public String getDOFVerObjRefManFrg(String fragment, String contentType, String namespacePrefix,
			String digestMethod, String contentEncoding) throws Exception;

	/**
	 * Retrieval counterpart of getDOFVerObjRefManFrg; declarationType takes the place of the
	 * digest method argument.
	 */
	public String retrieveDOFObjRefManFragment(String fragment, String contentType, String namespacePrefix,
			String declarationType, String contentEncoding) throws Exception;
}
