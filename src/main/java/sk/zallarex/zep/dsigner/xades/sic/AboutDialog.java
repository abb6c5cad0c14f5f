/*
 * Builds and shows the modal About window: the application icon, name, version and author, a
 * numbered list of active plugins, a fixed list of bundled components, and buttons for system
 * information and closing. The constructor first calls createContent to build every component,
 * then fills in the version label and both HTML panes from its arguments. Button clicks return to
 * actionPerformed, which either closes the dialog or opens a scrollable system-information
 * message. Nothing outside the dialog is shared; all state lives in the five component fields.
 */
package sk.zallarex.zep.dsigner.xades.sic;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.html.HTMLEditorKit;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.objects.PluginInfo;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;
import sk.zallarex.zep.dsigner.xades.utils.OSUtils;

/**
 * Dialog o aplikacii - verzia, aktivne pluginy a pouzite komponenty.
 */
public class AboutDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 5908751802739405888L;

	/**
	 * Its placeholder text is replaced by the constructor with the version string passed in.
	 */
	private JLabel txtVerzia;
	/**
	 * Read-only HTML panes created in createContent; the constructor gives the plugin pane a
	 * numbered list and the library pane a fixed component list.
	 */
	private JEditorPane txtPlugins;
	private JEditorPane txtLibraries;
	/**
	 * Both buttons register this dialog as their listener, and actionPerformed tells them apart by
	 * reference.
	 */
	private JButton btnSystemoveInformcie;
	private JButton btnZavriet;

	/**
	 * 
	 * @param parent
	 * @param dSignerVersion
	 * @param installedPluginsInfo
	 */
	public AboutDialog(Window parent, String dSignerVersion, ArrayList<PluginInfo> installedPluginsInfo) {
		super(parent);
		// Must run before anything below, because it creates the label, panes and buttons that the
		// following lines dereference.
		createContent();

		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setTitle(Lang.getText("oAplikacii"));
		setSize(590, 610);
		// Uses the 590 x 610 size just set as the minimum, so the user can enlarge the dialog but
		// not shrink it below its starting size.
		setMinimumSize(getSize());
		// The constructor never calls setVisible, so modality only takes effect when a caller
		// shows the dialog.
		setModal(true);
		// Installs an HTML kit on each pane before any text is set, so the strings built below are
		// parsed as HTML and <br> produces line breaks.
		txtPlugins.setEditorKit(new HTMLEditorKit());
		txtLibraries.setEditorKit(new HTMLEditorKit());
		txtVerzia.setText(dSignerVersion);
		String productInfo = "";

		// Each plugin becomes one numbered line, counting from 1; plugins A 1.0 and B 2.0 give "1.
		// A, 1.0<br>2. B, 2.0<br>". An empty list leaves the pane blank, and a null list fails at
		// size().
		for (int i = 0; i < installedPluginsInfo.size(); i++) {
			PluginInfo pluginInfo = installedPluginsInfo.get(i);
			String productName = pluginInfo.getPluginName();
			String productVersion = pluginInfo.getPluginVersion();
			productInfo += (i + 1) + ". " + productName + ", " + productVersion + "<br>";
		}
		txtPlugins.setText(productInfo);
		// Puts the caret at the start so the pane opens showing the top of the list.
		txtPlugins.setCaretPosition(0);
		btnSystemoveInformcie.addActionListener(this);
		btnZavriet.addActionListener(this);
		
		// A fixed HTML list of bundled components, one per line, with a licence notice paragraph
		// appended after a blank line.
		String libraries = "Apache Santuario (<a href=\"http://santuario.apache.org\">http://santuario.apache.org</a>)<br/>";
		libraries += "jsoup (<a href=\"http://jsoup.org\">http://jsoup.org</a>)<br/>";
		libraries += "JTattoo (<a href=\"http://www.jtattoo.net\">http://www.jtattoo.net</a>)<br/>";
		libraries += "Simple Logging Facade for Java (<a href=\"http://www.slf4j.org/\">http://www.slf4j.org</a>)<br/>";
		libraries += "The Apache Xalan Project (<a href=\"http://xalan.apache.org\">http://xalan.apache.org</a>)<br/>";
		libraries += "The Apache Xerces\u2122 Project (<a href=\"http://xerces.apache.org\">http://xerces.apache.org</a>)<br/>";
		libraries += "The Legion of the Bouncy Castle (<a href=\"https://www.bouncycastle.org\">https://www.bouncycastle.org</a>)<br/>";
		
		libraries += "<br/>PDF technology in D.Signer/XAdES Java - PDF Plugin is powered by PDFNet SDK copyright \u00a9 PDFTron\u2122 Systems Inc., 2001-2016, and distributed by Examplesoft Ltd. under license. All rights reserved.";
		
		txtLibraries.setText(libraries);
		txtLibraries.setCaretPosition(0);
	}

	/**
	 * Dispatches on the identity of the event source; events from any other source are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnZavriet) {
			setVisible(false);
			// Hiding a modal dialog returns control to the code that showed it, and dispose then
			// releases its native window resources.
			dispose();
		}
		else if (e.getSource() == btnSystemoveInformcie) {
			systemInfoButtonAction();
		}
	}

	/**
	 * Puts the formatted system information into a read-only text area of 70 columns by 30 rows
	 * inside a scroll pane, so long output scrolls instead of enlarging the message box. The
	 * message is modal and parented on this dialog, and the method is protected so a subclass can
	 * replace it.
	 */
	protected void systemInfoButtonAction() {
		String sysInf = OSUtils.getSystemInformation().getFormattedText();

		JTextArea textArea = new JTextArea(sysInf);
		textArea.setColumns(70);
		textArea.setRows(30);
		textArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		JOptionPane.showMessageDialog(this, scrollPane, Lang.getText("systemoveInformacie"), JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Lays out a two-column grid: the icon and the name, version and author block on row 0, the
	 * plugin list on row 1, the component list on row 2 and the buttons on row 3.
	 */
	private void createContent() {
		setResizable(true);

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		// Only column 1 takes spare width, so the icon column stays at its preferred width.
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		// Only rows 1 and 2 carry weight, so extra height goes to the two lists in a 1:3 ratio;
		// 200 spare pixels give the plugin list about 50 and the component list about 150.
		gridBagLayout.rowWeights = new double[] { 0.0, 1.0, 3.0, 0.0, Double.MIN_VALUE };
		getContentPane().setLayout(gridBagLayout);

		JPanel pnlIcon = new JPanel();
		GridBagConstraints gbc_pnlIcon = new GridBagConstraints();
		gbc_pnlIcon.insets = new Insets(5, 5, 5, 5);
		gbc_pnlIcon.gridx = 0;
		gbc_pnlIcon.gridy = 0;
		getContentPane().add(pnlIcon, gbc_pnlIcon);

		JLabel lblIcon = new JLabel("");
		// The leading slash makes getResource resolve the path from the classpath root rather than
		// from this class's package.
		lblIcon.setIcon(new ImageIcon(AboutDialog.class.getResource("/sk/zallarex/zep/dsigner/xades/img/app_icon_32.png")));
		pnlIcon.add(lblIcon);

		JPanel pnlInfo = new JPanel();
		GridBagConstraints gbc_pnlInfo = new GridBagConstraints();
		gbc_pnlInfo.insets = new Insets(0, 0, 5, 0);
		gbc_pnlInfo.fill = GridBagConstraints.BOTH;
		gbc_pnlInfo.gridx = 1;
		gbc_pnlInfo.gridy = 0;
		getContentPane().add(pnlInfo, gbc_pnlInfo);
		GridBagLayout gbl_pnlInfo = new GridBagLayout();
		gbl_pnlInfo.columnWidths = new int[] { 0, 0, 0 };
		gbl_pnlInfo.rowHeights = new int[] { 0, 0, 0, 0 };
		gbl_pnlInfo.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_pnlInfo.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		pnlInfo.setLayout(gbl_pnlInfo);

		JLabel lblNazov = new JLabel(Lang.getText("nazov") + ":");
		GridBagConstraints gbc_lblNazov = new GridBagConstraints();
		gbc_lblNazov.anchor = GridBagConstraints.WEST;
		gbc_lblNazov.insets = new Insets(5, 5, 0, 0);
		gbc_lblNazov.gridx = 0;
		gbc_lblNazov.gridy = 0;
		pnlInfo.add(lblNazov, gbc_lblNazov);

		JLabel txtNazov = new JLabel("D.Signer/XAdES Java");
		GridBagConstraints gbc_txtNazov = new GridBagConstraints();
		gbc_txtNazov.insets = new Insets(5, 5, 0, 0);
		gbc_txtNazov.gridx = 1;
		gbc_txtNazov.gridy = 0;
		pnlInfo.add(txtNazov, gbc_txtNazov);

		JLabel lblVerzia = new JLabel(Lang.getText("verzia") + ":");
		GridBagConstraints gbc_lblVerzia = new GridBagConstraints();
		gbc_lblVerzia.anchor = GridBagConstraints.WEST;
		gbc_lblVerzia.insets = new Insets(5, 5, 0, 0);
		gbc_lblVerzia.gridx = 0;
		gbc_lblVerzia.gridy = 1;
		pnlInfo.add(lblVerzia, gbc_lblVerzia);

		// Its text is only a placeholder until the constructor sets the version after
		// createContent returns.
		txtVerzia = new JLabel("<dynamic>");
		GridBagConstraints gbc_txtVerzia = new GridBagConstraints();
		gbc_txtVerzia.anchor = GridBagConstraints.SOUTHWEST;
		gbc_txtVerzia.insets = new Insets(5, 5, 0, 0);
		gbc_txtVerzia.gridx = 1;
		gbc_txtVerzia.gridy = 1;
		pnlInfo.add(txtVerzia, gbc_txtVerzia);

		JLabel lblAutor = new JLabel(Lang.getText("autor") + ":");
		GridBagConstraints gbc_lblAutor = new GridBagConstraints();
		gbc_lblAutor.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblAutor.insets = new Insets(5, 5, 5, 0);
		gbc_lblAutor.gridx = 0;
		gbc_lblAutor.gridy = 2;
		pnlInfo.add(lblAutor, gbc_lblAutor);

		JLabel txtAutor = new JLabel("Examplesoft Ltd.");
		GridBagConstraints gbc_txtAutor = new GridBagConstraints();
		gbc_txtAutor.insets = new Insets(5, 5, 5, 0);
		gbc_txtAutor.anchor = GridBagConstraints.WEST;
		gbc_txtAutor.gridx = 1;
		gbc_txtAutor.gridy = 2;
		pnlInfo.add(txtAutor, gbc_txtAutor);

		JPanel pnlPlugins = new JPanel();
		GridBagConstraints gbc_pnlPlugins = new GridBagConstraints();
		// Spans both columns, so the list is as wide as the dialog, including the area below the
		// icon.
		gbc_pnlPlugins.gridwidth = 2;
		gbc_pnlPlugins.insets = new Insets(5, 10, 0, 10);
		gbc_pnlPlugins.fill = GridBagConstraints.BOTH;
		gbc_pnlPlugins.gridx = 0;
		gbc_pnlPlugins.gridy = 1;
		getContentPane().add(pnlPlugins, gbc_pnlPlugins);
		GridBagLayout gbl_pnlPlugins = new GridBagLayout();
		gbl_pnlPlugins.columnWidths = new int[] { 0 };
		gbl_pnlPlugins.rowHeights = new int[] { 0, 0, 0 };
		gbl_pnlPlugins.columnWeights = new double[] { 1.0 };
		gbl_pnlPlugins.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		pnlPlugins.setLayout(gbl_pnlPlugins);

		JLabel lblPluginy = new JLabel(Lang.getText("zoznamAktivnychPluginov") + ":");
		GridBagConstraints gbc_lblPluginy = new GridBagConstraints();
		gbc_lblPluginy.insets = new Insets(0, 0, 5, 0);
		gbc_lblPluginy.anchor = GridBagConstraints.WEST;
		gbc_lblPluginy.gridx = 0;
		gbc_lblPluginy.gridy = 0;
		pnlPlugins.add(lblPluginy, gbc_lblPluginy);

		JScrollPane scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		pnlPlugins.add(scrollPane, gbc_scrollPane);

		txtPlugins = new JEditorPane();
		txtPlugins.setContentType("text/html");
		// Not editable, so the user can select and copy the listed text but cannot change it.
		txtPlugins.setEditable(false);
		scrollPane.setViewportView(txtPlugins);

		JPanel pnlLibraries = new JPanel();
		GridBagConstraints gbc_pnlLibraries = new GridBagConstraints();
		gbc_pnlLibraries.gridwidth = 2;
		gbc_pnlLibraries.insets = new Insets(5, 10, 0, 10);
		gbc_pnlLibraries.fill = GridBagConstraints.BOTH;
		gbc_pnlLibraries.gridx = 0;
		gbc_pnlLibraries.gridy = 2;
		getContentPane().add(pnlLibraries, gbc_pnlLibraries);
		GridBagLayout gbl_pnlLibraries = new GridBagLayout();
		gbl_pnlLibraries.columnWidths = new int[] { 0, 0 };
		gbl_pnlLibraries.rowHeights = new int[] { 0, 0, 0 };
		gbl_pnlLibraries.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_pnlLibraries.rowWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		pnlLibraries.setLayout(gbl_pnlLibraries);

		JLabel lblZoznamPouitchKomponentov = new JLabel(Lang.getText("zoznamPouzitychKomponentov") + ":");
		GridBagConstraints gbc_lblZoznamPouitchKomponentov = new GridBagConstraints();
		gbc_lblZoznamPouitchKomponentov.anchor = GridBagConstraints.WEST;
		gbc_lblZoznamPouitchKomponentov.gridx = 0;
		gbc_lblZoznamPouitchKomponentov.gridy = 0;
		pnlLibraries.add(lblZoznamPouitchKomponentov, gbc_lblZoznamPouitchKomponentov);

		JScrollPane scrollLibraries = new JScrollPane();
		GridBagConstraints gbc_scrollLibraries = new GridBagConstraints();
		gbc_scrollLibraries.fill = GridBagConstraints.BOTH;
		gbc_scrollLibraries.gridx = 0;
		gbc_scrollLibraries.gridy = 1;
		pnlLibraries.add(scrollLibraries, gbc_scrollLibraries);

		txtLibraries = new JEditorPane();
		txtLibraries.setContentType("text/html");
		txtLibraries.setEditable(false);
		scrollLibraries.setViewportView(txtLibraries);

		JPanel pnlButtons = new JPanel();
		GridBagConstraints gbc_pnlButtons = new GridBagConstraints();
		// The 50-pixel top inset keeps a gap between the component list and the buttons.
		gbc_pnlButtons.insets = new Insets(50, 0, 10, 10);
		gbc_pnlButtons.fill = GridBagConstraints.BOTH;
		gbc_pnlButtons.gridx = 1;
		gbc_pnlButtons.gridy = 3;
		getContentPane().add(pnlButtons, gbc_pnlButtons);
		GridBagLayout gbl_pnlButtons = new GridBagLayout();
		gbl_pnlButtons.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_pnlButtons.rowHeights = new int[] { 0, 0 };
		// The empty column 0 takes all the spare width, which pushes the two buttons in columns 1
		// and 2 to the right edge.
		gbl_pnlButtons.columnWeights = new double[] { 1.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_pnlButtons.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		pnlButtons.setLayout(gbl_pnlButtons);

		btnSystemoveInformcie = new JButton(Lang.getText("systemoveInformacie"));
		GridBagConstraints gbc_btnSystemoveInformcie = new GridBagConstraints();
		gbc_btnSystemoveInformcie.insets = new Insets(0, 0, 0, 5);
		gbc_btnSystemoveInformcie.gridx = 1;
		gbc_btnSystemoveInformcie.gridy = 0;
		pnlButtons.add(btnSystemoveInformcie, gbc_btnSystemoveInformcie);

		btnZavriet = new JButton(Lang.getText("zavriet"));
		GridBagConstraints gbc_btnZavriet = new GridBagConstraints();
		gbc_btnZavriet.gridx = 2;
		gbc_btnZavriet.gridy = 0;
		pnlButtons.add(btnZavriet, gbc_btnZavriet);
	}
}
