/*
 * Implements BpPlugin for UTF-8 text objects in the vBP envelope. setData is the entry point: it
 * checks the hash algorithm and the envelope namespace, then verifies the text characters. A
 * FragmentComposer then builds a ds:Reference fragment holding the digest of the text bytes and a
 * xades:DataObjectFormat fragment, both filled with one freshly generated guid. Each fragment is
 * appended to a list that the signer reads through getDSReferences and getXadesDataObjectFormats.
 * The data object is stored only after both fragments succeed, and getVisualizer and getObjectFile
 * read that stored object, so they rely on an earlier successful setData. No ds:Object or manifest
 * fragments are produced.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.bp.plugin.BpFileObject;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpPlugin;
import sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.bp.plugins.txtplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.PluginDescriptionAttribute;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdp.TxtVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.TXTVerifier;

/**
 * Implementacia pluginu pre TXT data vo formate vBP
 * 
 */

public class TxtBpPluginInternal implements BpPlugin {
  private static final long serialVersionUID = 1L;

  public static final String MEDIA_TYPE = "text/plain; charset=UTF-8";
  public static final String XADES_ZEP_ENVELOPE_NS_TXT_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_txt/v1.0";

  public static final String ID_TRANSFORMATION_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#base64";

  private static final String pluginVersion = DSignerUtils.getImplementationVersion(TxtBpPluginInternal.class);
  // nazov pluginu
  private static final String typeName = "txtbp";

  /**
   * Assigned by each failing path of setData and read through getErrorMessage; setData does not
   * reset it on success.
   */
  private String errorMessage = "";
  // list fragmentov ds:Reference
  private List<String> dsReferences = new ArrayList<String>();
  /*
   * fragmenty XADES:SignedProperties/xades:DataObjectFormat
   */
  private List<String> xadesDataObjectFormats = new ArrayList<String>();

  // URI hash algoritmu, ktory sa pouzil pri digestoch referencii
  private String digestAlgURI;
  // repozitar hashov, ktore sa pouzili pri digestoch referencii
  private HashMap dataRepository = new HashMap();

  private PluginDescriptionAttribute pluginDescription = new PluginDescriptionAttribute("TXT Plugin");

  /**
   * Set only at the end of a successful setData; until then it is null.
   */
  private TxtBpDataObject txtDataObject;
  private TxtVisualizer visualizer;

  /**
   * Recreated on every vBP setData call so the digest algorithm follows that call's hashAlgURI.
   */
  private IFragmentComposer frgComposer;

  final Logger LOG = LoggerFactory.getLogger(TxtBpPluginInternal.class);

  @Override
  public AbstractVisualizer getVisualizer(Window owner) {
    // Builds a new visualizer on each call around whatever data object is currently stored.
    visualizer = new TxtVisualizer(txtDataObject);
    return visualizer;
  }

  @Override
  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public boolean setData(Object dataObject, String hashAlgURI, String envelopeNS) throws PluginDataValidationException {
    // A missing hash URI is rejected before anything else, leaving digestAlgURI and the fragment
    // lists untouched.
    if (hashAlgURI == null) {
      errorMessage = Lang.getText("txt.chybaNespecAlgDigOdtlacok");
      return false;
    }
    digestAlgURI = hashAlgURI;
    // Calling equals on the literal means a null envelopeNS simply falls into the else branch with
    // the wrong-namespace error.
    if ("http://www.zallarex.sk/ep/signature_formats/xades_zepbp/v1.0".equals(envelopeNS)) {
      frgComposer = new FragmentComposer(hashAlgURI);
      // This local shadows the field. The cast is outside the try, so a data object of another
      // type propagates as ClassCastException instead of becoming errorMessage.
      TxtBpDataObject txtDataObject = (TxtBpDataObject) dataObject;
      // vygenerovanie guid na pouzitie pri Id atribute pre ds:Reference
      String guid = DSignerUtils.generateManifestGuid();

      byte[] txtData = txtDataObject.getText();
      try {
        String objectId = new String(txtDataObject.getObjectId(), "UTF-8");

        // identifikator ObjectIdentifier
        String identifier = txtDataObject.getIdentifier() == null ? null : new String(txtDataObject.getIdentifier(),
            "UTF-8");

        // kontrola obsahu na zakazane znaky
        String validationResult = TXTVerifier.checkCharacterData(txtData);
        // checkCharacterData returns null for acceptable text; any other value describes the
        // offending content and is appended in parentheses.
        if (validationResult != null) {
          errorMessage = Lang.getText("txt.textNepovoleneZnaky") + " ( " + validationResult + " )";
          return false;
        }

        // vytvorenie digestu a zapisanie na miesto
        // referencie odkazujuce na objekty pouzivaju URI vo formate objectId
        String dsRefFrg = frgComposer.createRefFragment(null, txtData, objectId, dataRepository, guid);
        // Nothing in this class clears the lists, so each successful call adds one more reference
        // and one more format fragment.
        dsReferences.add(dsRefFrg);

        // xades:DataObjectFormat
        String descr = "";
        byte[] descrBytes = txtDataObject.getObjectDescription();
        if (descrBytes != null) {
          descr = new String(descrBytes, "UTF-8");
        }
        // The same guid is passed here as to the reference fragment, so both fragments carry the
        // same value.
        String dofObjRefManFrg = getDataObjFormatRefManFrg(objectId, descr, identifier, MEDIA_TYPE, guid);
        xadesDataObjectFormats.add(dofObjRefManFrg);
      } catch (Exception e) {
        LOG.error("Neocakavana chyba aplikacie", e);
        // The raw exception message is used, which may be null for some exceptions.
        errorMessage = e.getMessage();
        return false;
      }
      // ulozenie datoveho objektu
      this.txtDataObject = (TxtBpDataObject) dataObject;
    } else {
      errorMessage = Lang.getText("txt.chybaZlyEnvelopeNS");
      return false;
    }
    return true;
  }

  /**
   * Vytvori xades:DataObjectFormat fragment pre manifest
   * 
   * @param objectId
   *          identifikator objektu
   * @param description
   *          popis objektu
   * @param identifier
   *          identifikator objektu
   * @param mediaType
   *          MIME Type.
   * @param guid
   *          ref. manifestu
   * @return xades:DataObjectFormat fragment pre manifest
   * @throws Exception
   *           chyba pri vytvarani fragmentu vBP
   */
  protected String getDataObjFormatRefManFrg(String objectId, String description, String identifier, String mediaType,
      String guid) throws Exception {
    String dofObjRefManFrg = frgComposer.retrieveDOFObjRefManFragment(objectId, description, identifier, mediaType, guid);
    return dofObjRefManFrg;
  }

  @Override
  public String getTypeName() {
    return TxtBpPluginInternal.typeName;
  }

  @Override
  public String getPluginVersion() {
    return pluginVersion;
  }

  @Override
  public List<String> getDSObjects() {
    // Returns null rather than an empty list; this plugin contributes no ds:Object fragments.
    return null;
  }

  @Override
  public List<String> getDSManifests() {
    return null;
  }

  @Override
  public List<String> getDSReferences() {
    return dsReferences;
  }

  @Override
  public List<String> getXadesDataObjectFormats() {
    return xadesDataObjectFormats;
  }

  @Override
  public void cleanUp() {
    return;
  }

  @Override
  public BpFileObject getObjectFile() {
    // MEDIA_TYPE is plain ASCII, so the default-charset getBytes yields the same bytes as UTF-8
    // would.
    return new BpFileObject(txtDataObject.getObjectId(), txtDataObject.getText(), MEDIA_TYPE.getBytes());
  }
}
