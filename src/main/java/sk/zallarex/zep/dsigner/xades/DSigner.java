/*
 * Drives the creation of XAdES electronic signatures and their later extension with a timestamp. A
 * caller first registers data objects with addObject, then calls sign, sign11, sign20 or signBp.
 * Each of these checks its arguments against the configured signature policies inside a privileged
 * action, loads one plugin per data object and opens a window that is given this signer. Given the
 * chosen certificate, createSignature builds the signature from fragments made by a
 * version-specific composer, signs the canonical SignedInfo and stores the result as an XML string
 * or, in baseline mode, as an ASiC-E container. A timestamp request can then be built over the
 * SignatureValue, and createXAdESZepT checks the TSA response and inserts the token; results, the
 * error code and the message are shared fields, and sign, sign11 and sign20 refuse a second run
 * until reset is called.
 */
package sk.zallarex.zep.dsigner.xades;

import com.jtattoo.plaf.fast.FastLookAndFeel;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.PrivateKey;
import java.security.PrivilegedAction;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.xml.security.Init;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.bp.plugin.BpFileObject;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpPlugin;
import sk.zallarex.zep.dsigner.xades.config.ConfigReader;
import sk.zallarex.zep.dsigner.xades.config.certificatefilter.CertificateFilterType;
import sk.zallarex.zep.dsigner.xades.config.certificatefilter.CertificateFilters;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.AlgAndLengthType;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.DigestAlgAndValueType;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.NoSignaturePolicyInfoType;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.SignaturePolicyInfoType;
import sk.zallarex.zep.dsigner.xades.config.tsapolicies.TSAPolicyType;
import sk.zallarex.zep.dsigner.xades.exceptions.NoSuchPluginException;
import sk.zallarex.zep.dsigner.xades.exceptions.NoSupportedAlgorithmException;
import sk.zallarex.zep.dsigner.xades.exceptions.SignatureCreationException;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.objects.PluginInfo;
import sk.zallarex.zep.dsigner.xades.plugin.IDataObject;
import sk.zallarex.zep.dsigner.xades.plugin.IPlugin;
import sk.zallarex.zep.dsigner.xades.plugin.exceptions.PluginDataValidationException;
import sk.zallarex.zep.dsigner.xades.utils.DTBSFormatter;
import sk.zallarex.zep.dsigner.xades.sdoc.FragmentComposer;
import sk.zallarex.zep.dsigner.xades.sdoc.FragmentComposerV11;
import sk.zallarex.zep.dsigner.xades.sdoc.FragmentComposerV20;
import sk.zallarex.zep.dsigner.xades.sdoc.FragmentComposerVBP;
import sk.zallarex.zep.dsigner.xades.sdoc.IFragmentComposer;
import sk.zallarex.zep.dsigner.xades.sic.DSignerWindow;
import sk.zallarex.zep.dsigner.xades.sic.DSignerWindowManager;
import sk.zallarex.zep.dsigner.xades.sic.WindowLocator;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;
import sk.zallarex.zep.dsigner.xades.utils.ASiCUtils;
import sk.zallarex.zep.dsigner.xades.utils.Base64Formatter;
import sk.zallarex.zep.dsigner.xades.utils.C14NCanonicalizer;
import sk.zallarex.zep.dsigner.xades.utils.CertFilter;
import sk.zallarex.zep.dsigner.xades.utils.DHC;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.OSUtils;
import sk.zallarex.zep.dsigner.xades.utils.OperatingSystem;
import sk.zallarex.zep.dsigner.xades.utils.TimeStampTokenInfo;
import sk.zallarex.zep.dsigner.xades.utils.Tsp;
import sk.zallarex.zep.dsigner.xades.utils.XmlParser;
import sk.zallarex.zep.dsigner.xades.utils.keystore.CertificateInfo;
import sk.zallarex.zep.dsigner.xades.utils.keystore.KeyStoreManager;

/**
 * Public entry points return an int code where 0 means success and a negative value names the
 * failure, for example -10 for unexpected errors and -13 when reset was not called; the matching
 * text is left in errorMessage. The baseline flag is fixed at construction and decides whether
 * results are kept as XML strings or as ASiC-E byte arrays.
 */
public class DSigner {

    static final Logger LOG = LoggerFactory.getLogger(DSigner.class);

    public static boolean debug = false;

    /**
     * Read once when the class is loaded; getProductVersion, the SignatureProperties fragment and
     * getVersion all report this value.
     */
    static final String productVersion = DSignerUtils.getImplementationVersion(DSigner.class);


    /**
     * Plugin descriptions matched by type name in getPluginInfo and addObject; while this list is
     * empty addObject rejects every object with -3.
     */
    public ArrayList<PluginInfo> installedPluginsInfo = new ArrayList<PluginInfo>();
    /**
     * Policy checks scan this list from the start and compare identifiers with equals, so the
     * lookups that stop at a match use the first entry with a given identifier.
     */
    public ArrayList<SignaturePolicyInfoType> installedSignaturePolicies = new ArrayList<SignaturePolicyInfoType>();
    /**
     * Read by SignBpAction, which takes its default digest algorithm from it when no policy
     * identifier applies.
     */
    public NoSignaturePolicyInfoType installedNoSignaturePolicy;
    /**
     * When false, SignBpAction discards any signature policy identifier the caller passes, so BP
     * signatures are then made without a policy.
     */
    public boolean installedPresentIdentifierInASiC;
    /**
     * Searched by setTsaPolicy both when a request is built and when a returned token is checked;
     * an empty list makes every timestamp request fail.
     */
    public List<TSAPolicyType> installedTsaPolicies = new ArrayList<TSAPolicyType>();
    /**
     * Result of the latest setTsaPolicy call; it is null after a failed lookup, and the policy
     * named in a returned token replaces the one chosen for the request.
     */
    public TSAPolicyType tsaPolicy;
    public CertificateFilters certFilters = new CertificateFilters();
    /**
     * Chosen by setCertificateFilter from certFilters and cleared by reset.
     */
    public CertificateFilterType defaultCertFilter = null;
    public List<ProviderType> cfgProviders;

    /**
     * Replaced by each sign entry point right before its privileged action runs.
     */
    public Callback callback = null;

    /**
     * Set by the sign action that passed validation; createSignature dispatches on it, and
     * addSignatureTimestamp compares signing and timestamp times only for v10 and v11.
     */
    public DSignerConstants.Version formatVersion;

    /**
     * Copied from a validated sign action and reused by extendEPES2T, so the unsigned properties
     * carry the same identifier as the signature.
     */
    protected String signatureId;
    /**
     * Non-baseline result; reset sets it to an empty string, which the timestamp methods treat as
     * no signature yet.
     */
    protected String signedXMLWithEnvelope;
    /**
     * Records which composer built signedXMLWithEnvelope, so extendEPES2T can pick the matching
     * one when adding the timestamp.
     */
    protected DSignerConstants.Version signedXMLWithEnvelopeVersion;
    /**
     * Baseline result, an ASiC-E container; it is null after reset, which the timestamp methods
     * treat as no signature yet.
     */
    protected byte[] signatureWithASiCEnvelope;

    /**
     * Baseline signature XML kept apart from the container: the SignatureValue to timestamp is
     * read from it, the token is inserted into it, and the container is then rebuilt from it
     * together with asicFiles.
     */
    protected String xadesSignatures;

    /**
     * One file object per active BP plugin, collected in plugin order by createSignatureBp and
     * reused by addSignatureTimestamp to rebuild the container; reset sets it to null in baseline
     * mode.
     */
    protected volatile ArrayList<BpFileObject> asicFiles;
    /**
     * Non-baseline timestamped result; emptied at the start of each timestamp attempt and again
     * when the attempt fails.
     */
    protected String signedXMLWithEnvelopeAndTimeStamp;
    /**
     * Baseline timestamped container; set to null at the start of each timestamp attempt and again
     * when the attempt fails.
     */
    protected byte[] signatureAndTimeStampWithASiCEnvelope;

    /**
     * Shared text of the last failure. Sign and object methods overwrite it, the timestamp path
     * appends to it, and reset and a successful timestamp set it to null.
     */
    protected String errorMessage;
    /**
     * Policy used by the current run; it is null for a BP signature made without a policy.
     */
    protected String signaturePolicyIdentifier;
    protected String dataEnvelopeId;
    protected String dataEnvelopeURI;
    protected String dataEnvelopeDescr;
    protected String envelopeNS;
    /**
     * Digest algorithm as a URI; with digestAlgValue, the Base64 policy digest for that algorithm,
     * and digestAlg, its Java name such as SHA-256, it is set by the sign actions, and digestAlg
     * later forms the Signature algorithm name.
     */
    protected String digestAlgURI;
    protected String digestAlgValue;
    protected String digestAlg;
    protected String signatureAlgorithm;
    protected String signatureAlgorithmURI;
    /**
     * Filled from the certificate during signing when it has a value; getSignerIdentification
     * returns it and reset clears it.
     */
    protected String subjectCN;
    protected String signingCertificate;
    /**
     * Time written into SigningTime, set by getSigningTime. It stays null when a v1.1 signature
     * leaves SigningTime out, which also skips the time comparison in addSignatureTimestamp.
     */
    protected Calendar signingTime;
    /**
     * Whether the chosen policy demands a signing time; Sign11Action sets it from the policy.
     */
    protected boolean signingTimePolicy;
    /**
     * Caller's choice from setSigningTimeProcessing; it matters for v1.1 signatures, where
     * SigningTime is omitted when both this and signingTimePolicy are false.
     */
    protected boolean includeSigningTime = true;
    private boolean signingTimeDisplayGui = true;

    /**
     * Dialog size requested through setWindowSize; reset restores the defaults from
     * DSignerConstants.
     */
    private int dialogWitdh;

    private int dialogHeight;

    /**
     * Parsed token of the latest timestamp response; cleared by reset and at the start of each
     * createXAdESZepT call, and the token getters answer null or an empty string while it is null.
     */
    private TimeStampTokenInfo tokenInfo;

    /**
     * Nonce passed with the last timestamp request; createXAdESZepTImpl compares it with the
     * token's nonce when it is positive, and a failed request sets it to -1.
     */
    private Long nonce;



    /**
     * Data objects in the order addObject accepted them; each sign action creates one plugin per
     * element in this order, and reset replaces the list.
     */
    protected ArrayList<IDataObject> dtbsCollection;
    protected ArrayList<CertificateInfo> availableCerts = new ArrayList<CertificateInfo>();
    /**
     * Plugins created by the last sign action, aligned with dtbsCollection; createSignature reads
     * their fragments in this order.
     */
    protected ArrayList<IPlugin> activePlugins = new ArrayList<IPlugin>();
    /**
     * Composer created by the last createSignature call; extendEPES2T builds its own local one
     * instead.
     */
    protected IFragmentComposer frgComposer;
    /**
     * Untyped map passed to the fragment composer; signing stores certificateAlias and
     * signatureValueBase64 in it, which getParametrePodpisu reads back.
     */
    protected HashMap dataRepository;
    protected DSignerWindow dSignerWindow = null;
    /**
     * True once a signature was produced in this run; getParametrePodpisu shows placeholders while
     * it is false.
     */
    protected boolean stateSignSuccCreated;
    /**
     * 0 means no error; reset returns it to 0 unless construction failed.
     */
    protected int errorCode;

    /**
     * Set once in the constructor; when true the sign entry points, addObject, getPlugin and
     * getParametrePodpisu return early, and reset keeps the constructor's error.
     */
    protected boolean initFailed;

    /**
     * Created by a field initializer, which runs before the constructor body, so the privileged
     * init and the Lang supplier can use it; a subclass overriding createConfigReader sees it
     * called before its own fields are set.
     */
    protected final ConfigReader configReader = createConfigReader();

    protected final Lang lang;


    /**
     * Parent frame returned by getOwnerWindow for error and language dialogs; it carries the
     * application icon.
     */
    private final JFrame ownerlessWindow = new JFrame();

    /**
     * Fixed at construction; selects ASiC-E byte output instead of XML strings in reset, in the
     * timestamp methods and in getVersion.
     */
    private boolean baseline = false;

    /**
     * Guards sign, sign11 and sign20 against a second run on stale state; the first call sets it
     * and reset clears it.
     */
    private boolean resetRequired = false;


    /**
     * Builds the signer in a fixed order: icon and Lang first, then library and configuration
     * setup inside a privileged block, then reset(false). Initialization failures are caught and
     * end as error code -10 with initFailed set, so construction itself succeeds.
     */
    public DSigner(boolean baseline) {
        ownerlessWindow.setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
        lang = createLang();
        this.baseline = baseline;

        // Loads the class without initializing it; if it is missing or fails, the Throwable is
        // ignored and construction goes on.
        try {
            Class.forName("sk.zallarex.zep.dsigner.xades.config.JavaBugWorkaround", false, DSigner.class.getClassLoader());
        } catch (Throwable ignore) {
        }

        try {
            // configReader.init returns null on success and an error text otherwise; that text, or
            // the generic one from either catch, decides initFailed below.
            errorMessage =

                    AccessController.doPrivileged(new PrivilegedAction<String>() {
                        @Override
                        public String run() {
                            try {

                                System.setProperty("sun.awt.disableMixing", "true");

                                // Adds the BouncyCastle provider only when none is registered
                                // under BC, so creating several signers does not register it
                                // twice; computeDigitalSignature asks for BC by name when it
                                // verifies a fresh signature.
                                if (Security.getProvider("BC") == null) {
                                    Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
                                }
                                // Initializes the Apache XML Security library; once it is
                                // initialized, further calls return at once.
                                Init.init();

                                return configReader.init(baseline);

                            } catch (Throwable t) {
                                LOG.error("Chyba pri inicializacii podpisovaca", t);
                                return Lang.getText("errorInicializaciaPodpisovaca");
                            }
                        }
                    });


        } catch (Throwable t) {
            LOG.error("Chyba pri inicializacii podpisovaca", t);
            errorMessage = Lang.getText("errorInicializaciaPodpisovaca");
        }
        // Trace: init returns a message, so the code becomes -10 and initFailed is true; reset
        // below then leaves both the message and the code in place.
        if (errorMessage != null) {
            setErrorCode(-10);
            initFailed = true;
        } else {
            initFailed = false;
        }

        // Starts from a clean state and applies the language through setLanguage with no explicit
        // locale.
        reset(false);


    }

    /**
     * Called from the field initializer of configReader, during construction.
     */
    protected ConfigReader createConfigReader() {
        return new ConfigReader(this);
    }

    /**
     * Lang receives a supplier rather than a value, so the language is read from the configuration
     * when Lang asks for it, not here.
     */
    protected Lang createLang() {
        return new Lang(() -> configReader.loadConfig().getCurrentLanguage());
    }

    public Lang getLang() {
        return lang;
    }

    /**
     * Takes the [description, plugin] pairs built by a sign action, hands them with this signer to
     * the window manager, and places the window through WindowLocator before showing it.
     */
    protected void createAndshowGUI(List<Object[]> activePlugins) {
        WindowLocator locator = new WindowLocator();
        dSignerWindow = new DSignerWindowManager(locator.getOwner(), this, activePlugins);

        locator.setWindowLocation(dSignerWindow.getWindow());
        dSignerWindow.getWindow().setVisible(true);
    }


    /**
     * Linear search by exact type name; the first match wins, and a miss throws
     * NoSuchPluginException naming the type, which the sign actions turn into code -12.
     */
    protected PluginInfo getPluginInfo(String dataType) throws NoSuchPluginException {
        PluginInfo pluginInfo;
        for (int i = 0; i < this.installedPluginsInfo.size(); i++) {
            pluginInfo = this.installedPluginsInfo.get(i);
            if (pluginInfo.getTypeName().equals(dataType)) {
                return pluginInfo;
            }
        }
        throw new NoSuchPluginException(Lang.getText("errorNenajdenyPlugin") + " (" + dataType + ")");
    }

    /**
     * Entry point for v1.0 signatures. It returns the error code after the privileged SignAction
     * has run: 0 when validation passed and the window was shown, otherwise the code the action or
     * a guard set. An unexpected Throwable is shown in a dialog and ends as -10.
     */
    public int sign(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, Callback callback) {
        try {
            getLang().refreshLanguage();

            // A construction failure short-circuits before resetRequired is touched, so the
            // constructor's -10 is returned unchanged.
            if (initFailed) {
                return getErrorCode();
            }

            // Trace: the first call after reset finds resetRequired false, sets it and continues;
            // a second call without reset gets -13 and its message, unless an earlier negative
            // code is still set, which setErrorCode keeps and the next check returns.
            if (resetRequired) {
                setErrorCode(-13);
                errorMessage = Lang.getText("potrebnyResetAplikacie");
            } else {
                resetRequired = true;
            }

            // A negative code left from earlier, for example by loadConfiguration or by the reset
            // guard above, stops the run here.
            if (getErrorCode() != 0) {
                return getErrorCode();
            }

            signatureId = DSignerUtils.removeBOM(signatureId);
            digestAlgUri = DSignerUtils.removeBOM(digestAlgUri);
            signaturePolicyIdentifier = DSignerUtils.removeBOM(signaturePolicyIdentifier);

            SignAction sign = new SignAction(this, signatureId, digestAlgUri, signaturePolicyIdentifier);

            this.callback = callback;


            // doPrivileged runs the action synchronously on this thread; its return value is
            // ignored and the outcome is read from the error code.
            AccessController.doPrivileged(sign);
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            errorMessage = Lang.getText("neocakavanaChybaAplikacie");
            DSignerUtils.showError(getOwnerWindow(), errorMessage, t);
            setErrorCode(-10);
        }

        return getErrorCode();
    }

    /**
     * Same guards as sign, for v1.1 signatures with an optional data envelope id, URI and
     * description that Sign11Action validates.
     */
    public int sign11(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, String dataEnvelopeId, String dataEnvelopeURI, String dataEnvelopeDescr, Callback callback) {

        try {
            getLang().refreshLanguage();

            if (initFailed) {
                return getErrorCode();
            }


            if (resetRequired) {
                setErrorCode(-13);
                errorMessage = Lang.getText("potrebnyResetAplikacie");
            } else {
                resetRequired = true;
            }

            if (getErrorCode() != 0) {
                return getErrorCode();
            }


            signatureId = DSignerUtils.removeBOM(signatureId);
            digestAlgUri = DSignerUtils.removeBOM(digestAlgUri);
            signaturePolicyIdentifier = DSignerUtils.removeBOM(signaturePolicyIdentifier);
            dataEnvelopeId = DSignerUtils.removeBOM(dataEnvelopeId);
            dataEnvelopeURI = DSignerUtils.removeBOM(dataEnvelopeURI);
            dataEnvelopeDescr = DSignerUtils.removeBOM(dataEnvelopeDescr);


            Sign11Action sign11 = new Sign11Action(this, signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId, dataEnvelopeURI, dataEnvelopeDescr);
            this.callback = callback;


            AccessController.doPrivileged(sign11);
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            errorMessage = Lang.getText("neocakavanaChybaAplikacie");
            DSignerUtils.showError(getOwnerWindow(), errorMessage, t);
            setErrorCode(-10);
        }
        return getErrorCode();
    }

    public ConfigReader getConfigReader() {
        return configReader;
    }

    /**
     * Same guards as sign11, running Sign20Action for v2.0 signatures.
     */
    public int sign20(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, String dataEnvelopeId, String dataEnvelopeURI, String dataEnvelopeDescr, Callback callback) {

        try {
            getLang().refreshLanguage();
            if (initFailed) {
                return getErrorCode();
            }


            if (resetRequired) {
                setErrorCode(-13);
                errorMessage = Lang.getText("potrebnyResetAplikacie");
            } else {
                resetRequired = true;
            }

            if (getErrorCode() != 0) {
                return getErrorCode();
            }


            signatureId = DSignerUtils.removeBOM(signatureId);
            digestAlgUri = DSignerUtils.removeBOM(digestAlgUri);
            signaturePolicyIdentifier = DSignerUtils.removeBOM(signaturePolicyIdentifier);
            dataEnvelopeId = DSignerUtils.removeBOM(dataEnvelopeId);
            dataEnvelopeURI = DSignerUtils.removeBOM(dataEnvelopeURI);
            dataEnvelopeDescr = DSignerUtils.removeBOM(dataEnvelopeDescr);


            Sign20Action sign20 = new Sign20Action(this, signatureId, digestAlgUri, signaturePolicyIdentifier, dataEnvelopeId, dataEnvelopeURI, dataEnvelopeDescr);
            this.callback = callback;


            AccessController.doPrivileged(sign20);
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            errorMessage = Lang.getText("neocakavanaChybaAplikacie");
            DSignerUtils.showError(getOwnerWindow(), errorMessage, t);
            setErrorCode(-10);
        }
        return getErrorCode();

    }

    /**
     * Entry point for baseline ASiC-E signatures through SignBpAction, which treats the policy
     * identifier as optional.
     */
    public int signBp(String signatureId, String digestAlgUri, String signaturePolicyIdentifier, Callback callback) {

        try {
            getLang().refreshLanguage();
            if (initFailed) {
                return getErrorCode();
            }


            if (getErrorCode() != 0) {
                return getErrorCode();
            }

            SignBpAction signBp = new SignBpAction(this, signatureId, digestAlgUri, signaturePolicyIdentifier);
            this.callback = callback;


            AccessController.doPrivileged(signBp);
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            errorMessage = Lang.getText("neocakavanaChybaAplikacie");
            DSignerUtils.showError(getOwnerWindow(), errorMessage, t);
            setErrorCode(-10);
        }

        return getErrorCode();

    }

    /**
     * Called with the certificate the user picked. The wait cursor is set on the window and tabs,
     * the format-specific builder runs, and the finally block hides and disposes the signature
     * dialog and restores the cursors whether the builder succeeded, returned early after a policy
     * error, or threw.
     */
    public void createSignature(CertificateInfo certInfo) throws SignatureCreationException {
        try {
            dSignerWindow.getWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            dSignerWindow.getTabbedPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // formatVersion was set by the sign action that opened the window; a value with no
            // case here raises SignatureCreationException.
            switch (formatVersion) {
                case v10:
                    createSignature10(certInfo);
                    break;

                case v11:
                    createSignature11(certInfo);
                    break;

                case v20:
                    createSignature20(certInfo);
                    break;

                case vBP:
                    createSignatureBp(certInfo);
                    break;


                default:
                    throw new SignatureCreationException(Lang.getText("nepodporovanyFormatPodpisu"));
            }
        } finally {


            dSignerWindow.getSignatureDialog().setVisible(false);
            dSignerWindow.getSignatureDialog().dispose();


            dSignerWindow.getWindow().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dSignerWindow.getTabbedPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));


        }
    }

    /**
     * Builds a v1.0 signature. Plugin fragments are gathered first, the key is checked against the
     * policy, then the composer assembles the fragments; only the canonical SignedInfo is signed,
     * so every fragment it covers must be final before that step.
     */
    private void createSignature10(CertificateInfo certInfo) throws SignatureCreationException {
        try {
            String certAlias = certInfo.getAlias();
            // Saved so getParametrePodpisu can find the certificate details after signing.
            dataRepository.put("certificateAlias", certAlias);
            if (certInfo.getVydanyPreRFC() != null) {
                subjectCN = certInfo.getVydanyPreRFC();
            }

            // Four parallel lists with one entry per active plugin, in activePlugins order; each
            // entry is that plugin's own list of fragments.
            ArrayList<List> objectFrgsPlugins = new ArrayList<List>();
            ArrayList<List> referenceFrgsPlugins = new ArrayList<List>();
            ArrayList<List> manifestFrgsPlugins = new ArrayList<List>();
            ArrayList<List> xadesDOFFrgsPlugins = new ArrayList<List>();
            for (int i = 0; i < activePlugins.size(); i++) {
                IPlugin plugin = activePlugins.get(i);
                List<String> objFrgs = plugin.getDSObjects();
                List<String> refFrgs = plugin.getDSReferences();
                List<String> manFrgs = plugin.getDSManifests();
                List<String> xadesDOFFrgs = plugin.getXadesDataObjectFormats();
                objectFrgsPlugins.add(objFrgs);
                referenceFrgsPlugins.add(refFrgs);
                manifestFrgsPlugins.add(manFrgs);
                xadesDOFFrgsPlugins.add(xadesDOFFrgs);
            }

            // Example: a SHA-256 digest with an RSA key gives SHA256withRSA; the URI lookup yields
            // null for a combination missing from SUPPORTED_SIGNATURE_METHODS.
            signatureAlgorithm = getPrivateKeySignatureAlgorithm(certAlias);
            signatureAlgorithmURI = DSignerConstants.SUPPORTED_SIGNATURE_METHODS.get(signatureAlgorithm);
            // A key below the policy's minimum length shows a message and returns without a
            // signature, leaving stateSignSuccCreated false; NoSupportedAlgorithmException means
            // the public key is neither RSA nor DSA.
            try {
                if (!checkKeyLengthConstraints(certInfo.getCertificate(), signatureAlgorithmURI, this.signaturePolicyIdentifier)) {
                    DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("algoritmusPodpisuNevyhovujePP"));
                    return;
                }
            } catch (NoSupportedAlgorithmException e) {
                DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("nepodporovanyAlgPodpisu"));
                return;
            }

            frgComposer = new FragmentComposer(digestAlgURI, signatureAlgorithmURI);

            String signaturePropertiesFrg = frgComposer.getSignaturePropertiesFragment(signatureId, installedPluginsInfo, getClass().getName(), getProductVersion());
            String keyInfoFrg = frgComposer.getKeyInfoFragment(signatureId, certInfo);


            // The Base64 of the encoded certificate is kept for getSigningCertificate.
            byte[] certBytes = certInfo.getCertificate().getEncoded();
            signingCertificate = Base64Formatter.toBase64Enc(certBytes);

            // Also records the time in the signingTime field, which the timestamp check and
            // getSigningTimeUtc read later.
            String signingTime = getSigningTime();

            // The signed properties carry the signing time, the certificate, the policy identifier
            // with its digest value and each plugin's DataObjectFormat entries; they must exist
            // before SignedInfo, since getSignedInfoFragment receives them.
            String xadesSignedPropFrg = frgComposer.getXadesSignedPropertiesFragment(signatureId, certInfo, signingTime, this.signaturePolicyIdentifier, digestAlgURI, digestAlgValue, xadesDOFFrgsPlugins);
            String xadesQualifPropFrg = frgComposer.getXadesQualifyingPropertiesFragment(signatureId, xadesSignedPropFrg);

            String signedInfoFrg = frgComposer.getSignedInfoFragment(signatureId, signaturePropertiesFrg, keyInfoFrg, xadesSignedPropFrg, objectFrgsPlugins, referenceFrgsPlugins, manifestFrgsPlugins, dataRepository);

            this.dSignerWindow.getSignatureDialog().setVisible(false);
            this.dSignerWindow.getSignatureDialog().dispose();

            // SignedInfo is canonicalized and its UTF-8 bytes are signed; changing the SignedInfo
            // fragment after this point would make the SignatureValue fail verification.
            String canSignedInfoFrg = C14NCanonicalizer.canonicalize(signedInfoFrg);

            byte[] sigVal = computeDigitalSignature(canSignedInfoFrg.getBytes("UTF-8"), certAlias);
            String base64SigVal = Base64Formatter.toBase64Enc(sigVal);
            // Stored so getParametrePodpisu can print the signature value.
            dataRepository.put("signatureValueBase64", base64SigVal);

            String sigValFrg = frgComposer.getSignatureValueFragment(signatureId, base64SigVal, certAlias);

            // retrieveSignatureFrg joins the parts into the signature element, and
            // retrieveDataEnvelope then wraps it with the plugins' object fragments and the
            // envelope id, URI and description into the stored XML.
            String signatureFrg = frgComposer.retrieveSignatureFrg(signatureId, signedInfoFrg, sigValFrg, keyInfoFrg, xadesQualifPropFrg, signaturePropertiesFrg, manifestFrgsPlugins);

            signedXMLWithEnvelope = frgComposer.retrieveDataEnvelope(signatureFrg, objectFrgsPlugins, dataEnvelopeURI, dataEnvelopeId, dataEnvelopeDescr);
            signedXMLWithEnvelopeVersion = DSignerConstants.Version.v10;

            stateSignSuccCreated = true;
            dSignerWindow.updateGUIState(stateSignSuccCreated);
        } catch (SignatureCreationException e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw e;
        } catch (Throwable e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw new SignatureCreationException(null, e);
        }
    }

    /**
     * Same steps as createSignature10 with the v1.1 composer; the difference in flow is that
     * SigningTime may be left out.
     */
    private void createSignature11(CertificateInfo certInfo) throws SignatureCreationException {
        try {
            String certAlias = certInfo.getAlias();
            dataRepository.put("certificateAlias", certAlias);
            if (certInfo.getVydanyPreRFC() != null) {
                subjectCN = certInfo.getVydanyPreRFC();
            }


            ArrayList<List> objectFrgsPlugins = new ArrayList<List>();
            ArrayList<List> referenceFrgsPlugins = new ArrayList<List>();
            ArrayList<List> manifestFrgsPlugins = new ArrayList<List>();
            ArrayList<List> xadesDOFFrgsPlugins = new ArrayList<List>();
            for (int i = 0; i < activePlugins.size(); i++) {
                IPlugin plugin = activePlugins.get(i);
                List<String> objFrgs = plugin.getDSObjects();
                List<String> refFrgs = plugin.getDSReferences();
                List<String> manFrgs = plugin.getDSManifests();
                List<String> xadesDOFFrgs = plugin.getXadesDataObjectFormats();
                objectFrgsPlugins.add(objFrgs);
                referenceFrgsPlugins.add(refFrgs);
                manifestFrgsPlugins.add(manFrgs);
                xadesDOFFrgsPlugins.add(xadesDOFFrgs);
            }

            signatureAlgorithm = getPrivateKeySignatureAlgorithm(certAlias);
            signatureAlgorithmURI = DSignerConstants.SUPPORTED_SIGNATURE_METHODS.get(signatureAlgorithm);
            try {
                if (!checkKeyLengthConstraints(certInfo.getCertificate(), signatureAlgorithmURI, this.signaturePolicyIdentifier)) {
                    DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("algoritmusPodpisuNevyhovujePP"));
                    return;
                }
            } catch (NoSupportedAlgorithmException e) {
                DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("nepodporovanyAlgPodpisu"));
                return;
            }

            frgComposer = new FragmentComposerV11(digestAlgURI, signatureAlgorithmURI);

            String signaturePropertiesFrg = frgComposer.getSignaturePropertiesFragment(signatureId, installedPluginsInfo, getClass().getName(), getProductVersion());
            String keyInfoFrg = frgComposer.getKeyInfoFragment(signatureId, certInfo);


            byte[] certBytes = certInfo.getCertificate().getEncoded();
            signingCertificate = Base64Formatter.toBase64Enc(certBytes);

            // Trace: when the policy does not require a signing time and the caller passed
            // includeSigningTime false, an empty string is used, no SigningTime element is written
            // and signingTime stays null as reset left it; every other combination runs
            // getSigningTime.
            String signingTime = ((!signingTimePolicy && !includeSigningTime) ? "" : getSigningTime());

            String xadesSignedPropFrg = frgComposer.getXadesSignedPropertiesFragment(signatureId, certInfo, signingTime, this.signaturePolicyIdentifier, digestAlgURI, digestAlgValue, xadesDOFFrgsPlugins);
            String xadesQualifPropFrg = frgComposer.getXadesQualifyingPropertiesFragment(signatureId, xadesSignedPropFrg);


            String signedInfoFrg = frgComposer.getSignedInfoFragment(signatureId, signaturePropertiesFrg, keyInfoFrg, xadesSignedPropFrg, objectFrgsPlugins, referenceFrgsPlugins, manifestFrgsPlugins, dataRepository);


            this.dSignerWindow.getSignatureDialog().setVisible(false);
            this.dSignerWindow.getSignatureDialog().dispose();

            String canSignedInfoFrg = C14NCanonicalizer.canonicalize(signedInfoFrg);

            byte[] sigVal = computeDigitalSignature(canSignedInfoFrg.getBytes("UTF-8"), certAlias);
            String base64SigVal = Base64Formatter.toBase64Enc(sigVal);

            dataRepository.put("signatureValueBase64", base64SigVal);

            String sigValFrg = frgComposer.getSignatureValueFragment(signatureId, base64SigVal, certAlias);

            String signatureFrg = frgComposer.retrieveSignatureFrg(signatureId, signedInfoFrg, sigValFrg, keyInfoFrg, xadesQualifPropFrg, signaturePropertiesFrg, manifestFrgsPlugins);

            signedXMLWithEnvelope = frgComposer.retrieveDataEnvelope(signatureFrg, objectFrgsPlugins, dataEnvelopeURI, dataEnvelopeId, dataEnvelopeDescr);
            signedXMLWithEnvelopeVersion = DSignerConstants.Version.v11;

            stateSignSuccCreated = true;
            dSignerWindow.updateGUIState(stateSignSuccCreated);
        } catch (SignatureCreationException e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw e;
        } catch (Throwable e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw new SignatureCreationException(null, e);
        }
    }

    /**
     * Same steps as createSignature10 with the v2.0 composer, except that plugin manifests are not
     * collected.
     */
    private void createSignature20(CertificateInfo certInfo) throws SignatureCreationException {
        try {
            String certAlias = certInfo.getAlias();
            dataRepository.put("certificateAlias", certAlias);
            if (certInfo.getVydanyPreRFC() != null) {
                subjectCN = certInfo.getVydanyPreRFC();
            }


            ArrayList<List> objectFrgsPlugins = new ArrayList<List>();
            ArrayList<List> referenceFrgsPlugins = new ArrayList<List>();
            ArrayList<List> xadesDOFFrgsPlugins = new ArrayList<List>();
            for (int i = 0; i < activePlugins.size(); i++) {
                IPlugin plugin = activePlugins.get(i);
                List<String> objFrgs = plugin.getDSObjects();
                List<String> refFrgs = plugin.getDSReferences();
                List<String> xadesDOFFrgs = plugin.getXadesDataObjectFormats();
                objectFrgsPlugins.add(objFrgs);
                referenceFrgsPlugins.add(refFrgs);
                xadesDOFFrgsPlugins.add(xadesDOFFrgs);
            }

            signatureAlgorithm = getPrivateKeySignatureAlgorithm(certAlias);
            signatureAlgorithmURI = DSignerConstants.SUPPORTED_SIGNATURE_METHODS.get(signatureAlgorithm);
            try {
                if (!checkKeyLengthConstraints(certInfo.getCertificate(), signatureAlgorithmURI, this.signaturePolicyIdentifier)) {
                    DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("algoritmusPodpisuNevyhovujePP"));
                    return;
                }
            } catch (NoSupportedAlgorithmException e) {
                DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("nepodporovanyAlgPodpisu"));
                return;
            }

            frgComposer = new FragmentComposerV20(digestAlgURI, signatureAlgorithmURI);

            String signaturePropertiesFrg = frgComposer.getSignaturePropertiesFragment(signatureId, installedPluginsInfo, getClass().getName(), getProductVersion());
            String keyInfoFrg = frgComposer.getKeyInfoFragment(signatureId, certInfo);


            byte[] certBytes = certInfo.getCertificate().getEncoded();
            signingCertificate = Base64Formatter.toBase64Enc(certBytes);

            String signingTime = getSigningTime();

            String xadesSignedPropFrg = frgComposer.getXadesSignedPropertiesFragment(signatureId, certInfo, signingTime, this.signaturePolicyIdentifier, digestAlgURI, digestAlgValue, xadesDOFFrgsPlugins);
            String xadesQualifPropFrg = frgComposer.getXadesQualifyingPropertiesFragment(signatureId, xadesSignedPropFrg);


            // No manifest lists exist for v2.0, so null is passed here and when the signature
            // element is assembled.
            String signedInfoFrg = frgComposer.getSignedInfoFragment(signatureId, signaturePropertiesFrg, keyInfoFrg, xadesSignedPropFrg, objectFrgsPlugins, referenceFrgsPlugins, null, dataRepository);


            this.dSignerWindow.getSignatureDialog().setVisible(false);
            this.dSignerWindow.getSignatureDialog().dispose();

            String canSignedInfoFrg = C14NCanonicalizer.canonicalize(signedInfoFrg);

            byte[] sigVal = computeDigitalSignature(canSignedInfoFrg.getBytes("UTF-8"), certAlias);
            String base64SigVal = Base64Formatter.toBase64Enc(sigVal);

            dataRepository.put("signatureValueBase64", base64SigVal);

            String sigValFrg = frgComposer.getSignatureValueFragment(signatureId, base64SigVal, certAlias);

            String signatureFrg = frgComposer.retrieveSignatureFrg(signatureId, signedInfoFrg, sigValFrg, keyInfoFrg, xadesQualifPropFrg, signaturePropertiesFrg, null);

            signedXMLWithEnvelope = frgComposer.retrieveDataEnvelope(signatureFrg, objectFrgsPlugins, dataEnvelopeURI, dataEnvelopeId, dataEnvelopeDescr);
            signedXMLWithEnvelopeVersion = DSignerConstants.Version.v20;

            stateSignSuccCreated = true;
            dSignerWindow.updateGUIState(stateSignSuccCreated);
        } catch (SignatureCreationException e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw e;
        } catch (Throwable e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw new SignatureCreationException(null, e);
        }
    }

    /**
     * Baseline variant: instead of embedding objects in XML, each BpPlugin supplies a file for an
     * ASiC-E container, and the signature XML is kept in xadesSignatures for later timestamping.
     */
    private void createSignatureBp(CertificateInfo certInfo) throws SignatureCreationException {


        try {
            String certAlias = certInfo.getAlias();
            dataRepository.put("certificateAlias", certAlias);
            if (certInfo.getVydanyPreRFC() != null) {
                subjectCN = certInfo.getVydanyPreRFC();
            }

            ArrayList<List> referenceFrgsPlugins = new ArrayList<List>();
            ArrayList<List> xadesDOFFrgsPlugins = new ArrayList<List>();
            asicFiles = new ArrayList<BpFileObject>();
            for (int i = 0; i < activePlugins.size(); i++) {
                // Every active plugin must be a BpPlugin; any other type fails this cast and ends
                // as a wrapped SignatureCreationException.
                BpPlugin plugin = (BpPlugin) activePlugins.get(i);
                List<String> refFrgs = plugin.getDSReferences();
                List<String> xadesDOFFrgs = plugin.getXadesDataObjectFormats();
                referenceFrgsPlugins.add(refFrgs);
                xadesDOFFrgsPlugins.add(xadesDOFFrgs);
                asicFiles.add(plugin.getObjectFile());
            }

            signatureAlgorithm = getPrivateKeySignatureAlgorithm(certAlias);
            signatureAlgorithmURI = DSignerConstants.SUPPORTED_SIGNATURE_METHODS.get(signatureAlgorithm);


            try {
                // Without a policy identifier there are no length limits, so the whole check is
                // skipped, including the RSA or DSA key test.
                if (!DSignerUtils.isBlank(this.signaturePolicyIdentifier) && !checkKeyLengthConstraints(certInfo.getCertificate(), signatureAlgorithmURI, this.signaturePolicyIdentifier)) {
                    DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("algoritmusPodpisuNevyhovujePP"));
                    return;
                }
            } catch (NoSupportedAlgorithmException e) {
                DSignerUtils.showErrorWithoutKeyStoreClose(dSignerWindow.getSignatureDialog(), Lang.getText("nepodporovanyAlgPodpisu"));
                return;
            }


            frgComposer = new FragmentComposerVBP(digestAlgURI, signatureAlgorithmURI);


            String signaturePropertiesFrg = frgComposer.getSignaturePropertiesFragment(signatureId, installedPluginsInfo, getClass().getName(), getProductVersion());
            String keyInfoFrg = frgComposer.getKeyInfoFragment(signatureId, certInfo);


            byte[] certBytes = certInfo.getCertificate().getEncoded();
            signingCertificate = Base64Formatter.toBase64Enc(certBytes);

            String signingTime = getSigningTime();

            String xadesSignedPropFrg = frgComposer.getXadesSignedPropertiesFragment(signatureId, certInfo, signingTime, this.signaturePolicyIdentifier, digestAlgURI, digestAlgValue, xadesDOFFrgsPlugins);
            String xadesQualifPropFrg = frgComposer.getXadesQualifyingPropertiesFragment(signatureId, xadesSignedPropFrg);


            // Neither object fragments nor manifests are passed; only the plugins' reference
            // fragments and DataObjectFormats come from the plugins here.
            String signedInfoFrg = frgComposer.getSignedInfoFragment(signatureId, signaturePropertiesFrg, keyInfoFrg, xadesSignedPropFrg, null, referenceFrgsPlugins, null, dataRepository);


            this.dSignerWindow.getSignatureDialog().setVisible(false);
            this.dSignerWindow.getSignatureDialog().dispose();

            String canSignedInfoFrg = C14NCanonicalizer.canonicalize(signedInfoFrg);

            byte[] sigVal = computeDigitalSignature(canSignedInfoFrg.getBytes("UTF-8"), certAlias);

            String base64SigVal = Base64Formatter.toBase64Enc(sigVal);
            dataRepository.put("signatureValueBase64", base64SigVal);

            String sigValFrg = frgComposer.getSignatureValueFragment(signatureId, base64SigVal, certAlias);

            xadesSignatures = frgComposer.retrieveSignatureFrg(signatureId, signedInfoFrg, sigValFrg, keyInfoFrg, xadesQualifPropFrg, signaturePropertiesFrg, null);
            // Each data object must have produced one file: for example 2 objects and 2 files
            // pass, while 0 files, or 2 objects with 1 file, raise an error naming both counts.
            if (asicFiles.size() == 0 || dtbsCollection.size() != asicFiles.size()) {
                throw new SignatureCreationException(Lang.getText("chybaPocetSuborov") + " " + dtbsCollection.size() + " " + asicFiles.size());
            }
            // The container is built from the signature XML and the collected files;
            // addSignatureTimestamp repeats this with the timestamped XML.
            signatureWithASiCEnvelope = ASiCUtils.createASiCE(xadesSignatures, asicFiles);
            stateSignSuccCreated = true;
            dSignerWindow.updateGUIState(stateSignSuccCreated);

        } catch (SignatureCreationException e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw e;
        } catch (Throwable e) {
            LOG.error("Chyba pri vytvarani podpisu", e);
            throw new SignatureCreationException(null, e);
        }
    }

    /**
     * Signs the bytes with the key for the alias and returns the raw signature. The algorithm name
     * joins digestAlg without hyphens, "with" and the key algorithm, so SHA-512 and RSA give
     * SHA512withRSA. The key store is closed in the finally block whether signing succeeds or not.
     */
    protected byte[] computeDigitalSignature(byte[] data, String certAlias) throws Exception {

        try {
            PrivateKey privateKey = KeyStoreManager.getPrivateKey(dSignerWindow.getWindow(), certAlias);
            String signatureAlg = privateKey.getAlgorithm();

            String signatureWithDigestAlg = digestAlg.replaceAll("-", "") + "with" + signatureAlg;
            Signature sign = Signature.getInstance(signatureWithDigestAlg);

            sign.initSign(privateKey);
            sign.update(data);
            byte[] sig = sign.sign();

            // the fresh signature is checked against the certificate's public key before it is used
            Signature verifier = Signature.getInstance(signatureWithDigestAlg, "BC");
            verifier.initVerify(KeyStoreManager.getCertificate(certAlias).getPublicKey());
            verifier.update(data);
            boolean verified = verifier.verify(sig);
            if (!verified) {
                throw new SignatureCreationException(Lang.getText("chybaOvereniaPodpisanehoDokumentu"));
            }

            return sig;

        } finally {
            KeyStoreManager.close(dSignerWindow.getWindow(), this);
        }
    }

    /**
     * Scans availableCerts for the alias saved in dataRepository; getParametrePodpisu uses it
     * after signing.
     */
    protected CertificateInfo getCertInfo(String certAlias) {
        getLang().refreshLanguage();

        CertificateInfo certInfo = null;
        for (int i = 0; i < availableCerts.size(); i++) {
            certInfo = availableCerts.get(i);
            if (certInfo.getAlias().equals(certAlias)) {
                break;
            }
        }
        return certInfo;
    }

    /**
     * Clears per-run state so a new run can start: data objects, the shared map, the success flag,
     * the outputs of the current mode, token info, dialog size, signing time, signer identity,
     * plugins and the default filter. Policy and digest fields, formatVersion and xadesSignatures
     * keep their values until the next run overwrites them.
     */
    public void reset(boolean dontResetLang) {
        this.dtbsCollection = new ArrayList<IDataObject>();
        this.dataRepository = new HashMap();
        this.stateSignSuccCreated = false;
        if (baseline) {
            this.signatureWithASiCEnvelope = null;
            this.signatureAndTimeStampWithASiCEnvelope = null;
            this.asicFiles = null;
        } else {
            this.signedXMLWithEnvelope = "";
            this.signedXMLWithEnvelopeAndTimeStamp = "";
        }

        tokenInfo = null;
        this.dialogWitdh = DSignerConstants.DIALOG_DEFAULT_WIDTH;
        this.dialogHeight = DSignerConstants.DIALOG_DEFAULT_HEIGHT;
        this.signingTime = null;
        this.subjectCN = null;
        this.signingCertificate = null;
        this.activePlugins = new ArrayList<IPlugin>();
        this.defaultCertFilter = null;
        // dontResetLang true keeps the language chosen earlier.
        if (!dontResetLang) {
            getLang().setLanguage(getOwnerWindow(), null);
        }

        // After a failed construction the error is kept, so later calls still report why the
        // signer is unusable.
        if (!initFailed) {
            errorMessage = null;
            errorCode = 0;
        }
        // Re-arms sign, sign11 and sign20.
        resetRequired = false;

    }

    /**
     * Returns the value of the first RDN whose type is CN, compared case-insensitively and cast to
     * String, or null when there is none or ln is null.
     */
    protected String getCNValue(LdapName ln) {
        if (ln != null) {
            for (Rdn rdn : ln.getRdns()) {
                if (rdn.getType().equalsIgnoreCase("CN")) {
                    return (String) rdn.getValue();
                }
            }
        }
        return null;
    }


    /**
     * Builds a multi-line, tab-indented text with localized labels describing the format, the
     * policy, the signature value and the signer certificate. Values known only after signing show
     * a placeholder until stateSignSuccCreated is true. Returns null after a failed construction.
     */
    public String getParametrePodpisu() {
        if (initFailed) {
            return null;
        }


        // Dates print as day.month.year hours:minutes:seconds in the JVM's default time zone.
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String str = "";

        str += Lang.getText("specifikaciaFormatuPodpisu") + ": " + envelopeNS + "\n";
        str += "\t" + Lang.getText("identifikatorAlgoritmuKanonizacie") + ": " + "http://www.w3.org/TR/2001/REC-xml-c14n-20010315" + "\n";
        str += "\t" + Lang.getText("identifikatorAlgoritmuDigitalnehoPodpisu") + ": ";
        if (!stateSignSuccCreated) {
            str += "(" + Lang.getText("informaciaDostupnaPoPodpisani") + ")" + "\n\n";
        } else {
            str += signatureAlgorithmURI + "\n\n";
        }

        str += Lang.getText("podpisovaPolitika") + ":\n";
        str += "\t" + Lang.getText("identifikatorPodpisovejPolitiky") + ": " + signaturePolicyIdentifier + "\n";
        str += "\t" + Lang.getText("identifikatorAlgoritmuDigitalnehoOdtlacku") + ": " + digestAlgURI + "\n";
        // Prints null when the policy has no digest for this algorithm, since getDigestValue
        // returns null then.
        str += "\t" + Lang.getText("hodnotaDigitalnehoOdtlacku") + ": " + getDigestValue(signaturePolicyIdentifier, digestAlgURI) + "\n";
        // Holds notBefore and notAfter of the current policy, or is null when it is not installed,
        // in which case both lines stay empty.
        Date policyDates[] = getPolicyValidityTimes();
        str += "\t" + Lang.getText("platnostOd") + ": " + (policyDates != null && policyDates.length > 0 ? df.format(policyDates[0]) : "") + "\n";
        str += "\t" + Lang.getText("platnostDo") + ": " + (policyDates != null && policyDates.length > 1 ? df.format(policyDates[1]) : "") + "\n";
        str += "\t" + Lang.getText("povinnostUvadzatDatumCasPodpisu") + ": " + (getPolicySigningTime(signaturePolicyIdentifier) ? Lang.getText("ano") : Lang.getText("nie")) + "\n";
        str += "\t" + Lang.getText("pouzitieInfo") + "\n\n";


        str += Lang.getText("hodnotaDigitalnehoPodpisu") + ": ";
        if (!stateSignSuccCreated) {
            str += "(" + Lang.getText("informaciaDostupnaPoPodpisani") + ")" + "\n\n";
        } else {
            str += ((String) dataRepository.get("signatureValueBase64")) + "\n\n";
        }

        CertificateInfo certInfo = null;
        // The certificate is looked up only after signing, through the alias stored in
        // dataRepository.
        if (this.stateSignSuccCreated) {
            String certAlias = (String) dataRepository.get("certificateAlias");
            certInfo = getCertInfo(certAlias);
        }

        str += Lang.getText("identifikaciaCertifikatuPodpisovatela") + ": " + "\n";
        str += "\t" + Lang.getText("vydavatel") + ": ";
        if (!this.stateSignSuccCreated) {
            str += "(" + Lang.getText("informaciaDostupnaPoPodpisani") + ")" + "\n";
        } else {
            str += certInfo.getVydavatel() + "\n";
        }

        str += "\t" + Lang.getText("serioveCislo") + ": ";
        if (!this.stateSignSuccCreated) {
            str += "(" + Lang.getText("informaciaDostupnaPoPodpisani") + ")" + "\n";
        } else {
            str += certInfo.getSerioveCislo() + "\n";
        }

        str += "\t" + Lang.getText("nazovSubjektu") + ": ";
        if (!this.stateSignSuccCreated) {
            str += "(" + Lang.getText("informaciaDostupnaPoPodpisani") + ")" + "\n\n";
        } else {
            str += certInfo.getVydanyPre() + "\n\n";
        }

        // && binds tighter than ||, so the signing time line appears for v1.0 and v2.0 always, and
        // for v1.1 only when the policy or the caller asked for a signing time.
        if (envelopeNS.equals("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1") && (signingTimePolicy || includeSigningTime) || envelopeNS.equals("http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0") || envelopeNS.equals("http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0")) {
            str += Lang.getText("datumACasVytvoreniaPodpisu") + ": ";
            if (!this.stateSignSuccCreated) {
                str += "(" + Lang.getText("informaciaDostupnaPoPodpisani") + ")" + "\n\n";
            } else {
                str += df.format(getSigningTimeUtc());
            }
        }

        return str;
    }

    /**
     * Registers one data object for the next signing run and returns 0, or -3 when no plugins are
     * installed, -4 for null, -1 when an object with the same type and id bytes is present, -2 for
     * a type no installed plugin has, -10 for anything unexpected. The result is only returned;
     * errorCode itself is not changed.
     */
    public int addObject(IDataObject dataObject) {
        getLang().refreshLanguage();

        if (initFailed) {
            return errorCode;
        }

        try {
            if (installedPluginsInfo.isEmpty()) {
                return -3;
            }
            if (dataObject == null) {
                errorMessage = Lang.getText("chybaDataObjectNull");
                return -4;
            }

            // A duplicate needs both type and id to match, so the same id under a different type
            // is accepted.
            Iterator iterator = this.dtbsCollection.iterator();
            IDataObject savedObject;
            while (iterator.hasNext()) {
                savedObject = (IDataObject) iterator.next();
                if (Arrays.equals(dataObject.getDataType(), savedObject.getDataType()) && Arrays.equals(dataObject.getObjectId(), savedObject.getObjectId())) {
                    errorMessage = Lang.getText("duplikovanyDataObjectId") + ": " + new String(savedObject.getObjectId(), "UTF-8");
                    return -1;
                }
            }

            boolean knownObject = false;
            for (PluginInfo pluginInfo : installedPluginsInfo) {
                // Type names are compared as UTF-8 bytes against the object's type bytes.
                if (Arrays.equals(pluginInfo.getTypeName().getBytes("UTF-8"), dataObject.getDataType())) {
                    knownObject = true;
                    break;
                }
            }
            if (!knownObject) {
                errorMessage = Lang.getText("neznamyDataObjectTyp") + ": " + new String(dataObject.getDataType(), "UTF-8");
                return -2;
            }

            dtbsCollection.add(dataObject);
            return 0;
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie", t);
            errorMessage = Lang.getText("neocakavanaChybaAplikacie");
            DSignerUtils.showError(getOwnerWindow(), errorMessage, t);
            return -10;
        }
    }

    /**
     * displayGui is only stored and read back through isSigningTimeDisplayGui; includeSigningTime
     * affects v1.1 signatures and the summary text.
     */
    public void setSigningTimeProcessing(boolean displayGui, boolean includeSigningTime) {
        this.includeSigningTime = includeSigningTime;
        this.signingTimeDisplayGui = displayGui;
    }

    /**
     * Opens the private key for the alias, with the signer window as parent, and names the
     * signature algorithm from digestAlg and the key algorithm, e.g. SHA-256 with an EC key gives
     * SHA256withEC. A null key raises a plain Exception, which the signature builders wrap.
     */
    protected String getPrivateKeySignatureAlgorithm(String certAlias) throws Exception {
        PrivateKey privateKey = KeyStoreManager.getPrivateKey(dSignerWindow.getWindow(), certAlias);
        if (privateKey == null) {
            throw new Exception(Lang.getText("chybaNacitaniaPrivatnehoKluca"));
        }

        String signatureAlg = privateKey.getAlgorithm();
        String signatureWithDigestAlg = digestAlg.replaceAll("-", "") + "with" + signatureAlg;
        return signatureWithDigestAlg;
    }

    /**
     * True when SUPPORTED_HASH_ALGORITHMS maps the URI to a Java name; the same map gives
     * digestAlg through getHashAlgorithmFromHashAlgorithmURI.
     */
    protected boolean isHashAlgorithmSupported(String hashAlgURI) {
        String hashAlg = DSignerConstants.SUPPORTED_HASH_ALGORITHMS.get(hashAlgURI);
        if (hashAlg != null) {
            return true;
        }
        return false;
    }

    protected String getHashAlgorithmFromHashAlgorithmURI(String hashAlgURI) {
        return DSignerConstants.SUPPORTED_HASH_ALGORITHMS.get(hashAlgURI);
    }

    protected boolean isEnvelopeNSSupported(String envelopeNS) {
        if (DSignerConstants.SUPPORTED_ENVELOPE_NS.contains(envelopeNS)) {
            return true;
        }
        return false;
    }

    /**
     * Goes through every policy with the identifier and, within each, the SigPolicyHash entries
     * for one whose digest method equals the URI; the first hit is returned Base64-encoded, and
     * null means no hash exists for that algorithm.
     */
    protected String getDigestValue(String signaturePolicyIdentifier, String digestAlgURI) {
        SignaturePolicyInfoType signaturePolicyInfoType;
        DigestAlgAndValueType algAndValueType;

        for (int i = 0; i < this.installedSignaturePolicies.size(); i++) {

            signaturePolicyInfoType = this.installedSignaturePolicies.get(i);

            if (signaturePolicyInfoType.getIdentifier().equals(signaturePolicyIdentifier)) {
                Iterator iterator = signaturePolicyInfoType.getSigPolicyHash().iterator();
                while (iterator.hasNext()) {
                    algAndValueType = (DigestAlgAndValueType) iterator.next();
                    if (algAndValueType.getDigestMethod().getAlgorithm().equals(digestAlgURI)) {
                        return Base64Formatter.toBase64Enc((algAndValueType.getDigestValue()));
                    }

                }
            }
        }
        return null;
    }

    /**
     * Whether the first policy with this identifier requires a signing time; an unknown identifier
     * yields false.
     */
    protected boolean getPolicySigningTime(String signaturePolicyIdentifier) {
        SignaturePolicyInfoType signaturePolicyInfoType;

        for (int i = 0; i < installedSignaturePolicies.size(); i++) {
            signaturePolicyInfoType = installedSignaturePolicies.get(i);

            if (signaturePolicyInfoType.getIdentifier().equals(signaturePolicyIdentifier)) {
                return signaturePolicyInfoType.isSigningTime();
            }
        }
        return false;
    }

    /**
     * Reads the signaturePolicyIdentifier field, not a parameter, so it describes the policy of
     * the current run.
     */
    private Date[] getPolicyValidityTimes() {
        SignaturePolicyInfoType signaturePolicyInfoType;

        for (int i = 0; i < installedSignaturePolicies.size(); i++) {
            signaturePolicyInfoType = installedSignaturePolicies.get(i);
            if (signaturePolicyInfoType.getIdentifier().equals(signaturePolicyIdentifier)) {
                return new Date[]{
                        signaturePolicyInfoType.getNotBefore().toGregorianCalendar().getTime(),
                        signaturePolicyInfoType.getNotAfter().toGregorianCalendar().getTime()};
            }
        }
        return null;
    }

    /**
     * Uses the time chosen in the signer window when it returns one, otherwise the current time,
     * stores it in signingTime and returns it as an xades:SigningTime element in ISO 8601 form.
     */
    protected String getSigningTime() {
        String time = dSignerWindow.getSigningTime();
        if (time == null) {
            this.signingTime = Calendar.getInstance();
            return "<xades:SigningTime>" + DSignerUtils.formatISO8601(this.signingTime) + "</xades:SigningTime>";
        }
        this.signingTime = DSignerUtils.parseSigningTime(time);
        return "<xades:SigningTime>" + DSignerUtils.formatISO8601(this.signingTime) + "</xades:SigningTime>";
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public String getSignedXmlWithEnvelope() {
        return signedXMLWithEnvelope;
    }

    /**
     * Returns null for a blank signature or when UTF-8 encoding fails; otherwise the Base64 of the
     * XML's UTF-8 bytes.
     */
    public String getSignedXmlWithEnvelopeBase64() {
        if (!DSignerUtils.isBlank(getSignedXmlWithEnvelope())) {
            try {
                return Base64Formatter.toBase64Enc(getSignedXmlWithEnvelope().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LOG.error("Nepodporovane kodovanie pri prevode bytov vytvoreneho podpisu na retazec", e);
            }
        }

        return null;
    }

    /**
     * Null for a blank signature or when compression throws; the failure is only logged.
     */
    public String getSignedXmlWithEnvelopeGZipBase64() {
        if (!DSignerUtils.isBlank(getSignedXmlWithEnvelope())) {
            try {
                return DSignerUtils.compressGZipBase64(getSignedXmlWithEnvelope());
            } catch (IOException e) {
                LOG.error("Chyba pri kompresii vysledneho podpisu", e);
            }
        }

        return null;
    }

    public String getSignedXmlWithEnvelopeAndTimeStamp() {
        return signedXMLWithEnvelopeAndTimeStamp;
    }

    public String getSignedXmlWithEnvelopeAndTimeStampBase64() {
        if (!DSignerUtils.isBlank(getSignedXmlWithEnvelopeAndTimeStamp())) {
            try {
                return Base64Formatter.toBase64Enc(getSignedXmlWithEnvelopeAndTimeStamp().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LOG.error("Nepodporovane kodovanie pri prevode bytov vytvoreneho podpisu na retazec", e);
            }
        }
        return null;
    }

    /**
     * Same as the plain GZip variant, applied to the timestamped XML.
     */
    public String getSignedXmlWithEnvelopeAndTimeStampGZipBase64() {
        if (!DSignerUtils.isBlank(getSignedXmlWithEnvelopeAndTimeStamp())) {
            try {
                return DSignerUtils.compressGZipBase64(getSignedXmlWithEnvelopeAndTimeStamp());
            } catch (IOException e) {
                LOG.error("Chyba pri kompresii vysledneho podpisu", e);
            }
        }
        return null;
    }

    public byte[] getSignatureWithASiCEnvelope() {
        return signatureWithASiCEnvelope;
    }

    /**
     * Null while no container exists, for instance after reset in baseline mode.
     */
    public String getSignatureWithASiCEnvelopeBase64() {
        if (getSignatureWithASiCEnvelope() != null) {
            return Base64Formatter.toBase64Enc(getSignatureWithASiCEnvelope());
        }
        return null;
    }

    public byte[] getSignatureAndTimeStampWithASiCEnvelope() {
        return signatureAndTimeStampWithASiCEnvelope;
    }

    public String getSignatureAndTimeStampWithASiCEnvelopeBase64() {
        if (getSignatureAndTimeStampWithASiCEnvelope() != null) {
            return Base64Formatter.toBase64Enc(getSignatureAndTimeStampWithASiCEnvelope());
        }
        return null;
    }

    /**
     * Null when no signing time was recorded, such as for a v1.1 signature without SigningTime.
     */
    public Date getSigningTimeUtc() {
        if (this.signingTime != null) {
            return this.signingTime.getTime();
        }
        return null;
    }

    public String getSignerIdentification() {
        return this.subjectCN;
    }

    public void setAvailableCerts(ArrayList<CertificateInfo> availableCerts) {
        this.availableCerts = availableCerts;
    }

    /**
     * With a filter, CertFilter.filter builds the answer; without one the stored list itself is
     * returned, not a copy, so changes by the caller reach this signer.
     */
    public ArrayList<CertificateInfo> getAvailableCerts(CertificateFilterType certificateFilter) {
        if (certificateFilter != null) {
            return CertFilter.filter(certificateFilter, this.availableCerts);
        }
        return this.availableCerts;
    }

    public void setStateSignSuccCreated(boolean state) {
        this.stateSignSuccCreated = state;
    }

    public static String getProductVersion() {
        return productVersion;
    }

    public DSignerWindow getDSignerWindow() {
        return dSignerWindow;
    }

    public boolean isIncludeSigningTime() {
        return includeSigningTime;
    }

    public boolean isSigningTimePolicy() {
        return signingTimePolicy;
    }

    public boolean isSigningTimeDisplayGui() {
        return signingTimeDisplayGui;
    }

    /**
     * Creates a new instance of the plugin class registered for the type inside a privileged block
     * and returns it, or returns null after setting -12 for an unknown type or -10 for a class
     * that cannot be loaded or instantiated.
     */
    public Object getPlugin(String dataType) {
        getLang().refreshLanguage();

        if (initFailed) {
            return null;
        }

        try {
            final String dataTypeString = DSignerUtils.removeBOM(dataType);
            return AccessController.doPrivileged(new PrivilegedAction<Object>() {
                public Object run() {
                    try {
                        PluginInfo pluginInfo = getPluginInfo(dataTypeString);
                        String pluginName = pluginInfo.getPluginName();
                        return Class.forName(pluginName).newInstance();
                    } catch (NoSuchPluginException e) {
                        LOG.error("Nebol najdeny plugin pre pozadovany datovy typ", e);
                        errorMessage = e.getMessage();
                        // -12 keeps a missing plugin apart from the -10 load failures below.
                        setErrorCode(-12);
                    } catch (InstantiationException e) {
                        LOG.error("Neocakavana chyba aplikacie", e);
                        errorMessage = Lang.getText("neocakavanaChybaAplikacie");
                        setErrorCode(-10);
                    } catch (IllegalAccessException e) {
                        LOG.error("Neocakavana chyba aplikacie", e);
                        errorMessage = Lang.getText("neocakavanaChybaAplikacie");
                        setErrorCode(-10);
                    } catch (ClassNotFoundException e) {
                        LOG.error("Neocakavana chyba aplikacie", e);
                        errorMessage = Lang.getText("neocakavanaChybaAplikacie");
                        setErrorCode(-10);
                    }
                    return null;
                }
            });
        } catch (Throwable t) {
            LOG.error("Neocakavana chyba aplikacie pri ziskavani pluginu", t);
            errorMessage = Lang.getText("neocakavanaChybaAplikacie");
            setErrorCode(-10);
            return null;
        }
    }

    public void setWindowSize(int width, int height) {
        this.dialogWitdh = width;
        this.dialogHeight = height;
    }

    public int getDialogWidth() {
        return this.dialogWitdh;
    }

    public int getDialogHeight() {
        return this.dialogHeight;
    }

    /**
     * Compares identifiers exactly; on a miss it also sets the message and code -1, so callers
     * just return.
     */
    private boolean checkSignaturePolicyIdentifier(String signaturePolicyIdentifier) {
        SignaturePolicyInfoType signaturePolicyInfoType;
        for (int i = 0; i < this.installedSignaturePolicies.size(); i++) {
            signaturePolicyInfoType = this.installedSignaturePolicies.get(i);
            if (signaturePolicyInfoType.getIdentifier().equals(signaturePolicyIdentifier)) {
                return true;
            }
        }
        errorMessage = Lang.getText("chybaNespecifikovanaPodpisovaPolitika");
        setErrorCode(-1);
        return false;
    }

    /**
     * Installs the Fast JTattoo look and feel on the Swing event thread, waiting for it to finish,
     * and refreshes every existing window. Errors are logged, not thrown.
     */
    public static void installLookAndFeel() {
        try {
            DSignerUtils.swingInvokeAndWait(new Runnable() {
                public void run() {
                    try {
                        String laf = FastLookAndFeel.class.getName();
                        Properties props = new Properties();

                        props.put("logoString", "D.Signer/XAdES Java");
                        props.put("linuxStyleScrollBar", "off");
                        // The theme properties are applied before the look and feel is set, so the
                        // first installation already uses them.
                        FastLookAndFeel.setCurrentTheme(props);

                        try {
                            // If UIManager cannot load the class by name, an instance is installed
                            // directly and this class's loader is registered under UIManager's
                            // ClassLoader key so the UI delegate classes can be found.
                            UIManager.setLookAndFeel(laf);
                        } catch (ClassNotFoundException ignore) {
                            UIManager.setLookAndFeel(new FastLookAndFeel());
                            UIManager.put("ClassLoader", DSigner.class.getClassLoader());
                        }

                        installKeyBindings();

                        // Frames and dialogs keep native decorations instead of look-and-feel
                        // ones.
                        JFrame.setDefaultLookAndFeelDecorated(false);
                        JDialog.setDefaultLookAndFeelDecorated(false);

                        // Windows created before this call would otherwise keep the previous look
                        // and feel.
                        for (Window w : Window.getWindows()) {
                            SwingUtilities.updateComponentTreeUI(w);
                        }
                    } catch (Exception exc) {
                        LOG.error("Chyba instalacie LAF", exc);
                    }
                }
            });
        } catch (Throwable t) {
            LOG.error("Chyba instalacie LAF", t);
        }
    }

    // on macOS the clipboard shortcuts use the Command key
    private static void installKeyBindings() {
        int commandKey;
        InputMap im;
        if (OperatingSystem.MAC.equals(OSUtils.getCurrentOS())) {
            commandKey = InputEvent.META_DOWN_MASK;
            im = (InputMap) UIManager.get("EditorPane.focusInputMap");
            installStandartKeyMap(im, commandKey);

            im = (InputMap) UIManager.get("TextPane.focusInputMap");
            installStandartKeyMap(im, commandKey);

            im = (InputMap) UIManager.get("TextArea.focusInputMap");
            installStandartKeyMap(im, commandKey);

            im = (InputMap) UIManager.get("TextField.focusInputMap");
            installStandartKeyMap(im, commandKey);
        }
    }

    /**
     * Binds the command key plus C, V, A and X to the copy, paste, select-all and cut actions; an
     * input map the look and feel does not define is skipped.
     */
    private static void installStandartKeyMap(InputMap im, int commandKey) {
        if (im != null) {
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, commandKey), "copy-to-clipboard");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, commandKey), "paste-from-clipboard");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, commandKey), "select-all");
            im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, commandKey), "cut-to-clipboard");
        }
    }

    /**
     * Failures loading the Swing resource bundle are logged and ignored.
     */
    public static void installSwingLocalization() {
        try {
            AccessController.doPrivileged(new DSignerResourceBundleAction());
        } catch (Throwable t) {
            LOG.error("Chyba nacitania SWING lokalizacie", t);
        }
    }

    /**
     * Converts the code to a locale, applies it, and returns the code of the locale Lang reports
     * back.
     */
    public String setLanguage(String language) {
        language = DSignerUtils.removeBOM(language);
        return Lang.localeToCode(getLang().setLanguage(getOwnerWindow(), Lang.codeToLocale(language)));
    }

    public int getErrorCode() {
        return errorCode;
    }

    // a negative code only replaces a zero one, so the first reported error is kept
    public void setErrorCode(int errorCode) {
        // Trace: with code 0, setErrorCode(-1) stores -1, a following setErrorCode(-13) leaves -1,
        // and setErrorCode(0) then clears it.
        if (errorCode >= 0) {
            this.errorCode = errorCode;
        } else if (this.errorCode == 0) {
            this.errorCode = errorCode;
        }


    }

    public boolean isStateSignSuccCreated() {
        return stateSignSuccCreated;
    }

    public boolean isBaseline() {
        return baseline;
    }

    /**
     * True when the current time lies within the policy's notBefore and notAfter, bounds included;
     * a missing bound is open, and an unknown identifier gives false.
     */
    private boolean checkSignaturePolicyTime(String signaturePolicyIdentifier) {
        SignaturePolicyInfoType signaturePolicyInfoType;
        for (int i = 0; i < this.installedSignaturePolicies.size(); i++) {
            signaturePolicyInfoType = this.installedSignaturePolicies.get(i);
            if (signaturePolicyInfoType.getIdentifier().equals(signaturePolicyIdentifier)) {
                Calendar time = Calendar.getInstance();
                GregorianCalendar notAfter = ((signaturePolicyInfoType.getNotAfter() == null) ? null : signaturePolicyInfoType.getNotAfter().toGregorianCalendar());
                GregorianCalendar notBefore = ((signaturePolicyInfoType.getNotBefore() == null) ? null : signaturePolicyInfoType.getNotBefore().toGregorianCalendar());
                if (((notBefore != null) && (time.compareTo(notBefore) < 0)) || ((notAfter != null) && (time.compareTo(notAfter) > 0))) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No constraints or an empty AlgAndLength list allow any digest; otherwise some entry's
     * algorithm must equal the digest URI exactly, and an unknown policy gives false. The same
     * list is matched against signature algorithm URIs in checkKeyLengthConstraints.
     */
    private boolean checkDigestAlgConstraints(String digestAlgUri, String signaturePolicyIdentifier) {
        SignaturePolicyInfoType signaturePolicyInfoType;
        for (int i = 0; i < this.installedSignaturePolicies.size(); i++) {
            signaturePolicyInfoType = this.installedSignaturePolicies.get(i);
            if (signaturePolicyInfoType.getIdentifier().equals(signaturePolicyIdentifier)) {
                if ((signaturePolicyInfoType.getSignerAlgorithmConstraints() == null) || (signaturePolicyInfoType.getSignerAlgorithmConstraints().getAlgAndLength().size() == 0)) {
                    return true;
                }

                for (int j = 0; j < signaturePolicyInfoType.getSignerAlgorithmConstraints().getAlgAndLength().size(); j++) {
                    AlgAndLengthType algAndLength = signaturePolicyInfoType.getSignerAlgorithmConstraints().getAlgAndLength().get(j);
                    if (algAndLength.getAlgorithm().equals(digestAlgUri)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The key length is computed first, so a key that is neither RSA nor DSA raises
     * NoSupportedAlgorithmException even under a policy without constraints. Example: a 2048-bit
     * RSA key passes an entry for its signature URI with minimum 1024 and fails one with minimum
     * 3072, unless another entry for that URI allows it; an unknown policy returns false.
     */
    private boolean checkKeyLengthConstraints(Certificate cert, String signatureAlgorithmUri, String signaturePolicyIdentifier) throws NoSupportedAlgorithmException {
        int keyLength = getAlgorithmKeyLength(cert.getPublicKey());
        if (keyLength == -1) {
            throw new NoSupportedAlgorithmException();
        }

        SignaturePolicyInfoType signaturePolicyInfoType;
        for (int i = 0; i < this.installedSignaturePolicies.size(); i++) {
            signaturePolicyInfoType = this.installedSignaturePolicies.get(i);
            if (signaturePolicyInfoType.getIdentifier().equals(signaturePolicyIdentifier)) {
                if ((signaturePolicyInfoType.getSignerAlgorithmConstraints() == null) || (signaturePolicyInfoType.getSignerAlgorithmConstraints().getAlgAndLength().size() == 0)) {
                    return true;
                }

                for (int j = 0; j < signaturePolicyInfoType.getSignerAlgorithmConstraints().getAlgAndLength().size(); j++) {
                    AlgAndLengthType algAndLength = signaturePolicyInfoType.getSignerAlgorithmConstraints().getAlgAndLength().get(j);
                    if (algAndLength.getAlgorithm().equals(signatureAlgorithmUri)) {
                        if (keyLength >= algAndLength.getMinKeyLength().intValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first filter whose ID equals the argument becomes the default; with no match the earlier
     * default stays.
     */
    public void setCertificateFilter(String filterID) {
        filterID = DSignerUtils.removeBOM(filterID);
        Iterator iterator = certFilters.getCertificateFilter().iterator();

        CertificateFilterType certFilter;
        while (iterator.hasNext()) {
            certFilter = (CertificateFilterType) iterator.next();
            if (filterID.equals(certFilter.getID())) {
                defaultCertFilter = certFilter;
                break;
            }
        }
    }

    public String getSigningCertificate() {
        return signingCertificate;
    }

    /**
     * Writes JSON by hand: the name depends on baseline, then the version, then one object per
     * installed plugin. Example with two plugins: the first object is followed by a comma and the
     * second by the closing bracket.
     */
    public String getVersion() {

        StringBuilder sb = new StringBuilder();
        sb.append("{\"name\":" + (baseline ? "\"D.Signer/XAdES BP Java\"" : "\"D.Signer/XAdES Java\"") + ",");
        sb.append("\"version\":\"" + getProductVersion() + "\",");
        sb.append("\"plugins\":[");
        for (int i = 0; i < installedPluginsInfo.size(); i++) {
            PluginInfo pluginInfo = installedPluginsInfo.get(i);
            sb.append("{\"name\":\"" + pluginInfo.getPluginName() + "\",");
            sb.append("\"version\":\"" + pluginInfo.getPluginVersion() + "\"}");
            sb.append(i != installedPluginsInfo.size() - 1 ? "," : "]");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * A blank argument is a no-op. A loading error sets code -10 and the message, yet 0 is still
     * returned, so callers must check getErrorCode and getErrorMessage.
     */
    public int loadConfiguration(String configsZipBase64) {
        if (DSignerUtils.isBlank(configsZipBase64)) return 0;

        String errorMessage = configReader.loadConfiguration(configsZipBase64, baseline);

        if (errorMessage != null) {
            setErrorCode(-10);
            this.errorMessage = errorMessage;
        }

        return 0;
    }

    /**
     * Bit length of the RSA modulus or of the DSA prime p, e.g. 2048 for a 2048-bit RSA key; -1
     * for any other key type such as EC.
     */
    private int getAlgorithmKeyLength(PublicKey publicKey) {
        if (publicKey instanceof RSAPublicKey) {
            return ((RSAPublicKey) publicKey).getModulus().bitLength();
        } else if (publicKey instanceof DSAPublicKey) {
            return ((DSAPublicKey) publicKey).getParams().getP().bitLength();
        }
        return -1;
    }

    /**
     * Defaults: nonce -1, certificate requested, no extensions; a nonce of -1 is not compared when
     * the response arrives, since only positive nonces are.
     */
    public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri) {
        getLang().refreshLanguage();
        return getSignatureTimeStampRequestImpl(reqPolicy, digestAlgUri, -1L, true, null);
    }

    public byte[] getSignatureTimeStampRequest(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq, String extensions) {
        getLang().refreshLanguage();
        return getSignatureTimeStampRequestImpl(reqPolicy, digestAlgUri, nonce, certReq, extensions);
    }

    /**
     * Converts BouncyCastle extensions into the XML-like string the String overloads take, one
     * Extension element per entry holding OID, criticality and Base64 value; a null array means no
     * extensions.
     */
    public byte[] getSignatureTimeStampRequest2(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq, Extension extension[]) {
        getLang().refreshLanguage();
        String extensions = null;
        if (extension != null) {
            extensions = "<Extensions>";
            for (Extension ext : extension) {
                extensions += "<Extension>";
                extensions += "<ExtnID>" + ext.getExtnId().getId() + "</ExtnID>";
                extensions += "<Criticality>" + String.valueOf(ext.isCritical()) + "</Criticality>";
                extensions += "<ExtnValue>" + org.apache.xml.security.utils.Base64.encode(ext.getExtnValue().getOctets()) + "</ExtnValue>";
                extensions += "</Extension>";
            }
            extensions += "</Extensions>";
        }
        return getSignatureTimeStampRequestImpl(reqPolicy, digestAlgUri, nonce, certReq, extensions);
    }

    /**
     * Returns an empty string instead of null on failure; errorMessage tells why.
     */
    public String getSignatureTimeStampRequestBase64(String reqPolicy, String digestAlgUri) {
        getLang().refreshLanguage();

        byte[] tsReq = getSignatureTimeStampRequest(reqPolicy, digestAlgUri, -1L, true, "");
        if (tsReq == null) {
            return "";
        }
        return org.apache.xml.security.utils.Base64.encode(tsReq);
    }

    public String getSignatureTimeStampRequestBase64(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq, String extensions) {
        getLang().refreshLanguage();

        byte[] tsReq = getSignatureTimeStampRequest(reqPolicy, digestAlgUri, nonce, certReq, extensions);
        if (tsReq == null) {
            return "";
        }
        return org.apache.xml.security.utils.Base64.encode(tsReq);
    }

    /**
     * Checks preconditions, resolves the TSA policy and digest algorithm, and builds a request
     * over the canonical SignatureValue element. Failures return null with errorMessage set; the
     * error code is not touched.
     */
    private byte[] getSignatureTimeStampRequestImpl(String reqPolicy, String digestAlgUri, Long nonce, Boolean certReq, String extensions) {
        getLang().refreshLanguage();

        // A signature must exist in the current mode: a non-blank XML string normally, or
        // container bytes in baseline mode.
        if ((!baseline && DSignerUtils.isBlank(signedXMLWithEnvelope)) || (baseline && signatureWithASiCEnvelope == null)) {
            errorMessage = Lang.getText("chybaTSPoziadavkaBezPodpisu");
            return null;
        }

        if (!setTsaPolicy(reqPolicy)) {
            errorMessage = Lang.getText("chybaNevalidnaTSAPolitika").replace("%REQ_POLICY", DSignerUtils.isBlank(reqPolicy) ? "<empty>" : reqPolicy);
            return null;
        }

        // A blank digest falls back to the default named by the resolved TSA policy.
        if (DSignerUtils.isBlank(digestAlgUri)) {
            digestAlgUri = tsaPolicy.getDefaultTimeStampDigestAlg();
        }

        // Stored before the request is built so createXAdESZepTImpl can compare it with the
        // token's nonce later.
        this.nonce = nonce;

        DSignerConstants.DigestAlgs tsDigAlg;

        // Short names and URIs are both accepted, case-insensitively: SHA-256, sha256 and the
        // xmlenc sha256 URI all map to SHA256; anything else fails with the neznamaDigestAlgUri
        // message.
        String digestAlgUriLc = digestAlgUri.toLowerCase();

        if (digestAlgUriLc.equals("sha1") || digestAlgUriLc.equals("sha-1") || digestAlgUriLc.equals("sha") || digestAlgUriLc.equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
            tsDigAlg = DSignerConstants.DigestAlgs.SHA1;
        } else if (digestAlgUriLc.equals("sha256") || digestAlgUriLc.equals("sha-256") || digestAlgUriLc.equals("http://www.w3.org/2001/04/xmlenc#sha256")) {
            tsDigAlg = DSignerConstants.DigestAlgs.SHA256;
        } else if (digestAlgUriLc.equals("sha384") || digestAlgUriLc.equals("sha-384") || digestAlgUriLc.equals("http://www.w3.org/2001/04/xmldsig-more#sha384")) {
            tsDigAlg = DSignerConstants.DigestAlgs.SHA384;
        } else if (digestAlgUriLc.equals("sha512") || digestAlgUriLc.equals("sha-512") || digestAlgUriLc.equals("http://www.w3.org/2001/04/xmlenc#sha512")) {
            tsDigAlg = DSignerConstants.DigestAlgs.SHA512;
        } else {
            errorMessage = Lang.getText("neznamaDigestAlgUri").replace("%DIGEST_ALG_URI", digestAlgUri);
            return null;
        }

        // The chosen algorithm, as a URI, must appear in the policy's message imprint constraints.
        String digestAlgUriString = DSignerUtils.getDigestAlgUri(tsDigAlg);
        boolean found = false;
        for (String alg : tsaPolicy.getMessageImprintAlgorithmConstraints().getAlgorithm()) {
            if (alg.equals(digestAlgUriString)) {
                found = true;
                break;
            }
        }
        if (found == false) {
            errorMessage = Lang.getText("digestAlgUriNevyhovujeTsaPolicy").replace("%DIGEST_ALG_URI", DSignerUtils.getDigestAlgUri(tsDigAlg));
            return null;
        }

        byte[] signatureTimeStampOctetStream = null;

        try {
            // The data to timestamp is the SignatureValue element taken from the signature XML and
            // canonicalized, read from xadesSignatures in baseline mode; addSignatureTimestamp
            // hashes the same bytes when the response arrives, so both must stay in step.
            signatureTimeStampOctetStream = DTBSFormatter.canonicalizeC14N(XmlParser.getSignatureValueString(baseline ? xadesSignatures : signedXMLWithEnvelope).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            signatureTimeStampOctetStream = null;
        } catch (Exception e) {
            signatureTimeStampOctetStream = null;
        }

        byte[] tsReq;
        try {
            tsReq = Tsp.createTimeStampRequest(signatureTimeStampOctetStream, reqPolicy, tsDigAlg, nonce, certReq, (extensions == null ? null : DSignerUtils.removeBOM(extensions)));
        } catch (Exception ex) {
            errorMessage = ex.getMessage();
            // A failed request resets the stored nonce to -1, which disables the nonce comparison.
            this.nonce = -1L;
            return null;
        }

        return tsReq;
    }

    /**
     * Decodes both Base64 strings, a blank certificate string meaning no certificate. If decoding
     * throws, the call goes on with nulls and therefore ends with -1 and the empty-response
     * message.
     */
    public int createXAdESZepT(String tsResponseB64, String tsCertB64) {
        getLang().refreshLanguage();

        try {
            return createXAdESZepTImpl(Base64.decode(tsResponseB64), (DSignerUtils.isBlank(tsCertB64) ? null : Base64.decode(tsCertB64)));
        } catch (Exception e) {
            return createXAdESZepTImpl(null, null);
        }
    }

    public int createXAdESZepT(byte[] tsResponse, byte[] tsCert) {
        getLang().refreshLanguage();
        return createXAdESZepTImpl(tsResponse, tsCert);
    }

    /**
     * Codes: 0 success, -1 empty response, -2 no signature yet, -3 nonce mismatch, -5 signing time
     * not before the timestamp, -10 any other failure in addSignatureTimestamp. Previous timestamp
     * outputs are cleared first, so a failed attempt leaves no older result visible.
     */
    private int createXAdESZepTImpl(byte[] tsResponse, byte[] tsCert) {
        getLang().refreshLanguage();

        if (baseline) {
            this.signatureAndTimeStampWithASiCEnvelope = null;
        } else {
            this.signedXMLWithEnvelopeAndTimeStamp = "";
        }
        // Emptied rather than set to null, so the append logic in addSignatureTimestamp starts
        // without a separator.
        errorMessage = "";
        tokenInfo = null;

        if (tsResponse == null || tsResponse.length == 0) {
            errorMessage = Lang.getText("prazdnaTsOdpoved");
            return -1;
        }

        if ((!baseline && DSignerUtils.isBlank(signedXMLWithEnvelope)) || (baseline && signatureWithASiCEnvelope == null)) {
            errorMessage = Lang.getText("epesNebolVytvoreny");
            return -2;
        }

        int res;
        res = addSignatureTimestamp(tsResponse, tsCert);

        // A signing-time conflict gets its own message, replacing anything appended, and returns
        // at once.
        if (res == -5) {
            errorMessage = Lang.getText("chybaSigningTime");
            return res;
        }

        // The nonce is compared only when a positive nonce was requested and the timestamp was
        // accepted; a token for another nonce is dropped below like any refused one.
        if ((res == 0) && (nonce != null && nonce > 0)) {
            if (tokenInfo.getNonce() != nonce.longValue()) {
                errorMessage = Lang.getText("chybaNonce");
                res = -3;
            }
        }

        // Success clears errorMessage to null.
        if (res == 0) {
            errorMessage = null;
            return 0;
        }

        if (baseline) {
            this.signatureAndTimeStampWithASiCEnvelope = null;
        } else {
            this.signedXMLWithEnvelopeAndTimeStamp = "";
        }
        tokenInfo = null;
        // Only -3 is returned as itself; the -2 from addSignatureTimestamp becomes -10.
        return (res == -3) ? res : -10;
    }

    // exact policy id first, then a matching regex, then the "default" entry
    private boolean setTsaPolicy(String policyIdentifier) {
        // The field is cleared first, so every false return leaves it null.
        tsaPolicy = null;

        if (installedTsaPolicies.isEmpty()) {
            return false;
        }

        if (!DSignerUtils.isBlank(policyIdentifier)) {
            for (TSAPolicyType tsa : installedTsaPolicies) {
                // In the exact pass an entry without a plain id is compared by its regex text as a
                // literal string.
                String policyId = (tsa.getTSAPolicyID() != null ? tsa.getTSAPolicyID() : tsa.getTSAPolicyIDRegex());
                if (policyId.equals(policyIdentifier)) {
                    tsaPolicy = tsa;
                    break;
                }
            }

            if (tsaPolicy == null) {
                String pattern;
                for (TSAPolicyType tsa : installedTsaPolicies) {
                    pattern = tsa.getTSAPolicyIDRegex();
                    if (pattern != null && policyIdentifier.matches(pattern)) {
                        tsaPolicy = tsa;
                        break;
                    }
                }
            }
        }

        // A blank identifier or no match ends in the default entry, which may be named through
        // either the id or the regex field.
        if (tsaPolicy == null) {
            for (TSAPolicyType tsa : installedTsaPolicies) {
                if ((tsa.getTSAPolicyID() != null && tsa.getTSAPolicyID().equals("default")) || (tsa.getTSAPolicyIDRegex() != null && tsa.getTSAPolicyIDRegex().equals("default"))) {
                    tsaPolicy = tsa;
                    break;
                }
            }
        }

        if (tsaPolicy == null) {
            return false;
        }

        if (tsaPolicy.getDefaultTimeStampDigestAlg() == "") {
            tsaPolicy = null;
            return false;
        }

        // The chosen policy must be valid now, both bounds inclusive; otherwise the lookup fails.
        Calendar time = Calendar.getInstance();
        if (time.compareTo(tsaPolicy.getNotBefore().toGregorianCalendar()) >= 0 && time.compareTo(tsaPolicy.getNotAfter().toGregorianCalendar()) <= 0) {
            return true;
        }

        tsaPolicy = null;

        return false;
    }

    /**
     * Null before a token was accepted and after reset.
     */
    public byte[] getSignatureTimeStampToken() {
        if (tokenInfo == null) {
            return null;
        }
        return tokenInfo.getTsToken();
    }

    public String getSignatureTimeStampTokenBase64() {
        if (tokenInfo == null) {
            return "";
        }
        return org.apache.xml.security.utils.Base64.encode(tokenInfo.getTsToken());
    }

    public String getSignatureTimeStampCert() {
        if (tokenInfo == null || tokenInfo.getTsCertificate() == null || tokenInfo.getTsCertificate().length == 0) {
            return "";
        }
        return org.apache.xml.security.utils.Base64.encode(tokenInfo.getTsCertificate());
    }

    public Date getSignatureTimeStampTimeUtc() {
        if (tokenInfo == null) {
            return null;
        }
        return tokenInfo.getTsTime();
    }

    public String getTSAIdentification() {
        if (tokenInfo == null) {
            return "";
        }
        return tokenInfo.getTsaIdentification();
    }

    /**
     * Parses and validates the token, checks it against the signing time, its TSA policy and the
     * hash of the signature value, then inserts it and stores the timestamped result. Returns 0,
     * -5 for a timestamp not later than the signing time, or -2 for any other failure.
     */
    private int addSignatureTimestamp(byte[] tsToken, byte[] tsCert) {
        String xadesZepT = null;

        getLang().refreshLanguage();

        try {
            if ((!baseline && DSignerUtils.isBlank(signedXMLWithEnvelope)) || (baseline && DSignerUtils.isBlank(xadesSignatures))) {
                throw new Exception(Lang.getText("prazdnyPodpis"));
            }

            // Parses the token with the optional certificate; a null result is treated as a
            // failure.
            this.tokenInfo = Tsp.getTimeStampTokenInfo(tsToken, tsCert);
            if (this.tokenInfo == null) {
                throw new Exception(Lang.getText("prazdnyTokenInfo"));
            }

            Tsp.validateTimeStampToken(tokenInfo.getTsToken());

            // The order is checked only for v1.0 and v1.1 signatures that recorded a signing time;
            // the signing time must be strictly earlier than the token time, so equal times also
            // give -5.
            if (getSigningTimeUtc() != null && (DSignerConstants.Version.v10.equals(this.formatVersion) || DSignerConstants.Version.v11.equals(this.formatVersion))) {
                if (!this.getSigningTimeUtc().before(tokenInfo.getTsTime())) {
                    return -5;
                }
            }

            // The policy named inside the token is resolved again and replaces the one chosen for
            // the request; an unknown policy fails the attempt.
            if (!setTsaPolicy(tokenInfo.getTsaPolicy())) {
                throw new Exception(Lang.getText("neznamaTsaPolitikaTokenu").replace("%TSA_POLICY", tokenInfo.getTsaPolicy()));
            }

            // Recomputes the data the request was built from and hashes it with the token's
            // imprint algorithm, so a token issued for a different signature yields a different
            // hash.
            byte[] signatureTimeStampOctetStream = DTBSFormatter.canonicalizeC14N(XmlParser.getSignatureValueString(this.baseline ? xadesSignatures : signedXMLWithEnvelope).getBytes("UTF-8"));
            String hashedSignatureValue = DHC.getHashInBase64AsStr(signatureTimeStampOctetStream, DSignerConstants.SUPPORTED_HASH_ALGORITHMS.get(DSignerUtils.getDigestAlgUri(tokenInfo.getMessageImprintDigestAlg())));

            String messageImprintDigestAlgString = DSignerUtils.getDigestAlgUri(tokenInfo.getMessageImprintDigestAlg());
            boolean found = false;
            for (String alg : tsaPolicy.getMessageImprintAlgorithmConstraints().getAlgorithm()) {
                if (alg.equals(messageImprintDigestAlgString)) {
                    found = true;
                    break;
                }
            }
            if (found == false) {
                throw new Exception(Lang.getText("nepodporovanyHashAlgTSA").replace("%HASH_ALG", DSignerUtils.getDigestAlgUri(tokenInfo.getMessageImprintDigestAlg())).replace("%TSA_POLICY", tokenInfo.getTsaPolicy()));
            }

            String messageImprint = org.apache.xml.security.utils.Base64.encode(tokenInfo.getMessageImprint());

            // Both values are compared as Base64 strings of the raw digest.
            if (!hashedSignatureValue.equals(messageImprint)) {
                throw new Exception(Lang.getText("odlisneHodnotyHash").replace("%VALUE1", hashedSignatureValue).replace("%VALUE2", messageImprint));
            }

            // The container is rebuilt from the extended XML and the same files, leaving the
            // untimestamped result unchanged.
            xadesZepT = extendEPES2T(tokenInfo.getTsToken());
            if (baseline) {
                signatureAndTimeStampWithASiCEnvelope = ASiCUtils.createASiCE(xadesZepT, asicFiles);
            } else {
                signedXMLWithEnvelopeAndTimeStamp = xadesZepT;
            }


        } catch (Exception ex) {
            // Messages are appended to errorMessage, not replacing it. createXAdESZepTImpl clears
            // errorMessage to "" first; the separator only goes between messages.
            errorMessage += (DSignerUtils.isBlank(errorMessage) ? "" : DSignerConstants.LINE_SEPARATOR) + ex.getMessage();
            // Cleared so the token getters report nothing after a refused token.
            this.tokenInfo = null;
            return -2;
        }

        return 0;
    }

    /**
     * Inserts an UnsignedProperties fragment holding the Base64 token into the signature XML and
     * returns the new text, or an empty string with a message appended when the version is unknown
     * or insertion fails.
     */
    private String extendEPES2T(byte[] tsToken) {
        IFragmentComposer frgComposer = null;

        // The composer must match the one that produced the signature so the unsigned properties
        // use the same format; baseline uses the BP composer.
        if (baseline) {
            frgComposer = new FragmentComposerVBP();
        } else if (this.signedXMLWithEnvelopeVersion == DSignerConstants.Version.v10) {
            frgComposer = new FragmentComposer();
        } else if (this.signedXMLWithEnvelopeVersion == DSignerConstants.Version.v11) {
            frgComposer = new FragmentComposerV11();
        } else if (this.signedXMLWithEnvelopeVersion == DSignerConstants.Version.v20) {
            frgComposer = new FragmentComposerV20();
        }

        if (frgComposer == null) {
            errorMessage += (DSignerUtils.isBlank(errorMessage) ? "" : DSignerConstants.LINE_SEPARATOR) + Lang.getText("neznamaVerziaPodpisu");
            return "";
        }

        try {
            String unsignedProperties = frgComposer.getXadesUnsignedPropertiesFragment(signatureId, org.apache.xml.security.utils.Base64.encode(tsToken));
            // Only the first element of the returned array is used: the character offset where the
            // fragment goes, or -1 when no position is found.
            int index = XmlParser.getUnsignedPropertiesFragmentInsertionIndex(this.baseline ? xadesSignatures : signedXMLWithEnvelope)[0];
            if (index == -1) {
                return "";
            }
            if (baseline) {
                // Example: with index 1200 the result is characters 0 to 1199, then the fragment,
                // then the rest from 1200 on.
                return xadesSignatures.substring(0, index) + unsignedProperties + xadesSignatures.substring(index, xadesSignatures.length());
            }
            return signedXMLWithEnvelope.substring(0, index) + unsignedProperties + signedXMLWithEnvelope.substring(index, signedXMLWithEnvelope.length());

        } catch (Exception e) {
            errorMessage += (DSignerUtils.isBlank(errorMessage) ? "" : DSignerConstants.LINE_SEPARATOR) + Lang.getText("chybaVkladanieCasPeciatky");
            return "";
        }
    }


    public Window getOwnerWindow() {
        return ownerlessWindow;
    }


    /**
     * Kept in the callback field by each sign entry point.
     */
    public  interface Callback {

        void onClose();
    }

    /**
     * Checks sign11's arguments and, when they pass, writes them into the signer, creates one
     * plugin per data object and opens the window. Each failed check sets the message and a code
     * and returns null, so the window stays closed: -3 blank id, -4 or -6 bad id, -7 bad envelope
     * URI, -1 policy or digest problems, -2 no data objects, -5 or -8 id clashes, -12 missing
     * plugin, -10 plugin failure.
     */
    class Sign11Action implements PrivilegedAction<Object> {

        DSigner caller;
        String signatureId;
        String digestAlgUri;
        String signaturePolicyIdentifier;
        String dataEnvelopeId;
        String dataEnvelopeURI;
        String dataEnvelopeDescr;

        public Sign11Action(DSigner caller, String signatureId, String digestAlgUri, String signaturePolicyIdentifier, String dataEnvelopeId, String dataEnvelopeURI, String dataEnvelopeDescr) {

            this.caller = caller;
            this.signatureId = signatureId;
            this.digestAlgUri = digestAlgUri;
            this.signaturePolicyIdentifier = signaturePolicyIdentifier;
            this.dataEnvelopeId = dataEnvelopeId;
            this.dataEnvelopeURI = dataEnvelopeURI;
            this.dataEnvelopeDescr = dataEnvelopeDescr;
        }

        public Object run() {

            caller.getLang().refreshLanguage();

            if (DSignerUtils.isBlank(this.signatureId)) {
                caller.errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "signatureId");
                caller.setErrorCode(-3);
                return null;
            }

            // The id must start with an ASCII letter or underscore, followed by letters, digits,
            // dots, hyphens or underscores; for example sig-1 passes and 1sig fails with -4.
            if (!this.signatureId.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
                caller.errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "signatureId=" + this.signatureId);
                caller.setErrorCode(-4);
                return null;
            }

            // A blank envelope id or URI is allowed and skips its check.
            if (!DSignerUtils.isBlank(this.dataEnvelopeId)) {
                if (!this.dataEnvelopeId.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
                    caller.errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "dataEnvelopeId=" + this.dataEnvelopeId);
                    caller.setErrorCode(-6);
                    return null;
                }
            }

            if (!DSignerUtils.isBlank(this.dataEnvelopeURI)) {
                if (!DSignerUtils.isValidUri(this.dataEnvelopeURI)) {
                    caller.errorMessage = Lang.getText("chybaUri").replace("%URI", "dataEnvelopeURI=" + this.dataEnvelopeURI);
                    caller.setErrorCode(-7);
                    return null;
                }

            }

            // checkSignaturePolicyIdentifier sets the message and -1 itself on a miss.
            if (DSignerUtils.isBlank(this.signaturePolicyIdentifier)) {
                caller.errorMessage = Lang.getText("chybaNespecifikovanaPodpisovaPolitika");
                caller.setErrorCode(-1);
                return null;
            } else {
                if (!caller.checkSignaturePolicyIdentifier(this.signaturePolicyIdentifier)) {
                    return null;
                }
            }

            SignaturePolicyInfoType signaturePolicy;
            // The loop has no break, so when several policies share the identifier the last one
            // supplies the default digest.
            if (DSignerUtils.isBlank(this.digestAlgUri)) {
                for (int i = 0; i < caller.installedSignaturePolicies.size(); i++) {
                    signaturePolicy = caller.installedSignaturePolicies.get(i);
                    if (signaturePolicy.getIdentifier().equals(this.signaturePolicyIdentifier)) {
                        this.digestAlgUri = signaturePolicy.getDefaultDigestAlg();
                    }
                }
            }

            if (DSignerUtils.isBlank(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("chybaNespecifikovanyAlgOdtlacok");
                caller.setErrorCode(-1);
                return null;
            }

            // The URI must be well formed and present in SUPPORTED_HASH_ALGORITHMS, then allowed
            // by the policy, and the policy must be valid now; each failure gives -1.
            if (!DSignerUtils.isValidUri(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("chybaUri").replace("%URI", "digestAlgUri=" + this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            } else if (!caller.isHashAlgorithmSupported(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("nepodporovanyAlgOdtlacku");
                caller.setErrorCode(-1);
                return null;
            }


            if (!caller.checkDigestAlgConstraints(this.digestAlgUri, this.signaturePolicyIdentifier)) {
                caller.errorMessage = Lang.getText("neplatnyAlgOdtlackuPrePP").replace("%DIGEST_ALG_URI", this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            }


            if (!caller.checkSignaturePolicyTime(this.signaturePolicyIdentifier)) {
                caller.setErrorCode(-1);
                caller.errorMessage = Lang.getText("neznamyAlgOdtlackuAleboPP");
                return null;
            }

            // Values are copied into the signer before the digest-value and data-object checks, so
            // a run rejected by those checks still leaves them updated.
            caller.signatureId = this.signatureId;
            caller.signaturePolicyIdentifier = this.signaturePolicyIdentifier;
            caller.dataEnvelopeId = this.dataEnvelopeId;
            caller.dataEnvelopeURI = this.dataEnvelopeURI;
            caller.dataEnvelopeDescr = this.dataEnvelopeDescr;
            caller.digestAlgURI = this.digestAlgUri;
            caller.digestAlgValue = caller.getDigestValue(this.signaturePolicyIdentifier, caller.digestAlgURI);
            caller.digestAlg = caller.getHashAlgorithmFromHashAlgorithmURI(this.digestAlgUri);

            caller.signingTimePolicy = caller.getPolicySigningTime(this.signaturePolicyIdentifier);

            // The configuration holds no digest of the policy for this algorithm, so the run stops
            // with -1.
            if (DSignerUtils.isBlank(caller.digestAlgValue)) {
                caller.errorMessage = Lang.getText("nenajdenyOdtlacokPPPreAlg").replace("%SIGNATURE_POLICY_IDENTIFIER", this.signaturePolicyIdentifier).replace("%DIGET_ALG_URI", caller.digestAlgURI);
                caller.setErrorCode(-1);
                return null;
            }

            if (caller.dtbsCollection.size() == 0) {
                caller.errorMessage = Lang.getText("nenastaveneDatoveObjekty");
                caller.setErrorCode(-2);
                return null;
            }

            // Namespace and version are fixed here; createSignature dispatches on the version and
            // getParametrePodpisu prints the namespace.
            caller.envelopeNS = "http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1";
            caller.formatVersion = DSignerConstants.Version.v11;

            // -5 when a data object uses the signature id; -8 when ids among the signature, the
            // envelope and the objects are ambiguous.
            if (DSignerUtils.hasSignatureDuplicateId(this.signatureId, caller.dtbsCollection)) {
                caller.errorMessage = Lang.getText("nejednoznacnostVsupneIds").replace("%SIGNATURE_ID", this.signatureId);
                caller.setErrorCode(-5);
                return null;
            }

            if (DSignerUtils.hasDuplicateId(this.signatureId, this.dataEnvelopeId, caller.dtbsCollection)) {
                caller.errorMessage = Lang.getText("nejednoznacnostDataEnvASig");
                caller.setErrorCode(-8);
                return null;
            }

            // Plugins are rebuilt from scratch; a failure in the loop returns with the plugins
            // created so far left in activePlugins.
            caller.activePlugins = new ArrayList<IPlugin>();
            List<Object[]> activePluginsMap = new ArrayList<Object[]>();
            for (int i = 0; i < caller.dtbsCollection.size(); i++) {
                IDataObject dataObject = caller.dtbsCollection.get(i);
                // The type bytes become a String in the platform default charset for the lookup.
                String dataType = new String(dataObject.getDataType());
                String pluginClassPath = "";
                try {
                    PluginInfo pluginInfo = caller.getPluginInfo(dataType);
                    pluginClassPath = pluginInfo.getClassName();
                    // getClassName names the class, created through its no-argument constructor;
                    // setData hands the plugin its object, the digest URI and the format
                    // namespace, and false means the plugin rejected them.
                    IPlugin plugin = (IPlugin) Class.forName(pluginClassPath).newInstance();

                    if (!plugin.setData(dataObject, this.digestAlgUri, "http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.1")) {
                        caller.errorMessage = plugin.getErrorMessage();
                        caller.setErrorCode(-10);
                        return null;
                    }

                    caller.activePlugins.add(plugin);

                    String objectDescription = DSignerUtils.bytesToStringUTF8(dataObject.getObjectDescription());
                    // Each pair is [description, plugin], in the same order as activePlugins.
                    activePluginsMap.add(new Object[]{objectDescription, plugin});
                } catch (NoSuchPluginException e) {
                    LOG.error("Nenajdeny plugin pre format udajov " + dataType, e);
                    caller.errorMessage = Lang.getText("nenajdenyPluginPreFormatUdajov") + " (" + dataType + ")";
                    caller.setErrorCode(-12);
                    return null;
                } catch (InstantiationException e) {
                    LOG.error("Vynimka pri nacitani triedy", e);
                    caller.errorMessage = Lang.getText("vynimkaNacitanieTriedy") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (IllegalAccessException e) {
                    LOG.error("Nepovoleny pristup k triede", e);
                    caller.errorMessage = Lang.getText("nepovolenyPristupKTriede") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (ClassNotFoundException e) {
                    LOG.error("Trieda nenajdena", e);
                    caller.errorMessage = Lang.getText("triedaNenajdena").replace("%PLUGIN_CLASS_PATH", pluginClassPath);
                    caller.setErrorCode(-10);
                    return null;
                } catch (PluginDataValidationException e) {
                    LOG.error("Neocakavana chyba aplikacie", e);
                    caller.errorMessage = e.getMessage();
                    caller.setErrorCode(-10);
                    return null;
                }
            }

            caller.createAndshowGUI(activePluginsMap);
            return null;
        }
    }

    /**
     * Runs the same checks, in the same order and with the same codes, as Sign11Action, for v2.0.
     * It does not read the policy's signing-time flag, and it hands plugins the v2.0 namespace.
     */
    class Sign20Action implements PrivilegedAction<Object> {

        DSigner caller;
        String signatureId;
        String digestAlgUri;
        String signaturePolicyIdentifier;
        String dataEnvelopeId;
        String dataEnvelopeURI;
        String dataEnvelopeDescr;

        public Sign20Action(DSigner caller, String signatureId, String digestAlgUri, String signaturePolicyIdentifier, String dataEnvelopeId, String dataEnvelopeURI, String dataEnvelopeDescr) {

            this.caller = caller;
            this.signatureId = signatureId;
            this.digestAlgUri = digestAlgUri;
            this.signaturePolicyIdentifier = signaturePolicyIdentifier;
            this.dataEnvelopeId = dataEnvelopeId;
            this.dataEnvelopeURI = dataEnvelopeURI;
            this.dataEnvelopeDescr = dataEnvelopeDescr;
        }

        public Object run() {
            caller.getLang().refreshLanguage();


            if (DSignerUtils.isBlank(this.signatureId)) {
                caller.errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "signatureId");
                caller.setErrorCode(-3);
                return null;
            }

            if (!this.signatureId.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
                caller.errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "signatureId=" + this.signatureId);
                caller.setErrorCode(-4);
                return null;
            }

            if (!DSignerUtils.isBlank(this.dataEnvelopeId)) {
                if (!this.dataEnvelopeId.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
                    caller.errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "dataEnvelopeId=" + this.dataEnvelopeId);
                    caller.setErrorCode(-6);
                    return null;
                }
            }

            if (!DSignerUtils.isBlank(this.dataEnvelopeURI)) {
                if (!DSignerUtils.isValidUri(this.dataEnvelopeURI)) {
                    caller.errorMessage = Lang.getText("chybaUri").replace("%URI", "dataEnvelopeURI=" + this.dataEnvelopeURI);
                    caller.setErrorCode(-7);
                    return null;
                }

            }

            if (DSignerUtils.isBlank(this.signaturePolicyIdentifier)) {
                caller.errorMessage = Lang.getText("chybaNespecifikovanaPodpisovaPolitika");
                caller.setErrorCode(-1);
                return null;
            } else {
                if (!caller.checkSignaturePolicyIdentifier(this.signaturePolicyIdentifier)) {
                    return null;
                }
            }

            SignaturePolicyInfoType signaturePolicy;
            if (DSignerUtils.isBlank(this.digestAlgUri)) {
                for (int i = 0; i < caller.installedSignaturePolicies.size(); i++) {
                    signaturePolicy = caller.installedSignaturePolicies.get(i);
                    if (signaturePolicy.getIdentifier().equals(this.signaturePolicyIdentifier)) {
                        this.digestAlgUri = signaturePolicy.getDefaultDigestAlg();
                    }
                }
            }

            if (DSignerUtils.isBlank(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("chybaNespecifikovanyAlgOdtlacok");
                caller.setErrorCode(-1);
                return null;
            }

            if (!DSignerUtils.isValidUri(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("chybaUri").replace("%URI", "digestAlgUri=" + this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            } else if (!caller.isHashAlgorithmSupported(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("nepodporovanyAlgOdtlacku");
                caller.setErrorCode(-1);
                return null;
            }


            if (!caller.checkDigestAlgConstraints(this.digestAlgUri, this.signaturePolicyIdentifier)) {
                caller.errorMessage = Lang.getText("neplatnyAlgOdtlackuPrePP").replace("%DIGEST_ALG_URI", this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            }


            if (!caller.checkSignaturePolicyTime(this.signaturePolicyIdentifier)) {
                caller.setErrorCode(-1);
                caller.errorMessage = Lang.getText("neznamyAlgOdtlackuAleboPP");
                return null;
            }

            caller.signatureId = this.signatureId;
            caller.signaturePolicyIdentifier = this.signaturePolicyIdentifier;
            caller.dataEnvelopeId = this.dataEnvelopeId;
            caller.dataEnvelopeURI = this.dataEnvelopeURI;
            caller.dataEnvelopeDescr = this.dataEnvelopeDescr;
            caller.digestAlgURI = this.digestAlgUri;
            caller.digestAlgValue = caller.getDigestValue(this.signaturePolicyIdentifier, caller.digestAlgURI);
            caller.digestAlg = caller.getHashAlgorithmFromHashAlgorithmURI(this.digestAlgUri);


            if (DSignerUtils.isBlank(caller.digestAlgValue)) {
                caller.errorMessage = Lang.getText("nenajdenyOdtlacokPPPreAlg").replace("%SIGNATURE_POLICY_IDENTIFIER", this.signaturePolicyIdentifier).replace("%DIGET_ALG_URI", caller.digestAlgURI);
                caller.setErrorCode(-1);
                return null;
            }

            if (caller.dtbsCollection.size() == 0) {
                caller.errorMessage = Lang.getText("nenastaveneDatoveObjekty");
                caller.setErrorCode(-2);
                return null;
            }

            // With this version createSignature builds the signature without manifests.
            caller.envelopeNS = "http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0";
            caller.formatVersion = DSignerConstants.Version.v20;

            if (DSignerUtils.hasSignatureDuplicateId(signatureId, caller.dtbsCollection)) {
                caller.errorMessage = Lang.getText("nejednoznacnostVsupneIds").replace("%SIGNATURE_ID", this.signatureId);
                caller.setErrorCode(-5);
                return null;
            }
            if (DSignerUtils.hasDuplicateId(signatureId, this.dataEnvelopeId, caller.dtbsCollection)) {
                caller.errorMessage = Lang.getText("nejednoznacnostDataEnvASig");
                caller.setErrorCode(-8);
                return null;
            }


            caller.activePlugins = new ArrayList<IPlugin>();
            List<Object[]> activePluginsMap = new ArrayList<Object[]>();

            for (int i = 0; i < caller.dtbsCollection.size(); i++) {
                IDataObject dataObject = caller.dtbsCollection.get(i);
                String dataType = new String(dataObject.getDataType());
                String pluginClassPath = "";

                try {

                    PluginInfo pluginInfo = caller.getPluginInfo(dataType);
                    pluginClassPath = pluginInfo.getClassName();
                    IPlugin plugin = (IPlugin) Class.forName(pluginClassPath).newInstance();
                    if (!plugin.setData(dataObject, this.digestAlgUri, "http://www.zallarex.sk/ep/signature_formats/xades_zep/v2.0")) {
                        caller.errorMessage = plugin.getErrorMessage();
                        caller.setErrorCode(-10);
                        return null;
                    }

                    caller.activePlugins.add(plugin);


                    String objectDescription = DSignerUtils.bytesToStringUTF8(dataObject.getObjectDescription());
                    activePluginsMap.add(new Object[]{objectDescription, plugin});


                } catch (NoSuchPluginException e) {
                    LOG.error("Nenajdeny plugin pre format udajov " + dataType, e);
                    caller.errorMessage = Lang.getText("nenajdenyPluginPreFormatUdajov") + " (" + dataType + ")";
                    caller.setErrorCode(-12);
                    return null;
                } catch (InstantiationException e) {
                    LOG.error("Vynimka pri nacitani triedy", e);
                    caller.errorMessage = Lang.getText("vynimkaNacitanieTriedy") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (IllegalAccessException e) {
                    LOG.error("Nepovoleny pristup k triede", e);
                    caller.errorMessage = Lang.getText("nepovolenyPristupKTriede") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (ClassNotFoundException e) {
                    LOG.error("Trieda nenajdena", e);
                    caller.errorMessage = Lang.getText("triedaNenajdena").replace("%PLUGIN_CLASS_PATH", pluginClassPath);
                    caller.setErrorCode(-10);
                    return null;
                } catch (PluginDataValidationException e) {
                    LOG.error("Neocakavana chyba aplikacie", e);
                    caller.errorMessage = e.getMessage();
                    caller.setErrorCode(-10);
                    return null;
                }
            }

            caller.createAndshowGUI(activePluginsMap);
            return null;
        }

    }

    /**
     * v1.0 counterpart of Sign11Action without envelope parameters: the same checks and codes
     * apart from the envelope id and URI ones.
     */
    class SignAction implements PrivilegedAction<Object> {

        DSigner caller;
        String signatureId;
        String digestAlgUri;
        String signaturePolicyIdentifier;

        public SignAction(DSigner caller, String signatureId, String digestAlgUri, String signaturePolicyIdentifier) {

            this.caller = caller;
            this.signatureId = signatureId;
            this.digestAlgUri = digestAlgUri;
            this.signaturePolicyIdentifier = signaturePolicyIdentifier;
        }

        public Object run() {
            caller.getLang().refreshLanguage();


            if (DSignerUtils.isBlank(this.signatureId)) {
                caller.errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "signatureId");
                caller.setErrorCode(-3);
                return null;
            }

            if (!this.signatureId.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
                caller.errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "signatureId=" + this.signatureId);
                caller.setErrorCode(-4);
                return null;
            }

            if (DSignerUtils.isBlank(this.signaturePolicyIdentifier)) {
                caller.errorMessage = Lang.getText("chybaNespecifikovanaPodpisovaPolitika");
                caller.setErrorCode(-1);
                return null;
            } else {
                if (!caller.checkSignaturePolicyIdentifier(this.signaturePolicyIdentifier)) {
                    return null;
                }
            }

            SignaturePolicyInfoType signaturePolicy;
            if (DSignerUtils.isBlank(this.digestAlgUri)) {
                for (int i = 0; i < caller.installedSignaturePolicies.size(); i++) {
                    signaturePolicy = caller.installedSignaturePolicies.get(i);
                    if (signaturePolicy.getIdentifier().equals(this.signaturePolicyIdentifier)) {
                        this.digestAlgUri = signaturePolicy.getDefaultDigestAlg();
                    }
                }
            }

            if (DSignerUtils.isBlank(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("chybaNespecifikovanyAlgOdtlacok");
                caller.setErrorCode(-1);
                return null;
            }

            if (!DSignerUtils.isValidUri(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("chybaUri").replace("%URI", "digestAlgUri=" + this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            } else if (!caller.isHashAlgorithmSupported(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("nepodporovanyAlgOdtlacku");
                caller.setErrorCode(-1);
                return null;
            }


            if (!caller.checkDigestAlgConstraints(this.digestAlgUri, this.signaturePolicyIdentifier)) {
                caller.errorMessage = Lang.getText("neplatnyAlgOdtlackuPrePP").replace("%DIGEST_ALG_URI", this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            }


            if (!caller.checkSignaturePolicyTime(this.signaturePolicyIdentifier)) {
                caller.setErrorCode(-1);
                caller.errorMessage = Lang.getText("neznamyAlgOdtlackuAleboPP");
                return null;
            }

            caller.signatureId = this.signatureId;
            caller.digestAlgURI = this.digestAlgUri;
            caller.signaturePolicyIdentifier = this.signaturePolicyIdentifier;
            caller.digestAlgValue = caller.getDigestValue(this.signaturePolicyIdentifier, caller.digestAlgURI);
            caller.digestAlg = caller.getHashAlgorithmFromHashAlgorithmURI(this.digestAlgUri);


            if (DSignerUtils.isBlank(caller.digestAlgValue)) {
                caller.errorMessage = Lang.getText("nenajdenyOdtlacokPPPreAlg").replace("%SIGNATURE_POLICY_IDENTIFIER", this.signaturePolicyIdentifier).replace("%DIGET_ALG_URI", caller.digestAlgURI);
                caller.setErrorCode(-1);
                return null;
            }

            if (caller.dtbsCollection.size() == 0) {
                caller.errorMessage = Lang.getText("nenastaveneDatoveObjekty");
                caller.setErrorCode(-2);
                return null;
            }

            caller.envelopeNS = "http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0";
            caller.formatVersion = DSignerConstants.Version.v10;

            if (DSignerUtils.hasSignatureDuplicateId(signatureId, caller.dtbsCollection)) {
                caller.errorMessage = Lang.getText("nejednoznacnostVsupneIds").replace("%SIGNATURE_ID", this.signatureId);
                caller.setErrorCode(-5);
                return null;
            }

            // null is passed as envelope id, since v1.0 has none.
            if (DSignerUtils.hasDuplicateId(signatureId, null, caller.dtbsCollection)) {
                caller.errorMessage = Lang.getText("nejednoznacnostDataEnvASig");
                caller.setErrorCode(-8);
                return null;
            }

            caller.activePlugins = new ArrayList<IPlugin>();
            List<Object[]> activePluginsMap = new ArrayList<Object[]>();
            for (int i = 0; i < caller.dtbsCollection.size(); i++) {
                IDataObject dataObject = caller.dtbsCollection.get(i);
                String dataType = new String(dataObject.getDataType());
                String pluginClassPath = "";
                try {
                    PluginInfo pluginInfo = caller.getPluginInfo(dataType);
                    pluginClassPath = pluginInfo.getClassName();
                    IPlugin plugin = (IPlugin) Class.forName(pluginClassPath).newInstance();

                    // Passes caller.digestAlgURI, which was set from this.digestAlgUri above.
                    if (!plugin.setData(dataObject, caller.digestAlgURI, "http://www.zallarex.sk/ep/signature_formats/xades_zep/v1.0")) {
                        caller.errorMessage = plugin.getErrorMessage();
                        caller.setErrorCode(-10);
                        return null;
                    }

                    caller.activePlugins.add(plugin);

                    String objectDescription = DSignerUtils.bytesToStringUTF8(dataObject.getObjectDescription());
                    activePluginsMap.add(new Object[]{objectDescription, plugin});
                } catch (NoSuchPluginException e) {
                    LOG.error("Nenajdeny plugin pre format udajov " + dataType, e);
                    caller.errorMessage = Lang.getText("nenajdenyPluginPreFormatUdajov") + " (" + dataType + ")";
                    caller.setErrorCode(-12);
                    return null;
                } catch (InstantiationException e) {
                    LOG.error("Vynimka pri nacitani triedy", e);
                    caller.errorMessage = Lang.getText("vynimkaNacitanieTriedy") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (IllegalAccessException e) {
                    LOG.error("Nepovoleny pristup k triede", e);
                    caller.errorMessage = Lang.getText("nepovolenyPristupKTriede") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (ClassNotFoundException e) {
                    LOG.error("Trieda nenajdena", e);
                    caller.errorMessage = Lang.getText("triedaNenajdena").replace("%PLUGIN_CLASS_PATH", pluginClassPath);
                    caller.setErrorCode(-10);
                    return null;
                } catch (PluginDataValidationException e) {
                    LOG.error("Neocakavana chyba aplikacie", e);
                    caller.errorMessage = e.getMessage();
                    caller.setErrorCode(-10);
                    return null;
                }
            }


            caller.createAndshowGUI(activePluginsMap);
            return null;
        }

    }

    /**
     * Checks a baseline signing run. Unlike the XML actions, the policy identifier is optional:
     * without it the digest default comes from installedNoSignaturePolicy and the policy checks
     * are skipped. No id-ambiguity checks run, and plugins get the BP namespace.
     */
    class SignBpAction implements PrivilegedAction<Object> {

        DSigner caller;
        String signatureId;
        String digestAlgUri;
        String signaturePolicyIdentifier;

        public SignBpAction(DSigner caller, String signatureId, String digestAlgUri, String signaturePolicyIdentifier) {

            this.caller = caller;
            this.signatureId = signatureId;
            this.digestAlgUri = digestAlgUri;
            this.signaturePolicyIdentifier = signaturePolicyIdentifier;
        }

        public Object run() {
            caller.getLang().refreshLanguage();


            if (DSignerUtils.isBlank(this.signatureId)) {
                caller.errorMessage = Lang.getText("parameterNeplatny").replace("%PARAM", "signatureId");
                caller.setErrorCode(-3);
                return null;
            }

            if (!this.signatureId.matches("^([a-zA-Z_][a-zA-Z0-9.\\-_]*)$")) {
                caller.errorMessage = Lang.getText("chybaIdPattern").replace("%OBJECT_ID", "signatureId=" + this.signatureId);
                caller.setErrorCode(-4);
                return null;
            }

            // the policy identifier is used only when the configuration allows it in ASiC
            if (!caller.installedPresentIdentifierInASiC) {
                this.signaturePolicyIdentifier = null;
            }

            // With a policy, it must be installed, and a blank digest takes the policy's default.
            if (!DSignerUtils.isBlank(this.signaturePolicyIdentifier)) {
                if (!caller.checkSignaturePolicyIdentifier(this.signaturePolicyIdentifier)) {
                    return null;
                }

                if (DSignerUtils.isBlank(this.digestAlgUri)) {

                    SignaturePolicyInfoType signaturePolicy;
                    for (int i = 0; i < caller.installedSignaturePolicies.size(); i++) {
                        signaturePolicy = caller.installedSignaturePolicies.get(i);
                        if (signaturePolicy.getIdentifier().equals(this.signaturePolicyIdentifier)) {
                            this.digestAlgUri = signaturePolicy.getDefaultDigestAlg();
                        }
                    }
                }

                if (DSignerUtils.isBlank(this.digestAlgUri)) {
                    caller.errorMessage = Lang.getText("chybaNespecifikovanyAlgOdtlacok");
                    caller.setErrorCode(-1);
                    return null;
                }
            } else {
                // Without a policy the no-policy configuration, when present, supplies the default
                // digest; a blank result gives -1.
                if (DSignerUtils.isBlank(this.digestAlgUri) && !DSignerUtils.isBlank(caller.installedNoSignaturePolicy)) {
                    this.digestAlgUri = caller.installedNoSignaturePolicy.getDefaultDigestAlg();
                }

                if (DSignerUtils.isBlank(this.digestAlgUri)) {
                    caller.errorMessage = Lang.getText("chybaNespecifikovanyAlgOdtlacok");
                    caller.setErrorCode(-1);
                    return null;
                }

            }


            if (!DSignerUtils.isValidUri(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("chybaUri").replace("%URI", "digestAlgUri=" + this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            } else if (!caller.isHashAlgorithmSupported(this.digestAlgUri)) {
                caller.errorMessage = Lang.getText("nepodporovanyAlgOdtlacku");
                caller.setErrorCode(-1);
                return null;
            }


            // Policy constraints and validity apply only when a policy is in use.
            if (!DSignerUtils.isBlank(this.signaturePolicyIdentifier) && !caller.checkDigestAlgConstraints(this.digestAlgUri, this.signaturePolicyIdentifier)) {
                caller.errorMessage = Lang.getText("neplatnyAlgOdtlackuPrePP").replace("%DIGEST_ALG_URI", this.digestAlgUri);
                caller.setErrorCode(-1);
                return null;
            }


            if (!DSignerUtils.isBlank(this.signaturePolicyIdentifier) && !caller.checkSignaturePolicyTime(this.signaturePolicyIdentifier)) {
                caller.setErrorCode(-1);
                caller.errorMessage = Lang.getText("neznamyAlgOdtlackuAleboPP");
                return null;
            }

            caller.signatureId = this.signatureId;
            caller.signaturePolicyIdentifier = this.signaturePolicyIdentifier;
            caller.digestAlgURI = this.digestAlgUri;
            // Without a policy there is no policy digest value, so digestAlgValue is null.
            caller.digestAlgValue = DSignerUtils.isBlank(this.signaturePolicyIdentifier) ? null : caller.getDigestValue(this.signaturePolicyIdentifier, this.digestAlgUri);
            caller.digestAlg = caller.getHashAlgorithmFromHashAlgorithmURI(this.digestAlgUri);


            if (!DSignerUtils.isBlank(this.signaturePolicyIdentifier) && DSignerUtils.isBlank(caller.digestAlgValue)) {
                caller.errorMessage = Lang.getText("nenajdenyOdtlacokPPPreAlg").replace("%SIGNATURE_POLICY_IDENTIFIER", this.signaturePolicyIdentifier).replace("%DIGET_ALG_URI", caller.digestAlgURI);
                caller.setErrorCode(-1);
                return null;
            }

            if (caller.dtbsCollection.size() == 0) {
                caller.errorMessage = Lang.getText("nenastaveneDatoveObjekty");
                caller.setErrorCode(-2);
                return null;
            }

            caller.envelopeNS = "http://www.zallarex.sk/ep/signature_formats/xades_zepbp/v1.0";
            caller.formatVersion = DSignerConstants.Version.vBP;


            caller.activePlugins = new ArrayList<IPlugin>();
            List<Object[]> activePluginsMap = new ArrayList<Object[]>();

            for (int i = 0; i < caller.dtbsCollection.size(); i++) {

                IDataObject dataObject = caller.dtbsCollection.get(i);
                String dataType = new String(dataObject.getDataType());
                String pluginClassPath = "";
                try {

                    PluginInfo pluginInfo = caller.getPluginInfo(dataType);
                    pluginClassPath = pluginInfo.getClassName();
                    IPlugin plugin = (IPlugin) Class.forName(pluginClassPath).newInstance();
                    if (!plugin.setData(dataObject, this.digestAlgUri, "http://www.zallarex.sk/ep/signature_formats/xades_zepbp/v1.0")) {
                        caller.errorMessage = plugin.getErrorMessage();
                        caller.setErrorCode(-10);
                        return null;
                    }

                    caller.activePlugins.add(plugin);

                    // without a description the object id is shown
                    String objectDescription = DSignerUtils.bytesToStringUTF8((dataObject.getObjectDescription() != null && dataObject.getObjectDescription().length >= 1) ? dataObject.getObjectDescription() : dataObject.getObjectId());
                    activePluginsMap.add(new Object[]{objectDescription, plugin});


                } catch (NoSuchPluginException e) {
                    LOG.error("Nenajdeny plugin pre format udajov " + dataType, e);
                    caller.errorMessage = Lang.getText("nenajdenyPluginPreFormatUdajov") + " (" + dataType + ")";
                    caller.setErrorCode(-12);
                    return null;
                } catch (InstantiationException e) {
                    LOG.error("Vynimka pri nacitani triedy", e);
                    caller.errorMessage = Lang.getText("vynimkaNacitanieTriedy") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (IllegalAccessException e) {
                    LOG.error("Nepovoleny pristup k triede", e);
                    caller.errorMessage = Lang.getText("nepovolenyPristupKTriede") + " " + pluginClassPath;
                    caller.setErrorCode(-10);
                    return null;
                } catch (ClassNotFoundException e) {
                    LOG.error("Trieda nenajdena", e);
                    caller.errorMessage = Lang.getText("triedaNenajdena").replace("%PLUGIN_CLASS_PATH", pluginClassPath);
                    caller.setErrorCode(-10);
                    return null;
                } catch (PluginDataValidationException e) {
                    LOG.error("Neocakavana chyba aplikacie", e);
                    caller.errorMessage = e.getMessage();
                    caller.setErrorCode(-10);
                    return null;
                }
            }

            caller.createAndshowGUI(activePluginsMap);
            return null;
        }

    }
}
