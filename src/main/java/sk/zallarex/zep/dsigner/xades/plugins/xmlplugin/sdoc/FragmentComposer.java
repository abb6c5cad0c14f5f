/*
 * Builds XML signature fragments as strings by loading templates from the classpath and filling
 * their {name} placeholders. The constructor fixes three pieces of shared state: the template
 * directory (v10 or v11), the digest algorithm name and its URI. The no-argument constructor
 * leaves all three null, so they must be assigned before any template or digest method is used.
 * Each digest-producing method follows the same steps: load a template, insert a C14N ds:Transform
 * and then strip its placeholder, canonicalize the content, and hash it to Base64. It then records
 * the digest in the caller's dataRepository and writes the algorithm URI and digest into the
 * template.
 */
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

public class FragmentComposer implements IFragmentComposer {

	/**
	 * Selects both the template directory and the xzep namespace version written by
	 * createObjFragment.
	 */
	public static enum Version {
		VERSION10, VERSION11
	}

	public final static String TEMPLATE_PATH_V10 = "sk/zallarex/zep/dsigner/xades/templates/v10";

	public final static String TEMPLATE_PATH_V11 = "sk/zallarex/zep/dsigner/xades/templates/v11";

	/**
	 * Classpath directory without a leading slash; readMsg adds it. createObjFragment checks it
	 * with equals against TEMPLATE_PATH_V10, so any other value gets the v1.1 namespace.
	 */
	public String templatePath;

	/**
	 * Algorithm name passed to DHC for hashing, looked up from the URI.
	 */
	public String digestAlg;

	/**
	 * URI written into the {digestAlg...} placeholders of the templates.
	 */
	public String digestAlgURI;

	public FragmentComposer() {
	}

	public FragmentComposer(String digestAlgURI, Version version) {
		this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
		this.digestAlgURI = digestAlgURI;
		// Any version other than VERSION10, including null, selects the v11 templates.
		this.templatePath = (Version.VERSION10 == version) ? TEMPLATE_PATH_V10 : TEMPLATE_PATH_V11;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
		// The id gets a fixed suffix, e.g. "obj1" becomes "obj1VerificationObject", so this
		// reference differs from the one createRefFragment builds for the same objectId.
		String dsRefVerObjFrg = retrieveRefObjFragment(objectId + "VerificationObject", guid);
		dsRefVerObjFrg = insertTransformation(dsRefVerObjFrg, "transformationManObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsRefVerObjFrg = finishTransformationInsert(dsRefVerObjFrg, "transformationManObjURI");

		// The digest is taken over the C14N form of the UTF-8 bytes, not over the string as given.
		byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg, digestAlg);
		// Stored under a fixed key, so a later call with another object overwrites this digest.
		dataRepository.put(FragmentType.MANIFEST_VERIFICATION_OBJECT, digestValue);

		dsRefVerObjFrg = insertDigestValue(dsRefVerObjFrg, "digestAlgManObjURI", digestAlgURI, "digestValueManObjURI", digestValue);
		return dsRefVerObjFrg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String createRefFragment(String objFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
		String dsRefFrg = retrieveRefObjFragment(objectId, guid);
		dsRefFrg = insertTransformation(dsRefFrg, "transformationManObjURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsRefFrg = finishTransformationInsert(dsRefFrg, "transformationManObjURI");

		byte[] canManObjFrg = DTBSFormatter.canonicalizeC14N(objFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canManObjFrg, digestAlg);
		dataRepository.put(FragmentType.MANIFEST_OBJECT, digestValue);

		dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", digestAlgURI, "digestValueManObjURI", digestValue);
		return dsRefFrg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
		// Same steps as getRefVerFragment, but on the ds_man template, whose placeholders use the
		// *ObjectURI names.
		String dsManVerObjFrg = retrieveManFragment(objectId + "VerificationObject", guid);
		dsManVerObjFrg = insertTransformation(dsManVerObjFrg, "transformationObjectURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsManVerObjFrg = finishTransformationInsert(dsManVerObjFrg, "transformationObjectURI");

		byte[] canVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjectFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canVerObjFrg, digestAlg);
		dataRepository.put(FragmentType.VERIFICATION_OBJECT, digestValue);

		dsManVerObjFrg = insertDigestValue(dsManVerObjFrg, "digestAlgObjectURI", digestAlgURI, "digestValueObjectURI", digestValue);
		return dsManVerObjFrg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String getManObjFragment(String objectFrg, String objectId, HashMap dataRepository, String guid) throws Exception {
		String dsManObjFrg = retrieveManFragment(objectId, guid);
		dsManObjFrg = insertTransformation(dsManObjFrg, "transformationObjectURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsManObjFrg = finishTransformationInsert(dsManObjFrg, "transformationObjectURI");

		byte[] canObjFrg = DTBSFormatter.canonicalizeC14N(objectFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canObjFrg, digestAlg);
		dataRepository.put(FragmentType.OBJECT, digestValue);

		dsManObjFrg = insertDigestValue(dsManObjFrg, "digestAlgObjectURI", digestAlgURI, "digestValueObjectURI", digestValue);
		return dsManObjFrg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String insertTransformation(String fragment, String transformationId, String value) {
		if (fragment == null)
			return null;

		// Example: fragment "<a>{t}</a>" with id "t" and value "U" becomes "<a><ds:Transform
		// Algorithm="U" />{t}</a>". The placeholder is kept after the new element so further
		// transforms append in call order. The value is inserted without escaping.
		String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
		String tranAlgStrTmp = "{" + transformationId + "}";
		fragment = replaceAll(fragment, tranAlgStrTmp, tranAlgStr + tranAlgStrTmp);
		return fragment;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String finishTransformationInsert(String fragment, String transformationId) {
		if (fragment == null)
			return null;

		// Removes every remaining copy of the placeholder; call this only after the last
		// insertTransformation for that id.
		fragment = replaceAll(fragment, "{" + transformationId + "}", "");
		return fragment;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
		if (fragment == null)
			return null;

		// Both values are inserted without XML escaping.
		fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
		fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);
		return fragment;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType, String guid)
			throws Exception {
		String frg = readMsg("dof_ver_obj.xml");
		// objectId, identifier and mimeType are escaped as attribute values and description as
		// element text. guid is inserted unescaped.
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlAttrString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlAttrString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlAttrString(mimeType));
		return frg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType, String guid)
			throws Exception {
		String frg = readMsg("dof_obj.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlAttrString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlAttrString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlAttrString(mimeType));
		return frg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String retrieveRefObjFragment(String objectId, String guid) throws Exception {
		String frg = readMsg("ds_ref_man.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlAttrString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		return frg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String retrieveManFragment(String objectId, String guid) throws Exception {
		String frg = readMsg("ds_man.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlAttrString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		return frg;
	}

	/** Auxiliary method - performs replacement as a string replace method */
	protected String replaceAll(String string, String pattern, String value) {
		// Literal, non-regex replacement of every occurrence.
		int start = 0;
		while (true) {
			start = string.indexOf(pattern, start);
			if (start < 0)
				break;
			// Rebuilds the string around the match; a pattern that is not found leaves the string
			// unchanged.
			string = string.substring(0, start) + value + string.substring(start + pattern.length(), string.length());

			// The search resumes after the inserted value, so a value that contains the pattern is
			// not matched again. Example: "x{p}y{p}" with value "Z{p}": the first match is at 1,
			// the next search starts at 5 and finds 6, and the result is "xZ{p}yZ{p}".
			start += value.length();
		}

		return string;
	}

	/** Reads specified template from classpath */
	protected String readMsg(String patternFileS) throws Exception {
		// The leading slash makes the path absolute on the classpath. For a missing template
		// getResourceAsStream returns null, and the next line then throws NullPointerException.
		InputStream is = FragmentComposer.class.getResourceAsStream("/" + templatePath + "/" + patternFileS);
		byte[] data = is.readAllBytes();
		is.close();
		String msg = new String(data, "UTF-8");

		return msg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String createObjFragment(String objectId, byte[] xmlData) throws Exception {
		String header;
		String objectIdAttr = DSignerUtils.escapeXmlAttrString(objectId);
		// The header differs only in the xzep namespace version (v1.0 or v1.1).
		if (TEMPLATE_PATH_V10.equals(templatePath)) {
			header = "<ds:Object Id=\"" + objectIdAttr + "\" "
					+ "xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" "
					+ "xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0\">";
		} else {
			header = "<ds:Object Id=\"" + objectIdAttr + "\" "
					+ "xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" "
					+ "xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1\">";			
		}
		String footer = "</ds:Object>";
		// The size is only an initial capacity; the buffer grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + xmlData.length);
		baos.write(header.getBytes("utf-8"));
		// xmlData is copied as raw bytes, and the result is decoded as UTF-8, so xmlData is read
		// as UTF-8.
		baos.write(xmlData);
		baos.write(footer.getBytes("utf-8"));

		return baos.toString("utf-8");
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String createVerObjFragment(String objectId, byte[] xsdData, byte[] xslData, String schemaURI, String stylesheetURI,
			HashMap dataRepository, String visualTransformType, XmlPluginInternal.XmlVersion xmlVersion) throws Exception {
		// The schema and the stylesheet each get their own C14N transform and digest, inserted
		// into the same template.
		String dsVerObjFrg = retrieveVerObjFragment(objectId, schemaURI, stylesheetURI, visualTransformType, xmlVersion);
		dsVerObjFrg = insertTransformation(dsVerObjFrg, "transformationSchemaURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsVerObjFrg = finishTransformationInsert(dsVerObjFrg, "transformationSchemaURI");
		dsVerObjFrg = insertTransformation(dsVerObjFrg, "transformationStylesheetURI", "http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsVerObjFrg = finishTransformationInsert(dsVerObjFrg, "transformationStylesheetURI");

		// The XSD bytes are canonicalized directly, with no string round trip as in the fragment
		// methods.
		byte[] canXsdData = DTBSFormatter.canonicalizeC14N(xsdData);
		String digestValue = DHC.getHashInBase64AsStr(canXsdData, digestAlg);
		dataRepository.put(DocumentType.OBJECT_XSD_SCHEMA, digestValue);

		dsVerObjFrg = insertDigestValue(dsVerObjFrg, "digestAlgSchemaURI", digestAlgURI, "digestValueSchemaURI", digestValue);

		byte[] canXslData = DTBSFormatter.canonicalizeC14N(xslData);
		digestValue = DHC.getHashInBase64AsStr(canXslData, digestAlg);
		// The stylesheet digest is recorded under its own key, next to the schema digest.
		dataRepository.put(DocumentType.OBJECT_XSL_TRANSFORMATION, digestValue);

		dsVerObjFrg = insertDigestValue(dsVerObjFrg, "digestAlgStylesheetURI", digestAlgURI, "digestValueStylesheetURI", digestValue);

		return dsVerObjFrg;
	}

	/** Implementation of method of the interface IFragmentComposer */
	public String retrieveVerObjFragment(String objectId, String schemaURI, String stylesheetURI, String visualTransformType,
			XmlPluginInternal.XmlVersion xmlVersion) throws Exception {
		// Any XmlVersion other than VERSION10, including null, loads the xml20 template.
		String frg = readMsg((xmlVersion == XmlPluginInternal.XmlVersion.VERSION10) ? "ds_ver_obj_xml10.xml" : "ds_ver_obj_xml20.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlAttrString(objectId));
		frg = replaceAll(frg, "{schemaURI}", DSignerUtils.escapeXmlAttrString(schemaURI));
		frg = replaceAll(frg, "{stylesheetURI}", DSignerUtils.escapeXmlAttrString(stylesheetURI));
		// Only the VERSION20 path fills {visualTransformType}; the VERSION10 path skips this step.
		if (xmlVersion == XmlPluginInternal.XmlVersion.VERSION20)
			frg = replaceAll(frg, "{visualTransformType}", DSignerUtils.escapeXmlAttrString(visualTransformType));
		return frg;
	}
}
