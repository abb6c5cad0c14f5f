// Stands in for the commercial PDF SDK (not available): the checked exception its calls throw.
package com.pdftron.common;

/**
 * Failure of a PDF operation; the plugins show {@link #getMessage()} to the user.
 */
public class PDFNetException extends Exception {

	private static final long serialVersionUID = 1L;

	public PDFNetException(String message) {
		super(message);
	}

	public PDFNetException(String message, Throwable cause) {
		super(message, cause);
	}
}
