/*
 * Builds XML fragments for the vBP format by loading UTF-8 templates from the classpath under
 * TEMPLATE_PATH and replacing {name} placeholders with literal text. The reference path reads the
 * reference template and fills objectId and guid. It then computes a Base64 digest of the object
 * data with the algorithm mapped from the constructor's URI, records that digest in the caller's
 * map and fills the digest placeholders. The DataObjectFormat path fills objectId, guid, optional
 * description and identifier elements, and the mime type. The digest path needs the one-argument
 * constructor, because the no-argument one leaves digestAlg and digestAlgURI unset.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin.sdoc;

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
  
  public FragmentComposer() {
    
  }
  
  public FragmentComposer(String digestAlgURI) {
    // The algorithm name used for hashing comes from the supported-algorithm table; the URI itself
    // is kept for writing into the fragment.
    this.digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
    this.digestAlgURI = digestAlgURI;
  }

  /**
   * Vytvori fragment DsReference.
   * 
   * @param objFrg
   *          obsah fragmentu objektu ( nepouziva sa )
   * @param objData
   *          data objektu
   * @param objectId
   *          id objektu
   * @param dataRepository
   *          hashmap, do ktoreho sa ukladaju digesty fragmentov
   * @param guid
   *          guid pre ds:Reference
   * @return retazec reprezentujuci fragment
   * @throws java.lang.Exception
   *           chyba pri vytvoreni fragmentu
   */
  public String createRefFragment(String objFrg, byte[] objData, String objectId, HashMap dataRepository,
                                  String guid) throws Exception {
    // nacitanie sablony fragmentu
    String dsRefFrg = retrieveRefObjFragment(objectId, guid);
    // vypocitanie digestu z referencovanych dat
    String digestValue = DHC.getHashInBase64AsStr(objData, this.digestAlg);
    // The key is always FragmentType.OBJECT, so reusing one map for several calls keeps only the
    // latest digest.
    dataRepository.put(FragmentType.OBJECT, digestValue);
    dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", this.digestAlgURI, "digestValueObjURI", digestValue);

    return dsRefFrg;
  }
  
  public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
    // A null fragment passes through as null instead of being substituted.
    if (fragment == null) {
      return null;
    }
    fragment = replaceAll(fragment, "{" + digestAlgId + "}", digestAlgValue);
    fragment = replaceAll(fragment, "{" + digestValueId + "}", digestValue);
    return fragment;
  }
  
  public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType,
                                             String guid) throws Exception {
    String frg = readMsg("dof_obj.xml");
    // The id is URI-encoded first and then XML-escaped, so it is safe both as a URI value and
    // inside XML text.
    frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
    frg = replaceAll(frg, "{guid}", guid);

    {
      String descString = "";
      // A null or empty description removes the element entirely by replacing the placeholder with
      // an empty string.
      if ((description != null) && !description.isEmpty()) {
        descString = "<xades:Description>" + DSignerUtils.escapeXmlString(description) + "</xades:Description>";
      }
      frg = replaceAll(frg, "{description}", descString);
    }

    {
      String identifierString = "";
      // Same rule as the description: the ObjectIdentifier wrapper appears only when an identifier
      // is given.
      if ((identifier != null) && !identifier.isEmpty()) {
        identifierString = "<xades:ObjectIdentifier><xades:Identifier>"
            + DSignerUtils.escapeXmlString(identifier) + "</xades:Identifier></xades:ObjectIdentifier>";
      }
      frg = replaceAll(frg, "{identifier}", identifierString);
    }

    frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
    return frg;
  }
  
  public String retrieveRefObjFragment(String objectId, String guid) throws Exception {
    String frg = readMsg("ds_ref_obj_without_transf.xml");
    frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
    frg = replaceAll(frg, "{guid}", guid);
    return frg;
  }
  
  /**
   * Does literal substitution, not regex, and resumes after the inserted value so that value is
   * never rescanned. Example: "a{x}b{x}" with "{x}" to "1" finds index 1 and gives "a1b{x}" with
   * start 2. It then finds index 3 and gives "a1b1" with start 4, where no match remains.
   */
  protected String replaceAll(String string, String pattern, String value) {
    int start = 0;
    while ((start = string.indexOf(pattern, start)) >= 0) {
      string = string.substring(0, start) + value + string.substring(start + pattern.length(), string.length());
      start += value.length();
    }
    return string;
  }
  
  protected String readMsg(String patternFileS) throws Exception {
    // The leading slash makes the template path absolute from the classpath root rather than
    // relative to this class's package.
    InputStream is = FragmentComposer.class.getResourceAsStream("/" + TEMPLATE_PATH + "/" + patternFileS);
    // Reads the whole template to the end of the stream.
    byte[] data = is.readAllBytes();
    is.close();
    String msg = new String(data, "UTF-8");
    return msg;
  }
}
