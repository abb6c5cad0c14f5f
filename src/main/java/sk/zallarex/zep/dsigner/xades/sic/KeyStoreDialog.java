/*
 * Builds the key store settings dialog on top of BaseSettingsDialog, filling its inherited
 * pnlUmiestnenie panel. The panel gets a provider combo with a refresh button, a file label with
 * its value, and a slot area, and a row of OK and Cancel buttons goes below. The constructor
 * creates every component first and calls setTexts last, because setTexts writes to the labels and
 * buttons created here. The getters for add, remove, change and autoconfig buttons and for both
 * certificate tables return null, since this dialog builds none of them.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.objects.Lang;

@SuppressWarnings("serial")
public class KeyStoreDialog extends BaseSettingsDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw JComboBox; callers reach it through getComboProviders to fill it and read the choice.
	 */
	private JComboBox comboProviders;
	private JLabel lblSubor;
	private JLabel lblSuborValue;
	private JLabel lblKniznicaPkcs;

	public KeyStoreDialog(Window owner, DSigner dsigner) {
		super(owner, dsigner);
		
		// Six column entries. Column 2 has weight 1 and takes the extra width; row 3 has weight 1,
		// so the slot panel placed there takes the extra height.
		GridBagLayout gbl_pnlUmiestnenie = new GridBagLayout();
		gbl_pnlUmiestnenie.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
		gbl_pnlUmiestnenie.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_pnlUmiestnenie.columnWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_pnlUmiestnenie.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		pnlUmiestnenie.setLayout(gbl_pnlUmiestnenie);
		
		lblKniznicaPkcs = new JLabel();
		lblKniznicaPkcs.setFocusable(true);
		GridBagConstraints gbc_lblKinnicaPkcs = new GridBagConstraints();
		gbc_lblKinnicaPkcs.gridwidth = 2;
		gbc_lblKinnicaPkcs.anchor = GridBagConstraints.WEST;
		gbc_lblKinnicaPkcs.insets = new Insets(5, 5, 5, 5);
		gbc_lblKinnicaPkcs.gridx = 0;
		gbc_lblKinnicaPkcs.gridy = 0;
		pnlUmiestnenie.add(lblKniznicaPkcs, gbc_lblKinnicaPkcs);
		
		comboProviders = new JComboBox();
		GridBagConstraints gbc_comboProviders = new GridBagConstraints();
		// The combo spans columns 0 to 2; the refresh button sits at column 4 of the same row, and
		// column 3 stays empty as a gap.
		gbc_comboProviders.gridwidth = 3;
		gbc_comboProviders.insets = new Insets(0, 5, 5, 5);
		gbc_comboProviders.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboProviders.gridx = 0;
		gbc_comboProviders.gridy = 1;
		pnlUmiestnenie.add(comboProviders, gbc_comboProviders);
		
		btnRefresh = new JButton("");
		btnRefresh.setIcon(new ImageIcon(KeyStoreDialog.class.getResource("/sk/zallarex/zep/dsigner/xades/img/view-refresh.png")));
		GridBagConstraints gbc_btnRefresh = new GridBagConstraints();
		gbc_btnRefresh.insets = new Insets(0, 0, 5, 5);
		gbc_btnRefresh.gridx = 4;
		gbc_btnRefresh.gridy = 1;
		pnlUmiestnenie.add(btnRefresh, gbc_btnRefresh);
		
		lblSubor = new JLabel();
		lblSubor.setFocusable(true);
		GridBagConstraints gbc_lblSubor = new GridBagConstraints();
		gbc_lblSubor.gridwidth = 1;
		gbc_lblSubor.anchor = GridBagConstraints.WEST;
		gbc_lblSubor.insets = new Insets(5, 5, 5, 5);
		gbc_lblSubor.gridx = 0;
		gbc_lblSubor.gridy = 2;
		pnlUmiestnenie.add(lblSubor, gbc_lblSubor);
		
		lblSuborValue = new JLabel();
		lblSuborValue.setFocusable(true);
		GridBagConstraints gbc_lblSuborValue = new GridBagConstraints();
		gbc_lblSuborValue.gridwidth = 3;
		gbc_lblSuborValue.anchor = GridBagConstraints.WEST;
		gbc_lblSuborValue.insets = new Insets(5, 10, 5, 5);
		gbc_lblSuborValue.gridx = 1;
		gbc_lblSuborValue.gridy = 2;
		pnlUmiestnenie.add(lblSuborValue, gbc_lblSuborValue);
		
		// The slot panel spans all six columns, so it fills the panel's full width in the only row
		// that grows.
		pnlSlot = new JPanel();
		GridBagConstraints gbc_panelSlot = new GridBagConstraints();
		gbc_panelSlot.insets = new Insets(5, 5, 5, 5);
		gbc_panelSlot.fill = GridBagConstraints.BOTH;
		gbc_panelSlot.gridx = 0;
		gbc_panelSlot.gridy = 3;
		gbc_panelSlot.gridwidth = 6;
		pnlUmiestnenie.add(pnlSlot, gbc_panelSlot);
		GridBagLayout gbl_pnlSlot = new GridBagLayout();
		gbl_pnlSlot.columnWidths = new int[] { 1 };
		gbl_pnlSlot.rowHeights = new int[] { 1 };
		gbl_pnlSlot.columnWeights = new double[] { 1.0 };
		gbl_pnlSlot.rowWeights = new double[] { 1.0 };
		pnlSlot.setLayout(gbl_pnlSlot);
		
		// The list and lblSlotsPkcs12 share cell 0,0 of pnlSlot, so only one should be visible at
		// a time; the label starts hidden.
		txtSlots = new JList<String>();
		GridBagConstraints gbc_txtSlots = new GridBagConstraints();
		gbc_txtSlots.insets = new Insets(5, 5, 5, 5);
		gbc_txtSlots.fill = GridBagConstraints.BOTH;
		gbc_txtSlots.gridx = 0;
		gbc_txtSlots.gridy = 0;
		pnlSlot.add(txtSlots, gbc_txtSlots);
		
		lblSlotsPkcs12 = new JLabel();
		lblSlotsPkcs12.setFocusable(true);
		lblSlotsPkcs12.setHorizontalAlignment(SwingConstants.CENTER);
		lblSlotsPkcs12.setVisible(false);
		GridBagConstraints gbc_lblSlotsPkcs12 = new GridBagConstraints();
		gbc_lblSlotsPkcs12.insets = new Insets(0, 0, 0, 0);
		gbc_lblSlotsPkcs12.fill = GridBagConstraints.BOTH;
		gbc_lblSlotsPkcs12.anchor = GridBagConstraints.CENTER;
		gbc_lblSlotsPkcs12.gridx = 0;
		gbc_lblSlotsPkcs12.gridy = 0;
		pnlSlot.add(lblSlotsPkcs12, gbc_lblSlotsPkcs12);
		
		// Column 0 has weight 1 and stays empty, which pushes OK and Cancel in columns 1 and 2 to
		// the right.
		JPanel panel_3 = new JPanel();
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.insets = new Insets(0, 0, 0, 5);
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.gridx = 0;
		gbc_panel_3.gridy = 4;
		contentPane.add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panel_3.rowHeights = new int[] { 0, 0 };
		gbl_panel_3.columnWeights = new double[] { 1.0, Double.MIN_VALUE, Double.MIN_VALUE, Double.MIN_VALUE };
		gbl_panel_3.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_3.setLayout(gbl_panel_3);
		
		// Created without text; setTexts gives both buttons their captions.
		btnOk = new JButton();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 5, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 0;
		panel_3.add(btnOk, gbc);
		
		btnCancel = new JButton();
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.insets = new Insets(0, 5, 0, 0);
		gbc1.gridx = 2;
		gbc1.gridy = 0;
		panel_3.add(btnCancel, gbc1);
		
		// The inherited language panel may be null; when it exists, it is hidden in this dialog.
		if (langPanel != null) {
			langPanel.setVisible(false);
		}
		
		// Must come after all components are created, because setTexts writes to lblSubor,
		// lblKniznicaPkcs, lblSlotsPkcs12, pnlSlot and both buttons.
		setTexts(Lang.getText("nastavenia"));
	}
	
	@Override
	public void setTexts(String dialogTitle) {
		super.setTexts(dialogTitle);
		
		lblSubor.setText(Lang.getText("subor") + ":");
		
		lblKniznicaPkcs.setText(Lang.getText("kniznicaPKCS11SuborPKCS12"));
		lblSlotsPkcs12.setText(Lang.getText("prazdneSlotyPkcs12"));
		pnlSlot.setBorder(new TitledBorder(null, Lang.getText("slot"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		
		btnOk.setText(Lang.getText("dalej"));
		btnCancel.setText(Lang.getText("zrusit"));
	}

	public JComboBox getComboProviders() {
		return comboProviders;
	}

	public JLabel getLblSuborValue() {
		return lblSuborValue;
	}
	
	/**
	 * This dialog has no add, remove, change or autoconfig button and no certificate tables, so
	 * any caller of these inherited getters must handle null.
	 */
	@Override
	public JButton getBtnAdd() {
		return null;
	}

	@Override
	public JButton getBtnRemove() {
		return null;
	}

	@Override
	public JButton getBtnChange() {
		return null;
	}

	@Override
	public JButton getBtnAutoconfig() {
		return null;
	}

	@Override
	public JTable getTableSysCert() {
		return null;
	}

	@Override
	public JTable getTableUserCert() {
		return null;
	}
}
