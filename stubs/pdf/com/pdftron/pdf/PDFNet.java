// Stands in for the commercial PDF SDK (not available): its global start-up and settings.
package com.pdftron.pdf;

/**
 * Global state of the PDF library. Apache PDFBox, which does the work here, needs no start-up, no
 * licence and no global colour setting, so these calls do nothing.
 */
public final class PDFNet {

	private PDFNet() {
	}

	/**
	 * Accepts any licence text: nothing is checked or decoded.
	 */
	public static void initialize(String licenseKey) {
	}

	/**
	 * PDFBox renders and validates without a colour management switch, so there is nothing to set.
	 */
	public static void setColorManagement(int mode) {
	}

	public static void terminate() {
	}
}
