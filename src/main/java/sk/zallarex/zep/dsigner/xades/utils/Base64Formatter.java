/*
 * Encodes and decodes Base64, and can write Base64 to a stream with CR LF inserted after every 76
 * output characters.
 */
package sk.zallarex.zep.dsigner.xades.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.xml.security.exceptions.Base64DecodingException;

public class Base64Formatter {
	private static final int LINE_MAX = 76;

	public static String toBase64Enc(byte[] byteValue) {
		if (byteValue == null) {
			return "";
		}
		return org.apache.xml.security.utils.Base64.encode(byteValue);
	}

	/**
	 * With a null stream nothing is written and only the output length is predicted: 4 characters
	 * per started 3-byte group plus 2 per line break. For 100 bytes: 102/3*4 = 136, then 135/76*2
	 * = 2, giving 138. For 0 bytes both terms are 0.
	 */
	public static int toBase64ToStream(byte[] byteValue, OutputStream os) {
		if (os == null) {
			int len = (byteValue.length + 2) / 3 * 4;
			len += (len - 1) / LINE_MAX * 2;

			return len;
		}

		try {
			return org.bouncycastle.util.encoders.Base64.encode(byteValue, new NewLineAddeder(os));
		} catch (IOException e) {
			throw new RuntimeException("Konverzia do Base64 zlyhala", e);
		}
	}

	public static byte[] toByteDec(String base64String) throws IOException, Base64DecodingException {

		if (base64String == null) {
			return null;
		}

		return org.apache.xml.security.utils.Base64.decode(base64String);
	}

	/**
	 * Counts the bytes passed through and writes CR LF before byte 77, byte 153 and so on. It
	 * never writes them before the first byte or after the last.
	 */
	private static class NewLineAddeder extends FilterOutputStream {
		long len = 0;

		public NewLineAddeder(OutputStream out) {
			super(out);
		}

		@Override
		public void write(int b) throws IOException {
			if (len % LINE_MAX == 0 && len != 0) {
				super.write(13);
				super.write(10);
			}
			len++;
			super.write(b);
		}
	}
}
