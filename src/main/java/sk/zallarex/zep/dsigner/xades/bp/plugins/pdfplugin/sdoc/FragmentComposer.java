package sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin.sdoc;

import java.io.InputStream;
import java.util.HashMap;

import sk.zallarex.zep.dsigner.xades.plugin.PluginConstants;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Trieda zaobalujúca logiku vytvárania XML fragmentov pre potreby pluginu vBP.
 */
public class FragmentComposer implements IFragmentComposer {

  /**
   * Cesta k adresáru, kde sú uložené šablóny
   */
  public static final String TEMPLATE_PATH = "sk/zallarex/zep/dsigner/xades/templates/vBP";
  /**
   * Digest alg. typ
   */
  public String digestAlg;
  /**
   * Digest alg. uri
   */
  public String digestAlgURI;

  /**
   * With no arguments, digestAlg and digestAlgURI stay null, so createRefFragment can only be used
   * once both fields are set.
   */
  public FragmentComposer() {

  }

  /**
   * Konštruktor.
   * @param digestAlgURI digest alg.
   */
  public FragmentComposer(String digestAlgURI) {
    // This is null when the URI is not in SUPPORTED_HASH_ALGORITHMS. The later hashing then gets a
    // null algorithm name.
    digestAlg = (String) PluginConstants.SUPPORTED_HASH_ALGORITHMS.get(digestAlgURI);
    this.digestAlgURI = digestAlgURI;
  }

  /**
   * Vráti fragment obsahujúci referenciu vo formáte ds:Reference na objekt.
   * @param objFrg fragment
   * @param objData data objektu
   * @param objectId id objektu
   * @param dataRepository repozitář dat
   * @return out fragment
   * @throws Exception v pripade chyby
   */
  public String createRefFragment(String objFrg, final byte[] objData, String objectId, HashMap dataRepository, final String guid) throws Exception {
    // Vytvorenie fragmentu
    String dsRefFrg = retrieveRefObjFragment(objectId, guid);

    // Vypocet hash kodu
    final String digestValue = DHC.getHashInBase64AsStr(objData, digestAlg);
    // - pridavam do DataRepository
    dataRepository.put(FragmentType.OBJECT, digestValue);

    // Vloženie hash hodnoty do fragmentu
    dsRefFrg = insertDigestValue(dsRefFrg, "digestAlgManObjURI", digestAlgURI, "digestValueObjURI", digestValue);

    return dsRefFrg;
  }

  /**
   * Nahradí textové bloky v šablóne.
   * @param fragment šablóna
   * @param digestAlgId id digest alg. uri
   * @param digestAlgValue nová hodnota uri
   * @param digestValueId id digest hodnoty
   * @param digestValue samotná hodnota digest algoritmu
   * @return spracovaný fragment
   */
  public String insertDigestValue(String fragment, String digestAlgId, String digestAlgValue, String digestValueId, String digestValue) {
    // A null template is passed back unchanged so callers can chain this call without checking
    // first.
    if (fragment == null) {
      return null;
    }
    // Vloženie algorithm uri
    fragment = replaceAll(fragment, new StringBuilder("{").append(digestAlgId).append("}").toString(), digestAlgValue);
    // Vloženie digest value
    fragment = replaceAll(fragment, new StringBuilder("{").append(digestValueId).append("}").toString(), digestValue);
    return fragment;
  }

  /**
   * Vráti fragment obsahujúci referenciu vo formáte ds:Reference na objekt bez použitia transformácie.
   * @param objectId id objektu
   * @param guid globálne jednoznačné id
   * @return out fragment
   * @throws Exception v pripade chyby
   */
  public String retrieveRefObjFragment(String objectId, final String guid) throws Exception {
    String frg = readMsg("ds_ref_obj_without_transf.xml");
    // objectId is URI-encoded and then XML-escaped before insertion, because the template places
    // it inside an attribute value.
    frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
    frg = replaceAll(frg, "{guid}", guid);
    return frg;
  }

  /**
   * Nahradzuje reťazce v inom reťazci.
   * @param string vstupný reťazec
   * @param pattern pôvodná hodnota
   * @param value nová hodnota
   * @return vystupný reťazec
   */
  protected String replaceAll(String string, String pattern, String value) {
    // This is a plain literal substitution with no regex, so braces in the pattern need no
    // escaping.
    int start = 0;
    for (; ;) {
      start = string.indexOf(pattern, start);
      if (start < 0) {
        return string;
      }
      string = new StringBuilder().append(string.substring(0, start)).append(value).append(string.substring(start + pattern.length(), string.length())).toString();
      // The scan resumes right after the inserted value, so text that was just inserted is not
      // scanned again for the same placeholder.
      start += value.length();
    }
  }

  /**
   * Načíta šablónu.
   * @param patternFileS názov
   * @return šablóna
   * @throws Exception v prípade chyby
   */
  protected String readMsg(String patternFileS) throws Exception {
    InputStream is = FragmentComposer.class.getResourceAsStream(new StringBuilder("/").append(TEMPLATE_PATH).append("/").append(patternFileS).toString());
    // The whole resource is read to its end. A null stream, meaning a missing template, throws
    // here.
    final byte[] data = is.readAllBytes();
    is.close();
    String msg = new String(data, "UTF-8");
    return msg;
  }

  /**
   * Vráti fragment obsahujúci referenciu vo formáte ds:ObjectReference na objekt v rámci DOFObjectReferences.
   * @param objectId id objektu
   * @param description popis objektu
   * @param identifier identifikátor objektu - URI formát objektu
   * @param mimeType mime type
   * @param guid globálne jednoznačné id
   * @return - string fragmentu.
   */
  public String retrieveDOFObjRefManFragment(String objectId, final String description, final String identifier, final String mimeType, String guid) throws Exception {
    String frg = readMsg("dof_obj.xml");
    frg = replaceAll(frg, "{objectId}", DSignerUtils.escapeXmlString(DSignerUtils.encodeURI(objectId)));
    frg = replaceAll(frg, "{guid}", guid);
    String descString = "";
    // An empty or null description drops the whole xades:Description element instead of emitting
    // an empty one.
    if (description != null && !description.isEmpty()) {
      descString = new StringBuilder("<xades:Description>").append(DSignerUtils.escapeXmlString(description)).append("</xades:Description>").toString();
    }
    frg = replaceAll(frg, "{description}", descString);
    String identifierString = "";
    // The ObjectIdentifier element is likewise left out when the identifier is empty or null.
    if (identifier != null && !identifier.isEmpty()) {
      identifierString = new StringBuilder("<xades:ObjectIdentifier><xades:Identifier>").append(DSignerUtils.escapeXmlString(identifier)).append("</xades:Identifier></xades:ObjectIdentifier>").toString();
    }
    frg = replaceAll(frg, "{identifier}", identifierString);
    // mimeType is escaped but not checked for null, so a null value reaches escapeXmlString.
    frg = replaceAll(frg, "{mimeType}", DSignerUtils.escapeXmlString(mimeType));
    return frg;
  }


}
