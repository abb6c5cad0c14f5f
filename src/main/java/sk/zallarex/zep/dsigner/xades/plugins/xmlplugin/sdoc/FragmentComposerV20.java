package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdoc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.DocumentType;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.XmlPluginInternal;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class FragmentComposerV20 implements IFragmentComposer  {

    public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/v20";
    public String digestAlg;
    public String digestAlgURI;

	public FragmentComposerV20() {
	}

	public FragmentComposerV20(String digestAlgURI) {
        // This is null when the URI is not in SUPPORTED_HASH_ALGORITHMS. The failure then only
        // shows up at hashing time. The no-arg constructor leaves both fields null in the same
        // way.
        this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
        this.digestAlgURI = digestAlgURI;
    }

	public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception {

		String dsRefVerObjFrg = retrieveRefObjFragment(objectId + "VerificationObject", guid);

		// C14N transformation
		dsRefVerObjFrg = insertTransformation(dsRefVerObjFrg, "transformationManObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		// This must follow every insertTransformation for this id. Otherwise the
		// "{transformationManObjURI}" placeholder is left in the reference, or later transforms
		// have nowhere to go.
		dsRefVerObjFrg = finishTransformationInsert(dsRefVerObjFrg, "transformationManObjURI");

		// create digest value
		byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg, this.digestAlg);
		// The same Base64 digest written into the fragment is also stored under
		// FragmentType.VERIFICATION_OBJECT, so callers can read it back later.
		dataRepository.put(FragmentType.VERIFICATION_OBJECT, digestValue);

		dsRefVerObjFrg = insertDigestValue(dsRefVerObjFrg, "digestAlgManObjURI", this.digestAlgURI, "digestValueObjURI", digestValue);

		return dsRefVerObjFrg;
	}

	/**
	 * Creates reference fragment.
	 * @param dsManObjFrg
	 *            manifest fragment
	 * @param objectId
	 *            reference object identifier
	 * @return <code>String</code> reference (Ds:Reference) fragment as string
	 * @throws Exception
	 */
	public String createRefFragment(String dsManObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
		String dsRefFrg = retrieveRefObjFragment(objectId, guid);

		// C14N transformation
		dsRefFrg = insertTransformation(dsRefFrg, "transformationManObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsRefFrg = finishTransformationInsert(dsRefFrg, "transformationManObjURI");

		// create digest value
		byte[] canManObjFrg = DTBSFormatter.canonicalizeC14N(dsManObjFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canManObjFrg, this.digestAlg);
		// This is stored under FragmentType.OBJECT, the same map key that every call with a
		// different objectId overwrites.
		dataRepository.put(FragmentType.OBJECT, digestValue);

		dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", this.digestAlgURI, "digestValueObjURI", digestValue);

		return dsRefFrg;
	}

	/**
	 * Not implemented in this version; always returns null.
	 *
	 * @param verObjectFrg
	 *            verification object fragment
	 * @param objectId
	 *            reference object identifier
	 * @return null
	 * @throws Exception
	 */
	public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid) throws Exception{
		return null;
	}

	/**
	 * Not implemented in this version; always returns null.
	 *
	 * @param objectFrg
	 *            object fragment
	 * @param objectId
	 *            reference object identifier
	 * @return null
	 * @throws Exception
	 */
	public String getManObjFragment(String objectFrg, String objectId, HashMap dataRepository, String guid) throws Exception{
		return null;
	}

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
	public String insertTransformation(String fragment, String transformationId, String value) {
		if(fragment == null){
			return null;
		}
		// create transform string
		String tranAlgStr = new StringBuilder("<ds:Transform Algorithm=\"").append(value).append("\" />").toString();

		String tranAlgStrTmp = new StringBuilder("{").append(transformationId).append("}").toString();

		// The placeholder is put back after the new Transform element. Repeated calls therefore
		// append transforms in call order, and finishTransformationInsert must run last to strip
		// the placeholder.
		fragment = replaceAll(fragment, tranAlgStrTmp, new StringBuilder(tranAlgStr).append(tranAlgStrTmp).toString());

		return fragment;
	}

	/**
	 * Deletes template for transformations in fragment completely.
	 *
	 * @param fragment
	 *            fragment
	 * @param transformationId
	 *            id in the fragment
	 * @return fragment with applied trasformation.
	 */
	public String finishTransformationInsert(String fragment, String transformationId) {
		if(fragment == null){
			return null;
		}
		fragment = replaceAll(fragment, new StringBuilder("{").append(transformationId).append("}").toString(), "");
		return fragment;
	}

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
	public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
		if(fragment == null){
			return null;
		}
		// replace alg id
		fragment = replaceAll(fragment, new StringBuilder("{").append(digestAlgId).append("}").toString(), digestAlgValue);
		// replace digest value
		fragment = replaceAll(fragment, new StringBuilder("{").append(digestValueId).append("}").toString(), digestValue);
		return fragment;
	}

	public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception {
		String frg = readMsg("dof_ver_obj.xml");
		frg = replaceAll(frg, "{objectId}", objectId);
		frg = replaceAll(frg, "{guid}", guid);
		// description goes into element text and identifier and mimeType go into attributes, hence
		// the two escapers. objectId and guid are inserted without escaping.
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlAttrString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlAttrString(mimeType));

		return frg;
	}

	public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception {
		String frg = readMsg("dof_obj.xml");
		frg = replaceAll(frg, "{objectId}", objectId);
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlAttrString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlAttrString(mimeType));

		return frg;
	}

	/**
	 * Retrieves reference fragment from template.
	 * @param objectId
	 *            Is reference object identifier
	 * @param guid
	 *            ds Reference guid
	 * @return <code>String</code> reference fragment as string
	 * @throws Exception
	 */
	public String retrieveRefObjFragment(String objectId, String guid) throws Exception {
		String frg = readMsg("ds_ref_obj.xml");
		// guid is replaced before objectId. A guid containing "{objectId}" would therefore also be
		// rewritten by the next step.
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{objectId}", objectId);

		return frg;
	}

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
	public String retrieveManFragment(String objectId, String guid) throws Exception {
		String frg = readMsg("ds_man.xml");
		frg = replaceAll(frg, "{objectId}", objectId);
		frg = replaceAll(frg, "{guid}", guid);

		return frg;
	}

	/**
	 * Replace all patterns in the string with value
	 *
	 * @param string
	 * @param pattern
	 * @param value
	 * @return String with replaced patterns
	 */
	protected String replaceAll(String string, String pattern, String value) {
		int start = 0;
		while((start = string.indexOf(pattern,start)) >= 0){
			// Each match is replaced in a fresh string, so matches are found left to right and the
			// search resumes past the inserted text. Resuming there stops a value that contains
			// the pattern from being matched again and looping forever.
			string = new StringBuilder(string.substring(0, start)).append(value).append(string.substring(start+pattern.length(), string.length())).toString();
			start = start + value.length();
		}
		return string;
	}

	/**
	 * Reads message from pattern file.
	 *
	 * @param patternFileS
	 * @return template content
	 * @throws Exception
	 */
	protected String readMsg(String patternFileS) throws Exception{
		InputStream is = FragmentComposerV20.class.getResourceAsStream(new StringBuilder("/").append(TEMPLATE_PATH).append("/").append(patternFileS).toString());
		// The resource is read until end of stream. A missing resource makes is null and throws
		// NullPointerException here.
		byte[] data = is.readAllBytes();
		is.close();
		String msg;

		msg = new String(data, "UTF-8");

		return msg;
	}

    public String createObjFragment(String objectId, byte[] xmlData) throws Exception {
        final String header = new StringBuilder(
                "<ds:Object Id=\"").append(objectId).append("\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" " +
                "xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0\">").toString();
        final String footer = "</ds:Object>";
        // This is only a capacity hint. header.length() counts chars, not UTF-8 bytes, and the
        // stream grows as needed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + xmlData.length);
        baos.write(header.getBytes("utf-8"));
        // xmlData is embedded byte for byte and decoded as UTF-8 below. It must be UTF-8 and must
        // not carry its own XML declaration inside ds:Object.
        baos.write(xmlData);
        baos.write(footer.getBytes("utf-8"));
        return baos.toString("utf-8");
    }

    public String createVerObjFragment(String objectId, byte[] xsdData, byte[] xslData, String schemaURI, String stylesheetURI, HashMap dataRepository, String visualTransformType, XmlPluginInternal.XmlVersion xmlVersion) throws Exception {

		String dsVerObjFrg = retrieveVerObjFragment(objectId, schemaURI, stylesheetURI, visualTransformType, xmlVersion);

		// transformations section
		dsVerObjFrg = insertTransformation(dsVerObjFrg, "transformationSchemaURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsVerObjFrg = finishTransformationInsert(dsVerObjFrg, "transformationSchemaURI");
		dsVerObjFrg = insertTransformation(dsVerObjFrg, "transformationStylesheetURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsVerObjFrg = finishTransformationInsert(dsVerObjFrg, "transformationStylesheetURI");

		// create xsd digest value
		byte[] canXsdData = DTBSFormatter.canonicalizeC14N(xsdData);
		String digestValue = DHC.getHashInBase64AsStr(canXsdData, this.digestAlg);
		dataRepository.put(DocumentType.OBJECT_XSD_SCHEMA,digestValue);

		dsVerObjFrg = insertDigestValue(dsVerObjFrg, "digestAlgSchemaURI", this.digestAlgURI, "digestValueSchemaURI", digestValue);

		// create xsl digest value
		byte[] canXslData = DTBSFormatter.canonicalizeC14N(xslData);
		// The same digestValue variable is reused here. The XSD digest has already been both
		// stored and inserted before this overwrite.
		digestValue = DHC.getHashInBase64AsStr(canXslData, this.digestAlg);
		dataRepository.put(DocumentType.OBJECT_XSL_TRANSFORMATION, digestValue);

		dsVerObjFrg = insertDigestValue(dsVerObjFrg, "digestAlgStylesheetURI", this.digestAlgURI, "digestValueStylesheetURI",digestValue);


		return dsVerObjFrg;
	}

	public String retrieveVerObjFragment(String objectId, String schemaURI, String stylesheetURI, String visualTransformType, XmlPluginInternal.XmlVersion xmlVersion) throws Exception {

		// Any version other than VERSION10, including null, selects the v2.0 template.
		String frg = readMsg(xmlVersion == XmlPluginInternal.XmlVersion.VERSION10 ? "ds_ver_obj_xml10.xml" : "ds_ver_obj_xml20.xml");
		frg = replaceAll(frg, "{objectId}", objectId);
		frg = replaceAll(frg, "{schemaURI}",DSignerUtils.escapeXmlAttrString(schemaURI));
		frg = replaceAll(frg, "{stylesheetURI}",DSignerUtils.escapeXmlAttrString(stylesheetURI));
		// Only the v2.0 template has a visualTransformType placeholder. For VERSION10 the argument
		// is ignored.
		if (xmlVersion == XmlPluginInternal.XmlVersion.VERSION20) {
			frg = replaceAll(frg, "{visualTransformType}",DSignerUtils.escapeXmlAttrString(visualTransformType));
		}

		return frg;
	}
}
