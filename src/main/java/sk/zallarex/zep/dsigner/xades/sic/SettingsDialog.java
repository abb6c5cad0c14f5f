/*
 * Builds the Swing layout of a settings dialog inside panels and buttons inherited from
 * BaseSettingsDialog, then fills in localized captions. The constructor places two provider tables
 * side by side, an icon-only add/remove/change column next to the user table, an
 * autoconfig/refresh button row, a slot area, and an OK/Cancel row. setTexts is called last
 * because it dereferences components that the constructor has just created. The getters override
 * base-class accessors so that other code can reach these components.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.component.CertProviderTable;

/**
 * Adds the provider tables, their buttons and the help label to the base dialog; the base class
 * owns pnlUmiestnenie, contentPane, pnlSlot, txtSlots, lblSlotsPkcs12, btnRefresh, btnOk and
 * btnCancel.
 */
public class SettingsDialog extends BaseSettingsDialog {

	private static final long serialVersionUID = 1L;
	private JPanel pnlSysCert;
	private JPanel pnlUserCert;
	private JTable tableSysCert;
	private JTable tableUserCert;
	private JButton btnAdd;
	private JButton btnRemove;
	private JButton btnChange;
	private JButton btnAutoconfig;
	private JLabel lblHelp;

	public SettingsDialog(Window parent, DSigner dSigner) {
		super(parent, dSigner);

		{

			GridBagLayout gbl_pnlUmiestnenie = new GridBagLayout();
			gbl_pnlUmiestnenie.columnWidths = new int[2];
			gbl_pnlUmiestnenie.rowHeights = new int[5];
			gbl_pnlUmiestnenie.columnWeights = new double[] { 0.0,
					Double.MIN_VALUE };
			// Only row 3, the slot area, has a nonzero weight, so it takes all extra vertical
			// space when the dialog is resized; the other rows keep their preferred heights.
			gbl_pnlUmiestnenie.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0,
					0.0 };

			pnlUmiestnenie.setLayout(gbl_pnlUmiestnenie);

			{
				lblHelp = new JLabel("Help");
				GridBagConstraints gbc_lblHelp = new GridBagConstraints();
				gbc_lblHelp.insets = new Insets(5, 5, 5, 5);
				gbc_lblHelp.fill = GridBagConstraints.BOTH;
				// Both provider panels also use weightx 0.5, so extra width is split evenly
				// between the system and user columns.
				gbc_lblHelp.weightx = 0.5d;
				gbc_lblHelp.gridx = 0;
				gbc_lblHelp.gridy = 0;
				gbc_lblHelp.gridwidth = 2;
				pnlUmiestnenie.add(lblHelp, gbc_lblHelp);
			}

			{
				pnlSysCert = new JPanel();
				GridBagConstraints gbc_pnlSysCert = new GridBagConstraints();
				gbc_pnlSysCert.insets = new Insets(5, 5, 5, 5);
				gbc_pnlSysCert.fill = GridBagConstraints.BOTH;
				gbc_pnlSysCert.weightx = 0.5d;
				gbc_pnlSysCert.gridx = 0;
				gbc_pnlSysCert.gridy = 1;
				pnlUmiestnenie.add(pnlSysCert, gbc_pnlSysCert);

				GridBagLayout gbl_pnlSysCert = new GridBagLayout();
				gbl_pnlSysCert.columnWidths = new int[1];
				gbl_pnlSysCert.rowHeights = new int[1];
				gbl_pnlSysCert.columnWeights = new double[] { Double.MIN_VALUE };
				gbl_pnlSysCert.rowWeights = new double[] { Double.MIN_VALUE };

				pnlSysCert.setLayout(gbl_pnlSysCert);
				{
					// Wrapped in a scroll pane that never shows a horizontal bar, so the table
					// columns are fitted to the viewport width. The white viewport makes the empty
					// space below the last row match the table background.
					tableSysCert = new CertProviderTable(false);
					JScrollPane spSysCert = new JScrollPane(tableSysCert,
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					spSysCert.getViewport().setBackground(Color.WHITE);

					GridBagConstraints gbc_spSysCert = new GridBagConstraints();
					gbc_spSysCert.insets = new Insets(3, 3, 3, 3);
					gbc_spSysCert.fill = GridBagConstraints.BOTH;
					gbc_spSysCert.weightx = 1.0d;
					gbc_spSysCert.weighty = 1.0d;
					gbc_spSysCert.gridx = 0;
					gbc_spSysCert.gridy = 0;
					pnlSysCert.add(spSysCert, gbc_spSysCert);
				}
			}

			{
				pnlUserCert = new JPanel();
				GridBagConstraints gbc_pnlUserCert = new GridBagConstraints();
				gbc_pnlUserCert.insets = new Insets(5, 2, 5, 0);
				gbc_pnlUserCert.fill = GridBagConstraints.BOTH;
				gbc_pnlUserCert.weightx = 0.5d;
				gbc_pnlUserCert.gridx = 1;
				gbc_pnlUserCert.gridy = 1;
				pnlUmiestnenie.add(pnlUserCert, gbc_pnlUserCert);

				GridBagLayout gbl_pnlUserCert = new GridBagLayout();
				gbl_pnlUserCert.columnWidths = new int[2];
				gbl_pnlUserCert.rowHeights = new int[3];
				gbl_pnlUserCert.columnWeights = new double[] { 0.0,
						Double.MIN_VALUE };
				gbl_pnlUserCert.rowWeights = new double[] { 0.0, 0.0,
						Double.MIN_VALUE };
				pnlUserCert.setLayout(gbl_pnlUserCert);

				{
					// Takes weightx 0.8 in its panel, against the button column's default weight
					// of 0, so nearly all of the panel's extra width goes to the table.
					tableUserCert = new CertProviderTable(false);
					JScrollPane spUserCert = new JScrollPane(tableUserCert,
							JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
					spUserCert.getViewport().setBackground(Color.WHITE);

					GridBagConstraints gbc_spUserCert = new GridBagConstraints();
					gbc_spUserCert.insets = new Insets(3, 3, 3, 3);
					gbc_spUserCert.fill = GridBagConstraints.BOTH;
					gbc_spUserCert.weightx = 0.8d;
					gbc_spUserCert.weighty = 1.0d;
					// Spanning three rows lets the add, remove and change buttons stack vertically
					// in column 1 beside the table.
					gbc_spUserCert.gridheight = 3;
					gbc_spUserCert.gridx = 0;
					gbc_spUserCert.gridy = 0;
					pnlUserCert.add(spUserCert, gbc_spUserCert);
				}

				{
					// The icon-only buttons have no text; their meaning is given only by the
					// tooltips set in setTexts.
					btnAdd = new JButton();
					// getResource returns null when the image is not on the classpath, and the
					// ImageIcon URL constructor then throws, so each icon path used here must
					// exist or the dialog cannot be built.
					btnAdd.setIcon(new ImageIcon(SettingsDialog.class
							.getResource("/sk/zallarex/zep/dsigner/xades/img"
									+ "/list-add.png")));

					GridBagConstraints gbc_btnAdd = new GridBagConstraints();
					gbc_btnAdd.insets = new Insets(3, 3, 5, 3);
					gbc_btnAdd.gridx = 1;
					gbc_btnAdd.gridy = 0;
					pnlUserCert.add(btnAdd, gbc_btnAdd);
				}
				{
					btnRemove = new JButton();
					btnRemove.setIcon(new ImageIcon(SettingsDialog.class
							.getResource("/sk/zallarex/zep/dsigner/xades/img"
									+ "/list-remove.png")));

					GridBagConstraints gbc_btnRemove = new GridBagConstraints();
					gbc_btnRemove.insets = new Insets(3, 3, 5, 3);
					gbc_btnRemove.gridx = 1;
					gbc_btnRemove.gridy = 1;
					pnlUserCert.add(btnRemove, gbc_btnRemove);
				}
				{
					btnChange = new JButton();
					btnChange.setIcon(new ImageIcon(SettingsDialog.class
							.getResource("/sk/zallarex/zep/dsigner/xades/img"
									+ "/configure.png")));

					GridBagConstraints gbc_btnChange = new GridBagConstraints();
					gbc_btnChange.insets = new Insets(3, 3, 5, 3);
					gbc_btnChange.gridx = 1;
					gbc_btnChange.gridy = 2;
					pnlUserCert.add(btnChange, gbc_btnChange);
				}
			}

			{
				JPanel pnlButtons = new JPanel(new FlowLayout(
						FlowLayout.TRAILING));
				GridBagConstraints gbc_pnlButtons = new GridBagConstraints();
				gbc_pnlButtons.insets = new Insets(0, 0, 5, 3);
				gbc_pnlButtons.fill = GridBagConstraints.BOTH;
				gbc_pnlButtons.gridwidth = 2;
				gbc_pnlButtons.gridx = 0;
				gbc_pnlButtons.gridy = 2;
				pnlUmiestnenie.add(pnlButtons, gbc_pnlButtons);

				{
					// Created without text or icon; its caption comes from setTexts.
					btnAutoconfig = new JButton();
					pnlButtons.add(btnAutoconfig);

				}
				{
					btnRefresh = new JButton();
					btnRefresh.setIcon(new ImageIcon(SettingsDialog.class
							.getResource("/sk/zallarex/zep/dsigner/xades/img/"
									+ "view-refresh.png")));
					pnlButtons.add(btnRefresh);

				}
			}
			{
				pnlSlot = new JPanel();
				GridBagConstraints gbc_pnlSlot = new GridBagConstraints();
				gbc_pnlSlot.fill = GridBagConstraints.BOTH;
				gbc_pnlSlot.gridwidth = 2;
				gbc_pnlSlot.insets = new Insets(0, 5, 5, 5);
				gbc_pnlSlot.gridx = 0;
				gbc_pnlSlot.gridy = 3;
				pnlUmiestnenie.add(pnlSlot, gbc_pnlSlot);

				GridBagLayout gbl_pnlSlot = new GridBagLayout();
				gbl_pnlSlot.columnWidths = new int[] { 1 };
				gbl_pnlSlot.rowHeights = new int[] { 1 };
				// A single cell with weight 1 in both directions makes whichever component sits
				// there fill the whole slot panel.
				gbl_pnlSlot.columnWeights = new double[] { 1 };
				gbl_pnlSlot.rowWeights = new double[] { 1 };
				pnlSlot.setLayout(gbl_pnlSlot);

				{
					txtSlots = new JList<String>();
					GridBagConstraints gbc_txtSlots = new GridBagConstraints();
					gbc_txtSlots.insets = new Insets(5, 5, 5, 5);
					gbc_txtSlots.fill = GridBagConstraints.BOTH;
					gbc_txtSlots.gridx = 0;
					gbc_txtSlots.gridy = 0;
					pnlSlot.add(txtSlots, gbc_txtSlots);
				}
				{
					// shares the cell with the slot list, shown instead of it
					lblSlotsPkcs12 = new JLabel();
					lblSlotsPkcs12.setHorizontalAlignment(JLabel.CENTER);
					// Starts hidden so that only the slot list is visible at first.
					lblSlotsPkcs12.setVisible(false);
					GridBagConstraints gbc_lblSlotsPkcs12 = new GridBagConstraints();
					gbc_lblSlotsPkcs12.insets = new Insets(5, 5, 5, 5);
					gbc_lblSlotsPkcs12.fill = GridBagConstraints.BOTH;
					gbc_lblSlotsPkcs12.gridx = 0;
					gbc_lblSlotsPkcs12.gridy = 0;
					pnlSlot.add(lblSlotsPkcs12, gbc_lblSlotsPkcs12);
				}
			}
		}
		{
			JPanel panel_3 = new JPanel();
			GridBagConstraints gbc_panel_3 = new GridBagConstraints();
			gbc_panel_3.insets = new Insets(0, 0, 0, 5);
			gbc_panel_3.fill = GridBagConstraints.BOTH;
			gbc_panel_3.gridx = 0;
			gbc_panel_3.gridy = 3;
			contentPane.add(panel_3, gbc_panel_3);

			GridBagLayout gbl_panel_3 = new GridBagLayout();
			gbl_panel_3.columnWidths = new int[4];
			gbl_panel_3.rowHeights = new int[2];
			// Column 0 absorbs all the extra width and column 1 stays empty, which pushes OK and
			// Cancel in columns 2 and 3 to the right edge.
			gbl_panel_3.columnWeights = new double[] { 1.0, Double.MIN_VALUE,
					Double.MIN_VALUE, Double.MIN_VALUE };
			gbl_panel_3.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel_3.setLayout(gbl_panel_3);
			{
				// The OK caption is fixed here, while the Cancel caption is localized in setTexts.
				btnOk = new JButton("OK");
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.insets = new Insets(0, 5, 0, 0);
				gbc.gridx = 2;
				gbc.gridy = 0;
				panel_3.add(btnOk, gbc);
			}
			{
				btnCancel = new JButton();
				GridBagConstraints gbc_11 = new GridBagConstraints();
				gbc_11.insets = new Insets(0, 5, 0, 0);
				gbc_11.gridx = 3;
				gbc_11.gridy = 0;
				panel_3.add(btnCancel, gbc_11);
			}

		}
		// Must run after every component above exists, because setTexts calls methods on
		// pnlSysCert, pnlSlot, the buttons and lblSlotsPkcs12 without null checks.
		setTexts(Lang.getText("nastavenia"));
	}

	@Override
	public void setTexts(String dialogTitle) {
		super.setTexts(dialogTitle);

		// Uses the look-and-feel's titled-border outline with a black title color, so the system
		// and user panels look the same.
		this.pnlSysCert.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), Lang
				.getText("systemProviders"), TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		this.pnlUserCert.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), Lang
				.getText("userProviders"), TitledBorder.LEADING,
				TitledBorder.TOP, null, new Color(0, 0, 0)));
		// A null border makes TitledBorder use the look-and-feel default outline, and a null color
		// leaves the title in the default color.
		pnlSlot.setBorder(new TitledBorder(
				null, Lang.getText("slot"), TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		btnAdd.setToolTipText(Lang.getText("pridatProvidera"));
		btnRemove.setToolTipText(Lang.getText("vymazatProvidera"));
		btnChange.setToolTipText(Lang.getText("upravitProvidera"));

		btnAutoconfig.setText(Lang.getText("autokonfiguracia"));

		btnCancel.setText(Lang.getText("zrusit"));
		
		lblSlotsPkcs12.setText(Lang.getText("prazndeSlotyPkcs12"));		
		
	}

	@Override
	public JButton getBtnAdd() {
		return btnAdd;
	}

	@Override
	public JButton getBtnRemove() {
		return btnRemove;
	}

	@Override
	public JButton getBtnChange() {
		return btnChange;
	}

	@Override
	public JButton getBtnAutoconfig() {
		return btnAutoconfig;
	}

	@Override
	public JButton getBtnCancel() {
		return btnCancel;
	}
	
	@Override
	public JTable getTableSysCert() {
		return tableSysCert;
	}

	@Override
	public JTable getTableUserCert() {
		return tableUserCert;
	}

	/**
	 * Not an override, unlike the other getters, so it is reachable only through a SettingsDialog
	 * reference.
	 */
	public JLabel getLblHelp() {
		return lblHelp;
	}

}
