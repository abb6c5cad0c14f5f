/*
 * Shows a certificate's summary as a white, bevel-bordered grid of bold labels and read-only
 * wrapping text areas, with an issuer-statement button beneath. The constructor stores the
 * language, owning dialog and CertificateInfo, then createContent builds every component and fills
 * all values from certificate properties in one pass. The inner grid has two columns: a header
 * strip at row 0, four label/value pairs in rows 1–4, a one-pixel rule at row 6 and two more pairs
 * at rows 8–9, with rows 5 and 7 left empty. The button reads the certificate-policies property
 * only when clicked and passes it, with the parent dialog, to a new IssuerStatementDialog.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.certificate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.gui.IssuerStatementDialog;
import sk.zallarex.zep.common.certviewer.objects.CertPropertyLabel;
import sk.zallarex.zep.common.certviewer.objects.CertificateInfo;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

public class CertGeneralPanel extends JPanel {
	/**
	 * Inner panel holding the header and all label/value rows; it is built at declaration so
	 * createContent can configure and fill it directly.
	 */
	JPanel infoPanel = new JPanel();
	JButton button;

	/**
	 * Used only as the owner passed to IssuerStatementDialog.
	 */
	JDialog parentDialog;
	/**
	 * Kept as a field so the button handler can read the policies property at click time, not only
	 * during construction.
	 */
	CertificateInfo certificate;
	
	final Lang lang;
	
	public CertGeneralPanel(Lang lang, JDialog parentDialog, CertificateInfo certificate) {
		this.parentDialog = parentDialog;
		this.certificate = certificate;
		this.lang = lang;
		createContent();
	}


	public void createContent() {
		// Header icon, built from the image CertViewerUtils.createImage returns for this resource
		// path.
		ImageIcon icon = new ImageIcon(CertViewerUtils.createImage("/sk/zallarex/zep/common/certviewer/gui/img/certificate.png"));       			
		
		infoPanel.setBackground(Color.white);

		Border outsideBorder = BorderFactory.createLoweredBevelBorder();
		Border insideBorder = new EmptyBorder(10, 10, 10, 10);
		// The lowered bevel frames the panel, and the 10-pixel empty border inside it keeps
		// content away from the bevel.
		infoPanel.setBorder(new CompoundBorder(outsideBorder, insideBorder));
		infoPanel.setAutoscrolls(true);
		
		GridBagLayout gbl_infoPanel = new GridBagLayout();
		// Column 0 holds the labels, with a 32-pixel minimum width and weight 0, so column 1 holds
		// the values and takes all extra width.
		gbl_infoPanel.columnWidths = new int[]{32, 0};
		// Eleven zero minimum heights let rows with no components, 5, 7 and the trailing row 10,
		// collapse to nothing.
		gbl_infoPanel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_infoPanel.columnWeights = new double[]{0.0, 1.0};
		// Rows 1–4, 8 and 9 share spare height equally at weight 1.0, so 60 extra pixels give each
		// of those six rows 10 more. The header and rows 5–7 stay at preferred height, and the
		// trailing Double.MIN_VALUE gives the empty last row a negligible share.
		gbl_infoPanel.rowWeights = new double[]{0.0, 1.0,1.0,1.0,1.0,0.0,0.0,0.0,1.0,1.0, Double.MIN_VALUE};
		infoPanel.setLayout(gbl_infoPanel);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
        // The outer grid has one column of weight 1.0, so the info panel and the button row both
        // span the full width.
        gridBagLayout.columnWeights = new double[]{1.0};
        setLayout(gridBagLayout);
        
        // The info panel at (0,0) fills and takes all spare space with weights 1,1; the button row
        // below has no weighty and keeps its preferred height.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(7, 7, 13, 7);
        
        add(infoPanel, c);
        
        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        // Header strip: a one-pixel black bottom rule with 5 pixels of empty space above it,
        // spanning both columns via gridwidth 2.
        panel.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, new Color(0, 0, 0)), new EmptyBorder(0, 0, 5, 0)));
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(0, 0, 5, 0);
        gbc_panel.gridwidth = 2;
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 0;
        infoPanel.add(panel, gbc_panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        
        JLabel lblIcon = new JLabel(icon);
        panel.add(lblIcon);
        
        Component horizontalStrut = Box.createHorizontalStrut(20);
        panel.add(horizontalStrut);
        
        JLabel lblTile = new JLabel(lang.getText("certviewer.informacieCertifikat")); // info o certifikate
        // OR-ing Font.BOLD adds bold to the current style and keeps any italic bit.
        lblTile.setFont(lblTile.getFont().deriveFont(lblTile.getFont().getStyle() | Font.BOLD));
        panel.add(lblTile);
        
        JLabel lblVydanyPre = new JLabel(lang.getText("certviewer.vydanyPre") + ":"); // vydany pre
        lblVydanyPre.setFont(lblVydanyPre.getFont().deriveFont(lblVydanyPre.getFont().getStyle() | Font.BOLD));
        // Each label gets a 10-pixel left inset and a 5-pixel gap before the value column. Each
        // value cell in column 1 uses fill HORIZONTAL, so the text area takes the full column
        // width and can wrap within it.
        GridBagConstraints gbc_lblVydanyPre = new GridBagConstraints();
        gbc_lblVydanyPre.anchor = GridBagConstraints.WEST;
        gbc_lblVydanyPre.insets = new Insets(0, 10, 5, 5);
        gbc_lblVydanyPre.gridx = 0;
        gbc_lblVydanyPre.gridy = 1;
        infoPanel.add(lblVydanyPre, gbc_lblVydanyPre);
        
        // A read-only JTextArea, not a JLabel, so long names wrap; modifyTextArea makes it look
        // like a label.
        JTextArea lblVydanyPreValue = new JTextArea();
        // AND with ~Font.BOLD clears only the bold bit, so the value text is never bold while its
        // other style bits stay.
        lblVydanyPreValue.setFont(lblVydanyPreValue.getFont().deriveFont(lblVydanyPreValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblVydanyPreValue);
        GridBagConstraints gbc_lblVydanyPreValue = new GridBagConstraints();
        gbc_lblVydanyPreValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblVydanyPreValue.anchor = GridBagConstraints.WEST;
        gbc_lblVydanyPreValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblVydanyPreValue.gridx = 1;
        gbc_lblVydanyPreValue.gridy = 1;
        infoPanel.add(lblVydanyPreValue, gbc_lblVydanyPreValue);
        
        JLabel lblVydavatel = new JLabel(lang.getText("certviewer.vydavatel") + ":"); // vydavatel
        lblVydavatel.setFont(lblVydavatel.getFont().deriveFont(lblVydavatel.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblVydavatel = new GridBagConstraints();
        gbc_lblVydavatel.anchor = GridBagConstraints.WEST;
        gbc_lblVydavatel.insets = new Insets(0, 10, 5, 5);
        gbc_lblVydavatel.gridx = 0;
        gbc_lblVydavatel.gridy = 2;
        infoPanel.add(lblVydavatel, gbc_lblVydavatel);
        
        JTextArea lblVydavatelValue = new JTextArea();
        lblVydavatelValue.setFont(lblVydavatelValue.getFont().deriveFont(lblVydavatelValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblVydavatelValue);
        GridBagConstraints gbc_lblVydavatelValue = new GridBagConstraints();
        gbc_lblVydavatelValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblVydavatelValue.anchor = GridBagConstraints.WEST;
        gbc_lblVydavatelValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblVydavatelValue.gridx = 1;
        gbc_lblVydavatelValue.gridy = 2;
        infoPanel.add(lblVydavatelValue, gbc_lblVydavatelValue);
        
        JLabel lblKlucDrzitela = new JLabel(lang.getText("certviewer.klucDrzitela") + ":"); // klucDrzitela
        lblKlucDrzitela.setFont(lblKlucDrzitela.getFont().deriveFont(lblKlucDrzitela.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblKlucDrzitela = new GridBagConstraints();
        gbc_lblKlucDrzitela.anchor = GridBagConstraints.WEST;
        gbc_lblKlucDrzitela.insets = new Insets(0, 10, 5, 5);
        gbc_lblKlucDrzitela.gridx = 0;
        gbc_lblKlucDrzitela.gridy = 3;
        infoPanel.add(lblKlucDrzitela, gbc_lblKlucDrzitela);
        
        JTextArea lblKlucDrzitelaValue = new JTextArea();
        lblKlucDrzitelaValue.setFont(lblKlucDrzitelaValue.getFont().deriveFont(lblKlucDrzitelaValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblKlucDrzitelaValue);
        GridBagConstraints gbc_lblKlucDrzitelaValue = new GridBagConstraints();
        gbc_lblKlucDrzitelaValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblKlucDrzitelaValue.anchor = GridBagConstraints.WEST;
        gbc_lblKlucDrzitelaValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblKlucDrzitelaValue.gridx = 1;
        gbc_lblKlucDrzitelaValue.gridy = 3;
        infoPanel.add(lblKlucDrzitelaValue, gbc_lblKlucDrzitelaValue);
        
        JLabel lblKlucCa = new JLabel(lang.getText("certviewer.klucCA") + ":"); // klucCA
        lblKlucCa.setFont(lblKlucCa.getFont().deriveFont(lblKlucCa.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblKlucCa = new GridBagConstraints();
        gbc_lblKlucCa.anchor = GridBagConstraints.WEST;
        gbc_lblKlucCa.insets = new Insets(0, 10, 5, 5);
        gbc_lblKlucCa.gridx = 0;
        gbc_lblKlucCa.gridy = 4;
        infoPanel.add(lblKlucCa, gbc_lblKlucCa);
        
        JTextArea lblKlucCaValue = new JTextArea();
        lblKlucCaValue.setFont(lblKlucCaValue.getFont().deriveFont(lblKlucCaValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblKlucCaValue);
        GridBagConstraints gbc_lblKlucCaValue = new GridBagConstraints();
        gbc_lblKlucCaValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblKlucCaValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblKlucCaValue.anchor = GridBagConstraints.WEST;
        gbc_lblKlucCaValue.gridx = 1;
        gbc_lblKlucCaValue.gridy = 4;
        infoPanel.add(lblKlucCaValue, gbc_lblKlucCaValue);
        
        JPanel panel_1 = new JPanel();
        panel_1.setBackground(Color.WHITE);
        panel_1.setBounds(new Rectangle(0, 0, 1, 0));
        // This panel has no content; its one-pixel black bottom border draws the rule across both
        // columns at row 6.
        panel_1.setBorder(new MatteBorder(0, 0, 1, 0, new Color(0, 0, 0)));
        GridBagConstraints gbc_panel_1 = new GridBagConstraints();
        gbc_panel_1.gridwidth = 2;
        gbc_panel_1.insets = new Insets(0, 0, 5, 0);
        gbc_panel_1.fill = GridBagConstraints.BOTH;
        gbc_panel_1.gridx = 0;
        gbc_panel_1.gridy = 6;
        infoPanel.add(panel_1, gbc_panel_1);
        
        JLabel lblPlatnyOd = new JLabel(lang.getText("certviewer.platnyOd") + ":"); // platny od
        lblPlatnyOd.setFont(lblPlatnyOd.getFont().deriveFont(lblPlatnyOd.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblPlatnyOd = new GridBagConstraints();
        gbc_lblPlatnyOd.anchor = GridBagConstraints.WEST;
        gbc_lblPlatnyOd.insets = new Insets(0, 10, 5, 5);
        gbc_lblPlatnyOd.gridx = 0;
        gbc_lblPlatnyOd.gridy = 8;
        infoPanel.add(lblPlatnyOd, gbc_lblPlatnyOd);
        
        JTextArea lblPlatnyOdValue = new JTextArea();
        lblPlatnyOdValue.setFont(lblPlatnyOdValue.getFont().deriveFont(lblPlatnyOdValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblPlatnyOdValue);
        GridBagConstraints gbc_lblPlatnyOdValue = new GridBagConstraints();
        gbc_lblPlatnyOdValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblPlatnyOdValue.anchor = GridBagConstraints.WEST;
        gbc_lblPlatnyOdValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblPlatnyOdValue.gridx = 1;
        gbc_lblPlatnyOdValue.gridy = 8;
        infoPanel.add(lblPlatnyOdValue, gbc_lblPlatnyOdValue);
        
        JLabel lblDo = new JLabel(lang.getText("certviewer.platnyDo") + ":"); //platny do
        lblDo.setFont(lblDo.getFont().deriveFont(lblDo.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblDo = new GridBagConstraints();
        gbc_lblDo.anchor = GridBagConstraints.WEST;
        // The last pair drops the 5-pixel bottom inset that rows 1–8 use, so no gap is added under
        // it.
        gbc_lblDo.insets = new Insets(0, 10, 0, 5);
        gbc_lblDo.gridx = 0;
        gbc_lblDo.gridy = 9;
        infoPanel.add(lblDo, gbc_lblDo);
        
        JTextArea lblDoValue = new JTextArea();
        lblDoValue.setFont(lblDoValue.getFont().deriveFont(lblDoValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblDoValue);
        GridBagConstraints gbc_lblDoValue = new GridBagConstraints();
        gbc_lblDoValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblDoValue.anchor = GridBagConstraints.WEST;
        gbc_lblDoValue.gridx = 1;
        gbc_lblDoValue.gridy = 9;
        infoPanel.add(lblDoValue, gbc_lblDoValue);

		// The button goes in the outer panel at row 1, not in infoPanel; fill NONE with
		// LAST_LINE_END pins it to the bottom-right at its 230x22 preferred size.
		button = new JButton(lang.getText("certviewer.vyhlasenieVydavatela")); // Vyhlasenie vydavatela
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				issuerStatementButtonAction();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 7, 10, 7);
		c.anchor = GridBagConstraints.LAST_LINE_END;
		button.setPreferredSize(new Dimension(230, 22));
		add(button, c);
        
        // Values are set only after all components exist. Subject and issuer use literal property
        // keys; the validity and key-identifier lookups take their keys from CertPropertyLabel
        // fields.
        CertPropertyLabel cpl = new CertPropertyLabel(lang);
        lblVydanyPreValue.setText(certificate.getCertProperty("PROP_SUBJECT_CN"));
        lblVydavatelValue.setText(certificate.getCertProperty("PROP_ISSUER_CN"));
        lblPlatnyOdValue.setText(certificate.getCertProperty(cpl.PROP_VALID_FROM));
        lblDoValue.setText(certificate.getCertProperty(cpl.PROP_VALID_TO));
        String authorityKeyID = certificate.getCertProperty(cpl.PROP_AUTHORITY_KEY_IDENTIFIER);
        String subjectKeyID = certificate.getCertProperty(cpl.PROP_SUBJECT_KEY_IDENTIFIER);
        // Only the two key identifiers pass through CertViewerUtils.filterWhiteSpace before
        // display; the other values are shown as returned.
        lblKlucDrzitelaValue.setText(CertViewerUtils.filterWhiteSpace(subjectKeyID));
        lblKlucCaValue.setText(CertViewerUtils.filterWhiteSpace(authorityKeyID));
	}	
	
	
	/**
	 * Runs on each click, so each click reads the policies property again and constructs a new
	 * IssuerStatementDialog owned by parentDialog. The reference is not kept.
	 */
	public void issuerStatementButtonAction(){
		String issuerStatement = certificate.getCertProperty(new CertPropertyLabel(lang).PROP_CERT_POLICIES);
		
		new IssuerStatementDialog(parentDialog, lang, issuerStatement);
	}
	
    /**
     * Makes a text area look like a label: not editable, opaque white to match infoPanel, and no
     * highlighter, so selected text is not painted. Line wrap is on but word wrap is not, so a
     * long value such as a key identifier breaks at any character to stay inside column 1's width.
     */
    private void modifyTextArea(JTextArea textArea){
        textArea.setEditable(false);
        textArea.setBackground(Color.WHITE);
        textArea.setOpaque(true);
        textArea.setHighlighter(null);
        textArea.setLineWrap(true);
    }
}
