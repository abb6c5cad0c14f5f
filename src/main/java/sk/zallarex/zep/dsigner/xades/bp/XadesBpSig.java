package sk.zallarex.zep.dsigner.xades.bp;

import java.util.Date;

import org.bouncycastle.asn1.x509.Extension;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;

/**
 * Hlavna trieda pre tvorbu XAdES podpisu BP v ZEP obalke.
 * Tato trieda zapuzdruje v sebe vsetky klucove operacie pre tvorbu podpisu.
 *
 * @see Callback
 */
public class XadesBpSig {
	
    public static final String LANG_SK = "SK";
    public static final String LANG_EN = "EN";

	protected DSigner dsigner;
	protected boolean busy = false;

	/**
	 * Vytvori instanciu triedy.
	 */
	public XadesBpSig() {
		// One DSigner per instance; every method here delegates to it.
		dsigner = new DSigner(true);
	}

	/**
	 * Urcuje velkost okna.
	 * @param width  sirka okna
	 * @param height vyska okna
	 */
	public void setWindowSize(int width, int height) {
		dsigner.setWindowSize(width, height);
	}

	/**
	 * Vlozi objekt s datami pre podpis.
	 *
	 * @param pluginDocumentData
	 *            instancia pluginu v ktorom su nastavene data pre podpis
	 *
	 * @return -11 ak komponent prave pracuje, inak navratovy kod operacie
	 */
	public int addObject(DataBpObject pluginDocumentData) {
		// While a signing runs, objects cannot be added. The call returns -11 and DSigner is not
		// called.
		if (isBusy()) {
			this.busy = true;
			return -11;
		} else {
			return dsigner.addObject(pluginDocumentData);
		}
	}

    public String getErrorMessage() {
        return dsigner.getErrorMessage();
    }

    /**
     * Vrati podpis v ASiC obalke.
     * @see #sign(String, String, String)
     * @see #sign(String, String, String, Callback)
     *
     * @return data podpisu
     */
    public byte[] getSignatureWithASiCEnvelope() {
        return dsigner.getSignatureWithASiCEnvelope();
    }

    /**
     * Vrati podpis v ASiC obalke v tvare base64.
     * @see #sign(String, String, String)
     * @see #sign(String, String, String, Callback)
     *
     * @return data podpisu
     */
    public String getSignatureWithASiCEnvelopeBase64() {
        return dsigner.getSignatureWithASiCEnvelopeBase64();
    }

    public Object getPlugin(String dataType) {
        return dsigner.getPlugin(dataType);
    }


	/**
	 * Synchronna metoda pre tvorbu podpisu nad vlozenymi objektmi.
	 *
	 * Vysledny podpis je mozne vratit volanim metody {@link #getSignatureWithASiCEnvelope()}
	 * alebo {@link #getSignatureWithASiCEnvelopeBase64()}.
     *
     * @param signatureId
     *            identifikator podpisu
     * @param digestAlgUri
     *            URI algoritmu digestu
     * @param signaturePolicyIdentifier
     *            URI politiky podpisu
	 *
	 * @return -11 ak komponent prave pracuje, inak navratovy kod operacie
	 */
	public int sign(String signatureId, String digestAlgUri, String signaturePolicyIdentifier) {
		// A null callback selects the synchronous path, which returns only after signing ends.
		return this.sign(signatureId, digestAlgUri, signaturePolicyIdentifier, null);
	}

	/**
	 * Metoda pre tvorbu podpisu nad vlozenymi objektmi.
	 * Ak je zadany callback, operacia prebieha asynchronne.
	 *
	 * Vysledny podpis je mozne vratit volanim metody {@link #getSignatureWithASiCEnvelope()}
	 * alebo {@link #getSignatureWithASiCEnvelopeBase64()}.
	 *
	 * @param callback
	 *            instancia obsluhujuca signal o dokonceni operacie
	 * @param signatureId
	 *            identifikator podpisu
	 * @param digestAlgUri
	 *            URI algoritmu digestu
	 * @param signaturePolicyIdentifier
	 *            URI politiky podpisu
	 *
	 * @return -11 ak komponent prave pracuje, inak navratovy kod operacie
	 */
	public int sign(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, Callback callback) {
		// Only one signing may run at a time. A second call while busy gets -11 and does not touch
		// the running operation.
		if (this.isBusy()) {
			return -11;
		} else {
			// The flag is raised before signBp starts, so a call arriving during the asynchronous
			// run is rejected.
			this.busy = true;
		}

		if (null != callback) {
			// In the asynchronous path, busy stays true after return. It is cleared only by
			// CallbackProxy.onClose when the operation ends.
			int rc = this.dsigner.signBp(signatureId, digestAlgUri, signaturePolicyIdentifier, new CallbackProxy(callback));
			// A nonzero code means the asynchronous operation did not start, so onClose will not
			// come to clear the flag. It must be cleared here, or the component stays busy for
			// good.
			if (0 != rc) {
				this.busy = false;
			}
			return rc;
		}
		else {
			// With no callback, signBp runs to completion here, so the flag can be cleared right
			// after it returns.
			int rc = this.dsigner.signBp(signatureId, digestAlgUri, signaturePolicyIdentifier, null);
			this.busy = false;
			return rc;
		}
	}

	/**
	 * Vrati verziu komponentu.
	 */
	public String getVersion() {
		return dsigner.getVersion();
	}

	/**
	 * Vrati navratovy kod poslednej operacie.
	 */
	public int getReturnCode() {
		// This is the code from DSigner, not the -11 that this class returns while busy.
		return dsigner.getErrorCode();
	}

	/**
	 * Vrati cas podpisania v tvare {@link Date}.
	 */
	public Date getSigningTime() {
		return dsigner.getSigningTimeUtc();
	}

	/**
	 * Vrati identifikaciu podpisovatela.
	 */
	public String getSignerIdentification() {
		return dsigner.getSignerIdentification();
	}

	/**
	 * Vrati podpisovy certifikat.
	 */
	public String getSigningCertificate() {
		return dsigner.getSigningCertificate();
	}

	/**
	 * Vrati true ak komponent momentalne pracuje.
	 */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Resetuje udaje v triede.
	 */
	public void reset() {
		// Clears DSigner data only. The busy flag is left as it is.
		this.dsigner.reset(false);
	}

	/**
	 * Install Swing Look&feel.
	 */
	public void installLookAndFeel() {
		DSigner.installLookAndFeel();
	}

	/**
	 * Install Swing localization.
	 */
	public void installSwingLocalization() {
		DSigner.installSwingLocalization();
	}

    /**
     * Nastavi jazyk pre spravy pouzivatelovi.
     * @param lang  LANG_SK, LANG_EN
     * @return vysledok nastavenia jazyka
     */
    public String setLanguage(String lang) {
        return this.dsigner.setLanguage(lang);
    }

	/**
	 * Filter na certifikaty v okne pre vyber certifikatov.
	 */
	public void setCertificateFilter(String filterID) {
		this.dsigner.setCertificateFilter(filterID);
	}

	/**
	 * Nacita konfiguraciu zo zipu.
	 * @param configsZipBase64 zip s konfiguraciami v tvare base64
	 * @return navratovy kod operacie
	 */
	public int loadConfiguration(String configsZipBase64) {
		return this.dsigner.loadConfiguration(configsZipBase64);
	}

    // TimeStamp api //
    /**
     * Vrati podpis s casovou peciatkou v ASiC obalke.
     */
    public byte[] getSignatureAndTimeStampWithASiCEnvelope() {
        return dsigner.getSignatureAndTimeStampWithASiCEnvelope();
    }

	public String getSignatureAndTimeStampWithASiCEnvelopeBase64() {
        return dsigner.getSignatureAndTimeStampWithASiCEnvelopeBase64();
	}

	/**
	 * Vrati token casovej peciatky.
	 *
	 * @return token casovej peciatky tvare byte[]
	 */
    public byte[] getSignatureTimeStampToken() {
        return dsigner.getSignatureTimeStampToken();
    }

	/**
	 * Vrati token casovej peciatky.
	 *
	 * @return token casovej peciatky tvare base64
	 */
    public String getSignatureTimeStampTokenBase64() {
        return dsigner.getSignatureTimeStampTokenBase64();
    }

	/**
	 * Vrati certifikat casovej peciatky.
	 *
	 * @return certifikat cas. peciatky
	 */
    public String getSignatureTimeStampCert() {
        return dsigner.getSignatureTimeStampCert();
    }

	/**
	 * Vrati cas casovej peciatky v tvare {@link Date}.
	 */
    public Date getSignatureTimeStampTime() {
        return dsigner.getSignatureTimeStampTimeUtc();
    }

    /**
     * Vrati identifikaciu casovej peciatky.
     */
    public String getTSAIdentification() {
        return this.dsigner.getTSAIdentification();
    }

    /**
     * Vrati TSP request pre podpis.
     */
    public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri) {
       return dsigner.getSignatureTimeStampRequest(reqPolicy, digestAlgUri);
    }

    /**
     * Vrati TSP request pre podpis.
     */
    public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq, String extensions) {
        return dsigner.getSignatureTimeStampRequest(reqPolicy, digestAlgUri, nonce, certReq, extensions);
    }

    /**
     * Vrati TSP request pre podpis.
     */
    public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq, Extension[] extensions) {
        // The Extension[] overload goes to a separately named DSigner method. The String overload
        // above keeps the plain name.
        return dsigner.getSignatureTimeStampRequest2(reqPolicy, digestAlgUri, nonce, certReq, extensions);
    }


    /**
     * Vrati TSP request pre podpis v tvare base64.
     */
    public String getSignatureTimeStampRequestBase64(String reqPolicy, String digestAlgUri) {
        return dsigner.getSignatureTimeStampRequestBase64(reqPolicy, digestAlgUri);
    }

    /**
     * Vrati TSP request pre podpis v tvare base64.
     */
    public String getSignatureTimeStampRequestBase64(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq, String extensions) {
        return dsigner.getSignatureTimeStampRequestBase64(reqPolicy, digestAlgUri, nonce, certReq, extensions);
    }

	/**
	 * Vytvori XAdES ZEP (BP T) z poskytnutej odpovede TSP.
	 *
	 * @return navratovy kod operacie
	 */
	public int createXAdESZepBpT(String tsResponseB64, String tsCertB64) {
        return dsigner.createXAdESZepT(tsResponseB64, tsCertB64);
	}

	/**
	 * Vytvori XAdES ZEP (BP T) z poskytnutej odpovede TSP.
	 *
	 * @return navratovy kod operacie
	 */
	public int createXAdESZepBpT(byte[] tsResponse, byte[] tsCert) {
        return dsigner.createXAdESZepT(tsResponse, tsCert);
	}


	// ------ inner -------- //

	/**
	 * Proxy pre delegovanie metody onClose z {@link DSigner.Callback} na {@link XadesBpSig.Callback}.
	 *
	 * @see DSigner#signBp(String, String, String, DSigner.Callback)
	 */
	private class CallbackProxy implements DSigner.Callback {

		private Callback callback;

		public CallbackProxy(Callback callback) {
			this.callback = callback;
		}

		/**
		 * Po skonceni asynchronnej operacie uvolni komponent a vola
		 * {@link XadesBpSig.Callback#onClose(XadesBpSig)}.
		 */
		@Override
		public void onClose() {
			// The flag is cleared before the user callback runs, so the callback can start another
			// sign without getting -11.
			busy = false;
			// XadesBpSig.this passes the outer instance, so the callback can read the return code,
			// result and time stamps from it.
			this.callback.onClose(XadesBpSig.this);
		}

	}
	
	// ------ public -------- //

	/**
	 * Rozhranie pre definovanie spatneho volania pri ukonceni vykonu metody pre tvorbu podpisu.
	 *
	 * @see XadesBpSig#sign(String, String, String,Callback)
	 */
	public static interface Callback {

		/**
		 * Vola sa po skonceni vykonu metody.
		 *
		 * @param dSigner instancia, ktora operaciu vykonala
		 */
		void onClose(XadesBpSig dSigner);

	}

}
