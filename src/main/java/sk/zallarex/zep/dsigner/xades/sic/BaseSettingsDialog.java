/*
 * Abstract base for a modal settings dialog. The constructor lays out a language chooser, a pair
 * of radio buttons for the certificate access method, and an empty certificate-location panel that
 * subclasses fill in. Subclasses supply their tables and action buttons through the abstract
 * getters, and they must assign btnRefresh before setTexts runs. setTexts then applies the title
 * and the localized panel borders, and it checks again whether the language panel should be
 * visible.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.OSUtils;
import sk.zallarex.zep.dsigner.xades.utils.OperatingSystem;

public abstract class BaseSettingsDialog extends JDialog
{

	protected JPanel contentPane;
	/**
	 * Groups the two access-method radio buttons so that selecting one clears the other; this
	 * class selects neither.
	 */
	protected final ButtonGroup buttonGroup = new ButtonGroup();
	/**
	 * btnOk, btnCancel, txtSlots, lblSlotsPkcs12, btnRefresh and pnlSlot are never assigned here,
	 * so their getters return null until a subclass sets them.
	 */
	protected JButton btnOk;
	protected JButton btnCancel;
	protected JComboBox comboLangs;
	protected JRadioButton txtMsCapi;
	protected JRadioButton txtPkcs11And12;
	protected JPanel langPanel;
	protected JPanel pnlUmiestnenie;
	protected JPanel pnlPristupCert;
	protected JPanel pnlSlot;
	protected JList txtSlots;
	protected JLabel lblSlotsPkcs12 ;
	protected JButton btnRefresh;
	protected final DSigner dsigner;

	/**
	 * Create the dialog.
	 */
	public BaseSettingsDialog(Window owner, DSigner dsigner)
	{
		super(owner);
		this.dsigner = dsigner;
		// Closing through the window frame disposes the dialog rather than just hiding it.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		setBounds(100, 100, 480, 500);
		setMinimumSize(new Dimension(400, 450));
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[] { 0, 0 };
		gbl_contentPane.rowHeights = new int[] { 0, 0, 0, 0 };
		gbl_contentPane.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		// Only row 2, the certificate-location panel, carries weight, so it alone grows when the
		// dialog is enlarged beyond 480 x 500.
		gbl_contentPane.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		contentPane.setLayout(gbl_contentPane);

		langPanel = new JPanel();
		GridBagConstraints gbc_langPanel = new GridBagConstraints();
		gbc_langPanel.insets = new Insets(0, 0, 5, 0);
		gbc_langPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_langPanel.gridx = 0;
		gbc_langPanel.gridy = 0;
		contentPane.add(langPanel, gbc_langPanel);

		comboLangs = new JComboBox();
		// The items are Locale objects, so the combo shows Locale.toString unless a custom
		// renderer is set.
		for (Locale l : dsigner.getLang().SUPPORTED_LOCALES)
		{
			comboLangs.addItem(l);
		}
		langPanel.add(comboLangs);
		// The panel is hidden when the language is forced, and setTexts evaluates this condition
		// again.
		langPanel.setVisible(!dsigner.getLang().isForcedLang());

		pnlPristupCert = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 5, 0);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 1;
		contentPane.add(pnlPristupCert, gbc_panel);
		pnlPristupCert.setLayout(new BoxLayout(pnlPristupCert, BoxLayout.X_AXIS));

		// Glue on both sides centres the two radio buttons in the row.
		Component horizontalGlue = Box.createHorizontalGlue();
		pnlPristupCert.add(horizontalGlue);

		txtMsCapi = new JRadioButton("CryptoAPI");
		// CryptoAPI is selectable only on Windows; on other systems the button still appears but
		// is disabled.
		if (OperatingSystem.WINDOWS.equals(OSUtils.getCurrentOS())) {
			txtMsCapi.setEnabled(true);
		} else {
			txtMsCapi.setEnabled(false);
		}
		buttonGroup.add(txtMsCapi);
		pnlPristupCert.add(txtMsCapi);

		txtPkcs11And12 = new JRadioButton("PKCS#11/PKCS#12");
		buttonGroup.add(txtPkcs11And12);
		pnlPristupCert.add(txtPkcs11And12);

		Component horizontalGlue_1 = Box.createHorizontalGlue();
		pnlPristupCert.add(horizontalGlue_1);

		pnlUmiestnenie = new JPanel();
		GridBagConstraints gbc_pnlUmiestnenie = new GridBagConstraints();
		gbc_pnlUmiestnenie.insets = new Insets(0, 0, 5, 0);
		gbc_pnlUmiestnenie.fill = GridBagConstraints.BOTH;
		gbc_pnlUmiestnenie.gridx = 0;
		gbc_pnlUmiestnenie.gridy = 2;
		// Left empty here for subclasses to add the certificate-location controls.
		contentPane.add(pnlUmiestnenie, gbc_pnlUmiestnenie);
	}

	/**
	 * btnRefresh must already be assigned by a subclass, otherwise the last line throws
	 * NullPointerException. Because it rereads the forced-language flag and all texts, it can be
	 * called again after the language changes.
	 */
	public void setTexts(String dialogTitle)
	{
		setTitle(dialogTitle);

		langPanel.setVisible(!dsigner.getLang().isForcedLang());
		// The border is set only while the panel is visible; if the panel is hidden later, its old
		// border stays but is not shown.
		if (langPanel.isVisible()) {
			langPanel.setBorder(new TitledBorder(null, Lang.getText("jazykAplikacie"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		}
		pnlUmiestnenie.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), Lang.getText("vyberUmiestneniaCert"), TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		pnlPristupCert.setBorder(new TitledBorder(null, Lang.getText("sposobPristupuKCert"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		btnRefresh.setToolTipText(Lang.getText("obnovit"));
	}

	public JComboBox getComboLangs()
	{
		return comboLangs;
	}

	public JButton getBtnOk()
	{
		return btnOk;
	}

	public JButton getBtnCancel()
	{
		return btnCancel;
	}

	public JRadioButton getTxtMsCapi()
	{
		return txtMsCapi;
	}

	public JRadioButton getTxtPkcs11And12()
	{
		return txtPkcs11And12;
	}
	
	public ButtonGroup getButtonGroup()
	{
		return buttonGroup;
	}

	public JPanel getPnlUmiestnenie()
	{
		return pnlUmiestnenie;
	}

	public JList getTxtSlots()
	{
		return txtSlots;
	}

	public JButton getBtnRefresh()
	{
		return btnRefresh;
	}

	public JLabel getLblSlotsPkcs12()
	{
		return lblSlotsPkcs12;
	}
	
	/**
	 * Subclasses expose their certificate tables and action buttons through these getters so that
	 * code holding the base type can reach them.
	 */
	public abstract JButton getBtnAdd();
	public abstract JButton getBtnRemove();
	public abstract JButton getBtnChange();
	public abstract JButton getBtnAutoconfig();
	public abstract JTable getTableSysCert();
	public abstract JTable getTableUserCert();

}
