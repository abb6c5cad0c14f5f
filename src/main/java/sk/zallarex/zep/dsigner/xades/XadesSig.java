/*
 * Wraps a DSigner engine and adds a busy flag around the three signing variants; apart from those,
 * addObject and isBusy, every method forwards its call to the engine unchanged. A sign call made
 * while busy returns -11 and never reaches the engine. Without a callback the flag is cleared as
 * soon as the engine call returns. With a callback it stays set after a zero return code and is
 * cleared only when the engine invokes CallbackProxy.onClose.
 */
package sk.zallarex.zep.dsigner.xades;

import java.util.Date;

import org.bouncycastle.asn1.x509.Extension;

import sk.zallarex.zep.dsigner.xades.plugin.DataObject;

/**
 * Facade pre DSigner plugin
 * 
 */
public class XadesSig {

	//
	// Predefined languages constants
	//
	public static final String LANG_SK = "SK";
	public static final String LANG_EN = "EN";

	/** Signing engine. */
	protected DSigner dsigner;

	/** BUSY flag - bude true pocas podpisovania */
	protected boolean busy = false;

	public XadesSig() {
		// The engine is created with false, and reset below also passes false.
		this.dsigner = new DSigner(false);
	}

	/*
	 * Nastavenie velkosti okna.
	 */
	public void setWindowSize(int width, int height) {
		dsigner.setWindowSize(width, height);
	}

	/*
	 * Nastavenie vlastnosti z poskytovania casu podpisu (SignTime) 
	 */
	public void setSigningTimeProcessing(boolean displayGui, boolean includeSigningTime) {
		dsigner.setSigningTimeProcessing(displayGui, includeSigningTime);
	}

	/**
	 * Spusti podpisovanie.
	 * 
	 * @return Navratovym kodom je 0 v pripade uspechu, ina hodnota inac.
	 */
	public int sign(String signatureId, String digestAlgUri, String signaturePolicyIdentifier) {
		// A null callback takes the synchronous branch, so the busy flag is already cleared when
		// this returns.
		return sign(signatureId, digestAlgUri, signaturePolicyIdentifier, null);
	}

	/**
	 * Spusti podpisovanie.
	 * 
	 * @return Navratovym kodom je 0 v pripade uspechu, ina hodnota inac.
	 */
	public int sign11(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, String dataEnvelopeId, String dataEnvelopeURI, String dataEnvelopeDescr) {
		// As with sign, a null callback means busy is cleared before returning.
		return sign11(signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId, dataEnvelopeURI, dataEnvelopeDescr, null);
	}

	/**
	 * Spusti podpisovanie.
	 * 
	 * @return Navratovym kodom je 0 v pripade uspechu, ina hodnota inac.
	 */
	public int sign20(String signatureId, String digestAlgUri, String signaturePolicyIdentifier,
			String dataEnvelopeId, String dataEnvelopeURI,
			String dataEnvelopeDescr) {
		return sign20(signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId, dataEnvelopeURI,
				dataEnvelopeDescr, null);
	}

	/**
	 * Prida datovy objekt na podpisanie
	 */
	public int addObject(DataObject dataObject) {
		// Objects are refused with -11 while a sign call holds the busy flag.
		if (isBusy()) {
			busy = true;
			return -11;
		}

		return dsigner.addObject(dataObject);
	}

	public String getErrorMessage() {
		return dsigner.getErrorMessage();
	}

	public String getSignedXmlWithEnvelope() {
		return dsigner.getSignedXmlWithEnvelope();
	}

	public String getSignedXmlWithEnvelopeBase64() {
		return dsigner.getSignedXmlWithEnvelopeBase64();
	}

	public String getSignedXmlWithEnvelopeGZipBase64() {
		return dsigner.getSignedXmlWithEnvelopeGZipBase64();
	}

	public Object getPlugin(String dataType) {
		return dsigner.getPlugin(dataType);
	}

	public String getSigningCertificate() {
		return dsigner.getSigningCertificate();
	}

	/**
	 * Spusti podpisovanie.
	 * 
	 * @return Navratovym kodom je 0 v pripade uspechu, ina hodnota inac.
	 */
	public int sign(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, final Callback callback) {
		// The busy check comes first, so a second call during signing never reaches the engine.
		if (isBusy()) {
			return -11;
		}

		//
		// Sign
		//
		busy = true;
		int returnCode;
		// With a callback, a zero return leaves busy set and the proxy's onClose clears it later.
		// A non-zero code releases the flag here instead.
		if (callback != null) {
			returnCode = dsigner.sign(signatureId, digestAlgUri, signaturePolicyIdentifier, new CallbackProxy(callback));
			if (returnCode != 0) {
				busy = false;
			}
			return returnCode;
		} else {
			returnCode = dsigner.sign(signatureId, digestAlgUri, signaturePolicyIdentifier, null);
		}
		// Synchronous branch: the engine call has returned, so the flag is released.
		busy = false;
		return returnCode;
	}

	/**
	 * Spusti podpisovanie.
	 * 
	 * @return Navratovym kodom je 0 v pripade uspechu, ina hodnota inac.
	 */
	public int sign11(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, String dataEnvelopeId, String dataEnvelopeURI, String dataEnvelopeDescr,
			final Callback callback) {
		if (isBusy()) {
			return -11;
		}

		busy = true;
		int returnCode;
		// Busy handling matches sign: the flag is kept after a zero return with a callback and
		// released otherwise.
		if (callback != null) {
			returnCode = dsigner.sign11(signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId, dataEnvelopeURI, dataEnvelopeDescr, new CallbackProxy(
					callback));
			if (returnCode != 0) {
				busy = false;
			}
			return returnCode;
		} else {
			returnCode = dsigner.sign11(signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId, dataEnvelopeURI, dataEnvelopeDescr, null);
		}

		busy = false;
		return returnCode;
	}

	/**
	 * Spusti podpisovanie.
	 * 
	 * @return Navratovym kodom je 0 v pripade uspechu, ina hodnota inac.
	 */
	public int sign20(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, String dataEnvelopeId,
			String dataEnvelopeURI, String dataEnvelopeDescr, final Callback callback) {
		if (isBusy()) {
			return -11;
		}

		busy = true;
		int returnCode;
		if (callback != null) {
			returnCode = dsigner.sign20(signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId,
					dataEnvelopeURI, dataEnvelopeDescr, new CallbackProxy(callback));
			if (returnCode != 0) {
				busy = false;
			}
			return returnCode;
		} else {
			returnCode = dsigner.sign20(signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId, dataEnvelopeURI,
					dataEnvelopeDescr, null);
		}

		busy = false;
		return returnCode;
	}

	/**
	 * Reads the engine's stored error code rather than a value kept by this facade.
	 */
	public int getReturnCode() {
		return dsigner.getErrorCode();
	}

	public Date getSigningTime() {
		return dsigner.getSigningTimeUtc();
	}

	public String getSignerIdentification() {
		return dsigner.getSignerIdentification();
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * Resets only the engine; the busy flag is left as it is, so a pending callback still clears
	 * it.
	 */
	public void reset() {
		dsigner.reset(false);
	}

	public void installLookAndFeel() {
		DSigner.installLookAndFeel();
	}

	public void installSwingLocalization() {
		DSigner.installSwingLocalization();
	}

	/**
	 * Nastavenie jazyka
	 */
	public String setLanguage(String language) {
		return dsigner.setLanguage(language);
	}

	public void setCertificateFilter(String filterID) {
		dsigner.setCertificateFilter(filterID);
	}

	/**
	 * Vrati verziu
	 */
	public String getVersion() {
		return dsigner.getVersion();
	}

	/**
	 * Nahranie konfiguracie zo ZIP archivu v Base64.
	 */
	public int loadConfiguration(String configsZipBase64) {
		return dsigner.loadConfiguration(configsZipBase64);
	}

	// -------------------------------------------------- //
	// ------------------- POUZITIE CASOVEJ PECIATE ----- //
	// --------------- SYSTEM ZEP (XAdES Baseline) ------ //
	// -------------------------------------------------- //
	public String getSignedXmlWithEnvelopeAndTimeStamp() {
		return dsigner.getSignedXmlWithEnvelopeAndTimeStamp();
	}

	public String getSignedXmlWithEnvelopeAndTimeStampBase64() {
		return dsigner.getSignedXmlWithEnvelopeAndTimeStampBase64();
	}

	public String getSignedXmlWithEnvelopeAndTimeStampGZipBase64() {
		return dsigner.getSignedXmlWithEnvelopeAndTimeStampGZipBase64();
	}

	public byte[] getSignatureTimeStampToken() {
		return dsigner.getSignatureTimeStampToken();
	}

	public String getSignatureTimeStampTokenBase64() {
		return dsigner.getSignatureTimeStampTokenBase64();
	}

	public String getSignatureTimeStampCert() {
		return dsigner.getSignatureTimeStampCert();
	}

	public Date getSignatureTimeStampTime() {
		return dsigner.getSignatureTimeStampTimeUtc();
	}

	public String getTSAIdentification() {
		return dsigner.getTSAIdentification();
	}

	/**
	 * The short overloads leave nonce, certReq and extensions to the engine. The Extension[]
	 * variant goes to the separately named getSignatureTimeStampRequest2.
	 */
	public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri) {
		return dsigner.getSignatureTimeStampRequest(reqPolicy, digestAlgUri);
	}

	public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq,
			String extensions) {
		return dsigner.getSignatureTimeStampRequest(reqPolicy, digestAlgUri, nonce, certReq, extensions);
	}

	public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq,
			Extension[] extensions) {
		return dsigner.getSignatureTimeStampRequest2(reqPolicy, digestAlgUri, nonce, certReq, extensions);
	}

	public String getSignatureTimeStampRequestBase64(String reqPolicy, String digestAlgUri) {
		return dsigner.getSignatureTimeStampRequestBase64(reqPolicy, digestAlgUri);
	}

	public String getSignatureTimeStampRequestBase64(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq,
			String extensions) {
		return dsigner.getSignatureTimeStampRequestBase64(reqPolicy, digestAlgUri, nonce, certReq, extensions);
	}

	/**
	 * Both overloads take the time-stamp response and certificate, once as Base64 text and once as
	 * raw bytes, and return the engine's code.
	 */
	public int createXAdESZepT(String tsResponseB64, String tsCertB64) {
		return dsigner.createXAdESZepT(tsResponseB64, tsCertB64);
	}

	public int createXAdESZepT(byte[] tsResponse, byte[] tsCert) {
		return dsigner.createXAdESZepT(tsResponse, tsCert);
	}

	/**
	 * Callback Interface
	 */
	public static interface Callback {
		/**
		 * Called with this facade as argument when the engine signals close, after the busy flag
		 * has been cleared.
		 */
		public void onClose(XadesSig xadesSig);
	}

	/**
	 * Private helper class
	 */
	private class CallbackProxy implements DSigner.Callback {
		/**
		 * The listener given to a sign call. It is never null here, because proxies are built only
		 * when a callback is supplied.
		 */
		private Callback callback;

		public CallbackProxy(Callback callback) {
			this.callback = callback;
		}

		@Override
		public void onClose() {
			// Clearing the flag before notifying lets the listener start another sign call instead
			// of getting -11.
			busy = false;
			callback.onClose(XadesSig.this);
		}

	}
}
