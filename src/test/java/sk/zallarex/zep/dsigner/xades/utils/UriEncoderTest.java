/*
 * Encodes a path with UTF-8: space, ž (the two bytes %C5%BE), ?, #, %, brackets and the double
 * quote are escaped, while slash, colon, @, the sub-delimiters and unreserved characters stay.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UriEncoderTest {

	@Test
	void pathKeepsOnlyCharactersAllowedInAPath() {
		assertEquals("dir/a%20b%C5%BE%3F%23%25%5B%5D%22:@!$&'()*+,;=-._~Z9.txt",
				UriEncoder.encodeUriComponent("dir/a bž?#%[]\":@!$&'()*+,;=-._~Z9.txt", StandardCharsets.UTF_8, UriEncoder.Type.PATH));
	}
}
