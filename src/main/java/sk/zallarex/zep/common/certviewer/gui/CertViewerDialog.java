/*
 * Builds the modal tabbed viewer window for one of three display objects: a certificate, a CRL or
 * OCSP info. Each public constructor first runs the private one, which stores the parent and Lang,
 * resolves the tab labels and sets modality and size. It then stores its object and sets a
 * matching title. createAndShow must be called afterwards: it builds the tabs for whichever object
 * is set and shows the dialog, blocking until the user presses OK or closes it.
 */
package sk.zallarex.zep.common.certviewer.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.gui.panels.certificate.CertDetailsPanel;
import sk.zallarex.zep.common.certviewer.gui.panels.certificate.CertGeneralPanel;
import sk.zallarex.zep.common.certviewer.gui.panels.crl.CrlDetailsPanel;
import sk.zallarex.zep.common.certviewer.gui.panels.crl.CrlGeneralPanel;
import sk.zallarex.zep.common.certviewer.gui.panels.ocsp.OcspCertsPanel;
import sk.zallarex.zep.common.certviewer.gui.panels.ocsp.OcspGeneralPanel;
import sk.zallarex.zep.common.certviewer.gui.panels.ocsp.OcspResponsesPanel;
import sk.zallarex.zep.common.certviewer.objects.CRLInfo;
import sk.zallarex.zep.common.certviewer.objects.CertificateInfo;
import sk.zallarex.zep.common.certviewer.objects.OCSPInfo;

public class CertViewerDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JTabbedPane tabbedPane;
	private JButton button;

	/**
	 * Each public constructor sets only one of these, and addComponentsToPane checks them in this
	 * order.
	 */
	private CertificateInfo certificate;
	private CRLInfo crl;
	private OCSPInfo ocsp;

	private final Window parent;
	private final Lang lang;

	/**
	 * Tab labels, resolved once in the private constructor from the Lang passed in.
	 */
	private final String GENERAL_PANEL_VAL;
	private final String DETAILS_PANEL_VAL;
	private final String CRL_LIST_PANEL_VAL;
	private final String OCSP_CERTS_VAL;
	private final String OCSP_RESPONSES_VAL;

	public CertViewerDialog(Window parent, Lang lang, CertificateInfo viewerObject) {
		this(parent, lang);
		this.certificate = viewerObject;
		setTitle(lang.getText("certviewer.certifikat"));
	}

	public CertViewerDialog(Window parent, Lang lang, CRLInfo viewerObject) {
		this(parent, lang);
		this.crl = viewerObject;
		setTitle(lang.getText("certviewer.zoznamZrusenychCert"));
	}

	public CertViewerDialog(Window parent, Lang lang, OCSPInfo viewerObject) {
		this(parent, lang);
		this.ocsp = viewerObject;
		setTitle(lang.getText("certviewer.ocspOdpoved"));
	}

	private CertViewerDialog(Window parent, Lang lang) {
		this.parent = parent;
		this.lang = lang;

		GENERAL_PANEL_VAL = lang.getText("certviewer.vseobecne");
		DETAILS_PANEL_VAL = lang.getText("certviewer.podrobnosti");
		CRL_LIST_PANEL_VAL = lang.getText("certviewer.zoznamZrusenychCert");
		OCSP_CERTS_VAL = lang.getText("certviewer.certifikaty");
		OCSP_RESPONSES_VAL = lang.getText("certviewer.odpovede");

		setModal(true);
		setBackground(UIManager.getColor("panel.background"));
		setMinimumSize(new Dimension(550, 600));
		// Icons are copied from the parent, so parent must not be null here.
		setIconImages(parent.getIconImages());
	}

	/**
	 * Add components to pane.
	 */
	public void addComponentsToPane(final Container pane) {

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		tabbedPane = new JTabbedPane();

		// If none of the three objects is set because a null object was passed, the tabbed pane
		// stays empty.
		if (certificate != null) {
			CertGeneralPanel generalPanel = new CertGeneralPanel(lang, this, certificate);
			CertDetailsPanel detailsPanel = new CertDetailsPanel(lang, certificate);

			tabbedPane.addTab(GENERAL_PANEL_VAL, generalPanel);
			tabbedPane.addTab(DETAILS_PANEL_VAL, detailsPanel);

		} else if (crl != null) {
			CrlGeneralPanel generalPanel = new CrlGeneralPanel(this, lang, crl);
			CrlDetailsPanel detailsPanel = new CrlDetailsPanel(lang, crl);

			tabbedPane.addTab(GENERAL_PANEL_VAL, generalPanel);
			// The CRL list tab uses the same text key as the CRL dialog title.
			tabbedPane.addTab(CRL_LIST_PANEL_VAL, detailsPanel);

		} else if (ocsp != null) {

			OcspGeneralPanel generalPanel = new OcspGeneralPanel(lang, this, ocsp);
			OcspCertsPanel certsPanel = new OcspCertsPanel(lang, ocsp);

			tabbedPane.addTab(GENERAL_PANEL_VAL, generalPanel);
			tabbedPane.addTab(OCSP_CERTS_VAL, certsPanel);
			// The responses tab is added only when the OCSP info has responses, while the
			// certificates tab is always added.
			if (ocsp.getResponses() != null) {
				OcspResponsesPanel responsesPanel = new OcspResponsesPanel(lang, ocsp);
				tabbedPane.addTab(OCSP_RESPONSES_VAL, responsesPanel);
			}
		}

		// The tabbed pane sits in row 0 and takes all extra space in both directions, so resizing
		// grows only the tabs.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets(7, 7, 7, 7);
		contentPanel.add(tabbedPane, c);

		button = new JButton("OK");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButtonAction();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 7, 7, 7);
		// The OK button keeps its preferred height but is 30 pixels wider, and it sits at the
		// bottom right of row 1.
		c.ipadx = 30;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		contentPanel.add(button, c);

		pane.add(contentPanel);
	}

	/** Creating and showing dialog. */
	public void createAndShow() {
		// Components are built here rather than in the constructors, so the tabs reflect the
		// object each public constructor set.
		addComponentsToPane(this.getContentPane());

		// Display the dialog.
		this.setLocationRelativeTo(parent);
		// Because the dialog is modal, setVisible(true) returns only after the dialog is hidden.
		this.setVisible(true);
	}

	private void okButtonAction() {
		// This only hides the dialog, which lets the blocked setVisible(true) in createAndShow
		// return.
		this.setVisible(false);
	}

}
