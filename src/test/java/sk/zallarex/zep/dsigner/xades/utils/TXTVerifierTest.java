package sk.zallarex.zep.dsigner.xades.utils;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TXTVerifierTest {

	@Test
	void acceptsOnlyUtf8MadeOfXmlCharacters() {
		assertNull(TXTVerifier.checkCharacterData("Dobrý deň\r\n\t\uD83D\uDE00".getBytes(StandardCharsets.UTF_8)));
		// malformed UTF-8, a control character, a non-character
		assertNotNull(TXTVerifier.checkCharacterData(new byte[] { 'a', (byte) 0xC3 }));
		assertNotNull(TXTVerifier.checkCharacterData("a\u0001".getBytes(StandardCharsets.UTF_8)));
		assertNotNull(TXTVerifier.checkCharacterData("a\uFFFE".getBytes(StandardCharsets.UTF_8)));
	}
}
