package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.pdfa.PDFACompliance;

import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

/**
 * Plugin pre vkladanie a spracovanie PDF dokumentov - PDFACompliance
 */
public class PdfPlugin {

	/**
	 * Hodnota požadovanej úrovne PDF Conformance - A
	 */
	public static final int CONFORMANCE_LEVEL_1A = 0;
	/**
	 * Hodnota požadovanej úrovne PDF Conformance - B
	 */
	public static final int CONFORMANCE_LEVEL_1B = 1;
	/**
	 * Hodnota požadovanej úrovne PDF Conformance - NONE
	 */
	public static final int CONFORMANCE_LEVEL_NONE = 2;

	private static final String PDF_VERSION_1_3 = "%PDF-1.3";

	private static final String PDF_VERSION_1_4 = "%PDF-1.4";

  /**
   * Licencia PDFNet v Base64
   */
  private static final String PDFNET_LICENSE = "PDFNET_LICENSE_PLACEHOLDER";

	private static final String MESSAGES_LOCATION = "sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.messages.messages";

	private String errorMessage = "";

	private String convertedPDFA;

	final Logger LOG = LoggerFactory.getLogger(PdfPlugin.class);

	/**
	 * Konstruktor.
	 * Pri vzniku pluginu je automaticky inicializovaná licencia voči PDFNet API.
	 */
	public PdfPlugin() {
		try {
			// Any failure here is only recorded in errorMessage and the constructor still
			// completes. Exceptions other than the two caught ones propagate and abort
			// construction.
			PDFNet.initialize(new String(Base64.decode(PDFNET_LICENSE), "UTF-8").trim());
      } catch (UnsupportedEncodingException e) {
      LOG.error("Problem s PDF licenciou - nepodporovane kodovanie", e);
      errorMessage = Lang.getText("pdf.pdfLicenseProblem");
    } catch (Base64DecodingException e) {
      LOG.error("Problem s PDF licenciou - chyba pri Base64 dekodovani", e);
      errorMessage = Lang.getText("pdf.pdfLicenseProblem");
    }

		// This is registered after licence setup, so error texts set while the licence initialises
		// are looked up before this bundle is added.
		Lang.addResourceBundle(MESSAGES_LOCATION);
	}

	/**
	 * Vytvorí nový DATA objekt typu PDF na základe poskytnutých dát.
	 * @param objectId - identifikátor objektu
	 * @param objectDescription - popis objektu
	 * @param sourcePdfBase64 - dokument typu PDF v Base64
	 * @param password - heslo (vo význame owner user) k PDF dokumentu. Pre súbor nechránený heslom je prázdny string ("")
	 * @param objectFormatIdentifier - identifikátor formátu objektu vo forme URI/URN
	 * @param reqLevel - požadovaná úroveň PDF Conformance, hodnoty: 0 - A (PDF/A Level A), 1 - B (PDF/A Level B), 2 - NONE (akceptovať ľubovoľné PDF)
	 * @param convert - Priznak, či sa v prípade nevyhovujúceho PDF Conformance bude konverzia vykonávať
	 * @return - Transfer Object
	 */
	public DataObject createObject(final String objectId, final String objectDescription, final String sourcePdfBase64,
		final String password, final String objectFormatIdentifier, final int reqLevel, final boolean convert) {
    try {
      // Odmazanie BOM z parametrov
      final String objectIdString = DSignerUtils.removeBOM(objectId);
      final String objectDescriptionString = DSignerUtils.removeBOM(objectDescription);
      final String sourcePdfBase64String = DSignerUtils.removeBOM(sourcePdfBase64);
      final String passwordString = DSignerUtils.removeBOM(password);
      final String objectFormatIdentifierString = DSignerUtils.removeBOM(objectFormatIdentifier);

      // Validation and decoding run inside doPrivileged. Every failure returns null and sets
      // errorMessage instead of throwing.
      return AccessController.doPrivileged(new PrivilegedAction<DataObject>() {
        public DataObject run() {
          if (objectIdString == null) {
            errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectId");
            return null;
          }
          // The id must start with a letter or underscore and may then contain letters, digits,
          // '.', '-' or '_'. For example, "doc-1.pdf" passes but "1doc" fails.
          if (!objectIdString.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
            errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "objectId=" + objectIdString);
            return null;
          }
          if (objectDescriptionString == null) {
            errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectDescription");
            return null;
          }
          if (sourcePdfBase64String == null) {
            errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourcePdfBase64");
            return null;
          }
          if (objectFormatIdentifierString == null) {
            errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "objectFormatIdentifier");
            return null;
          }
          if (!DSignerUtils.isValidUri(objectFormatIdentifierString)) {
            errorMessage = Lang.getText("chybaUri").replace("%URI", "objectFormatIdentifier=" + objectFormatIdentifierString);
            return null;
          }
          // Only the three level constants 0, 1 and 2 are accepted. The PDF content itself is not
          // checked for conformance here.
          if (reqLevel != CONFORMANCE_LEVEL_1A && reqLevel != CONFORMANCE_LEVEL_1B && reqLevel != CONFORMANCE_LEVEL_NONE) {
            errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "reqLevel");
            return null;
          }

          final PdfDataObject pdfDataObject;
          pdfDataObject = new PdfDataObject();
          byte[] decodedPdf = null;

          try {
            decodedPdf = Base64.decode(sourcePdfBase64String);
          } catch (Base64DecodingException e) {
            LOG.error("Chyba pri dekodovani dokumentu z Base64", e);
            errorMessage = Lang.getText("pdf.chybaDekodovaniaDokumentu");
            return null;
          }

          try {
            pdfDataObject.setDataType("pdf".getBytes("UTF-8"));
            pdfDataObject.setObjectId(objectIdString.getBytes("UTF-8"));
            pdfDataObject.setObjectDescription(objectDescriptionString.getBytes("UTF-8"));
            pdfDataObject.setPdf(decodedPdf);
            // A missing password becomes an empty byte array, which is treated as an unprotected
            // document.
            pdfDataObject.setPassword(passwordString == null ? "".getBytes() : passwordString.getBytes("UTF-8"));
            pdfDataObject.setIdentifier(objectFormatIdentifierString.getBytes("UTF-8"));
            pdfDataObject.setReqLevel(reqLevel);
            pdfDataObject.setConvert(convert);
            return pdfDataObject;
          } catch (Exception e) {
            LOG.error("Chyba konverzie UTF-8", e);
            errorMessage = Lang.getText("pdf.chybaKonverzieUTF8");
            return null;
          }
        }
      });

    } catch (Throwable t) {
      LOG.error("Neocakavana chyba PDF pluginu", t);
      // The full stack trace is added to the message that the caller sees.
      errorMessage = Lang.getText("pdf.neznamaChyba") + ": " + DSignerUtils.getStackTrace(t);
      return null;
    }
	}

	/**
	* Vracia chýbovú správu.
	*/
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Skontroluje či zdrojové PDF vyhovuje požadovanej PDF Conformite.
	 * @param sourcePdfBase64 - dokument typu PDF v Base64.
	 * @param password - heslo (vo význame owner user) k PDF dokumentu. Pre súbor nechránený heslom je prázdny string ("")
	 * @param reqLevel - požadovaná úroveň PDF Conformance, hodnoty: 0 - A (PDF/A Level A), 1 - B (PDF/A Level B), 2 - NONE (akceptovať ľubovoľné PDF).
	 * @return 0 - ak vyhovuje, inak kód prvej chyby PDF/A, -1 - ak nastala chyba.
	 */
	public int checkPDFACompliance(String sourcePdfBase64, String password, final int reqLevel) {
		try {
			// Odmazanie BOM z parametrov
			sourcePdfBase64 = DSignerUtils.removeBOM(sourcePdfBase64);
			password = DSignerUtils.removeBOM(password);

			if (sourcePdfBase64 == null) {
				errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourcePdfBase64");
				return -1;
			}

			// A null password is treated the same as an empty one, meaning the file has no
			// password.
			if (password == null)
				password = "";

			final byte[] decodedPdf = Base64.decode(sourcePdfBase64);
			return checkPDFACompliance(decodedPdf, password, reqLevel);
		} catch (Base64DecodingException e) {
			LOG.error("Chyba pri dekodovani z Base64", e);
			errorMessage = e.getMessage();
			return -1;
		}
	}

	private int checkPDFACompliance(final byte[] decodedPdf, final String password, final int reqLevel) {
		PDFACompliance pdfaCompl = null;
		try {
			if (reqLevel != CONFORMANCE_LEVEL_1A && reqLevel != CONFORMANCE_LEVEL_1B && reqLevel != CONFORMANCE_LEVEL_NONE) {
				errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "reqLevel");
				return -1;
			}

			PDFDoc pdfdoc = new PDFDoc(decodedPdf);

			// Only headers that are exactly "%PDF-1.3" or "%PDF-1.4" pass, and this applies even
			// for level NONE. A header with trailing characters fails.
			if (!pdfdoc.getSDFDoc().getHeader().equals(PDF_VERSION_1_3) && !pdfdoc.getSDFDoc().getHeader().equals(PDF_VERSION_1_4)) {
					errorMessage = "PDFPlugin.checkPDFACompliance: " + Lang.getText("pdf.chybnaVerziaPdf") + " - " + pdfdoc.getSDFDoc().getHeader();
					return -1;
			}

			// This runs before the NONE shortcut, so a wrong password rejects the document at
			// every level.
			if (!pdfdoc.initStdSecurityHandler(password)) {
        errorMessage = "PDFPlugin.checkPDFACompliance: " + Lang.getText("pdf.chybaInitSecurityHandler");
        return -1;
			}

			if (reqLevel == CONFORMANCE_LEVEL_NONE) {
				// PDF akceptovane
				return 0;
			}

			// Colour management is switched off before the compliance object is built. This
			// matches the setting used in convertToPDFA.
			PDFNet.setColorManagement(0);
			// Uroven PDFACompliance: 1 pre level A, 2 pre level B
			final int conf = reqLevel == CONFORMANCE_LEVEL_1B ? 2 : 1;

			pdfaCompl = new PDFACompliance(false, decodedPdf, password, conf, null, 10);

			int errorCount = pdfaCompl.getErrorCount();
			int firstError = 0;
			if (errorCount != 0) {
				// Only the first error code is returned. The full list goes into errorMessage, one
				// line per error.
				firstError = pdfaCompl.getError(0);
				StringBuilder sbErrors = new StringBuilder();
				sbErrors.append(Lang.getText("pdf.invalidDataAccordingComplLevel")
					.replace("%REQ_LEVEL", Integer.toString(reqLevel)));
				sbErrors.append("\n");

				for (int i = 0; i < errorCount; i++) {
					int error = pdfaCompl.getError(i);
					sbErrors.append(" - e_PDFA" + error + ": " + PDFACompliance.getPDFAErrorMessage(error) + ".");
					sbErrors.append("\n");
        }
				errorMessage = "PDFPlugin.checkPDFACompliance: " + sbErrors.toString();
      }

      // pdfaCompl is still non-null after this, so the finally block calls destroy() a second time
      // on the success path.
      pdfaCompl.destroy();
      // A return of 0 means it conforms. Because the code returns the first error code, callers
      // must tell that value apart from both 0 and -1.
      return errorCount == 0 ? 0 : firstError; // Navratova hodnota - 0 alebo kod prvej chyby v PDF
    } catch (PDFNetException e) {
      LOG.error("Neocakavana chyba PDF pluginu", e);
      errorMessage = e.getMessage();
      return -1;
    } finally {
			if (pdfaCompl != null)
				pdfaCompl.destroy();
    }
  }

	/**
	 * Konvertuje zdrojové PDF na požadovaný level PDF Conformance.
	 * Výstupom je hodnota 0 a v prípade kladného volania je na vyžiadanie k dispozícii v {@link #getConvertedPDFA()} sformátovaný dokument (vo formáte PDF) v Base64.
	 * @param sourcePdfBase64 - dokument typu PDF v Base64.
	 * @param password - heslo (vo význame owner user) k PDF dokumentu. Pre súbor nechránený heslom je prázdny string ("")
	 * @param reqLevel - požadovaná úroveň PDF Conformance, hodnoty: 0 - A (PDF/A Level A), 1 - B (PDF/A Level B), 2 - NONE (akceptovať ľubovoľné PDF).
	 * @return 0 - ak konverzia prebehla, -1 - ak nastala chyba.
	 */
	public int convertToPDFA(String sourcePdfBase64, String password, final int reqLevel) {
		PDFACompliance pdfaCompl = null;
		try {
			// Odmazanie BOM z parametrov
			sourcePdfBase64 = DSignerUtils.removeBOM(sourcePdfBase64);
			password = DSignerUtils.removeBOM(password);

			if (sourcePdfBase64 == null) {
				errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "sourcePdfBase64");
				return -1;
			}

			if (password == null)
				password = "";

			// Unlike the check path, the level is validated before Base64 decoding, so an invalid
			// level with bad Base64 reports the level.
			if (reqLevel != CONFORMANCE_LEVEL_1A && reqLevel != CONFORMANCE_LEVEL_1B
        && reqLevel != CONFORMANCE_LEVEL_NONE) {
				errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "reqLevel");
				return -1;
			}

			final byte[] decodedPdf = Base64.decode(sourcePdfBase64);
			PDFNet.setColorManagement(0);

			// For NONE, convertedPDFA keeps its previous value, so getConvertedPDFA may return the
			// result of an earlier conversion.
			if (reqLevel == CONFORMANCE_LEVEL_NONE) {
				// PDF bez konverzie
				return 0;
			}

			// Uroven PDFACompliance: 1 pre level A, 2 pre level B
			final int conf = reqLevel == CONFORMANCE_LEVEL_1B ? 2 : 1;
			pdfaCompl = new PDFACompliance(true, decodedPdf, password, conf, null, 10);

			// The output of the conversion is kept only as Base64 in convertedPDFA. On failure the
			// field keeps its older value.
			byte[] convertedPdf = pdfaCompl.saveAs(false);
			pdfaCompl.destroy();

			convertedPDFA = Base64.encode(convertedPdf);
			return 0;
		} catch (Base64DecodingException e) {
			LOG.error("Chyba pri dekodovani z Base64", e);
			errorMessage = e.getMessage();
		} catch (PDFNetException e) {
			LOG.error("Neocakavana chyba PDF pluginu", e);
			errorMessage = e.getMessage();
		}

		// This is reached only after one of the caught exceptions. If saveAs throws, pdfaCompl is
		// not destroyed here.
		return -1;
	}

	/**
	 * @return Vráti konvertované PDF v Base64, pokiaľ bolo vykonané volanie {@link #convertToPDFA(String, String, int)} a konverzia bola úspešná.
	 * Inak vráti null.
	 */
	public String getConvertedPDFA() {
		return convertedPDFA;
	}

}
