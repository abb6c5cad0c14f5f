/*
 * Looks up localized UI texts in the package's messages bundle. The bundle is loaded once per
 * instance for the given locale, or for the Swing default locale when none is given.
 */
package sk.zallarex.zep.common.certviewer;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;

public class Lang {

	private final ResourceBundle bundle;

	public Lang(Locale locale) {
		if (locale == null) locale = JComponent.getDefaultLocale();

		bundle = ResourceBundle.getBundle(Lang.class.getPackage().getName() + ".messages", locale, CONTROL_INSTANCE);
	}

	// No fallback to the default locale; missing translations resolve to the base bundle.
	private static final ResourceBundle.Control CONTROL_INSTANCE = new MyControl();

	private static class MyControl extends ResourceBundle.Control {
		@Override
		public Locale getFallbackLocale(String baseName, Locale locale) {
			return null;
		}
	}

	public String getText(String key) {
		try {
			// A null key gives null. A key missing from the bundle throws, and the catch returns
			// the key itself, so getText("a.b") gives "a.b".
			return (key == null || bundle == null) ? null : bundle.getString(key);
		} catch (Exception e) {
			return key;
		}
	}

	public Locale getLocale() {
		return bundle.getLocale();
	}

}
