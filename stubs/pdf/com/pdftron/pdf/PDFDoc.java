// Stands in for the commercial PDF SDK (not available): a PDF document, read with Apache PDFBox.
package com.pdftron.pdf;

import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import com.pdftron.common.PDFNetException;

/**
 * A PDF document held in memory. A file that is not a PDF fails at construction; an encrypted file
 * whose user password is not empty is opened by {@link #initStdSecurityHandler(String)}.
 */
public class PDFDoc {

	private final byte[] data;

	private PDDocument document;

	private boolean encrypted;

	public PDFDoc(byte[] data) throws PDFNetException {
		if (data == null) {
			throw new PDFNetException("No PDF data");
		}
		this.data = data;
		try {
			document = Loader.loadPDF(data);
			encrypted = document.isEncrypted();
		} catch (InvalidPasswordException e) {
			encrypted = true;
		} catch (IOException e) {
			throw new PDFNetException("The PDF document cannot be read: " + e.getMessage(), e);
		}
	}

	public SDFDoc getSDFDoc() {
		return new SDFDoc(data);
	}

	/**
	 * Opens the document with the given password. An unencrypted document needs none and always
	 * passes; an encrypted one passes when the password is its user or owner password.
	 *
	 * @return false when the password does not open an encrypted document
	 */
	public boolean initStdSecurityHandler(String password) throws PDFNetException {
		if (!encrypted) {
			return true;
		}
		try {
			PDDocument opened = Loader.loadPDF(data, password == null ? "" : password);
			close();
			document = opened;
			return true;
		} catch (InvalidPasswordException e) {
			return false;
		} catch (IOException e) {
			throw new PDFNetException("The PDF document cannot be opened: " + e.getMessage(), e);
		}
	}

	/**
	 * The opened PDFBox document, for the viewer.
	 *
	 * @throws PDFNetException when an encrypted document was not opened with its password yet
	 */
	PDDocument getDocument() throws PDFNetException {
		if (document == null) {
			throw new PDFNetException("The PDF document is encrypted; no valid password was given");
		}
		return document;
	}

	void close() {
		if (document != null) {
			try {
				document.close();
			} catch (IOException e) {
				// in-memory document: nothing left to release
			}
			document = null;
		}
	}
}
