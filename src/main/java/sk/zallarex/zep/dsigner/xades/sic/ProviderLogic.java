/*
 * Backs a dialog for creating or editing one PKCS#11 or PKCS#12 provider entry held as a
 * ProviderType. A single shared instance owns the dialog, the provider being edited and the file
 * entry being shown. show fills the fields from that provider, or with defaults when there is
 * none, makes the dialog visible and then returns the provider field. The OK, cancel and file
 * buttons are routed through actionPerformed: ok writes the name, type, path, architecture and OS
 * back into the provider or builds a new one, while cancel leaves the field as show set it.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.config.providers.FileType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderPkcsType;
import sk.zallarex.zep.dsigner.xades.config.providers.ProviderType;
import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.utils.DSignerUtils;
import sk.zallarex.zep.dsigner.xades.utils.FileUtils;
import sk.zallarex.zep.dsigner.xades.utils.OSUtils;
import sk.zallarex.zep.dsigner.xades.utils.ProviderUtils;

public class ProviderLogic implements ActionListener {

	/**
	 * The two combo box items; code compares getSelectedItem against them with equals.
	 */
	private static final String PKCS11_TYPE = "PKCS11";
	private static final String PKCS12_TYPE = "PKCS12";

	/**
	 * Created on the first getInstance call and reused afterwards, so the dialog keeps the owner
	 * window of that first call.
	 */
	private static ProviderLogic instance;

	private ProviderDialog panel;

	/**
	 * The provider being edited; null means ok builds a new one. show returns whatever this holds
	 * once the dialog is hidden.
	 */
	private ProviderType provider = null;
	/**
	 * The file entry shown by show, or null. The type listener reads it to decide whether arch and
	 * OS come from the entry or from the running system.
	 */
	private FileType fileType = null;

	final Logger LOG = LoggerFactory.getLogger(ProviderLogic.class);

	/**
	 * Vrati instanciu tohto modalneho dialogu okna
	 * {@link sk.zallarex.zep.dsigner.xades.sic.ProviderDialog}.
	 * 
	 * @param invoker
	 *            volajuci komponent
	 * @return {@link sk.zallarex.zep.dsigner.xades.sic.ProviderLogic} objekt
	 */
	public static ProviderLogic getInstance(Component invoker) {
		// Only the first caller's component decides the owner; an invoker that is not a Window
		// gives a dialog with no owner.
		if (instance == null) {
			instance = new ProviderLogic(
					invoker instanceof Window ? (Window) invoker : null);
		}

		// Runs on every call, so the dialog is placed relative to the current invoker even when
		// the instance is reused.
		WindowLocator locator = new WindowLocator(invoker);
		locator.setWindowLocation(instance.panel);

		return instance;
	}

	protected ProviderLogic(Window owner) {
		panel = new ProviderDialog(owner);
		panel.getOkButton().addActionListener(this);
		panel.getCancelButton().addActionListener(this);
		panel.getFileChooseButton().addActionListener(this);

		this.panel.getTypeComboBox().setModel(
				new DefaultComboBoxModel<String>(new String[] { PKCS11_TYPE, PKCS12_TYPE }));
		this.panel.getTypeComboBox().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// PKCS#11 libraries are tied to a platform, so arch and OS are shown. PKCS#12
				// archives are treated as platform-independent.
				if (panel.getTypeComboBox().getSelectedItem().equals(
						PKCS11_TYPE)) {
					// With no file entry, the values of the running machine are proposed: the
					// os.arch property and the string from OSUtils.
					if (fileType == null) {
						panel.getArchField().setText(System.getProperty("os.arch"));
						panel.getOsField().setText(OSUtils.getCurrentOSString());
					} else {
						// A null arch or OS on the entry is shown as the localized "nezavisly"
						// text and not as an empty field.
						panel.getArchField().setText(
								fileType.getArch() == null ? Lang
										.getText("nezavisly") : fileType
										.getArch());
						panel.getOsField().setText(
								fileType.getOs() == null ? Lang
										.getText("nezavisly") : fileType.getOs());
					}
				} else {
					panel.getArchField().setText(Lang.getText("nezavisly"));
					panel.getOsField().setText(Lang.getText("nezavisly"));
				}
			}
		});

		// Closing through the window frame takes the same path as the cancel button.
		this.panel.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});
	}

	/**
	 * Returns the argument unchanged on cancel, which is null for a new provider. On OK it returns
	 * the same object edited in place, or a newly built ProviderType when the argument was null.
	 */
	public ProviderType show(ProviderType provider) {
		this.panel.setTexts(provider != null);
		this.provider = provider;
		// Cleared so that an entry from an earlier call cannot leak into the type listener or into
		// this call.
		this.fileType = null;
		if (provider != null) {
			panel.getNameField().setText(
					ProviderUtils.getProviderNameString(provider));
			// A stored type other than PKCS_11 or PKCS_12 selects null.
			this.panel.getTypeComboBox().setSelectedItem(
					provider.getType().equals(ProviderPkcsType.PKCS_11) ? PKCS11_TYPE
							: provider.getType().equals(
									ProviderPkcsType.PKCS_12) ? PKCS12_TYPE
									: null);

			ProviderType filteredProvider = ProviderUtils
					.filterProvider(provider);
			if (filteredProvider.getFile().size() > 0) {
				// Only the first entry of the list returned by filterProvider is shown.
				fileType = filteredProvider.getFile().get(0);
				this.panel.getFileField().setText(fileType.getValue());

				if (provider.getType().equals(ProviderPkcsType.PKCS_11)) {
					this.panel.getArchField().setText(
							fileType.getArch() == null ? Lang
									.getText("nezavisly") : fileType.getArch());
					this.panel
							.getOsField().setText(
									fileType.getOs() == null ? Lang
											.getText("nezavisly") : fileType
											.getOs());
				} else {
					this.panel.getArchField()
							.setText(Lang.getText("nezavisly"));
					this.panel.getOsField().setText(Lang.getText("nezavisly"));
				}
			} else {
				// With no matching file entry, the same defaults as for a new provider are used.
				this.panel.getFileField().setText("");
				this.panel.getArchField().setText(System.getProperty("os.arch"));
				this.panel.getOsField().setText(OSUtils.getCurrentOSString());
			}
		} else {
			panel.getNameField().setText("");
			this.panel.getTypeComboBox().setSelectedItem(PKCS11_TYPE);
			this.panel.getFileField().setText("");
			this.panel.getArchField().setText(System.getProperty("os.arch"));
			this.panel.getOsField().setText(OSUtils.getCurrentOSString());
		}

		// show returns only after this call comes back; the result then depends on whether ok or
		// cancel ran.
		panel.setVisible(true);
		return this.provider;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == panel.getOkButton()) {
			ok();
		} else if (e.getSource() == panel.getCancelButton()) {
			cancel();
		} else if (e.getSource() == panel.getFileChooseButton()) {
			chooseFile();
		}
	}

	protected void ok() {
		FileUtils.getExtension(panel.getFileField().getText());

		// A name that is empty or only whitespace shows a warning and returns. The dialog stays
		// open and nothing is changed.
		if (panel.getNameField().getText().trim().isEmpty()) {
			JOptionPane.showMessageDialog(panel, Lang.getText("chybaNazovProvideraPrazdny"),
					Lang.getText("upozornenie"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		if (provider != null) {
			ProviderType.Name name = ProviderUtils
					.getProviderName(provider);
			// When the provider has no name entry, one is created and appended, so a later
			// ProviderUtils lookup can find it.
			if (name == null) {
				name = new ProviderType.Name();
				provider.getName().add(name);
			}
			name.setValue(panel.getNameField().getText());

			// Any selection other than PKCS11 is stored as PKCS_12.
			provider.setType(this.panel.getTypeComboBox()
					.getSelectedItem().equals(PKCS11_TYPE) ? ProviderPkcsType.PKCS_11
					: ProviderPkcsType.PKCS_12);

			ProviderType filteredProvider = ProviderUtils
					.filterProvider(provider);
			// With no matching entry, a new one is appended. Arch and OS come from the fields only
			// for PKCS#11 and are null otherwise.
			if (filteredProvider.getFile().size() < 1) {
				FileType fileType = new FileType();
				fileType.setArch(
						this.panel.getTypeComboBox().getSelectedItem().equals(PKCS11_TYPE) ? this.panel
								.getArchField().getText() : null);
				fileType.setOs(
						this.panel.getTypeComboBox().getSelectedItem().equals(PKCS11_TYPE) ? this.panel
								.getOsField().getText() : null);
				fileType.setValue(this.panel.getFileField().getText());
				provider.getFile().add(fileType);
			} else {
				FileType fileType = filteredProvider.getFile().get(0); // vyfiltrovaný

				fileType.setValue(this.panel.getFileField().getText());

				if (this.panel.getTypeComboBox().getSelectedItem().equals(PKCS11_TYPE)) {
					// An entry whose arch or OS was null stays null, meaning independent, whatever
					// the field shows. For example, an arch of "x86" is replaced by the field
					// text, but a null arch stays null.
					fileType.setArch(fileType != null && fileType.getArch() == null ? null
							: this.panel.getArchField().getText());
					fileType.setOs(fileType != null && fileType.getOs() == null ? null
							: this.panel.getOsField().getText());
				} else {
					// Switching an existing entry to PKCS#12 drops its platform binding.
					fileType.setArch(null);
					fileType.setOs(null);
				}
			}
		} else {
			// A new provider gets exactly one name, a type and one file entry. It becomes the
			// value show returns.
			this.provider = new ProviderType();
			ProviderType.Name name = new ProviderType.Name();
			name.setValue(panel.getNameField().getText());
			this.provider.getName().add(name);

			this.provider.setType(this.panel.getTypeComboBox()
					.getSelectedItem().equals(PKCS11_TYPE) ? ProviderPkcsType.PKCS_11
					: ProviderPkcsType.PKCS_12);
			FileType ft = new FileType();
			ft.setArch(this.panel.getTypeComboBox().getSelectedItem().equals(PKCS11_TYPE) ? this.panel
					.getArchField().getText() : null);
			ft.setOs(this.panel.getTypeComboBox().getSelectedItem()
					.equals(PKCS11_TYPE) ? this.panel.getOsField().getText()
					: null);
			ft.setValue(this.panel.getFileField().getText());
			this.provider.getFile().add(ft);

		}

		panel.setVisible(false);
		panel.dispose();
	}

	/**
	 * The provider field is left as show set it, so show returns its original argument.
	 */
	protected void cancel() {
		panel.setVisible(false);
		panel.dispose();
	}

	protected void chooseFile() {
		DtcFileChooser chooser = new DtcFileChooser();

		if (panel.getTypeComboBox().getSelectedItem().equals(PKCS11_TYPE)) {
			chooser.setDialogTitle(Lang.getText("vybertePKCS11Kniznicu"));

			FileFilter filter;

			switch (OSUtils.getCurrentOS()) {
			case LINUX:
				// The pattern accepts plain and versioned library names, for example "libx.so" and
				// "libx.so.1.2".
				filter = new DtcFileChooser.RegExpFileFilter(Lang.getText("kniznice") + " PKCS#11 (*.so, *.so.*)", ".*\\.so($|\\..*)");
				chooser.addChoosableFileFilter(filter);
				chooser.setFileFilter(filter);
				break;

			case MAC:
				filter = new FileNameExtensionFilter(Lang.getText(
						"kniznice") + " PKCS#11 (*.dylib)", "dylib");
				chooser.addChoosableFileFilter(filter);
				chooser.setFileFilter(filter);
				break;

			case WINDOWS:
				filter = new FileNameExtensionFilter(Lang.getText(
						"kniznice") + " PKCS#11 (*.dll)", "dll");
				chooser.addChoosableFileFilter(filter);
				chooser.setFileFilter(filter);
				break;

			// On any other OS no filter is added, so all files are listed.
			default:
				break;
			}
		} else if (panel.getTypeComboBox().getSelectedItem().equals(PKCS12_TYPE)) {
			chooser.setDialogTitle(Lang.getText("vybertePKCS12Archiv"));

			FileFilter filter = new FileNameExtensionFilter(Lang.getText(
					"archivy") + " PKCS#12 (*.p12, *.pfx)", "p12", "pfx");
			chooser.addChoosableFileFilter(filter);
			chooser.setFileFilter(filter);
		} else {
			// With no recognised type selected, no chooser is opened.
			return;
		}

		// The chooser starts at the path already typed, after FileUtils.replaceShortPaths
		// processes it.
		chooser.setSelectedFile(new File(FileUtils.replaceShortPaths(panel.getFileField()
				.getText())));

		int returnVal = chooser.showOpenDialog(panel);
		// Cancel keeps the current path and approve stores the absolute path. Any other result,
		// such as an error, shows a message.
		if (returnVal == DtcFileChooser.CANCEL_OPTION) {
			return;
		} else if (returnVal == DtcFileChooser.APPROVE_OPTION) {
			panel.getFileField().setText(
					chooser.getSelectedFile().getAbsolutePath());
		} else {
			DSignerUtils.showError(panel,
					Lang.getText("chybaVyberSuboru"), null);
		}
	}
}
