/*
 * Exposes the signer to JavaScript running in a web page, with one public method for each
 * operation of the signer class that the page may call. Every call goes through a single signer
 * instance that is created lazily and kept, so objects added in one call are still there when a
 * later call signs them, until reset. Most results are handed to JsIO together with the page's
 * JSObject callback. Signing instead uses runAync2 and reports its return code through
 * fireComplete. Before most operations, checkLaf installs the Swing look and feel and localization
 * the first time it runs.
 */
package sk.zallarex.zep.dsigner.xades.bp.applet;

import java.security.AccessController;
import java.security.PrivilegedAction;

import netscape.javascript.JSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.applet.DtcApplet;
import sk.zallarex.zep.dsigner.xades.applet.JsIO;
import sk.zallarex.zep.dsigner.xades.bp.XadesBpSig;
import sk.zallarex.zep.dsigner.xades.bp.plugin.DataBpObject;
import sk.zallarex.zep.dsigner.xades.objects.Lang;

/**
 * Rozhranie komunikacie medzi web-aplikaciou a appletom.
 *
 * Je to analogia triedy {@link XadesBpSig} pre komunikaciu s applet-om
 * pomocou JavaScriptu. Vysledky sa vracaju cez JSObject callback.
 *
 * @see XadesBpSig
 */
public class XadesBpSigApplet extends DtcApplet {
    private static final long serialVersionUID = -4905368726482110442L;
	
    public static final String LANG_SK = "SK";
    public static final String LANG_EN = "EN";

	/**
	 * Holds the only signer instance; always read it through getBpDSigner so that it is created on
	 * first use.
	 */
	protected XadesBpSig dsigner = null;
	/**
	 * Set by checkLaf after the first installation, so the Swing setup runs only once for each
	 * applet instance.
	 */
	protected boolean lafInstalled = false;

	final Logger LOG = LoggerFactory.getLogger(XadesBpSigApplet.class);

	private XadesBpSig getBpDSigner() {
		// Every later call returns the same instance, so the signer's state (added objects,
		// signature, time stamp) is kept between JavaScript calls.
		if (dsigner != null) return dsigner;
		dsigner = new XadesBpSig();
		return dsigner;
	}

	/**
	 * @see XadesBpSig#setWindowSize(int, int)
	 */
	public void setWindowSize(final int width, final int height) {
		try {
			// doPrivileged makes permission checks stop at this frame, so the signer runs with the
			// applet's own permissions rather than those of the calling page script.
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				public Void run() {
					getBpDSigner().setWindowSize(width, height);
					return null;
				}
			});
		} catch (Throwable t) {
			// Any Throwable, Errors included, is wrapped with a localized message, logged and
			// rethrown, so the page sees a RuntimeException.
			RuntimeException re = new RuntimeException(Lang.getText("volanieMetodyZlyhalo"), t);
			LOG.error("Volanie metody zlyhalo", t);
			throw re;
		}
	}

	/**
	 * @see XadesBpSig#addObject(DataBpObject)
	 */
	public boolean addObject(final DataBpObject dataBpObject, final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>() {
			public Integer run() {
				checkLaf();
				// The integer given to the callback is the signer's return code, for example -11
				// when a signing is still running.
				return getBpDSigner().addObject(dataBpObject);
			}
		});
	}

    public boolean getErrorMessage(final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
            checkLaf();
            String ret = getBpDSigner().getErrorMessage();
            // The string goes through marshalString before it is handed back to the callback.
            return getJsIO().marshalString(ret);
            };
        });
    }


    public boolean getSignatureWithASiCEnvelopeBase64(final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
            checkLaf();
            String ret = getBpDSigner().getSignatureWithASiCEnvelopeBase64();
            return getJsIO().marshalString(ret);
            };
        });
    }

    /**
     * @see XadesBpSig#getPlugin(String)
     */
    public boolean getPlugin(final String dataType, final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
                try {
                    checkLaf();
                    Object plugin = getBpDSigner().getPlugin(dataType);
                    // A null plugin for this data type is returned as is, with no wrapper lookup.
                    if (plugin == null) return null;
                    // applet wrapper of the plugin: <package>.applet.<SimpleName>Applet
                    String wrapperClassName = plugin.getClass().getPackage().getName() +
                        ".applet." + plugin.getClass().getSimpleName() + "Applet";
                    // The wrapper class name is derived from the plugin's runtime class. For
                    // example, plugin class p.Foo gives wrapper p.applet.FooApplet.
                    Class<?> wrapperClass = Class.forName(wrapperClassName);
                    // getConstructor matches parameter types exactly, so the wrapper must declare
                    // a constructor taking DtcApplet and the plugin's exact runtime class, not a
                    // supertype of it.
                    return wrapperClass
                        .getConstructor(DtcApplet.class, plugin.getClass())
                        .newInstance(XadesBpSigApplet.this, plugin);
                } catch (Throwable t) {
                    // A missing class, a missing constructor or a constructor that throws all end
                    // up here and are rethrown wrapped.
                    LOG.error("Nepodarilo sa instancovat applet verziu pluginu.", t);
                    throw new RuntimeException(
                        "Nepodarilo sa instancovat applet verziu pluginu.", t);
                }
            }
        });
    }

	/**
	 * @see XadesBpSig#sign(String, String, String,
	 *      sk.zallarex.zep.dsigner.xades.bp.XadesBpSig.Callback)
	 */
	public boolean sign(final Object signatureId, final Object digestAlgUri, final Object signaturePolicyIdentifier, final JSObject callback) {
		// Passing a non-null callback makes the signer take its callback path. The busy flag stays
		// set until the signer's onClose clears it, and the outcome is reported through
		// fireComplete, not through the null that run returns.
		return getJsIO().runAync2(this, callback, new JsIO.PrivilegedActionAsync<Integer>() {
			public Object run() {
				int rc = getBpDSigner().sign(
						getJsIO().unmarshalString(signatureId),
						getJsIO().unmarshalString(digestAlgUri),
						getJsIO().unmarshalString(signaturePolicyIdentifier),
						new XadesBpSig.Callback() {

					public void onClose(XadesBpSig dSigner) {
						// Reports the signer's last error code when the signing ends, read from
						// the instance passed to onClose.
						fireComplete(dSigner.getReturnCode());
					}

				});
				// A nonzero code means signing did not start or failed at once, for example -11
				// when the signer is already busy, so it is reported right away.
				if (rc != 0) fireComplete(rc);
				return null;
			}
		});
	}

	/**
	 * @see XadesBpSig#getReturnCode()
	 */
	public boolean getReturnCode(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>() {
			public Integer run() {
				checkLaf();
                return getBpDSigner().getReturnCode();
			}
		});
	}

	/**
	 * @see XadesBpSig#getSigningTime()
	 */
	public boolean getSigningTime(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
				// The null check prevents a NullPointerException before any signing. The time is
				// passed to the page as epoch milliseconds inside eval, so a value of 1000 gives
				// the script new Date(1000);.
				if (getBpDSigner().getSigningTime() != null) {
					return getJsIO().getWindow().eval("new Date(" +
							getBpDSigner().getSigningTime().getTime() + ");");
				}
				return null;
			}
		});
	}

	/**
	 * @see XadesBpSig#getSignerIdentification()
	 */
	public boolean getSignerIdentification(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
				String ret = getBpDSigner().getSignerIdentification();
				return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * @see XadesBpSig#reset()
	 */
	public void reset() {
		try {
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				public Void run() {
					checkLaf();
					// Clears the data of the same signer instance, which is kept and not replaced.
					getBpDSigner().reset();
					return null;
				}
			});
		} catch (Throwable t) {
			RuntimeException re = new RuntimeException(Lang.getText("volanieMetodyZlyhalo"), t);
			LOG.error("Volanie metody zlyhalo", t);
			throw re;
		}
	}

	/**
	 * @see XadesBpSig#setCertificateFilter(String) 
	 */
	public void setCertificateFilter(final String filterID) {
		try {
			AccessController.doPrivileged(new PrivilegedAction<Void>() {
				public Void run() {
					checkLaf();
					getBpDSigner().setCertificateFilter(filterID);
					return null;
				}
			});
		} catch (Throwable t) {
			RuntimeException re = new RuntimeException(Lang.getText("volanieMetodyZlyhalo"), t);
			LOG.error("Volanie metody zlyhalo", t);
			throw re;
		}
	}





	/**
	 * @see XadesBpSig#setLanguage(String)
	 */
    public boolean setLanguage(final String language, final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
                checkLaf();
                String ret = getBpDSigner().setLanguage(language);
                return getJsIO().marshalString(ret);
            }
        });
    }


	public boolean getSigningCertificate(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
                String ret = getBpDSigner().getSigningCertificate();
                return getJsIO().marshalString(ret);
			}
		});
	}

	/**
	 * @see XadesBpSig#getVersion() 
	 */
	public boolean getVersion(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
                String ret = getBpDSigner().getVersion();
                return getJsIO().marshalString(ret);
			}
		});
	}

  	/**
	 * @see XadesBpSig#loadConfiguration(String) 
	 */
    public boolean loadConfiguration(final Object configsZipBase64, final JSObject callback) {
        // This action differs from the others: it runs without checkLaf, and its arguments are
        // unmarshalled before being passed to the signer.
        return getJsIO().runAync(this, callback, new JsIO.PrivilegedActionAsync<Integer>() {
            public Integer run() {
                return getBpDSigner().loadConfiguration(getJsIO().unmarshalString(configsZipBase64));
            }
        });
    }


    // TimeStamp api //
	public boolean getSignatureAndTimeStampWithASiCEnvelopeBase64(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
                String ret = getBpDSigner().getSignatureAndTimeStampWithASiCEnvelopeBase64();
                return getJsIO().marshalString(ret);
			}
		});
	}

	public boolean getSignatureTimeStampTokenBase64(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
                String ret = getBpDSigner().getSignatureTimeStampTokenBase64();
                return getJsIO().marshalString(ret);
			}
		});
	}

	public boolean getSignatureTimeStampCert(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
                String ret = getBpDSigner().getSignatureTimeStampCert();
                return getJsIO().marshalString(ret);
			}
		});
	}

	public boolean getSignatureTimeStampTime(final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
				// Uses the same null check and the same epoch-millisecond Date conversion as
				// getSigningTime.
				if (getBpDSigner().getSignatureTimeStampTime() != null) {
					return getJsIO().getWindow().eval("new Date(" +
							getBpDSigner().getSignatureTimeStampTime().getTime() + ");");
				}
				return null;
			}
		});
	}

    public boolean getTSAIdentification(final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
            checkLaf();
            String ret = getBpDSigner().getTSAIdentification();
            return getJsIO().marshalString(ret);
            };
        });
    }


    public boolean getSignatureTimeStampRequestBase64(final Object reqPolicy, final Object digestAlgUri, final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
			public Object run() {
				checkLaf();
                String ret = getBpDSigner().getSignatureTimeStampRequestBase64(
                    getJsIO().unmarshalString(reqPolicy),
                    getJsIO().unmarshalString(digestAlgUri)
                );
                return getJsIO().marshalString(ret);
			}
		});
	}

    public boolean getSignatureTimeStampRequestBase64(final Object reqPolicy, final Object digestAlgUri, final long nonce, final Boolean certReq, final Object extensions, final JSObject callback) {
        return getJsIO().runAync(this, callback, new PrivilegedAction<Object>() {
            public Object run() {
                checkLaf();
                // The primitive nonce is boxed with Long.valueOf, and the extensions are
                // unmarshalled to a String, so the signer's String-extensions overload is the one
                // called.
                String ret = getBpDSigner().getSignatureTimeStampRequestBase64(
                    getJsIO().unmarshalString(reqPolicy),
                    getJsIO().unmarshalString(digestAlgUri),
                    Long.valueOf(nonce), certReq, getJsIO().unmarshalString(extensions)
                );
                return getJsIO().marshalString(ret);
            }
        });
    }

	public boolean createXAdESZepBpT(final Object tsResponseB64, final Object tsCertB64, final JSObject callback) {
		return getJsIO().runAync(this, callback, new PrivilegedAction<Integer>() {
			public Integer run() {
				checkLaf();
                // Both values are unmarshalled to base64 strings, so the signer's base64-string
                // overload is used, and its return code goes to the callback.
                return getBpDSigner().createXAdESZepBpT(
                    getJsIO().unmarshalString(tsResponseB64),
                    getJsIO().unmarshalString(tsCertB64)
                );
			}
		});
	}


	// ------ inner -------- //

	private void checkLaf() {
		// Runs the installation only on the first call. Every later call skips it because
		// lafInstalled stays true.
		if (!lafInstalled) {
			this.getBpDSigner().installLookAndFeel();
			this.getBpDSigner().installSwingLocalization();
			lafInstalled = true;
		}
	}

}
