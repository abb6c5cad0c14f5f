package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdoc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.Base64Formatter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;

/**
 * Class that provide an access to xml templates and set template to them desired values.
 *
 *
 */
public class FragmentComposer implements IFragmentComposer {
	public enum Version {
		VERSION10, VERSION11
	}

	public static final String TEMPLATE_PATH_V10 = "sk/zallarex/zep/dsigner/xades/templates/v10";
	public static final String TEMPLATE_PATH_V11 = "sk/zallarex/zep/dsigner/xades/templates/v11";

	public String templatePath;

	public String digestAlg;

	public String digestAlgURI;

	public FragmentComposer() {
	}

	public FragmentComposer(String digestAlgURI, Version version) {
		// digestAlg is null when the URI is not in SUPPORTED_HASH_ALGORITHMS; the failure then
		// only shows when a digest is computed.
		digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
		this.digestAlgURI = digestAlgURI;

		// Any version other than VERSION10 selects the v1.1 templates.
		this.templatePath = (version == Version.VERSION10) ? TEMPLATE_PATH_V10 : TEMPLATE_PATH_V11;
	}

	public String getRefVerFragment(String verObjFrg, String objectId, HashMap dataRepository, String guid)
			throws Exception {
		// digest value manifestVerifObject

		String dsRefVerObjFrg = retrieveRefObjFragment(objectId + "VerificationObject", guid);// retrieve serialized object
		// fragment from XML template
		dsRefVerObjFrg = this.insertTransformation(dsRefVerObjFrg, "transformationManObjURI",
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

		dsRefVerObjFrg = this.finishTransformationInsert(dsRefVerObjFrg, "transformationManObjURI");

		// digest data
		byte[] canManVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjFrg.getBytes("UTF-8"));
		// The digest is over the C14N-canonical form of the fragment, matching the c14n transform
		// declared in the reference, so a verifier recomputes the same value.
		String digestValue = DHC.getHashInBase64AsStr(canManVerObjFrg, digestAlg);
		// store digest
		dataRepository.put(FragmentType.MANIFEST_VERIFICATION_OBJECT, digestValue);
		dsRefVerObjFrg = insertDigestValue(dsRefVerObjFrg, "digestAlgManObjURI", digestAlgURI, "digestValueManObjURI",
				digestValue);				
		return dsRefVerObjFrg;
	}

	public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository, String guid)
			throws Exception {
		// digestValue ManifestObject

		String dsRefFrg = this.retrieveRefObjFragment(objectId, guid); // retrieve serialized manifest fragment
		// from XML template
		// set DSIG transformation (c14n)
		dsRefFrg = this.insertTransformation(dsRefFrg, "transformationManObjURI",
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		dsRefFrg = this.finishTransformationInsert(dsRefFrg, "transformationManObjURI");

		// digest data
		byte[] canManObjFrg = DTBSFormatter.canonicalizeC14N(objFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canManObjFrg, digestAlg);
		// store digest
		dataRepository.put(FragmentType.MANIFEST_OBJECT, digestValue);
		dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", digestAlgURI, "digestValueManObjURI",
				digestValue);
		return dsRefFrg;
	}

	public String getManVerFragment(String verObjectFrg, String objectId, HashMap dataRepository, String guid)
			throws Exception {
		// digest verifyReference
		String dsManVerObjFrg = retrieveManFragment(objectId + "VerificationObject", guid);// retrieve serialized
																					 // object fragment from XML
		// template
		dsManVerObjFrg = insertTransformation(dsManVerObjFrg, "transformationObjectURI",
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

		dsManVerObjFrg = finishTransformationInsert(dsManVerObjFrg, "transformationObjectURI");

		// digest data
		byte[] canVerObjFrg = DTBSFormatter.canonicalizeC14N(verObjectFrg.getBytes("UTF-8"));
		String digestValue = DHC.getHashInBase64AsStr(canVerObjFrg, digestAlg);
		// store digest value
		dataRepository.put(FragmentType.VERIFICATION_OBJECT, digestValue);
		dsManVerObjFrg = insertDigestValue(dsManVerObjFrg, "digestAlgObjectURI", digestAlgURI, "digestValueObjectURI",
				digestValue);
		return dsManVerObjFrg;
	}

	// ***************Templates manipulation section***************************************
	/**
	 * Insert given transformation to given fragment
	 *
	 * @param transformationId id of desired transformation
	 */
	public String insertTransformation(String fragment, String transformationId, String value) {
		if (fragment == null) {
			return null;
		}

		String tranAlgStr = "<ds:Transform Algorithm=\"" + value + "\" />";
		String tranAlgStrTmp = "{" + transformationId + "}";
		// The placeholder is kept after the inserted element so further transforms can be appended
		// in order; finishTransformationInsert must be called afterwards to remove it.
		fragment = replaceAll(fragment, tranAlgStrTmp, tranAlgStr + tranAlgStrTmp);

		return fragment;
	}

	public String finishTransformationInsert(String fragment, String transformationId) {
		if (fragment == null) {
			return null;
		}
		fragment = replaceAll(fragment, "{" + transformationId + "}", "");
		return fragment;
	}

	/**
	 * Insert digest algorithm an data and given fragment.<br /> Digest algorithm and data are identified for example
	 * with {digestAlgManObjURI}
	 *
	 * @param digestAlgValue Digest algorithm URI
	 * @param digestValue digest of data
	 */
	public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId,
			String digestValue) {
		if (fragment == null) {
			return null;
		}
		fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
		fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);
		return fragment;
	}

	// ***********Fragment unmarshalling section**************
	public String getDOFVerObjRefManFrg(String objectId, String description, String identifier, String mimeType, String guid)
			throws Exception {

		String frg = this.readMsg("dof_ver_obj.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
		return frg;
	}

	/**
	 * Retrieve mentioned fragment from corresponding templates file and fill in the object id and guid.
	 */
	public String retrieveRefObjFragment(String objectId, String guid) throws Exception {
		String frg = this.readMsg("ds_ref_man.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		// guid is inserted without escaping, so it must already be valid inside the template's
		// XML.
		frg = replaceAll(frg, "{guid}", guid);
		return frg;
	}

	/**
	 * Retrieve mentioned fragment from corresponding templates file and fill in the object id and guid.
	 */
	public String retrieveManFragment(String objectId, String guid) throws Exception {
		String frg = this.readMsg("ds_man.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		frg = replaceAll(frg, "{guid}", guid);
		return frg;
	}

	// ********Utilities section********************************
	protected String replaceAll(String string, String pattern, String value) {
		int start = 0;
		// The search restarts past the inserted value, so a value that itself contains the
		// pattern, as insertTransformation passes, is not expanded again in an endless loop.
		while ((start = string.indexOf(pattern, start)) >= 0) {
			string = string.substring(0, start) + value + string.substring(start + pattern.length(),
					string.length());
			start = start + value.length();
		}
		return string;
	}

	protected String readMsg(String patternFileS) throws Exception {
		InputStream is = FragmentComposer.class.getResourceAsStream("/" + templatePath + "/" + patternFileS);
		// The whole resource is read to its end. A missing resource gives a null stream and a
		// NullPointerException here.
		byte data[] = is.readAllBytes();
		is.close();
		String msg = new String(data, "UTF-8");
		return msg;
	}

	// PDFPlugin specific section

	/**
	 * Create DS object (ds:Object) fragment around given PDF document.
	 * 
	 * @param objectId id of created DS object element
	 * @param pdfData data container to be placed to ds:Object element
	 */
	public String createObjFragment(String objectId, byte pdfData[]) throws Exception {
		String header;
		// The xzep namespace version in the header follows the template set chosen in the
		// constructor.
		if (TEMPLATE_PATH_V10.equals(templatePath)) {
			header = "<ds:Object Encoding=\"base64\" Id=\"" + DSignerUtils.escapeXmlString(objectId)
					+ "\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0\">";
		} else {
			header = "<ds:Object Encoding=\"base64\" Id=\"" + DSignerUtils.escapeXmlString(objectId)
					+ "\" xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:xzep=\"http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1\">";
		}
		String footer = "</ds:Object>";

		// The capacity is only a size hint: a first call with a null stream is taken to return the
		// encoded length, so the buffer seldom grows; header.length() counts chars, not UTF-8
		// bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(header.length() + footer.length() + Base64Formatter.toBase64ToStream(pdfData, null));
		baos.write(header.getBytes("utf-8"));
		Base64Formatter.toBase64ToStream(pdfData, baos);
		baos.write(footer.getBytes("utf-8"));

		return baos.toString("utf-8");
	}

	/**
	 * Create verification object fragment from the XML template.
	 *
	 * @param objectId id of created DS object element
	 * @param PDFAConformanceLevel PDF/A conformance level to be filled into the fragment
	 * @return String serialized ds:Object
	 */
	public String createVerObjFragment(String objectId, String PDFAConformanceLevel) throws Exception {
		String dsVerObjFrg = this.retrieveVerObjFragment(objectId,PDFAConformanceLevel);
		return dsVerObjFrg;
	}

	public String retrieveVerObjFragment(String objectId,String PDFAConformanceLevel) throws Exception {
		String frg = this.readMsg("ds_ver_obj_pdf.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		// The conformance level is inserted without XML escaping, unlike objectId.
		frg = replaceAll(frg, "{PDFAConformanceLevel}",PDFAConformanceLevel);
		return frg;
	}

	/**
	 * Retrieve and fill DOF obj fragment - object for whole manifest, used only in PDF plugin.
	 * @param objectId Id of whole manifest object
	 * @param description description of object
	 * @param identifier format identifier
	 * @param mimeType mime type of object
	 * @param guid id of Reference for this object (also used in Object as Id attribute)
	 * @return String serialized fragment
	 */
	public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType,String guid) throws Exception {
		String frg = readMsg("dof_obj_pdf_base64.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(objectId));
		frg = replaceAll(frg, "{guid}",guid);
		frg = replaceAll(frg, "{description}", DSignerUtils.escapeXmlString(description));
		frg = replaceAll(frg, "{identifier}", DSignerUtils.escapeXmlString(identifier));
		frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
		return frg;
	}

	/**
	 * Unmarshall & Fill serialized object manifest fragment from XML template file.
	 * @param pdfData data to be digested
	 * @param objectId id of ds:Object to be in reference to
	 * @param dataRepository HashMap holder for digest values of particular fragments and manifest
	 * @param guid id of Reference element, used also as Id attribute for Object element
	 */
	public String getManObjFragment(byte[] pdfData, String objectId, HashMap dataRepository, String guid)
			throws Exception {
		// digest data element
		String dsManObjFrg = this.retrieveManFragment(objectId, guid); // retrieve serialized object fragment from XML
																																	 // template
		dsManObjFrg = this.insertTransformation(dsManObjFrg, "transformationObjectURI",
				"http://www.w3.org/2000/09/xmldsig#base64");
		dsManObjFrg = this.finishTransformationInsert(dsManObjFrg, "transformationObjectURI");

		// compute digest
		String digestValue = DHC.getHashInBase64AsStr(pdfData, digestAlg);
		// store into holder
		dataRepository.put(FragmentType.OBJECT, digestValue);
		dsManObjFrg = insertDigestValue(dsManObjFrg, "digestAlgObjectURI", digestAlgURI, "digestValueObjectURI",
				digestValue);
		return dsManObjFrg;
	}
	
}
