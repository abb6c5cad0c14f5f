/*
 * Shows a block of text read-only in a white, vertically scrolling area that fills the panel
 * inside a seven-pixel margin. The constructor stores the text before calling createContent,
 * because createContent reads that field to fill the text area.
 */
package sk.zallarex.zep.dsigner.xades.plugins.xmlplugin.sdp.panels;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ObjectInfoPanel extends JPanel {

	protected JTextArea textArea;
	protected JScrollPane textAreaScrollPane;
	protected String signedObjectInfo;

	/**
	 * Konstruktor ObjectInfoPanel
	 * 
	 * @param signedObjectInfo
	 *            - text zobrazeny v paneli
	 */
	public ObjectInfoPanel(String signedObjectInfo) {
		super();
		this.signedObjectInfo = signedObjectInfo;
		createContent();
	}

	/**
	 * Vytvori obsah panelu
	 */
	public void createContent() {

		setLayout(new GridBagLayout());

		// vytvorenie textovej oblasti so zadanym textom
		textArea = new javax.swing.JTextArea();
		textArea.setTabSize(2);
		// JTextComponent treats null or empty text as clearing the area, so a null argument leaves
		// the panel blank rather than failing.
		textArea.setText(signedObjectInfo);
		textArea.setCaretPosition(0); // zobrazenie od zaciatku textu
		textArea.setEditable(false);
		textArea.setBackground(Color.white);

		// presun textArea do scrollpane
		textAreaScrollPane = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		// Weights of one with fill BOTH give the scroll pane all extra space when the panel is
		// resized.
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets(7, 7, 7, 7);
		add(textAreaScrollPane, c);
	}
}
