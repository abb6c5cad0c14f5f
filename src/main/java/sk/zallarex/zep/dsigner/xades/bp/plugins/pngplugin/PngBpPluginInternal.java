/*
 * Implements BpPlugin for a single PNG image. setData checks the hash algorithm URI, the envelope
 * namespace and the image bytes. It then asks a FragmentComposer built for that hash algorithm for
 * a reference fragment and a data-object-format fragment, which share one generated manifest GUID.
 * The fragments accumulate in dsReferences and xadesDataObjectFormats, and the getters return
 * those lists themselves. The data object is stored only after every step succeeds, so
 * getVisualizer and getObjectFile use the data of the last successful setData.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.bp.plugin.BpFileObject;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpPlugin;
import sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.bp.plugins.pngplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.PluginDescriptionAttribute;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdp.PngVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class PngBpPluginInternal implements BpPlugin {

    private static final long serialVersionUID = 1L;

    public static final String MEDIA_TYPE = "image/png";
    public static final String XADES_ZEP_ENVELOPE_NS_PNG_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_png/v1.0";

    public static final String ID_TRANSFORMATION_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#base64";

    public static final String pluginVersion = DSignerUtils.getImplementationVersion(PngBpPluginInternal.class);
    public static final String typeName = "pngbp";

    private String errorMessage = "";

    /**
     * One entry is appended per successful setData, and nothing in this class removes entries;
     * cleanUp leaves them as they are.
     */
    private List<String> dsReferences = new ArrayList<String>();

    private List<String> xadesDataObjectFormats = new ArrayList<String>();

    /**
     * Handed to the composer when the reference fragment is built; this class never reads it
     * itself.
     */
    private HashMap dataRepository = new HashMap<String, byte[]>();

    private PluginDescriptionAttribute pluginDescription;

    /**
     * Assigned only at the end of a successful setData and null before that.
     */
    private PngBpDataObject pngDataObject;

    private PngVisualizer visualizer;

    private IFragmentComposer frgComposer;

    final Logger LOG = LoggerFactory.getLogger(PngBpPluginInternal.class);

    public PngBpPluginInternal() {
        pluginDescription = new PluginDescriptionAttribute("PNG BP Plugin");        
    }

    @Override
    public AbstractVisualizer getVisualizer(Window owner) {
        // Builds a new visualizer on every call from the stored data object; owner is not used.
        visualizer = new PngVisualizer(pngDataObject);
        return visualizer;
    }

    @Override
    public String getErrorMessage() {
        return this.errorMessage;
    }

    @Override
    public boolean setData(Object dataObject, String hashAlgURI, String envelopeNS)
            throws PluginDataValidationException {

        // A missing hash algorithm fails before the namespace is checked, because the composer is
        // built from it.
        if (hashAlgURI == null) {
            this.errorMessage = Lang.getText("png.nespecifikovanyAlgVypocetOdtlacku");
            return false;
        }

        // Only the xades_zepbp envelope namespace is accepted, and any other value, null included,
        // ends in the zlyEnvelopeNS message.
        if ("http://www.zallarex.sk/ep/signature_formats/xades_zepbp/v1.0".equals(envelopeNS)) {
            // A new composer is created on each accepted call, so later fragment requests use the
            // hash algorithm of the latest call.
            frgComposer = new FragmentComposer(hashAlgURI);

            // This local shadows the field, which is assigned only after every check below passes.
            PngBpDataObject pngDataObject = (PngBpDataObject) dataObject;

            // The same GUID goes into both the reference fragment and the data-object-format
            // fragment, which links the two.
            String guid = DSignerUtils.generateManifestGuid();

            /*
             * Check if the data can be converted to the PNG picture using the standard JRE API. 
             */
            try {
                // ImageIO.read returns null when no installed reader recognizes the bytes, and
                // that case is treated as a format error rather than an exception.
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(pngDataObject.getImage()));
                if (image == null) {
                    this.errorMessage = Lang.getText("png.chybaFormatObrazku");
                    return false;
                }
            } catch (Exception e) {
                LOG.error("Neocakavana chyba aplikacie", e);  
                this.errorMessage = e.getMessage();              
                return false;
            }

            /**
             * Check if the picture signature is present at the beginning of the file.
             */
            byte[] pngHeader = new byte[8];
            System.arraycopy(pngDataObject.getImage(), 0, pngHeader, 0, 8);
            // Both a decodable image and the exact eight-byte PNG signature are required, so bytes
            // that some other image reader decodes still fail here.
            if (!Hex.toHexString(pngHeader).toUpperCase().equals("89504E470D0A1A0A")) {
                this.errorMessage = Lang.getText("png.chybaFormatObrazku");
                return false;
            }

            try {
                String objectId = new String(pngDataObject.getObjectId(), "UTF-8");                
                String identifier = pngDataObject.getIdentifier() == null ? null : new String(pngDataObject.getIdentifier(), "UTF-8");

                // If this succeeds but the format fragment below throws, the reference stays in
                // dsReferences even though setData returns false.
                String dsRefFrg = frgComposer.createRefFragment(null, pngDataObject.getImage(), objectId, dataRepository, guid);
                dsReferences.add(dsRefFrg);

                // A null description, which createObject produces for an empty one, is passed on
                // as an empty string.
                String descr = "";
                byte[] descrBytes = pngDataObject.getObjectDescription();
                if (descrBytes != null) {
                    descr = new String(descrBytes, "UTF-8");
                }
                String dofObjRefManFrg = getDataObjFormatRefManFrg(objectId, descr, identifier, MEDIA_TYPE, guid);
                xadesDataObjectFormats.add(dofObjRefManFrg);
            } catch (Exception e) {
                LOG.error("Neocakavana chyba aplikacie", e);   
                this.errorMessage = e.getMessage();
                return false;             
            }

            this.pngDataObject = (PngBpDataObject) dataObject;
            return true;
        } else {
            this.errorMessage = Lang.getText("png.zlyEnvelopeNS");
            return false;
        }
    }

    protected String getDataObjFormatRefManFrg(String objectId, String description, String identifier, String mimeType, String guid) throws Exception {
        String dofObjRefManFrg = frgComposer.retrieveDOFObjRefManFragment(objectId, description, identifier, mimeType, guid);

        return dofObjRefManFrg;
    }


    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public String getPluginVersion() {
        return pluginVersion;
    }


    /**
     * Returns null rather than an empty list, as getDSManifests does too.
     */
    @Override
    public List<String> getDSObjects() {    	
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
    }

    @Override
    public BpFileObject getObjectFile() {   	
        // Needs a prior successful setData to have stored pngDataObject; the media type is encoded
        // with the platform default charset.
        return new BpFileObject(pngDataObject.getObjectId(), pngDataObject.getImage(), MEDIA_TYPE.getBytes());
    }

}
