package sk.zallarex.zep.dsigner.xades;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Every text key the sources ask for, getText("key"), is in a bundle the asking part reads, in
 * Slovak (the base file) and in English, and holds each %PLACEHOLDER the code then replaces.
 */
class MessageBundlesTest {

	private static final String CORE = "sk/zallarex/zep/dsigner/xades/messages/messages";
	private static final String PLUGINS = "sk/zallarex/zep/dsigner/xades/plugins/";
	/** A literal key, and (looked ahead at) the rest of its statement. */
	private static final Pattern CALL = Pattern.compile("getText\\(\\s*\"([^\"]+)\"\\s*\\)(?=([^;]*))");
	private static final Pattern PLACEHOLDER = Pattern.compile("\\.replace\\(\\s*\"(%[^\"]*)\"");

	@ParameterizedTest
	@ValueSource(strings = { "", "_en" })
	void everyKeyOfTheSourcesHasItsText(String lang) throws Exception {
		List<String> missing = new ArrayList<>();
		// The path is relative, so the test must run from the project root.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java")).filter(p -> p.toString().endsWith(".java"))) {
			for (Path f : (Iterable<Path>) files::iterator) {
				String path = f.toString().replace('\\', '/');
				List<String> bundles = new ArrayList<>();
				// Certviewer sources read only their own bundle. Others read the core bundle, then
				// their plugin's.
				if (path.contains("/common/certviewer/")) {
					bundles.add("sk/zallarex/zep/common/certviewer/messages");
				} else {
					bundles.add(CORE);
					for (String plugin : new String[] { "pdf", "png", "txt", "xml" }) {
						if (path.contains("/" + plugin + "plugin/")) {
							bundles.add(PLUGINS + plugin + "plugin/messages/messages");
						}
					}
				}
				Matcher m = CALL.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find()) {
					String text = text(bundles, lang, m.group(1));
					if (text == null) {
						missing.add(m.group(1) + " (" + f.getFileName() + ")");
						continue;
					}
					// the replace calls chained right after this getText, up to the next getText
					String chain = m.group(2).trim().startsWith(".replace") ? m.group(2).split("getText\\(")[0] : "";
					Matcher p = PLACEHOLDER.matcher(chain);
					while (p.find()) {
						if (!text.contains(p.group(1))) {
							missing.add(m.group(1) + " without " + p.group(1));
						}
					}
				}
			}
		}
		assertTrue(missing.isEmpty(), "messages" + lang + ": " + missing);
	}

	/** Swing looks its own texts up by the JVM's default locale, here Slovak, in the signer's bundle. */
	@Test
	void swingTextsComeFromTheSignersBundle() {
		Locale.setDefault(new Locale("sk", "SK"));
		DSigner.installSwingLocalization();
		assertEquals("Zrušiť", UIManager.getString("OptionPane.cancelButtonText", new Locale("sk")));
		assertEquals("Uložiť do:", UIManager.getString("FileChooser.saveInLabelText", new Locale("sk")));
		assertEquals("Save In:", UIManager.getString("FileChooser.saveInLabelText", Locale.ENGLISH));
	}

	private static String text(List<String> bundles, String lang, String key) throws Exception {
		for (String bundle : bundles) {
			try (InputStream is = MessageBundlesTest.class.getClassLoader().getResourceAsStream(bundle + lang + ".properties")) {
				if (is != null) {
					Properties p = new Properties();
					// A UTF-8 reader is used because Properties.load on a stream would read
					// ISO-8859-1.
					p.load(new InputStreamReader(is, StandardCharsets.UTF_8));
					// The first bundle holding the key wins, so the core bundle takes precedence
					// over a plugin's.
					if (p.getProperty(key) != null) {
						return p.getProperty(key);
					}
				}
			}
		}
		return null;
	}
}
