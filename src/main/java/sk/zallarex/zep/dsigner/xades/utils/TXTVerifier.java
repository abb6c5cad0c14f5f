package sk.zallarex.zep.dsigner.xades.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Checks that data is text that can be placed into XML.
 */
public class TXTVerifier {

	/**
	 * Null when the data is valid UTF-8 made only of XML 1.0 characters (tab, CR, LF and
	 * U+0020 and above, except surrogates, U+FFFE and U+FFFF). Otherwise a short description of
	 * the first problem, e.g. "UTF-8" or "U+0001".
	 */
	public static String checkCharacterData(byte[] data) {
		String text;
		try {
			// REPORT makes bad byte sequences throw instead of becoming U+FFFD, so they are
			// reported as "UTF-8".
			text = StandardCharsets.UTF_8.newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return "UTF-8";
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// a decoded surrogate is always half of a valid pair
			if (c < 0x20 && c != 0x9 && c != 0xA && c != 0xD || c == 0xFFFE || c == 0xFFFF) {
				// Checked per UTF-16 unit, so characters above U+FFFF pass as their surrogate
				// pair; e.g. byte 0x01 gives "U+0001".
				return String.format("U+%04X", (int) c);
			}
		}
		return null;
	}
}
