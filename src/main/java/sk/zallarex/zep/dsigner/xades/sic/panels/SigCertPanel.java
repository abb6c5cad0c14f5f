/*
 * Builds the certificate-selection page of the signing dialog, with an info label, a
 * certificate-filter combo box and a scrollable CertJTable stacked in a GridBagLayout. The combo
 * box starts with a built-in "no filter" entry, followed by each filter from dSigner that has a
 * name for the current language or a language-less name. The initial selection prefers dSigner's
 * default filter, then a filter flagged as default, then the empty entry. Changing the combo box
 * calls refreshTableData, which asks dSigner for the certificates matching the selected filter and
 * hands them to the table.
 */
package sk.zallarex.zep.dsigner.xades.sic.panels;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableColumn;

import sk.zallarex.zep.dsigner.xades.DSigner;
import sk.zallarex.zep.dsigner.xades.config.certificatefilter.CertificateFilterType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.SignatureDialogFragment;
import sk.zallarex.zep.dsigner.xades.sic.component.CertJTable;

/**
 * Panel for selecting a signing certificate, with an optional certificate filter.
 */
public class SigCertPanel extends JPanel {
    JLabel lblInfo;
    JScrollPane scrollableCertsTable;
    CertJTable certJTable;
	JComboBox certFiltersComboBox;

    GridBagLayout gbl = new GridBagLayout();
	/**
	 * Reassigned with fresh constraints before each component is added, so settings from one row
	 * do not leak into the next.
	 */
	GridBagConstraints c;

    DSigner dSigner;
    SignatureDialogFragment signatureDialog;

	/**
	 * Constructor for selecting certificate page - choosing the certificates from KeyStore.
	 *
	 * @param dSigner         the signer providing certificates and filters.
	 */
	public SigCertPanel(SignatureDialogFragment signatureDialog, DSigner dSigner) {
		// The GridLayout given here is replaced by gbl as soon as createContent runs.
		super(new GridLayout(1, 0));
        this.signatureDialog = signatureDialog;
		this.dSigner = dSigner;
		// Both fields are assigned first because createContent reads dSigner and passes
		// signatureDialog to the table.
		this.createContent();
	}


    /**
     * Find right localized string from list of string values by current locale, with fallback to default value (without language)
     * @param type
     * @return localized string
     */
    private String localizeCertificateFilterType(CertificateFilterType type) {
            //search for language-specific string
            for (CertificateFilterType.Name name : type.getName()) {
                // The language match ignores case; a name without lang matches no language.
                if (Lang.getLocale().getLanguage().equalsIgnoreCase(name.getLang())) {
                    // The first pass wants a name whose lang equals the locale's language; with
                    // locale "sk" and names (en, "A"), (null, "B"), (SK, "C") it returns "C", and
                    // without the SK entry the second pass returns "B".
                    return name.getValue();
                }
            }
            //fallback to string without language
            for (CertificateFilterType.Name name : type.getName()) {
                if (name.getLang() == null || name.getLang().isEmpty()) {
                    return name.getValue();
                }
            }

            //otherwise return null, filter will not be shown
            return null;
    }

	protected void createContent() {
		//************
		//   PANEL
		//************

		setLayout(gbl);

        lblInfo = new JLabel();
		// Shrinks the label's current font by two points.
		lblInfo.setFont(lblInfo.getFont().deriveFont(lblInfo.getFont().getSize() - 2f));
		lblInfo.setText(Lang.getText("podpisovanieInfo"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;   c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(5, 7, 7, 7);
		add(lblInfo, c);





        JPanel filterPanel = new JPanel();
		JLabel filterLabel = new JLabel(Lang.getText("filtrovatZoznamCertifikatov")+":");
		filterLabel.setFocusable(true);
		filterPanel.add(filterLabel);
		certFiltersComboBox = new JComboBox();
		certFiltersComboBox.setFocusable(true);
		certFiltersComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				if (value instanceof CertificateFilterType) {
					// Shows the localized name instead of the object's toString, and a filter
					// without any usable name renders as blank text.
					value = localizeCertificateFilterType((CertificateFilterType) value);
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		filterPanel.add(certFiltersComboBox);

        //add empty filter as first option
		CertificateFilterType emptyFilter = new CertificateFilterType();
		// The empty filter is a real CertificateFilterType rather than null, so getSelectedFilter
		// never returns null once it is selected.
		emptyFilter.setID("DEFAULT_EMPTY_FILTER_ID");
		CertificateFilterType.Name name = new CertificateFilterType.Name();
		// Tagging the name with the current language lets the first pass of
		// localizeCertificateFilterType find it.
		name.setLang(Lang.getLocale().getLanguage());
		name.setValue(Lang.getText("ziadnyFilter"));
		emptyFilter.getName().add(name);
		certFiltersComboBox.addItem(emptyFilter);

		for (CertificateFilterType certFilter : dSigner.certFilters.getCertificateFilter()) {
			//add only those with localized string
			String description = localizeCertificateFilterType(certFilter);
			// Filters with no name for this language and no language-less name are left out of the
			// combo box.
			if (description != null) {
				certFiltersComboBox.addItem(certFilter);
			}
		}
		//select default filter
		CertificateFilterType selectFilter = null;
		// An ID match with dSigner.defaultCertFilter wins and stops the loop; otherwise the first
		// filter flagged default is kept. For filters F1 (default) and F2 with defaultCertFilter
		// F2, F1 is picked first and then replaced by F2.
		for (CertificateFilterType certFilter : dSigner.certFilters.getCertificateFilter()) {
			if (dSigner.defaultCertFilter != null && dSigner.defaultCertFilter.getID().equals(certFilter.getID()) ) {
				selectFilter = certFilter;
				break;
			}
			if (certFilter.isDefault() && selectFilter == null) {
				selectFilter = certFilter;
			}
		}
		if (selectFilter != null) {
			certFiltersComboBox.setSelectedItem(selectFilter);
		} else {
			certFiltersComboBox.setSelectedItem(emptyFilter);
		}

		// The listener is attached only after the initial selection, so building the combo box
		// never triggers a refresh. A selection change reports both the deselected and the
		// selected item, so the table is refreshed twice per change.
		certFiltersComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				refreshTableData();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;   c.weighty = 0.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, 3, 0, 0);
		add(filterPanel, c);




		// This scroll pane is added to the panel by createScrollableCertsTable and then again
		// below with grid constraints; adding a component to its own container moves it, so these
		// constraints are the ones that apply.
		scrollableCertsTable = createScrollableCertsTable();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;   c.weighty = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 7, 7, 7);
		add(scrollableCertsTable, c);

        // Fills the table once for the initial selection, which the listener did not see.
        refreshTableData();
	}

	/**
	 * Create panel, which holds the table of certificates from KeyStore.
	 *
     * @return JScrollPane     the scroll pane containing the table of certs.
	 */
	protected JScrollPane createScrollableCertsTable() {
		certJTable = new CertJTable(signatureDialog, this);

		certJTable.setAutoscrolls(true);

		certJTable.setRowHeight(18);
		certJTable.getTableHeader().setBorder(new MatteBorder(0, 0, 1, 1, Color.decode("#536B7D")));
		certJTable.getTableHeader().setReorderingAllowed(false);
		certJTable.setFocusable(true);
		certJTable.setShowGrid(true);
		certJTable.setGridColor(new Color(200, 200, 200));
		certJTable.setDragEnabled(false);

		certJTable.setBackground(Color.white);

		// Set preferred column widths
        TableColumn column = null;
        for (int i = 0; i < certJTable.getColumnCount(); i++) {
            column = certJTable.getColumnModel().getColumn(i);
            // Column 0 gets 170 pixels and every other column 200 as preferred widths; the last
            // column then absorbs any resize.
            if (i == 0) {
                column.setPreferredWidth(170);
            } else {
                column.setPreferredWidth(200);
            }
        }

        certJTable.setEnabled(true);
        certJTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Only one certificate can be selected at a time.
        certJTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Set a scroll panel for the JTable
		JScrollPane scrollPane = new JScrollPane(certJTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(scrollPane);

		return scrollPane;
	}

	public CertJTable getCertJTable() {
		return certJTable;
	}

	public CertificateFilterType getSelectedFilter() {
    	// The combo box only ever holds CertificateFilterType items, so the cast holds.
    	return (CertificateFilterType) certFiltersComboBox.getSelectedItem();
	}

    public void refreshTableData() {
    	//update filtered certificate model used by table
		certJTable.setData(dSigner.getAvailableCerts(getSelectedFilter()));
	}

	public JLabel getLblInfo() {
		return lblInfo;
	}
}
