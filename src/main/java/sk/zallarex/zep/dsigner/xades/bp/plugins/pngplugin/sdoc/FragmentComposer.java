/*
 * Builds XML signature fragments for a data object by loading text templates from the classpath
 * and filling their brace-delimited placeholders. Each fragment builder reads one template through
 * readMsg and substitutes values with replaceAll. createRefFragment also hashes the object bytes
 * with the algorithm chosen in the constructor, records the Base64 digest in the caller's map and
 * fills the digest placeholders through insertDigestValue. The objectId, description, identifier
 * and mimeType are XML-escaped before insertion, while the guid goes in as given.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin.sdoc;

import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class FragmentComposer implements IFragmentComposer {
	
	public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/vBP";

	public String digestAlg;
	public String digestAlgURI;

	/**
	 * Looks the URI up in the supported-algorithm table to get the algorithm name used for
	 * hashing; digestAlg is null when the URI is not a key there.
	 */
	public FragmentComposer(String digestAlgURI) {
		digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
		this.digestAlgURI = digestAlgURI;
	}
	
	/**
	 * Leaves both digest fields null; because they are public, a caller can assign them before
	 * createRefFragment.
	 */
	public FragmentComposer() {
		
	}
	
	@Override
	public String createRefFragment(String dsManObjFrg, byte[] objData, String objectId, HashMap dataRepository, String guid)
		throws Exception {
		String dsRefFrg = retrieveRefObjFragment(objectId, guid);
		String digestValue = null;
		
		// The Base64 digest goes into the caller's map under FragmentType.OBJECT as well as into
		// the fragment.
		digestValue = DHC.getHashInBase64AsStr(objData, digestAlg);
		dataRepository.put(FragmentType.OBJECT, digestValue);
		
		dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", this.digestAlgURI,
			"digestValueObjURI", digestValue);
		
		return dsRefFrg;
	}

	/**
	 * Returns null for a null fragment; otherwise replaces every {digestAlgId} with the algorithm
	 * URI and every {digestValueId} with the digest, so id digestValueObjURI targets
	 * {digestValueObjURI}.
	 */
	public String insertDigestValue(String ManObjFrg, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
		if(ManObjFrg==null) return null;
		
		ManObjFrg = replaceAll(ManObjFrg, new StringBuilder().append("{").append(digestAlgId).append("}")
				.toString(),digestAlgValue);
		ManObjFrg = replaceAll(ManObjFrg, new StringBuilder().append("{").append(digestValueId).append("}")
				.toString(), digestValue);
		
		return ManObjFrg;
		
	}

	@Override
	public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType, String guid)
		throws Exception {
		String frg = readMsg("dof_obj.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
		frg = replaceAll(frg, "{guid}", guid);

		// A null or empty description removes the placeholder entirely instead of leaving an empty
		// element; the identifier below follows the same rule.
		String descString = "";
		if(description!=null && !description.isEmpty()) descString = new StringBuilder().append("<xades").append(":Description>")
				.append(DSignerUtils.escapeXmlString(description))
				.append("</xades")
				.append(":Description>")
				.toString();
		frg = replaceAll(frg, "{description}", descString);

		String identifierString = "";
		if(identifier!=null && !identifier.isEmpty()) identifierString = new StringBuilder().append("<xades").append(":ObjectIdentifier><xades:Identifier>")
				.append(DSignerUtils.escapeXmlString(identifier))
				.append("</xades:Identifier></xades")
				.append(":ObjectIdentifier>")
				.toString();	
		frg = replaceAll(frg, "{identifier}", identifierString);
		
		frg = replaceAll(frg, "{mimeType}",
			DSignerUtils.escapeXmlString(mimeType));
		
		return frg;
	}

	public String retrieveRefObjFragment(String objectId, String guid)
		throws Exception {
		String frg = readMsg("ds_ref_obj_without_transf.xml");
		frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
		frg = replaceAll(frg, "{guid}", guid);
		
		return frg;
	}
	
	/**
	 * Scans left to right and resumes after each inserted value, so a value that contains the
	 * pattern is not rescanned. Example: "a{x}b{x}" with "{x}" to "Z" matches at 1 giving
	 * "aZb{x}", resumes at 2, matches at 3 giving "aZbZ", resumes at 4, finds nothing and returns.
	 */
	protected String replaceAll(String string, String pattern, String value) {
		int start = 0;
		
		while(true) {
			start = string.indexOf(pattern, start);
			if (start>=0) {
				string = string.substring(0, start)+value+
						string.substring(start+pattern.length(), string.length());
				start = start + value.length();
			}
			else {
				break;
			}
		}
		
		return string;
	}

	/**
	 * Loads the named template as an absolute classpath resource under TEMPLATE_PATH and decodes
	 * it as UTF-8.
	 */
	protected String readMsg(String patternFileName) throws Exception {
		InputStream is = FragmentComposer.class.getResourceAsStream(new StringBuilder().append("/")
				.append(TEMPLATE_PATH)
				.append("/")
				.append(patternFileName)
				.toString());
	 	// Reads the whole template to the end of the stream.
	 	byte[] data = is.readAllBytes();
	 	is.close();
	 	String msg = new String( data, "UTF-8" );
	 	
	 	return msg;
	}
	
}
