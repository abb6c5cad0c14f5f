package sk.zallarex.zep.dsigner.xades.utils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads text resources as UTF-8, byte for byte, so line endings are kept.
 */
public class FileReader {

	static final Logger LOG = LoggerFactory.getLogger(FileReader.class);

	/**
	 * The path is a classpath path without a leading "/", e.g.
	 * "sk/zallarex/zep/dsigner/xades/templates/v10/ds_signature.xml".
	 */
	public static String readMsg(String path) {
		// The leading "/" is added here, so getResourceAsStream resolves the path from the
		// classpath root and not from this class's package.
		return readInputStream(FileReader.class.getResourceAsStream("/" + path));
	}

	/**
	 * Reads the stream to its end and closes it; null when reading fails.
	 */
	public static String readInputStream(InputStream is) {
		try {
			byte data[] = is.readAllBytes();
			is.close();
			// Decoded as UTF-8 whatever the platform's default charset is.
			return new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOG.error("Chyba pri citani", e);
			return null;
		}
	}
}
