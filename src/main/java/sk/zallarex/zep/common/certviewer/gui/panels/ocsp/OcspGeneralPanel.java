/*
 * Builds a read-only Swing view of one OCSPInfo: a header with an icon and a bold localized title,
 * then six label/value rows for the issuer, the response count, the production time, the signature
 * algorithm, the hash algorithm and the version. The constructor stores its arguments and then
 * calls createContent. createContent places a white inner infoPanel inside this panel with a
 * GridBagLayout, adds the header and the rows, and at the end copies values from the OCSPInfo
 * getters into the text areas. Label texts come from Lang keys. Each value goes into a JTextArea
 * that modifyTextArea makes non-editable and wrapping.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.ocsp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.OCSPInfo;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

/**
 * Shows a snapshot of the OCSPInfo taken when createContent runs. Later changes to that object do
 * not reach the text areas, and each further call of createContent adds another full set of rows
 * into the same infoPanel.
 */
public class OcspGeneralPanel extends JPanel
{
    /**
     * Created when the field is initialized, so it already exists when the constructor calls
     * createContent. It holds the header and every label/value row, while this panel holds only
     * infoPanel.
     */
    JPanel infoPanel = new JPanel();
    JDialog parentDialog;
    /**
     * Source of every displayed value; createContent dereferences it without a null check, so it
     * must not be null.
     */
    OCSPInfo ocsp;
    private final Lang lang;

    /**
     * The fields are assigned before createContent because that method reads lang and ocsp;
     * calling it first would fail on null fields.
     */
    public OcspGeneralPanel(Lang lang, JDialog parentDialog, OCSPInfo ocsp)
    {
        this.parentDialog = parentDialog;
        this.ocsp = ocsp;
        this.lang = lang;
        createContent();
    }

    public void createContent()
    {

        ImageIcon icon = new ImageIcon(CertViewerUtils.createImage("/sk/zallarex/zep/common/certviewer/gui/img/crl32.png"));
        infoPanel.setBackground(Color.white);
        // The lowered bevel is the outer frame and the 10-pixel empty border pads the content
        // inside it.
        infoPanel.setBorder(new CompoundBorder(BorderFactory.createLoweredBevelBorder(), new EmptyBorder(10, 10, 10, 10)));
        infoPanel.setAutoscrolls(true);
        GridBagLayout gbl_infoPanel = new GridBagLayout();
        // Column 0 holds the bold labels and is at least 32 pixels wide; column 1 has weight 1.0,
        // so all extra width goes to the value text areas.
        gbl_infoPanel.columnWidths = new int[]{32, 0};
        // The nine zero minimum heights let each row size to its content and make the grid nine
        // rows tall even though components sit only in rows 0 to 6.
        gbl_infoPanel.rowHeights = new int[9];
        gbl_infoPanel.columnWeights = new double[]{0.0, 1.0};
        // Extra height is split roughly by weight: header 0, each data row 1, empty row 7 weight
        // 5, row 8 almost 0. With 110 spare pixels, each of the six data rows gets about 10 and
        // row 7 gets about 50, which pushes most slack below the last row.
        gbl_infoPanel.rowWeights = new double[]{0.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 5.0, Double.MIN_VALUE};
        infoPanel.setLayout(gbl_infoPanel);

        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWeights = new double[]{1.0};
        // A single column with weight 1.0 lets infoPanel take the full width of this panel.
        this.setLayout(gridBagLayout);

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0f;
        c.weighty = 1.0f;
        // Weights of 1.0 with BOTH fill make infoPanel grow in both directions with this panel;
        // the larger bottom inset leaves 13 pixels below it.
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.PAGE_START;
        c.insets = new Insets(7, 7, 13, 7);
        this.add(infoPanel, c);

        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        // The header gets a one-pixel black line along its bottom edge, with 5 pixels of empty
        // space between that line and its contents.
        panel.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0, new Color(0, 0, 0)), new EmptyBorder(0, 0, 5, 0)));
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(0, 0, 5, 0);
        // Spanning both columns keeps the header across the full width above the label and value
        // columns.
        gbc_panel.gridwidth = 2;
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 0;
        infoPanel.add(panel, gbc_panel);
        // X-axis BoxLayout puts the icon, a 20-pixel strut and the title in one left-to-right
        // line.
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JLabel lblIcon = new JLabel(icon);
        panel.add(lblIcon);

        Component horizontalStrut = Box.createHorizontalStrut(20);
        panel.add(horizontalStrut);

        JLabel lblTile = new JLabel(lang.getText("certviewer.informacieOOcsp"));
        // OR-ing Font.BOLD into the current style adds bold while keeping any italic bit already
        // set; the same pattern makes every row label bold.
        lblTile.setFont(lblTile.getFont().deriveFont(lblTile.getFont().getStyle() | Font.BOLD));
        panel.add(lblTile);

        // udaje o vydavatelovi OCSP
        JLabel lblVydavatel = new JLabel(lang.getText("certviewer.vydavatel") + ":");
        lblVydavatel.setFont(lblVydavatel.getFont().deriveFont(lblVydavatel.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblVydavatel = new GridBagConstraints();
        // Each row label sits in column 0 anchored to the left edge, 10 pixels in from infoPanel's
        // padding, with 5 pixels of space to its right and below.
        gbc_lblVydavatel.anchor = GridBagConstraints.WEST;
        gbc_lblVydavatel.insets = new Insets(0, 10, 5, 5);
        gbc_lblVydavatel.gridx = 0;
        gbc_lblVydavatel.gridy = 1;
        infoPanel.add(lblVydavatel, gbc_lblVydavatel);

        JTextArea lblVydavatelValue = new JTextArea();
        // AND-ing with the complement of Font.BOLD clears only the bold bit, so the value shows in
        // plain weight even if the default text-area font is bold.
        lblVydavatelValue.setFont(lblVydavatelValue.getFont().deriveFont(lblVydavatelValue.getFont().getStyle() & ~Font.BOLD));
        // Configured before being added, so the area is already read-only and wrapping when first
        // laid out.
        modifyTextArea(lblVydavatelValue);
        GridBagConstraints gbc_lblVydavatelValue = new GridBagConstraints();
        // Horizontal fill gives the area the whole width of column 1, which is the width its line
        // wrapping uses.
        gbc_lblVydavatelValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblVydavatelValue.anchor = GridBagConstraints.WEST;
        gbc_lblVydavatelValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblVydavatelValue.gridx = 1;
        gbc_lblVydavatelValue.gridy = 1;
        infoPanel.add(lblVydavatelValue, gbc_lblVydavatelValue);

        // pocet odpovedi v odpovedi OCSP respondera
        JLabel lblPocetOdpovedi = new JLabel(lang.getText("certviewer.pocetOdpovedi") + ":");
        lblPocetOdpovedi.setFont(lblPocetOdpovedi.getFont().deriveFont(lblPocetOdpovedi.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblPocetOdpovedi = new GridBagConstraints();
        gbc_lblPocetOdpovedi.anchor = GridBagConstraints.WEST;
        gbc_lblPocetOdpovedi.insets = new Insets(0, 10, 5, 5);
        gbc_lblPocetOdpovedi.gridx = 0;
        gbc_lblPocetOdpovedi.gridy = 2;
        infoPanel.add(lblPocetOdpovedi, gbc_lblPocetOdpovedi);

        JTextArea lblPocetOdpovediValue = new JTextArea();
        lblPocetOdpovediValue.setFont(lblPocetOdpovediValue.getFont().deriveFont(lblPocetOdpovediValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblPocetOdpovediValue);
        GridBagConstraints gbc_lblPocetOdpovediValue = new GridBagConstraints();
        gbc_lblPocetOdpovediValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblPocetOdpovediValue.anchor = GridBagConstraints.WEST;
        gbc_lblPocetOdpovediValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblPocetOdpovediValue.gridx = 1;
        gbc_lblPocetOdpovediValue.gridy = 2;
        infoPanel.add(lblPocetOdpovediValue, gbc_lblPocetOdpovediValue);

        // datum a cas vytvorenia OCSP odpovede
        JLabel lblDatumACasVytvorenia = new JLabel(lang.getText("certviewer.datumACasVytvorenia") + ":");
        lblDatumACasVytvorenia.setFont(lblDatumACasVytvorenia.getFont().deriveFont(lblDatumACasVytvorenia.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblDatumACasVytvorenia = new GridBagConstraints();
        gbc_lblDatumACasVytvorenia.anchor = GridBagConstraints.WEST;
        gbc_lblDatumACasVytvorenia.insets = new Insets(0, 10, 5, 5);
        gbc_lblDatumACasVytvorenia.gridx = 0;
        gbc_lblDatumACasVytvorenia.gridy = 3;
        infoPanel.add(lblDatumACasVytvorenia, gbc_lblDatumACasVytvorenia);

        JTextArea lblDatumACasVytvoreniaValue = new JTextArea();
        lblDatumACasVytvoreniaValue.setFont(lblDatumACasVytvoreniaValue.getFont().deriveFont(lblDatumACasVytvoreniaValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblDatumACasVytvoreniaValue);
        GridBagConstraints gbc_lblDatumACasVytvoreniaValue = new GridBagConstraints();
        gbc_lblDatumACasVytvoreniaValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblDatumACasVytvoreniaValue.anchor = GridBagConstraints.WEST;
        gbc_lblDatumACasVytvoreniaValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblDatumACasVytvoreniaValue.gridx = 1;
        gbc_lblDatumACasVytvoreniaValue.gridy = 3;
        infoPanel.add(lblDatumACasVytvoreniaValue, gbc_lblDatumACasVytvoreniaValue);

        // podpisovy algoritmus pouzity na podpisanie OCSP odpovedi
        JLabel lblPodpisovyAlgoritmus = new JLabel(lang.getText("certviewer.podpisovyAlgoritmus"));
        lblPodpisovyAlgoritmus.setFont(lblPodpisovyAlgoritmus.getFont().deriveFont(lblPodpisovyAlgoritmus.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblPodpisovyAlgoritmus = new GridBagConstraints();
        gbc_lblPodpisovyAlgoritmus.anchor = GridBagConstraints.WEST;
        gbc_lblPodpisovyAlgoritmus.insets = new Insets(0, 10, 5, 5);
        gbc_lblPodpisovyAlgoritmus.gridx = 0;
        gbc_lblPodpisovyAlgoritmus.gridy = 4;
        infoPanel.add(lblPodpisovyAlgoritmus, gbc_lblPodpisovyAlgoritmus);

        JTextArea lblPodpisovyAlgoritmusValue = new JTextArea();
        lblPodpisovyAlgoritmusValue.setFont(lblPodpisovyAlgoritmusValue.getFont().deriveFont(lblPodpisovyAlgoritmusValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblPodpisovyAlgoritmusValue);
        GridBagConstraints gbc_lblPodpisovyAlgoritmusValue = new GridBagConstraints();
        gbc_lblPodpisovyAlgoritmusValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblPodpisovyAlgoritmusValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblPodpisovyAlgoritmusValue.anchor = GridBagConstraints.WEST;
        gbc_lblPodpisovyAlgoritmusValue.gridx = 1;
        gbc_lblPodpisovyAlgoritmusValue.gridy = 4;
        infoPanel.add(lblPodpisovyAlgoritmusValue, gbc_lblPodpisovyAlgoritmusValue);

        // Hash algoritmus pouzity na podpisanie OCSP odpovede
        JLabel lblPodpisovyHashovaciAlgoritmus = new JLabel(lang.getText("certviewer.podpisovyHashAlgoritmus") + ":");
        lblPodpisovyHashovaciAlgoritmus.setFont(lblPodpisovyHashovaciAlgoritmus.getFont().deriveFont(lblPodpisovyHashovaciAlgoritmus.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblPodpisovyHashovaciAlgoritmus = new GridBagConstraints();
        gbc_lblPodpisovyHashovaciAlgoritmus.anchor = GridBagConstraints.WEST;
        gbc_lblPodpisovyHashovaciAlgoritmus.insets = new Insets(0, 10, 5, 5);
        gbc_lblPodpisovyHashovaciAlgoritmus.gridx = 0;
        gbc_lblPodpisovyHashovaciAlgoritmus.gridy = 5;
        infoPanel.add(lblPodpisovyHashovaciAlgoritmus, gbc_lblPodpisovyHashovaciAlgoritmus);

        JTextArea lblPodpisovyHashovaciAlgoritmusValue = new JTextArea();
        lblPodpisovyHashovaciAlgoritmusValue.setFont(lblPodpisovyHashovaciAlgoritmusValue.getFont().deriveFont(lblPodpisovyHashovaciAlgoritmusValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblPodpisovyHashovaciAlgoritmusValue);
        GridBagConstraints gbc_lblPodpisovyHashovaciAlgoritmusValue = new GridBagConstraints();
        gbc_lblPodpisovyHashovaciAlgoritmusValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblPodpisovyHashovaciAlgoritmusValue.anchor = GridBagConstraints.WEST;
        gbc_lblPodpisovyHashovaciAlgoritmusValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblPodpisovyHashovaciAlgoritmusValue.gridx = 1;
        gbc_lblPodpisovyHashovaciAlgoritmusValue.gridy = 5;
        infoPanel.add(lblPodpisovyHashovaciAlgoritmusValue, gbc_lblPodpisovyHashovaciAlgoritmusValue);

        // Verzia OCSP odpovede
        JLabel lblVerzia = new JLabel(lang.getText("certviewer.verzia") + ":");
        lblVerzia.setFont(lblVerzia.getFont().deriveFont(lblVerzia.getFont().getStyle() | Font.BOLD));
        GridBagConstraints gbc_lblVerzia = new GridBagConstraints();
        gbc_lblVerzia.anchor = GridBagConstraints.WEST;
        gbc_lblVerzia.insets = new Insets(0, 10, 5, 5);
        gbc_lblVerzia.gridx = 0;
        gbc_lblVerzia.gridy = 6;
        infoPanel.add(lblVerzia, gbc_lblVerzia);

        JTextArea lblVerziaValue = new JTextArea();
        lblVerziaValue.setFont(lblVerziaValue.getFont().deriveFont(lblVerziaValue.getFont().getStyle() & ~Font.BOLD));
        modifyTextArea(lblVerziaValue);
        GridBagConstraints gbc_lblVerziaValue = new GridBagConstraints();
        gbc_lblVerziaValue.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblVerziaValue.insets = new Insets(0, 0, 5, 0);
        gbc_lblVerziaValue.anchor = GridBagConstraints.WEST;
        gbc_lblVerziaValue.gridx = 1;
        gbc_lblVerziaValue.gridy = 6;
        infoPanel.add(lblVerziaValue, gbc_lblVerziaValue);

        // Values are set only after every row exists. A null from a getter leaves the matching
        // area empty, because JTextArea.setText treats null as removing the old text.
        lblVydavatelValue.setText(ocsp.getIssuer());
        // A null responses array shows an empty string, while an array of three responses shows
        // "3" and an empty array shows "0", so a missing array and an empty one look different.
        lblPocetOdpovediValue.setText(ocsp.getResponses() == null ? "" : String.valueOf(ocsp.getResponses().length));
        lblDatumACasVytvoreniaValue.setText(ocsp.getProducedAt());
        lblPodpisovyAlgoritmusValue.setText(ocsp.getSignAlgorithm());
        lblPodpisovyHashovaciAlgoritmusValue.setText(ocsp.getHashAlgorithm());
        lblVerziaValue.setText(ocsp.getVersion());
    }

    /**
     * Turns a JTextArea into a plain display field: read-only, with a white opaque background that
     * matches infoPanel, no selection highlighting, and line wrapping. Wrapping breaks at
     * character boundaries, because the word-wrap style is left at its default, so a long issuer
     * name can split mid-word instead of widening the panel.
     */
    private void modifyTextArea(JTextArea textArea)
    {
        textArea.setEditable(false);
        textArea.setBackground(Color.WHITE);
        textArea.setOpaque(true);
        textArea.setHighlighter(null);
        textArea.setLineWrap(true);
    }
}
