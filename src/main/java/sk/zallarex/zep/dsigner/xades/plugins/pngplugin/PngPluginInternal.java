/*
 * Supplies the signature fragments for a PNG image. setData checks that the image decodes and
 * starts with the PNG signature, then picks a fragment composer for the envelope namespace. It
 * appends XML fragments for the image and its verification object to four lists that the getters
 * return, and on failure it returns false and leaves a reason for getErrorMessage. The lists are
 * only appended to, and getVisualizer is passed the object from the last successful setData, which
 * is null before any success.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pngplugin;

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

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.Plugin;
import sk.zallarex.zep.dsigner.xades.plugin.PluginDescriptionAttribute;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdoc.FragmentComposerV20;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.pngplugin.sdp.PngVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class PngPluginInternal implements Plugin  {

	private static final long serialVersionUID = 1L;

	final Logger LOG = LoggerFactory.getLogger(PngPluginInternal.class);

	public final static String XADES_ZEP_ENVELOPE_NS_PNG_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_png/v1.0"; 
	
	public static final String ID_TRANSFORMATION_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#base64";
	
	public static final String pluginVersion = DSignerUtils.getImplementationVersion(PngPluginInternal.class);
	public final static String typeName = "png";
	private String envelopeNS;
	private String errorMessage = "";

	private List<String> dsObjects = new ArrayList<String>();
	private List<String> dsManifests =  new ArrayList<String>();
	private List<String> dsReferences = new ArrayList<String>();
	private List<String> xadesDataObjectFormats = new ArrayList<String>();
	private String digestAlgURI;
	/**
	 * Handed to every manifest and reference builder call in setData, with one map for the
	 * plugin's lifetime.
	 */
	private HashMap dataRepository = new HashMap();
	
  
	private PluginDescriptionAttribute pluginDescription = new PluginDescriptionAttribute("PNG Plugin");
	
	/**
	 * Data na podpisanie
	 */
	private PngDataObject pngDataObject;

	private PngVisualizer visualizer;
	
	/**
	 * Chosen by setData from the envelope namespace; the two getDataObjFormat helpers require it
	 * to be set first.
	 */
	private IFragmentComposer frgComposer; 
	
	@Override
	public AbstractVisualizer getVisualizer(Window owner) {
		visualizer = new PngVisualizer(pngDataObject);
		return visualizer;
	}	
	
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}
	
	@Override
	public boolean setData(Object o, String digestAlgURI, String envelopeNS) throws PluginDataValidationException {
		// A missing digest URI is rejected before any field changes.
		if (digestAlgURI == null) {
			errorMessage = Lang.getText("png.nespecifikovanyAlgVypocetOdtlacku");
			return false;
		}
		
		// Both are stored before the namespace is checked, so an unknown namespace still
		// overwrites them.
		this.envelopeNS = envelopeNS;
		this.digestAlgURI = digestAlgURI;

		// Namespaces v1.0 and v1.1 share one composer class with a version flag, while v2.0 uses
		// its own composer.
		if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0".equals(envelopeNS)) {
			frgComposer = new FragmentComposer(digestAlgURI, FragmentComposer.Version.VERSION10);
		} else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1".equals(envelopeNS)) {
			frgComposer = new FragmentComposer(digestAlgURI, FragmentComposer.Version.VERSION11);
		} else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
			frgComposer = new FragmentComposerV20(digestAlgURI);
		} else {
			errorMessage = Lang.getText("png.zlyEnvelopeNS");
			return false;
		}

		PngDataObject pdo = (PngDataObject) o;
		
		// One guid is generated per call and passed to every fragment built for this object.
		String guid = DSignerUtils.generateManifestGuid();
		
		try {
			// ImageIO returns null when no installed reader recognizes the bytes, and that case is
			// reported as a format error rather than an exception.
			BufferedImage im = ImageIO.read(new ByteArrayInputStream(pdo.getImage()));
			if (im == null) {
				errorMessage = Lang.getText("png.chybaFormatObrazku");
				return false;
			}
		} catch (Exception e) {
			LOG.error("Neocakavana chyba aplikacie", e);
			errorMessage = e.getMessage();
			return false;
		}
        
	    // Besides decoding, the data must begin with the 8-byte PNG file signature, so another
	    // format that ImageIO can read, such as JPEG, is rejected here.
	    byte[] pngHeader = new byte[8];
	    System.arraycopy(pdo.getImage(), 0, pngHeader, 0, 8);
	    if (!Hex.toHexString(pngHeader).toUpperCase().equals("89504E470D0A1A0A")) {
	    	errorMessage = Lang.getText("png.chybaFormatObrazku");
	    	return false;
	    }
	    
		try {
			
			String objectId = new String(pdo.getObjectId(),"UTF-8");
			String identifier = new String(pdo.getIdentifier(),"UTF-8");

			// The image object and then its verification object go to dsObjects, and the
			// verification fragment is reused below as input.
			String dsObjFrg = frgComposer.createObjFragment(objectId, pdo.getImage());
			dsObjects.add(dsObjFrg);
			
			String dsVerObjFrg = frgComposer.createVerObjFragment(objectId);
			dsObjects.add(dsVerObjFrg);

			// Before v2.0, references are built over manifest fragments, giving two manifests and
			// two references; under v2.0 there are no manifests, and the references cover the
			// image bytes and the verification fragment directly.
			if(!"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
				String dsManObjFrg = frgComposer.getManObjFragment(pdo.getImage(),
						objectId, dataRepository, guid);
				dsManifests.add(dsManObjFrg);

				String dsManVerObjFrg = frgComposer.getManVerFragment(dsVerObjFrg, objectId, dataRepository, guid);
				dsManifests.add(dsManVerObjFrg);
				
				String dsRefFrg = frgComposer.createRefFragment(dsManObjFrg, null, objectId, dataRepository, guid);
				dsReferences.add(dsRefFrg);

				String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsManVerObjFrg, objectId, dataRepository, guid);
				dsReferences.add(dsRefVerObjFrg);	
			} else {
				String dsRefFrg = frgComposer.createRefFragment(null, pdo.getImage(), objectId, dataRepository, guid);
				dsReferences.add(dsRefFrg);	

				String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsVerObjFrg, objectId, dataRepository, guid);
				dsReferences.add(dsRefVerObjFrg);					
			}
			
			// A null description becomes empty text, so both format entries are still built.
			String descr = "";
			byte[] descrBytes = pdo.getObjectDescription();
			if(descrBytes!=null)
				descr = new String(descrBytes, "UTF-8");
			
			String dofObjRefManFrg = getDataObjFormatRefManFrg(objectId, descr, identifier, 
				"image/png", guid);
			xadesDataObjectFormats.add(dofObjRefManFrg);

	    	// The verification entry's description is a localized prefix, a space and the image
	    	// description, so prefix P with description "logo" gives "P logo".
	    	String verifObjDescr = new String(new StringBuilder().append(Lang.getText("png.verifikacneDataPre")).append(" ").toString().getBytes("UTF-8"), "UTF-8");
			verifObjDescr = new StringBuilder().append(verifObjDescr).append(descr).toString();
			// The verification object is identified by the PNG envelope format URI and typed
			// application/xml, while the image entry is typed image/png.
			String sigFormatURI = XADES_ZEP_ENVELOPE_NS_PNG_V_10;
			String dofVerObjRefManFrg = getDataObjFormatVerRefManFrg(objectId, verifObjDescr, sigFormatURI
				, "application/xml", guid);
			xadesDataObjectFormats.add(dofVerObjRefManFrg);

		} catch (Exception e) {
			LOG.error("Neocakavana chyba aplikacie", e);
			errorMessage = e.getMessage();
			return false;
		}
		
		// Stored only after every step has succeeded, so a failed call keeps the earlier object
		// for the visualizer.
		pngDataObject = (PngDataObject) o;
		return true;
	}
	
	protected String getDataObjFormatRefManFrg(String objectId, String description, String identifier,
			String mimeType, String guid) throws Exception {
		String dofObjRefManFrg = frgComposer.retrieveDOFObjRefManFragment(objectId, description, identifier, 
			mimeType, guid);
		return dofObjRefManFrg;
	}

	protected String getDataObjFormatVerRefManFrg(String objectId, String descr, String sigFormatURI,
			String mimeType, String guid) throws Exception {
		String dofVerObjRefManFrg = frgComposer.getDOFVerObjRefManFrg(objectId, descr, 
			sigFormatURI, mimeType, guid);
		return dofVerObjRefManFrg;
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
	 * Does nothing; the fragment lists and the stored object stay as they are.
	 */
	@Override
	public void cleanUp() {
	}

	/**
	 * These getters return the live lists rather than copies, so changes made by the caller show
	 * up in the plugin.
	 */
	@Override
	public List<String> getDSObjects() {
		return dsObjects;
	}

	@Override
	public List<String> getDSManifests() {
		return dsManifests;
	}

	@Override
	public List<String> getDSReferences() {
		return dsReferences;
	}

	@Override
	public List<String> getXadesDataObjectFormats() {
		return xadesDataObjectFormats;
	}	
	
}
