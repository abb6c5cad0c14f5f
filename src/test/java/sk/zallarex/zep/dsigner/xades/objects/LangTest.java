/*
 * Checks language switching and text lookup on one Lang built without configuration; each test
 * first calls setLanguage(null, null), and the static getText follows the language set through
 * that instance.
 */
package sk.zallarex.zep.dsigner.xades.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LangTest {

	// Without a configured language, the one not forced is the default, Slovak.
	private final Lang lang = new Lang(null);

	@BeforeEach
	void notForced() {
		lang.setLanguage(null, null);
	}

	@Test
	void textsFollowTheLanguageTheSignerSets() {
		// "EN" maps to English, which is forced, so getText gives English text.
		assertEquals(Locale.ENGLISH, lang.setLanguage(null, Lang.codeToLocale("EN")));
		assertTrue(lang.isForcedLang());
		assertEquals("Sign", Lang.getText("podpisat"));

		// An unknown code such as "XX" falls back to SK and leaves the language not forced.
		assertEquals("SK", Lang.localeToCode(lang.setLanguage(null, Lang.codeToLocale("XX"))));
		assertFalse(lang.isForcedLang());
		assertEquals("Podpísať", Lang.getText("podpisat"));
	}

	@Test
	void aKeyNoBundleHoldsGivesTheKey() {
		// A key that no bundle holds comes back unchanged.
		assertEquals("ziadnyTakyKluc", Lang.getText("ziadnyTakyKluc"));
	}

	@Test
	void aPluginBundleIsFoundOnceRegistered() {
		// A plugin bundle is registered by base name and then found by getText.
		Lang.addResourceBundle("sk.zallarex.zep.dsigner.xades.plugins.txtplugin.messages.messages");
		assertEquals("Text obsahuje nepovolené znaky", Lang.getText("txt.textNepovoleneZnaky"));
	}
}
