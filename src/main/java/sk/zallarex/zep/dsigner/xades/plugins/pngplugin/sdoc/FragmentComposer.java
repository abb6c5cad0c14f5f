/*
 * Builds the XML fragments for signing a PNG image under the v1.0 or v1.1 templates: templates are
 * loaded from the classpath, their {name} placeholders are filled by literal replacement, and
 * digests are taken over raw image bytes or C14N-canonicalized fragments. The four reference and
 * manifest builders share one sequence: load a template, add a Transform before its placeholder,
 * strip the placeholder, hash, record the Base64 digest in the caller's dataRepository under a
 * FragmentType key, then fill in the algorithm URI and digest. The fields set by the two-argument
 * constructor choose the template folder and the hash algorithm.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdoc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.Base64Formatter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;

public class FragmentComposer implements IFragmentComposer {
	
	/**
	 * Classpath folders without a leading slash; readMsg prepends one, and createObjFragment
	 * compares templatePath with TEMPLATE_PATH_V10 to pick the namespace.
	 */
	public static final String TEMPLATE_PATH_V10 = "sk/zallarex/zep/dsigner/xades/templates/v10";
	public static final String TEMPLATE_PATH_V11 = "sk/zallarex/zep/dsigner/xades/templates/v11";

	/**
	 * Algorithm name passed to DHC for hashing, looked up from the URI; digestAlgURI is the value
	 * written into the fragments.
	 */
	public String digestAlg;
	public String digestAlgURI;
	public String templatePath;
	
	public enum Version {
		VERSION10, VERSION11
	};

	/**
	 * Leaves all three public fields null, so they must be assigned before any template or digest
	 * method runs.
	 */
	public FragmentComposer() {
	}
	
	public FragmentComposer(String digestAlgURI, Version version) {

		this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
		this.digestAlgURI = digestAlgURI;
		// Any version other than VERSION10, null included, selects the v1.1 templates.
		this.templatePath = version == Version.VERSION10 ? TEMPLATE_PATH_V10 : TEMPLATE_PATH_V11;
	}

	/**
	 * Completes the manifest reference to the verification object: the id gets the suffix
	 * VerificationObject, the digest covers the C14N form of verObjFrg, and it is stored under
	 * MANIFEST_VERIFICATION_OBJECT before being written into the fragment.
	 */
	public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid)
			throws Exception {

		String dsRefVerObjFrg = retrieveRefObjFragment(objectId + "VerificationObject", guid);
		dsRefVerObjFrg = insertTransformation(dsRefVerObjFrg, "transformationManObjURI",
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		// Must come after insertTransformation, since it deletes the placeholder that each insert
		// keeps for the next Transform.
		dsRefVerObjFrg = finishTransformationInsert(dsRefVerObjFrg, "transformationManObjURI");	
		byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjFrg.getBytes("UTF-8"));		
		String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg, digestAlg);		
		dataRepository.put(FragmentType.MANIFEST_VERIFICATION_OBJECT, digestValue);
		dsRefVerObjFrg = insertDigestValue(dsRefVerObjFrg, "digestAlgManObjURI", digestAlgURI, "digestValueManObjURI",
				digestValue);
		return dsRefVerObjFrg;
	}

	public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid)
			throws Exception {

		String dsRefFrg = retrieveRefObjFragment(objectId, guid);
		dsRefFrg = insertTransformation(dsRefFrg, "transformationManObjURI",
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsRefFrg = finishTransformationInsert(dsRefFrg, "transformationManObjURI");		
		// The hash covers the canonical form of objFrg, matching the C14N transform just added,
		// and is recorded under MANIFEST_OBJECT.
		byte[] canManObjFrg = DTBSFormatter.canonicalizeC14N(objFrg.getBytes("UTF-8"));		
		String digestValue = DHC.getHashInBase64AsStr(canManObjFrg, digestAlg);		
		dataRepository.put(FragmentType.MANIFEST_OBJECT, digestValue);		
		dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", digestAlgURI, "digestValueManObjURI", digestValue);
		return dsRefFrg;
	}

	public String getManVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception {

		String dsManVerObjFrg = retrieveManFragment(objectId + "VerificationObject", guid);
		dsManVerObjFrg = insertTransformation(dsManVerObjFrg, "transformationObjectURI",
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsManVerObjFrg = finishTransformationInsert(dsManVerObjFrg, "transformationObjectURI");		
		byte[] canVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjFrg.getBytes("UTF-8"));		
		String digestValue = DHC.getHashInBase64AsStr(canVerObjFrg, digestAlg);		
		dataRepository.put(FragmentType.VERIFICATION_OBJECT, digestValue);
		dsManVerObjFrg = insertDigestValue(dsManVerObjFrg, "digestAlgObjectURI", digestAlgURI, "digestValueObjectURI",
				digestValue);
		return dsManVerObjFrg;
	}

	/**
	 * Unlike the other three builders, declares a base64 transform and hashes the raw imgData
	 * bytes without canonicalization, storing the result under OBJECT; an XMLDSig verifier
	 * applying that transform decodes the Base64 content back to these bytes before hashing.
	 */
	public String getManObjFragment(byte[] imgData, String objectId, HashMap dataRepository, String guid) throws Exception {

		String dsManObjFrg = retrieveManFragment(objectId, guid);
		dsManObjFrg = insertTransformation(dsManObjFrg, "transformationObjectURI",
				"http://www.w3.org/2000/09/xmldsig#base64");
		dsManObjFrg = finishTransformationInsert(dsManObjFrg, "transformationObjectURI");		
		String digestValue = DHC.getHashInBase64AsStr(imgData, digestAlg);		
		dataRepository.put(FragmentType.OBJECT, digestValue);		
		dsManObjFrg = insertDigestValue(dsManObjFrg, "digestAlgObjectURI", digestAlgURI, "digestValueObjectURI",
				digestValue);
		return dsManObjFrg;
	}

	public String insertTransformation(String fragment, String transformationId, String value) {

		if (fragment == null)
			return null;
		String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
		String tranAlgStrTmp = "{" + transformationId + "}";
		// The placeholder is put back after the new element, so repeated calls append transforms
		// in call order: {t} becomes <ds:Transform Algorithm="A" />{t}, and a second call with B
		// adds its element after A's, still followed by {t}.
		fragment = replaceAll(fragment, tranAlgStrTmp, tranAlgStr + tranAlgStrTmp);
		return fragment;
	}

	public String finishTransformationInsert(String fragment, String transformationId) {

		if (fragment == null)
			return null;
		fragment = replaceAll(fragment, "{" + transformationId + "}", "");
		return fragment;
	}

	public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId,
			String digestValue) {

		if (fragment == null)
			return null;
		// Placeholder names are wrapped in braces here, so digestAlgId "digestAlgObjectURI"
		// matches {digestAlgObjectURI}; a null fragment is returned as null.
		fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
		fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);
		return fragment;
	}

	public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception {

		String frg = readMsg("dof_ver_obj.xml");
		// The caller's values are XML-escaped, but guid is inserted as given and must already be
		// valid XML text.
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
		return frg;
	}

	public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception {

		String frg = readMsg("dof_obj_base64.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
		return frg;
	}

	public String retrieveRefObjFragment(String objectId, String guid) throws Exception {

		String frg = readMsg("ds_ref_man.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		return frg;
	}

	public String retrieveManFragment(String objectId, String guid) throws Exception {

		String frg = readMsg("ds_man.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		return frg;
	}

	protected String replaceAll(String string, String pattern, String value) {

		// nahradi vsetky vyskyty retazca doslovne (bez regularnych vyrazov), hlada az za vlozenou hodnotou

		int start = 0;
		while (true) {
			// Searching from start skips text already inserted: for "a{x}b{x}" with pattern {x}
			// and value 1{x}, the first match at 1 gives "a1{x}b{x}" and start becomes 5, so the
			// next match is the original {x} at 6, not the copy just inserted; without this skip
			// insertTransformation would loop forever.
			start = string.indexOf(pattern, start);
			if (start < 0)
				return string;
			string = string.substring(0, start) + value
					+ string.substring(start + pattern.length(), string.length());
			start += value.length();
		}
	}

	protected String readMsg(String patternFileS) throws Exception {

		// The path is absolute on the classpath, for example /<templatePath>/ds_man.xml; a missing
		// resource makes getResourceAsStream return null, so the read below throws a
		// NullPointerException.
		InputStream is = FragmentComposer.class.getResourceAsStream("/" + templatePath + "/" + patternFileS);
		// The template is read to the end of the stream, so short reads do not truncate it.
		byte data[] = is.readAllBytes();
		is.close();		
		String msg = new String(data, "UTF-8");		
		return msg;
	}

	public String createObjFragment(String objectId, byte[] pngData) throws Exception {

		String header;
		// Only an exact v1.0 template path gets the v1.0 xzep namespace; every other value, null
		// included, gets v1.1.
		if (TEMPLATE_PATH_V10.equals(templatePath))
			header = "<ds:Object Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\" Id=\"" + DSignerUtils.escapeXmlString(objectId) + "\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0\">";
		else
			header = "<ds:Object Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\" Id=\"" + DSignerUtils.escapeXmlString(objectId) + "\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1\">";
		String footer = "</ds:Object>";

		// The first toBase64ToStream call, given a null stream, has its result added to the header
		// and footer lengths as the starting capacity; header.length() counts characters, not
		// UTF-8 bytes, but the buffer grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + Base64Formatter.toBase64ToStream(pngData, null));

		baos.write(header.getBytes("utf-8"));
		// The second call writes the Base64 text between header and footer, so the encoded image
		// is the element's whole body.
		Base64Formatter.toBase64ToStream(pngData, baos);
		baos.write(footer.getBytes("utf-8"));

		return baos.toString("utf-8");
	}

	public String createVerObjFragment(String objectId) throws Exception {

		String dsVerObjFrg = retrieveVerObjFragment(objectId);
		return dsVerObjFrg;
	}

	public String retrieveVerObjFragment(String objectId) throws Exception {

		// Only {objectId} is filled; no guid or digest is inserted into this template.
		String frg = readMsg("ds_ver_obj_png.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		return frg;
	}

}
