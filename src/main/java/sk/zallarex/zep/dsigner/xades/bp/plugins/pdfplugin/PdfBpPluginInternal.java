/*
 * Takes a PdfBpDataObject in setData, checks the PDF and turns it into the parts a BP signature
 * collects: one reference fragment and one data object format fragment, both made by a
 * FragmentComposer for the given digest algorithm and linked by one fresh manifest guid. Checks
 * run in order: digest algorithm present, envelope namespace, password opens the PDF, then either
 * the header for level NONE or a PDF/A check, after an optional conversion, for the other levels.
 * Only a setData that passes every step keeps the data object, which getVisualizer and
 * getObjectFile read, so both need such a call first. Each failure returns false with its reason
 * in errorMessage.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.pdfa.PDFACompliance;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.bp.plugin.BpFileObject;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpPlugin;
import sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.PluginDescriptionAttribute;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp.PdfVisualizer;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Implementacia pluginu pre PDF data vo formate vBP: the PDF checks of PdfPluginInternal (password,
 * header for level NONE, PDF/A for levels A and B), then one reference and one data object format;
 * the PDF itself goes into the container as the object file.
 */
public class PdfBpPluginInternal implements BpPlugin {

    private static final long serialVersionUID = 1L;

    /**
     * setData tests only for NONE, so every other value goes through the PDF/A check, with conf 2
     * for 1B and conf 1 for anything else.
     */
    public static final int CONFORMANCE_LEVEL_1A = 0;
    public static final int CONFORMANCE_LEVEL_1B = 1;
    public static final int CONFORMANCE_LEVEL_NONE = 2;

    private static final String PDF_VERSION_1_3 = "%PDF-1.3";
    private static final String PDF_VERSION_1_4 = "%PDF-1.4";

    public static final String MEDIA_TYPE = "application/pdf";

    public static final String pluginVersion = DSignerUtils.getImplementationVersion(PdfBpPluginInternal.class);
    /**
     * PdfBpPlugin also writes this as the dataType of the objects it creates.
     */
    public static final String typeName = "pdfbp";

    /**
     * Set by each failing setData; a later success does not clear it.
     */
    private String errorMessage = "";

    /**
     * setData appends here once the PDF checks pass, and nothing in this class clears the list.
     */
    private List<String> dsReferences = new ArrayList<String>();

    private List<String> xadesDataObjectFormats = new ArrayList<String>();

    private String digestAlgURI;

    /**
     * The same map goes to createRefFragment and later to the visualizer, so the visualizer sees
     * whatever the composer put into it.
     */
    private HashMap dataRepository = new HashMap();

    private PluginDescriptionAttribute pluginDescription = new PluginDescriptionAttribute("PDF BP Plugin");

    /**
     * Null until a setData succeeds; getVisualizer and getObjectFile dereference it.
     */
    private PdfBpDataObject pdfDataObject;

    /**
     * Replaced on every setData by one bound to that call's digest algorithm.
     */
    private IFragmentComposer frgComposer;

    final Logger LOG = LoggerFactory.getLogger(PdfBpPluginInternal.class);

    @Override
    public AbstractVisualizer getVisualizer(Window owner) {
        return new PdfVisualizer(owner, pdfDataObject, digestAlgURI, dataRepository,
                DSignerUtils.bytesToStringUTF8(pdfDataObject.getObjectDescription()));
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean setData(Object dataObject, String hashAlgURI, String envelopeNS) throws PluginDataValidationException {
        // Checked before any field is written, so this failure changes only errorMessage.
        if (hashAlgURI == null) {
            errorMessage = Lang.getText("pdf.chybaNespecAlgDigOdtlacok");
            return false;
        }
        // The namespace must equal the fixed BP envelope namespace exactly; null or any other
        // value is refused.
        if (!"http://www.zallarex.sk/ep/signature_formats/xades_zepbp/v1.0".equals(envelopeNS)) {
            errorMessage = Lang.getText("pdf.chybaZlyEnvelopeNS");
            return false;
        }
        digestAlgURI = hashAlgURI;
        frgComposer = new FragmentComposer(hashAlgURI);
        // The cast is unchecked, so a data object of another class throws ClassCastException out
        // of setData; this local shadows the field, which is set only at the end.
        PdfBpDataObject pdfDataObject = (PdfBpDataObject) dataObject;
        // One guid per call ties the reference fragment to its data object format fragment below.
        String guid = DSignerUtils.generateManifestGuid();
        String passwordString = DSignerUtils.bytesToStringUTF8(pdfDataObject.getPassword());

        // overenie hesla, ak je
        PDFDoc pdfdoc;
        try {
            pdfdoc = new PDFDoc(pdfDataObject.getPdf());
            // A false result is reported as a wrong password; the opened document is used only
            // here and for the header read below.
            if (!pdfdoc.initStdSecurityHandler(passwordString)) {
                errorMessage = Lang.getText("pdf.nespravneHesloPdf");
                return false;
            }
        } catch (PDFNetException e) {
            LOG.error("Chyba pri overovani hesla", e);
            errorMessage = Lang.getText("pdf.chybaOverovanieHesla");
            return false;
        }

        try {
            if (pdfDataObject.getReqLevel() == CONFORMANCE_LEVEL_NONE) {
                String header = pdfdoc.getSDFDoc().getHeader();
                // Only an exact match passes; for example a header of "%PDF-1.5" fails with a
                // message ending in " - %PDF-1.5".
                if (!header.equals(PDF_VERSION_1_3) && !header.equals(PDF_VERSION_1_4)) {
                    errorMessage = Lang.getText("pdf.chybnaVerziaPdf") + " - " + header;
                    return false;
                }
            } else { // CONFORMANCE_LEVEL_1A or CONFORMANCE_LEVEL_1B
                // Uroven PDFACompliance: 1 pre level A, 2 pre level B
                int conf = pdfDataObject.getReqLevel() == CONFORMANCE_LEVEL_1B ? 2 : 1;
                PDFNet.setColorManagement(0);
                PDFACompliance pdfaCompl;
                // The converted bytes replace the original in the data object before the check
                // below runs, so they stay there even when that check fails.
                if (pdfDataObject.isConvert()) {
                    // The converted PDF replaces the given one for the digest and the container.
                    pdfaCompl = new PDFACompliance(true, pdfDataObject.getPdf(), passwordString, conf, null, 10);
                    pdfDataObject.setPdf(pdfaCompl.saveAs(false));
                    pdfaCompl.destroy();
                }
                // The check uses the same conf as the conversion; for example reqLevel 1 gives
                // conf 2 for both.
                pdfaCompl = new PDFACompliance(false, pdfDataObject.getPdf(), passwordString, conf, null, 10);
                int errorCount = pdfaCompl.getErrorCount();
                if (errorCount != 0) {
                    StringBuilder sbErrors = new StringBuilder();
                    // %REQ_LEVEL gets the data object's level number, such as 1 for 1B, not the
                    // conf value.
                    sbErrors.append(Lang.getText("pdf.invalidDataAccordingComplLevel").replace("%REQ_LEVEL",
                            Integer.toString(pdfDataObject.getReqLevel())));
                    sbErrors.append("\n");
                    for (int i = 0; i < errorCount; i++) {
                        int error = pdfaCompl.getError(i);
                        // Each error adds one line of the form " - e_PDFA<code>: <library
                        // message>.".
                        sbErrors.append(" - e_PDFA" + error + ": " + PDFACompliance.getPDFAErrorMessage(error) + ".");
                        sbErrors.append("\n");
                    }
                    errorMessage = sbErrors.toString();
                }
                // Destroyed before the early return below, so a failing check releases it as well.
                pdfaCompl.destroy();
                if (errorCount > 0) {
                    return false;
                }
            }
        } catch (PDFNetException e) {
            // PDFNet errors from the header read, the conversion and the check all end here with
            // the library's own message.
            LOG.error("Neocakavana chyba PDF pluginu", e);
            errorMessage = e.getMessage();
            return false;
        }

        try {
            String objectId = new String(pdfDataObject.getObjectId(), "UTF-8");
            String identifier = pdfDataObject.getIdentifier() == null ? null : new String(pdfDataObject.getIdentifier(), "UTF-8");

            // No object fragment is passed, only the PDF bytes, which are the converted ones when
            // convert is set.
            String dsRefFrg = frgComposer.createRefFragment(null, pdfDataObject.getPdf(), objectId, dataRepository, guid);
            dsReferences.add(dsRefFrg);

            // A missing description is passed as an empty string, while a missing identifier stays
            // null.
            String descr = "";
            byte[] descrBytes = pdfDataObject.getObjectDescription();
            if (descrBytes != null) {
                descr = new String(descrBytes, "UTF-8");
            }
            xadesDataObjectFormats.add(frgComposer.retrieveDOFObjRefManFragment(objectId, descr, identifier, MEDIA_TYPE, guid));
        } catch (Exception e) {
            LOG.error("Neocakavana chyba aplikacie", e);
            errorMessage = e.getMessage();
            return false;
        }

        this.pdfDataObject = pdfDataObject;
        return true;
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
     * This plugin makes no object or manifest fragments; callers get null rather than an empty
     * list.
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
        // Passes the object id, the PDF as setData left it (the converted one when convert was
        // set) and the media type as bytes.
        return new BpFileObject(pdfDataObject.getObjectId(), pdfDataObject.getPdf(), MEDIA_TYPE.getBytes());
    }
}
