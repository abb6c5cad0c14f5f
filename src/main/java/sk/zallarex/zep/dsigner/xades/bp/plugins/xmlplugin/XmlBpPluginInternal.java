package sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.bp.plugin.BpFileObject;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpPlugin;
import sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.bp.plugins.xmlplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.XmlVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;
import sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.utils.validator.XmlValidator;
import sk.zallarex.zep.dsigner.xades.sic.ErrorVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Trieda inicializuje a sprava plugin.
 */
public class XmlBpPluginInternal implements BpPlugin {
	private static final long serialVersionUID = 1L;

	/**
	 * Verzie obalky pre XML pluginy.
	 */
	public enum XmlVersion {
		VERSION10, VERSION20
	};

	/**
	 * Media typ XML data containera.
	 */
	public static final String MEDIA_TYPE = "application/vnd.gov.sk.xmldatacontainer+xml; charset=UTF-8";
	
	/** Namespace URI XML Envelope formatu verzie 1.0. */
	public static final String XADES_ZEP_ENVELOPE_NS_XML_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_xml/v1.0";
	
	/** Namespace URI XML Envelope formatu verzie 2.0. */
	public static final String XADES_ZEP_ENVELOPE_NS_XML_V_20 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_xml/v2.0";
	
	/** Verzia pluginu. */
	public static final String pluginVersion = DSignerUtils
			.getImplementationVersion(XmlBpPluginInternal.class);
	
	/** Nazov pluginu. */
	public static final String typeName = "xmlbp";

	/** Chybova hlaska pri spracovani dat. */
	private String errorMessage = "";

	/**
	 * Zoznam XML-fragmentov ds:Reference.
	 */
	private List<String> dsReferences = new ArrayList<String>();

	/**
	 * Zoznam XML-fragmentov xades:DataObjectFormat pre pouzitie v xades:SignedProperties.
	 */
	private List<String> xadesDataObjectFormats = new ArrayList<String>();

	/**
	 * Obsah XML data containera.
	 */
	private byte[] xmlDataContainer;

	/**
	 * Digest algoritmus pre vypoctovu hodnotu.
	 */
	private String digestAlgURI;

	/**
	 * Repozitar uchovavajuci data pre dereferencovanie identifikatorov.
	 */
	private HashMap dataRepository = new HashMap();

	/**
	 * Objekt, ktory sa na podpisanie pouzil a kvoli vizualizacii je potrebne ho ulozit.
	 */
	private XmlBpDataObject xmlDataObject;

	/**
	 * Vizualizacia pluginu.
	 */
	private XmlVisualizer visualizer;
	private XmlValidator xmlValidator = new XmlValidator();

	private IFragmentComposer frgComposer;

	final Logger LOG = LoggerFactory.getLogger(XmlBpPluginInternal.class);

	/**
	 * Poskytne vizualizaciu.
	 * 
	 * @param owner nadradeny element
	 * @return abstraktna vizualizacia
	 * @see AbstractVisualizer
	 */
	public AbstractVisualizer getVisualizer(Window owner) {
		// Builds a new visualizer on every call and depends on setData having succeeded first;
		// before that xmlDataObject is null and this call fails.
		visualizer = new XmlVisualizer(owner, xmlDataObject, digestAlgURI,
				dataRepository, DSignerUtils.bytesToStringUTF8(xmlDataObject
						.getObjectDescription()));
		// A non-null visualization error replaces the viewer with an error view, so the user
		// cannot go on to sign content that failed to render.
		if (visualizer.getVisualizationErrorMessage() != null)
			return new ErrorVisualizer(visualizer.getVisualizationErrorMessage() + "\n\n" + Lang.getText("xml.podpisanieNiejeMozne"));
		return visualizer;
	}

	//**-----------------------------------------------------------------------
	//**-------- PLUGIN INTERFACE --------------------------------------------
	//**-----------------------------------------------------------------------

	/**
	 * Poskytne chybovu hlasku pri spracovani dat v plugine.
	 * 
	 * @return chybova hlaska
	 * @see #setData(Object, String, String)
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Nastavi data pre tento plugin. Plugin vstupne XML zvaliduje, transformuje,
	 * vytvori XML data container a fragmenty ds:Reference a
	 * xades:DataObjectFormat.
	 * 
	 * @param dataObject objekt typu XmlBpDataObject
	 * @param hashAlgURI URI digest algoritmu
	 * @param envelopeNS namespace obalky
	 * @return true spracovanie uspesne, false v pripade chyby a naplnenia
	 *         errorMessage
	 * @throws PluginDataValidationException 
	 * 
	 * @see #getErrorMessage()
	 * @see #getVisualizer(Window)
	 */
	public boolean setData(Object dataObject, String hashAlgURI, String envelopeNS)
			throws PluginDataValidationException {
		// The hash URI is checked before anything else, so a missing algorithm fails fast without
		// touching the input data.
		if (hashAlgURI == null) {
			this.errorMessage = Lang.getText("xml.chybaNespecAlgDigOdtlacok");
			return false;
		}
		digestAlgURI = hashAlgURI;

		// kontrola namespace obalky
		if (!"http://www.zallarex.sk/ep/signature_formats/xades_zepbp/v1.0"
				.equals(envelopeNS)) {
			this.errorMessage = Lang.getText("xml.chybaZlyEnvelopeNS");
			return false;
		}
		// The composer is rebuilt on each call with the current hash algorithm, so every fragment
		// from this call uses the same digest.
		this.frgComposer = new FragmentComposer(hashAlgURI);

		// The caller must pass an XmlBpDataObject; any other type throws ClassCastException here,
		// outside the try block, so errorMessage is not set.
		XmlBpDataObject xmlDataObject = (XmlBpDataObject) dataObject;

		// One manifest GUID is shared by the reference fragment and the DataObjectFormat fragment
		// so the two stay linked.
		String guid = DSignerUtils.generateManifestGuid();

		byte[] xmlData = xmlDataObject.getSourceXml();
		byte[] xsdData = xmlDataObject.getSourceXsd();
		byte[] xslData = xmlDataObject.getSourceXsl();

		try {
			
			// Validation comes before the XSL transform, so an invalid document is rejected before
			// any transformed output is stored on the data object.
			xmlValidator.validateXML(xmlData, xsdData); 			

			byte[] result = DTBSFormatter.xslTransform(new ByteArrayInputStream(xmlData), new ByteArrayInputStream(xslData));
			xmlDataObject.setXSLTransformedXML(result); 			
			
			// objectId must not be null; the String constructor throws on a null array, and the
			// exception is reported through errorMessage.
			String objectId = new String(xmlDataObject.getObjectId(), "UTF-8");

			// A missing format identifier stays null rather than becoming an empty string.
			String identifier = (xmlDataObject.getObjectFormatIdentifier() == null) ? null
					: new String(xmlDataObject.getObjectFormatIdentifier(),
							"UTF-8");

			// A ready Base64 container takes precedence; the container is composed from the
			// separate fields only when no Base64 form is supplied.
			if (xmlDataObject.getXdcXDCB64() != null)
				xmlDataContainer = Base64.decode(xmlDataObject.getXdcXDCB64());
			else
				xmlDataContainer = this.frgComposer.createXmlDataContainer(
						xmlDataObject.getXdcXMLData(),
						xmlDataObject.getXdcIdentifier(),
						xmlDataObject.getXdcVersion(),
						xmlDataObject.getXdcUsedXSD(),
						xmlDataObject.getXsdReferenceURI(),
						xmlDataObject.getXdcUsedXSLT(),
						xmlDataObject.getXslReferenceURI(),
						xmlDataObject.getXslMediaDestinationTypeDescription(),
						xmlDataObject.getXslXSLTLanguage(),
						xmlDataObject.getXslTargetEnvironment(),
						xmlDataObject.isXdcIncludeRefs(),
						xmlDataObject.getXdcNamespaceURI());

			// referencia bez atributu type
			String dsRefFrg = this.frgComposer.createRefFragment(null,
					xmlDataContainer, objectId, dataRepository, guid);
			// Fragments are appended and the lists are never cleared, so calling setData twice on
			// one instance leaves both calls' fragments in the lists.
			dsReferences.add(dsRefFrg);

			// A missing description becomes an empty string rather than null.
			String descr = "";
			byte[] descrBytes = xmlDataObject.getObjectDescription(); 
			if (descrBytes != null) {
				descr = new String(descrBytes, "UTF-8");
			}

			String dofObjRefManFrg = getDataObjFormatRefManFrg(objectId, descr,
					identifier, MEDIA_TYPE, guid);

			xadesDataObjectFormats.add(dofObjRefManFrg);

		} catch (Exception e) {

			// Any failure in validation, transform, decoding or composing ends here; its message
			// becomes errorMessage and false is returned.
			LOG.error("Neocakavana chyba aplikacie", e);

			// errorMessage can be null if the exception carries no message.
			this.errorMessage = e.getMessage();
			return false;
		}

		// The data object is stored only on success, so getVisualizer and getObjectFile need a
		// successful setData first.
		this.xmlDataObject = (XmlBpDataObject) dataObject;
		return true;
	}

	/**
	 * Vytvara a vrati fragment xades:DataObjectFormat.
	 * 
	 * @param dataObjectId identifikator objektu
	 * @param description popis objektu
	 * @param identifier identifikator formatu
	 * @param mediaType media typ
	 * @param guid identifikator manifestu
	 * @return fragment xades:DataObjectFormat
	 * @throws Exception pri chybe vytvorenia fragmentu
	 */
	protected String getDataObjFormatRefManFrg(String dataObjectId,
			String description, String identifier, String mediaType, String guid)
			throws Exception {
		// Needs frgComposer, which exists only after setData has passed the hash and namespace
		// checks.
		String dofObjRefManFrg = this.frgComposer.retrieveDOFObjRefManFragment(
				dataObjectId, description, identifier, mediaType, guid);
		return dofObjRefManFrg;
	}

	/**
	 * Vrati meno pluginu.
	 * 
	 * @return meno pluginu
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Vrati verziu pluginu.
	 * 
	 * @return verzia pluginu
	 */
	public String getPluginVersion() {
		return pluginVersion;
	}

	/**
	 * Tento plugin nevytvara ds:Object elementy.
	 */
	public List<String> getDSObjects() {
		// Returns null, not an empty list; callers must handle null.
		return null;
	}

	/**
	 * Tento plugin nevytvara manifesty.
	 * 
	 * @return null
	 */
	public List<String> getDSManifests() {
		return null;
	}

	/**
	 * Vracia zoznam elementov ds:Reference.
	 */
	public List<String> getDSReferences() {
		// Returns the live internal list, not a copy.
		return dsReferences;
	}

	/**
	 * Vracia zoznam xades:DataObjectFormat pre pouzitie v xades:SignedProperties.
	 * 
	 * @return zoznam xades:DataObjectFormat
	 */
	public List<String> getXadesDataObjectFormats() {
		return xadesDataObjectFormats;
	}

	/**
	 * Vracia podpisovany subor v objektovej reprezentacii.
	 * 
	 * @return identifikator, binarny obsah a media typ suboru
	 */
	public BpFileObject getObjectFile() {
		// getBytes() with no argument uses the platform default charset; the media type text is
		// plain ASCII.
		return new BpFileObject(xmlDataObject.getObjectId(), xmlDataContainer,
				MEDIA_TYPE.getBytes());
	}

	/**
	 * Uvolni potrebne resource.
	 */
	public void cleanUp() {
	}
}
