/*
 * Builds the general tab for a CRL: a header with an icon and a title, a two-column table of nine
 * fixed CRL attributes, and a text pane for the long form of the selected attribute. getCrlData
 * reads the CRLInfo once, during construction, into a nine-by-three string array. The array's
 * third column is not displayed but is copied into the pane when its row is selected. TableModel
 * serves this array read-only and reports a fixed row count that matches the array size.
 */
package sk.zallarex.zep.common.certviewer.gui.panels.crl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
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

import sk.zallarex.zep.common.certviewer.Lang;
import sk.zallarex.zep.common.certviewer.objects.CRLInfo;
import sk.zallarex.zep.common.certviewer.objects.ExtensionName;
import sk.zallarex.zep.common.certviewer.utils.CertViewerUtils;

public class CrlGeneralPanel extends JPanel {
	JButton button;
	JTextPane infoTextPane;
	JTable table;

	CRLInfo crl;
	private final Lang lang;

	/**
	 * Assigns crl and lang before createContent, which reads both to build the table.
	 */
	public CrlGeneralPanel(JDialog parentDialog, Lang lang, CRLInfo crl) {
		this.crl = crl;
		this.lang = lang;
		createContent();
	}

	
	/** 
	 * Creates the content of General Panel
	 */
	public void createContent() {
		setLayout(new GridBagLayout());

		setLayout(new GridBagLayout());
		setBackground(Color.WHITE);
		// Header panel
		JPanel headerPanel = new JPanel();
		headerPanel.setBackground(Color.WHITE);
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));

		Image img = CertViewerUtils.createImage("/sk/zallarex/zep/common/certviewer/gui/img/crl32.png");
		ImageIcon icon = new ImageIcon(img);
		JLabel crlIcon = new JLabel(icon);
		headerPanel.add(crlIcon);

		JLabel headerText = new JLabel(lang.getText("certviewer.informacieOZoznameZrusCert"));
		headerText.setFont(headerText.getFont().deriveFont(Font.BOLD));
		headerText.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		headerPanel.add(headerText);

		// The header row holds the icon and the bold title side by side; its weighty stays 0, so
		// the rows below share the spare height.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 40;
		c.weightx = 1;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(12, 7, 9, 7);
		add(headerPanel, c);

		// table with basic CRL attributes
		table = new JTable();
		// The table contents are fixed here; the model keeps the array built by getCrlData, and no
		// code in this class replaces it.
		table.setModel(new TableModel(getCrlData(crl)));
		table.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
		table.setAutoscrolls(true);
		table.setRowHeight(18);
		table.getTableHeader().setBorder(
				new MatteBorder(0, 0, 1, 1, Color.decode("#536B7D")));
		table.getTableHeader().setReorderingAllowed(false);
		table.setFocusable(false);
		table.setShowGrid(true);
		table.setGridColor(new Color(200, 200, 200));
		table.setDragEnabled(false);
		table.setBackground(Color.white);
		table.setAutoscrolls(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setPreferredWidth(200);
		table.getColumnModel().getColumn(1).setPreferredWidth(170);
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						// getSelectedRow is -1 when the selection is cleared, and intermediate
						// events are skipped, so the pane changes only for a settled row.
						if (!e.getValueIsAdjusting() && table.getSelectedRow() >= 0) {
							//vypisem obsah stlpca hodnota v riadku, ktory je prave oznaceny
							infoTextPane.setText(((TableModel) table.getModel()).getTableData()[table
									.getSelectedRow()][2]);
							infoTextPane.setCaretPosition(0);
						}
					}
				});
		// Create the scroll pane and add the table to it.
		JScrollPane scrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.getViewport().setBackground(Color.WHITE);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		// The table takes weighty 0.52, the label 0.01 and the pane 0.4 of the spare height.
		c.weighty = 0.52;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 7, 7, 7);
		add(scrollPane, c);

		// label for the value of the selected CRL attribute
		JLabel valueLabel = new JLabel(lang.getText("certviewer.hodnota") + ":");
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1;
		c.weighty = 0.01;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(2, 7, 0, 7);
		add(valueLabel, c);

		// value - additional panel for info about selected CRL attribute
		infoTextPane = new JTextPane();
		infoTextPane.setBackground(Color.white);
		infoTextPane.setEditable(false);
		JScrollPane scrollInfoTextArea = new JScrollPane(infoTextPane,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1;
		c.weighty = 0.4;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, 7, 13, 7);
		add(scrollInfoTextArea, c);
	}

	/**
	 * Returns the array of Strings for CRL attributes the respective columns in
	 * table
	 */
	private String[][] getCrlData(CRLInfo crl) {
		// Must equal the constant that TableModel.getRowCount returns: with more rows, the extra
		// ones stay hidden; with fewer, the table would read past the array.
		final int attributesNumber = 9;
		// Column 0 is the label, column 1 the value shown in the table and column 2 the pane text;
		// for version, update dates and algorithms both values are the same string.
		String[][] tableData = new String[attributesNumber][3];
		tableData[0][0] = lang.getText("certviewer.verzia");
		tableData[0][1] = crl.getVersion();
		tableData[0][2] = crl.getVersion();
		
		tableData[1][0] = lang.getText("certviewer.vydavatel");
		tableData[1][1] = crl.getIssuer();
		// Issuer, authority identifier and CRL number each use separate getters for the displayed
		// value and the pane text.
		tableData[1][2] = crl.getIssuerText();

		tableData[2][0] = lang.getText("certviewer.platnostOd");
		tableData[2][1] = crl.getThisUpdate();
		tableData[2][2] = crl.getThisUpdate();

		tableData[3][0] = lang.getText("certviewer.dalsiaAktualizacia");
		tableData[3][1] = crl.getNextUpdate();
		tableData[3][2] = crl.getNextUpdate();

		tableData[4][0] = lang.getText("certviewer.podpisovyAlgoritmus");
		tableData[4][1] = crl.getSignAlgorithm();
		tableData[4][2] = crl.getSignAlgorithm();

		tableData[5][0] = lang.getText("certviewer.podpisovyHashAlgoritmus");
		tableData[5][1] = crl.getHashAlgorithm();
		tableData[5][2] = crl.getHashAlgorithm();

		tableData[6][0] = lang
				.getText("certviewer.identifikatorKlucaCertAutority");
		tableData[6][1] = crl.getAuthorityIdentifier();
		tableData[6][2] = crl.getAuthorityIdentifierText();

		tableData[7][0] = lang.getText("certviewer.cisloZoznamuZrusenychCertHex");
		tableData[7][1] = crl.getCrlNumber();
		tableData[7][2] = crl.getCrlNumberText();

		tableData[8][0] = lang.getText("certviewer.rozsirenia");
		// Extensions show the summary from getExtensionsString in the table, and the pane shows
		// the text from getExtensionsText.
		tableData[8][1] = ExtensionName.getExtensionsString(crl.getExtensions(),
				lang);
		tableData[8][2] = ExtensionName.getExtensionsText(crl.getExtensions(),
				lang);

		return tableData;
	}

	public class TableModel extends AbstractTableModel {

		private final String[] COLUMN_NAMES = {
				lang.getText("certviewer.pole"),
				lang.getText("certviewer.hodnota") };

		String[][] tableData = null;

		public TableModel(String[][] tableData) {
			super();
			this.tableData = tableData;
		}

		/**
		 * Returns the backing array itself; the selection listener indexes it by the selected row
		 * and column 2.
		 */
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
			// Fixed at nine to match getCrlData rather than derived from tableData, so a null
			// array still gives nine rows that getValueAt fills with empty strings.
			return 9;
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
