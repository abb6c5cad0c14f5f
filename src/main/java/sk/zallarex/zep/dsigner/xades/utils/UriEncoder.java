package sk.zallarex.zep.dsigner.xades.utils;

import java.nio.charset.Charset;

/**
 * Percent-encodes URI components according to RFC 3986.
 */
public class UriEncoder {

	/**
	 * Which URI component is encoded; each keeps the characters RFC 3986 allows in it besides
	 * letters and digits.
	 */
	public enum Type {
		// unreserved, sub-delims, ":", "@" and the segment separator "/"
		PATH("-._~!$&'()*+,;=:@/");

		private final String allowed;

		Type(String allowed) {
			this.allowed = allowed;
		}

		boolean isAllowed(int c) {
			return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || allowed.indexOf(c) >= 0;
		}
	}

	/**
	 * Every byte of the encoded source that the component does not allow becomes %XX, e.g.
	 * "a b/č" gives "a%20b/%C4%8D".
	 */
	public static String encodeUriComponent(String source, Charset charset, Type type) {
		StringBuilder sb = new StringBuilder();
		for (byte b : source.getBytes(charset)) {
			// Masking turns the signed byte into 0..255, so every byte of a multi-byte character
			// is encoded on its own.
			int c = b & 0xFF;
			if (type.isAllowed(c)) {
				// Only ASCII bytes pass isAllowed, so the cast yields the same character.
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02X", c));
			}
		}
		return sb.toString();
	}
}
