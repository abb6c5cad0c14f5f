package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdoc;

import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPluginInternal;

public interface IFragmentComposer {



    /**
     * This wraps raw XML bytes in a ds:Object element with the given Id. The ds and xzep
     * namespaces are declared on that element.
     */
    String createObjFragment(String objectId, byte[] xmlData) throws Exception;

    /**
     * This builds the verification object with C14N transforms and digests for the schema and
     * stylesheet. It records both digests in dataRepository.
     */
    String createVerObjFragment(String objectId, byte[] xsdData, byte[] xslData, String schemaURI, String stylesheetURI, HashMap dataRepository, String visualTransformType, XmlPluginInternal.XmlVersion xmlVersion) throws Exception;

    /**
     * This fills the version-specific verification object template with the Id, schema URI and
     * stylesheet URI, without digests.
     */
    String retrieveVerObjFragment(String objectId, String schemaURI, String stylesheetURI, String visualTransformType, XmlPluginInternal.XmlVersion xmlVersion) throws Exception;

    /**
     * Creates reference fragment.
     * @param dsManObjFrg
     *            manifest fragment
     * @param objectId
     *            reference object identifier
     * @return <code>String</code> reference (Ds:Reference) fragment as string
     * @throws Exception
     */
    String createRefFragment(String dsManObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * This builds a ds:Reference whose Id is derived from objectId plus "VerificationObject". Its
     * digest is computed over the C14N form of verObjFrg.
     */
    String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * Retrieves reference fragment from template.
     * @param objectId
     *            Is reference object identifier
     * @param guid
     *            ds Reference guid
     * @return <code>String</code> reference fragment as string
     * @throws Exception
     */
    String retrieveRefObjFragment(String objectId, String guid) throws Exception;

    /**
     * Returns manifest fragment for an object.
     *
     * @param objectFrg
     *            object fragment
     * @param objectId
     *            reference object identifier
     * @return manifest fragment as string
     * @throws Exception
     */
    String getManObjFragment(String objectFrg, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * Returns manifest fragment for a verification object.
     *
     * @param verObjectFrg
     *            verification object fragment
     * @param objectId
     *            reference object identifier
     * @return manifest fragment as string
     * @throws Exception
     */
    String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * Retrieves manifest fragment from template.
     *
     * @param objectId
     *            manifest object identifier
     * @param guid
     *            manifest object guid
     * @return manifest fragment
     * @throws Exception
     */
    String retrieveManFragment(String objectId, String guid) throws Exception;

    /**
     * Inserts tranformation into a fragment.
     *
     * @param fragment
     *            fragment
     * @param value
     *            algorithm id for transform - for exmple:
     *            http://www.w3.org/TR/2001/REC-xml-c14n-20010315
     * @param transformationId
     *            id in the fragment
     * @return fragment with applied trasformation.
     */
    String insertTransformation(String fragment, String transformationId, String value);

    /**
     * Deletes template for transformations in fragment completely.
     *
     * @param fragment
     *            fragment
     * @param transformationId
     *            id in the fragment
     * @return fragment with applied trasformation.
     */
    String finishTransformationInsert(String fragment, String transformationId);

    /**
     * Insert digest value into a fragment.
     *
     * @param fragment
     *            fragment
     * @param digestAlgValue
     *            algorithm id
     * @param digestValue
     *            digest value
     * @return fragment with inserted digest value
     */
    String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue);

    /**
     * This fills the DOF verification object template. description, identifier and mimeType are
     * XML-escaped; objectId and guid are not.
     */
    String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception;

    /**
     * This fills the DOF object template with the same substitution and escaping rules as
     * getDOFVerObjRefManFrg.
     */
    String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception;

}
