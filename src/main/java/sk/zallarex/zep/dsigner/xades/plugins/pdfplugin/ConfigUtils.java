/*
 * Reads and writes the PDF plugin settings as XML in the application directory through JAXB,
 * mapped onto the Config class. load parses the file into a namespace-aware DOM that refuses
 * doctype declarations, moves a document in the older namespace to the current one, then
 * unmarshals it. Any failure other than a missing file is logged, shown to the user and answered
 * with a default Config. save marshals a Config back to the same file, creating the directory and
 * the file first when they are absent.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.config.Config;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class ConfigUtils {
	/**
	 * Single fixed path used by both load and save.
	 */
	public static final String CONFIG_FILE = DSignerConstants.APP_DIR + DSignerConstants.FILE_SEPARATOR + "pdfplugin-config.xml";

	private static final String CONFIG_NS_OLD = "http://www.zallarex.sk/dsigner_java/configuration/pdfpluginconfig/v1.0";
	private static final String CONFIG_NS = "http://www.zallarex.sk/ep/products/dsigner/configuration/pdfpluginconfig/v1.0";

	static final Logger LOG;
	
	static {
		LOG = LoggerFactory.getLogger(ConfigUtils.class);
	}

	public static Config load() {
		try {
			JAXBContext context = JAXBContext.newInstance(Config.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// No schema validation is done; the document only has to fit the JAXB mapping of
			// Config.
			unmarshaller.setSchema(null);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance(); 
			// Namespace awareness is needed so that getNamespaceURI below reports the root
			// element's namespace.
			domFactory.setNamespaceAware(true);
			// Konfiguracny subor neobsahuje DTD, externe entity sa nepovoluju
			domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(new FileInputStream(CONFIG_FILE));
			Element element = doc.getDocumentElement();
			// A document in the old namespace would not match the namespace annotated on Config,
			// so it is renamed into CONFIG_NS before unmarshalling.
			if (element.getNamespaceURI().equals(CONFIG_NS_OLD)) {
				DSignerUtils.renameNamespaceRecursive(doc, element, CONFIG_NS);
			}
			return (Config) unmarshaller.unmarshal(doc);
		} catch (FileNotFoundException e) {
			// Ak sa nenajde subor, tak sa to pouzara bez alarmu
		} catch (Throwable t) {
			LOG.error("Nepodarilo sa nacitat konfig, budu pouzite predvolene hodnoty", t);
			DSignerUtils.showError(Lang.getText("pdf.chybaNacitanieKonfigPredvoleneHodnoty"), t);
		}

		// Reached on a missing file or after any error, so callers always get a non-null Config.
		return new Config();
	}

	public static void save(Window owner, Config config) {
		// A null config leaves the existing file untouched.
		if (config == null) {
			return;
		}
		
		FileOutputStream os = null;

		try {
			JAXBContext context = JAXBContext.newInstance(Config.class);

			Marshaller marshaller = context.createMarshaller();
			// JAXB_FRAGMENT makes the marshaller omit the XML declaration from the output.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			File file = new File(CONFIG_FILE);
			if (!file.exists()) {
				DSignerUtils.ensureTargetDirectoryExists(DSignerConstants.APP_DIR);
				file.createNewFile();
			}
			// An unwritable file is reported with its absolute path, and the save stops without
			// writing.
			if (!file.canWrite()) {
				DSignerUtils.showError(owner, Lang.getText("chybaZapisSuboru").replace("%FILE", file.getAbsolutePath()));
				return;				
			}
			os = new FileOutputStream(file);
			marshaller.marshal(config, os);
		} catch (Exception t) {
			LOG.error("Chyba pri ukladani konfigu", t);
			DSignerUtils.showError(Lang.getText("pdf.chybaUkladanieKonfigPlugin"), t);
		} finally {
			try {
				os.close();
			} catch (Throwable t) { }
		}
	}
}
