/*
 * Caches one KeyStoreLogic per owner window and drives its KeyStoreDialog. The constructor
 * registers this object as the listener for the slot list, the provider combo and every button.
 * show loads the settings and fills the combo with the enabled providers. It then resets the dalej
 * flag and displays the dialog, and afterwards returns whatever ok left in dalej. The getters read
 * the current selection only after show has returned.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.ProviderUtils;

/**
 * Logika okna {@link KeyStoreDialog}: pred podpisom vyber sposobu pristupu, jedneho z povolenych
 * providerov a slotu. Predvolene je to, co je ulozene v nastaveniach.
 */
public class KeyStoreLogic extends BaseSettingsLogic {

	/**
	 * Only one instance is cached across all windows. Asking for a different owner replaces it.
	 */
	private static KeyStoreLogic instance;

	/**
	 * Reset to false by every show call and set to true only by ok, so cancelling or closing the
	 * window leaves it false.
	 */
	private boolean dalej;

	/**
	 * Jedna instancia pre kazde okno podpisovaca.
	 */
	public static KeyStoreLogic getInstance(Window owner, DSigner dsigner) {
		// The owner is compared by identity. Switching to another window builds a new dialog, and
		// the old instance is dropped.
		if (instance == null || instance.panel.getOwner() != owner) {
			instance = new KeyStoreLogic(owner, dsigner);
		}
		return instance;
	}

	protected KeyStoreLogic(Window owner, DSigner dsigner) {
		super(dsigner);
		panel = new KeyStoreDialog(owner, dsigner);
		slotsModel = new DefaultListModel();
		panel.getTxtSlots().setModel(slotsModel);
		panel.getTxtSlots().addListSelectionListener(this);
		// The renderer shows the provider's display name from ProviderUtils instead of the
		// object's toString.
		getDialog().getComboProviders().setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value instanceof ProviderType) {
					value = ProviderUtils.getProviderNameString((ProviderType) value);
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		getDialog().getComboProviders().addActionListener(this);
		panel.getTxtMsCapi().addActionListener(this);
		panel.getTxtPkcs11And12().addActionListener(this);
		panel.getBtnRefresh().addActionListener(this);
		panel.getBtnOk().addActionListener(this);
		panel.getBtnCancel().addActionListener(this);
	}

	private KeyStoreDialog getDialog() {
		return (KeyStoreDialog) panel;
	}

	/**
	 * Zobrazi modalne okno. Vrati true po stlaceni "dalej"; vyber potom vracaju getProviderType,
	 * getSelectedProviderFiltered a getSelectedSlot.
	 */
	public boolean show() {
		load();

		// System providers come first, followed by user providers. filterProviders decides the
		// final order shown in the combo.
		List<ProviderType> providers = new ArrayList<ProviderType>(systemProviders);
		providers.addAll(userProviders);
		List<String> enabled = config.getPkcsProviders().getEnabledProviders().getProvider();

		getDialog().getComboProviders().removeAllItems();
		for (ProviderType provider : ProviderUtils.filterProviders(providers)) {
			// A provider appears only when its id is in the enabled list. The saved default is
			// preselected only if it is enabled too.
			if (enabled.contains(provider.getId())) {
				getDialog().getComboProviders().addItem(provider);
				if (provider.getId().equals(defaultProvider)) {
					getDialog().getComboProviders().setSelectedItem(provider);
				}
			}
		}

		dalej = false;
		panel.setTexts(Lang.getText("nastavenia"));
		refresh();
		scheduleRefreshAll();
		panel.setVisible(true);
		// The value comes from ok, which sets dalej before it hides the dialog.
		return dalej;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getDialog().getComboProviders()) {
			// Picking a provider shows its library file, reloads its slots and refreshes the
			// dialog. Every other source goes to the base class.
			getDialog().getLblSuborValue().setText(ProviderUtils.getFirstExistingFileWithReplace(getSelectedProviderFiltered()));
			refreshSlots();
			refresh();
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	public sk.zallarex.zep.dsigner.xades.config.config.ProviderType getProviderType() {
		return super.getProviderType();
	}

	@Override
	public ProviderType getSelectedProviderFiltered() {
		// This is null when the combo is empty, for example when no provider is enabled.
		return (ProviderType) getDialog().getComboProviders().getSelectedItem();
	}

	public TokenInfo getSelectedSlot() {
		// This is null when no slot is selected.
		return (TokenInfo) panel.getTxtSlots().getSelectedValue();
	}

	@Override
	protected void ok() {
		dalej = true;
		panel.setVisible(false);
	}

	@Override
	protected void cancel() {
		panel.setVisible(false);
	}
}
