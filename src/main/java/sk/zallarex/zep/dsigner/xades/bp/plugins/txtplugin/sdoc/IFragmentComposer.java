package sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin.sdoc;

import java.util.HashMap;

/**
 * Contract for composing the ds:Reference and DataObjectFormat fragments that share one guid.
 */
public interface IFragmentComposer {
  
  /**
   * Vytvori fragment xades:DataObjectFormat pre referenciu na objekt.
   * 
   * @param objectId
   *          id referencovaneho objektu
   * @param description
   *          popis objektu
   * @param identifier
   *          identifikator objektu
   * @param mimeType
   *          Mime Type.
   * @param guid
   *          guid pre ds:Reference
   * @return vytvoreny xades:DataObjectFormat fragment pre manifest
   * @throws java.lang.Exception
   *           chyba pri vytvoreni fragmentu
   */
  public String retrieveDOFObjRefManFragment(String objectId, String description, String identifier, String mimeType,
                                             String guid) throws Exception;

  /**
   * Vytvori fragment DsReference.
   * 
   * @param objFrg
   *          obsah fragmentu objektu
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
                                  String guid) throws Exception;
}
