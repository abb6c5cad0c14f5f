package sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdoc;

import java.util.HashMap;

/**
 * Builds the signed XML fragments for a text object. Implementations choose templates by format
 * version and record digests in a caller-supplied repository keyed by FragmentType.
 */
public interface IFragmentComposer {

    /**
     * Wraps txtData as Base64 inside a ds:Object with the XML-escaped id.
     */
    public String createObjFragment(String objectId, byte[] txtData) throws Exception;

    /**
     * Creates ver_obj fragment depending on the version.
     * @param objectId - id of the object
     * @return ver_obj fragment
     * @throws Exception
     */
    public String createVerObjFragment(String objectId) throws Exception;

    /**
     * Creates ver_obj fragment depending on the version.
     * @param objectId - id of the object
     * @return ver_obj fragment
     * @throws Exception
     */
    public String retrieveVerObJFragment(String objectId) throws Exception;

    /**
     * Creates reference fragment for the object and stores the object digest to repository.
     * @param objFrg - object fragment
     * @param objData - object data
     * @param objectId - object ID
     * @param dataRepository object digest repository
     * @return reference fragment for the object
     * @throws Exception
     */
    public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * Creates Reference Fragment for Verification Object and rewrites the object digest to repository.
     * @param dsManVerObjFrg - manifest fragment created for verification object
     * @param objectId - object ID
     * @param dataRepository Repository containing digests
     * @return Reference Fragment for Verification Object
     * @throws Exception
     */
    public String getRefVerFragment(String dsManVerObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * Creates an empty reference manifest for object depending on the version.
     * @param objectId - id of the object
     * @return reference fragment
     * @throws Exception
     */
    public String retrieveRefObjFragment(String objectId,String guid) throws Exception;

    /**
     * Creates object fragment for manifest.
     * @param txtData - object data
     * @param objectId - object ID
     * @param dataRepository object digest repository
     * @return object fragment for manifest
     * @throws Exception
     */
    public String getManObjFragment(byte[] txtData, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * Creates Fragment for Verification Object and rewrites the object digest to repository.
     * @param verObjectFrg - verification object fragment
     * @param objectId - object ID
     * @param dataRepository
     * @return Fragment for Verification Object and rewrites the object digest to repository
     * @throws Exception
     */
    public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid) throws Exception;

    /**
     * Creates an empty manifest for object depending on the version.
     * @param objectId - id of the object
     * @return manifest for object depending on the version
     * @throws Exception
     */
    public String retrieveManFragment(String objectId, String guid) throws Exception;

    /**
     * Adds one Transform with the given algorithm before the {transformationId} placeholder and
     * keeps the placeholder. Returns null for a null fragment.
     */
    public String insertTransformation(String fragment, String transformationId, String value);

    /**
     * Removes the {transformationId} placeholder. Call it after the last insertTransformation.
     */
    public String finishTransformationInsert(String fragment, String transformationId);

    /**
     * Fills the digest algorithm and digest value placeholders. Returns null for a null fragment.
     */
    public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue);

    /**
     * Gets default DOF ref_man frg
     * @param objectId
     * @param description
     * @param identifier
     * @param mimeType
     * @throws Exception
     */
    public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType, String guid) throws Exception;
    /**
     * Gets default DOF ref_man frg
     * @param objectId
     * @param description
     * @param identifier
     * @param mimeType
     * @throws Exception
     */
    public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType, String guid) throws Exception;
}
