/*
 * Exposes one XAdES signer to page JavaScript through an applet, and every public method forwards
 * to a single lazily created XadesSig instance. Methods without a callback run synchronously
 * inside AccessController.doPrivileged, so the work runs with the applet's own permissions even
 * when page script calls it, and any failure is rethrown as a RuntimeException. Methods that take
 * a JSObject callback hand a PrivilegedAction and that callback to getJsIO().runAync or runAync2
 * and return that call's boolean. Strings cross the boundary through the JsIO marshal and
 * unmarshal helpers. Most calls first run checkLaf so the signer's Swing look and feel and
 * localization are installed before any window appears.
 */
package sk.zallarex.zep.dsigner.xades.applet;

import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.XadesSig;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.DataObject;

/**
 * Applet okna pre xades podpis.
 * 
 */
public class XadesSigApplet extends DtcApplet
{
	private static final long serialVersionUID = -4905368726482110442L;

	public static final String LANG_SK = "SK";
	public static final String LANG_EN = "EN";

	/**
	 * Shared by every method in this class; stays null until getDSigner first runs, and reset()
	 * clears the signer's state without replacing this instance.
	 */
	protected XadesSig dsigner = null;

	/**
	 * Becomes true only after checkLaf has installed both the look and feel and the Swing
	 * localization; reset() leaves it set, so installation happens once per applet instance.
	 */
	protected boolean lafInstalled = false;

	final Logger LOG = LoggerFactory.getLogger(XadesSigApplet.class);

	/**
	 * Creates the signer on first call and returns the same instance afterwards, so settings made
	 * by one call, such as window size or certificate filter, are seen by later signing calls.
	 */
	private XadesSig getDSigner()
	{
		if (dsigner != null)
		{
			return dsigner;
		}
		dsigner = new XadesSig();

		return dsigner;
	}

	/**
	 * Runs synchronously and does not call checkLaf, so it only stores the size on the signer and
	 * needs no Swing setup.
	 */
	public void setWindowSize( final int width, final int height )
	{
		try
		{
			AccessController.doPrivileged(new PrivilegedAction<Void>()
			{
				public Void run()
				{
					getDSigner().setWindowSize(width, height);
					return null;
				}
			});
		}
		catch (Throwable t)
		{
			// Every Throwable, Errors included, is logged and rethrown as an unchecked exception
			// whose message comes from Lang and whose cause keeps the original error.
			RuntimeException re = new RuntimeException(Lang.getText("volanieMetodyZlyhalo"), t);
			LOG.error("Volanie metody zlyhalo", t);
			throw re;
		}
	}

	/**
	 * Has the same synchronous pattern as setWindowSize; both flags are passed to the signer
	 * unchanged and checkLaf is not called.
	 */
	public void setSigningTimeProcessing( final boolean displayGui, final boolean includeSigningTime )
	{
		try
		{
			AccessController.doPrivileged(new PrivilegedAction<Void>()
			{
				public Void run()
				{
					getDSigner().setSigningTimeProcessing(displayGui, includeSigningTime);
					return null;
				}
			});
		}
		catch (Throwable t)
		{
			RuntimeException re = new RuntimeException(Lang.getText("volanieMetodyZlyhalo"), t);
			LOG.error("Volanie metody zlyhalo", t);
			throw re;
		}
	}

	/**
	 * Prida dokument.
	 * 
	 * @param dataObject
	 */
	public boolean addObject( final DataObject dataObject, JSObject callback )
	{
		// The boolean returned here comes from runAync, while the Integer from XadesSig.addObject
		// is the value produced for the callback.
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				checkLaf();
				return getDSigner().addObject(dataObject);
			}
		});
	}

	/**
	 * Metoda vrati text chyboveho hlasenia.
	 */
	public boolean getErrorMessage( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getErrorMessage();
				// The signer's Java string is converted by marshalString before it is handed back
				// across to JavaScript.
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati XML dokument s podpisom vo forme enveloped. Podpis je vlozeny do povodneho dokumentu.
	 */
	public boolean getSignedXmlWithEnvelope( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignedXmlWithEnvelope();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati podpis ako BASE64 dokumentu.
	 */
	public boolean getSignedXmlWithEnvelopeBase64( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignedXmlWithEnvelopeBase64();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * vrati podpisaný dokument gzipovaný a base64-kódovaný
	 */
	public boolean getSignedXmlWithEnvelopeGZipBase64( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				String ret = getDSigner().getSignedXmlWithEnvelopeGZipBase64();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati plugin pre spracovanie prednastaveneho typu dat.
	 * 
	 * @param dataType
	 */
	public boolean getPlugin( final String dataType, JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				try
				{
					checkLaf();
					Object plugin = getDSigner().getPlugin(dataType);
					if (plugin == null)
					{
						// No plugin for the data type yields null without any reflection.
						return null;
					}

					// Derives the wrapper's name from the plugin's package and simple name, for
					// example a plugin class a.b.Foo maps to a.b.applet.FooApplet.
					String wrapperClassName = plugin.getClass().getPackage().getName() + ".applet."
							+ plugin.getClass().getSimpleName() + "Applet";
					// getConstructor needs a public constructor declared with exactly (DtcApplet,
					// runtime plugin class), and the wrapper receives this applet and the plugin.
					// A missing class, constructor or failing constructor is logged and rethrown
					// as a RuntimeException.
					return Class.forName(wrapperClassName).getConstructor(DtcApplet.class, plugin.getClass())
							.newInstance(XadesSigApplet.this, plugin);
				}
				catch (Throwable t)
				{
					LOG.error("Volanie metody zlyhalo", t);
					throw new RuntimeException("Nepodarilo sa instancovat applet verziu pluginu.", t);
				}
			}
		});
	}

	/**
	 * Spusti proces podpisovania.
	 * 
	 * @param signatureId
	 * @param digestAlgUri
	 * @param signaturePolicyIdentifier
	 */
	public boolean sign( final Object signatureId, final Object digestAlgUri, final Object signaturePolicyIdentifier, JSObject callback )
	{
		// Uses runAync2 with PrivilegedActionAsync because the result is not the run() value:
		// completion is reported later through fireComplete.
		return getJsIO().runAync2(this, callback, new JsIO.PrivilegedActionAsync<Integer>()
		{
			public Object run()
			{
				// The signer is given a callback whose onClose reports the signer's final return
				// code through fireComplete, and the three arguments are unmarshalled from their
				// JavaScript forms first.
				int rc = getDSigner().sign(getJsIO().unmarshalString(signatureId), getJsIO().unmarshalString(digestAlgUri), getJsIO().unmarshalString(signaturePolicyIdentifier), new XadesSig.Callback()
				{
					public void onClose( XadesSig source )
					{
						fireComplete(source.getReturnCode());
					}
				});
				// A non-zero code from the signer's immediate return is reported at once through
				// fireComplete. With zero, this method reports nothing itself, and completion
				// depends on onClose.
				if (rc != 0)
				{
					fireComplete(rc);
				}
				return null; //return code cez fireComplete()
			}
		});
	}

	/**
	 * Spusti proces podpisovania ako zep-1.1
	 * 
	 * @param signatureId
	 * @param digestAlgUri
	 * @param signaturePolicyIdentifier
	 * @param dataEnvelopeId
	 * @param dataEnvelopeURI
	 * @param dataEnvelopeDescr
	 */
	public boolean sign11( final Object signatureId, final Object digestAlgUri, final Object signaturePolicyIdentifier, final Object dataEnvelopeId, final Object dataEnvelopeURI, final Object dataEnvelopeDescr,
			JSObject callback )
	{
		// Follows the same flow as sign, adding the three data-envelope arguments that are
		// unmarshalled and passed to XadesSig.sign11.
		return getJsIO().runAync2(this, callback, new JsIO.PrivilegedActionAsync<Integer>()
		{
			public Object run()
			{
				int rc = getDSigner().sign11(getJsIO().unmarshalString(signatureId), getJsIO().unmarshalString(digestAlgUri), getJsIO().unmarshalString(signaturePolicyIdentifier), getJsIO().unmarshalString(dataEnvelopeId), getJsIO().unmarshalString(dataEnvelopeURI), getJsIO().unmarshalString(dataEnvelopeDescr),
						new XadesSig.Callback()
						{
							public void onClose( XadesSig source )
							{
								fireComplete(source.getReturnCode());
							}
						});
				if (rc != 0)
				{
					fireComplete(rc);
				}
				return null; //return code cez fireComplete()
			}
		});
	}

	/**
	 * Spusti proces podpisovania ako zep-2.0
	 * 
	 * @param signatureId
	 * @param digestAlgUri
	 * @param signaturePolicyIdentifier
	 * @param dataEnvelopeId
	 * @param dataEnvelopeURI
	 * @param dataEnvelopeDescr
	 */
	public boolean sign20( final Object signatureId, final Object digestAlgUri, final Object signaturePolicyIdentifier, final Object dataEnvelopeId, final Object dataEnvelopeURI, final Object dataEnvelopeDescr,
			JSObject callback )
	{
		// Follows the same flow as sign11 but calls XadesSig.sign20 with the same six unmarshalled
		// arguments.
		return getJsIO().runAync2(this, callback, new JsIO.PrivilegedActionAsync<Integer>()
		{
			public Object run()
			{
				int rc = getDSigner().sign20(getJsIO().unmarshalString(signatureId), getJsIO().unmarshalString(digestAlgUri), getJsIO().unmarshalString(signaturePolicyIdentifier), getJsIO().unmarshalString(dataEnvelopeId), getJsIO().unmarshalString(dataEnvelopeURI), getJsIO().unmarshalString(dataEnvelopeDescr),
						new XadesSig.Callback()
						{
							public void onClose( XadesSig source )
							{
								fireComplete(source.getReturnCode());
							}
						});
				if (rc != 0)
				{
					fireComplete(rc);
				}
				return null; //return code cez fireComplete()
			}
		});
	}

	/**
	 * Metoda vrati navratovu hodnotu
	 */
	public boolean getReturnCode( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				checkLaf();
				// Reads the code the signer currently holds, which is the same value passed to
				// fireComplete by onClose in the signing methods.
				return getDSigner().getReturnCode();
			}
		});
	}

	/**
	 * Metoda vrati signing-time.
	 */
	public boolean getSigningTime( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				// A null signing time is returned as null, and otherwise a JavaScript Date is
				// built in the page window from epoch milliseconds. For example, getTime() of 1000
				// evaluates "new Date(1000);", one second after the epoch.
				if (getDSigner().getSigningTime() != null)
				{
					return getJsIO().getWindow().eval("new Date(" + getDSigner().getSigningTime().getTime() + ");");
				}
				else
				{
					return null;
				}
			}
		});
	}

	/**
	 * Metoda vrati identifikaciu podpisujucej osoby.
	 */
	public boolean getSignerIdentification( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignerIdentification();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Resetuje vnutorny stav podpisovaca.
	 */
	public void reset()
	{
		// Runs synchronously with the same logging and wrapping as setWindowSize, but installs the
		// look and feel first through checkLaf.
		try
		{
			AccessController.doPrivileged(new PrivilegedAction<Void>()
			{
				public Void run()
				{
					checkLaf();
					getDSigner().reset();
					return null;
				}
			});
		}
		catch (Throwable t)
		{
			RuntimeException re = new RuntimeException(Lang.getText("volanieMetodyZlyhalo"), t);
			LOG.error("Volanie metody zlyhalo", t);
			throw re;
		}
	}

	/**
	 * Nastavi akceptaciu certifikatu pre podpisovanie.
	 * 
	 * @param filterID
	 */
	public void setCertificateFilter( final String filterID )
	{
		// Stores the filter identifier on the shared signer, so it applies to signing calls made
		// afterwards.
		try
		{
			AccessController.doPrivileged(new PrivilegedAction<Void>()
			{
				public Void run()
				{
					checkLaf();
					getDSigner().setCertificateFilter(filterID);
					return null;
				}
			});
		}
		catch (Throwable t)
		{
			RuntimeException re = new RuntimeException(Lang.getText("volanieMetodyZlyhalo"), t);
			LOG.error("Volanie metody zlyhalo", t);
			throw re;
		}
	}

	/**
	 * Nastavi jazyk okna. <br>
	 * <br>
	 * Akceptovane hodnoty: <br>
	 * - "SK": slovencina <br>
	 * - "EN": anglictina
	 * 
	 * @param language
	 */
	public boolean setLanguage( final String language, JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				// The signer's string result is returned to the callback, and the accepted values
				// are those listed in the comment above.
				String ret = getDSigner().setLanguage(language);
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati podpisovaci certifikat (BASE64).
	 */
	public boolean getSigningCertificate( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSigningCertificate();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Metoda vrati verziu.
	 */
	public boolean getVersion( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getVersion();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Nacita konfiguraciu dsigner modulu.
	 * 
	 * @param configsZipBase64
	 */
	public boolean loadConfiguration( final Object configsZipBase64, JSObject callback )
	{
		// Passes a PrivilegedActionAsync to runAync rather than runAync2, and its run() returns
		// the loader's Integer directly. checkLaf is not called, so configuration can load before
		// any Swing setup.
		return getJsIO().runAync(this, callback, new JsIO.PrivilegedActionAsync<Integer>()
		{
			public Integer run()
			{
				return getDSigner().loadConfiguration(getJsIO().unmarshalString(configsZipBase64));
			}
		});
	}

	/**
	 * Vrati XML dokument s podpisom a s casovou peciatkou vo forme enveloped. Podpis je vlozeny do povodneho dokumentu.
	 */
	public boolean getSignedXmlWithEnvelopeAndTimeStamp( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignedXmlWithEnvelopeAndTimeStamp();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati podpis s casovou peciatkou ako BASE64 dokumentu.
	 */
	public boolean getSignedXmlWithEnvelopeAndTimeStampBase64( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignedXmlWithEnvelopeAndTimeStampBase64();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * vrati podpisaný dokument s časovou pečiatkou gzipovaný a base64-kódovaný
	 */
	public boolean getSignedXmlWithEnvelopeAndTimeStampGZipBase64( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignedXmlWithEnvelopeAndTimeStampGZipBase64();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Metoda vrati SignatureTimeStampToken (BASE64).
	 */
	public boolean getSignatureTimeStampTokenBase64( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignatureTimeStampTokenBase64();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati certifikat TSA (BASE64).
	 */
	public boolean getSignatureTimeStampCert( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getSignatureTimeStampCert();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Metoda vrati cas casovej peciatky.
	 */
	public boolean getSignatureTimeStampTime( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				// Uses the same null check and Date conversion as getSigningTime, applied to the
				// time-stamp time.
				if (getDSigner().getSignatureTimeStampTime() != null)
				{
					return getJsIO().getWindow().eval("new Date(" + getDSigner().getSignatureTimeStampTime().getTime() + ");");
				}
				else
				{
					return null;
				}
			}
		});
	}

	/**
	 * Vrati identifikaciu TSA, ktora casovu peciatku vydala.
	 */
	public boolean getTSAIdentification( JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				String ret = getDSigner().getTSAIdentification();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati TSA request (BASE64). V parametri digestAlgUri je treba poslat ID digest hash algoritmu.
	 */
	public boolean getSignatureTimeStampRequestBase64(final  Object reqPolicy, final Object digestAlgUri, JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				// Both TSA arguments are unmarshalled from JavaScript strings before the request
				// is built, and the resulting string is marshalled back.
				String ret = getDSigner().getSignatureTimeStampRequestBase64(getJsIO().unmarshalString(reqPolicy), getJsIO().unmarshalString(digestAlgUri));
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vrati TSA request (BASE64) s parametrami nonce, certReq a extensions.
	 */
	public boolean getSignatureTimeStampRequestBase64( final Object reqPolicy, final Object digestAlgUri, final long nonce, final Boolean certReq, final Object extensions, JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>()
		{
			public Object run()
			{
				checkLaf();
				// The nonce arrives as a primitive long and certReq as a Boolean object, and both
				// are passed through without conversion. Only reqPolicy, digestAlgUri and
				// extensions are unmarshalled.
				String ret = getDSigner().getSignatureTimeStampRequestBase64(
						getJsIO().unmarshalString(reqPolicy),
						getJsIO().unmarshalString(digestAlgUri),
						nonce, certReq, getJsIO().unmarshalString(extensions));
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * Vytvori ZEP-T.
	 */
	public boolean createXAdESZepT( final Object tsResponseB64, final Object tsCertB64, JSObject callback )
	{
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>()
		{
			public Integer run()
			{
				checkLaf();
				// Both Base64 inputs are unmarshalled, and the signer's Integer result goes to the
				// callback as a number rather than a marshalled string.
				return getDSigner().createXAdESZepT(getJsIO().unmarshalString(tsResponseB64), getJsIO().unmarshalString(tsCertB64));
			}
		});
	}

	/**
	 * Installs the look and feel before the localization and sets the flag only after both calls
	 * return. If either throws, the flag stays false and the next call tries the installation
	 * again.
	 */
	private void checkLaf()
	{
		if (!lafInstalled)
		{
			getDSigner().installLookAndFeel();
			getDSigner().installSwingLocalization();
			lafInstalled = true;
		}
	}
}
