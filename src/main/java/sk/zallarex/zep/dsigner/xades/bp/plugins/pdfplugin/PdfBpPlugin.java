/*
 * Checks the page's parameters for one PDF and packs them into a PdfBpDataObject, while the PDF/A
 * check and conversion go straight to a PdfPlugin this instance owns. Every public call except the
 * two getters sets errorMessage, so a call and the read of its message must follow each other on
 * the same instance. createObject strips each text argument through removeBOM, rejects bad input
 * in a fixed order, decodes the Base64 PDF and stores all text as UTF-8. It never opens the PDF;
 * password and PDF/A checks on that object happen later in PdfBpPluginInternal.setData.
 */
package sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.PdfPlugin;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Builds a PDF data object for the XAdES-BP signer. The PDF/A check and conversion are those of
 * PdfPlugin, which also registers the pdf.* texts; failures return null or -1 and leave the reason
 * in errorMessage.
 */
public class PdfBpPlugin {

    /**
     * Keeps its own state between convertToPDFA and getConvertedPDFA, so both calls must go to the
     * same PdfBpPlugin.
     */
    private final PdfPlugin pdfPlugin = new PdfPlugin();

    /**
     * An empty string means the latest call succeeded; createObject and both PDF/A calls overwrite
     * it.
     */
    private String errorMessage = "";

    final Logger LOG = LoggerFactory.getLogger(PdfBpPlugin.class);

    /**
     * Returns null on any failure. errorMessage is reset first, so it describes only the latest
     * call. The id must not look like a file name; description and format identifier are optional.
     */
    public DataBpObject createObject(String objectId, String objectDescription, String sourcePdfBase64, String password,
            String objectFormatIdentifier, final int reqLevel, final boolean convert) {
        errorMessage = "";
        try {
            // Every text argument passes through removeBOM before any check, so the checks below
            // see its result, not the raw argument.
            final String objectIdString = DSignerUtils.removeBOM(objectId);
            final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
            final String sourcePdfBase64String = DSignerUtils.removeBOM(sourcePdfBase64);
            final String passwordString = DSignerUtils.removeBOM(password);
            final String objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);

            // doPrivileged runs the action on the calling thread and returns its value, so the
            // errorMessage written inside is already set when this returns.
            return AccessController.doPrivileged(new PrivilegedAction<DataBpObject>() {
                public DataBpObject run() {
                    if (objectIdString == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
                        return null;
                    }
                    // find() accepts a match anywhere in the id, not just a full match, so any
                    // part that looks like a file name rejects it.
                    if (DSignerConstants.filenamePattern.matcher(objectIdString).find()) {
                        errorMessage = Lang.getText("chybaIdFilename").replace("%OBJECT_ID", "objectId=" + objectIdString);
                        return null;
                    }
                    if (sourcePdfBase64String == null) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourcePdfBase64");
                        return null;
                    }
                    // An empty identifier skips the URI check here and is stored as null further
                    // down.
                    if (objectFormatIdentifierString != null && !objectFormatIdentifierString.isEmpty() && !DSignerUtils.isValidUri(objectFormatIdentifierString)) {
                        errorMessage = Lang.getText("chybaUri").replace("%URI", "objectFormatIdentifier=" + objectFormatIdentifierString);
                        return null;
                    }
                    // Only the three PdfPlugin levels pass; for example reqLevel 5 fails here with
                    // the reqLevel parameter message and nothing is decoded.
                    if (reqLevel != PdfPlugin.CONFORMANCE_LEVEL_1A && reqLevel != PdfPlugin.CONFORMANCE_LEVEL_1B && reqLevel != PdfPlugin.CONFORMANCE_LEVEL_NONE) {
                        errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "reqLevel");
                        return null;
                    }

                    byte[] decodedPdf = null;
                    try {
                        // Decoding comes after all parameter checks, so a bad parameter is
                        // reported even when the Base64 text is also bad.
                        decodedPdf = Base64.decode(sourcePdfBase64String);
                    } catch (Base64DecodingException e) {
                        LOG.error("Chyba pri dekodovani dokumentu z Base64", e);
                        errorMessage = Lang.getText("pdf.chybaDekodovaniaDokumentu");
                        return null;
                    }

                    PdfBpDataObject pdfBpDataObject = new PdfBpDataObject();
                    try {
                        // The data type is the type name of PdfBpPluginInternal, "pdfbp".
                        pdfBpDataObject.setDataType(PdfBpPluginInternal.typeName.getBytes("UTF-8"));
                        pdfBpDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
                        pdfBpDataObject.setPdf(decodedPdf);
                        pdfBpDataObject.setPassword(passwordString == null ? "".getBytes("UTF-8") : passwordString.getBytes("UTF-8"));
                        // An empty description or identifier is stored as null, the same as a missing one.
                        pdfBpDataObject.setObjectDescription(objectDescriptionString != null && !objectDescriptionString.isEmpty() ? objectDescriptionString.getBytes("UTF-8") : null);
                        pdfBpDataObject.setIdentifier(objectFormatIdentifierString != null && !objectFormatIdentifierString.isEmpty() ? objectFormatIdentifierString.getBytes("UTF-8") : null);
                        pdfBpDataObject.setReqLevel(reqLevel);
                        pdfBpDataObject.setConvert(convert);
                        return pdfBpDataObject;
                    } catch (Exception e) {
                        // The UTF-8 getBytes calls declare UnsupportedEncodingException; this
                        // catch takes it together with anything else thrown while filling the
                        // object.
                        LOG.error("Chyba konverzie UTF-8", e);
                        errorMessage = Lang.getText("pdf.chybaKonverzieUTF8");
                        return null;
                    }
                }
            });
        } catch (Throwable t) {
            // Anything thrown outside the inner catches, such as a failure in removeBOM, lands
            // here, and the message carries the whole stack trace text.
            LOG.error("Neocakavana chyba PDF pluginu", t);
            errorMessage = Lang.getText("pdf.neznamaChyba") + ": " + DSignerUtils.getStackTrace(t);
            return null;
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return 0 if the PDF meets the level, else the code of its first PDF/A error, -1 on failure.
     */
    public int checkPDFACompliance(String sourcePdfBase64, String password, int reqLevel) {
        int result = pdfPlugin.checkPDFACompliance(sourcePdfBase64, password, reqLevel);
        // A result of 0 clears errorMessage; any other result, a PDF/A error code or -1, copies
        // the message of the wrapped PdfPlugin.
        errorMessage = result == 0 ? "" : pdfPlugin.getErrorMessage();
        return result;
    }

    /**
     * @return 0 if converted (see {@link #getConvertedPDFA()}), -1 on failure.
     */
    public int convertToPDFA(String sourcePdfBase64, String password, int reqLevel) {
        int result = pdfPlugin.convertToPDFA(sourcePdfBase64, password, reqLevel);
        errorMessage = result == 0 ? "" : pdfPlugin.getErrorMessage();
        return result;
    }

    public String getConvertedPDFA() {
        // Returns what the wrapped PdfPlugin kept from its last conversion, so it is meaningful
        // only after convertToPDFA returned 0.
        return pdfPlugin.getConvertedPDFA();
    }
}
