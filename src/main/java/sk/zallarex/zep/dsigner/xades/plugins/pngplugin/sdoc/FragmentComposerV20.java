/*
 * Builds the XML fragments for signing a PNG image under the v2.0 templates, with the same
 * placeholder filling and hashing steps as FragmentComposer but one fixed template folder.
 * createRefFragment hashes the raw image bytes behind a base64 transform and stores the digest
 * under OBJECT, getRefVerFragment hashes the canonicalized verification object and stores it under
 * VERIFICATION_OBJECT, and both manifest builders return null. References come from
 * ds_ref_obj.xml, and their digest placeholder is {digestValueObjURI}.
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

public class FragmentComposerV20 implements IFragmentComposer {
	
	public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/v20";

	public String digestAlg;
	public String digestAlgURI;

	public FragmentComposerV20() {
	}
	
	/**
	 * Takes only the digest URI; digestAlg is the name SUPPORTED_HASH_ALGORITHMS maps it to, and
	 * the no-argument constructor leaves both fields null.
	 */
	public FragmentComposerV20(String digestAlgURI) {

		this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
		this.digestAlgURI = digestAlgURI;
	}

	public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid) throws Exception {

		String dsRefVerObjFrg = retrieveRefObjFragment(objectId + "VerificationObject", guid);
		dsRefVerObjFrg = insertTransformation(dsRefVerObjFrg, "transformationManObjURI",
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsRefVerObjFrg = finishTransformationInsert(dsRefVerObjFrg, "transformationManObjURI");		
		byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjFrg.getBytes("UTF-8"));		
		String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg, digestAlg);		
		// Recorded under VERIFICATION_OBJECT; this class writes no MANIFEST_* key to
		// dataRepository.
		dataRepository.put(FragmentType.VERIFICATION_OBJECT, digestValue);
		// The value placeholder here is {digestValueObjURI}; if ds_ref_obj.xml uses another name,
		// replaceAll finds nothing and the digest is never filled in.
		dsRefVerObjFrg = insertDigestValue(dsRefVerObjFrg, "digestAlgManObjURI", digestAlgURI, "digestValueObjURI", digestValue);
		return dsRefVerObjFrg;
	}

	public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception {

		String dsRefFrg = retrieveRefObjFragment(objectId, guid);
		dsRefFrg = insertTransformation(dsRefFrg, "transformationManObjURI", "http://www.w3.org/2000/09/xmldsig#base64");
		dsRefFrg = finishTransformationInsert(dsRefFrg, "transformationManObjURI");		
		// Hashes the raw objData bytes, matching the base64 transform, so a verifier decoding the
		// object's Base64 content recomputes the same digest.
		String digestValue = DHC.getHashInBase64AsStr(objData, digestAlg);		
		dataRepository.put(FragmentType.OBJECT, digestValue);
		dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", digestAlgURI, "digestValueObjURI", digestValue);
		return dsRefFrg;
	}

	/**
	 * Always returns null and writes nothing to dataRepository; the fill methods below pass a null
	 * fragment through unchanged.
	 */
	public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid) throws Exception {

		return null;
	}

	/**
	 * Always returns null and writes nothing to dataRepository.
	 */
	public String getManObjFragment(byte[] objData, String objectId, HashMap dataRepository, String guid) throws Exception {

		return null;
	}

	public String insertTransformation(String fragment, String transformationId, String value) {

		if (fragment == null)
			return null;
		String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
		String tranAlgStrTmp = "{" + transformationId + "}";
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
		fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
		fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);
		return fragment;
	}

	public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception {

		String frg = readMsg("dof_ver_obj.xml");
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

		String frg = readMsg("ds_ref_obj.xml");
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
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
			// Resuming after the inserted value keeps a replacement that contains the pattern, as
			// insertTransformation's does, from being matched again and looping forever.
			start = string.indexOf(pattern, start);
			if (start < 0)
				return string;
			string = string.substring(0, start) + value
					+ string.substring(start + pattern.length(), string.length());
			start += value.length();
		}
	}

	protected String readMsg(String patternFileS) throws Exception {

		// Always reads from the v2.0 folder; a missing file leaves getResourceAsStream null and
		// the read throws a NullPointerException.
		InputStream is = FragmentComposerV20.class.getResourceAsStream("/" + TEMPLATE_PATH + "/" + patternFileS);
		byte data[] = is.readAllBytes();
		is.close();		
		String msg = new String(data, "UTF-8");		
		return msg;
	}

	public String createObjFragment(String objectId, byte[] pngData) throws Exception {

		// Differs from the FragmentComposer header in attribute order, Id before Encoding, and in
		// the v2.0 xzep namespace.
		String header = "<ds:Object Id=\"" + DSignerUtils.escapeXmlString(objectId) +		
		"\" Encoding=\"http://www.w3.org/2000/09/xmldsig#base64\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0\">";
		
		String footer = "</ds:Object>";

		// Sized as in FragmentComposer: the null-stream call's result plus header and footer
		// lengths gives the starting capacity.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + Base64Formatter.toBase64ToStream(pngData, null));

		baos.write(header.getBytes("utf-8"));
		Base64Formatter.toBase64ToStream(pngData, baos);
		baos.write(footer.getBytes("utf-8"));

		return baos.toString("utf-8");
	}

	public String createVerObjFragment(String objectId) throws Exception {

		String dsVerObjFrg = retrieveVerObjFragment(objectId);
		return dsVerObjFrg;
	}

	public String retrieveVerObjFragment(String objectId) throws Exception {

		// Only {objectId} is filled in the v2.0 verification-object template.
		String frg = readMsg("ds_ver_obj_png.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		return frg;
	}

}
