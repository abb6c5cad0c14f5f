/*
 * Shows the revoked entries of a CRL and lets the user open one of them through two chained tables
 * and a text pane. The upper table reads the CRLInfo's revoked-certificate array through
 * CertsTableModel, with one row per entry holding its serial number and revocation date. Selecting
 * a row there loads that entry into CertificateTableModel, which backs the lower table, and clears
 * the pane. Selecting a row in the lower table then copies the third, undisplayed column of that
 * row into the pane. Both models are read-only and report two columns to their tables.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.crl;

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
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.bouncycastle.asn1.x509.TBSCertList;

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.CRLInfo;
import sk.zallarex.zep.common.certviewer.objects.ExtensionName;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

public class CrlDetailsPanel extends JPanel {
	

	JButton button;
	JTextPane infoTextPane;
	JTable certsTable;
	JTable certificateTable;
	CRLInfo crl;
	JPanel headerPanel;
	private final Lang lang;
	
	/**
	 * Assigns lang and crl before createContent, because building the tables reads both.
	 */
	public CrlDetailsPanel(Lang lang, CRLInfo crl) {
		this.lang = lang;
		this.crl = crl;
		createContent();
	}
	
	
	/** 
	 * Creates the content of CRL Details Panel
	 */
	public void createContent() {

		// The panel stacks a label, the revoked-entries scroll pane and the details panel in one
		// column; weighty 0.01, 0.2 and 0.4 split the spare height between them.
		setLayout(new GridBagLayout());
        setLayout(new GridBagLayout());
		setBackground(Color.WHITE);        
		
		// table with revoked certificates
		JLabel valueLabel = new JLabel(lang.getText("certviewer.zruseneCertifikaty") + ":");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0 , 7, 0, 7);
        add(valueLabel, c);

        certsTable = new JTable();
        // The model keeps the array returned by getRevokedCertificates; a null array gives zero
        // rows.
        certsTable.setModel(new CertsTableModel(crl.getRevokedCertificates()));
        certsTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        certsTable.setAutoscrolls(true);
        certsTable.setRowHeight(18);
        certsTable.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 1, Color.decode("#536B7D")));
        certsTable.getTableHeader().setReorderingAllowed(false);
        // A table that cannot take focus gets its selection from mouse clicks, not arrow keys.
        certsTable.setFocusable(false);
        certsTable.setShowGrid(true);
        certsTable.setGridColor(new Color(200, 200, 200));
        certsTable.setDragEnabled(false);
        certsTable.setBackground(Color.white);        
        certsTable.setAutoscrolls(true);
        certsTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        certsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        certsTable.getColumnModel().getColumn(0).setPreferredWidth(200);
        certsTable.getColumnModel().getColumn(1).setPreferredWidth(170);
        // The listener reads certificateTable and infoTextPane, which are assigned later in this
        // method, so it depends on selection events arriving only after createContent has
        // returned.
        certsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
                // getSelectedRow is -1 when the selection is cleared, so the check skips that case
                // as well as intermediate events.
                if (!e.getValueIsAdjusting() && certsTable.getSelectedRow() >= 0) {
					// vynulujem detailsPanel a nastvim udaje o zvolenom zrusenom certifikate
                	((CertificateTableModel)certificateTable.getModel()).setData(((CertsTableModel)certsTable.getModel()).getTableData()[certsTable.getSelectedRow()]);
                	((CertificateTableModel)certificateTable.getModel()).fireTableDataChanged();
                	// Clears the pane because its text came from a detail row of the previously
                	// selected entry.
                	infoTextPane.setText("");
                	infoTextPane.setCaretPosition(0);
                }
			}        	
        });
   
        JScrollPane certsScrollPane = new JScrollPane(certsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        certsScrollPane.getViewport().setBackground(Color.WHITE);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 0.2;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7 , 7, 7);
        add(certsScrollPane, c);
        
        // Details Panel
        JPanel detailsPanel = new JPanel(new GridBagLayout());
        detailsPanel.setBorder(BorderFactory.createTitledBorder(lang.getText("certviewer.zadanieZrusenia")));
        detailsPanel.setBackground(Color.WHITE);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1;
        c.weighty = 0.4;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7 , 7, 7);
        add(detailsPanel, c);
        
		 // Crl details table
        certificateTable = new JTable();
        // The model has no data yet, so the lower table shows zero rows until an entry is chosen
        // above.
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

			public void valueChanged(ListSelectionEvent e) {
                // Column 2 of the data is not displayed because getColumnCount returns 2. It holds
                // the long text shown here, for example the full extensions text instead of the
                // summary in column 1.
                if (!e.getValueIsAdjusting() && certificateTable.getSelectedRow() >= 0) {
					// v infoTextPane zobrazim obsah stlpca hodnota v riadku, ktory je prave oznaceny
                	infoTextPane.setText(((CertificateTableModel)certificateTable.getModel()).getTableData()[certificateTable.getSelectedRow()][2]);
                	infoTextPane.setCaretPosition(0);
                }
			}        	
        });
        
   
        JScrollPane certificateScrollPane = new JScrollPane(certificateTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        certificateScrollPane.getViewport().setBackground(Color.WHITE);
        c = new GridBagConstraints();
        c.gridx = 0;
        // Grid rows inside detailsPanel restart at 0: the table, then the value label, then the
        // pane.
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0.2;
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 7 , 7, 7);
		detailsPanel.add(certificateScrollPane, c);
		
		 // label hodnota
        JLabel detailValueLabel = new JLabel(lang.getText("certviewer.hodnota") + ":");
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 0.01;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0 , 7, 0, 7);
        detailsPanel.add(detailValueLabel, c);

		// value - additional panel for info about selected revoked cert
		infoTextPane = new JTextPane();
		infoTextPane.setBackground(Color.white);
		infoTextPane.setEditable(false);		
    	JScrollPane scrollInfoTextArea = new JScrollPane(infoTextPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1;
        c.weighty = 0.3;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0,7, 13, 7);
        detailsPanel.add(scrollInfoTextArea, c);		
		
	}
	
    /**
     * The class represents data in the tabel of revoked certificates
     */
    public class CertsTableModel extends AbstractTableModel {
        
		/**
		 * Header labels are read from lang when the model is constructed.
		 */
		private final String[] COLUMN_NAMES = {lang.getText("certviewer.serioveCislo"), lang.getText("certviewer.datumZrusenia")}; 

        /**
         * Holds the array reference it was given; row i of the table is entries[i].
         */
        TBSCertList.CRLEntry[] entries = null;
		public CertsTableModel(TBSCertList.CRLEntry[] entries) {
			super();
			this.entries = entries;
		}
		
		public TBSCertList.CRLEntry[] getTableData() {
			return entries;
		}

		public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        //Get the number of columns in the model.
        public int getColumnCount() {
            return 2;
        }       

        //Get the number of rows in the model.
        public int getRowCount() {
            // A null array reports zero rows, so getValueAt is never asked for a row.
            return entries == null ? 0 : entries.length;
        }

        //Get the value for a cell in the table.
        public Object getValueAt(int rowIndex, int columnIndex) {
        	if (columnIndex == 0) {
        		// Converts the entry's serial integer to base 16 and formats the result; for
        		// example, serial 255 becomes "ff" before formatHexString.
        		return CertViewerUtils.formatHexString(entries[rowIndex].getUserCertificate().getValue().toString(16));
        	}
        	else if (columnIndex == 1) {
        		// The revocation date is formatted with the locale from lang.
        		return CertViewerUtils.dateToString(entries[rowIndex].getRevocationDate().getDate(), lang.getLocale());
        	}
        	// Returned for any column index other than 0 and 1.
        	return "";        	
        }

        //Returns true if the cell at row and column is editable.
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    }
    
    
	/**
	 * table model for table with attibutes od selected revoked certificate 
	 */
	public class CertificateTableModel extends AbstractTableModel {

		private final String[] COLUMN_NAMES = {lang.getText("certviewer.pole"), lang.getText("certviewer.hodnota")};

		String[][] tableData = null;

		public void setData(TBSCertList.CRLEntry entry) {
			// Two rows for serial number and revocation date, plus a third only when the entry has
			// extensions; each row has three cells: label, displayed value and pane text.
			tableData = new String[entry.hasExtensions() ? 3 : 2][3];
			tableData[0][0] = lang.getText("certviewer.serioveCislo");
			tableData[0][1] = CertViewerUtils.formatHexString(entry.getUserCertificate().getValue().toString(16));
			// For serial number and date, the pane text is the same string as the displayed value.
			tableData[0][2] = tableData[0][1];
			
			tableData[1][0] = lang.getText("certviewer.datumZrusenia");
			tableData[1][1] = CertViewerUtils.dateToString(entry.getRevocationDate().getDate(), lang.getLocale());
        	tableData[1][2] = tableData[1][1];

        	if (entry.hasExtensions()) {
        		tableData[2][0] = lang.getText("certviewer.rozsirenia");
        		// Column 1 gets the summary from getExtensionsString, and column 2 gets the longer
        		// text from getExtensionsText for the pane.
        		tableData[2][1] = ExtensionName.getExtensionsString(entry.getExtensions(), lang);
        		tableData[2][2] = ExtensionName.getExtensionsText(entry.getExtensions(), lang);
        	}
		}

		public String[][] getTableData() {
			return tableData;
		}

		public String getColumnName(int column) {
			return COLUMN_NAMES[column];
		}

		// Get the number of the model columns
		public int getColumnCount() {
			return 2;
		}

		// Get the number of rows
		public int getRowCount() {
			// Zero rows until setData is first called; afterwards 2 or 3.
			return tableData == null ? 0 : tableData.length;
		}

		// Returns value for a cell
		public Object getValueAt(int rowIndex, int columnIndex) {
			return tableData == null ? "" : tableData[rowIndex][columnIndex];
		}

		// All cells are read only
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}	
    
}
