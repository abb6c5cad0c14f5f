package sk.zallarex.zep.dsigner.xades.objects;

import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;

/**
 * Texts of the signer and its plugins in the current language.
 * <p>
 * The lookup is static, since texts are read everywhere; the current language is that of the
 * DSigner whose Lang last ran refreshLanguage. Each DSigner's Lang holds its language: the one
 * the page set through setLanguage, which is then "forced" and the settings dialog offers no
 * choice of language, or else the one the user chose in the settings (CurrentLanguage of the
 * config), or else the default.
 */
public class Lang {

	/** Slovak first: its texts are the base bundle, the English ones its "_en" variant. */
	public static final List<Locale> SUPPORTED_LOCALES = Collections.unmodifiableList(Arrays.asList(new Locale("sk"), Locale.ENGLISH));

	/**
	 * Never falls back to the JVM default locale, so a text missing in English resolves to the
	 * Slovak base bundle.
	 */
	private static final ResourceBundle.Control CONTROL = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT);

	/** The signer's bundle first, then the plugins' in the order they registered. */
	private static final CopyOnWriteArrayList<String> BUNDLES = new CopyOnWriteArrayList<String>(new String[] { DSignerConstants.MESSAGES_LOCATION });

	/**
	 * Every Lang shares this field, and only refreshLanguage writes it. Volatile makes the latest
	 * write visible to threads that read texts.
	 */
	private static volatile Locale currentLocale = getDefaultLocale();

	private final Supplier<String> configuredCode;

	/**
	 * This is the signer's own language, the default until setLanguage runs. It becomes current
	 * only through refreshLanguage.
	 */
	private Locale locale = getDefaultLocale();

	private boolean forcedLang;

	/**
	 * @param configuredCode gives the code of the language the user chose (CurrentLanguage of the
	 *            config), read again each time the language goes back to it; null means none
	 */
	public Lang(Supplier<String> configuredCode) {
		this.configuredCode = configuredCode;
	}

	/** Adds a plugin's bundle to the lookup; a bundle already added is not added again. */
	public static void addResourceBundle(String baseName) {
		BUNDLES.addIfAbsent(baseName);
	}

	/**
	 * The text of the first bundle holding the key, in the current language. Returns null for a
	 * null key and the key itself when no bundle holds it, so a missing text shows its key.
	 */
	public static String getText(String key) {
		if (key == null) {
			return null;
		}
		// The loop runs over a snapshot, so a plugin that registers its bundle meanwhile neither
		// disturbs the loop nor is seen by it.
		for (String baseName : BUNDLES) {
			try {
				// ResourceBundle caches loaded bundles, so repeated lookups do not load the bundle
				// again.
				ResourceBundle bundle = ResourceBundle.getBundle(baseName, currentLocale, CONTROL);
				if (bundle.containsKey(key)) {
					return bundle.getString(key);
				}
			} catch (MissingResourceException e) {
				// a registered bundle that is not on the classpath holds no texts
			}
		}
		return key;
	}

	/** The current language. */
	public static Locale getLocale() {
		return currentLocale;
	}

	public static Locale getDefaultLocale() {
		return SUPPORTED_LOCALES.get(0);
	}

	/** The supported locale for a code such as "SK" or "EN" (any case), else null. */
	public static Locale codeToLocale(String code) {
		for (Locale l : SUPPORTED_LOCALES) {
			// A null code matches nothing, so null gives null.
			if (localeToCode(l).equalsIgnoreCase(code)) {
				return l;
			}
		}
		return null;
	}

	/** The code of a locale: its language in upper case, "SK" or "EN"; null for null. */
	public static String localeToCode(Locale locale) {
		// Locale.ROOT keeps the upper-casing the same whatever the JVM's default locale is.
		return locale == null ? null : locale.getLanguage().toUpperCase(Locale.ROOT);
	}

	/** Whether the page set this signer's language, which the user then cannot change. */
	public boolean isForcedLang() {
		return forcedLang;
	}

	/** Makes this signer's language the current one. */
	public void refreshLanguage() {
		currentLocale = locale;
	}

	/**
	 * Sets this signer's language and makes it current. A supported locale forces it; null or an
	 * unsupported one ends a forced language and goes back to the one in the config.
	 *
	 * @param owner the caller's window, not used: errors reading the config show on the signer's own
	 * @return the language now in effect
	 */
	public Locale setLanguage(Window owner, Locale locale) {
		// Only the language is compared, so en_US becomes Locale.ENGLISH and de gives null.
		Locale supported = codeToLocale(localeToCode(locale));
		forcedLang = supported != null;
		this.locale = forcedLang ? supported : configuredLocale();
		refreshLanguage();
		return this.locale;
	}

	private Locale configuredLocale() {
		// The code is read from the supplier on each call. A missing or unsupported code falls
		// back to Slovak.
		Locale configured = configuredCode == null ? null : codeToLocale(configuredCode.get());
		return configured != null ? configured : getDefaultLocale();
	}
}
