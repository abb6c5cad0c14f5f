/*
 * Matches input against one anchored pattern: "#1a2B3c" passes, while "#abc" and "abcdef" fail. A
 * null input throws.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import java.util.regex.Pattern;

/**
 * Checks a colour written as "#RRGGBB".
 */
public class HexColorValidator {

	private static final Pattern PATTERN = Pattern.compile("^#[0-9a-fA-F]{6}$");

	public boolean validate(String hexColor) {
		return PATTERN.matcher(hexColor).matches();
	}
}
