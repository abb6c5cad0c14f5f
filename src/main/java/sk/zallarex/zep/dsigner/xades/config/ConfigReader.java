/*
 * Loads the signer's configuration into a shared DSigner. Plugins, signature policies, the
 * certificate filter, TSA policies and providers come either from bundled classpath XML through
 * init or from a Base64-encoded ZIP through loadConfiguration. Each loader writes its result into
 * DSigner fields and returns null or a localized error message. The main configuration file and
 * the user providers file are read from and written to disk with JAXB, and defaults replace a
 * missing or corrupt configuration. Every document is parsed to DOM with DOCTYPE refused before
 * unmarshalling. Providers taken from the ZIP are kept on the DSigner and then replace the bundled
 * providers resource in loadSystemProviders.
 */
package sk.zallarex.zep.dsigner.xades.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.bp.plugin.BpPlugin;
import sk.zallarex.zep.dsigner.xades.config.certificatefilter.CertificateFilters;
import sk.zallarex.zep.dsigner.xades.config.config.Config;
import sk.zallarex.zep.dsigner.xades.config.config.EnabledProvider;
import sk.zallarex.zep.dsigner.xades.config.config.PkcsProviders;
import sk.zallarex.zep.dsigner.xades.config.config.TokenKeyType;
import sk.zallarex.zep.dsigner.xades.config.plugins.Plugins;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.config.providers.Providers;
import sk.zallarex.zep.dsigner.xades.config.signaturepolicies.SignaturePoliciesInfo;
import sk.zallarex.zep.dsigner.xades.config.tsapolicies.TSAPolicies;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.objects.PluginInfo;
import sk.zallarex.zep.dsigner.xades.plugin.IPlugin;
import sk.zallarex.zep.dsigner.xades.plugin.Plugin;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.FileUtils;
import sk.zallarex.zep.dsigner.xades.utils.OSUtils;
import sk.zallarex.zep.dsigner.xades.utils.OperatingSystem;

public class ConfigReader {

	final static Logger LOG = LoggerFactory.getLogger(ConfigReader.class);

	/**
	 * Reads the any field of four configuration types into a local that is overwritten each time
	 * and then dropped, so calling it changes no state.
	 */
	protected static final void xmlAnyGuard() {
		// pristup k poliam any konfiguracnych objektov
		Object guard;

		guard = new Config().any;
		guard = new EnabledProvider().any;
		guard = new PkcsProviders().any;
		guard = new TokenKeyType().any;
	}

	/**
	 * The resource getters resolve through this class's class loader and yield null when the
	 * resource is absent, which the loaders report as a missing configuration; subclasses can
	 * override them to supply other streams.
	 */
	protected InputStream getPluginsIs() {
		return ConfigReader.class.getClassLoader().getResourceAsStream(
				"sk/zallarex/zep/dsigner/xades/config/plugins.xml");
	}

	protected InputStream getSignaturePoliciesIs() {
		return ConfigReader.class.getClassLoader().getResourceAsStream(
				"sk/zallarex/zep/dsigner/xades/config/signaturepolicies.xml");
	}

	protected InputStream getCertificateFilterIs() {
		return ConfigReader.class.getClassLoader().getResourceAsStream(
				"sk/zallarex/zep/dsigner/xades/config/certificatefilter.xml");
	}
	
	protected InputStream getTsaPoliciesIs() {
		return ConfigReader.class.getClassLoader().getResourceAsStream(
				"sk/zallarex/zep/dsigner/xades/config/tsapolicies.xml");
	}
	
	protected InputStream getProvidersIs() {
		return ConfigReader.class.getClassLoader().getResourceAsStream(
				"sk/zallarex/zep/dsigner/xades/config/providers.xml");
	}

	
	/**
	 * loadConfig and saveConfig locate the on-disk configuration through this method, so an
	 * override moves both reads and writes.
	 */
	protected String getConfigFile() {
		return DSignerConstants.CONFIG_FILE;
	}

	/**
	 * Receives every loaded configuration: the loaders assign its fields directly, so a later load
	 * overwrites an earlier one.
	 */
	private final DSigner dsigner;

	public ConfigReader(DSigner dsigner) {
		this.dsigner = dsigner;
	}

	/**
	 * Runs the startup steps in a fixed order and stops at the first failure, returning its
	 * message; null means all steps succeeded. checkConfigs runs first, so the application
	 * directory and the default config file exist before any resource is read. isBaseline only
	 * affects which plugins are kept.
	 */
	public String init(boolean isBaseline) {
		// Refreshed before any loader runs, because every error returned below is a Lang.getText
		// message.
		dsigner.getLang().refreshLanguage();

		String err = null;

		err = checkConfigs();
		if (err != null)
			return err;

		err = loadPlugins(getPluginsIs(), isBaseline);
		if (err != null) {
			return err;
		}
		err = loadSignaturePolicies(getSignaturePoliciesIs());
		if (err != null)
			return err;

		err = loadCertificatefilter(getCertificateFilterIs());
		if (err != null)
			return err;

		// TSA policies are optional here: a missing resource is skipped, whereas loadTsaPolicies
		// would itself report a null stream as an error.
		InputStream is = getTsaPoliciesIs();
		if (is != null) {
			err = loadTsaPolicies(is);
			if (err != null)
				return err;
		}
		return null;
	}

	/**
	 * Parses a configuration as the local files are parsed, refusing DOCTYPE declarations; a
	 * failure comes as a JAXBException, as from unmarshalling the stream.
	 */
	private static Document parseXml(InputStream is) throws JAXBException {
		try {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			domFactory.setNamespaceAware(true);
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return domFactory.newDocumentBuilder().parse(is);
		} catch (Exception e) {
			throw new JAXBException(e);
		}
	}

	/**
	 * Returns a message when the stream is null, cannot be parsed, or lists no class names. Each
	 * listed class is loaded, checked to implement IPlugin, instantiated with its no-argument
	 * constructor and kept only if it fits the requested mode. A class that fails is logged and
	 * skipped, so the result can be shorter than the list, or empty, while still returning null.
	 */
	private String loadPlugins(InputStream is, boolean isBaseline) {

		if (is != null) {
			Plugins cfg = null;
			try {
				JAXBContext context = JAXBContext
						.newInstance(Plugins.class);
				Unmarshaller u = context.createUnmarshaller();
				cfg = (Plugins) u.unmarshal(parseXml(is));
			} catch (JAXBException e) {
				LOG.error("Nepodarilo sa nacitat konfig pre pluginy", e);
				return Lang.getText("nepodariloSaNacitatKonfigPrePluginy");
			}
			if (cfg != null && cfg.getClassName() != null && !cfg.getClassName().isEmpty()) {
				// A fresh list replaces any earlier one, so a plugins.xml read later from the ZIP
				// discards the plugins registered by init.
				dsigner.installedPluginsInfo = new ArrayList<PluginInfo>();

				for (String _className : cfg.getClassName()) {

					try {
						// For a listed name a.b.Foo the class looked up is a.b.FooInternal, and
						// the PluginInfo stores this suffixed name.
						String className = _className + "Internal";
						
						// With initialize set to false, static initializers run only at
						// newInstance, so a class rejected by the IPlugin check is never
						// initialized.
						Class<?> pluginClass = Class.forName(className, false,
								ConfigReader.class.getClassLoader());
						if (!IPlugin.class.isAssignableFrom(pluginClass)) {
							LOG.error("Trieda " + className + " nie je plugin");
							continue;
						}
						IPlugin plugin = (IPlugin) pluginClass.newInstance();
						// test na plugin podla toho co chceme podpisat
						if ( (isBaseline && !(plugin instanceof BpPlugin)) ||
							(!isBaseline && !(plugin instanceof Plugin)) ) {
								continue;
						}

						PluginInfo pi = new PluginInfo(className, plugin.getTypeName(), plugin
								.getPluginVersion());
					
						dsigner.installedPluginsInfo.add(pi);

					 } catch (Throwable ex) {
					 LOG.error("Chyba pri vytvarani PluginInfo", ex);
					 }
				}
			} else {
				return Lang.getText("niesuNainstalovanePluginy");
			}
		} else {
			return Lang.getText("neexistujeKonfigSuborPrePluginy");
		}

		return null;
	}

	/**
	 * A null stream, an unparsable document, or an absent or empty policy list yields a message
	 * and leaves the DSigner unchanged. On success it sets the installed policies, the no-policy
	 * info and the ASiC identifier flag together.
	 */
	private String loadSignaturePolicies(InputStream is) {
		if (is != null) {
			try {

				JAXBContext context = JAXBContext
						.newInstance(SignaturePoliciesInfo.class);
				Unmarshaller u = context.createUnmarshaller();
				SignaturePoliciesInfo cfg = (SignaturePoliciesInfo) u
						.unmarshal(parseXml(is));

				if (cfg == null || cfg.getSignaturePolicyInfo() == null || cfg.getSignaturePolicyInfo().isEmpty()) {
					return Lang.getText("niesuNainstZiadnePodpisPolitiky");
				} else {
					// The raw cast requires the unmarshalled list to be an ArrayList; any other
					// list type throws ClassCastException, which the catch below reports as a load
					// failure.
					dsigner.installedSignaturePolicies = (ArrayList) cfg.getSignaturePolicyInfo();
					dsigner.installedNoSignaturePolicy = cfg.getNoSignaturePolicyInfo();
					// A missing flag, that is a null Boolean, counts as false.
					dsigner.installedPresentIdentifierInASiC = cfg.isPresentIdentifierInASiC() == null ? false : cfg
							.isPresentIdentifierInASiC().booleanValue();
				}
			} catch (Throwable e) {
				LOG.error("Nepodarilo sa nacitat konfig pre podpisove politiky", e);
				return Lang.getText("nepodariloSaNacitatKonfigPrePodpPolitiky");
			}
		} else {
			return Lang.getText("neexistujeKonfigSuborPrePodpPolitiky");
		}

		return null;
	}

	/**
	 * Stores the whole unmarshalled CertificateFilters object without checking its contents; only
	 * a null stream, a parse failure or a null result count as errors.
	 */
	private String loadCertificatefilter(InputStream is) {
		if (is != null) {
			try {

				JAXBContext context = JAXBContext
						.newInstance(CertificateFilters.class);
				Unmarshaller u = context.createUnmarshaller();
				CertificateFilters cfg = (CertificateFilters) u.unmarshal(parseXml(is));

				if (cfg == null) {
					// nemalo by nastat
					return Lang.getText("filterCertJePrazdny");
				} else {
					dsigner.certFilters = cfg;
				}

			} catch (Throwable e) {
				LOG.error("Poskodeny konfiguracny subor pre filter certifikatov",
						e);
				return Lang.getText("konfigSuborPreFilterCertPoskodeny");
			}
		} else {
			return Lang.getText("neexistujeKonfigPreFilterCert");
		}
		return null;
	}
	
	/**
	 * Replaces the installed TSA policy list with whatever the document holds, which may be empty;
	 * any Throwable raised while parsing or reading the result is reported as a load failure.
	 */
	private String loadTsaPolicies(InputStream is) {
		if (is != null) {
			try {

				JAXBContext context = JAXBContext
						.newInstance(TSAPolicies.class);
				Unmarshaller u = context.createUnmarshaller();
				TSAPolicies cfg = (TSAPolicies) u.unmarshal(parseXml(is));

				dsigner.installedTsaPolicies = cfg.getTSAPolicy();

			} catch (Throwable e) {
				LOG.error("Nepodarilo sa nacitat konfig pre tsa politiky", e);
				return Lang.getText("nepodariloSaNacitatKonfigPreTsaPolitiky");
			}
		} else {
			return Lang.getText("neexistujeKonfigSuborPreTsaPolitiky");
		}

		return null;
	}

	/**
	 * Fills in the nested PkcsProviders and EnabledProvider objects, so callers can walk
	 * cfg.getPkcsProviders().getEnabledProviders() without null checks. A given object is changed
	 * in place and returned; null gets a new Config.
	 */
	private static Config initConfigDto(Config cfg) {
		if (cfg == null)
			cfg = new Config();

		if (cfg.getPkcsProviders() == null)
			cfg.setPkcsProviders(new PkcsProviders());

		if (cfg.getPkcsProviders().getEnabledProviders() == null)
			cfg.getPkcsProviders().setEnabledProviders(new EnabledProvider());

		return cfg;
	}

	/**
	 * Always returns a usable Config. If the file is absent, it is created with defaults. If it is
	 * unreadable, an error is shown and the file is left alone. If it is corrupt, the error is
	 * shown and the defaults are written over it. Otherwise the file's content is returned.
	 */
	public Config loadConfig() {
		Config cfg = initConfigDto(new Config());

		File file = new File(getConfigFile());
		if (file.exists()) {
			if (!file.canRead()) {
				DSignerUtils.showError(dsigner.getOwnerWindow(), Lang.getText("chybaCitanieSuboru").replace(
						"%FILE", file.getAbsolutePath()));

			} else {

				try {
					final JAXBContext jaxbContext = JAXBContext
							.newInstance(Config.class);
					final Unmarshaller jaxbUnmarshaller = jaxbContext
							.createUnmarshaller();

					DocumentBuilderFactory domFactory = DocumentBuilderFactory
							.newInstance();
					domFactory.setNamespaceAware(true);
					domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder builder;
					builder = domFactory.newDocumentBuilder();
					Document doc = builder.parse(file);
					
					Element el = doc.getDocumentElement();
					// A file whose root element uses the older configuration namespace is renamed
					// recursively to the current namespace, so older files still unmarshal into
					// Config.
					if (el.getNamespaceURI().equals("http://www.zallarex.sk/dsigner_java/configuration/config/v2.0")) {
						DSignerUtils.renameNamespaceRecursive(doc, el, "http://www.zallarex.sk/ep/products/dsigner/configuration/config/v2.0");
					}
					
					cfg = (Config) jaxbUnmarshaller.unmarshal(doc);
					// Applied again to the loaded object because the file may omit the nested
					// provider elements.
					cfg = initConfigDto(cfg);

				} catch (Throwable ex) {
					LOG.error("Chyba pri nacitani konfigu, budu nacitane predvolene hodnoty", ex);
					// When parsing or unmarshalling fails, cfg still holds the defaults from the
					// start of the method, so those are what get saved and returned.
					DSignerUtils.showError(dsigner.getOwnerWindow(), Lang.getText("chybaNacitanieKonfigPredoleneHodnoty"), ex);

					/* zapise do configu predvolene hodnoty */
					saveConfig(cfg);
					
				}
			}
		} else {
			saveConfig(cfg);
		}

		return cfg;
	}

	/**
	 * Writes formatted XML, creating the parent directory and an empty file first if needed. It
	 * returns null on success, and also for a null config, in which case nothing is written. On a
	 * write failure the message is shown to the user and also returned.
	 */
	public String saveConfig(Config config) {
		if (config == null)
			return null;

		try {
			File file = new File(getConfigFile());
			if (!file.exists()) {
				DSignerUtils
						.ensureTargetDirectoryExists(file.getParent());
				file.createNewFile();
			}
			if (!file.canWrite()) {
				String errMessage = Lang.getText("chybaZapisSuboru").replace(
						"%FILE", file.getAbsolutePath());
				DSignerUtils.showError(dsigner.getOwnerWindow(), errMessage);
				return errMessage;
			} else {
				JAXBContext jaxbContext = JAXBContext.newInstance(Config.class);
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
						true);
				jaxbMarshaller.marshal(config, new FileOutputStream(file));
				return null;
			}
		} catch (Exception ex) {
			LOG.error("Chyba pri ukladani konfigu", ex);
			String errMessage = Lang.getText("chybaUlozenieKonfig");
			DSignerUtils.showError(dsigner.getOwnerWindow(), errMessage, ex);
			return errMessage;
		}
	}

	/**
	 * Zoznam nastaveni providerov
	 */
	public List<ProviderType> loadSystemProviders() {

		// Providers are collected in this order: those from a loaded ZIP, or else the bundled
		// resource; then each xml file in the providers directory except the user file; then each
		// xml file in an OS-specific system directory. Duplicates across these sources are all
		// kept.
		List<ProviderType> systemproviders = new ArrayList<ProviderType>();

		// Once loadConfiguration has stored providers from the ZIP, the bundled resource is not
		// read. A null result from the bundled resource adds nothing.
		if (dsigner.cfgProviders != null) {
			systemproviders.addAll(dsigner.cfgProviders);
		} else {
			List<ProviderType> internalProviders = loadProviders(getProvidersIs());
			if (internalProviders != null)
				systemproviders.addAll(internalProviders);
		}

		// DEFAULT files
		List<File> files = FileUtils
				.getFilesFromDirectory(DSignerConstants.PROVIDERS_DIR, "xml");
		for (File _file : files) {
			// ignorujeme provider file, ten sa nacitava ako userproviders
			if (_file.getAbsolutePath().equals(DSignerConstants.USER_PROVIDERS_CONFIG_FILE)) {
				continue;
			}
			List<ProviderType> providers = loadProviders(_file);
			systemproviders.addAll(providers);
		}
		

		/*
		 * adresar, ktorych menovita cesta je specificka pre platformu
		 */
		String platformFolder = null;

		// Only Windows, Linux and Mac have a system directory; on any other OS platformFolder
		// stays null and this step is skipped. On Windows the path depends on isOlderWindows.
		if (OSUtils.getCurrentOS() == OperatingSystem.WINDOWS) {
			platformFolder = FileUtils.replaceShortPaths(OSUtils
					.isOlderWindows() ? "%ALLUSERSPROFILE%\\Application Data\\ditec\\dsigner\\providers"
					: "%ALLUSERSPROFILE%\\ditec\\dsigner\\providers");
		} else if (OSUtils.getCurrentOS() == OperatingSystem.LINUX) {
			platformFolder = "/etc/zallarex/dsigner/providers";
		} else if (OSUtils.getCurrentOS() == OperatingSystem.MAC) {
			platformFolder = "/Applications/zallarex/dsigner/providers";
		}

		if (platformFolder != null) {

			// DEFAULT files
			files = FileUtils.getFilesFromDirectory(platformFolder, "xml");
			for (File _file : files) {
				List<ProviderType> providers = loadProviders(_file);
				systemproviders.addAll(providers);
			}
		}

		return systemproviders;
	}

	/**
	 * Returns an empty list when the user file is absent, or unreadable (which also shows an
	 * error); otherwise it returns what loadProviders(File) yields, which is itself empty on
	 * failure.
	 */
	public List<ProviderType> loadUserProviders() {

		File file = new File(DSignerConstants.USER_PROVIDERS_CONFIG_FILE);

		if (file != null && file.exists() && !file.canRead()) {
			DSignerUtils.showError(dsigner.getOwnerWindow(), Lang.getText("chybaCitanieSuboru")
					.replace("%FILE", file.getAbsolutePath()));
			return new ArrayList<ProviderType>();
		}

		// nespravna cesta (pevne definovana v aplikacii)
		// chybna konfiguracia
		if (file == null || !file.exists()) {
			return new ArrayList<ProviderType>();
		}

		return loadProviders(file);
	}

	/**
	 * A null list is ignored, but an empty list writes a file holding no providers. Failures are
	 * logged and shown to the user, not returned.
	 */
	public void saveUserProviders(List<ProviderType> providers) {
		if (providers == null) {
			return;
		}

		try {
			File file = new File(DSignerConstants.USER_PROVIDERS_CONFIG_FILE);
			if (!file.exists()) {
				DSignerUtils
						.ensureTargetDirectoryExists(DSignerConstants.PROVIDERS_DIR);
				file.createNewFile();
			}
			if (!file.canWrite()) {
				DSignerUtils.showError(dsigner.getOwnerWindow(), Lang.getText("chybaZapisSuboru")
						.replace("%FILE", file.getAbsolutePath()));
			} else {
				JAXBContext jaxbContext = JAXBContext
						.newInstance(Providers.class);
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
						true);
				Providers p = new Providers();
				p.getProvider().addAll(providers);
				jaxbMarshaller.marshal(p, new FileOutputStream(file));
			}
		} catch (Exception e) {
			LOG.error("Chyba pri ukladanie konfigu pre providerov", e);
			
			DSignerUtils.showError(dsigner.getOwnerWindow(), Lang.getText("chybaUlozenieKonfigProviders"), e);
			
		}
	
	}

	/**
	 * Returns null when the stream is missing or parsing fails (a failure is also shown to the
	 * user), the parsed list on success, and an empty list only if unmarshalling yields null.
	 * loadConfiguration relies on the null to abort.
	 */
	private List<ProviderType> loadProviders(InputStream is) {
		if (is != null) {
			try {

				JAXBContext context = JAXBContext
						.newInstance(Providers.class);
				Unmarshaller u = context.createUnmarshaller();
				Providers cfg = (Providers) u.unmarshal(parseXml(is));
				if (cfg != null) {
					return cfg.getProvider();
				}

			} catch (Throwable e) {
				LOG.error("Nepodarilo sa nacitat konfig pre providerov", e);
				DSignerUtils.showError(dsigner.getOwnerWindow(), Lang.getText("nepodariloSaNacitatKonfigPreProviders"), e);		
				return null;
			}

		} else {
			LOG.error("Nepodarilo sa nacitat konfig pre providerov");
			return null;
		}
		return new ArrayList<ProviderType>();
	}

	/**
	 * Unlike the stream variant, this never returns null: a missing file or any failure yields an
	 * empty list, so callers can addAll the result directly. Files in the older providers
	 * namespace are renamed to the current one first, as loadConfig does.
	 */
	private List<ProviderType> loadProviders(File file) {
		if (file.exists()) {
			try {

				JAXBContext context = JAXBContext
						.newInstance(Providers.class);
				Unmarshaller u = context.createUnmarshaller();

				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				domFactory.setNamespaceAware(true);
				domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder;
				builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(file);
				
				Element el = doc.getDocumentElement();
				if (el.getNamespaceURI().equals("http://www.zallarex.sk/dsigner_java/configuration/providers/v1.0")) {
					DSignerUtils.renameNamespaceRecursive(doc, el, "http://www.zallarex.sk/ep/products/dsigner/configuration/providers/v1.0");
				}
				
				Providers cfg = (Providers) u.unmarshal(doc);
				if (cfg != null) {
					return cfg.getProvider();
				}

			} catch (Throwable e) {
				LOG.error("Nepodarilo sa nacicat konfig pre providerov", e);
				DSignerUtils.showError(dsigner.getOwnerWindow(), Lang.getText("nepodariloSaNacitatKonfigPreProviders"), e);
			}

		} else {
			LOG.error("Nepodarilo sa nacitat konfig pre providerov");
		}
		return new ArrayList<ProviderType>();
	}

	/**
	 * Umožnuje spracovať buffer s obsahom konfiguračného súboru. Sem sa
	 * napríklad dá napojiť kontrola integrity hashom.
	 */
	protected String processConfigurationFile(String filename,
			ByteArrayOutputStream os) {
		// This default accepts every entry; when an override returns non-null, loadConfiguration
		// aborts with that message before the entry is parsed.
		return null;
	}

	/**
	 * Načítanie konfigurácií zo Zipu ZIP je Base64 kódovaný.
	 */
	public String loadConfiguration(String configsZipBase64, boolean isBaseline) {
		// Entries are matched by base name only, so a/b/plugins.xml counts as plugins.xml; other
		// names pass through processConfigurationFile and are otherwise ignored. The first error
		// stops processing, but entries already handled stay applied to the DSigner.
		try {
			byte[] configsZip = Base64.decode(configsZipBase64);

			ZipInputStream zipStream = new ZipInputStream(
					new ByteArrayInputStream(configsZip));

			ZipEntry entry = null;
			String err = null;

			// Stays false when no entry is read at all; that is how input that decodes from Base64
			// but is not a ZIP is detected.
			boolean isZip = false;

			while ((entry = zipStream.getNextEntry()) != null) {
				isZip = true;
				if (!entry.isDirectory()) {
					String filename = entry.getName();
					filename = DSignerUtils.getFilenameFromPath(filename);

					/* nacitanie konfigu z ZIPu do byte array */
					ByteArrayOutputStream os = new ByteArrayOutputStream();

					int data = 0;
					// read() returns -1 at the end of the current entry rather than of the whole
					// archive, so os holds exactly this entry's bytes.
					while ((data = zipStream.read()) != -1) {
						os.write(data);
					}

					err = processConfigurationFile(filename, os);
					if (err != null)
						return err;

					if (filename.equals("signaturepolicies.xml")) {
						err = loadSignaturePolicies(new ByteArrayInputStream(os
								.toByteArray()));

					} else if (filename
							.equals("certificatefilter.xml")) {
						err = loadCertificatefilter(new ByteArrayInputStream(os
								.toByteArray()));

					} else if (filename.equals("plugins.xml")) {
						err = loadPlugins(new ByteArrayInputStream(os
								.toByteArray()), isBaseline);

					} else if (filename.equals("providers.xml")) {
						// Stored on the DSigner, so loadSystemProviders uses these instead of the
						// bundled resource; null means a missing stream or a failed parse and
						// aborts the load.
						dsigner.cfgProviders = loadProviders(new ByteArrayInputStream(os
								.toByteArray()));
						if (dsigner.cfgProviders == null) {
							return Lang.getText("nepodariloSaNacitatKonfigPreProviders");
						}

					} else if (filename.equals("tsapolicies.xml")) {
						err = loadTsaPolicies(new ByteArrayInputStream(os
								.toByteArray()));
					}

					if (err != null) {
						return err;
					}

					os.close();
				}
			}
			zipStream.closeEntry();

			if (!isZip) {
				LOG.error("Retazec configsZipBase64 nie je ZIP retazec");
				return Lang.getText("chybaNacitaniaConfigsZipNiejeZip");
			}

		} catch (IOException ex) {
			// Only IOException from reading the archive lands here; the loaders catch their own
			// failures and return messages instead.
			LOG.error("Nepodarilo sa nacitat konfiguracie z configsZipBase64", ex);
			return Lang.getText("chybaNacitaniaConfigsZip");
		}

		return null;
	}

	/**
	 * When only the old application directory exists, its contents are copied into the new one (a
	 * copy failure is only logged). A missing config file is then created with default values.
	 * Returns saveConfig's error, or null.
	 */
	protected String checkConfigs() {
		if (!new File(DSignerConstants.APP_DIR).exists() && new File(DSignerConstants.APP_DIR_OLD).exists()) {
			// ak neexistuje novy configuracny adresar ale existuju stare, tak zkopirujeme stare do noveho
			DSignerUtils.ensureTargetDirectoryExists(DSignerConstants.APP_DIR);
			try {
				FileUtils.copyDirectory(new File(DSignerConstants.APP_DIR_OLD), new File(DSignerConstants.APP_DIR));
			} catch (IOException e) {
				LOG.error("Nepodarilo sa skopirovat staru verziu konfigov z dsigner do noveho adresara dsigner2", e);
			}
		}
		
		// This tests DSignerConstants.CONFIG_FILE directly while saveConfig writes to
		// getConfigFile(); the two are the same path unless a subclass overrides getConfigFile.
		if (!new File(DSignerConstants.CONFIG_FILE).exists()) {
			String err = saveConfig(new Config());
			if (err != null)
				return err;
		}
		return null;
	}
}
