/*
 * Base modal dialog for showing data: a description label on top, a tabbed pane filling the middle
 * and a close button at the bottom right. Subclasses call createAndShowDialog first, which sets
 * the icon, title, 570x450 size, modality and position and then builds the layout. Only after that
 * does addTab work, since tabbedPane stays null until addComponentsToPane runs. Showing the dialog
 * is left to subclasses, and both the close button and the window close box dispose it.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp;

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

/**
 * Predkovska trieda pre okna zobrazujuce data.
 */
public abstract class DataDialog extends JDialog {
	/**
	 * Created anew by addComponentsToPane; calling addTab before that throws NullPointerException.
	 */
	protected JTabbedPane tabbedPane;

	protected JButton button;

	protected JLabel objectDescrLabel;

	public DataDialog(Window owner) {
		super(owner);
	}

	/**
	 * Vytvori a zobrazi okno
	 * 
	 * @param dialogTitle
	 *            - Titulok okna
	 * @param objectDescription
	 *            - Popis verifikovaneho objektu
	 */
	public void createAndShowDialog(String dialogTitle, String objectDescription) {
		setIconImage(UIUtils.getImage("sk/zallarex/zep/dsigner/xades/img/app_icon_16.png"));
		setTitle(dialogTitle);
		setSize(570, 450);
		// Modality makes a later setVisible(true) block the caller until the dialog is closed.
		setModal(true);

		WindowLocator locator = new WindowLocator(getOwner());
		locator.setWindowLocation(this);
		addComponentsToPane(getContentPane(), objectDescription);
		addOnCloseListener();
	}

	/**
	 * Pridá komponenty do okna.
	 * 
	 * @param pane
	 *            - Kontajner, do ktoreho sa maju komponenty pridat.
	 * @param objectDescription
	 *            - Popis verifikovaneho objektu
	 */
	public void addComponentsToPane(Container pane, String objectDescription) {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());
		objectDescrLabel = new JLabel(objectDescription);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// Zero weights keep the label at its preferred size, so all extra space goes to the tabbed
		// pane in row 1.
		c.weightx = 0;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_START;
		// Insets are top, left, bottom, right; the zero bottom here and the zero top on the button
		// keep each gap between rows at 7 pixels rather than 14.
		c.insets = new Insets(7, 7, 0, 7);
		contentPanel.add(objectDescrLabel, c);

		tabbedPane = new JTabbedPane();
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(7, 7, 7, 7);
		contentPanel.add(tabbedPane, c);

		button = new JButton(Lang.getText("xml.zavriet"));
		button.setToolTipText("xml.zavrietOkno");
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
		// ipadx widens the button beyond its minimum width, and LAST_LINE_END pins it to the
		// bottom right of its cell.
		c.ipadx = 5;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		contentPanel.add(button, c);

		pane.add(contentPanel);
	}

	/**
	 * Prida panel do tabu
	 * 
	 * @param panel
	 *            Panel s datami
	 * @param panelName
	 *            Nazov datoveho panela
	 */
	public void addTab(JPanel panel, String panelName) {
		tabbedPane.addTab(panelName, panel);
	}

	/**
	 * Hides the dialog, then releases its native resources; for a modal dialog, hiding returns
	 * control to the code that showed it.
	 */
	protected void zavrietButtonAction() {
		setVisible(false);
		dispose();
	}

	/**
	 * Vytvori listener-a pre zatvorenie okna.
	 */
	protected void addOnCloseListener() {
		// A JDialog only hides on close by default; this listener also disposes it, as the close
		// button does.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
	}

}
