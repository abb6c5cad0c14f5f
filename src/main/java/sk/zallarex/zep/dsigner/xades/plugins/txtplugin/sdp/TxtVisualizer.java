/*
 * Builds a Swing panel that shows a data object's text and lets the user toggle line wrapping. The
 * constructor calls createContent, which stacks three rows in a GridBagLayout: a label, a
 * DtcTextViewer filled from the object's bytes, and a panel with a wrap checkbox. Clicking the
 * checkbox calls checkBoxZalomitTextAction, which sets the viewer's wrapping. After building the
 * content, the constructor allows signing.
 */
package sk.zallarex.zep.dsigner.xades.plugins.txtplugin.sdp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sk.zallarex.zep.dsigner.xades.objects.Lang;
import sk.zallarex.zep.dsigner.xades.plugin.AbstractVisualizer;
import sk.zallarex.zep.dsigner.xades.plugins.txtplugin.ITxtDataObject;
import sk.zallarex.zep.dsigner.xades.sic.DtcTextViewer;

public class TxtVisualizer extends AbstractVisualizer {

	JLabel label;
	JPanel panel;
	JButton button;
	JCheckBox checkBox;
	DtcTextViewer descTextArea;
	
	ITxtDataObject txtDataObject;
	GridBagConstraints c;
	
	final Logger LOG = LoggerFactory.getLogger(TxtVisualizer.class);


	public TxtVisualizer ( ITxtDataObject txtDataObject ) {

		// Must be assigned before createContent, because createDescTextArea reads the text from
		// this object.
		this.txtDataObject = txtDataObject;

		createContent();

		//////////////////////////
		// set signing allowed
		setSigningAllowed( true );
	}

	protected void createDescTextArea() {
		descTextArea = new DtcTextViewer();

		byte[] text = txtDataObject.getText();
		// On null text the viewer stays empty but is still created, so createContent can add it to
		// the layout.
		if (text == null) return;

		try {
			descTextArea.setText( text );
		} catch ( Exception e ) {
			// Any failure while setting the text is logged and swallowed, so the panel still
			// builds, with an empty viewer.
			LOG.error("Neocakavana chyba aplikacie", e);                        
		}
	}


	/**
	 * Also sets the panel and c fields; createContent then assigns the returned panel to the same
	 * field.
	 */
	private JPanel createButtonPanel(){

		panel = new JPanel( new GridBagLayout() );

		checkBox = new JCheckBox( Lang.getText("txt.zalomitText"));
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TxtVisualizer.this.checkBoxZalomitTextAction();
			}
		});

		//////////////////////////
		// layout

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 1;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets( 4, 4, 4, 4 );

		panel.add( checkBox, c );

		return panel;
	}


	public void createContent() {
		setLayout( new GridBagLayout() );

		//////////////////////////
		// popis od datoveho objektu
		label = new JLabel();

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.PAGE_START;
		c.insets = new Insets( 7, 7, 7, 7 );

		this.add(label, c);

		//////////////////////////
		// text dokumentu
		createDescTextArea();

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		// With weight 1.0 the viewer row takes all extra space, while the checkbox row, with
		// weighty 0, keeps its preferred height.
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets( 7, 7, 0, 7 );

		add(descTextArea, c);

		//////////////////////////
		// panel so zalamovanim textu
		panel = createButtonPanel();

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets( 7, 7, 7, 7 );

		add(panel, c);

	}

	protected void checkBoxZalomitTextAction() {
		// Wrapping follows the checkbox state on each click, through the listener added in
		// createButtonPanel.
		if (checkBox.isSelected())
			descTextArea.setLineWrap(true);
		else 
			descTextArea.setLineWrap(false);
	}
}
