/*
 * Builds a modal form for entering or editing a provider: a name, a type chosen from PKCS11 or
 * PKCS12, a file path with a browse button, and read-only OS and architecture fields, above an OK
 * and a cancel button. The constructor only lays the widgets out in a four-column grid and
 * attaches no listeners or values. Callers reach each input and button through the getters to fill
 * the fields, read them back and wire the buttons. They call setTexts to put localized captions on
 * the widgets; until then the name, type, file and architecture labels and the cancel button stay
 * blank.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import sk.zallarex.zep.dsigner.xades.objects.Lang;

public class ProviderDialog extends JDialog {

    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton fileChooseButton;
    protected JLabel nameLabel;
    protected JLabel typeLabel;
    protected JLabel fileLabel;
    protected JLabel osLabel;
    protected JLabel archLabel;
    protected JTextField nameField;
    protected JTextField fileField;
    protected JTextField osField;
    protected JTextField archField;
    protected JComboBox typeComboBox;
    GridBagConstraints c;

    public ProviderDialog(Window owner) {
        super(owner);
        // Closing from the title bar disposes the dialog; the cancel button gets no action here,
        // so its behaviour comes from whoever wires it through getCancelButton.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Because the dialog is modal, a caller showing it with setVisible(true) blocks until the
        // dialog is hidden or disposed.
        this.setModal(true);
        // Starts at 600 by 160 pixels, and the minimum size keeps it from being shrunk below that.
        setBounds(100, 100, 600, 160);
        this.setMinimumSize(new Dimension(600, 160));

        JPanel contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
    	GridBagLayout gbl_contentPane = new GridBagLayout();
    	// Minimum column widths in pixels: the label columns 0 and 2 get 50, and the input columns
    	// 1 and 3 get 200.
    	gbl_contentPane.columnWidths = new int[]{50, 200, 50, 200};
    	// Four zero entries set no minimum height for any row.
    	gbl_contentPane.rowHeights = new int[4];
    	gbl_contentPane.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
    	// Rows 0 to 2 share spare vertical space equally, while the button row 3 keeps its
    	// preferred height.
    	gbl_contentPane.rowWeights = new double[]{1.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
    	contentPane.setLayout(gbl_contentPane);

        nameLabel = new JLabel();
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_nameLabel = new GridBagConstraints();
        gbc_nameLabel.insets = new Insets(5, 0, 5, 5);
        gbc_nameLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_nameLabel.gridx = 0;
        gbc_nameLabel.gridy = 0;
        // Column weights end up 0.3, 1, 0.3 and 1 from the row 0 components, so spare width splits
        // in that ratio; an extra 260 pixels goes 30, 100, 30 and 100.
        gbc_nameLabel.weightx = 0.3;
        contentPane.add(nameLabel, gbc_nameLabel);

        nameField = new JTextField();
        GridBagConstraints gbc_nameField = new GridBagConstraints();
        gbc_nameField.insets = new Insets(0, 0, 0, 5);
        gbc_nameField.fill = GridBagConstraints.HORIZONTAL;
        gbc_nameField.gridx = 1;
        gbc_nameField.gridy = 0;
        gbc_nameField.weightx = 1;
        contentPane.add(nameField, gbc_nameField);

        typeLabel = new JLabel();
        typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_typeLabel = new GridBagConstraints();
        gbc_typeLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_typeLabel.insets = new Insets(0, 0, 0, 5);
        gbc_typeLabel.gridx = 2;
        gbc_typeLabel.gridy = 0;
        gbc_typeLabel.weightx = 0.3;
        contentPane.add(typeLabel, gbc_typeLabel);

        // A fixed list of two types, with PKCS11 selected at first; callers read the choice
        // through getTypeComboBox.
        typeComboBox = new JComboBox(new String[]{"PKCS11", "PKCS12"});
        GridBagConstraints gbc_typeComboBox = new GridBagConstraints();
        gbc_typeComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_typeComboBox.insets = new Insets(0, 0, 0, 0);
        gbc_typeComboBox.gridx = 3;
        gbc_typeComboBox.gridy = 0;
        gbc_typeComboBox.weightx = 1.0;
        contentPane.add(typeComboBox, gbc_typeComboBox);

        fileLabel = new JLabel();
        fileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_fileLabel = new GridBagConstraints();
        gbc_fileLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_fileLabel.insets = new Insets(5, 0, 5, 5);
        gbc_fileLabel.gridx = 0;
        gbc_fileLabel.gridy = 1;
        contentPane.add(fileLabel, gbc_fileLabel);

        JPanel filePanel = new JPanel();
        GridBagLayout gbl_filePane = new GridBagLayout();
        gbl_filePane.columnWidths = new int[2];
        gbl_filePane.rowHeights = new int[1];
        gbl_filePane.columnWeights = new double[]{0.0, Double.MIN_VALUE};
        gbl_filePane.rowWeights = new double[]{Double.MIN_VALUE};
        filePanel.setLayout(gbl_filePane);
        GridBagConstraints gbc_filePanel = new GridBagConstraints();
        gbc_filePanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_filePanel.gridx = 1;
        gbc_filePanel.gridy = 1;
        // Spans columns 1 through 3, so the path field and browse button stretch under both the
        // name and type inputs.
        gbc_filePanel.gridwidth = 3;
        contentPane.add(filePanel, gbc_filePanel);

        fileField = new JTextField();
        GridBagConstraints gbc_fileField = new GridBagConstraints();
        gbc_fileField.insets = new Insets(0, 0, 0, 5);
        gbc_fileField.fill = GridBagConstraints.HORIZONTAL;
        gbc_fileField.gridx = 0;
        gbc_fileField.gridy = 0;
        // Inside the file panel, spare width splits 0.95 to 0.05, so of 100 extra pixels the path
        // field takes 95 and the button 5.
        gbc_fileField.weightx = 0.95;
        filePanel.add(fileField, gbc_fileField);

        // No listener is attached here; opening a file chooser is left to whoever wires
        // getFileChooseButton.
        fileChooseButton = new JButton("...");
        GridBagConstraints gbc_fileChooseButton = new GridBagConstraints();
        gbc_fileChooseButton.fill = GridBagConstraints.HORIZONTAL;
        gbc_fileChooseButton.insets = new Insets(0, 0, 0, 0);
        gbc_fileChooseButton.gridx = 1;
        gbc_fileChooseButton.gridy = 0;
        gbc_fileChooseButton.weightx = 0.05;
        filePanel.add(fileChooseButton, gbc_fileChooseButton);

        // The OS caption is fixed text, unlike the other captions that setTexts fills.
        osLabel = new JLabel("OS:");
        osLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_osLabel = new GridBagConstraints();
        gbc_osLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_osLabel.insets = new Insets(5, 0, 5, 5);
        gbc_osLabel.gridx = 0;
        gbc_osLabel.gridy = 2;
        contentPane.add(osLabel, gbc_osLabel);

        osField = new JTextField();
        osField.setToolTipText("OS");
        // The OS and architecture fields can't be typed into; callers set them through getOsField
        // and getArchField.
        osField.setEditable(false);
        GridBagConstraints gbc_osField = new GridBagConstraints();
        gbc_osField.fill = GridBagConstraints.HORIZONTAL;
        gbc_osField.insets = new Insets(0, 0, 0, 5);
        gbc_osField.gridx = 1;
        gbc_osField.gridy = 2;
        contentPane.add(osField, gbc_osField);

        archLabel = new JLabel();
        archLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        GridBagConstraints gbc_archLabel = new GridBagConstraints();
        gbc_archLabel.fill = GridBagConstraints.HORIZONTAL;
        gbc_archLabel.insets = new Insets(0, 0, 0, 5);
        gbc_archLabel.gridx = 2;
        gbc_archLabel.gridy = 2;
        contentPane.add(archLabel, gbc_archLabel);

        archField = new JTextField();
        archField.setEditable(false);
        GridBagConstraints gbc_archField = new GridBagConstraints();
        gbc_archField.fill = GridBagConstraints.HORIZONTAL;
        gbc_archField.insets = new Insets(0, 0, 0, 0);
        gbc_archField.gridx = 3;
        gbc_archField.gridy = 2;
        contentPane.add(archField, gbc_archField);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        GridBagConstraints gbc_pnlButtons = new GridBagConstraints();
        gbc_pnlButtons.fill = GridBagConstraints.HORIZONTAL;
        gbc_pnlButtons.insets = new Insets(0, 0, 0, 0);
        // Spans all four columns; FlowLayout.TRAILING lines OK and cancel up at the trailing edge,
        // which is the right side in left-to-right locales.
        gbc_pnlButtons.gridwidth = 4;
        gbc_pnlButtons.gridx = 0;
        gbc_pnlButtons.gridy = 3;
        contentPane.add(buttonPanel, gbc_pnlButtons);

        okButton = new JButton("OK");
        buttonPanel.add(okButton);

        // Cancel starts without text; setTexts supplies its caption.
        cancelButton = new JButton();
        buttonPanel.add(cancelButton);
    }

    /**
     * Sets localized captions and tool tips from Lang; editType true gives the edit-provider title
     * and false the new-provider title. It must run before the dialog is shown or most captions
     * stay empty, and calling it again only overwrites the same texts.
     */
    public void setTexts(boolean editType) {
        setTitle(editType ? Lang.getText("upravaProvidera") : Lang.getText("novyProvider"));
        nameLabel.setText(Lang.getText("meno") + ":");
        nameField.setToolTipText(Lang.getText("meno"));
        typeLabel.setText(Lang.getText("typ") + ":");
        typeComboBox.setToolTipText(Lang.getText("typ"));
        fileLabel.setText(Lang.getText("subor") + ":");
        fileField.setToolTipText(Lang.getText("subor"));
        fileChooseButton.setToolTipText(Lang.getText("vyberSuboru"));
        archLabel.setText(Lang.getText("architektura") + ":");
        archField.setToolTipText(Lang.getText("architektura"));
        cancelButton.setText(Lang.getText("zrusit"));
    }

    /**
     * The getters return the dialog's own widget fields, so listeners and values set on the
     * returned objects act directly on this dialog.
     */
    public JButton getOkButton() {
        return okButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public JButton getFileChooseButton() {
        return fileChooseButton;
    }

    public JTextField getNameField() {
        return nameField;
    }

    public JTextField getFileField() {
        return fileField;
    }

    public JTextField getOsField() {
        return osField;
    }

    public JTextField getArchField() {
        return archField;
    }

    public JComboBox getTypeComboBox() {
        return typeComboBox;
    }
}
