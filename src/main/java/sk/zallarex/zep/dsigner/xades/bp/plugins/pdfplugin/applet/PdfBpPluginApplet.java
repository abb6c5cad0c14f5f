package sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin.applet;

import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import sk.zallarex.zep.dsigner.xades.applet.AbstractPluginWrapper;
import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.bp.plugins.pdfplugin.PdfBpPlugin;

/**
 * PDFPlugin
 */
public class PdfBpPluginApplet extends AbstractPluginWrapper {

  private PdfBpPlugin pdfBpPlugin;

	/**
	 * Konštruktor
	 * @param app main applet
	 */
	public PdfBpPluginApplet(DtcApplet app, PdfBpPlugin pdfBpPlugin) {
		super(app);
    this.pdfBpPlugin = pdfBpPlugin;
	}

	/**
	 * Vytvorí nový DATA objekt typu PDF na základe poskytnutých dát.
	 * @param objectId - identifikátor objektu.
	 * @param objectDescription - popis objektu.
	 * @param sourcePdfBase64 - dokument typu PDF v Base64.
	 * @param password - heslo (vo význame owner user) k PDF dokumentu. Pre súbor nechránený heslom je prázdny string ("").
	 * @param objectFormatIdentifier - identifikátor formátu objektu vo forme URI/URN.
	 * @param reqLevel - požadovaná úroveň PDF Conformance, hodnoty: 0 - A (PDF/A Level A), 1 - B (PDF/A Level B), 2 - NONE (akceptovať ľubovoľné PDF).
	 * @param callback - callback funkcia.
	 */
	public boolean createObject(final Object objectId,
		final Object objectDescription, final Object sourcePdfBase64,final Object password,
		final Object objectFormatIdentifier, final int reqLevel, final boolean convert,
		final JSObject callback) {
		// The four arguments arrive as raw JavaScript values and are unmarshalled inside run(), so
		// conversion happens in the privileged action rather than on the calling thread. The
		// boolean result is what runAync returns, and the object itself reaches the page through
		// the callback.
		return getJsIO().runAync(this, callback,
			new PrivilegedAction<DataBpObject>() {
				public DataBpObject run() {
					// A null result from the plugin means validation failed; the reason can be
					// fetched afterwards through getErrorMessage.
					return pdfBpPlugin.createObject(getJsIO().unmarshalString(objectId),
            getJsIO().unmarshalString(objectDescription),
            getJsIO().unmarshalString(sourcePdfBase64),
            getJsIO().unmarshalString(password),
            getJsIO().unmarshalString(objectFormatIdentifier), reqLevel, convert);
				}
			});
	}

  /**
   * Vráti chybovú hlášku cez callback.
   */
  public boolean getErrorMessage(final JSObject callback) {
    // The error text is the last one stored by the plugin, so it should be read right after the
    // call that failed; any later call may replace it.
    return getJsIO().runAync(this, callback,
      new PrivilegedAction<Object>() {
        public Object run() {
          return getJsIO().marshalString(pdfBpPlugin.getErrorMessage());
        }
      });
  }

  /**
   * Skontroluje či zdrojové PDF vyhovuje požadovanej PDF Conformite.
   * @param sourcePdfBase64 - dokument typu PDF v Base64.
   * @param password - heslo (vo význame owner user) k PDF dokumentu. Pre súbor nechránený heslom je prázdny string ("").
   * @param reqLevel - požadovaná úroveň PDF Conformance, hodnoty: 0 - A (PDF/A Level A),
   *                   1 - B (PDF/A Level B), 2 - NONE (akceptovať ľubovoľné PDF).
   */
  public boolean checkPDFACompliance(final Object sourcePdfBase64, final Object password, final int reqLevel, final JSObject callback) {
    // The callback gets 0 when the PDF conforms or is accepted, the first PDF/A error code when it
    // does not, and -1 on bad input or library failure.
    return getJsIO().runAync(this, callback,
      new PrivilegedAction<Integer>() {
        public Integer run() {
          return pdfBpPlugin.checkPDFACompliance(getJsIO().unmarshalString(sourcePdfBase64), getJsIO().unmarshalString(password), reqLevel);
        }
      });
  }

  /**
   * Konvertuje zdrojové PDF na požadovaný level PDF Conformance.
   * Výstupom je hodnota 0 a v prípade kladného volania je na vyžiadanie k dispozícii v getConvertedPDFA()
   * sformátovaný dokument (vo formáte PDF) v Base64.
   * @param sourcePdfBase64 - dokument typu PDF v Base64.
   * @param password - heslo (vo význame owner user) k PDF dokumentu. Pre súbor nechránený heslom je prázdny string ("").
   * @param reqLevel - požadovaná úroveň PDF Conformance, hodnoty: 0 - A (PDF/A Level A),
   *                   1 - B (PDF/A Level B), 2 - NONE (akceptovať ľubovoľné PDF).
   */
  public boolean convertToPDFA(final Object sourcePdfBase64, final Object password, final int reqLevel, final JSObject callback) {
    return getJsIO().runAync(this, callback,
      new PrivilegedAction<Integer>() {
        public Integer run() {
          return pdfBpPlugin.convertToPDFA(getJsIO().unmarshalString(sourcePdfBase64), getJsIO().unmarshalString(password), reqLevel);
        }
      });
  }

  /**
   * Vráti cez callback konvertované PDF v Base64, pokiaľ bolo vykonané volanie PDFPlugin.convertToPDFA a konverzia bola
   * úspešná. Inak null.
   */
  public Object getConvertedPDFA(final JSObject callback) {
    // This returns null through the callback unless an earlier convertToPDFA succeeded for a level
    // other than NONE. The value kept is from the last successful conversion.
    return getJsIO().runAync(this, callback,
      new PrivilegedAction<Object>() {
        public Object run() {
          return getJsIO().marshalString(pdfBpPlugin.getConvertedPDFA());
        }
      });
  }

}
