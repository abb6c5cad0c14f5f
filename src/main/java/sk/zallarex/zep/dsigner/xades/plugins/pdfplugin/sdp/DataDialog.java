/*
 * Abstract modal dialog frame that subclasses fill with tabs: createAndShowDialog sets the icon,
 * title, a 570x450 size, modality and position, then lays out a description label, a tab pane and
 * a close button and registers a close listener. Subclasses must call it before addTab, because
 * the tab pane is created there, and must make the dialog visible themselves, because nothing here
 * does.
 */
package sk.zallarex.zep.dsigner.xades.plugins.pdfplugin.sdp;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.sic.WindowLocator;
import sk.zallarex.zep.dsigner.xades.sic.utils.UIUtils;

public abstract class DataDialog extends JDialog {

	protected JTabbedPane tabbedPane;
	protected JButton button;
	protected JLabel objectDescrLabel;

	public DataDialog(Window owner) {
		super(owner);
	}

	/**
	 * Despite its name it never shows the dialog; because modality is set here, a later show or
	 * setVisible(true) blocks the caller until the dialog closes.
	 */
	public void createAndShowDialog(String dialogTitle, String objectDescription) {

		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setTitle(dialogTitle);
		setSize(570,450);

		setModal(true);

		WindowLocator locator = new WindowLocator(this.getOwner());
		locator.setWindowLocation(this);

		addComponentsToPane(getContentPane(), objectDescription);
		addOnCloseListener();
	}

	/**
	 * The panel has three rows in one column: the label keeps its preferred size, the tab pane in
	 * row 1 takes all spare width and height (weights 1.0, fill BOTH), and the button sits at the
	 * bottom-right of row 2.
	 */
	public void addComponentsToPane(Container pane, String objectDescription) {

		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		objectDescrLabel = new JLabel(objectDescription);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7, 7, 0, 7);
		contentPanel.add(objectDescrLabel, c);

		tabbedPane = new JTabbedPane();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7, 7, 7, 7);
		contentPanel.add(tabbedPane, c);

		button = new JButton(Lang.getText("pdf.zavriet"));
		button.setToolTipText(Lang.getText("pdf.zavrietOkno"));
		button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					zavrietButtonAction();
				}
			});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 7, 7, 7);
		c.ipadx = 5;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		contentPanel.add(button, c);
		pane.add(contentPanel);
	}

	/**
	 * Needs tabbedPane, which exists only after addComponentsToPane has run; calling this earlier
	 * throws NullPointerException.
	 */
	public void addTab(JPanel panel, String panelName) {

		tabbedPane.addTab(panelName, panel);
	}

	/**
	 * Hides and then disposes the dialog, freeing its native window resources.
	 */
	protected void zavrietButtonAction() {

		this.setVisible(false);
		dispose();
	}

	protected void addOnCloseListener() {

		// A JDialog only hides on close by default, so dispose is added here to free the window
		// when the user closes it from the title bar.
		this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dispose();
				}
			});
	}
}
