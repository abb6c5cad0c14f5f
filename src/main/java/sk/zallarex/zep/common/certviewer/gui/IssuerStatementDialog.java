/*
 * Shows an issuer statement as read-only text in a fixed-size modal window with a close button.
 * The three-argument constructor does everything: it stores the text, builds the content through
 * createContent, packs, centers the window on the owner and shows it. It therefore returns only
 * after the user closes the dialog. closeButtonAction hides and disposes the window.
 */
package sk.zallarex.zep.common.certviewer.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import sk.zallarex.zep.common.certviewer.Lang;

public class IssuerStatementDialog extends JDialog {

	String issuerStatement;

	private JPanel contentPanel = null;
	private JTextPane textArea = null;
	private JButton closeButton = null;
	private final Lang lang;

	/**
	 * This constructor only stores the Lang. issuerStatement stays null unless the package-visible
	 * field is set before createContent runs.
	 */
	public IssuerStatementDialog(Lang lang) {
		this.lang = lang;
	}

	public void createContent() {
		contentPanel = new JPanel();
		contentPanel.setLayout(new GridBagLayout());

		textArea = new JTextPane();
		textArea.setText(this.issuerStatement);
		textArea.setEditable(false);
		textArea.setBackground(Color.white);
		// A lowered bevel outside 5-pixel padding keeps the text away from the border.
		textArea.setBorder(
				new CompoundBorder(BorderFactory.createLoweredBevelBorder(), new EmptyBorder(5, 5, 5, 5)));

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.00;
		c.weighty = 1.00;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets(7, 7, 13, 7);
		contentPanel.add(textArea, c);

		this.closeButton = new JButton(lang.getText("certviewer.zavriet"));
		closeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				closeButtonAction();
			}
		});
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 7, 10, 7);
		c.anchor = GridBagConstraints.LAST_LINE_END;
		// The fixed 80 by 22 size keeps the button the same whatever the width of the translated
		// label.
		closeButton.setPreferredSize(new Dimension(80, 22));
		contentPanel.add(closeButton, c);

		this.setContentPane(contentPanel);
	}



	public IssuerStatementDialog(Window owner, Lang lang, String issuerStatement) {
		super(owner);
		this.lang = lang;
		this.issuerStatement = issuerStatement;

		this.setModal(true);

		this.setPreferredSize(new Dimension(425, 450));
		this.setResizable(false);
		this.setTitle(lang.getText("certviewer.vyhlasenie"));

		// Content must exist before pack, which sizes the window from the 425 by 450 preferred
		// size.
		createContent();
		this.pack();
		this.setLocationRelativeTo(owner);

		// Display the dialog (modal!).
		this.setVisible(true);
	}

	public void closeButtonAction() {
		this.setVisible(false);
		this.dispose();
	}

}
