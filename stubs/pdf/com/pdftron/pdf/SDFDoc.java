// Stands in for the commercial PDF SDK (not available): the low-level view of a PDF file.
package com.pdftron.pdf;

import java.nio.charset.StandardCharsets;

import com.pdftron.common.PDFNetException;

/**
 * The file-level view of a {@link PDFDoc}; it gives the header line exactly as written in the file.
 */
public class SDFDoc {

	/** PDF readers look for the header within the first 1024 bytes. */
	private static final int HEADER_WINDOW = 1024;

	private final byte[] data;

	SDFDoc(byte[] data) {
		this.data = data;
	}

	/**
	 * The header line: from "%PDF-" to the end of its line (CR or LF), without the line end.
	 */
	public String getHeader() throws PDFNetException {
		byte[] marker = "%PDF-".getBytes(StandardCharsets.US_ASCII);
		int limit = Math.min(data.length, HEADER_WINDOW) - marker.length;
		for (int start = 0; start <= limit; start++) {
			int i = 0;
			while (i < marker.length && data[start + i] == marker[i]) {
				i++;
			}
			if (i == marker.length) {
				int end = start;
				while (end < data.length && data[end] != '\r' && data[end] != '\n') {
					end++;
				}
				return new String(data, start, end - start, StandardCharsets.ISO_8859_1);
			}
		}
		throw new PDFNetException("No PDF header found");
	}
}
