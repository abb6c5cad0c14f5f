/*
 * Shows a signed PDF in a PDFTron view inside a panel: a toolbar of fit, zoom, page, layout and
 * rotation buttons drives the view, a status bar receives page-change callbacks, and a separate
 * button opens a modal dialog with the verification data. The constructor stores its inputs,
 * builds the layout and loads the document, then registers itself as a hierarchy listener. When
 * the panel is removed from a parent it was once added to, the view is destroyed and set to null,
 * and every toolbar action checks for null, so clicks after that do nothing.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.PDFViewScrollPane;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.DSignerConstants;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugin.sdoc.FragmentType;
import sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.IPdfDataObject;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;

public class PdfVisualizer extends AbstractVisualizer implements HierarchyListener {

	private static final long serialVersionUID = 1L;

	final static int WHEEL_SCROLL_STEP = 20;

	/**
	 * Indexed by reqLevel: 0 gives the level-A string, 1 the level-B string and 2 the localized
	 * no-level text; any other value throws ArrayIndexOutOfBoundsException inside
	 * buttonVerifikacneDataAction, where it is caught and reported. The localized entry is fetched
	 * once, when the class is loaded.
	 */
	private static final String[] CONFORMANCE_LEVEL_STRING = {
		"PDF/A-1_LevelAConformance",
		"PDF/A-1_LevelBConformance",
		Lang.getText("pdf.conformanceLevelZiadna")
	};

	/**
	 * Source of the PDF bytes and password; createPdfPanel clears it once the document is loaded,
	 * so it must not be read afterwards.
	 */
	IPdfDataObject pdfObject;

	String digestAlgURI;

	/**
	 * Read only for the digest value stored under FragmentType.VERIFICATION_OBJECT, which is cast
	 * to String.
	 */
	HashMap dataRepository;

	String objectDescription;

	PDFViewScrollPane scrollPane;

	/**
	 * Null after hierarchyChanged tears the viewer down; every method that uses it checks for that
	 * first.
	 */
	PDFViewCtrl view;

	PDFStatusBar status_bar;

	Window owner;

	int tool_mode;

	final int reqLevel;

	GridBagConstraints c;

	/**
	 * logger.
	 */
	final Logger LOG = LoggerFactory.getLogger(PdfVisualizer.class);

	public PdfVisualizer(Window owner, IPdfDataObject pdfObject, String digestAlgURI, HashMap dataRepository,
		String objectDescription) {

		this.pdfObject = pdfObject;
		this.digestAlgURI = digestAlgURI;
		this.dataRepository = dataRepository;
		this.objectDescription = objectDescription;
		this.owner = owner;
		// Must run before createContent: createPdfPanel sets pdfObject to null, so reading the
		// level afterwards would fail.
		this.reqLevel = pdfObject.getReqLevel();

		createContent();

		setSigningAllowed(true);

		// Registered last, once the view exists, so that removal from a parent can destroy it.
		addHierarchyListener(this);
	}

	/**
	 * The layout has three rows: row 0 holds the toolbar (column 0, taking the horizontal slack)
	 * and the verification button (column 1), row 1 is the PDF scroll pane spanning both columns
	 * and taking all spare height, and row 2 is the status bar.
	 */
	public void createContent() {

		setLayout(new GridBagLayout());

		setBackground(DSignerConstants.DEFAULT_BG_COLOR);

		// Created before createPdfPanel, because the view is pointed at it as its page callback.
		status_bar = new PDFStatusBar();

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBackground(DSignerConstants.DEFAULT_BG_COLOR);

		addButtons(toolBar);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets(5, 3, 3, 3);
		this.add(toolBar, c);

		JButton button = new JButton(Lang.getText("pdf.verifikacneData"));
		button.setToolTipText(Lang.getText("pdf.zobrazitVerifData"));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				buttonVerifikacneDataAction();
			}
		});

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.PAGE_END;
		c.insets = new Insets(0, 0, 5, 5);
		this.add(button, c);

		// Sets scrollPane and view, so it must come before scrollPane is added below; a load
		// failure leaves the constructor as a RuntimeException.
		createPdfPanel();

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(5, 7, 2, 7);
		this.add(scrollPane, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.PAGE_END;
		c.insets = new Insets(5, 7, 3, 7);
		this.add(status_bar, c);
	}

	protected void createPdfPanel() {

		try {
			PDFDoc doc = new PDFDoc(this.pdfObject.getPdf());

			// A null password skips unlocking; otherwise the bytes are decoded as UTF-8, and a
			// false result from the security handler aborts loading with a localized
			// RuntimeException.
			if (this.pdfObject.getPassword() != null) {
				try {
					// Every JVM must support UTF-8, so the empty catch for
					// UnsupportedEncodingException is never entered.
					String password = new String(this.pdfObject.getPassword(), "UTF-8");
					if (!doc.initStdSecurityHandler(password)) {	// kontrola hesla
						throw new RuntimeException(Lang.getText("pdf.chybaNacitaniaPDF"));
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
			// The data object is dropped here; reqLevel was copied in the constructor for this
			// reason.
			pdfObject = null;

			view = new PDFViewCtrl();
			view.setUrlExtraction(false);
			view.setDoc(doc);

			// vymazem povodne mouse wheel listenery kvoli implementacii vlastneho
			MouseWheelListener[] listeners = view.getMouseWheelListeners();
			// All default wheel listeners are removed so that the handler added below is the only
			// one reacting; otherwise both would move the view on each wheel notch.
			for (int i = 0; i < listeners.length; i++)
				view.removeMouseWheelListener(listeners[i]);

			view.setCurrentPageProc(status_bar, null);

			scrollPane = view.getViewPane();
			scrollPane.setBorder(BorderFactory.createLineBorder(Color.BLACK));

			// pridania vlastneho mouse wheel listenera
			view.addMouseWheelListener(new MouseWheelListener() { // koliesko mysi len scrolluje vertikalne
					public void mouseWheelMoved(MouseWheelEvent e) {
					// Only unit scrolls are handled, and they move the vertical bar only; block
					// scrolls are ignored. The distance is units times the bar's unit increment,
					// e.g. 3 units at an increment of 10 move the bar down by 30, and negative
					// units move it up.
					if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
						int totalScrollAmount = e.getUnitsToScroll() * scrollPane.getVScrollbar().getUnitIncrement();
						scrollPane.getVScrollbar()
							.setValue(scrollPane.getVScrollbar().getValue() + totalScrollAmount);
					}
				}
			});

			// The tool mode is stored in tool_mode and applied to the view through setTool.
			tool_mode = 1;
			setTool(1);

		} catch (PDFNetException e) {
			RuntimeException re = new RuntimeException(Lang.getText("pdf.chybaNacitaniaPDF"), e);
			LOG.error("Chyba pri nacitanie PDF", e);
			throw re;
		}
	}

	/**
	 * Buttons come in five groups split by separators (fit, zoom, page navigation, page
	 * presentation, rotation), and each listener just calls the matching method below.
	 */
	protected void addButtons(JToolBar toolBar) {

		JButton button = null;

		button = makeNavigationButton("fitpage", Lang.getText("pdf.prisposobitStranuOknu"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					fitPage();
				}
			});
		toolBar.add(button);
		button = makeNavigationButton("fitwidth", Lang.getText("pdf.prisposobitSirkeOkna"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					fitWidth();
				}
			});
		toolBar.add(button);
		toolBar.add(new JToolBar.Separator());
		button = makeNavigationButton("zoomout", Lang.getText("pdf.zmensit"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					zoomOut();
				}
			});
		toolBar.add(button);

		button = makeNavigationButton("zoomin", Lang.getText("pdf.zvacsit"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					zoomIn();
				}
			});
		toolBar.add(button);

		toolBar.add(new JToolBar.Separator());
		button = makeNavigationButton("first", Lang.getText("pdf.prvaStrana"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					firstPage();
				}
			});
		toolBar.add(button);
		button = makeNavigationButton("prev", Lang.getText("pdf.predchadzajucaStrana"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					prevPage();
				}
			});
		toolBar.add(button);

		button = makeNavigationButton("next", Lang.getText("pdf.nasledujucaStrana"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					nextPage();
				}
			});
		toolBar.add(button);

		button = makeNavigationButton("last", Lang.getText("pdf.poslednaStrana"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					lastPage();
				}
			});
		toolBar.add(button);
		toolBar.add(new JToolBar.Separator());

		button = makeNavigationButton("single", Lang.getText("pdf.zobrazenieJednejStrany"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					displaySingle();
				}
			});
		toolBar.add(button);

		button = makeNavigationButton("single_cont", Lang.getText("pdf.povolitRolovanie"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					displaySingleCont();
				}
			});
		toolBar.add(button);

		button = makeNavigationButton("facing", Lang.getText("pdf.zobrazenieDvochStran"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					displayFacing();
				}
			});
		toolBar.add(button);

		button = makeNavigationButton("facing_cont", Lang.getText("pdf.rolovaniePriDvochStranach"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					displayFacingCont();
				}
			});
		toolBar.add(button);
		toolBar.add(new JToolBar.Separator());

		button = makeNavigationButton("rotatecw", Lang.getText("pdf.otocitDoprava"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					rotateClockwise();
				}
			});
		toolBar.add(button);

		button = makeNavigationButton("rotateccw", Lang.getText("pdf.otocitDolava"));
		button.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent arg0) {
					rotateCounterClockwise();
				}
			});
		toolBar.add(button);
	}

	/**
	 * Builds a toggle button whose GIF icon is looked up the same way as in makeNavigationButton.
	 */
	private JToggleButton makeToolButton(String imageName, String tooltip) {
		JToggleButton button = new JToggleButton();

		button.setToolTipText(tooltip);

		ImageIcon img = new ImageIcon(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/plugins/pdfplugin/img/" + imageName + ".gif"));
		button.setIcon(img);
		return button;
	}

	protected JButton makeNavigationButton(String imageName, String tooltip) {
		JButton button = new JButton();

		button.setToolTipText(tooltip);

		// The icon path is the plugin img folder plus imageName plus ".gif", e.g. "first" loads
		// .../img/first.gif.
		ImageIcon img = new ImageIcon(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/plugins/pdfplugin/img/" + imageName + ".gif"));
		button.setIcon(img);
		return button;
	}

	void zoomIn() {

		if (view != null) {
			// Doubles the current zoom, e.g. 1.5 becomes 3.0; zoomOut halves it the same way.
			view.setZoom(view.getZoom() * 2);
		}
	}

	void zoomOut() {

		if (view != null) {
			view.setZoom(view.getZoom() / 2);
		}
	}

	void rotateClockwise() {

		if (view != null) {
			view.rotateClockwise();
		}
	}

	void rotateCounterClockwise() {

		if (view != null) {
			view.rotateCounterClockwise();
		}
	}

	void firstPage() {

		if (view != null) {
			view.gotoFirstPage();
		}
	}

	void prevPage() {

		if (view != null) {
			view.gotoPreviousPage();
		}
	}

	void nextPage() {

		if (view != null) {
			view.gotoNextPage();
		}
	}

	void lastPage() {

		if (view != null) {
			view.gotoLastPage();
		}
	}

	void fitPage() {

		if (view != null) {
			view.setPageViewMode(0);
		}
	}

	void fitWidth() {

		if (view != null) {
			view.setPageViewMode(1);
		}
	}

	void displaySingle() {

		if (view != null) {
			view.setPagePresentationMode(1);
		}
	}

	void displaySingleCont() {

		if (view != null) {
			view.setPagePresentationMode(2);
		}
	}

	void displayFacing() {

		if (view != null) {
			view.setPagePresentationMode(3);
		}
	}

	void displayFacingCont() {

		if (view != null) {
			view.setPagePresentationMode(4);
		}
	}

	protected void setTool(int mode) {

		if (view != null)
			view.setToolMode(mode);
	}

	protected void showVerificationDialog() {

	}

	/**
	 * zobrazi dialog s verifikacnymi udajmi o podpisovanom PDF.
	 */
	protected void buttonVerifikacneDataAction() {

		try {

			// Builds a header line followed by tab-indented lines: the fixed canonical XML
			// transform URI, the digest algorithm URI, the stored digest value and the required
			// PDF/A level.
			String signedObjectInfo = Lang.getText("pdf.verifikacneUdaje") + ":" + "\n";
			signedObjectInfo += "\t" + Lang.getText("pdf.identifikatorAlgTransformacie") + ": " +
				"http://www.w3.org/TR/2001/REC-xml-c14n-20010315" + "\n";
			signedObjectInfo += "\t" + Lang.getText("pdf.identifikatorAlgDigOdtlacku") + ": " + digestAlgURI + "\n";

			// If the repository holds nothing under this key, the value is null and the text shows
			// "null"; a non-String value throws ClassCastException, which is caught below.
			String digestValue = (String) dataRepository.get(FragmentType.VERIFICATION_OBJECT);

			signedObjectInfo += "\t" + Lang.getText("pdf.hodnotaDigOdtlacku") + ": " + digestValue + "\n";
			signedObjectInfo += "\t" + Lang.getText("pdf.pozadovanaUrovenPDFA") + ": " +
				CONFORMANCE_LEVEL_STRING[this.reqLevel] + "\n";

			// The dialog is modal and shows itself in its constructor, so this call returns only
			// after the user closes it.
			new VerificationDataDialog(owner, signedObjectInfo, objectDescription);

		} catch (Exception ex) {

			// Any failure while building the text or opening the dialog is logged and shown to the
			// user instead of propagating to the Swing event thread.
			LOG.error("Chyba vypoctu digitalneho odtlacku", ex);
			DSignerUtils.showError(this, Lang.getText("pdf.chybaVypoctuDigOdtlacku"), ex);
		}
	}

	/**
	 * Set to true on the first hierarchy event that finds a parent, so the null parent before the
	 * panel is ever added does not trigger teardown.
	 */
	private boolean wasAddedToParent = false;

	@Override
	public void hierarchyChanged(HierarchyEvent e) {

		if (this.getParent() != null)
			wasAddedToParent = true;
		// Teardown runs once: view is set to null, so later events skip it. The scroll pane is
		// detached from this panel before destroy, and adding the panel again afterwards does not
		// rebuild the viewer.
		if (this.getParent() == null && wasAddedToParent) {
			// komponent bol odobraty z parenta -> pamat PDF prehliadaca treba uvolnit manualne
			if (view != null) {
				scrollPane.getParent().remove(scrollPane);
				view.destroy();
				view = null;
			}
		}
	}
}
