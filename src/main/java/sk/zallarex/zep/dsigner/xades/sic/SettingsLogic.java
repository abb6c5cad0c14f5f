/*
 * Drives the settings dialog: the constructor builds the dialog and registers this object as the
 * action and selection listener of its controls, and show() fills two table models from the system
 * and user provider lists, marking the configured enabled ids. One selected row across both tables
 * is the default provider, and each selection change schedules a refresh. Add, change and remove
 * edit the user provider list and the user table together, so row indexes keep matching list
 * entries. OK writes everything back and saves it, and unhandled actions go to the base class.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.component.model.CertProvider;
import sk.zallarex.zep.dsigner.xades.sic.component.model.CertProviderModel;
import sk.zallarex.zep.dsigner.xades.utils.ProviderUtils;

/**
 * Logika okna {@link SettingsDialog}: jazyk, sposob pristupu k certifikatom, povoleni a
 * pouzivatelski provideri, predvoleny provider (oznaceny riadok) a slot.
 */
public class SettingsLogic extends BaseSettingsLogic {

	/**
	 * Shared across calls and replaced whenever a different owner window asks.
	 */
	private static SettingsLogic instance;

	private CertProviderModel sysModel;
	private CertProviderModel userModel;

	/**
	 * Jedna instancia pre kazde okno podpisovaca.
	 */
	public static SettingsLogic getInstance(Window owner, DSigner dsigner) {
		// Comparing owners keeps one dialog per signing window; the same owner reuses the dialog
		// and its registered listeners.
		if (instance == null || instance.panel.getOwner() != owner) {
			instance = new SettingsLogic(owner, dsigner);
		}
		return instance;
	}

	protected SettingsLogic(Window owner, DSigner dsigner) {
		super(dsigner);
		panel = new SettingsDialog(owner, dsigner);
		slotsModel = new DefaultListModel();
		panel.getTxtSlots().setModel(slotsModel);
		panel.getTxtSlots().addListSelectionListener(this);
		panel.getTableSysCert().getSelectionModel().addListSelectionListener(this);
		panel.getTableUserCert().getSelectionModel().addListSelectionListener(this);
		panel.getTxtMsCapi().addActionListener(this);
		panel.getTxtPkcs11And12().addActionListener(this);
		panel.getBtnRefresh().addActionListener(this);
		panel.getBtnOk().addActionListener(this);
		panel.getBtnCancel().addActionListener(this);
		panel.getBtnAdd().addActionListener(this);
		panel.getBtnRemove().addActionListener(this);
		panel.getBtnChange().addActionListener(this);
		panel.getBtnAutoconfig().addActionListener(this);
	}

	/**
	 * Zobrazi modalne okno nastaveni. S vzdy=false (pri starte) len vtedy, ak nastavenia este
	 * neboli ulozene.
	 */
	public void show(boolean vzdy) {
		// Loading first means the check below sees the saved provider type.
		load();
		// At startup (vzdy false) a saved provider type means settings exist, so nothing is shown.
		if (!vzdy && config.getProviderType() != null) {
			return;
		}

		List<String> enabled = config.getPkcsProviders().getEnabledProviders().getProvider();
		// Both models are rebuilt on every show from the current lists and enabled ids.
		sysModel = new CertProviderModel(systemProviders, enabled);
		userModel = new CertProviderModel(userProviders, enabled);
		panel.getTableSysCert().setModel(sysModel);
		panel.getTableUserCert().setModel(userModel);
		// getProviderRow yields a negative row for a table that lacks the provider, and selectRow
		// skips it.
		if (defaultProvider != null) {
			selectRow(panel.getTableSysCert(), sysModel.getProviderRow(defaultProvider));
			selectRow(panel.getTableUserCert(), userModel.getProviderRow(defaultProvider));
		}

		panel.setTexts(Lang.getText("nastavenia"));
		refresh();
		scheduleRefreshAll();
		// The dialog is modal, so this returns only after OK or Cancel hides it.
		panel.setVisible(true);
	}

	private void selectRow(JTable table, int row) {
		if (row >= 0) {
			table.setRowSelectionInterval(row, row);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == panel.getBtnAdd()) {
			ProviderType provider = ProviderLogic.getInstance(panel).show(null);
			if (provider != null) {
				// The id is made unique against both lists before the provider joins the user
				// list.
				provider.setId(ProviderUtils.generateUniqueProviderId(userProviders, systemProviders));
				userProviders.add(provider);
				// Appending here and to userProviders in the same order keeps row n pointing at
				// list entry n.
				userModel.addRow(new Object[] { new CertProvider(true, provider) });
			}
		} else if (e.getSource() == panel.getBtnChange()) {
			int row = panel.getTableUserCert().getSelectedRow();
			if (row >= 0) {
				// The provider object is edited in place, so only the row display and slots need
				// refreshing.
				ProviderLogic.getInstance(panel).show(userModel.getProviders().get(row).getProvider());
				userModel.fireTableRowsUpdated(row, row);
				scheduleRefreshAll();
			}
		} else if (e.getSource() == panel.getBtnRemove()) {
			int row = panel.getTableUserCert().getSelectedRow();
			if (row >= 0) {
				// Removing from the list and the model together keeps their indexes aligned.
				userProviders.remove(userModel.getProviders().get(row).getProvider());
				userModel.removeRow(row);
			}
		} else if (e.getSource() == panel.getBtnAutoconfig()) {
			sysModel.autoconfigProviders();
			userModel.autoconfigProviders();
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Predvoleny provider je jeden oznaceny riadok v niektorej z tabuliek; po jeho zmene sa
	 * nacitaju sloty.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Slot list events only reach the base class; table events set the default provider.
		if (e.getSource() != panel.getTxtSlots()) {
			ListSelectionModel source = (ListSelectionModel) e.getSource();
			// Clearing only on a non-empty selection stops the other table's resulting empty event
			// from clearing this one back.
			if (!source.isSelectionEmpty()) {
				(source == panel.getTableSysCert().getSelectionModel() ? panel.getTableUserCert() : panel.getTableSysCert()).clearSelection();
			}
			scheduleRefreshAll();
		}
		super.valueChanged(e);
	}

	@Override
	protected ProviderType getSelectedProviderFiltered() {
		// A selected system row wins; with neither selected the user table gives row -1 and so
		// null.
		JTable table = panel.getTableSysCert().getSelectedRow() >= 0 ? panel.getTableSysCert() : panel.getTableUserCert();
		int row = table.getSelectedRow();
		return row < 0 ? null : ProviderUtils.filterProvider(((CertProvider) table.getValueAt(row, 0)).getProvider());
	}

	@Override
	protected void ok() {
		config.setProviderType(getProviderType());
		config.setCurrentLanguage(Lang.localeToCode((Locale) panel.getComboLangs().getSelectedItem()));

		List<String> enabled = config.getPkcsProviders().getEnabledProviders().getProvider();
		// The enabled list is rebuilt from scratch from the checked rows of both tables.
		enabled.clear();
		enabled.addAll(sysModel.getEnabledProviderIds());
		enabled.addAll(userModel.getEnabledProviderIds());

		ProviderType provider = getSelectedProviderFiltered();
		TokenInfo slot = (TokenInfo) panel.getTxtSlots().getSelectedValue();
		config.getPkcsProviders().setDefaultProvider(provider == null ? null : provider.getId());
		config.getPkcsProviders().setDefaultSlot(slot == null ? null : slot.getKey());

		configReader.saveConfig(config);
		configReader.saveUserProviders(userProviders);

		// Language is reapplied only when it differs from the one loaded at show time.
		if (!config.getCurrentLanguage().equals(oldLanguage)) {
			// null: not forced, the language comes from the config just saved
			dsigner.getLang().setLanguage(panel.getOwner(), null);
		}
		panel.setVisible(false);
	}

	@Override
	protected void cancel() {
		// Hides the dialog without saving the config.
		panel.setVisible(false);
	}
}
