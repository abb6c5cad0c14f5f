package sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin.sdoc;

import java.util.HashMap;

/**
 * Rozhranie pre triedu zaobalujúca logiku vytvárania XML fragmentov pre potreby pluginu vBP.
 */
public interface IFragmentComposer {

  /**
   * Vráti fragment obsahujúci referenciu vo formáte ds:Reference na objekt.
   * @param objFrg fragment
   * @param objData data objektu
   * @param objectId id objektu
   * @param dataRepository repozitář dat
   * @param guid globálne jednoznačné id
   * @return out fragment
   * @throws Exception v pripade chyby
   */
  public String createRefFragment(String objFrg, final byte[] objData, String objectId, HashMap dataRepository, final String guid) throws Exception;

  /**
   * Vráti fragment obsahujúci referenciu vo formáte ds:ObjectReference na objekt v rámci DOFObjectReferences.
   * @param objectId id objektu
   * @param description popis objektu
   * @param identifier identifikátor objektu - URI formát objektu
   * @param mimeType mime type
   * @param guid globálne jednoznačné id
   * @return vráti fragment ds:ObjectReference.
   */
  public String retrieveDOFObjRefManFragment(String objectId, final String description, final String identifier, final String mimeType, String guid) throws Exception;

}
