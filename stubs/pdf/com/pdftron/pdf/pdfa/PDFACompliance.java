// Stands in for the commercial PDF SDK (not available): PDF/A-1 validation and conversion, done
// with Apache PDFBox and its preflight module.
package com.pdftron.pdf.pdfa;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.preflight.Format;
import org.apache.pdfbox.preflight.PreflightDocument;
import org.apache.pdfbox.preflight.ValidationResult;
import org.apache.pdfbox.preflight.ValidationResult.ValidationError;
import org.apache.pdfbox.preflight.exception.SyntaxValidationException;
import org.apache.pdfbox.preflight.parser.PreflightParser;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.AdobePDFSchema;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.schema.XMPBasicSchema;
import org.apache.xmpbox.xml.XmpSerializer;

import com.pdftron.common.PDFNetException;

/**
 * Checks a PDF against PDF/A-1 and, on request, converts it first.
 * <p>
 * Level B (conformance 2) is checked by PDFBox preflight, which implements PDF/A-1b. Level A
 * (conformance 1) adds rules on logical structure that no served library checks: the 1b errors are
 * reported and one more error always says that the level A rules were not checked, so a document is
 * never passed as level A.
 * <p>
 * Conversion does what PDFBox can: it writes PDF/A identification metadata in XMP (kept in step with
 * the document information), adds an sRGB output intent, marks the file as PDF 1.4 and saves it with
 * a plain cross-reference table. The result is then validated; {@link #saveAs(boolean)} refuses to
 * hand out a result that still has errors (fonts that are not embedded, transparency, encryption
 * and the like are not repaired).
 * <p>
 * Error codes are the preflight codes ("2.4.3") written as one number, two digits for each part after
 * the first (20403).
 */
public class PDFACompliance {

	/** Conformance argument for PDF/A-1 level A. */
	private static final int CONFORMANCE_A = 1;
	/** Conformance argument for PDF/A-1 level B. */
	private static final int CONFORMANCE_B = 2;

	/** Reported for level A after the 1b rules: the rest is not checked. */
	private static final int E_LEVEL_A_NOT_CHECKED = 1;

	private static final Map<Integer, String> MESSAGES = new ConcurrentHashMap<Integer, String>();

	static {
		MESSAGES.put(E_LEVEL_A_NOT_CHECKED, "PDF/A-1a rules beyond PDF/A-1b (logical structure, tagging) cannot be checked here");
	}

	private final List<Integer> errors = new ArrayList<Integer>();

	private byte[] converted;

	/**
	 * @param convert convert the document before it is validated
	 * @param pdf the PDF file
	 * @param password password of an encrypted file, "" for none (used by the conversion)
	 * @param conformance 1 for PDF/A-1a, 2 for PDF/A-1b
	 * @param ignoredErrors error codes not to report, or null
	 * @param maxErrors at most this many errors are reported (a value below 1 means no limit)
	 */
	public PDFACompliance(boolean convert, byte[] pdf, String password, int conformance, int[] ignoredErrors, int maxErrors)
			throws PDFNetException {
		if (conformance != CONFORMANCE_A && conformance != CONFORMANCE_B) {
			throw new PDFNetException("Unknown PDF/A-1 conformance: " + conformance);
		}
		if (pdf == null) {
			throw new PDFNetException("No PDF data");
		}
		byte[] checked = convert ? convert(pdf, password, conformance) : pdf;
		for (ValidationError error : validate(checked)) {
			// The codes here are preflight numbers, not the real SDK's own PDF/A error codes.
			add(code(error.getErrorCode()), "[" + error.getErrorCode() + "] " + error.getDetails(), ignoredErrors, maxErrors);
		}
		// Level A always gets this extra error here, so it never passes; the real SDK checks the
		// PDF/A-1a rules itself.
		if (conformance == CONFORMANCE_A) {
			add(E_LEVEL_A_NOT_CHECKED, null, ignoredErrors, maxErrors);
		}
		if (convert) {
			converted = checked;
		}
	}

	public int getErrorCount() {
		return errors.size();
	}

	public int getError(int index) {
		return errors.get(index);
	}

	/**
	 * The text of an error code met by this or an earlier check.
	 */
	public static String getPDFAErrorMessage(int code) {
		String message = MESSAGES.get(code);
		return message != null ? message : "PDF/A error " + code;
	}

	/**
	 * The converted document.
	 *
	 * @param linearize not supported (PDFBox does not write linearized files); callers pass false
	 * @throws PDFNetException if nothing was converted or the converted document is still not PDF/A
	 */
	public byte[] saveAs(boolean linearize) throws PDFNetException {
		// Asking for linearized output throws in this stub, while the real SDK writes a linearized
		// file when asked.
		if (linearize) {
			throw new PDFNetException("Linearized output is not supported");
		}
		if (converted == null) {
			throw new PDFNetException("The document was not converted");
		}
		if (!errors.isEmpty()) {
			StringBuilder sb = new StringBuilder("The document could not be converted to PDF/A-1:");
			for (int code : errors) {
				sb.append("\n - ").append(code).append(": ").append(getPDFAErrorMessage(code));
			}
			throw new PDFNetException(sb.toString());
		}
		return converted.clone();
	}

	public void destroy() {
		converted = null;
	}

	private void add(int code, String message, int[] ignoredErrors, int maxErrors) {
		if (ignoredErrors != null) {
			for (int ignored : ignoredErrors) {
				if (ignored == code) {
					return;
				}
			}
		}
		if (maxErrors > 0 && errors.size() >= maxErrors) {
			return;
		}
		if (message != null) {
			MESSAGES.putIfAbsent(code, message);
		}
		errors.add(code);
	}

	/** "2.4.3" becomes 20403; a code that is not dotted digits gets a number from its hash. */
	private static int code(String preflightCode) {
		try {
			String[] parts = preflightCode.split("\\.");
			int value = Integer.parseInt(parts[0]);
			for (int i = 1; i < parts.length; i++) {
				value = value * 100 + Integer.parseInt(parts[i]);
			}
			return value;
		} catch (RuntimeException e) {
			return 1000000000 + (preflightCode == null ? 0 : Math.abs(preflightCode.hashCode() % 100000000));
		}
	}

	/** The PDF/A-1b errors (warnings left out) that preflight finds. */
	private static List<ValidationError> validate(byte[] pdf) throws PDFNetException {
		ValidationResult result;
		try {
			PreflightParser parser = new PreflightParser(new RandomAccessReadBuffer(pdf));
			try (PreflightDocument document = (PreflightDocument) parser.parse(Format.PDF_A1B)) {
				result = document.validate();
			}
		} catch (SyntaxValidationException e) {
			result = e.getResult();
		} catch (IOException e) {
			throw new PDFNetException("PDF/A validation failed: " + e.getMessage(), e);
		}
		List<ValidationError> found = new ArrayList<ValidationError>();
		for (ValidationError error : result.getErrorsList()) {
			if (!error.isWarning()) {
				found.add(error);
			}
		}
		return found;
	}

	private static byte[] convert(byte[] pdf, String password, int conformance) throws PDFNetException {
		try (PDDocument doc = Loader.loadPDF(pdf, password == null ? "" : password)) {
			if (doc.getVersion() > 1.4f) {
				doc.getDocument().setVersion(1.4f);
				doc.getDocumentCatalog().getCOSObject().removeItem(COSName.VERSION);
			}
			PDDocumentCatalog catalog = doc.getDocumentCatalog();
			PDMetadata metadata = new PDMetadata(doc);
			metadata.importXMPMetadata(xmp(doc.getDocumentInformation(), conformance == CONFORMANCE_A ? "A" : "B"));
			catalog.setMetadata(metadata);
			if (catalog.getOutputIntents().isEmpty()) {
				PDOutputIntent intent = new PDOutputIntent(doc,
						new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
				intent.setInfo("sRGB IEC61966-2.1");
				intent.setOutputCondition("sRGB IEC61966-2.1");
				intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
				intent.setRegistryName("http://www.color.org");
				catalog.addOutputIntent(intent);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out, CompressParameters.NO_COMPRESSION);
			return out.toByteArray();
		} catch (Exception e) {
			throw new PDFNetException("The document could not be converted to PDF/A-1: " + e.getMessage(), e);
		}
	}

	/** PDF/A identification plus the document information entries that PDF/A wants repeated in XMP. */
	private static byte[] xmp(PDDocumentInformation info, String conformance) throws Exception {
		XMPMetadata xmp = XMPMetadata.createXMPMetadata();
		PDFAIdentificationSchema id = xmp.createAndAddPDFAIdentificationSchema();
		id.setPart(1);
		id.setConformance(conformance);
		DublinCoreSchema dc = xmp.createAndAddDublinCoreSchema();
		if (info.getTitle() != null) {
			dc.setTitle(info.getTitle());
		}
		if (info.getAuthor() != null) {
			dc.addCreator(info.getAuthor());
		}
		if (info.getSubject() != null) {
			dc.addDescription(null, info.getSubject());
		}
		AdobePDFSchema pdf = xmp.createAndAddAdobePDFSchema();
		if (info.getProducer() != null) {
			pdf.setProducer(info.getProducer());
		}
		if (info.getKeywords() != null) {
			pdf.setKeywords(info.getKeywords());
		}
		XMPBasicSchema basic = xmp.createAndAddXMPBasicSchema();
		if (info.getCreator() != null) {
			basic.setCreatorTool(info.getCreator());
		}
		Calendar created = info.getCreationDate();
		if (created != null) {
			basic.setCreateDate(created);
		}
		if (info.getModificationDate() != null) {
			basic.setModifyDate(info.getModificationDate());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmpSerializer().serialize(xmp, out, true);
		return out.toByteArray();
	}
}
