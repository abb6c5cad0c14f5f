/*
 * Validates a PDF supplied for signing and turns it into XML fragments for a XAdES signature,
 * using the PDFNet library. setData is the entry point: it picks a fragment composer from the
 * envelope namespace and checks the password. It then either checks the PDF header version or
 * validates the document against PDF/A-1, optionally converting it first. Finally it asks the
 * composer for ds:Object, ds:Manifest, ds:Reference and DataObjectFormat fragments, which collect
 * in four lists read through the getters, while the checked data object is kept for getVisualizer.
 * Failures return false and leave a localized text in errorMessage.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.pdfa.PDFACompliance;

import java.awt.Window;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.Plugin;
import sk.zallarex.zep.dsigner.xades.plugin.PluginDescriptionAttribute;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdoc.FragmentComposerV20;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp.PdfVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Vnutorna trieda PDF pluginu, vyuziva PDFNet.
 * 
 */
public class PdfPluginInternal implements Plugin {

	/** Level prisposobivosti A */
	public static final int CONFORMANCE_LEVEL_1A = 0;
	/** Level prisposobivosti B */
	public static final int CONFORMANCE_LEVEL_1B = 1;
	/** Level neprisposobivosti */
	public static final int CONFORMANCE_LEVEL_NONE = 2;

	/**
	 * Only these two exact header strings pass the check made when no PDF/A level is required; a
	 * header of "%PDF-1.7", for example, is rejected and appended to the error text.
	 */
	private static final String PDF_VERSION_1_3 = "%PDF-1.3";
	private static final String PDF_VERSION_1_4 = "%PDF-1.4";

	/** Namespace pre formaty ePodpisu 1.0. */
	public static final String XADES_ZEP_ENVELOPE_NS_PDF_V_10 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_pdf/v1.0";

    /** Namespace pre formaty ePodpisu 1.1. */
    public static final String XADES_ZEP_ENVELOPE_NS_PDF_V_11 = "http://www.zallarex.sk/ep/signature_formats/xades_zep_pdf/v1.1";

    public static final String ID_TRANSFORMATION_ALGORITHM = "http://www.w3.org/2000/09/xmldsig#base64";
	
	/** verzia pluginu z manifestu */
	public static final String pluginVersion = DSignerUtils.getImplementationVersion(PdfPluginInternal.class);
	/** nazov pluginu */	
	public static final String typeName = "pdf";
	
	/**
	 * Namespace of the signature envelope from the last setData call; later in setData it also
	 * decides whether manifests are built.
	 */
	private String envelopeNS;
	/**
	 * Set by each failing step of setData and never reset to empty here, so it is meaningful only
	 * after a call returned false.
	 */
	private String errorMessage = "";

	/**
	 * The four fragment lists are only appended to, never cleared, so each setData call adds to
	 * what earlier calls produced; the getters hand out these same lists.
	 */
	private List<String> dsObjects = new ArrayList<String>();

	private List<String> dsManifests = new ArrayList<String>();

	private List<String> dsReferences = new ArrayList<String>();

	private List<String> xadesDataObjectFormats = new ArrayList<String>();

	/**
	 * Digest algorithm URI from setData, passed on to the visualizer.
	 */
	private String digestAlgURI;

	/**
	 * Raw map handed to the composer calls in setData and to the visualizer; this class never
	 * reads it itself.
	 */
	private HashMap dataRepository = new HashMap();

	private PluginDescriptionAttribute pluginDescription = new PluginDescriptionAttribute("PDF Plugin");

	/**
	 * Assigned only at the very end of a successful setData.
	 */
	private PdfDataObject pdfDataObject;

	/**
	 * Chosen in setData from the envelope namespace and used by every later fragment call,
	 * including the two protected helpers.
	 */
	private IFragmentComposer frgComposer;

	final Logger LOG = LoggerFactory.getLogger( PdfPluginInternal.class );

	/**
	 * Vracia komponent s plnym GUI, ktory umoznuje zobrazit a/alebo editovat
	 * data. Jeho spravanie je plne definovane pluginom.
	 * 
	 */
	@Override
	public AbstractVisualizer getVisualizer(Window owner) {
		// Needs a prior successful setData, because pdfDataObject stays null until then and its
		// description is read here; the description bytes are decoded as UTF-8 for the visualizer.
		PdfVisualizer visualizer = new PdfVisualizer(owner, pdfDataObject, digestAlgURI, dataRepository, DSignerUtils
				.bytesToStringUTF8(pdfDataObject.getObjectDescription()));
		return visualizer;
	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

    /**
     * Plugin rozoberie data a vytvori zoznam fragmentov pokrocilej elektronickej podpisu XAdES. Fragmenty obsahuju
     * elementy pre jednu znasledujucu zlozku datoveho objektu: ds:Reference, ds:Manifest, ds:Object.<br/>
     * @param dataObject virtualna zlozka, ktoru plugin zvaliduje a vyextrahuje data z jej dataElementov
     * @param hashAlgURI identifikator hashovacieho algoritmu, ktory by mal plugin pouzit na vypocet hodnot elementov
     * ds:DigestValue a SPUri
     * @param envelopeNS namespace formatu podpisu (xades_zep v 1.0, v 1.1 alebo v 2.0)
     * @return true ak vsetko okej, inak false
     * @throws PluginDataValidationException
     */
	public boolean setData(Object dataObject, String hashAlgURI, String envelopeNS) throws PluginDataValidationException {
		// A missing digest algorithm fails before any field is changed.
		if (hashAlgURI == null) {
			this.errorMessage = Lang.getText("pdf.chybaNespecAlgDigOdtlacok");
			return false;
		}

		this.envelopeNS = envelopeNS;
		this.digestAlgURI = hashAlgURI;
		// One identifier per call, passed to every manifest, reference and DataObjectFormat
		// fragment built below so that they all share it.
		String guid = DSignerUtils.generateManifestGuid();

		// Versions 1.0 and 1.1 share one composer class with a version flag, while 2.0 uses its
		// own class; any other namespace fails the call.
		if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0".equals(envelopeNS)) {
			frgComposer = new FragmentComposer(hashAlgURI, FragmentComposer.Version.VERSION10);
		} else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1".equals(envelopeNS)) {
			frgComposer = new FragmentComposer(hashAlgURI, FragmentComposer.Version.VERSION11);
		} else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
			frgComposer = new FragmentComposerV20(hashAlgURI);
		} else {
			this.errorMessage = Lang.getText("pdf.chybaZlyEnvelopeNS");
			return false;
		}
		PdfDataObject pdfDataObject = (PdfDataObject) dataObject;
		String passwordString;
		try {
			// Java always supports UTF-8, so this catch only satisfies the checked exception
			// declared by the String constructor.
			passwordString = new String(pdfDataObject.getPassword(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			LOG.error("Chyba enkodovania hesla v PDF plugine.", e1);
			errorMessage = e1.getMessage();
			return false;
		}

		// overenie hesla, ak je
		PDFDoc pdfdoc;
		try {
			pdfdoc = new PDFDoc(pdfDataObject.getPdf());
			// A false result from the standard security handler is reported as a wrong password.
			if (!pdfdoc.initStdSecurityHandler(passwordString)) {
				errorMessage = Lang.getText("pdf.nespravneHesloPdf");
				return false;
			}
		} catch (PDFNetException e) {
			LOG.error("Chyba pri overovani hesla", e);
			errorMessage = Lang.getText("pdf.chybaOverovanieHesla");
			return false;
		}

		// Without a PDF/A requirement only the header version is checked; otherwise full PDF/A-1
		// validation runs.
		if (pdfDataObject.getReqLevel() == CONFORMANCE_LEVEL_NONE) {
			try {
				if (pdfdoc.getSDFDoc().getHeader().equals(PDF_VERSION_1_3)
						|| pdfdoc.getSDFDoc().getHeader().equals(PDF_VERSION_1_4)) {
				} else {
					this.errorMessage = Lang.getText("pdf.chybnaVerziaPdf") + " - "
							+ pdfdoc.getSDFDoc().getHeader();
					return false;
				}

			} catch (PDFNetException e) {
				LOG.error("Chyba pri overovani verzie PDF", e);
				errorMessage = Lang.getText("pdf.chybnaVerziaPdf");
				return false;
			}
		} else { // CONFORMANCE_LEVEL_1A or CONFORMANCE_LEVEL_1B
			// Maps the required level to the conformance value passed to PDFACompliance:
			// CONFORMANCE_LEVEL_1A (0) gives 1 and CONFORMANCE_LEVEL_1B (1) gives 2, and any other
			// value that is not NONE also falls to 1.
			int conf = 1;
			if (pdfDataObject.getReqLevel() == CONFORMANCE_LEVEL_1B) {
				conf = 2;
			}
			PDFACompliance pdfaCompl = null;
			try {
				PDFNet.setColorManagement(0);
				if (pdfDataObject.isConvert()) {
					// When conversion is requested, the converted bytes replace the PDF in the
					// data object, so the validation below and every fragment built later use the
					// converted document rather than the input.
					pdfaCompl = new PDFACompliance(true, pdfDataObject.getPdf(), passwordString, conf, null,
							10);
					byte[] convertedPdf = pdfaCompl.saveAs(false);
					pdfDataObject.setPdf(convertedPdf);
					pdfaCompl.destroy();
				}

				pdfaCompl = new PDFACompliance(false, pdfDataObject.getPdf(), passwordString, conf, null,
						10);
				// Any error at all fails the call. The message starts with the localized header,
				// with %REQ_LEVEL replaced by the raw level (1 for level B), followed by one line
				// per error code with its library text.
				int errorCount = pdfaCompl.getErrorCount();
				if (errorCount != 0) {
					StringBuilder sbErrors = new StringBuilder();
					sbErrors.append(Lang.getText("pdf.invalidDataAccordingComplLevel").replace("%REQ_LEVEL",
							Integer.toString(pdfDataObject.getReqLevel())));
					sbErrors.append("\n");
					for (int i = 0; i < errorCount; i++) {
						int error = pdfaCompl.getError(i);
						sbErrors.append(" - e_PDFA" + error + ": " + PDFACompliance.getPDFAErrorMessage(error)
								+ ".");
						sbErrors.append("\n");
					}
					this.errorMessage = sbErrors.toString();
				}
				// Released before the failure check so that both outcomes free it.
				pdfaCompl.destroy();
				if (errorCount > 0) {
					return false;
				}

			} catch (PDFNetException e) {
				LOG.error("Neocakavana chyba PDF pluginu", e);
				errorMessage = e.getMessage();
				return false;
			}
		}

		try {
			String objectId = new String(pdfDataObject.getObjectId(), "UTF-8");
			String identifier = new String(pdfDataObject.getIdentifier(), "UTF-8");

			// create <ds:Object> fragment
			String dsObjFrg = frgComposer.createObjFragment(objectId, pdfDataObject.getPdf());
			dsObjects.add(dsObjFrg);

			// Label placed in the verification object; level 1B, for example, yields
			// "PDF/A-1_LevelBConformance".
			String pdfaConformanceLevel = pdfDataObject.getReqLevel() == CONFORMANCE_LEVEL_1A ? "PDF/A-1_LevelAConformance"
					: (pdfDataObject.getReqLevel() == CONFORMANCE_LEVEL_1B ? "PDF/A-1_LevelBConformance"
							: "No_PDF/A-1_Conformance");
			// create 2nd <ds:Object> fragment
			String dsVerObjFrg = frgComposer.createVerObjFragment(objectId, pdfaConformanceLevel);
			dsObjects.add(dsVerObjFrg);

            // create manifest fragment
            if (!"http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
                String dsManObjFrg = frgComposer.getManObjFragment(pdfDataObject.getPdf(), objectId, dataRepository,
                        guid);
                dsManifests.add(dsManObjFrg);

                String dsManVerObjFrg = frgComposer.getManVerFragment(dsVerObjFrg, objectId, dataRepository, guid);
                dsManifests.add(dsManVerObjFrg);

                // create <ds:Reference> for <ds:Object> of <ds:Manifest>
                String dsRefFrg = frgComposer.createRefFragment(dsManObjFrg, null, objectId, dataRepository, guid);
                dsReferences.add(dsRefFrg);

                String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsManVerObjFrg, objectId, dataRepository, guid);
                dsReferences.add(dsRefVerObjFrg);
            } else {
                // create <ds:Reference> for <ds:Object>
                String dsRefFrg = frgComposer.createRefFragment(null, pdfDataObject.getPdf(), objectId, dataRepository,
                        guid);
                dsReferences.add(dsRefFrg);
            
                String dsRefVerObjFrg = frgComposer.getRefVerFragment(dsVerObjFrg, objectId, dataRepository, guid);
                dsReferences.add(dsRefVerObjFrg);
            }

			String descr = "";
			byte[] descrBytes = pdfDataObject.getObjectDescription();
			// A missing description becomes empty, so the verification description is then just
			// the localized prefix and a space.
			if (descrBytes != null) {
				descr = new String(descrBytes, "UTF-8");
			}
			String dofObjRefManFrg = this.getDataObjFormatRefManFrg(objectId, descr, identifier, "application/pdf", guid);

			xadesDataObjectFormats.add(dofObjRefManFrg);

			// adding second DataObjectFormat
			String verifObjDescr = new String((Lang.getText("pdf.verifikacneDataPre") + " ").getBytes("UTF-8"),
					"UTF-8");
			verifObjDescr += descr;
			
			String sigFormatURI;
			// Envelopes 1.0 and 1.1 map to the PDF format URI ending in v1.0, and envelope 2.0 to
			// the one ending in v1.1; the verification DataObjectFormat declares it with an XML
			// MIME type.
			if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0".equals(envelopeNS) || "http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1".equals(envelopeNS)) {			    
			    sigFormatURI = "http://www.zallarex.sk/ep/signature_formats/xades_zep_pdf/v1.0";
			} else if ("http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0".equals(envelopeNS)) {
			    sigFormatURI = "http://www.zallarex.sk/ep/signature_formats/xades_zep_pdf/v1.1";
			} else {
			     this.errorMessage = Lang.getText("pdf.chybaZlyEnvelopeNS");
                 return false;
			}
			
			String dofVerObjRefManFrg = this.getDataObjFormatVerRefManFrg(objectId, verifObjDescr, sigFormatURI, "application/xml", guid);
			xadesDataObjectFormats.add(dofVerObjRefManFrg);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			return false;
		}
		// Reached only when every step succeeded, which is what getVisualizer relies on.
		this.pdfDataObject = pdfDataObject;
		return true;
	}

	/**
	 * Overridable wrapper over the composer; it needs frgComposer, which setData sets before
	 * calling it.
	 */
	protected String getDataObjFormatRefManFrg(String objectId, String description, String identifier, String mimeType,
			String guid) throws Exception {
	    String dofObjRefManFrg = frgComposer.retrieveDOFObjRefManFragment(objectId, description, identifier,
				mimeType, guid);

		return dofObjRefManFrg;
	}

	/**
	 * Same as above, for the DataObjectFormat of the verification object.
	 */
	protected String getDataObjFormatVerRefManFrg(String objectId, String descr, String sigFormatURI, String mimeType, String guid)
			throws Exception {
		String dofVerObjRefManFrg = frgComposer.getDOFVerObjRefManFrg(objectId, descr, sigFormatURI, mimeType,
				guid);
		return dofVerObjRefManFrg;
	}

	/**
	 * Vracia jedinecny nazov pluginu.
	 * 
	 */
	@Override
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Vracia verziu pluginu. Hodnota je automaticky extrahovana z
	 * MANIFEST.MF: Implementation.Version.
	 */
	@Override
	public String getPluginVersion() {
		return pluginVersion;
	}

	/**
	 * 
	 * Vracia zoznam fragmentov ds:Object.
	 * 
	 */
	public List<String> getDSObjects() {
		return dsObjects;
	}

	/**
	 * 
	 * Vracia zoznam fragmentov ds:Manifest.
	 * 
	 */
	public List<String> getDSManifests() {
		return dsManifests;
	}

	/**
	 * 
	 * Vracia zoznam elementov ds:Reference.
	 * 
	 */
	public List<String> getDSReferences() {
		return dsReferences;
	}

	/**
	 * 
	 * Vracia zoznam elementov xades:DataObjectFormat.
	 * 
	 */
	public List<String> getXadesDataObjectFormats() {
		return xadesDataObjectFormats;
	}

	@Override
	public void cleanUp() {
		// Static shutdown of the PDFNet library, so it affects PDFNet use beyond this instance.
		PDFNet.terminate();
	}
}
