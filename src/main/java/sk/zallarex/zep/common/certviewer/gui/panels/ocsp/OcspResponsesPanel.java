/*
 * Builds a two-level viewer for the single responses held in an OCSPInfo. An upper table lists
 * each response's certificate serial number and status, a lower table lists the fields of the
 * selected response, and a text pane shows the full value of the selected field. createContent
 * runs once from the constructor: it lays out the components and adds two selection listeners that
 * chain these views. Selecting a response makes ResponseTableModel parse it through OCSPReader and
 * clears the pane; selecting a field copies that row's value into the pane. Both table models are
 * inner classes that take their column titles from the panel's Lang.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.ocsp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.bouncycastle.asn1.ocsp.SingleResponse;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.OCSPInfo;
import sk.zallarex.zep.common.certviewer.reader.OCSPReader;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

public class OcspResponsesPanel extends JPanel {

    JButton button;
    JTextPane infoTextPane;
    JTable responsesTable;
    /**
     * Lower table; its model object is set once, and only the upper table's listener loads new
     * data into it.
     */
    JTable responseTable;
    /**
     * Source of the response list, read only when createContent builds the upper table's model.
     */
    OCSPInfo ocsp;
    JPanel headerPanel;
    private final Lang lang;

    /**
     * Both fields must be assigned before createContent runs, because it reads lang for every
     * label and ocsp for the response array.
     */
    public OcspResponsesPanel(final Lang lang, final OCSPInfo ocsp) {
        this.lang = lang;
        this.ocsp = ocsp;
        createContent();
    }

    /**
     * The panel's grid rows are the caption label, the responses table and the titled details
     * panel. Their weighty values of 0.01, 0.2 and 0.4 split extra height, so the details area
     * gets about twice the list's share. Calling this again would add a second set of components,
     * since nothing is removed first.
     */
    public void createContent() {
        setLayout(new GridBagLayout());


        setLayout(new GridBagLayout());
        setBackground(Color.WHITE);

        JLabel valueLabel = new JLabel(lang.getText("certviewer.odpovede") + ":");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1D;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 7, 0, 7);
        add(valueLabel, c);

        responsesTable = new JTable();
        // The model keeps the array it receives, so table rows line up with the indexes of
        // ocsp.getResponses().
        responsesTable.setModel(new ResponsesTableModel(ocsp.getResponses()));
        // The large preferred viewport size lets the layout weights, not the number of rows,
        // decide how tall the scroll pane becomes.
        responsesTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        responsesTable.setAutoscrolls(true);
        responsesTable.setRowHeight(18);
        responsesTable.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 1,
                Color.decode("#536B7D")));
        responsesTable.getTableHeader().setReorderingAllowed(false);
        responsesTable.setFocusable(false);
        responsesTable.setShowGrid(true);
        responsesTable.setGridColor(new Color(200, 200, 200));
        responsesTable.setDragEnabled(false);
        responsesTable.setBackground(Color.white);
        responsesTable.setAutoscrolls(true);
        responsesTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        responsesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Column 0 holds the hex serial number and column 1 the status text. With
        // AUTO_RESIZE_LAST_COLUMN, only the status column absorbs width changes.
        responsesTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        responsesTable.getColumnModel().getColumn(1).setPreferredWidth(170);

        // selecting a response loads its details into the lower table
        responsesTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // getValueIsAdjusting skips the events fired during a drag, and the row
                        // check skips the -1 that getSelectedRow returns when the selection is
                        // cleared. responseTable and infoTextPane are assigned later in
                        // createContent; this works because the listener reads them only when an
                        // event fires, after construction.
                        if (!e.getValueIsAdjusting() && responsesTable.getSelectedRow() >= 0) {
                            ((ResponseTableModel) responseTable.getModel())
                                    .setData(((ResponsesTableModel) responsesTable.getModel()).getTableData()[responsesTable
                                    .getSelectedRow()]);
                            ((ResponseTableModel) responseTable.getModel())
                                    .fireTableDataChanged();
                            // fireTableDataChanged drops the lower table's selection, so the pane
                            // is emptied to match and the caret is put back at the start.
                            infoTextPane.setText("");
                            infoTextPane.setCaretPosition(0);
                        }
                    }
                });

        JScrollPane responsesScrollPane = new JScrollPane(responsesTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        responsesScrollPane.getViewport().setBackground(Color.WHITE);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1D;
        c.weighty = 0.2;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7, 7, 7);
        add(responsesScrollPane, c);

        // Titled box holding the field table, a value caption and the text pane, stacked with
        // weighty 0.2, 0.01 and 0.30.
        final JPanel detailsPanel = new JPanel(new GridBagLayout());
        detailsPanel.setBorder(BorderFactory.createTitledBorder(lang.getText("certviewer.odpoved")));
        detailsPanel.setBackground(Color.WHITE);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1D;
        c.weighty = 0.4;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7, 7, 7);
        add(detailsPanel, c);

        responseTable = new JTable();
        // Starts with null data, which getRowCount reports as zero rows until a response is
        // selected.
        responseTable.setModel(new ResponseTableModel());
        responseTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        responseTable.setAutoscrolls(true);
        responseTable.setRowHeight(18);
        responseTable.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 1,
                Color.decode("#536B7D")));
        responseTable.getTableHeader().setReorderingAllowed(false);
        responseTable.setFocusable(false);
        responseTable.setShowGrid(true);
        responseTable.setGridColor(new Color(200, 200, 200));
        responseTable.setDragEnabled(false);
        responseTable.setBackground(Color.white);
        responseTable.setAutoscrolls(true);
        responseTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        responseTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        responseTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        responseTable.getColumnModel().getColumn(1).setPreferredWidth(170);

        // selecting a field shows its full value in the text pane
        responseTable.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // Element 2 of the data row is read here, a third element that the table
                        // never shows because its model reports two columns. The row arrays from
                        // OCSPReader.parseResponse must therefore have at least three elements.
                        if (!e.getValueIsAdjusting()) {
                            if (responseTable.getSelectedRow() >= 0) {
                                infoTextPane.setText(((ResponseTableModel) responseTable.getModel()).getTableData()[responseTable.getSelectedRow()][2]);
                                infoTextPane.setCaretPosition(0);
                            }
                        }
                    }
                });

        JScrollPane responseScrollPane = new JScrollPane(responseTable,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        responseScrollPane.getViewport().setBackground(Color.WHITE);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1D;
        c.weighty = 0.2;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7, 7, 7);
        detailsPanel.add(responseScrollPane, c);

        final JLabel detailValueLabel = new JLabel(lang.getText("certviewer.hodnota") + ":");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1D;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 7, 0, 7);
        detailsPanel.add(detailValueLabel, c);

        infoTextPane = new JTextPane();
        infoTextPane.setBackground(Color.white);
        infoTextPane.setEditable(false);

        // With no horizontal scrollbar, long values wrap to the pane width and scroll only
        // vertically.
        JScrollPane scrollInfoTextArea = new JScrollPane(infoTextPane,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1D;
        c.weighty = 0.30;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 7, 13, 7);
        detailsPanel.add(scrollInfoTextArea, c);

    }

    /**
     * Model for the upper table over the SingleResponse array; as an inner class it needs an
     * enclosing panel for lang.
     */
    public class ResponsesTableModel extends AbstractTableModel {

        private final String[] COLUMN_NAMES;
        SingleResponse[] responses = null;

        /**
         * getText is called only here, so the headers keep the text returned at construction.
         */
        public ResponsesTableModel(SingleResponse[] responses) {
            this.responses = responses;
            COLUMN_NAMES = new String[]{
                        lang.getText("certviewer.serioveCislo"),
                        lang.getText("certviewer.stav")
                    };
        }

        /**
         * Returns the stored array itself. The selection listener indexes it by the selected view
         * row, which equals the model row because no sorter is installed.
         */
        public SingleResponse[] getTableData() {
            return responses;
        }

        @Override
        public String getColumnName(int column) {
            return this.COLUMN_NAMES[column];
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            // A null array shows as an empty table rather than failing.
            return this.responses == null ? 0 : this.responses.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {

                // BigInteger.toString(16) gives lowercase hex without leading zeros before
                // CertViewerUtils.formatHexString is applied; for example, serial 4096 becomes
                // "1000".
                return CertViewerUtils.formatHexString(this.responses[rowIndex].getCertID().getSerialNumber().getValue().toString(16));
            } else if (columnIndex == 1) {
                // The certificate status is an ASN.1 CHOICE whose tag number indexes
                // OCSPReader.CERT_STATUS. Tags outside that array, including negative ones, give
                // an empty cell instead of an exception.
                final int tagNo = this.responses[rowIndex].getCertStatus().getTagNo();
                if (tagNo >= 0 && tagNo < OCSPReader.CERT_STATUS.length) {
                    return OCSPReader.CERT_STATUS[tagNo];
                } else {
                    return "";
                }
            }
            // Any column other than 0 or 1 yields an empty string.
            return "";
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }
    }

    /**
     * Model for the lower table, holding the string rows that OCSPReader.parseResponse produces
     * for one response.
     */
    public class ResponseTableModel extends AbstractTableModel {

        private final String[] COLUMN_NAMES;
        String[][] tableData = null;

        public ResponseTableModel() {
            COLUMN_NAMES = new String[]{
                        lang.getText("certviewer.pole"),
                        lang.getText("certviewer.hodnota")
                    };
        }

        /**
         * Replaces tableData with a freshly parsed array, building a new OCSPReader with the
         * panel's lang on each call. It does not notify listeners, so the caller must call
         * fireTableDataChanged afterwards, as the upper table's listener does.
         */
        public void setData(SingleResponse response) {
            final OCSPReader ocspReader = new OCSPReader(lang);
            tableData = ocspReader.parseResponse(response);
        }

        public String[][] getTableData() {
            return tableData;
        }

        @Override
        public String getColumnName(int column) {
            return this.COLUMN_NAMES[column];
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return this.tableData == null ? 0 : this.tableData.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // With null data getRowCount is zero, so JTable asks for no cells; the null branch
            // only covers direct callers.
            return this.tableData == null ? "" : this.tableData[rowIndex][columnIndex];
        }

        @Override
        public boolean isCellEditable(final int row, final int column) {
            return false;
        }
    }
}
