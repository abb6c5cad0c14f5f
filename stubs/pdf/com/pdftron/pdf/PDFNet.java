// Stands in for the commercial PDF SDK (not available): its global start-up and settings.
package com.pdftron.pdf;

/**
 * Global state of the PDF library. Apache PDFBox, which does the work here, needs no start-up, no
 * licence and no global colour setting, so these calls only keep what they are given.
 */
public final class PDFNet {

	private static volatile int colorManagement;

	private PDFNet() {
	}

	/**
	 * Accepts any licence text: nothing is checked or decoded.
	 */
	public static void initialize(String licenseKey) {
	}

	/**
	 * Keeps the requested mode; PDFBox renders and validates without a colour management switch.
	 */
	public static void setColorManagement(int mode) {
		colorManagement = mode;
	}

	public static void terminate() {
	}
}
