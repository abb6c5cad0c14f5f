// Stands in for the commercial PDF SDK (not available): the scroll pane around the PDF view.
package com.pdftron.pdf;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * Scrolls a {@link PDFViewCtrl}; made by {@link PDFViewCtrl#getViewPane()}.
 */
public class PDFViewScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	PDFViewScrollPane(PDFViewCtrl view) {
		super(view);
		getVerticalScrollBar().setUnitIncrement(16);
		getHorizontalScrollBar().setUnitIncrement(16);
	}

	public JScrollBar getVScrollbar() {
		return getVerticalScrollBar();
	}
}
