// Stands in for the commercial PDF SDK (not available): the page-change callback of the viewer.
package com.pdftron.pdf;

/**
 * Told by {@link PDFViewCtrl} which page (1-based) is current and how many there are.
 */
public interface CurrentPageProc {

	void reportCurrentPage(int currentPage, int numPages, Object data);
}
