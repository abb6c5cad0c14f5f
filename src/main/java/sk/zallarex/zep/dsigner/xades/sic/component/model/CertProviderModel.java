/*
 * Keeps the certificate providers behind a one-column Swing table, each row a CertProvider that
 * pairs a provider with an active flag. The list-based constructor sets a provider active when its
 * id is among the enabled ids. The table then toggles that flag through setValueAt, and
 * getEnabledProviderIds reads the active ids back out. autoconfigProviders instead derives every
 * flag from whether the provider has a file for the current platform. Rows live only in the data
 * list, so the overridden row methods fire their own change events.
 */
package sk.zallarex.zep.dsigner.xades.sic.component.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.utils.ProviderUtils;

public class CertProviderModel extends DefaultTableModel {

	/**
	 * Field initialisers run after the superclass constructor, so this list is still null while
	 * DefaultTableModel is being constructed.
	 */
	private List<CertProvider> data = new ArrayList<>();

	public CertProviderModel() {

	}

	/**
	 * Rows follow the order of providers, and an enabled id that matches no provider is ignored;
	 * for providers A, B and enabled ids ["B"] the rows are (false, A), (true, B).
	 */
	public CertProviderModel(List<ProviderType> providers, List<String> enabledProviders) {
        for (ProviderType provider : providers) {
            boolean active = false;
            for (String providerId : enabledProviders) {
                if (provider.getId().equals(providerId)) {
                    active = true;
                    break;
                }
            }
            data.add(new CertProvider(active, provider));
        }
    }


	/**
	 * Returns the index of the first row whose provider id equals providerId, which the table can
	 * use to select or scroll to it.
	 */
	public int getProviderRow(String providerId) {
		for (int i = 0; i < data.size(); i++) {
			if (providerId.equals(data.get(i).getProvider().getId())) {
				return i;
			}
		}
		return -1; //not found
	}

	public List<String> getEnabledProviderIds() {
		List<String> providerIds = new ArrayList<>();
		for (CertProvider certProvider : data) {
			if (certProvider.isActive()) {
				providerIds.add(certProvider.getProvider().getId());
			}
		}
		return providerIds;
	}

	/**
	 * Overwrites any manual choice, both enabling and disabling, then redraws the whole table.
	 */
	public void autoconfigProviders() {
		for (CertProvider certProvider : data) {
			certProvider.setActive(ProviderUtils.hasExistingFileForCurrentPlatform(certProvider.getProvider()));
		}
		fireTableDataChanged();
	}


	/**
	 * Returns the live row list itself, so changes made through it fire no table events.
	 */
	public List<CertProvider> getProviders() {
		return data;
	}

	@Override
	public int getRowCount() {
		// Guards the window during construction when data is still null, reporting zero rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Every column yields the whole CertProvider, and drawing it is left to whatever renderer
		// handles the CertProvider column class.
		return data.get(row);
	}

	@Override
	public void setValueAt(Object aValue, int row, int col) {
		if (col == 0) {
			// The value must be a Boolean, as a checkbox-style editor gives; the cast and unboxing
			// fail on anything else or on null.
			data.get(row).setActive((Boolean)aValue);
			this.fireTableCellUpdated(row, col);
		}
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return CertProvider.class;
	}

	@Override
	public String getColumnName(int col) {
		return "";
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	@Override
	public void addRow(Object[] rowData) {
		// Only the first element is used, and it must be a CertProvider.
		data.add((CertProvider) rowData[0]);
		this.fireTableDataChanged();
	}

	@Override
	public void removeRow(int row) {
		data.remove(row);
		// The rows live in data alone, so the row-removed event is fired here, not by the super call.
		fireTableRowsDeleted(row, row);
	}

}
