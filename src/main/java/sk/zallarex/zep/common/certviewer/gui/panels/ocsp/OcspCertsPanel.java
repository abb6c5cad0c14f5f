/*
 * Shows the certificates carried in an OCSP response in three stacked areas: a list of the
 * certificates, a table of the chosen certificate's properties, and a read-only pane with the text
 * of the chosen property. createContent lays these out and wires two selection listeners that
 * drive the flow. Picking a certificate row hands that certificate to
 * CertificateTableModel.setData. setData converts it to an X509Certificate, reads its properties
 * through CertReader and builds rows that leave out category OTH. Picking a property row maps the
 * visible row back to the full property list and shows that property's text. Both inner models use
 * the panel's lang for headers, and CertificateTableModel logs through LOG.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.ocsp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.bouncycastle.asn1.x509.Certificate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.CertProperty;
import sk.zallarex.zep.common.certviewer.objects.OCSPInfo;
import sk.zallarex.zep.common.certviewer.reader.CertReader;
import sk.zallarex.zep.common.certviewer.reader.exceptions.CertReadException;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

/**
 * Zobrazuje certifikaty OCSP odpovedi.
 */
@SuppressWarnings({ "serial", "unused" })
public class OcspCertsPanel extends JPanel {
    JButton button;
    // Value pane for the selected property; it is emptied whenever a different certificate is
    // picked.
    JTextPane infoTextPane;
    // One row per OCSP certificate, backed by CertsTableModel; its selection decides what
    // certificateTable shows.
    JTable certsTable;
    // Properties of the certificate selected in certsTable; both listeners cast its model to
    // CertificateTableModel, so a different model type would fail there.
    JTable certificateTable;
    // Read when createContent builds the certificate list, so the rows reflect ocsp.getCerts() at
    // that moment.
    OCSPInfo ocsp;
    JPanel headerPanel;
    private final Lang lang;

    // Shared by the inner models, which log conversion and read failures here instead of throwing.
    static final Logger LOG = LoggerFactory.getLogger(OcspCertsPanel.class);

    /**
     * Instantiates a new OCSP certs panel.
     *
     * @param lang the language object
     * @param ocsp the OCSP info
     */
    public OcspCertsPanel(Lang lang, OCSPInfo ocsp) {
        this.lang = lang;
        this.ocsp = ocsp;

        // Both fields must be set before this call, because createContent reads lang for every
        // label and ocsp for the table model.
        createContent();
    }

    /**
     * create content.
     */
    public void createContent() {
        setLayout(new GridBagLayout());


        setLayout(new GridBagLayout());

        setBackground(Color.WHITE);

        // Row 0 of the panel; weighty 0.01 against 0.2 and 0.4 for the rows below gives the label
        // almost none of the spare height.
        JLabel valueLabel = new JLabel(this.lang.getText("certviewer.certifikaty") + ":");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 7, 0, 7);
        add(valueLabel, c);
        certsTable = new JTable();

        // The model keeps the array as given; a null array yields zero rows rather than an error.
        certsTable.setModel(new CertsTableModel(ocsp.getCerts()));

        certsTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        certsTable.setAutoscrolls(true);
        certsTable.setRowHeight(18);
        certsTable.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 1, Color.decode("#536B7D")));
        certsTable.getTableHeader().setReorderingAllowed(false);
        certsTable.setFocusable(false);
        certsTable.setShowGrid(true);
        certsTable.setGridColor(new Color(200, 200, 200));
        certsTable.setDragEnabled(false);
        certsTable.setBackground(Color.white);
        certsTable.setAutoscrolls(true);
        certsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        certsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Setting widths for columns 0 and 1 relies on the model reporting two columns.
        certsTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        certsTable.getColumnModel().getColumn(1).setPreferredWidth(170);
        // This listener uses certificateTable and infoTextPane, which are created further down; it
        // only runs on a selection after createContent has returned, so both are set by then.
        certsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Ignore extra messages.
                if (e.getValueIsAdjusting())
                    return;
                ((CertificateTableModel) certificateTable.getModel())
                        .setData(((CertsTableModel) certsTable.getModel()).getTableData()[certsTable.getSelectedRow()]);
                ((CertificateTableModel) certificateTable.getModel()).fireTableDataChanged();
                // fireTableDataChanged clears the property table's selection, so any text left
                // here would belong to the previous certificate.
                infoTextPane.setText("");
                infoTextPane.setCaretPosition(0);
            }
        });

        // Wrapping the table in a scroll pane is also what makes its column headers appear.
        JScrollPane certsScrollPane = new JScrollPane(certsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        certsScrollPane.getViewport().setBackground(Color.WHITE);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 0.2;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7, 7, 7);
        add(certsScrollPane, c);

        // Details panel.
        JPanel detailsPanel = new JPanel(new GridBagLayout());
        // Row 2 takes weighty 0.4, the largest share of extra height; inside it, its own grid
        // stacks the property table, the value label and the value pane in rows 0 to 2.
        detailsPanel.setBorder(BorderFactory.createTitledBorder(lang.getText("certviewer.detailyCertifikatu")));
        detailsPanel.setBackground(Color.WHITE);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1;
        c.weighty = 0.4;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7, 7, 7);
        add(detailsPanel, c);

        certificateTable = new JTable();

        certificateTable.setModel(new CertificateTableModel());

        certificateTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        certificateTable.setAutoscrolls(true);
        certificateTable.setRowHeight(18);
        certificateTable.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 1, Color.decode("#536B7D")));
        certificateTable.getTableHeader().setReorderingAllowed(false);
        certificateTable.setFocusable(false);
        certificateTable.setShowGrid(true);
        certificateTable.setGridColor(new Color(200, 200, 200));
        certificateTable.setDragEnabled(false);
        certificateTable.setBackground(Color.white);
        certificateTable.setAutoscrolls(true);
        certificateTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        certificateTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        certificateTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        certificateTable.getColumnModel().getColumn(1).setPreferredWidth(170);
        certificateTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            // The selected row is -1 when the selection is cleared, for example after a new
            // certificate reloads the table, and that case is skipped.
            public void valueChanged(ListSelectionEvent e) {
                // Ignore extra messages.
                if (e.getValueIsAdjusting() || certificateTable.getSelectedRow() < 0)
                    return;
                // properties of category OTH are not shown in the table, shift the index past them
                int otherPropsNo = 0;
                // Visible rows skip OTH properties, but certProps keeps them. This loop counts OTH
                // entries up to and including the selected visible property and adds that count to
                // the index. Example: with properties [A, OTH, B] and row 1 (B) selected, the count is
                // 1 and get(2) returns B.
                for (int i = 0; i <= certificateTable.getSelectedRow() + otherPropsNo; i++) {
                    // The loop bound grows each time an OTH entry is found, so the scan reaches
                    // past skipped entries. Example: [OTH, A, OTH, B] with row 1 (B) selected. i=0
                    // counts 1, i=2 counts 2, the loop stops after i=3, and the index is 3.
                    CertProperty certProperty = ((CertificateTableModel) certificateTable
                            .getModel()).getCertProps().get(i);
                    if (certProperty.isInCategory("OTH"))
                        otherPropsNo++;
                }
                // Reads from the same certProps list that setData built the rows from, so the
                // result is the property behind the selected row.
                CertProperty certProperty = ((CertificateTableModel) certificateTable
                        .getModel()).getCertProps().get(
                        certificateTable.getSelectedRow()+otherPropsNo);

                // The pane shows getTextAreaLabel, a separate accessor from the getValue and
                // getLabel pair used in the table cells.
                infoTextPane.setText(certProperty.getTextAreaLabel());
                // Sets the caret back to the start, so the scroll pane opens at the top of a long
                // value.
                infoTextPane.setCaretPosition(0);
            }
        });

        JScrollPane certificateScrollPane = new JScrollPane(certificateTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        certificateScrollPane.getViewport().setBackground(Color.WHITE);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.2;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7, 7, 7);
        detailsPanel.add(certificateScrollPane, c);

        // Row 1 inside the details panel; like the heading above the certificate list, weighty
        // 0.01 keeps it at about its natural height.
        JLabel detailValueLabel = new JLabel(lang.getText("certviewer.hodnota") + ":");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 7, 0, 7);
        detailsPanel.add(detailValueLabel, c);

        infoTextPane = new JTextPane();
        infoTextPane.setBackground(Color.white);
        infoTextPane.setEditable(false);
        // With the horizontal bar disabled, the text pane follows the viewport width, so long
        // values wrap instead of scrolling sideways.
        JScrollPane scrollInfoTextArea = new JScrollPane(infoTextPane,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1;
        c.weighty = 0.3;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 7, 13, 7);
        detailsPanel.add(scrollInfoTextArea, c);
    }

    /**
     * Table model for certs table.
     */
    public class CertsTableModel extends AbstractTableModel {
        /**
         * Headers are read from lang when each model is built; their order matches columns 0 and 1
         * in getValueAt.
         */
        private final String[] COLUMN_NAMES = new String[] {
                lang.getText("certviewer.serioveCislo"), lang.getText("certviewer.vydanyPre") };

        Certificate[] certs = null;

        /**
         * Instantiates a new certs table model.
         *
         * @param certs the certs
         */
        public CertsTableModel(Certificate[] certs) {
            this.certs = certs;
        }

        /**
         * Gets the table data.
         *
         * @return array of certs
         */
        public Certificate[] getTableData() {
            return this.certs;
        }

        /**
         * {@inheritDoc}
         */
        public String getColumnName(int column) {
            return this.COLUMN_NAMES[column];
        }

        /**
         * {@inheritDoc}
         */
        public int getColumnCount() {
            return 2;
        }

        /**
         * {@inheritDoc}
         */
        public int getRowCount() {
            // A null array yields an empty table instead of a NullPointerException.
            return (this.certs == null) ? 0 : this.certs.length;
        }

        /**
         * {@inheritDoc}
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // BigInteger.toString(16) gives lowercase hex without leading zeros, for example
                // 255 becomes "ff", and formatHexString then prepares it for display.
                return CertViewerUtils.formatHexString(
                        this.certs[rowIndex].getSerialNumber().getValue().toString(16));
            } else if (columnIndex == 1) {
                // Column 1 shows the subject name in its string form.
                return this.certs[rowIndex].getSubject().toString();
            }
            // Fallback for any column other than 0 or 1; with two columns reported it is not
            // reached by the table.
            return "";
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }

    /**
     * Table model for cert table.
     */
    public class CertificateTableModel extends AbstractTableModel {
        /**
         * Both data fields stay null until setData succeeds, so a new table has zero rows.
         */
        private final String[] COLUMN_NAMES = new String[] { lang.getText("certviewer.pole"),
                lang.getText("certviewer.hodnota") };

        /**
         * Visible rows only, one per property outside category OTH, filled by setData.
         */
        String[][] tableData = null;
        /**
         * The full list, OTH entries included; the property table's listener indexes into it, so
         * it must stay in step with tableData.
         */
        ArrayList<CertProperty> certProps = null;

        /**
         * Instantiates a new certificate table model.
         *
         */
        public CertificateTableModel() {
        }

        /**
         * Sets the data to display.
         *
         * @param cert the new data
         */
        @SuppressWarnings("deprecation")
        public void setData(Certificate cert) {
            // Converts the BouncyCastle structure to a JCA X509Certificate by re-parsing its
            // encoded bytes, because CertReader is given that type.
            X509Certificate certificate = null;
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate) cf
                        .generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            } catch (CertificateException e) {
                LOG.error("Chyba pri konverzii certifikatu pri zobrazovani OCSP.", e);
            } catch (IOException e) {
                LOG.error("Chyba pri konverzii certifikatu pri zobrazovani OCSP.", e);
            }

            // If conversion failed, the method returns without touching tableData or certProps, so
            // the table keeps its previous rows.
            if (certificate == null)
                return;

            try {
                // A new CertReader is built for each selection using the panel's lang.
                certProps = new CertReader(lang).getCertificateInfo(certificate).getCertProperties();
                if (certProps != null) {
                    // The array is sized by a first pass that counts visible properties, then
                    // filled by a second pass. For example, [A, OTH, B] gives two rows, with A in
                    // row 0 and B in row 1.
                    tableData = new String[getPropertiesToDisplayNo(certProps)][2];
                    int row = 0;
                    for (int i = 0; i < certProps.size(); i++) {
                        if (certProps.get(i).isInCategory("OTH")) {
                            continue;
                        }
                        // getValue goes into column 0 and getLabel into column 1.
                        tableData[row][0] = certProps.get(i).getValue();
                        tableData[row][1] = certProps.get(i).getLabel();
                        row++;
                    }
                }
            } catch (CertificateEncodingException e) {
                LOG.error("Chyba pri enkodovani certifikatu pri ziskavani vlastnosti certifikatu.", e);
            } catch (CertReadException e) {
                LOG.error("Chyba pri citani vlastnosti certifikatu.", e);
            } catch (IOException e) {
                LOG.error("Chyba pri citani vlastnosti certifikatu.", e);
            }

        }

        /**
         * Returns the number of properties to display.
         *
         * @param certProps the certificate properties
         * @return the properties to display no
         */
        protected int getPropertiesToDisplayNo(ArrayList<CertProperty> certProps) {
            // Counts the entries not in category OTH; an empty list gives 0 and so an empty table.
            int cnt = 0;
            for (int i = 0; i < certProps.size(); i++) {
                if (certProps.get(i).isInCategory("OTH")) {
                    continue;
                }
                cnt++;
            }
            return cnt;
        }

        /**
         * Gets the certificate properties
         *
         * @return the certProps
         */
        public ArrayList<CertProperty> getCertProps() {
            // Returns the model's own list, not a copy, so callers see it change whenever setData
            // runs.
            return certProps;
        }

        /**
         * {@inheritDoc}
         */
        public String getColumnName(int column) {
            return this.COLUMN_NAMES[column];
        }

        /**
         * {@inheritDoc}
         */
        public int getColumnCount() {
            return 2;
        }

        /**
         * {@inheritDoc}
         */
        public int getRowCount() {
            // With no successful setData yet, the table shows zero rows.
            return (this.tableData == null) ? 0 : this.tableData.length;
        }

        /**
         * {@inheritDoc}
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The null check only matters before the first load, since getRowCount reports zero
            // rows then.
            return (this.tableData == null) ? "" : this.tableData[rowIndex][columnIndex];
        }

        /**
         * {@inheritDoc}
         */
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
}
